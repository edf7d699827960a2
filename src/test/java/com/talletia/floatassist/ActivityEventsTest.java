/*
 * Robolectric tests that drive the app through foreground-activity events. A real
 * ActivityEventsServer is registered as the activityevent binder service, each event is pushed
 * through it and the started services are then run. The tests then read static state such as
 * Utils.FLOAT_CTS_ONTOP, BiJiaGou.IS_IN_BIJIA and the FloatingAiRecommand show type, along with
 * the arrow's and the hint's window state.
 */
package com.talletia.floatassist;

import static com.talletia.floatassist.RecommendHintTest.hint;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.talletia.activityevent.ActivityEventsServer;
import com.talletia.activityevent.IActivityEventsServer;
import com.talletia.floatassist.util.BiJiaGou;
import com.talletia.floatassist.util.Utils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowServiceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 15: the foreground-app events of the activityevent service. */
@Config(application = HostApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@RunWith(RobolectricTestRunner.class)
public class ActivityEventsTest {
    /**
     * Opening this activity shows the small-window hint and sends the change-phone state "1"; the
     * test shows that another activity of the same package sends nothing new.
     */
    private static final String TRANSFER = "com.tencent.mm.plugin.backup.backupmoveui.BackupMoveUI";

    @Rule
    public final Host mHost = new Host();

    private final ActivityEventsServer mServer = new ActivityEventsServer();
    private MyApplication mApp;

    @Before
    public void setUp() {
        // The service is added in the start hook, so it is already registered before the app
        // starts.
        mApp = Host.startApp(device ->
                ShadowServiceManager.addBinderService("activityevent", IActivityEventsServer.class, mServer));
    }

    private void foreground(String pkg, String activity) throws Exception {
        // Services are run right after the event so that the float service has finished reacting
        // before the caller asserts.
        mServer.notifyActivityEvent(1, pkg, activity, null);
        Host.runServices();
    }

    private boolean arrowShown() {
        return Host.floatService().mArrowRootView.isAttachedToWindow();
    }

    @Test
    public void hideListAndTestPackagesPushTheFloatAside() throws Exception {
        // Packages like this one set FLOAT_CTS_ONTOP and detach the arrow; an ordinary app right
        // afterwards clears the flag and reattaches the arrow, and the third package brings the
        // first state back.
        foreground("cn.nubia.gamelauncher", "cn.nubia.gamelauncher.Main");
        assertTrue(Utils.FLOAT_CTS_ONTOP);
        assertFalse(arrowShown());
        foreground("com.example.notes", "com.example.notes.Main");
        assertFalse(Utils.FLOAT_CTS_ONTOP);
        assertTrue(arrowShown());

        foreground("android.server.wm.cts", "android.server.wm.cts.Main");
        assertTrue(Utils.FLOAT_CTS_ONTOP);
        assertFalse(arrowShown());
    }

    private void showPriceHintIn(String pkg) throws Exception {
        foreground(pkg, pkg + ".Main");
        // The price hint is opened while pkg is in the foreground, which ties the hint to that
        // package, as the next test shows.
        mApp.launchBijia("https://item.taobao.com/item.htm?id=42");
        Host.runServices();
        assertTrue(BiJiaGou.IS_IN_BIJIA);
        assertEquals(FloatingAiRecommand.SHOW_TYPE_BIJIA, FloatingAiRecommand.getShowType());
    }

    @Test
    public void leavingThePackageOfAPriceHintWithdrawsIt() throws Exception {
        showPriceHintIn("com.taobao.taobao");
        // Another activity of the same package keeps the hint, while moving to a different package
        // withdraws it and clears IS_IN_BIJIA.
        foreground("com.taobao.taobao", "com.taobao.taobao.Detail");
        assertEquals(FloatingAiRecommand.SHOW_TYPE_BIJIA, FloatingAiRecommand.getShowType());
        foreground("com.example.notes", "com.example.notes.Main");
        assertFalse(BiJiaGou.IS_IN_BIJIA);
        assertEquals(FloatingAiRecommand.SHOW_TYPE_NONE, FloatingAiRecommand.getShowType());
    }

    @Test
    public void withTheFloatOffTheEventChangesNothing() throws Exception {
        showPriceHintIn("com.taobao.taobao");
        // With the float switched off, a later event leaves the hint, the price flag and
        // FLOAT_CTS_ONTOP as they were.
        Settings.System.putInt(mApp.getContentResolver(), "zte_float", 0);
        foreground("cn.nubia.gamelauncher", "cn.nubia.gamelauncher.Main");
        assertTrue(BiJiaGou.IS_IN_BIJIA);
        assertFalse(Utils.FLOAT_CTS_ONTOP);
        assertEquals(FloatingAiRecommand.SHOW_TYPE_BIJIA, FloatingAiRecommand.getShowType());
    }

    private List<String> phoneChangeStates() {
        List<String> states = new ArrayList<>();
        // Collects the state extra of every change-phone broadcast in the order sent, so a test
        // can see both the opening and the closing broadcast.
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            if ("com.ume.weshare.CHANGEPHONE_STATE".equals(intent.getAction())) {
                states.add(intent.getStringExtra("state"));
            }
        }
        return states;
    }

    @Test
    public void theTransferScreenOpensTheSmallWindowHintForFiveSeconds() throws Exception {
        foreground("com.tencent.mm", TRANSFER);
        assertEquals(List.of("1"), phoneChangeStates());
        assertEquals(FloatingAiRecommand.SHOW_TYPE_MINI_WINDOW, FloatingAiRecommand.getShowType());
        assertTrue(hint().isAttachedToWindow());

        foreground("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        assertEquals(List.of("1"), phoneChangeStates());
        // Idling the clock for SHOW_TIME times the hint out; running the services afterwards
        // delivers the closing work, which sends state "0" and detaches the hint.
        Host.idle(Duration.ofMillis(MyApplication.SHOW_TIME));
        Host.runServices();
        assertEquals(List.of("1", "0"), phoneChangeStates());
        assertEquals(FloatingAiRecommand.SHOW_TYPE_NONE, FloatingAiRecommand.getShowType());
        assertFalse(hint().isAttachedToWindow());
    }
}
