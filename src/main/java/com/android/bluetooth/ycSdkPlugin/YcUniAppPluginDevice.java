/*
 * Turns script-side calls into YCBTClient SDK work and reports each outcome as a JSON object with
 * code, data and message through a UniJSCallback. connectDevice validates the MAC and runs one
 * attempt with at most one retry 500 ms later. If the SDK is not yet at state 10 it polls for up
 * to 8 s, and on success it may also start a keep-alive service and drive system bonding plus
 * headset and A2DP connections. The static fields isConnecting, connectingMacAddress, isNeedReplay
 * and currentConnectedMacAddress carry one attempt across these asynchronous steps, and
 * disConnectDevice clears them all. Pairing, scanning and status queries share the same callback
 * conventions, and scans deliver results one by one before a final list.
 */
package com.android.bluetooth.ycSdkPlugin;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.realsil.sdk.core.preference.SharedPrefesHelper;
import com.yucheng.ycbtsdk.YCBTClient;
import com.yucheng.ycbtsdk.bean.ScanDeviceBean;
import com.yucheng.ycbtsdk.response.BleConnectResponse;
import com.yucheng.ycbtsdk.response.BleScanResponse;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so the process holds one connection attempt, one connected-device record
 * and one scan list, shared by all callers.
 */
public class YcUniAppPluginDevice {
    private static final String TAG = "YcUniAppPluginDevice";
    // 后台守护服务类名（通过反射调用）
    private static final String BLE_KEEP_ALIVE_SERVICE_CLASS = "com.cxbzn.chaoxiaoban.BleKeepAliveService";
    /**
     * Lets onConnectResponse act on only the first SDK response of an attempt; it is set true
     * before every attempt and retry and on disconnect, and set false as soon as a response is
     * handled.
     */
    static boolean isNeedReplay = true;
    /**
     * Scan results for the current scan, at most one entry per macAddress; cleared when a scan
     * starts and on disconnect, and this same list object is passed to the final scan callback.
     */
    static ArrayList<Map<String,Object>> list = new ArrayList<>();
    // 当前连接的设备MAC地址
    static String currentConnectedMacAddress = null;
    // 当前蓝牙 GATT 连接
    static BluetoothGatt currentBluetoothGatt = null;
    /**
     * Needed for the profile proxies and the keep-alive service; while it is null those steps are
     * skipped, so setContext must run before a connect if they are wanted.
     */
    static Context appContext = null;
    // 连接中标志位，用于防止重复调用
    static boolean isConnecting = false;
    // 正在连接的设备MAC地址,用于检测重复连接请求
    static String connectingMacAddress = null;
    // 连接重试次数
    static int connectRetryCount = 0;
    // 最大重试次数（只尝试1次）
    static final int MAX_CONNECT_RETRY = 1;
    // 系统级绑定后延迟发起蓝牙连接的等待时间
    private static final int SYSTEM_BOND_THEN_CONNECT_DELAY_MS = 1500;
    // 等待 SDK 就绪（sdkState=10）最多等待时间：若超过则按失败处理
    static final int WAIT_READY_TIMEOUT_MS = 8000;
    // 轮询检测 SDK 状态的间隔
    static final int WAIT_READY_POLL_MS = 300;

    /**
     * Keeps the application context rather than the given one, so the static field holds no
     * Activity; a null argument throws here.
     */
    public static void setContext(Context c) {
        appContext = c.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    };

    /**
     * 连接设备入口方法，包含重试机制
     * @param macAddress 设备MAC地址
     * @param callback 回调函数
     */
    public static void connectDevice(final String macAddress, final UniJSCallback callback) {
        // Starts at retry count 0, which is the only count that the busy guard below applies to.
        connectDeviceWithRetry(macAddress, callback, 0);
    }

