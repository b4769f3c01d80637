/*
 * Bridges uni-app JavaScript calls to YCBTClient device-setting commands and passes each command's
 * outcome back to the script as a JSON object. Every public method issues exactly one SDK request
 * with an anonymous BleDataResponse, and the reply reaches the script from that handler, not when
 * the method returns. Methods that take a JSONArray first check its length and reply {"code":1}
 * without touching the SDK when it is too short. Successful replies pass the SDK state through
 * BluetoothPlugin.convertPluginState and hand it to the private callBack helper. The class holds
 * no fields, so calls do not depend on each other or on call order.
 */
package com.android.bluetooth.ycSdkPlugin;

import android.os.Build;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yucheng.ycbtsdk.YCBTClient;
import com.yucheng.ycbtsdk.response.BleDataResponse;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.HashMap;

/**
 * Stateless holder of static entry points, and the JSON-array methods all read their arguments by
 * position.
 */
public class YcUniAppPluginSetting {
    /**
     * Takes no arguments because the SDK call itself supplies the time, and the script only learns
     * the converted state of the request.
     */
    public static void setDeviceSyncPhoneTime(final UniJSCallback callback)   {
        YCBTClient.settingTime(new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                // The raw state parameter is overwritten with its converted form, so "data" below
                // carries the converted value, never the SDK's own number.
                i = BluetoothPlugin.convertPluginState(i);
                JSONObject ret = new JSONObject();
                // "code" is fixed at 0 whenever the SDK answers; the outcome of the command lives
                // only in "data", so script code must inspect "data" to tell success from failure.
                ret.put("code", 0);
                ret.put("data", i);
                // false selects a one-shot invoke, which fits here because the SDK answers each
                // setting request once.
                callBack(callback, ret,false);
            }
        });
    }

    /**
     * The goal-setting SDK call is shared with the sleep goal; here the first argument is 0 and
     * the step count goes in the second slot, with the last two slots zeroed.
     */
    public static void setDeviceStepGoal(int step , final UniJSCallback callback) {
        YCBTClient.settingGoal(0, step, 0, 0, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                i = BluetoothPlugin.convertPluginState(i);
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                ret.put("data", i);
                callBack(callback, ret,false);
            }
        });
    }

    /**
     * Expects a JSONArray of at least two Integers; only elements 0 and 1 are read, and any extra
     * elements are ignored.
     */
    public static void setDeviceSleepGoal(Object obj, final UniJSCallback callback) {
        // A non-JSONArray argument throws ClassCastException here, and a null argument throws
        // NullPointerException at the size check, before any reply is sent.
        JSONArray param = (JSONArray) obj;
        // Too few elements gets a reply of {"code":1} with no "data" key, and the SDK is never
        // contacted.
        if (param.size() < 2) {
            JSONObject ret = new JSONObject();
            ret.put("code", 1);
            callBack(callback, ret,false);
            return;
        }
        // Selector 3 with the step slot zeroed, and elements 0 and 1 go into the last two slots;
        // for [8, 30] the call is settingGoal(3, 0, 8, 30).
        YCBTClient.settingGoal(3,
                0,
                (Integer) param.get(0),
                (Integer) param.get(1),
                new BleDataResponse() {
                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        i = BluetoothPlugin.convertPluginState(i);
                        JSONObject ret = new JSONObject();
                        ret.put("code", 0);
                        ret.put("data", i);
                        callBack(callback, ret,false);
                    }
                });
    }



    /**
     * Requires four Integers, passed to settingUserInfo in array order, so element 0 is the first
     * SDK argument.
     */
    public static void setDeviceUserInfo(Object obj, final UniJSCallback callback){
        JSONArray param = (JSONArray) obj;
        if (param.size() < 4) {
            JSONObject ret = new JSONObject();
            ret.put("code", 1);
            callBack(callback, ret,false);
            return;
        }
        // Each (Integer) cast throws ClassCastException if that element is a string, a decimal or
        // any other non-Integer value.
        YCBTClient.settingUserInfo((Integer) param.get(0),
                (Integer) param.get(1),
                (Integer) param.get(2),
                (Integer) param.get(3),
                new BleDataResponse() {
                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        i = BluetoothPlugin.convertPluginState(i);
                        JSONObject ret = new JSONObject();
                        ret.put("code", 0);
                        ret.put("data", i);
                        callBack(callback, ret,false);
                    }
                });

    }

    /**
     * Passes the color value unchanged, with no range check on this side.
     */
    public static void setDeviceSkinColor(int color, final UniJSCallback callback) {
        YCBTClient.settingSkin(color, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                i = BluetoothPlugin.convertPluginState(i);
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                ret.put("data", i);
                callBack(callback, ret,false);
            }
        });
    }

    /**
     * Needs six Integers, passed to settingUnit in array order; a five-element array is rejected
     * with code 1.
     */
    public static void setDeviceUnit(Object obj, final UniJSCallback callback) {
        JSONArray param = (JSONArray) obj;
        if (param.size() < 6) {
            JSONObject ret = new JSONObject();
            ret.put("code", 1);
            callBack(callback, ret,false);
            return;
        }
        YCBTClient.settingUnit((Integer)(param.get(0)),
                (Integer)(param.get(1)),
                (Integer)(param.get(2)),
                (Integer)(param.get(3)),
                (Integer)(param.get(4)),
                (Integer)(param.get(5)),
                new BleDataResponse() {
                    @Override
                    public void onDataResponse(int code, float v, HashMap hashMap) {
                        // Same conversion as elsewhere; only the parameter name differs here.
                        code = BluetoothPlugin.convertPluginState(code);
                        JSONObject ret = new JSONObject();
                        ret.put("code", 0);
                        ret.put("data", code);
                        callBack(callback, ret,false);
                    }
                });
    }

    /**
     * Takes a boolean but sends an integer to the SDK, as the next line maps it.
     */
    public static void setDeviceAntiLost(boolean isOpen, final UniJSCallback callback) {

        // true becomes 0x02 and false becomes 0, so the SDK never receives 1 from this method.
        YCBTClient.settingAntiLose((isOpen)? 0x02:0, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                i = BluetoothPlugin.convertPluginState(i);
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                ret.put("data", i);
                callBack(callback, ret,false);
            }
        });
    }

    /**
     * Five Integers are forwarded to settingNotDisturb in array order; elements after index 4 are
     * ignored.
     */
    public static void setDeviceNotDisturb(Object obj, final UniJSCallback callback) {
        JSONArray param = (JSONArray) obj;
        if (param.size() < 5) {
            JSONObject ret = new JSONObject();
            ret.put("code", 1);
            callBack(callback, ret,false);
            return;
        }
        YCBTClient.settingNotDisturb((Integer)(param.get(0)),
                (Integer)(param.get(1)),
                (Integer)(param.get(2)),
                (Integer)(param.get(3)),
                (Integer)(param.get(4)),
                new BleDataResponse() {
                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        i = BluetoothPlugin.convertPluginState(i);
                        JSONObject ret = new JSONObject();
                        ret.put("code", 0);
                        ret.put("data", i);
                        callBack(callback, ret,false);
                    }
                });
    }

    public static void setDeviceLanguage(int languageType, final UniJSCallback callback) {
        YCBTClient.settingLanguage(languageType, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                i = BluetoothPlugin.convertPluginState(i);
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                ret.put("data", i);
                callBack(callback, ret,false);
            }
        });
    }

    /**
     * The widest array here: ten Integers, indices 0 to 9, go straight to settingLongsite in
     * order, so a nine-element array is rejected.
     */
    public static void setDeviceSedentary(Object obj, final UniJSCallback callback) {
        JSONArray param = (JSONArray) obj;
        if (param.size() < 10) {
            JSONObject ret = new JSONObject();
            ret.put("code", 1);
            callBack(callback, ret,false);
            return;
        }
        // Positions are not renamed or reordered, so the script must build the array in exactly
        // the SDK's parameter order.
        YCBTClient.settingLongsite((Integer)(param.get(0)),
                (Integer) (param.get(1)),
                (Integer) (param.get(2)),
                (Integer) (param.get(3)),
                (Integer)  (param.get(4)),
                (Integer)  (param.get(5)),
                (Integer)  (param.get(6)),
                (Integer)  (param.get(7)),
                (Integer)  (param.get(8)),
                (Integer)  (param.get(9)),
                new BleDataResponse() {
                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        i = BluetoothPlugin.convertPluginState(i);
                        JSONObject ret = new JSONObject();
                        ret.put("code", 0);
                        ret.put("data", i);
                        callBack(callback, ret,false);
                    }
                });
    }

    /**
     * Forwards the position value unchanged to settingHandWear.
     */
    public static void setDeviceWearingPosition(int pos, final UniJSCallback callback) {
        YCBTClient.settingHandWear(pos, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                i = BluetoothPlugin.convertPluginState(i);
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                ret.put("data", i);
                callBack(callback, ret,false);
            }
        });
    }

    /**
     * Needs nothing from the script because both values sent are fixed or read from the phone
     * itself.
     */
    public static void setPhoneSystemInfo(final UniJSCallback callback) {

        // Sends the constant 0 together with Build.VERSION.RELEASE, the Android release string of
        // the phone running the plugin.
        YCBTClient.settingAppSystem( 0, Build.VERSION.RELEASE, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                i = BluetoothPlugin.convertPluginState(i);
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                ret.put("data", i);
                callBack(callback, ret,false);
            }
        });
    }

    /**
     * A boolean input is mapped to the SDK's integer flag on the next line.
     */
    public static void setDeviceWristBrightScreen(boolean isOn, final UniJSCallback callback) {
        // true sends 1 and false sends 0.
        YCBTClient.settingRaiseScreen(isOn?1:0, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                i = BluetoothPlugin.convertPluginState(i);
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                ret.put("data", i);
                callBack(callback, ret,false);
            }
        });
    }

    /**
     * Brightness is forwarded unchanged, so any range limit is left to the SDK or the device.
     */
    public static void setDeviceDisplayBrightness(int brightness, final UniJSCallback callback) {
        YCBTClient.settingDisplayBrightness(brightness, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                i = BluetoothPlugin.convertPluginState(i);
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                ret.put("data", i);
                callBack(callback, ret,false);
            }
        });
    }

    /**
     * Two Integers are sent to settingHeartMonitor in array order.
     */
    public static void setDeviceHealthMonitoringMode(Object obj , final UniJSCallback callback) {
        JSONArray param = (JSONArray) obj;
        if (param.size() < 2) {
            JSONObject ret = new JSONObject();
            ret.put("code", 1);
            callBack(callback, ret,false);
            return;
        }
        YCBTClient.settingHeartMonitor((Integer)(param.get(0)),
                (Integer)(param.get(1)),
                new BleDataResponse() {
                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        i = BluetoothPlugin.convertPluginState(i);
                        JSONObject ret = new JSONObject();
                        ret.put("code", 0);
                        ret.put("data", i);
                        callBack(callback, ret,false);
                    }
                });
    }

    /**
     * Element 0 is treated as a flag and element 1 as an integer, so the array must hold two
     * Integers.
     */
    public static void setDeviceTemperatureMonitoringMode(Object obj, final UniJSCallback callback) {
        JSONArray param = (JSONArray) obj;
        if (param.size() < 2) {
            JSONObject ret = new JSONObject();
            ret.put("code", 1);
            callBack(callback, ret,false);
            return;
        }
        // Any nonzero first element becomes true: [0, 10] sends false and [5, 10] sends true.
        YCBTClient.settingTemperatureMonitor((((Integer)(param.get(0)))==0? false:true),
                (Integer)(param.get(1)),
                new BleDataResponse() {
                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        i = BluetoothPlugin.convertPluginState(i);
                        JSONObject ret = new JSONObject();
                        ret.put("code", 0);
                        ret.put("data", i);
                        callBack(callback, ret,false);
                    }
                });

    }

    /**
     * Three Integers are forwarded to settingHeartAlarm in array order.
     */
    public static void setDeviceHeartRateAlarm(Object obj, final UniJSCallback callback) {
        JSONArray param = (JSONArray) obj;
        if (param.size() < 3) {
            JSONObject ret = new JSONObject();
            ret.put("code", 1);
            callBack(callback, ret,false);
            return;
        }
        //设置心率报警
        YCBTClient.settingHeartAlarm((Integer) (param.get(0)),
                (Integer) (param.get(1)),
                (Integer) (param.get(2)),
                new BleDataResponse() {
                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        i = BluetoothPlugin.convertPluginState(i);
                        JSONObject ret = new JSONObject();
                        ret.put("code", 0);
                        ret.put("data", i);
                        callBack(callback, ret,false);
                    }
                });

    }

    /**
     * Five Integers are forwarded to settingBloodAlarm in array order; fewer than five gets code
     * 1.
     */
    public static void setDeviceBloodPressureAlarm(Object obj, final UniJSCallback callback) {
        JSONArray param = (JSONArray) obj;
        if (param.size() < 5) {
            JSONObject ret = new JSONObject();
            ret.put("code", 1);
            callBack(callback, ret,false);
            return;
        }
        YCBTClient.settingBloodAlarm(
                (Integer) (param.get(0)),
                (Integer) (param.get(1)),
                (Integer) (param.get(2)),
                (Integer) (param.get(3)),
                (Integer) (param.get(4)),
                new BleDataResponse() {
                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        i = BluetoothPlugin.convertPluginState(i);
                        JSONObject ret = new JSONObject();
                        ret.put("code", 0);
                        ret.put("data", i);
                        callBack(callback, ret,false);
                    }
                });

    }

    /**
     * Two Integers are forwarded to settingBloodOxygenAlarm in array order.
     */
    public static void setDeviceBloodOxygenAlarm(Object obj, final UniJSCallback callback) {
        JSONArray param = (JSONArray) obj;
        if (param.size() < 2) {
            JSONObject ret = new JSONObject();
            ret.put("code", 1);
            callBack(callback, ret,false);
            return;
        }
        YCBTClient.settingBloodOxygenAlarm((Integer)(param.get(0)),
                (Integer)(param.get(1)),
                new BleDataResponse() {
                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        i = BluetoothPlugin.convertPluginState(i);
                        JSONObject ret = new JSONObject();
                        ret.put("code", 0);
                        ret.put("data", i);
                        callBack(callback, ret,false);
                    }
                });
    }

    /**
     * Three Integers are forwarded to settingRespiratoryRateAlarm in array order.
     */
    public static void setDeviceRespirationRateAlarm(Object obj, final UniJSCallback callback) {
        JSONArray param = (JSONArray) obj;
        if (param.size() < 3) {
            JSONObject ret = new JSONObject();
            ret.put("code", 1);
            callBack(callback, ret,false);
            return;
        }
        YCBTClient.settingRespiratoryRateAlarm((Integer)(param.get(0)),
                (Integer)(param.get(1)),
                (Integer)(param.get(2)),
                new BleDataResponse() {
                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        i = BluetoothPlugin.convertPluginState(i);
                        JSONObject ret = new JSONObject();
                        ret.put("code", 0);
                        ret.put("data", i);
                        callBack(callback, ret,false);
                    }
                });
    }

    /**
     * Like the temperature monitoring method, element 0 becomes a boolean, and the remaining four
     * Integers follow in order.
     */
    public static void setDeviceTemperatureAlarm(Object obj, final UniJSCallback callback) {
        JSONArray param = (JSONArray) obj;
        if (param.size() < 5) {
            JSONObject ret = new JSONObject();
            ret.put("code", 1);
            callBack(callback, ret,false);
            return;
        }
        // Element 0 is true when nonzero; for [1, 30, 40, 50, 60], newSettingTemperatureAlarm gets
        // true, 30, 40, 50, 60.
        YCBTClient.newSettingTemperatureAlarm((((Integer)(param.get(0)))==0? false:true),
                (Integer)(param.get(1)),
                (Integer)(param.get(2)),
                (Integer)(param.get(3)),
                (Integer)(param.get(4)),
                new BleDataResponse() {
                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        i = BluetoothPlugin.convertPluginState(i);
                        JSONObject ret = new JSONObject();
                        ret.put("code", 0);
                        ret.put("data", i);
                        callBack(callback, ret,false);
                    }
                });
    }

    /**
     * Unlike the setters, this reply puts the converted state in "code" and the theme details in
     * "data".
     */
    public static void queryDeviceTheme( final UniJSCallback callback) {
        YCBTClient.getThemeInfo(new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                // A plain map is filled first and then wrapped in a JSONObject when the reply is
                // sent.
                HashMap dataMap = new HashMap();
                dataMap.put("code", BluetoothPlugin.convertPluginState(i));
                // The raw, unconverted state is tested, so only a raw 0 with a non-null map yields
                // details, and any other case sends an empty string as "data".
                if (i != 0 || hashMap == null) {
                    dataMap.put("data", "");
                } else {
                    HashMap<String, Integer> obj = new HashMap<>();
                    // Both keys are unboxed straight to int, so they must be present as integer
                    // values in the SDK's map.
                    int currentIndex = (int) hashMap.get("themeCurrentIndex");
                    int total = (int) hashMap.get("themeTotal");
                    obj.put("index", currentIndex);
                    obj.put("count", total);
                    dataMap.put("data", obj);
                }
                // A nested map of {"index", "count"} ends up as a JSON object inside "data".
                callBack(callback, new JSONObject(dataMap), false);
            }
        });
    }

    /**
     * Forwards the theme index unchanged; the valid range can be found by calling queryDeviceTheme
     * first, which reports "count".
     */
    public static void setDeviceTheme(int index, final UniJSCallback callback) {
        YCBTClient.settingMainTheme(index, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                i = BluetoothPlugin.convertPluginState(i);
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                ret.put("data", i);
                callBack(callback, ret,false);
            }
        });

    }

    /**
     * Three Integers are forwarded to settingSleepRemind in array order.
     */
    public static void setDeviceSleepReminder(Object obj, final UniJSCallback callback) {
        JSONArray param = (JSONArray) obj;
        if (param.size() < 3) {
            JSONObject ret = new JSONObject();
            ret.put("code", 1);
            callBack(callback, ret,false);
            return;
        }
        //设置睡眠提醒
        YCBTClient.settingSleepRemind((Integer)(param.get(0)),
                (Integer)(param.get(1)),
                (Integer)(param.get(2)),
                new BleDataResponse() {
                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        i = BluetoothPlugin.convertPluginState(i);
                        JSONObject ret = new JSONObject();
                        ret.put("code", 0);
                        ret.put("data", i);
                        callBack(callback, ret,false);
                    }
                });

    }

    /**
     * Four Integers are forwarded to settingNotify in array order.
     */
    public static void setDeviceInfoPush(Object obj, final UniJSCallback callback) {
        JSONArray param = (JSONArray) obj;
        if (param.size() < 4) {
            JSONObject ret = new JSONObject();
            ret.put("code", 1);
            callBack(callback, ret,false);
            return;
        }
        YCBTClient.settingNotify(
                (Integer)(param.get(0)),
                (Integer)(param.get(1)),
                (Integer)(param.get(2)),
                (Integer)(param.get(3)),
                new BleDataResponse() {
                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        i = BluetoothPlugin.convertPluginState(i);
                        JSONObject ret = new JSONObject();
                        ret.put("code", 0);
                        ret.put("data", i);
                        callBack(callback, ret,false);
                    }
                });

    }

    /**
     * Needs eight elements: seven Integers at indices 0 to 6 and a String at index 7.
     */
    public static void setDevicePeriodicReminderTask(Object obj, final UniJSCallback callback) {
        JSONArray param = (JSONArray) obj;
        if (param.size() < 8) {
            JSONObject ret = new JSONObject();
            ret.put("code", 1);
            callBack(callback, ret,false);
            return;
        }
        // Order matters: element 6 is passed as the sixth SDK argument and element 5 as the
        // seventh, so [a,b,c,d,e,f,g,"t"] becomes (a,b,c,d,e,g,f,"t"); element 7 must be a String
        // or the cast throws.
        YCBTClient.settingRegularReminder(((Integer) param.get(0)),
                (Integer)(param.get(1)),
                (Integer)(param.get(2)),
                (Integer)(param.get(3)),
                (Integer)(param.get(4)),
                (Integer)(param.get(6)),
                (Integer)(param.get(5)),
                (String)(param.get(7)),
                new BleDataResponse() {
                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        i = BluetoothPlugin.convertPluginState(i);
                        JSONObject ret = new JSONObject();
                        ret.put("code", 0);
                        ret.put("data", i);
                        callBack(callback, ret,false);
                    }
                });
    }

    /**
     * Takes no arguments, and the reply uses the same shape as the other setters, with the
     * converted state in "data".
     */
    public static void restoreFactorySettings( final UniJSCallback callback) {
        YCBTClient.settingRestoreFactory( new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                i = BluetoothPlugin.convertPluginState(i);
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                ret.put("data", i);
                callBack(callback, ret,false);
            }
        });
    }
    /**
     * This is the only place a reply reaches the script; a null callback is silently skipped, but
     * the SDK request has already been sent by then.
     */
    private static void callBack(UniJSCallback callback, JSONObject json, Boolean isKeepAlive) {
        if (callback != null) {
            // Every caller passes false, so the one-shot invoke branch is the one used, and the
            // Boolean is auto-unboxed at this test.
            if (isKeepAlive) {
                callback.invokeAndKeepAlive(json);
            } else {
                callback.invoke(json);
            }
        }
    }
}
