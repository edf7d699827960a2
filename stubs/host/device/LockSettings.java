package device;

import com.android.internal.widget.ILockSettings;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the device's lock_settings service: answers the lock-screen credential type a run
 * sets, for every user.
 */
public class LockSettings {
    private final int mCredentialType;

    private LockSettings(int credentialType) {
        mCredentialType = credentialType;
    }

    /** The user's lock screen from now on: a credential of this type. */
    public static void setCredentialType(int credentialType) {
        ShadowServiceManager.addBinderService("lock_settings", ILockSettings.class,
                ReflectionHelpers.createDelegatingProxy(ILockSettings.class, new LockSettings(credentialType)));
    }

    public int getCredentialType(int userId) {
        return mCredentialType;
    }
}
