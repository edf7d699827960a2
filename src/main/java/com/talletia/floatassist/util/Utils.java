/*
 * Static helpers for a floating assistant control: they decide whether the float may be shown by
 * checking a chain of system settings and in-memory flags, start or stop the keep-alive services,
 * measure the screen and system bars, and keep small values in one private preferences file.
 * Display cutout bounds are stored as a "left:top:right:bottom" string together with the rotation
 * at capture time. They are parsed back lazily into static caches, which judgeFloatY uses to move
 * the float's Y position clear of the cutout. Other helpers launch apps in freeform windows on a
 * background handler thread, animate the float to a parking spot, and call hidden framework
 * methods by reflection, falling back to false or a default value when that fails.
 */
package com.talletia.floatassist.util;

import static android.app.WindowConfiguration.ACTIVITY_TYPE_UNDEFINED;
import static android.app.WindowConfiguration.WINDOWING_MODE_FREEFORM;
import static android.app.WindowConfiguration.WINDOWING_MODE_MULTI_WINDOW;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.ActivityTaskManager;
import android.app.ActivityThread;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Process;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.talletia.floatassist.CutoutView;
import com.talletia.floatassist.FloatingWindowService;
import com.talletia.floatassist.MyApplication;
import com.talletia.floatassist.MyHandlerThread;
import com.talletia.floatassist.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * All members are static, so the mutable static fields below are shared by every caller in the
 * same process; a value set in one process (for example the one whose name contains
 * "remoteservice") is not visible in another.
 */
public class Utils {
    public static final String UNI_TAG = "ZTE_FLOAT_";

    private static final String TAG = UNI_TAG + Utils.class.getSimpleName();

    /**
     * Read once when the class loads, so changing the property has no effect until the process
     * restarts; it only gates Logd.
     */
    private static final boolean DEBUG = SystemProperties.getBoolean("sys.floatassist.debug", false);

    /**
     * Every put/get helper and getSp use this single file, so keys from unrelated features share
     * one namespace and must not collide.
     */
    private static final String PREF_NAME = "my_preferences";

    public static final String FLOAT_SET_TRANS = "zte_float_transparent";
    public static final int DEFT_FLOAT_TRANS = 77;

    /**
     * Settings keys read in isFuncEnable and written by setFuncEnable and setFloatList; each one
     * is looked up in the table its call site names (System or Global), and that is where values
     * must be written.
     */
    public static final String FLOAT_SET_NAME = "zte_float";
    public static final String FORCE_SUPPORT_WHITE_LIST = "forceSupport_white_list";
    public static final String UN_SYSTEM_BLACK_LIST = "unSystem_black_list";
    /**
     * Global setting holding a comma-separated package list that getBlackPkgs splits into entries.
     */
    private static final String SPLIT_SCREEN_BLACK_LIST = "split_screen_black_list";
    public static final String DEV_PRO_NAME = "device_provisioned";
    public static final String GAME_MODE_NAME = "GAME_MODE";
    public static final String GAME_MODE_NAME_MYOS13 = "nubia_game_scene";
    public static final String GAME_SPACE_NAME = "controlcenter_ban";
    public static final String KID_ZONE_NAME = "kids_zone_id";
    public static final String MDM_SYSLOCK_NAME = "mdm_sysLock";
    public static final String FLOAT_LIST_NAME = "zte_float_list";
    public static final String FLOAT_AUTO_HIDE = "zte_float_auto_hide";
    public static final String FLOAT_RECMD = "zte_float_recmd";
    public static final String SUPER_POWER_SAVE = "super_power_save_mode";

    public static final int OPEN_DIVIDE_MODE1 = 1;
    public static final int OPEN_DIVIDE_MODE2 = 2;

    public static final int PADDING_TIME = 300;

    public static final int MIN_CLICK_DELAY_TIME = 300;

    public static final int MIN_LIST_SIZE = 0;
    public static final int MAX_LIST_SIZE = 15;

    public static final int WINDOW_TYPE = 2002;

    public static final String DEFT_APP_IN_CTL_SET = "default_app_set";

    public static final String IS_FIRST_IN_SETTINGS = "first_in_settings";
    public static final String IS_FIRST_POP_BIJIA = "first_pop_bijia";

    public static final String NAVI_BAR_STATE = "navigation_bar_state";

    /**
     * One-shot flag: updateFloat clears it the first time the function is enabled and expands the
     * float instead of just showing it.
     */
    public static boolean FLOAT_NEED_EXPAND = false;

    public static final String CUTOUT_SET = "cutout_set";
    public static final String CUTOUT_ORI_SET = "cutout_ori_set";
    /**
     * -1 means "not parsed yet"; getCutoutHeight, getCutoutWidth and getCutoutX fill these and
     * afterwards return the cached value without re-reading CUTOUT_SET, including when getCutout
     * stores a new one.
     */
    public static int CUTOUT_HEIGHT = -1;
    public static int CUTOUT_WIDTH = -1;
    public static int CUTOUT_X = -1;

    public static final String ARROW_Y = "arrow_y";

    public static final String IS_AGREE_PRIVACY_STATEMENT = "privacy_statement";
    public static final String IS_RIGHT_OP = "right_op";
    public static final String WINDOW_REPLY_PACKAGE_NAME = "com.talletia.windowreply";
    public static final String WINDOW_REPLY_CLASS_NAME = "com.talletia.windowreply.openfreeformapp";

    /**
     * Cache for getContactLaunchInfo; a null lookup is not stored, so the lookup repeats on later
     * calls until one succeeds.
     */
    private static LauncherActivityInfo mContactInfo = null;

    public static final String HELP_TOASTED_1 = "help_toast_1";
    public static final String HELP_TOASTED_2 = "help_toast_2";

    public static boolean FLOAT_CTS_ONTOP = false;

    /**
     * Cache of the device_provisioned setting; isFuncEnable re-reads it only while it is still 0,
     * so once it reads nonzero it stays that way for the life of the process.
     */
    private static int mDevProv = 0;
    /**
     * Kept so directParkStop can cancel a park that is still running before a new one starts
     * writing the same layout params.
     */
    private static ValueAnimator mDirectAnimX = null;
    private static ValueAnimator mDirectAnimY = null;

    /**
     * Packages that isHiddenApk hides unconditionally, checked before the system whitelist and the
     * non-system blacklist.
     */
    private static final List<String> mHiddenApkByLauncher = Arrays.asList(
            "com.android.inputmethod.latin",
            "com.sohu.inputmethod.sogou", "com.sohu.inputmethod.sogou.zte",
            "com.utooo.huahualock.zte",
            "com.qualcomm.qti.wlan.fccutil",
            "com.dolby.daxappUI",
            "com.android.launcher3", "com.android.documentsui",
            "com.android.email", "com.dts.dtsxultra",
            "com.talletia.scanner", "com.talletia.manual", "com.masstest.wetestsystemplugin",
            "com.sprd.logmanager", "com.debug.loggerui", "com.talletia.mifavor.zsearch",
            "com.talletia.zmall", "com.vertu.concierge", "com.talletia.halo.app",
            "cn.zte.recorder", "com.talletia.heartyservice");

