/*
 * Drives the UteBluetooth module through Host under Robolectric to check its classic Bluetooth
 * (BT3.0) jobs: checking, pairing and unpairing the bond, confirming a PIN or rejecting pairing,
 * and the one-key connect and unbind flows. Each test puts one watch in range and starts a fresh
 * Host. It then sets the outcome through Robolectric's shadows of the watch device and the default
 * adapter: bond state, created-bond flag and headset proxy. Finally it reads the event, message or
 * data of the answers the module sends back. Most jobs need connectDevice to have run first; the
 * last test checks this.
 */
package io.dcloud.uniplugin.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.Answers;
import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import standin.Watch;

@RunWith(RobolectricTestRunner.class)
public class UteBt3PairingTest {

    /**
     * MAC of the only watch in range; MAC wraps it as the macAddress option that these jobs read.
     */
    private static final String A = "C1:22:33:44:55:01";
    private static final JSONObject MAC = JSON.parseObject("{macAddress:'" + A + "'}");

    private Host host;
    private BluetoothDevice watch;

    @Before
    public void setUp() throws Exception {
        // Puts a single watch named UTE-A in range with this MAC, and that name is what the system
        // check reports back. Watch.find(A) below depends on this entry.
        Watch.putInRange(JSON.parseArray("[{name:'UTE-A',mac:'" + A + "',rssi:-60}]"));
        host = Host.start();
        watch = Watch.find(A).device();
    }

    /**
     * Calls a method of the UteBluetooth module with one options object and waits up to waitMs for
     * its answers. Answers keeps them in arrival order, and last() is the final one.
     */
    private Answers call(long waitMs, String method, JSONObject options) throws Exception {
        return host.call(waitMs, "UteBluetooth", method, options);
    }

    /**
     * Opens the watch link; without it the link-checking jobs fail with the not-connected message.
     */
    private void connect() throws Exception {
        call(3000, "connectDevice", JSON.parseObject("{deviceAddress:'" + A + "'}"));
    }

    /**
     * Reads the data object of the final answer.
     */
    private JSONObject data(Answers answers) {
        return answers.last().getJSONObject("data");
    }

    @Test
    public void pairCheckAndUnpairFollowThePhonesBond() throws Exception {
        // Before any link or bond, the check reports neither bonded nor connected, but it still
        // names the device.
        JSONObject status = data(call(1000, "checkSystemBluetoothConnection", MAC));
        assertFalse(status.getBooleanValue("isBonded") || status.getBooleanValue("isConnectedToSystem"));
        assertEquals("UTE-A", status.getString("deviceName"));
        connect();
        // The shadow does not create a bond here, so pairing fails with the failure prefix plus
        // its reason.
        assertEquals("BT3.0配对失败: 配对失败", call(1000, "pairDeviceWithBT3", MAC).last().getString("message"));
        // With setCreatedBond(true), createBond succeeds on the shadow. The next pair then
        // succeeds, and the bond state reads BOND_BONDED.
        shadowOf(watch).setCreatedBond(true);
        Answers paired = call(1000, "pairDeviceWithBT3", MAC);
        assertEquals("pairing_success", paired.last().getString("event"));
        assertEquals(A, data(paired).getString("macAddress"));
        assertEquals(BluetoothDevice.BOND_BONDED, data(call(1000, "checkSystemBluetoothConnection", MAC)).getIntValue("bondState"));
        assertEquals("unpair_success", call(1000, "unpairDeviceFromBT3", MAC).last().getString("event"));
        // Unpair cleared the device's bond, so a second unpair has nothing to remove and fails.
        assertEquals(BluetoothDevice.BOND_NONE, watch.getBondState());
        assertEquals("移除设备配对失败", call(1000, "unpairDeviceFromBT3", MAC).last().getString("message"));
    }

    @Test
    public void pinIsConfirmedOnlyWhilePairingAndRejectionReachesThePhone() throws Exception {
        JSONObject pin = JSON.parseObject("{macAddress:'" + A + "',pin:'0000'}");
        // The device is not BOND_BONDING yet, so the confirmation fails; once the shadow reports
        // bonding, it is sent.
        assertEquals("PIN码确认失败", call(1000, "confirmPairingWithPin", pin).last().getString("message"));
        shadowOf(watch).setBondState(BluetoothDevice.BOND_BONDING);
        assertEquals("pin_confirmation_sent", call(1000, "confirmPairingWithPin", pin).last().getString("event"));
        assertEquals("pairing_rejected", call(1000, "rejectPairing", MAC).last().getString("event"));
        // Rejecting sets the device's pairing confirmation to false.
        assertFalse(shadowOf(watch).getPairingConfirmation());
    }

