/*
 * Drives the controller panel through the floating arrow and checks what the panel lists and what
 * its entries do. Each test starts the app on a device with three installed apps and four stored
 * panel rows for user 0, so the panel order comes from the stored positions 0 to 3. openPanel taps
 * the arrow and runs the service starts the tap queues. The lookup helpers walk the list's
 * children by their title text. The tests use them to find entries, check whether they are enabled
 * and click them, then check the started activity, the arrow and whether the panel shows.
 */
package com.talletia.floatassist;

import static android.app.WindowConfiguration.WINDOWING_MODE_FREEFORM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.ActivityTaskManager;
import android.content.ComponentName;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.floatassist.util.DbUtil;
import com.talletia.floatassist.util.IconResource;
import com.talletia.floatassist.util.Utils;

import device.ActivityTasks;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Job 3: the controller panel. */
@Config(application = HostApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@RunWith(RobolectricTestRunner.class)
public class ControllerPanelTest {
    /**
     * Prepares the device and resets the app statics before each test, and removes the app's
     * windows after it; the app itself starts lazily in setUp.
     */
    @Rule
    public final Host mHost = new Host();
    private MyApplication mApp;

    @Before
    public void setUp() {
        // The consumer runs before the application is created, so the installed packages and
        // stored rows are in place when the app first reads them.
        mApp = Host.startApp(device -> {
            Host.installApp(device, "com.example.alpha", "Alpha", 0);
            Host.installApp(device, "com.example.beta", "Beta", 0);
            Host.installApp(device, "com.android.calendar", "Calendar", 0);
            DbUtil db = new DbUtil(device, null);
            // One row is a stored key, not an installed package, and is listed under the
            // changliang string; each row's array index becomes its position, which fixes the
            // order asserted in the first test.
            String[] panel = {"com.example.beta", "ZTE_SC_PMCL", "com.example.alpha", "com.android.calendar"};
            for (int i = 0; i < panel.length; i++) {
                db.addOne(panel[i], 0, 0);
                // addOne stores the row for user 0, and the position is then set separately to the
                // loop index, giving Beta 0, the key 1, Alpha 2 and Calendar 3.
                db.updateOnePosition(panel[i], 0, i);
            }
            db.deInit();
        });
    }

    static ViewGroup openPanel() throws InterruptedException {
        // Waits 310 ms of real time before the tap, so that two openings within one test are
        // spaced apart.
        Thread.sleep(310);
        View arrow = Host.floatService().mArrowRootView;
        // A down and an up at the same point, with no move between them, make a tap rather than a
        // drag.
        arrow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 230, 0));
        arrow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 230, 0));
        // The tap works through service starts, so these have to be run before the panel can show.
        Host.runServices();
        assertTrue(Controller.isShow());
        // The panel's root view is read from the controller's private field, because the tests
        // need the view tree to find entries by id.
        return Host.field(Controller.getController(), "mParentView");
    }

    /**
     * Collects the list view's direct children in index order, which is the order the panel shows
     * them in.
     */
    static List<View> items(ViewGroup panel, int listId) {
        ViewGroup list = panel.findViewById(listId);
        List<View> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            items.add(list.getChildAt(i));
        }
        return items;
    }

    static String title(View item) {
        return ((TextView) item.findViewById(R.id.title_item)).getText().toString();
    }

    /**
     * Returns the first entry whose title text equals the given title, and fails the test if none
     * matches.
     */
    static View item(ViewGroup panel, int listId, String title) {
        for (View item : items(panel, listId)) {
            if (title.equals(title(item))) {
                return item;
            }
        }
        throw new AssertionError(title + " is not listed");
    }

    @Test
    public void listsTheStoredEntriesInOrderAndGreysTheOnesOnScreen() throws Exception {
        // Beta is reported as a visible running task and Calendar as the visible top of the
        // freeform root task; both entries are then expected to be greyed out, while Alpha stays
        // enabled.
        ActivityManager.RunningTaskInfo onScreen = new ActivityManager.RunningTaskInfo();
        onScreen.isVisible = true;
        onScreen.topActivity = new ComponentName("com.example.beta", "com.example.beta.MainActivity");
        shadowOf(mApp.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(onScreen));
        ActivityTaskManager.RootTaskInfo freeform = new ActivityTaskManager.RootTaskInfo();
        freeform.visible = true;
        freeform.topActivity = new ComponentName("com.android.calendar", "com.android.calendar.MainActivity");
        ActivityTasks.setFreeformTask(freeform);

        ViewGroup panel = openPanel();
        List<String> titles = new ArrayList<>();
        for (View item : items(panel, R.id.pop_controller_list)) {
            titles.add(title(item));
        }
        // The order follows the stored positions 0 to 3, not the titles.
        assertEquals(List.of("Beta", mApp.getString(R.string.changliang), "Alpha", "Calendar"), titles);
        assertFalse(item(panel, R.id.pop_controller_list, "Beta").isEnabled());
        assertFalse(item(panel, R.id.pop_controller_list, "Calendar").isEnabled());
        assertTrue(item(panel, R.id.pop_controller_list, "Alpha").isEnabled());

        // The Calendar entry must hold the very bitmap that updateCalendarIcon(false) returns,
        // because assertSame compares by identity.
        ImageView calendarIcon = item(panel, R.id.pop_controller_list, "Calendar").findViewById(R.id.image_Inner);
        assertSame(IconResource.getInstance(mApp).updateCalendarIcon(false),
                ((BitmapDrawable) calendarIcon.getDrawable()).getBitmap());
    }

    @Test
    public void aTapStartsTheAppInAFreeformWindowOrRunsTheShortcut() throws Exception {
        // A tap on an app entry starts that app for a result. The options must carry a true
        // WindowReply flag and the freeform windowing mode.
        item(openPanel(), R.id.pop_controller_list, "Alpha").performClick();
        Host.runServices();
        // Part of the launch runs on the app's own handler thread, and that thread's looper is
        // idled separately from the main looper.
        shadowOf(MyHandlerThread.getThread().getLooper()).idle();
        assertFalse(Controller.isShow());
        assertTrue(Host.floatService().mArrowRootView.isAttachedToWindow());
        IntentForResult started = shadowOf(mApp).getNextStartedActivityForResult();
        assertEquals("com.example.alpha", started.intent.getComponent().getPackageName());
        assertTrue(started.options.getBoolean("WindowReply"));
        assertEquals(WINDOWING_MODE_FREEFORM, ActivityOptions.fromBundle(started.options).getLaunchWindowingMode());

        // The key entry starts no activity; instead it sets the changliang flag and holds a wake
        // lock.
        item(openPanel(), R.id.pop_controller_list, mApp.getString(R.string.changliang)).performClick();
        Host.runServices();
        assertTrue(Utils.IS_OPEN_CHANGLIANG);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void backOrATapOutsideHidesThePanelAndShowsTheArrow() throws Exception {
        ViewGroup panel = openPanel();
        // The back key sent to the panel's root closes the panel and brings the arrow back.
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.runServices();
        assertFalse(Controller.isShow());
        assertTrue(Host.floatService().mArrowRootView.isAttachedToWindow());

        panel = openPanel();
        // A touch down at (20, 20) on the panel root counts as a tap outside the panel and has the
        // same effect as back.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        Host.runServices();
        assertFalse(Controller.isShow());
        assertTrue(Host.floatService().mArrowRootView.isAttachedToWindow());
    }
}