    /**
     * Membership decides isDeftApk; matching is by exact package name.
     */
    public static final List<String> mDeftApkInCtl = Arrays.asList(
            "com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo", "com.android.gallery3d",
            "com.android.messaging", "cn.nubia.notepad.preset", "com.ume.browser",
            "talletia.com.cn.filer");

    public static final List<String> MINI_WIN_APP = Arrays.asList(
            "cuuca.sendfiles.Activity", "com.tencent.mm");

    /**
     * Exact package names that make isCtsPkg return true.
     */
    private static final List<String> mCtsPkg = Arrays.asList(
            "com.talletia.emode",
            "com.talletia.burntest.camera",
            "android.server.wm.cts",
            "android.systemui.cts",
            "android.accessibilityservice.cts",
            "android.systemui.cts",
            "android.app.uiautomation.cts",
            "com.android.permissioncontroller");

    /**
     * Exact package names that make isNeedHidePkg return true.
     */
    private static final List<String> NEED_HIDE_PKG = Arrays.asList(
            "com.talletia.emode",
            "com.talletia.burntest.camera",
            "com.android.permissioncontroller",
            "cn.nubia.gamelauncher",
            "cn.nubia.redmagickyi",
            "cn.nubia.gamepad",
            "com.tencent.tmgp.pubgmhd",
            "cn.nubia.externdevice");

    /**
     * Compared whole against the activityName passed to isCtsPkg, so the caller's string must use
     * the same form as each entry (short "pkg/.Class" form for one, a plain class name for the
     * other).
     */
    private static final List<String> mCtsActivity = Arrays.asList(
            "android.systemui.cts/.WindowInsetsActivity",
            "com.quicinc.fmradio.FMRadioEngineer");

    /**
     * Full class names compared exactly by isWeChatRecordTransferUi.
     */
    private static final List<String> WECHAT_RECORD_TRANSFER_ACT = Arrays.asList(
            "com.tencent.mm.plugin.backup.backupmoveui.BackupMoveUI",
            "com.tencent.mm.plugin.backup.backupmoveui.BackupMoveRecoverUI"
    );

    //是否为单手模式默认主题,当单手模式默认主题:true(单手模式默认主题时可拖动到屏幕外)，否则:false(拖动时不允许到屏幕外)
    public static boolean IS_ONE_PEOPLE_DOWN_THEME = false;
    public static String CURRENT_PKG = "";
    public static String PIN_PKG = "";
    //是否开启畅聊模式
    public static boolean IS_OPEN_CHANGLIANG = false;

    public static final boolean AUTO_HIDE_DEFAULT = true;

    public static final boolean RECMD_DEFAULT = true;

    public static final boolean SUPPORT_SMALL_WIN_BY_INTERFACE = false;
    //图标支持分享的应用
    private static List<String> ThirdPartXipingTinjvList = Arrays.asList(
            "com.ss.android.ugc.aweme",//抖音
            "com.smile.gifmaker",//快手
            "tv.danmaku.bili",//哔哩哔哩
            "com.tencent.qqlive",//腾讯视频
            "com.kuaishou.nebula",//快手极速版
            "com.qiyi.video",//奇异
            "com.ss.android.ugc.aweme.lite",//抖音极速版
            "com.tencent.weishi",//腾讯微视
            "com.youku.phone",//优酷视频
            "com.duowan.kiwi",// 虎牙直播
            "com.ss.android.article.video",//西瓜视频
            "cn.nubia.video",//努比亚视频
            "air.tv.douyu.android",//斗鱼直播
            "com.ss.android.ugc.live",//抖音火山版
            "com.baidu.haokan",//百度好看视频
            "com.jm.video",//音频
            "com.milecn.milevideo",//美乐迪
            "com.hunantv.imgo.activity",//芒果T大家
            "com.zhongduomei.rrmj.society",//人人影视
            "com.babycloud.hanju",//韩剧TV
            "com.google.android.youtube",//YouTube
            "com.xj.tiger",//ysania
            "com.google.android.youtube",
            "com.google.android.videos",
            "video.player.music",//video soundPlayr
            "org.videolan.vlc",//vlc
            "com.kmplayer",//km播放器
            "com.bubblesoft.android.bubbleupnp",//bubbleUPnP播放器
            "com.sss.netflixguide",//Netflix电影
            "com.acowboys.oldmovies",//电影放映机
            "com.imdb.mobile",//imdb，
            "com.amazon.storm.lightning.client.aosp",//IBOplayer
            "livetv.movies.freemovies.watchtv.tvshows",//LiveNetTV
            "com.google.android.youtube",//YouTube
            "com.google.android.videos",//Google-videos
            "com.talletia.videoplayer"//微信视频播放器
    );//三方小视频第三方分享白名单

