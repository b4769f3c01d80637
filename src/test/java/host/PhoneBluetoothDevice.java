package host;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * The phone's bonding, as Android does it (registered in robolectric.properties): createBond starts
 * the bond and the phone announces each change with ACTION_BOND_STATE_CHANGED, first BONDING, then
 * BONDED for a watch whose bonding the phone accepts (Robolectric's setCreatedBond(true): the
 * script's phone.acceptsBond), else back to NONE.
 */
@Implements(BluetoothDevice.class)
public class PhoneBluetoothDevice extends ShadowBluetoothDevice {

    /** How long the phone takes to bond with a watch (ms). */
    static final long BONDING_MS = 300;

    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected boolean createBond() {
        // Routed through the transport overload, so both overloads announce.
        return createBond(BluetoothDevice.TRANSPORT_AUTO);
    }

    @Implementation
    @Override
    protected boolean createBond(int transport) {
        // Read before super.createBond, which may change the state.
        int previous = getBondState();
        // Super's result is whether this watch's bond is accepted (setCreatedBond).
        boolean accepted = super.createBond(transport);
        announce(BluetoothDevice.BOND_BONDING, previous);
        // The outcome is posted on the main looper. It arrives only once Host.idle has advanced
        // the clock by BONDING_MS.
        new Handler(Looper.getMainLooper()).postDelayed(() -> announce(accepted
                ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING), BONDING_MS);
        // Always true: the bond has started even when the watch later ends back at NONE.
        return true;
    }

    private void announce(int state, int previous) {
        // The state is set before the broadcast, so receivers reading getBondState see the new
        // state.
        setBondState(state);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous));
    }
}
