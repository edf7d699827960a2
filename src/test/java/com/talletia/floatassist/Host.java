package com.talletia.floatassist;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.UserHandle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.talletia.floatassist.util.BiJiaGou;
import com.talletia.floatassist.util.Utils;

import device.ActivityTasks;
import device.DisplayCapture;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The host's part of a run under Robolectric: the device state Android holds before the app
 * starts, and the services it runs when the app asks for them. As a rule of a test class it
 * prepares the device before each test and closes the app's windows after it.
 */
public final class Host extends ExternalResource {
    private static final Map<Class<?>, ServiceController<? extends Service>> sServices = new HashMap<>();
    private static int sStartId;
    private static Consumer<Context> sDevice;

    @Override
    protected void before() {
        prepareDevice();
    }

    /** Closes the windows the app left open, as its process ending would. */
    @Override
    protected void after() {
        idle();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View view = global.getRootView(name);
            if (view != null) {
                global.removeView(view, true);
            }
        }
        idle();
    }

    /**
     * A provisioned device whose user granted the overlay permission, a black screen and no task
     * in the freeform window or pinned, and app statics as a new process has them. Call before
     * the app starts (tests run with a lazy application). With no app there is no resolver yet:
     * the settings go straight into the host's settings store.
     */
    public static void prepareDevice() {
        sServices.clear();
        sStartId = 0;
        sDevice = null;
        resetStatics();
        Settings.Global.putInt(null, Settings.Global.DEVICE_PROVISIONED, 1);
        ShadowSettings.setCanDrawOverlays(true);
        DisplayCapture.setFrameColor(Color.BLACK);
        ActivityTasks.setFreeformTask(null);
        set(ActivityTasks.class, "sLockedTaskId", -1);
    }

    /**
     * Starts the app (HostApplication) on a device that device has set up first, and runs the
     * services it asks for.
     */
    public static MyApplication startApp(Consumer<Context> device) {
        sDevice = device;
        return startApp();
    }

    static void beforeAppStart(Context context) {
        if (sDevice != null) {
            sDevice.accept(context);
            sDevice = null;
        }
    }

    /** Starts the app as Android does and runs the services it asks for. */
    public static MyApplication startApp() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        runServices();
        return app;
    }

    /**
     * Lets the main looper run what is due and hands every service start the app asked for to
     * the service, created on its first start, until none is left.
     */
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        idle();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
                intent = shadowOf(app).getNextStartedService()) {
            service(serviceClass(intent), intent).withIntent(intent).startCommand(0, ++sStartId);
            idle();
        }
    }

    /** Waits up to five seconds for work of other threads, running the main looper meanwhile. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int wait = 0; wait < 100 && !done.getAsBoolean(); wait++) {
            Thread.sleep(50);
            idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("not done in time");
        }
    }

    /** The user answers the dialog shown last with one of its buttons. */
    public static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (!dialog.isShowing()) {
            throw new AssertionError("no dialog shows");
        }
        dialog.getButton(button).performClick();
        idle();
    }

    /** Runs the main looper for what is due within the next 100 ms. */
    public static void idle() {
        idle(Duration.ofMillis(100));
    }

    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = sServices.get(cls);
        return controller == null ? null : (T) controller.get();
    }

    public static FloatingWindowService floatService() {
        return service(FloatingWindowService.class);
    }

    private static ServiceController<? extends Service> service(Class<? extends Service> cls, Intent intent) {
        ServiceController<? extends Service> controller = sServices.get(cls);
        if (controller == null) {
            controller = Robolectric.buildService(cls, intent).create();
            sServices.put(cls, controller);
        }
        return controller;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Installs a launchable app for a user as the device would hold it: the package, its launcher
     * activity and the launcher's entry for it.
     */
    public static void installApp(Context app, String pkg, String label, int userId) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = pkg;
        appInfo.nonLocalizedLabel = label;
        appInfo.uid = UserHandle.getUid(userId, 10000 + pkg.hashCode() % 1000);
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".MainActivity";
        activity.applicationInfo = appInfo;
        activity.exported = true;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = appInfo;
        shadowOf(app.getPackageManager()).installPackage(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName component = new ComponentName(pkg, activity.name);
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        UserHandle user = UserHandle.of(userId);
        LauncherActivityInfo launcherInfo = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, app),
                ClassParameter.from(LauncherActivityInfoInternal.class, new LauncherActivityInfoInternal(
                        activity, new IncrementalStatesInfo(false, 1f, 0), user)));
        shadowOf(app.getSystemService(LauncherApps.class)).addActivity(user, launcherInfo);
    }

    /** A service of another process: calls reach it as parcels, as binder calls do, not as local calls. */
    public static IBinder remote(IBinder service) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
    }

    /** Robolectric keeps static fields between tests of a class; a new process would not. */
    private static void resetStatics() {
        set(Controller.class, "mController", null);
        Controller.mControllerLayoutAttach = false;
        for (String flag : new String[]{"mNeedListRefresh", "mNeedEditListRefresh",
                "mNeedShortcutListRefresh", "mNeedDbRefresh", "isThemeChange"}) {
            set(Controller.class, flag, false);
        }
        FloatingWindowService.mFloatWindowShow = false;
        FloatingWindowService.mFloatWindowButtonAttach = false;
        set(FloatingWindowService.class, "previousTime", 0L);
        ((Stack<?>) get(FloatingAiRecommand.class, "mShowTypeStack")).clear();
        set(FloatingAiRecommand.class, "mCurrentShow", 0);
        set(FloatingAiRecommand.class, "bFeatureEnable", true);
        FloatingAiRecommand.mReCmdAttach = false;
        FloatingAiRecommand.mIsClicking = false;
        FloatingAiRecommand.mWakeLock = null;
        set(Utils.class, "mDevProv", 0);
        set(Utils.class, "mContactInfo", null);
        Utils.FLOAT_NEED_EXPAND = false;
        Utils.CUTOUT_HEIGHT = -1;
        Utils.CUTOUT_WIDTH = -1;
        Utils.CUTOUT_X = -1;
        Utils.FLOAT_CTS_ONTOP = false;
        Utils.IS_ONE_PEOPLE_DOWN_THEME = false;
        Utils.CURRENT_PKG = "";
        Utils.PIN_PKG = "";
        Utils.IS_OPEN_CHANGLIANG = false;
        BiJiaGou.SEARCH_STR = "";
        BiJiaGou.IS_IN_BIJIA = false;
        set(com.talletia.floatassist.util.ShortcutUtils.class, "mWakeLock", null);
        set(com.talletia.floatassist.util.IconResource.class, "sInstance", null);
        set(com.talletia.mifavor.settings.Sim.class, "mInstance", null);
        set(com.talletia.mifavor.settings.MfConfig.class, "mInstance", null);
        set(com.talletia.mifavor.settings.MfConfig.class, "mCustomOnlyInstance", null);
    }

    /** A private field of the app's object, as a debugger shows it. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object obj, String name) {
        return (T) ReflectionHelpers.getField(obj, name);
    }

    public static Object get(Class<?> cls, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void set(Class<?> cls, String name, Object value) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
