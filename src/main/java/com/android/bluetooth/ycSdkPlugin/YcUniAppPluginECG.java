/*
 * Bridges a uni-app JavaScript caller to the Yucheng Bluetooth SDK for ECG work: starting and
 * stopping a live measurement, listing and fetching stored ECG records, running AI diagnosis, and
 * deleting history. Each public method calls one SDK entry point and wraps every asynchronous
 * reply in a JSON object with a "code" field (0 on success) and usually a "data" field, then hands
 * it to callBack. Live measurement keeps the JavaScript callback alive so it can fire many times,
 * while one-shot operations invoke it once. The static player and sample counter are shared by
 * startECGMeasurement, its real-time listener, stopECGMeasurement and resetPluginState, so the
 * stop or reset is expected after a start.
 */
package com.android.bluetooth.ycSdkPlugin;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.android.bluetooth.R;
import com.google.gson.Gson;
import com.yucheng.ycbtsdk.AITools;
import com.yucheng.ycbtsdk.YCBTClient;
import com.yucheng.ycbtsdk.bean.AIDataBean;
import com.yucheng.ycbtsdk.bean.HealthNormBean;
import com.yucheng.ycbtsdk.response.BleAIDiagnosisResponse;
import com.yucheng.ycbtsdk.response.BleDataResponse;
import com.yucheng.ycbtsdk.response.BleRealDataResponse;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * ECG功能插件
 * 包含ECG测量、数据收集、AI分析等功能
 */
public class YcUniAppPluginECG {

    /**
     * These are static and shared by all calls, so starting a second measurement releases and
     * replaces the player and resets the count for everyone.
     */
    private static MediaPlayer mMediaPlayer;
    /**
     * Running total of raw ECG samples received since the last start, stop or reset; the beat
     * audio only plays once it exceeds 200.
     */
    private static int ecgDataCount = 0;

    /**
     * 重置插件状态
     */
    public static void resetPluginState() {
        // Clears only the sample counter; the media player is left as it is, so a player created
        // by a start stays allocated until stopECGMeasurement releases it.
        ecgDataCount = 0;
        Log.d("YcUniAppPluginECG", "resetPluginState: 已重置 ECG 计数");
    }

