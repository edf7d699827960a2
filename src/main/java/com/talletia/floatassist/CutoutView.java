/*
 * Acts as an empty layout container that logs when it is attached and detached. After each layout
 * pass it hands the current root window insets to Utils.getCutout.
 */
package com.talletia.floatassist;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.talletia.floatassist.util.Utils;

/**
 * Empty view that refreshes the cached display cutout on every layout pass
 * and does not consume touch events.
 */
public class CutoutView extends LinearLayout {
    private final static String TAG = CutoutView.class.getSimpleName();

    public CutoutView(Context context) {
        super(context);
    }

    public CutoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CutoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // This runs after super.onLayout, so each new layout, such as after a rotation, passes
        // fresh insets to Utils.
        Utils.getCutout(getRootWindowInsets());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "on Detached From Window out.");
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false means this view never claims a gesture, so the touch goes back to its
        // parent and later events of that gesture are not sent here.
        return false;
    }
}