    /**
     * Looks for the app's own sub-process named "<app process>:<suffix>"; for app process "com.x"
     * and suffix "remoteservice" it matches "com.x:remoteservice". Returns the pid of the first
     * match, or -1 when no running process has that name.
     */
    private static int getRemoteProcPid(Context context, String processName) {
        ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> infos = mgr.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo i : infos) {
            if (i.processName.equals(context.getApplicationInfo().processName + ":" + processName)) {
                return i.pid;
            }
        }
        return -1;
    }

    /**
     * With bKeep true both services are started for the current user. With false the remote
     * process is stopped and killed only if it is running, then the local service is stopped and
     * this process kills itself. Any exception is logged and swallowed.
     */
    public static void keepAlive(Context context, boolean bKeep) {
        Log.d(TAG, "keepAlive bKeep=" + bKeep);
        try {
            if (bKeep) {
                context.startServiceAsUser(new Intent(context, LocalService.class), UserHandle.CURRENT);
                context.startServiceAsUser(new Intent(context, RemoteService.class), UserHandle.CURRENT);
            } else {
                // The remote service's pid is looked up before it is stopped, because stopping it
                // can end the process and make the name lookup fail.
                int pid = Utils.getRemoteProcPid(context, "remoteservice");
                if (pid != -1) {
                    context.stopServiceAsUser(new Intent(context, RemoteService.class), UserHandle.CURRENT);
                    Process.killProcess(pid);
                }
                context.stopServiceAsUser(new Intent(context, LocalService.class), UserHandle.CURRENT);
                // Killing our own process ends this call; code after keepAlive(context, false) in
                // the caller cannot be relied on to run.
                Process.killProcess(Process.myPid());
            }
        } catch (Exception e) {
            Log.d(TAG, "keepAlive e=" + e);
        }
    }

    /**
     * Short-circuit chain: the first disabling condition returns false, checked in this order:
     * emode, non-primary user, device not provisioned, float switch off, the two game-mode keys
     * and game space, kid zone, super power save, MDM lock, then the in-memory FLOAT_CTS_ONTOP
     * flag. Unset settings default to 0 ("not active"), so a fresh device passes all of them
     * except the provisioning check.
     */
    public static boolean isFuncEnable(Context context) {
        if (isInEmode(context)) {
            return false;
        }

        // Only user 0 passes; in a secondary or work user the float is always disabled.
        if (context.getUserId() != 0) {
            Log.d(TAG, "isFuncEnable UID false.");
            return false;
        }

        // device_provisioned is fetched lazily and kept in mDevProv once nonzero, so later reads
        // of the setting are skipped.
        if (mDevProv == 0) {
            mDevProv = Settings.Global.getInt(context.getContentResolver(), DEV_PRO_NAME, 0);
        }

        if (mDevProv == 0) {
            Log.d(TAG, "isFuncEnable DEV_PRO_NAME false.");
            return false;
        }

        // Defaults to 1, so when the key was never written the float counts as switched on.
        int bShow = Settings.System.getInt(context.getContentResolver(), FLOAT_SET_NAME, 1);
        if (bShow == 0) {
            Log.d(TAG, "isFuncEnable FLOAT_SET false.");
            return false;
        }

        int bGaming = Settings.System.getInt(context.getContentResolver(), GAME_MODE_NAME, 0);
        if (bGaming == 1) {
            Log.d(TAG, "isFuncEnable GAME_MODE false.");
            return false;
        }

        int kidZone = Settings.System.getInt(context.getContentResolver(), KID_ZONE_NAME, 0);
        if (kidZone == 1) {
            Log.d(TAG, "isFuncEnable KID_ZONE false.");
            return false;
        }

        int gameSpace = Settings.Global.getInt(context.getContentResolver(), GAME_SPACE_NAME, 0);
        if (gameSpace == 1) {
            Log.d(TAG, "isFuncEnable GAME_SPACE_NAME false.");
            return false;
        }

        gameSpace = Settings.Global.getInt(context.getContentResolver(), GAME_MODE_NAME_MYOS13, 0);
        if (gameSpace == 1) {
            Log.d(TAG, "isFuncEnable GAME_MODE_NAME_MYOS13 false.");
            return false;
        }

        int powerSave = Settings.System.getInt(context.getContentResolver(), SUPER_POWER_SAVE, 0);
        if (powerSave == 1) {
            Log.d(TAG, "isFuncEnable SUPER_POWER_SAVE false.");
            return false;
        }

        int mdmSysLock = Settings.Global.getInt(context.getContentResolver(), MDM_SYSLOCK_NAME, 0);
        if (mdmSysLock == 1) {
            Log.d(TAG, "isFuncEnable MDM_SYSLOCK_NAME false.");
            return false;
        }

        // Set through setCtsOnTop; it is an in-memory flag, not a setting, and is lost when the
        // process restarts.
        if (FLOAT_CTS_ONTOP) {
            Log.d(TAG, "isFuncEnable FLOAT_CTS_ONTOP false.");
            return false;
        }

        return true;
    }

    /**
     * True only while a visible split-screen (multi-window) root task exists; false on any failure.
     */
    public static boolean isInSplitWindow() {
        boolean ret = false;
        try {
            // Asks the task manager for a root task in multi-window mode of any activity type; the
            // result is null when no such task exists.
            ActivityTaskManager.RootTaskInfo info = ActivityTaskManager.getService()
                    .getRootTaskInfo(WINDOWING_MODE_MULTI_WINDOW, ACTIVITY_TYPE_UNDEFINED);
            if (info != null && info.visible) {
                ret = true;
            }
        } catch (Exception e) {
            Log.d(TAG, "isInSplitWindow e=" + e);
        }

        return ret;
    }

    /**
     * Writes the same 1/0 value that isFuncEnable reads back as the float switch; returns whether
     * putInt succeeded.
     */
    public static boolean setFuncEnable(Context context, boolean bShow) {
        return Settings.System.putInt(context.getContentResolver(), FLOAT_SET_NAME, bShow ? 1 : 0);
    }

    /**
     * Stores the string as given; its format is whatever the caller and its readers agree on.
     */
    public static boolean setFloatList(Context context, String strList) {
        return Settings.Global.putString(context.getContentResolver(), FLOAT_LIST_NAME, strList);
    }

    /**
     * Decides by process name alone, so updateFloat does nothing in the process whose name
     * contains "remoteservice"; the context argument is not used.
     */
    public static boolean isFuncShowThread(Context context) {
        String processName = ActivityThread.currentActivityThread().getProcessName();
        Log.d(TAG, "isFuncShowThread " + processName);
        if (processName.contains("remoteservice")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Overrides this context's resource configuration with the display's initial density and a
     * font scale of 1, so dimensions resolved afterwards ignore the user's display-size and
     * font-size settings. The configuration is read again only to log the values that took effect.
     */
    public static void setDefaultDisplay(Context context) {
        if (context == null) {
            Log.e(TAG, "setDefaultDisplay null");
            return;
        }
        Configuration configuration = context.getResources().getConfiguration();
        configuration.densityDpi = getDefaultDisplayDensity();
        configuration.fontScale = 1;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());

        configuration = context.getResources().getConfiguration();
        Log.d(TAG, "setDefaultDisplay densityDpi=" + configuration.densityDpi +
                ", fontScale=" + configuration.fontScale);
    }

    /**
     * Calls WindowManagerGlobal.getWindowManagerService() reflectively (invoke with the class as
     * receiver works because the method is static), then getInitialDisplayDensity(DEFAULT_DISPLAY)
     * on the returned service. Returns -1 when any step throws.
     */
    public static int getDefaultDisplayDensity() {
        try {
            Class cls = Class.forName("android.view.WindowManagerGlobal");
            Method method = cls.getMethod("getWindowManagerService");
            method.setAccessible(true);
            Object iwm = method.invoke(cls);
            method = iwm.getClass().getMethod("getInitialDisplayDensity", int.class);
            method.setAccessible(true);
            return (Integer) method.invoke(iwm, Display.DEFAULT_DISPLAY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * getRealMetrics covers the whole panel in the current rotation;
     * getScreenHeight/getScreenWidth below use Display.getHeight/getWidth, which report the
     * app-usable size and can be smaller by the system bars.
     */
    public static int getScreenHeightPx(Context context) {
        if (context == null) {
            Log.w(TAG, "get screen height error. context is null!");
            return 0;
        }

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getScreenWidthPx(Context context) {
        if (context == null) {
            Log.w(TAG, "get screen width error. context is null!");
            return 0;
        }

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenWidth(Context context) {
        if (context == null) {
            Log.w(TAG, "get screen width error. context is null!");
            return 0;
        }
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        return display.getWidth();
    }

    public static int getScreenHeight(Context context) {
        if (context == null) {
            Log.w(TAG, "get screen height error. context is null!");
            return 0;
        }
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        return display.getHeight();
    }

    /**
     * Reads the framework dimen; returns 0 when the resource id is not found. It says nothing
     * about whether the bar is visible (see isNavShow).
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }

    /**
     * Same lookup pattern as getNavigationBarHeight, for the framework status_bar_height dimen; 0
     * when it does not exist.
     */
    public static int getStatusbarHight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * A null context is logged and treated as portrait (false).
     */
    public static boolean isLandspace(Context context) {
        boolean ret = false;
        if (context == null) {
            Log.d(TAG, "isLandspace error!");
        } else {
            ret = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        return ret;
    }

    /**
     * apply() writes to disk asynchronously, but a getBoolean right after this call already sees
     * the new value in memory.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
        Log.d(TAG, "putBoolean key=" + key + ", value=" + value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
        Log.d(TAG, "putString key=" + key + ", value=" + value);
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
        Log.d(TAG, "putInt key=" + key + ", value=" + value);
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(key, defValue);
    }

    /**
     * Same file the put/get helpers use, for callers that need listeners or batched edits.
     */
    public static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /*
     * 获取刘海高度，并非屏幕真实高度
     * */
    public static int getCutoutHeight() {
        // A cached non-negative value is returned at once. The early returns of 0 below do not
        // fill the cache, so they are retried on the next call; a parse failure caches 0.
        if (CUTOUT_HEIGHT != -1) {
            return CUTOUT_HEIGHT;
        }
        // CUTOUT_SET and CUTOUT_ORI_SET are written together by getCutout; both must exist before
        // anything is parsed.
        String decShort = getString(MyApplication.getAppContext(), CUTOUT_SET, "");
        if (TextUtils.isEmpty(decShort)) {
            return 0;
        }
        int oriSet = getInt(MyApplication.getAppContext(), CUTOUT_ORI_SET, -1);
        if (oriSet == -1) {
            return 0;
        }
        String[] sets = decShort.split(":");
        if (sets == null || sets.length < 4) {
            return 0;
        }

        int left = -1;
        int top = -1;
        int right = -1;
        int bottom = -1;
        // A failed parse leaves every field from the failing one onward at -1. For "10:x:30:40",
        // left becomes 10 and the others stay -1, so the check below caches 0.
        try {
            left = Integer.parseInt(sets[0]);
            top = Integer.parseInt(sets[1]);
            right = Integer.parseInt(sets[2]);
            bottom = Integer.parseInt(sets[3]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (left == -1 || top == -1 || right == -1 || bottom == -1) {
            CUTOUT_HEIGHT = 0;
        } else {
            // The rect is in the coordinates of the rotation at capture time. Stored "0:0:100:80"
            // captured at ROTATION_0 gives 80 - 0 = 80; the same rect captured at ROTATION_90
            // gives 100 - 0 = 100, its extent along the other axis.
            if (oriSet == Surface.ROTATION_0 || oriSet == Surface.ROTATION_180) {
                CUTOUT_HEIGHT = bottom - top;
            } else {
                CUTOUT_HEIGHT = right - left;
            }

        }
        return CUTOUT_HEIGHT;

    }

    /**
     * Mirror of getCutoutHeight with the axes swapped, caching into CUTOUT_WIDTH. "0:0:100:80"
     * captured at ROTATION_0 gives 100 - 0 = 100, and captured at ROTATION_90 gives 80 - 0 = 80.
     */
    public static int getCutoutWidth() {
        if (CUTOUT_WIDTH != -1) {
            return CUTOUT_WIDTH;
        }
        String decShort = getString(MyApplication.getAppContext(), CUTOUT_SET, "");
        if (TextUtils.isEmpty(decShort)) {
            return 0;
        }
        int oriSet = getInt(MyApplication.getAppContext(), CUTOUT_ORI_SET, -1);
        if (oriSet == -1) {
            return 0;
        }
        String[] sets = decShort.split(":");
        if (sets == null || sets.length < 4) {
            return 0;
        }
        int left = -1;
        int top = -1;
        int right = -1;
        int bottom = -1;
        try {
            left = Integer.parseInt(sets[0]);
            top = Integer.parseInt(sets[1]);
            right = Integer.parseInt(sets[2]);
            bottom = Integer.parseInt(sets[3]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (left == -1 || top == -1 || right == -1 || bottom == -1) {
            CUTOUT_WIDTH = 0;
        } else {
            if (oriSet == Surface.ROTATION_0 || oriSet == Surface.ROTATION_180) {
                CUTOUT_WIDTH = right - left;
            } else {
                CUTOUT_WIDTH = bottom - top;
            }
        }
        return CUTOUT_WIDTH;
    }

    /**
     * Start offset of the cutout along the same axis getCutoutWidth measures. "400:0:600:80"
     * captured at ROTATION_0 gives left = 400; captured at ROTATION_90 it gives top = 0. Cached in
     * CUTOUT_X under the same rules as the other two getters.
     */
    public static int getCutoutX() {
        if (CUTOUT_X != -1) {
            return CUTOUT_X;
        }
        String decShort = getString(MyApplication.getAppContext(), CUTOUT_SET, "");
        if (TextUtils.isEmpty(decShort)) {
            return 0;
        }
        int oriSet = getInt(MyApplication.getAppContext(), CUTOUT_ORI_SET, -1);
        if (oriSet == -1) {
            return 0;
        }
        String[] sets = decShort.split(":");
        if (sets == null || sets.length < 4) {
            return 0;
        }
        int left = -1;
        int top = -1;
        int right = -1;
        int bottom = -1;
        try {
            left = Integer.parseInt(sets[0]);
            top = Integer.parseInt(sets[1]);
            right = Integer.parseInt(sets[2]);
            bottom = Integer.parseInt(sets[3]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (left == -1 || top == -1 || right == -1 || bottom == -1) {
            CUTOUT_X = 0;
        } else {
            if (oriSet == Surface.ROTATION_0 || oriSet == Surface.ROTATION_180) {
                CUTOUT_X = left;
            } else {
                CUTOUT_X = top;
            }
        }
        return CUTOUT_X;
    }

    /**
     * Converts the cached offset into a Y position for the given current rotation. Only
     * ROTATION_90 mirrors it against the current display height. With height 1080, offset 400 and
     * width 200 that gives 1080 - 400 - 200 = 480; every other rotation returns the offset
     * unchanged.
     */
    public static int getCutoutXJudge(int oriSet) {
        int cutoutX = getCutoutX();
        int cutWidth = getCutoutWidth();
        int screenH = getScreenHeight(MyApplication.getAppContext());
        switch (oriSet) {
            case Surface.ROTATION_0:
                return cutoutX;
            case Surface.ROTATION_90:
                return screenH - cutoutX - cutWidth;
            case Surface.ROTATION_180:
                return cutoutX;
            case Surface.ROTATION_270:
                return cutoutX;
            default:
                return cutoutX;
        }
    }

    /**
     * Does nothing once CUTOUT_SET holds a value. Otherwise it adds a transparent, non-focusable,
     * full-screen CutoutView overlay and removes it again straight away; whatever is recorded
     * during that brief attach is up to CutoutView. While CUTOUT_SET stays empty, each call
     * repeats the add/remove.
     */
    public static void getCutoutView(Context context) {
        String cutSet = getString(MyApplication.getAppContext(), CUTOUT_SET, "");
        if (!TextUtils.isEmpty(cutSet)) {
            return;
        }
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.type = WINDOW_TYPE;
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Short-edges mode lets the window extend into the cutout area, so its insets can report
        // the cutout.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        lp.format = PixelFormat.TRANSLUCENT;
        lp.x = 0;
        lp.y = 0;
        lp.gravity = Gravity.LEFT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.setTitle("FloatCutout");
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        View view = new CutoutView(context);
        view.setBackground(context.getDrawable(R.color.transparent));
        wm.addView(view, lp);
        wm.removeView(view);
    }

    /**
     * Keeps the last bounding rect when there are several. With no insets, no cutout or no rects
     * it stores "0:0:0:0", which the getters turn into a cached 0. The current rotation is saved
     * next to the rect so the getters know which axis is which. The CUTOUT_* caches are left as
     * they are.
     */
    public static void getCutout(WindowInsets windowInsets) {
        Rect ret = null;
        if (windowInsets != null) {
            DisplayCutout cutout = windowInsets.getDisplayCutout();
            if (cutout != null) {
                Iterator<Rect> rects = cutout.getBoundingRects().iterator();
                while (rects.hasNext()) {
                    Rect r = rects.next();
                    ret = r;
                    Log.d(TAG, "getCutout r=" + r);
                }
            }
        }
        Log.d(TAG, "getCutout ret=" + ret);
        if (ret != null) {
            putString(MyApplication.getAppContext(), CUTOUT_SET, ret.left +
                    ":" + ret.top +
                    ":" + ret.right +
                    ":" + ret.bottom
            );
        } else {
            putString(MyApplication.getAppContext(), CUTOUT_SET, "0:0:0:0");
        }
        putInt(MyApplication.getAppContext(), CUTOUT_ORI_SET, getRotation(MyApplication.getAppContext()));
    }

    public static int getRotation(Context context) {
        int oriSet = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getRotation();
        Log.d(TAG, "getRotation " + oriSet);
        return oriSet;
    }

    /**
     * True when the closed ranges [a, a+wh] and [c, c+cWh] overlap, touching ends included. The
     * first test catches an end of the float inside the cutout: a=100, wh=50 gives [100,150], and
     * c=140, cWh=30 gives [140,170], where 150 lies inside. The second catches a cutout fully
     * inside the float: [100,200] against [120,140].
     */
    private static boolean judgeNeed(int a, int wh, int c, int cWh) {
        int a1 = a;
        int a2 = a + wh;
        int c1 = c;
        int c2 = c + cWh;
        Log.d(TAG, "judgeNeed a1=" + a1 +
                " a2=" + a2 +
                " c1=" + c1 +
                " c2=" + c2);
        if (a1 >= c1 && a1 <= c2 || a2 >= c1 && a2 <= c2) {
            return true;
        }
        return c1 >= a1 && c1 <= a2 || c2 >= a1 && c2 <= a2;
    }

    /**
     * Returns a new top for the float: below the cutout (c2) or above it (c1 - wh), chosen by
     * which third of the display height the cutout's centre falls in. Top third goes below, bottom
     * third goes above, and the middle third follows the float's centre. With height 1080, c=480
     * and cWh=200 give a centre of 580 (middle third); a float at a=500 with wh=100 has centre 550
     * < 580, so the result is 480 - 100 = 380.
     */
    private static int judge(int a, int wh, int c, int cWh) {
        int a1 = a;
        int c1 = c;
        int c2 = c + cWh;
        int aW = a + wh / 2;
        int cW = c + cWh / 2;
        int screenHeight = getScreenHeight(MyApplication.getAppContext());
        Log.d(TAG, "judge a1=" + a1 +
                " a=" + aW +
                " c1=" + c1 +
                " c=" + cW +
                " screenH=" + screenHeight
        );
        if (cW < screenHeight / 3) {
            return c2;
        } else {
            if (cW < screenHeight * 2 / 3) {
                if (aW > cW) {
                    return c2;
                } else {
                    return c1 - wh;
                }
            } else {
                return c1 - wh;
            }
        }
    }

    /**
     * Returns y unchanged unless there is a cached cutout, the device is in landscape, and the
     * float's side matches the rotation (right side at ROTATION_270, left side at ROTATION_90).
     * Only then is the expanded arrow height used as the float's extent, tested for overlap, and
     * moved clear with judge.
     */
    public static int judgeFloatY(int y) {
        Log.d(TAG, "judgeFloatY y=" + y);
        if (getCutoutHeight() <= 0) {
            Log.d(TAG, "judgeFloatY cutout height = 0");
            return y;
        }
        if (!isLandspace(MyApplication.getAppContext())) {
            Log.d(TAG, "judgeFloatY is not landspace");
            return y;
        }
        boolean isRight = isOnRight(MyApplication.getAppContext());
        int oriSet = getRotation(MyApplication.getAppContext());
        if (isRight && oriSet != Surface.ROTATION_270) {
            Log.d(TAG, "judgeFloatY right and not 270");
            return y;
        }
        if (!isRight && oriSet != Surface.ROTATION_90) {
            Log.d(TAG, "judgeFloatY left and not 90");
            return y;
        }
        int wh = MyApplication.getAppContext().getResources().
                getDimensionPixelSize(R.dimen.float_arrow_height_expand);
        // Must use the current rotation, not the one saved in CUTOUT_ORI_SET, because the Y
        // mapping depends on how the screen is turned now.
        int cutoutX = getCutoutXJudge(oriSet);
        int cWh = getCutoutWidth();

        if (!judgeNeed(y, wh, cutoutX, cWh)) {
            Log.d(TAG, "judgeFloatY no need");
            return y;
        }
        return judge(y, wh, cutoutX, cWh);
    }

    /**
     * In any process except the one whose name contains "remoteservice", this shows, expands or
     * destroys the floating service to match isFuncEnable. FLOAT_NEED_EXPAND is consumed only on
     * the enabled path, so a pending expand survives calls made while the function is disabled.
     */
    public static void updateFloat(Context context) {
        // The caller chain string is built on every call, even when DEBUG is false and Logd prints
        // nothing.
        Logd(TAG, "updateFloat " + Debug.getCallers(10));
        if (isFuncShowThread(context)) {
            if (isFuncEnable(context)) {
                if (FLOAT_NEED_EXPAND) {
                    FLOAT_NEED_EXPAND = false;
                    FloatingWindowService.expand(context, FloatingWindowService.class);
                } else {
                    FloatingWindowService.show(context, FloatingWindowService.class);
                }
            } else {
                FloatingWindowService.destroy(context, FloatingWindowService.class);
            }
        }
    }

    /**
     * Launcher-hidden packages are always hidden. A system package is hidden when a whitelist
     * exists and lacks it; a null whitelist hides nothing. A non-system package is hidden only
     * when a blacklist exists and contains it.
     */
    public static boolean isHiddenApk(String pkgName, boolean isSysApk) {
        Log.d(TAG, "pkgName = " + pkgName + "isSysApk = " + isSysApk);
        if (mHiddenApkByLauncher.contains(pkgName)) {
            Log.d(TAG, "Launcher hide " + pkgName);
            return true;
        } else if (isSysApk) {
            List<String> wrWhiteList = XmlUtils.getWRSysWhiteList();
            if (wrWhiteList != null && !wrWhiteList.contains(pkgName)) {
                Log.d(TAG, "WRSysWhiteList hide " + pkgName);
                return true;
            }
        } else {
            List<String> wrBlackList = XmlUtils.getWRUnSysBlackList();
            if (wrBlackList != null && wrBlackList.contains(pkgName)) {
                Log.d(TAG, "WRUnSysBlackList hide " + pkgName);
                return true;
            }
        }

        return false;
    }

    public static boolean isDeftApk(String pkgName) {
        if (mDeftApkInCtl.contains(pkgName)) {
            return true;
        }

        return false;
    }

    /**
     * Any exception from the lookup (for a missing package, NameNotFoundException) gives false; an
     * empty or null name returns false before the lookup.
     */
    public static boolean checkApkExist(String packageName, int user) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            MyApplication.getAppContext().
                    getPackageManager().getApplicationInfoAsUser(packageName, 0, user);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only the contacts package gets a replacement icon, taken from the cached launcher entry at
     * the display's initial density. When it is replaced, defIcon's callback is cleared so the old
     * drawable no longer calls back into its former view.
     */
    public static Drawable getContactIcon(String pkgName, Drawable defIcon) {
        if (!"com.android.contacts".equals(pkgName)) {
            return defIcon;
        }
        LauncherActivityInfo info = getContactLaunchInfo(MyApplication.getAppContext());
        if (info == null) {
            return defIcon;
        }
        Drawable icon = info.getIcon(getDefaultDisplayDensity());
        if (icon != null) {
            defIcon.setCallback(null);
            return icon;
        }
        return defIcon;
    }

    /**
     * Returns the launcher activity of the package for the given user. An empty activityName picks
     * the first entry; otherwise the first entry whose class name contains activityName as a
     * substring wins. For the contacts package the name is forced to "DialtactsActivity". No
     * match, no entries or an empty package give null.
     */
    public static LauncherActivityInfo getLaunchInfo(Context context, String pkgName, int userId, String activityName) {
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        if ("com.android.contacts".equals(pkgName)) {
            activityName = "DialtactsActivity";
        }
        LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        List<LauncherActivityInfo> infos = launcherApps.getActivityList(pkgName, new UserHandle(userId));
        if (infos != null && infos.size() != 0) {
            if (TextUtils.isEmpty(activityName)) {
                return infos.get(0);
            }
            for (LauncherActivityInfo info : infos) {
                if (info.getName().contains(activityName)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * The contacts entry is looked up for user 0 only and cached; getContactTitle and
     * getContactIcon reuse it whatever user they are asked about.
     */
    private static LauncherActivityInfo getContactLaunchInfo(Context context) {
        if (mContactInfo != null) {
            return mContactInfo;
        }
        mContactInfo = getLaunchInfo(context, "com.android.contacts", 0, "DialtactsActivity");
        return mContactInfo;
    }

    /**
     * Label order: the cached contacts launcher label, then the application label of the dialer
     * package for userId, then defTitle. An empty dialer label or a failed lookup keeps defTitle.
     */
    public static String getContactTitle(String pkgName, String defTitle, int userId) {
        if (!"com.android.contacts".equals(pkgName)) {
            return defTitle;
        }
        LauncherActivityInfo info = getContactLaunchInfo(MyApplication.getAppContext());
        if (info != null && info.getLabel() != null) {
            return info.getLabel().toString();
        }
        try {
            PackageManager pm = MyApplication.getAppContext().getPackageManager();
            String title = pm.getPackageInfoAsUser("com.android.dialer", 0, userId).applicationInfo
                    .loadLabel(pm).toString();
            if (!TextUtils.isEmpty(title)) {
                defTitle = title;
            }
        } catch (Exception e) {
            Log.d(TAG, "getContactTitle e=" + e);
        }
        return defTitle;
    }

    /**
     * The package list is checked first; the activity list only when the package did not match.
     * Empty or null inputs are skipped instead of being looked up.
     */
    public static boolean isCtsPkg(String pkgName, String activityName) {
        boolean ret = false;
        if (!TextUtils.isEmpty(pkgName)) {
            if (mCtsPkg.contains(pkgName)) {
                ret = true;
            }
        }

        if (!ret && !TextUtils.isEmpty(activityName)) {
            if (mCtsActivity.contains(activityName)) {
                ret = true;
            }
        }

        return ret;
    }

    public static boolean isNeedHidePkg(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            if (NEED_HIDE_PKG.contains(pkgName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Emode counts as active only when the "emode_status" system setting is exactly 1; unset is
     * treated as 0.
     */
    public static boolean isInEmode(Context context) {
        return 1 == Settings.System.getInt(context.getContentResolver(), "emode_status", 0);
    }

    /**
     * Returns true only when the flag actually changed, so callers can refresh the float just on
     * real transitions.
     */
    public static boolean setCtsOnTop(boolean ontop) {
        if (FLOAT_CTS_ONTOP != ontop) {
            FLOAT_CTS_ONTOP = ontop;
            return true;
        }

        return false;
    }

    /**
     * Shortcut entries go to ShortcutUtils and return. Otherwise the package's launch intent is
     * used, swapped for a custom dial action for contacts. A disabled app gets a toast and stops;
     * an exception from the enabled-state query (such as an unknown package) is only logged and
     * the launch continues. A null intent or pinned lock-task mode ends silently; anything else
     * starts in freeform with the WindowReply flag.
     */
    public static void startWindowReply(Context context, String pkgName, int userId) {
        if (ShortcutUtils.isShortcutApk(pkgName)) {
            ShortcutUtils.startShortcut(MyApplication.getAppContext(), pkgName, userId);
            return;
        }

        final PackageManager pm = MyApplication.getAppContext().getPackageManager();

        Intent intent = pm.getLaunchIntentForPackage(pkgName);

        if ("com.android.contacts".equals(pkgName)) {
            intent = new Intent("zte.mfv.intent.action.DIAL");
        }

        try {
            int state = pm.getApplicationEnabledSetting(pkgName);
            // The empty branch lets the default and enabled states fall through; every other state
            // shows the toast.
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT ||
                    state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            } else {
                Toast.makeText(context, R.string.toast_app_disable, Toast.LENGTH_SHORT).show();
                return;
            }

        } catch (Exception e) {
            Log.d(TAG, "startWindowReply e=" + e);
        }

        if (null != intent) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (ActivityManager.LOCK_TASK_MODE_PINNED == manager.getLockTaskModeState()) {
                return;
            }

            startWindowFreeForm(intent, userId, true);
        }
    }

    /**
     * Posts the launch to MyHandlerThread's looper with a 10 ms delay, so it returns at once and
     * the activity starts on that thread. Freeform windowing is requested with an empty (0,0,0,0)
     * launch bounds rect. "WindowReply" is added to the options bundle only when isWindowReply is
     * true. Failures are only logged; the caller is not told.
     */
    public static void startWindowFreeForm(Intent intent, int userId, boolean isWindowReply) {
        new Handler(MyHandlerThread.getThread().getLooper()).postDelayed(() -> {
            try {
                ActivityOptions options = ActivityOptions.makeBasic();
                options.setLaunchWindowingMode(WINDOWING_MODE_FREEFORM);
                Rect bounds = new Rect(0, 0, 0, 0);
                options.setLaunchBounds(bounds);
                Bundle bundle = options.toBundle();
                if (bundle != null) {
                    if (isWindowReply) {
                        bundle.putBoolean("WindowReply", true);
                    }
                    try {
                        Log.d(TAG, "startWindowFreeForm i=" + intent);
                        // Always launched from the application context, whatever context the
                        // caller held.
                        MyApplication.getAppContext().startActivityAsUser(intent, bundle, UserHandle.of(userId));
                    } catch (Exception e) {
                        Log.d(TAG, "startWindowFreeForm e=" + e);
                    }
                } else {
                    Log.d(TAG, "startWindowFreeForm null");
                }
            } catch (Exception e) {
                Log.e(TAG, "startWindowFreeForm e2=" + e);
            }
        }, 10);
    }

    public static void startAnimation(Context context, View view) {
        Animation animation = AnimationUtils.
                loadAnimation(context, R.anim.scale);
        view.startAnimation(animation);
    }

    public static void startAnimationExit(Context context, View view) {
        Animation animation = AnimationUtils.
                loadAnimation(context, R.anim.scale_exit);
        view.startAnimation(animation);
    }

    /**
     * Moves the float from its current param.x/param.y to (xValue, yValue) over 300 ms, using one
     * animator per axis with the same interpolator. Each frame writes into param and calls
     * updateViewLayout, so the caller's param object ends at the target values. A failing update
     * (for example after the view was removed) is logged for that frame only.
     */
    public static void directParking(WindowManager wm, View view, WindowManager.LayoutParams param,
                                     Context context, int xValue, int yValue) {
        // Cancels any park still running so two animators never write the same param fields.
        directParkStop();

        Log.d(TAG, "directParking param.x=" + param.x +
                " param.y=" + param.y +
                " x=" + xValue +
                " y=" + yValue);

        mDirectAnimX = ValueAnimator.ofInt(param.x, xValue);
        mDirectAnimX.setInterpolator(AnimationUtils.loadInterpolator(context,
                R.interpolator.fast_ease_float));
        mDirectAnimX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object value = animation.getAnimatedValue();
                if (value != null) {
                    try {
                        param.x = (int) value;
                        Log.d(TAG, "directParking param.x=" + param.x);
                        wm.updateViewLayout(view, param);
                    } catch (Exception e) {
                        Log.d(TAG, "directParking e1=" + e);
                    }
                }
            }
        });
        mDirectAnimX.setDuration(300);
        mDirectAnimX.start();

        mDirectAnimY = ValueAnimator.ofInt(param.y, yValue);
        mDirectAnimY.setInterpolator(AnimationUtils.loadInterpolator(context,
                R.interpolator.fast_ease_float));
        mDirectAnimY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object value = animation.getAnimatedValue();
                if (value != null) {
                    try {
                        param.y = (int) value;
                        Logd(TAG, "directParking param.y=" + param.y);
                        wm.updateViewLayout(view, param);
                    } catch (Exception e) {
                        Log.d(TAG, "directParking e2=" + e);
                    }
                }
            }
        });
        mDirectAnimY.setDuration(300);
        mDirectAnimY.start();
    }

    /**
     * Cancelling leaves param at whatever intermediate position the last frame wrote; it does not
     * jump to the target.
     */
    public static void directParkStop() {
        if (mDirectAnimX != null) {
            mDirectAnimX.cancel();
            mDirectAnimX = null;
        }
        if (mDirectAnimY != null) {
            mDirectAnimY.cancel();
            mDirectAnimY = null;
        }
    }

    /**
     * Builds a per-orientation preference key: "right_op" plus "L" in landscape or "P" in
     * portrait, so the float's side is remembered separately for each orientation.
     */
    public static String getXPref(Context context) {
        String ret = "right_op";
        if (isLandspace(context)) {
            ret = ret + "L";
        } else {
            ret = ret + "P";
        }
        return ret;
    }

    /**
     * The stored side defaults to right in portrait and left in landscape. In landscape with
     * navigation_mode 0 (2 when unset) the stored value is ignored and the side follows the
     * rotation: right unless the display is at ROTATION_90.
     */
    public static boolean isOnRight(Context context) {
        boolean isL = isLandspace(context);
        boolean ret = getBoolean(context, getXPref(context), !isL);

        if (isL) {
            int mode = Settings.Secure.getInt(MyApplication.getAppContext().getContentResolver(),
                    "navigation_mode", 2);
            if (mode == 0) {
                int oriSet = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).
                        getDefaultDisplay().getRotation();
                return oriSet != Surface.ROTATION_90;
            }
        }

        return ret;
    }

    /**
     * Returns false when navigation_mode is 2, including when it is unset; otherwise it follows
     * NAVI_BAR_STATE, where an unset value counts as shown.
     */
    public static boolean isNavShow() {
        int mode = Settings.Secure.getInt(MyApplication.getAppContext().getContentResolver(),
                "navigation_mode", 2);
        if (mode == 2) {
            Log.d(TAG, "isNavShow 2 false.");
            return false;
        }

        int ret = Settings.System.getInt(MyApplication.getAppContext().getContentResolver(),
                NAVI_BAR_STATE, 1);
        if (ret == 1) {
            Log.d(TAG, "isNavShow true.");
            return true;
        } else {
            Log.d(TAG, "isNavShow false.");
            return false;
        }
    }

    /**
     * Adding 0.5 before truncating rounds positive results to nearest: 10 dp at density 2.75 gives
     * 27.5 + 0.5 = 28.0, so 28.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Prints at error level so the message shows with verbose logging filtered out; it prints
     * nothing unless DEBUG was true at class load.
     */
    public static void Logd(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static boolean isWeChatRecordTransferUi(String className) {
        // Exact class-name match; null or empty input returns false.
        return !TextUtils.isEmpty(className) && WECHAT_RECORD_TRANSFER_ACT.contains(className);
    }

    /**
     * 是否为Z40 IP定制版本
     */
    public static boolean isZ40IP() {
        // True only when the property equals the literal below, ignoring case. The unset default
        // "null" and an exception (which leaves the empty string) both give false.
        boolean bRet = false;
        String persistInd = "";
        try {
            persistInd = SystemProperties.get("persist.vendor.custom.variant.id", "null");
            Log.w(TAG, "isZ40IP, persistInd is : " + persistInd);//IP_YRZX_CN
        } catch (Exception e) {
            Log.e(TAG, "isZ40IP, getTransformIndentity Exception", e);
        }

        if (!TextUtils.isEmpty(persistInd)) {
            bRet = persistInd.equalsIgnoreCase("IP_YRZX_CN");
        }
        return bRet;
    }

    /**
     * 是否为vertu机型
     */
    public static boolean isVertu() {
        return SystemProperties.getBoolean("ro.vendor.feature.zte_feature_odm_vertu", false);
    }


    /**
     * Takes the top activity of the first running task; an empty task list, a null entry or any
     * other failure is logged and returns "".
     */
    public static String getTopAppPkg(Context context) {
        String ret = "";
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);
            ActivityManager.RunningTaskInfo cinfo = info.get(0);
            ComponentName cn = cinfo.topActivity;
            ret = cn.getPackageName();
        } catch (Exception e) {
            Log.d(TAG, "getTop e=" + e);
        }
        Log.d(TAG, "getTop ret=" + ret);
        return ret;
    }

    /**
     * Returns the shared fixed-size list itself; set() on it changes it for every caller, while
     * add() or remove() throw UnsupportedOperationException.
     */
    public static List<String> getXipinPkg() {
        return ThirdPartXipingTinjvList;
    }

    /**
     * Looks at no more than three running tasks and keeps the top package of each visible one, in
     * the order returned. If something throws partway, the packages collected so far are still
     * returned.
     */
    public static List<String> get3TopVisibleAppPkg(Context context) {
        List<String> pkg = new ArrayList<>();
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(3);
            for (int i = 0; i < info.size(); i++) {
                ActivityManager.RunningTaskInfo cinfo = info.get(i);
                if (cinfo.isVisible) {
                    ComponentName cn = cinfo.topActivity;
                    pkg.add(cn.getPackageName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getTop3 pkg=" + Arrays.toString(new List[]{pkg}));
        return pkg;
    }

    /**
     * 是否开启深色模式
     */
    public static boolean getDarkModeStatus(Context context) {
        // Only MODE_NIGHT_YES counts; automatic or custom night modes give false even while the UI
        // is currently dark.
        UiModeManager uiModeManager;

        uiModeManager = context.getApplicationContext().
                getSystemService(UiModeManager.class);
        if (uiModeManager != null) {
            return uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_YES;
        }

        return false;
    }

    /**
     * 获取Feature的值
     */
    public static boolean getFeatureBoolean(String key, boolean defaultValue) throws IllegalArgumentException {
        // Calls the feature class's static getBoolean(key, default) by reflection. A missing class
        // or method, or an exception thrown inside it, gives defaultValue; an
        // IllegalArgumentException from invoke is not caught and reaches the caller, as the throws
        // clause declares.
        try {
            Class<?> c = Class.forName("com.talletia.feature.Feature");
            Method method = c.getDeclaredMethod("getBoolean", String.class, boolean.class);
            method.setAccessible(true);
            return (boolean) method.invoke(c, key, defaultValue);
        } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException | ClassNotFoundException e) {
            Log.d(TAG, "Failed to invoke FeatureClass.getBoolean()" + e);
        }
        return defaultValue;
    }

    /**
     * 是否为平板
     */
    public static boolean isPad() {
        return SystemProperties.getBoolean("ro.vendor.feature.myos_pad", false);
    }

    /**
     * 获取全局黑名单列表
     */
    public static List<String> getBlackPkgs(Context context) {
        // Splits on commas without trimming, so "a, b" yields "a" and " b", and trailing empty
        // entries are dropped by split. An unset or empty setting returns an empty list.
        List<String> pkgs = new ArrayList<>();
        String json = Settings.Global.getString(context.getContentResolver(), SPLIT_SCREEN_BLACK_LIST);
        if (!TextUtils.isEmpty(json)) {
            String[] array = json.split(",");
            for (String str : array) {
                pkgs.add(str);
            }
        }
        return pkgs;
    }

    /**
     * 判断是否处于分屏
     */
    public static boolean isInSplit(Context context) {
        // Calls the hidden ActivityManager method reflectively; if it does not exist or throws,
        // the result is false. This differs from isInSplitWindow, which asks the task manager for
        // a visible multi-window root task.
        boolean isInSplit = false;
        try {
            Class<?> activityManager = Class.forName("android.app.ActivityManager");
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            isInSplit = (boolean) activityManager.getMethod("isInSplitScreenWindowingMode").
                    invoke(am);
            Log.d(TAG, "isInSplit = " + isInSplit);
        } catch (Exception e) {
            Log.d(TAG, "isInSplit e=" + e);
        }
        return isInSplit;
    }

    /**
     * 获取应用配置信息
     */
    public static boolean checkTaskSupportWr(Context context, int taskId) {
        // Reflective, like the variant below: false when the method is missing or throws.
        try {
            // A null result from the invoked method would fail when unboxed; that
            // NullPointerException is caught here too and also gives false.
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            return (boolean) ActivityManager.class.getMethod("checkTaskSupportWr", int.class)
                    .invoke(activityManager, taskId);
        } catch (Exception e) {
            Log.e(TAG, "checkTaskSupportWr e=" + e);
            return false;
        }
    }

    /**
     * 获取应用配置信息
     */
    public static boolean checkTaskSupportWr(Context context, String packageName) {
        // Starts at false, so a missing method or an exception leaves false. The error log text
        // names the result variable, not this method.
        boolean isSupportSmallWin = false;
        try {
            Class<?> activityManager = Class.forName("android.app.ActivityManager");
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            isSupportSmallWin = (boolean) activityManager.getMethod("checkTaskSupportWr", String.class).
                    invoke(am, packageName);
            Log.d(TAG, "packageName = " + packageName + ",isSupportSmallWin = " + isSupportSmallWin);
        } catch (Exception e) {
            Log.e(TAG, "isSupportSmallWin e=" + e);
        }
        return isSupportSmallWin;
    }
}
