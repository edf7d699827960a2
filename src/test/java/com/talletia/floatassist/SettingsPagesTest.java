/*
 * Drives four settings-related screens under Robolectric, each test starting the app through
 * Host.startApp and then checking stored settings, started intents and views. The launch-way test
 * links a click on a row to a value in Settings.System, to the tip text and video, and to a show
 * or hide request for FloatingWindowService. That request only takes effect once Host.runServices
 * runs the queued service start. The recommendation test walks the consent dialog through
 * Host.answer, the about test lays out its preference list by hand to reach the first row, and the
 * search test reads the single row the index provider returns and resolves its intent.
 */
package com.talletia.floatassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.talletia.floatassist.util.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Jobs 7, 8, 9 and 16: the launch way, recommendation and about screens and the search row. */
@LazyApplication(LazyApplication.LazyLoad.ON)
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
    @Rule
    public final Host mHost = new Host();

    @Test
    public void theLaunchWayIsStoredAndTheArrowFollowsIt() {
        MyApplication app = Host.startApp();
        LaunchWayActivity activity = Robolectric.setupActivity(LaunchWayActivity.class);
        VideoView video = activity.findViewById(R.id.vv_tips);
        // Before any click the video plays the slide animation, so slide is the starting state
        // that the later clicks move away from and back to.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/raw/ani_slide_launch"));

        // Choosing gesture must write 1 to start_floatassist_way; the default 0 given to getInt
        // makes the check fail if nothing was stored.
        activity.findViewById(R.id.ll_gesture).performClick();
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "start_floatassist_way", 0));
        assertEquals(app.getString(R.string.gesture_tips_value), ((TextView) activity.findViewById(R.id.tv_tips)).getText().toString());
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/raw/ani_gesture_launch"));
        // peekNextStartedService only looks at the queued intent. The hide is applied by
        // Host.runServices below, which is why the arrow check comes after it.
        assertEquals(FloatingWindowService.ACTION_HIDE, shadowOf(app).peekNextStartedService().getAction());
        Host.runServices();
        assertFalse(Host.floatService().mArrowRootView.isAttachedToWindow());

        activity.findViewById(R.id.ll_slide).performClick();
        // The default 1 is the opposite of the expected 0, so the read proves that slide was
        // written and not merely left absent.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "start_floatassist_way", 1));
        assertEquals(app.getString(R.string.slide_tips_value), ((TextView) activity.findViewById(R.id.tv_tips)).getText().toString());
        assertEquals(FloatingWindowService.ACTION_SHOW, shadowOf(app).peekNextStartedService().getAction());
        Host.runServices();
        assertTrue(Host.floatService().mArrowRootView.isAttachedToWindow());
    }

    @Test
    public void recommendationsNeedConsentAndTurningThemOffClearsTheHints() {
        MyApplication app = Host.startApp();
        // Storing zte_float_recmd as false makes the switch start unchecked, so the first click
        // has to go through the consent dialog.
        Utils.putBoolean(app, "zte_float_recmd", false);
        RecommandActivity activity = Robolectric.setupActivity(RecommandActivity.class);
        Switch recommend = activity.findViewById(R.id.float_switch);
        assertFalse(recommend.isChecked());

        recommend.performClick();
        // Declining leaves both zte_float_recmd and privacy_statement false. The true defaults in
        // the reads mean the false values must really have been stored.
        Host.answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(recommend.isChecked());
        assertFalse(Utils.getBoolean(app, "zte_float_recmd", true));
        assertFalse(Utils.getBoolean(app, "privacy_statement", true));

        recommend.performClick();
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(recommend.isChecked());
        assertTrue(Utils.getBoolean(app, "zte_float_recmd", false));
        assertTrue(Utils.getBoolean(app, "privacy_statement", false));

        // startShowJiaSu(true) queues a hint so that turning recommendations off has something to
        // clear. The switch is on at this point, so this click turns it off and no dialog is
        // answered.
        FloatingAiRecommand.startShowJiaSu(true);
        recommend.performClick();
        assertFalse(Utils.getBoolean(app, "zte_float_recmd", true));
        // mShowTypeStack is private and is read through Host.get; an empty stack shows that the
        // queued hint was dropped.
        assertTrue(((java.util.List<?>) Host.get(FloatingAiRecommand.class, "mShowTypeStack")).isEmpty());
    }

    @Test
    public void aboutListsTheThirdPartyRowWhichOpensTheStatementWithItsLink() {
        Host.startApp();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                new Intent().putExtra("only_portrait", true)).setup().get();
        AboutFragment fragment = (AboutFragment) about.getSupportFragmentManager().findFragmentById(R.id.content_me);
        RecyclerView rows = fragment.getListView();
        // Under Robolectric a RecyclerView creates no child rows until it is measured and laid
        // out, so these two calls with a 360 by 800 frame are needed before getChildAt(0) returns
        // the first row.
        rows.measure(0, 0);
        rows.layout(0, 0, 360, 800);
        View row = rows.getChildAt(0);
        assertEquals(about.getString(R.string.third_part_shared_info_list),
                ((TextView) row.findViewById(android.R.id.title)).getText().toString());
        row.performClick();
        // The intent recorded for the row click is reused below to build the statement screen, so
        // that screen gets exactly the extras the row sent.
        Intent started = shadowOf(about).getNextStartedActivity();
        assertEquals(ThirdPartInformationActivity.class.getName(), started.getComponent().getClassName());

        ThirdPartInformationActivity statement = Robolectric.buildActivity(ThirdPartInformationActivity.class, started).setup().get();
        Spanned text = (Spanned) ((TextView) statement.findViewById(R.id.info_statement_5)).getText();
        // The fifth statement paragraph must carry exactly one link, and its URL must equal the
        // string resource read from the statement screen.
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals(statement.getString(R.string.baidu_url), links[0].getURL());
    }

    @Test
    public void theSearchRowNamesTheAppAndOpensTheSettingsScreen() {
        MyApplication app = Host.startApp();
        MySearchIndexProvider provider = Robolectric.buildContentProvider(MySearchIndexProvider.class).create().get();
        // The provider offers no XML resources and no non-indexable keys, so both queries give
        // null; only the raw-data query carries a row.
        assertNull(provider.queryXmlResources(null));
        assertNull(provider.queryNonIndexableKeys(null));
        Cursor row = provider.queryRawData(null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals(app.getString(R.string.app_name), row.getString(row.getColumnIndex("title")));
        // The intentAction and intentTargetPackage columns are combined into one intent limited to
        // that package. Resolving it must land on FloatActivity, the screen a search hit opens.
        Intent open = new Intent(row.getString(row.getColumnIndex("intentAction")))
                .setPackage(row.getString(row.getColumnIndex("intentTargetPackage")));
        row.close();
        assertEquals(FloatActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
    }
}
