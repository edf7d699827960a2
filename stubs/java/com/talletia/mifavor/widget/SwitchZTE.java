package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * Stand-in for the maker's widget SDK switch: a plain Switch.
 */
public class SwitchZTE extends Switch {
    public SwitchZTE(Context context) {
        super(context);
    }

    public SwitchZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
