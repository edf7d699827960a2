/*
 * Manages a small recommendation window that pops out beside the floating arrow and offers one
 * shortcut at a time. Static methods push types onto a shared stack or remove them from it. The
 * top of that stack becomes mCurrentShow, which picks the icon, the title and the click action. An
 * instance built by FloatingWindowService decides in show() whether to add the window through
 * WindowManager, and each display schedules another show() after SHOW_TIME so the choice is
 * checked again. Static state such as mContext is set by the constructor, so the static methods
 * depend on an instance having been built first.
 */
package com.talletia.floatassist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.floatassist.util.BiJiaGou;
import com.talletia.floatassist.util.ShortcutUtils;
import com.talletia.floatassist.util.TrackUtils;
import com.talletia.floatassist.util.Utils;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatingAiRecommand {
    private static final String TAG = "ZTE_FLOAT_" + FloatingAiRecommand.class.getSimpleName();
    private WindowManager mWm;
    /**
     * Static and set from the application context in the constructor; the static click, wake lock
     * and stack methods read it, so an instance must exist before they are called.
     */
    public static Context mContext;
    private FloatingWindowService mService;

    /**
     * The message what value that the response handler acts on; it ignores any other value.
     */
    public static final int SHOW_RESPONSE = 0;

    /**
     * Show types are compared only by equality in this class and are never combined as bits.
     */
    public static final int SHOW_TYPE_NONE = 0;
    public static final int SHOW_TYPE_FANYI = 1;
    public static final int SHOW_TYPE_JIASU = 2;
    public static final int SHOW_TYPE_MINI_WINDOW = 4;
    public static final int SHOW_TYPE_BIJIA = 8;
    public static final int SHOW_TYPE_CHANGLIANG = 10;
    /**
     * The type currently offered; it is set from the stack top in updateShowType and reset to
     * SHOW_TYPE_NONE whenever the stack empties.
     */
    private static int mCurrentShow = SHOW_TYPE_NONE;
    /**
     * Pending show types, shared by all instances; each type appears at most once because every
     * startShow method removes it before pushing, and the top entry is the one offered.
     */
    private static Stack<Integer> mShowTypeStack = new Stack<>();
    private Handler mHandler;

    /**
     * Copy of a boolean preference, default true, re-read on construction and at each show(); when
     * it is false, getShowType reports SHOW_TYPE_NONE and needShowView refuses.
     */
    private static boolean bFeatureEnable = true;

    private WindowManager.LayoutParams mParams;

    private LinearLayout mReCmdView = null;
    private ImageView mReCmdIcon = null;
    private FrameLayout mReCmdIconLayout = null;
    /**
     * Set once showInner has added or updated the window; hide() clears it only on its removal
     * branch.
     */
    private boolean mReCmdViewShow = false;

    /**
     * Public static flag read by showInner and hide; nothing in this class writes it.
     */
    public static boolean mReCmdAttach = false;

    private View mArrowLayout1;
    private View mArrowLayout2;
    private View mLLRecommand2;
    private View mChangliangIcon;
    private TextView mTvChang;

    /**
     * Milliseconds before show() runs again after a display.
     */
    public static final int SHOW_TIME = 5000;

    /**
     * Maps mCurrentShow to its icon; SHOW_TYPE_NONE and unknown values fall back to the
     * SHOW_TYPE_JIASU drawable.
     */
    public static int updateIconId() {
        int ret = R.drawable.sc_yijianjiasu;
        switch (mCurrentShow) {
            case SHOW_TYPE_FANYI:
                ret = R.drawable.sc_fanyi;
                break;
            case SHOW_TYPE_JIASU:
                ret = R.drawable.sc_yijianjiasu;
                break;
            case SHOW_TYPE_MINI_WINDOW:
                ret = R.drawable.sc_mini_win;
                break;
            case SHOW_TYPE_BIJIA:
                ret = R.drawable.bijia;
                break;
            case SHOW_TYPE_CHANGLIANG:
                ret = R.drawable.changliang;
                break;
        }

        return ret;
    }

    /**
     * Same mapping as updateIconId but for titles, with the same SHOW_TYPE_JIASU fallback.
     */
    public static int updateTitleId() {
        int ret = R.string.sc_yjjs;
        switch (mCurrentShow) {
            case SHOW_TYPE_FANYI:
                ret = R.string.recmd_fanyi;
                break;
            case SHOW_TYPE_JIASU:
                ret = R.string.sc_yjjs;
                break;
            case SHOW_TYPE_MINI_WINDOW:
                ret = R.string.recmd_xgxc;
                break;
            case SHOW_TYPE_BIJIA:
                ret = R.string.bijia;
                break;
            case SHOW_TYPE_CHANGLIANG:
                ret = R.string.changliang;
                break;
        }

        return ret;
    }

    /**
     * While this is true, needShowView returns false and the window does not pop; updateShowType
     * clears it for types that may pop, and hide() sets it again.
     */
    private boolean bShowBg = false;

    /**
     * Crops the current icon to a circle by drawing a filled circle first and then drawing the
     * icon with SRC_IN, so only pixels inside the circle remain. For a 110 px wide icon the circle
     * is centred at 55,55 with radius 50, which leaves a 5 px transparent rim. The destination
     * rectangle is width by width.
     */
    private BitmapDrawable getIcon() {
        Bitmap bitmap = ((BitmapDrawable) mContext.getResources().getDrawable(updateIconId())).getBitmap();
        Bitmap roundCornerBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        Canvas canvas = new Canvas(roundCornerBitmap);
        canvas.drawCircle(bitmap.getWidth() / 2.0f, bitmap.getWidth() / 2.0f, bitmap.getWidth() / 2.2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Rect rect = new Rect();
        rect.set(0, 0, bitmap.getWidth(), bitmap.getWidth());
        canvas.drawBitmap(bitmap, null, rect, paint);

        return new BitmapDrawable(mContext.getResources(), roundCornerBitmap);
    }


    /**
     * The no-argument Handler binds to the looper of the constructing thread. mTaobaohandler is
     * static, so the click path sends requests to the handler made by the latest instance.
     * initView runs here so the child views exist before any show.
     */
    public FloatingAiRecommand(FloatingWindowService service) {
        mService = service;
        mContext = mService.getApplicationContext();
        mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mHandler = new Handler();

        bFeatureEnable = Utils.getBoolean(mContext, "zte_float_recmd", true);
        mTaobaohandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // On a non-success code a toast is shown and nothing is opened. If parsing throws,
                // url stays an empty string and the launch below is still tried; any exception
                // from the launch shows the same toast.
                if (msg.what == SHOW_RESPONSE) {
                    String response = (String) msg.obj;
                    String url = "";
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.getInt("code");
                        Log.d(TAG, "response code = " + code);
                        if (BiJiaGou.RESPONSE_CODE_SUCCESS != code) {
                            Toast.makeText(mContext, mContext.getString(R.string.no_more_discount),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        url = BiJiaGou.JieXi(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        // NEW_TASK is needed because the activity is started from an application
                        // context rather than from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, mContext.getString(R.string.no_more_discount), Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
        };
        initView();
    }

    /**
     * Positions the window next to the arrow; gravity LEFT|TOP makes x and y absolute offsets from
     * the top-left corner.
     */
    private void initParams() {
        Log.d(TAG, "initParams");
        boolean onRight = Utils.isOnRight(mContext);
        if (mParams == null) {
            mParams = new WindowManager.LayoutParams();
        }
        mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.gravity = Gravity.LEFT | Gravity.TOP;

        // The window is not focusable and not touch modal, so touches outside it reach the apps
        // underneath while the window still receives its own taps.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

        mParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        mParams.width = mContext.getResources().getDimensionPixelSize(R.dimen.arrow_recommand_changliang_width);
        mParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.float_arrow_height_expand);
        mParams.setTitle("FloatRecommand");

        Log.d(TAG, "arrow_recommand_changliang_width=" + mContext.getResources().getDimensionPixelSize(R.dimen.arrow_recommand_changliang_width)
                + ",arrow_recommand_width=" + mContext.getResources().getDimensionPixelSize(R.dimen.arrow_recommand_width));

        // mParams.width is the changliang width, so on the right side x is pulled left by its
        // difference from arrow_recommand_width to keep the right edge in place. For example,
        // widths of 300 and 200 px give a delta of 100, and with an init x of 900 and an x delta
        // of 0 the window starts at 800 before the side offset.
        int delta = Utils.isOnRight(mContext)? mContext.getResources().getDimensionPixelSize(R.dimen.arrow_recommand_changliang_width) - mContext.getResources()
        .getDimensionPixelSize(R.dimen.arrow_recommand_width) : 0;

        mParams.x = mService.getInitX() + mService.getXDelta() - delta;
        mParams.y = mService.getInitY();
        if(onRight) {
            mParams.x += mContext.getResources().getDimensionPixelSize(R.dimen.arrow_recommand_x_delta_r);
        } else {
            mParams.x += mContext.getResources().getDimensionPixelSize(R.dimen.arrow_recommand_x_delta_l);
        }
        // The slide animation is chosen to match the side the arrow is on.
        if (Utils.isOnRight(mContext)) {
            mParams.windowAnimations = R.style.float_anim_tranx_right;
        } else {
            mParams.windowAnimations = R.style.float_anim_tranx;
        }
    }

    /**
     * Inflates the layout and looks up its views only once, but re-applies backgrounds, icons and
     * text on every call because mCurrentShow may have changed since the last display.
     */
    private void initView() {
        Log.d(TAG, "initView");
        if (mReCmdView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            mReCmdView = (LinearLayout) inflater.inflate(R.layout.floating_arrow_recommand, null);
            mReCmdView.setFocusable(true);
            mReCmdView.setFocusableInTouchMode(true);
            mReCmdView.requestFocus();
            // A tap anywhere on the window runs the action for the type currently offered.
            mReCmdView.setOnClickListener((v) -> {
                handleShowTypeClick();
            });
        }
        if (mReCmdIcon == null) {
            mReCmdIcon = mReCmdView.findViewById(R.id.arrow_recommand_icon);
            mReCmdIconLayout = mReCmdView.findViewById(R.id.arrow_recommand_bg);
            mArrowLayout1 = mReCmdView.findViewById(R.id.arrow_recommand_lay);
            mArrowLayout2 = mReCmdView.findViewById(R.id.arrow_recommand_lay2);
            mLLRecommand2 = mArrowLayout2.findViewById(R.id.ll_recommand2);
            mChangliangIcon = mReCmdView.findViewById(R.id.changliang_icon);
            mTvChang = mReCmdView.findViewById(R.id.changliang_text);
        }
        mReCmdIconLayout.setBackground(mContext.getDrawable(R.drawable.bg_recommand));
        mLLRecommand2.setBackground(mContext.getDrawable(R.drawable.bg_light_recommand));
        mReCmdIcon.setBackground(getIcon());

        // Each getIcon call builds a new round bitmap, so the two icon views get separate bitmaps.
        mChangliangIcon.setBackground(getIcon());
        mTvChang.setText(getShowStr());

    }

    /**
     * Loads the stack top into mCurrentShow and returns whether the window should pop. The
     * SHOW_TYPE_JIASU and SHOW_TYPE_CHANGLIANG hints pop once, because the preference flag is
     * written the first time and later calls leave bShowBg true. SHOW_TYPE_BIJIA and
     * SHOW_TYPE_MINI_WINDOW pop every time, and SHOW_TYPE_FANYI never does. An empty stack returns
     * false and leaves mCurrentShow untouched.
     */
    private boolean updateShowType() {
        if (mShowTypeStack.empty()) {
            return false;
        }
        mCurrentShow = SHOW_TYPE_NONE;
        boolean bRet = false;
        bShowBg = true;
        mCurrentShow = mShowTypeStack.peek();
        // Speed-up and keep-screen-on hints pop only the first time they are shown
        if (mCurrentShow == SHOW_TYPE_JIASU) {
            if (Utils.getBoolean(mContext, "IS_POP_JIASU_BUTTON", false)) {
                bRet = false;
            } else {
                bShowBg = false;
                Utils.putBoolean(mContext, "IS_POP_JIASU_BUTTON", true);
                bRet = true;
            }
        }

        if (mCurrentShow == SHOW_TYPE_CHANGLIANG) {
           if(Utils.getBoolean(mContext, "IS_POP_CHANGLIANG_BUTTON", false)) {
               bRet = false;
           } else {
               bShowBg = false;
               Utils.putBoolean(mContext, "IS_POP_CHANGLIANG_BUTTON", true);
               bRet = true;
           }
        }

        if(mCurrentShow == SHOW_TYPE_BIJIA) {
            bShowBg = false;
            bRet = true;
        }


        if (mCurrentShow == SHOW_TYPE_MINI_WINDOW) {
            bShowBg = false;
            bRet = true;
        }

        Log.d(TAG, "updateShowType mCurrentShow=" + mCurrentShow + ", needPop=" + bRet + ",isClick = " + mIsClicking);
        // The first evaluation after a click returns false and consumes the flag, so the window
        // does not pop straight back after its action.
        if (mIsClicking) {
            mIsClicking = false;
            return false;
        }
        return bRet;
    }

    /**
     * Set by a click and consumed by the next updateShowType call that finds a non-empty stack.
     */
    static boolean mIsClicking = false;

    /**
     * Runs the action for mCurrentShow, removes that type from the stack, then calls
     * FloatingWindowService.showReCmd. SHOW_TYPE_FANYI does nothing but still sets the click flag.
     */
    public static void handleShowTypeClick() {
        Log.d(TAG, "handleShowTypeClick mCurrentShow=" + mCurrentShow);
        mIsClicking = true;
        switch (mCurrentShow) {
            case SHOW_TYPE_FANYI:
                break;
            case SHOW_TYPE_JIASU:
                TrackUtils.sendJiaSuClickTimes();
                startShowJiaSu(false);
                ShortcutUtils.startYiJianJiaSu(MyApplication.getAppContext());
                break;
            case SHOW_TYPE_MINI_WINDOW:
                TrackUtils.sendWeChatTranferClickTimes();
                startShowMiniWin(false);
                ShortcutUtils.startMiniWindow(MyApplication.getAppContext());
                break;
            case SHOW_TYPE_BIJIA:
                Log.d(TAG, "SHOW_TYPE_BIJIA");
                TrackUtils.sendBiJiaClickTimes();
                // The first tap without saved privacy consent opens the privacy dialog instead of
                // sending a request. first_pop_bijia is then cleared, so later taps go straight to
                // the request. Both branches remove SHOW_TYPE_BIJIA from the stack.
                if(Utils.getBoolean(mContext, "first_pop_bijia", true) && !Utils.getBoolean(mContext, "privacy_statement", false)) {
                    startShowBiJia(false);
                    Intent intent = new Intent(mContext, PrivicyDialogActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    Utils.putBoolean(mContext, "first_pop_bijia", false);
                } else {
                    startShowBiJia(false);
                    // The result arrives through mTaobaohandler as a SHOW_RESPONSE message.
                    BiJiaGou.sendRequestWithHttpURLConnection(BiJiaGou.getLastReq(BiJiaGou.SEARCH_STR), mTaobaohandler);
                }
                BiJiaGou.IS_IN_BIJIA = false;
                break;
            case SHOW_TYPE_CHANGLIANG:

                // Acts only while this system setting is nonzero, and a missing setting counts as
                // 1; when the setting is zero the type stays on the stack.
                if (Settings.System.getInt(mContext.getContentResolver(), "zte_float", 1) != 0) {
                    TrackUtils.sendChangliangClickTimes();
                    startShowChangliang(false);
                    final Toast toast = new Toast(mContext);
                    View toastRoot = View.inflate(mContext, R.layout.mytoast, null);
                    // The toast sits 340 px above the bottom edge.
                    toast.setGravity(Gravity.BOTTOM, 0, 340);
                    toast.setView(toastRoot);
                    toast.show();

                    Log.d(TAG, "set keep_screen_on_enabled true");
                    changliang();
                }
                break;
        }
        FloatingWindowService.showReCmd(MyApplication.getAppContext(), FloatingWindowService.class);
        // updateShowType returns early on an empty stack before it reads mIsClicking, so the flag
        // is cleared here instead.
        if (mShowTypeStack.empty())
            mIsClicking = false;
    }

    /**
     * Re-runs show() after SHOW_TIME so the offer is checked against the stack again.
     */
    private Runnable mRunnable = () -> {
        Log.d(TAG, "mRunnable show.");
        show();
    };

    /**
     * The wake lock is created once and reused. Each acquire times out after ONE_HOUR =
     * 3,600,000 ms, one hour. ON_AFTER_RELEASE keeps the screen on briefly after release. It is
     * not reference counted, so a repeat acquire keeps one hold and one release ends it.
     */
    private static void changliang() {
        // PowerManager is fetched lazily and kept in a static field.
        if (mPowerManager == null) {
            mPowerManager = mContext.getSystemService(PowerManager.class);
        }
        if (mWakeLock == null) {
            mWakeLock = mPowerManager.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                            | PowerManager.ON_AFTER_RELEASE,
                    UNDIM_DETECTOR_WAKE_LOCK);
            mWakeLock.setReferenceCounted(false);
        }

        if (mWakeLock != null) {
            mWakeLock.acquire(ShortcutUtils.ONE_HOUR);
        }
    }

    /**
     * Releases the lock only while it is held; after the one-hour timeout the lock is no longer
     * held and nothing happens.
     */
    public static void releaseLock(){
        if (mWakeLock!=null&&mWakeLock.isHeld()){
            mWakeLock.release();
        }
    }

    static PowerManager mPowerManager;
    static PowerManager.WakeLock mWakeLock;
    static final String UNDIM_DETECTOR_WAKE_LOCK = "UndimDetectorWakeLock";

    /**
     * Static so that the static click path can pass it to the request; each new instance replaces
     * it.
     */
    private static Handler mTaobaohandler;

    /**
     * Adds the window, or updates its layout if it is already attached, then schedules mRunnable.
     * If the window is already marked as shown or attached, it hides instead of showing twice.
     * Calling removeCallbacks before postDelayed keeps at most one check pending.
     */
    private void showInner() {
        Log.d(TAG, "showInner.");
        if (mReCmdViewShow || mReCmdAttach) {
            Log.d(TAG, "showInner mReCmdViewShow already show error.");
            hide();
            return;
        }
        initParams();
        initView();
        if (mReCmdView != null) {
            if (!mReCmdView.isAttachedToWindow()) {
                mWm.addView(mReCmdView, mParams);
                mService.updateArrowBg();
                Log.d(TAG, "showInner true.");
            } else {
                mWm.updateViewLayout(mReCmdView, mParams);
                Log.d(TAG, "showInner updateView.");
            }
        } else {
            Log.e(TAG, "showInner mReCmdView is null.");
        }
        mReCmdViewShow = true;
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, SHOW_TIME);

    }

    /**
     * Re-reads the feature preference so a change takes effect on the next call. The window pops
     * only when updateShowType and needShowView both agree; otherwise it hides. updateShowType
     * runs first, so its first-pop flags are written even when needShowView then refuses.
     */
    public void show() {
        bFeatureEnable = Utils.getBoolean(mContext, "zte_float_recmd", true);
        Log.d(TAG, "show.");
        if (updateShowType() && needShowView()) {
            showInner();
        } else {
            hide();
        }
        // The arrow background is refreshed after either path because bShowBg may have changed.
        mService.updateArrowBg();
    }

    /**
     * Sets bShowBg first, so needShowView refuses until updateShowType clears it again. The window
     * is removed only when both shown flags are set.
     */
    public void hide() {
        Log.d(TAG, "hide.");
        bShowBg = true;
        mService.updateArrowBg();
        if (!mReCmdViewShow || !mReCmdAttach) {
            Log.d(TAG, "hide mReCmdViewShow !show error.");
        } else {
            if (mReCmdView != null && mReCmdView.isAttachedToWindow()) {
                mWm.removeView(mReCmdView);
                Log.d(TAG, "hide true.");
            }
            mReCmdViewShow = false;
        }

    }

    /**
     * Text for the current type, or an empty string for SHOW_TYPE_NONE or when the feature is off.
     */
    private String getShowStr() {
        return getShowType() == SHOW_TYPE_FANYI ? mContext.getString(R.string.recmd_fanyi)
                : (getShowType() == SHOW_TYPE_JIASU ? mContext.getString(R.string.sc_yjjs)
                : (getShowType() == SHOW_TYPE_MINI_WINDOW ? mContext.getString(R.string.recmd_xgxc)
                : (getShowType() == SHOW_TYPE_BIJIA ? mContext.getString(R.string.bijia)
                : (getShowType() == SHOW_TYPE_CHANGLIANG ? mContext.getString(R.string.changliang)
                : "" ))));
    }

    public static int getShowType() {
        if (!bFeatureEnable) {
            Log.d(TAG, "getShowType SHOW_TYPE_NONE");
            return SHOW_TYPE_NONE;
        }
        Log.d(TAG, "getShowType mCurrentShow=" + mCurrentShow);
        return mCurrentShow;
    }

    /**
     * Checks in this order: the feature is on, the floating window is shown and not in move mode,
     * the stack is not empty, and bShowBg is cleared.
     */
    public boolean needShowView() {
        if (!bFeatureEnable) {
            Log.d(TAG, "needShowView false !bFeatureEnable");
            return false;
        }
        if (!FloatingWindowService.mFloatWindowShow || mService.bMoveMode) {
            Log.d(TAG, "needShowView false !mFloatWindowShow or bMoveMode");
            return false;
        }

        if (mShowTypeStack.size() == 0) {
            return false;
        }
        if (bShowBg) {
            Log.d(TAG, "needShowView false bShowBg");
            return false;
        }
        Log.d(TAG, "needShowView true.");
        return true;
    }

    /**
     * With bAdd true the type moves to the top and keeps a single entry; with false it is removed.
     * For example, a stack of JIASU then BIJIA becomes BIJIA then JIASU after
     * startShowJiaSu(true), so JIASU is offered next. The other startShow methods work the same
     * way.
     */
    public static void startShowJiaSu(boolean bAdd) {
        Integer type = SHOW_TYPE_JIASU;
        if (bAdd) {
            if (mShowTypeStack.indexOf(type) != -1) {
                // An int index is passed, so this is remove by index; passing the Integer itself
                // would call remove(Object) instead.
                mShowTypeStack.remove(mShowTypeStack.indexOf(type));
            }
            mShowTypeStack.push(type);
        } else {
            if (mShowTypeStack.indexOf(type) != -1) {
                mShowTypeStack.remove(mShowTypeStack.indexOf(type));
            }
        }
        // Resets mCurrentShow only when the stack is empty; otherwise it keeps its value until
        // updateShowType reads the new top.
        updateShowTypeWhenStackEmpty();
        Log.d(TAG, "startShowJiaSu " + bAdd);
    }

    /**
     * Drops every pending type and asks the service to clear the arrow.
     */
    public static void clearStack() {
        mShowTypeStack.clear();
        mCurrentShow = SHOW_TYPE_NONE;
        FloatingWindowService.clearArrow(mContext, FloatingWindowService.class);
    }

    private static void updateShowTypeWhenStackEmpty() {
        if (mShowTypeStack.empty()) {
            mCurrentShow = SHOW_TYPE_NONE;
        }
    }

    public static void startShowMiniWin(boolean bAdd) {
        Log.d(TAG, "startShowMiniWin " + bAdd);
        Integer type = SHOW_TYPE_MINI_WINDOW;
        if (bAdd) {
            if (mShowTypeStack.indexOf(type) != -1) {
                mShowTypeStack.remove(mShowTypeStack.indexOf(type));
            }
            mShowTypeStack.push(type);
        } else {
            if (mShowTypeStack.indexOf(type) != -1) {
                mShowTypeStack.remove(mShowTypeStack.indexOf(type));
            }
        }
        updateShowTypeWhenStackEmpty();
    }

    public static void startShowBiJia(boolean bAdd) {
        Integer type = SHOW_TYPE_BIJIA;
        if (bAdd) {
            if (mShowTypeStack.indexOf(type) != -1) {
                mShowTypeStack.remove(mShowTypeStack.indexOf(type));
            }
            mShowTypeStack.push(type);
        } else {
            if (mShowTypeStack.indexOf(type) != -1) {
                mShowTypeStack.remove(mShowTypeStack.indexOf(type));
            }
        }
        updateShowTypeWhenStackEmpty();
        Log.d(TAG, "startShowBiJia " + bAdd);
    }

    public static void startShowChangliang(boolean bAdd) {
        Integer type = SHOW_TYPE_CHANGLIANG;
        if (bAdd) {
            if (mShowTypeStack.indexOf(type) != -1) {
                mShowTypeStack.remove(mShowTypeStack.indexOf(type));
            }
            mShowTypeStack.push(type);
        } else {
            if (mShowTypeStack.indexOf(type) != -1) {
                mShowTypeStack.remove(mShowTypeStack.indexOf(type));
            }
        }
        updateShowTypeWhenStackEmpty();
        Log.d(TAG, "startShowChangliang " + bAdd);
    }
}
