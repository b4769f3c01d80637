/*
 * Exercises the UteBluetooth module's link and device commands through Host against two described
 * watches. The tests cover scanning, permissions, connect and disconnect, and queries of version,
 * battery, IMEI, SOS contacts and language. They also cover event subscriptions and the debug
 * helpers. Most tests connect first through the connect helper, which waits 2000 ms of looper
 * clock. Watch data is changed mid-test through Watch.find or putInRange, to show how the module
 * reacts when the watch changes or leaves.
 */
package io.dcloud.uniplugin.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Answers;
import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Watch;

@RunWith(RobolectricTestRunner.class)
public class UteBluetoothCoreTest {

    private static final String A = "C1:22:33:44:55:01";
    private static final String B = "C1:22:33:44:55:02";

    private Host host;

    @Before
    public void setUp() throws Exception {
        // UTE-A is weaker at -72 and carries version, battery, IMEI, language, one SOS contact and
        // a functions entry. UTE-B is stronger at -48 and has no functions, which the language
        // test relies on.
        Watch.putInRange(JSON.parseArray("[{name:'UTE-A',mac:'" + A + "',rssi:-72,firmwareVersion:'V2.1.7',battery:87,"
                + "imei:'860123456789012',language:1,functions:{'4':[1048576]},sosContacts:[{name:'Mum',phone:'110'}]},"
                + "{name:'UTE-B',mac:'" + B + "',rssi:-48,battery:40}]"));
        host = Host.start();
    }

    private Answers call(String method, Object... args) throws Exception {
        return host.call("UteBluetooth", method, args);
    }

    private Answers connect(String mac) throws Exception {
        // Options are a JSONObject holding deviceAddress; the answers are returned so tests can
        // read the connect sequence.
        return host.call(2000, "UteBluetooth", "connectDevice", JSON.parseObject("{deviceAddress:'" + mac + "'}"));
    }

    @Test
    public void scanDevicesReportsTheWatchesStrongestFirst() throws Exception {
        Answers scan = host.call(10000, "UteBluetooth", "scanDevices", new JSONObject());
        // scan_start comes first, and the first device_found reports its signal as poor.
        assertEquals("scan_start", scan.all.get(0).getString("event"));
        assertEquals("poor", scan.find("event", "device_found").getJSONObject("data").getString("signalStrength"));
        JSONObject done = scan.last().getJSONObject("data");
        assertEquals(2, done.getIntValue("totalDevices"));
        // devices arrives as a JSON string, hence the parse; UTE-B at -48 is listed before UTE-A
        // at -72, strongest first.
        assertEquals("UTE-B", JSON.parseArray(done.getString("devices")).getJSONObject(0).getString("name"));
    }

