/*
 * Connects a Bluetooth health SDK's blood pressure features to a uni-app JS callback. startTest
 * checks the connection and the device's function flags, then either starts a measurement at once
 * or first sends a calibration query, whose answer arrives later in onCsbpStatus. All results
 * reach JavaScript through the shared mCallback field. Intermediate events use invokeAndKeepAlive
 * so the same callback keeps receiving events, while final events use invoke and, in most listener
 * paths, then set mCallback to null so later device events are only logged. Any new start, sync or
 * test call replaces the stored callback, so only one operation is reported at a time.
 */
package io.dcloud.uniplugin.bluetooth.service;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.yc.utesdk.bean.BloodPressureInfo;
import com.yc.utesdk.bean.CSBPDevicePmInfo;
import com.yc.utesdk.bean.CSBPHeartRateAndOxygenInfo;
import com.yc.utesdk.ble.open.DeviceMode;
import com.yc.utesdk.listener.BloodPressureChangeListener;
import com.yc.utesdk.listener.CsbpChangeListener;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;

/**
 * 血压服务处理类
 * 处理所有血压相关操作，支持长桑血压模块
 */
public class BloodPressureService extends BaseHealthService {

    private static final String TAG = "BloodPressureService";
    
    @Override
    public String getServiceName() {
        return "blood_pressure";
    }

    @Override
    public void startTest(JSONObject params, UniJSCallback callback) {
        Log.i(TAG, "=== startBloodPressureMonitor 血压监测开始 ===");
        
        // When checkConnection fails the method returns before mCallback is replaced, so an
        // operation already in progress keeps its callback.
        if (!checkConnection(callback)) {
            return;
        }

        // The callback is stored before any command is sent, because the listener methods read
        // mCallback and device events may follow soon after the command.
        this.mCallback = callback;
        
        try {
            // 设置血压监听器
            mConnection.setBloodPressureChangeListener(mBloodPressureChangeListener);
            Log.i(TAG, "血压监听器已设置");
            
            // 检查设备是否支持血压功能
            boolean hasBloodPressure = DeviceMode.isHasFunction_1(1048576);
            Log.i(TAG, "设备是否支持血压功能: " + hasBloodPressure);
            
            // Two flag groups are checked in order: isHasFunction_1 decides whether blood pressure
            // is supported at all, then the same mask value read through isHasFunction_5 decides
            // which start path is taken.
            if (!hasBloodPressure) {
                callback.invoke(createUnifiedResponse(false, "blood_pressure_not_supported", "设备不支持血压功能"));
                return;
            }

            // 检查是否支持长桑血压模块
            boolean hasCsbp = DeviceMode.isHasFunction_5(1048576);
            Log.i(TAG, "设备是否支持长桑血压模块: " + hasCsbp);
            
            // On this path the start is deferred. The CSBP listener is registered before the query
            // is sent so the reply is not missed. The reply here uses keep-alive so onCsbpStatus
            // can later invoke the same callback with either a start notice or a failure.
            if (hasCsbp) {
                Log.i(TAG, "设备支持长桑血压模块，需要检查标定状态");
                // 设置长桑血压监听器
                mConnection.setCsbpChangeListener(mCsbpChangeListener);
                
                // 查询血压标定状态
                mConnection.csbpQueryCalibrationStatus();
                Log.i(TAG, "已发送标定状态查询命令，等待设备响应...");
                
                // 返回等待标定查询结果
                callback.invokeAndKeepAlive(createUnifiedResponse(true, "blood_pressure_checking", "正在检查设备血压模块状态..."));
            } else {
                // 直接开始血压测试
                Log.i(TAG, "开始单次血压测试...");
                // true begins a measurement; stopTest passes false to this same method to end one.
                mConnection.startTestBloodPressure(true);
                JSONObject data = createUnifiedResponse(true, "blood_pressure_monitor_start", "血压监测已开始");
                Log.i(TAG, "血压监测启动命令已发送");
                
                // 成功启动后，保持回调存活以接收后续的血压数据回调
                callback.invokeAndKeepAlive(data);
            }
            
        } catch (Exception e) {
            Log.e(TAG, "血压测试启动异常: " + e.getMessage(), e);
            // Any SDK exception during setup, including from the capability checks, is reported
            // through handleException under this operation label instead of reaching the bridge.
            handleException(e, callback, "血压监测启动");
        }
    }

