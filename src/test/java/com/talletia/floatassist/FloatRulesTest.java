/*
 * Checks the rules the panel features rest on: when Utils lets the float show, how it reads the
 * display cutout and places the arrow, how DbUtil keeps rows, how ChineseCompare orders titles,
 * and how FastBlur blurs. Most tests flip one setting or static at a time and read back the
 * result. cutout stores a rectangle and a rotation and clears the three cached cutout values, so
 * each getter parses the stored string again. The landscape test sets the display rotation and the
 * arrow's side before any cutout is read.
 */
package com.talletia.floatassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;
import android.view.Surface;
import android.view.WindowManager;

import com.talletia.floatassist.util.ChineseCompare;
import com.talletia.floatassist.util.DbUtil;
import com.talletia.floatassist.util.FastBlur;
import com.talletia.floatassist.util.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The rules the panel jobs rest on: when the float may show, the cutout, the database, sorting, blur. */
@LazyApplication(LazyApplication.LazyLoad.ON)
@RunWith(RobolectricTestRunner.class)
public class FloatRulesTest {
    @Rule
    public final Host mHost = new Host();

    @Test
    public void theFloatIsAllowedOnlyWhenNothingBlocksIt() {
        MyApplication app = Host.startApp();
        ContentResolver resolver = app.getContentResolver();
        assertTrue(Utils.isFuncEnable(app));
        // Each system setting blocks the float at 1 and is put back to 0 before the next, so only
        // one blocks at a time.
        String[] system = {"emode_status", "GAME_MODE", "kids_zone_id", "super_power_save_mode"};
        for (String name : system) {
            Settings.System.putInt(resolver, name, 1);
            assertFalse(name, Utils.isFuncEnable(app));
            Settings.System.putInt(resolver, name, 0);
            assertTrue(name, Utils.isFuncEnable(app));
        }
        // The same one-at-a-time check for the global settings.
        for (String name : new String[]{"controlcenter_ban", "nubia_game_scene", "mdm_sysLock"}) {
            Settings.Global.putInt(resolver, name, 1);
            assertFalse(name, Utils.isFuncEnable(app));
            Settings.Global.putInt(resolver, name, 0);
            assertTrue(name, Utils.isFuncEnable(app));
        }
        Utils.setFuncEnable(app, false);
        assertFalse(Utils.isFuncEnable(app));
        Utils.setFuncEnable(app, true);

        // setCtsOnTop returns true only when the value changes, so a second true returns false;
        // while it is set, the float is blocked.
        assertTrue(Utils.setCtsOnTop(true));
        assertFalse(Utils.setCtsOnTop(true));
        assertFalse(Utils.isFuncEnable(app));
        assertTrue(Utils.setCtsOnTop(false));
        assertTrue(Utils.isFuncEnable(app));

        // With both the provisioned setting and mDevProv at 0, the float is blocked.
        Settings.Global.putInt(resolver, Settings.Global.DEVICE_PROVISIONED, 0);
        Host.set(Utils.class, "mDevProv", 0);
        assertFalse(Utils.isFuncEnable(app));
    }

    private static void cutout(MyApplication app, String rect, int rotation) {
        Utils.putString(app, Utils.CUTOUT_SET, rect);
        Utils.putInt(app, Utils.CUTOUT_ORI_SET, rotation);
        // A value of -1 marks each cached cutout value as unset, so the next getter call
        // recomputes it from the stored string.
        Utils.CUTOUT_HEIGHT = -1;
        Utils.CUTOUT_WIDTH = -1;
        Utils.CUTOUT_X = -1;
    }

    @Test
    public void theCutoutReadersFollowTheRotationTheCutoutWasSeenIn() {
        MyApplication app = Host.startApp();
        // At rotation 0 the string reads left:top:right:bottom. Here the height is 90 - 0 = 90,
        // the width is 580 - 500 = 80, and x is the left edge, 500.
        cutout(app, "500:0:580:90", Surface.ROTATION_0);
        assertEquals(90, Utils.getCutoutHeight());
        assertEquals(80, Utils.getCutoutWidth());
        assertEquals(500, Utils.getCutoutX());
        assertEquals(500, Utils.getCutoutXJudge(Surface.ROTATION_0));
        // At 90 degrees the x is counted from the other end: the screen height minus 500 minus the
        // width of 80.
        assertEquals(Utils.getScreenHeight(app) - 500 - 80, Utils.getCutoutXJudge(Surface.ROTATION_90));

        // Seen at 270, the axes swap: the height is 30 - 0 = 30, the width is 160 - 100 = 60, and
        // x is the top value, 100.
        cutout(app, "0:100:30:160", Surface.ROTATION_270);
        assertEquals(30, Utils.getCutoutHeight());
        assertEquals(60, Utils.getCutoutWidth());
        assertEquals(100, Utils.getCutoutX());

        // A part that is not a number, or an empty string, gives a height of 0.
        cutout(app, "0:x:30:160", Surface.ROTATION_270);
        assertEquals(0, Utils.getCutoutHeight());
        cutout(app, "", Surface.ROTATION_270);
        assertEquals(0, Utils.getCutoutHeight());
        // in portrait the arrow never needs to leave the cutout
        cutout(app, "0:100:30:160", Surface.ROTATION_270);
        // Outside landscape, judgeFloatY returns the y unchanged, even where it overlaps the
        // cutout.
        assertEquals(80, Utils.judgeFloatY(80));
    }

