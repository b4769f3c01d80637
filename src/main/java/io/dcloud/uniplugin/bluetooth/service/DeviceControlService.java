/*
 * Lets a JS front end drive a wearable: status and control commands go through a UteBleConnection,
 * and classic (system-level) Bluetooth pairing, connecting and unbinding go through
 * BT3DeviceUtils. Answers are JSON objects built by ResponseUtil and passed to UniJSCallback
 * instances. Asynchronous requests store their JS callback in a field before the device is asked.
 * The SDK listener or BT3 callback object that receives the reply invokes that field and then
 * clears it. initialize must run before any command, and only the two-argument variant enables the
 * BT3 methods. cleanup drops every pending callback and the BT3 helper.
 */
package io.dcloud.uniplugin.bluetooth.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.yc.utesdk.bean.Device4GModuleInfo;
import com.yc.utesdk.bean.SosCallInfo;
import com.yc.utesdk.ble.open.UteBleConnection;
import com.yc.utesdk.listener.Device4GModuleListener;
import com.yc.utesdk.listener.DeviceBatteryListener;
import com.yc.utesdk.listener.SosContactsListener;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.uniplugin.bluetooth.util.BT3DeviceUtils;
import io.dcloud.uniplugin.bluetooth.util.ResponseUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * At most one JS callback is pending per request kind. A new request of the same kind overwrites
 * the stored callback, and the earlier caller then never hears back from the listeners.
 */
public class DeviceControlService {
    private static final String TAG = "DeviceControlService";
    
    /**
     * Stays null until initialize runs. Every device command checks it first and answers with a
     * "device not connected" error when it is null.
     */
    private UteBleConnection mConnection;
    /**
     * Only the two-argument initialize sets this field.
     */
    private Context mContext;
    /**
     * Created only when the two-argument initialize receives a non-null context. Every BT3 method
     * answers "not initialized" while this is null, including after cleanup, until initialize runs
     * again.
     */
    private BT3DeviceUtils mBT3DeviceUtils;
    /**
     * Used only to turn SDK beans into JSON text, for log lines and for the rawInfo field of the
     * IMEI answer.
     */
    private Gson gson = new Gson();
    
    // 回调管理
    private UniJSCallback mImeiCallback;
    /**
     * Set by querySosContactsCount and answered exactly once by onQuerySosContactsCount, which
     * then clears it.
     */
    private UniJSCallback mSosCountCallback;
    /**
     * Set by syncSosContacts. Progress reports keep it alive; state 2 or 3 answers it and clears
     * it.
     */
    private UniJSCallback mSosSyncCallback;
    /**
     * Shared by pairDeviceWithBT3, oneKeyConnectBt3 and oneKeyUnbindBt3 and by both listener
     * objects that report on them. Starting any of these flows replaces whatever flow was pending
     * before.
     */
    private UniJSCallback mPairingCallback;
    
    // SOS联系人信息
    private int mSosContactsCount = 0;
    
    // BT3.0配对相关
    private String mCurrentDeviceMac;
    /**
     * True from the start of oneKeyConnectBt3 until onBt3ConnectionComplete fires or the start
     * fails. checkBt3ConnectionStatus reports it as isConnecting; the unbind flow leaves it
     * unchanged.
     */
    private boolean mIsBt3Connecting = false;
    
    /**
     * Wires only the SOS listener. mBT3DeviceUtils is not created here, so on a fresh instance
     * every BT3 method answers "not initialized". The IMEI listener is attached later, on each
     * getDeviceIMEI call.
     */
    public void initialize(UteBleConnection connection) {
        this.mConnection = connection;
        
        // 设置SOS联系人监听器
        if (mConnection != null) {
            // Field initializers run before any method, so mSosContactsListener is already built
            // here even though it is declared further down. Without this registration, SOS count
            // and sync replies would never reach their callbacks.
            mConnection.setSosContactsListener(mSosContactsListener);
        }
        
        Log.i(TAG, "DeviceControlService initialized");
    }
    
    /**
     * Does the same as the one-argument variant and also builds the BT3 helper, which the pairing
     * and system-connection methods need.
     */
    public void initialize(UteBleConnection connection, android.content.Context context) {
        this.mConnection = connection;
        this.mContext = context;
        
        // 设置SOS联系人监听器
        if (mConnection != null) {
            mConnection.setSosContactsListener(mSosContactsListener);
        }
        
        // 初始化BT3配对工具类
        if (mContext != null) {
            mBT3DeviceUtils = new BT3DeviceUtils(mContext);
            // Registering the pairing callback here routes pairing events to mPairingCallback even
            // when no pairDeviceWithBT3 call started them. pairDeviceWithBT3 also passes the same
            // object.
            mBT3DeviceUtils.setPairingCallback(mBT3PairingCallback);
        }
        
        Log.i(TAG, "DeviceControlService initialized with BT3.0 support");
    }
    
    /**
     * Pending callbacks are dropped without being invoked, so their JS callers get no final answer
     * from this class. mConnection and mContext are kept, so device commands still work after
     * cleanup; only the BT3 methods stop.
     */
    public void cleanup() {
        // 清理回调
        mImeiCallback = null;
        mSosCountCallback = null;
        mSosSyncCallback = null;
        mPairingCallback = null;
        
        // 清理BT3配对工具类
        if (mBT3DeviceUtils != null) {
            // The helper is asked to release its own resources before the reference is dropped.
            mBT3DeviceUtils.cleanup();
            mBT3DeviceUtils = null;
        }
        
        Log.i(TAG, "DeviceControlService cleaned up");
    }
    