    /**
     * 带重试机制的连接设备方法
     * @param macAddress 设备MAC地址
     * @param callback 回调函数
     * @param retryCount 当前重试次数
     */
    private static void connectDeviceWithRetry(final String macAddress, final UniJSCallback callback, final int retryCount) {
        // Checks run in a fixed order (adapter, MAC, device lookup, busy guard, already
        // connected), and each early exit invokes the callback exactly once and sets no connection
        // state.
        Log.d(TAG, "connectDevice - MAC: " + macAddress + (retryCount > 0 ? " [重试 " + retryCount + "]" : ""));

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // 检查设备是否支持蓝牙
        if (adapter == null) {
            // Failure replies here have code -1 with data and connected both false; a null
            // callback just means no reply.
            JSONObject json = new JSONObject();
            json.put("code", -1);
            json.put("data", false);
            json.put("connected", false);
            json.put("message", "设备不支持蓝牙");
            if (callback != null) {
                callback.invoke(json);
            }
            return;
        }

        // 校验MAC地址
        if (TextUtils.isEmpty(macAddress) || !BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            JSONObject json = new JSONObject();
            json.put("code", -1);
            json.put("data", false);
            json.put("connected", false);
            json.put("message", "无效的MAC地址");
            if (callback != null) {
                callback.invoke(json);
            }
            return;
        }

        // 获取目标设备
        final BluetoothDevice device;
        try {
            // The address already passed checkBluetoothAddress, so this catch only guards
            // getRemoteDevice's documented IllegalArgumentException.
            device = adapter.getRemoteDevice(macAddress);
        } catch (IllegalArgumentException ex) {
            JSONObject json = new JSONObject();
            json.put("code", -1);
            json.put("data", false);
            json.put("connected", false);
            json.put("message", "获取设备失败: " + ex.getMessage());
            if (callback != null) {
                callback.invoke(json);
            }
            return;
        }

        // 检查是否正在连接（防止重复调用SDK的connectBleDevice方法）
        if (isConnecting && retryCount == 0) {
            // 如果是同一个设备，说明是重复连接请求，直接返回
            if (macAddress.equals(connectingMacAddress)) {
                // A retry runs while isConnecting is still true for its own attempt, which is why
                // the guard is limited to retryCount 0; a second call for the same MAC gets code
                // -2 and the running attempt continues.
                Log.w(TAG, "正在连接设备 " + macAddress + ", 忽略重复连接请求");
                JSONObject connecting = new JSONObject();
                connecting.put("code", -2);
                connecting.put("data", false);
                connecting.put("connected", false);
                connecting.put("message", "正在连接中,请稍候");
                if (callback != null) {
                    callback.invoke(connecting);
                }
                return;
            } else {
                // 如果是不同设备，拒绝新请求，需等待或先断开原连接
                Log.w(TAG, "正在连接设备 " + connectingMacAddress + ", 新连接请求 " + macAddress);
                // A call for a different MAC gets code -3 and does not disturb the attempt already
                // in progress.
                JSONObject differentDevice = new JSONObject();
                differentDevice.put("code", -3);
                differentDevice.put("data", false);
                differentDevice.put("connected", false);
                differentDevice.put("message", "正在连接其他设备,请稍候或先断开");
                if (callback != null) {
                    callback.invoke(differentDevice);
                }
                return;
            }
        }

        // 10 is the state the code treats as fully ready (ReadWriteOK); every other value leads to
        // a full connect.
        final int connectionState = YCBTClient.connectState();
        Log.d(TAG, "SDK当前状态: " + connectionState + " (10=ReadWriteOK), 本地记录: " + currentConnectedMacAddress);

        // 如果SDK显示已连接到同一设备，直接返回成功
        if (connectionState == 10 && macAddress.equals(currentConnectedMacAddress)) {
            // Short-circuits only when both the SDK state and the local record agree, and it does
            // so without touching isConnecting or the retry state.
            Log.d(TAG, "设备已连接: " + macAddress);
            JSONObject connected = new JSONObject();
            connected.put("code", 0);
            connected.put("data", true);
            connected.put("connected", true);
            connected.put("message", "设备已连接");
            if (callback != null) {
                callback.invoke(connected);
            }
            return;
        }

        // 如果SDK显示已连接，但本地没有记录MAC地址（可能app重启了）
        // 仍然尝试连接流程，让SDK确认状态
        if (connectionState == 10 && currentConnectedMacAddress == null) {
            // With state 10 and no local record the code cannot tell which device is linked, so it
            // runs the normal connect and lets the SDK response decide.
            Log.w(TAG, "SDK状态不一致(SDK=10, 本地=null)，忽略状态检查，直接尝试连接");
        } else if (connectionState == 10 && !macAddress.equals(currentConnectedMacAddress)) {
            // 如果SDK连接到其他设备，尝试重新连接到目标设备
            Log.w(TAG, "SDK已连接到其他设备(" + currentConnectedMacAddress + ")，尝试重新连接到 " + macAddress);
        }

        // 进入连接流程
        isNeedReplay = true;
        // The busy flags are set before connectBleDevice so that a concurrent call hits the guard;
        // they are cleared only by invokeConnectSuccess, final failure in handleConnectFailure, or
        // resetAllPluginStateOnDisconnect.
        isConnecting = true;
        connectingMacAddress = macAddress;
        Log.d(TAG, "开始连接流程,设置isConnecting=true");

        // 如果有旧的连接记录，先清理
        if (currentConnectedMacAddress != null && !currentConnectedMacAddress.equals(macAddress)) {
            // Clearing the old record means getConnectionStatus reports an empty MAC during an
            // attempt that switches devices.
            Log.w(TAG, "检测到旧连接记录: " + currentConnectedMacAddress);
            currentConnectedMacAddress = null;
            currentBluetoothGatt = null;
        }

        // 发起连接请求
        YCBTClient.connectBleDevice(device, new BleConnectResponse() {
            // Decides the attempt's outcome from the response code together with a fresh SDK
            // state, since neither value alone is enough.
            @Override
            public void onConnectResponse(int code) {
                // This state is read when the response arrives, and the branches below depend on
                // it more than on code.
                final int state = YCBTClient.connectState();
                Log.d("YcProductPluginDevice", "connectDevice--onConnectResponse, code=" + code
                        + ", SDK状态=" + state + (retryCount > 0 ? " [重试 " + retryCount + "]" : ""));

                // isConnecting stays set until the attempt ends in success or final failure (or a
                // disconnect), through the readiness wait and the retry delay.

                if (!isNeedReplay) {
                    // Any later response for the same attempt ends here, because the flag was
                    // cleared by the first one.
                    return;
                }
                isNeedReplay = false;

                // 判定连接失败：code非0 且状态不是ReadWriteOK（sdkState=10）
                if (code != 0 && state != 10) {
                    // Failure needs both a nonzero code and a state other than 10: code 5 with
                    // state 10 counts as success, and code 0 with state 3 goes to the polling
                    // wait.
                    handleConnectFailure(macAddress, callback, retryCount, code, state);
                    return;
                }

                // 已经就绪，直接回调成功
                if (state == 10) {
                    // Being ready wins over the response code, so a nonzero code with state 10
                    // still reports success and passes that code on as sdkCode.
                    invokeConnectSuccess(macAddress, callback, retryCount, code, state);
                    return;
                }

                // 其他状态——轮询等待 sdkState 变为 10，超8秒后判失败
                waitForSdkReadyThenCallback(macAddress, callback, retryCount, code);
            }
        });
    }

