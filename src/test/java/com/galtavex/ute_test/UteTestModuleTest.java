/*
 * Checks the UteTest module through Host with two described watches in range. It covers the sum
 * helper, client setup and scanning, including that a second scan during the first is refused.
 */
package com.galtavex.ute_test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.Answers;
import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Watch;

@RunWith(RobolectricTestRunner.class)
public class UteTestModuleTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        // UTE-A is at -50 dBm and UTE-B at -70 dBm; UTE-B, the weaker, is listed second in the
        // scan result.
        Watch.putInRange(JSON.parseArray("[{name:'UTE-A',mac:'C1:22:33:44:55:01',rssi:-50},"
                + "{name:'UTE-B',mac:'C1:22:33:44:55:02',rssi:-70}]"));
        host = Host.start();
    }

    @Test
    public void calculateSumAddsTheTwoNumbers() throws Exception {
        Answers answers = host.call("UteTest", "calculateSum", JSON.parseObject("{a:20,b:22}"));
        assertEquals(42, answers.last().getIntValue("result"));
    }

    @Test
    public void initializeBleClientFindsTheHookClient() throws Exception {
        Answers answers = host.call("UteTest", "initializeBleClient", new JSONObject());
        assertTrue(answers.last().getBooleanValue("success"));
    }

    @Test
    public void scanDevicesReportsEachWatchInRangeThenCompletes() throws Exception {
        // The scan needs up to 10000 ms of looper clock to reach scan_complete.
        Answers answers = host.call(10000, "UteTest", "scanDevices", new JSONObject());
        // One device_found answer arrives per watch before the completing answer.
        assertEquals(2, answers.all.stream().filter(a -> "device_found".equals(a.get("type"))).count());
        JSONObject complete = answers.last();
        assertEquals("scan_complete", complete.getString("type"));
        assertEquals(2, complete.getJSONObject("data").getIntValue("totalDevices"));
        assertEquals("UTE-B", complete.getJSONObject("data").getJSONArray("devices").getJSONObject(1).getString("name"));
    }

    @Test
    public void secondScanWhileScanningIsRefused() throws Exception {
        // Waiting only 500 ms leaves the first scan still running.
        host.call(500, "UteTest", "scanDevices", new JSONObject());
        Answers second = host.call(500, "UteTest", "scanDevices", new JSONObject());
        assertEquals(false, second.last().getBoolean("success"));
        // The refusal is a final answer: the callback is released, so any later answers to it are
        // dropped.
        assertTrue(second.isReleased());
    }
}
