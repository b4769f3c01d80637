/*
 * Bridges uni-app JavaScript calls to YCBTClient housekeeping. initPlugin stores the Context for
 * this class and for YcUniAppPluginDevice. Only on its first run does it set up the SDK and
 * register a connection-state listener and a device-to-app data listener, and both listeners only
 * log. Every public method ends by passing a single-use result object with code 0 to callBack. The
 * static isInitialized flag lets repeated initPlugin calls refresh the stored context without
 * setting up the SDK or registering the listeners again.
 */
package com.android.bluetooth.ycSdkPlugin;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.yucheng.ycbtsdk.YCBTClient;
import com.yucheng.ycbtsdk.gatt.Reconnect;
import com.yucheng.ycbtsdk.response.BleConnectResponse;
import com.yucheng.ycbtsdk.response.BleDeviceToAppDataResponse;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.HashMap;

public class YcUniAppPluginInit {
    /**
     * Held statically so getContext can return the last Context passed to initPlugin; it stays
     * null until initPlugin runs.
     */
    private static Context mContext;
    private static boolean isInitialized = false; // 初始化标志

    public static Context getContext() {
        return mContext;
    }

    /*
    初始化
     */
    public static void initPlugin(Context context, UniJSCallback callback) {
        Log.d("YcUniAppPluginInit", "initPlugin");
        mContext = context;
        YcUniAppPluginDevice.setContext(context);
        Log.d("YcUniAppPluginInit", "已设置YcUniAppPluginDevice的context");

        // Later calls skip this block but still replace mContext and still answer the callback;
        // the flag is set only after both registrations.
        if (!isInitialized) {
            // 初始化SDK
            YCBTClient.initClient(context, true);

            // 注册全局蓝牙状态变化监听
            YCBTClient.registerBleStateChange(new BleConnectResponse() {
                // Receives every connection-state code the SDK reports; it only logs, so no JS
                // callback is told about state changes from here.
                @Override
                public void onConnectResponse(int state) {
                    Log.d("YcUniAppPluginInit", "全局蓝牙状态变化: " + state);
                }
            });

            // 注册设备数据传输监听
            YCBTClient.deviceToApp(new BleDeviceToAppDataResponse() {
                // Data pushed by the device arrives here with its type number, and the map
                // contents are discarded after logging.
                @Override
                public void onDataResponse(int i, HashMap hashMap) {
                    Log.d("YcUniAppPluginInit", "设备数据传输: dataType=" + i);
                }
            });

            isInitialized = true;
            Log.d("YcUniAppPluginInit", "SDK初始化完成");
        }

        // Sent whether or not this call did the setup, so the JS side always gets code 0 with this
        // message.
        JSONObject responseJsonObject = new JSONObject();
        responseJsonObject.put("code", 0);
        responseJsonObject.put("message", "initPlugin完成");
        callBack(callback, responseJsonObject, false);
    }

    public static void clearQueue(UniJSCallback callback){
        Log.d("YcUniAppPluginInit","clearQueue");

        YCBTClient.resetQueue();

        JSONObject responseJsonObject = new JSONObject();
        responseJsonObject.put("code",0);
        callBack(callback,responseJsonObject,false);
    }

    public static void setReconnectEnabled(boolean enabled, UniJSCallback callback){
        Log.d("YcUniAppPluginInit","setReconnectEnabled");

        Reconnect.getInstance().setReconnect(enabled);

        JSONObject responseJsonObject = new JSONObject();
        responseJsonObject.put("code",0);
        callBack(callback,responseJsonObject,false);
    }

    public static void resetBond(UniJSCallback callback) {
        Log.d("YcUniAppPluginInit", "resetBond");

        YCBTClient.resetBond();

        JSONObject responseJsonObject = new JSONObject();
        responseJsonObject.put("code", 0);
        callBack(callback, responseJsonObject, false);
    }

    public static void exitScanDevice(UniJSCallback callback) {
        Log.d("YcUniAppPluginInit", "exitScanDevice");

        YCBTClient.exitScanDevice();
        JSONObject responseJsonObject = new JSONObject();
        responseJsonObject.put("code", 0);
        callBack(callback, responseJsonObject, false);
    }

    /**
     * A null callback is skipped without error. keepCallback true uses invokeAndKeepAlive so the
     * same JS callback can fire again, while false uses invoke for one reply. Every caller in this
     * class passes false.
     */
    private static void callBack(UniJSCallback callback, JSONObject jsonObject, Boolean keepCallback) {
        if (callback != null) {
            if (keepCallback) {
                callback.invokeAndKeepAlive(jsonObject);
            } else {
                callback.invoke(jsonObject);
            }
        }
    }
}
