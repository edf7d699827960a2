package com.talletia.activityevent;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's activityevent system service: keeps the callbacks apps add and tells
 * each of them which package and activity came to the foreground.
 */
public class ActivityEventsServer extends IActivityEventsServer.Stub {
    private final List<IActivityEventsCallback> mCallbacks = new ArrayList<>();

    @Override
    public void addCallBack(String pkg, IBinder callback, int events) {
        mCallbacks.add(IActivityEventsCallback.Stub.asInterface(callback));
    }

    /** An activity cmp of package pkg came to the foreground. */
    public void notifyActivityEvent(int type, String pkg, String cmp, String extra) throws RemoteException {
        for (IActivityEventsCallback callback : mCallbacks) {
            callback.notifiyActivityEvent(type, pkg, cmp, extra);
        }
    }
}
