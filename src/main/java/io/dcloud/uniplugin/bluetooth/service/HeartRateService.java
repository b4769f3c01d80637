/*
 * Drives heart-rate tests and history sync on a connected watch through the UTE SDK connection,
 * and forwards each SDK event to the JavaScript side as JSON. startTest, testHeartRate and
 * syncData store the caller's callback in the shared mCallback field and then send a command. The
 * single listener reads mCallback when the SDK reports back, so replies go to whichever caller
 * stored it last. stopTest clears mCallback, and after that every listener event is dropped.
 * Status, real-time and history-syncing events keep the callback alive; the other listener results
 * use invoke.
 */
package io.dcloud.uniplugin.bluetooth.service;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.yc.utesdk.bean.HeartRateBestValueInfo;
import com.yc.utesdk.bean.HeartRateHourBestValueInfo;
import com.yc.utesdk.bean.HeartRateInfo;
import com.yc.utesdk.bean.HeartRateRestInfo;
import com.yc.utesdk.listener.HeartRateChangeListener;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;

/**
 * 心率服务
 */
public class HeartRateService extends BaseHealthService {
    
    private static final String TAG = "HeartRateService";
    
    @Override
    public String getServiceName() {
        // ServiceFactory uses the same string as this service's map key, but writes it separately,
        // so changing one does not change the other.
        return "heart_rate";
    }
    
    @Override
    public void startTest(JSONObject params, UniJSCallback callback) {
        Log.i(TAG, "=== startHeartRateMonitor 心率监测开始 ===");
        
        // On a false result the method returns before storing the callback, so an earlier caller's
        // callback stays in mCallback.
        if (!checkConnection(callback)) {
            return;
        }
        
        // Stored before any command is sent, so every event raised by the test reaches this
        // caller; it replaces any callback a previous start or sync left behind.
        this.mCallback = callback;
        
        try {
            // 1. 设置心率数据监听
            mConnection.setHeartRateChangeListener(mHeartRateChangeListener);
            
            // 2. 启动心率测试
            Log.i(TAG, "开始单次心率测试...");
            // true starts the test; stopTest sends false through the same call.
            mConnection.startTestHeartRate(true);
            
            // 3. 使用统一响应格式
            JSONObject result = createUnifiedResponse(true, "heart_rate_monitor_start", "心率监测已开始");
            
            // 4. 使用 invokeAndKeepAlive 支持多次调用
            Log.i(TAG, "心率监测启动命令已发送");
            // The start reply must keep the callback alive, or the status and real-time events
            // that follow could not use it.
            callback.invokeAndKeepAlive(result);
            
        } catch (Exception e) {
            // mCallback still holds this callback here, so listener events can still reach it
            // after a failed start.
            handleException(e, callback, "心率监测启动");
        }
    }
    
    @Override
    public void stopTest(JSONObject params, UniJSCallback callback) {
        // Without a connection no command is sent, but the caller still gets a success reply
        // below.
        if (mConnection != null) {
            // Stopping ends the started test with startTestHeartRate(false), as OxygenService
            // does, and turns automatic testing off.
            mConnection.startTestHeartRate(false);
            mConnection.autoTestHeartRate(false);
        }
        
        // 清理回调
        mCallback = null;
        
        // The stop reply goes once to the stop caller's own callback; a callback held by an
        // earlier start is not notified.
        JSONObject result = new JSONObject();
        result.put("success", true);
        result.put("message", "Heart rate monitoring stopped");
        callback.invoke(result);
    }
    
    @Override
    public void syncData(JSONObject params, UniJSCallback callback) {
        if (!checkConnection(callback)) return;
        
        // params must be non-null; a missing or empty syncTime takes the default below.
        String syncTime = params.getString("syncTime");
        if (TextUtils.isEmpty(syncTime)) {
            // A caller-supplied value goes to syncHeartRateData unchanged, with no format check.
            syncTime = "202301010000"; // 默认同步时间
        }
        
        this.mCallback = callback;
        // The listener is attached here as in startTest, so the results reach mCallback.
        mConnection.setHeartRateChangeListener(mHeartRateChangeListener);
        // No reply is sent here; the caller hears only through the listener's syncing, success and
        // fail events.
        mConnection.syncHeartRateData(syncTime);
    }
    