    // Device4GModuleListener监听器
    private Device4GModuleListener mDevice4GModuleListener = new Device4GModuleListener() {
        @Override
        public void onDevice4GModuleIMEI(boolean result, Device4GModuleInfo info) {
            Log.i(TAG, "IMEI信息获取结果: " + result + ", info: " + gson.toJson(info));
            
            // When no request is pending, the event is only logged.
            if (mImeiCallback != null) {
                // A success answer needs both a true result and non-null info. Any other
                // combination gets the generic failure answer.
                if (result && info != null) {
                    JSONObject data = new JSONObject();
                    data.put("imei", info.getImei());
                    data.put("rawInfo", gson.toJson(info));
                    data.put("timestamp", System.currentTimeMillis());
                    
                    JSONObject response = ResponseUtil.createSuccessResponse("imei_success", data, "IMEI信息获取成功");
                    mImeiCallback.invoke(response);
                } else {
                    JSONObject response = ResponseUtil.createErrorResponse("IMEI获取失败");
                    mImeiCallback.invoke(response);
                }
                // Clearing the field stops a later status event from answering the same request a
                // second time. invoke also releases the JS callback on the front-end side.
                mImeiCallback = null;
            }
        }
        
        @Override
        public void onDevice4GModuleStatus(boolean result, int status) {
            Log.i(TAG, "IMEI状态更新: result=" + result + ", status=" + status);
            
            if (!result && mImeiCallback != null) {
                JSONObject response = ResponseUtil.createErrorResponse("IMEI获取失败，状态码: " + status);
                mImeiCallback.invoke(response);
                mImeiCallback = null;
            }
        }
    };
    
    // SosContactsListener监听器
    private SosContactsListener mSosContactsListener = new SosContactsListener() {
        @Override
        public void onSosContactsStatus(boolean result, int status) {
            Log.i(TAG, "SOS联系人状态更新: result=" + result + ", status=" + status);
        }
        
        @Override
        public void onQuerySosContactsCount(boolean result, int count) {
            Log.i(TAG, "查询SOS联系人个数结果: result=" + result + ", count=" + count);
            
            if (mSosCountCallback != null) {
                if (result) {
                    // The count is stored only on success; a failed query leaves the previous
                    // value.
                    mSosContactsCount = count;
                    
                    JSONObject data = new JSONObject();
                    data.put("count", count);
                    data.put("timestamp", System.currentTimeMillis());
                    
                    // The count is written into the message, so a count of 5 gives the text for
                    // "supports syncing 5 SOS contacts".
                    JSONObject response = ResponseUtil.createSuccessResponse("sos_count_success", data, "设备支持同步" + count + "个SOS联系人");
                    mSosCountCallback.invoke(response);
                } else {
                    JSONObject response = ResponseUtil.createErrorResponse("查询SOS联系人个数失败");
                    mSosCountCallback.invoke(response);
                }
                mSosCountCallback = null;
            }
        }
        
        @Override
        public void onSosContactsSync(int syncState) {
            Log.i(TAG, "SOS联系人同步状态: status=" + syncState);
            
            if (mSosSyncCallback != null) {
                if (syncState == 1) {
                    // 正在同步
                    JSONObject response = ResponseUtil.createSuccessResponse("sos_syncing", "正在同步SOS联系人...");
                    mSosSyncCallback.invokeAndKeepAlive(response);
                } else if (syncState == 2) {
                    // 同步成功
                    JSONObject response = ResponseUtil.createSuccessResponse("sos_sync_success", "SOS联系人同步成功");
                    mSosSyncCallback.invoke(response);
                    mSosSyncCallback = null;
                } else if (syncState == 3) {
                    // 同步失败
                    JSONObject response = ResponseUtil.createErrorResponse("SOS联系人同步失败");
                    mSosSyncCallback.invoke(response);
                    mSosSyncCallback = null;
                }
            }
        }
    };
    
