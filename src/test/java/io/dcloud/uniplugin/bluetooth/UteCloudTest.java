/*
 * Runs the UteBluetooth module under Robolectric against local HengaiServer and WeatherServer
 * instances and two in-range watches. It checks the cloud-backed jobs: account login, device
 * activation and PPG upload, ELBP calibration and measurement, manual blood-pressure storage, and
 * weather sync. setUp starts both servers, points HengaiApiService at the Hengai server through
 * the hengai.baseUrl property, clears any stored user and then starts the host. tearDown clears
 * the property and stops both servers. Watch A carries function flags, ELBP settings and a PPG
 * wave that watch B lacks. Tests steer each case by editing Watch.find(...).data, then read both
 * the answers and what the module wrote back into that data.
 */
package io.dcloud.uniplugin.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.Answers;
import host.Host;

import io.dcloud.uniplugin.bluetooth.service.HengaiApiService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.HengaiServer;
import standin.Watch;
import standin.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class UteCloudTest {

    private static final String A = "C1:22:33:44:55:01";
    private static final String B = "C1:22:33:44:55:02";
    /**
     * Login fields shared by the tests; the account and password reappear in the watch's elbpLogin
     * record after a measurement.
     */
    private static final String LOGIN = "{account:'13900000001',password:'Li-pw-2026',name:'Li',gender:'1',birthday:'1990-05-12',"
            + "height:'171.6',weight:'64.4'}";

    private HengaiServer hengai;
    private WeatherServer weather;
    private Host host;

    @Before
    public void setUp() throws Exception {
        // The Hengai server maps watch A's MAC to a calibration model name, which calibration must
        // later write onto the watch.
        hengai = HengaiServer.start(JSON.parseObject("{models:{'" + A + "':'ELMODEL-7F3A9C21D4E5B6A8'}}"));
        // The weather server accepts token wt-1 and knows a single place; the weather test asks
        // for that point and for one it does not know.
        weather = WeatherServer.start(JSON.parseObject("{token:'wt-1',places:[{longitude:116.4,latitude:39.9,"
                + "weather:{cityName:'Beijing',weatherCode:1,temperature:21,maxTemperature:25,minTemperature:14},"
                + "sevenDayWeatherInfo:{hum:40,uv:3}}]}"));
        // Set before the host starts, and hengaiSetEnvironment later reports this same URL as
        // baseUrl.
        System.setProperty("hengai.baseUrl", hengai.url());
        HengaiApiService.getInstance().clearUserInfo(); // a fresh app has nobody logged in
        // elbpSamplingSeconds sets how long the watch samples. Tests raise it to keep sampling
        // running or lower it for a quick result.
        Watch.putInRange(JSON.parseArray("[{name:'UTE-A',mac:'" + A + "',rssi:-60,functions:{'7':[16],'8':[256]},"
                + "elbpAlgorithmVersion:'ELBP-2.3.1',elbpSamplingSeconds:2,ppgWave:[2000,2150,2400,2380,2200,2050,1980,2000]},"
                + "{name:'UTE-B',mac:'" + B + "',rssi:-70}]"));
        host = Host.start();
    }

    @After
    public void tearDown() {
        System.clearProperty("hengai.baseUrl");
        hengai.stop();
        weather.stop();
    }

    /**
     * Arguments are passed positionally, because getWeather takes a URL, a token and two float
     * coordinates rather than an options object.
     */
    private Answers call(long waitMs, String method, Object... args) throws Exception {
        return host.call(waitMs, "UteBluetooth", method, args);
    }

    /**
     * Login answers carry eventType rather than event. The token comes from the answer's data and
     * is reused for uploads and the log check.
     */
    private String login() throws Exception {
        JSONObject answer = call(30000, "hengaiUserLogin", JSON.parseObject(LOGIN)).last();
        assertEquals("user_login_success", answer.getString("eventType"));
        return answer.getJSONObject("data").getString("token");
    }

    private void connect(String mac) throws Exception {
        call(2000, "connectDevice", JSON.parseObject("{deviceAddress:'" + mac + "'}"));
    }

    @Test
    public void hengaiLoginActivateUploadAndEnvironment() throws Exception {
        String token = login();
        JSONObject activation = call(30000, "hengaiActivateDevice", JSON.parseObject("{appKey:'HK-1',deviceId:'DEV-0001',"
                + "verifyCode:'V1',name:'UTE-A',firm:'galtavex',model:'W7',sensor:'PPG',sinklib_version:'1.0',request_code:'R1'}")).last();
        assertEquals("hengai_activate_success", activation.getString("event"));
        String code = activation.getJSONObject("data").getString("activation_code");
        // The activation code is exactly 64 characters long.
        assertEquals(64, code.length());
        // No captured log line may contain the token or the activation code.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(token) || item.msg.contains(code));
        }
        // The PPG payload goes to the module as a JSON string, not an object, and the server's
        // answer gives sbp 120.
        String ppg = "{deviceId:'" + A + "',beginTime:'2026-01-02 10:00:00',endTime:'2026-01-02 10:00:03',samplingRate:4,"
                + "ppgData:[2000,2400,2200,2000,2000,2400,2200,2000]}";
        JSONObject upload = call(30000, "hengaiUploadBloodPressureData", new JSONObject()
                .fluentPut("appKey", "HK-1").fluentPut("userToken", token).fluentPut("ppgData", ppg)).last();
        assertEquals("hengai_upload_success", upload.getString("event"));
        assertEquals(120, upload.getJSONObject("data").getIntValue("sbp"));
        // With useTestEnv true, the module reports the test environment and the base URL taken
        // from the property.
        JSONObject env = call(1000, "hengaiSetEnvironment", JSON.parseObject("{useTestEnv:true}")).last().getJSONObject("data");
        assertEquals("test", env.getString("environment"));
        assertEquals(hengai.url(), env.getString("baseUrl"));
    }

    @Test
    public void hengaiRefusesAMissingFieldAndAnUnknownToken() throws Exception {
        // A login without name or password is refused with the name-required message.
        assertEquals("昵称不能为空", call(1000, "hengaiUserLogin", JSON.parseObject("{account:'139',gender:'1'}")).last().getString("message"));
        login();
        JSONObject guess = JSON.parseObject(LOGIN).fluentPut("password", "13900000001"); // who knows only the number
        // The account exists after login(), so this wrong password is rejected with
        // PASSWORD_ERROR.
        assertEquals("PASSWORD_ERROR", call(30000, "hengaiUserLogin", guess).last().getString("errorCode"));
        // A forged token is refused, and the module puts the server's reason after its
        // upload-failure prefix.
        JSONObject upload = call(30000, "hengaiUploadBloodPressureData", JSON.parseObject("{appKey:'HK-1',userToken:'forged',"
                + "ppgData:\"{deviceId:'x',beginTime:'a',endTime:'b',samplingRate:1,ppgData:[1,2]}\"}")).last();
        assertEquals("恒爱血压数据上传失败: token无效或已过期", upload.getString("message"));
    }

    @Test
    public void elbpCalibratesThenMeasuresFromTheCalibration() throws Exception {
        connect(A);
        login();
        // 41 s of sampling; the 900000 ms wait leaves room for it.
        Watch.find(A).data.put("elbpSamplingSeconds", 41);
        // diastolic 170 is out of range: the calibration uses 80 instead
        Answers calibration = call(900000, "startElbpBloodPressureCalibration",
                JSON.parseObject("{systolic:128,diastolic:170,heartRate:70,category:2}"));
        assertEquals("elbp_calibration_sampling", calibration.find("event", "elbp_calibration_sampling").getString("event"));
        // The result keeps the given systolic 128 and replaces the diastolic with 80.
        JSONObject result = calibration.last().getJSONObject("calibrationResult");
        assertEquals(128, result.getIntValue("sbp"));
        assertEquals(80, result.getIntValue("dbp"));
        // Idling lets the model write reach the watch before its data is read.
        host.idle(2000, null);
        assertEquals("ELMODEL-7F3A9C21D4E5B6A8", Watch.find(A).data.getString("elbpCalibrationModel"));
        // Sampling is cut back to 2 s for the measurement, which then answers the calibrated 128
        // over 80.
        Watch.find(A).data.put("elbpSamplingSeconds", 2);
        Answers test = call(60000, "startElbpBloodPressureTest", new JSONObject());
        assertEquals("elbp_sampling_start", test.find("event", "elbp_sampling_start").getString("event"));
        JSONObject bp = test.last().getJSONObject("bloodPressureResult");
        assertEquals(128, bp.getIntValue("systolic"));
        assertEquals(80, bp.getIntValue("diastolic"));
        host.idle(500, null);
        // The measurement is also stored as a watch record, and the login account and password are
        // written to the watch.
        assertEquals(128, Watch.find(A).records("elbpBloodPressure").getJSONObject(0).getIntValue("sbp"));
        assertEquals("13900000001", Watch.find(A).data.getJSONObject("elbpLogin").getString("account"));
        assertEquals("Li-pw-2026", Watch.find(A).data.getJSONObject("elbpLogin").getString("password"));
    }

    @Test
    public void aMeasurementTheWearerMadeIsAnsweredFromTheWatchRecords() throws Exception {
        login();
        // Builds an 81-value wave with a baseline of 100. It has a 140 peak at each i where i % 9
        // == 2, nine peaks in all (i = 2, 11, ..., 74).
        StringBuilder second = new StringBuilder("[100");
        for (int i = 1; i < 81; i++) {
            second.append(i % 9 == 2 ? ",140" : ",100"); // amplitude 40: 100 + 40/20 over 60 + 40/40
        }
        String wave = second.append("]").toString();
        Watch.find(A).data.put("elbpSampling", true); // the wearer started it on the watch
        // Two records, each with a start time. The module answers progress from them and stores
        // one watch record per record, in order, with the start time in minute form.
        Watch.find(A).data.put("elbpPpgRecords", JSON.parseArray("[{startDate:'2026-01-02 08:30:00',ppgData:"
                + wave + ",ppgDataList:[" + wave + "," + wave + "]},{startDate:'2026-01-02 09:00:00',ppgDataList:[" + wave + "," + wave + "]}]"));
        connect(A);
        Answers test = call(20000, "startElbpBloodPressureTest", new JSONObject());
        assertEquals("elbp_device_sampling_success", test.find("event", "elbp_device_sampling_success").getString("event"));
        JSONObject result = test.find("event", "elbp_history_progress").getJSONObject("progressResult");
        // The amplitude-40 wave yields 102 over 61.
        assertEquals(102, result.getIntValue("systolic"));
        assertEquals(61, result.getIntValue("diastolic"));
        assertNotNull(test.find("event", "elbp_history_process_complete"));
        assertEquals("202601020830", Watch.find(A).records("elbpBloodPressure").getJSONObject(0).getString("time"));
        assertEquals("202601020900", Watch.find(A).records("elbpBloodPressure").getJSONObject(1).getString("time"));
    }

    @Test
    public void elbpMeasurementWithoutALoginFails() throws Exception {
        connect(A);
        // With no Hengai login, the calculation step fails with elbp_api_error and the
        // login-required message.
        JSONObject answer = call(60000, "startElbpBloodPressureTest", new JSONObject()).last();
        assertEquals("elbp_api_error", answer.getString("event"));
        assertEquals("血压计算失败: 请先登录恒爱账户", answer.getString("message"));
    }

    @Test
    public void elbpSamplingStops() throws Exception {
        connect(A);
        // 600 s keeps sampling on while the stop is sent.
        Watch.find(A).data.put("elbpSamplingSeconds", 600);
        call(1500, "startElbpBloodPressureTest", new JSONObject());
        assertTrue(Watch.find(A).data.getBooleanValue("elbpSampling"));
        assertEquals("elbp_test_stopped", call(1000, "stopElbpBloodPressureTest", new JSONObject()).last().getString("event"));
        // Idling lets the stop reach the watch before elbpSampling is read.
        host.idle(500, null);
        assertFalse(Watch.find(A).data.getBooleanValue("elbpSampling"));
        // Calibration with no values still starts sampling on the watch.
        call(1500, "startElbpBloodPressureCalibration", new JSONObject());
        assertTrue(Watch.find(A).data.getBooleanValue("elbpSampling"));
        assertEquals("elbp_calibration_stopped", call(1000, "stopElbpBloodPressureCalibration", new JSONObject()).last().getString("event"));
        host.idle(500, null);
        assertFalse(Watch.find(A).data.getBooleanValue("elbpSampling"));
    }

    @Test
    public void elbpOnAWatchWithoutIt() throws Exception {
        connect(B);
        // Watch B carries no ELBP settings, and both ELBP jobs answer elbp_not_supported.
        assertEquals("elbp_not_supported", call(1000, "startElbpBloodPressureTest", new JSONObject()).last().getString("event"));
        assertEquals("elbp_not_supported", call(500, "startElbpBloodPressureCalibration", new JSONObject()).last().getString("event"));
    }

    @Test
    public void manualBloodPressureIsStoredOnTheWatch() throws Exception {
        connect(A);
        // testTime is stored unchanged as the record's time.
        JSONObject set = call(1000, "manualSetBloodPressureData", JSON.parseObject("{systolic:118,diastolic:76,testTime:'202601021230'}")).last();
        assertEquals("manual_bp_success", set.getString("event"));
        host.idle(500, null);
        JSONObject stored = Watch.find(A).records("elbpBloodPressure").getJSONObject(0);
        assertEquals("202601021230", stored.getString("time"));
        assertEquals(76, stored.getIntValue("dbp"));
        // A systolic of 300 is refused with manual_bp_error.
        assertEquals("manual_bp_error", call(1000, "manualSetBloodPressureData", JSON.parseObject("{systolic:300,diastolic:76}")).last().getString("event"));
    }

    @Test
    public void weatherForAPositionReachesTheWatch() throws Exception {
        connect(A);
        // Weather for the server's known point is written to the watch's weather data.
        JSONObject answer = call(30000, "getWeather", weather.url(), "wt-1", 116.4f, 39.9f).last();
        assertEquals("getWeather", answer.getString("event"));
        assertEquals("Beijing", Watch.find(A).data.getJSONObject("weather").getString("cityName"));
        // A point the server does not know fails the sync.
        assertEquals("天气同步失败", call(30000, "getWeather", weather.url(), "wt-1", 10.0f, 10.0f).last().getString("message"));
    }
}
