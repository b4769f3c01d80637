/*
 * Manages watch faces for a page: listing, switching, deleting and installing faces, and reading
 * custom-face and screen parameters. Each public method starts one YCBTClient or WatchManager call
 * and turns its BleDataResponse into a reply. Commands use stateResponse, file installs use
 * installResponse, and queries build their map inline; every reply goes through callBack. Install
 * methods check the argument array's length first and answer at once, without calling the SDK,
 * when it is short.
 */
package com.android.bluetooth.ycSdkPlugin;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yucheng.ycbtsdk.YCBTClient;
import com.yucheng.ycbtsdk.jl.WatchManager;
import com.yucheng.ycbtsdk.response.BleDataResponse;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.HashMap;

/**
 * 表盘: watch faces through YCBTClient (int ids) and, for JieLi watches (chip scheme 3), through
 * WatchManager (String ids). Commands answer {"code":0,"data":converted state}; queries answer
 * {"code":converted state,"data":map or ""}; an install sends {"code":0,"progress":0..1} keep-alive
 * while the file goes over, then the state once. A short argument array gives {"code":1}.
 */
public class YcUniAppPluginWatchFace {
    private static final String TAG = "YcUniAppPluginWatchFace";

    /**
     * 查询手表表盘信息: {faces:[{id,...}], current:id}
     */
    public static void queryWatchFaceInfo(final UniJSCallback callback) {
        Log.d(TAG, "queryWatchFaceInfo");
        BleDataResponse response = new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                JSONObject ret = new JSONObject();
                ret.put("code", BluetoothPlugin.convertPluginState(i));
                // A failed state or missing map gives data "". On success, the list under "data"
                // and the id under "current" are regrouped into {faces, current}, so both branches
                // below answer in the same shape.
                if (i != 0 || hashMap == null) {
                    ret.put("data", "");
                } else {
                    JSONObject obj = new JSONObject();
                    obj.put("faces", hashMap.get("data"));
                    obj.put("current", hashMap.get("current"));
                    ret.put("data", obj);
                }
                callBack(callback, ret, false);
            }
        };
        // 杰理表盘的id是字符串, 由WatchManager读取
        if (YCBTClient.getChipScheme() == 3) {
            WatchManager.getInstance().getWatchFaceList(response);
        } else {
            YCBTClient.getWatchFaceInfo(response);
        }
    }

    /**
     * 更换表盘
     */
    public static void changeWatchFace(int watchFaceId, final UniJSCallback callback) {
        Log.d(TAG, "changeWatchFace " + watchFaceId);
        // stateResponse fixes code at 0 and puts the converted state in data, so a page must read
        // data, not code, to learn whether the switch worked.
        YCBTClient.settingWatchFace(watchFaceId, stateResponse(callback));
    }

    /**
     * 删除表盘
     */
    public static void deleteWatchFace(int watchFaceId, final UniJSCallback callback) {
        Log.d(TAG, "deleteWatchFace " + watchFaceId);
        YCBTClient.deleteWatchFace(watchFaceId, stateResponse(callback));
    }

    /**
     * 安装表盘, data = [watchFaceId, filePath]
     */
    public static void installWatchFace(Object data, final UniJSCallback callback) {
        Log.d(TAG, "installWatchFace");
        JSONArray param = (JSONArray) data;
        // Fewer than two elements answers {"code":1} and the SDK is never called. Otherwise
        // element 0 is cast to Integer, element 1 to String, and anything past index 1 is ignored.
        if (param.size() < 2) {
            JSONObject ret = new JSONObject();
            ret.put("code", 1);
            callBack(callback, ret, false);
            return;
        }
        YCBTClient.installWatchFace((Integer) param.get(0), (String) param.get(1), installResponse(callback));
    }

    /**
     * 查询手表自定义表盘信息: {status, phoneOS, diyOnline, isFirm, width, height}
     */
    public static void queryDeviceCustomWatchFaceInfo(String currentWatchFaceId, final UniJSCallback callback) {
        Log.d(TAG, "queryDeviceCustomWatchFaceInfo " + currentWatchFaceId);
        YCBTClient.getCustomWatchFaceInfo(currentWatchFaceId, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                JSONObject ret = new JSONObject();
                ret.put("code", BluetoothPlugin.convertPluginState(i));
                if (i != 0 || hashMap == null) {
                    ret.put("data", "");
                } else {
                    JSONObject obj = new JSONObject();
                    // Only these six keys are copied; a key the SDK map lacks is put with a null
                    // value.
                    for (String key : new String[]{"status", "phoneOS", "diyOnline", "isFirm", "width", "height"}) {
                        obj.put(key, hashMap.get(key));
                    }
                    ret.put("data", obj);
                }
                callBack(callback, ret, false);
            }
        });
    }

    /**
     * 安装自定义表盘, data = [id, isOnLineInstall, isFirmware, path, bin]: 在线安装用path, 离线安装用bin文件
     */
    public static void installCustomWatchFace(Context context, Object data, final UniJSCallback callback) {
        Log.d(TAG, "installCustomWatchFace");
        JSONArray param = (JSONArray) data;
        if (param.size() < 5) {
            JSONObject ret = new JSONObject();
            ret.put("code", 1);
            callBack(callback, ret, false);
            return;
        }
        // Element 1 chooses the file: true sends element 3 (path) and false sends element 4 (bin).
        // Both slots must be present even though only one is used, which the size check of 5
        // enforces. Element 2 goes through as the firmware flag.
        boolean isOnLineInstall = (Boolean) param.get(1);
        String filePath = (String) (isOnLineInstall ? param.get(3) : param.get(4));
        YCBTClient.installCustomWatchFace(context, (Integer) param.get(0), isOnLineInstall,
                (Boolean) param.get(2), filePath, installResponse(callback));
    }

    /**
     * 杰理更换表盘
     */
    public static void changeJieLiWatchFace(String id, final UniJSCallback callback) {
        Log.d(TAG, "changeJieLiWatchFace " + id);
        WatchManager.getInstance().setCurrentWatchFace(id, stateResponse(callback));
    }

    /**
     * 杰理通知删除表盘
     */
    public static void deleteJieLiWatchFace(String id, final UniJSCallback callback) {
        Log.d(TAG, "deleteJieLiWatchFace " + id);
        WatchManager.getInstance().deleteWatchFace(id, stateResponse(callback));
    }

    /**
     * 查询手表显示参数信息
     */
    public static void queryDeviceDisplayParametersInfo(final UniJSCallback callback) {
        Log.d(TAG, "queryDeviceDisplayParametersInfo");
        YCBTClient.getDeviceScreenInfo(new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                // Reuses dataReply, so this answer has the same shape as queryDeviceBasicInfo:
                // code is the converted state, and data is the SDK's value or "".
                callBack(callback, YcUniAppPluginQuery.dataReply(i, hashMap), false);
            }
        });
    }

    /**
     * 杰理安装表盘, data = [path]; 结果按 convertPluginState: 0 成功, 1 表盘信息问题, 2 未连接
     */
    public static void installJieLiWatchFace(Object data, final UniJSCallback callback) {
        Log.d(TAG, "installJieLiWatchFace");
        JSONArray param = (JSONArray) data;
        // An empty array answers code 1; only element 0, the path, is read.
        if (param.size() < 1) {
            JSONObject ret = new JSONObject();
            ret.put("code", 1);
            callBack(callback, ret, false);
            return;
        }
        WatchManager.getInstance().installWatchFace((String) param.get(0), installResponse(callback));
    }

    /**
     * 杰理安装自定义表盘, data = [path]
     */
    public static void installJieLiCustomWatchFace(Context context, Object data, final UniJSCallback callback) {
        Log.d(TAG, "installJieLiCustomWatchFace");
        JSONArray param = (JSONArray) data;
        if (param.size() < 1) {
            JSONObject ret = new JSONObject();
            ret.put("code", 1);
            callBack(callback, ret, false);
            return;
        }
        WatchManager.getInstance().installCustomWatchFace(context, (String) param.get(0), installResponse(callback));
    }

    /*命令结果: {"code":0,"data":状态}*/
    private static BleDataResponse stateResponse(final UniJSCallback callback) {
        return new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                // The outcome travels only in data; for example, an SDK state of 0 gives
                // {"code":0,"data":convertPluginState(0)}.
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                ret.put("data", BluetoothPlugin.convertPluginState(i));
                callBack(callback, ret, false);
            }
        };
    }

    /*安装: code 0 且 ratio < 1 为进度(keep-alive), 否则为结果*/
    private static BleDataResponse installResponse(final UniJSCallback callback) {
        return new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                // Progress is sent only while the state is 0 and the ratio is below 1. With i = 0
                // and v = 0.4 the callback stays alive with progress 0.4; with i = 0 and v = 1 the
                // final state is sent; any non-zero i ends the callback at once, whatever v is.
                // Keep-alive invokes must all come before the plain invoke, which is the last
                // answer.
                if (i == 0 && v < 1f) {
                    ret.put("progress", v);
                    callBack(callback, ret, true);
                } else {
                    ret.put("data", BluetoothPlugin.convertPluginState(i));
                    callBack(callback, ret, false);
                }
            }
        };
    }

    /**
     * Works like the query class's helper: a null callback drops the reply. isKeepAlive is
     * unboxed, so it must not be null.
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
