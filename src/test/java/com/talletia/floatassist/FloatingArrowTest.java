/*
 * Checks the floating arrow window held by FloatingWindowService. setUp stores the arrow on the
 * left at y 200 before the app starts, then keeps the arrow's root view, whose window layout
 * params give its position. Show, hide and destroy are static requests that become service starts,
 * so each is followed by Host.runServices. Timed behaviour, such as the long-press move mode and
 * the opacity update, needs the main looper idled for a set time.
 */
package com.talletia.floatassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.talletia.floatassist.util.Utils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/** Job 2: the floating arrow. */
@Config(application = HostApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@RunWith(RobolectricTestRunner.class)
public class FloatingArrowTest {
    @Rule
    public final Host mHost = new Host();
    private MyApplication mApp;
    private View mArrow;

    @Before
    public void setUp() {
        mApp = Host.startApp(device -> {
            // These are the portrait keys for the arrow's side and y, read when the service places
            // the arrow.
            Utils.putBoolean(device, "right_opP", false);
            Utils.putInt(device, "arrow_yP", 200);
        });
        mArrow = Host.floatService().mArrowRootView;
    }

    private WindowManager.LayoutParams params() {
        return (WindowManager.LayoutParams) mArrow.getLayoutParams();
    }

    private void touch(int action, float x, float y) {
        mArrow.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void showsAtTheStoredPlaceHidesAndFollowsTheOpacity() {
        assertTrue(mArrow.isAttachedToWindow());
        // The arrow shows at x 0 on the left and at the stored y of 200.
        assertEquals(0, params().x);
        assertEquals(200, params().y);

        FloatingWindowService.hide(mApp, FloatingWindowService.class);
        Host.runServices();
        assertFalse(mArrow.isAttachedToWindow());
        FloatingWindowService.show(mApp, FloatingWindowService.class);
        Host.runServices();
        assertTrue(mArrow.isAttachedToWindow());

        View background = mArrow.findViewById(R.id.got_it_btn);
        // The alpha starts at the default 77 out of 255; after the stored value changes to 200, it
        // follows once the looper has run for 200 ms.
        assertEquals(77 / 255f, background.getAlpha(), 0.01f);
        Utils.putInt(mApp, "zte_float_transparent", 200);
        Host.idle(Duration.ofMillis(200));
        assertEquals(200 / 255f, background.getAlpha(), 0.01f);

        FloatingWindowService.destroy(mApp, FloatingWindowService.class);
        Host.runServices();
        assertFalse(mArrow.isAttachedToWindow());
    }

    @Test
    public void aDestroyedServiceLeavesNoArrowAndStopsFollowingTheOpacity() {
        View background = mArrow.findViewById(R.id.got_it_btn);
        // Calling onDestroy directly removes the arrow, and a later opacity change leaves the
        // alpha at 77/255, so the service stops following the setting.
        Host.floatService().onDestroy();
        Host.idle();
        assertFalse(mArrow.isAttachedToWindow());
        Utils.putInt(mApp, "zte_float_transparent", 200);
        Host.idle(Duration.ofMillis(200));
        assertEquals(77 / 255f, background.getAlpha(), 0.01f);
    }

    @Test
    public void aLongDragMovesTheArrowAndStoresSideAndPlace() {
        // A small move, then 400 ms held, turns move mode on.
        touch(MotionEvent.ACTION_DOWN, 10, 230);
        touch(MotionEvent.ACTION_MOVE, 20, 250);
        Host.idle(Duration.ofMillis(400));
        assertTrue(Host.floatService().bMoveMode);
        // Releasing at x 300 parks the arrow on the right side and ends move mode.
        touch(MotionEvent.ACTION_MOVE, 280, 130);
        touch(MotionEvent.ACTION_UP, 300, 130);
        Host.idle(Duration.ofMillis(400));

        assertFalse(Host.floatService().bMoveMode);
        assertTrue(Utils.getBoolean(mApp, "right_opP", false));
        // The stored y keeps the grab offset: the down at 230 on an arrow at 200 is 30 in, so a
        // release at 130 gives 100.
        assertEquals(100, Utils.getInt(mApp, "arrow_yP", -1));
        // parked at the right edge (the park animation is stopped after the move wait)
        assertTrue(params().x > 280);
        assertEquals(100, params().y);
    }

    @Test
    public void aTapOrTheTriggerOpensThePanel() throws Exception {
        // A tap opens the panel and takes the arrow off the screen.
        touch(MotionEvent.ACTION_DOWN, 10, 230);
        touch(MotionEvent.ACTION_UP, 10, 230);
        Host.runServices();
        assertTrue(Controller.isShow());
        assertFalse(mArrow.isAttachedToWindow());

        // Direction 0 closes the panel and brings the arrow back.
        trigger(0);
        assertFalse(Controller.isShow());
        assertTrue(mArrow.isAttachedToWindow());

        // Direction 2 opens the panel on the right side and direction 1 on the left; the 0 in
        // between closes the panel so that the next trigger opens it again.
        trigger(2);
        assertTrue(Controller.isShow());
        assertTrue(Utils.isOnRight(mApp));
        trigger(0);
        trigger(1);
        assertTrue(Controller.isShow());
        assertFalse(Utils.isOnRight(mApp));
    }

    /** The edge gesture of the launch way: direction 1 left, 2 right, other values the arrow. */
    private void trigger(int direction) throws InterruptedException {
        // The same 310 ms real-time spacing as openPanel, since each trigger opens or closes the
        // panel.
        Thread.sleep(310);
        mApp.sendBroadcast(new Intent("action.floatassist.trigged").putExtra("direction", direction));
        Host.runServices();
    }
}
