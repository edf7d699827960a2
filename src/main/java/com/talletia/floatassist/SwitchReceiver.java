/*
 * Routes system and vendor broadcasts to the floating assistant. A user switch disables the
 * feature for any non-system user and restores it on return to the system user. Boot either exits
 * the process or keeps it alive. Package changes refresh the service's data on a worker thread,
 * and time and theme broadcasts refresh the calendar and pictures through Controller.
 * Memory-pressure and phone-transfer broadcasts trigger recommendation windows. The "zte_float"
 * system setting, which defaults to 1 when absent, gates several branches.
 */
package com.talletia.floatassist;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;

import com.talletia.floatassist.util.ShortcutUtils;
import com.talletia.floatassist.util.TrackUtils;
import com.talletia.floatassist.util.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SwitchReceiver extends BroadcastReceiver {
    private static final String TAG = "ZTE_FLOAT_" + SwitchReceiver.class.getSimpleName();

    private static final String ORIGIN_STATE_KEY = "originstate";
    public static final String ACTION_ANDROID_USER_SWITCHED = "android.intent.action.USER_SWITCHED";
    public static final String ACTION_ZTE_USER_SWITCHED = "zte.intent.action.USER_SWITCHED";
    /**
     * state and bShow are overwritten by each broadcast that sets them and are read only within
     * that same call.
     */
    String state;
    boolean bShow;
    /**
     * isOnePeopleDonwTheme checks incoming theme ids for an exact match against these names.
     */
    private String[] themes= new String[]{
            "default_theme_14",
            "default_theme_15",
            "default_theme_16",
            "default_theme_17",
            "default_theme_18",
            "default_theme_19",
    };
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive " + intent);
        switch (intent.getAction()) {
            case ACTION_ANDROID_USER_SWITCHED:
                Log.d(TAG, "ACTION_ANDROID_USER_SWITCHED ");
                int userId = ActivityManager.getCurrentUser();
                // Any user other than the system user is treated as guest here.
                if (userId != UserHandle.USER_SYSTEM) {
                    // in guest mode, disable float
                    Log.d(TAG, "enter guest mode ");
                    // Records whether the feature was on before disabling it, so that returning to
                    // the system user re-enables only what had been on.
                    if (Settings.System.getInt(context.getContentResolver(), "zte_float", 1) == 1) {
                        Utils.putBoolean(context, ORIGIN_STATE_KEY, true);
                        Utils.setFuncEnable(context, false);
                    } else {
                        Utils.putBoolean(context, ORIGIN_STATE_KEY, false);
                    }
                } else {
                    Log.d(TAG, "enter host mode ");
                    // in host mode, restore state
                    if (Utils.getBoolean(context, ORIGIN_STATE_KEY, false)) {
                        Utils.setFuncEnable(context, true);
                    }
                }
                break;
            case Intent.ACTION_BOOT_COMPLETED:
                if (!Utils.isFuncEnable(context)) {
                    // disable float, make this app dead
                    System.exit(0);
                } else {
                    // enable float, make this app keep alive
                    Utils.keepAlive(context, true);
                }
                break;
            case Intent.ACTION_PACKAGE_ADDED:
            case Intent.ACTION_PACKAGE_REMOVED:
                // A single-thread executor is created for each broadcast. shutdown() lets the
                // queued refresh finish and then lets the thread end, so onReceive returns without
                // waiting on dataRefresh.
                ExecutorService service = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory());
                service.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the application context rather than the receiver's context, because
                        // this task can run after onReceive has returned.
                        FloatingWindowService.dataRefresh(MyApplication.getAppContext(), FloatingWindowService.class);
                    }
                });
                service.shutdown();
                break;
            case Intent.ACTION_TIMEZONE_CHANGED:
            case Intent.ACTION_TIME_CHANGED:
            case Intent.ACTION_TIME_TICK:
            case Intent.ACTION_DATE_CHANGED:
                Controller.calendarRefresh(context);
                break;
            case "com.mifavor.intent.action.THEME_CHANGED":
                Controller.resPicRefresh(context);
                break;
            case "com.mifavor.intent.action.THEME_CHANGED_YRZX":
                String resId = intent.getStringExtra("resId");
                Log.d(TAG, "resId =" + resId);
                // This only ever sets the flag; a later theme that is not in the list leaves it
                // true.
                if (isOnePeopleDonwTheme(resId)) {
                    Log.d(TAG, "resId =in");
                    Utils.IS_ONE_PEOPLE_DOWN_THEME = true;
                }
                Controller.resPicRefresh(context);
                break;
            case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                Controller.back(context);
                break;
            case "com.talletia.action.bg_clean.notify":
                int floatState = Settings.System.getInt(context.getContentResolver(), "zte_float", 1);
                // Suppresses the pop-up when the app recorded in Utils.CURRENT_PKG is on the hide
                // list.
                boolean isNeedHidePkg = Utils.isNeedHidePkg(Utils.CURRENT_PKG);
                if (floatState != 0 && !isNeedHidePkg) {
                    state = intent.getStringExtra("pressure_state");
                    // Only "high" shows the boost window; any other value or a missing extra gives
                    // false, and nothing is shown.
                    bShow = "high".equals(state);

                    Log.d(TAG, "bShow- " + bShow);
                    if (bShow) {
                        TrackUtils.sendJiaSuPopTimes();
                        FloatingAiRecommand.startShowJiaSu(bShow);
                        // let FloatingWindowService show the recommendation
                        FloatingWindowService.showReCmd(context, FloatingWindowService.class);
                    }
                }
                break;
            case "android.intent.action.SCREEN_OFF":
                // Screen off resets the flag, releases the ShortcutUtils lock and clears the
                // stored pop flag, so the next screen-on starts from the off state.
                Utils.IS_OPEN_CHANGLIANG = false;
                ShortcutUtils.releaseLock();
                Utils.putBoolean(context, "IS_POP_CHANGLIANG_BUTTON", false);
                break;
            case "com.ume.weshare.CHANGEPHONE_STATE":
                // This break leaves the whole switch, so nothing below runs while the feature is
                // off.
                if (Settings.System.getInt(context.getContentResolver(), "zte_float", 1) == 0) {
                    break;
                }
                state = intent.getStringExtra("state");
                Log.d(TAG, "state =>" + state);
                // "1" gives true, and any other value or a missing extra gives false; either value
                // is passed on and the service is asked to show the recommendation either way.
                bShow = "1".equals(state);
                FloatingAiRecommand.startShowMiniWin(bShow);
                // let FloatingWindowService show the recommendation
                FloatingWindowService.showReCmd(context, FloatingWindowService.class);
                break;
            // User-present and undim broadcasts are accepted but take no action.
            case Intent.ACTION_USER_PRESENT:
                break;
            case "action.undim.trigged":
                break;
            default:
                break;
        }
    }

    /**
     * Exact, case-sensitive match: "default_theme_16" returns true, "default_theme_20" returns
     * false, and a null id returns false because equals(null) is false.
     */
    private boolean isOnePeopleDonwTheme(String theme) {
        for (int i=0;i<themes.length;i++) {
            if (themes[i].equals(theme)) {
                return  true;
            }
        }
        return  false;
    }
}
