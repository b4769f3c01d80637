/*
 * Bridges a uni-app JavaScript layer to the YCBTClient wearable SDK. Each public static method
 * forwards a request to the SDK and turns the SDK's asynchronous reply into a JSON object with
 * "code" and usually "data", which is handed to a UniJSCallback through callBack. One-shot
 * commands reply with keepAlive false. The device-event observer, the real-data listener and the
 * step listener reply with keepAlive true, so the same JS callback keeps receiving pushes. Two
 * static fields hold the JS callbacks for real-time data and real-time steps, and the SDK
 * listeners read them when an event arrives, so clearing a field stops that listener's pushes.
 */
package com.android.bluetooth.ycSdkPlugin;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yucheng.ycbtsdk.YCBTClient;
import com.yucheng.ycbtsdk.response.BleDataResponse;
import com.yucheng.ycbtsdk.response.BleDeviceToAppDataResponse;
import com.yucheng.ycbtsdk.response.BleRealDataResponse;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备控制相关插件类
 * 负责设备交互、数据采集、设备配置等功能
 */
public class YcUniAppPluginDeviceControl {

    // 实时数据回调
    private static UniJSCallback realDataCallback = null;

    // 实时步数回调
    private static UniJSCallback realStepDataCallback = null;
    
    /**
     * 重置插件状态
     * 清除实时数据回调等状态数据
     */
    public static void resetPluginState() {
        // Clearing both fields makes the listeners registered in appRegisterRealDataCallBack and
        // openRegisterRealStepData drop later events, because each checks its field for null
        // before pushing; nothing is sent to the device here.
        realDataCallback = null;
        realStepDataCallback = null;
        Log.d("YcUniAppPluginDeviceControl", "resetPluginState: 已清除实时数据回调与步数回调");
    }

