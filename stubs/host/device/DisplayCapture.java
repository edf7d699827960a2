package device;

import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.graphics.Point;
import android.hardware.HardwareBuffer;
import android.hardware.display.DisplayManager;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;
import android.window.ScreenCapture;
import android.window.ScreenCapture.ScreenCaptureListener;
import android.window.ScreenCapture.ScreenshotHardwareBuffer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.ObjIntConsumer;

/**
 * Stand-in for the device's display capture. The window manager's captureDisplay hands the
 * caller's listener a frame of the display's size, all in one colour that a run sets (light or
 * dark), as the screen would show it; every other window manager call answers as before.
 */
public final class DisplayCapture {
    private static final Map<Long, ObjIntConsumer<ScreenshotHardwareBuffer>> LISTENERS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_LISTENER = new AtomicLong();
    private static volatile int sFrameColor;

    private DisplayCapture() {
    }

    /** The colour the whole screen shows from now on. */
    public static void setFrameColor(int color) {
        sFrameColor = color;
    }

    private static void captureDisplay(int displayId, ScreenCaptureListener listener) {
        Point size = new Point();
        RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class)
                .getDisplay(displayId).getRealSize(size);
        HardwareBuffer buffer = HardwareBuffer.create(size.x, size.y, HardwareBuffer.RGBA_8888, 1,
                HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
        long id = ReflectionHelpers.getField(listener, "mNativeObject");
        LISTENERS.remove(id).accept(new ScreenshotHardwareBuffer(buffer,
                ColorSpace.get(ColorSpace.Named.SRGB), false, false), 0);
    }

    /** The window manager service, which takes captureDisplay. */
    @Implements(value = WindowManagerGlobal.class, isInAndroidSdk = false)
    public static class WindowService extends ShadowWindowManagerGlobal {
        @Implementation
        public static Object getWindowManagerService() throws android.os.RemoteException {
            Object host = ShadowWindowManagerGlobal.getWindowManagerService();
            return Proxy.newProxyInstance(IWindowManager.class.getClassLoader(),
                    new Class<?>[]{IWindowManager.class}, (proxy, method, args) -> {
                        if (!"captureDisplay".equals(method.getName())) {
                            return method.invoke(host, args);
                        }
                        captureDisplay((int) args[0], (ScreenCaptureListener) args[2]);
                        return null;
                    });
        }
    }

    /** The native side of a capture listener: keeps the consumer a capture reports to. */
    @Implements(value = ScreenCapture.class, isInAndroidSdk = false)
    public static class Listeners {
        @Implementation
        protected static long nativeCreateScreenCaptureListener(
                ObjIntConsumer<ScreenshotHardwareBuffer> consumer) {
            long id = NEXT_LISTENER.incrementAndGet();
            LISTENERS.put(id, consumer);
            return id;
        }
    }

    /** The captured frame as a bitmap: the buffer's size in the screen's colour, which then holds it. */
    @Implements(value = ScreenshotHardwareBuffer.class, isInAndroidSdk = false)
    public static class Frame {
        @RealObject
        private ScreenshotHardwareBuffer mReal;

        @Implementation
        protected Bitmap asBitmap() {
            HardwareBuffer buffer = mReal.getHardwareBuffer();
            Bitmap frame = Bitmap.createBitmap(buffer.getWidth(), buffer.getHeight(), Bitmap.Config.ARGB_8888);
            frame.eraseColor(sFrameColor);
            buffer.close();
            return frame;
        }
    }
}