    /**
     * 连接成功回调（sdkState=10确认后调用）
     */
    private static void invokeConnectSuccess(String macAddress, final UniJSCallback callback, final int retryCount, final int sdkCode, final int sdkState) {
        // Commits the connection record and clears the busy state before anything else, so a
        // connect call made from inside the callback sees the device as connected and not busy.
        Log.d("YcProductPluginDevice", "Connection successful (ready): " + macAddress
            + (retryCount > 0 ? " [重试 " + retryCount + " 成功]" : ""));
        // 保存连接记录
        currentConnectedMacAddress = macAddress;
        isConnecting = false;
        connectingMacAddress = null;
        connectRetryCount = 0;
        Log.d(TAG, "已保存连接设备MAC: " + currentConnectedMacAddress);

        // 检测设备绑定状态：如果设备已绑定，应执行系统层面连接
        boolean isSystemBonded = false;
        try {
            // If the bond query throws, the device is treated as unbonded, so paired is false and
            // no system-level step follows.
            isSystemBonded = YCBTClient.isBond();
        } catch (Exception ignored) {
            Log.w(TAG, "isBond check failed: " + ignored.getMessage());
        }

        // sdkCode, sdkState and retryCount let the caller tell a first-try success from one
        // reached on the retry.
        JSONObject json = new JSONObject();
        json.put("code", 0);
        json.put("data", true);
        json.put("connected", true);
        json.put("paired", isSystemBonded);
        json.put("message", "蓝牙连接成功" + (retryCount > 0 ? " (重试" + retryCount + "次)" : ""));
        json.put("sdkCode", sdkCode);
        json.put("sdkState", sdkState);
        json.put("retryCount", retryCount);
        if (callback != null) {
            callback.invoke(json);
        }

        // Runs after the callback has been invoked, so a missing service class never delays or
        // changes the reply.
        startBleKeepAliveServiceIfAvailable();

        // 如果设备已绑定，确保系统层面也连接好
        if (isSystemBonded) {
            // Runs only when the SDK reports a bond; the work is posted to the main looper and
            // does not block this method.
            ensureSystemLevelBondAsync(macAddress);
        }
    }

