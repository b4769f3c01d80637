/*
 * Exercises the UteBluetooth module's health functions through Host against two described watches.
 * It covers live monitors and tests for each measure, the sync and history calls that read stored
 * records, and the refusals without a link. UTE-A carries stored records and realtime readings for
 * each kind. UTE-B carries extra functions, an uncalibrated blood pressure flag and another sleep
 * record format. Monitors answer values from the watch's realtime block, while syncs and histories
 * answer stored records counted from FROM. The data and synced helpers pick answers by event or
 * type and check the sync sequence.
 */
package io.dcloud.uniplugin.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Answers;
import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import standin.Watch;

@RunWith(RobolectricTestRunner.class)
public class UteBluetoothHealthTest {

    private static final String A = "C1:22:33:44:55:01";
    private static final String B = "C1:22:33:44:55:02";
    /**
     * The sync time passed to sync and history calls. Heart rate sync from it counts only the
     * later of two records and step sync only the later day, while temperature sync counts both
     * records.
     */
    private static final JSONObject FROM = JSON.parseObject("{syncTime:'202503010000'}");

    private Host host;

    @Before
    public void setUp() throws Exception {
        // Stored records for each kind, plus a realtime block that the monitors read; ecgWave
        // carries 60 samples at 250 Hz. UTE-B differs in its functions, csbpCalibrated false, its
        // own realtime blood pressure and its cyweeSleep records.
        Watch.putInRange(JSON.parseArray("[{name:'UTE-A',mac:'" + A + "',rssi:-60,functions:{'1':[1048576]},"
                + "heartRate:[{calendar:'202502281200',heartRate:64},{calendar:'202503011200',heartRate:75}],"
                + "restHeartRate:[{calendar:'20250301',restHeartRate:58}],"
                + "bloodPressure:[{calendar:'202503010800',systolicPressure:118,diastolicPressure:76}],"
                + "temperature:[{calendar:'202502280900',bodyTemperature:36.4},{calendar:'202503010900',bodyTemperature:36.6}],"
                + "ecg:[{calendar:'202503011000',ecgAverageRate:70}],oxygen:[{calendar:'202503011100',oxygen:97}],"
                + "ecgWave:{samplingFrequency:250,filterTime:5,samples:" + Collections.nCopies(60, 0.25) + "},"
                + "sleep:[{calendar:'20250301',startTime:'202503010030',endTime:'202503010300',sleepStatus:1}],"
                + "breathingRate:[{calendar:'202503011300',breatheValue:16,breatheValueStatus:1}],"
                + "step:[{calendar:'20250228',step:8000},{calendar:'20250301',step:9500,calories:320,distance:6.1}],"
                + "realtime:{heartRate:{heartRate:72},bloodPressure:{systolicPressure:121,diastolicPressure:79},"
                + "temperature:{bodyTemperature:36.5},ecg:{ecgAverageRate:68},oxygen:{oxygen:98},"
                + "breathingRate:{breatheValue:15},step:{step:9620,calories:325,distance:6.2}}},"
                + "{name:'UTE-B',mac:'" + B + "',rssi:-70,functions:{'1':[1048576],'5':[1048576],'8':[32]},"
                + "csbpCalibrated:false,realtime:{bloodPressure:{systolicPressure:130,diastolicPressure:85}},"
                + "cyweeSleep:[{calendar:'20250301',deepTime:90,lightTime:240,awakeTime:20}]}]"));
        host = Host.start();
    }

    private Answers call(long waitMs, String method, JSONObject options) throws Exception {
        return host.call(waitMs, "UteBluetooth", method, options);
    }

    private void connect(String mac) throws Exception {
        // Connect answers are not checked here; the tests that need the link check what follows
        // it.
        call(2000, "connectDevice", JSON.parseObject("{deviceAddress:'" + mac + "'}"));
    }

    /**
     * When no answer has this event, this throws NullPointerException, which ends the test with an
     * error.
     */
    private static JSONObject data(Answers answers, String event) {
        return answers.find("event", event).getJSONObject("data");
    }

