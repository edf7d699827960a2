/*
 * Builds a blurred, optionally cropped and round-cornered drawable from a capture of the default
 * display, and judges whether a color is light. getBgBlur drives the pipeline: takeScreenshot
 * grabs the display, capture copies it into a mutable ARGB_8888 bitmap, scaleBitmap shrinks it to
 * a tenth, FastBlur.doBlur blurs the small image, cut crops it and getShaderBitmap rounds its
 * corners. Each step creates a new bitmap and recycles its input right after, so no intermediate
 * outlives the step that replaces it. saveBitmap writes a bitmap as PNG into the app's files
 * directory and only logs failures.
 */
package com.talletia.floatassist.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;
import android.view.WindowManagerGlobal;
import android.window.ScreenCapture;

import androidx.core.graphics.ColorUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 屏幕工具类
 */
public class ScrnUtil {
    private static final String TAG = "ZTE_FLOAT_" + ScrnUtil.class.getSimpleName();

    // 模糊值，越大越模糊
    private static final int BLUR_VAL = 20;

    // 图片scale，越小越模糊
    private static final float SCALE_MAX = 10F;
    private static final float SCALE_MIN = 0.1F;

    /**
     * Corner radius in pixels for getShaderBitmap; it is applied after the tenfold shrink, so it
     * is measured on the reduced bitmap, not on the screen.
     */
    private static final int RADIUS_VAL = 40;

    /**
     * Captures the default display through the window manager. Returns null when the capture or
     * its bitmap conversion yields nothing. setHasAlpha(false) lets later drawing treat every
     * pixel as opaque.
     */
    private static Bitmap takeScreenshot() {
        Log.d(TAG, "takeScreenshot");
        ScreenCapture.SynchronousScreenCaptureListener captureListener
                = ScreenCapture.createSyncCaptureListener();
        try {
            WindowManagerGlobal.getWindowManagerService()
                    .captureDisplay(Display.DEFAULT_DISPLAY, null, captureListener);
        } catch (RemoteException e) {
            // A failed call is only logged; control still reaches getBuffer, and the null checks
            // below decide the result.
            Log.e(TAG, "takeScreenshot e=" + e);
        }
          ScreenCapture.ScreenshotHardwareBuffer screenshotBuffer
                = captureListener.getBuffer();
        Bitmap bitmap = screenshotBuffer == null ? null : screenshotBuffer.asBitmap();
        if (bitmap == null) {
            Log.d(TAG, "takeScreenshot null");
            return null;
        }
        bitmap.setHasAlpha(false);

        return bitmap;
    }

    /**
     * Returns a mutable ARGB_8888 copy of the screenshot, or null when the capture gave no bitmap.
     */
    private static Bitmap capture(Context context) {
        Log.d(TAG, "capture start");
        Bitmap srcImg =  takeScreenshot();
        if (srcImg == null) {
            Log.e(TAG, "capture null.");
            return null;
        }
        Bitmap bmp = srcImg.copy(Bitmap.Config.ARGB_8888, true);
        // The source is recycled as soon as the copy exists, since only the copy leaves this
        // method.
        srcImg.recycle();
        return bmp;
    }

