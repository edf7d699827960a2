package com.talletia.floatassist.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Page indicator: one dot per marker, centred in a row. The dot of the active page is filled and
 * slides towards the next page as the pager is dragged; the others are drawn by their CircleType.
 */
public class DotsPageIndicatorZTE extends View {
    public enum CircleType {
        SOLID, HOLLOW
    }

    public static class PageMarkerResources {
        final CircleType mType;

        public PageMarkerResources(CircleType type) {
            mType = type;
        }
    }

    private final List<PageMarkerResources> mMarkers = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mPageCount;
    private int mPageWidth;
    private int mActive;
    private float mOffset;

    public DotsPageIndicatorZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void removeAllMarkers(boolean allowAnimations) {
        mMarkers.clear();
        mActive = 0;
        mOffset = 0;
        invalidate();
    }

    public void addMarkers(ArrayList<PageMarkerResources> markers, boolean allowAnimations) {
        mMarkers.addAll(markers);
        invalidate();
    }

    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
    }

    public void setPageWidth(int pageWidth) {
        mPageWidth = pageWidth;
    }

    public void setActiveMarker(int index) {
        mActive = Math.max(0, Math.min(index, mPageCount - 1));
        invalidate();
    }

    /**
     * position is the page on the left of the drag and offsetPixels how far it has moved out.
     */
    public void moveByTouch(boolean touching, int offsetPixels, int position) {
        setActiveMarker(position);
        mOffset = touching && mPageWidth > 0 ? (float) offsetPixels / mPageWidth : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = 3 * getResources().getDisplayMetrics().density;
        float gap = radius * 4;
        float left = (getWidth() - gap * (mMarkers.size() - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < mMarkers.size(); i++) {
            if (i != mActive) {
                mPaint.setStyle(mMarkers.get(i).mType == CircleType.HOLLOW
                        ? Paint.Style.STROKE : Paint.Style.FILL);
                canvas.drawCircle(left + gap * i, y, radius, mPaint);
            }
        }
        if (mActive < mMarkers.size()) {
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(left + gap * (mActive + mOffset), y, radius, mPaint);
        }
    }
}
