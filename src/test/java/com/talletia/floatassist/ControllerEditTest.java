/*
 * Robolectric tests of the controller panel's edit mode, run with native graphics so the screen
 * capture and the blur give real pixels. Each test uses start to install apps and store some of
 * them as listed entries, then opens the panel and switches to edit mode. The checks cover the
 * edit background, the sorted grids, the help toasts, moving entries between grid and list, the
 * size limit, dragging and the settings button, read from the views, the stored DbUtil entries and
 * the zte_float_list global setting.
 */
package com.talletia.floatassist;

import static com.talletia.floatassist.ControllerPanelTest.item;
import static com.talletia.floatassist.ControllerPanelTest.items;
import static com.talletia.floatassist.ControllerPanelTest.openPanel;
import static com.talletia.floatassist.ControllerPanelTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.talletia.feature.Feature;
import com.talletia.floatassist.util.DbUtil;
import com.talletia.floatassist.util.Utils;

import device.DisplayCapture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

/** Job 4: the edit mode of the panel. */
@Config(application = HostApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ControllerEditTest {
    @Rule
    public final Host mHost = new Host();
    private MyApplication mApp;

    /**
     * Sets up the device before the app starts: listed apps are stored as type-0 entries at
     * positions 0 to listed-1, and the others are only installed, so they show up in the edit
     * grid; db.deInit runs before the app opens the database.
     */
    private void start(int listed, String... others) {
        mApp = Host.startApp(device -> {
            DbUtil db = new DbUtil(device, null);
            for (int i = 0; i < listed; i++) {
                // The two-digit index keeps package order and title order the same, from app00 to
                // app14 for 15 apps.
                String pkg = String.format("com.example.app%02d", i);
                Host.installApp(device, pkg, String.format("App%02d", i), 0);
                db.addOne(pkg, 0, 0);
                db.updateOnePosition(pkg, 0, i);
            }
            db.deInit();
            for (String title : others) {
                Host.installApp(device, "com.example." + title.toLowerCase(), title, 0);
            }
        });
    }

    /**
     * Opens the panel and taps the edit button; idling runs the switch before edit mode is
     * asserted.
     */
    private ViewGroup edit() throws InterruptedException {
        ViewGroup panel = openPanel();
        panel.findViewById(R.id.pop_controller_button_frame).performClick();
        Host.idle();
        assertTrue(Controller.isEditMode());
        return panel;
    }

    private static Bitmap background(ViewGroup panel) {
        return ((BitmapDrawable) panel.getBackground()).getBitmap();
    }

    private List<String> titles(ViewGroup panel, int listId) {
        // The list sits in the panel, but the edit grids live in the controller's private
        // mEditLay, which is read through Host.field.
        ViewGroup editLay = Host.field(Controller.getController(), "mEditLay");
        List<String> titles = new ArrayList<>();
        for (View item : items(listId == R.id.pop_controller_list ? panel : editLay, listId)) {
            titles.add(title(item));
        }
        return titles;
    }

    private void tap(View view) throws InterruptedException {
        // Waits 310 ms of real time before each click, then idles so the click's posted work is
        // done.
        Thread.sleep(310);
        view.performClick();
        Host.idle();
    }

    @Test
    public void theDefaultBackgroundIsTheBlurredScreenWhoseLightnessSetsTheHeaderColours() throws Exception {
        // The flag is static and outlives the test, so the finally block turns it off again.
        Feature.setBoolean("ZTE_FEATRUE_WATER_CUTOUT", true);
        try {
            start(1);
            DisplayCapture.setFrameColor(0xFFEEEEEE);
            ViewGroup panel = edit();
            Point screen = new Point();
            mApp.getSystemService(WindowManager.class).getDefaultDisplay().getRealSize(screen);
            // The background is the screen captured at a tenth of its real size, and a uniform
            // frame blurs to the same colour, so the centre pixel equals the frame; for example, a
            // 1080 by 2400 screen gives a 108 by 240 bitmap, checked at 54, 120.
            assertEquals(screen.x / 10, background(panel).getWidth());
            assertEquals(screen.y / 10, background(panel).getHeight());
            assertEquals(0xFFEEEEEE, background(panel).getPixel(screen.x / 20, screen.y / 20));
            TextView name = panel.findViewById(R.id.ctl_edit_set_text);
            // A light background gives black header text.
            assertEquals(Color.BLACK, name.getCurrentTextColor());

            tap(panel.findViewById(R.id.pop_controller_button_frame));
            assertFalse(Controller.isEditMode());
            // Leaving edit mode and entering it again captures the new, darker frame, and the
            // header text turns to a light colour.
            DisplayCapture.setFrameColor(0xFF222222);
            tap(panel.findViewById(R.id.pop_controller_button_frame));
            assertEquals(0xFF222222, background(panel).getPixel(screen.x / 20, screen.y / 20));
            assertEquals(0xE6FFFFFF, name.getCurrentTextColor());
        } finally {
            Feature.setBoolean("ZTE_FEATRUE_WATER_CUTOUT", false);
        }
    }

    @Test
    public void showsTheSortedGridsOnTheDimBackgroundWithTheHelpToasts() throws Exception {
        start(1, "Zed", "Alpha", "日历");
        // With the blur setting on, the background is the plain black_70 colour rather than a
        // captured bitmap.
        Settings.Global.putInt(mApp.getContentResolver(), "display_gaussian_blur", 1);
        ViewGroup panel = edit();
        // Unlisted apps are shown sorted by title, here with the non-Latin title last; the
        // shortcut grid holds these four shortcuts in this order.
        assertEquals(List.of("Alpha", "Zed", "日历"), titles(panel, R.id.pop_controller_edit));
        assertEquals(List.of(mApp.getString(R.string.changliang), mApp.getString(R.string.sc_yjsp),
                mApp.getString(R.string.sc_gudingyingyong), mApp.getString(R.string.sc_yjjs)),
                titles(panel, R.id.pop_controller_shortcut_edit));
        assertEquals(mApp.getColor(R.color.black_70), ((ColorDrawable) panel.getBackground()).getColor());

        TextView help = panel.findViewById(R.id.toast_layout_text);
        // The two help toasts come one after the other: each button tap stores its flag and shows
        // the next toast, and after the second tap no toast view is left.
        assertEquals(mApp.getString(R.string.float_toast1), help.getText().toString());
        panel.findViewById(R.id.toast_layout_button).performClick();
        assertTrue(Utils.getBoolean(mApp, "help_toast_1", false));
        help = panel.findViewById(R.id.toast_layout_text);
        assertEquals(mApp.getString(R.string.float_toast2), help.getText().toString());
        panel.findViewById(R.id.toast_layout_button).performClick();
        assertTrue(Utils.getBoolean(mApp, "help_toast_2", false));
        assertEquals(null, panel.findViewById(R.id.toast_layout_text));
    }

    @Test
    public void aTapMovesAnEntryBetweenGridAndListAndStoresIt() throws Exception {
        start(1, "Zed");
        ViewGroup panel = edit();
        ViewGroup editLay = Host.field(Controller.getController(), "mEditLay");
        DbUtil db = MyApplication.getDb();

        // Tapping a grid app appends it to the list, stores it as type 0 and rewrites
        // zte_float_list as package:user pairs joined by ";".
        tap(item(editLay, R.id.pop_controller_edit, "Zed"));
        assertEquals(List.of("App00", "Zed"), titles(panel, R.id.pop_controller_list));
        assertEquals(0, db.getOneByName("com.example.zed", 0).type);
        assertEquals("com.example.app00:0;com.example.zed:0",
                Settings.Global.getString(mApp.getContentResolver(), "zte_float_list"));

        // A shortcut joins the list at position 2 but does not appear in zte_float_list.
        tap(item(editLay, R.id.pop_controller_shortcut_edit, mApp.getString(R.string.sc_yjjs)));
        assertEquals(List.of("App00", "Zed", mApp.getString(R.string.sc_yjjs)), titles(panel, R.id.pop_controller_list));
        assertEquals("ZTE_SC_YJJS", db.getListByType(0).get(2).pkgName);
        assertEquals("com.example.app00:0;com.example.zed:0",
                Settings.Global.getString(mApp.getContentResolver(), "zte_float_list"));

        // Tapping a list entry sends it back to its grid, stores it as type 1 and drops it from
        // the setting.
        tap(item(panel, R.id.pop_controller_list, "Zed"));
        assertEquals(List.of("App00", mApp.getString(R.string.sc_yjjs)), titles(panel, R.id.pop_controller_list));
        assertTrue(titles(panel, R.id.pop_controller_edit).contains("Zed"));
        assertEquals(1, db.getOneByName("com.example.zed", 0).type);
        assertEquals("com.example.app00:0", Settings.Global.getString(mApp.getContentResolver(), "zte_float_list"));
    }

    @Test
    public void theSixteenthEntryIsRefused() throws Exception {
        start(15, "Zed");
        ViewGroup panel = edit();
        ViewGroup editLay = Host.field(Controller.getController(), "mEditLay");
        // With 15 entries listed, the tap is refused: the max toast shows, Zed keeps type 1 and
        // the list stays at 15.
        tap(item(editLay, R.id.pop_controller_edit, "Zed"));
        assertEquals(mApp.getString(R.string.float_item_max),
                ((TextView) panel.findViewById(R.id.my_toast_layout_text)).getText().toString());
        assertEquals(1, MyApplication.getDb().getOneByName("com.example.zed", 0).type);
        assertEquals(15, MyApplication.getDb().getListByType(0).size());
    }

    @Test
    public void aDragReordersTheList() throws Exception {
        start(3);
        ViewGroup panel = edit();
        ViewGroup list = panel.findViewById(R.id.pop_controller_list);
        View first = list.getChildAt(0);
        float x = first.getWidth() / 2f;
        float y = first.getHeight() / 2f;
        // The drag starts with a down on the first row and a long click, then makes ten moves of
        // 0.15 row height each, 1.5 rows in all, and lets go 1.5 rows down, so the first app lands
        // in the second slot.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        first.performLongClick();
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, step * 20, MotionEvent.ACTION_MOVE, x,
                    y + step * first.getHeight() * 0.15f, 0));
            Host.idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, x, y + first.getHeight() * 1.5f, 0));
        Host.idle();

        List<String> order = new ArrayList<>();
        for (DbUtil.MemberInfo info : MyApplication.getDb().getListByType(0)) {
            order.add(info.pkgName);
        }
        assertEquals(List.of("com.example.app01", "com.example.app00", "com.example.app02"), order);
    }

    @Test
    public void theSettingsButtonOpensTheSettingsScreen() throws Exception {
        start(1);
        ViewGroup panel = edit();
        // The settings icon hides the panel and starts FloatActivity in portrait-only mode;
        // runServices lets the hide finish.
        panel.findViewById(R.id.ctl_edit_set_icon).performClick();
        Host.runServices();
        assertFalse(Controller.isShow());
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(FloatActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("only_portrait", false));
    }
}
