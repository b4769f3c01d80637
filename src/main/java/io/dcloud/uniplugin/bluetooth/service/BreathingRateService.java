package io.dcloud.uniplugin.bluetooth.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.yc.utesdk.bean.BreatheInfo;
import com.yc.utesdk.listener.BreathingRateChangeListener;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;

/**
 * Breathing Rate monitoring service
 */
public class BreathingRateService extends BaseHealthService {
    private static final String TAG = "BreathingRateService";

    @Override
    public String getServiceName() {
        return "breathing_rate";
    }

    /**
     * Start breathing rate monitoring
     */
    @Override
    public void startTest(JSONObject params, final UniJSCallback callback) {
        Log.i(TAG, "=== startBreathingRateMonitor 呼吸率监测开始 ===");
        
        if (!checkConnection(callback)) return;

        // The listener reports through this field, so it must be set before the listener is
        // registered and the test started.
        this.mCallback = callback; // Save callback reference

        try {
            // Set breathing rate change listener
            mConnection.setBreathingRateChangeListener(mBreathingRateChangeListener);
            
            // Enable measurement
            Log.i(TAG, "开始呼吸率测试...");
            mConnection.startTestBreathingRate(true);
            
            // Create success response
            JSONObject response = createUnifiedResponse(true, "breathing_rate_monitor_start", "呼吸率监测已开始");
            Log.i(TAG, "呼吸率监测启动命令已发送");
            // invokeAndKeepAlive keeps the JS callback usable so later status and real-time events
            // can be delivered through it.
            callback.invokeAndKeepAlive(response);
        } catch (Exception e) {
            handleException(e, callback, "呼吸率监测启动");
        }
    }

    /**
     * Stop breathing rate monitoring
     */
    @Override
    public void stopTest(JSONObject params, UniJSCallback callback) {
        // Null check allows stop to succeed even when no connection was ever set up; the device is
        // told to stop only if one exists.
        if (mConnection != null) {
            mConnection.startTestBreathingRate(false); // Disable measurement
        }
        // Clearing the stored callback makes every listener method below a no-op, so late device
        // events after stop are dropped rather than sent to a finished JS callback.
        mCallback = null; // Clear callback reference
        JSONObject response = new JSONObject();
        response.put("success", true);
        response.put("message", "Breathing rate monitoring stopped");
        // The stop result goes to the callback passed to this call, not the stored one, which is
        // already cleared.
        callback.invoke(response);
    }

