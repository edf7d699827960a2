package device;

import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's SIM cards: what the telephony of each subscription reports (SIM
 * operator, SIM operator name, network operator name), as a run sets it per subscription id.
 * Robolectric keeps these per TelephonyManager object, where a device keeps them per card.
 */
@Implements(TelephonyManager.class)
public class SimCards extends ShadowTelephonyManager {
    public static final Map<Integer, String[]> BY_SUBSCRIPTION = new HashMap<>();

    private String report(int index) {
        String[] sim = BY_SUBSCRIPTION.get(realTelephonyManager.getSubscriptionId());
        return sim == null ? null : sim[index];
    }

    @Implementation
    protected String getSimOperator() {
        return report(0);
    }

    @Implementation
    protected String getSimOperatorName() {
        return report(1);
    }

    @Implementation
    protected String getNetworkOperatorName() {
        return report(2);
    }
}