    // BT3.0配对回调
    private BT3DeviceUtils.PairingCallback mBT3PairingCallback = new BT3DeviceUtils.PairingCallback() {
        @Override
        public void onPairingRequest(String deviceName, String pin, int pairingVariant) {
            Log.i(TAG, "BT3配对请求: 设备=" + deviceName + ", PIN=" + pin + ", 类型=" + pairingVariant);
            
            if (mPairingCallback != null) {
                JSONObject data = new JSONObject();
                data.put("deviceName", deviceName);
                data.put("pin", pin);
                data.put("pairingVariant", pairingVariant);
                // Taken from the last MAC stored by pairDeviceWithBT3, oneKeyConnectBt3 or
                // oneKeyUnbindBt3. It is null if none of these has run yet.
                data.put("macAddress", mCurrentDeviceMac);
                
                // A non-null pin gives a "confirm this PIN" message, and a null pin asks the user
                // to enter one. Both still report success with the pairing_request code.
                JSONObject response = ResponseUtil.createSuccessResponse("pairing_request", data, 
                    pin != null ? "收到配对请求，请确认PIN码: " + pin : "收到配对请求，请输入PIN码");
                // Kept alive because the pairing outcome is reported later through the same
                // callback.
                mPairingCallback.invokeAndKeepAlive(response);
            }
        }
        
        @Override
        public void onPinInputRequired(BluetoothDevice device, String deviceName) {
            Log.i(TAG, "需要输入PIN码: 设备=" + deviceName);
            
            if (mPairingCallback != null) {
                JSONObject data = new JSONObject();
                data.put("deviceName", deviceName);
                // Unlike onPairingRequest, the MAC here comes from the device argument, not from
                // mCurrentDeviceMac.
                data.put("macAddress", device.getAddress());
                
                JSONObject response = ResponseUtil.createSuccessResponse("pin_input_required", data, "请输入设备PIN码进行配对");
                mPairingCallback.invokeAndKeepAlive(response);
            }
        }
        
        @Override
        public void onPairingSuccess(BluetoothDevice device) {
            Log.i(TAG, "BT3配对成功: " + device.getName());
            
            if (mPairingCallback != null) {
                JSONObject data = new JSONObject();
                data.put("deviceName", device.getName());
                data.put("macAddress", device.getAddress());
                data.put("bondState", device.getBondState());
                
                JSONObject response = ResponseUtil.createSuccessResponse("pairing_success", data, "BT3.0配对成功，设备已在系统蓝牙列表中显示为已连接");
                mPairingCallback.invoke(response);
                mPairingCallback = null;
            }
            
            // 配对成功后自动发起系统级连接
            try {
                // A false result means the connection flow did not start. In either case the JS
                // side has already been told the pairing succeeded.
                boolean connectResult = mBT3DeviceUtils.oneKeyConnectBt3(device, mBt3PairingAutoConnectCallback);
                if (connectResult) {
                    Log.i(TAG, "BT3配对成功，已自动发起系统级连接（Headset/A2DP）");
                } else {
                    Log.w(TAG, "BT3配对成功，但自动系统级连接未启动（可能设备不支持Profile）");
                }
            } catch (Exception e) {
                // A failure here is only logged, because the pairing answer has already been
                // delivered.
                Log.w(TAG, "配对后自动系统级连接异常: " + e.getMessage());
            }
        }
        
        @Override
        public void onPairingFailed(String reason) {
            Log.e(TAG, "BT3配对失败: " + reason);
            
            if (mPairingCallback != null) {
                JSONObject response = ResponseUtil.createErrorResponse("BT3.0配对失败: " + reason);
                mPairingCallback.invoke(response);
                mPairingCallback = null;
            }
        }
        
        @Override
        public void onConnectionStateChanged(BluetoothDevice device, boolean isConnected) {
            Log.i(TAG, "BT3连接状态变化: " + device.getName() + " = " + (isConnected ? "已连接" : "已断开"));
            
            if (mPairingCallback != null) {
                JSONObject data = new JSONObject();
                data.put("deviceName", device.getName());
                data.put("macAddress", device.getAddress());
                data.put("connected", isConnected);
                
                JSONObject response = ResponseUtil.createSuccessResponse("connection_state_changed", data, "系统蓝牙连接状态: " + (isConnected ? "已连接" : "已断开"));
                mPairingCallback.invokeAndKeepAlive(response);
            }
        }
    };
    
    // BT3.0一键连接回调
    private BT3DeviceUtils.Bt3ConnectionCallback mBt3ConnectionCallback = new BT3DeviceUtils.Bt3ConnectionCallback() {
        @Override
        public void onBt3ConnectionProgress(String step, boolean success, String message) {
            Log.i(TAG, "BT3.0连接进度: " + step + ", 成功: " + success + ", 消息: " + message);
            
            if (mPairingCallback != null) {
                JSONObject data = new JSONObject();
                data.put("step", step);
                data.put("success", success);
                data.put("message", message);
                data.put("macAddress", mCurrentDeviceMac);
                
                JSONObject response = ResponseUtil.createSuccessResponse("bt3_connection_progress", data, message);
                // The step, its success flag and the message are passed through unchanged. The
                // message also serves as the response text.
                mPairingCallback.invokeAndKeepAlive(response);
            }
        }
        
        @Override
        public void onBt3ConnectionComplete(boolean success, String message) {
            Log.i(TAG, "BT3.0连接完成: " + success + ", 消息: " + message);
            // Reset before the callback check, so the flag clears even when no JS caller is
            // waiting.
            mIsBt3Connecting = false;
            
            if (mPairingCallback != null) {
                JSONObject data = new JSONObject();
                data.put("success", success);
                data.put("message", message);
                data.put("macAddress", mCurrentDeviceMac);
                // Mirrors success, so a completed connection reports isFullyConnected true and a
                // failed one reports false.
                data.put("isFullyConnected", success);
                
                if (success) {
                    JSONObject response = ResponseUtil.createSuccessResponse("bt3_connection_complete", data, message);
                    mPairingCallback.invoke(response);
                } else {
                    JSONObject response = ResponseUtil.createErrorResponse("BT3.0连接失败: " + message);
                    mPairingCallback.invoke(response);
                }
                mPairingCallback = null;
            }
        }
        
        @Override
        public void onBt3DisconnectionComplete(boolean success, String message) {
            Log.i(TAG, "BT3.0断开完成: " + success + ", 消息: " + message);
            
            if (mPairingCallback != null) {
                JSONObject data = new JSONObject();
                data.put("success", success);
                data.put("message", message);
                data.put("macAddress", mCurrentDeviceMac);
                
                if (success) {
                    JSONObject response = ResponseUtil.createSuccessResponse("bt3_disconnection_complete", data, message);
                    mPairingCallback.invoke(response);
                } else {
                    JSONObject response = ResponseUtil.createErrorResponse("BT3.0断开失败: " + message);
                    mPairingCallback.invoke(response);
                }
                mPairingCallback = null;
            }
        }
    };

