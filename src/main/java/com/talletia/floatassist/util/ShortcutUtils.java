/*
 * Turns a shortcut key from a fixed catalogue into an action; each key is SHORTCUT_PREF plus a
 * suffix, and ALL_SHORTCUT lists it with a user id, title and icon. Callers check a key with
 * isShortcutApk or isShortcutApkExist, find its entry with getShortcut, and run it with
 * startShortcut, which passes it to one private starter per key. Starters send broadcasts, start
 * services or activities, call a content provider, or reach platform methods by reflection;
 * several post their work to the MyHandlerThread looper after a short delay. The screen-on
 * shortcut shares one wake lock and a one-hour timer between startChangliang, changliangHandler
 * and releaseLock.
 */
package com.talletia.floatassist.util;

import android.app.ActivityClient;
import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.Instrumentation;
import android.app.WindowConfiguration;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.android.internal.widget.LockPatternUtils;
import com.talletia.floatassist.MyApplication;
import com.talletia.floatassist.MyHandlerThread;
import com.talletia.floatassist.PinDialogActivity;
import com.talletia.floatassist.R;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ShortcutUtils {
    /**
     * Every log line from this class uses this tag, so filtering on it shows the whole shortcut
     * flow.
     */
    private static final String TAG = "ZTE_FLOAT_" + ShortcutUtils.class.getSimpleName();
    /**
     * Cached on first use by startChangliang and reused for every later wake lock.
     */
    private static PowerManager mPowerManager;
    /**
     * Shared by startChangliang, which creates and acquires it, and releaseLock, which releases it
     * and clears the field so the next tap builds a new lock.
     */
    private static PowerManager.WakeLock mWakeLock;
    private static final String UNDIM_DETECTOR_WAKE_LOCK = "UndimDetectorWakeLock";
    private static final String SEARCH_PKG = "com.talletia.mifavor.zsearch";

    /**
     * Prefix shared by every shortcut key; isShortcutApk rejects any string without it before it
     * scans the list.
     */
    public static final String SHORTCUT_PREF = "ZTE_SC_";

    /**
     * Each key is stored in ShortcutType.packageName and matched by string equality in the switch
     * blocks below, so a new key needs a case in startShortcut and in isShortcutApkExist.
     */
    public static final String ACTION_SC_YYZS = SHORTCUT_PREF + "YYZS";
    public static final String ACTION_SC_LXSP = SHORTCUT_PREF + "LXSP";
    public static final String ACTION_SC_JP = SHORTCUT_PREF + "JP";
    public static final String ACTION_SC_LP = SHORTCUT_PREF + "LP";
    public static final String ACTION_SC_YJJS = SHORTCUT_PREF + "YJJS";
    public static final String ACTION_SC_YJSP = SHORTCUT_PREF + "YJSP";
    public static final String ACTION_SC_SS = SHORTCUT_PREF + "SOUSUO";
    public static final String ACTION_WX_SM = SHORTCUT_PREF + "WXSM";
    public static final String ACTION_WX_FK = SHORTCUT_PREF + "WXFK";
    public static final String ACTION_WX_CC = SHORTCUT_PREF + "WXCC";
    public static final String ACTION_ZFB_SM = SHORTCUT_PREF + "ZFBSM";
    public static final String ACTION_ZFB_FK = SHORTCUT_PREF + "ZFBFK";
    public static final String ACTION_ZFB_CC = SHORTCUT_PREF + "ZFBCC";
    public static final String ACTION_ZFB_JKM = SHORTCUT_PREF + "ZFBJKM";
    public static final String ACTION_SC_GDYY = SHORTCUT_PREF + "GDYY";
    public static final String ACTION_SC_PMCL = SHORTCUT_PREF + "PMCL";
    public static final String ACTION_SC_XPTJ = SHORTCUT_PREF + "XPTJ";
    public static final String ACTION_SC_GIF = SHORTCUT_PREF + "GIF";
    public static final String ACTION_SC_BIANSHENG = SHORTCUT_PREF + "BIANSHENG";

    /**
     * Created lazily on the first lock-screen tap and reused after that.
     */
    private static Instrumentation mInst = null;

    /**
     * One catalogue entry: packageName holds a shortcut key rather than a package, title and
     * iconRes are resource ids, and selected is mutable state that starts false.
     */
    public static class ShortcutType {
        public String packageName;
        public int userId;
        public int title;
        public int iconRes;
        public boolean selected;

        ShortcutType(String packageName, int userId, int title, int iconRes, boolean selected) {
            this.packageName = packageName;
            this.userId = userId;
            this.title = title;
            this.iconRes = iconRes;
            this.selected = selected;
        }
    }

    /**
     * Built once during class initialization through an anonymous ArrayList subclass, so
     * Utils.isVertu() and the feature flag below are read only once per process. It has 20
     * entries, or 23 with the feature on.
     */
    public static final List<ShortcutType> ALL_SHORTCUT = new ArrayList<ShortcutType>() {
        {
            add(new ShortcutType(ACTION_SC_YYZS, UserHandle.USER_SYSTEM,
                    (Utils.isVertu() ? R.string.vertu_voice : R.string.sc_yyzs),
                    R.drawable.sc_yuyinzhushou, false));
            add(new ShortcutType(ACTION_SC_LXSP, UserHandle.USER_SYSTEM,
                    R.string.sc_lxsp, R.drawable.sc_lingxishiping, false));
            add(new ShortcutType(ACTION_SC_JP, UserHandle.USER_SYSTEM,
                    R.string.sc_jp, R.drawable.sc_jieping, false));
            add(new ShortcutType(ACTION_SC_LP, UserHandle.USER_SYSTEM,
                    R.string.sc_lp, R.drawable.sc_luping, false));
            add(new ShortcutType(ACTION_SC_YJJS, UserHandle.USER_SYSTEM,
                    R.string.sc_yjjs, R.drawable.sc_yijianjiasu, false));
            add(new ShortcutType(ACTION_SC_YJSP, UserHandle.USER_SYSTEM,
                    R.string.sc_yjsp, R.drawable.sc_yijiansuoping, false));
            add(new ShortcutType(ACTION_SC_SS, UserHandle.USER_SYSTEM,
                    R.string.sc_sousuo, R.drawable.sc_sousuo, false));
            add(new ShortcutType(ACTION_WX_SM, UserHandle.USER_SYSTEM,
                    R.string.wx_sm, R.drawable.sc_wx_saoma, false));
            add(new ShortcutType(ACTION_WX_FK, UserHandle.USER_SYSTEM,
                    R.string.wx_fk, R.drawable.sc_wx_fukuan, false));
            add(new ShortcutType(ACTION_WX_CC, UserHandle.USER_SYSTEM,
                    R.string.wx_cc, R.drawable.sc_wx_chengche, false));
            add(new ShortcutType(ACTION_ZFB_SM, UserHandle.USER_SYSTEM,
                    R.string.zfb_sm, R.drawable.sc_zfb_saoma, false));
            add(new ShortcutType(ACTION_ZFB_FK, UserHandle.USER_SYSTEM,
                    R.string.zfb_fk, R.drawable.sc_zfb_fukuan, false));
            add(new ShortcutType(ACTION_ZFB_CC, UserHandle.USER_SYSTEM,
                    R.string.zfb_cc, R.drawable.sc_zfb_chengche, false));
            add(new ShortcutType(ACTION_ZFB_JKM, UserHandle.USER_SYSTEM,
                    R.string.zfb_jkm, R.drawable.sc_zfb_jiankangma, false));

            // The four keys from the previous group appear again with user id 999 and other icons;
            // getShortcut tells the pairs apart by userId, while isShortcutApk matches either one.
            add(new ShortcutType(ACTION_ZFB_SM, 999,
                    R.string.zfb_sm, R.drawable.sc_zfb_saoma2, false));
            add(new ShortcutType(ACTION_ZFB_FK, 999,
                    R.string.zfb_fk, R.drawable.sc_zfb_fukuan2, false));
            add(new ShortcutType(ACTION_ZFB_CC, 999,
                    R.string.zfb_cc, R.drawable.sc_zfb_chengche2, false));
            add(new ShortcutType(ACTION_ZFB_JKM, 999,
                    R.string.zfb_jkm, R.drawable.sc_zfb_jiankangma2, false));

            add(new ShortcutType(ACTION_SC_GDYY, UserHandle.USER_SYSTEM,
                    R.string.sc_gudingyingyong, R.drawable.sc_gdyy, false));
            add(new ShortcutType(ACTION_SC_PMCL, UserHandle.USER_SYSTEM,
                    R.string.changliang, R.drawable.changliang, false));

            // When the flag is off these three keys are not in the list, so isShortcutApk returns
            // false for them and isShortcutApkExist never reaches their cases.
            if (Utils.getFeatureBoolean("ZTE_FEATURE_FLOATASSIST_ATTACH_FUNC", false)) {
                add(new ShortcutType(ACTION_SC_XPTJ, UserHandle.USER_SYSTEM,
                        R.string.sc_xpjt, R.drawable.xipingtinjv, false));
                add(new ShortcutType(ACTION_SC_GIF, UserHandle.USER_SYSTEM,
                        R.string.sc_gif, R.drawable.gif, false));
                add(new ShortcutType(ACTION_SC_BIANSHENG, UserHandle.USER_SYSTEM,
                        R.string.sc_biansheng, R.drawable.biansheng, false));
            }
        }
    };

    public static final int CHANGLIANG_WHAT = 0;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * first initializes this class, and that thread must have a looper. Its only job is ending the
     * screen-on period: it clears the flag and releases the wake lock.
     */
    public static Handler changliangHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Utils.IS_OPEN_CHANGLIANG = false;
            releaseLock();
        }
    };

    /**
     * Sizes in units where KB is 1, so GB is 1048576 and TB is 1073741824; byteConverse2GMK
     * divides by them to choose a suffix.
     */
    public static final int MB = 1024;
    public static final int KB = 1;
    public static final int UNIT_SIZE = 1024;
    public static final int GB = UNIT_SIZE * UNIT_SIZE;
    public static final long TB = (long) GB * UNIT_SIZE;
    /**
     * One hour in milliseconds; it is both the message delay and the wake-lock timeout in
     * startChangliang.
     */
    public static final int ONE_HOUR = 3600000;

    /**
     * Builds the launch intent for the seven payment and scan keys and returns null for any other
     * key, so callers must null-check. The flags differ by key: some add NEW_TASK (some with
     * CLEAR_TOP), while the two that target an explicit activity replace all flags with CLEAR_TASK
     * and NEW_TASK.
     */
    private static Intent startWxZfbIntent(final String pn) {
        Intent intent;
        switch (pn) {
            case ACTION_WX_SM:
                intent = new Intent("com.tencent.mm.action.BIZSHORTCUT");
                intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case ACTION_WX_FK:
                intent = new Intent();
                intent.setClassName("com.talletia.fingerflashpay",
                        "com.talletia.fingerflashpay.FingerFlashPayActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("com.talletia.fingerflashpay.WECHAT_PAY");
                break;
            case ACTION_WX_CC:
                intent = new Intent();
                intent.setClassName("com.talletia.fingerflashpay",
                        "com.talletia.fingerflashpay.FingerFlashPayActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("com.talletia.fingerflashpay.WECHAT_BUS");
                break;
            case ACTION_ZFB_SM:
                Uri uri = Uri.parse("alipays://platformapi/startapp?appId=10000007" +
                        "&chInfo=ch_zxLeft");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case ACTION_ZFB_FK:
                Uri uri2 = Uri.parse("alipays://platformapi/startapp?appId=20000056" +
                        "&chInfo=ch_zxLeft");
                intent = new Intent(Intent.ACTION_VIEW, uri2);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case ACTION_ZFB_CC:
                Uri uri3 = Uri.parse("alipays://platformapi/startapp?appId=60000098&url=%2Fwww" +
                        "%2Foffline_qrcode.html%3Fsource%3DZTE_MOBILE%26__webview_options__%3Dsn" +
                        "apshot%253Dno%2526transparentTitle%253Dauto%2526canPullDown%253DNO&ch" +
                        "Info=ch_zxLeft");
                intent = new Intent(Intent.ACTION_VIEW, uri3);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case ACTION_ZFB_JKM:
                Uri uri4 = Uri.parse("alipays://platformapi/startapp?appId=68687564&chInfo=ch_zx_left" +
                        "&sceneCode=KF_CHANGSHANG&shareUserId=SHARE_USER_ID_PLACEHOLDER" +
                        "&partnerId=ch_zx_left&pikshemo=YES");
                intent = new Intent(Intent.ACTION_VIEW, uri4);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            default:
                return null;
        }
        return intent;
    }

    private static void startYuYinZhuShou(final Context context) {
        // The broadcast is sent 100 ms later on the background looper, so startShortcut returns
        // first, and any exception thrown here is not caught by it.
        new Handler(MyHandlerThread.getThread().getLooper()).postDelayed(() -> {
            Log.d(TAG, "startYuYinZhuShou.");
            Intent intent = new Intent("event_Home_Longpressed");
            intent.putExtra("type", "sidebar");
            intent.setPackage("com.talletia.halo.app");
            intent.setFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.sendBroadcast(intent);
        }, 100);
    }

    /**
     * Passes three options to the provider 300 ms later on the background looper; callLxsp catches
     * its own failures.
     */
    private static void startLingXiShiPing(final Context context) {
        new Handler(MyHandlerThread.getThread().getLooper()).postDelayed(() -> {
            Bundle bundle = new Bundle();
            bundle.putBoolean("status_bar_hided", false);
            bundle.putString("intellitext_action", "open_intellitext");
            bundle.putBoolean("image_clip_rect_center_vertical", true);
            Log.d(TAG, "startLingXiShiPing.");
            callLxsp(context, bundle);
        }, 300);
    }

    private static void startJiePing(final Context context) {
        // Runs 350 ms later on the background looper, sending the broadcast before the service
        // start, and starts the service for the current foreground user rather than the context's
        // user.
        new Handler(MyHandlerThread.getThread().getLooper()).postDelayed(() -> {
            Log.d(TAG, "startJiePing.");
            Intent closeFloatAssistant = new Intent();
            closeFloatAssistant.putExtra("step", 9);
            closeFloatAssistant.setAction("com.talletia.scrollscreenshot");
            context.sendBroadcast(closeFloatAssistant);

            ComponentName componentName = new ComponentName(
                    "com.android.ztescreenshot",
                    "com.android.ztescreenshot.cropimage.CropImageService");
            Intent intent = new Intent();
            intent.setComponent(componentName);
            context.startServiceAsUser(intent, UserHandle.CURRENT);
        }, 350);
    }

    /**
     * Runs on the caller's thread, so unlike the other shortcuts there is no delay.
     */
    private static void startLuPing(final Context context) {
        Log.d(TAG, "startLuPing.");
        ComponentName componentName = new ComponentName(
                "com.android.ztescreenshot",
                "com.android.ztescreenshot.recordscreen.RecordscreenService");
        Intent intent = new Intent();
        intent.setComponent(componentName);
        context.startServiceAsUser(intent, UserHandle.CURRENT);
    }

    /**
     * The toast shows the success text plus a size only when byteConverse2GMK returns a string; a
     * total below 1 unit, including the 0 that results when the cleanup call fails, gives null and
     * the failure text.
     */
    public static void startYiJianJiaSu(final Context context) {
        Log.d(TAG, "startYiJianJiaSu");
        long jiaSuResult = doJiaSuResult(doYiJianJiaSu(context));
        String jsTip = byteConverse2GMK(jiaSuResult);
        String jsTipFailed = context.getResources().getString(R.string.jiasu_error);
        String jsTipSucc = context.getResources().getString(R.string.jiasu_result);
        Toast.makeText(context, (!TextUtils.isEmpty(jsTip) ? (jsTipSucc + jsTip) : jsTipFailed),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing when getTaskId finds no matching task. The switch to freeform goes through a
     * method looked up by name at run time, so if that method is missing the exception is caught
     * and only logged.
     */
    public static void startMiniWindow(final Context context) {
        Log.d(TAG, "startMiniWindow");
        final int taskId = getTaskId();
        if (taskId < 0) {
            Log.d(TAG, "startMiniWindow error, taskId=" + taskId);
            return;
        }
        try {
            Class<?> clazz = Class.forName("android.app.ActivityClient");
            Method method = clazz.getMethod(
                    "toggleSwitchFromFullScreenToFreeformWr",
                    int.class, int.class);
            method.invoke(ActivityClient.getInstance(), taskId,
                    WindowConfiguration.WINDOWING_MODE_FREEFORM);
        } catch (Exception e) {
            Log.e(TAG, "startMiniWindow e=" + e);
        }
    }

    private static void startYiJianSuoPing() {
        // Instrumentation's synchronous key injection may not be called from the main application
        // thread, so the power key press runs on the background looper 100 ms later.
        new Handler(MyHandlerThread.getThread().getLooper()).postDelayed(() -> {
            try {
                if (mInst == null) {
                    mInst = new Instrumentation();
                }
                mInst.sendKeyDownUpSync(KeyEvent.KEYCODE_POWER);
            } catch (Exception e) {
                Log.e(TAG, "startYiJianSuoPing e=" + e);
            }
        }, 100);
    }

    /**
     * Reads the keyguard password quality for the current foreground user (once for the log and
     * again for the extra) and hands it with the package to PinDialogActivity; NEW_TASK lets this
     * start from a non-activity context.
     */
    private static void startGudingYingYong(Context context, final String currentPkg) {
        Log.d(TAG, "pw Level" + getKeyguardStoredPasswordQuality(context));
        int passwordLevel = getKeyguardStoredPasswordQuality(context);
        Intent intent = new Intent();
        intent.putExtra("passwordLevel", passwordLevel);
        intent.putExtra("currentPkg", currentPkg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, PinDialogActivity.class);
        context.startActivity(intent);
    }

    private static void startChangliang(Context context) {
        Utils.IS_OPEN_CHANGLIANG = true;
        // Posts CHANGLIANG_WHAT (0), which clears the flag and releases the lock after one hour. A
        // repeat tap drops the earlier message, so the hour counts from the last tap.
        changliangHandler.removeMessages(CHANGLIANG_WHAT);
        changliangHandler.sendEmptyMessageDelayed(CHANGLIANG_WHAT, ONE_HOUR);
        TrackUtils.sendChangliangClickTimes();
        //提示常亮已开启
        Toast toast = new Toast(context);
        View view = View.inflate(context, R.layout.mytoast, null);
        toast.setGravity(Gravity.BOTTOM, 0, 340);
        toast.setView(view);
        toast.show();
        // The manager and the lock are created only once; releaseLock clears the lock field, so
        // the tap after a release builds a fresh one.
        if (mPowerManager == null) {
            mPowerManager = context.getSystemService(PowerManager.class);
        }
        if (mWakeLock == null) {
            mWakeLock = mPowerManager.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    UNDIM_DETECTOR_WAKE_LOCK);
        }
        Log.d(TAG, "mWakeLock.isHeld() = " + mWakeLock.isHeld());
        // Releasing a held lock before acquiring it again makes the one-hour timeout restart from
        // this tap, matching the rescheduled message above.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        mWakeLock.acquire(ONE_HOUR);
    }

    /**
     * Releases and clears the lock only when it is held; a lock whose timeout already ran out
     * stays in the field and is reused by the next startChangliang.
     */
    public static void releaseLock() {
        Log.d(TAG, "mWakeLock = " + mWakeLock);
        if (null != mWakeLock && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    private static int getKeyguardStoredPasswordQuality(Context context) {
        LockPatternUtils lockUtils = new LockPatternUtils(context);
        return lockUtils.getKeyguardStoredPasswordQuality(ActivityManager.getCurrentUser());
    }

    /**
     * Starts the search activity 100 ms later on the background looper, and an exception such as a
     * missing activity is caught and logged there.
     */
    private static void startSouSuo(Context context, int userId) {
        new Handler(MyHandlerThread.getThread().getLooper()).postDelayed(() -> {
            Intent startAppIntent = new Intent("com.talletia.mifavor.zsearch.SearchMainAty");
            startAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startAppIntent.setPackage(SEARCH_PKG);
            try {
                context.startActivity(startAppIntent);
            } catch (Exception e) {
                Log.d(TAG, "startSouSuo e=" + e);
            }
        }, 100);
    }

    /**
     * 调用一键加速service
     */
    private static ContentValues doYiJianJiaSu(Context context) {
        Log.d(TAG, "doYiJianJiaSu.");
        // Returns null when the manager class or either method is missing, when getInstance
        // returns null, when the cleanup call returns null, or when its result is not a
        // ContentValues. It passes true and a null list to the cleanup call.
        try {
            ContentValues jiaSuValues = null;
            Class<?> clazzParameters = Class.forName(
                    "com.talletia.performance.mindsync.MindSyncManager");
            // 获取单例方法
            Method getInstanceMethod = clazzParameters.getMethod("getInstance", Context.class);
            getInstanceMethod.setAccessible(true);// 设置可以访问
            Object getInstanceObj = getInstanceMethod.invoke(null, context);
            if (getInstanceObj == null) {
                return jiaSuValues;
            }
            // one key boost
            Method startBgAppCleanUpMethod = getInstanceObj.getClass().getMethod(
                    "startBgAppCleanup", boolean.class, List.class);
            startBgAppCleanUpMethod
                    .setAccessible(true);
            Object killedValueObj = startBgAppCleanUpMethod.invoke(
                    getInstanceObj, true, null);
            Log.d(TAG, "doYiJianJiaSu killedValueObj=" + killedValueObj);
            if (killedValueObj != null) {
                jiaSuValues = (ContentValues) killedValueObj;
            }
            return jiaSuValues;
        } catch (Exception e) {
            Log.d(TAG, "doYiJianJiaSu e=" + e);
        }
        return null;
    }

    /**
     * Adds up every value in the result, each cast to int; a null argument gives 0. Example:
     * values 300 and 212 give 512, which byteConverse2GMK turns into "512.0KB".
     */
    private static long doJiaSuResult(ContentValues jiaSuValues) {
        long jiaSuResult = 0;
        if (jiaSuValues != null) {
            ArrayMap<String, Object> values = jiaSuValues.getValues();
            for (String key : values.keySet()) {
                jiaSuResult += (int) values.get(key);
            }
        }
        return jiaSuResult;
    }

    private static void callLxsp(final Context context, Bundle bundle) {
        Uri uri = Uri.parse("content://com.talletia.intellitext.IntelliTextProvider");
        ContentProviderClient client = null;
        try {
            // An unstable client is used, and the finally block closes it on every path where one
            // was acquired, including when call throws; a null client means the provider is absent
            // and nothing is called.
            client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                return;
            }
            client.call("setIntelliText", null, bundle);
        } catch (Exception e) {
            Log.e(TAG, "callLxsp e=" + e);
        } finally {
            if (client != null) {
                client.close();
            }
        }
    }

    /**
     * Asks for at most one running task and returns its id only when its top activity's package is
     * in Utils.MINI_WIN_APP; every other case returns -1, which startMiniWindow treats as failure.
     */
    private static int getTaskId() {
        ActivityTaskManager atm = ActivityTaskManager.getInstance();
        if (atm == null) {
            return -1;
        }
        List<ActivityManager.RunningTaskInfo> taskInfos = atm.getTasks(1);
        if (taskInfos == null || taskInfos.size() == 0) {
            return -1;
        }
        for (ActivityManager.RunningTaskInfo taskInfo : taskInfos) {
            String pkg = taskInfo.topActivity.getPackageName();
            if (Utils.MINI_WIN_APP.contains(pkg)) {
                return taskInfo.taskId;
            }
        }
        return -1;
    }

    /**
     * Picks the largest unit the value reaches and rounds to two places; floatValue drops trailing
     * zeros. Example: 1536 is below GB but 1536 / 1024 = 1.5, giving "1.5MB"; 500 gives "500.0KB";
     * 0 reaches no branch and returns null.
     */
    private static String byteConverse2GMK(long byteFileSize) {
        if (byteFileSize / TB >= 1) {
            return new BigDecimal(byteFileSize / ((float) TB))
                    .setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "TB";
        } else if ((byteFileSize / GB >= 1)) {
            return new BigDecimal(byteFileSize / ((float) GB))
                    .setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "GB";
        } else if ((byteFileSize / MB) >= 1) {
            return new BigDecimal(byteFileSize / ((float) MB))
                    .setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "MB";
        } else if ((byteFileSize / KB) >= 1) {
            return new BigDecimal(byteFileSize / (float) KB)
                    .setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "KB";
        }
        return null;
    }

    /**
     * Null, empty and unprefixed strings are rejected at once; the rest must equal a key in
     * ALL_SHORTCUT, whatever its user id.
     */
    public static boolean isShortcutApk(final String pn) {
        if (TextUtils.isEmpty(pn)) {
            return false;
        }
        if (!pn.startsWith(SHORTCUT_PREF)) {
            return false;
        }
        for (ShortcutType s : ALL_SHORTCUT) {
            if (s.packageName.equals(pn)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keys that only use this class or the system return true without a check; the rest map to the
     * package they launch, whose install state for the given user is checked by
     * Utils.checkApkExist.
     */
    public static boolean isShortcutApkExist(final String pn, final int userid) {
        if (!isShortcutApk(pn)) {
            return false;
        }
        String targetPn = null;
        switch (pn) {
            case ACTION_SC_YYZS:
                targetPn = "com.talletia.halo.app";
                break;
            case ACTION_SC_SS:
                targetPn = SEARCH_PKG;
                break;
            case ACTION_SC_JP:
            case ACTION_SC_LP:
                targetPn = "com.android.ztescreenshot";
                break;
            case ACTION_SC_LXSP:
                targetPn = "com.talletia.intellitext";
                break;
            case ACTION_SC_GIF:
            case ACTION_SC_XPTJ:
            case ACTION_SC_BIANSHENG:
                return true;
            case ACTION_SC_YJJS:
            case ACTION_SC_YJSP:
            case ACTION_SC_PMCL:
            case ACTION_SC_GDYY:
                return true;
            case ACTION_WX_CC:
            case ACTION_WX_FK:
            case ACTION_WX_SM:
                targetPn = "com.tencent.mm";
                break;
            case ACTION_ZFB_CC:
            case ACTION_ZFB_FK:
            case ACTION_ZFB_SM:
            case ACTION_ZFB_JKM:
                targetPn = "com.eg.android.AlipayGphone";
                break;
            default:
                return false;
        }
        if (Utils.checkApkExist(targetPn, userid)) {
            return true;
        }
        return false;
    }

    /**
     * Matches both the key and the user id, so a payment key asked for with user id 999 returns
     * the second entry; a key with no entry for that user returns null.
     */
    public static ShortcutType getShortcut(final String pn, final int userId) {
        if (TextUtils.isEmpty(pn)) {
            return null;
        }
        for (ShortcutType s : ShortcutUtils.ALL_SHORTCUT) {
            if (s.packageName.equals(pn) && s.userId == userId) {
                return s;
            }
        }
        return null;
    }

    /**
     * An empty key returns at once and an unknown key falls to the default and does nothing.
     * Delayed starters return before their work runs.
     */
    public static void startShortcut(Context context, final String pn, final int userId) {
        Log.d(TAG, "startShortcut pn=" + pn);
        if (TextUtils.isEmpty(pn)) {
            return;
        }
        switch (pn) {
            case ACTION_SC_YYZS:
                startYuYinZhuShou(context);
                break;
            case ACTION_SC_LXSP:
                startLingXiShiPing(context);
                break;
            case ACTION_SC_JP:
                startJiePing(context);
                break;
            case ACTION_SC_LP:
                startLuPing(context);
                break;
            case ACTION_SC_YJJS:
                startYiJianJiaSu(context);
                break;
            case ACTION_SC_YJSP:
                startYiJianSuoPing();
                break;
            case ACTION_SC_SS:
                startSouSuo(context, userId);
                break;
            // These five go through Utils.startWindowFreeForm with the caller's user id; the two
            // below are started directly with the user id as an extra instead.
            case ACTION_WX_SM:
            case ACTION_ZFB_SM:
            case ACTION_ZFB_FK:
            case ACTION_ZFB_CC:
            case ACTION_ZFB_JKM:
                Intent freeWindowIntent = startWxZfbIntent(pn);
                if (freeWindowIntent != null) {
                    Utils.startWindowFreeForm(freeWindowIntent, userId, false);
                }
                break;
            case ACTION_WX_FK:
            case ACTION_WX_CC:
                try {
                    Intent payIntent = startWxZfbIntent(pn);
                    if (payIntent != null) {
                        payIntent.putExtra("floatassist", true);
                        payIntent.putExtra("userid", userId);
                        payIntent.setPackage("com.talletia.fingerflashpay");
                        context.startActivity(payIntent);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "startShortcut e=" + e);
                }
                break;
            case ACTION_SC_GDYY:
                startGudingYingYong(context, Utils.CURRENT_PKG);
                break;
            case ACTION_SC_PMCL:
                startChangliang(context);
                break;
            case ACTION_SC_XPTJ:
                Log.d(TAG, "------ACTION_SC_XPTJ");
                // When the top app's package is not in the supported list, a toast is shown and
                // the method returns before the broadcast.
                if (!Utils.getXipinPkg().contains(Utils.getTopAppPkg(context))) {
                    Toast.makeText(context,
                                context.getString(R.string.not_support_xipingtingjv),
                                Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setAction("cn.nubia.intent.action.lock_screen_hang_up_option");
                intent.putExtra("isEntertainmentToolbox", true);
                MyApplication.getAppContext().sendBroadcast(intent);
                break;
            case ACTION_SC_GIF:
                Intent gifIntent = new Intent();
                gifIntent.setAction("cn.nubia.action.gif.start.screenrecord");
                gifIntent.setPackage("cn.nubia.gif");
                MyApplication.getAppContext().startService(gifIntent);
                break;
            case ACTION_SC_BIANSHENG:
                Intent bsIntent = new Intent();
                bsIntent.setClassName("cn.nubia.game.magicvoice",
                           "cn.nubia.game.magicvoice.GlobalMagicVoiceService");
                MyApplication.getAppContext().startService(bsIntent);
                break;
            default:
                break;
        }
    }
}
