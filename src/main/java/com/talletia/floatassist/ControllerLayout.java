/*
 * Root view of the floating controller, a focusable FrameLayout that passes back presses to
 * Controller, turns springs on when a touch is released, and hides the controller while showing
 * FloatingWindowService when a touch reaches this layout's own onTouchEvent. It records its attach
 * state in Controller.mControllerLayoutAttach and keeps the orientation in a static flag. Each
 * configuration change is pinned to font scale 1.0 and the default display density before children
 * see it.
 */
package com.talletia.floatassist;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.talletia.floatassist.util.Utils;

public class ControllerLayout extends FrameLayout {
    private static final String TAG = "ZTE_FLOAT_" + ControllerLayout.class.getSimpleName();
    /**
     * Static, so every instance shares it; initParams and onConfigurationChanged both write it.
     */
    private static boolean mIsLandscape = false;
    private boolean mIsNeedExit = false;

    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    public ControllerLayout(Context context) {
        super(context);
        initParams(context);
    }

    public ControllerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams(context);
    }

    public ControllerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParams(context);
    }

    public ControllerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initParams(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN triggers back, so one press calls it once rather than again on release;
        // the event still goes on to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    Controller.back(getContext());
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked before children get the event, so any touch release anywhere in the tree
        // re-enables springs.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            Controller.useSpring(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged newConfig=" + newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mIsLandscape = false;
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsLandscape = true;
        } else {
            Log.w(TAG, "other orientation.");
        }

        // The passed configuration is changed in place before super, so children get a fixed text
        // scale and density whatever the user settings are.
        newConfig.fontScale = 1.0f;
        newConfig.densityDpi = Utils.getDefaultDisplayDensity();
        Log.d(TAG, "onConfigurationChanged out densityDpi = " + newConfig.densityDpi
                + ", fontScale = " + newConfig.fontScale + ",mIsLandscape =" + mIsLandscape);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reached only when no child consumed the touch, i.e. a touch outside the controls; exit()
        // itself does nothing unless attached and not in edit mode.
        exit();
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Controller.mControllerLayoutAttach = true;
        Log.d(TAG, "onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Controller.mControllerLayoutAttach = false;
        Log.d(TAG, "on Detached From Window out.");
    }

    private void initParams(Context context) {
        Utils.setDefaultDisplay(context);
        Configuration conf = context.getResources().getConfiguration();
        // Orientations other than landscape or portrait leave the shared flag as it was.
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsLandscape = true;
        } else if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mIsLandscape = false;
        }
        mScreenWidth = Utils.getScreenWidthPx(context);
        mScreenHeight = Utils.getScreenHeightPx(context);
        // Lets the layout take focus in touch mode so key events such as back reach
        // dispatchKeyEvent.
        setFocusableInTouchMode(true);
        Log.d(TAG, "initParams mConfiguration=" + conf);
    }

    private void exit() {
        // In edit mode the controller stays open.
        if (isAttachedToWindow() && !Controller.isEditMode()) {
            Controller.hide(getContext());
            FloatingWindowService.show(MyApplication.getAppContext(), FloatingWindowService.class);
            Log.d(TAG, "exit");
        }
    }
}
