package com.yc.utesdk.ble.open;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.yc.utesdk.bean.BloodPressureInfo;
import com.yc.utesdk.bean.BreatheInfo;
import com.yc.utesdk.bean.CyweeSleepTimeInfo;
import com.yc.utesdk.bean.Device4GModuleInfo;
import com.yc.utesdk.bean.EcgInfo;
import com.yc.utesdk.bean.HeartRateInfo;
import com.yc.utesdk.bean.HeartRateRestInfo;
import com.yc.utesdk.bean.LoginElServerInfo;
import com.yc.utesdk.bean.OxygenInfo;
import com.yc.utesdk.bean.SevenDayWeatherInfo;
import com.yc.utesdk.bean.SleepInfo;
import com.yc.utesdk.bean.SosCallInfo;
import com.yc.utesdk.bean.StepOneDayAllInfo;
import com.yc.utesdk.bean.TemperatureInfo;
import com.yc.utesdk.bean.WeatherInfo;
import com.yc.utesdk.listener.BleConnectStateListener;
import com.yc.utesdk.listener.BloodPressureChangeListener;
import com.yc.utesdk.listener.BreathingRateChangeListener;
import com.yc.utesdk.listener.CsbpChangeListener;
import com.yc.utesdk.listener.Device4GModuleListener;
import com.yc.utesdk.listener.DeviceBatteryListener;
import com.yc.utesdk.listener.DeviceFirmwareVersionListener;
import com.yc.utesdk.listener.DeviceLanguageListener;
import com.yc.utesdk.listener.EcgChangeListener;
import com.yc.utesdk.listener.ElbpListener;
import com.yc.utesdk.listener.HeartRateChangeListener;
import com.yc.utesdk.listener.OxygenChangeListener;
import com.yc.utesdk.listener.SimpleCallbackListener;
import com.yc.utesdk.listener.SleepChangeListener;
import com.yc.utesdk.listener.SosContactsListener;
import com.yc.utesdk.listener.StepChangeListener;
import com.yc.utesdk.listener.TemperatureChangeListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import standin.Watch;

/**
 * Stand-in for the UTE watch SDK's link to one watch (the SDK is not served by any registry): its
 * commands act on the stand-in watch's data and answer later, on the main looper, through the
 * listener set in that slot (one slot per listener kind, the last setter wins). On a link that is
 * not up (never connected, disconnected, or the watch out of range) commands fail.
 * Watch data read and written here: "firmwareVersion", "battery", "imei", "language" (int),
 * "time" (the last synced phone time), "vibrations" (count of the last vibrate command) and the
 * records "sosContacts" ([{name, phone}]).
 */
public class UteBleConnection {

    /** How long a watch takes to answer a command. */
    static final long ANSWER_MS = 200;

    static final Gson GSON = new Gson();

    /** The watch, or null when no watch with this MAC was in range. */
    final Watch watch;
    final String mac;
    boolean connected;

    BleConnectStateListener connectStateListener;
    SimpleCallbackListener simpleCallbackListener;
    HeartRateChangeListener heartRateListener;
    BloodPressureChangeListener bloodPressureListener;
    CsbpChangeListener csbpListener;
    TemperatureChangeListener temperatureListener;
    EcgChangeListener ecgListener;
    OxygenChangeListener oxygenListener;
    SleepChangeListener sleepListener;
    BreathingRateChangeListener breathingRateListener;
    StepChangeListener stepListener;
    Device4GModuleListener device4GModuleListener;
    SosContactsListener sosContactsListener;
    ElbpListener elbpListener;
    DeviceLanguageListener deviceLanguageListener;

    UteBleConnection(Watch watch, String mac) {
        this.watch = watch;
        this.mac = mac;
    }

    /** The link is up: connected and the watch still in range. */
    boolean linked() {
        return connected && watch != null && watch.isInRange();
    }

    /** Tells the state listener the link state. */
    void state(int state) {
        if (connectStateListener != null) {
            connectStateListener.onConnecteStateChange(state);
        }
    }

