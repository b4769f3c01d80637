package com.yucheng.ycbtsdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.SystemClock;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yucheng.ycbtsdk.bean.ContactsBean;
import com.yucheng.ycbtsdk.bean.ScanDeviceBean;
import com.yucheng.ycbtsdk.response.BleConnectResponse;
import com.yucheng.ycbtsdk.response.BleDataResponse;
import com.yucheng.ycbtsdk.response.BleDeviceToAppDataResponse;
import com.yucheng.ycbtsdk.response.BleRealDataResponse;
import com.yucheng.ycbtsdk.response.BleScanResponse;
import com.yucheng.ycbtsdk.upgrade.DfuCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Watch;

/**
 * Stand-in for the YC watch SDK's client (the SDK is not served by any registry). Every command works
 * against the connected stand-in watch: settings are stored in its data under "settings", queries and
 * history read back what it holds (in the SDK's map keys and boxed types), streams send its samples.
 * Answers arrive later on the main looper; a command while no watch is connected (or once the watch
 * is out of range) is answered with {@link #NOT_CONNECTED}.
 */
public class YCBTClient {

    /** Answer code of a command sent while no watch is connected. */
    static final int NOT_CONNECTED = 0xFC;
    /** connectState(): no watch connected. */
    static final int DISCONNECTED = 1;
    /** connectState(): the link is up, the watch's services not yet ready for reads and writes. */
    static final int LINKED = 6;
    /** connectState(): connected, reads and writes go through. */
    static final int READY = 10;
    /** How long the watch takes to answer a command (ms). */
    static final long DELAY = 50;

    static Watch watch;
    /** When (uptime ms) the connected watch is ready: it takes its "readyMs" (0 if none) after the link is up. */
    static long readyAt;
    static String lastMac;
    static boolean ota;
    static int scanRound;
    static int ecgRound;
    static int realRound;
    static int sportRound;
    static final List<BleConnectResponse> stateListeners = new CopyOnWriteArrayList<>();
    static BleRealDataResponse realDataListener;

    /** The timestamps (ms) among the SDK's map keys: they come as Long, every other number as Integer. */
    static final Set<String> LONG_KEYS = new HashSet<>(Arrays.asList("sportStartTime", "sportEndTime",
            "startTime", "endTime", "sleepStartTime", "heartStartTime", "bloodStartTime", "time", "sportTime",
            "sportSteps", "collectStartTime", "collectSendTime", "timestamp"));

    /** The connected watch, or null (a watch no longer in range is lost). */
    static Watch connected() {
        if (watch != null && !watch.isInRange()) {
            watch = null;
            notifyState(DISCONNECTED);
        }
        return watch;
    }

    /** The work a command does on the connected watch; it gives the answer's map (or null). */
    interface Work {
        HashMap run(Watch watch);
    }

    /** Answers later: NOT_CONNECTED when no watch is connected, else code 0 with what the work gives. */
    static void send(final BleDataResponse response, final Work work) {
        Watch.later(DELAY, () -> {
            Watch w = connected();
            if (w == null) {
                if (response != null) {
                    response.onDataResponse(NOT_CONNECTED, 0f, null);
                }
                return;
            }
            HashMap map = work.run(w);
            if (response != null) {
                response.onDataResponse(0, 0f, map == null ? new HashMap() : map);
            }
        });
    }

    /** A setting: stores its value(s) on the watch under key. */
    static void setting(BleDataResponse response, final String key, final Object... values) {
        send(response, w -> {
            settings(w).put(key, values.length == 1 ? values[0] : new JSONArray(Arrays.asList(values)));
            return null;
        });
    }

    static JSONObject settings(Watch w) {
        JSONObject settings = w.data.getJSONObject("settings");
        if (settings == null) {
            settings = new JSONObject();
            w.data.put("settings", settings);
        }
        return settings;
    }