    /**
     * 开始ECG测量
     * @param callback 回调函数
     */
    public static void startECGMeasurement(final UniJSCallback callback){
        
        
        Log.d("YcUniAppPluginECG", "startECGMeasurement");
        // Resets the shared AITools instance before a new live session; getECGFileContentByIndex
        // calls init on the same instance, so running both at once lets one reset the other's
        // state.
        AITools.getInstance().init();
        Context ctx = YcUniAppPluginInit.getContext();
        if (ctx != null) {
            try {
                if (mMediaPlayer != null) mMediaPlayer.release();
                // MediaPlayer.create returns null when the resource cannot be loaded, which leaves
                // mMediaPlayer null and simply disables the beat audio instead of failing the
                // measurement.
                mMediaPlayer = MediaPlayer.create(ctx, R.raw.audio);
                ecgDataCount = 0;
                Log.d("YcUniAppPluginECG", "MediaPlayer initialized successfully");
            } catch (Exception e) {
                Log.e("YcUniAppPluginECG", "Failed to initialize MediaPlayer: " + e.getMessage());
            }
        }
        Log.d("YcUniAppPluginECG", "YCBTClient.appEcgTestStart");
        // Registers two listeners: the first reports the start command's status once, the second
        // receives the continuous stream of samples; both write to the same kept-alive JavaScript
        // callback.
        YCBTClient.appEcgTestStart(
            new BleDataResponse() {
                @Override
                public void onDataResponse(int i, float v, HashMap hashMap) {
                    Log.d("YcUniAppPluginECG", "onDataResponse");
                    // The SDK status is translated by BluetoothPlugin.convertPluginState and sent
                    // under "data", while "code" is always 0 here, so the caller must read "data"
                    // to see whether the start actually succeeded.
                    int convertedCode = BluetoothPlugin.convertPluginState(i);
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("code", 0);
                    resultJson.put("data", convertedCode);
                    Log.d("YcUniAppPluginECG", resultJson.toJSONString());
                    callBack(callback, resultJson, true);
                }
            },
            new BleRealDataResponse() {
                @Override
                public void onRealDataResponse(int dataType, HashMap ecgResultMap) {
                    Log.d("YcUniAppPluginECG", "XXXonRealDataResponse" + dataType + " map:" + ecgResultMap.toString());
                    Boolean stillReceiving = true;
                    //ECG原始数据
                    if ((dataType == 1541) && null != ecgResultMap) {
                        // Raw ECG packet: the unfiltered samples go out as deviceRealECGData and
                        // the filtered waveform as deviceRealECGFilteredData, and the raw sample
                        // count feeds the audio threshold.
                        ArrayList<Float> origin_data = (ArrayList<Float>) ecgResultMap.get("originalData");
                        ArrayList<Float> waveform_data = (ArrayList<Float>) ecgResultMap.get("data");
                        // 累积收集的ECG数据数量
                        if (origin_data != null) {
                            // Counts samples, not packets; for example three packets of 80 samples
                            // give 240, which passes the 200 threshold on the next RR value.
                            ecgDataCount += origin_data.size();
                        }
                        HashMap resultMap = new HashMap();
                        resultMap.put("deviceRealECGData", origin_data);
                        resultMap.put("deviceRealECGFilteredData", waveform_data);
                        JSONObject resultJson = new JSONObject();
                        resultJson.put("code", 0);
                        resultJson.put("data", resultMap);
                        Log.d("YcUniAppPluginECG", resultJson.toJSONString());
                        callBack(callback, resultJson, stillReceiving);
                    } else if ((dataType == 1540) && null != ecgResultMap) {
                        //PPG波形图
                        ArrayList<Float> data = (ArrayList<Float>) ecgResultMap.get("data");
                        // PPG waveform packet: the "data" list is forwarded unchanged as
                        // deviceRealPPGData, with no counting or filtering.
                        HashMap resultMap = new HashMap();
                        resultMap.put("deviceRealPPGData", data);
                        JSONObject resultJson = new JSONObject();
                        resultJson.put("code", 0);
                        resultJson.put("data", resultMap);
                        Log.d("YcUniAppPluginECG", resultJson.toJSONString());
                        callBack(callback, resultJson, stillReceiving);
                    } else if ((dataType == 1539) && null != ecgResultMap) {
                        //实时血压数据
                        int heartValue = (int) ecgResultMap.get("heartValue");
                        // The three readings are cast straight from the map, so each key must be
                        // present and hold an Integer for this branch to proceed.
                        int bloodSBP = (int) ecgResultMap.get("bloodSBP");
                        int bloodDBP = (int) ecgResultMap.get("bloodDBP");
                        //测量中返回的非正常值无需处理
                        if (heartValue > 0 && bloodDBP > 0 && bloodSBP > 0 && bloodSBP > bloodDBP) {
                            // Reached only for plausible readings; for example heart 75, SBP 120,
                            // DBP 80 passes, while SBP 80 with DBP 80 or any zero value is dropped
                            // and nothing is sent for that packet.
                            HashMap BloodPressureMap = new HashMap();
                            BloodPressureMap.put("heartRate", heartValue);
                            BloodPressureMap.put("systolicBloodPressure", bloodSBP);
                            BloodPressureMap.put("diastolicBloodPressure", bloodDBP);
                            // HRV is optional: it is added only when the key exists and lies
                            // strictly between 0 and 150, so a value of 150 is silently omitted
                            // while the rest of the reading is still sent.
                            if (ecgResultMap.containsKey("hrv")){
		                    	int hrv = (int) ecgResultMap.get("hrv");
		                    	if (hrv > 0 && hrv < 150 ) {
		                    		BloodPressureMap.put("hrv",hrv);
		                    	}
                            }
                            HashMap resultMap = new HashMap();
                            resultMap.put("deviceRealBloodPressure", BloodPressureMap);
                            JSONObject resultJson = new JSONObject();
                            resultJson.put("code", 0);
                            resultJson.put("data", resultMap);
                            Log.d("YcUniAppPluginECG", resultJson.toJSONString());
                            callBack(callback, resultJson, true);
                        }

                    }  else if ((dataType == 1777) && null != ecgResultMap) {
                        // RR-interval packet: besides forwarding the value, this is the point
                        // where the beat audio is played once enough raw samples have arrived.
                        float  rr = (float) ecgResultMap.get("data");


                        // 在设备正常返回数据的时候，在这里播放音频
                        if (mMediaPlayer != null && ecgDataCount > 200) {
                            try {
                                
                                // Rewinding before start makes each RR event replay the sound from
                                // its beginning, even if the previous playback has not finished.
                                mMediaPlayer.seekTo(0);
                                mMediaPlayer.start();
                                Log.d("YcUniAppPluginECG", "Playing audio, ecgDataCount: " + ecgDataCount);
                            } catch (Exception e) {
                                Log.e("YcUniAppPluginECG", "Failed to play audio: " + e.getMessage());
                            }
                        }


                        HashMap resultMap = new HashMap();
                        // The RR value is sent as a two-decimal string, so 0.8567 becomes "0.86";
                        // the caller receives text, not a number.
                        resultMap.put("deviceRealECGAlgorithmRR", String.format("%.2f",rr));
                        JSONObject resultJson = new JSONObject();
                        resultJson.put("code", 0);
                        resultJson.put("data", resultMap);
                        Log.d("YcUniAppPluginECG", resultJson.toJSONString());
                        callBack(callback, resultJson, stillReceiving);
                    } else if ((dataType == 1776) && null != ecgResultMap) {
                        // Algorithm HRV packet: the float is truncated by the int cast, so 45.9 is
                        // reported as 45.
                        float  hrv = (float) ecgResultMap.get("data");

                        HashMap resultMap = new HashMap();
                        resultMap.put("deviceRealECGAlgorithmHRV", (int)hrv);
                        JSONObject resultJson = new JSONObject();
                        resultJson.put("code", 0);
                        resultJson.put("data", resultMap);
                        Log.d("YcUniAppPluginECG", resultJson.toJSONString());
                        callBack(callback, resultJson, stillReceiving);
                    }

                }
            }
        );
    }

