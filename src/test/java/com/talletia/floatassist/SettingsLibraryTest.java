/*
 * Checks the bundled settings library. Sim builds names, types and icons per slot from the
 * subscription list and per-subscription operator data, and refreshes them on a SIM change.
 * MfConfig reads key=value settings from the settings app's default asset and a project file, and
 * the project file wins. DoubleLayUtils lists apps per user, and the dual-app user gets only apps
 * the dual-app package supports. CrashHandler logs a crash and passes it to the given handler. The
 * application comes from RuntimeEnvironment rather than Host.startApp, with the Host rule applied.
 */
package com.talletia.floatassist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.talletia.cn.doubleapp.common.UpdateUtils;
import com.talletia.mifavor.crashhandler.CrashHandler;
import com.talletia.mifavor.settings.DoubleLayUtils;
import com.talletia.mifavor.settings.MfConfig;
import com.talletia.mifavor.settings.Sim;

import device.SimCards;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Jobs 18-21: the bundled settings library. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLibraryTest {
    @Rule
    public final Host mHost = new Host();

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Puts a SIM in a slot. The subscription id is slot + 1, so slot 0 is subscription 1, and
     * SimCards.BY_SUBSCRIPTION gets {mccMnc, spn, plmn} under that id. The active list keeps the
     * cards of other slots but replaces the one in this slot. Example: insert(0), insert(1), then
     * insert(0) again leaves two entries, the slot 1 card and the new slot 0 card.
     */
    private void insert(int slot, String mccMnc, String spn, String plmn, String customName) {
        int subId = slot + 1;
        SimCards.BY_SUBSCRIPTION.put(subId, new String[]{mccMnc, spn, plmn});
        SubscriptionInfo.Builder info = new SubscriptionInfo.Builder().setId(subId).setSimSlotIndex(slot);
        // A custom name is marked as user input; without one, no display name or source is set.
        if (customName != null) {
            info.setDisplayName(customName).setDisplayNameSource(SubscriptionManager.NAME_SOURCE_USER_INPUT);
        }
        List<SubscriptionInfo> infos = new ArrayList<>();
        SubscriptionManager subscriptions = mApp.getSystemService(SubscriptionManager.class);
        // The list may be null before any card is inserted.
        if (subscriptions.getActiveSubscriptionInfoList() != null) {
            for (SubscriptionInfo other : subscriptions.getActiveSubscriptionInfoList()) {
                if (other.getSimSlotIndex() != slot) {
                    infos.add(other);
                }
            }
        }
        infos.add(info.build());
        shadowOf(subscriptions).setActiveSubscriptionInfoList(infos);
    }

    @Test
    public void simNamesFollowTheOperatorsAndCustomNames() throws Exception {
        shadowOf(mApp.getSystemService(TelephonyManager.class)).setPhoneCount(2);
        insert(0, "46000", "CMCC", "", null);
        insert(1, "46001", "", "CHN-UNICOM", null);
        // Names come from the operator data: the first card has only an spn, the second only a
        // plmn. Both come out as operator display names rather than the raw strings.
        Sim sim = Sim.getInstance(mApp);
        assertArrayEquals(new String[]{"China Mobile", "China Unicom"}, sim.getNames());
        // NAME_SIMX numbers slots from 1, and getName(2) gives "SIM 3" though the phone has two
        // slots.
        assertArrayEquals(new String[]{"SIM 1", "SIM 2"}, sim.getNames(Sim.NAME_SIMX));
        assertEquals("China Unicom", sim.getName(1, Sim.NAME_OPERATOR));
        assertEquals("SIM 3", sim.getName(2));
        assertEquals(com.talletia.mifavor.R.drawable.ic_chinamobile, sim.getIconRes(0));
        assertEquals(com.talletia.mifavor.R.drawable.ic_chinaunicom, sim.getIconRes(1));
        assertEquals(Sim.SIM_CM, sim.getType(0));
        assertEquals(Sim.SIM_CU, sim.getType(1));

        // a SIM change refreshes the names and tells the apps
        insert(0, "31026", "T-Mobile", "", "Work");
        // The refresh is awaited, not assumed. Afterwards, default names prefer the custom name
        // while NAME_OPERATOR ignores it. An operator the library does not map becomes SIM_OTHERS
        // with the card_1 icon.
        mApp.sendBroadcast(new Intent(Intent.ACTION_SIM_STATE_CHANGED));
        Host.await(() -> "T-Mobile".equals(sim.getName(0, Sim.NAME_OPERATOR)));
        assertArrayEquals(new String[]{"Work", "China Unicom"}, sim.getNames());
        assertArrayEquals(new String[]{"Work", "SIM 2"}, sim.getNames(Sim.NAME_CUSTOM_SIMX));
        assertArrayEquals(new String[]{"T-Mobile", "China Unicom"}, sim.getNames(Sim.NAME_OPERATOR));
        assertEquals(Sim.SIM_OTHERS, sim.getType(0));
        assertEquals(com.talletia.mifavor.R.drawable.card_1, sim.getIconRes(0));
        // The refresh ends by broadcasting ACTION_SIM_INFO_CHANGED, read here as the last recorded
        // broadcast.
        assertEquals(Sim.ACTION_SIM_INFO_CHANGED, shadowOf(mApp).getBroadcastIntents()
                .get(shadowOf(mApp).getBroadcastIntents().size() - 1).getAction());

        // equal names could not tell the cards apart
        Host.set(Sim.class, "mInstance", null);
        // Host.set cleared the singleton first, so getInstance builds from these two cards. Both
        // operators give the same name, so getNames falls back to slot labels.
        insert(0, "46000", "CMCC", "", null);
        insert(1, "46002", "China Mobile", "", null);
        assertArrayEquals(new String[]{"SIM 1", "SIM 2"}, Sim.getInstance(mApp).getNames());
    }

    @Test
    public void configFilesGiveSettingsWithProjectFilesOverDefaults() throws Exception {
        // Builds a temporary APK holding assets/default.settings and installs it as
        // com.android.settings, whose asset supplies the default values.
        File apk = File.createTempFile("settings", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/default.settings"));
            zip.write("override=default\nonly_default=1\n".getBytes(StandardCharsets.UTF_8));
        }
        PackageInfo settingsApp = new PackageInfo();
        settingsApp.packageName = "com.android.settings";
        settingsApp.applicationInfo = new ApplicationInfo();
        settingsApp.applicationInfo.packageName = "com.android.settings";
        settingsApp.applicationInfo.sourceDir = apk.getPath();
        settingsApp.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(mApp.getPackageManager()).installPackage(settingsApp);

        File dir = new File("/system/etc");
        // Records whether the directory had to be made, so the finally block removes it and its
        // parent only in that case.
        boolean madeDir = !dir.exists() && dir.mkdirs();
        File project = new File(dir, "floatassist-test.settings");
        // Covers each parsing rule: a # line, spaces around key and value, a list, text after ';',
        // a second '=', an empty value, a line without '=' and a key also set in the defaults.
        Files.write(project.toPath(), String.join("\n", "# a comment", "on=1", " off = 0 ",
                "list=x,Y,z", "note=value;why", "cut=a=b", "empty=", "ab", "override=project")
                .getBytes(StandardCharsets.UTF_8));
        try {
            // Once an instance exists, getInstance(null) returns that same instance.
            MfConfig config = MfConfig.getInstance(mApp);
            assertSame(config, MfConfig.getInstance(null));
            assertEquals("project", config.getConfig("override"));
            assertEquals("1", config.getConfig("only_default"));
            // Traced values: " off = 0 " gives "0", "value;why" gives "value", "cut=a=b" gives
            // "a", and "empty=" and "ab" give null.
            assertEquals("0", config.getConfig("off"));
            assertEquals("value", config.getConfig("note"));
            assertEquals("a", config.getConfig("cut"));
            assertNull(config.getConfig("empty"));
            assertNull(config.getConfig("ab"));
            assertNull(config.getConfig("# a comment"));
            assertEquals("fallback", config.getConfig("missing", "fallback"));
            // isConfiged is true for "1" and false for "0"; a missing key takes the given default.
            // With a list, every given item must be present, ignoring case: "y" matches "Y", "x,w"
            // fails on w, and a missing key gives false.
            assertTrue(config.isConfiged("on"));
            assertFalse(config.isConfiged("off"));
            assertTrue(config.isConfiged("missing", true));
            assertFalse(config.isConfiged("off", true));
            assertTrue(config.isConfiged("list", "z,x"));
            assertTrue(config.isConfiged("list", "y"));
            assertFalse(config.isConfiged("list", "x,w"));
            assertFalse(config.isConfiged("missing", "x"));

            // getProjectConfig reads only the project file, so the key set only in the defaults is
            // null.
            MfConfig projectOnly = MfConfig.getProjectConfig();
            assertEquals("project", projectOnly.getConfig("override"));
            assertNull(projectOnly.getConfig("only_default"));
        } finally {
            // Removes the files even when an assertion fails.
            project.delete();
            if (madeDir) {
                dir.delete();
                dir.getParentFile().delete();
            }
            apk.delete();
        }
    }

    @Test
    public void theDualAppUserListsOnlyTheAppsTheDualAppPackageSupports() {
        // Both apps are listed for user 0, while user 999 gets nothing as long as the dual-app
        // package is absent.
        for (String pkg : new String[]{"com.tencent.mm", "com.example.notes"}) {
            Host.installApp(mApp, pkg, pkg, 0);
        }
        DoubleLayUtils dual = new DoubleLayUtils(mApp);
        List<String> owner = new ArrayList<>();
        for (ApplicationInfo info : dual.getInstalledApplications(0, 0).getList()) {
            owner.add(info.packageName);
        }
        assertTrue(owner.containsAll(List.of("com.tencent.mm", "com.example.notes")));
        // without the dual-app package, the dual-app user has no apps
        assertTrue(dual.getInstalledApplications(0, 999).getList().isEmpty());

        // Marks the first app as supported and signs this app. The dual-app package is ignored
        // until it carries the same signature; then user 999 lists only the supported app.
        Host.installApp(mApp, "com.talletia.cn.doubleapp", "Dual apps", 0);
        UpdateUtils.SUPPORTED.add("com.tencent.mm");
        sign(mApp.getPackageName(), "0a0b");
        // a dual-app package signed with another key is not loaded into this process
        sign("com.talletia.cn.doubleapp", "0c0d");
        assertTrue(dual.getInstalledApplications(0, 999).getList().isEmpty());
        sign("com.talletia.cn.doubleapp", "0a0b");
        List<String> dualUser = new ArrayList<>();
        for (ApplicationInfo info : dual.getInstalledApplications(0, 999).getList()) {
            dualUser.add(info.packageName);
        }
        assertEquals(List.of("com.tencent.mm"), dualUser);
    }

    /**
     * Replaces the installed package's signatures with one built from the given hex string.
     */
    private void sign(String pkg, String key) {
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(pkg).signatures =
                new Signature[]{new Signature(key)};
    }

    @Test
    public void aCrashIsLoggedAndHandedToTheGivenHandler() throws Exception {
        // Saved so the default handler, which the CrashHandler replaces, is restored even if join
        // throws.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handled = new ArrayList<>();
        new CrashHandler(mApp, (thread, ex) -> handled.add(ex));
        IllegalStateException boom = new IllegalStateException("boom");
        Thread crashing = new Thread(() -> {
            throw boom;
        });
        try {
            crashing.start();
            // Join returns only after the dying thread has handed its exception to the handler, so
            // the list and the log are complete when the asserts read them.
            crashing.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertEquals(List.of(boom), handled);
        // The second BugsHandler log entry holds the report. It has a "BugsInfo" header, the time
        // as yyyy-MM-dd HH:mm:ss, then app version, OS version as release_SDK level, and model,
        // each on its own line.
        String info = ShadowLog.getLogsForTag("BugsHandler").get(1).msg;
        assertTrue(info.matches("(?s)BugsInfo : \\ntime : \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\n.*"));
        assertTrue(info.contains("app version : 13.0.000.000.2306031059_130000\n"));
        assertTrue(info.contains("OS version : " + Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT + "\n"));
        assertTrue(info.contains("model : " + Build.MODEL + "\n"));
    }
}