    /**
     * 设置设备控制观察者
     * 监听设备主动上报的控制事件
     * @param uniPluginCallBack 回调函数
     */
    public static void setupDeviceControlObserver(UniJSCallback uniPluginCallBack) {
        Log.d("YcUniAppPluginDeviceControl", "setupDeviceControlObserver");
        YCBTClient.deviceToApp(new BleDeviceToAppDataResponse() {
            @Override
            public void onDataResponse(int i, HashMap hashMap) {
                Log.e("deviceToApp", "onDataResponse: " + hashMap);
                // A null event map ends handling with no JS reply at all.
                if (hashMap == null) return;
                
                // Only status 0 is handled; any other status, and any dataType not listed in the
                // switch (the default branch), produces no reply.
                if (i == 0) {
                    // Unboxing cast: the map must hold an Integer under "dataType", otherwise this
                    // line throws and the event is lost.
                    int dataType = (int) hashMap.get("dataType");
                    
                    switch (dataType) {
                        // Find-phone event: the integer under "data" is forwarded unchanged under
                        // deviceControlFindPhoneStateChange.
                        case 1024:
                            // 设备查找手机回调
                            int findPhoneData = (int) hashMap.get("data");
                            Map<String, Object> findPhoneResult = new HashMap<>();
                            findPhoneResult.put("deviceControlFindPhoneStateChange", findPhoneData);
                            
                            JSONObject findPhoneResponse = new JSONObject();
                            findPhoneResponse.put("code", 0);
                            findPhoneResponse.put("data", findPhoneResult);
                            
                            // keepAlive is true for every device event, so the JS callback hears
                            // each later event as well.
                            callBack(uniPluginCallBack, findPhoneResponse, true);
                            break;
                            
                        case 1036:
                            // 设备运动状态变化回调
                            byte[] sportDatas = (byte[]) hashMap.get("datas");
                            // Byte 0 is read as the state and byte 1 as the sport type, so the
                            // array needs at least two bytes. The values are cast to int with
                            // sign, so a byte 0xFF reaches JS as -1, not 255.
                            byte sportState = sportDatas[0];
                            byte sportType = sportDatas[1];
                            
                            Map<String, Object> sportResult = new HashMap<>();
                            sportResult.put("state", (int) sportState);
                            sportResult.put("sportType", (int) sportType);
                            
                            Map<String, Object> sportStateChange = new HashMap<>();
                            sportStateChange.put("deviceSportStateChange", sportResult);
                            
                            JSONObject sportResponse = new JSONObject();
                            sportResponse.put("code", 0);
                            sportResponse.put("data", sportStateChange);
                            
                            callBack(uniPluginCallBack, sportResponse, true);
                            break;
                            
                        case 1037:
                            // 设置手环表盘的回调: 类型 0x040D
                            if (YCBTClient.getChipScheme() == 3) {
                                // 杰理设备
                                String watchFaceJLStr = hashMap.get("datas").toString();
                                Log.d("WATCH", "onDataResponse: " + watchFaceJLStr);
                                
                                // The guard keeps substring(1) from throwing on an empty string;
                                // otherwise the first character is dropped, e.g. "abc" becomes
                                // "bc".
                                if (!watchFaceJLStr.isEmpty()) {
                                    watchFaceJLStr = watchFaceJLStr.substring(1);
                                }
                                
                                Map<String, Object> jieliWatchFace = new HashMap<>();
                                jieliWatchFace.put("deviceJieLiWatchFaceChange", watchFaceJLStr);
                                
                                JSONObject jieliWatchFaceResponse = new JSONObject();
                                jieliWatchFaceResponse.put("code", 0);
                                jieliWatchFaceResponse.put("data", jieliWatchFace);
                                
                                callBack(uniPluginCallBack, jieliWatchFaceResponse, true);
                            } else {
                                // 表盘 ID 为 4 字节小端序
                                byte[] watchFaceData = (byte[]) hashMap.get("datas");
                                // Masking with 0xFF stops sign extension before shifting; without
                                // it a byte 0x80 would become -128 and corrupt the sum.
                                int data0 = watchFaceData[0] & 0xFF;
                                int data1 = watchFaceData[1] & 0xFF;
                                int data2 = watchFaceData[2] & 0xFF;
                                int data3 = watchFaceData[3] & 0xFF;
                                
                                // Little-endian assembly: bytes 0x01, 0x02, 0x00, 0x00 give 1 + (2
                                // << 8) = 513. A last byte of 0x80 or above makes the int
                                // negative, and fewer than four bytes throws
                                // ArrayIndexOutOfBoundsException.
                                int watchFaceId = data0 + (data1 << 8) + (data2 << 16) + (data3 << 24);
                                
                                Map<String, Object> watchFaceResult = new HashMap<>();
                                watchFaceResult.put("deviceWatchFaceChange", watchFaceId);
                                
                                JSONObject watchFaceResponse = new JSONObject();
                                watchFaceResponse.put("code", 0);
                                watchFaceResponse.put("data", watchFaceResult);
                                
                                callBack(uniPluginCallBack, watchFaceResponse, true);
                            }
                            break;
                            
                        case 1038:
                            // 数据测量变化的回调: 类型 0x040E
                            byte[] healthDatas = (byte[]) hashMap.get("datas");
                            // The byte order here is the reverse of the 1036 case: byte 0 is the
                            // measurement type and byte 1 the state. Both are sign-extended like
                            // the sport bytes.
                            byte healthState = healthDatas[1];
                            byte healthDataType = healthDatas[0];  // 测量类型
                            
                            Map<String, Object> healthDataResult = new HashMap<>();
                            healthDataResult.put("state", (int) healthState);
                            healthDataResult.put("healthDataType", (int) healthDataType);
                            
                            Map<String, Object> healthStateChange = new HashMap<>();
                            healthStateChange.put("deviceHealthDataMeasureStateChange", healthDataResult);
                            
                            JSONObject healthStateResponse = new JSONObject();
                            healthStateResponse.put("code", 0);
                            healthStateResponse.put("data", healthStateChange);
                            
                            callBack(uniPluginCallBack, healthStateResponse, true);
                            break;
                            
                        case 1027:
                            // 设备控制拍照回调
                            int photoState = (int) hashMap.get("data");
                            Map<String, Object> photoResult = new HashMap<>();
                            photoResult.put("deviceControlPhotoStateChange", photoState);
                            
                            JSONObject photoResponse = new JSONObject();
                            photoResponse.put("code", 0);
                            photoResponse.put("data", photoResult);
                            
                            callBack(uniPluginCallBack, photoResponse, true);
                            break;
                            
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * App控制设备拍照
     * @param isTake 是否拍照
     * @param uniPluginCallBack 回调函数
     */
    public static void appControlTakePhoto(boolean isTake, UniJSCallback uniPluginCallBack) {
        Log.d("YcUniAppPluginDeviceControl", "appControlTakePhoto");
        // The boolean is sent to the SDK as 1 (take) or 0.
        YCBTClient.appControlTakePhoto(isTake ? 1 : 0, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                // The reply's "code" is always 0; the SDK status, after convertPluginState, goes
                // into "data", so JS must read "data" to learn whether the device accepted the
                // command. The same pattern is used by the other command methods below.
                i = BluetoothPlugin.convertPluginState(i);
                
                JSONObject response = new JSONObject();
                response.put("code", 0);
                response.put("data", i);
                
                callBack(uniPluginCallBack, response, false);
            }
        });
    }

    /**
     * App运动模式控制
     * @param arr 运动控制参数
     * @param uniPluginCallBack 回调函数
     */
    public static void appControlSport(Object arr, UniJSCallback uniPluginCallBack) {
        Log.d("YcUniAppPluginDeviceControl", "appControlSport");
        // The argument must be a fastjson JSONArray, otherwise a ClassCastException escapes before
        // any reply is sent.
        JSONArray jsonArray = (JSONArray) arr;
        // Fewer than two elements gives a reply of code 1 with no "data", and the device is not
        // contacted. The same guard is repeated in the next two methods.
        if (jsonArray.size() < 2) {
            JSONObject response = new JSONObject();
            response.put("code", 1);
            callBack(uniPluginCallBack, response, false);
            return;
        }
        
        // Each element is cast straight to int, so both must be Integer objects; a Boolean, String
        // or Long here throws instead of replying.
        YCBTClient.appRunMode((int) jsonArray.get(0), (int) jsonArray.get(1), new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                i = BluetoothPlugin.convertPluginState(i);
                
                JSONObject response = new JSONObject();
                response.put("code", 0);
                response.put("data", i);
                
                callBack(uniPluginCallBack, response, false);
            }
        });
    }

    /**
     * 测量健康数据
     * @param arr 测量参数
     * @param uniPluginCallBack 回调函数
     */
    public static void appControlMeasureHealthData(Object arr, UniJSCallback uniPluginCallBack) {
        Log.d("YcUniAppPluginDeviceControl", "appControlMeasureHealthData");
        JSONArray jsonArray = (JSONArray) arr;
        if (jsonArray.size() < 2) {
            JSONObject response = new JSONObject();
            response.put("code", 1);
            callBack(uniPluginCallBack, response, false);
            return;
        }
        
        // Element 0 must be a Boolean (sent as 1 or 0) and element 1 an Integer naming the health
        // item; other types throw ClassCastException.
        boolean enable = (boolean) jsonArray.get(0);
        int healthItem = (int) jsonArray.get(1);
        
        YCBTClient.appStartMeasurement(enable ? 1 : 0, healthItem, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                i = BluetoothPlugin.convertPluginState(i);
                
                JSONObject response = new JSONObject();
                response.put("code", 0);
                response.put("data", i);
                
                callBack(uniPluginCallBack, response, false);
            }
        });
    }

