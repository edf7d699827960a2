package com.talletia.analytics;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class provides all the options to record a certain track event.
 * Event can be tracked simply by calling sendEvent with an event bundle.
 */
public class ZteTrackManager {
    /**
     * Logs go through ZLog, which prints only when this flag is true, so all tracking logs are
     * silent.
     */
    private static final String TAG = "ZteTrackManager";
    private static final boolean DEBUG = false;
    private static final String PKG = "com.talletia.analytics";
    private static final String CLS = "com.talletia.analytics.datacollection.DataCollectionService";

    /**
     * The track manager doesn't unbind the track service after every event.
     * After {@link #TIMEOUT} without new events, trackThread unbinds the track service.
     */
    private static final long TIMEOUT = 20 * 1000; // 20 seconds.

    /**
     * Retrieve the feature disable or enable property.
     */
    private static final boolean ENABLE =
            getBoolean("ZTE_FEATURE_MINDSYNC_ANALYTICS", false);

    /**
     * The tracking thread doubles as the lock for mService and isConn. The connection callbacks
     * notify on it to wake a sender waiting in sendToService.
     */
    static HandlerThread sTrackThread = null;
    static TrackHandler sTrackHandler = null;

    private Context mContext;
    private Messenger mService;
    private boolean isConn;

    /**
     * ServiceConnection callbacks arrive on the main thread, not the tracking thread. Every change
     * to the connection state is made under the sTrackThread lock.
     */
    private ServiceConnection mConn = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            ZLog.d(TAG, "onServiceConnected " + name);
            synchronized (sTrackThread) {
                mService = new Messenger(service);
                isConn = true;
                sTrackThread.notify();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            ZLog.d(TAG, "onServiceDisconnected " + name);
            synchronized (sTrackThread) {
                mService = null;
                isConn = false;
                sTrackThread.notify();
            }
        }
    };

    /**
     * This class keeps the singleton
     */
    private static class ZteTrackManagerInstance {
        /**
         * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
         * initialisation makes that creation happen once.
         */
        private static final ZteTrackManager INSTANCE = new ZteTrackManager();
    }

    private ZteTrackManager() {
    }

    /**
     * The only method to get singleton instance of ZteTrackManager, be sure
     * to pass context using {@link #init(Context)}.
     * @return The singleton instance.
     */
    public static ZteTrackManager getInstance() {
        return ZteTrackManagerInstance.INSTANCE;
    }

    private boolean bindServiceInvoked() {
        ZLog.d(TAG, "bindServiceInvoked");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(PKG, CLS));
        if (mContext != null) {
            return mContext.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
        }
        return false;
    }

    /**
     * State is cleared under the lock, but unbindService is called outside it. When no connection
     * was ever reported, this returns without unbinding.
     */
    private void unbindServiceInvoked() {
        ZLog.d(TAG, "unbindServiceInvoked");
        synchronized (sTrackThread) {
            if (isConn) {
                mService = null;
                isConn = false;
            } else {
                return;
            }
        }

        if (mContext != null) {
            mContext.unbindService(mConn);
        }
    }

    /**
     * Runs on the tracking thread, so blocking here never stalls callers of sendEvent. If the
     * service still isn't connected after waking, the event is dropped, not retried.
     */
    private void sendToService(Message msg) {
        ZLog.d(TAG, "sendToService");
        if (ActivityManager.isUserAMonkey()) {
            ZLog.d(TAG, "isUserAMonkey, not sendToService");
            return;
        }

        try {
            synchronized (sTrackThread) {
                if (!isConn || mService == null) {
                    ZLog.d(TAG, "need bindServiceInvoked");
                    // wait releases the lock so onServiceConnected or onServiceDisconnected can
                    // take it and notify. Either callback wakes this thread, so the state is
                    // checked again below. A refused bind brings no callback, so there is no
                    // wait, and no callback within TIMEOUT ends the wait too.
                    if (bindServiceInvoked()) {
                        sTrackThread.wait(TIMEOUT);
                    }
                }
                if (isConn && mService != null) {
                    ZLog.d(TAG, "sendToService " + msg.getData());
                    mService.send(msg);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    static class ZLog {
        static void d(String tag, String msg) {
            if (DEBUG) {
                Log.d(tag, msg);
            }
        }
    }

    /**
     * Reads the flag by reflection. When the class or method is missing, or the call fails,
     * defaultValue is returned. The target is static, so the receiver passed to invoke is ignored.
     */
    private static boolean getBoolean(String control, boolean defaultValue)
            throws IllegalArgumentException {
        try {
            Class<?> featureClass = Class.forName("com.talletia.feature.Feature");
            Method getBoolean = featureClass.getDeclaredMethod("getBoolean",
                    new Class[] { String.class, boolean.class });
            getBoolean.setAccessible(true);
            return (Boolean) getBoolean.invoke(featureClass, control, defaultValue);
        } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException
                | ClassNotFoundException e) {
            ZLog.d(TAG, "Failed to invoke FeatureClass.getBoolean()" + e);
            return defaultValue;
        }
    }

    final class TrackHandler extends Handler {
        static final int TRACK_EVENT_MSG = 1;
        static final int UNBIND_SERVICE_MSG = 2;

        public TrackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            ZLog.d(TAG, "handleMessage " + msg.what);
            switch (msg.what) {
                case TRACK_EVENT_MSG:
                    sendToService(msg);
                    break;
                case UNBIND_SERVICE_MSG:
                    unbindServiceInvoked();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Initializes ZteTrackManager with a context.
     * @param context the context used to bind the track service.
     */
    public void init(Context context) {
        ZLog.d(TAG, "init");

        if (!ENABLE) {
            ZLog.d(TAG, "ZTE_FEATURE_ANALYTICS is false, init return.");
            return;
        }

        mContext = context;

        // The thread and handler are created once and shared. Later init calls only replace the
        // context used to bind.
        if (sTrackHandler == null) {
            // use background priority for the tracking thread
            sTrackThread = new HandlerThread("ZteTrackEvent",
                    Process.THREAD_PRIORITY_BACKGROUND);
            sTrackThread.start();
            sTrackHandler = new TrackHandler(sTrackThread.getLooper());
        }
    }

    /**
     * Send the event to tracking manager service and handle track in async.
     * @param bundle the event to be transferred to tracking manager service.
     */
    public void sendEvent(Bundle bundle) {
        ZLog.d(TAG, "sendEvent " + bundle.toString());
        // ENABLE is read once at class load. When it is false, init never creates the handler
        // either.
        if (!ENABLE) {
            ZLog.d(TAG, "ZTE_FEATURE_ANALYTICS is false, sendEvent return.");
            return;
        }

        if (sTrackHandler == null) {
            ZLog.d(TAG, "sTrackHandler is null , can not sendEvent");
            return;
        }
        // Dropping the pending unbind and posting a new one restarts the idle timer. Example:
        // events at 0 s and 15 s lead to an unbind at 35 s. The handler runs messages in order, so
        // the unbind always comes after the last event.
        sTrackHandler.removeMessages(TrackHandler.UNBIND_SERVICE_MSG);
        Message msg = sTrackHandler.obtainMessage(TrackHandler.TRACK_EVENT_MSG);
        msg.setData(bundle);
        sTrackHandler.sendMessage(msg);
        msg = sTrackHandler.obtainMessage(TrackHandler.UNBIND_SERVICE_MSG);
        sTrackHandler.sendMessageDelayed(msg, TIMEOUT);
    }
}