    /**
     * 停止ECG测量
     * @param callback 回调函数
     */
    public static void stopECGMeasurement(final UniJSCallback callback){
        Log.d("YcUniAppPluginECG", "stopECGMeasurement");
        // The player is stopped only if playing, then released and nulled so a later start creates
        // a fresh one and the RR branch stops playing audio.
        if (mMediaPlayer != null) {
            try {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
                mMediaPlayer = null;
                Log.d("YcUniAppPluginECG", "MediaPlayer released");
            } catch (Exception e) {
                Log.e("YcUniAppPluginECG", "Failed to release MediaPlayer: " + e.getMessage());
            }
        }
        // Resetting the counter here means a following start must again collect more than 200
        // samples before audio resumes.
        ecgDataCount = 0;
        // The end command's reply is sent with keepAlive false, closing this stop callback; the
        // callback given to startECGMeasurement is a different object and is not invoked here.
        YCBTClient.appEcgTestEnd(new  BleDataResponse() {
                @Override
                public void onDataResponse(int i, float v, HashMap hashMap) {
                    Log.d("YcUniAppPluginECG", "appEcgTestEnd-onDataResponse");
                    int convertedCode = BluetoothPlugin.convertPluginState(i);
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("code", 0);
                    resultJson.put("data", convertedCode);
                    Log.d("YcUniAppPluginECG", resultJson.toJSONString());
                    // As with the start reply, "code" is 0 and the translated SDK status is in
                    // "data".
                    callBack(callback, resultJson, false);
                }
            }
                
        );
    }

