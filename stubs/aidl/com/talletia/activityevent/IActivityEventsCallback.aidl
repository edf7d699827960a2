// Stand-in for the callback interface of the device's activityevent system service.
package com.talletia.activityevent;

oneway interface IActivityEventsCallback {
    void notifiyActivityEvent(int type, String pkg, String cmp, String extra);
}
