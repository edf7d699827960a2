// Stand-in for the device's activityevent system service interface: the app adds a callback
// that is told which package and activity come to the foreground.
package com.talletia.activityevent;

interface IActivityEventsServer {
    void addCallBack(String pkg, IBinder callback, int events);
}
