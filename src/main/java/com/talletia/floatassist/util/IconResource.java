package com.talletia.floatassist.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Draws the icons that change with the date.
 */
public class IconResource {
    private static IconResource sInstance;
    private final Context mContext;
    private Bitmap mCalendarIcon;
    private int mCalendarDay = -1;

    private IconResource(Context context) {
        mContext = context;
    }

    public static synchronized IconResource getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IconResource(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The calendar icon for today: the weekday above the day of the month on a white tile. It is
     * drawn again when the day has changed or force is set; otherwise the last one is returned.
     */
    public Bitmap updateCalendarIcon(boolean force) {
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
        if (!force && mCalendarIcon != null && day == mCalendarDay) {
            return mCalendarIcon;
        }
        int size = mContext.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(0, 0, size, size, size / 5f, size / 5f, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.RED);
        paint.setTextSize(size * 0.2f);
        canvas.drawText(new SimpleDateFormat("EEE", Locale.getDefault()).format(now.getTime()),
                size / 2f, size * 0.3f, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(size * 0.45f);
        canvas.drawText(String.valueOf(now.get(Calendar.DAY_OF_MONTH)), size / 2f, size * 0.8f, paint);
        mCalendarIcon = icon;
        mCalendarDay = day;
        return icon;
    }
}
