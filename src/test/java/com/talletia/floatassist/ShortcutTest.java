/*
 * Checks ShortcutUtils, which starts a named shortcut for a user id and looks shortcuts up by name
 * and user. The first test fires every entry of ALL_SHORTCUT and lets both the main looper and
 * MyHandlerThread's looper run. It then looks for the broadcasts, provider calls, service starts
 * and activity starts that should follow, using three helpers that drain or search what
 * Robolectric recorded. Other tests cover the keep-screen-on shortcut and its wake lock, the
 * speed-up shortcut's freed-memory toast, and name and user lookups. The class runs with
 * HostApplication as its Application.
 */
package com.talletia.floatassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.android.internal.widget.LockPatternUtils;
import com.talletia.floatassist.util.ShortcutUtils;
import com.talletia.floatassist.util.Utils;

import device.LockSettings;
import device.ProcessMemory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 5: the shortcuts. */
@Config(application = HostApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {
    @Rule
    public final Host mHost = new Host();

    /** The smart-text app's provider, as the device holds it. */
    public static class IntelliTextProvider extends ContentProvider {
        /**
         * Static, so the test can read it after the shortcut runs without holding the provider
         * instance.
         */
        static final List<String> CALLS = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Each entry is the method name and the intellitext_action extra joined by a space,
            // for example "setIntelliText open_intellitext". A call without extras would throw
            // here.
            CALLS.add(method + " " + extras.getString("intellitext_action"));
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Drains Robolectric's queue of activities started from the application context, together with
     * their options, oldest first. The queue is empty afterwards, so a test collects it once.
     */
    private static List<IntentForResult> startedActivities(MyApplication app) {
        List<IntentForResult> started = new ArrayList<>();
        for (IntentForResult i = shadowOf(app).getNextStartedActivityForResult(); i != null;
                i = shadowOf(app).getNextStartedActivityForResult()) {
            started.add(i);
        }
        return started;
    }

    /**
     * Matches on a substring of the intent's URI form, which includes action, component, data and
     * extras, so a fragment such as a class name or "appId=" plus a value is enough. The first
     * match wins, and no match fails the test with the missing name.
     */
    private static IntentForResult find(List<IntentForResult> started, String what) {
        for (IntentForResult i : started) {
            if (i.intent.toUri(0).contains(what)) {
                return i;
            }
        }
        throw new AssertionError(what + " was not started");
    }

    /**
     * Returns the first broadcast with exactly this action among all that the app has sent. Unlike
     * the started-activity queue, this list is not consumed.
     */
    private static Intent broadcast(MyApplication app, String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError(action + " was not sent");
    }

    @Test
    public void everyShortcutSendsItsIntent() {
        MyApplication app = Host.startApp();
        // Registers the recording provider under the authority that the smart-text shortcut calls
        // into.
        Robolectric.setupContentProvider(IntelliTextProvider.class, "com.talletia.intellitext.IntelliTextProvider");
        // No lock credential is set before the shortcuts run; the PIN shortcut's passwordLevel
        // extra is checked as 0 at the end.
        LockSettings.setCredentialType(LockPatternUtils.CREDENTIAL_TYPE_NONE);
        // The PIN shortcut passes this package on as its currentPkg extra, which is checked at the
        // end.
        Utils.CURRENT_PKG = "com.example.reader";
        // The loop below covers every shortcut only while ALL_SHORTCUT holds exactly these 20
        // entries.
        assertEquals(20, ShortcutUtils.ALL_SHORTCUT.size());
        for (ShortcutUtils.ShortcutType shortcut : ShortcutUtils.ALL_SHORTCUT) {
            ShortcutUtils.startShortcut(app, shortcut.packageName, shortcut.userId);
        }
        // Some shortcuts post their work. The main looper is advanced 500 ms and then
        // MyHandlerThread's looper is drained, so delayed starts and background-thread starts are
        // recorded before the checks.
        Host.idle(Duration.ofMillis(500));
        shadowOf(MyHandlerThread.getThread().getLooper()).idle();

        Intent voice = broadcast(app, "event_Home_Longpressed");
        assertEquals("com.talletia.halo.app", voice.getPackage());
        assertEquals("sidebar", voice.getStringExtra("type"));
        assertEquals(9, broadcast(app, "com.talletia.scrollscreenshot").getIntExtra("step", 0));
        assertEquals(List.of("setIntelliText open_intellitext"), IntelliTextProvider.CALLS);
        List<String> services = new ArrayList<>();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            // Services started by component are listed by class name and the rest by action, so
            // both kinds can be looked up in one list.
            services.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        assertTrue(services.contains("com.android.ztescreenshot.cropimage.CropImageService"));
        assertTrue(services.contains("com.android.ztescreenshot.recordscreen.RecordscreenService"));

        List<IntentForResult> started = startedActivities(app);
        assertEquals("com.talletia.mifavor.zsearch", find(started, "SearchMainAty").intent.getPackage());
        IntentForResult scan = find(started, "com.tencent.mm.action.BIZSHORTCUT");
        assertTrue(scan.intent.getBooleanExtra("LauncherUI.From.Scaner.Shortcut", false));
        assertFalse(scan.options.getBoolean("WindowReply"));
        // Each of the four appId values is found through its "appId=" fragment and must open
        // through the same custom URI scheme.
        for (String appId : new String[]{"10000007", "20000056", "60000098", "68687564"}) {
            assertEquals("alipays", find(started, "appId=" + appId).intent.getData().getScheme());
        }
        Intent pay = find(started, "WECHAT_PAY").intent;
        assertEquals("com.talletia.fingerflashpay.FingerFlashPayActivity", pay.getComponent().getClassName());
        assertTrue(pay.getBooleanExtra("floatassist", false));
        assertEquals(0, pay.getIntExtra("userid", -1));
        assertNotNull(find(started, "WECHAT_BUS"));
        Intent pin = find(started, "PinDialogActivity").intent;
        assertEquals(0, pin.getIntExtra("passwordLevel", -1));
        assertEquals("com.example.reader", pin.getStringExtra("currentPkg"));
    }

    @Test
    public void keepScreenOnHoldsTheWakeLockForAnHourUntilTheScreenGoesOff() {
        MyApplication app = Host.startApp();
        // The keep-screen-on shortcut sets IS_OPEN_CHANGLIANG, takes a wake lock and queues
        // CHANGLIANG_WHAT on changliangHandler; the queued message is what bounds how long the
        // lock is held.
        ShortcutUtils.startShortcut(app, "ZTE_SC_PMCL", 0);
        assertTrue(Utils.IS_OPEN_CHANGLIANG);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(ShortcutUtils.changliangHandler.hasMessages(ShortcutUtils.CHANGLIANG_WHAT));
        assertEquals(app.getString(R.string.changliang_toast),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // a second tap 40 minutes on starts the hour again
        Host.idle(Duration.ofMinutes(40));
        ShortcutUtils.startShortcut(app, "ZTE_SC_PMCL", 0);
        // 40 plus 30 minutes is past an hour from the first tap but only 30 minutes after the
        // second, so a lock still held here shows that the second tap restarted the timer.
        Host.idle(Duration.ofMinutes(30));
        assertTrue(Utils.IS_OPEN_CHANGLIANG);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Screen off ends it early. Host.idle lets the receiver run, and then the flag must be
        // cleared and the lock released.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle();
        assertFalse(Utils.IS_OPEN_CHANGLIANG);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /**
     * Builds one cached background process per argument, with pid 1000+i and its PSS in
     * ProcessMemory.PSS_KB set to freedKb[i], hands them to the shadow ActivityManager, runs the
     * speed-up shortcut and returns the latest toast text. With no arguments the process list is
     * empty.
     */
    private static String speedUp(MyApplication app, int... freedKb) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (int i = 0; i < freedKb.length; i++) {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                    "com.example.bg" + i, 1000 + i, new String[]{"com.example.bg" + i});
            process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            ProcessMemory.PSS_KB.put(1000 + i, freedKb[i]);
            processes.add(process);
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(processes);
        ShortcutUtils.startShortcut(app, "ZTE_SC_YJJS", 0);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void speedUpReportsWhatWasFreedInKbMbOrGb() {
        MyApplication app = Host.startApp();
        String done = app.getString(R.string.jiasu_result);
        // 512 KB stays in KB; in the next call 1024 + 512 = 1536 KB is shown as 1.5 MB, and in the
        // one after 2097152 + 262144 = 2359296 KB is shown as 2.25 GB.
        assertEquals(done + "512.0KB", speedUp(app, 512));
        // The shadow records the last package whose background processes were killed;
        // com.example.bg0 is the only process of the call above.
        assertEquals("com.example.bg0", shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage());
        assertEquals(done + "1.5MB", speedUp(app, 1024, 512));
        assertEquals(done + "2.25GB", speedUp(app, 2 * 1024 * 1024, 256 * 1024));
        // No processes at all, or one process that frees 0 KB, give the error text instead of a
        // size.
        assertEquals(app.getString(R.string.jiasu_error), speedUp(app));
        assertEquals(app.getString(R.string.jiasu_error), speedUp(app, 0));
    }

    @Test
    public void shortcutsAreKnownByNameAndUser() {
        // The payment app is installed for user 0 before the app starts, so its scan shortcut has
        // a target.
        MyApplication app = Host.startApp(device -> Host.installApp(device, "com.eg.android.AlipayGphone", "Alipay", 0));
        assertTrue(ShortcutUtils.isShortcutApk("ZTE_SC_YJJS"));
        // isShortcutApk accepts only an exact known name: an unknown name, a known name with a
        // prefix, and ZTE_SC_GIF are all rejected.
        assertFalse(ShortcutUtils.isShortcutApk("ZTE_SC_UNKNOWN"));
        assertFalse(ShortcutUtils.isShortcutApk("com.example.ZTE_SC_YJJS"));
        assertFalse(ShortcutUtils.isShortcutApk("ZTE_SC_GIF"));
        // isShortcutApkExist also needs the target app. ZTE_SC_ZFBSM exists because its app was
        // installed above, while ZTE_SC_WXSM's app is not installed.
        assertTrue(ShortcutUtils.isShortcutApkExist("ZTE_SC_YJJS", 0));
        assertTrue(ShortcutUtils.isShortcutApkExist("ZTE_SC_ZFBSM", 0));
        assertFalse(ShortcutUtils.isShortcutApkExist("ZTE_SC_WXSM", 0));
        // The same shortcut gives a different icon for user 999 than for user 0; ZTE_SC_YJJS has
        // no entry for user 999, and a null name gives null.
        assertEquals(R.drawable.sc_zfb_saoma2, ShortcutUtils.getShortcut("ZTE_SC_ZFBSM", 999).iconRes);
        assertEquals(R.drawable.sc_zfb_saoma, ShortcutUtils.getShortcut("ZTE_SC_ZFBSM", 0).iconRes);
        assertNull(ShortcutUtils.getShortcut("ZTE_SC_YJJS", 999));
        assertNull(ShortcutUtils.getShortcut(null, 0));
    }
}
