package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Stand-in for the maker's widget SDK seek bar: a SeekBar with a range and a float progress.
 */
public class ColorSeekBarZTE extends SeekBar {
    public ColorSeekBarZTE(Context context) {
        super(context);
    }

    public ColorSeekBarZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRange(int min, int max) {
        setMin(min);
        setMax(max);
    }

    public void setProgress(float progress) {
        setProgress(Math.round(progress));
    }
}
