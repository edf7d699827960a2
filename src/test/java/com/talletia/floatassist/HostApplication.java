package com.talletia.floatassist;

/**
 * MyApplication with the host's part first: the device state a test sets up (apps installed,
 * services registered) is in place before the app starts, as on a device.
 */
public class HostApplication extends MyApplication {
    @Override
    public void onCreate() {
        Host.beforeAppStart(this);
        super.onCreate();
    }
}
