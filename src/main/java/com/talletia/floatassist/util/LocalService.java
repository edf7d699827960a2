package com.talletia.floatassist.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keep-alive service of the app's main process, started and stopped by Utils.keepAlive. It is
 * sticky, so the system restarts it, and the process with it, after a kill.
 */
public class LocalService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
