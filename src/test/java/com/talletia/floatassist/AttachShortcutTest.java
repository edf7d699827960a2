/*
 * Robolectric test of the attach shortcuts. The feature flag is set in a static block before the
 * app starts, and the test checks the size of the shortcut table, the first stored list entries
 * and what each attach shortcut sends when it is started.
 */
package com.talletia.floatassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;

import com.talletia.feature.Feature;
import com.talletia.floatassist.util.DbUtil;
import com.talletia.floatassist.util.ShortcutUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Job 5 on a device with the attach functions (ZTE_FEATURE_FLOATASSIST_ATTACH_FUNC). */
@LazyApplication(LazyApplication.LazyLoad.ON)
@RunWith(RobolectricTestRunner.class)
public class AttachShortcutTest {
    static {
        // the device's feature list, in place before the app reads it
        Feature.setBoolean("ZTE_FEATURE_FLOATASSIST_ATTACH_FUNC", true);
    }

    @Rule
    public final Host mHost = new Host();

    @Test
    public void theAttachFunctionsArePlacedFirstAndRun() {
        MyApplication app = Host.startApp();
        assertEquals(23, ShortcutUtils.ALL_SHORTCUT.size());
        List<String> first = new ArrayList<>();
        for (DbUtil.MemberInfo info : MyApplication.getDb().getListByType(0)) {
            first.add(info.pkgName);
        }
        // After a fresh start the three attach shortcuts lead the stored type-0 list, in this
        // order.
        assertEquals(List.of("ZTE_SC_GIF", "ZTE_SC_BIANSHENG", "ZTE_SC_XPTJ"), first);

        // With no top task to match, this shortcut shows the not-supported toast.
        ShortcutUtils.startShortcut(app, "ZTE_SC_XPTJ", 0);
        assertEquals(app.getString(R.string.not_support_xipingtingjv), ShadowToast.getTextOfLatestToast());
        ActivityManager.RunningTaskInfo video = new ActivityManager.RunningTaskInfo();
        video.topActivity = new ComponentName("com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.Main");
        // Once a supported package is the top task, the same call sends a broadcast flagged
        // isEntertainmentToolbox.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(video));
        ShortcutUtils.startShortcut(app, "ZTE_SC_XPTJ", 0);
        // Only the newest broadcast is checked, the one sent by the second call.
        Intent listen = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("cn.nubia.intent.action.lock_screen_hang_up_option", listen.getAction());
        assertTrue(listen.getBooleanExtra("isEntertainmentToolbox", false));

        ShortcutUtils.startShortcut(app, "ZTE_SC_GIF", 0);
        // The GIF shortcut starts a service by action and target package, while the voice shortcut
        // below starts its service by class name.
        Intent gif = shadowOf(app).getNextStartedService();
        assertEquals("cn.nubia.action.gif.start.screenrecord", gif.getAction());
        assertEquals("cn.nubia.gif", gif.getPackage());
        ShortcutUtils.startShortcut(app, "ZTE_SC_BIANSHENG", 0);
        assertEquals("cn.nubia.game.magicvoice.GlobalMagicVoiceService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