    /**
     * 确保设备系统层面绑定 + 连接
     */
    private static void ensureSystemLevelBondAsync(final String macAddress) {
        // Accepts a plain MAC or a JSON object holding macAddress; an invalid address, a missing
        // context or a disabled adapter each end the method silently, with only a log line.
        final String mac = resolveMacAddress(macAddress);
        if (TextUtils.isEmpty(mac) || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            Log.e(TAG, "ensureSystemLevelBond: 无效的 MAC 地址 " + macAddress);
            return;
        }

        if (appContext == null) {
            Log.w(TAG, "ensureSystemLevelBond: appContext null, skip");
            return;
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            Log.w(TAG, "ensureSystemLevelBond: adapter null or disabled, skip");
            return;
        }

        try {
            // This and the posted work sit inside try blocks, so lookup failures are logged and
            // never reach the caller.
            final BluetoothDevice device = adapter.getRemoteDevice(mac);
            final Handler handler = new Handler(Looper.getMainLooper());

            // Used only after createBond has been accepted, and then only after
            // SYSTEM_BOND_THEN_CONNECT_DELAY_MS (1500 ms); it does not wait for a bond-state
            // broadcast.
            final Runnable connectProfiles = new Runnable() {
                @Override
                public void run() {
                    connectSystemProfiles(adapter, device);
                }
            };

            // 直接查 bondState：未系统绑定 → createBond；已绑定 → 直接连系统 profile
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The system bond state is read 300 ms after scheduling, on the main
                        // thread, not at call time.
                        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                            Log.d(TAG, "ensureSystemLevelBond: 触发系统绑定 createBond(1) " + macAddress);
                            boolean createOk = false;
                            try {
                                // Asks for a BR/EDR bond through the createBond(int) overload
                                // found by reflection; only a missing method falls back to the
                                // public createBond(), while any other reflection error leaves
                                // createOk false.
                                java.lang.reflect.Method m = BluetoothDevice.class.getMethod("createBond", int.class);
                                m.setAccessible(true);
                                Boolean ok = (Boolean) m.invoke(device, BluetoothDevice.TRANSPORT_BREDR);
                                createOk = (ok != null && ok);
                                Log.d(TAG, "ensureSystemLevelBond: createBond(1) result=" + ok);
                            } catch (NoSuchMethodException e) {
                                try {
                                    // The public method returns a primitive boolean, which is
                                    // boxed here so the same null-safe test can be used.
                                    Boolean ok = device.createBond();
                                    createOk = (ok != null && ok);
                                    Log.d(TAG, "ensureSystemLevelBond: createBond() result=" + ok);
                                } catch (Exception ex) {
                                    Log.e(TAG, "ensureSystemLevelBond: createBond failed " + ex.getMessage());
                                }
                            } catch (Exception ex) {
                                Log.e(TAG, "ensureSystemLevelBond: createBond(1) failed " + ex.getMessage());
                            }
                            // If the bond request was refused or failed, no profile connection is
                            // attempted at all.
                            if (createOk) {
                                handler.postDelayed(connectProfiles, SYSTEM_BOND_THEN_CONNECT_DELAY_MS);
                            }
                        } else {
                            Log.d(TAG, "ensureSystemLevelBond: 系统已绑定 " + macAddress);
                            // An existing bond goes straight to the profiles with no extra delay.
                            connectSystemProfiles(adapter, device);
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "ensureSystemLevelBond run: " + ex.getMessage());
                    }
                }
            }, 300);
        } catch (Exception e) {
            Log.e(TAG, "ensureSystemLevelBondAsync: " + e.getMessage());
        }
    }

    /**
     * 连系统 Profile（HEADSET + A2DP），确保设备在系统层面连接
     */
    private static void connectSystemProfiles(final BluetoothAdapter adapter, final BluetoothDevice device) {
        // The context is read once, and any null input makes this a no-op; each proxy is used once
        // and closed inside its own listener.
        final Context ctx = appContext;
        if (ctx == null || adapter == null || device == null) return;

        // Asks for the HEADSET proxy; the listener checks both the profile id and the proxy type
        // before casting.
        adapter.getProfileProxy(ctx, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                if (profile == BluetoothProfile.HEADSET && proxy instanceof BluetoothHeadset) {
                    BluetoothHeadset headset = (BluetoothHeadset) proxy;
                    // A device already listed as connected is left alone, so repeated calls do not
                    // reconnect it.
                    if (!headset.getConnectedDevices().contains(device)) {
                        try {
                            // connect(BluetoothDevice) is looked up by reflection on the proxy's
                            // runtime class; any failure, whether a missing method, a denied
                            // permission or an invocation error, is only logged, and the proxy is
                            // still closed below.
                            java.lang.reflect.Method connectMethod = headset.getClass().getMethod("connect", BluetoothDevice.class);
                            Boolean ok = (Boolean) connectMethod.invoke(headset, device);
                            Log.d(TAG, "ensureSystemLevelBond: Headset.connect result=" + ok);
                        } catch (Exception e) {
                            Log.w(TAG, "Headset.connect failed: " + e.getMessage());
                        }
                    }
                    // The proxy is closed right after one use, so the service binding does not
                    // outlive this call.
                    adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
                } else if (profile == BluetoothProfile.A2DP && proxy instanceof BluetoothA2dp) {
                    BluetoothA2dp a2dp = (BluetoothA2dp) proxy;
                    if (!a2dp.getConnectedDevices().contains(device)) {
                        try {
                            java.lang.reflect.Method connectMethod = a2dp.getClass().getMethod("connect", BluetoothDevice.class);
                            Boolean ok = (Boolean) connectMethod.invoke(a2dp, device);
                            Log.d(TAG, "ensureSystemLevelBond: A2dp.connect result=" + ok);
                        } catch (Exception e) {
                            Log.w(TAG, "A2dp.connect failed: " + e.getMessage());
                        }
                    }
                    adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
                // no-op
            }
        }, BluetoothProfile.HEADSET);

        // A second, separate request for the A2DP proxy, with the same check, connect and close
        // steps as the headset case.
        adapter.getProfileProxy(appContext, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                if (profile == BluetoothProfile.A2DP && proxy instanceof BluetoothA2dp) {
                    BluetoothA2dp a2dp = (BluetoothA2dp) proxy;
                    if (!a2dp.getConnectedDevices().contains(device)) {
                        try {
                            java.lang.reflect.Method connectMethod = a2dp.getClass().getMethod("connect", BluetoothDevice.class);
                            Boolean ok = (Boolean) connectMethod.invoke(a2dp, device);
                            Log.d(TAG, "ensureSystemLevelBond: A2dp.connect result=" + ok);
                        } catch (Exception e) {
                            Log.w(TAG, "A2dp.connect failed: " + e.getMessage());
                        }
                    }
                    adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
                // no-op
            }
        }, BluetoothProfile.A2DP);
    }

    /**
     * 连接失败处理：自动重试或最终失败回调
     */
    private static void handleConnectFailure(final String macAddress, final UniJSCallback callback, final int retryCount, final int sdkCode, final int sdkState) {
        // With MAX_CONNECT_RETRY equal to 1, a failure at retryCount 0 schedules retry 1, and a
        // failure at retryCount 1 is final; isConnecting stays true through the 500 ms gap, so new
        // calls are still turned away.
        Log.e("YcProductPluginDevice", "Connection failed: code=" + sdkCode + ", state=" + sdkState
                + (retryCount > 0 ? " [重试 " + retryCount + " 失败]" : ""));

        // 检查是否需要重试
        if (retryCount < MAX_CONNECT_RETRY) {
            int nextRetryCount = retryCount + 1;
            Log.w(TAG, "连接失败，准备进行第 " + nextRetryCount + " 次重试...");

            // 使用Handler延迟重试，避免立即重试
            Handler handler = new Handler(Looper.getMainLooper());
            // The retry always runs on the main looper, whatever thread the SDK response or the
            // polling came from.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A disconnect or another connect during the delay took this attempt's MAC away.
                    if (!macAddress.equals(connectingMacAddress)) return;
                    // At this point the MAC still belongs to this attempt, because disconnect and
                    // success both clear connectingMacAddress.
                    Log.d(TAG, "开始第 " + nextRetryCount + " 次重试连接...");
                    // 重置isNeedReplay标志，允许再次回调
                    isNeedReplay = true;
                    // Runs the full validation and connect again; the busy guard is passed because
                    // the retry count is above 0, and the same callback gets the single final
                    // answer.
                    connectDeviceWithRetry(macAddress, callback, nextRetryCount);
                }
            }, 500); // 延迟500ms后重试
            return;
        }

        // 已达到最大重试次数，最终失败
        Log.e("YcProductPluginDevice", "连接失败，已达到最大重试次数(" + MAX_CONNECT_RETRY + ")");
        // The busy state is cleared before the callback, so the caller can try again from inside
        // it.
        isConnecting = false;
        connectingMacAddress = null;
        connectRetryCount = 0;
        // Final failure is always code -1 with paired false, and it carries the last SDK code and
        // state seen.
        JSONObject json = new JSONObject();
        json.put("code", -1);
        json.put("data", false);
        json.put("connected", false);
        json.put("paired", false);
        json.put("message", "蓝牙连接失败(已重试" + MAX_CONNECT_RETRY + "次)");
        json.put("sdkCode", sdkCode);
        json.put("sdkState", sdkState);
        json.put("retryCount", retryCount);
        if (callback != null) {
            callback.invoke(json);
        }
    }

    /**
     * 轮询等待 SDK 进入 sdkState=10；超时按失败处理
     */
    private static void waitForSdkReadyThenCallback(final String macAddress, final UniJSCallback callback, final int retryCount, final int sdkCode) {
        // The first check runs 300 ms after scheduling and each later one 300 ms after the
        // previous; the deadline is wall-clock, so without SDK progress the failure comes at the
        // first check at or past 8000 ms, around the 27th check at 8100 ms.
        final Handler handler = new Handler(Looper.getMainLooper());
        final long deadline = System.currentTimeMillis() + WAIT_READY_TIMEOUT_MS;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A disconnect or another connect during the wait took this attempt's MAC away.
                if (!macAddress.equals(connectingMacAddress)) return;
                // The state is read fresh on each poll; the original response code is kept only to
                // be reported.
                int st = YCBTClient.connectState();
                boolean done = (st == 10);
                boolean timeout = System.currentTimeMillis() >= deadline;
                // Readiness is tested before the deadline, so a state of 10 found on the last poll
                // still counts as success.
                if (done) {
                    Log.d(TAG, "等待就绪完成: sdkState=10");
                    invokeConnectSuccess(macAddress, callback, retryCount, sdkCode, st);
                    return;
                }
                if (timeout) {
                    Log.e(TAG, "等待就绪超时(8秒内 sdkState 未变为 10)，当前 state=" + st);
                    // A timeout goes through handleConnectFailure, so a first-try timeout still
                    // gets its one retry.
                    handleConnectFailure(macAddress, callback, retryCount, sdkCode, st);
                    return;
                }
                // The same runnable is posted again, so one handler and one deadline serve the
                // whole wait.
                handler.postDelayed(this, WAIT_READY_POLL_MS);
            }
        }, WAIT_READY_POLL_MS);
    }

    /**
     * 启动后台守护服务（通过反射调用）
     */
    private static void startBleKeepAliveServiceIfAvailable() {
        // The service is optional at runtime: a missing class, a missing start(Context) method or
        // an error inside it is only logged as a warning.
        final Context ctx = getContext();
        if (ctx == null) return;
        try {
            // 反射调用 BleKeepAliveService.start(Context)
            Class<?> clazz = Class.forName(BLE_KEEP_ALIVE_SERVICE_CLASS);
            java.lang.reflect.Method startMethod = clazz.getMethod("start", Context.class);
            // A null receiver is given because start is called as a static method.
            startMethod.invoke(null, ctx);
            Log.d(TAG, "BleKeepAliveService started");
        } catch (Exception e) {
            Log.w(TAG, "BleKeepAliveService.start not available: " + e.getMessage());
        }
    }

    /**
     * 停止后台守护服务（反射调用）
     */
    private static void stopBleKeepAliveServiceIfAvailable() {
        // Mirrors the start path with stop(Context), and it is just as harmless when the class is
        // absent.
        final Context ctx = getContext();
        if (ctx == null) return;
        try {
            Class<?> clazz = Class.forName(BLE_KEEP_ALIVE_SERVICE_CLASS);
            java.lang.reflect.Method stopMethod = clazz.getMethod("stop", Context.class);
            stopMethod.invoke(null, ctx);
            Log.d(TAG, "BleKeepAliveService stopped");
        } catch (Exception e) {
            Log.w(TAG, "BleKeepAliveService.stop not available: " + e.getMessage());
        }
    }

    /**
     * 断开蓝牙连接并重置插件状态
     */
    public static void disConnectDevice(final UniJSCallback cb) {
        // The plugin state is reset whether or not the SDK disconnect throws, so the next connect
        // always starts from a clean state; only the reply code differs (0 or -1).
        Log.d(TAG, "disConnectDevice: 开始断开连接");
        try {
            // 调用SDK的断开连接方法
            YCBTClient.disconnectBle();
            // Clearing connectingMacAddress here makes any pending retry or readiness poll exit
            // without calling back.
            resetAllPluginStateOnDisconnect();
            Log.d(TAG, "disConnectDevice: 断开连接成功");

            JSONObject json = new JSONObject();
            json.put("code", 0);
            json.put("data", true);
            json.put("message", "设备已断开连接");
            if (cb != null) {
                cb.invoke(json);
            }
        } catch (Exception e) {
            Log.e(TAG, "disConnectDevice异常: " + e.getMessage());
            // The reset runs again here because an SDK exception skips the one in the try block.
            resetAllPluginStateOnDisconnect();
            JSONObject json = new JSONObject();
            json.put("code", -1);
            json.put("data", false);
            json.put("message", "断开连接异常: " + e.getMessage());
            if (cb != null) {
                cb.invoke(json);
            }
        }
    }

    /**
     * 断开或异常时重置插件所有状态，避免下次重新连接出现状态不一致
     * 包含：DeviceControl、ECG、Device 自身的静态状态全部清理
     */
    private static void resetAllPluginStateOnDisconnect() {
        // Clears every static field that a connect attempt or scan sets, then stops the keep-alive
        // service and resets the device-control and ECG plugin state.
        currentConnectedMacAddress = null;
        currentBluetoothGatt = null;
        isConnecting = false;
        connectingMacAddress = null;
        connectRetryCount = 0;
        // Set back to true so the first response of the next attempt is acted on.
        isNeedReplay = true;
        list.clear();
        stopBleKeepAliveServiceIfAvailable();
        // The two other plugin classes are reset here, in this order.
        YcUniAppPluginDeviceControl.resetPluginState();
        YcUniAppPluginECG.resetPluginState();
        Log.d(TAG, "resetAllPluginStateOnDisconnect: 插件状态已重置");
    }

    /**
     * 将可能是 JSON 字符串的 macAddress 参数解析为纯 MAC 地址
     * 兼容传完整 JSON 对象或只传 MAC 字符串两种格式
     */
    private static String resolveMacAddress(String param) {
        // Null input gives null; a trimmed value starting with "{" is parsed, and
        // {"macAddress":"AA:BB:CC:DD:EE:FF"} yields AA:BB:CC:DD:EE:FF; a parse error or a missing
        // key falls back to the trimmed text, which callers then reject as an invalid MAC.
        if (param == null) return null;
        String trimmed = param.trim();
        if (trimmed.startsWith("{")) {
            try {
                // A malformed object throws here and is caught below, which is how the fallback is
                // reached.
                com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON.parseObject(trimmed);
                if (json != null && json.containsKey("macAddress")) {
                    return json.getString("macAddress");
                }
            } catch (Exception e) {
                Log.w(TAG, "resolveMacAddress parse json failed: " + e.getMessage());
            }
        }
        return trimmed;
    }

    /**
     * 配对蓝牙设备（使用SDK方式）
     */
    public static void createPairing(String macAddress, UniJSCallback cb) {
        // The MAC is only checked for format; the bond calls on YCBTClient take no address and act
        // on whatever device the SDK holds.
        final String mac = resolveMacAddress(macAddress);
        Log.d(TAG, "createPairing: " + mac);
        if (TextUtils.isEmpty(mac) || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            Log.e(TAG, "createPairing: 无效的 MAC 地址 " + macAddress);
            sendPairResult(cb, false, "无效的MAC地址");
            return;
        }
        try {
            // 1. 检查当前绑定状态
            boolean isAlreadyBonded = YCBTClient.isBond();

            // 2. 如果已经绑定，直接执行系统层面蓝牙连接
            if (isAlreadyBonded) {
                Log.d(TAG, "Device already bonded, 执行系统层面蓝牙连接");
                ensureSystemLevelBondAsync(mac);
                // This branch replies through sendPairingResult with invokeAndKeepAlive; every
                // other pairing path ends the callback with invoke.
                sendPairingResult(cb, true, "设备已配对");
                return;
            }

            // 3. 如果未绑定，调用 createBond
            YCBTClient.createBond();
            // createBond only starts the request; the outcome is not known until the delayed check
            // below.
            Log.d(TAG, "createBond initiated successfully");

            // 4. 延迟检查绑定结果
            Handler handler = new Handler(Looper.getMainLooper());
            // After 3000 ms the bond state is checked and the result is handed to cb.
            handler.postDelayed(() -> {
                // A single check after 3000 ms gives the result, so a bond that finishes later is
                // reported as a failure.
                checkPairingResultWithSDK(cb);
            }, 3000);

        } catch (Exception e) {
            Log.e(TAG, "配对异常: " + e.getMessage());
            sendPairResult(cb, false, "配对异常: " + e.getMessage());
        }
    }

    /**
     * 检查配对结果
     */
    private static void checkPairingResultWithSDK(UniJSCallback cb) {
        try {
            // A single read with no polling; a bond still in progress at this moment counts as a
            // failure.
            boolean isBonded = YCBTClient.isBond();
            Log.d(TAG, isBonded ? "设备配对成功" : "配对超时或失败");
            sendPairResult(cb, isBonded, isBonded ? "设备配对成功" : "配对超时或失败");

        } catch (Exception e) {
            Log.e(TAG, "配对检查异常: " + e.getMessage());
            sendPairResult(cb, false, "配对检查异常: " + e.getMessage());
        }
    }

    /**
     * 重置蓝牙配对状态
     */
    public static void resetPairing(final UniJSCallback cb) {
        // Any exception from the SDK reset becomes code -1, with the exception message added to
        // the reply.
        Log.d(TAG, "resetPairing");
        try {
            // 调用SDK的重置方法
            YCBTClient.resetBond();

            JSONObject json = new JSONObject();
            json.put("code", 0);
            json.put("data", true);
            json.put("message", "配对状态已重置");
            if (cb != null) {
                cb.invoke(json);
            }
        } catch (Exception e) {
            Log.e(TAG, "resetPairing exception: " + e.getMessage());
            JSONObject json = new JSONObject();
            json.put("code", -1);
            json.put("data", false);
            json.put("message", "重置配对状态失败: " + e.getMessage());
            if (cb != null) {
                cb.invoke(json);
            }
        }
    }

    /**
     * 发送配对结果（使用connected/paired格式）
     */
    private static void sendPairingResult(UniJSCallback cb, boolean connected, String message) {
        // code is always 0 and connected is always true here, while data and paired carry the
        // flag, so callers must read paired to learn the bond state.
        JSONObject json = new JSONObject();
        json.put("code", 0);
        json.put("data", connected);  // 兼容旧代码
        json.put("connected", true);  // 已连接
        json.put("paired", connected); // 已配对
        json.put("message", message);
        if (cb != null) {
            cb.invokeAndKeepAlive(json);
        }
    }

    /**
     * 发送配对结果（兼容旧方法名）
     */
    private static void sendPairResult(UniJSCallback cb, boolean success, String message) {
        // The code is 0 on success and -1 otherwise, and invoke closes the callback.
        JSONObject json = new JSONObject();
        json.put("code", success ? 0 : -1);
        json.put("data", success);
        json.put("message", message);
        if (cb != null) {
            cb.invoke(json);
        }
    }

    /**
     * 检查蓝牙配对状态
     */
    public static void checkPairingStatus(final UniJSCallback cb) {
        // Both data and paired hold the same value taken from the SDK's bond query.
        Log.d(TAG, "checkPairingStatus");
        try {
            // 使用SDK的isBond()方法来判断全局绑定状态
            boolean paired = YCBTClient.isBond();

            JSONObject json = new JSONObject();
            json.put("code", 0);
            json.put("data", paired);
            json.put("paired", paired);
            json.put("message", paired ? "设备已配对" : "设备未配对");
            if (cb != null) {
                cb.invoke(json);
            }
        } catch (Exception e) {
            Log.e(TAG, "checkPairingStatus exception: " + e.getMessage());
            JSONObject json = new JSONObject();
            json.put("code", -1);
            json.put("data", false);
            json.put("paired", false);
            json.put("message", "检查配对状态失败: " + e.getMessage());
            if (cb != null) {
                cb.invoke(json);
            }
        }
    }

    /**
     * 停止扫描蓝牙设备
     */
    public static void stopScanDevice(UniJSCallback cb) {
        // The SDK scan is stopped and the callback is ended with invoke, so no more keep-alive
        // scan results reach it.
        Log.d(TAG, "stopScanDevice");
        YCBTClient.stopScanBle();
        JSONObject json = new JSONObject();
        json.put("code", 0);
        json.put("data", true);
        callBack(cb,json,false);
    }

    /**
     * 扫描设备
     */
    public static void scanDevice(final Context context, int time, final UniJSCallback cb) {
        // Any earlier scan is stopped and its list cleared first; each new MAC is sent at once
        // through keep-alive, and the full list is sent when the posted timer fires at time * 2000
        // ms (time 5 gives 10000 ms).
        Log.d(TAG, "停止扫描设备");
        YCBTClient.stopScanBle();
        list.clear();
        Log.d(TAG, "开始扫描设备");
        YCBTClient.startScanBle(new BleScanResponse() {

            @Override
            public void onScanResponse(int i, ScanDeviceBean scanDeviceBean) {
                // Only whether the bean is null is logged; null results are otherwise dropped.
                Log.d(TAG, "扫描结果" + (scanDeviceBean == null));
                if (scanDeviceBean != null) {
                    Map<String, Object> item = new HashMap<>();
                    // A result with no name takes the last name cached in shared preferences for
                    // that MAC, or "" if none; a named result refreshes that cache.
                    if (TextUtils.isEmpty(scanDeviceBean.getDeviceName())) {
                        item.put("name", SharedPrefesHelper.getSharedPreferences(context, "flutter").getString(scanDeviceBean.getDeviceMac(), ""));

                    } else {
                        item.put("name", scanDeviceBean.getDeviceName());
                        // apply() writes the cache in the background and does not block the scan
                        // callback.
                        SharedPrefesHelper.getSharedPreferences(context, "flutter").edit().putString(scanDeviceBean.getDeviceMac(),scanDeviceBean.getDeviceName()).apply();
                    }
                    item.put("macAddress", scanDeviceBean.getDeviceMac());
                    item.put("deviceIdentifier", scanDeviceBean.getDeviceMac());
                    item.put("rssiValue", scanDeviceBean.getDeviceRssi());
                    // A linear search over the list; the flag ends true only if some entry already
                    // has this macAddress.
                    boolean isAdded = false;
                    for (int j = 0; j < list.size(); j++) {
                        String mac = scanDeviceBean.getDeviceMac();
                        if (mac.equals((String) (list.get(j).get("macAddress")))) {
                            //说明有重的
                            isAdded = true;
                            break;
                        } else {
                            isAdded = false;
                            continue;
                        }
                    }
                    // Only the first sighting of a MAC is added and reported, so later RSSI values
                    // for it are not sent.
                    if (!isAdded) {
                        list.add(item);

                        // 实时返回扫描到的新设备，使用keep-alive模式持续传递回调
                        JSONObject json = new JSONObject();
                        json.put("code", 0);
                        json.put("data", item);
                        json.put("scanType", "single"); // 单个设备扫描结果
                        json.put("isComplete", false); // 标识扫描未完成
                        callBack(cb,json,true);
                    }
                }
            }
        }, time);
        // The no-argument Handler binds to the calling thread's Looper, so scanDevice has to be
        // called on a thread that has one.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // 扫描完成，返回所有设备列表
                JSONObject json = new JSONObject();
                json.put("code", 0);
                // The live list is sent as it stands when the timer fires, including any results
                // added during the scan.
                json.put("data", list);
                json.put("scanType", "complete"); // 完整扫描结果
                json.put("isComplete", true); // 标识扫描已完成
                json.put("totalDevices", list.size()); // 返回设备总数
                // 扫描完成后，使用普通模式结束回调
                callBack(cb,json,false);
            }
        }, time * 2000);
    }

    /**
     * With isKeep true the callback stays usable for further results, and with false the reply is
     * final.
     */
    static private void callBack(UniJSCallback cb, JSONObject json, Boolean isKeep) {
        if (cb != null) {
            if (isKeep) {
                cb.invokeAndKeepAlive(json);
                return;
            }
            cb.invoke(json);
        }
    }

    /**
     * 查询蓝牙连接状态
     */
    public static void getBluetoothState(final UniJSCallback cb) {
        // The raw SDK state is turned into the plugin's own code by setupBlutetoothState before it
        // is returned.
        Log.d(TAG, "getBluetoothState");
        int state = YCBTClient.connectState();
        int stateNum = setupBlutetoothState(state);
        JSONObject json = new JSONObject();
        json.put("code", 0);
        json.put("data", stateNum);
        callBack(cb,json,false);
    }

    /**
     * 查询连接状态（提供更详细的连接状态信息）
     * @param cb 回调函数
     *
     * 返回数据格式：
     * {
     *   "code": 0,      // 状态码：0=正常，-1=异常
     *   "connected": true/false, // 是否真正连接成功（sdkState === 10）
     *   "macAddress": "xx:xx:xx:xx:xx:xx", // 连接的设备MAC地址
     *   "isConnecting": true/false,  // 是否正在连接中
     *   "sdkState": 10,  // SDK原始连接状态（10=ReadWriteOK完全就绪）
     *   "ready": true,   // 同connected，兼容旧版
     *   "message": "已连接就绪" // 状态描述
     * }
     */
    public static void getConnectionStatus(final UniJSCallback cb) {
        // A null callback ends the call at once, because this method has no other effect.
        Log.d(TAG, "getConnectionStatus");
        if (cb == null) {
            return;
        }
        try {
            int sdkState = YCBTClient.connectState();
            // connected and ready both come only from the SDK state, while macAddress comes from
            // the local record, so a MAC can be reported while connected is false.
            boolean ready = (sdkState == 10);
            JSONObject json = new JSONObject();
            json.put("code", 0);
            json.put("connected", ready);
            json.put("macAddress", currentConnectedMacAddress != null ? currentConnectedMacAddress : "");
            json.put("isConnecting", isConnecting);
            json.put("sdkState", sdkState);
            json.put("ready", ready);
            // Readiness takes priority over isConnecting, so an attempt still marked busy at state
            // 10 reports as ready.
            json.put("message", ready ? "已连接就绪" : (isConnecting ? "连接建立中" : "未连接"));
            cb.invoke(json);
        } catch (Exception e) {
            Log.e(TAG, "getConnectionStatus exception: " + e.getMessage());
            JSONObject json = new JSONObject();
            json.put("code", -1);
            json.put("connected", false);
            json.put("macAddress", "");
            json.put("isConnecting", false);
            // -1 marks a failed query and is not a state read from the SDK.
            json.put("sdkState", -1);
            json.put("ready", false);
            json.put("message", "检查连接状态失败: " + e.getMessage());
            cb.invoke(json);
        }
    }

    // 将 SDK 连接状态映射为插件对外的状态码
    static private int setupBlutetoothState(int stateNum) {
        // A fixed lookup: SDK 10 gives 2, 1 gives 3, 3 gives 4 and 2 gives 1, and any other value
        // gives 0; for example, an SDK state of 3 is reported as 4.
        Log.d(TAG, "setupBlutetoothState");
        int pluginState = 0;
        if (stateNum == 10) {
            pluginState = 2;
        } else if (stateNum == 1) {
            pluginState = 3;
        } else if (stateNum == 3) {
            pluginState = 4;
        } else if (stateNum == 2) {
            pluginState = 1;
        } else {
            pluginState = 0;
        }
        return pluginState;
    }
}