    /**
     * Writes mb as PNG to the files directory under filename, truncating any existing file of that
     * name. PNG is lossless, so the quality value 50 does not change the output. Exceptions are
     * logged and swallowed, so callers cannot tell whether the write succeeded.
     */
    private static void saveBitmap(Context context, Bitmap mb, String filename) {
        Log.d(TAG, "saveBitmap start");
        String path = context.getFilesDir() + File.separator + filename;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            mb.compress(Bitmap.CompressFormat.PNG, 50, out);
            out.close();
        } catch (Exception e) {
            Log.e(TAG, "saveBitmap e=" + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e2) {
                    Log.e(TAG, "saveBitmap e2=" + e2);
                }
            }
        }
    }

    /**
     * Scales both axes by rate with filtering on, so the result is about width*rate by
     * height*rate, e.g. 1080x2400 at SCALE_MIN gives 108x240.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, float rate) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(rate, rate);

        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Crops in origin's own coordinates; rect must lie inside origin's bounds, otherwise
     * Bitmap.createBitmap throws IllegalArgumentException.
     */
    private static Bitmap cut(Bitmap origin, Rect rect) {
        return Bitmap.createBitmap(origin, rect.left, rect.top,
                rect.right - rect.left, rect.bottom - rect.top);
    }

    /**
     * Paints bitmap into a new transparent ARGB_8888 bitmap of the same size by filling a round
     * rect of corner radius r through a BitmapShader, so pixels outside the rounded corners stay
     * transparent. bw insets the rect on every side and, when positive, outlines it with a green
     * stroke bw wide; with bw 0 the rect spans the whole bitmap. Returns null for a null input.
     */
    private static Bitmap getShaderBitmap(Bitmap bitmap, int r, int bw) {
        if(bitmap==null){
            return null;
        }
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();
        Bitmap outBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(outBitmap);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rectF = new RectF(bw, bw, w - bw, h - bw);
        c.drawRoundRect(rectF, r, r, p);
        if(bw>0){
            Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG);
            p1.setColor(Color.GREEN);
            p1.setStyle(Paint.Style.STROKE);
            p1.setStrokeWidth(bw);
            c.drawRoundRect(rectF, r, r, p1);
        }
        return outBitmap;
    }

    /**
     * 根据rgb 取底色亮暗
     *
     * @return 如果是浅色返回true 否则返回false
     */
    public static boolean getLightOrNot(int rgb) {
        Log.d(TAG, "rr =" + rgb);
        double luminance = 0;
        try {
            // Integer.toHexString drops leading zeros, so an opaque color such as 0xFF336699
            // becomes "ff336699" and removing two digits leaves "#336699" without alpha. With an
            // alpha byte below 0x10 the string is shorter, parseColor throws and the catch returns
            // false.
            String valueHex = Integer.toHexString(rgb);
            String color00 = "#" + valueHex.substring(2, valueHex.length());
            int realColor = Color.parseColor(color00);
            luminance = ColorUtils.calculateLuminance(realColor);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // calculateLuminance gives relative luminance from 0 for black to 1 for white; 0.5 or more
        // counts as light, e.g. white gives 1.0 and true, black 0.0 and false.
        return luminance >= 0.5;
    }

    /**
     * 获取模糊背景
     */
    public static BitmapDrawable getBgBlur(Context context, Rect rect,boolean isRound) {

        long capT = System.currentTimeMillis();
        Bitmap bitmapTmp = capture(context);
        Log.d(TAG, "getBlur capture time=" + (System.currentTimeMillis() - capT));
        long scaleT = System.currentTimeMillis();
        // A failed capture ends the pipeline with null before any scaling.
        if (bitmapTmp == null) {
            return null;
        }
        // Shrinking first means the blur works on about a hundredth of the pixels, e.g. 1080x2400
        // becomes 108x240.
        Bitmap bitmapTmp1 = scaleBitmap(bitmapTmp, SCALE_MIN);
        bitmapTmp.recycle();
        bitmapTmp = bitmapTmp1;
        Log.d(TAG, "getBlur scaleBitmap time=" + (System.currentTimeMillis() - scaleT));
        long blurT = System.currentTimeMillis();
        bitmapTmp1 = FastBlur.doBlur(bitmapTmp, BLUR_VAL, false);
        // From here bitmapTmp1 holds the current image, and each later step replaces it and
        // recycles the previous one.
        bitmapTmp.recycle();
        Log.d(TAG, "getBlur doBlur time=" + (System.currentTimeMillis() - blurT));
        long scaleT1 = System.currentTimeMillis();
        Log.d(TAG, "getBlur scaleBitmap time=" + (System.currentTimeMillis() - scaleT1));
        long cutT = System.currentTimeMillis();
        // rect is applied to the blurred bitmap, which derives from the tenth-scale capture, so
        // its coordinates are in that reduced space and must fit inside it, not in screen pixels.
        if (rect != null) {
            bitmapTmp = cut(bitmapTmp1, rect);
            bitmapTmp1.recycle();
            bitmapTmp1 = bitmapTmp;
            Log.d(TAG, "getBlur cut " + rect + " time=" + (System.currentTimeMillis() - cutT));
            cutT = System.currentTimeMillis();
        }
        if(isRound){
            // bw 0 gives rounded corners with no border.
            bitmapTmp = getShaderBitmap(bitmapTmp1,RADIUS_VAL,0);
            bitmapTmp1.recycle();
            bitmapTmp1 = bitmapTmp;
            Log.d(TAG, "getBlur getShaderBitmap time=" + (System.currentTimeMillis() - cutT));
            cutT = System.currentTimeMillis();
        }
        Utils.Logd(TAG, "getBlur saveBitmap time=" + (System.currentTimeMillis() - cutT));
        // The final bitmap is not recycled here; the returned drawable keeps using it.
        return new BitmapDrawable(context.getResources(), bitmapTmp1);
    }

}
