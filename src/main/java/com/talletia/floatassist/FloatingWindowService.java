/*
 * Keeps a small draggable arrow button on screen as an overlay window and opens a Controller panel
 * when it is tapped or when a trigger broadcast arrives. Callers send explicit start intents built
 * by the static helpers, and onStartCommand dispatches each action to show, hide, destroy, expand,
 * refresh or recommendation handling. A drag starts once the finger passes a small threshold and a
 * 300 ms timer fires. On release the code stores the side and the Y position for the current
 * orientation and parks the button at that edge. The static flags mFloatWindowShow and
 * mFloatWindowButtonAttach, the static clipboard manager and its listener are shared by the whole
 * process, and mFloatWindowButtonAttach is only read in this class.
 */
package com.talletia.floatassist;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.LocaleList;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.talletia.floatassist.util.TrackUtils;
import com.talletia.floatassist.util.Utils;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FloatingWindowService extends Service {
    private static final String TAG = "ZTE_FLOAT_" + FloatingWindowService.class.getSimpleName();

    /**
     * Intent action strings that onStartCommand switches on; the static helpers put one of them on
     * an explicit intent aimed at the service class.
     */
    public static final String ACTION_SHOW = "SHOW";
    public static final String ACTION_HIDE = "HIDE";
    public static final String ACTION_DESTROY = "DESTROY";
    public static final String ACTION_EXPAND = "EXPAND";
    public static final String ACTION_DATA_REFRESH = "DATA_REFRESH";
    public static final String ACTION_RES_REFRESH = "RES_REFRESH";
    public static final String ACTION_ARROW_REFRESH = "ARROW_REFRESH";
    public static final String ACTION_RECMD = "RECMD";
    public static final String ACTION_CLEAR = "CLEAR";

    /**
     * Obtained in onCreate; every addView, updateViewLayout and removeView of the arrow goes
     * through this manager.
     */
    private WindowManager mWm = null;

    /**
     * Inflated once in initArrowView and then kept: hide removes it from the window manager and
     * show adds the same instance back.
     */
    public View mArrowRootView = null;
    /**
     * One LayoutParams object reused for the whole service life; initArrowParams rewrites it in
     * place and leaves x and y alone while a drag is in progress.
     */
    private WindowManager.LayoutParams mArrowParams = null;
    /**
     * Background layer whose alpha follows the transparency preference; the inner layer below it
     * only has its drawable swapped in updateArrowBg.
     */
    private View mArrowBtnBg = null;
    private View mArrowBtnInnerBg = null;

    /**
     * Set true at the end of floatWindowShow and false in floatWindowHide; readyToGotoCtler arms
     * the drag timer only while it is true.
     */
    public static boolean mFloatWindowShow = false;
    /**
     * floatWindowShow treats it as "already shown" when true, and floatWindowHide proceeds only
     * when both flags are true.
     */
    public static boolean mFloatWindowButtonAttach = false;

    /**
     * Refreshed on every start command, in gotoFloatingController and on configuration change; it
     * picks the Y preference key and the smaller landscape default Y.
     */
    private boolean mIsLandspace = false;

    /**
     * Last time stamp recorded by isDoubleClick, shared by controller entry, drag start and drop.
     */
    private long mLastEnterCtlerTime = 0L;

    private FloatingAiRecommand mRecommand;

    /**
     * -1 means no drag timer is armed for the current gesture; readyToGotoCtler sets it so the
     * timer is posted once, and resetMoveJudge puts it back.
     */
    private long mLastMoveTime = -1L;
    /**
     * Copy of the ACTION_DOWN event, used as the origin for the move threshold; mMoveStartEvt
     * holds the latest move that crossed it.
     */
    private MotionEvent mDownEvt = null;
    private MotionEvent mMoveStartEvt = null;
    /**
     * True while the window follows the finger; in this state the click listener and the ACTION_UP
     * branch do not open the controller.
     */
    public boolean bMoveMode = false;
    /**
     * Offset from the window origin to the finger at ACTION_DOWN, so the same point stays under
     * the finger: down at rawX 500 with x 460 gives 40, and a move to rawX 620 places the window
     * at 580.
     */
    private int mArrowDeltaX = 0;
    private int mArrowDeltaY = 0;

    /**
     * Delay from crossing the threshold to entering drag mode, and also the wait after a drop
     * before parking stops and alpha and animation are restored.
     */
    private static final int MOVE_MODE_WAIT = 300;
    /**
     * Values of the "direction" extra in the trigger broadcast: left stores false and right stores
     * true under the side preference key.
     */
    private static final int DIRECT_LEFT = 1;
    private static final int DIRECT_RIGHT = 2;

    /**
     * Last seen locale list; onCfgChange compares the new configuration against it to decide
     * whether resources must be refreshed.
     */
    private LocaleList mLocaleList = null;

    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the service.
     */
    private Handler mHandler = new Handler();
    /**
     * Posted by readyToGotoCtler; the -1 check makes a run that outlived a reset do nothing.
     */
    private Runnable mRunnable = () -> {
        if (mLastMoveTime == -1L) {
            return;
        }
        startMoveMode();
    };

    /**
     * Fades the whole arrow, not only its background, to fully transparent over 250 ms;
     * updateArrowAutoHide posts it and cancels it.
     */
    private Runnable mHideRunnable = () -> {
        if (mArrowRootView != null) {
            mArrowRootView.animate().alpha(0.0f).setDuration(250).start();
        }
    };

    private SharedPreferences mSharedPreferences = null;
    /**
     * Registered only while the arrow is shown, through registerPrefChange, and reacts to the
     * transparency key only.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener onSPChangeListener =
            (sharedPreferences, s) -> {
                if ("zte_float_transparent".equals(s)) {
                    if (mArrowBtnBg == null) {
                        return;
                    }
                    // The stored value is on a 0 to 255 scale and is divided by 255 for the view
                    // alpha, so 128 becomes about 0.50.
                    int alpha = Utils.getInt(getBaseContext(),
                            "zte_float_transparent", Utils.DEFT_FLOAT_TRANS);
                    Log.d(TAG, "onSharedPreferenceChanged " + s + " " + alpha);
                    mArrowBtnBg.animate().alpha((float) alpha / 255).setDuration(150).start();

                    Log.d(TAG, "onSPChangeListener alpha " + ((float) alpha / 255));
                }
            };

    /**
     * Navigation bar changes affect the edge X and the bottom Y limit, so each change recomputes
     * the params and relays out an attached arrow.
     */
    private ContentObserver mNaviChangeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            updateArrowButton();
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy, so trigger broadcasts are handled for
     * the whole service life.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "action.floatassist.trigged":
                    // The feature flag defaults to 1, meaning enabled when the setting is absent;
                    // the game and power-save flags default to 0.
                    int floats = Settings.System.getInt(context.getContentResolver(),"zte_float",1);
                    int isInGameMode = Settings.Global.getInt(context.getContentResolver(),
                             "nubia_game_scene", 0);
                    int powerSavingMode = Settings.System.getInt(context.getContentResolver(),
                              "super_power_save_mode",0);
                    boolean needHidePkg = Utils.isNeedHidePkg(Utils.CURRENT_PKG);
                    Log.d(TAG, "floats="+floats+",inGameMode= "+isInGameMode+
                                ",inSuperPowerSave="+powerSavingMode+"needHide = "+needHidePkg);
                    // Any one condition vetoes the broadcast: feature off, game flag 1, power-save
                    // flag 1, or the current package on the hide list.
                    if (floats == 0 || isInGameMode == 1 || powerSavingMode == 1||
                                needHidePkg) {
                        return;
                    }
                    // A missing extra reads as 0 and falls through to the last branch, which hides
                    // the panel and re-sends a SHOW intent to this service.
                    int direction = intent.getIntExtra("direction",0);
                    Log.d(TAG, "direction = "+direction);
                    if (direction == DIRECT_LEFT) {
                        // Writes the same side boolean that stopMoveMode writes after a drag,
                        // before the controller opens.
                        Utils.putBoolean(getBaseContext(), 
                            Utils.getXPref(getBaseContext()), false);
                        gotoFloatingController();
                    } else if (direction == DIRECT_RIGHT) {
                        Utils.putBoolean(getBaseContext(),
                             Utils.getXPref(getBaseContext()), true);
                        gotoFloatingController();
                    } else{
                        Controller.hide(getBaseContext());
                        show(MyApplication.getAppContext(), FloatingWindowService.class);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Left side gives x = 0, and right side gives screen width minus arrow width. In landscape
     * with the nav bar shown, the X moves off the bar: rotation 90 on the right subtracts the bar
     * height, and rotation 270 on the left adds it. For example, width 2400, arrow 60 and bar 130
     * on the right at rotation 90 give 2340 - 130 = 2210.
     */
    public int getInitX() {
        int x = 0;
        if (Utils.isOnRight(getBaseContext())) {
            x = Utils.getScreenWidthPx(getBaseContext()) - mArrowParams.width;
        }
        if (mIsLandspace && Utils.isNavShow()) {
            int direction = Utils.getRotation(getBaseContext());
            if (Utils.isOnRight(getBaseContext())) {
                if (direction == Surface.ROTATION_90) {
                    x -= Utils.getNavigationBarHeight(getBaseContext());
                }
            } else {
                if (direction == Surface.ROTATION_270) {
                    x += Utils.getNavigationBarHeight(getBaseContext());
                }
            }
        }
        Log.d(TAG, "getInitX ret=" + x);
        return x;
    }

    /**
     * Returns the stored Y for the current orientation, clamped between the status bar height and
     * the screen height minus nav bar and arrow height. The default is a quarter of the screen
     * height, cut to four fifths in landscape: 2400 gives 600 in portrait, and 1080 gives 270 then
     * 216 in landscape.
     */
    public int getInitY() {
        int screenHeight = Utils.getScreenHeightPx(getBaseContext());
        int topY = Utils.getStatusbarHight(getBaseContext());
        int minY = screenHeight / 4;
        if (mIsLandspace) {
            minY = minY * 4 / 5;
        }
        int y = Utils.getInt(getBaseContext(), getYPref(), minY);
        int needJudge = 0;
        screenHeight = Utils.getScreenHeightPx(getBaseContext());
        int bottomY = screenHeight - Utils.getNavigationBarHeight(getBaseContext())
                - mArrowParams.height;

        if (y < topY) {
            needJudge = 1;
            y = topY;
        } else if (y > bottomY) {
            needJudge = 1;
            y = bottomY;
        }

        // Only a clamped value is passed through judgeFloatY and written back, so an in-range
        // stored Y is returned without a preference write.
        if (needJudge == 1) {
            y = Utils.judgeFloatY(y);
            Utils.putInt(getBaseContext(), getYPref(), y);
        }

        return y;
    }

    /**
     * Horizontal offset that initArrowParams and stopMoveMode add to getInitX; the right-side
     * dimension is read from the service resources and the left-side one from the application
     * resources.
     */
    public int getXDelta() {
        int xDelta;
        if (Utils.isOnRight(getBaseContext())) {
            xDelta = getResources()
                    .getDimensionPixelSize(R.dimen.float_arrow_width_pad);
        } else {
            xDelta = MyApplication.getAppContext().getResources()
                    .getDimensionPixelSize(R.dimen.float_arrow_width_padf);
        }
        Utils.Logd(TAG, "getXDelta xDelta=" + xDelta);
        return xDelta;
    }

    /**
     * Portrait and landscape keep separate stored Y values, so a position chosen in one
     * orientation does not move the arrow in the other.
     */
    private String getYPref() {
        if (mIsLandspace) {
            return "arrow_yL";
        }
        return "arrow_yP";
    }

    /**
     * Allocates the params once, then reapplies type, flags, size and title on every call. The
     * position is recomputed only outside drag mode, so a refresh in the middle of a drag does not
     * pull the window away from the finger.
     */
    private void initArrowParams() {
        if (mArrowParams == null) {
            mArrowParams = new WindowManager.LayoutParams();
        }

        mArrowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mArrowParams.format = PixelFormat.TRANSLUCENT;
        mArrowParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Not focusable and not touch modal, so touches outside the arrow reach the app below;
        // no-limits and in-screen allow positions that overlap the system bars.
        mArrowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

        mArrowParams.setTrustedOverlay();

        // Short-edges mode lets the window be laid out into a display cutout area on the short
        // screen edges.
        mArrowParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

        mArrowParams.width = getResources().getDimensionPixelSize(R.dimen.float_arrow_width_expand);
        mArrowParams.height = getResources().getDimensionPixelSize(R.dimen.float_arrow_height_expand);
        mArrowParams.setTitle("FloatAssist");

        if (!bMoveMode) {
            mArrowParams.x = getInitX() + getXDelta();
            mArrowParams.y = getInitY();
        }

        // Passes false because every caller either adds the view or calls updateViewLayout itself
        // right after.
        updateArrowAnim(false);
    }

    /**
     * Inflates and looks up the child views only on the first call; the touch and click listeners
     * are attached again on every call.
     */
    private void initArrowView() {
        Log.d(TAG, "initArrowView in.");

        if (mArrowRootView == null) {
            mArrowRootView = LayoutInflater.from(this).inflate(R.layout.floating_arrow_layout, null);

            mArrowBtnBg = mArrowRootView.findViewById(R.id.got_it_btn);
            mArrowBtnInnerBg = mArrowRootView.findViewById(R.id.got_it_btn_inner);

            mArrowRootView.setFocusable(true);
            mArrowRootView.setFocusableInTouchMode(true);
            mArrowRootView.requestFocus();

            Log.d(TAG, "initArrowView create.");
        }

        mArrowRootView.setOnTouchListener(new FloatingOnTouchListener());
        // The touch listener returns false, so click handling still runs after an ACTION_UP that
        // already called gotoFloatingController; isDoubleClick absorbs the second call when it
        // falls within Utils.MIN_CLICK_DELAY_TIME.
        mArrowRootView.setOnClickListener((v -> {
            if (!bMoveMode) {
                gotoFloatingController();
            }
        }));
    }

    /**
     * True when either axis moved more than 4 dp in either direction; a null event gives false. At
     * density 3 the threshold is 12 px, so dx 10 and dy -13 count as a move.
     */
    private boolean isMove(MotionEvent srcEvt, MotionEvent dstEvt) {
        if (srcEvt == null || dstEvt == null) {
            return false;
        }

        float deltaX = srcEvt.getRawX() - dstEvt.getRawX();
        float deltaY = srcEvt.getRawY() - dstEvt.getRawY();
        float threshold = Utils.dp2px(getBaseContext(), 4);

        if ((deltaX > threshold) || (deltaX < -threshold) || (deltaY > threshold) || (deltaY < -threshold)) {
            return true;
        }

        return false;
    }

    /**
     * With needReset it records the current time and returns true. Otherwise it returns false only
     * if more than MIN_CLICK_DELAY_TIME passed since the last record. Every path overwrites the
     * time, so a burst of quick calls keeps returning true.
     */
    private boolean isDoubleClick(boolean needReset) {
        long delayTime = Utils.MIN_CLICK_DELAY_TIME;
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (needReset) {
            mLastEnterCtlerTime = currentTime;
            return true;
        }
        if (currentTime - mLastEnterCtlerTime > delayTime) {
            mLastEnterCtlerTime = currentTime;
            return false;
        }
        Log.d(TAG, "isDoubleClick true!");
        mLastEnterCtlerTime = currentTime;
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The window manager, locales and recommender are set up before initArrowView and
        // initArrowParams, which use them.
        mWm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        mLocaleList = getResources().getConfiguration().getLocales();
        mRecommand = new FloatingAiRecommand(this);

        mClipboardManager = (ClipboardManager)getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);

        initArrowView();
        initArrowParams();
        // Removing before adding keeps a single registration of the static listener even when
        // another path already added it; with the preference off it is only removed.
        if (Utils.getBoolean(this, "zte_float_recmd", true)) {
            mClipboardManager.removePrimaryClipChangedListener(onPrimaryClipChangedListener);
            mClipboardManager.addPrimaryClipChangedListener(onPrimaryClipChangedListener);
        } else {
            mClipboardManager.removePrimaryClipChangedListener(onPrimaryClipChangedListener);
        }
        // Starts with the panel hidden, so it opens only through the arrow, the trigger broadcast
        // or EXPAND.
        Controller.hide(this);
        Utils.setDefaultDisplay(getBaseContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.floatassist.trigged");
        registerReceiver(mReceiver,intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            // Refreshed before the dispatch because show and getInitY depend on the orientation
            // flag.
            mIsLandspace = Utils.isLandspace(getApplicationContext());

            Log.d(TAG, "onStartCommand, action=" + action);

            switch (action) {
                case ACTION_SHOW:
                    floatWindowShow();
                    break;
                case ACTION_HIDE:
                    floatWindowHide(false);
                    break;
                case ACTION_DESTROY:
                    floatWindowDestroy();
                    break;
                case ACTION_EXPAND:
                    floatWindowExpand();
                    break;
                case ACTION_DATA_REFRESH:
                    Controller.dataRefresh(getBaseContext());
                    break;
                case ACTION_RES_REFRESH:
                    Controller.resRefresh(getBaseContext());
                    break;
                case ACTION_ARROW_REFRESH:
                    updateArrowButton();
                    break;
                // The arrow is shown before the recommendation view, and the drawables are swapped
                // after it, because updateArrowBg depends on mRecommand.needShowView.
                case ACTION_RECMD:
                    floatWindowShow();
                    mRecommand.show();
                    updateArrowBg();
                    break;
                case ACTION_CLEAR:
                    updateArrowBg();
                    break;
                default:
                    break;
            }
        } else {
            Log.w(TAG, "onStartCommand intent is null.");
        }
        // A null intent is only logged; the return value is whatever the base class gives.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Detaches the clipboard listener and receiver, hides the arrow, and drops every pending
     * handler callback so no delayed runnable touches the views afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mClipboardManager.removePrimaryClipChangedListener(onPrimaryClipChangedListener);
        unregisterReceiver(mReceiver);
        floatWindowDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChange " + newConfig);

        // The locale check runs first so a language change asks for a resource refresh whatever
        // happens to orientation.
        onCfgChange(newConfig);

        try {
            Log.d(TAG, "onConfigurationChanged in densityDpi = " + newConfig.densityDpi
                    + ", fontScale = " + newConfig.fontScale);
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                Log.d(TAG, "onConfigurationChanged in.  +++ portrait +++");
                // On an orientation flip the arrow is hidden with keepMark true, so it is removed
                // without its window animation. When it was removed, the following
                // updateArrowButton finds it detached and does nothing.
                if (mIsLandspace) {
                    floatWindowHide(true);
                }
                mIsLandspace = false;
                updateArrowButton();
                updateControllerPanel();
            } else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Log.d(TAG, "onConfigurationChanged in.  +++ landscape +++");
                if (!mIsLandspace) {
                    floatWindowHide(true);
                }
                mIsLandspace = true;
                updateArrowButton();
                updateControllerPanel();
            } else {
                Log.e(TAG, "onConfigurationChanged error! " + newConfig.orientation);
            }
            Log.d(TAG, "onConfigurationChanged out densityDpi = " + newConfig.densityDpi
                    + ", fontScale = " + newConfig.fontScale + ", mIsLandspace = " + mIsLandspace);
        } catch(Exception e) {
            Log.e(TAG, "onConfigurationChanged error, e=" + e);
        }

        updateArrowBg();
        updateArrowAlpha();

        super.onConfigurationChanged(newConfig);

        Utils.setDefaultDisplay(getBaseContext());
    }

    /**
     * Returns early when the locale list is unchanged. Otherwise it records the new list and sends
     * a RES_REFRESH start intent from a one-thread executor. shutdown lets that single queued task
     * finish before the thread ends.
     */
    private void onCfgChange(Configuration newConfig) {
        LocaleList locales = newConfig.getLocales();
        if (mLocaleList != null && newConfig.getLocales().equals(mLocaleList)) {
            return;
        }
        mLocaleList = locales;
        ExecutorService singleThreadPool = new ThreadPoolExecutor(1, 1, 0L,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(),
                Executors.defaultThreadFactory());
        singleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                FloatingWindowService.resRefresh(MyApplication.getAppContext(),
                        FloatingWindowService.class);
            }
        });
        singleThreadPool.shutdown();
    }

    /**
     * Gesture flow: DOWN resets state and records the origin. A MOVE past the threshold arms the
     * timer while the window stays still, and once drag mode is on each MOVE moves the window. UP
     * or CANCEL ends a drag, while a plain UP opens the controller.
     */
    private class FloatingOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            Log.d(TAG, "FloatingOnTouchListener onTouch = " + action);

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    resetMoveJudge();
                    // A copy is kept because the framework may recycle the event object after
                    // dispatch.
                    mDownEvt = MotionEvent.obtain(event);
                    mArrowDeltaX = (int)event.getRawX() - mArrowParams.x;
                    mArrowDeltaY = (int)event.getRawY() - mArrowParams.y;
                    bMoveMode = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Each move past the threshold refreshes mMoveStartEvt, but the timer is armed
                    // only on the first one; the window does not follow until the timer turns on
                    // drag mode.
                    if (!bMoveMode && isMove(mDownEvt, event)) {
                        readyToGotoCtler(event);
                        break;
                    }
                    if (bMoveMode) {
                        mArrowParams.x = (int)event.getRawX() - mArrowDeltaX;
                        mArrowParams.y = (int)event.getRawY() - mArrowDeltaY;
                        updateArrowForMove();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The reset runs first so a timer still pending for this gesture is cancelled
                    // before drag mode is checked.
                    resetMoveJudge();
                    if (bMoveMode) {
                        stopMoveMode(event);
                    } else if (action == MotionEvent.ACTION_UP) {
                        gotoFloatingController();
                    }
                    break;
                default:
                    break;
            }

            return false;
        }
    }

    /**
     * Clears the gesture events and the timer marker and cancels the pending drag runnable;
     * bMoveMode is left for callers to change.
     */
    private void resetMoveJudge() {
        mMoveStartEvt = null;
        mLastMoveTime = -1L;
        mDownEvt = null;
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * The side is decided by the finger X against half the screen width: at width 1080 a release
     * at rawX 600 stores right. The Y is the finger Y minus the down offset, passed through
     * judgeFloatY and stored for the current orientation.
     */
    private void stopMoveMode(MotionEvent event) {
        if (!bMoveMode) {
            return;
        }
        int screenWidth = Utils.getScreenWidthPx(getBaseContext());
        if (event.getRawX() > (screenWidth / 2)) {
            Utils.putBoolean(getBaseContext(), 
                Utils.getXPref(getBaseContext()), true);
        } else {
            Utils.putBoolean(getBaseContext(), 
                Utils.getXPref(getBaseContext()), false);
        }

        int y = (int)event.getRawY() - mArrowDeltaY;
        y = Utils.judgeFloatY(y);
        Utils.putInt(getBaseContext(), getYPref(), y);

        // Stamps the time so a tap or new drag arriving right after the drop is ignored as a
        // double click.
        isDoubleClick(true);
        bMoveMode = false;

        // Parking targets the same edge X and clamped Y that a later initArrowParams computes.
        Utils.directParking(mWm, mArrowRootView, mArrowParams, getApplicationContext(),
                getInitX() + getXDelta(), getInitY());

        // After the wait, drag mode is already off, so updateArrowAlpha restores the preference
        // alpha, and the side-dependent window animation is pushed.
        mHandler.postDelayed(() -> {
            Utils.directParkStop();
            updateArrowAlpha();
            updateArrowAnim(true);
        }, MOVE_MODE_WAIT);

        Context ctx = getBaseContext();
        boolean isLandscape = Utils.isLandspace(ctx);
        boolean isOnRight = Utils.isOnRight(ctx);
        int arrowY = getInitY();
        int screenHeight = Utils.getScreenHeight(ctx);
        // Reports the Y as a percentage of screen height, so Y 600 on a 2400 screen sends 25.
        int screenDir = arrowY * 100 / screenHeight;
        TrackUtils.sendIndicatePos(isLandscape, isOnRight, screenDir);
    }

    /**
     * Arms the timer only once per gesture and only while the arrow is marked shown.
     */
    private void readyToGotoCtler(MotionEvent event) {
        mMoveStartEvt = MotionEvent.obtain(event);
        if (mLastMoveTime == -1L && mFloatWindowShow) {
            Log.d(TAG, "readyToGotoCtler");

            mLastMoveTime = Calendar.getInstance().getTimeInMillis();
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, MOVE_MODE_WAIT);
        }
    }

    private void gotoFloatingController() {
        Log.d(TAG, "gotoFloatingController.");

        int isInGameMode = Settings.Global.getInt(getContentResolver(),
                 "nubia_game_scene", 0);

        // The debounce check runs first and records the time even when the game flag then blocks
        // the call.
        if (isDoubleClick(false) || isInGameMode == 1) {
            Log.d(TAG, "gotoFloatingController double click!");
            return;
        }
        mIsLandspace = Utils.isLandspace(getApplicationContext());
        // A panel already open is left as is, and the arrow is not hidden a second time.
        if (Controller.isShow()) {
            Log.w(TAG, "gotoFloatingController already shown.");
            return;
        }
        if (mArrowRootView != null){
            floatWindowHide(false);
        }
        Controller.show(this);
        TrackUtils.sendIndicateClick();
    }

    /**
     * Runs from the timer and does nothing for an invisible arrow or inside the debounce window.
     * Otherwise it turns on drag mode, makes the button fully opaque, and parks the window under
     * the finger as it was when the threshold was crossed.
     */
    private void startMoveMode() {
        if (mArrowRootView.getVisibility() != View.VISIBLE) return;

        if (isDoubleClick(false)) {
            return;
        }
        Log.d(TAG, "startMoveMode");
        bMoveMode = true;

        updateArrowAlpha();
        if (mMoveStartEvt != null) {
            Utils.directParking(mWm, mArrowRootView, mArrowParams, getApplicationContext(),
                    (int)mMoveStartEvt.getRawX() - mArrowDeltaX, 
                    (int)mMoveStartEvt.getRawY() - mArrowDeltaY);
        }
    }

    /**
     * updateViewLayout throws on a view that is not attached, so the layout is pushed only while
     * the arrow is in the window.
     */
    private void updateArrowForMove() {
        if (mArrowRootView != null) {
            if (mArrowRootView.isAttachedToWindow()) {
                mWm.updateViewLayout(mArrowRootView, mArrowParams);
            }
        }
    }

    /**
     * Recomputes position, size and animation from the current side and orientation, then relays
     * out; it does nothing while the arrow is detached.
     */
    private void updateArrowButton() {
        if (mArrowRootView != null) {
            if (mArrowRootView.isAttachedToWindow()) {
                initArrowParams();
                mWm.updateViewLayout(mArrowRootView, mArrowParams);
                Log.d(TAG, "updateArrowButton.");
            }
        }
    }

    /**
     * In drag mode the background goes fully opaque and the enter animation starts; otherwise it
     * returns to the preference alpha and the exit animation runs.
     */
    private void updateArrowAlpha() {
        if (bMoveMode) {
            mArrowBtnBg.animate().alpha(1.0f).setDuration(150).start();
            Log.d(TAG, "updateArrowAlpha alpha 1.");

            mArrowBtnBg.clearAnimation();
            Utils.startAnimation(getBaseContext(), mArrowBtnBg);
        } else {
            int alpha = Utils.getInt(getBaseContext(),
                    "zte_float_transparent", Utils.DEFT_FLOAT_TRANS);
            mArrowBtnBg.animate().alpha((float) alpha / 255).setDuration(150).start();

            Log.d(TAG, "updateArrowAlpha alpha " + ((float) alpha / 255));
            Utils.startAnimationExit(getBaseContext(), mArrowBtnBg);
        }
    }

    /**
     * The window animation style follows the stored side, and with needUpdate true the change is
     * pushed at once to an attached view.
     */
    private void updateArrowAnim(boolean needUpdate) {
        if (Utils.isOnRight(getBaseContext())) {
            mArrowParams.windowAnimations = R.style.float_anim_tranx_right;
        } else {
            mArrowParams.windowAnimations = R.style.float_anim_tranx;
        }
        if (needUpdate) {
            updateArrowForMove();
        }
        Log.d(TAG, "updateArrowAnim.");
    }

    /**
     * An open panel is handed to Controller.back, while a closed one only asks Utils to refresh
     * the float state.
     */
    private void updateControllerPanel() {
        if (Controller.isShow()) {
            Log.d(TAG, "updateControllerPanel mIsLandspace=" + mIsLandspace);
            Controller.back(this);
        } else {
            Log.d(TAG, "updateControllerPanel isn't need to update.");
            Utils.updateFloat(getBaseContext());
        }
    }

    /**
     * A pending fade is always cancelled first, so at most one is queued. Hiding fades after 3
     * seconds; showing sets alpha back to 1 over 3 ms.
     */
    private void updateArrowAutoHide(boolean isHide) {
        mHandler.removeCallbacks(mHideRunnable);
        if (isHide) {
            mHandler.postDelayed(mHideRunnable, 3000);
        } else {
            mArrowRootView.animate().alpha(1.0f).setDuration(3).start();
        }
    }

    /**
     * Both directions are idempotent: registering again while registered returns early, and
     * unregistering clears the reference so the next show gets the preferences again.
     */
    private void registerPrefChange(boolean register) {
        if (register) {
            if (mSharedPreferences != null) {
                return;
            }

            mSharedPreferences = Utils.getSp(getBaseContext());
            mSharedPreferences.registerOnSharedPreferenceChangeListener(onSPChangeListener);
        } else {
            if (mSharedPreferences == null) {
                return;
            }

            mSharedPreferences.unregisterOnSharedPreferenceChangeListener(onSPChangeListener);
            mSharedPreferences = null;
        }
    }

    /**
     * Each public helper builds an explicit intent for the given service class and passes it to
     * startService, so the action runs in onStartCommand of that service.
     */
    public static void show(Context context, Class<? extends FloatingWindowService> service) {
        context.startService(getShowIntent(context, service));
    }

    public static void hide(Context context, Class<? extends FloatingWindowService> service) {
        context.startService(getHideIntent(context, service));
    }

    public static void destroy(Context context, Class<? extends FloatingWindowService> service) {
        context.startService(getDestroyIntent(context, service));
    }

    public static void expand(Context context, Class<? extends FloatingWindowService> service) {
            context.startService(getExpandIntent(context, service));
    }

    public static void dataRefresh(Context context, Class<? extends FloatingWindowService> service) {
        context.startService(getDataRefreshIntent(context, service));
    }

    public static void resRefresh(Context context, Class<? extends FloatingWindowService> service) {
        context.startService(getResRefreshIntent(context, service));
    }

    public static void clearArrow(Context context, Class<? extends FloatingWindowService> service) {
        context.startService(getClearIntent(context, service));
    }

    public static void arrowRefresh(Context context,
                                    Class<? extends FloatingWindowService> service) {
        // The same manager as onCreate's, and the listener is added at most once.
        mClipboardManager = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The recommendation preference, true when unset, decides whether the static clipboard
        // listener is registered; this happens before the ARROW_REFRESH intent is sent.
        if (Utils.getBoolean(context, "zte_float_recmd", true)) {
            mClipboardManager.removePrimaryClipChangedListener(onPrimaryClipChangedListener);
            mClipboardManager.addPrimaryClipChangedListener(onPrimaryClipChangedListener);
        } else {
            mClipboardManager.removePrimaryClipChangedListener(onPrimaryClipChangedListener);
        }
        context.startService(getArrowRefreshIntent(context, service));
    }

    public static void showReCmd(Context context, Class<? extends FloatingWindowService> service) {
        context.startService(getReCmdIntent(context, service));
    }

    /**
     * Private builders that differ only in the action string placed on the explicit intent.
     */
    private static Intent getHideIntent(Context context,
                                        Class<? extends FloatingWindowService> service) {
        return new Intent(context, service).setAction(ACTION_HIDE);
    }

    private static Intent getShowIntent(Context context,
                                        Class<? extends FloatingWindowService> service) {
        return new Intent(context, service).setAction(ACTION_SHOW);
    }

    private static Intent getDestroyIntent(Context context,
                                        Class<? extends FloatingWindowService> service) {
        return new Intent(context, service).setAction(ACTION_DESTROY);
    }

    private static Intent getExpandIntent(Context context,
                                          Class<? extends FloatingWindowService> service) {
        return new Intent(context, service).setAction(ACTION_EXPAND);
    }

    private static Intent getDataRefreshIntent(Context context,
                                        Class<? extends FloatingWindowService> service) {
        return new Intent(context, service).setAction(ACTION_DATA_REFRESH);
    }

    private static Intent getResRefreshIntent(Context context,
                                        Class<? extends FloatingWindowService> service) {
        return new Intent(context, service).setAction(ACTION_RES_REFRESH);
    }

    private static Intent getClearIntent(Context context,
                                        Class<? extends FloatingWindowService> service) {
        return new Intent(context, service).setAction(ACTION_CLEAR);
    }

    private static Intent getArrowRefreshIntent(Context context,
                                        Class<? extends FloatingWindowService> service) {
        return new Intent(context, service).setAction(ACTION_ARROW_REFRESH);
    }

    private static Intent getReCmdIntent(Context context,
                                         Class<? extends FloatingWindowService> service) {
        return new Intent(context, service).setAction(ACTION_RECMD);
    }

    private void floatWindowShow() {
        // Start way 1 keeps the arrow GONE even after it is attached.
        int startWay =  Settings.System.getInt(getContentResolver(),
                "start_floatassist_way", 0);

        if (startWay == 1) {
            mArrowRootView.setVisibility(View.GONE);
        } else {
            mArrowRootView.setVisibility(View.VISIBLE);
        }

        // Visibility is set before the overlay-permission check, so the view matches the setting
        // even when it cannot be added.
        if (!Settings.canDrawOverlays(this)) {
            Log.d(TAG, "floatWindowShow canDrawOverlays false.");
            return;
        }

        // When already shown, only params and layout are refreshed, and the listeners and flag are
        // left untouched.
        if (mFloatWindowShow || mFloatWindowButtonAttach) {
            Log.d(TAG, "floatWindowShow error, mFloatWindowShow=" + mFloatWindowShow
                        + " mFloatWindowButtonAttach=" + FloatingWindowService.mFloatWindowButtonAttach);
            updateArrowButton();
            return;
        }

        Log.d(TAG, "---Show");

        initArrowParams();
        try {
            if (mArrowRootView != null) {
                if (!mArrowRootView.isAttachedToWindow()) {
                    mWm.addView(mArrowRootView, mArrowParams);
                    mArrowRootView.setFocusable(true);
                    mArrowRootView.setFocusableInTouchMode(true);
                    mArrowRootView.requestFocus();

                    Log.d(TAG, "floatWindowShow addView.");
                } else {
                    mWm.updateViewLayout(mArrowRootView, mArrowParams);
                }

                int isInGameZoneFlag = Settings.Global.getInt(getContentResolver(),
                          "controlcenter_ban", 0);
                Log.d(TAG,"isInGameZoneFlag = "+isInGameZoneFlag);
                // The ban flag overrides the start way: with either one set the arrow stays
                // attached but GONE.
                if (isInGameZoneFlag == 1) {
                    mArrowRootView.setVisibility(View.GONE);
                } else if (startWay == 1) {
                    mArrowRootView.setVisibility(View.GONE);
                } else {
                    mArrowRootView.setVisibility(View.VISIBLE);
                }
            } else {
                Log.e(TAG, "floatWindowShow mArrowView is null.");
            }
        } catch(Exception e) {
            Log.e(TAG, "floatWindowShow e=" + e);
        }

        // The panel is closed when the arrow appears, so the two are not shown at the same time.
        Controller.hide(this);
        updateArrowAlpha();

        registerPrefChange(true);
        registerNavChange(true);
        registerSystemUiVisible(true);
        Utils.getCutoutView(getBaseContext());
        mFloatWindowShow = true;
    }

    /**
     * Unregistering first keeps the observer from being registered twice across repeated shows; it
     * watches both navigation settings, including descendant URIs.
     */
    private void registerNavChange(boolean register) {
        if (register) {
            getContentResolver().unregisterContentObserver(mNaviChangeObserver);
            getContentResolver().registerContentObserver(
                    Settings.System.getUriFor("navigation_bar_state"),
                    true, mNaviChangeObserver);
            getContentResolver().registerContentObserver(
                    Settings.Secure.getUriFor("navigation_mode"),
                    true, mNaviChangeObserver);
        } else {
            getContentResolver().unregisterContentObserver(mNaviChangeObserver);
        }
    }

    /**
     * Enables auto-hide only when its preference, true when unset, is on. Entering full screen
     * fades the arrow after 3 seconds, except on a pad in split mode, and leaving full screen
     * restores it. Unregistering also cancels a pending fade and restores alpha.
     */
    private void registerSystemUiVisible(boolean register) {
        if (mArrowRootView == null) {
            return;
        }
        if (register) {
            mArrowRootView.setOnSystemUiVisibilityChangeListener(visibility -> {
                if(!Utils.getBoolean(this,"zte_float_auto_hide",true)) {
                    return;
                }
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0) {
                    Log.d(TAG, "OnSystemUiVisibilityChangeListener full screen enter.");
                    if (Utils.isPad()) {
                        boolean isInSplit = Utils.isInSplit(this);
                        Log.d(TAG, "isInSplit = " + isInSplit);
                        if (!isInSplit) {
                            updateArrowAutoHide(true);
                        }
                    } else {
                        updateArrowAutoHide(true);
                    }
                } else {
                    Log.d(TAG, "OnSystemUiVisibilityChangeListener full screen exit.");
                    updateArrowAutoHide(false);
                }
            });
        } else {
            mArrowRootView.setOnSystemUiVisibilityChangeListener(null);
            updateArrowAutoHide(false);
        }
    }

    /**
     * Does nothing unless both static flags are true. Otherwise it cancels any drag, removes the
     * view, unregisters the listeners, clears the shown flag and hides the recommendation view.
     */
    private void floatWindowHide(boolean keepMark) {
        if (!mFloatWindowShow || !mFloatWindowButtonAttach) {
            Log.d(TAG, "floatWindowHide error, mFloatWindowShow=" + mFloatWindowShow
                    + " mFloatWindowButtonAttach=" + mFloatWindowButtonAttach);
            return;
        }

        if (bMoveMode) {
            bMoveMode = false;
            resetMoveJudge();
        }

        Log.d(TAG, "---Hide");
        if (mArrowRootView != null && mArrowRootView.isAttachedToWindow()) {
            // With keepMark, the animation is set to 0 and pushed before removal so the arrow
            // vanishes at once; the next initArrowParams restores a side animation through
            // updateArrowAnim.
            if (keepMark) {
                mArrowParams.windowAnimations = 0;
                mWm.updateViewLayout(mArrowRootView, mArrowParams);
            }
            mWm.removeView(mArrowRootView);
            Log.d(TAG, "floatWindowHide remove.");
        }
        registerPrefChange(false);
        registerNavChange(false);
        registerSystemUiVisible(false);
        mFloatWindowShow = false;
        mRecommand.hide();
    }

    /**
     * Closes the panel first, then removes the arrow; onDestroy and the DESTROY action both come
     * here.
     */
    private void floatWindowDestroy() {
        Controller.hide(this);
        Log.d(TAG, "floatWindowDestroy.");

        floatWindowHide(false);
    }

    /**
     * Swaps the arrow for the panel, keeping the arrow window animation unchanged.
     */
    private void floatWindowExpand() {
        Log.d(TAG, "floatWindowExpand.");
        floatWindowHide(false);
        Controller.show(this);
         Utils.getCutoutView(getBaseContext());
    }

    /**
     * When the recommendation view is not wanted, the outer drawable follows the show type, and
     * any unlisted type falls back to the plain pair. When the view is wanted, both drawables are
     * plain. The inner drawable keeps its recommendation variant except in the plain case.
     */
    public void updateArrowBg() {
        int arrowRes = R.drawable.bg_arrow_bijia;
        int arrowInnerRes = R.drawable.bg_arrow_inner_recmd;
        if (!mRecommand.needShowView()) {
            if (FloatingAiRecommand.getShowType() == FloatingAiRecommand.SHOW_TYPE_FANYI) {
                arrowRes = R.drawable.bg_arrow_fanyi;
            } else if (FloatingAiRecommand.getShowType() == FloatingAiRecommand.SHOW_TYPE_JIASU) {
                arrowRes = R.drawable.bg_arrow_jiasu;
            } else if (FloatingAiRecommand.getShowType() == FloatingAiRecommand.SHOW_TYPE_MINI_WINDOW) {
                arrowRes = R.drawable.bg_arrow_mini_window;
            } else if ((FloatingAiRecommand.getShowType() == FloatingAiRecommand.SHOW_TYPE_BIJIA)
                        || (FloatingAiRecommand.getShowType() == FloatingAiRecommand.SHOW_TYPE_CHANGLIANG)) {
                arrowRes = R.drawable.bg_arrow_bijia;
            } else {
                arrowRes = R.drawable.bg_arrow;
                arrowInnerRes = R.drawable.bg_arrow_inner;
            }
        } else {
            arrowRes = R.drawable.bg_arrow;
            arrowInnerRes = R.drawable.bg_arrow_inner;
        }
        mArrowBtnBg.setBackground(getDrawable(arrowRes));
        mArrowBtnInnerBg.setBackground(getDrawable(arrowInnerRes));
    }

    /**
     * Time of the last clipboard change seen by the static listener, across all service instances.
     */
    private static volatile long previousTime = 0;
    /**
     * Set both in onCreate and in arrowRefresh; the static listener reads the clip through it.
     */
    private static ClipboardManager mClipboardManager;

    /**
     * Drops a change that comes less than 200 ms after the previous one and moves the window
     * forward on each drop. Changes at 0, 150 and 300 ms give one handled and two dropped, since
     * 300 - 150 is under 200.
     */
    private static ClipboardManager.OnPrimaryClipChangedListener onPrimaryClipChangedListener =
            new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - previousTime < 200) {
                        previousTime = currentTime;
                        return;
                    }
                    previousTime = currentTime;
                    // A null primary clip ends the handling, and automated monkey runs are skipped
                    // before the clip is read.
                    if (mClipboardManager.getPrimaryClip() == null) {
                        return;
                    }
                    try {
                        if (ActivityManager.isUserAMonkey()) {
                            return;
                        }
                        // Reads the first item's text and passes its string value to launchBijia;
                        // any exception while reading the clip is printed and then swallowed.
                        CharSequence cs = mClipboardManager.getPrimaryClip().getItemAt(0).getText();
                        MyApplication.getInstance().launchBijia(String.valueOf(cs));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
}
