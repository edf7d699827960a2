/*
 * Acts as a LinearLayout whose attach and detach set the static flag
 * FloatingAiRecommand.mReCmdAttach. Each constructor calls Utils.setDefaultDisplay before any
 * configuration change can arrive. On a configuration change the font scale and density are fixed
 * before the change passes on, so this view hierarchy ignores system font-size and display-size
 * settings.
 */
package com.talletia.floatassist;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.talletia.floatassist.util.Utils;

public class FloatingAiRecmdBtn extends LinearLayout {
    private static final String TAG = "ZTE_FLOAT_" + FloatingAiRecmdBtn.class.getSimpleName();

    public FloatingAiRecmdBtn(Context context) {
        super(context);
        Utils.setDefaultDisplay(context);
    }

    public FloatingAiRecmdBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        Utils.setDefaultDisplay(context);
    }

    public FloatingAiRecmdBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Utils.setDefaultDisplay(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag is static, so any code reading it sees only the most recent attach or detach
        // among all instances.
        FloatingAiRecommand.mReCmdAttach = true;
        Log.d(TAG, "onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FloatingAiRecommand.mReCmdAttach = false;
        Log.d(TAG, "onDetachedFromWindow.");
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged cfg=" + newConfig);
        // Changes the Configuration object that was passed in, before super handles it, so the
        // standard font scale of 1.0 and the density from Utils.getDefaultDisplayDensity are what
        // this view receives.
        newConfig.fontScale = 1.0f;
        newConfig.densityDpi = Utils.getDefaultDisplayDensity();

        super.onConfigurationChanged(newConfig);
    }
}
