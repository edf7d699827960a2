/*
 * Sets up the float assistant process for user 0. It watches a set of system and global settings,
 * takes foreground activity events from the "activityevent" system service, and registers
 * broadcast receivers, so each change ends in Utils.updateFloat or in a show or hide of
 * FloatingWindowService. Activity events drive two flows: hiding the compare popup once the
 * foreground package differs from the one it was shown in, and sending a state "1" broadcast to
 * SwitchReceiver followed by a state "0" after SHOW_TIME. launchBijia opens the compare popup when
 * the given text passes the REGEXP and BLACK_REGEXP checks. Shared state lives in static fields of
 * BiJiaGou and Utils and in the singleton from getInstance, which is set only in onCreate.
 */
package com.talletia.floatassist;

import static android.app.WindowConfiguration.ACTIVITY_TYPE_UNDEFINED;
import static android.app.WindowConfiguration.WINDOWING_MODE_FREEFORM;

import android.app.ActivityTaskManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;

import com.talletia.activityevent.IActivityEventsCallback;
import com.talletia.activityevent.IActivityEventsServer;
import com.talletia.analytics.ZteTrackManager;
import com.talletia.floatassist.util.BiJiaGou;
import com.talletia.floatassist.util.DbUtil;
import com.talletia.floatassist.util.NetHelper;
import com.talletia.floatassist.util.TrackUtils;
import com.talletia.floatassist.util.Utils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyApplication extends Application implements Thread.UncaughtExceptionHandler {
    private String TAG = "ZTE_FLOAT_"+MyApplication.class.getSimpleName();
    /**
     * Delay in milliseconds before handler runs after the state "1" broadcast.
     */
    public static final int SHOW_TIME = 5000;
    /**
     * Set in onCreate only when the user id is 0, so in other users getInstance returns null.
     */
    private static MyApplication mInstance = null;
    /**
     * Static so getDb can hand it out; it is created in onCreate and released in onTerminate.
     */
    private static DbUtil mDbUtil;
    /**
     * Listeners added through regDbChange; the DbUtil callback built in onCreate forwards each
     * change to all of them in insertion order.
     */
    private ArrayList<DbUtil.DbUtilCb> mDbCb = new ArrayList<DbUtil.DbUtilCb>();
    /**
     * True from the state "1" broadcast until handler's delayed message runs, which blocks a
     * second show and the close branch for those SHOW_TIME ms.
     */
    private boolean isShowFloatButton = false;
    private IActivityEventsServer mService;

    public static Context getAppContext(){
        return mInstance.getApplicationContext();
    }
    /**
     * Each watched setting change recomputes the float through Utils.updateFloat; the Handler is
     * created while the Application is constructed, so onChange runs on the main looper.
     */
    private ContentObserver mAssistObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Utils.updateFloat(MyApplication.getInstance().getApplicationContext());
        }
    };
    /**
     * Runs the message sent with SHOW_TIME delay, ignoring its contents; after clearing
     * isShowFloatButton it sends state "0" only if the latest activity event no longer set
     * isWeChatRecordTransferUi.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isShowFloatButton = false;
            if (!isWeChatRecordTransferUi) {
                Log.d(TAG, "send weChat broadcast close after show pop");
                closeMiniFloat();
            }
        }
    };
    /**
     * Updated by each activity event that gets past the early zte_float return, and read by
     * handler to decide whether to close.
     */
    private boolean isWeChatRecordTransferUi = false;
    /**
     * Foreground package from the last activity event, empty until the first one; launchBijia
     * checks it against BiJiaGou.BIJIA_BLACK_APPS.
     */
    private String mCurrentPkg = "";
    /**
     * Binder callback from the activityevent service; it runs on a binder thread, not the main
     * looper, and shares mCurrentPkg, isShowFloatButton and isWeChatRecordTransferUi with handler
     * and launchBijia.
     */
    private IActivityEventsCallback mCallback = new IActivityEventsCallback.Stub() {
        @Override
        public void notifiyActivityEvent(int type, String pkg, String cmp,
                String extra) {
            Log.d(TAG, "current pkgName=" + pkg + ", activity=" + cmp);

            // the compare popup belongs to the package it was shown in
            boolean leftBijiaPkg = BiJiaGou.IS_IN_BIJIA && !pkg.equals(Utils.CURRENT_PKG);
            // leftBijiaPkg has to be computed before this overwrite, because startBijiaFloatBt
            // stored the popup's package in Utils.CURRENT_PKG.
            mCurrentPkg = pkg;
            Utils.CURRENT_PKG = mCurrentPkg;
            if (leftBijiaPkg) {
                // A zte_float value of 0 ends the whole callback, and an unset value counts as 1.
                // IS_IN_BIJIA then stays true, and the hide checks and the
                // isWeChatRecordTransferUi update below are skipped for this event.
                if (Settings.System.getInt(getContentResolver(), "zte_float", 1) == 0) return;
                // Example: the popup opened while package A was foreground, so CURRENT_PKG is A;
                // an event for B hides it here and clears IS_IN_BIJIA, so a later event for A does
                // not re-enter this block.
                FloatingAiRecommand.startShowBiJia(false);
                FloatingWindowService.showReCmd(getApplicationContext(), FloatingWindowService.class);
                BiJiaGou.IS_IN_BIJIA = false;
            }


            // Any one of three sources marks the float for hiding: the persist.sys.stc property,
            // Utils.isCtsPkg on package and activity, or Utils.isNeedHidePkg.
            boolean bCtsFromProperty = SystemProperties.getBoolean("persist.sys.stc", false);
            boolean bCtsFromPkgOrAct = Utils.isCtsPkg(pkg, cmp);
            Log.d(TAG, "bCtsFromProperty=" + bCtsFromProperty
                    + ",bCtsFromPkgOrAct=" + bCtsFromPkgOrAct
                    + ",isShowFloatButton=" + isShowFloatButton);

            boolean needHidePop = (bCtsFromProperty ||
                    Utils.isNeedHidePkg(pkg) || bCtsFromPkgOrAct);
            // The float is recomputed only when Utils.setCtsOnTop returns true.
            if (Utils.setCtsOnTop(needHidePop)){
                Utils.updateFloat(getInstance().getApplicationContext());
            }

            // For these packages the floating service is also destroyed, beyond whatever
            // updateFloat did above.
            if (Utils.isNeedHidePkg(pkg)) {
                Log.d(TAG, "hide arrow force");
                FloatingWindowService.destroy(getApplicationContext(), FloatingWindowService.class);
            }


            isWeChatRecordTransferUi = Utils.isWeChatRecordTransferUi(cmp);
            // State "1" goes out only when Utils reports the activity as the transfer UI, the
            // visible freeform task's top package differs from the one named here, and no show is
            // pending; handler is then armed to close after SHOW_TIME.
            if (isWeChatRecordTransferUi && !"com.tencent.mm".equals(getTopFloatApp()) && !isShowFloatButton) {
                isShowFloatButton = true;
                Log.d(TAG, "send weChat broadcast");
                Intent intent = new Intent("com.ume.weshare.CHANGEPHONE_STATE");
                intent.putExtra("state", "1");
                // setComponent and setClassName name the same receiver, so the broadcast is
                // explicit to SwitchReceiver in this package.
                intent.setComponent(new ComponentName("com.talletia.floatassist", "com.talletia.floatassist.SwitchReceiver"));
                intent.setClassName("com.talletia.floatassist","com.talletia.floatassist.SwitchReceiver");
                sendBroadcast(intent);
                TrackUtils.sendWeChatTranferPopTimes();
                // Trace: an event at 0 ms on that UI sends state 1; an event at 2000 ms matches
                // neither branch, because isShowFloatButton is true; if the UI was left meanwhile,
                // the message at 5000 ms sends state 0.
                handler.sendEmptyMessageDelayed(0, SHOW_TIME);
            } else if (!isShowFloatButton && FloatingAiRecommand.getShowType() == FloatingAiRecommand.SHOW_TYPE_MINI_WINDOW){
                Log.d(TAG, "send weChat broadcast close");
                closeMiniFloat();
            }

        }
    };
    /**
     * Returns the top package of the freeform root task when that task is visible, otherwise an
     * empty string; any exception, including one from a null topActivity, also yields an empty
     * string.
     */
    private String getTopFloatApp(){
        String ret = "";
        try {
            ActivityTaskManager.RootTaskInfo task = ActivityTaskManager.getService().getRootTaskInfo(WINDOWING_MODE_FREEFORM, ACTIVITY_TYPE_UNDEFINED);
            if (task != null && task.visible) {
                ret = task.topActivity.getPackageName();
            }
        }catch (Exception e){
            Log.e(TAG,"getTop e="+e);
        }
        Log.d(TAG,"getTop ret="+ret);
        return ret;
    }
    /**
     * Sends state "0" to the same explicit SwitchReceiver target as the show broadcast.
     */
    private void closeMiniFloat(){
        Intent intent = new Intent("com.ume.weshare.CHANGEPHONE_STATE");
        intent.putExtra("state", "0");
        intent.setComponent(new ComponentName("com.talletia.floatassist", "com.talletia.floatassist.SwitchReceiver"));
        intent.setClassName("com.talletia.floatassist", "com.talletia.floatassist.SwitchReceiver");
        sendBroadcast(intent);
    }

    /**
     * Subscribes mCallback with the activityevent service through ServiceManager; a failure is
     * only logged, and then none of the callback-driven show and hide steps run.
     */
    private void registerActivityEvt(){
        mService = IActivityEventsServer.Stub.asInterface(ServiceManager.getService("activityevent"));
        try {
            // The Stub is itself a Binder, so it can be passed as the IBinder the service expects.
            mService.addCallBack(getApplicationInfo().packageName, (IBinder) mCallback, 131);
        }catch (Exception e){
            Log.e(TAG, "registerActivityEvt e="+e);
        }
    }
    /**
     * Only the first WEB_URL match in the text is tested, and the whole text, which may hold a
     * share code, when there is none. lookingAt anchors each pattern at the start of that URL but
     * not at its end.
     */
    private boolean isCanSearchContent(String text) {
    	Matcher matcher = Patterns.WEB_URL.matcher(text);
        // With no URL match the whole text is tested, so patterns that begin with ^[.\s\S]* can
        // still find a code anywhere in plain text.
        String url = text;
        if (matcher.find()) {
            url = matcher.group(0);
        }
        for (int i = 0;i<REGEXP.length; i++) {
            Pattern p = Pattern.compile(REGEXP[i]);
            Matcher m = p.matcher(url);
            boolean hasReg = m.lookingAt();
            // A matching URL is rejected if BLACK_REGEXP matches it; the loop then goes on to the
            // remaining patterns, and each later match meets the same black check.
            if (hasReg && !isBlackContent(url)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Unlike isCanSearchContent, it falls back to an empty string when no URL is found, and the
     * single BLACK_REGEXP entry needs an http or https prefix, so text without a URL is never
     * black.
     */
    private boolean isBlackContent(String text) {
    	Matcher matcher = Patterns.WEB_URL.matcher(text);
        String url = "";
        if (matcher.find()) {
            url = matcher.group(0);
        }
        for (int i = 0;i<BLACK_REGEXP.length; i++) {
            Pattern p = Pattern.compile(BLACK_REGEXP[i]);
            Matcher m = p.matcher(url);
            boolean hasReg = m.lookingAt();
            if (hasReg) {
                return true;
            }
        }
        return false;
    }

    public void launchBijia(String content) {
        // An unset zte_float counts as 1, so only an explicit 0 turns the popup off.
        if (Settings.System.getInt(getContentResolver(), "zte_float", 1) == 0) {
            return;
        }
        // String.valueOf turns a null content into the text "null", which is then matched like any
        // other string.
        if (BiJiaGou.BIJIA_BLACK_APPS.contains(mCurrentPkg) || !NetHelper.isHaveInternet(this)
                || !isCanSearchContent(String.valueOf(content))) return;
        startBijiaFloatBt(content);
    }

    /**
     * Synchronized on the application, so two calls do not interleave their updates. SEARCH_STR is
     * set before the window is shown, and CURRENT_PKG records the package the popup belongs to,
     * which the activity callback compares later.
     */
    private synchronized void startBijiaFloatBt(String s){
        Log.d(TAG, "startBijiaFloatBt");
        BiJiaGou.SEARCH_STR = s;
        FloatingAiRecommand.startShowBiJia(true);
        FloatingWindowService.showReCmd(getApplicationContext(), FloatingWindowService.class);
        TrackUtils.sendBiJiaPopTimes();
        Utils.CURRENT_PKG = mCurrentPkg;
        BiJiaGou.IS_IN_BIJIA = true;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // Only user 0 runs the setup; in other users the process keeps no instance, observers or
        // receivers.
        if(getUserId() != 0){
            return;
        }
        // Installed first, so an exception anywhere in the rest of setup reaches
        // uncaughtException.
        Thread.setDefaultUncaughtExceptionHandler(this);
        // Set before the Utils calls and observers run, since mAssistObserver reaches the context
        // through getInstance.
        mInstance = this;
        Utils.keepAlive(this, true);
        // Observers, the activity callback, the database and all receivers are set up only when
        // Utils.isFuncShowThread allows it.
        if (Utils.isFuncShowThread(mInstance)) {
            // Sets the initial float state before any setting change has been seen.
            Utils.updateFloat(this);
            // notifyForDescendants is true for each setting URI, and every change goes to
            // mAssistObserver and so to Utils.updateFloat.
            getApplicationContext().getContentResolver().registerContentObserver(Settings.System.getUriFor("zte_float"), true, mAssistObserver);
            getApplicationContext().getContentResolver().registerContentObserver(Settings.System.getUriFor("GAME_MODE"), true, mAssistObserver);
            getApplicationContext().getContentResolver().registerContentObserver(Settings.System.getUriFor("kids_zone_id"), true, mAssistObserver);

            getApplicationContext().getContentResolver()
                    .registerContentObserver(Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED), true, mAssistObserver);
            getApplicationContext().getContentResolver()
                    .registerContentObserver(Settings.Global.getUriFor("controlcenter_ban"), true, mAssistObserver);
            getApplicationContext().getContentResolver()
                    .registerContentObserver(Settings.Global.getUriFor("nubia_game_scene"), true, mAssistObserver);
            getApplicationContext().getContentResolver()
                    .registerContentObserver(Settings.Global.getUriFor("mdm_sysLock"), true, mAssistObserver);
            getApplicationContext().getContentResolver().registerContentObserver(Settings.System.getUriFor("super_power_save_mode"), true, mAssistObserver);
            getApplicationContext().getContentResolver()
                    .registerContentObserver(Settings.Global.getUriFor("forceSupport_white_list"), true, mAssistObserver);
            getApplicationContext().getContentResolver()
                    .registerContentObserver(Settings.Global.getUriFor("unSystem_black_list"), true, mAssistObserver);
            registerActivityEvt();
            // The single DbUtil callback fans out to mDbCb, so listeners can still join through
            // regDbChange after the database is created.
            mDbUtil = new DbUtil(this, new DbUtil.DbUtilCb() {
                @Override
                public void onDbChange(String table, int type) {
                    for (DbUtil.DbUtilCb cb : mDbCb) {
                        cb.onDbChange(table, type);
                    }
                }
            });
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package added and removed broadcasts carry a package: data URI, so the filter needs
            // this scheme to match them.
            filter.addDataScheme("package");
            // Registered for all users, while the later receivers use registerReceiver; each
            // filter gets its own SwitchReceiver instance.
            registerReceiverForAllUsers(new SwitchReceiver(), filter, null, null);
            IntentFilter intentFilter_dai = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(new SwitchReceiver(), intentFilter_dai);
            IntentFilter float_IntentFilter = new IntentFilter("com.talletia.action.bg_clean.notify");
            registerReceiver(new SwitchReceiver(), float_IntentFilter);
            // The same action this class sends for its show and close broadcasts.
            IntentFilter weShare = new IntentFilter("com.ume.weshare.CHANGEPHONE_STATE");
            registerReceiver(new SwitchReceiver(), weShare);

            IntentFilter timeChange = new IntentFilter();
            timeChange.addAction(Intent.ACTION_TIME_TICK);
            timeChange.addAction(Intent.ACTION_TIME_CHANGED);
            timeChange.addAction(Intent.ACTION_DATE_CHANGED);
            timeChange.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            registerReceiver(new SwitchReceiver(), timeChange);

            IntentFilter switchUser = new IntentFilter();
            switchUser.addAction(Intent.ACTION_USER_SWITCHED);
            registerReceiver(new SwitchReceiver(), switchUser);
            Log.d(TAG, "Utils.isZ40IP() = " + Utils.isZ40IP());
            // Utils.isZ40IP picks which theme action this branch registers.
            if(Utils.isZ40IP()){
                Log.d(TAG, "Utils.isZ40IP() = in");
                IntentFilter ThemeChangedYrzx = new IntentFilter();
                ThemeChangedYrzx.addAction("com.mifavor.intent.action.THEME_CHANGED_YRZX");
                registerReceiver(new SwitchReceiver(), ThemeChangedYrzx);
            }else{
                IntentFilter ThemeChanged = new IntentFilter();
                ThemeChanged.addAction("com.mifavor.intent.action.THEME_CHANGED");
                registerReceiver(new SwitchReceiver(), ThemeChanged);
            }
            IntentFilter ThemeChangedYRZX = new IntentFilter();
            ThemeChangedYRZX.addAction("com.mifavor.intent.action.THEME_CHANGED_YRZX");
            registerReceiver(new SwitchReceiver(), ThemeChangedYRZX);

            IntentFilter unDim = new IntentFilter("action.undim.trigged");
            registerReceiver(new SwitchReceiver(), unDim);

            IntentFilter offScreen = new IntentFilter("android.intent.action.SCREEN_OFF");
            registerReceiver(new SwitchReceiver(), offScreen);
            IntentFilter userPresent = new IntentFilter("android.intent.action.USER_PRESENT");
            registerReceiver(new SwitchReceiver(), userPresent);
            // The analytics manager is initialised last, once all receivers are in place.
            ZteTrackManager.getInstance().init(this);
        }
    }

    public static MyApplication getInstance() {
        return mInstance;
    }

    /**
     * Logs the process id and the exception and calls Utils.keepAlive with false, the opposite of
     * the true set in onCreate; the exception is not passed on to any other handler.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.d(TAG, "uncaughtException Pid=" + android.os.Process.myPid() + " " + ex);
        Utils.keepAlive(this, false);
    }

    /**
     * Releases the database and clears mDbUtil, so getDb returns null afterwards.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        mDbUtil.deInit();
        mDbUtil = null;
    }

    public static DbUtil getDb() {
        return mDbUtil;
    }

    /**
     * contains compares by equals, so adding the same listener twice still gives one notification
     * per change.
     */
    public void regDbChange(DbUtil.DbUtilCb cb) {
        if (!mDbCb.contains(cb)) {
            mDbCb.add(cb);
        }
    }

    /**
     * isBlackContent tests these with lookingAt against the extracted URL; a match vetoes the
     * search.
     */
    private final String [] BLACK_REGEXP = {
            "https?://gitee.com.*"
    };
    /**
     * isCanSearchContent tries these in order with lookingAt, so each pattern must match from the
     * start of the tested string but may stop before its end; the first match that is not black
     * returns true.
     */
    private final String[] REGEXP =
            new String[]{
                    "https?://item\\.taobao\\.com.*/item.*?[\\?&]id=.*",
                    "https?://h5\\.m\\.taobao\\.com.*/detail.*?[\\?&]id=.*",
                    "https?://h5\\.m\\.taobao\\.com/need/weex/container.*?[\\?&]itemId=.*",
                    "https?://detail\\.ju\\.taobao\\.com.*/home.*?[\\?&]item_id=.*",
                    "https?://.*?\\.juhuasuan\\.com.*/detail_wap\\.php.*[\\?&]item_id=.*",
                    "https?://ju\\.taobao\\.com.*/detailwap.*[\\?&]item_id=.*",
                    "https?://detail\\.ju\\.taobao\\.com.*/item.htm.*",
                    "https?://market\\.m\\.taobao\\.com/app/(mtb/h5-tb-detail-old|dinamic/h5-tb-detail)/index\\.html.*[\\?&]id=\\d+",
                    "https?://a\\.m\\.(taobao|tmall)\\.com/i\\d+\\.htm",
                    "https?://c\\.b\\d\\w{2}\\.com.*",
                    "^.*https?://(m|c)\\.tb\\.cn/h\\..*$",
                    "(?:\\$\\$|\u039E\u039E|\u03C9\u03C9|\u0394\u0394|\uFFE0\uFFE0|\u25BD\u25BD|%%|\u03B1\u03B1|\u03A6\u03A6|\u0398\u0398|\u03C0\u03C0|\u00C0\u00C0|\u310D\u310D|\u0E3F\u0E3F|\u03B2\u03B2|##|\u00C4\u00C4|\u0160\u0160|\u03B7\u03B7|\u03A3\u03A3|\u03A8\u03A8|\u00CA\u00CA|\u00D1\u00D1|\uFFE5\uFFE5)[0-9a-zA-Z]{11}(?:\\$\\$|\u039E\u039E|\u03C9\u03C9|\u0394\u0394|\uFFE0\uFFE0|\u25BD\u25BD|%%|\u03B1\u03B1|\u03A6\u03A6|\u0398\u0398|\u03C0\u03C0|\u00C0\u00C0|\u310D\u310D|\u0E3F\u0E3F|\u03B2\u03B2|##|\u00C4\u00C4|\u0160\u0160|\u03B7\u03B7|\u03A3\u03A3|\u03A8\u03A8|\u00CA\u00CA|\u00D1\u00D1|\uFFE5\uFFE5)",
                    "^[.\\s\\S]*[/₲₪&\\-\\(\\)（）!,！，《✔＄♪★€￥\\$₰¥₵¢₴₤£₳₭₦\\x{1F000}-\\x{1FFFF}][0-9a-zA-Z]{11}[/₲₪&\\-\\(\\)（）!,！，《✔＄♪★€￥\\$₰¥₵¢₴₤£₳₭₦\\x{1F000}-\\x{1FFFF}][.\\s\\S]*$",
                    "^[.\\s\\S]*[哈啊嘻微信!,！，€￥\\$₴₰¥₵¢₴₳₤£₭₦《✔＄♪★\\(\\)\\x{1F000}-\\x{1FFFF}][0-9a-zA-Z]{11}[哈啊嘻微信!,！，€￥\\$₴₰¥₵¢₴₳₤£₭₦《✔＄♪★\\(\\)\\x{1F000}-\\x{1FFFF}][.\\s\\S]*$",
                    "^[.\\s\\S]*[哈啊嘻微信!,！，€￥\\$₴₰¥₵¢₴₳₤£《✔＄♪★\\(\\)\\x{1F000}-\\x{1FFFF}][\\x{4E00}-\\x{9FA5}]{11}[哈啊嘻微信!,！，€￥\\$₴₰¥₵¢₴₳₤£《✔＄♪★\\(\\)\\x{1F000}-\\x{1FFFF}][.\\s\\S]*$",
                    "https?://detail\\.liangxinyao\\.com/item\\.htm.*[\\?&]id=\\d+",
                    "https?://(chaoshi\\.)?detail\\.(?:m\\.)?tmall\\.com.*/item.*?[\\?&]id=.*",
                    "https?://pages\\.tmall\\.com/wow/huanxin/act/refreshment-detail.*?[\\?&]itemId=.*",
                    "https?://detail(\\.m)?\\.tmall\\.hk(/hk)?/item.*?[\\?&]id=.*",
                    "https?://zmnxbc\\.com/s/.*",
                    "https?://yukhj\\.com/s/[0-9a-zA-Z]+\\?tm=[0-9a-zA-Z]+",
                    "https?://(pcitem|item|mitem|i-item)(\\.m)?\\.(jd|paipai)\\.(com|hk)(/product)?/\\w+\\.html",
                    "https?://(\\w+?\\.)?m\\.jd\\.(com|hk)/product.*?[\\?&]wareId=\\w+",
                    "https?://(item\\.m|mitem)\\.jd\\.(com|hk)/ware/view\\.action.*?[\\?&]wareId=\\w+",
                    "https://h5\\.m\\.jd\\.com/dev/\\w+/index\\.html.*?[\\?&]skuId=\\d+",
                    "https?://wq(item)?\\.jd\\.(com|hk)/item/view.*?[\\?&]sku=\\d+",
                    "https?://u\\.jd\\.com/\\w+",
                    "https?://m\\.yiyaojd\\.com/product/\\d+\\.html",
                    "https?://[m]?item\\.jkcsjd\\.com(/product)?/\\d+\\.html",
                    "https?://(m|product)\\.suning\\.com(/product)?/\\w+?/\\w+\\.html",
                    "https?://pin(\\.m)?\\.suning\\.com/pgs/product/(\\w+/)?\\w+\\.html",
                    "https?://t\\.suning\\.cn/.*",
                    "https?://sugs\\.suning\\.com/[a-zA-Z0-9]{8}",

                    "https?://item\\.(gome|gomeplus)\\.com.*?/[\\w\\-]+\\.html",
                    "https?://(?:item\\.)?m\\.(gome|gomeplus)\\.com.*?/product-[\\w\\-]+\\.html",
                    "https?://(.+)\\.m\\.(gome|gomeplus)\\.com.*/(rushbuy|groupon)_detail-.*\\.html",

                    "https?://item\\.m\\.gome\\.com\\.cn/p-(pop)?\\d+\\.html",

                    "https?://(www|m|detail)\\.vip\\.com/(detail|product)-[\\d\\-]+\\.html",

                    "https?://www\\.amazon\\..*?/(dp|gp/aw/d)/\\w+",

                    "https?://product\\.(?:m\\.)?dangdang\\.com.*?/\\d+\\.html",
                    "https?://product\\.m\\.dangdang\\.com.*?/product\\.php.*?[\\?&]pid=\\d+",
                    "https?://u\\.dangdang\\.com/\\w+",
                    "https?://item\\.(?:m\\.)?yhd\\..*?/item.*?/\\w+",
                    "https?://click\\.yhd\\.com/decodeShortUrl\\.do.*?[\\?&]sl=\\w+",
                    "https?://t\\.m\\.yhd\\.com/detail/\\d+",
                    "https?://item\\.m\\.yhd\\.com/\\d+\\.html",
                    "https?://m\\.yhd\\.com/item/\\d+",
                    "https?://s\\.m\\.yhd\\.com/mingpin/item/\\d+_\\d+",

                    "https?://(?:.+)\\.jumei\\.com/product/detail.*[\\?&]item_id=.*",
                    "https?://item\\.jumei\\.com/\\w+\\.html",

                    "https?://(www|m(-goods)?|goods)\\.kaola\\.com/product.*?(\\d+)\\.html",
                    "https?://cps\\.kaola\\.com/share/profit/mark.*",

                    "https?://(m\\.)?you\\.163\\.com/item.*?/detail.*?[\\?&]id=\\d+",
                    "https?://m\\.yohobuy\\.com/product/pro_[\\d_]+",
                    "https?://m\\.yohobuy\\.com/product/\\d+\\.html",
                    "https?://item\\.yohobuy\\.com.*?/p\\d+\\.html",

                    "https?://(m\\.)?(home|youpin)\\.mi\\.com(/shop)?/detail.*?[\\?&]gid=\\d+",
                    "https?://.+\\.xiaomiyoupin\\.com(/shop)?/detail.*?[\\?&]gid=\\d+",

                    "https?://m\\.vmall\\.com/product/\\d+\\.html",

                    "https?://(m|www)\\.mi\\.com/#/product/view.*?[\\?&]product_id=\\d+",
                    "https://m.mi.com/commodity/detail/\\d+",
                    "https?://item\\.mi\\.com/product/\\d+\\.html",
                    "https?://www\\.mi\\.com/buy/detail.*?[\\?&]product_id=\\d+",

                    "https?://m\\.beidian\\.com/detail/detail\\.html.*?[\\?&]iid=\\d+.*?[\\?&]shop_id=\\d+",

                    "https?://pages\\.xiaohongshu\\.com/goods/\\w+",

                    "https?://m\\.wandougongzhu\\.cn/product/\\d+\\.html",

                    "https?://(mobile\\.)?yangkeduo\\.com/goods[12]?\\.html.*?[\\?&]goods_id=\\d+",
                    "^[.\\s\\S]*[\u21e5]\\w+[\u21e4][.\\s\\S]*$",

                    "https?://sugs.suning.com/[a-zA-Z0-9]{8}"
            };
}