    @Test
    public void scanWithoutBluetoothPermissionsIsRefused() throws Exception {
        // Host grants every manifest permission at start; denying these two is enough for the scan
        // to be refused.
        shadowOf(host.app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        assertEquals("缺少蓝牙权限", call("scanDevices", new JSONObject()).last().getString("message"));
    }

    @Test
    public void connectQueriesAndDisconnects() throws Exception {
        Answers link = connect(A);
        // The connect sequence is a start event, then a connecting status, then a success answer.
        assertEquals("connection_start", link.all.get(0).getString("event"));
        assertEquals("connecting", link.all.get(1).getJSONObject("data").getString("status"));
        assertTrue(link.all.get(2).getJSONObject("data").getBooleanValue("success"));
        JSONObject status = call("checkConnectionStatus", new JSONObject()).last().getJSONObject("data");
        // Once connected, the status reports both the link and the services as ready, for the
        // connected watch's address.
        assertTrue(status.getBooleanValue("isConnected") && status.getBooleanValue("servicesReady"));
        assertEquals(A, status.getString("deviceAddress"));
        assertEquals("services_initialized", call("initializeServices", new JSONObject()).last().getString("event"));
        Answers version = call("queryDeviceVersion", new JSONObject());
        assertEquals("version_query_start", version.all.get(0).getString("event"));
        assertEquals("V2.1.7", version.last().getJSONObject("data").getString("version"));
        // The watch's time is cleared so the sync can be seen to write it. The sync answers its
        // start before the watch stores the time, hence the 500 ms idle that follows.
        Watch.find(A).data.remove("time");
        assertEquals("time_sync_start", call("syncDeviceTime", new JSONObject()).last().getString("event"));
        host.idle(500, null);
        assertNotNull(Watch.find(A).data.getString("time"));
        assertEquals("disconnect_success", call("disconnectDevice", new JSONObject()).last().getString("event"));
        // After disconnect, the status no longer reports a link.
        assertFalse(call("checkConnectionStatus", new JSONObject()).last().getJSONObject("data").getBooleanValue("isConnected"));
    }

    @Test
    public void connectToAWatchOutOfRangeEndsDisconnected() throws Exception {
        // This address is not in range, so the connect attempt ends with success false and status
        // disconnected.
        JSONObject state = connect("C1:22:33:44:55:09").last();
        assertFalse(state.getBooleanValue("success"));
        assertEquals("disconnected", state.getJSONObject("data").getString("status"));
    }

    @Test
    public void commandsWithoutALinkFail() throws Exception {
        // With no link, the battery query answers the not-connected message and the version query
        // answers an error event.
        assertEquals("设备未连接", call("queryDeviceBattery", new JSONObject()).last().getString("message"));
        assertEquals("error", call("queryDeviceVersion", new JSONObject()).last().getString("event"));
        connect(A);
        // Emptying the range after connecting leaves the link recorded while the watch no longer
        // answers. Commands then fail with their own failure messages rather than the
        // not-connected one.
        Watch.putInRange(new JSONArray());
        assertEquals("设备电量查询失败", call("queryDeviceBattery", new JSONObject()).last().getString("message"));
        assertEquals("SOS联系人同步失败", call("syncSosContacts",
                JSON.parseObject("{contacts:[{name:'Dad',phone:'120'}]}")).last().getString("message"));
    }

    @Test
    public void watchControlAnswersImeiBatteryAndVibrates() throws Exception {
        connect(A);
        assertEquals("860123456789012", call("getDeviceIMEI", new JSONObject()).last().getJSONObject("data").getString("imei"));
        assertEquals(87, call("queryDeviceBattery", new JSONObject()).last().getJSONObject("data").getIntValue("battery"));
        // Vibrate takes a count option.
        assertEquals("vibration_success", call("makeDeviceVibrate", JSON.parseObject("{count:3}")).last().getString("event"));
    }

    @Test
    public void sosContactsSyncReplacesTheWatchList() throws Exception {
        connect(A);
        // The watch starts with one SOS contact; syncing two replaces the list, so the count
        // becomes 2, not 3.
        assertEquals(1, call("querySosContactsCount", new JSONObject()).last().getJSONObject("data").getIntValue("count"));
        // A contact name with spaces around it is accepted.
        Answers sync = call("syncSosContacts", JSON.parseObject("{contacts:[{name:' Dad ',phone:'120'},{name:'Sis',phone:'119'}]}"));
        assertEquals("sos_syncing", sync.all.get(0).getString("event"));
        assertEquals("sos_sync_success", sync.last().getString("event"));
        assertEquals(2, call("querySosContactsCount", new JSONObject()).last().getJSONObject("data").getIntValue("count"));
        // An empty contact list is refused with a message.
        assertEquals("联系人列表不能为空", call("syncSosContacts", JSON.parseObject("{contacts:[]}")).last().getString("message"));
    }

    @Test
    public void languageIsReadSetAndReadBack() throws Exception {
        connect(A);
        // Language 1 on the watch reads back as Chinese.
        assertEquals("Chinese", call("getLanguage").last().getJSONObject("data").getString("language"));
        JSONObject set = call("setLanguage", 2).last();
        assertTrue(set.getBooleanValue("success"));
        // Setting answers through a read-back, with event getLanguage, rather than with an event
        // of its own.
        assertEquals("getLanguage", set.getString("event"));
        assertEquals(2, call("getLanguage").last().getJSONObject("data").getIntValue("languageType"));
    }

    @Test
    public void languageOnAWatchWithoutThatCapabilityFails() throws Exception {
        // UTE-B has no functions entry, so both setting and reading the language are refused.
        connect(B);
        assertEquals("设备不支持语言切换", call("setLanguage", 2).last().getString("message"));
        assertEquals("设备不支持语言查询", call("getLanguage").last().getString("message"));
    }

    @Test
    public void subscribeThenUnsubscribe() throws Exception {
        // Two subscriptions to the same event, each waited 300 ms; only the second is
        // unsubscribed, by the subscriptionId it was given.
        Answers kept = host.call(300, "UteBluetooth", "subscribeEvent", "elbpStatus");
        Answers dropped = host.call(300, "UteBluetooth", "subscribeEvent", "elbpStatus");
        String id = dropped.all.get(0).getJSONObject("data").getString("subscriptionId");
        assertEquals(id, dropped.last().getJSONObject("data").getString("subscriptionId"));
        assertEquals("事件取消订阅成功", call("unsubscribeEvent", "elbpStatus", id).last().getString("message"));
        connect(A);
        // A blood pressure event after unsubscribing reaches the kept subscription with status
        // 100. The dropped one stays at its two answers.
        call("manualSetBloodPressureData", JSON.parseObject("{systolic:118,diastolic:76}"));
        assertEquals(100, kept.last().getJSONObject("data").getIntValue("status"));
        assertEquals(2, dropped.all.size());
    }

    @Test
    public void debugHelpers() throws Exception {
        // The debug helpers answer without a link.
        assertEquals(42, call("calculateSum", JSON.parseObject("{a:20,b:22}")).last().getIntValue("result"));
        assertEquals("debug_mode_set", call("setDebugMode", JSON.parseObject("{enabled:true}")).last().getString("event"));
        JSONObject info = call("getDebugInfo", new JSONObject()).last().getJSONObject("data");
        assertTrue(info.getBooleanValue("debugMode"));
        assertFalse(info.getBooleanValue("isConnected"));
        // Debug mode is turned back off at the end of the test.
        call("setDebugMode", JSON.parseObject("{enabled:false}"));
    }
}