    // 配对后自动系统级连接的专用回调：只记录日志，不调用UniApp回调
    private BT3DeviceUtils.Bt3ConnectionCallback mBt3PairingAutoConnectCallback = new BT3DeviceUtils.Bt3ConnectionCallback() {
        @Override
        public void onBt3ConnectionProgress(String step, boolean success, String message) {
            Log.i(TAG, "BT3自动连接进度: " + step + ", 成功=" + success + ", " + message);
        }
        @Override
        public void onBt3ConnectionComplete(boolean success, String message) {
            Log.i(TAG, "BT3自动连接完成: 成功=" + success + ", " + message);
        }
        @Override
        public void onBt3DisconnectionComplete(boolean success, String message) {
            Log.i(TAG, "BT3自动连接断开回调: " + success + ", " + message);
        }
    };
    
    
    /**
     * 获取设备IMEI信息
     */
    public void getDeviceIMEI(JSONObject params, UniJSCallback callback) {
        // Attaches the IMEI listener and sends the query. The answer arrives later in
        // mDevice4GModuleListener, not in this method.
        Log.i(TAG, "=== getDeviceIMEI 获取设备IMEI ===");
        
        if (mConnection == null) {
            callback.invoke(ResponseUtil.createErrorResponse("设备未连接"));
            return;
        }
        
        // The callback is stored before the query is sent, so a reply arriving synchronously still
        // finds it. If the send throws, the field is cleared with the error answer.
        mImeiCallback = callback;
        
        try {
            // 设置IMEI监听器
            mConnection.setDevice4GModuleListener(mDevice4GModuleListener);
            
            // 查询IMEI信息
            mConnection.query4gModuleImei();
            
            Log.i(TAG, "IMEI查询命令已发送");
            
        } catch (Exception e) {
            Log.e(TAG, "IMEI查询异常: " + e.getMessage(), e);
            mImeiCallback = null;
            callback.invoke(ResponseUtil.createErrorResponse("IMEI查询失败: " + e.getMessage()));
        }
    }
    
    /**
     * 查询设备电量
     */
    public void queryDeviceBattery(JSONObject params, UniJSCallback callback) {
        Log.i(TAG, "=== queryDeviceBattery 查询设备电量 ===");
        
        if (mConnection == null) {
            callback.invoke(ResponseUtil.createErrorResponse("设备未连接"));
            return;
        }
        
        try {
            // Each query gets its own anonymous listener that captures this call's callback.
            // Overlapping battery queries therefore each get their own reply, unlike the
            // single-field IMEI and SOS requests.
            mConnection.queryDeviceBattery(new DeviceBatteryListener() {
                @Override
                public void queryDeviceBatterySuccess(int battery) {
                    Log.i(TAG, "电量查询成功: " + battery + "%");
                    
                    JSONObject data = new JSONObject();
                    data.put("battery", battery);
                    data.put("timestamp", System.currentTimeMillis());
                    
                    JSONObject response = ResponseUtil.createSuccessResponse("battery_info", data, "设备电量查询成功: " + battery + "%");
                    // The battery value is reported as received, so 80 produces the message "…:
                    // 80%".
                    callback.invoke(response);
                }
                
                @Override
                public void queryDeviceBatteryFail() {
                    Log.e(TAG, "电量查询失败");
                    JSONObject response = ResponseUtil.createErrorResponse("设备电量查询失败");
                    callback.invoke(response);
                }
            });
            
        } catch (Exception e) {
            Log.e(TAG, "查询设备电量异常: " + e.getMessage(), e);
            callback.invoke(ResponseUtil.createErrorResponse("查询设备电量失败: " + e.getMessage()));
        }
    }
    
    /**
     * 设备震动
     */
    public void makeDeviceVibrate(JSONObject params, UniJSCallback callback) {
        Log.i(TAG, "=== makeDeviceVibrate 设备震动 ===");
        
        if (mConnection == null) {
            callback.invoke(ResponseUtil.createErrorResponse("设备未连接"));
            return;
        }
        
        try {
            // 获取震动次数参数，默认为1次
            int count = params.getIntValue("count");
            if (count <= 0) {
                count = 1; // 默认1次
            }
            if (count > 10) {
                count = 10; // 最大10次
            }
            
            Log.i(TAG, "设备震动次数: " + count);
            mConnection.makeDeviceVibration(count);
            
            // Success only means the command was handed to the connection. No acknowledgement from
            // the device is awaited.
            callback.invoke(ResponseUtil.createSuccessResponse("vibration_success", "设备震动命令已发送，震动" + count + "次"));
            
        } catch (Exception e) {
            Log.e(TAG, "设备震动异常: " + e.getMessage(), e);
            callback.invoke(ResponseUtil.createErrorResponse("设备震动失败: " + e.getMessage()));
        }
    }
    
    /**
     * 查询设备时间
     */
    public void queryDeviceTime(JSONObject params, UniJSCallback callback) {
        Log.i(TAG, "=== queryDeviceTime 查询设备时间 ===");
        
        if (mConnection == null) {
            callback.invoke(ResponseUtil.createErrorResponse("设备未连接"));
            return;
        }
        
        try {
            Log.i(TAG, "设备时间查询功能待实现");

            // 临时实现：返回占位数据
            JSONObject data = new JSONObject();
            data.put("deviceTime", "待实现");
            data.put("queryTime", System.currentTimeMillis());

            callback.invoke(ResponseUtil.createSuccessResponse("device_time", data, "设备时间查询功能待实现"));
            
        } catch (Exception e) {
            Log.e(TAG, "查询设备时间异常: " + e.getMessage(), e);
            callback.invoke(ResponseUtil.createErrorResponse("查询设备时间失败: " + e.getMessage()));
        }
    }
    
