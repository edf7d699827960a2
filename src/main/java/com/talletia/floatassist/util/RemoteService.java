package com.talletia.floatassist.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keep-alive service in the :remoteservice process (see Utils.keepAlive and
 * Utils.isFuncShowThread). It is sticky, so the system restarts it after a kill.
 */
public class RemoteService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
