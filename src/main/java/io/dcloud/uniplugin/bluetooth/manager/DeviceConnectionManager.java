/*
 * Manages one Bluetooth wearable link for a uni-app plugin: it scans for nearby devices, connects
 * and disconnects, reports link and service status, and sends time-sync and firmware-version
 * requests, replying to JavaScript through UniJSCallback objects. A scan stores its callback and
 * streams device_found events from mUteScanCallback, then a scan_complete event with a filtered,
 * RSSI-sorted list. A connect stores its callback and address, and mBleConnectStateListener
 * reports each state change. On state 2 the listener initializes ServiceFactory, checks the
 * services one second later, and then syncs time and queries firmware. A non-null
 * mUteBleConnection is the shared "connected" flag, so the query, sync and initialize methods need
 * connectDevice to have run first.
 */
package io.dcloud.uniplugin.bluetooth.manager;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.yc.utesdk.ble.open.UteBleClient;
import com.yc.utesdk.ble.open.UteBleConnection;
import com.yc.utesdk.listener.BleConnectStateListener;
import com.yc.utesdk.listener.DeviceFirmwareVersionListener;
import com.yc.utesdk.listener.SimpleCallbackListener;
import com.yc.utesdk.scan.UteScanCallback;
import com.yc.utesdk.scan.UteScanDevice;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.uniplugin.bluetooth.UteApplication;
import io.dcloud.uniplugin.bluetooth.service.ServiceFactory;
import io.dcloud.uniplugin.bluetooth.util.ResponseUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One instance holds at most one connection, one service factory and one pending callback of each
 * kind, so a new call of the same kind replaces the stored callback.
 */
public class DeviceConnectionManager {
    private static final String TAG = "DeviceConnectionManager";
    /**
     * Used only by checkBluetoothPermissions.
     */
    private Context context;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Fetched lazily from UteApplication by scanDevices or connectDevice; until one of them runs,
     * disconnectDevice skips the SDK disconnect.
     */
    private UteBleClient mUteBleClient;
    /**
     * Set as soon as connect returns, before any state event arrives, and cleared by
     * disconnectDevice or by any listener state other than 1 or 2; every guard in this class tests
     * it for null.
     */
    private UteBleConnection mUteBleConnection;
    /**
     * Created on the first state-2 event or by initializeServices; cleanup() runs before it is
     * nulled, on disconnect or on a state other than 1 or 2.
     */
    private ServiceFactory serviceFactory;

    /**
     * Blocks overlapping scans; cleared only by onScanComplete or by a failing scanDevice call.
     */
    private boolean isScanning = false;
    /**
     * Cleared only by disconnectDevice, so a "disconnected" state event still carries the address
     * that was requested.
     */
    private String mConnectedDeviceAddress;
    /**
     * Addresses already reported in the current scan, used to emit each device once.
     */
    private List<String> deviceAddressList = new ArrayList<>();
    private List<UteScanDevice> deviceList = new ArrayList<>();
    private Gson gson = new Gson();

    /**
     * Handed to UteBleClient.scanDevice together with the scan callback on every scan.
     */
    private static final int SCAN_TIME = 8000;

    /**
     * Kept alive across several events and set to null after scan_complete.
     */
    private UniJSCallback mScanCallback;
    /**
     * Never cleared here, so every later state change goes to the last connectDevice caller.
     */
    private UniJSCallback mConnectionCallback;
    /**
     * Pending version-query caller; the firmware listener answers it once and then clears it.
     */
    private UniJSCallback mVersionCallback;

    public DeviceConnectionManager(Context context) {
        this.context = context;
    }

    /**
     * Replies at once with an error or scan_start; later device_found and scan_complete events
     * reach the same callback through mUteScanCallback.
     */
    public void scanDevices(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "=== scanDevices 扫描设备开始 ===");

        // A second scan while one is running gets an error, and the first scan keeps its callback.
        if (isScanning) {
            callback.invoke(ResponseUtil.createErrorResponse("正在扫描中，请稍候"));
            return;
        }

        if (!checkBluetoothPermissions()) {
            callback.invoke(ResponseUtil.createErrorResponse("缺少蓝牙权限"));
            return;
        }

