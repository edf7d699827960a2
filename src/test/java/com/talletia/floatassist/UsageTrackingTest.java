/*
 * Checks that tracking calls through TrackUtils reach an analytics service the app binds to. A
 * static block switches the analytics feature on before any test loads the app. The first test
 * builds DataCollectionService, registers its binder with Robolectric for the analytics component
 * and waits until both events arrive. The second makes the bind fail and waits until the tracking
 * handler has no message 1 left.
 */
package com.talletia.floatassist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.talletia.analytics.ZteTrackManager;
import com.talletia.analytics.datacollection.DataCollectionService;
import com.talletia.feature.Feature;
import com.talletia.floatassist.util.TrackUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

/** Job 17 on a device with the analytics feature (ZTE_FEATURE_MINDSYNC_ANALYTICS). */
@LazyApplication(LazyApplication.LazyLoad.ON)
@RunWith(RobolectricTestRunner.class)
public class UsageTrackingTest {
    static {
        // the device's feature list, in place before the app reads it
        Feature.setBoolean("ZTE_FEATURE_MINDSYNC_ANALYTICS", true);
    }

    @Rule
    public final Host mHost = new Host();

    /**
     * The component the app binds to; the shadow answers bindService for this name only after the
     * binder is registered below.
     */
    private static final ComponentName ANALYTICS = new ComponentName("com.talletia.analytics",
            "com.talletia.analytics.datacollection.DataCollectionService");

    @Test
    public void trackingEventsReachTheAnalyticsService() throws Exception {
        MyApplication app = Host.startApp();
        DataCollectionService analytics = Robolectric.buildService(DataCollectionService.class).create().get();
        // The binder from onBind is registered for ANALYTICS, so the app's bindService connects to
        // this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(ANALYTICS,
                Host.remote(analytics.onBind(new Intent().setComponent(ANALYTICS))));

        TrackUtils.sendIndicateTrans(120);
        TrackUtils.sendIndicateClick();
        List<Bundle> events = analytics.getEvents();
        // Events arrive through a Messenger handled on the main looper, possibly after the send
        // calls return, so the test waits until both are there.
        Host.await(() -> events.size() == 2);
        assertEquals(2, events.size());
        assertEquals("com.talletia.floatassist", events.get(0).getString("owner_name"));
        assertEquals("floatassist_indicate_trans", events.get(0).getString("event_name"));
        // The 120 passed to sendIndicateTrans arrives as the string "120" in action_value.
        assertEquals("120", events.get(0).getString("action_value"));
        assertEquals("floatassist_indicate_click", events.get(1).getString("event_name"));
        assertEquals(1, events.get(1).getInt("times"));
        // Both events travel over a single binding.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void aRefusedBindHoldsBackNoLaterEvent() throws Exception {
        MyApplication app = Host.startApp();
        // The shadow makes bindService fail for ANALYTICS.
        shadowOf(app).declareComponentUnbindable(ANALYTICS);
        TrackUtils.sendIndicateClick();
        TrackUtils.sendIndicateClick();
        Handler track = (Handler) Host.get(ZteTrackManager.class, "sTrackHandler");
        // sTrackHandler is private and is read through Host.get; the test only completes once no
        // message with what 1 is queued on it, so two events with a refused bind must not leave it
        // pending.
        Host.await(() -> !track.hasMessages(1));
    }
}
