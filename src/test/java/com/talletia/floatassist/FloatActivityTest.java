/*
 * Checks the settings screen: the master switch, the opacity and auto-hide controls, the rows that
 * open other screens, and the help pager with its page dots. open starts the app once per test and
 * resolves the activity class from its intent action, so the action must map to an activity in
 * this package. It then builds the activity with the only_portrait extra. The tests click views
 * and then read stored settings, text colours and the resource id of the arrow drawable, to see
 * that each change is stored and shown.
 */
package com.talletia.floatassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talletia.floatassist.util.Utils;
import com.talletia.floatassist.widget.DotsPageIndicatorZTE;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;

/** Job 6: the settings screen. */
@LazyApplication(LazyApplication.LazyLoad.ON)
@RunWith(RobolectricTestRunner.class)
public class FloatActivityTest {
    @Rule
    public final Host mHost = new Host();

    private MyApplication mApp;

    /**
     * Reuses the app on a second call within a test, so settings written earlier stay in place for
     * the next screen opened.
     */
    private FloatActivity open(boolean onlyPortrait) {
        mApp = mApp == null ? Host.startApp() : mApp;
        Intent intent = new Intent("com.talletia.floatassist.floatactivity").setPackage(mApp.getPackageName());
        // The class name comes from the package manager; if the action resolved to nothing, this
        // line would throw a NullPointerException.
        String cls = mApp.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        intent.setClassName(mApp, cls).putExtra("only_portrait", onlyPortrait);
        return Robolectric.buildActivity(FloatActivity.class, intent).setup().get();
    }