    /**
     * Sync breathing rate data
     * Optional "syncTime" parameter gives the sync time range (for example: "202312010000")
     */
    @Override
    public void syncData(JSONObject params, UniJSCallback callback) {
        if (!checkConnection(callback)) return;
        
        // Get sync time range
        String syncTime = params.getString("syncTime");
        // A missing or empty "syncTime" falls back to the fixed default start stamp, in the same
        // twelve-digit form as the example above.
        if (TextUtils.isEmpty(syncTime)) {
            // Default start time
            syncTime = "202301010000";
        }
        
        // Stored before the sync call so that sync events arriving right away find a callback to
        // use.
        this.mCallback = callback; // Save callback reference
        
        try {
            // Set breathing rate change listener
            mConnection.setBreathingRateChangeListener(mBreathingRateChangeListener);
            
            // Start syncing breathing rate data
            Log.i(TAG, "开始同步呼吸率数据，时间范围: " + syncTime);
            mConnection.syncBreathingRateData(syncTime);
            
            // Set timeout prompt - if no data is returned within 15 seconds
            new Handler(Looper.getMainLooper())
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only logs a warning; it neither invokes nor clears the callback. A
                        // non-null callback after 15 seconds means no success or fail callback has
                        // cleared it, though success does not clear it either, so the warning may
                        // also appear after a successful sync.
                        if (BreathingRateService.this.mCallback != null) {
                            Log.w(TAG, "呼吸率数据同步可能超时，检查是否有SDK内部错误");
                        }
                    }
                }, 15000); // 15秒超时提示
                
        } catch (Exception e) {
            Log.e(TAG, "同步呼吸率数据时发生异常: " + e.getMessage(), e);
            // Errors go through the stored callback, which was set just above, and clearing it
            // stops further listener output for this request.
            if (this.mCallback != null) {
                JSONObject errorResult = createUnifiedResponse(false, "breathing_rate_sync_error", "同步呼吸率数据失败: " + e.getMessage());
                this.mCallback.invoke(errorResult);
                this.mCallback = null;
            }
        }
    }
    
    /**
     * Same as startTest - legacy method for compatibility
     */
    public void testBreathingRate(JSONObject params, UniJSCallback callback) {
        // Unlike startTest, no listener is registered and no start response is sent; events arrive
        // only if a listener was set by an earlier call.
        if (!checkConnection(callback)) return;
        
        this.mCallback = callback; // Save callback reference
        mConnection.startTestBreathingRate(true);
    }

    // BreathingRateChangeListener - breathing rate related listener
    private BreathingRateChangeListener mBreathingRateChangeListener = new BreathingRateChangeListener() {
        /**
         * Breathing rate status
         * @param b Result: true = success, false = failure
         * @param i Status value (1 with b false: test failed to start, 3: manual operation on the watch required)
         */
        @Override
        public void onBreathingRateStatus(boolean b, int i) {
            Log.i(TAG, "Breathing rate status: " + b + ", status: " + i);
            
            if (mCallback != null) {
                JSONObject data = new JSONObject();
                data.put("status", i);
                data.put("result", b);
                
                // Provide more detailed message based on status
                String message = b ? "呼吸率监测状态更新" : "呼吸率监测错误";
                // Status 1 counts as a start failure only when the result flag is false; status 3
                // gets the watch-menu prompt whatever the flag is.
                if (i == 1 && !b) {
                    message = "呼吸率测试开启失败,请手动操作您的手表功能菜单，点击呼吸开启监测";
                } else if (i == 3) {
                    message = "请手动操作您的手表功能菜单，点击呼吸开启监测";
                }
                
                JSONObject response = createUnifiedResponse(b, "breathing_rate_status", data, message);
                // Kept alive because status updates can repeat during one measurement.
                mCallback.invokeAndKeepAlive(response);
            }
        }
        
        /**
         * Real-time breathing rate data
         * @param breatheInfo Breathing rate info
         */
        @Override
        public void onBreathingRateRealTime(BreatheInfo breatheInfo) {
            Log.i(TAG, "Real time breathing rate: " + gson.toJson(breatheInfo));
            
            if (mCallback != null) {
                JSONObject data = new JSONObject();
                
                try {
                    // Safely extract all breathing rate info with error handling
                    data.put("breatheValue", breatheInfo.getBreatheValue());
                    data.put("breatheValueStatus", breatheInfo.getBreatheValueStatus());
                    data.put("calendar", breatheInfo.getCalendar());
                    
                    // Add timestamp for compatibility
                    data.put("timestamp", System.currentTimeMillis());
                    
                    // Include raw info for debugging
                    data.put("rawInfo", gson.toJson(breatheInfo));
                    
                    Log.i(TAG, "呼吸率实时数据 - breatheValue: " + breatheInfo.getBreatheValue());
                } catch (Exception e) {
                    Log.e(TAG, "获取呼吸率数据异常: " + e.getMessage());
                    // Create minimal data structure if full extraction fails
                    data.put("breatheValue", 0);
                    data.put("breatheValueStatus", 0);
                    data.put("calendar", "");
                    data.put("error", e.getMessage());
                }
                
                // Reported as success even when extraction failed; check for the "error" key to
                // tell the two apart.
                JSONObject response = createUnifiedResponse(true, "breathing_rate_realtime", data, "实时呼吸率数据");
                mCallback.invokeAndKeepAlive(response);
            }
        }

        /**
         * Sync breathing rate data success callback
         * @param breatheDataArray Breathing rate data list
         */
        @Override
        public void onBreathingRateSyncSuccess(List<BreatheInfo> breatheDataArray) {
            Log.i(TAG, "Breathing rate sync success: " + gson.toJson(breatheDataArray));
            
            if (mCallback != null) {
                JSONObject data = new JSONObject();
                data.put("type", "breathing_rate_sync_success");
                data.put("success", true);
                data.put("data", gson.toJson(breatheDataArray));
                // Throws if the SDK passes a null list, since size() is called without a check.
                data.put("count", breatheDataArray.size());
                // Plain invoke, not keep-alive, so this may be the last delivery through this JS
                // callback; the stored reference is not cleared here.
                mCallback.invoke(data);
            }
        }

        /**
         * Syncing breathing rate data
         */
        @Override
        public void onBreathingRateSyncing() {
            if (mCallback != null) {
                JSONObject data = new JSONObject();
                data.put("type", "breathing_rate_syncing");
                data.put("message", "Syncing breathing rate data...");
                // Sent with invokeAndKeepAlive, so the later success or fail result is still
                // delivered.
                mCallback.invokeAndKeepAlive(data);
            }
        }

        /**
         * Breathing rate data sync failed
         */
        @Override
        public void onBreathingRateSyncFail() {
            Log.e(TAG, "呼吸率数据同步失败 - 可能是SDK内部ArrayIndexOutOfBoundsException导致");
            
            if (mCallback != null) {
                // 使用统一响应格式
                JSONObject response = createUnifiedResponse(false, "breathing_rate_history_error", 
                    "呼吸率历史数据同步失败，可能是设备兼容性问题或SDK版本bug（ArrayIndexOutOfBoundsException）");
                mCallback.invoke(response);
                // Clearing ends this sync request, so later listener events are ignored until a
                // new call stores a callback.
                mCallback = null;
            }
        }
    };
}