    /** The sync answers: syncing first, then the result of this type with that many records. */
    private static JSONArray synced(Answers answers, String kind, int count) {
        // Syncs name their answers in type, where monitors use event.
        assertEquals(kind + "_syncing", answers.all.get(0).getString("type"));
        JSONObject done = answers.last();
        assertEquals(kind + "_sync_success", done.getString("type"));
        assertEquals(count, done.getIntValue("count"));
        // data is a JSON string of the records, hence the parse.
        return JSON.parseArray(done.getString("data"));
    }

    @Test
    public void heartRateMonitorReadsTheWatchAndSyncsFromTheSyncTime() throws Exception {
        connect(A);
        Answers start = call(1000, "startHeartRateMonitor", new JSONObject());
        assertEquals("heart_rate_monitor_start", start.all.get(0).getString("event"));
        // 72 comes from the realtime block, not from the stored records.
        assertEquals(72, data(start, "heart_rate_realtime").getIntValue("heartRate"));
        assertTrue(call(1000, "stopHeartRateMonitor", new JSONObject()).last().getBooleanValue("success"));
        // Of the two stored heart rates, only the one after FROM is synced: 75.
        assertEquals(75, synced(call(1000, "syncHeartRateData", FROM), "heart_rate", 1).getJSONObject(0).getIntValue("heartRate"));
        // stopped before the watch's first reading: the measurement ends, and a sync hears only its own answers
        host.idle(1000, null);
        // A wait of 0 skips the clock loop and runs the looper's pending tasks only once, so stop
        // follows start before any reading arrives.
        call(0, "startHeartRateMonitor", new JSONObject());
        call(0, "stopHeartRateMonitor", new JSONObject());
        synced(call(1000, "syncHeartRateData", FROM), "heart_rate", 1);
    }

    @Test
    public void bloodPressureTestRunsToTheEndAndSyncs() throws Exception {
        connect(A);
        // The test runs to completion within 2000 ms: the start event, a realtime reading of 121,
        // then complete.
        Answers test = call(2000, "startBloodPressureTest", new JSONObject());
        assertEquals("blood_pressure_monitor_start", test.all.get(0).getString("event"));
        assertEquals(121, data(test, "blood_pressure_realtime").getIntValue("systolic"));
        assertEquals("blood_pressure_complete", test.last().getString("event"));
        assertEquals("blood_pressure_stop", call(1000, "stopBloodPressureTest", new JSONObject()).last().getString("event"));
        // The monitor is started with an 800 ms wait and then stopped; stopping it answers the
        // same event as stopping the test.
        call(800, "startBloodPressureMonitor", new JSONObject());
        assertEquals("blood_pressure_stop", call(1000, "stopBloodPressureMonitor", new JSONObject()).last().getString("event"));
        assertEquals(118, synced(call(1000, "syncBloodPressureData", FROM), "blood_pressure", 1)
                .getJSONObject(0).getIntValue("systolicPressure"));
    }

    @Test
    public void csbpWatchMeasuresOnlyOnceCalibrated() throws Exception {
        connect(B);
        // UTE-B is checked first and, with csbpCalibrated false, is asked for calibration instead
        // of measuring.
        Answers refused = call(1000, "startBloodPressureMonitor", new JSONObject());
        assertEquals("blood_pressure_checking", refused.all.get(0).getString("event"));
        assertEquals("blood_pressure_need_calibration", refused.last().getString("event"));
        // Setting the flag in the watch's data lets the next start measure and read UTE-B's
        // realtime diastolic value of 85.
        Watch.find(B).data.put("csbpCalibrated", true);
        Answers test = call(2000, "startBloodPressureMonitor", new JSONObject());
        assertNotNull(test.find("event", "blood_pressure_monitor_start"));
        assertEquals(85, data(test, "blood_pressure_realtime").getIntValue("diastolic"));
    }

    @Test
    public void watchWithoutBloodPressureIsRefused() throws Exception {
        // Without functions, UTE-A no longer reports blood pressure support, so the monitor is
        // refused before measuring.
        Watch.find(A).data.remove("functions");
        connect(A);
        assertEquals("blood_pressure_not_supported", call(1000, "startBloodPressureMonitor", new JSONObject()).last().getString("event"));
    }

