/*
 * Exposes BLE functions to uni-app JavaScript through @UniJSMethod methods that reply via
 * UniJSCallback JSON objects. initializeBleClient must succeed before scanDevices can scan,
 * because both read the shared client through UteApplication.getBleClient(). If that getter
 * returns null, initializeBleClient builds a client and writes it into UteApplication's private
 * static mUteBleClient by reflection. scanDevices streams "scan_start" and "device_found" messages
 * through one kept-alive callback and closes it with a final "scan_complete" or failure message.
 * While a scan runs, the module's isScanning flag and its two parallel device lists are shared
 * between the JS call and the scan callbacks.
 */
package com.galtavex.ute_test;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.yc.utesdk.ble.open.UteBleClient;
import com.yc.utesdk.ble.open.UteBleConnection;
import com.yc.utesdk.scan.UteScanCallback;
import com.yc.utesdk.scan.UteScanDevice;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.uniplugin.bluetooth.UteApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UteTestModule extends UniModule {

    private static final String TAG = "UteBluetoothModule";

    // 定义常量
    private final int SCAN_TIME = 8000; // 扫描超时时间（毫秒）

    // 扫描状态标志
    private boolean isScanning = false;

    /**
     * Kept parallel to deviceList: index i holds the name of deviceList's device i. Both lists are
     * appended together and replaced together, and onScanComplete relies on this pairing.
     */
    private List<String> deviceNameList = new ArrayList<>();
    private List<UteScanDevice> deviceList = new ArrayList<>();

    private UteBleClient mUteBleClient;
    private Gson gson;
    private final Handler main = new Handler(Looper.getMainLooper());

    // 连接和设备状态
    private UteBleConnection mUteBleConnection;
    private String mConnectedDeviceAddress;

    // 各类数据回调
    private UniJSCallback mBloodPressureCallback;
    private UniJSCallback mBreathingRateCallback;
    private UniJSCallback mConnectionCallback;
    private UniJSCallback mEcgCallback;
    private UniJSCallback mHeartRateCallback;
    private UniJSCallback mImeiCallback;
    private UniJSCallback mOxygenCallback;
    private UniJSCallback mStepCallback;
    private UniJSCallback mTemperatureCallback;

    public UteTestModule() {
        gson = new Gson();
    }

    /**
     * 创建统一的响应格式
     */
    private JSONObject createUnifiedResponse(boolean success, String type, String message, JSONObject data) {
        JSONObject response = new JSONObject();
        response.put("success", success);
        response.put("event", type);
        response.put("data", data);
        response.put("message", message != null ? message : "");
        return response;
    }

    /**
     * 简化的响应创建方法
     */
    private JSONObject createUnifiedResponse(boolean success, String type, String message) {
        return createUnifiedResponse(success, type, message, null);
    }

    /**
     * 简化的响应创建方法
     */
    private JSONObject createUnifiedResponse(boolean success, String type, JSONObject data) {
        return createUnifiedResponse(success, type, null, data);
    }

    // Android 12 (API 31) 及以上
    private boolean isAndroid_12() {
        // VERSION_CODES.S is API level 31.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    // UI 层调用方法
    @UniJSMethod
    public void calculateSum(JSONObject json, UniJSCallback callback) {

        // getInteger returns an Integer, so a missing key unboxes null and throws
        // NullPointerException. The sum uses int arithmetic and wraps on overflow, e.g. 2147483647
        // + 1 gives -2147483648.
        int a = json.getInteger("a");
        int b = json.getInteger("b");

        int result = a + b;

        JSONObject data = new JSONObject();
        data.put("result", result);
        callback.invoke(data);
    }

    // 初始化BLE客户端的方法，允许外部调用
    @UniJSMethod(uiThread = false)
    public void initializeBleClient(JSONObject json, UniJSCallback callback) {
        Log.i(TAG, "=== initializeBleClient 方法被调用 ===");

        try {
            // 检查Context可用性
            if (mUniSDKInstance == null || mUniSDKInstance.getContext() == null) {
                Log.e(TAG, "Context不可用");
                JSONObject result = new JSONObject();
                result.put("success", false);
                result.put("message", "Context不可用，无法初始化BLE客户端");
                callback.invoke(result);
                return;
            }

            // 1. 检查BLE客户端状态
            UteBleClient bleClient = UteApplication.getBleClient();
            Log.i(TAG, "BLE客户端状态: " + (bleClient == null ? "未初始化" : "已初始化"));

            // 2. 确保BLE客户端已初始化（防止多次初始化）
            if (bleClient == null) {
                Log.i(TAG, "开始初始化BLE客户端");
                try {
                    // 尝试获取Application Context
                    Application application = (Application) mUniSDKInstance.getContext().getApplicationContext();
                    if (application != null) {
                        bleClient = UteBleClient.initialize(application);
                        Log.i(TAG, "BLE客户端初始化: " + (bleClient == null ? "失败" : "成功"));

                        // 如果初始化成功，尝试更新UteApplication中的引用
                        if (bleClient != null) {
                            try {
                                // The write goes through reflection so that later getBleClient()
                                // calls, including the one in scanDevices, return this client.
                                // null is passed as the target because the field is static.
                                Field field = UteApplication.class.getDeclaredField("mUteBleClient");
                                field.setAccessible(true);
                                field.set(null, bleClient);
                                Log.i(TAG, "更新UteApplication引用成功");
                            } catch (Exception e) {
                                // A failed write only logs: the reply below still reports success,
                                // but later getBleClient() calls will not return this client.
                                Log.w(TAG, "更新UteApplication引用失败: " + e.getMessage());
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "初始化BLE客户端异常: " + e.getMessage());
                }
            }

            // 准备返回结果
            JSONObject result = new JSONObject();
            // success reflects only whether a client is in hand, either existing or newly built.
            result.put("success", bleClient != null);
            result.put("message", bleClient != null ? "BLE客户端初始化成功" : "BLE客户端初始化失败");

            // 立即返回初始化结果
            callback.invoke(result);
        } catch (Exception e) {
            Log.e(TAG, "initializeBleClient异常: " + e.getMessage());
            JSONObject errorResult = new JSONObject();
            errorResult.put("success", false);
            errorResult.put("message", "initializeBleClient异常: " + e.getMessage());
            callback.invoke(errorResult);
        }
    }

    // 扫描设备方法
    @UniJSMethod(uiThread = true)
    public void scanDevices(JSONObject json, UniJSCallback callback) {
        Log.i(TAG, "=== scanDevices 方法被调用 ===");
        Log.i(TAG, "参数 json: " + json.toString());
        Log.i(TAG, "callback: " + (callback != null ? "不为null" : "为null"));

        JSONObject startCallBack = new JSONObject();
        startCallBack.put("success", true);
        startCallBack.put("type", "scan_start");
        startCallBack.put("message", "=== scanDevices 方法被调用 ===" + isScanning);
        // Sent before the busy check, so the caller always receives this scan_start, even when the
        // request is rejected right after.
        callback.invokeAndKeepAlive(startCallBack);
        Log.i(TAG, "scanDevices开始回调发送成功");

        // 检查是否已在扫描中
        if (isScanning) {
            Log.w(TAG, "扫描已在进行中，跳过此次请求");

            JSONObject result = new JSONObject();
            result.put("success", false);
            result.put("message", "扫描已在进行中");
            callback.invoke(result);
            return;
        }

        isScanning = true;
        Log.i(TAG, "开始新的扫描流程...");

        // 首先发送扫描开始信号
        JSONObject scanStartCallBack = new JSONObject();
        scanStartCallBack.put("success", true);
        scanStartCallBack.put("type", "scan_start");
        scanStartCallBack.put("message", "开始扫描");
        callback.invokeAndKeepAlive(scanStartCallBack);
        Log.i(TAG, "开始扫描回调发送成功");

        // 清空上次的设备列表
        deviceList = new ArrayList<>();
        deviceNameList = new ArrayList<>();
        Log.i(TAG, "设备列表已清空");

        // 检查BLE客户端状态
        UteBleClient bleClient = UteApplication.getBleClient();
        Log.i(TAG, "BLE客户端状态: " + (bleClient != null ? "正常" : "为null"));

        if (bleClient != null) {
            Log.i(TAG, "准备开始扫描设备...");
            // 开始扫描设备
            bleClient.scanDevice(new UteScanCallback() {
                @Override
                public void onScanning(UteScanDevice uteScanDevice) {
                    Log.i(TAG, "onScanning回调被触发");
                    Log.i(TAG, "扫描到设备: " + uteScanDevice.toString());

                    // 检查设备MAC地址是否为空
                    String macAddress = uteScanDevice.getDevice().getAddress();
                    if (TextUtils.isEmpty(macAddress)) {
                        Log.w(TAG, "设备MAC地址为空，跳过此设备");
                        return;
                    }

                    // 检查设备名称是否为空
                    String deviceName = uteScanDevice.getDevice().getName();
                    if (TextUtils.isEmpty(deviceName)) {
                        Log.d(TAG, "设备名称为空，跳过该设备: " + macAddress);
                        return;
                    }

                    // 检查设备列表中是否已存在该设备
                    boolean deviceExists = false;
                    // Deduplication is a linear search by MAC address, so each report costs O(n)
                    // in devices found so far.
                    for (UteScanDevice device : deviceList) {
                        if (macAddress.equals(device.getDevice().getAddress())) {
                            deviceExists = true;
                            break;
                        }
                    }

                    if (!deviceExists) {
                        // 设备不存在，添加到列表
                        deviceList.add(uteScanDevice);
                        deviceNameList.add(deviceName);
                        Log.i(TAG, "成功添加设备到列表: " + deviceName + " (" + macAddress + ")");
                        Log.i(TAG, "当前设备列表大小: " + deviceList.size());

                        // 发送设备发现信号
                        JSONObject deviceInfo = new JSONObject();
                        deviceInfo.put("name", uteScanDevice.getDevice().getName());
                        deviceInfo.put("address", uteScanDevice.getDevice().getAddress());

                        JSONObject callbackDeviceInfo = new JSONObject();
                        callbackDeviceInfo.put("success", true);
                        callbackDeviceInfo.put("type", "device_found");
                        callbackDeviceInfo.put("data", deviceInfo);
                        callbackDeviceInfo.put("message", "发现新设备");
                        // Sent only for the first sighting of an address; repeat sightings reach
                        // the else branch and send nothing.
                        callback.invokeAndKeepAlive(callbackDeviceInfo);
                    } else {
                        Log.d(TAG, "设备已存在，跳过重复添加: " + macAddress);
                    }
                }

                @Override
                public void onScanComplete(List<UteScanDevice> list) {
                    Log.i(TAG, "=== onScanComplete 扫描完成回调 ===");
                    Log.i(TAG, "扫描完成，总共发现设备数量: " + (list != null ? list.size() : 0));
                    Log.i(TAG, "本地存储的设备数量: " + deviceList.size());

                    // 重置扫描状态
                    isScanning = false;

                    // 过滤掉空地址的设备，生成最终有效设备列表
                    List<JSONObject> validDevices = new ArrayList<>();
                    for (int i = 0; i < deviceList.size(); i++) {
                        UteScanDevice device = deviceList.get(i);
                        String deviceName = deviceNameList.get(i);
                        String macAddress = device.getDevice().getAddress();

                        // 检查设备MAC地址是否为空
                        if (!TextUtils.isEmpty(macAddress)) {
                            JSONObject deviceObj = new JSONObject();
                            deviceObj.put("name", deviceName);
                            deviceObj.put("address", macAddress);
                            validDevices.add(deviceObj);
                            Log.i(TAG, "最终设备列表 [" + i + "]: " + deviceName + " (" + macAddress + ")");
                        }
                    }

                    Log.i(TAG, "最终有效设备数量: " + validDevices.size());
                    Log.d(TAG, "最终设备列表: " + validDevices.toString());

                    // 发送扫描完成信号
                    JSONObject completeData = new JSONObject();
                    completeData.put("devices", validDevices);
                    completeData.put("totalDevices", validDevices.size());

                    JSONObject completeCallback = new JSONObject();
                    completeCallback.put("success", true);
                    completeCallback.put("type", "scan_complete");
                    completeCallback.put("data", completeData);
                    completeCallback.put("message", "扫描完成，共发现 " + validDevices.size() + " 个设备");
                    // The final invoke closes the callback that was kept alive since the scan
                    // started.
                    callback.invoke(completeCallback);
                }
            }, SCAN_TIME);

            Log.i(TAG, "扫描已启动，超时时间: " + SCAN_TIME + "ms");
        } else {
            Log.e(TAG, "BLE客户端未初始化");

            // 重置扫描状态
            isScanning = false;

            JSONObject result = new JSONObject();
            result.put("success", false);
            result.put("message", "BLE客户端未初始化，请先调用initializeBleClient");
            callback.invoke(result);
        }
    }
}