    /**
     * 同步设备时间
     */
    public void syncDeviceTime(JSONObject params, UniJSCallback callback) {
        Log.i(TAG, "=== syncDeviceTime 同步设备时间 ===");

        if (mConnection == null) {
            callback.invoke(ResponseUtil.createErrorResponse("设备未连接"));
            return;
        }

        try {
            Log.i(TAG, "设备时间同步功能待实现");

            JSONObject data = new JSONObject();
            data.put("syncTime", System.currentTimeMillis());
            data.put("success", false);

            callback.invoke(ResponseUtil.createSuccessResponse("time_sync", data, "设备时间同步功能待实现"));
            
        } catch (Exception e) {
            Log.e(TAG, "同步设备时间异常: " + e.getMessage(), e);
            callback.invoke(ResponseUtil.createErrorResponse("同步设备时间失败: " + e.getMessage()));
        }
    }
    
    /**
     * 重启设备
     */
    public void rebootDevice(JSONObject params, UniJSCallback callback) {
        Log.i(TAG, "=== rebootDevice 重启设备 ===");
        
        if (mConnection == null) {
            callback.invoke(ResponseUtil.createErrorResponse("设备未连接"));
            return;
        }
        
        try {
            // 注意：重启设备是高风险操作，需要谨慎使用
            Log.w(TAG, "设备重启功能需要谨慎使用");
            
            callback.invoke(ResponseUtil.createSuccessResponse("reboot_warning", "设备重启功能需要谨慎使用，当前未实现"));
            
        } catch (Exception e) {
            Log.e(TAG, "重启设备异常: " + e.getMessage(), e);
            callback.invoke(ResponseUtil.createErrorResponse("重启设备失败: " + e.getMessage()));
        }
    }
    
    /**
     * 查询设备版本信息
     */
    public void queryDeviceVersion(JSONObject params, UniJSCallback callback) {
        Log.i(TAG, "=== queryDeviceVersion 查询设备版本信息 ===");
        
        if (mConnection == null) {
            callback.invoke(ResponseUtil.createErrorResponse("设备未连接"));
            return;
        }
        
        try {
            Log.i(TAG, "设备版本查询功能待实现");

            JSONObject data = new JSONObject();
            data.put("firmwareVersion", "待查询");
            data.put("hardwareVersion", "待查询");
            data.put("sdkVersion", "5.2.2");
            data.put("queryTime", System.currentTimeMillis());

            callback.invoke(ResponseUtil.createSuccessResponse("device_version", data, "设备版本查询功能待实现"));
            
        } catch (Exception e) {
            Log.e(TAG, "查询设备版本异常: " + e.getMessage(), e);
            callback.invoke(ResponseUtil.createErrorResponse("查询设备版本失败: " + e.getMessage()));
        }
    }
    
    /**
     * 获取设备状态
     */
    public void getDeviceStatus(JSONObject params, UniJSCallback callback) {
        Log.i(TAG, "=== getDeviceStatus 获取设备状态 ===");
        
        if (mConnection == null) {
            callback.invoke(ResponseUtil.createErrorResponse("设备未连接"));
            return;
        }
        
        try {
            // 获取设备基本状态
            JSONObject data = new JSONObject();
            // connected is reported as true whenever mConnection is set; the device itself is not
            // queried.
            data.put("connected", true);
            data.put("connectionTime", System.currentTimeMillis());
            data.put("charging", "未知"); // 充电状态需要额外监听
            data.put("worn", "未知"); // 佩戴状态需要额外监听
            data.put("screenOn", "未知"); // 屏幕状态需要额外监听
            
            callback.invoke(ResponseUtil.createSuccessResponse("device_status", data, "设备状态获取成功"));
            
        } catch (Exception e) {
            Log.e(TAG, "获取设备状态异常: " + e.getMessage(), e);
            callback.invoke(ResponseUtil.createErrorResponse("获取设备状态失败: " + e.getMessage()));
        }
    }
    
    /**
     * 查询SOS联系人支持个数
     */
    public void querySosContactsCount(JSONObject params, UniJSCallback callback) {
        Log.i(TAG, "=== querySosContactsCount 查询SOS联系人支持个数 ===");
        
        if (mConnection == null) {
            callback.invoke(ResponseUtil.createErrorResponse("设备未连接"));
            return;
        }
        
        // Stored before the query is sent, like the IMEI callback. No listener needs attaching
        // here, because initialize already registered the SOS listener.
        mSosCountCallback = callback;
        
        try {
            mConnection.querySosCallContactsCount();
            Log.i(TAG, "SOS联系人个数查询命令已发送");
            
        } catch (Exception e) {
            Log.e(TAG, "查询SOS联系人个数异常: " + e.getMessage(), e);
            // Cleared so that a late reply to the failed send cannot reach a callback that has
            // already been answered.
            mSosCountCallback = null;
            callback.invoke(ResponseUtil.createErrorResponse("查询SOS联系人个数失败: " + e.getMessage()));
        }
    }
    
