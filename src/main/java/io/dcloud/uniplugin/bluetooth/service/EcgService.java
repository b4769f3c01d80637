package io.dcloud.uniplugin.bluetooth.service;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.yc.utesdk.bean.EcgInfo;
import com.yc.utesdk.listener.EcgChangeListener;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Electrocardiogram (ECG) monitoring service
 */
public class EcgService extends BaseHealthService {
    private static final String TAG = "EcgService";

    @Override
    public String getServiceName() {
        return "ecg";
    }

    /**
     * Start ECG monitoring
     */
    @Override
    public void startTest(JSONObject params, final UniJSCallback callback) {
        Log.i(TAG, "=== startEcgMonitor ECG监测开始 ===");
        
        if (!checkConnection(callback)) return;

        this.mCallback = callback; // Save callback reference

        try {
            // Set ECG change listener
            mConnection.setEcgChangeListener(mEcgChangeListener);
            
            // Enable measurement
            Log.i(TAG, "开始ECG测试...");
            mConnection.startTestEcg();
            
            // Create success response
            JSONObject response = createUnifiedResponse(true, "ecg_monitor_start", "ECG监测已开始");
            Log.i(TAG, "ECG监测启动命令已发送");
            callback.invokeAndKeepAlive(response);
        } catch (Exception e) {
            handleException(e, callback, "ECG监测启动");
        }
    }

    /**
     * Stop ECG monitoring
     */
    @Override
    public void stopTest(JSONObject params, UniJSCallback callback) {
        // No explicit stop command is sent to the device
        // Only the stored callback is dropped, so later ECG events are ignored.
        mCallback = null; // Clear callback reference
        JSONObject response = new JSONObject();
        response.put("success", true);
        response.put("message", "ECG monitoring stopped");
        // Reply goes to the callback of this call, since the stored one is cleared above.
        callback.invoke(response);
    }

    /**
     * Sync ECG data
     */
    @Override
    public void syncData(JSONObject params, UniJSCallback callback) {
        if (!checkConnection(callback)) return;
        // Read but not used; syncEcgData takes no time range.
        String syncTime = params.getString("syncTime");
        
        if (TextUtils.isEmpty(syncTime)) {
            // ECG sync does not use the sync time parameter
        }
        
        // The listener is registered here as in startTest, so sync results reach mCallback.
        mConnection.setEcgChangeListener(mEcgChangeListener);
        this.mCallback = callback; // Save callback reference
        // ECG SDK syncEcgData method requires no parameters
        mConnection.syncEcgData();
    }

    /**
     * Same as startTest - legacy method for compatibility
     */
    public void testEcg(JSONObject params, UniJSCallback callback) {
        // Unlike startTest, this neither registers the listener nor sends a start response.
        if (!checkConnection(callback)) return;
        
        this.mCallback = callback; // Save callback reference
        mConnection.startTestEcg();
    }