    @Test
    @Config(qualifiers = "+land")
    public void inLandscapeTheArrowMovesOffTheCutoutOnItsSide() {
        MyApplication app = Host.startApp();
        // Rotation 270 with the arrow on the right is the case where the cutout is on the arrow's
        // side.
        shadowOf(app.getSystemService(WindowManager.class).getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        Utils.putBoolean(app, "right_opL", true);
        // 72 px high arrow, cutout from 100 to 160 on a 360 px high screen: its centre is in the middle third
        cutout(app, "0:100:30:160", Surface.ROTATION_270);
        // At y 80 the arrow spans 80 to 152 and overlaps the cutout, so it moves above it to 100 -
        // 72 = 28. At y 130 it moves below it to the cutout's bottom, 160. At y 200 it spans 200
        // to 272, clear of the cutout, and stays.
        assertEquals(28, Utils.judgeFloatY(80));
        assertEquals(160, Utils.judgeFloatY(130));
        assertEquals(200, Utils.judgeFloatY(200));
        // a cutout in the top third sends the arrow below it
        cutout(app, "0:20:30:80", Surface.ROTATION_270);
        // At y 0 the arrow overlaps the cutout at 20 to 80 and moves to 80.
        assertEquals(80, Utils.judgeFloatY(0));
        // on the left the cutout is only in the way at 90 degrees
        Utils.putBoolean(app, "right_opL", false);
        // With the arrow on the left at 270 degrees, y 0 stays even though it overlaps.
        assertEquals(0, Utils.judgeFloatY(0));
    }

    @Test
    public void theDatabaseKeepsOneRowPerAppAndUserInPositionOrder() {
        Host.startApp();
        DbUtil db = MyApplication.getDb();
        // Repeated addOne calls for a and user 0 keep one row, whose type is the last one given,
        // 0; user 10 gets a row of its own with type 1.
        db.addOne("a", 0, 1);
        db.addOne("a", 0, 0);
        db.addOne("a", 10, 1);
        db.updateOnePosition("a", 0, 2);
        db.addOne("b", 0, 0);
        db.updateOnePosition("b", 0, 1);
        db.addOne("c", 0, 0);
        db.addOne("", 0, 0);
        assertEquals(4, db.getList().size());
        assertEquals(0, db.getOneByName("a", 0).type);
        assertEquals(1, db.getOneByName("a", 10).type);
        assertNull(db.getOneByName("a", 5));

        List<String> order = new ArrayList<>();
        // getListByType(0) gives the type 0 rows; after c, b at position 1 comes before a at
        // position 2.
        for (DbUtil.MemberInfo info : db.getListByType(0)) {
            order.add(info.pkgName);
        }
        // a row without a position comes first
        assertEquals(List.of("c", "b", "a"), order);

        // a new type keeps the position; a position for a missing row adds it as type 1
        db.addOne("a", 0, 3);
        db.addOne("a", 0, 0);
        assertEquals("a", db.getListByType(0).get(2).pkgName);
        // d had no row, so updateOnePosition creates one with type 1.
        db.updateOnePosition("d", 0, 0);
        assertEquals(1, db.getOneByName("d", 0).type);
    }

    private static ControllerData titled(String title) {
        ControllerData data = new ControllerData();
        data.setTitle(title);
        return data;
    }

    @Test
    public void titlesSortLatinFirstThenChineseByPinyin() {
        List<ControllerData> list = new ArrayList<>();
        for (String title : new String[]{"中文", "Beta", "alpha", "阿里", " Zed"}) {
            list.add(titled(title));
        }
        Collections.sort(list, new ChineseCompare());
        List<String> titles = new ArrayList<>();
        for (ControllerData data : list) {
            titles.add(data.getTitle());
        }
        // ' Zed' comes first and Beta comes before alpha, so the Latin titles keep plain character
        // order, with no trimming and no case folding.
        assertEquals(List.of(" Zed", "Beta", "alpha", "阿里", "中文"), titles);
    }

    @Test
    public void blurTurnsASharpEdgeIntoAGradientOfTheSameSize() {
        // Columns 0 to 9 are black and columns 10 to 19 are white, so the edge lies between x 9
        // and x 10.
        Bitmap sharp = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 10; y++) {
                sharp.setPixel(x, y, x < 10 ? Color.BLACK : Color.WHITE);
            }
        }
        // With false, the blur returns a new bitmap of the same size and leaves the input
        // unchanged, as the pixel at (9, 5) shows.
        Bitmap blurred = FastBlur.doBlur(sharp, 3, false);
        assertNotSame(sharp, blurred);
        assertEquals(20, blurred.getWidth());
        assertEquals(10, blurred.getHeight());
        assertEquals(Color.BLACK, sharp.getPixel(9, 5));
        // The end columns, more than the radius of 3 from the edge, stay pure black and white.
        assertEquals(Color.BLACK, blurred.getPixel(0, 5));
        assertEquals(Color.WHITE, blurred.getPixel(19, 5));
        int previous = -1;
        // Across x 6 to 13, the columns within reach of the edge, red rises strictly, so the edge
        // becomes a gradient.
        for (int x = 6; x <= 13; x++) {
            int level = Color.red(blurred.getPixel(x, 5));
            assertTrue(level > previous);
            previous = level;
        }
        assertTrue(Color.red(blurred.getPixel(9, 5)) > 0 && Color.red(blurred.getPixel(10, 5)) < 255);

        // With true, the input bitmap itself is blurred and returned, and its edge pixel then
        // matches the copy blurred earlier.
        assertSame(sharp, FastBlur.doBlur(sharp, 3, true));
        assertEquals(Color.red(blurred.getPixel(9, 5)), Color.red(sharp.getPixel(9, 5)));
    }
}
