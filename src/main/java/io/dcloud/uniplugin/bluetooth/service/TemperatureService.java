/*
 * Runs a body-temperature measurement and a history sync on a connected device, and forwards each
 * device event to the JS callback as a JSON response. startTest registers the shared listener,
 * starts a single test and arms a 20-second main-thread timer. A real-time reading cancels that
 * timer. Otherwise the timer turns on fallback mode and requests a history sync, whose callbacks
 * then repackage the newest history entry as a real-time reading or send a default reading.
 * syncData and testTemperature reuse the same listener and mCallback, so the most recent call
 * decides where later events go; stopTest cancels the timer and clears the callback and both
 * flags.
 */
package io.dcloud.uniplugin.bluetooth.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.yc.utesdk.bean.TemperatureInfo;
import com.yc.utesdk.listener.TemperatureChangeListener;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;

public class TemperatureService extends BaseHealthService {
    private static final String TAG = "TemperatureService";
    
    // 体温数据超时配置
    private static final long TIMEOUT_DURATION = 20000; // 20秒超时
    /**
     * Sent as bodyTemperature and bodySurfaceTemperature with isDefaultValue true when neither a
     * live reading nor a usable history entry arrives in fallback mode.
     */
    private static final double DEFAULT_TEMPERATURE = 36.0; // 默认体温值
    
    /**
     * Bound to the main looper, so the timeout runnable runs on the main thread whichever thread
     * armed it; startTest, stopTest and onTemperatureRealTime all cancel it through this same
     * handler.
     */
    private Handler mTimeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the most recently armed timeout; startTest replaces it and stopTest sets it to null.
     */
    private Runnable mTimeoutRunnable;
    /**
     * A live test or stopTest resets these flags, and syncData the fallback mode. Timeout and sync
     * callbacks read them to tell a fallback sync apart from a syncData request.
     */
    private boolean mHasReceivedRealTimeData = false;
    private boolean mIsFallbackMode = false;

    @Override
    public String getServiceName() {
        return "temperature";
    }

    /**
     * 启动温度测试
     */
    @Override
    public void startTest(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "=== startTemperatureMonitor 体温监测开始 ===");
        
        // When the connection check fails the method returns at once, leaving the flags, callback
        // and any pending timer unchanged.
        if (!checkConnection(callback))
            return;
        
        // 重置状态
        mHasReceivedRealTimeData = false;
        mIsFallbackMode = false;
        // Stored before the start command so that status and reading events from this test reach
        // the new callback.
        mCallback = callback;
        
        // 清理之前的超时任务
        if (mTimeoutRunnable != null) {
            // Cancels a timer left by an earlier startTest; without this, the old timer could
            // switch the new test into fallback mode before its own 20 seconds have passed.
            mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
        }