    /** The watch's records as SDK beans (Gson maps each record's keys to the bean's fields). */
    static <T> List<T> beans(JSONArray records, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            list.add(GSON.fromJson(records.getJSONObject(i).toJSONString(), type));
        }
        return list;
    }

    // ---- link and time ----

    public void setConnectStateListener(BleConnectStateListener listener) {
        connectStateListener = listener;
    }

    public void queryFirmwareVersion(DeviceFirmwareVersionListener listener) {
        Watch.later(ANSWER_MS, () -> {
            String version = linked() ? watch.data.getString("firmwareVersion") : null;
            if (version != null) {
                listener.queryFirmwareVersionSuccess(version);
            } else {
                listener.queryFirmwareVersionFail();
            }
        });
    }

    public void setSimpleCallbackListener(SimpleCallbackListener listener) {
        simpleCallbackListener = listener;
    }

    public void syncDeviceTime() {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        Watch.later(ANSWER_MS, () -> {
            boolean ok = linked();
            if (ok) {
                watch.data.put("time", now);
            }
            if (simpleCallbackListener != null) {
                simpleCallbackListener.onSimpleCallback(ok, 12);
            }
        });
    }

    // ---- heart rate ----

    public void setHeartRateChangeListener(HeartRateChangeListener listener) {
        heartRateListener = listener;
    }

    public void startTestHeartRate(boolean start) {
        test("heartRate", start, HeartRateInfo.class, 1, 0, () -> heartRateListener,
                HeartRateChangeListener::onHeartRateStatus, HeartRateChangeListener::onHeartRateRealTime);
    }

    public void autoTestHeartRate(boolean on) {
        Watch.later(ANSWER_MS, () -> {
            if (linked()) {
                watch.data.put("autoHeartRate", on);
            }
        });
    }

    public void syncHeartRateData(String from) {
        sync("heartRate", from, HeartRateInfo.class, () -> heartRateListener, HeartRateChangeListener::onHeartRateSyncing,
                (listener, list) -> {
                    listener.onHeartRateSyncSuccess(list);
                    if (watch.data.containsKey("restHeartRate")) {
                        sync("restHeartRate", from, HeartRateRestInfo.class, () -> heartRateListener,
                                HeartRateChangeListener::onHeartRateRestSyncing, HeartRateChangeListener::onHeartRateRestSyncSuccess,
                                HeartRateChangeListener::onHeartRateRestSyncFail);
                    }
                }, HeartRateChangeListener::onHeartRateSyncFail);
    }

    // ---- blood pressure and CSBP ----

    public void setBloodPressureChangeListener(BloodPressureChangeListener listener) {
        bloodPressureListener = listener;
    }

    public void startTestBloodPressure(boolean start) {
        test("bloodPressure", start, BloodPressureInfo.class, 4, 2, () -> bloodPressureListener,
                BloodPressureChangeListener::onBloodPressureStatus, BloodPressureChangeListener::onBloodPressureRealTime);
    }

    public void setCsbpChangeListener(CsbpChangeListener listener) {
        csbpListener = listener;
    }

    public void csbpQueryCalibrationStatus() {
        Watch.later(ANSWER_MS, () -> {
            if (csbpListener != null) {
                boolean ok = linked();
                csbpListener.onCsbpStatus(ok, !ok ? 1 : watch.data.getBooleanValue("csbpCalibrated") ? 2 : 3);
            }
        });
    }

    public void syncBloodPressureData(String from) {
        sync("bloodPressure", from, BloodPressureInfo.class, () -> bloodPressureListener,
                BloodPressureChangeListener::onBloodPressureSyncing, BloodPressureChangeListener::onBloodPressureSyncSuccess,
                BloodPressureChangeListener::onBloodPressureSyncFail);
    }

    // ---- temperature ----

    public void setTemperatureChangeListener(TemperatureChangeListener listener) {
        temperatureListener = listener;
    }

    public void startTestTemperature() {
        test("temperature", true, TemperatureInfo.class, 1, 0, () -> temperatureListener,
                TemperatureChangeListener::onTemperatureStatus, TemperatureChangeListener::onTemperatureRealTime);
    }

    public void syncTemperatureData() {
        sync("temperature", null, TemperatureInfo.class, () -> temperatureListener,
                TemperatureChangeListener::onTemperatureSyncing, TemperatureChangeListener::onTemperatureSyncSuccess,
                TemperatureChangeListener::onTemperatureSyncFail);
    }

    // ---- ECG ----

    public void setEcgChangeListener(EcgChangeListener listener) {
        ecgListener = listener;
    }

    /** Waveform samples the watch sends in one chunk during an ECG test. */
    static final int ECG_CHUNK = 50;

    /**
     * An ECG test: before its result the watch sends its sampling frequency and filter time and
     * the test's waveform in chunks, from data "ecgWave" {samplingFrequency, filterTime, samples}.
     */
    public void startTestEcg() {
        test("ecg", true, EcgInfo.class, 1, 0, () -> ecgListener, EcgChangeListener::onEcgStatus, (listener, result) -> {
            JSONObject wave = watch.data.getJSONObject("ecgWave");
            if (wave != null) {
                listener.onEcgSamplingFrequency(wave.getIntValue("samplingFrequency"), wave.getIntValue("filterTime"));
                List<Double> samples = wave.getJSONArray("samples").toJavaList(Double.class);
                for (int i = 0; i < samples.size(); i += ECG_CHUNK) {
                    listener.onEcgRealTimeData(new ArrayList<>(samples.subList(i, Math.min(i + ECG_CHUNK, samples.size()))));
                }
            }
            listener.onEcgRealTime(result);
        });
    }

    public void syncEcgData() {
        sync("ecg", null, EcgInfo.class, () -> ecgListener, EcgChangeListener::onEcgSyncing,
                (listener, list) -> listener.onEcgSyncSuccess(true, 0, list), EcgChangeListener::onEcgSyncFail);
    }

    // ---- blood oxygen ----

    public void setOxygenChangeListener(OxygenChangeListener listener) {
        oxygenListener = listener;
    }

    public void startTestOxygen(boolean start) {
        test("oxygen", start, OxygenInfo.class, 1, 0, () -> oxygenListener,
                OxygenChangeListener::onOxygenStatus, OxygenChangeListener::onOxygenRealTime);
    }

    public void syncOxygenData(String from) {
        sync("oxygen", from, OxygenInfo.class, () -> oxygenListener, OxygenChangeListener::onOxygenSyncing,
                OxygenChangeListener::onOxygenSyncSuccess, OxygenChangeListener::onOxygenSyncFail);
    }

    // ---- sleep ----

    public void setSleepChangeListener(SleepChangeListener listener) {
        sleepListener = listener;
    }

    public void syncSleepData(String from) {
        if (DeviceMode.isHasFunction_8(32)) {
            sync("cyweeSleep", from, CyweeSleepTimeInfo.class, () -> sleepListener, SleepChangeListener::onSleepSyncing,
                    SleepChangeListener::onCyweeSleepSyncSuccess, SleepChangeListener::onSleepSyncFail);
        } else {
            sync("sleep", from, SleepInfo.class, () -> sleepListener, SleepChangeListener::onSleepSyncing,
                    SleepChangeListener::onSleepSyncSuccess, SleepChangeListener::onSleepSyncFail);
        }
    }

    public void syncSleepData() {
        syncSleepData(null);
    }

    // ---- breathing rate ----

    public void setBreathingRateChangeListener(BreathingRateChangeListener listener) {
        breathingRateListener = listener;
    }

    public void startTestBreathingRate(boolean start) {
        test("breathingRate", start, BreatheInfo.class, 1, 0, () -> breathingRateListener,
                BreathingRateChangeListener::onBreathingRateStatus, BreathingRateChangeListener::onBreathingRateRealTime);
    }

    public void syncBreathingRateData(String from) {
        sync("breathingRate", from, BreatheInfo.class, () -> breathingRateListener,
                BreathingRateChangeListener::onBreathingRateSyncing, BreathingRateChangeListener::onBreathingRateSyncSuccess,
                BreathingRateChangeListener::onBreathingRateSyncFail);
    }

    // ---- steps ----

    public void setStepChangeListener(StepChangeListener listener) {
        stepListener = listener;
        Watch.later(3 * ANSWER_MS, () -> {
            StepOneDayAllInfo steps = stepListener == listener && linked() ? reading("step", StepOneDayAllInfo.class) : null;
            if (steps != null) {
                listener.onStepChange(steps);
            }
        });
    }

    public void syncStepData(String from) {
        sync("step", from, StepOneDayAllInfo.class, () -> stepListener, StepChangeListener::onStepSyncing,
                StepChangeListener::onStepSyncSuccess, StepChangeListener::onStepSyncFail);
    }

    public void syncStepData() {
        syncStepData(null);
    }

    // ---- watch control ----

    public void setDevice4GModuleListener(Device4GModuleListener listener) {
        device4GModuleListener = listener;
    }

    public void query4gModuleImei() {
        Watch.later(ANSWER_MS, () -> {
            if (device4GModuleListener == null) {
                return;
            }
            String imei = linked() ? watch.data.getString("imei") : null;
            if (imei != null) {
                JSONObject record = new JSONObject();
                record.put("imei", imei);
                device4GModuleListener.onDevice4GModuleIMEI(true, GSON.fromJson(record.toJSONString(), Device4GModuleInfo.class));
            } else {
                device4GModuleListener.onDevice4GModuleIMEI(false, null);
            }
        });
    }

    public void queryDeviceBattery(DeviceBatteryListener listener) {
        Watch.later(ANSWER_MS, () -> {
            if (linked() && watch.data.containsKey("battery")) {
                listener.queryDeviceBatterySuccess(watch.data.getIntValue("battery"));
            } else {
                listener.queryDeviceBatteryFail();
            }
        });
    }

    public void makeDeviceVibration(int count) {
        Watch.later(ANSWER_MS, () -> {
            if (linked()) {
                watch.data.put("vibrations", count);
            }
        });
    }

    // ---- SOS contacts ----

    public void setSosContactsListener(SosContactsListener listener) {
        sosContactsListener = listener;
    }

    public void querySosCallContactsCount() {
        Watch.later(ANSWER_MS, () -> {
            if (sosContactsListener != null) {
                boolean ok = linked();
                sosContactsListener.onQuerySosContactsCount(ok, ok ? watch.records("sosContacts").size() : 0);
            }
        });
    }

    public void syncSosCallContacts(List<SosCallInfo> contacts) {
        String sent = GSON.toJson(contacts);
        Watch.later(ANSWER_MS, () -> {
            if (sosContactsListener == null) {
                return;
            }
            if (!linked()) {
                sosContactsListener.onSosContactsSync(SosContactsListener.SYNC_FAIL);
                return;
            }
            sosContactsListener.onSosContactsSync(SosContactsListener.SYNCING);
            Watch.later(ANSWER_MS, () -> {
                if (!linked()) {
                    sosContactsListener.onSosContactsSync(SosContactsListener.SYNC_FAIL);
                    return;
                }
                watch.data.put("sosContacts", JSON.parseArray(sent));
                sosContactsListener.onSosContactsSync(SosContactsListener.SYNC_SUCCESS);
            });
        });
    }

    // ---- ELBP ----

    /**
     * A watch whose wearer started a measurement on it ("elbpSampling" when the link comes up, before
     * the app samples) ends it after its sampling seconds and, once the plug-in listens, reports
     * status 7; the records it stored ("elbpPpgRecords") are then there to sync.
     */
    public void setElbpListener(ElbpListener listener) {
        elbpListener = listener;
        if (listener != null && samplingRun == 0 && linked() && watch.data.getBooleanValue("elbpSampling")) {
            Watch.later(1000L * samplingSeconds(), () -> {
                if (samplingRun == 0 && linked() && watch.data.getBooleanValue("elbpSampling")) {
                    watch.data.put("elbpSampling", false);
                    elbpStatus(true, ELBP_WEARER_SAMPLED);
                }
            });
        }
    }

    public void activeElbsAlgorithm() {
        Watch.later(ANSWER_MS, () -> {
            boolean ok = linked();
            if (ok) {
                watch.data.put("elbpActivated", true);
            }
            elbpStatus(ok, ELBP_ACTIVATED);
        });
    }

    public void queryElbpAlgorithmVersion() {
        Watch.later(ANSWER_MS, () -> {
            boolean ok = linked();
            String version = ok && watch.data.getBooleanValue("elbpActivated") ? watch.data.getString("elbpAlgorithmVersion") : null;
            if (elbpListener != null) {
                elbpListener.onElbpAlgorithmVersion(ok, version == null ? "" : version);
            }
        });
    }

    public void queryElbpSamplingStatus() {
        Watch.later(ANSWER_MS, () -> {
            boolean ok = linked();
            elbpStatus(ok, !ok ? ELBP_QUERY_FAILED : watch.data.getBooleanValue("elbpSampling") ? ELBP_SAMPLING : ELBP_NOT_SAMPLING);
        });
    }

    public void startElbpPpgSampling() {
        Watch.later(ANSWER_MS, () -> {
            if (!linked()) {
                elbpStatus(false, ELBP_DEVICE_STARTED);
                return;
            }
            int run = ++samplingRun;
            watch.data.put("elbpSampling", true);
            elbpStatus(true, ELBP_DEVICE_STARTED);
            long startedAt = System.currentTimeMillis();
            Watch.later(SAMPLING_TICK_MS, () -> samplingTick(run, startedAt, 0));
        });
    }

    public void stopElbpPpgSampling() {
        Watch.later(ANSWER_MS, () -> {
            boolean ok = linked();
            if (ok) {
                samplingRun++;
                watch.data.put("elbpSampling", false);
            }
            elbpStatus(ok, ELBP_INTERRUPTED);
        });
    }

    public void syncDeviceElbpPpgData() {
        sync("elbpPpgRecords", null, com.yc.utesdk.bean.ElbpBlePpgInfo.class, () -> elbpListener,
                ElbpListener::onElbpPpgDataSyncing, ElbpListener::onElbpPpgDataSyncSuccess, ElbpListener::onElbpPpgDataSyncFail);
    }

    public void setElbpDataToDevice(boolean on, String time, int sbp, int dbp) {
        Watch.later(ANSWER_MS, () -> {
            boolean ok = linked();
            if (ok) {
                JSONObject record = new JSONObject();
                record.put("time", time);
                record.put("sbp", sbp);
                record.put("dbp", dbp);
                record.put("on", on);
                watch.records("elbpBloodPressure").add(record);
            }
            elbpStatus(ok, ELBP_DATA_SET);
        });
    }

    public void sendElbsCalibrationModel(byte[] model) {
        String code = new String(model, java.nio.charset.StandardCharsets.US_ASCII);
        Watch.later(ANSWER_MS, () -> {
            boolean ok = linked();
            if (ok) {
                watch.data.put("elbpCalibrationModel", code);
            }
            elbpStatus(ok, ELBP_MODEL_SENT);
        });
    }

    public void setLoginElServerInfo(LoginElServerInfo info) {
        String sent = GSON.toJson(info);
        Watch.later(ANSWER_MS, () -> {
            boolean ok = linked();
            if (ok) {
                watch.data.put("elbpLogin", JSON.parseObject(sent));
            }
            elbpStatus(ok, ELBP_LOGIN_SET);
        });
    }

    // ---- weather ----

    public void setDeviceWeather(WeatherInfo info) {
        storeWeather("weather", info);
    }

    public void setDeviceWeather(SevenDayWeatherInfo info) {
        storeWeather("sevenDayWeather", info);
    }

    // ---- language ----

    public void setDeviceLanguageListener(DeviceLanguageListener listener) {
        deviceLanguageListener = listener;
    }

    public void setDeviceLanguage(int languageType) {
        Watch.later(ANSWER_MS, () -> {
            boolean ok = linked();
            if (ok) {
                watch.data.put("language", languageType);
            }
            if (deviceLanguageListener != null) {
                deviceLanguageListener.onDeviceLanguageStatus(ok, ok ? languageType : 0);
            }
        });
    }

    public void queryDeviceCurrentLanguage() {
        Watch.later(ANSWER_MS, () -> {
            boolean ok = linked() && watch.data.containsKey("language");
            if (deviceLanguageListener != null) {
                deviceLanguageListener.onQueryCurrentLanguage(ok, ok ? watch.data.getIntValue("language") : 0);
            }
        });
    }

    // ---- health records and single tests ----
    // Watch data read and written here: the records per kind "heartRate", "restHeartRate",
    // "bloodPressure", "temperature", "ecg", "oxygen", "sleep", "cyweeSleep" (on a watch with
    // functions 8: [32]), "breathingRate" and "step"; "realtime" {kind: reading}; "csbpCalibrated"
    // (boolean) and "autoHeartRate" (the last automatic heart-rate setting).

    /** The run of the last start or stop per test kind; a stop or a new start ends the run before. */
    final Map<String, Integer> testRuns = new ConcurrentHashMap<>();

    /** A status callback of a listener, e.g. onHeartRateStatus(ok, status). */
    interface Status<L> {
        void on(L listener, boolean ok, int status);
    }

    /** The watch's real-time reading of this kind, data "realtime": {kind: {bean fields}}, or null. */
    <T> T reading(String kind, Class<T> type) {
        JSONObject realtime = watch.data.getJSONObject("realtime");
        JSONObject reading = realtime == null ? null : realtime.getJSONObject(kind);
        return reading == null ? null : GSON.fromJson(reading.toJSONString(), type);
    }

    /**
     * A single test of this kind (start false stops the running one): the watch answers
     * status(true, 1) and then its real-time reading (and status(true, doneStatus) when
     * doneStatus is not 0); without a link or a reading it answers status(false, failStatus).
     */
    <L, T> void test(String kind, boolean start, Class<T> type, int failStatus, int doneStatus, Supplier<L> slot,
                     Status<L> status, BiConsumer<L, T> realTime) {
        int run = testRuns.merge(kind, 1, Integer::sum);
        if (!start) {
            return;
        }
        Watch.later(ANSWER_MS, () -> {
            L listener = slot.get();
            if (listener == null || testRuns.get(kind) != run) {
                return;
            }
            T reading = linked() ? reading(kind, type) : null;
            if (reading == null) {
                status.on(listener, false, failStatus);
                return;
            }
            status.on(listener, true, 1);
            Watch.later(ANSWER_MS, () -> {
                L now = slot.get();
                if (now != null && testRuns.get(kind) == run && linked()) {
                    realTime.accept(now, reading);
                    if (doneStatus != 0) {
                        status.on(now, true, doneStatus);
                    }
                }
            });
        });
    }

    /**
     * A sync of the watch's records of this kind: syncing, then success with the records whose
     * calendar (its digits, as yyyyMMddHHmm) is from the given time on (all of them when from is
     * null); without a link it fails.
     */
    <L, T> void sync(String kind, String from, Class<T> type, Supplier<L> slot, Consumer<L> syncing,
                     BiConsumer<L, List<T>> success, Consumer<L> fail) {
        Watch.later(ANSWER_MS, () -> {
            L listener = slot.get();
            if (listener == null) {
                return;
            }
            if (!linked()) {
                fail.accept(listener);
                return;
            }
            syncing.accept(listener);
            Watch.later(ANSWER_MS, () -> {
                L now = slot.get();
                if (now == null) {
                    return;
                }
                if (!linked()) {
                    fail.accept(now);
                    return;
                }
                JSONArray records = new JSONArray();
                for (Object record : watch.records(kind)) {
                    String calendar = String.valueOf(((JSONObject) record).getString("calendar")).replaceAll("\\D", "");
                    if (from == null || (calendar + "000000000000").substring(0, 12).compareTo(from) >= 0) {
                        records.add(record);
                    }
                }
                success.accept(now, beans(records, type));
            });
        });
    }

    // ---- ELBP sampling and weather ----
    // Watch data read and written by the ELBP and weather members: "elbpActivated" (set by
    // activeElbsAlgorithm), "elbpAlgorithmVersion" (the version the active algorithm reports),
    // "elbpSampling", "ppgWave" (the PPG signal the watch's sensor reads, sent cycled; none: not
    // worn), "elbpSamplingSeconds" (how long one sampling run lasts), "elbpLogin",
    // "elbpCalibrationModel", "weather", "sevenDayWeather", and the records "elbpBloodPressure"
    // ([{time, sbp, dbp, on}]) and "elbpPpgRecords" (stored measurements, ElbpBlePpgInfo's keys).

    /** onElbpStatus codes the watch sends. */
    static final int ELBP_SAMPLING = 1;
    static final int ELBP_NOT_SAMPLING = 2;
    static final int ELBP_QUERY_FAILED = 3;
    static final int ELBP_DEVICE_STARTED = 5;
    static final int ELBP_SAMPLED = 6;
    static final int ELBP_WEARER_SAMPLED = 7;
    static final int ELBP_INTERRUPTED = 8;
    static final int ELBP_HANDS_OFF = 10;
    static final int ELBP_DATA_SET = 13;
    static final int ELBP_ACTIVATED = 17;
    static final int ELBP_MODEL_SENT = 19;
    static final int ELBP_LOGIN_SET = 20;

    /** onSimpleCallback state of a weather command (the plug-in reads only the result). */
    static final int WEATHER_SET = 0x48;

    /** PPG samples per second; the watch sends one packet of them each second. */
    static final int PPG_SAMPLE_RATE = 81;

    /** A sampling run lasts this long when the watch's data does not say. */
    static final int DEFAULT_SAMPLING_SECONDS = 45;

    static final long SAMPLING_TICK_MS = 100;

    /** Counts sampling runs; a stopped or newer run ends the older one. */
    int samplingRun;

    void elbpStatus(boolean ok, int status) {
        if (elbpListener != null) {
            elbpListener.onElbpStatus(ok, status);
        }
    }

    /**
     * One step of a sampling run: the watch samples in real time (as the phone's clock measures
     * it), so every second passed since the start gives one packet of samples from "ppgWave";
     * when the run's seconds are done the watch reports status 6.
     */
    void samplingTick(int run, long startedAt, int sent) {
        if (run != samplingRun || !linked()) {
            return;
        }
        JSONArray wave = watch.data.getJSONArray("ppgWave");
        if (wave == null || wave.isEmpty()) {
            watch.data.put("elbpSampling", false);
            elbpStatus(true, ELBP_HANDS_OFF);
            return;
        }
        int seconds = samplingSeconds();
        int due = (int) Math.min(seconds, (System.currentTimeMillis() - startedAt) / 1000);
        for (; sent < due; sent++) {
            List<Integer> samples = new ArrayList<>();
            for (int i = 0; i < PPG_SAMPLE_RATE; i++) {
                samples.add(wave.getIntValue((sent * PPG_SAMPLE_RATE + i) % wave.size()));
            }
            com.yc.utesdk.bean.ElbpPpgDataInfo packet = new com.yc.utesdk.bean.ElbpPpgDataInfo();
            packet.setSerialNum(sent + 1);
            packet.setCurDataLength(samples.size());
            packet.setPpgDataList(samples);
            if (elbpListener != null) {
                elbpListener.onElbpPpgRealTime(packet);
            }
        }
        if (sent >= seconds) {
            watch.data.put("elbpSampling", false);
            elbpStatus(true, ELBP_SAMPLED);
            return;
        }
        int done = sent;
        Watch.later(SAMPLING_TICK_MS, () -> samplingTick(run, startedAt, done));
    }

    /** How long one sampling run lasts on this watch (s). */
    int samplingSeconds() {
        return watch.data.containsKey("elbpSamplingSeconds") ? watch.data.getIntValue("elbpSamplingSeconds") : DEFAULT_SAMPLING_SECONDS;
    }

    /** Stores the weather on the watch under key; the simple-callback listener hears the result. */
    void storeWeather(String key, Object info) {
        String sent = info == null ? null : GSON.toJson(info);
        Watch.later(ANSWER_MS, () -> {
            boolean ok = linked() && sent != null;
            if (ok) {
                watch.data.put(key, JSON.parseObject(sent));
            }
            if (simpleCallbackListener != null) {
                simpleCallbackListener.onSimpleCallback(ok, WEATHER_SET);
            }
        });
    }
}
