/*
 * Bridges uni-app JavaScript calls to YCBTClient device commands: each public method logs its
 * name, unpacks its arguments, starts one YCBTClient call and answers the JS callback from inside
 * the SDK's BleDataResponse. Methods that take a JSONArray first check its length; when it is too
 * short the callback gets {code:1} at once and the device is never contacted. Otherwise the reply
 * is built in the response, mostly as {code:0, data: the SDK code passed through
 * BluetoothPlugin.convertPluginState}, while queryBusinessCard returns the card string instead.
 * All replies go through callBack, and the methods keep no shared state between requests.
 */
package com.android.bluetooth.ycSdkPlugin;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yucheng.ycbtsdk.YCBTClient;
import com.yucheng.ycbtsdk.response.BleDataResponse;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.HashMap;

/**
 * Holds only static methods and no fields, so each request depends only on its own arguments and
 * the SDK response.
 */
public class YcUniAppPluginAppControl {
    /**
     * The uuid goes to the SDK as given, with no format check here.
     */
    public static void sendPhoneUUIDToDevice(String uuid, UniJSCallback callback) {
        Log.d("YcUniAppPluginAppControl", "sendPhoneUUIDToDevice");
        YCBTClient.appSendUUID(uuid, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                // Code 0 only says the command was dispatched and answered; the device outcome is
                // in data, taken from i after conversion. The float and map in the response are
                // not read.
                int state = BluetoothPlugin.convertPluginState(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 0);
                jsonObject.put("data", state);
                YcUniAppPluginAppControl.callBack(callback, jsonObject, false);
            }
        });
    }

    /**
     * Expects args to be a JSONArray whose first three elements are Integers, passed in order to
     * appPushFemalePhysiological; extra elements are ignored, and a non-Integer element throws
     * ClassCastException before any reply.
     */
    public static void sendDeviceMenstrualCycle(Object args, UniJSCallback callback){
        Log.d("YcUniAppPluginAppControl", "sendDeviceMenstrualCycle");
        JSONArray array = (JSONArray) args;
        // With fewer than three elements, e.g. [28, 5], the reply is {code:1} with no data and the
        // method returns without any SDK call.
        if (array.size() < 3){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 1);
            YcUniAppPluginAppControl.callBack(callback, jsonObject,false);
            return;
        }
        YCBTClient.appPushFemalePhysiological((int) array.get(0), (int)array.get(1), (int) array.get(2), new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                int state = BluetoothPlugin.convertPluginState(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 0);
                jsonObject.put("data", state);
                YcUniAppPluginAppControl.callBack(callback, jsonObject, false);
            }
        });
    }

    /**
     * Expects [a, b]; the SDK gets a fixed first argument of 1 before them, so [3, 10] becomes
     * appFindDevice(1, 3, 10, ...).
     */
    public static void findDevice(Object args, UniJSCallback callback){
        Log.d("YcUniAppPluginAppControl", "findDevice");
        JSONArray array = (JSONArray) args;
        if (array.size() < 2){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 1);
            YcUniAppPluginAppControl.callBack(callback, jsonObject,false);
            return;
        }
        YCBTClient.appFindDevice(1, (int)array.get(0), (int)array.get(1), new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                int state = BluetoothPlugin.convertPluginState(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 0);
                jsonObject.put("data", state);
                YcUniAppPluginAppControl.callBack(callback, jsonObject,false);
            }
        });
    }

    /**
     * op is passed straight to appShutDown with no range check, so the SDK's handling of op
     * decides what runs.
     */
    public static void deviceSystemOperator(int op, UniJSCallback callback){
        Log.d("YcUniAppPluginAppControl", "deviceSystemOperator");
        YCBTClient.appShutDown(op, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                int state = BluetoothPlugin.convertPluginState(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 0);
                jsonObject.put("data", state);
                YcUniAppPluginAppControl.callBack(callback, jsonObject,false);
            }
        });
    }
    /**
     * Expects two Integers, forwarded in order to appBloodCalibration; shorter arrays get
     * {code:1}.
     */
    public static void bloodPressureCalibration(Object args, UniJSCallback callback) {
        Log.d("YcUniAppPluginAppControl", "bloodPressureCalibration");
        JSONArray array = (JSONArray) args;
        if (array.size() < 2) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 1);
            YcUniAppPluginAppControl.callBack(callback, jsonObject, false);
            return;
        }
        YCBTClient.appBloodCalibration((int) array.get(0), (int) array.get(1), new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                int state = BluetoothPlugin.convertPluginState(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 0);
                jsonObject.put("data", state);
                YcUniAppPluginAppControl.callBack(callback, jsonObject, false);
            }
        });
    }

    /**
     * Takes no input; both calibration arguments are fixed at 0.
     */
    public static void temperatureCalibration(UniJSCallback callback) {
        Log.d("YcUniAppPluginAppControl", "temperatureCalibration");
        YCBTClient.appTemperatureCorrect(0, 0, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                int state = BluetoothPlugin.convertPluginState(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 0);
                jsonObject.put("data", state);
                YcUniAppPluginAppControl.callBack(callback, jsonObject, false);
            }
        });
    }

    /**
     * Expects three Integers; fewer gives {code:1} with no SDK call.
     */
    public static void bloodGlucoseCalibration(Object args, UniJSCallback callback) {
        Log.d("YcUniAppPluginAppControl", "bloodGlucoseCalibration");
        JSONArray array = (JSONArray) args;
        if (array.size() < 3) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 1);
            YcUniAppPluginAppControl.callBack(callback, jsonObject, false);
            return;
        }
        // The first element moves to the last SDK argument: [t, x, y] calls
        // appBloodSugarCalibration(x, y, t, ...).
        int type = (int) array.get(0);
        YCBTClient.appBloodSugarCalibration((int) array.get(1), (int) array.get(2), type, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                int state = BluetoothPlugin.convertPluginState(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 0);
                jsonObject.put("data", state);
                YcUniAppPluginAppControl.callBack(callback, jsonObject, false);
            }
        });
    }

    public static void sendTodayWeather(Object args, UniJSCallback callback) {
        Log.d("YcUniAppPluginAppControl", "sendTodayWeather");
        JSONArray array = (JSONArray) args;
        if (array.size() < 4) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 1);
            YcUniAppPluginAppControl.callBack(callback, jsonObject, false);
            return;
        }
        // Argument order is [state, high, low, weatherType], but the SDK takes the three readings
        // first as decimal strings and state last, so [1, 30, 22, 4] becomes appTodayWeather("30",
        // "22", "4", 1, ...).
        int state = (int) array.get(0);
        int highTemp = (int) array.get(1);
        int lowTemp = (int) array.get(2);
        int weatherType = (int) array.get(3);
        YCBTClient.appTodayWeather(highTemp + "", lowTemp + "", weatherType + "", state, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                // Inside the callback this local hides the outer state argument; it holds the
                // converted SDK code, not the value that was sent.
                int state = BluetoothPlugin.convertPluginState(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 0);
                jsonObject.put("data", state);
                YcUniAppPluginAppControl.callBack(callback, jsonObject, false);
            }
        });
    }

    /**
     * Same argument layout, length check and int-to-string conversion as sendTodayWeather, sent
     * with appTomorrowWeather instead.
     */
    public static void sendTomorrowWeather(Object args, UniJSCallback callback) {
        Log.d("YcUniAppPluginAppControl", "sendTomorrowWeather");
        JSONArray array = (JSONArray) args;
        if (array.size() < 4) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 1);
            YcUniAppPluginAppControl.callBack(callback, jsonObject, false);
            return;
        }
        int state = (int) array.get(0);
        int highTemp = (int) array.get(1);
        int lowTemp = (int) array.get(2);
        int weatherType = (int) array.get(3);
        YCBTClient.appTomorrowWeather(highTemp + "", lowTemp + "", weatherType + "", state, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                int state = BluetoothPlugin.convertPluginState(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 0);
                jsonObject.put("data", state);
                YcUniAppPluginAppControl.callBack(callback, jsonObject, false);
            }
        });
    }

    /**
     * uricAcid goes as the second SDK argument after a fixed 0, with no range check here.
     */
    public static void uricAcidCalibration(int uricAcid, UniJSCallback callback) {
        Log.d("YcUniAppPluginAppControl", "uricAcidCalibration");
        YCBTClient.appUricAcidCalibration(0, uricAcid, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                int state = BluetoothPlugin.convertPluginState(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 0);
                jsonObject.put("data", state);
                YcUniAppPluginAppControl.callBack(callback, jsonObject, false);
            }
        });
    }

    /**
     * 血脂校准（float 转 int）
     *
     * @param lipid 格式：  [4.5]
     * @param callback
     */
    public static void bloodFatCalibration(String lipid, UniJSCallback callback) {
        Log.d("YcUniAppPluginAppControl", "bloodFatCalibration");
        // Splits on a literal dot. fractionPart is the fraction in hundredths, as the watch holds its lipid
        // values: "4.5" gives integerPart 4 and fractionPart 50, "4.05" gives 4 and 5, and digits past the second
        // are dropped. "4" gives 4 and 0. In "4.5.6", the part after the second dot is ignored.
        String[] lipids = lipid.split("\\.");
        // Only the first two pieces are parsed; text such as "4.x" makes Integer.parseInt throw
        // NumberFormatException, which leaves the method before any SDK call or reply.
        int integerPart, fractionPart;
        if (lipids.length >= 2) {
            integerPart = Integer.parseInt(lipids[0]);
            fractionPart = Integer.parseInt((lipids[1] + "0").substring(0, 2));
        } else if (lipids.length == 1) {
            integerPart = Integer.parseInt(lipids[0]);
            fractionPart = 0;
        } else {
            // A lipid made only of dots, such as ".", splits into an empty array because split
            // drops trailing empty strings, so both parts are 0.
            integerPart = 0;
            fractionPart = 0;
        }
        // The fixed first argument is 0 and the parsed parts follow, so "4.5" sends (0, 4, 50).
        YCBTClient.appLipidCalibration(0, integerPart, fractionPart, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                int state = BluetoothPlugin.convertPluginState(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 0);
                jsonObject.put("data", state);
                YcUniAppPluginAppControl.callBack(callback, jsonObject, false);
            }
        });
    }

    /**
     * Expects [Integer, String, String]; either string element that is not a String instance makes
     * the cast throw before the SDK call.
     */
    public static void appPushNotifications(Object args, UniJSCallback callback) {
        Log.d("YcUniAppPluginAppControl", "appPushNotifications");
        JSONArray array = (JSONArray) args;
        if (array.size() < 3) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 1);
            YcUniAppPluginAppControl.callBack(callback, jsonObject, false);
            return;
        }
        YCBTClient.appSengMessageToDevice((int) array.get(0), (String) array.get(1), (String) array.get(2), new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                int state = BluetoothPlugin.convertPluginState(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 0);
                jsonObject.put("data", state);
                YcUniAppPluginAppControl.callBack(callback, jsonObject, false);
            }
        });
    }

    /**
     * 查询名片信息
     *
     * @param type
     * @param callback
     */
    public static void queryBusinessCard(int type, UniJSCallback callback) {
        Log.d("YcUniAppPluginAppControl", "queryBusinessCard");
        YCBTClient.getCardInfo(type, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                BluetoothPlugin.convertPluginState(i);
                // This reply carries no state: code is always 0, and data is the map's "data"
                // string only when i is 0 and the map is present, otherwise an empty string.
                String info = "";
                if (i == 0 && hashMap != null) {
                    info = (String) hashMap.get("data");
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 0);
                jsonObject.put("data", info);
                YcUniAppPluginAppControl.callBack(callback, jsonObject, false);
            }
        });
    }

    /**
     * 发送名片信息
     *
     * @param args     [type, json]
     * @param callback
     */
    public static void sendBusinessCard(Object args, UniJSCallback callback) {
        Log.d("YcUniAppPluginAppControl", "sendBusinessCard");
        // The json element must already be a String; it is sent on as is, without parsing here.
        JSONArray array = (JSONArray) args;
        if (array.size() < 2) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 1);
            YcUniAppPluginAppControl.callBack(callback, jsonObject, false);
            return;
        }
        int type = (int) array.get(0);
        String json = (String) array.get(1);
        YCBTClient.appSendCardNumber(type, json, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                int state = BluetoothPlugin.convertPluginState(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 0);
                jsonObject.put("data", state);
                YcUniAppPluginAppControl.callBack(callback, jsonObject, false);
            }
        });
    }

    /**
     * Every call in this class passes false, so each JS callback is answered once through invoke;
     * invokeAndKeepAlive would leave it open for further replies. A null callback drops the reply
     * silently.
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
