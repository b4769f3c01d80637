/*
 * Connects the watch's step listener to a JavaScript callback for live step counts and for syncing
 * stored step data. startTest and syncData store the caller in the shared mCallback and register
 * mStepChangeListener, whose callbacks forward each event only while mCallback is set. Live
 * updates are wrapped with createUnifiedResponse, while sync events and stopTest send plain
 * objects keyed by "type", "success" and "message", so the two reply shapes differ. stopTest just
 * clears mCallback, which turns every listener callback into a no-op.
 */
package io.dcloud.uniplugin.bluetooth.service;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.yc.utesdk.bean.StepOneDayAllInfo;
import com.yc.utesdk.listener.StepChangeListener;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;

/**
 * 计步数据服务类
 * 管理实时计步监测和历史数据同步功能
 */
public class StepService extends BaseHealthService {
    private static final String TAG = "StepService";

    /**
     * 计步变化监听器
     */
    private StepChangeListener mStepChangeListener = new StepChangeListener() {
        @Override
        public void onStepChange(StepOneDayAllInfo stepInfo) {
            Log.i(TAG, "Real time step: " + gson.toJson(stepInfo));

            // 上报计步数据
            if (mCallback != null) {
                JSONObject result = new JSONObject();

                // If a getter throws partway, the catch overwrites the three values with 0 and
                // adds "error". For example, if getDistance throws, the step already set is reset
                // to 0, and timestamp and rawInfo are never added.
                try {
                    // 步数
                    result.put("step", stepInfo.getStep());

                    // 距离
                    result.put("distance", stepInfo.getDistance());

                    // 卡路里
                    result.put("calorie", stepInfo.getCalories());

                    // 添加时间戳
                    result.put("timestamp", System.currentTimeMillis());

                    // 保存完整原始数据
                    result.put("rawInfo", gson.toJson(stepInfo));

                    // 记录提取到的数据
                    Log.i(TAG, "计步实时数据 - step: " + stepInfo.getStep() +
                            ", distance: " + stepInfo.getDistance() +
                            ", calories: " + stepInfo.getCalories());
                } catch (Exception e) {
                    Log.e(TAG, "获取计步数据异常: " + e.getMessage());

                    // 出错时使用默认值
                    result.put("step", 0);
                    result.put("distance", 0);
                    result.put("calorie", 0);
                    result.put("error", e.getMessage());
                }

                // 创建实时响应
                JSONObject response = createUnifiedResponse(true, "step_realtime", result, "实时计步数据");

                // 保持回调存活以接收后续数据
                mCallback.invokeAndKeepAlive(response);
            }
        }

        @Override
        public void onStepSyncSuccess(List<StepOneDayAllInfo> stepInfos) {
            Log.i(TAG, "Step sync success: " + gson.toJson(stepInfos));

            // 上报同步成功
            if (mCallback != null) {
                // This reply bypasses createUnifiedResponse and goes straight to the callback,
                // with the records as a gson JSON string plus their count.
                JSONObject result = new JSONObject();
                result.put("type", "step_sync_success");
                result.put("success", true);
                result.put("data", gson.toJson(stepInfos));
                result.put("count", stepInfos.size());
                // invoke ends the request, so this is the last message a sync caller receives.
                mCallback.invoke(result);
            }
        }

        // Uses invokeAndKeepAlive, so the syncing notice leaves the callback open for the success
        // or failure result.
        @Override
        public void onStepSyncing() {
            // 上报同步中
            if (mCallback != null) {
                JSONObject result = new JSONObject();
                result.put("type", "step_syncing");
                result.put("message", "Syncing step data...");
                mCallback.invokeAndKeepAlive(result);
            }
        }

        @Override
        public void onStepSyncFail() {
            // 上报同步失败
            if (mCallback != null) {
                JSONObject result = new JSONObject();
                result.put("type", "step_sync_fail");
                result.put("success", false);
                result.put("message", "Failed to sync step data");
                mCallback.invoke(result);
            }
        }
    };

    @Override
    public String getServiceName() {
        return "step";
    }

    @Override
    public void startTest(JSONObject params, UniJSCallback callback) {
        Log.i(TAG, "=== startStepMonitor 计步监测开始 ===");

        if (!checkConnection(callback)) {
            return;
        }

        mCallback = callback;

        try {
            // 注册监听器以接收实时数据
            mConnection.setStepChangeListener(mStepChangeListener);

            // 创建初始响应
            JSONObject response = createUnifiedResponse(true, "step_monitor_start", "计步监测已开始");

            // 记录日志并返回响应
            Log.i(TAG, "计步监测启动");

            // 保持回调存活以接收后续数据
            callback.invokeAndKeepAlive(response);
        } catch (Exception e) {
            handleException(e, callback, "计步监测启动");
        }
    }

    @Override
    public void stopTest(JSONObject params, UniJSCallback callback) {
        // The listener stays registered on the connection; only forwarding stops, because every
        // callback checks mCallback first.
        mCallback = null;
        JSONObject response = new JSONObject();
        response.put("success", true);
        response.put("message", "Step monitoring stopped");
        callback.invoke(response);
    }

    /**
     * Starts a step sync over the requested range, defaulting to the fixed start value, and sends
     * no acknowledgement. mStepChangeListener is registered here, as startTest does, so the result
     * reaches the callback.
     */
    @Override
    public void syncData(JSONObject params, UniJSCallback callback) {
        if (!checkConnection(callback)) {
            return;
        }

        // A missing or empty "syncTime" falls back to the same fixed start value that
        // getCurrentStep uses. This read is outside any try block.
        String syncTime = params.getString("syncTime");
        if (TextUtils.isEmpty(syncTime)) {
            syncTime = "202301010000"; // 默认同步时间
        }

        mCallback = callback;

        // 开始同步数据
        mConnection.setStepChangeListener(mStepChangeListener);
        // The listener must be in place before the sync starts, or its syncing and result events
        // would not reach this callback.
        mConnection.syncStepData(syncTime);
    }

    /**
     * 获取当前计步数据
     */
    public void getCurrentStep(JSONObject params, UniJSCallback callback) {
        // Unlike syncData, this never calls setStepChangeListener and sends no acknowledgement, so
        // its results arrive through whatever step listener the connection already holds, which
        // forwards to mCallback.
        if (!checkConnection(callback)) {
            return;
        }

        String syncTime = params.getString("syncTime");
        if (TextUtils.isEmpty(syncTime)) {
            syncTime = "202301010000"; // 默认同步时间
        }

        mCallback = callback;
        mConnection.syncStepData(syncTime);
    }
}
