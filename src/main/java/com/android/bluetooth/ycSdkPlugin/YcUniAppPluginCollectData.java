/*
 * Bridges uni-app JavaScript calls to the YCBTClient commands that list, read and delete data
 * collected on the device, replying to the JS callback from each BleDataResponse. The list query
 * turns each SDK record into a small map with renamed keys and seconds-based time, while the
 * detail query forwards the SDK map untouched. Both queries put the converted SDK code in code,
 * while delete answers like a command, with code 0 and the state in data. Methods taking a
 * JSONArray reply {code:1} without calling the SDK when it has fewer than two elements.
 */
package com.android.bluetooth.ycSdkPlugin;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yucheng.ycbtsdk.YCBTClient;
import com.yucheng.ycbtsdk.response.BleDataResponse;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class YcUniAppPluginCollectData {
    /**
     * 查询采集数据基本信息列表
     * @param type          采集数据类型
     * @param callback      返回采集数据基本信息列表（格式：[{dataType:xxx, index:xxx, timeStamp:xxx, packages:xxx, totalBytes:xxx }, {xxx}, {xxx}]）
     */
    public static void queryCollectDataBasicInfo(int type, UniJSCallback callback) {
        Log.d("YcUniAppPluginCollectData", "queryCollectDataBasicInfo");
        // Made before the SDK call so the response can fill it; it is sent as data even when no
        // record is added.
        ArrayList<HashMap> infoList = new ArrayList<>();
        YCBTClient.collectHistoryListData(type, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                // On a failure code the converted state is sent as code, with an empty list; a null
                // map also gives an empty list.
                if (i == 0 && hashMap != null) {
                    // Each record must carry collectSN, collectBlockNum, collectTotalLen and
                    // collectDigits as Integers and collectStartTime as a Long, or the casts throw
                    // inside the callback and no reply is sent.
                    ArrayList<Map> list = (ArrayList) hashMap.get("data");
                    for (int k = 0; k < list.size(); k++) {
                        Map temp = list.get(k);
                        int index = (int) temp.get("collectSN");
                        // The start time is divided by 1000 with truncation and then narrowed to
                        // int: 1234567 gives 1234.
                        int timeStamp = (int) ((long) temp.get("collectStartTime") / 1000);
                        int packages = (int) temp.get("collectBlockNum");
                        int totalBytes = (int) temp.get("collectTotalLen");
                        int bytesType = (int) temp.get("collectDigits");
                        // dataType repeats the queried type in every entry, so callers need not
                        // track which query produced the list.
                        HashMap<String, Integer> entry = new HashMap<>();
                        entry.put("dataType", type);
                        entry.put("index", index);
                        entry.put("timeStamp", timeStamp);
                        entry.put("packages", packages);
                        entry.put("totalBytes", totalBytes);
                        infoList.add(entry);
                    }
                }
                JSONObject jsonObject = new JSONObject();
                // Unlike the command replies, code here is the converted SDK result, so callers
                // read success from code and the list from data.
                jsonObject.put("code", BluetoothPlugin.convertPluginState(i));
                jsonObject.put("data", infoList);
                YcUniAppPluginCollectData.callBack(callback, jsonObject, false);
            }
        });
    }

    /**
     *查询采集数据详细信息
     * @param args          [采集数据类型, 采集数据信息索引]
     * @param callback      采集数据详细信息
     */
    public static void queryCollectDataInfo(Object args, UniJSCallback callback) {
        Log.d("YcUniAppPluginCollectData", "queryCollectDataInfo");
        JSONArray array = (JSONArray) args;
        if (array.size() < 2) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 1);
            YcUniAppPluginCollectData.callBack(callback, jsonObject, false);
            return;
        }
        // Forwards [type, index] in that order, the same layout deleteCollectData expects.
        YCBTClient.collectHistoryDataWithIndex((int) array.get(0), (int) array.get(1), new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                Log.i("YcDebug", "collectHistoryDataWithIndex: " + hashMap);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", BluetoothPlugin.convertPluginState(i));
                // The SDK map is forwarded as is, including null, with the converted SDK code as
                // code.
                jsonObject.put("data", hashMap);
                YcUniAppPluginCollectData.callBack(callback, jsonObject, false);
            }
        });
    }

    /**
     * 删除采集数据
     * @param args          [采集数据类型, 采集数据信息索引]
     * @param callback
     */
    public static void deleteCollectData(Object args, UniJSCallback callback) {
        Log.d("YcUniAppPluginCollectData", "deleteCollectData");
        JSONArray array = (JSONArray) args;
        if (array.size() < 2) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 1);
            YcUniAppPluginCollectData.callBack(callback, jsonObject, false);
            return;
        }
        YCBTClient.deleteHistoryListData((int) array.get(0), (int) array.get(1), new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                // Uses the command reply shape: code 0 once the SDK answers, with the converted
                // state in data.
                int state = BluetoothPlugin.convertPluginState(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 0);
                jsonObject.put("data", state);
                YcUniAppPluginCollectData.callBack(callback, jsonObject, false);
            }
        });
    }

    /**
     * Same delivery rules as the control class helper: null callbacks are skipped, and every
     * caller passes false, so invoke is used.
     */
    private static void callBack(UniJSCallback callback, JSONObject jsonObject, Boolean isKeepCallback) {
        if (callback != null) {
            if (isKeepCallback) {
                callback.invokeAndKeepAlive(jsonObject);
            } else {
                callback.invoke(jsonObject);
            }
        }
    }
}