    /** A map in the SDK's boxed types: timestamps Long, other numbers Integer, lists of maps as ArrayList of HashMap. */
    static HashMap<String, Object> sdkMap(Map<String, Object> item) {
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> e : item.entrySet()) {
            map.put(e.getKey(), sdkValue(e.getKey(), e.getValue()));
        }
        return map;
    }

    static Object sdkValue(String key, Object value) {
        if (value instanceof Number) {
            return LONG_KEYS.contains(key) ? (Object) ((Number) value).longValue() : (Object) ((Number) value).intValue();
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object o : (List) value) {
                list.add(o instanceof Map ? sdkMap((Map<String, Object>) o) : sdkValue(key, o));
            }
            return list;
        }
        return value;
    }

    static HashMap<String, Object> map(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static void notifyState(int state) {
        for (BleConnectResponse listener : stateListeners) {
            listener.onConnectResponse(state);
        }
    }

    /** The record kind a health history code (query or delete) reads on the watch. */
    static String historyKind(int code) {
        switch (code) {
            case 0x0502: case 0x0540: return "steps";
            case 0x0504: case 0x0541: return "sleep";
            case 0x0506: case 0x0542: return "heartRate";
            case 0x0508: case 0x0543: return "bloodPressure";
            case 0x0509: case 0x0544: return "combined";
            case 0x052F: case 0x054C: return "bloodComponents";
            case 0x052D: case 0x054B: return "sports";
            case 0x0533: case 0x054E: return "bodyIndices";
            default: return null;
        }
    }

    // ---- lifecycle, connection, identity ----

    /** The stand-in keeps no SDK state beyond the watch's: nothing to set up. */
    public static void initClient(Context ctx, boolean log) {
    }

    public static void registerBleStateChange(BleConnectResponse response) {
        stateListeners.add(response);
    }

    /** The stand-in watch sends no events of its own (find phone, photo, face change), so none reach it. */
    public static void deviceToApp(BleDeviceToAppDataResponse response) {
    }

    /** Drops the commands still waiting to be sent: the streams stop. */
    public static void resetQueue() {
        ecgRound++;
        realRound++;
        sportRound++;
    }

    /** Drops the connected watch's bond. */
    public static void resetBond() {
        Watch w = connected();
        if (w != null) {
            w.data.remove("bonded");
        }
    }

    public static void exitScanDevice() {
        scanRound++;
    }

    public static int connectState() {
        return connected() == null ? DISCONNECTED : SystemClock.uptimeMillis() < readyAt ? LINKED : READY;
    }

    /** Connects to the watch in range with the device's MAC: 0, and state 10 once it is ready; else a failure code. */
    public static void connectBleDevice(final BluetoothDevice device, final BleConnectResponse response) {
        Watch.later(200, () -> {
            Watch w = Watch.find(device.getAddress());
            if (w == null) {
                response.onConnectResponse(NOT_CONNECTED);
                return;
            }
            watch = w;
            lastMac = w.mac;
            readyAt = SystemClock.uptimeMillis() + w.data.getLongValue("readyMs");
            response.onConnectResponse(0);
            Watch.later(w.data.getLongValue("readyMs"), () -> {
                if (watch == w) {
                    notifyState(READY);
                }
            });
        });
    }

    /** Whether the connected watch holds a bond (kept on the watch it was made with). */
    public static boolean isBond() {
        Watch w = connected();
        return w != null && w.data.getBooleanValue("bonded");
    }

    public static void createBond() {
        Watch.later(500, () -> {
            Watch w = connected();
            if (w != null) {
                w.data.put("bonded", true);
            }
        });
    }

    public static void disconnectBle() {
        resetQueue();
        if (watch != null) {
            watch = null;
            notifyState(DISCONNECTED);
        }
    }

    /** Reports each watch in range, one after another, until the timeout (s) or a stop. */
    public static void startScanBle(final BleScanResponse response, int timeout) {
        final int round = ++scanRound;
        List<Watch> watches = new ArrayList<>(Watch.inRange());
        for (int i = 0; i < watches.size(); i++) {
            final Watch w = watches.get(i);
            long at = 100L * (i + 1);
            if (at < timeout * 1000L) {
                Watch.later(at, () -> {
                    if (round == scanRound && w.isInRange()) {
                        response.onScanResponse(0, new ScanDeviceBean(w.name, w.mac, w.rssi));
                    }
                });
            }
        }
    }

    public static void stopScanBle() {
        scanRound++;
    }

    public static int getChipScheme() {
        Watch w = connected();
        return w == null ? 0 : w.data.getIntValue("chipScheme");
    }

    public static String getLastBindDeviceMac() {
        return lastMac;
    }

    public static String getBindDeviceVersion() {
        Watch w = connected();
        return w == null ? null : w.data.getString("firmware");
    }

    public static Object readDeviceInfo(String key) {
        Watch w = connected();
        return w == null ? null : w.data.get(key);
    }

    public static String getBindDeviceMac() {
        Watch w = connected();
        return w == null ? null : w.mac;
    }

    public static String getBindDeviceName() {
        Watch w = connected();
        return w == null ? null : w.name;
    }

    public static void setOta(boolean on) {
        ota = on;
    }

    public static boolean isOta() {
        return ota;
    }

    /**
     * Sends the firmware file to the connected watch (mac and name null: the one connected), telling
     * its progress, then success; a file that cannot be read or a watch not connected fails.
     */
    public static void upgradeFirmware(Context ctx, String mac, String name, final String filePath, final DfuCallBack callBack) {
        Watch.later(DELAY, () -> {
            final Watch w = connected();
            if (w == null || (mac != null && !mac.equalsIgnoreCase(w.mac))) {
                callBack.failed("device not connected");
                return;
            }
            final File file = new File(filePath == null ? "" : filePath);
            if (!file.isFile() || !file.canRead()) {
                callBack.failed("file not found: " + filePath);
                return;
            }
            callBack.connected();
            final long size = file.length();
            for (int step = 1; step <= 4; step++) {
                final int percent = step * 25;
                Watch.later(100L * step, () -> {
                    if (connected() != w) {
                        return;
                    }
                    callBack.progress(percent);
                    if (percent == 100) {
                        w.data.put("firmwareFile", file.getName());
                        w.data.put("firmwareSize", size);
                        callBack.success();
                    }
                });
            }
        });
    }

    /** Reads the watch's own log lines, one map each; the answer with dataType 0x0208 ends them. */
    public static void getDeviceLog(int type, final BleDataResponse response, BleRealDataResponse realResponse) {
        send(response, w -> {
            for (Object line : w.records("deviceLog")) {
                response.onDataResponse(0, 0f, map("one_data", line, "dataType", 0x0207));
            }
            return map("dataType", 0x0208);
        });
    }

    // ---- settings ----

    public static void settingTime(BleDataResponse response) {
        setting(response, "time", System.currentTimeMillis());
    }

    public static void settingGoal(int type, int steps, int a, int b, BleDataResponse response) {
        setting(response, type == 0 ? "stepGoal" : "goal" + type, steps, a, b);
    }

    public static void settingUserInfo(int a, int b, int c, int d, BleDataResponse response) {
        setting(response, "userInfo", a, b, c, d);
    }

    public static void settingSkin(int color, BleDataResponse response) {
        setting(response, "skin", color);
    }

    public static void settingUnit(int a, int b, int c, int d, int e, int f, BleDataResponse response) {
        setting(response, "unit", a, b, c, d, e, f);
    }

    public static void settingAntiLose(int mode, BleDataResponse response) {
        setting(response, "antiLose", mode);
    }

    public static void settingNotDisturb(int a, int b, int c, int d, int e, BleDataResponse response) {
        setting(response, "notDisturb", a, b, c, d, e);
    }

    public static void settingLanguage(int language, BleDataResponse response) {
        setting(response, "language", language);
    }

    public static void settingLongsite(int a, int b, int c, int d, int e, int f, int g, int h, int i, int j, BleDataResponse response) {
        setting(response, "longsite", a, b, c, d, e, f, g, h, i, j);
    }

    public static void settingHandWear(int position, BleDataResponse response) {
        setting(response, "handWear", position);
    }

    public static void settingAppSystem(int system, String version, BleDataResponse response) {
        setting(response, "appSystem", system, version);
    }

    public static void settingRaiseScreen(int on, BleDataResponse response) {
        setting(response, "raiseScreen", on);
    }

    public static void settingDisplayBrightness(int level, BleDataResponse response) {
        setting(response, "displayBrightness", level);
    }

    public static void settingHeartMonitor(int mode, int interval, BleDataResponse response) {
        setting(response, "heartMonitor", mode, interval);
    }

    public static void settingTemperatureMonitor(boolean on, int interval, BleDataResponse response) {
        setting(response, "temperatureMonitor", on, interval);
    }

    public static void settingHeartAlarm(int on, int high, int low, BleDataResponse response) {
        setting(response, "heartAlarm", on, high, low);
    }

    public static void settingBloodAlarm(int a, int b, int c, int d, int e, BleDataResponse response) {
        setting(response, "bloodAlarm", a, b, c, d, e);
    }

    public static void settingBloodOxygenAlarm(int high, int low, BleDataResponse response) {
        setting(response, "bloodOxygenAlarm", high, low);
    }

    public static void settingRespiratoryRateAlarm(int on, int high, int low, BleDataResponse response) {
        setting(response, "respiratoryRateAlarm", on, high, low);
    }

    public static void newSettingTemperatureAlarm(boolean on, int realTime, int frequency, int high, int low, BleDataResponse response) {
        setting(response, "temperatureAlarm", on, realTime, frequency, high, low);
    }

    /** The current theme (the one set, else the watch's own) and how many the watch has. */
    public static void getThemeInfo(BleDataResponse response) {
        send(response, w -> map("themeCurrentIndex", settings(w).containsKey("mainTheme")
                ? settings(w).getIntValue("mainTheme") : w.data.getIntValue("theme"),
                "themeTotal", w.data.getIntValue("themeTotal")));
    }

    public static void settingMainTheme(int index, BleDataResponse response) {
        setting(response, "mainTheme", index);
    }

    public static void settingSleepRemind(int on, int hour, int minute, BleDataResponse response) {
        setting(response, "sleepRemind", on, hour, minute);
    }

    public static void settingNotify(int a, int b, int c, int d, BleDataResponse response) {
        setting(response, "notify", a, b, c, d);
    }

    public static void settingRegularReminder(int a, int b, int c, int d, int e, int f, int g, String text, BleDataResponse response) {
        setting(response, "regularReminder", a, b, c, d, e, f, g, text);
    }

    /** Back to the factory state: the settings and the stored records go. */
    public static void settingRestoreFactory(BleDataResponse response) {
        send(response, w -> {
            w.data.remove("settings");
            for (int code = 0x0540; code <= 0x054E; code++) {
                if (historyKind(code) != null) {
                    w.data.remove(historyKind(code));
                }
            }
            return null;
        });
    }

    // ---- health history ----

    /** The watch's records of the kind: data is an ArrayList of HashMap in the SDK's keys. */
    public static void healthHistoryData(final int dataType, BleDataResponse response) {
        send(response, w -> {
            ArrayList<Object> list = new ArrayList<>();
            String kind = historyKind(dataType);
            if (kind != null) {
                for (Object item : w.records(kind)) {
                    list.add(sdkMap((Map<String, Object>) item));
                }
            }
            return map("data", list);
        });
    }

    public static void deleteHealthHistoryData(final int dataType, BleDataResponse response) {
        send(response, w -> {
            String kind = historyKind(dataType);
            if (kind != null) {
                w.data.remove(kind);
            }
            return null;
        });
    }

    // ---- collected data and ECG ----

    /** The collect entries of a type the watch holds (type 0 = ECG), without their samples. */
    public static void collectHistoryListData(final int type, BleDataResponse response) {
        send(response, w -> {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : w.records("collect")) {
                JSONObject entry = (JSONObject) item;
                if (entry.getIntValue("collectType") == type) {
                    HashMap<String, Object> m = sdkMap(entry);
                    m.remove("samples");
                    list.add(m);
                }
            }
            return map("data", list);
        });
    }

    /** One collect entry (by type and collectSN), as it is, with its samples. */
    public static void collectHistoryDataWithIndex(final int type, final int index, BleDataResponse response) {
        send(response, w -> {
            JSONObject entry = collectEntry(w, type, index);
            return entry == null ? map("collectType", type, "collectSN", index, "data", new ArrayList<>()) : sdkMap(entry);
        });
    }

    /** Removes the collect entries of the type whose collectSN or start time is the given value. */
    public static void deleteHistoryListData(final int type, final long indexOrTime, BleDataResponse response) {
        send(response, w -> {
            JSONArray list = w.records("collect");
            for (int i = list.size() - 1; i >= 0; i--) {
                JSONObject entry = list.getJSONObject(i);
                if (entry.getIntValue("collectType") == type
                        && (entry.getLongValue("collectSN") == indexOrTime || entry.getLongValue("collectStartTime") == indexOrTime)) {
                    list.remove(i);
                }
            }
            return null;
        });
    }

    static JSONObject collectEntry(Watch w, int type, long index) {
        for (Object item : w.records("collect")) {
            JSONObject entry = (JSONObject) item;
            if (entry.getIntValue("collectType") == type && entry.getLongValue("collectSN") == index) {
                return entry;
            }
        }
        return null;
    }

    /** The ECG collect entries (type 0) with their collect keys and code 0. */
    public static void collectEcgList(BleDataResponse response) {
        send(response, w -> {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : w.records("collect")) {
                JSONObject entry = (JSONObject) item;
                if (entry.getIntValue("collectType") == 0) {
                    HashMap<String, Object> m = sdkMap(entry);
                    m.remove("samples");
                    list.add(m);
                }
            }
            return map("code", 0, "data", list);
        });
    }

    /** One ECG recording: its samples as 16-bit little-endian bytes, its start time and type. */
    public static void collectEcgDataWithIndex(final int index, BleDataResponse response) {
        send(response, w -> {
            JSONObject entry = collectEntry(w, 0, index);
            JSONArray samples = entry == null ? new JSONArray() : entry.getJSONArray("samples");
            samples = samples == null ? new JSONArray() : samples;
            byte[] bytes = new byte[samples.size() * 2];
            for (int i = 0; i < samples.size(); i++) {
                int s = samples.getIntValue(i);
                bytes[2 * i] = (byte) s;
                bytes[2 * i + 1] = (byte) (s >> 8);
            }
            return map("data", bytes, "dataType", 0, "timestamp", entry == null ? 0L : entry.getLongValue("collectStartTime"));
        });
    }

    /**
     * Starts an ECG test: answers, then streams the watch's ECG samples (1541, 50 a packet, raw and
     * smoothed), an R-R interval per beat found (1777), its PPG samples (1540), and at the end its
     * HRV (1776) and a blood pressure reading (1539). The samples feed AITools.
     */
    public static void appEcgTestStart(BleDataResponse response, final BleRealDataResponse realResponse) {
        final int round = ++ecgRound;
        send(response, w -> {
            JSONObject ecg = w.data.getJSONObject("ecg");
            if (ecg == null) {
                return null;
            }
            JSONArray samples = ecg.getJSONArray("samples") == null ? new JSONArray() : ecg.getJSONArray("samples");
            final List<Integer> all = new ArrayList<>();
            for (int i = 0; i < samples.size(); i++) {
                all.add(samples.getIntValue(i));
            }
            final int[] beats = {0};
            long at = 0;
            for (int from = 0; from < all.size(); from += 50) {
                final List<Integer> chunk = all.subList(from, Math.min(all.size(), from + 50));
                Watch.later(at += 100, () -> {
                    if (round != ecgRound || connected() != w) {
                        return;
                    }
                    ArrayList<Float> raw = new ArrayList<>();
                    ArrayList<Float> filtered = new ArrayList<>();
                    for (int s : chunk) {
                        raw.add((float) s);
                    }
                    for (int s : AITools.smooth(chunk)) {
                        filtered.add((float) s);
                    }
                    AITools.getInstance().feed(raw);
                    realResponse.onRealDataResponse(0x0605, map("originalData", raw, "data", filtered));
                    List<Float> rr = AITools.getInstance().rrIntervals();
                    for (; beats[0] < rr.size(); beats[0]++) {
                        realResponse.onRealDataResponse(0x06F1, map("data", rr.get(beats[0])));
                    }
                });
            }
            Watch.later(at += 100, () -> {
                if (round != ecgRound || connected() != w) {
                    return;
                }
                JSONArray ppg = ecg.getJSONArray("ppg");
                if (ppg != null) {
                    realResponse.onRealDataResponse(0x0604, map("data", sdkValue("ppg", ppg)));
                }
                AITools tools = AITools.getInstance();
                realResponse.onRealDataResponse(0x06F0, map("data", (float) tools.getHRV()));
                realResponse.onRealDataResponse(0x0603, map("heartValue", tools.getHeart(),
                        "bloodSBP", ecg.getIntValue("bloodSBP"), "bloodDBP", ecg.getIntValue("bloodDBP"), "hrv", tools.getHRV()));
            });
            return null;
        });
    }

    public static void appEcgTestEnd(BleDataResponse response) {
        ecgRound++;
        send(response, w -> null);
    }

    // ---- app control and real-time data ----

    public static void appControlTakePhoto(int on, BleDataResponse response) {
        setting(response, "takePhoto", on);
    }

    public static void appRunMode(int on, int sportType, BleDataResponse response) {
        setting(response, "runMode", on, sportType);
    }

    public static void appStartMeasurement(int on, int type, BleDataResponse response) {
        setting(response, "measurement", on, type);
    }

    /**
     * Turns the watch's real-time upload on (1) or off (0): while on, its "realTime" packets
     * (each {dataType, ...}) other than steps (1536) go to the registered real-data listener.
     */
    public static void appRealDataFromDevice(final int on, int dataType, BleDataResponse response) {
        final int round = ++realRound;
        setting(response, "realData", on, dataType);
        if (on == 1) {
            stream(round, false);
        }
    }

    public static void appRegisterRealDataCallBack(BleRealDataResponse response) {
        realDataListener = response;
    }

    /** Turns the watch's real-time steps on (1) or off (0): while on, its 1536 packets are sent. */
    public static void appRealSportFromDevice(final int on, BleDataResponse response) {
        final int round = ++sportRound;
        setting(response, "realSport", on);
        if (on == 1) {
            stream(round, true);
        }
    }

    /** Sends the watch's real-time packets (steps or the others) one after another while the round lasts. */
    static void stream(final int round, final boolean steps) {
        Watch.later(DELAY, () -> {
            final Watch w = connected();
            if (w == null) {
                return;
            }
            JSONArray packets = w.records("realTime");
            long at = 0;
            for (int i = 0; i < packets.size(); i++) {
                final JSONObject packet = packets.getJSONObject(i);
                final int type = packet.getIntValue("dataType");
                if ((type == 0x0600) != steps) {
                    continue;
                }
                Watch.later(at += 100, () -> {
                    if ((steps ? sportRound : realRound) == round && connected() == w && realDataListener != null) {
                        HashMap<String, Object> m = sdkMap(packet);
                        m.remove("dataType");
                        realDataListener.onRealDataResponse(type, m);
                    }
                });
            }
        });
    }

    /** The user config the watch holds (its language is the one set, else its own). */
    public static void getDeviceUserConfig(BleDataResponse response) {
        send(response, w -> {
            HashMap<String, Object> config = w.data.getJSONObject("userConfig") == null
                    ? new HashMap<>() : sdkMap(w.data.getJSONObject("userConfig"));
            if (settings(w).containsKey("language")) {
                config.put("language", settings(w).getIntValue("language"));
            }
            return map("data", config);
        });
    }

    public static void appSendUUID(String uuid, BleDataResponse response) {
        setting(response, "uuid", uuid);
    }

    public static void appPushFemalePhysiological(int a, int b, int c, BleDataResponse response) {
        setting(response, "femalePhysiological", a, b, c);
    }

    public static void appFindDevice(int on, int duration, int interval, BleDataResponse response) {
        setting(response, "findDevice", on, duration, interval);
    }

    public static void appShutDown(int operation, BleDataResponse response) {
        setting(response, "shutDown", operation);
    }

    public static void appBloodCalibration(int sbp, int dbp, BleDataResponse response) {
        setting(response, "bloodCalibration", sbp, dbp);
    }

    public static void appTemperatureCorrect(int a, int b, BleDataResponse response) {
        setting(response, "temperatureCorrect", a, b);
    }

    public static void appBloodSugarCalibration(int a, int b, int type, BleDataResponse response) {
        setting(response, "bloodSugarCalibration", a, b, type);
    }

    public static void appTodayWeather(String high, String low, String type, int state, BleDataResponse response) {
        setting(response, "todayWeather", high, low, type, state);
    }

    public static void appTomorrowWeather(String high, String low, String type, int state, BleDataResponse response) {
        setting(response, "tomorrowWeather", high, low, type, state);
    }

    public static void appUricAcidCalibration(int a, int value, BleDataResponse response) {
        setting(response, "uricAcidCalibration", a, value);
    }

    public static void appLipidCalibration(int a, int integer, int fraction, BleDataResponse response) {
        setting(response, "lipidCalibration", a, integer, fraction);
    }

    public static void appSengMessageToDevice(int type, String title, String content, BleDataResponse response) {
        send(response, w -> {
            w.records("messages").add(new JSONObject(map("type", type, "title", title, "content", content)));
            return null;
        });
    }

    /** The business card of the type the watch holds (a String). */
    public static void getCardInfo(final int type, BleDataResponse response) {
        send(response, w -> {
            JSONObject cards = w.data.getJSONObject("cards");
            String card = cards == null ? null : cards.getString(String.valueOf(type));
            return map("data", card == null ? "" : card);
        });
    }

    public static void appSendCardNumber(final int type, final String card, BleDataResponse response) {
        send(response, w -> {
            JSONObject cards = w.data.getJSONObject("cards");
            if (cards == null) {
                cards = new JSONObject();
                w.data.put("cards", cards);
            }
            cards.put(String.valueOf(type), card);
            return null;
        });
    }

    // ---- contacts ----

    public static void appPushContactsSwitch(int mode, BleDataResponse response) {
        setting(response, "contactsSwitch", mode);
    }

    /** Writes the contacts to the watch, in place of the ones it held. */
    public static void appNewPushContacts(Context ctx, final ArrayList<ContactsBean> contacts, BleDataResponse response) {
        send(response, w -> {
            JSONArray list = new JSONArray();
            for (ContactsBean bean : contacts) {
                list.add(new JSONObject(map("name", bean.name, "phone", bean.number)));
            }
            w.data.put("contacts", list);
            return null;
        });
    }

    /** The contacts the watch holds: data is an ArrayList of ContactsBean. */
    public static void getDeviceContacts(Context ctx, BleDataResponse response) {
        send(response, w -> {
            ArrayList<ContactsBean> list = new ArrayList<>();
            JSONArray contacts = w.records("contacts");
            for (int i = 0; i < contacts.size(); i++) {
                JSONObject c = contacts.getJSONObject(i);
                list.add(new ContactsBean((short) i, c.getString("name"), c.getString("phone")));
            }
            return map("data", list);
        });
    }

    public static void settingEmergencyContacts(ArrayList<String> phones, BleDataResponse response) {
        setting(response, "emergencyContacts", new JSONArray(new ArrayList<>(phones)));
    }

    // ---- device information and watch faces (YcUniAppPluginQuery, YcUniAppPluginWatchFace) ----

    /** One of the watch's own objects (e.g. "features") as an SDK map under "data" (empty when it holds none). */
    static HashMap watchObject(Watch w, String key) {
        JSONObject object = w.data.getJSONObject(key);
        return map("data", object == null ? new HashMap<>() : sdkMap(object));
    }

    /** The watch's feature list: its "features" (name: flag). */
    public static void getDeviceFeature(BleDataResponse response) {
        send(response, w -> watchObject(w, "features"));
    }

    /** The watch's basic information: its "basicInfo" (battery, version, ...). */
    public static void getDeviceInfo(BleDataResponse response) {
        send(response, w -> watchObject(w, "basicInfo"));
    }

    /** The watch's display parameters: its "display" (width, height, ...). */
    public static void getDeviceScreenInfo(BleDataResponse response) {
        send(response, w -> watchObject(w, "display"));
    }

    /** The faces the watch holds ("data") and the current one ("current"). */
    public static void getWatchFaceInfo(BleDataResponse response) {
        standin.WatchFaces.answer(YCBTClient::connected, response, standin.WatchFaces::info);
    }

    /** Shows a face the watch holds; a face it does not hold fails. */
    public static void settingWatchFace(final int faceId, BleDataResponse response) {
        standin.WatchFaces.answer(YCBTClient::connected, response, w -> standin.WatchFaces.change(w, faceId));
    }

    /** Deletes a face the watch holds (not the one shown); any other fails. */
    public static void deleteWatchFace(final int faceId, BleDataResponse response) {
        standin.WatchFaces.answer(YCBTClient::connected, response, w -> standin.WatchFaces.delete(w, faceId));
    }

    /** Sends a face file under this id: progress (code 0, ratio below 1), then code 0 with ratio 1, or a failure. */
    public static void installWatchFace(int faceId, String filePath, BleDataResponse response) {
        standin.WatchFaces.install(YCBTClient::connected, faceId, filePath, null, response);
    }

    /** The watch's custom-face parameters ("customFace": status, phoneOS, diyOnline, isFirm, width, height) for a face it holds. */
    public static void getCustomWatchFaceInfo(final String faceId, BleDataResponse response) {
        standin.WatchFaces.answer(YCBTClient::connected, response, w -> standin.WatchFaces.find(w, faceId) == null ? null
                : sdkMap(w.data.getJSONObject("customFace") == null ? new JSONObject() : w.data.getJSONObject("customFace")));
    }

    /** Sends a custom (DIY) face file, as installWatchFace; the face keeps how it was installed. */
    public static void installCustomWatchFace(Context ctx, int faceId, boolean onLine, boolean firmware, String filePath,
                                              BleDataResponse response) {
        JSONObject extra = new JSONObject();
        extra.put("custom", true);
        extra.put("onLine", onLine);
        extra.put("firmware", firmware);
        standin.WatchFaces.install(YCBTClient::connected, faceId, filePath, extra, response);
    }
}