    /**
     * 获取ECG AI分析结果
     * @param data 数据参数
     * @param callback 回调函数
     */
    public static void getECGResult(final Object data, final UniJSCallback callback){
        Log.d("YcUniAppPluginECG", "getECGResult");
        // Asks AITools for a diagnosis of whatever data it currently holds, so the result reflects
        // the samples fed in since its last init, typically the live session started by
        // startECGMeasurement.
        AITools.getInstance().getAIDiagnosisResult(new BleAIDiagnosisResponse() {
            @Override
            public void onAIDiagnosisResponse(AIDataBean aiDataBean) {
                Log.d("YcUniAppPluginECG", "onAIDiagnosisResponse");
                Boolean stillReceiving = false;
                HashMap resultMap = new HashMap<>();
                // A null diagnosis produces a reply with code 1 and no data field; otherwise code
                // is 0 and "data" holds the diagnosis map.
                if (aiDataBean != null) {
                    short heart = aiDataBean.heart;
                    int qrstype = aiDataBean.qrstype;
                    Boolean is_atrial_fibrillation = aiDataBean.is_atrial_fibrillation;
                    resultMap.put("code", 0);
                    HashMap AIResultMap = new HashMap<>();
                    AIResultMap.put("hearRate", heart);
                    AIResultMap.put("qrsType", qrstype);
                    AIResultMap.put("afflag", is_atrial_fibrillation);
                    HealthNormBean bean = AITools.getInstance().getHealthNorm();
                    // Health-norm values are added only when the bean's flag is not -1 and qrstype
                    // is not 14; otherwise the caller gets just heart rate, QRS type and the
                    // atrial-fibrillation flag.
                    if (bean.flag != -1 && qrstype != 14) {
    
                    
                        float heavyLoad = bean.heavyLoad;
                        float pressure = bean.pressure;
                        float body = bean.body;
                        float hrvNorm = bean.hrvNorm;
                        float sympatheticActivityIndex = bean.sympatheticParasympathetic;
                        int respiratoryRate = bean.respiratoryRate;
                        
    
                        // Each float is sent as a one-decimal string, so a load of 72.46 becomes
                        // "72.5"; respiratoryRate stays an integer.
                        AIResultMap.put("heavyLoad", ""+String.format("%.1f", heavyLoad));
                        AIResultMap.put("pressure", ""+String.format("%.1f", pressure));
                        AIResultMap.put("body", ""+String.format("%.1f", body));
                        AIResultMap.put("hrvNorm", ""+String.format("%.1f", hrvNorm));
                        AIResultMap.put("sympatheticActivityIndex", ""+String.format("%.1f", sympatheticActivityIndex));
                        AIResultMap.put("respiratoryRate", respiratoryRate);
                    }
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("code", 0);
                    resultJson.put("data", AIResultMap);
                    Log.d("YcUniAppPluginECG", resultJson.toJSONString());
                    // One-shot reply: the callback is invoked without keep-alive, so the caller
                    // receives exactly one diagnosis per request.
                    callBack(callback, resultJson, stillReceiving);
                }
                else{
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("code", 1);
                    callBack(callback, resultJson, stillReceiving);
                }
            }
        });
    }