    private int textColor(FloatActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    private int arrow(FloatActivity activity) {
        // Returns the resource id the row's arrow background was created from, which distinguishes
        // arrow from arrow_grey.
        return shadowOf(activity.findViewById(R.id.iv_launch_arrow).getBackground()).getCreatedFromResId();
    }

    @Test
    public void theMasterSwitchStoresTheStateAndGreysTheRows() {
        FloatActivity activity = open(false);
        Switch master = activity.findViewById(R.id.float_switch);
        // The feature starts on, with the primary text colour and the normal arrow.
        assertTrue(master.isChecked());
        int primary = mApp.getColor(com.talletia.mifavor.R.color.mfvc_primary_font_color);
        assertEquals(primary, textColor(activity, R.id.tv_launch_title));
        assertEquals(R.drawable.arrow, arrow(activity));

        // Turning the switch off stores 0 in the system setting read back here; the default 1
        // makes the check fail if nothing was written.
        master.performClick();
        Host.idle();
        assertEquals(0, Settings.System.getInt(mApp.getContentResolver(), "zte_float", 1));
        // While the feature is off, titles use grep_color, summaries use grep_more_color, the
        // arrow turns grey, and the dependent rows are disabled.
        assertEquals(mApp.getColor(R.color.grep_color), textColor(activity, R.id.tv_launch_title));
        assertEquals(mApp.getColor(R.color.grep_more_color), textColor(activity, R.id.tv_reccom_sum));
        assertEquals(R.drawable.arrow_grey, arrow(activity));
        assertFalse(activity.findViewById(R.id.float_recmd_layout).isEnabled());
        assertFalse(activity.findViewById(R.id.auto_hide_switch).isEnabled());

        // a change made outside the screen shows too
        Utils.setFuncEnable(mApp, true);
        // The change written through Utils reaches the screen only once the main looper has run.
        Host.idle();
        assertEquals(primary, textColor(activity, R.id.tv_launch_title));
        assertEquals(R.drawable.arrow, arrow(activity));
        assertTrue(activity.findViewById(R.id.float_recmd_layout).isEnabled());
    }

    @Test
    public void opacityAndAutoHideAreStored() {
        FloatActivity activity = open(false);
        SeekBar opacity = activity.findViewById(R.id.float_seekbar);
        // The default progress is 77, on a 0 to 255 scale.
        assertEquals(77, opacity.getProgress());
        assertEquals(255, opacity.getMax());
        // setProgress stores the value at once, without a save step, and a newly opened screen
        // reads it back as 120.
        opacity.setProgress(120);
        assertEquals(120, Utils.getInt(mApp, "zte_float_transparent", 77));
        assertEquals(120, ((SeekBar) open(false).findViewById(R.id.float_seekbar)).getProgress());

        // Auto-hide starts on, so one click stores false.
        activity.findViewById(R.id.auto_hide_switch).performClick();
        assertFalse(Utils.getBoolean(mApp, "zte_float_auto_hide", true));
    }

    @Test
    public void theRowsOpenTheirScreens() {
        FloatActivity activity = open(true);
        activity.findViewById(R.id.ll_launch_way).performClick();
        // The launch way row opens LaunchWayActivity.
        assertEquals(LaunchWayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ll_about).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // The about screen receives the only_portrait value of true that this screen was opened
        // with.
        assertTrue(about.getBooleanExtra("only_portrait", false));

        // the first time, the recommendation row asks for consent first
        activity.findViewById(R.id.float_recmd_layout).performClick();
        // The consent dialog's statement_6 text holds a link, and its first URL span must be the
        // privacy_url string.
        AlertDialog statement = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(statement.isShowing());
        Spanned link = (Spanned) ((TextView) statement.findViewById(R.id.statement_6)).getText();
        assertEquals(mApp.getString(R.string.privacy_url), link.getSpans(0, link.length(), URLSpan.class)[0].getURL());
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(statement.isShowing());
        // Accepting stores the consent and then goes on to the recommendation screen.
        assertTrue(Utils.getBoolean(mApp, "privacy_statement", false));
        assertEquals(RecommandActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With consent stored, a second tap goes straight to the recommendation screen, and the
        // latest dialog is still the earlier one.
        activity.findViewById(R.id.float_recmd_layout).performClick();
        assertEquals(RecommandActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != statement);
    }

    /**
     * Lays out and draws the indicator on a 200 by 24 canvas, then returns the number of circles
     * drawn and the centre x of the last filled circle, or -1 if none is filled; comparing that x
     * between pages shows which dot is active.
     */
    private static int[] dots(DotsPageIndicatorZTE indicator) {
        indicator.layout(0, 0, 200, 24);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 24, Bitmap.Config.ARGB_8888));
        indicator.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        int filled = -1;
        for (int i = 0; i < shadow.getCirclePaintHistoryCount(); i++) {
            if (shadow.getDrawnCircle(i).paint.getStyle() == Paint.Style.FILL) {
                filled = (int) shadow.getDrawnCircle(i).centerX;
            }
        }
        return new int[]{shadow.getCirclePaintHistoryCount(), filled};
    }

    @Test
    public void theHelpPagerHasAPagePerTipAndTheDotsFollowIt() {
        FloatActivity slide = open(false);
        ViewPager pager = slide.findViewById(R.id.preview_pager);
        DotsPageIndicatorZTE indicator = slide.findViewById(R.id.page_indicator);
        // Three tips by default, and the pager opens on the middle page, index 1.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        int[] second = dots(indicator);
        assertEquals(3, second[0]);
        pager.setCurrentItem(2, false);
        int[] third = dots(indicator);
        assertEquals(3, third[0]);
        // Moving from page 1 to page 2 moves the filled dot to the right.
        assertTrue(third[1] > second[1]);

        // With start_floatassist_way at 1, a newly opened screen has two pages and two dots.
        Settings.System.putInt(mApp.getContentResolver(), "start_floatassist_way", 1);
        FloatActivity gesture = open(false);
        assertEquals(2, ((ViewPager) gesture.findViewById(R.id.preview_pager)).getAdapter().getCount());
        assertEquals(2, dots(gesture.findViewById(R.id.page_indicator))[0]);
    }
}