    /**
     * 同步SOS联系人
     */
    public void syncSosContacts(JSONObject params, UniJSCallback callback) {
        Log.i(TAG, "=== syncSosContacts 同步SOS联系人 ===");
        
        if (mConnection == null) {
            callback.invoke(ResponseUtil.createErrorResponse("设备未连接"));
            return;
        }
        
        try {
            // 获取参数化的联系人信息
            JSONArray contactsParam = params.getJSONArray("contacts");
            if (contactsParam == null || contactsParam.isEmpty()) {
                callback.invoke(ResponseUtil.createErrorResponse("联系人列表不能为空"));
                return;
            }
            
            List<SosCallInfo> sosContacts = new ArrayList<>();
            
            // 解析联系人信息
            for (int i = 0; i < contactsParam.size(); i++) {
                JSONObject contactObj = contactsParam.getJSONObject(i);
                String name = contactObj.getString("name");
                String phone = contactObj.getString("phone");
                
                if (name == null || name.trim().isEmpty()) {
                    callback.invoke(ResponseUtil.createErrorResponse("联系人姓名不能为空"));
                    return;
                }
                
                if (phone == null || phone.trim().isEmpty()) {
                    callback.invoke(ResponseUtil.createErrorResponse("联系人电话不能为空"));
                    return;
                }
                
                // Names and phones are trimmed before being stored, so " 123 " is sent as "123".
                sosContacts.add(new SosCallInfo(name.trim(), phone.trim()));
            }
            
            Log.i(TAG, "准备同步SOS联系人，共" + sosContacts.size() + "个联系人");
            // The callback is stored only once the list is valid, so a rejected list leaves no
            // finished callback behind.
            mSosSyncCallback = callback;
            // The outcome arrives through onSosContactsSync, which reports progress and then
            // answers once with success or failure.
            mConnection.syncSosCallContacts(sosContacts);
            
        } catch (Exception e) {
            Log.e(TAG, "同步SOS联系人异常: " + e.getMessage(), e);
            callback.invoke(ResponseUtil.createErrorResponse("同步SOS联系人失败: " + e.getMessage()));
        }
    }
    
    /**
     * BT3.0配对设备
     * 让设备在系统蓝牙列表中可见
     */
    public void pairDeviceWithBT3(JSONObject params, UniJSCallback callback) {
        // Needs the two-argument initialize. The MAC and callback are stored before the start
        // notice is sent. The final answer comes from onPairingSuccess or onPairingFailed, with
        // request and PIN events streamed in between.
        Log.i(TAG, "=== pairDeviceWithBT3 进行BT3.0系统级配对 ===");
        
        if (mBT3DeviceUtils == null) {
            callback.invoke(ResponseUtil.createErrorResponse("BT3配对工具未初始化"));
            return;
        }
        
        String macAddress = params.getString("macAddress");
        if (macAddress == null || macAddress.trim().isEmpty()) {
            callback.invoke(ResponseUtil.createErrorResponse("设备MAC地址不能为空"));
            return;
        }
        
        // Stored so that onPairingRequest and the connection-progress events can report which
        // device they concern.
        mCurrentDeviceMac = macAddress;
        mPairingCallback = callback;
        
        // 发送开始配对通知
        callback.invokeAndKeepAlive(ResponseUtil.createSuccessResponse("pairing_started", "开始进行BT3.0配对，让设备在系统蓝牙列表中可见..."));
        
        try {
            // A false result means the pairing flow could not start. The start notice has already
            // gone out, so the error answer becomes the final message and the field is cleared.
            boolean success = mBT3DeviceUtils.pairDevice(macAddress, mBT3PairingCallback);
            if (!success) {
                callback.invoke(ResponseUtil.createErrorResponse("无法启动BT3.0配对流程"));
                mPairingCallback = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "BT3.0配对异常: " + e.getMessage(), e);
            callback.invoke(ResponseUtil.createErrorResponse("BT3.0配对异常: " + e.getMessage()));
            mPairingCallback = null;
        }
    }
    
    /**
     * 检查设备在系统蓝牙列表中的连接状态
     */
    public void checkSystemBluetoothConnection(JSONObject params, UniJSCallback callback) {
        // Read-only check. It answers synchronously and does not touch mPairingCallback or
        // mCurrentDeviceMac.
        Log.i(TAG, "=== checkSystemBluetoothConnection 检查系统蓝牙连接状态 ===");
        
        if (mBT3DeviceUtils == null) {
            callback.invoke(ResponseUtil.createErrorResponse("BT3配对工具未初始化"));
            return;
        }
        
        String macAddress = params.getString("macAddress");
        if (macAddress == null || macAddress.trim().isEmpty()) {
            callback.invoke(ResponseUtil.createErrorResponse("设备MAC地址不能为空"));
            return;
        }
        
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Covers both a device with no Bluetooth adapter and an adapter that is switched off.
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                callback.invoke(ResponseUtil.createErrorResponse("蓝牙未启用"));
                return;
            }
            