    /**
     * 收集ECG列表
     * @param callback 回调函数
     */
    public static void collectEcgList(final UniJSCallback callback) {
        Log.d("YcUniAppPluginECG", "collectEcgList");
        // The SDK returns the device's list of stored ECG records; each record's metadata is
        // copied into a plain map so the JavaScript side gets an array of objects.
        YCBTClient.collectEcgList(new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                Log.d("YcUniAppPluginECG", "collectEcgList-onDataResponse: " + i);

                
                JSONObject resultJson = new JSONObject();
                Boolean stillReceiving = false;
                // Status 0 means the list was read; any other status is passed straight through as
                // "code", unlike deleteEcgHistoryListData which maps failures to code 1.
                if (i == 0) {
                    // 成功收集ECG数据
                    if (hashMap == null) {
                        // A successful status with no map is treated as failure, with code 1 and
                        // an explanatory message.
                        resultJson.put("code", 1);
                        resultJson.put("message", "resultMap is null");
                        callBack(callback, resultJson, stillReceiving);
                        return;
                    }
                    
                    Gson gson = new Gson();
                    // The map's string form is parsed by Gson into EcgSyncListResponse; a null
                    // result or a missing data list is reported as code 1 rather than an empty
                    // list.
                    EcgSyncListResponse ecgSyncListResponse = gson.fromJson(String.valueOf(hashMap), EcgSyncListResponse.class);
                    if (ecgSyncListResponse == null || ecgSyncListResponse.data == null) {
                        resultJson.put("code", 1);
                        resultJson.put("message", "ecgSyncListResponse or data is null");
                        callBack(callback, resultJson, stillReceiving);
                        return;
                    }
                    
                    java.util.List<EcgSyncListResponse.DataBean> ecgList = ecgSyncListResponse.data;
                    
                    
                    java.util.ArrayList<HashMap> dataList = new java.util.ArrayList<>();
                    // An empty list still succeeds, giving code 0 with an empty "data" array; each
                    // entry keeps the seven collect* fields of its DataBean.
                    for (EcgSyncListResponse.DataBean ecgData : ecgList) {
                        Log.d("YcUniAppPluginECG", "ECG收集数据: " + ecgData.toString());
                        
                        HashMap ecgMap = new HashMap();
                        ecgMap.put("collectDigits", ecgData.collectDigits);
                        ecgMap.put("collectType", ecgData.collectType);
                        ecgMap.put("collectSN", ecgData.collectSN);
                        ecgMap.put("collectTotalLen", ecgData.collectTotalLen);
                        ecgMap.put("collectSendTime", ecgData.collectSendTime);
                        ecgMap.put("collectStartTime", ecgData.collectStartTime);
                        ecgMap.put("collectBlockNum", ecgData.collectBlockNum);
                        dataList.add(ecgMap);
                    }
                    
                    
                    
                    resultJson.put("code", 0);
                    
                    
                    resultJson.put("data", dataList);
                    
                    Log.d("YcUniAppPluginECG", "ECG收集数据: " + dataList.size() + " 条");
                } else {
                    // 收集失败
                    resultJson.put("code", i);
                    // On failure no "data" field is set, only the SDK status as code and a
                    // message.
                    resultJson.put("message", "收集ECG数据失败");
                }
                
                
                Log.d("YcUniAppPluginECG", resultJson.toJSONString());
                callBack(callback, resultJson, stillReceiving);
            }
        });
    }

    /**
     * 根据索引获取ECG文件内容
     * @param index 索引
     * @param callback 回调函数
     */
    public static void getECGFileContentByIndex(int index, final UniJSCallback callback) {
        Log.d("YcUniAppPluginECG", "getECGFileContentByIndex - 直接获取ECG文件内容，索引: " + index);
        
        
        // 直接从设备获取ECG数据
        YCBTClient.collectEcgDataWithIndex(index, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap ecgDataMap) {
                Log.d("YcUniAppPluginECG", "getECGFileContentByIndex - collectEcgDataWithIndex响应: " + i);
                Boolean stillReceiving = false;
                // Only status 0 with a non-null map is processed; anything else falls through to
                // the code 1 "no raw data" reply that echoes the requested index.
                if (ecgDataMap != null && i == 0) {
                    try {
                        // 获取ECG原始数据
                        Object rawDataObj = ecgDataMap.get("data");
                        List<Integer> ecgRawData = null;
                        // Both casts assume the boxed types shown, and dataType is accepted as
                        // either Long or Integer; a different type throws and lands in the catch,
                        // which replies with code 1.
                        Long timestamp = (Long) ecgDataMap.get("timestamp");
                        Integer dataType = ecgDataMap.get("dataType") instanceof Long ?
                            ((Long) ecgDataMap.get("dataType")).intValue() :
                            (Integer) ecgDataMap.get("dataType");

                        // 处理 byte[] 类型数据 - 需要先用 AITools 处理
                        if (rawDataObj instanceof byte[]) {
                            // Byte data is filtered through AITools, which both yields the integer
                            // waveform and loads the samples used by getHeart, getHRV and the
                            // diagnosis below.
                            byte[] rawBytes = (byte[]) rawDataObj;
                            // 重要：在使用AITools处理新数据前，先清除之前的状态
                            AITools.getInstance().init();
                            Log.d("YcUniAppPluginECG", "AITools已初始化，清除之前的状态");
                            
                            // 使用AITools处理原始数据
                            ecgRawData = AITools.getInstance().ecgRealWaveFiltering(rawBytes);
                            // The filtered list replaces the raw bytes in the reply, so ecgRawData
                            // holds processed values, not the device's byte stream.
                            Log.d("YcUniAppPluginECG", "使用AITools处理ECG数据，处理后数据长度: " + ecgRawData.size());
                            
                            Log.d("YcUniAppPluginECG", "AI数据已准备，心率: " + AITools.getInstance().getHeart() + ", HRV: " + AITools.getInstance().getHRV());
                        } else if (rawDataObj instanceof List) {
                            // 如果已经是 List 类型，直接使用
                            // 警告：这可能未经过AITools处理
                            ecgRawData = (List<Integer>) rawDataObj;
                            // A list is forwarded as is without passing through AITools, so the
                            // later heart rate, HRV and diagnosis come from whatever AITools held
                            // before this call.
                            Log.w("YcUniAppPluginECG", "数据已是List格式，但未经AITools处理，AI分析可能不准确");
                        } else if (rawDataObj != null) {
                            Log.w("YcUniAppPluginECG", "ECG数据格式未知: " + rawDataObj.getClass().getName() + ", 值: " + rawDataObj.toString());
                        }


                        // 构建响应数据
                        HashMap responseMap = new HashMap();
                        // index and dataType are always included, even when no usable samples were
                        // found.
                        responseMap.put("index", index);
                        responseMap.put("dataType", dataType);
                        
                        // Statistics are computed only for a non-empty list; for [3, -2, 5] the
                        // reply holds min -2, max 5 and avg 2.0, and an empty or missing list
                        // gives only dataLength 0.
                        if (ecgRawData != null && !ecgRawData.isEmpty()) {
                            // 处理原始ECG数据
                            responseMap.put("ecgRawData", ecgRawData);
                            responseMap.put("dataLength", ecgRawData.size());
                            
                            // 计算一些基本统计信息
                            int min = ecgRawData.stream().min(Integer::compare).orElse(0);
                            int max = ecgRawData.stream().max(Integer::compare).orElse(0);
                            double avg = ecgRawData.stream().mapToInt(Integer::intValue).average().orElse(0.0);
                            
                            responseMap.put("minValue", min);
                            responseMap.put("maxValue", max);
                            responseMap.put("avgValue", avg);
                            
                            Log.d("YcUniAppPluginECG", "ECG数据统计 - 最小值: " + min + ", 最大值: " + max + ", 平均值: " + avg);
                        } else {
                            // No ecgRawData, minValue, maxValue or avgValue keys are set in this
                            // case, so the caller must check dataLength first.
                            responseMap.put("dataLength", 0);
                            Log.w("YcUniAppPluginECG", "ECG原始数据为空");
                        }
                        
                        // 时间戳处理
                        if (timestamp != null) {
                            // The timestamp is taken as epoch milliseconds by Date and formatted
                            // in the device's default time zone, while the raw number is kept
                            // alongside.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            responseMap.put("timestamp", timestamp);
                            responseMap.put("timestampStr", sdf.format(new Date(timestamp)));
                        }
                        
                        // 添加原始数据类型信息
                        responseMap.put("rawDataType", rawDataObj != null ? rawDataObj.getClass().getSimpleName() : "null");
                        // rawDataLength is the byte count before filtering, which can differ from
                        // dataLength, the number of filtered samples.
                        if (rawDataObj != null && rawDataObj instanceof byte[]) {
                            responseMap.put("rawDataLength", ((byte[]) rawDataObj).length);
                        }
                        
                        // 保存补充参数（在异步之前）
                        final HashMap responseMapCopy = responseMap;
                        // Heart rate and HRV are read synchronously now, while AITools still holds
                        // this record's samples, and captured for use inside the asynchronous
                        // diagnosis reply.
                        final int currentHeartRate = AITools.getInstance().getHeart();
                        final int currentHRV = AITools.getInstance().getHRV();
                        
                        // 获取AI分析结果
                        AITools.getInstance().getAIDiagnosisResult(new BleAIDiagnosisResponse() {
                            // The ECG file content and the diagnosis are merged into one reply, so
                            // the caller gets a single callback per index containing both
                            // ecgFileContent and aiResult.
                            @Override
                            public void onAIDiagnosisResponse(AIDataBean aiDataBean) {
                                Log.d("YcUniAppPluginECG", "onAIDiagnosisResponse - 合并AI分析结果");
                                
                                // A null diagnosis still returns code 0 with the file content and
                                // aiResult set to null, plus a message, so missing AI output is
                                // not treated as an error.
                                if (aiDataBean != null) {
                                    // 构建AI分析结果
                                    short heart = aiDataBean.heart;
                                    int qrstype = aiDataBean.qrstype;
                                    Boolean is_atrial_fibrillation = aiDataBean.is_atrial_fibrillation;
                                    
                                    HashMap aiResultMap = new HashMap();
                                    aiResultMap.put("hearRate", heart);
                                    aiResultMap.put("qrsType", qrstype);
                                    aiResultMap.put("afflag", is_atrial_fibrillation);
                                    
                                    Log.d("YcUniAppPluginECG", "AI分析结果 - 心率: " + heart + ", QRS类型: " + qrstype + ", 房颤: " + is_atrial_fibrillation);
                                    
                                    // 获取健康指标
                                    HealthNormBean bean = AITools.getInstance().getHealthNorm();
                                    if (bean.flag != -1 && qrstype != 14) {
                                        // Under the same flag and qrstype conditions as
                                        // getECGResult, this reply also carries the captured HRV
                                        // as "hrv" and heart rate as "hear", next to the
                                        // one-decimal health-norm strings.
                                        float heavyLoad = bean.heavyLoad;
                                        float pressure = bean.pressure;
                                        float body = bean.body;
                                        float hrvNorm = bean.hrvNorm;
                                        float sympatheticActivityIndex = bean.sympatheticParasympathetic;
                                        int respiratoryRate = bean.respiratoryRate;
                                        
                                        // 将补充参数添加到AI结果中
                                        aiResultMap.put("hrv", currentHRV);
                                        aiResultMap.put("hear", currentHeartRate);
                                        aiResultMap.put("heavyLoad", ""+String.format("%.1f", heavyLoad));
                                        aiResultMap.put("pressure", ""+String.format("%.1f", pressure));
                                        aiResultMap.put("body", ""+String.format("%.1f", body));
                                        aiResultMap.put("hrvNorm", ""+String.format("%.1f", hrvNorm));
                                        aiResultMap.put("sympatheticActivityIndex", ""+String.format("%.1f", sympatheticActivityIndex));
                                        aiResultMap.put("respiratoryRate", respiratoryRate);
                                        
                                        Log.d("YcUniAppPluginECG", "健康指标 - 负荷: " + heavyLoad + ", 压力: " + pressure + ", 身体: " + body);
                                    }
                                    
                                    Log.d("YcUniAppPluginECG", "AI分析结果已准备");
                                    
                                    // 构建完整的返回数据
                                    HashMap finalResultMap = new HashMap();
                                    // responseMapCopy refers to the same map built above, not a
                                    // separate copy, so any change to it before serialization
                                    // would show up here.
                                    finalResultMap.put("ecgFileContent", responseMapCopy);
                                    finalResultMap.put("aiResult", aiResultMap);
                                    
                                    JSONObject resultJson = new JSONObject();
                                    resultJson.put("code", 0);
                                    resultJson.put("data", finalResultMap);
                                    
                                    Log.d("YcUniAppPluginECG", "ECG文件内容获取成功，包含AI分析结果");
                                    Log.d("YcUniAppPluginECG", resultJson.toJSONString());
                                    
                                    callBack(callback, resultJson, false);
                                } else {
                                    // AI分析结果为空，仍返回ECG文件内容
                                    HashMap finalResultMap = new HashMap();
                                    finalResultMap.put("ecgFileContent", responseMapCopy);
                                    // Keeps the same "ecgFileContent" and "aiResult" keys as the
                                    // success path so the caller can read both shapes the same
                                    // way.
                                    finalResultMap.put("aiResult", null);
                                    
                                    JSONObject resultJson = new JSONObject();
                                    resultJson.put("code", 0);
                                    resultJson.put("message", "AI分析结果为空，但ECG文件内容获取成功");
                                    resultJson.put("data", finalResultMap);
                                    
                                    Log.w("YcUniAppPluginECG", "AI分析结果为空，仅返回ECG文件内容");
                                    Log.d("YcUniAppPluginECG", resultJson.toJSONString());
                                    
                                    callBack(callback, resultJson, false);
                                }
                            }
                        });
                        
                    } catch (Exception e) {
                        // Any exception during parsing, filtering or building the reply ends here
                        // with code 1 and a fixed event name the caller can match on.
                        Log.e("YcUniAppPluginECG", "解析ECG原始数据异常: " + e.getMessage(), e);
                        
                        JSONObject resultJson = new JSONObject();
                        resultJson.put("code", 1);
                        resultJson.put("message", "解析ECG原始数据异常: " + e.getMessage());
                        resultJson.put("event", "get_ecg_file_content_parse_error");
                        callBack(callback, resultJson, stillReceiving);
                    }
                } else {
                    // 如果没有获取到数据，返回错误信息
                    JSONObject resultJson = new JSONObject();
                    // The event name and the echoed index let the caller tell a missing record
                    // apart from a parse failure, which uses a different event.
                    resultJson.put("code", 1);
                    resultJson.put("message", "未找到指定索引的ECG原始数据");
                    resultJson.put("event", "get_ecg_file_content_no_raw_data");
                    resultJson.put("index", index);
                    
                    Log.w("YcUniAppPluginECG", "未找到索引 " + index + " 的ECG原始数据");
                    callBack(callback, resultJson, stillReceiving);
                }
            }
        });
    }

    /**
     * 删除ECG历史列表数据
     * @param timeStamp 时间戳
     * @param callback 回调函数
     */
    public static void deleteEcgHistoryListData(long timeStamp, final UniJSCallback callback) {
        Log.d("YcUniAppPluginECG", "deleteEcgHistoryListData - 删除ECG历史数据，时间戳: " + timeStamp);
        
        // The same timestamp is passed to the SDK and echoed back on success so the caller can
        // remove the matching entry from its own list.
        int type = 0; // 0表示ECG数据
        
        // 调用SDK删除历史数据
        com.yucheng.ycbtsdk.YCBTClient.deleteHistoryListData(type, timeStamp, new BleDataResponse() {
            @Override
            public void onDataResponse(int code, float v, HashMap hashMap) {
                Log.d("YcUniAppPluginECG", "deleteEcgHistoryListData-onDataResponse: " + code);
                
                JSONObject resultJson = new JSONObject();
                
                // Only SDK status 0 counts as success; any other status is reported as code 1 with
                // the original value kept in errorCode and embedded in the message.
                if (code == 0) {
                    // 删除成功
                    resultJson.put("code", 0);
                    resultJson.put("message", "删除ECG历史数据成功");
                    
                    // 添加删除信息
                    HashMap dataMap = new HashMap<>();
                    dataMap.put("timestamp", timeStamp);
                    resultJson.put("data", dataMap);
                    
                    Log.d("YcUniAppPluginECG", "ECG历史数据删除成功，时间戳: " + timeStamp);
                } else {
                    // 删除失败
                    resultJson.put("code", 1);
                    // The event string is fixed, so callers can branch on it instead of parsing
                    // the message text.
                    resultJson.put("message", "删除ECG历史数据失败，错误码: " + code);
                    resultJson.put("event", "delete_ecg_error");
                    resultJson.put("errorCode", code);
                    
                    Log.w("YcUniAppPluginECG", "ECG历史数据删除失败，错误码: " + code);
                }
                
                // Deletion always replies exactly once without keep-alive.
                callBack(callback, resultJson, false);
            }
        });
    }



    // 辅助方法
    private static void callBack(UniJSCallback callback, JSONObject result, Boolean keepAlive) {
        // A null callback silently drops the result, so every public method can be called without
        // a listener.
        if (callback != null) {
            // Keep-alive leaves the JavaScript callback registered for further invocations, as
            // live measurement needs; plain invoke delivers one result and releases it.
            if (keepAlive) {
                callback.invokeAndKeepAlive(result);
            } else {
                callback.invoke(result);
            }
        }
    }

    /**
     * Gson target for the record list in collectEcgList; only the entries in data are forwarded,
     * and the top-level code and collectType are read but not sent.
     */
    public static class EcgSyncListResponse {
        public int code;
        public int collectType;
        public List<DataBean> data;

        /**
         * One stored record's metadata; the seven fields are copied one to one into the map sent
         * to the caller, with the two time fields as long values.
         */
        public class DataBean {
            public int collectDigits;
            public int collectType;
            public int collectSN;
            public int collectTotalLen;
            public long collectSendTime;
            public long collectStartTime;
            public int collectBlockNum;

            
        }
    }
}