    @Test
    public void temperatureEcgAndOxygenTestsReadTheWatchAndSync() throws Exception {
        connect(A);
        // The monitor start and the test start both read the realtime 36.5.
        for (String start : new String[] {"startTemperatureMonitor", "startTemperatureTest"}) {
            assertEquals(36.5, data(call(1000, start, new JSONObject()), "temperature_realtime").getDoubleValue("bodyTemperature"), 0.01);
        }
        call(500, "stopTemperatureMonitor", new JSONObject());
        assertTrue(call(500, "stopTemperatureTest", new JSONObject()).last().getBooleanValue("success"));
        // Temperature sync counts both stored records, including the one before FROM.
        synced(call(1000, "syncTemperatureData", FROM), "temperature", 2);
        for (String start : new String[] {"startEcgMonitor", "startEcgTest"}) {
            Answers ecg = call(1000, start, new JSONObject());
            // After the sampling frequency come two data batches and then the average rate. The 60
            // samples arrive as 50, then 10, and 68 is the realtime ECG rate.
            int at = ecg.all.indexOf(ecg.find("type", "ecg_sampling_frequency"));
            assertEquals(250, ecg.all.get(at).getIntValue("frequency"));
            assertEquals(50, ecg.all.get(at + 1).getIntValue("dataCount"));
            assertEquals(10, ecg.all.get(at + 2).getIntValue("dataCount"));
            assertEquals(68, ecg.all.get(at + 3).getJSONObject("data").getIntValue("averageRate"));
        }
        assertTrue(call(500, "stopEcgMonitor", new JSONObject()).last().getBooleanValue("success"));
        // ECG sync is called without a syncTime and still answers the single stored record.
        synced(call(1000, "syncEcgData", new JSONObject()), "ecg", 1);
        for (String start : new String[] {"startOxygenMonitor", "startOxygenTest"}) {
            // Oxygen realtime 98 is answered as oxygenValue, while the synced record keeps the key
            // oxygen with the stored 97.
            assertEquals(98, data(call(1000, start, new JSONObject()), "oxygen_realtime").getIntValue("oxygenValue"));
        }
        call(500, "stopOxygenMonitor", new JSONObject());
        assertTrue(call(500, "stopOxygenTest", new JSONObject()).last().getBooleanValue("success"));
        assertEquals(97, synced(call(1000, "syncOxygenData", FROM), "oxygen", 1).getJSONObject(0).getIntValue("oxygen"));
    }

    @Test
    public void temperatureSyncAfterTheHistoryFallbackAnswersTheRecords() throws Exception {
        connect(A);
        // With no realtime temperature the monitor falls back to history and marks the reading
        // fromHistory; the wait is 21000 ms to allow for that fallback.
        Watch.find(A).data.getJSONObject("realtime").remove("temperature");
        assertTrue(data(call(21000, "startTemperatureMonitor", new JSONObject()), "temperature_realtime").getBooleanValue("fromHistory"));
        // A sync after the fallback still answers both stored records.
        synced(call(1000, "syncTemperatureData", FROM), "temperature", 2);
    }

