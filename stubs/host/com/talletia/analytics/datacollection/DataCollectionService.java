package com.talletia.analytics.datacollection;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's analytics service: a Messenger service that keeps the event bundles
 * it receives.
 */
public class DataCollectionService extends Service {
    private final List<Bundle> mEvents = new ArrayList<>();
    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
        mEvents.add(msg.getData());
        return true;
    }));

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    public List<Bundle> getEvents() {
        return mEvents;
    }
}