    /**
     * 心率数据变化监听器
     */
    private HeartRateChangeListener mHeartRateChangeListener = new HeartRateChangeListener() {
        @Override
        public void onHeartRateStatus(boolean isSuccess, int status) {
            Log.i(TAG, "Heart rate status: " + isSuccess + ", status: " + status);
            
            // Every handler checks mCallback, so events that arrive before a start or after
            // stopTest are only logged or ignored.
            if (mCallback != null) {
                JSONObject data = new JSONObject();
                data.put("status", status);
                data.put("result", isSuccess);
                
                // 根据状态提供更具体的消息
                String message;
                // Code 3 gets its own prompt whatever isSuccess is; any other code picks its
                // message from isSuccess alone.
                if (status == 3) {
                    message = "请手动操作您的智能手表，滑动功能到心率测试界面测量";
                } else if (isSuccess) {
                    message = "心率监测状态更新";
                } else {
                    message = "心率监测错误";
                }
                
                // The response's success flag follows isSuccess, so code 3 with isSuccess false
                // gives a failure response that carries the prompt.
                JSONObject result = createUnifiedResponse(isSuccess, "heart_rate_status", data, message);
                
                // 使用invokeAndKeepAlive支持多次调用
                mCallback.invokeAndKeepAlive(result);
            }
        }
        
        @Override
        public void onHeartRateRealTime(HeartRateInfo info) {
            Log.i(TAG, "Real time heart rate: " + gson.toJson(info));
            
            if (mCallback != null) {
                JSONObject data = new JSONObject();
                
                // If a getter throws partway, the catch overwrites the four basic fields. For
                // example, if getCalendar throws, heartRate was already put and is reset to 0, and
                // error carries the message.
                try {
                    data.put("heartRate", info.getHeartRate());
                    data.put("calendar", info.getCalendar());
                    data.put("calendarTime", info.getCalendarTime());
                    data.put("time", info.getTime());
                    data.put("timestamp", System.currentTimeMillis());
                    
                    // 包含完整的原始数据
                    data.put("rawInfo", gson.toJson(info));
                    
                    Log.i(TAG, "心率实时数据 - heartRate: " + info.getHeartRate());
                    
                } catch (Exception e) {
                    Log.e(TAG, "获取心率数据异常: " + e.getMessage());
                    // 即使出错也返回基本数据
                    data.put("heartRate", 0);
                    data.put("calendar", "");
                    data.put("calendarTime", "");
                    data.put("time", 0);
                    data.put("error", e.getMessage());
                }
                
                // success is true even on the fallback path, so the client has to look for the
                // error key to spot a bad reading.
                JSONObject result = createUnifiedResponse(true, "heart_rate_realtime", data, "实时心率数据");
                
                // 使用invokeAndKeepAlive支持多次调用
                mCallback.invokeAndKeepAlive(result);
            }
        }
        
        @Override
        public void onHeartRateBestValue(HeartRateBestValueInfo info) {
            if (mCallback != null) {
                JSONObject result = new JSONObject();
                result.put("type", "heart_rate_best_value");
                result.put("success", true);
                // info is a gson string nested in the fastjson object, so the client has to parse
                // it a second time.
                result.put("info", gson.toJson(info));
                
                // Unlike the status and real-time events, this and the later sync results use
                // invoke, which releases the callback after one use.
                mCallback.invoke(result);
            }
        }
        
        @Override
        public void onHeartRateRest(HeartRateRestInfo info) {
            if (mCallback != null) {
                JSONObject result = new JSONObject();
                result.put("type", "heart_rate_rest");
                result.put("success", true);
                result.put("info", gson.toJson(info));
                
                mCallback.invoke(result);
            }
        }
        
        @Override
        public void onHeartRateSyncSuccess(List<HeartRateInfo> list) {
            Log.i(TAG, "Heart rate sync success: " + gson.toJson(list));
            
            if (mCallback != null) {
                JSONObject result = new JSONObject();
                result.put("type", "heart_rate_sync_success");
                result.put("success", true);
                result.put("data", gson.toJson(list));
                // count equals the number of entries serialized into data.
                result.put("count", list.size());
                
                mCallback.invoke(result);
            }
        }
        
        @Override
        public void onHeartRateSyncing() {
            if (mCallback != null) {
                JSONObject result = new JSONObject();
                result.put("type", "heart_rate_syncing");
                result.put("message", "Syncing heart rate data...");
                
                // Kept alive so the later sync success or fail event can still use the same
                // callback.
                mCallback.invokeAndKeepAlive(result);
            }
        }
        
        @Override
        public void onHeartRateSyncFail() {
            if (mCallback != null) {
                JSONObject result = new JSONObject();
                result.put("type", "heart_rate_sync_fail");
                result.put("success", false);
                result.put("message", "Failed to sync heart rate data");
                
                mCallback.invoke(result);
            }
        }
        
        @Override
        public void onHeartRateRestSyncSuccess(List<HeartRateRestInfo> list) {
            if (mCallback != null) {
                JSONObject result = new JSONObject();
                result.put("type", "heart_rate_rest_sync_success");
                result.put("success", true);
                result.put("data", gson.toJson(list));
                
                mCallback.invoke(result);
            }
        }
        
        @Override
        public void onHeartRateRestSyncing() {
            if (mCallback != null) {
                JSONObject result = new JSONObject();
                result.put("type", "heart_rate_rest_syncing");
                result.put("message", "Syncing rest heart rate data...");
                
                mCallback.invoke(result);
            }
        }
        
        @Override
        public void onHeartRateRestSyncFail() {
            if (mCallback != null) {
                JSONObject result = new JSONObject();
                result.put("type", "heart_rate_rest_sync_fail");
                result.put("success", false);
                result.put("message", "Failed to sync rest heart rate data");
                
                mCallback.invoke(result);
            }
        }
        
        @Override
        public void onHeartRateHourRestBestValue(HeartRateHourBestValueInfo info) {
            if (mCallback != null) {
                JSONObject result = new JSONObject();
                result.put("type", "heart_rate_hour_rest_best_value");
                result.put("success", true);
                result.put("info", gson.toJson(info));
                
                mCallback.invoke(result);
            }
        }
    };
    
    /**
     * 测试心率
     * @param params 参数
     * @param callback 回调
     */
    public void testHeartRate(JSONObject params, UniJSCallback callback) {
        // Sends no reply and does not attach the listener. Results reach this callback only if
        // startTest or syncData attached the listener on this connection earlier.
        if (!checkConnection(callback)) {
            return;
        }
        
        this.mCallback = callback;
        
        // 启动心率测试
        mConnection.startTestHeartRate(true);
    }
}
