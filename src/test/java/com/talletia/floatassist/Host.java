package com.talletia.floatassist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.talletia.floatassist.util.BiJiaGou;
import com.talletia.floatassist.util.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * The host's part of a run under Robolectric: the device state Android holds before the app
 * starts, and the services it runs when the app asks for them.
 */
public final class Host {
    private static final Map<Class<?>, ServiceController<? extends Service>> sServices = new HashMap<>();
    private static int sStartId;

    private Host() {
    }

    /**
     * A provisioned device whose user granted the overlay permission, and app statics as a new
     * process has them. Call before the app starts (tests run with a lazy application). With no
     * app there is no resolver yet: the setting goes straight into the host's settings store.
     */
    public static void prepareDevice() {
        sServices.clear();
        sStartId = 0;
        resetStatics();
        Settings.Global.putInt(null, Settings.Global.DEVICE_PROVISIONED, 1);
        ShadowSettings.setCanDrawOverlays(true);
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

    /** Runs the main looper for what is due within the next 100 ms. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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
