package device;

import android.app.ActivityThread;
import android.content.pm.IPackageManager;
import android.content.pm.ParceledListSlice;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityThread;

import java.lang.reflect.Proxy;

/**
 * Stand-in for the device's package service as AppGlobals hands it out: it also lists the
 * installed applications, for every user. Every other call answers as before.
 */
@Implements(ActivityThread.class)
public class PackageService extends ShadowActivityThread {
    @Implementation
    public static Object getPackageManager() {
        Object host = ShadowActivityThread.getPackageManager();
        return Proxy.newProxyInstance(IPackageManager.class.getClassLoader(),
                new Class<?>[]{IPackageManager.class}, (proxy, method, args) -> {
                    if (!"getInstalledApplications".equals(method.getName())) {
                        return method.invoke(host, args);
                    }
                    return new ParceledListSlice<>(RuntimeEnvironment.getApplication().getPackageManager()
                            .getInstalledApplications(((Long) args[0]).intValue()));
                });
    }
}