        try {
            // 设置温度变化监听
            mConnection.setTemperatureChangeListener(mTemperatureChangeListener);
            Log.i(TAG, "开始单次体温测试...");
            
            // 开始单次体温测试
            mConnection.startTestTemperature();
            
            JSONObject response = createUnifiedResponse(true, "temperature_monitor_start", "体温监测已开始");
            Log.i(TAG, "体温监测启动命令已发送");
            // Sent with keep-alive so the same callback can still receive the later status,
            // real-time and fallback responses.
            callback.invokeAndKeepAlive(response);
            
            // 启动20秒超时机制
            startTimeoutFallback();
            
        } catch (Exception e) {
            handleException(e, callback, "体温监测启动");
        }
    }

    /**
     * 停止测试
     */
    @Override
    public void stopTest(JSONObject options, UniJSCallback callback) {
        // 清理超时任务
        if (mTimeoutRunnable != null) {
            mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
            // Clearing the field makes the cancel step in onTemperatureRealTime skip removal.
            mTimeoutRunnable = null;
        }
        
        // Only logs; the listener stays registered with the device, but its events are dropped
        // because mCallback is cleared below.
        if (mConnection != null) {
            Log.i(TAG, "Temperature test cleanup");
        }
        
        // 重置状态
        mHasReceivedRealTimeData = false;
        mIsFallbackMode = false;
        mCallback = null;
        
        JSONObject resp = new JSONObject();
        resp.put("success", true);
        resp.put("message", "Temperature monitoring stopped");
        // Answers through the callback passed to stopTest with a one-shot invoke, not through the
        // stored callback.
        callback.invoke(resp);
    }

    /**
     * 同步体温数据
     */
    @Override
    public void syncData(JSONObject options, UniJSCallback callback) {
        if (!checkConnection(callback))
            return;

        TextUtils.isEmpty(options.getString("syncTime"));

        mCallback = callback;
        // With fallback mode off, the sync callbacks answer in the one-shot history format rather
        // than as a real-time reading.
        mIsFallbackMode = false;
        mConnection.setTemperatureChangeListener(mTemperatureChangeListener);
        // The result arrives asynchronously in onTemperatureSyncing, onTemperatureSyncSuccess or
        // onTemperatureSyncFail on the listener set just above.
        mConnection.syncTemperatureData();
    }

    /**
     * 测试体温
     */
    public void testTemperature(JSONObject options, UniJSCallback callback) {
        if (!checkConnection(callback))
            return;

        mCallback = callback;
        // Registers no listener and arms no timer, so readings reach this callback only through a
        // listener registered earlier by startTest or syncData.
        mConnection.startTestTemperature();
    }

    // 体温数据监听器
    private TemperatureChangeListener mTemperatureChangeListener = new TemperatureChangeListener() {
        @Override
        public void onTemperatureStatus(boolean isSuccess, int status) {
            Log.i(TAG, "Temperature status: " + isSuccess + ", status: " + status);
            // Events that arrive after stopTest find mCallback null and are only logged.
            if (mCallback != null) {
                JSONObject data = new JSONObject();
                data.put("status", status);
                data.put("result", isSuccess);
                String message = isSuccess ? "体温监测状态更新" : "体温监测错误";
                JSONObject response = createUnifiedResponse(isSuccess, "temperature_status", data, message);
                mCallback.invokeAndKeepAlive(response);
            }
        }

        @Override
        public void onTemperatureRealTime(TemperatureInfo temperatureInfo) {
            Log.i(TAG, "Real time temperature: " + gson.toJson(temperatureInfo));
            
            // 标记已收到实时数据，取消超时任务
            if (!mHasReceivedRealTimeData) {
                mHasReceivedRealTimeData = true;
                if (mTimeoutRunnable != null) {
                    mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
                    Log.i(TAG, "已收到实时数据，取消超时任务");
                }
            }
            
            if (mCallback != null) {
                // 实时体温数据，保持连接继续监听
                JSONObject response = new JSONObject();
                try {
                    // 使用getter方法访问TemperatureInfo的属性
                    response.put("calendar", temperatureInfo.getCalendar());
                    response.put("calendarTime", temperatureInfo.getCalendarTime());
                    response.put("bodySurfaceTemperature", temperatureInfo.getBodySurfaceTemperature());
                    response.put("bodyTemperature", temperatureInfo.getBodyTemperature());
                    response.put("ambientTemperature", temperatureInfo.getAmbientTemperature());
                    response.put("timestamp", System.currentTimeMillis());
                    response.put("rawInfo", gson.toJson(temperatureInfo));
                    response.put("isDefaultValue", false);
                    response.put("isFallback", false);
                    
                    Log.i(TAG, "体温实时数据 - bodyTemperature: " + temperatureInfo.getBodyTemperature());
                } catch (Exception e) {
                    Log.e(TAG, "获取体温数据异常: " + e.getMessage());
                    response.put("calendar", "");
                    response.put("calendarTime", "");
                    response.put("bodySurfaceTemperature", 0);
                    response.put("bodyTemperature", 0);
                    response.put("ambientTemperature", 0);
                    response.put("error", e.getMessage());
                }
                JSONObject result = createUnifiedResponse(true, "temperature_realtime", response, "实时体温数据");
                mCallback.invokeAndKeepAlive(result);
            }
        }

        @Override
        public void onTemperatureSyncSuccess(List<TemperatureInfo> temperatureList) {
            Log.i(TAG, "Temperature sync success: " + gson.toJson(temperatureList));
            
            if (mCallback != null) {
                // 如果是降级模式，说明在等待实时数据时收到了历史数据
                // 需要将历史数据作为实时数据返回
                if (mIsFallbackMode) {
                    if (temperatureList != null && !temperatureList.isEmpty()) {
                        // 使用最新的一条体温数据作为实时数据
                        TemperatureInfo latestTemperature = temperatureList.get(temperatureList.size() - 1);
                        Log.i(TAG, "降级模式：使用历史数据中最新一条体温: " + gson.toJson(latestTemperature));
                        
                        // 将历史数据包装为实时数据格式返回
                        JSONObject realTimeData = new JSONObject();
                        try {
                            realTimeData.put("calendar", latestTemperature.getCalendar());
                            realTimeData.put("calendarTime", latestTemperature.getCalendarTime());
                            realTimeData.put("bodySurfaceTemperature", latestTemperature.getBodySurfaceTemperature());
                            realTimeData.put("bodyTemperature", latestTemperature.getBodyTemperature());
                            realTimeData.put("ambientTemperature", latestTemperature.getAmbientTemperature());
                            realTimeData.put("timestamp", System.currentTimeMillis());
                            realTimeData.put("rawInfo", gson.toJson(latestTemperature));
                            realTimeData.put("isDefaultValue", false);
                            realTimeData.put("isFallback", true);
                            // Tells the client this reading came from stored history rather than a
                            // live measurement, in addition to isFallback.
                            realTimeData.put("fromHistory", true);
                            
                            JSONObject response = createUnifiedResponse(true, "temperature_realtime", realTimeData, "使用历史体温数据");
                            // 降级模式下也使用保活模式，因为我们已经转换为实时数据
                            mCallback.invokeAndKeepAlive(response);
                            
                        } catch (Exception e) {
                            Log.e(TAG, "处理历史体温数据异常: " + e.getMessage());
                            // A failure while reading the history entry still produces a reading,
                            // the default value, rather than an error.
                            fallbackToDefaultValue();
                        }
                    } else {
                        // 历史数据为空，返回默认体温值
                        Log.w(TAG, "降级模式：历史数据为空，使用默认体温值");
                        fallbackToDefaultValue();
                    }
                } else {
                    // 正常同步模式，历史数据同步作为一次性调用返回
                    JSONObject response = new JSONObject();
                    response.put("type", "temperature_sync_success");
                    response.put("success", true);
                    response.put("data", gson.toJson(temperatureList));
                    response.put("count", temperatureList.size());
                    // A one-shot invoke ends the sync request; data holds the whole list
                    // serialized to a JSON string and count its number of entries.
                    mCallback.invoke(response);
                }
            }
        }

        @Override
        public void onTemperatureSyncing() {
            if (mCallback != null) {
                JSONObject response = new JSONObject();
                response.put("type", "temperature_syncing");
                response.put("success", true);
                response.put("message", "Syncing temperature data...");
                
                // 如果是降级模式，使用保活回调，否则使用一次性回调
                if (mIsFallbackMode) {
                    mCallback.invokeAndKeepAlive(response);
                } else {
                    // In normal sync mode this progress message keeps the callback alive too, so
                    // the final success or fail result that follows is delivered.
                    mCallback.invokeAndKeepAlive(response);
                }
            }
        }

        @Override
        public void onTemperatureSyncFail() {
            if (mCallback != null) {
                // 如果是降级模式同步失败，返回默认体温值
                if (mIsFallbackMode) {
                    Log.w(TAG, "降级模式：历史数据同步失败，使用默认体温值");
                    // In fallback mode a failed sync still answers with a successful default
                    // reading instead of an error.
                    fallbackToDefaultValue();
                } else {
                    // 正常同步模式，返回错误信息
                    JSONObject response = new JSONObject();
                    response.put("type", "temperature_sync_fail");
                    response.put("success", false);
                    response.put("message", "Failed to sync temperature data");
                    // A one-shot failure response ends a sync started by syncData.
                    mCallback.invoke(response);
                }
            }
        }
    };
    
    /**
     * 启动超时机制
     */
    private void startTimeoutFallback() {
        mTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Checked again when the timer fires, because a reading may have set the flag
                // without the runnable being removed.
                if (!mHasReceivedRealTimeData) {
                    Log.w(TAG, "20秒超时未收到实时体温数据，启动降级处理...");
                    // Set before the sync request so that the sync callbacks take their fallback
                    // branches.
                    mIsFallbackMode = true;
                    fallbackToHistoryData();
                }
            }
        };
        
        // Fires once, TIMEOUT_DURATION (20000 ms) after the start command was sent.
        mTimeoutHandler.postDelayed(mTimeoutRunnable, TIMEOUT_DURATION);
        Log.i(TAG, "已启动20秒超时机制");
    }
    
    /**
     * 降级处理：尝试获取历史体温数据
     */
    private void fallbackToHistoryData() {
        Log.i(TAG, "尝试获取历史体温数据作为降级方案...");
        
        try {
            // 尝试同步历史体温数据
            if (mConnection != null) {
                // Its outcome arrives later in onTemperatureSyncSuccess or onTemperatureSyncFail,
                // which act on the fallback mode just set.
                mConnection.syncTemperatureData();
            } else {
                // 连接不可用，直接返回默认值
                fallbackToDefaultValue();
            }
        } catch (Exception e) {
            Log.e(TAG, "获取历史数据失败: " + e.getMessage());
            // 如果连获取历史数据都失败，返回默认体温值
            fallbackToDefaultValue();
        }
    }
    
    /**
     * 返回默认体温值
     */
    private void fallbackToDefaultValue() {
        Log.w(TAG, "历史数据也不存在，返回默认体温值: " + DEFAULT_TEMPERATURE + "°C");
        
        // Without a stored callback, for example after stopTest, only the log line is produced.
        if (mCallback != null) {
            JSONObject response = new JSONObject();
            
            // 构造默认体温数据
            response.put("bodyTemperature", DEFAULT_TEMPERATURE);
            response.put("bodySurfaceTemperature", DEFAULT_TEMPERATURE);
            // No measurement exists, so the ambient value is 0.0 and the calendar fields are
            // empty.
            response.put("ambientTemperature", 0.0);
            response.put("calendar", "");
            response.put("calendarTime", "");
            response.put("timestamp", System.currentTimeMillis());
            response.put("isDefaultValue", true);
            response.put("isFallback", true);
            
            // Uses the same type as live readings; clients tell it apart by isDefaultValue and
            // isFallback being true.
            JSONObject result = createUnifiedResponse(true, "temperature_realtime", response, "体温监测超时，返回默认体温值");
            // 降级模式下使用保活回调，保持连接状态
            mCallback.invokeAndKeepAlive(result);
        }
    }
}
