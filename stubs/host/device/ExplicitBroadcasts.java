package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Stand-in for the device's delivery of a broadcast whose component is set: as on Android, it
 * reaches only a new instance of that manifest receiver, once, on the main thread, and none when
 * the manifest declares no such receiver. Broadcasts without a component go out as before.
 */
@Implements(className = "android.app.ContextImpl")
public class ExplicitBroadcasts extends ShadowContextImpl {
    @Override
    @Implementation
    protected void sendBroadcast(Intent intent) {
        if (intent.getComponent() == null) {
            super.sendBroadcast(intent);
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).getBroadcastIntents().add(intent);
        try {
            ActivityInfo info = app.getPackageManager().getReceiverInfo(intent.getComponent(), 0);
            BroadcastReceiver receiver = (BroadcastReceiver) app.getClassLoader().loadClass(info.name)
                    .getDeclaredConstructor().newInstance();
            Intent delivered = new Intent(intent);
            new Handler(Looper.getMainLooper()).post(() -> receiver.onReceive(app, delivered));
        } catch (PackageManager.NameNotFoundException e) {
            // no such receiver in the manifest: the broadcast reaches no one
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