            // Android's getRemoteDevice throws IllegalArgumentException for a malformed address.
            // The catch below turns that into an error answer.
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress);
            boolean isConnectedToSystem = mBT3DeviceUtils.isDeviceConnectedToSystem(device);
            // Bond state and system-connection state are checked separately. A bonded device can
            // still report isConnectedToSystem false.
            boolean isBonded = device.getBondState() == BluetoothDevice.BOND_BONDED;
            
            JSONObject data = new JSONObject();
            data.put("macAddress", macAddress);
            data.put("deviceName", device.getName());
            data.put("isConnectedToSystem", isConnectedToSystem);
            data.put("isBonded", isBonded);
            data.put("bondState", device.getBondState());
            
            callback.invoke(ResponseUtil.createSuccessResponse("system_bluetooth_status", data, "系统蓝牙连接状态检查完成"));
            
        } catch (Exception e) {
            Log.e(TAG, "检查系统蓝牙连接异常: " + e.getMessage(), e);
            callback.invoke(ResponseUtil.createErrorResponse("检查系统蓝牙连接异常: " + e.getMessage()));
        }
    }
    
    /**
     * 从系统蓝牙中移除设备配对
     */
    public void unpairDeviceFromBT3(JSONObject params, UniJSCallback callback) {
        // Answers synchronously with the helper's boolean result. It leaves the pairing callback
        // and the stored MAC unchanged.
        Log.i(TAG, "=== unpairDeviceFromBT3 断开BT3.0配对 ===");
        
        if (mBT3DeviceUtils == null) {
            callback.invoke(ResponseUtil.createErrorResponse("BT3配对工具未初始化"));
            return;
        }
        
        String macAddress = params.getString("macAddress");
        if (macAddress == null || macAddress.trim().isEmpty()) {
            callback.invoke(ResponseUtil.createErrorResponse("设备MAC地址不能为空"));
            return;
        }
        
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress);
            
            boolean success = mBT3DeviceUtils.unpairDevice(device);
            if (success) {
                callback.invoke(ResponseUtil.createSuccessResponse("unpair_success", "设备已从系统蓝牙列表中移除"));
            } else {
                callback.invoke(ResponseUtil.createErrorResponse("移除设备配对失败"));
            }
            
        } catch (Exception e) {
            Log.e(TAG, "移除BT3.0配对异常: " + e.getMessage(), e);
            callback.invoke(ResponseUtil.createErrorResponse("移除BT3.0配对异常: " + e.getMessage()));
        }
    }
    
    /**
     * 用户输入PIN确认配对
     */
    public void confirmPairingWithPin(JSONObject params, UniJSCallback callback) {
        // The answer only confirms that the PIN was handed over. Whether pairing succeeded is
        // reported later on mPairingCallback, through onPairingSuccess or onPairingFailed.
        Log.i(TAG, "=== confirmPairingWithPin 用户输入PIN码确认配对 ===");
        
        if (mBT3DeviceUtils == null) {
            callback.invoke(ResponseUtil.createErrorResponse("BT3配对工具未初始化"));
            return;
        }
        
        String macAddress = params.getString("macAddress");
        String pin = params.getString("pin");
        
        if (macAddress == null || macAddress.trim().isEmpty()) {
            callback.invoke(ResponseUtil.createErrorResponse("设备MAC地址不能为空"));
            return;
        }
        
        if (pin == null || pin.trim().isEmpty()) {
            callback.invoke(ResponseUtil.createErrorResponse("PIN码不能为空"));
            return;
        }
        
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress);
            
            // The PIN is trimmed, so " 1234 " is sent as "1234".
            boolean success = mBT3DeviceUtils.confirmPairingWithPin(device, pin.trim());
            if (success) {
                callback.invoke(ResponseUtil.createSuccessResponse("pin_confirmation_sent", "PIN码已发送，等待配对结果..."));
            } else {
                callback.invoke(ResponseUtil.createErrorResponse("PIN码确认失败"));
            }
            
        } catch (Exception e) {
            Log.e(TAG, "PIN码确认异常: " + e.getMessage(), e);
            callback.invoke(ResponseUtil.createErrorResponse("PIN码确认异常: " + e.getMessage()));
        }
    }
    
    /**
     * 用户拒绝配对
     */
    public void rejectPairing(JSONObject params, UniJSCallback callback) {
        // Answers this call synchronously. On success it also ends any pending pairing request.
        Log.i(TAG, "=== rejectPairing 用户拒绝配对 ===");
        
        if (mBT3DeviceUtils == null) {
            callback.invoke(ResponseUtil.createErrorResponse("BT3配对工具未初始化"));
            return;
        }
        
        String macAddress = params.getString("macAddress");
        if (macAddress == null || macAddress.trim().isEmpty()) {
            callback.invoke(ResponseUtil.createErrorResponse("设备MAC地址不能为空"));
            return;
        }
        
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress);
            
            boolean success = mBT3DeviceUtils.rejectPairing(device);
            if (success) {
                callback.invoke(ResponseUtil.createSuccessResponse("pairing_rejected", "配对已拒绝"));
                
                // 清理配对回调
                if (mPairingCallback != null) {
                    // The pending pairing callback is dropped without being invoked, so the caller
                    // of the pairing flow gets no final message.
                    mPairingCallback = null;
                }
            } else {
                callback.invoke(ResponseUtil.createErrorResponse("拒绝配对失败"));
            }
            
        } catch (Exception e) {
            Log.e(TAG, "拒绝配对异常: " + e.getMessage(), e);
            callback.invoke(ResponseUtil.createErrorResponse("拒绝配对异常: " + e.getMessage()));
        }
    }
    
    /**
     * 一键连接BT3.0（配对+Profile连接）
     * 让设备在系统蓝牙中显示为"已连接"状态
     */
    public void oneKeyConnectBt3(JSONObject params, UniJSCallback callback) {
        Log.i(TAG, "=== oneKeyConnectBt3 一键连接BT3.0 ===");
        
        if (mBT3DeviceUtils == null) {
            callback.invoke(ResponseUtil.createErrorResponse("BT3配对工具未初始化"));
            return;
        }
        
        String macAddress = params.getString("macAddress");
        if (macAddress == null || macAddress.trim().isEmpty()) {
            callback.invoke(ResponseUtil.createErrorResponse("设备MAC地址不能为空"));
            return;
        }
        
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress);
            
            // 保存当前设备信息和回调
            mCurrentDeviceMac = macAddress;
            mPairingCallback = callback;
            mIsBt3Connecting = true;
            
            // 发送开始连接通知
            callback.invokeAndKeepAlive(ResponseUtil.createSuccessResponse("bt3_connection_started", "开始一键连接BT3.0，设备将在系统蓝牙中显示为已连接状态..."));
            
            // Runs the helper's connect flow for this device, passing mBt3ConnectionCallback so
            // progress and the result reach the stored JS callback.
            boolean success = mBT3DeviceUtils.oneKeyConnectBt3(device, mBt3ConnectionCallback);
            if (!success) {
                // The flow never started, so the flag is reset here because no completion event
                // will arrive to reset it.
                mIsBt3Connecting = false;
                callback.invoke(ResponseUtil.createErrorResponse("无法启动BT3.0连接流程"));
                mPairingCallback = null;
            }
            
        } catch (Exception e) {
            Log.e(TAG, "一键连接BT3.0异常: " + e.getMessage(), e);
            // Same reset as above. An exception from getRemoteDevice or from the helper leaves no
            // flow running.
            mIsBt3Connecting = false;
            callback.invoke(ResponseUtil.createErrorResponse("一键连接BT3.0异常: " + e.getMessage()));
            mPairingCallback = null;
        }
    }
    
    /**
     * 一键解绑BT3.0（断开Profile连接+解除系统配对）
     */
    public void oneKeyUnbindBt3(JSONObject params, UniJSCallback callback) {
        Log.i(TAG, "=== oneKeyUnbindBt3 一键解绑BT3.0 ===");
        
        if (mBT3DeviceUtils == null) {
            callback.invoke(ResponseUtil.createErrorResponse("BT3配对工具未初始化"));
            return;
        }
        
        String macAddress = params.getString("macAddress");
        if (macAddress == null || macAddress.trim().isEmpty()) {
            callback.invoke(ResponseUtil.createErrorResponse("设备MAC地址不能为空"));
            return;
        }
        
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress);
            
            // 保存当前设备信息和回调
            mCurrentDeviceMac = macAddress;
            mPairingCallback = callback;
            
            // 发送开始解绑通知
            callback.invokeAndKeepAlive(ResponseUtil.createSuccessResponse("bt3_unbinding_started", "开始一键解绑BT3.0，设备将从系统蓝牙列表中移除..."));
            
            // A false result means the unbind flow did not start. The error answer then becomes
            // the final message after the start notice.
            boolean success = mBT3DeviceUtils.oneKeyUnbindBt3(device, mBt3ConnectionCallback);
            if (!success) {
                callback.invoke(ResponseUtil.createErrorResponse("无法启动BT3.0解绑流程"));
                mPairingCallback = null;
            }
            
        } catch (Exception e) {
            Log.e(TAG, "一键解绑BT3.0异常: " + e.getMessage(), e);
            callback.invoke(ResponseUtil.createErrorResponse("一键解绑BT3.0异常: " + e.getMessage()));
            mPairingCallback = null;
        }
    }
    
    /**
     * 检查BT3.0连接状态
     */
    public void checkBt3ConnectionStatus(JSONObject params, UniJSCallback callback) {
        Log.i(TAG, "=== checkBt3ConnectionStatus 检查BT3.0连接状态 ===");
        
        if (mBT3DeviceUtils == null) {
            callback.invoke(ResponseUtil.createErrorResponse("BT3配对工具未初始化"));
            return;
        }
        
        String macAddress = params.getString("macAddress");
        if (macAddress == null || macAddress.trim().isEmpty()) {
            callback.invoke(ResponseUtil.createErrorResponse("设备MAC地址不能为空"));
            return;
        }
        
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress);
            
            boolean isBonded = device.getBondState() == BluetoothDevice.BOND_BONDED;
            // This helper call takes no device argument, so its result is not tied to the MAC
            // passed in this request.
            boolean isFullyConnected = mBT3DeviceUtils.isBt3FullyConnected();
            
            JSONObject data = new JSONObject();
            data.put("macAddress", macAddress);
            data.put("deviceName", device.getName());
            data.put("isBonded", isBonded);
            data.put("bondState", device.getBondState());
            data.put("isFullyConnected", isFullyConnected);
            data.put("isConnecting", mIsBt3Connecting);
            
            // Chooses the message in order. Full connection wins, then bonded, then not paired.
            // For example, isFullyConnected false with isBonded true gives the "paired but profile
            // not connected" text.
            callback.invoke(ResponseUtil.createSuccessResponse("bt3_connection_status", data, 
                isFullyConnected ? "设备已完全连接，支持语音通话功能" : 
                isBonded ? "设备已配对但未完全连接，需要连接Profile" : "设备未配对"));
            
        } catch (Exception e) {
            Log.e(TAG, "检查BT3.0连接状态异常: " + e.getMessage(), e);
            callback.invoke(ResponseUtil.createErrorResponse("检查BT3.0连接状态异常: " + e.getMessage()));
        }
    }
}