        // Both lists are cleared so that deduplication applies per scan, not across scans.
        deviceAddressList.clear();
        deviceList.clear();
        // Set before the SDK call so that a callback fired during scanDevice sees the scan as
        // running; the catch block resets it.
        isScanning = true;

        // 保存回调，供 mUteScanCallback 使用
        this.mScanCallback = callback;

        try {
            if (mUteBleClient == null) {
                mUteBleClient = UteApplication.getBleClient();
            }

            mUteBleClient.scanDevice(mUteScanCallback, SCAN_TIME);
            // invokeAndKeepAlive keeps the JS callback usable for the events that follow.
            callback.invokeAndKeepAlive(ResponseUtil.createUnifiedResponse(true, "scan_start", "开始扫描设备"));

        } catch (Exception e) {
            Log.e(TAG, "扫描设备异常: " + e.getMessage(), e);
            isScanning = false;
            callback.invoke(ResponseUtil.createErrorResponse("扫描设备失败: " + e.getMessage()));
        }
    }

    /**
     * Returns connection_start only once the request has been made; whether the link succeeds is
     * reported later as connection_state events on the same callback.
     */
    public void connectDevice(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "=== connectDevice 连接设备 ===");

        String deviceAddress = options.getString("deviceAddress");
        if (TextUtils.isEmpty(deviceAddress)) {
            callback.invoke(ResponseUtil.createErrorResponse("设备地址不能为空"));
            return;
        }

        // 保存回调，供 mBleConnectStateListener 使用
        this.mConnectionCallback = callback;
        // Stored before connecting so that state events carry the address even if they fire during
        // connect.
        this.mConnectedDeviceAddress = deviceAddress;

        try {

            if (mUteBleClient == null) {
                mUteBleClient = UteApplication.getBleClient();
            }

            mUteBleConnection = mUteBleClient.connect(deviceAddress);

            // The state listener is attached only when the SDK returned a connection object.
            if (mUteBleConnection != null) {
                mUteBleConnection.setConnectStateListener(mBleConnectStateListener);
            }

            callback.invokeAndKeepAlive(ResponseUtil.createUnifiedResponse(true, "connection_start", "开始连接设备"));

        } catch (Exception e) {
            Log.e(TAG, "连接设备异常: " + e.getMessage(), e);
            callback.invoke(ResponseUtil.createErrorResponse("连接设备失败: " + e.getMessage()));
        }
    }

    /**
     * Clears the local link state in this order: SDK disconnect, then factory cleanup, then the
     * fields. It replies disconnect_success even if no device was connected.
     */
    public void disconnectDevice(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "=== disconnectDevice 断开设备 ===");

        try {
            if (mUteBleClient != null) {
                mUteBleClient.disconnect();
            }

            // The factory is cleaned and dropped so that the next connection builds services on
            // the new link.
            if (serviceFactory != null) {
                serviceFactory.cleanup();
                serviceFactory = null;
            }

            mUteBleConnection = null;
            mConnectedDeviceAddress = null;

            callback.invoke(ResponseUtil.createUnifiedResponse(true, "disconnect_success", "设备已断开"));

        } catch (Exception e) {
            Log.e(TAG, "断开设备异常: " + e.getMessage(), e);
            callback.invoke(ResponseUtil.createErrorResponse("断开设备失败: " + e.getMessage()));
        }
    }

    /**
     * Always replies with success true. For example, a live connection whose factory is still null
     * gives isConnected true, servicesReady false and the "connected but services not ready"
     * message.
     */
    public void checkConnectionStatus(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "=== checkConnectionStatus 检查连接状态 ===");

        boolean isConnected = mUteBleConnection != null;
        boolean servicesReady = false;

        if (isConnected) {
            // Services are checked only when linked; unlinked, servicesReady stays false without
            // touching the factory.
            servicesReady = verifyServicesInitialization();
            Log.i(TAG, "连接状态检查 - 连接: " + isConnected + ", 服务状态: " + servicesReady);
        }

        JSONObject data = new JSONObject();
        data.put("isConnected", isConnected);
        data.put("servicesReady", servicesReady);
        data.put("deviceAddress", mConnectedDeviceAddress);

        String message;
        if (!isConnected) {
            message = "设备未连接";
        } else if (!servicesReady) {
            message = "设备已连接，但服务尚未准备完成";
        } else {
            message = "设备已连接，所有服务已准备就绪";
        }

        callback.invoke(ResponseUtil.createUnifiedResponse(true, "connection_status", data, message));
    }

    /**
     * Needs a live connection. A second call before the answer arrives replaces the stored
     * callback, so only the newer caller hears the result.
     */
    public void queryDeviceVersion(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "=== queryDeviceVersion 查询设备版本号 ===");

        if (mUteBleConnection == null) {
            callback.invoke(ResponseUtil.createErrorResponse("设备未连接，无法查询版本号"));
            return;
        }

        try {
            // Stored before the query is sent, so an answer that arrives while
            // queryFirmwareVersion is still running finds its caller.
            mVersionCallback = callback;
            mUteBleConnection.queryFirmwareVersion(mDeviceFirmwareVersionListener);
            // This reply only means the query was sent; mDeviceFirmwareVersionListener answers the
            // version or the failure on the same callback.
            callback.invokeAndKeepAlive(ResponseUtil.createUnifiedResponse(true, "version_query_start", "开始查询设备版本号"));

        } catch (Exception e) {
            Log.e(TAG, "查询设备版本号异常: " + e.getMessage(), e);
            callback.invoke(ResponseUtil.createErrorResponse("查询设备版本号失败: " + e.getMessage()));
        }
    }

    /**
     * Replies time_sync_start with a plain invoke, so this callback ends there; the device's
     * answer is only logged by mSimpleCallbackListener.
     */
    public void syncDeviceTime(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "=== syncDeviceTime 同步设备时间 ===");

        if (mUteBleConnection == null) {
            callback.invoke(ResponseUtil.createErrorResponse("设备未连接，无法同步时间"));
            return;
        }

        try {
            // The listener is set before every sync, so the answer is routed even if the link was
            // made without the automatic setup.
            mUteBleConnection.setSimpleCallbackListener(mSimpleCallbackListener);
            mUteBleConnection.syncDeviceTime();
            callback.invoke(ResponseUtil.createUnifiedResponse(true, "time_sync_start", "开始同步设备时间"));

        } catch (Exception e) {
            Log.e(TAG, "同步设备时间异常: " + e.getMessage(), e);
            callback.invoke(ResponseUtil.createErrorResponse("同步设备时间失败: " + e.getMessage()));
        }
    }

    /**
     * Initializes services on demand. It reuses the existing factory and initializes it again each
     * time, then reports success only if all nine services pass verifyServicesInitialization.
     */
    public void initializeServices(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "=== initializeServices 手动初始化服务 ===");

        if (mUteBleConnection == null) {
            callback.invoke(ResponseUtil.createErrorResponse("设备未连接，无法初始化服务"));
            return;
        }

        try {
            if (serviceFactory == null) {
                serviceFactory = ServiceFactory.getInstance();
            }

            // Runs again even if the factory was already initialized by the state listener.
            serviceFactory.initialize(mUteBleConnection);

            if (verifyServicesInitialization()) {
                callback.invoke(ResponseUtil.createUnifiedResponse(true, "services_initialized", "所有服务初始化成功"));
            } else {
                callback.invoke(ResponseUtil.createErrorResponse("部分服务初始化失败，请查看日志"));
            }

        } catch (Exception e) {
            Log.e(TAG, "服务初始化异常: " + e.getMessage(), e);
            callback.invoke(ResponseUtil.createErrorResponse("服务初始化异常: " + e.getMessage()));
        }
    }

    public UteBleConnection getCurrentConnection() {
        return mUteBleConnection;
    }

    public ServiceFactory getServiceFactory() {
        return serviceFactory;
    }

    /**
     * Same test as the guards above: true from the moment connect returns a connection, not only
     * after state 2.
     */
    public boolean isConnected() {
        return mUteBleConnection != null;
    }

    public String getConnectedDeviceAddress() {
        return mConnectedDeviceAddress;
    }

    // 事件监听器
    private UteScanCallback mUteScanCallback = new UteScanCallback() {
        // Filters in a fixed order: a null device or empty address first, then missing permission,
        // then an empty or unreadable name. Only the first sighting of an address is reported,
        // with the RSSI of that sighting.
        @Override
        public void onScanning(UteScanDevice uteScanDevice) {
            // 打印完整的设备信息
            Log.i(TAG, "发现设备: " + gson.toJson(uteScanDevice));

            // 安全检查：确保设备对象和MAC地址非空
            if (uteScanDevice == null || uteScanDevice.getDevice() == null ||
                    TextUtils.isEmpty(uteScanDevice.getDevice().getAddress())) {
                Log.d(TAG, "设备过滤：MAC地址为空");
                return;
            }

            String deviceAddress = uteScanDevice.getDevice().getAddress();

            // 检查权限
            boolean hasPermission = checkBluetoothPermissions();
            if (!hasPermission) {
                Log.d(TAG, "设备过滤：缺少蓝牙连接权限，地址: " + deviceAddress);
                return;
            }

            // 安全获取设备名称
            String deviceName = null;
            // getName may throw SecurityException; it is caught here, the name stays null, and the
            // device is then dropped by the empty-name check.
            try {
                deviceName = uteScanDevice.getDevice().getName();
            } catch (SecurityException e) {
                Log.w(TAG, "获取设备名称需要权限: " + e.getMessage());
            }

            if (TextUtils.isEmpty(deviceName)) {
                Log.d(TAG, "设备过滤：设备名称为空，地址: " + deviceAddress);
                return;
            }

            // 检查设备是否已经添加过（基于MAC地址去重）
            if (!deviceAddressList.contains(deviceAddress)) {
                deviceAddressList.add(deviceAddress);
                deviceList.add(uteScanDevice);

                // 统一数据格式 - 所有类型都包含相同的基础字段
                JSONObject deviceData = new JSONObject();
                deviceData.put("address", deviceAddress);
                deviceData.put("name", deviceName);
                // Always true at this point, because devices seen without permission returned
                // earlier.
                deviceData.put("hasPermission", hasPermission);

                // 获取信号强度
                int rssi = uteScanDevice.getRssi();
                deviceData.put("rssi", rssi);

                // 计算信号强度等级
                String signalStrength = getSignalStrengthLevel(rssi);
                deviceData.put("signalStrength", signalStrength);

                // 记录信号强度级别
                Log.d(TAG, "设备信号强度 - " + deviceName + ": RSSI=" + rssi);

                // A null message is passed because device events carry only data.
                JSONObject response = ResponseUtil.createUnifiedResponse(true, "device_found", deviceData, null);

                // 使用 invokeAndKeepAlive 保持回调可用，以便接收多个事件
                if (mScanCallback != null) {
                    mScanCallback.invokeAndKeepAlive(response);
                }
            }
        }

        // Filters the SDK's full list again with isValidDevice, so the final count can differ from
        // the number of device_found events sent.
        @Override
        public void onScanComplete(List<UteScanDevice> list) {
            Log.i(TAG, "扫描完成，共发现 " + list.size() + " 个设备");
            // Cleared first, so a new scan can start even if building the reply fails.
            isScanning = false;

            // 对扫描到的设备进行最终过滤和排序
            List<UteScanDevice> filteredDevices = filterAndSortDevices(list);

            JSONObject response = new JSONObject();
            // The list goes out as a Gson JSON string inside the JSONObject, not as a nested
            // array, so the JS side must parse it.
            response.put("devices", gson.toJson(filteredDevices));
            response.put("totalDevices", filteredDevices.size());

            // 返回最终的过滤结果
            JSONObject completeResponse = ResponseUtil.createUnifiedResponse(true, "scan_complete", response, "扫描完成，发现 " + filteredDevices.size() + " 个有效设备");
            if (mScanCallback != null) {
                mScanCallback.invokeAndKeepAlive(completeResponse);
                // The field is cleared so that nothing later in this class reaches the finished
                // scan's caller; the next scanDevices stores a fresh one.
                mScanCallback = null;
            }
        }
    };

    /**
     * Also serves the automatic query made after connecting; that result reaches JS only if a
     * queryDeviceVersion call left a caller pending, and is otherwise only logged.
     */
    private DeviceFirmwareVersionListener mDeviceFirmwareVersionListener = new DeviceFirmwareVersionListener() {
        @Override
        public void queryFirmwareVersionSuccess(String s) {
            Log.i(TAG, "=== 设备固件版本查询成功 ===");
            Log.i(TAG, "设备固件版本号: " + s);
            Log.i(TAG, "连接设备地址: " + mConnectedDeviceAddress);
            // A new formatter is built per call, using the device's default locale, for the log
            // line only.
            String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            Log.i(TAG, "版本号获取时间: " + currentTime);
            if (mVersionCallback != null) {
                JSONObject data = new JSONObject();
                data.put("version", s);
                mVersionCallback.invoke(ResponseUtil.createUnifiedResponse(true, "version_query_success", data, "设备版本号: " + s));
                mVersionCallback = null;
            }
        }

        @Override
        public void queryFirmwareVersionFail() {
            Log.e(TAG, "=== 设备固件版本查询失败 ===");
            Log.e(TAG, "无法获取设备固件版本号，可能是设备不支持或连接异常");
            Log.e(TAG, "连接设备地址: " + mConnectedDeviceAddress);
            String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            Log.e(TAG, "查询失败时间: " + currentTime);
            if (mVersionCallback != null) {
                mVersionCallback.invoke(ResponseUtil.createErrorResponse("查询设备版本号失败"));
                mVersionCallback = null;
            }
        }
    };

    /**
     * Only logs; no JS callback is invoked from here.
     */
    private SimpleCallbackListener mSimpleCallbackListener = new SimpleCallbackListener() {
        @Override
        public void onSimpleCallback(boolean result, int state) {
            String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            long phoneTimestamp = System.currentTimeMillis();
            // Any other state value falls through to the warning branch below.
            if (state == 12) {//同步时间回调。
                if (result) {
                    Log.i(TAG, "=== 设备时间同步成功 ===");
                    Log.i(TAG, "设备时间同步结果: 成功");
                    Log.i(TAG, "连接设备地址: " + mConnectedDeviceAddress);
                    Log.i(TAG, "同步完成时间: " + currentTime);
                    // 记录手机时间戳
                    Log.i(TAG, "手机时间戳: " + phoneTimestamp);
                    // 记录具体的本地时间信息
                    Log.i(TAG, "手机本地时间: " + java.text.DateFormat.getDateTimeInstance().format(new Date()));
                    Log.i(TAG, "手机时区: " + java.util.TimeZone.getDefault().getID());
                } else {
                    Log.e(TAG, "=== 设备时间同步失败 ===");
                    Log.e(TAG, "设备时间同步结果: 失败");
                    Log.e(TAG, "连接设备地址: " + mConnectedDeviceAddress);
                    Log.e(TAG, "同步失败时间: " + currentTime);
                    Log.e(TAG, "失败时手机时间戳: " + phoneTimestamp);
                    Log.e(TAG, "可能原因: 设备不支持时间同步或连接不稳定");
                }
            } else {
                Log.w(TAG, "收到未处理的简单回调 - result: " + result + ", status: " + state);
                Log.w(TAG, "回调时间: " + currentTime);
            }
        }
    };

    /**
     * Maps SDK states to a connection_state event: 2 becomes "connected" with success true, and 1
     * becomes "connecting" with success false. Any other value becomes "disconnected" with success
     * false and clears the link.
     */
    private BleConnectStateListener mBleConnectStateListener = new BleConnectStateListener() {
        @Override
        public void onConnecteStateChange(int state) {
            Log.i(TAG, "连接状态变化: " + state);

            boolean success = false;
            String status = "";

            switch (state) {
                case 2: // 已连接
                    success = true;
                    status = "connected";
                    // 正确的初始化顺序：
                    // 1. 先创建ServiceFactory实例
                    // 2. 再初始化连接
                    try {
                        // 第一步：获取ServiceFactory实例（尚未初始化）
                        if (serviceFactory == null) {
                            // The instance is obtained first so that initialize below has an
                            // object to run on.
                            serviceFactory = ServiceFactory.getInstance();
                            Log.i(TAG, "ServiceFactory实例创建成功");
                        }

                        // 第二步：初始化连接对象
                        if (mUteBleConnection != null) {
                            // Initialized straight away; the full check is left to the delayed
                            // task.
                            serviceFactory.initialize(mUteBleConnection);
                            Log.i(TAG, "设备连接成功，ServiceFactory已初始化");

                            // 延迟验证服务初始化结果
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    boolean servicesReady = verifyServicesInitialization();
                                    Log.i(TAG, "延迟验证服务初始化结果: " + servicesReady);

                                    // The setup below depends on this first check only; a
                                    // successful retry is logged but does not start the time sync
                                    // or version query.
                                    if (!servicesReady) {
                                        Log.w(TAG, "服务初始化验证失败，尝试重新初始化");
                                        try {
                                            // 重新初始化ServiceFactory
                                            serviceFactory.initialize(mUteBleConnection);
                                            boolean retryResult = verifyServicesInitialization();
                                            Log.i(TAG, "重新初始化结果: " + retryResult);
                                        } catch (Exception e) {
                                            Log.e(TAG, "重新初始化失败: " + e.getMessage(), e);
                                        }
                                    }

                                    // 服务初始化完成后，开始设备初始化流程
                                    if (servicesReady) {
                                        Log.i(TAG, "服务初始化成功，开始设备初始化流程...");
                                        
                                        // 同步设备时间
                                        Log.i(TAG, "正在同步设备时间...");
                                        try {
                                            // The sync listener is attached before syncing, so the
                                            // device's answer is logged through
                                            // mSimpleCallbackListener.
                                            mUteBleConnection.setSimpleCallbackListener(mSimpleCallbackListener);
                                            mUteBleConnection.syncDeviceTime();
                                        } catch (Exception e) {
                                            Log.e(TAG, "同步设备时间失败: " + e.getMessage(), e);
                                        }
                                        
                                        // 查询设备版本号
                                        Log.i(TAG, "正在查询设备固件版本号...");
                                        try {
                                            // Each setup step has its own try, so a failing time
                                            // sync still lets the version query run.
                                            mUteBleConnection.queryFirmwareVersion(mDeviceFirmwareVersionListener);
                                        } catch (Exception e) {
                                            Log.e(TAG, "查询设备固件版本号失败: " + e.getMessage(), e);
                                        }
                                    }
                                }
                            }, 1000); // 延迟1秒验证
                        } else {
                            Log.e(TAG, "连接对象为空，无法初始化ServiceFactory");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "ServiceFactory初始化异常: " + e.getMessage(), e);
                    }
                    break;
                case 1: // 连接中
                    status = "connecting";
                    break;
                default:
                    // 清理连接状态
                    mUteBleConnection = null;
                    if (serviceFactory != null) {
                        serviceFactory.cleanup();
                        serviceFactory = null;
                    }
                    status = "disconnected";
                    break;
            }

            JSONObject responseData = new JSONObject();
            responseData.put("deviceAddress", mConnectedDeviceAddress);
            responseData.put("status", status);
            responseData.put("success", success);

            // The success flag doubles as the event's success, so "connecting" is sent with
            // success false.
            JSONObject response = ResponseUtil.createUnifiedResponse(success, "connection_state", responseData, null);

            // Events before connectDevice stores a callback are dropped; after that, each one
            // keeps the callback alive.
            if (mConnectionCallback != null) {
                mConnectionCallback.invokeAndKeepAlive(response);
            }
        }
    };

    /**
     * 验证服务初始化状态
     * 
     * @return 如果所有服务都成功初始化返回true，否则返回false
     */
    private boolean verifyServicesInitialization() {
        // A null factory means not ready, without logging each service.
        if (serviceFactory == null) {
            Log.e(TAG, "ServiceFactory为空");
            return false;
        }

        try {
            // 检查各个服务是否已创建
            boolean heartRateReady = serviceFactory.getHeartRateService() != null;
            boolean bloodPressureReady = serviceFactory.getBloodPressureService() != null;
            boolean temperatureReady = serviceFactory.getTemperatureService() != null;
            boolean ecgReady = serviceFactory.getEcgService() != null;
            boolean stepReady = serviceFactory.getStepService() != null;
            boolean oxygenReady = serviceFactory.getOxygenService() != null;
            boolean breathingRateReady = serviceFactory.getBreathingRateService() != null;
            boolean deviceInfoReady = serviceFactory.getDeviceInfoService() != null;
            boolean sleepReady = serviceFactory.getSleepService() != null;

            // All nine getters must return non-null; one missing service makes the whole check
            // false, and so does any exception thrown by a getter.
            Log.i(TAG, "服务状态检查:");
            Log.i(TAG, "  心率服务: " + heartRateReady);
            Log.i(TAG, "  血压服务: " + bloodPressureReady);
            Log.i(TAG, "  体温服务: " + temperatureReady);
            Log.i(TAG, "  ECG服务: " + ecgReady);
            Log.i(TAG, "  计步服务: " + stepReady);
            Log.i(TAG, "  血氧服务: " + oxygenReady);
            Log.i(TAG, "  呼吸率服务: " + breathingRateReady);
            Log.i(TAG, "  设备信息服务: " + deviceInfoReady);
            Log.i(TAG, "  睡眠服务: " + sleepReady);

            // 如果所有核心服务都已创建，认为初始化成功
            return heartRateReady && bloodPressureReady && temperatureReady &&
                    ecgReady && stepReady && oxygenReady && breathingRateReady &&
                    deviceInfoReady && sleepReady;

        } catch (Exception e) {
            Log.e(TAG, "服务验证异常: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 过滤和排序扫描到的设备
     * 
     * @param devices 原始设备列表
     * @return 过滤和排序后的设备列表
     */
    private List<UteScanDevice> filterAndSortDevices(List<UteScanDevice> devices) {
        // Builds a new list, leaving the SDK's list untouched.
        List<UteScanDevice> filteredDevices = new ArrayList<>();

        // 过滤逻辑
        for (UteScanDevice device : devices) {
            // Same rules as onScanning, except that a SecurityException on the name rejects the
            // device directly.
            if (isValidDevice(device)) {
                filteredDevices.add(device);
            }
        }

        // 排序逻辑：按信号强度(RSSI)排序，信号强的设备排在前面
        Collections.sort(filteredDevices, new Comparator<UteScanDevice>() {
            // Sorts by descending RSSI: -45 comes before -72 because Integer.compare(-72, -45) is
            // negative when device2 is the -72 one, placing it second.
            @Override
            public int compare(UteScanDevice device1, UteScanDevice device2) {
                // 信号强度越大（绝对值越小），排序越靠前
                return Integer.compare(device2.getRssi(), device1.getRssi());
            }
        });

        Log.i(TAG, "设备过滤完成：原始设备 " + devices.size() + " 个，有效设备 " + filteredDevices.size() + " 个");

        return filteredDevices;
    }

    /**
     * 判断设备是否有效
     * 
     * @param device 扫描到的设备
     * @return 如果设备有效返回true，否则返回false
     */
    private boolean isValidDevice(UteScanDevice device) {
        // 空值检查
        if (device == null || device.getDevice() == null ||
                TextUtils.isEmpty(device.getDevice().getAddress())) {
            // A device with no address cannot be connected to, so it is rejected before the
            // permission check.
            return false;
        }

        // 权限检查
        if (!checkBluetoothPermissions()) {
            // Checked per device, so losing permission mid-scan empties the final list.
            return false;
        }

        // 设备名称检查
        String deviceName = null;
        try {
            deviceName = device.getDevice().getName();
        } catch (SecurityException e) {
            Log.w(TAG, "获取设备名称需要权限: " + e.getMessage());
            return false;
        }

        // An empty or null name rejects the device.
        return !TextUtils.isEmpty(deviceName);
    }

    /**
     * 计算信号强度等级
     * 
     * @param rssi 信号强度值
     * @return 信号强度等级描述 (excellent/good/fair/poor/very_poor)
     */
    private String getSignalStrengthLevel(int rssi) {
        // Each bound is inclusive: -50 is "excellent", -80 is "poor" and -81 is "very_poor".
        if (rssi >= -50) {
            return "excellent"; // 信号强度很好
        } else if (rssi >= -60) {
            return "good"; // 信号强度较好
        } else if (rssi >= -70) {
            return "fair"; // 信号强度一般
        } else if (rssi >= -80) {
            return "poor"; // 信号强度较差
        } else {
            return "very_poor"; // 信号强度很差
        }
    }

    /**
     * On Android 12 (API S) and later both BLUETOOTH_CONNECT and BLUETOOTH_SCAN must be granted;
     * on earlier versions only ACCESS_FINE_LOCATION is checked.
     */
    private boolean checkBluetoothPermissions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            return ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
        }
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