    /**
     * 实时数据上传
     * 开启或关闭设备端向 App 上传实时数据
     * @param dataTarget 数据目标参数
     * @param uniPluginCallBack 回调函数
     */
    public static void realTimeDataUpload(Object dataTarget, UniJSCallback uniPluginCallBack) {
        Log.d("YcUniAppPluginDeviceControl", "realTimeDataUpload");
        JSONArray jsonArray = (JSONArray) dataTarget;
        if (jsonArray.size() < 2) {
            JSONObject response = new JSONObject();
            response.put("code", 1);
            callBack(uniPluginCallBack, response, false);
            return;
        }
        
        boolean enable = (boolean) jsonArray.get(0);
        int dataTypeFlag = (int) jsonArray.get(1);
        
        // Same SDK call as appRealDataFromDevice, but the switch arrives as a boolean inside a
        // JSON array rather than as an int argument.
        YCBTClient.appRealDataFromDevice(enable ? 1 : 0, dataTypeFlag, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                i = BluetoothPlugin.convertPluginState(i);
                
                JSONObject response = new JSONObject();
                response.put("code", 0);
                response.put("data", i);
                
                callBack(uniPluginCallBack, response, false);
            }
        });
    }

    /**
     * 从设备获取实时数据
     * @param enable 开关参数
     * @param dataTypeFlag 数据类型标志
     * @param uniPluginCallBack 回调函数
     */
    public static void appRealDataFromDevice(int enable, int dataTypeFlag, UniJSCallback uniPluginCallBack) {
        Log.d("YcUniAppPluginDeviceControl", "appRealDataFromDevice: type=" + enable + ", mode=" + dataTypeFlag);
        // Both ints are passed to the SDK unchanged; the log labels them type and mode, but they
        // are the on/off switch and the data-type flag.
        YCBTClient.appRealDataFromDevice(enable, dataTypeFlag, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                i = BluetoothPlugin.convertPluginState(i);
                
                JSONObject response = new JSONObject();
                response.put("code", 0);
                response.put("data", i);
                
                callBack(uniPluginCallBack, response, false);
            }
        });
    }

    /**
     * 注册实时数据回调
     * @param uniPluginCallBack 回调函数
     */
    public static void appRegisterRealDataCallBack(UniJSCallback uniPluginCallBack) {
        Log.d("YcUniAppPluginDeviceControl", "appRegisterRealDataCallBack");
        // 保存回调函数，用于后续推送数据
        realDataCallback = uniPluginCallBack;
        
        // 注册实时数据回调
        YCBTClient.appRegisterRealDataCallBack(new BleRealDataResponse() {
            @Override
            public void onRealDataResponse(int i, HashMap hashMap) {
                Log.d("appRegisterRealDataCallBack", "onRealDataResponse: dataType=" + i + ", hashMap=" + hashMap);
                
                // 实时推送数据到 uni-app
                if (realDataCallback != null) {
                    // 构建返回数据
                    JSONObject response = new JSONObject();
                    response.put("code", 0);
                    
                    // 创建 data 对象，包含 dataType 和实际数据
                    JSONObject dataObj = new JSONObject();
                    dataObj.put("dataType", i);
                    
                    // 将实时数据内容添加到 data 中
                    if (hashMap != null) {
                        // 如果 hashMap 包含列表类型的 data 字段，直接使用
                        if (hashMap.containsKey("data") && hashMap.get("data") instanceof List) {
                            dataObj.put("data", hashMap.get("data"));
                        } else {
                            // 否则将整个 hashMap 作为数据内容
                            dataObj.putAll(hashMap);
                        }
                    }
                    
                    response.put("data", dataObj);
                    
                    // 实时推送数据（keepAlive=true 表示持续有效）
                    callBack(realDataCallback, response, true);
                }
            }
        });
    }

    /**
     * 开启实时步数数据监听
     * @param uniPluginCallBack 回调函数
     */
    public static void openRegisterRealStepData(UniJSCallback uniPluginCallBack) {
        Log.d("YcUniAppPluginDeviceControl", "openRegisterRealStepData");
        
        // 清理上一次的实时步数回调，防止重复监听
        try {
            // Sends 0 first to switch step upload off before it is switched on; any exception is
            // only logged, so opening continues either way.
            YCBTClient.appRealSportFromDevice(0, new BleDataResponse() {
                @Override
                public void onDataResponse(int code, float ratio, HashMap resultMap) {
                    Log.d("YcUniAppPluginDeviceControl", "openRegisterRealStepData - 清理上一次实时步数监听状态，code=" + code);
                }
            });
        } catch (Exception e) {
            Log.w("YcUniAppPluginDeviceControl", "openRegisterRealStepData - 清理上一次实时步数监听时发生异常: " + e.getMessage());
        }
        
        // 保存实时步数回调函数
        realStepDataCallback = uniPluginCallBack;
        
        // 开启实时步数上传给 App
        YCBTClient.appRealSportFromDevice(1, new BleDataResponse() {
            @Override
            public void onDataResponse(int code, float ratio, HashMap resultMap) {
                if (code == 0) {
                    Log.i("YcUniAppPluginDeviceControl", "实时步数监听开启成功");
                    
                    // 开启成功，构建返回数据
                    JSONObject response = new JSONObject();
                    response.put("code", 0);
                    response.put("message", "实时步数监听开启成功");
                    response.put("data", "success");
                    
                    // 通过回调函数返回开启成功的数据
                    if (realStepDataCallback != null) {
                        callBack(realStepDataCallback, response, true);
                    }
                } else {
                    Log.e("YcUniAppPluginDeviceControl", "实时步数监听开启失败，错误码: " + code);
                }
            }
        });

        // 实时接收设备上传的实时步数
        YCBTClient.appRegisterRealDataCallBack(new BleRealDataResponse() {
            @Override
            public void onRealDataResponse(int dataType, HashMap hashMap) {
                Log.d("YcUniAppPluginDeviceControl", "收到实时数据回调，dataType=" + dataType + ", hashMap=" + hashMap);

                // 监听实时计步
                if (dataType == 1536 && realStepDataCallback != null && hashMap != null) {
                    try {
                        // 构建实时步数数据
                        int sportStep = 0;
                        int sportDistance = 0;
                        int sportCalorie = 0;
                        
                        // 根据实际的 hashMap 结构获取步数数据
                        if (hashMap.containsKey("sportStep")) {
                            Object stepObj = hashMap.get("sportStep");
                            if (stepObj instanceof Integer) {
                                sportStep = (Integer) stepObj;
                            } else if (stepObj instanceof Long) {
                                sportStep = ((Long) stepObj).intValue();
                            }
                        }
                        
                        if (hashMap.containsKey("sportDistance")) {
                            Object distanceObj = hashMap.get("sportDistance");
                            if (distanceObj instanceof Integer) {
                                sportDistance = (Integer) distanceObj;
                            } else if (distanceObj instanceof Long) {
                                sportDistance = ((Long) distanceObj).intValue();
                            }
                        }
                        
                        if (hashMap.containsKey("sportCalorie")) {
                            Object calorieObj = hashMap.get("sportCalorie");
                            if (calorieObj instanceof Integer) {
                                sportCalorie = (Integer) calorieObj;
                            } else if (calorieObj instanceof Long) {
                                sportCalorie = ((Long) calorieObj).intValue();
                            }
                        }
                        
                        // 构建返回数据
                        JSONObject response = new JSONObject();
                        response.put("code", 0);
                        
                        JSONObject dataObj = new JSONObject();
                        dataObj.put("sportStep", sportStep);
                        dataObj.put("sportDistance", sportDistance);
                        dataObj.put("sportCalorie", sportCalorie);
                        dataObj.put("dataType", dataType);
                        
                        response.put("data", dataObj);
                        
                        // 实时推送数据（keepAlive=true 表示持续有效）
                        callBack(realStepDataCallback, response, true);
                    } catch (Exception e) {
                        Log.e("YcUniAppPluginDeviceControl", "处理实时步数数据时发生错误: " + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 关闭实时步数数据监听
     * @param uniPluginCallBack 回调函数
     */
    public static void closeRegisterRealStepData(UniJSCallback uniPluginCallBack) {
        Log.d("YcUniAppPluginDeviceControl", "closeRegisterRealStepData");
        // 关闭实时步数数据上传
        YCBTClient.appRealSportFromDevice(0, new BleDataResponse() {
            @Override
            public void onDataResponse(int code, float ratio, HashMap resultMap) {
                // 清理实时步数回调，防止重复监听
                realStepDataCallback = null;
                
                JSONObject response = new JSONObject();
                response.put("code", 0);
                // Like the command methods, "code" is 0 and the converted SDK status goes into
                // "data".
                response.put("data", BluetoothPlugin.convertPluginState(code));
                
                callBack(uniPluginCallBack, response, false);
            }
        });
    }

    /**
     * 获取 App 设备用户信息
     * @param uniPluginCallBack 回调函数
     */
    public static void getDeviceUserConfig(UniJSCallback uniPluginCallBack) {
        Log.d("YcUniAppPluginDeviceControl", "getDeviceUserConfig");
        YCBTClient.getDeviceUserConfig(new BleDataResponse() {
            @Override
            public void onDataResponse(int code, float ratio, HashMap resultMap) {
                JSONObject response = new JSONObject();
                // Code 1 is the default, so a non-zero SDK code or a null result map gives a reply
                // of code 1 with no "data".
                response.put("code", 1);
                
                if (code == 0 && resultMap != null) {
                    Object dataObj = resultMap.get("data");
                    // language stays -1 unless "data" is a HashMap whose "language" is a Number;
                    // e.g. {"data": {"language": 2}} gives 2, and a Long or Double is narrowed
                    // with intValue.
                    int languageValue = -1;
                    if (dataObj instanceof HashMap) {
                        Object langObj = ((HashMap) dataObj).get("language");
                        if (langObj instanceof Number) {
                            languageValue = ((Number) langObj).intValue();
                        }
                    }
                    
                    JSONObject dataMap = new JSONObject();
                    dataMap.put("language", languageValue);
                    // The whole SDK result map is also passed through under "raw", so JS can read
                    // fields not extracted above.
                    dataMap.put("raw", resultMap);
                    response.put("code", 0);
                    response.put("data", dataMap);
                }
                
                callBack(uniPluginCallBack, response, false);
            }
        });
    }

    /**
     * 统一回调处理方法
     * @param uniPluginCallBack 回调函数
     * @param response 响应数据
     * @param keepAlive 是否保持连接（用于实时数据推送）
     */
    private static void callBack(UniJSCallback uniPluginCallBack, JSONObject response, Boolean keepAlive) {
        // A null callback silently drops the reply. keepAlive is a boxed Boolean, but every caller
        // passes a literal, so unboxing it never meets null.
        if (uniPluginCallBack != null) {
            if (keepAlive) {
                uniPluginCallBack.invokeAndKeepAlive(response);
            } else {
                uniPluginCallBack.invoke(response);
            }
        }
    }
}