    @Override
    public void stopTest(JSONObject params, UniJSCallback callback) {
        Log.i(TAG, "=== stopBloodPressureMonitor 手动停止血压监测 ===");
        
        // 设备端停止血压测试
        if (mConnection != null) {
            // The stop command is skipped when there is no connection, but unlike startTest there
            // is no checkConnection call, so a stop reply is still sent to the caller.
            mConnection.startTestBloodPressure(false);
            Log.i(TAG, "已发送停止血压测试命令到设备");
        }
        
        // 清除回调并返回停止信息
        this.mCallback = null;
        
        // Because mCallback is already null, status or real-time events the device still sends
        // after the stop are only logged by the listener.
        JSONObject data = createUnifiedResponse(true, "blood_pressure_stop", "血压监测已手动停止");
        Log.i(TAG, "血压测试已手动停止");
        callback.invoke(data);
    }

    @Override
    public void syncData(JSONObject params, UniJSCallback callback) {
        if (!checkConnection(callback)) {
            return;
        }
        
        // The syncTime string goes to the SDK unchanged; when it is missing or empty a fixed
        // default string is used instead.
        String lastSyncDate = params.getString("syncTime");
        if (TextUtils.isEmpty(lastSyncDate)) {
            lastSyncDate = "202501010000";
        }
        
        Log.i(TAG, "=== syncBloodPressureData 同步血压数据 ===");
        Log.i(TAG, "Sync time: " + lastSyncDate);
        this.mCallback = callback;
        // The listener is registered again here so sync results arrive even if startTest never
        // ran. Nothing is returned at once: the callback hears only from the syncing, success or
        // fail handlers.
        mConnection.setBloodPressureChangeListener(mBloodPressureChangeListener);
        mConnection.syncBloodPressureData(lastSyncDate);
    }

    /**
     * Starts a measurement with no function-flag or calibration check and sends no immediate
     * reply; the caller learns of progress only through onBloodPressureStatus and
     * onBloodPressureRealTime.
     */
    public void testBloodPressure(JSONObject params, UniJSCallback callback) {
        if (!checkConnection(callback)) {
            return;
        }
        
        this.mCallback = callback;
        mConnection.startTestBloodPressure(true);
    }

