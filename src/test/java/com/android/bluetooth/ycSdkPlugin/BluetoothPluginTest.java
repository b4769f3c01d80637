/*
 * Exercises the BluetoothPlugin module under Robolectric, calling it through Host as a page would
 * and checking the JSON it answers. Before each test, setUp puts two watches in range and starts a
 * Host. One watch carries health, ECG, collect and real-time records; the other has only a name,
 * MAC and signal strength. Most tests run connect() first, then read the last answer, or walk all
 * answers when a method streams several. Answers that arrive after a delay are reached by giving
 * host.call a wait or by calling host.idle.
 */
package com.android.bluetooth.ycSdkPlugin;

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

import java.io.File;
import java.nio.file.Files;

import standin.Watch;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPluginTest {

    /**
     * This is the fully described watch. The second watch, ending in 02, serves as the other
     * connection and pairing target.
     */
    private static final String MAC = "D1:22:33:44:55:01";
    /** Three beats at 10 Hz, R-R 800, 800 and 900 ms: 72 bpm, SDNN 47 ms. */
    private static final String ECG = "[0,0,0,100,0,0,0,0,0,0,0,100,0,0,0,0,0,0,0,100,0,0,0,0,0,0,0,0,100,0,0]";

    private Host host;

    @Before
    public void setUp() throws Exception {
        // YC-A's heart, step and sport records all start at the same millisecond timestamp. Its
        // two collect entries have types 0 and 1 with SNs 1 and 4, which are the keys the collect
        // and ECG file tests query by.
        Watch.putInRange(JSON.parseArray("[{name:'YC-A',mac:'" + MAC + "',rssi:-50,themeTotal:5,ecgSampleRate:10,"
                + "heartRate:[{heartStartTime:1700000000000,heartValue:72},{heartStartTime:1700000600000,heartValue:80}],"
                + "steps:[{sportStartTime:1700000000000,sportEndTime:1700003600000,sportStep:4000,sportDistance:3000,sportCalorie:150}],"
                + "sports:[{startTime:1700000000000,endTime:1700001800000,startMethod:1,sportTime:1800,sportMode:2,"
                + "sportSteps:3000,sportDistances:2500,sportCalories:120,sportHeartRate:130,minHeartRate:90,maxHeartRate:160}],"
                + "ecg:{samples:" + ECG + ",ppg:[5,9,5],bloodSBP:120,bloodDBP:80},"
                + "collect:[{collectType:0,collectSN:1,collectStartTime:1700000000000,collectSendTime:1700000100000,"
                + "collectBlockNum:1,collectTotalLen:62,collectDigits:16,samples:" + ECG + "},"
                + "{collectType:1,collectSN:4,collectStartTime:1700000200000,collectBlockNum:2,collectTotalLen:400,collectDigits:8}],"
                + "realTime:[{dataType:1536,sportStep:120,sportDistance:90,sportCalorie:5},{dataType:1537,data:[71,73]}]},"
                + "{name:'YC-B',mac:'D1:22:33:44:55:02',rssi:-70}]"));
        host = Host.start();
    }

    private Answers call(String method, Object... args) throws Exception {
        // Uses Host's default wait; tests that need a longer or shorter wait call host.call with
        // an explicit one instead.
        return host.call("BluetoothPlugin", method, args);
    }

    private void connect() throws Exception {
        call("initPlugin");
        // initPlugin must come before connectDevice. Asserting code 0 here makes a failed connect
        // stop the test at this point rather than in a later command.
        assertEquals(0, call("connectDevice", MAC).last().getIntValue("code"));
    }

    /** Each setter answers {code:0, data:0} once the watch took it. */
    private void allDone(Object[][] calls) throws Exception {
        for (Object[] c : calls) {
            // Row element 0 is the method name and the rest are its arguments. For example,
            // {"setDeviceStepGoal", 8000} becomes call("setDeviceStepGoal", 8000), and
            // {"setPhoneSystemInfo"} becomes a call with no arguments.
            Object[] args = new Object[c.length - 1];
            System.arraycopy(c, 1, args, 0, args.length);
            JSONObject answer = call((String) c[0], args).last();
            // The method name and the whole answer prefix each message, so a failing row shows
            // which call broke and what it answered.
            assertEquals(c[0] + " " + answer, 0, answer.getIntValue("code"));
            assertEquals(c[0] + " " + answer, 0, answer.getIntValue("data"));
        }
    }

    private static JSONArray arr(String json) {
        return JSON.parseArray(json);
    }

    @Test
    public void initReconnectSwitchBondResetAndLeavingScanAnswerZero() throws Exception {
        // These run without connectDevice; only initPlugin is checked by its message, the rest by
        // code 0.
        assertEquals("initPlugin完成", call("initPlugin").last().getString("message"));
        assertEquals(0, call("setReconnectEnabled", false).last().getIntValue("code"));
        assertEquals(0, call("resetBond").last().getIntValue("code"));
        assertEquals(0, call("exitScanDevice").last().getIntValue("code"));
    }

    @Test
    public void stateFollowsTheConnection() throws Exception {
        call("initPlugin");
        // The state number is 3 after init with nothing connected and 2 once connectDevice
        // succeeds; disconnectDevice brings it back to 3 in connectPairAndDisconnect.
        assertEquals(3, call("getBluetoothState").last().getIntValue("data"));
        assertEquals(false, call("getConnectionStatus").last().getBoolean("connected"));
        call("connectDevice", MAC);
        assertEquals(2, call("getBluetoothState").last().getIntValue("data"));
        JSONObject status = call("getConnectionStatus").last();
        assertEquals(true, status.getBoolean("ready"));
        assertEquals(MAC, status.getString("macAddress"));
    }

    @Test
    public void scanReportsEachWatchInRangeThenCompletes() throws Exception {
        call("initPlugin");
        // The 3000 ms wait lets the scan reach its completion answer. The first answer is YC-A
        // alone; the last lists both watches, the second being YC-B with rssi -70.
        Answers scan = host.call(3000, "BluetoothPlugin", "scanDevice", 1);
        assertEquals("YC-A", scan.all.get(0).getJSONObject("data").getString("name"));
        JSONObject complete = scan.last();
        assertEquals(true, complete.getBoolean("isComplete"));
        assertEquals(2, complete.getIntValue("totalDevices"));
        assertEquals(-70, complete.getJSONArray("data").getJSONObject(1).getIntValue("rssiValue"));
        assertEquals(true, call("stopScanDevice").last().getBoolean("data"));
        ((BluetoothPlugin) host.modules.get("BluetoothPlugin")).stopScanDevice(null); // a page that passes no callback
    }

    @Test
    public void connectPairAndDisconnect() throws Exception {
        call("initPlugin");
        JSONObject connected = call("connectDevice", MAC).last();
        assertEquals(true, connected.getBoolean("connected"));
        assertEquals(false, connected.getBoolean("paired"));
        // The pairing argument may be a JSON string holding macAddress, as here, or a bare MAC, as
        // for the second watch below.
        JSONObject paired = call("createPairing", "{\"macAddress\":\"" + MAC + "\"}").last();
        assertEquals(true, paired.getBoolean("data"));
        assertEquals(0, paired.getIntValue("code"));
        assertEquals(false, call("connectDevice", "D1:22:33:44:55:02").last().getBoolean("paired"));
        assertEquals("设备配对成功", call("createPairing", "D1:22:33:44:55:02").last().getString("message"));
        // Reconnecting to the first watch after it was paired shows paired true, and a second
        // createPairing for it reports it as already paired.
        assertEquals(true, call("connectDevice", MAC).last().getBoolean("paired"));
        assertEquals("设备已配对", call("createPairing", MAC).last().getString("message"));
        assertEquals(true, call("disconnectDevice").last().getBoolean("data"));
        assertEquals(3, call("getBluetoothState").last().getIntValue("data"));
    }

    @Test
    public void connectRefusesMalformedMacAndWatchOutOfRange() throws Exception {
        call("initPlugin");
        // A MAC with three octets is refused by message. A well-formed MAC of a watch that is not
        // in range fails with code -1 after one attempt, as retryCount 1 shows.
        assertEquals("无效的MAC地址", call("connectDevice", "D1:22:33").last().getString("message"));
        assertEquals(-1, call("createPairing", "nonsense").last().getIntValue("code"));
        JSONObject away = call("connectDevice", "D1:22:33:44:55:09").last();
        assertEquals(-1, away.getIntValue("code"));
        assertEquals(1, away.getIntValue("retryCount"));
        assertEquals(false, away.getBoolean("connected"));
    }

    @Test
    public void aSecondConnectWhileTheWatchGetsReadyIsHeldOff() throws Exception {
        call("initPlugin");
        // readyMs holds the watch back past the 500 ms wait below, so first returns with its
        // connect still pending.
        Watch.find(MAC).data.put("readyMs", 2000); // the link is up 2 s before the watch takes commands
        Answers first = host.call(500, "BluetoothPlugin", "connectDevice", MAC);
        // While that connect is pending, a second connect to the same watch answers -2 and the
        // status reports isConnecting.
        assertEquals(-2, call("connectDevice", MAC).last().getIntValue("code"));
        assertEquals(true, call("getConnectionStatus").last().getBoolean("isConnecting"));
        // Idling 3000 ms covers the 2000 ms delay, so the first call's held answer arrives within
        // it.
        host.idle(3000, first);
        assertEquals(true, first.last().getBoolean("connected"));
    }

    @Test
    public void aDisconnectEndsAPendingConnect() throws Exception {
        call("initPlugin");
        Watch.find(MAC).data.put("readyMs", 2000);
        Answers waiting = host.call(500, "BluetoothPlugin", "connectDevice", MAC); // waits for the watch
        call("disconnectDevice");
        Answers retrying = host.call(300, "BluetoothPlugin", "connectDevice", "D1:22:33:44:55:09"); // out of range: retries
        call("disconnectDevice");
        // A third connect still succeeds after the two abandoned ones, and the status afterwards
        // names its MAC rather than either earlier target.
        assertEquals(true, call("connectDevice", "D1:22:33:44:55:02").last().getBoolean("connected"));
        host.idle(3000, null);
        // Each disconnectDevice ended the connect pending before it. The waiting one never answers
        // after the watch becomes ready, and the out-of-range one stops retrying without a final
        // answer, so both lists stay empty even after idling.
        assertTrue(waiting.all.isEmpty());
        assertTrue(retrying.all.isEmpty());
        assertEquals("D1:22:33:44:55:02", call("getConnectionStatus").last().getString("macAddress"));
    }

    @Test
    public void settingsAreTakenAndTheThemeReadsBack() throws Exception {
        connect();
        // Theme 3 is set before the factory reset and theme 2 after it, so reading back index 2
        // shows the setting taken after the reset; count 5 is YC-A's themeTotal.
        allDone(new Object[][] {{"setDeviceSyncPhoneTime"}, {"setDeviceStepGoal", 8000}, {"setDeviceSleepGoal", arr("[8,30]")},
                {"setDeviceUserInfo", arr("[175,70,30,0]")}, {"setDeviceSkinColor", 1}, {"setDeviceUnit", arr("[0,0,0,0,0,0]")},
                {"setDeviceAntiLost", true}, {"setDeviceNotDisturb", arr("[1,22,0,7,0]")}, {"setDeviceLanguage", 2},
                {"setDeviceWearingPosition", 1}, {"setPhoneSystemInfo"}, {"setDeviceWristBrightScreen", true},
                {"setDeviceDisplayBrightness", 2}, {"setDeviceTemperatureMonitoringMode", arr("[1,30]")},
                {"setDeviceHealthMonitoringMode", arr("[1,60]")}, {"setDeviceTheme", 3}, {"restoreFactorySettings"},
                {"setDeviceTheme", 2}});
        JSONObject theme = call("queryDeviceTheme").last();
        assertEquals(0, theme.getIntValue("code"));
        assertEquals(2, theme.getJSONObject("data").getIntValue("index"));
        assertEquals(5, theme.getJSONObject("data").getIntValue("count"));
    }

    @Test
    public void alarmsRemindersAndNotificationPushAreTaken() throws Exception {
        connect();
        allDone(new Object[][] {{"setDeviceSedentary", arr("[9,0,12,0,13,0,18,0,60,127]")},
                {"setDeviceHeartRateAlarm", arr("[1,150,40]")}, {"setDeviceBloodPressureAlarm", arr("[1,140,90,90,60]")},
                {"setDeviceBloodOxygenAlarm", arr("[100,90]")}, {"setDeviceRespirationRateAlarm", arr("[1,30,8]")},
                {"setDeviceTemperatureAlarm", arr("[1,1,10,38,35]")}, {"setDeviceSleepReminder", arr("[1,22,30]")},
                {"setDevicePeriodicReminderTask", arr("[1,8,0,20,0,127,60,'drink water']")},
                {"setDeviceInfoPush", arr("[1,1,1,0]")}});
    }

    @Test
    public void healthHistoryReadsTheWatchRecordsAndDeletesThem() throws Exception {
        connect();
        JSONArray heart = call("queryDeviceHealthData", 2).last().getJSONArray("data");
        assertEquals(2, heart.size());
        // The second heart record started at 1700000600000 ms and reads back as 1700000600, in
        // seconds.
        assertEquals(1700000600L, heart.getJSONObject(1).getLongValue("startTimeStamp"));
        assertEquals(80, heart.getJSONObject(1).getIntValue("heartRate"));
        // Type 0 reads the step records and type 6 the sport records; the sport record's
        // maxHeartRate of 160 comes back as maximumHeartRate.
        assertEquals(4000, call("queryDeviceHealthData", 0).last().getJSONArray("data").getJSONObject(0).getIntValue("step"));
        JSONObject sport = call("queryDeviceHealthData", 6).last().getJSONArray("data").getJSONObject(0);
        assertEquals(3000, sport.getIntValue("step"));
        assertEquals(160, sport.getIntValue("maximumHeartRate"));
        // After type 2 is deleted, a new query of it returns an empty list rather than an error.
        assertEquals(0, call("deleteDeviceHealthData", 2).last().getIntValue("data"));
        assertEquals(0, call("queryDeviceHealthData", 2).last().getJSONArray("data").size());
    }

    @Test
    public void appControlCommandsAreTaken() throws Exception {
        connect();
        allDone(new Object[][] {{"sendPhoneUUIDToDevice", "uuid-1"}, {"sendDeviceMenstrualCycle", arr("[1,5,28]")},
                {"findDevice", arr("[10,500]")}, {"deviceSystemOperator", 3},
                {"appPushNotifications", arr("[1,'Mum','Call me']")}});
    }

    @Test
    public void calibrationsAreTaken() throws Exception {
        connect();
        allDone(new Object[][] {{"bloodPressureCalibration", arr("[120,80]")}, {"temperatureCalibration"},
                {"bloodGlucoseCalibration", arr("[0,5,6]")}, {"uricAcidCalibration", 350}, {"bloodFatCalibration", "4.5"}});
        // a lipid goes in whole units and hundredths, as the watch holds them (4 and 5 read back as "4.05")
        assertEquals("[0,4,50]", Watch.find(MAC).data.getJSONObject("settings").getString("lipidCalibration"));
        allDone(new Object[][] {{"bloodFatCalibration", "4.05"}});
        assertEquals("[0,4,5]", Watch.find(MAC).data.getJSONObject("settings").getString("lipidCalibration"));
    }

    @Test
    public void weatherGoesToTheWatch() throws Exception {
        connect();
        allDone(new Object[][] {{"sendTodayWeather", arr("[1,28,19,2]")}, {"sendTomorrowWeather", arr("[1,25,17,5]")}});
    }

    @Test
    public void businessCardReadsBackWhatWasSent() throws Exception {
        connect();
        allDone(new Object[][] {{"sendBusinessCard", arr("[1,'wechat:abc']")}});
        assertEquals("wechat:abc", call("queryBusinessCard", 1).last().getString("data"));
    }

    @Test
    public void remoteControlAndRealTimeStreams() throws Exception {
        connect();
        allDone(new Object[][] {{"appControlTakePhoto", true}, {"appControlSport", arr("[1,2,0]")},
                {"appControlMeasureHealthData", arr("[true,1]")}, {"appRealDataFromDevice", 0, 1}});
        // The 100 ms wait lets this call return so that realTimeDataUpload can run. Later pushes
        // still land in realTime's answers, which are read after idling.
        Answers realTime = host.call(100, "BluetoothPlugin", "appRegisterRealDataCallBack");
        allDone(new Object[][] {{"realTimeDataUpload", arr("[true,1]")}});
        host.idle(1000, null);
        // The last push carries YC-A's dataType 1537 entry, whose data [71,73] has 73 at index 1.
        assertEquals(73, realTime.last().getJSONObject("data").getJSONArray("data").getIntValue(1));
        Answers steps = host.call(1000, "BluetoothPlugin", "openRegisterRealStepData");
        // The first answer acknowledges the registration; the last carries the step count of 120
        // from the dataType 1536 entry.
        assertEquals("success", steps.all.get(0).getString("data"));
        assertEquals(120, steps.last().getJSONObject("data").getIntValue("sportStep"));
        allDone(new Object[][] {{"closeRegisterRealStepData"}});
    }

    @Test
    public void ecgStreamResultFilesAndDelete() throws Exception {
        connect();
        Answers ecg = host.call(1000, "BluetoothPlugin", "startECGMeasurement");
        // Answer 0 is the start state. Later answers stream the waveform and the algorithm
        // results, and the last gives blood pressure from the ECG record's SBP of 120.
        assertEquals(0, ecg.all.get(0).getIntValue("data"));
        assertEquals(31, ecg.all.get(1).getJSONObject("data").getJSONArray("deviceRealECGData").size());
        // The first R-R is the gap between the peaks at samples 3 and 11: 8 samples at 10 Hz, or
        // 800 ms, printed with two decimals.
        assertEquals("800.00", ecg.all.get(2).getJSONObject("data").getString("deviceRealECGAlgorithmRR"));
        assertEquals(47, ecg.all.get(6).getJSONObject("data").getIntValue("deviceRealECGAlgorithmHRV"));
        assertEquals(120, ecg.last().getJSONObject("data").getJSONObject("deviceRealBloodPressure").getIntValue("systolicBloodPressure"));
        assertEquals(0, call("stopECGMeasurement").last().getIntValue("data"));
        JSONObject result = call("getECGResult", new JSONArray()).last().getJSONObject("data");
        assertEquals(72, result.getIntValue("hearRate"));
        assertNotNull(result.getString("pressure"));
        assertEquals(1700000000000L, call("collectEcgList").last().getJSONArray("data").getJSONObject(0).getLongValue("collectStartTime"));
        // Index 1 is YC-A's collect entry with SN 1; its 31 samples give dataLength 31 and the
        // same HRV of 47 as the live stream.
        JSONObject file = call("getECGFileContentByIndex", 1).last().getJSONObject("data");
        assertEquals(31, file.getJSONObject("ecgFileContent").getIntValue("dataLength"));
        assertEquals(47, file.getJSONObject("aiResult").getIntValue("hrv"));
        // Deletion is keyed by the collect start time in milliseconds, after which the ECG list is
        // empty.
        assertEquals(0, call("deleteEcgHistoryListData", 1700000000000L).last().getIntValue("code"));
        assertEquals(0, call("collectEcgList").last().getJSONArray("data").size());
    }

    @Test
    public void collectedDataListsReadsAndDeletes() throws Exception {
        connect();
        JSONObject info = call("queryCollectDataBasicInfo", 1).last().getJSONArray("data").getJSONObject(0);
        // Type 1 lists only the collectType 1 entry; its collectSN of 4 comes back as index and
        // its collectTotalLen of 400 as totalBytes.
        assertEquals(4, info.getIntValue("index"));
        assertEquals(400, info.getIntValue("totalBytes"));
        // The argument pairs type and index, so [1,4] names the same entry, read here for its
        // block count of 2.
        assertEquals(2, call("queryCollectDataInfo", arr("[1,4]")).last().getJSONObject("data").getIntValue("collectBlockNum"));
        allDone(new Object[][] {{"deleteCollectData", arr("[1,4]")}});
        assertEquals(0, call("queryCollectDataBasicInfo", 1).last().getJSONArray("data").size());
    }

    @Test
    public void firmwareUpgradeReportsProgressThenSuccessOrFailure() throws Exception {
        connect();
        File firmware = File.createTempFile("yc-fw", ".bin");
        Files.write(firmware.toPath(), new byte[] {1, 2, 3, 4});
        // Backslashes become slashes so that a Windows temp path stays valid inside the
        // single-quoted JSON array.
        Answers upgrade = call("deviceUpgrade", arr("[0,'" + firmware.getPath().replace("\\", "/") + "']"));
        // The 4-byte file gives a first progress of 0.25. A comma decimal separator is replaced so
        // the check holds under locales that print one.
        assertEquals("0.25", upgrade.all.get(0).getString("progress").replace(',', '.'));
        assertEquals(4, upgrade.last().getIntValue("code"));
        Answers missing = call("deviceUpgrade", arr("[0,'/no/such/firmware.bin']"));
        // The test expects final code 4 for a file that was sent and 5 for a path that does not
        // exist.
        assertEquals(5, missing.last().getIntValue("code"));
    }

    @Test
    public void contactsAreWrittenAndReadBack() throws Exception {
        connect();
        // An empty contact list is refused with code 1.
        assertEquals(1, call("updateDeviceContacts", new JSONArray()).last().getIntValue("code"));
        allDone(new Object[][] {{"updateDeviceContacts", arr("[{name:'Mum',phone:'123'},{name:'Dad',phone:'456'}]")}});
        // Contacts written by updateDeviceContacts are read back in order by the JieLi query, with
        // Dad second.
        assertEquals("Dad", call("queryJieLiDeviceContacts").last().getJSONArray("data").getJSONObject(1).getString("name"));
        assertEquals(0, call("updateJieLiDeviceContacts", arr("[{name:'Grandma',phone:'789'}]")).last().getIntValue("code"));
        assertEquals("789", call("queryJieLiDeviceContacts").last().getJSONArray("data").getJSONObject(0).getString("phone"));
        // Emergency contacts accept a bare number string and an object with phone in the same
        // array.
        allDone(new Object[][] {{"settingEmergencyContacts", arr("['110',{phone:'120'}]")}});
    }

    @Test
    public void logFilePathIsTheSdkLogFile() throws Exception {
        // Runs without initPlugin; only the file name is checked, not the directory.
        assertTrue(call("getLogFilePath", new JSONArray()).last().getString("data").endsWith("yclogs.txt"));
    }

    @Test
    public void shortArraysAndCommandsWhileDisconnectedFail() throws Exception {
        call("initPlugin");
        // Without a connection, queries answer state 2 in code while a setter answers it in data.
        // After connect, a short array is refused with code 1.
        assertEquals(2, call("queryDeviceTheme").last().getIntValue("code"));
        assertEquals(2, call("setDeviceLanguage", 1).last().getIntValue("data"));
        assertEquals(2, call("queryDeviceHealthData", 2).last().getIntValue("code"));
        connect();
        assertEquals(1, call("setDeviceSleepGoal", arr("[8]")).last().getIntValue("code"));
        assertEquals(1, call("queryCollectDataInfo", arr("[1]")).last().getIntValue("code"));
    }
}
