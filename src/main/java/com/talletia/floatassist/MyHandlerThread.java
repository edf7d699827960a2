/*
 * Lazily creates and starts one HandlerThread named FloatHandlerThread on the first getThread
 * call, then returns that same thread afterwards.
 */
package com.talletia.floatassist;

import android.os.HandlerThread;

public class MyHandlerThread {
    private static HandlerThread mHandlerThread;
    private static final String TAG = "ZTE_FLOAT_"+MyHandlerThread.class.getSimpleName();
    public static HandlerThread getThread(){
        if(mHandlerThread == null) {
            mHandlerThread = new HandlerThread("FloatHandlerThread");
            mHandlerThread.start();
        }
        return mHandlerThread;
    }
}
