/*
 * Sends system and other broadcasts to the running app and checks what its receivers change. User
 * switches change the zte_float setting and the arrow window, boot starts LocalService, and a
 * package install leads to a data refresh that reaches the panel. Time, dialog and theme
 * broadcasts refresh or close the panel, and pressure and phone-change broadcasts set the hint
 * type. The send helper broadcasts and then runs the queued service starts, so each check sees the
 * service's reaction. The panel helpers come from ControllerPanelTest.
 */
package com.talletia.floatassist;

import static com.talletia.floatassist.ControllerPanelTest.items;
import static com.talletia.floatassist.ControllerPanelTest.openPanel;
import static com.talletia.floatassist.ControllerPanelTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.os.UserHandle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.talletia.floatassist.util.DbUtil;
import com.talletia.floatassist.util.LocalService;
import com.talletia.floatassist.util.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

/** Job 12: the system broadcasts. */
@Config(application = HostApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class SwitchReceiverTest {
    @Rule
    public final Host mHost = new Host();

    /**
     * Set at the start of each test, because send depends on it.
     */
    private MyApplication mApp;

    /**
     * Host.runServices after the broadcast runs the service starts that the receiver queued;
     * without it the arrow checks would still see the old state.
     */
    private void send(Intent intent) {
        mApp.sendBroadcast(intent);
        Host.runServices();
    }

    @Test
    public void aGuestTurnsTheFloatOffAndTheOwnerGetsItBack() {
        mApp = Host.startApp();
        ContentResolver resolver = mApp.getContentResolver();
        // Only the user part of the uid changes while the app id stays: user 10 stands for the
        // guest and user 0 for the owner.
        int appId = UserHandle.getAppId(Process.myUid());
        ShadowProcess.setUid(UserHandle.getUid(10, appId));
        send(new Intent(Intent.ACTION_USER_SWITCHED));
        // The default 1 means the expected 0 must actually have been written.
        assertEquals(0, Settings.System.getInt(resolver, "zte_float", 1));
        assertFalse(Host.floatService().mArrowRootView.isAttachedToWindow());

        ShadowProcess.setUid(UserHandle.getUid(0, appId));
        send(new Intent(Intent.ACTION_USER_SWITCHED));
        assertEquals(1, Settings.System.getInt(resolver, "zte_float", 1));
        assertTrue(Host.floatService().mArrowRootView.isAttachedToWindow());

        // a float the owner had turned off stays off
        Utils.setFuncEnable(mApp, false);
        ShadowProcess.setUid(UserHandle.getUid(10, appId));
        send(new Intent(Intent.ACTION_USER_SWITCHED));
        ShadowProcess.setUid(UserHandle.getUid(0, appId));
        send(new Intent(Intent.ACTION_USER_SWITCHED));
        assertEquals(0, Settings.System.getInt(resolver, "zte_float", 1));
    }

    @Test
    public void bootKeepsAliveAndANewPackageReachesThePanel() throws Exception {
        mApp = Host.startApp();
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();
        // The queue is read before Host.runServices consumes it.
        assertEquals(LocalService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
        Host.runServices();

        Host.installApp(mApp, "com.example.fresh", "Fresh", 0);
        mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fresh")));
        Host.idle();
        // the receiver hands the refresh to a worker thread
        Host.await(() -> shadowOf(mApp).peekNextStartedService() != null);
        assertEquals(FloatingWindowService.ACTION_DATA_REFRESH, shadowOf(mApp).peekNextStartedService().getAction());
        Host.runServices();
        ViewGroup panel = openPanel();
        panel.findViewById(R.id.pop_controller_button_frame).performClick();
        Host.idle();
        // mEditLay is private in Controller and is read through Host.field; its edit items must be
        // exactly the newly installed app.
        ViewGroup editLay = Host.field(Controller.getController(), "mEditLay");
        List<String> titles = new ArrayList<>();
        for (View item : items(editLay, R.id.pop_controller_edit)) {
            titles.add(title(item));
        }
        assertEquals(List.of("Fresh"), titles);
    }

    @Test
    public void timeThemeAndSystemDialogsRefreshOrCloseThePanel() throws Exception {
        mApp = Host.startApp(device -> {
            Host.installApp(device, "com.android.calendar", "Calendar", 0);
            // A calendar entry is stored in the panel's database before start, so the panel's
            // first item is the calendar, whose image the later broadcasts clear.
            DbUtil db = new DbUtil(device, null);
            db.addOne("com.android.calendar", 0, 0);
            db.deInit();
        });
        openPanel();
        List<ControllerData> list = Host.field(Controller.getController(), "mList");
        assertNotNull(list.get(0).getImage());
        // A time tick clears the first item's image.
        send(new Intent(Intent.ACTION_TIME_TICK));
        assertNull(list.get(0).getImage());

        // Closing system dialogs hides the panel but leaves the arrow attached.
        send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        assertFalse(Controller.isShow());
        assertTrue(Host.floatService().mArrowRootView.isAttachedToWindow());

        // Reopening the panel loads the image again, so the theme check starts from a non-null
        // image.
        openPanel();
        assertNotNull(list.get(0).getImage());
        send(new Intent("com.mifavor.intent.action.THEME_CHANGED"));
        assertFalse(Controller.isShow());
        assertTrue(Host.floatService().mArrowRootView.isAttachedToWindow());
        assertNull(list.get(0).getImage());

        // resId default_theme_20 leaves IS_ONE_PEOPLE_DOWN_THEME false, and default_theme_15 sets
        // it.
        send(new Intent("com.mifavor.intent.action.THEME_CHANGED_YRZX").putExtra("resId", "default_theme_20"));
        assertFalse(Utils.IS_ONE_PEOPLE_DOWN_THEME);
        send(new Intent("com.mifavor.intent.action.THEME_CHANGED_YRZX").putExtra("resId", "default_theme_15"));
        assertTrue(Utils.IS_ONE_PEOPLE_DOWN_THEME);
    }

    @Test
    public void pressureAndPhoneChangeBroadcastsPushTheirHints() {
        mApp = Host.startApp();
        send(new Intent("com.talletia.action.bg_clean.notify").putExtra("pressure_state", "low"));
        // A low pressure_state pushes no hint, while a high one pushes the JIASU hint.
        assertEquals(FloatingAiRecommand.SHOW_TYPE_NONE, FloatingAiRecommand.getShowType());
        send(new Intent("com.talletia.action.bg_clean.notify").putExtra("pressure_state", "high"));
        assertEquals(FloatingAiRecommand.SHOW_TYPE_JIASU, FloatingAiRecommand.getShowType());

        send(new Intent("com.ume.weshare.CHANGEPHONE_STATE").putExtra("state", "1"));
        assertEquals(FloatingAiRecommand.SHOW_TYPE_MINI_WINDOW, FloatingAiRecommand.getShowType());
        // State 0 ends the mini-window hint, and the JIASU hint pushed earlier shows again.
        send(new Intent("com.ume.weshare.CHANGEPHONE_STATE").putExtra("state", "0"));
        assertEquals(FloatingAiRecommand.SHOW_TYPE_JIASU, FloatingAiRecommand.getShowType());

        // Screen off must clear IS_POP_CHANGLIANG_BUTTON; the true default in the read means the
        // check needs a stored false.
        Utils.putBoolean(mApp, "IS_POP_CHANGLIANG_BUTTON", true);
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(Utils.getBoolean(mApp, "IS_POP_CHANGLIANG_BUTTON", true));
    }
}
