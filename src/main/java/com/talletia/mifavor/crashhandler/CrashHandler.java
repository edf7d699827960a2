/*
 * Records device and app details for an uncaught exception and then ends the process. Either
 * constructor installs the instance as the JVM-wide default uncaught-exception handler and keeps
 * the previous one. On a crash, uncaughtException first logs the time, app version, OS version and
 * model, plus the stack trace. It then hands off to a supplied IExceptionHandler, or else kills
 * the process itself. The saved previous handler is used only on the branch where
 * ENABLE_CUSTOM_HANDLER is false.
 */
package com.talletia.mifavor.crashhandler;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "BugsHandler";
    private static final int EXCEPTION_NUM = 1;
    /**
     * Handler that was the default before this one registered. It is null when none had been set;
     * in that case systemHandle throws and uncaughtException falls back to selfHandle.
     */
    private Thread.UncaughtExceptionHandler mDefaultCrashHandler;
    private Thread.UncaughtExceptionHandler mDefaultPreCrashHandler;
    private Context mContext;
    /**
     * Starts true and nothing in this class changes it, so uncaughtException takes the custom
     * branch.
     */
    private boolean ENABLE_CUSTOM_HANDLER = true;

    private IExceptionHandler mSelfHandler;

    public CrashHandler(Context context) {
        init(context);
        mSelfHandler = null;
    }

    public CrashHandler(Context context, IExceptionHandler selfHandler) {
        init(context);
        mSelfHandler = selfHandler;
    }

    /**
     * Registration happens before the context is read. A null context therefore still leaves this
     * handler installed, but with mContext null; logCrashInfo then fails its version lookup, and
     * that failure is caught there.
     */
    private void init(Context context) {
        try {
            mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
            // The application context is kept rather than the caller's, so the handler does not
            // hold on to a shorter-lived context.
            mContext = context.getApplicationContext();
            Log.i(TAG, "init, ENABLE_CUSTOM_HANDLER = " + ENABLE_CUSTOM_HANDLER);
        } catch (Exception e) {
            Log.e(TAG, "init, exception.", e);
        }
    }

    @Override
    public void uncaughtException(Thread thr, Throwable ex) {
        // A failure while logging must not stop the process from being ended, so it is caught and
        // the original throwable is logged in its place.
        try {
            logCrashInfo(ex);
        } catch (Exception e) {
            Log.e(TAG, "uncaughtException, logCrashInfo exception.", e);
            Log.e(TAG, "uncaughtException, Throwable.", ex);
        }
        try {
            if (ENABLE_CUSTOM_HANDLER) {
                if (mSelfHandler != null) {
                    mSelfHandler.selfHandle(thr, ex);
                } else {
                    selfHandle();
                }
            } else {
                systemHandle(thr, ex);
            }
        } catch (Exception e) {
            Log.e(TAG, "uncaughtException, exception.", e);
            selfHandle();
        }
    }

    private void selfHandle() {
        Log.i(TAG, "selfHandle, I handle.");
        // Sends the kill signal to this process; System.exit then requests exit status 10 if
        // execution continues past it.
        Process.killProcess(Process.myPid());
        System.exit(10);
    }

    private void systemHandle(Thread thr, Throwable ex) {
        Log.i(TAG, "uncaughtException, System handle.");
        mDefaultCrashHandler.uncaughtException(thr, ex);
    }

    private void logCrashInfo(Throwable ex) {
        String lineSep = "\n";
        try {
            lineSep = System.getProperty("line.separator");
        } catch (Exception e) {
            Log.e(TAG, "crashInfo, getProperty exception.", e);
        }

        StringBuilder crashInfo = new StringBuilder();
        crashInfo.append(lineSep);

        long timestamp = System.currentTimeMillis();
        // Wall-clock time formatted as year-month-day hours:minutes:seconds on a 24-hour clock.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE)
                .format(new Date(timestamp));
        crashInfo.append("time : ").append(time).append(lineSep);

        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
            // Written as versionName_versionCode, so name 1.2 and code 12 give 1.2_12. If the
            // lookup throws, this line is left out of the report.
            crashInfo.append("app version : ").append(packageInfo.versionName)
                    .append("_").append(packageInfo.versionCode).append(lineSep);
        } catch (Exception e) {
            Log.e(TAG, "crashInfo, get app version exception.", e);
        }

        crashInfo.append("OS version : ").append(Build.VERSION.RELEASE)
                .append("_").append(Build.VERSION.SDK_INT)
                .append(lineSep).append("model : ").append(Build.MODEL).append(lineSep);

        Log.e(TAG, "BugsInfo : " + crashInfo.toString());
        // The stack trace goes to standard error, separately from the Log.e entry above.
        ex.printStackTrace();
    }

    public interface IExceptionHandler {
        void selfHandle(Thread thr, Throwable ex);
    }
}