    @Test
    public void oneKeyConnectNeedsABondThenConnectsTheProfiles() throws Exception {
        connect();
        // The watch is not bonded, so one-key connect stops before any profile step.
        assertEquals("BT3.0连接失败: 设备尚未配对，请先配对设备",
                call(1000, "oneKeyConnectBt3", MAC).last().getString("message"));
        shadowOf(watch).setBondState(BluetoothDevice.BOND_BONDED);
        // The adapter gets a headset proxy that already lists the watch as connected, so the
        // HEADSET step succeeds. No A2DP proxy is set.
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(watch);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, headset);
        Answers link = call(60000, "oneKeyConnectBt3", MAC);
        // The third answer is the progress for the headset step.
        assertEquals("headset_connected", link.all.get(2).getJSONObject("data").getString("step"));
        // the phone's A2DP did not take the watch: the progress says so before the headset-only completion
        assertEquals("a2dp_skipped", link.all.get(link.all.size() - 2).getJSONObject("data").getString("step"));
        assertEquals("bt3_connection_complete", link.last().getString("event"));
        assertTrue(data(link).getBooleanValue("isFullyConnected"));
        // the headset link drops during the unbind: the unbind still ends with its own answer
        shadowOf(watch).setCreatedBond(true);
        // The 300 ms wait returns while the unbind is still running, so the disconnect broadcast
        // lands mid-flow. host.idle then gives it up to 60 s to finish.
        Answers unbind = call(300, "oneKeyUnbindBt3", MAC);
        // Broadcasts that the headset profile dropped the watch.
        host.app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, watch)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        host.idle(60000, unbind);
        assertEquals("bt3_disconnection_complete", unbind.last().getString("event"));
    }

    @Test
    public void oneKeyUnbindEndsWithItsFinalAnswer() throws Exception {
        connect();
        shadowOf(watch).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(watch).setCreatedBond(true);
        // Bonded and created-bond are both set, so the status reports isBonded and unbind can
        // remove the bond.
        assertTrue(data(call(1000, "checkBt3ConnectionStatus", MAC)).getBooleanValue("isBonded"));
        Answers unbind = call(60000, "oneKeyUnbindBt3", MAC);
        // The second answer is the start_unbinding progress.
        assertEquals("start_unbinding", unbind.all.get(1).getJSONObject("data").getString("step"));
        assertEquals("bt3_disconnection_complete", unbind.last().getString("event"));
        JSONObject status = data(call(1000, "checkBt3ConnectionStatus", MAC));
        assertEquals(BluetoothDevice.BOND_NONE, status.getIntValue("bondState"));
        assertFalse(status.getBooleanValue("isFullyConnected") || status.getBooleanValue("isConnecting"));
        // The bond is already gone, so a second unbind fails when it tries to remove the pairing.
        assertEquals("BT3.0断开失败: 移除配对失败", call(60000, "oneKeyUnbindBt3", MAC).last().getString("message"));
    }

    @Test
    public void jobsWithoutALinkOrAMacAddressFail() throws Exception {
        // Before connectDevice, these four jobs fail for lack of a link even though a MAC is
        // given. The job name is the assert message, so a failure shows which job it was.
        for (String job : new String[] {"pairDeviceWithBT3", "oneKeyConnectBt3", "oneKeyUnbindBt3", "checkBt3ConnectionStatus"}) {
            assertEquals(job, "设备未连接", call(1000, job, MAC).last().getString("message"));
        }
        connect();
        // After connecting, each of these eight jobs fails on an empty options object because
        // macAddress is missing.
        for (String job : new String[] {"pairDeviceWithBT3", "checkSystemBluetoothConnection", "unpairDeviceFromBT3",
                "confirmPairingWithPin", "rejectPairing", "oneKeyConnectBt3", "oneKeyUnbindBt3", "checkBt3ConnectionStatus"}) {
            assertEquals(job, "设备MAC地址不能为空", call(1000, job, new JSONObject()).last().getString("message"));
        }
    }
}
