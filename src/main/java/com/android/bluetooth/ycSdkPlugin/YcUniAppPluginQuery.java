/*
 * Answers a page's watch-information requests through a UniJSCallback, without keep-alive. The two
 * asynchronous queries pass the SDK's state and map to dataReply inside their BleDataResponse. The
 * three synchronous reads pass one value from YCBTClient to valueReply. Every reply goes out
 * through callBack.
 */
package com.android.bluetooth.ycSdkPlugin;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.yucheng.ycbtsdk.YCBTClient;
import com.yucheng.ycbtsdk.response.BleDataResponse;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.HashMap;

/**
 * 手表信息查询: feature list and basic information are asked of the watch and answered as
 * {"code":converted state,"data":map or ""}; MAC, model and MCU are read from the SDK's bound
 * device and answered as {"code":0,"data":value}, or {"code":1} when no watch is connected.
 */
public class YcUniAppPluginQuery {
    private static final String TAG = "YcUniAppPluginQuery";

    /**
     * 获取手表功能列表
     */
    public static void getDeviceFeature(final UniJSCallback callback) {
        Log.d(TAG, "getDeviceFeature");
        YCBTClient.getDeviceFeature(new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                callBack(callback, dataReply(i, hashMap), false);
            }
        });
    }

    /**
     * 查询手表基础信息
     */
    public static void queryDeviceBasicInfo(final UniJSCallback callback) {
        Log.d(TAG, "queryDeviceBasicInfo");
        YCBTClient.getDeviceInfo(new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                callBack(callback, dataReply(i, hashMap), false);
            }
        });
    }

    /**
     * 获取手表mac地址
     */
    public static void queryDeviceMacAddress(UniJSCallback callback) {
        Log.d(TAG, "queryDeviceMacAddress");
        callBack(callback, valueReply(YCBTClient.getBindDeviceMac()), false);
    }

    /**
     * 获取手表型号
     */
    public static void queryDeviceModel(UniJSCallback callback) {
        Log.d(TAG, "queryDeviceModel");
        callBack(callback, valueReply(YCBTClient.readDeviceInfo("deviceType")), false);
    }

    /**
     * 获取手表MCU (芯片方案, 3 = 杰理)
     */
    public static void queryDeviceMCU(UniJSCallback callback) {
        Log.d(TAG, "queryDeviceMCU");
        // The chip scheme is read only when connectState() returns 10; in any other state null
        // goes to valueReply, so the page gets code 1 and no data.
        callBack(callback, valueReply(YCBTClient.connectState() == 10 ? YCBTClient.getChipScheme() : null), false);
    }

    /*{"code":状态,"data":SDK返回的data}, 失败时 data 为 ""*/
    static JSONObject dataReply(int i, HashMap hashMap) {
        JSONObject ret = new JSONObject();
        ret.put("code", BluetoothPlugin.convertPluginState(i));
        // A non-zero state, a missing map, or a map with no "data" value all answer "" as data,
        // while code still carries the converted state. For example, i = 0 with a map holding data
        // passes that value through, and i = 2 gives data "" whatever the map holds.
        if (i != 0 || hashMap == null || hashMap.get("data") == null) {
            ret.put("data", "");
        } else {
            ret.put("data", hashMap.get("data"));
        }
        return ret;
    }

    /*{"code":0,"data":value}, 未连接时 {"code":1}*/
    private static JSONObject valueReply(Object value) {
        JSONObject ret = new JSONObject();
        // An empty string counts as absent just as null does, so a blank bind MAC or model also
        // answers code 1 with no data key.
        if (value == null || "".equals(value)) {
            ret.put("code", 1);
        } else {
            ret.put("code", 0);
            ret.put("data", value);
        }
        return ret;
    }

    /**
     * A missing callback silently drops the reply. A keep-alive invoke leaves the callback usable
     * for later answers, while the plain invoke is the final answer.
     */
    private static void callBack(UniJSCallback callback, JSONObject json, Boolean isKeepAlive) {
        if (callback != null) {
            if (isKeepAlive) {
                callback.invokeAndKeepAlive(json);
            } else {
                callback.invoke(json);
            }
        }
    }
}
