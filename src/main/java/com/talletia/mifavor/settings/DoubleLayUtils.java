/*
 * Lists a user's installed applications through the package manager service and, for user 999,
 * narrows that list to package names supplied by a separate package. getInstalledApplications
 * delegates to the internal method, which asks getSupportAppsList for the allowed names. That
 * method checks that the package exists for the owner user and shares this app's signature, then
 * creates a context that includes its code. readAppsList loads a class from that context by
 * reflection and calls its list method. Exceptions along the way are logged and become null
 * returns.
 */
package com.talletia.mifavor.settings;

import android.app.AppGlobals;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ParceledListSlice;
import android.os.UserHandle;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DoubleLayUtils {

    private static final String TAG = "DoubleLayUtils";
    private static final String DOUBLE_LAY_PKG_NAME = "com.talletia.cn.doubleapp";
    private static final String DOUBLE_UPDATE_CLASS = "com.talletia.cn.doubleapp.common.UpdateUtils";
    private static final String DOUBLE_GET_APPS_LIST_METHOD = "getAppsListNative";

    /**
     * Binder-level package service obtained from AppGlobals. Unlike PackageManager, its calls take
     * an explicit user id and return a ParceledListSlice.
     */
    private IPackageManager mIPm;
    private Context mContext;
    private PackageManager mPm;

    public DoubleLayUtils(Context context) {
        mContext = context;
        mIPm = AppGlobals.getPackageManager();
        mPm = mContext.getPackageManager();
    }

    public ParceledListSlice<ApplicationInfo> getInstalledApplications(
            int flags, int userId) {
        return getInstalledApplicationsInternal(flags, userId);
    }

    private ParceledListSlice<ApplicationInfo> getInstalledApplicationsInternal(
            int flags, int userId) {
        ParceledListSlice<ApplicationInfo> pkgs = null;
        try {
            // Any exception, including a remote one, makes the whole call return null, so callers
            // must handle null as well as an empty slice.
            pkgs = mIPm.getInstalledApplications(flags, userId);
        } catch (Exception e) {
            Log.d(TAG, "getInstalledApplicationsInternal error");
            e.printStackTrace();
            return null;
        }
        // user 999 is the double-lay user: only apps it supports are listed
        if (userId == 999) {
            List<String> supportAppsList = getSupportAppsList();
            if (supportAppsList == null) {
                // With no support list, the slice's list is cleared and the same slice is returned
                // at the end, rather than a new one as in the filtered branch.
                pkgs.getList().clear();
            } else {
                List<ApplicationInfo> applicationInfos = new ArrayList<ApplicationInfo>();
                // Keeps the original order and only exact, case-sensitive name matches. For
                // example, installed a, b, c with supported b gives a slice holding only b.
                for (int i = 0; i < pkgs.getList().size(); i++) {
                    if (supportAppsList.contains(pkgs.getList().get(i).packageName)) {
                        applicationInfos.add(pkgs.getList().get(i));
                    }
                }
                return new ParceledListSlice<ApplicationInfo>(applicationInfos);
            }
        }
        return pkgs;
    }

    public List<String> getSupportAppsList() {
        // Presence is checked only for the owner user, whatever user the caller asked about. Its
        // code is loaded into this process only when it is signed with this app's key.
        if (isPackageInstalled(DOUBLE_LAY_PKG_NAME, UserHandle.USER_OWNER) && mPm.checkSignatures(
                mContext.getPackageName(), DOUBLE_LAY_PKG_NAME) == PackageManager.SIGNATURE_MATCH) {
            final Context deviceContext;
            try {
                // CONTEXT_INCLUDE_CODE gives the context a class loader for that package, which
                // readAppsList needs in order to load DOUBLE_UPDATE_CLASS.
                deviceContext = mContext.createPackageContext(DOUBLE_LAY_PKG_NAME,
                        Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                return readAppsList(deviceContext);
            } catch (Exception e) {
                Log.d(TAG, "error");
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    private boolean isPackageInstalled(String pkg, int userId) {
        try {
            // A missing package makes this call throw rather than return null, and the catch turns
            // that into false.
            PackageInfo pi = mPm.getPackageInfoAsUser(pkg, PackageManager.GET_ACTIVITIES, userId);
            return pi != null;
        } catch (Exception e) {
            Log.d(TAG, "updatePreference error: " + pkg);
            e.printStackTrace();
        }
        return false;
    }

    private List<String> readAppsList(Context context) {
        try {
            Class updateClass = context.getClassLoader().loadClass(DOUBLE_UPDATE_CLASS);
            // The class must have a public constructor taking a single Context. It is given the
            // other package's context, not this app's.
            Constructor constructor = updateClass.getConstructor(new Class[]{Context.class});
            Object updateUtils = constructor.newInstance(new Object[]{context});
            //getAppsListNative,get nativeAppList
            Method method = updateUtils.getClass().getDeclaredMethod(DOUBLE_GET_APPS_LIST_METHOD, new Class[0]);
            method.setAccessible(true);
            List<String>[] tmp = (List<String>[]) method.invoke(updateUtils, new Object[0]);
            // Only the array's second element is returned. A result with fewer than two elements,
            // or of another type, throws and is caught, giving null.
            return tmp[1];
        } catch (Exception e) {
            Log.d(TAG, "readStringArray error");
            e.printStackTrace();
            return null;
        }
    }
}