    // EcgChangeListener - ECG related listener
    private EcgChangeListener mEcgChangeListener = new EcgChangeListener() {
        /**
         * ECG status
         * @param b Result: true = success, false = failure
         * @param i Status value
         */
        @Override
        public void onEcgStatus(boolean b, int i) {
            Log.i(TAG, "ECG status: " + b + ", status: " + i);
            
            if (mCallback != null) {
                JSONObject data = new JSONObject();
                data.put("status", i);
                data.put("result", b);
                
                String message = b ? "ECG监测状态更新" : "ECG监测错误";
                JSONObject response = createUnifiedResponse(b, "ecg_status", data, message);
                // Status events can repeat during a measurement, hence keep-alive.
                mCallback.invokeAndKeepAlive(response);
            }
        }
        
        /**
         * Real-time ECG HR (Heart rate) data
         * @param ecgInfo ECG information
         */
        @Override
        public void onEcgRealTime(EcgInfo ecgInfo) {
            Log.i(TAG, "Real time ECG: " + gson.toJson(ecgInfo));
            
            if (mCallback != null) {
                JSONObject data = new JSONObject();
                
                try {
                    // Safely extract all ECG info with error handling
                    data.put("averageRate", ecgInfo.getEcgAverageRate()); // Average ECG heart rate
                    data.put("calendar", ecgInfo.getCalendar()); // ECG start time
                    data.put("calendarTime", ecgInfo.getCalendarTime()); // ECG time information
                    
                    // Add timestamp for compatibility
                    data.put("timestamp", System.currentTimeMillis());
                    
                    // Include raw info for debugging
                    data.put("rawInfo", gson.toJson(ecgInfo));
                    
                    Log.i(TAG, "ECG实时数据 - averageRate: " + ecgInfo.getEcgAverageRate());
                } catch (Exception e) {
                    Log.e(TAG, "获取ECG数据异常: " + e.getMessage());
                    // Create minimal data structure if full extraction fails
                    data.put("averageRate", 0);
                    data.put("calendar", "");
                    data.put("calendarTime", "");
                    data.put("error", e.getMessage());
                }
                
                // Reported as success even on the fallback path; check "error".
                JSONObject response = createUnifiedResponse(true, "ecg_realtime", data, "实时ECG数据");
                mCallback.invokeAndKeepAlive(response);
            }
        }
        
        /**
         * Real-time ECG waveform data
         * @param arrayList ECG data list
         */
        @Override
        public void onEcgRealTimeData(ArrayList<Double> arrayList) {
            Log.i(TAG, "Real time ECG data: " + gson.toJson(arrayList));
            
            if (mCallback != null) {
                JSONObject data = new JSONObject();
                data.put("type", "ecg_realtime_data");
                data.put("success", true);
                data.put("data", gson.toJson(arrayList));
                // Throws if the list is null, since size() is called without a check.
                data.put("dataCount", arrayList.size());
                // Waveform chunks arrive repeatedly, before the test's result: keep-alive.
                mCallback.invokeAndKeepAlive(data);
            }
        }
        
        /**
         * ECG device sampling frequency and filter time
         * @param i Sampling frequency value
         * @param i1 Filter time
         */
        @Override
        public void onEcgSamplingFrequency(int i, int i1) {
            Log.i(TAG, "ECG sampling frequency: " + i + ", filter time: " + i1);
            
            if (mCallback != null) {
                JSONObject data = new JSONObject();
                data.put("type", "ecg_sampling_frequency");
                data.put("frequency", i);
                data.put("filterTime", i1);
                data.put("success", true);
                mCallback.invokeAndKeepAlive(data);
            }
        }
        
        /**
         * ECG data sync success
         * @param b Result: true = success, false = failure
         * @param i Status value
         * @param listEcg ECG data list
         */
        @Override
        public void onEcgSyncSuccess(boolean b, int i, List<EcgInfo> listEcg) {
            // The log line already calls size(), so a null list throws before anything is sent.
            Log.i(TAG, "ECG sync success: " + b + ", status: " + i + ", count: " + listEcg.size());
            
            if (mCallback != null) {
                JSONObject data = new JSONObject();
                data.put("type", "ecg_sync_success");
                // Unlike the other sync payloads, "success" mirrors the SDK flag rather than being
                // fixed true.
                data.put("success", b);
                data.put("status", i);
                data.put("data", gson.toJson(listEcg));
                data.put("count", listEcg.size());
                mCallback.invoke(data);
            }
        }
        
        /**
         * Syncing ECG data
         */
        @Override
        public void onEcgSyncing() {
            if (mCallback != null) {
                JSONObject data = new JSONObject();
                data.put("type", "ecg_syncing");
                data.put("message", "Syncing ECG data...");
                mCallback.invokeAndKeepAlive(data);
            }
        }
        
        /**
         * ECG data sync failed
         */
        @Override
        public void onEcgSyncFail() {
            if (mCallback != null) {
                JSONObject data = new JSONObject();
                data.put("type", "ecg_sync_fail");
                data.put("success", false);
                data.put("message", "Failed to sync ECG data");
                // The stored callback is not cleared here, unlike the breathing-rate failure path.
                mCallback.invoke(data);
            }
        }
    };
}