    // 血压监听器
    private BloodPressureChangeListener mBloodPressureChangeListener = new BloodPressureChangeListener() {
        // Maps the device status code to a response type. Codes 2, 3 and 4 are final and clear the
        // callback; code 1 and any unknown code keep it alive for more events.
        @Override
        public void onBloodPressureStatus(boolean isTesting, int status) {
            Log.i(TAG, "=== onBloodPressureStatus 回调 ===");
            Log.i(TAG, "Blood pressure status: " + isTesting + ", status: " + status);
            Log.i(TAG, "mCallback is null: " + (mCallback == null));
            
            if(mCallback != null) {
                JSONObject data = new JSONObject();
                data.put("status", status);
                data.put("result", isTesting);
                
                String message;
                String type;
                // success starts as isTesting and each case may override it. Example: status 1
                // with isTesting false still reports success true, while status 2 with isTesting
                // false reports success false.
                boolean success = isTesting;
                
                switch (status) {
                    case 1: // 检测开始
                        message = "血压测试已开始，请保持静止约60秒...";
                        type = "blood_pressure_start";
                        Log.i(TAG, "血压检测开始，result=" + isTesting + " (注意：result=false可能是正常的中间状态)");
                        success = true; // 检测开始总是成功的
                        break;
                    case 2: // 检测完成
                        // For status 2, isTesting chooses the message: true means a finished test,
                        // false means it finished without valid data.
                        message = isTesting ? "血压测试已完成" : "血压测试完成但未获取到有效数据";
                        type = "blood_pressure_complete";
                        Log.i(TAG, "血压检测结束，result: " + isTesting);
                        success = isTesting;
                        
                        // 血压检测完成后，返回结果并清除回调
                        mCallback.invoke(createUnifiedResponse(success, type, data, message));
                        // The outer-class qualifier clears the shared field; from now on real-time
                        // and status events for this test are dropped with a warning.
                        BloodPressureService.this.mCallback = null;
                        return;
                    case 3: // 检测超时
                        message = "血压测试超时，请重新测试";
                        type = "blood_pressure_timeout";
                        Log.i(TAG, "血压检测超时");
                        success = false;
                        
                        // 检测超时后，返回结果并清除回调
                        mCallback.invoke(createUnifiedResponse(success, type, data, message));
                        BloodPressureService.this.mCallback = null;
                        return;
                    case 4: // 检测错误
                        message = "血压测试出现错误，请检查设备连接状态";
                        type = "blood_pressure_error";
                        Log.i(TAG, "血压检测错误");
                        success = false;
                        
                        // 检测错误后，返回结果并清除回调
                        mCallback.invoke(createUnifiedResponse(success, type, data, message));
                        BloodPressureService.this.mCallback = null;
                        return;
                    // Unknown codes pass through as blood_pressure_status, with success taken
                    // directly from isTesting.
                    default: // 其他状态
                        message = isTesting ? "血压监测状态更新" : "血压监测错误";
                        type = "blood_pressure_status";
                        Log.i(TAG, "血压状态: " + status + ", result: " + isTesting);
                        success = isTesting;
                        break;
                }
                
                JSONObject response = createUnifiedResponse(success, type, data, message);
                Log.i(TAG, "发送血压状态回调到前端: " + response.toString());
                
                // 保持回调存活以接收后续的血压实时数据
                mCallback.invokeAndKeepAlive(response);
            } else {
                Log.w(TAG, "mCallback为空，无法发送血压状态回调");
            }
        }

        @Override
        public void onBloodPressureRealTime(BloodPressureInfo info) {
            Log.i(TAG, "=== onBloodPressureRealTime 回调 ===");
            Log.i(TAG, "Real time blood pressure: " + gson.toJson(info));
            Log.i(TAG, "mCallback is null: " + (mCallback == null));
            
            if(mCallback != null) {
                JSONObject data = new JSONObject();
                try {
                    // 安全地获取血压信息
                    data.put("systolic", info.getSystolicPressure());
                    data.put("diastolic", info.getDiastolicPressure());
                    data.put("calendar", info.getCalendar());
                    data.put("calendarTime", info.getCalendarTime());
                    data.put("time", info.getTime());
                    // timestamp is the phone's receive time in epoch milliseconds, kept apart from
                    // the device-reported calendar and time fields.
                    data.put("timestamp", System.currentTimeMillis());
                    data.put("rawInfo", gson.toJson(info));
                    
                    Log.i(TAG, "血压实时数据 - systolic: " + info.getSystolicPressure() + ", diastolic: " + info.getDiastolicPressure());
                } catch (Exception e) {
                    // 读取失败时填入默认值并附带错误信息
                    Log.e(TAG, "获取血压数据异常: " + e.getMessage());
                    // If any getter throws, these placeholders overwrite the values already
                    // written and the error text is added. Keys reached before the throw, but not
                    // listed here, stay in the map.
                    data.put("systolic", 0);
                    data.put("diastolic", 0);
                    data.put("calendar", "");
                    data.put("calendarTime", "");
                    data.put("time", 0);
                    data.put("error", e.getMessage());
                }
                
                // The response type is blood_pressure_realtime with success true both for real
                // readings and for the placeholder fallback; the error key is what sets them
                // apart.
                JSONObject response = createUnifiedResponse(true, "blood_pressure_realtime", data, "实时血压数据");
                Log.i(TAG, "发送血压实时数据回调到前端: " + response.toString());
                
                // 保持回调存活以接收后续的血压实时数据
                mCallback.invokeAndKeepAlive(response);
            } else {
                Log.w(TAG, "mCallback为空，无法发送血压实时数据回调");
            }
        }

        @Override
        public void onBloodPressureSyncSuccess(List<BloodPressureInfo> list) {
            Log.i(TAG, "Blood pressure sync success: " + gson.toJson(list));
            // Unlike the other handlers, sync responses are built by hand with type, success, data
            // and count keys. data holds the list serialized to a JSON string, not an array, and
            // count is the number of records.
            if(mCallback != null) {
                JSONObject data = new JSONObject();
                data.put("type", "blood_pressure_sync_success");
                data.put("success", true);
                data.put("data", gson.toJson(list));
                data.put("count", list.size());
                mCallback.invoke(data);
            }
        }

        @Override
        public void onBloodPressureSyncing() {
            // Progress is sent with invokeAndKeepAlive, so this callback still carries the
            // success or fail result that follows.
            if(mCallback != null) {
                JSONObject data = new JSONObject();
                data.put("type", "blood_pressure_syncing");
                data.put("message", "Syncing blood pressure data...");
                mCallback.invokeAndKeepAlive(data);
            }
        }

        @Override
        public void onBloodPressureSyncFail() {
            // A sync failure ends the call with a plain invoke carrying success false.
            if(mCallback != null) {
                JSONObject data = new JSONObject();
                data.put("type", "blood_pressure_sync_fail");
                data.put("success", false);
                data.put("message", "Failed to sync blood pressure data");
                mCallback.invoke(data);
            }
        }
    };

