package com.talletia.mifavor.androidx.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the maker's widget SDK list: the androidx RecyclerView, whose spring effect is
 * the overscroll glow.
 */
public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {
    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUseSpring(boolean use) {
        setOverScrollMode(use ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }
}