    @Test
    public void sleepMonitorAndSyncAnswerTheNights() throws Exception {
        connect(A);
        // Starting the sleep monitor with FROM also syncs, and reports the one night after that
        // time.
        Answers monitor = call(1000, "startSleepMonitor", FROM);
        assertEquals("sleep_monitor_start", monitor.all.get(0).getString("event"));
        assertEquals(1, data(monitor, "sleep_sync_success").getIntValue("count"));
        assertEquals("sleep_monitor_stop", call(500, "stopSleepMonitor", new JSONObject()).last().getString("event"));
        // A later sync time leaves no nights, yet success is still answered, with count 0.
        Answers sync = call(1000, "syncSleepData", JSON.parseObject("{syncTime:'202503020000'}"));
        assertEquals("sleep_syncing", sync.all.get(0).getString("event"));
        assertEquals(0, data(sync, "sleep_sync_success").getIntValue("count"));
        // no syncTime: the last year's nights, also on a phone whose locale writes other digits
        Watch.find(A).records("sleep").add(JSON.parseObject("{calendar:'" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date())
                + "',sleepStatus:1}"));
        Locale phone = Locale.getDefault();
        // The count of 1 under this locale shows that the stored record is still matched when the
        // default locale writes other digits.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            assertEquals(1, data(call(1000, "startSleepMonitor", new JSONObject()), "sleep_sync_success").getIntValue("count"));
        } finally {
            // The default locale is put back even if the assertion fails, so later tests keep the
            // phone's locale.
            Locale.setDefault(phone);
        }
    }

    @Test
    public void breathingRateTestReadsTheWatchAndSyncs() throws Exception {
        connect(A);
        for (String start : new String[] {"startBreathingRateMonitor", "startBreathingRateTest"}) {
            // The monitor start and the test start both read breathing rate 15 from realtime; the
            // synced record has the stored 16.
            assertEquals(15, data(call(1000, start, new JSONObject()), "breathing_rate_realtime").getIntValue("breatheValue"));
        }
        call(500, "stopBreathingRateMonitor", new JSONObject());
        assertTrue(call(500, "stopBreathingRateTest", new JSONObject()).last().getBooleanValue("success"));
        assertEquals(16, synced(call(1000, "syncBreathingRateData", FROM), "breathing_rate", 1).getJSONObject(0).getIntValue("breatheValue"));
    }

    @Test
    public void stepsArriveLiveSyncedAndAsToday() throws Exception {
        connect(A);
        // Live steps come from the realtime block: 9620.
        assertEquals(9620, data(call(1000, "startStepMonitor", new JSONObject()), "step_realtime").getIntValue("step"));
        assertTrue(call(500, "stopStepMonitor", new JSONObject()).last().getBooleanValue("success"));
        // Of the two stored step days, only the one after FROM is synced.
        synced(call(1000, "syncStepData", FROM), "step", 1);
        // getRealTimeSteps starts with start_monitoring, then answers the stored 9500 from a sync,
        // step_data_ready and the live 9620.
        Answers today = call(1000, "getRealTimeSteps", new JSONObject());
        assertEquals("start_monitoring", today.all.get(0).getString("event"));
        assertEquals(9500, data(today, "step_sync_success").getIntValue("step"));
        assertNotNull(today.find("event", "step_data_ready"));
        assertEquals(9620, data(today, "step_realtime").getIntValue("step"));
    }

    @Test
    public void historyAnswersEachKindsRecords() throws Exception {
        connect(A);
        // Each row holds the infix of a get...History method, the prefix of its events and the
        // expected record count; temperature counts 2, as in its sync.
        String[][] kinds = {{"HeartRate", "heart_rate", "1"}, {"BloodPressure", "blood_pressure", "1"},
                {"Temperature", "temperature", "2"}, {"Step", "step", "1"}, {"Oxygen", "oxygen", "1"},
                {"Sleep", "sleep", "1"}, {"BreathingRate", "breathing_rate", "1"}, {"Ecg", "ecg", "1"}};
        for (String[] kind : kinds) {
            Answers history = call(1000, "get" + kind[0] + "History", FROM);
            assertEquals(kind[1] + "_syncing", history.all.get(0).getString("event"));
            assertEquals(kind[1] + "_history_success", history.last().getString("event"));
            assertEquals(Integer.parseInt(kind[2]), history.last().getJSONObject("data").getIntValue("count"));
        }
        // Connecting to UTE-B switches the link; its sleep history answers the cyweeSleep records,
        // with deepTime 90, inside a JSON string.
        connect(B);
        JSONObject cywee = call(1000, "getSleepHistory", FROM).last().getJSONObject("data");
        assertEquals(90, JSON.parseArray(cywee.getString("data")).getJSONObject(0).getIntValue("deepTime"));
    }

    @Test
    public void withoutALinkMonitorsAndSyncsFail() throws Exception {
        // Without a link, both monitors and histories answer the not-connected message.
        assertEquals("设备未连接", call(500, "startHeartRateMonitor", new JSONObject()).last().getString("message"));
        assertEquals("设备未连接", call(500, "getOxygenHistory", new JSONObject()).last().getString("message"));
        connect(A);
        // With the watch gone after connecting, each call answers its own failure: a fail type, a
        // history failure message and a sleep error event.
        Watch.putInRange(new JSONArray());
        assertEquals("heart_rate_sync_fail", call(1000, "syncHeartRateData", FROM).last().getString("type"));
        assertEquals("心率历史数据同步失败", call(1000, "getHeartRateHistory", FROM).last().getString("message"));
        assertEquals("sleep_sync_error", call(1000, "syncSleepData", FROM).last().getString("event"));
    }
}
