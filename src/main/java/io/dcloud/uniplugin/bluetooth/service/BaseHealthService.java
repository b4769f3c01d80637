/*
 * Shared base for health-data services. It keeps the device connection and a callback, builds the
 * uniform response objects sent back to JS, and reports a missing connection or an exception
 * through a callback. initialize must set a connection first, otherwise every call guarded by
 * checkConnection answers with an error. getServiceName prefixes log lines and error event names.
 */
package io.dcloud.uniplugin.bluetooth.service;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.yc.utesdk.ble.open.UteBleConnection;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public abstract class BaseHealthService implements IHealthService {
    protected static final String TAG = "BaseHealthService";
    protected UteBleConnection mConnection;
    protected UniJSCallback mCallback;
    protected Gson gson = new Gson();

    @Override
    public void initialize(UteBleConnection connection) {
        this.mConnection = connection;
        Log.i(TAG, getServiceName() + " service initialized");
    }

    @Override
    public void cleanup() {
        // Only the callback is dropped. mConnection stays set, so checkConnection still passes
        // after cleanup.
        mCallback = null;
        Log.i(TAG, getServiceName() + " service cleaned up");
    }


    /**
     * Every response carries the keys success, event, data and message. A null message becomes "",
     * while data is put as given, even when null.
     */
    protected JSONObject createUnifiedResponse(boolean success, String event, JSONObject data, String message) {
        JSONObject response = new JSONObject();
        response.put("success", success);
        response.put("event", event);
        response.put("data", data);
        response.put("message", message != null ? message : "");
        return response;
    }

    protected JSONObject createUnifiedResponse(boolean success, String event, String message) {
        return createUnifiedResponse(success, event, null, message);
    }

    protected JSONObject createUnifiedResponse(boolean success, String event, JSONObject data) {
        return createUnifiedResponse(success, event, data, null);
    }



    /**
     * When no connection is set, this answers the callback with an error response and returns
     * false, so the caller should just return. For example, a service named "sleep" sends event
     * "sleep_error" with message 设备未连接.
     */
    protected boolean checkConnection(UniJSCallback callback) {
        if (mConnection == null) {
            Log.e(TAG, "Device not connected for " + getServiceName());
            callback.invoke(createUnifiedResponse(false, getServiceName() + "_error", "设备未连接"));
            return false;
        }
        return true;
    }

    /**
     * Reports failure to the callback with a message built as action + "异常: " + exception message.
     * For example, action 查询 with message timeout gives "查询异常: timeout".
     */
    protected void handleException(Exception e, UniJSCallback callback, String action) {
        Log.e(TAG, getServiceName() + " " + action + "异常: " + e.getMessage());
        e.printStackTrace();
        callback.invoke(createUnifiedResponse(false, getServiceName() + "_error", action + "异常: " + e.getMessage()));
    }

}
