/*
 * Root layout of the floating arrow. It keeps a system gesture exclusion area in step with its
 * layout and reports attach and detach to FloatingWindowService through a static flag.
 * Configuration changes are forced back to a font scale of 1.0 and the default display density
 * before they are applied, and then the service is asked to refresh the arrow.
 */
package com.talletia.floatassist;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.talletia.floatassist.util.Utils;

import java.util.Collections;
import java.util.List;

public class FloatingWindowArrowButton extends LinearLayout  {
    private static final String TAG = "ZTE_FLOAT_" + FloatingWindowArrowButton.class.getSimpleName();
    /**
     * A single Rect shared by every instance and rewritten on each layout.
     */
    private static final List<Rect> GESTURE_EXCLUSION_RECT = Collections.singletonList(new Rect());

    public FloatingWindowArrowButton(Context context) {
        super(context);
        Utils.setDefaultDisplay(context);
    }

    public FloatingWindowArrowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Utils.setDefaultDisplay(context);
    }

    public FloatingWindowArrowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Utils.setDefaultDisplay(context);
    }

    public FloatingWindowArrowButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int sH = Utils.getScreenHeightPx(getContext());
        int sW = Utils.getScreenWidthPx(getContext());
        // The area spans from 0,0 to r+20 by b; for a view laid out with l=0 and r=100 it reaches
        // 120 px, 20 px past the right edge.
        GESTURE_EXCLUSION_RECT.get(0).set(0,0,r+20,b);
        Log.w(TAG,"onLayout setSystemGestureExclusionRects l="+l+", t="+t+" r="+r+" b="+b+" w="+sW+" h="+sH);
        setSystemGestureExclusionRects(GESTURE_EXCLUSION_RECT);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FloatingWindowService.mFloatWindowButtonAttach = true;
        Log.d(TAG, "onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FloatingWindowService.mFloatWindowButtonAttach = false;
        Log.d(TAG, "on Detached From Window out.");
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged in densityDpi=" + newConfig.densityDpi + ", fontScale=" + newConfig.fontScale);
        // The incoming Configuration is changed in place before the superclass sees it.
        newConfig.fontScale = 1.0f;
        newConfig.densityDpi = Utils.getDefaultDisplayDensity();
        super.onConfigurationChanged(newConfig);
        FloatingWindowService.arrowRefresh(getContext(), FloatingWindowService.class);
    }
}
