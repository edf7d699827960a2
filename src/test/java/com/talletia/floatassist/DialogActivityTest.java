/*
 * Checks two dialog activities through the AlertDialogs they show: the privacy statement and the
 * dialog that pins the top task. Host.answer clicks a button on the dialog shown last and idles
 * the main looper. The tests then read stored preferences, started activities, the pinned package
 * and the locked task id. pin builds the pin activity with a password level and a package, and
 * returns the message of its dialog.
 */
package com.talletia.floatassist;

import static com.talletia.floatassist.ControllerPanelTest.item;
import static com.talletia.floatassist.ControllerPanelTest.openPanel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.talletia.floatassist.util.DbUtil;
import com.talletia.floatassist.util.Utils;

import device.ActivityTasks;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Jobs 10 and 11: the privacy dialog and the pin dialog. */
@Config(application = HostApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {
    @Rule
    public final Host mHost = new Host();

    @Test
    public void theStatementIsAcceptedOrRefused() {
        // There is no device setup here, so the flags start unstored, and the default passed to
        // each getBoolean shows whether a value was written.
        MyApplication app = Host.startApp();
        Activity refused = Robolectric.setupActivity(PrivicyDialogActivity.class);
        Host.answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(refused.isFinishing());
        // Refusing stores false for both keys; with true as the default, these checks pass only if
        // false was written.
        assertFalse(Utils.getBoolean(app, "privacy_statement", true));
        assertFalse(Utils.getBoolean(app, "zte_float_recmd", true));

        Activity accepted = Robolectric.setupActivity(PrivicyDialogActivity.class);
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(accepted.isFinishing());
        // Accepting stores true for both keys, and the false default proves the write.
        assertTrue(Utils.getBoolean(app, "privacy_statement", false));
        assertTrue(Utils.getBoolean(app, "zte_float_recmd", false));
    }

    private static String pin(int passwordLevel) {
        // The activity takes passwordLevel and currentPkg from its intent; level 0 gives the
        // no-lock message below, and 0x10000 gives one of two navigation messages.
        Intent intent = new Intent().putExtra("passwordLevel", passwordLevel).putExtra("currentPkg", "com.example.reader");
        Robolectric.buildActivity(PinDialogActivity.class, intent).setup();
        // Returns the latest dialog's message, which the test compares with string resources.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void pinningAsksForAScreenLockOrPinsTheTopTask() throws Exception {
        MyApplication app = Host.startApp(device -> {
            DbUtil db = new DbUtil(device, null);
            // A stored row for this key, so that the panel opened at the end lists the pinning
            // entry.
            db.addOne("ZTE_SC_GDYY", 0, 0);
            db.deInit();
        });
        // Task 7, with the reader package on top, is the only running task, so it is the task a
        // pin should lock.
        ActivityManager.RunningTaskInfo reader = new ActivityManager.RunningTaskInfo();
        reader.taskId = 7;
        reader.topActivity = new ComponentName("com.example.reader", "com.example.reader.Main");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(reader));
        assertEquals(app.getString(R.string.gdyy_no_set_ps), pin(0));
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        // With no screen lock, the positive button opens the lock chooser and pins nothing.
        // PIN_PKG stays empty and the locked task id stays at the -1 set by prepareDevice.
        Intent chooseLock = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.settings.password.ChooseLockGeneric", chooseLock.getComponent().getClassName());
        assertEquals("", Utils.PIN_PKG);
        assertEquals(-1, ActivityTasks.getLockedTaskId());

        // The message depends on the navigation_type setting: while it is unset the gesture text
        // shows, and at 0 the traditional text shows.
        assertEquals(app.getString(R.string.gdyy_set_ps_gesture_nav), pin(0x10000));
        Settings.System.putInt(app.getContentResolver(), "navigation_type", 0);
        assertEquals(app.getString(R.string.gdyy_set_ps_traditon_nav), pin(0x10000));
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        // The positive button now pins task 7 and records its package.
        assertEquals("com.example.reader", Utils.PIN_PKG);
        assertEquals(7, ActivityTasks.getLockedTaskId());

        pin(0x10000);
        Host.answer(DialogInterface.BUTTON_NEGATIVE);
        // The negative button starts no activity.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // After the earlier pin, the panel shows its pinning entry disabled.
        assertFalse(item(openPanel(), R.id.pop_controller_list, app.getString(R.string.sc_gudingyingyong)).isEnabled());
    }
}
