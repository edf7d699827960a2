/*
 * Robolectric tests of what the app does at start and how it answers the watched system settings,
 * checked through the services it starts and the window state of the float arrow.
 */
package com.talletia.floatassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.provider.Settings;

import com.talletia.floatassist.util.LocalService;
import com.talletia.floatassist.util.RemoteService;
import com.talletia.floatassist.util.TrackUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowApplication;

/** Job 1: the app start and the watched settings. */
@LazyApplication(LazyApplication.LazyLoad.ON)
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public final Host mHost = new Host();

    @Test
    public void startKeepsAliveOpensTheDatabaseAndShowsTheArrow() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        ShadowApplication host = shadowOf(app);
        // The start order is the two keep-alive services first, then the float service's show
        // request; peek leaves that request queued for runServices below.
        assertEquals(LocalService.class.getName(), host.getNextStartedService().getComponent().getClassName());
        assertEquals(RemoteService.class.getName(), host.getNextStartedService().getComponent().getClassName());
        assertEquals(FloatingWindowService.ACTION_SHOW, host.peekNextStartedService().getAction());
        assertNotNull(MyApplication.getDb());
        assertTrue(app.getDatabasePath("mydatabase.db").exists());

        // Running the queued start lets the float service attach the arrow.
        Host.runServices();
        assertTrue(Host.floatService().mArrowRootView.isAttachedToWindow());

        // without the analytics feature, tracking binds nothing
        TrackUtils.sendIndicateClick();
        // Idling runs whatever the tracking call posted before the bindings are checked.
        Host.idle();
        assertTrue(host.getBoundServiceConnections().isEmpty());
    }

    @Test
    public void aWatchedSettingTurnsTheFloatOffAndOn() {
        MyApplication app = Host.startApp();
        ContentResolver resolver = app.getContentResolver();

        // Once idling has let the observer run, turning zte_float off queues a destroy request,
        // and the arrow leaves the window.
        Settings.System.putInt(resolver, "zte_float", 0);
        Host.idle();
        assertEquals(FloatingWindowService.ACTION_DESTROY, shadowOf(app).peekNextStartedService().getAction());
        Host.runServices();
        assertFalse(Host.floatService().mArrowRootView.isAttachedToWindow());

        Settings.System.putInt(resolver, "zte_float", 1);
        Host.idle();
        assertEquals(FloatingWindowService.ACTION_SHOW, shadowOf(app).peekNextStartedService().getAction());
        Host.runServices();
        assertTrue(Host.floatService().mArrowRootView.isAttachedToWindow());

        // Setting GAME_MODE to 1 also queues a destroy request, even though zte_float is still on.
        Settings.System.putInt(resolver, "GAME_MODE", 1);
        Host.idle();
        assertEquals(FloatingWindowService.ACTION_DESTROY, shadowOf(app).getNextStartedService().getAction());
    }
}
