/*
 * Checks the hints the floating arrow shows for recommendation types. A broadcast makes a type
 * current, and its hint view stays attached for FloatingAiRecommand.SHOW_TIME before it is
 * removed. The arrow background then shows the type left in effect. Types sit in a static stack in
 * FloatingAiRecommand; a click on the hint runs the top type's action and pops it, uncovering the
 * one below. Host.runServices and Host.idle let broadcasts and timers take effect before each
 * assert.
 */
package com.talletia.floatassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.PowerManager;
import android.view.View;

import com.talletia.floatassist.util.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Job 13: the recommendation hints beside the arrow. */
@LazyApplication(LazyApplication.LazyLoad.ON)
@RunWith(RobolectricTestRunner.class)
public class RecommendHintTest {
    @Rule
    public final Host mHost = new Host();

    private MyApplication mApp;

    /**
     * Reads the hint view through two private fields: the floating service's mRecommand, then its
     * mReCmdView.
     */
    static View hint() {
        return Host.field(Host.field(Host.floatService(), "mRecommand"), "mReCmdView");
    }

    /**
     * Returns the drawable resource id that the arrow's got_it_btn background was created from, so
     * tests can compare it with R.drawable ids.
     */
    private int arrowBackground() {
        View arrow = Host.floatService().mArrowRootView.findViewById(R.id.got_it_btn);
        return shadowOf(arrow.getBackground()).getCreatedFromResId();
    }

    /**
     * Runs services after the broadcast so receivers have acted before the caller asserts.
     */
    private void send(Intent intent) {
        mApp.sendBroadcast(intent);
        Host.runServices();
    }

    private void pushSpeedUp() {
        send(new Intent("com.talletia.action.bg_clean.notify").putExtra("pressure_state", "high"));
    }

    private void pushMiniWindow() {
        send(new Intent("com.ume.weshare.CHANGEPHONE_STATE").putExtra("state", "1"));
    }

    @Test
    public void theSpeedUpHintPopsOnceThenColoursTheArrow() {
        mApp = Host.startApp();
        pushSpeedUp();
        assertTrue(hint().isAttachedToWindow());
        // Showing the speed-up hint saves IS_POP_JIASU_BUTTON as true. The arrow keeps bg_arrow
        // while the hint is up and switches to bg_arrow_jiasu once SHOW_TIME passes.
        assertTrue(Utils.getBoolean(mApp, "IS_POP_JIASU_BUTTON", false));
        assertEquals(R.drawable.bg_arrow, arrowBackground());

        Host.idle(Duration.ofMillis(FloatingAiRecommand.SHOW_TIME));
        assertFalse(hint().isAttachedToWindow());
        assertEquals(R.drawable.bg_arrow_jiasu, arrowBackground());

        // A second push no longer attaches the hint, yet the arrow stays coloured.
        pushSpeedUp();
        assertFalse(hint().isAttachedToWindow());
        assertEquals(R.drawable.bg_arrow_jiasu, arrowBackground());
    }

    @Test
    public void theMiniWindowHintPopsEveryTime() {
        mApp = Host.startApp();
        // Unlike speed-up, the mini-window hint is attached again on the second push.
        for (int time = 0; time < 2; time++) {
            pushMiniWindow();
            assertTrue(hint().isAttachedToWindow());
            Host.idle(Duration.ofMillis(FloatingAiRecommand.SHOW_TIME));
            assertFalse(hint().isAttachedToWindow());
            assertEquals(R.drawable.bg_arrow_mini_window, arrowBackground());
        }
    }

    @Test
    public void aClickRunsTheHintsActionAndDropsIt() {
        mApp = Host.startApp();
        pushSpeedUp();
        pushMiniWindow();
        Host.idle(Duration.ofMillis(FloatingAiRecommand.SHOW_TIME));
        // Mini-window, pushed last, is on top. Its click pops it and leaves speed-up current; the
        // speed-up click then shows jiasu_error here and empties the stack, restoring bg_arrow.
        assertEquals(FloatingAiRecommand.SHOW_TYPE_MINI_WINDOW, FloatingAiRecommand.getShowType());
        hint().performClick();
        Host.runServices();
        assertEquals(FloatingAiRecommand.SHOW_TYPE_JIASU, FloatingAiRecommand.getShowType());
        assertEquals(R.drawable.bg_arrow_jiasu, arrowBackground());

        hint().performClick();
        Host.runServices();
        assertEquals(mApp.getString(R.string.jiasu_error), ShadowToast.getTextOfLatestToast());
        assertEquals(FloatingAiRecommand.SHOW_TYPE_NONE, FloatingAiRecommand.getShowType());
        assertEquals(R.drawable.bg_arrow, arrowBackground());
    }

    @Test
    public void keepScreenOnClickedTwiceHoldsOneLockThatOneReleaseEnds() {
        mApp = Host.startApp();
        // The keep-screen-on hint is shown and clicked twice, yet a single releaseLock must free
        // the latest wake lock. So the second click must not add a second hold.
        for (int time = 0; time < 2; time++) {
            FloatingAiRecommand.startShowChangliang(true);
            FloatingWindowService.showReCmd(mApp, FloatingWindowService.class);
            Host.runServices();
            assertEquals(FloatingAiRecommand.SHOW_TYPE_CHANGLIANG, FloatingAiRecommand.getShowType());
            FloatingAiRecommand.handleShowTypeClick();
            Host.runServices();
        }
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        FloatingAiRecommand.releaseLock();
        assertFalse(lock.isHeld());
    }

    @Test
    public void withRecommendationsOffNoHintIsReported() {
        mApp = Host.startApp();
        // With the recommendation preference saved as false, a speed-up push sets no type,
        // attaches nothing and leaves the plain arrow.
        Utils.putBoolean(mApp, "zte_float_recmd", false);
        pushSpeedUp();
        assertFalse(hint().isAttachedToWindow());
        assertEquals(FloatingAiRecommand.SHOW_TYPE_NONE, FloatingAiRecommand.getShowType());
        assertEquals(R.drawable.bg_arrow, arrowBackground());
    }

    @Test
    public void theHintStackKeepsEachTypeOnceWithTheLatestOnTop() {
        Host.startApp();
        // Keeps the static list itself, so the later asserts see the changes the calls make to it.
        List<Integer> stack = (List<Integer>) Host.get(FloatingAiRecommand.class, "mShowTypeStack");
        FloatingAiRecommand.startShowJiaSu(true);
        FloatingAiRecommand.startShowMiniWin(true);
        FloatingAiRecommand.startShowBiJia(true);
        // Showing speed-up again moves it rather than adding a copy, so four calls leave three
        // entries.
        FloatingAiRecommand.startShowJiaSu(true);
        assertEquals(List.of(4, 8, 2), stack);
        // Passing false removes that type, and 8 drops out. Removing keep-screen-on, which was
        // never added, changes nothing.
        FloatingAiRecommand.startShowBiJia(false);
        FloatingAiRecommand.startShowChangliang(false);
        assertEquals(List.of(4, 2), stack);
        FloatingAiRecommand.clearStack();
        assertTrue(stack.isEmpty());
        assertEquals(FloatingAiRecommand.SHOW_TYPE_NONE, FloatingAiRecommand.getShowType());
    }
}