    // 长桑血压监听器
    private CsbpChangeListener mCsbpChangeListener = new CsbpChangeListener() {
        // The chip, serial number, module, heart-rate/oxygen and PM callbacks only log;
        // onCsbpStatus is the only handler here that touches the JS callback.
        @Override
        public void onQueryDeviceChipSuccess(int chipModel, int dataSource, String version) {
            Log.i(TAG, "onQueryDeviceChipSuccess: chipModel=" + chipModel + ", dataSource=" + dataSource + ", version=" + version);
        }

        @Override
        public void onDeviceSnSuccess(String deviceSn) {
            Log.i(TAG, "onDeviceSnSuccess: " + deviceSn);
        }

        @Override
        public void onQueryDeviceModuleIdSuccess(int moduleType, String moduleId) {
            Log.i(TAG, "onQueryDeviceModuleIdSuccess: size=" + moduleType + ", id=" + moduleId);
        }

        @Override
        public void onSyncHeartRateAndOxygenSuccess(boolean isAllData, List<CSBPHeartRateAndOxygenInfo> list) {
            Log.i(TAG, "onSyncHeartRateAndOxygenSuccess: result=" + isAllData + ", data=" + gson.toJson(list));
        }

        @Override
        public void onDevicePmSuccess(List<CSBPDevicePmInfo> list) {
            Log.i(TAG, "onDevicePmSuccess: " + gson.toJson(list));
        }
        
        /**
         * 长桑血压状态回调 - 处理标定状态查询结果
         *
         * @param result 回调结果
         * @param status 状态 (1=查询失败, 2=已标定, 3=未标定)
         */
        @Override
        public void onCsbpStatus(boolean result, int status) {
            Log.i(TAG, "=== onCsbpStatus 长桑血压状态回调 ===");
            Log.i(TAG, "CSBP status: result=" + result + ", status=" + status);
            
            // A status that arrives with no stored callback is ignored, for example a reply after
            // stopTest has cleared mCallback.
            if (mCallback != null) {
                // Statuses 1 and 3 end the operation with a failure response, and status 2 carries
                // on into a measurement.
                if (status == 1) {
                    // 查询标定状态失败
                    Log.e(TAG, "查询标定状态失败");
                    JSONObject response = createUnifiedResponse(false, "blood_pressure_query_failed", "查询设备标定状态失败");
                    mCallback.invoke(response);
                    mCallback = null;
                } else if (status == 2) {
                    // 设备已标定，可以开始血压测试
                    Log.i(TAG, "设备已标定，开始血压测试");
                    
                    try {
                        // This is the same start command as the direct path in startTest. The
                        // keep-alive reply lets onBloodPressureStatus and onBloodPressureRealTime
                        // keep reporting to this callback.
                        mConnection.startTestBloodPressure(true);
                        JSONObject data = createUnifiedResponse(true, "blood_pressure_monitor_start", "设备已标定，血压监测已开始");
                        
                        // 成功启动后，保持回调存活以接收后续的血压数据回调
                        mCallback.invokeAndKeepAlive(data);
                    } catch (Exception e) {
                        Log.e(TAG, "启动血压测试异常: " + e.getMessage(), e);
                        JSONObject response = createUnifiedResponse(false, "blood_pressure_error", "启动血压测试失败: " + e.getMessage());
                        mCallback.invoke(response);
                        mCallback = null;
                    }
                } else if (status == 3) {
                    // 设备未标定，需要先进行标定
                    Log.i(TAG, "设备未标定，需要先进行标定");
                    JSONObject response = createUnifiedResponse(false, "blood_pressure_need_calibration", "设备需要先进行血压标定才能测试，请参考设备说明书进行标定操作");
                    mCallback.invoke(response);
                    mCallback = null;
                } else {
                    // Other codes are only logged, and mCallback is kept so a later status can
                    // still finish the operation.
                    Log.i(TAG, "其他CSBP状态: " + status);
                }
            }
        }
    };
}
