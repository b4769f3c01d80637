/*
 * Turns uni-app plugin requests for device health history into YCBTClient SDK calls, and reshapes
 * the SDK's asynchronous replies into JSON objects for the JavaScript side. queryDeviceHealthData
 * uses type to pick one of eight record kinds and passes the matching number to healthHistoryData.
 * In the response callback it copies each record map into a new map with renamed keys and
 * timestamps divided by 1000, and joins paired integer and fraction fields into decimal strings.
 * deleteDeviceHealthData maps the same eight type values to deleteHealthHistoryData calls and
 * reports only the converted status. The class has no fields, so requests share no state, and both
 * methods reply through callBack.
 */
package com.android.bluetooth.ycSdkPlugin;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.yucheng.ycbtsdk.YCBTClient;
import com.yucheng.ycbtsdk.response.BleDataResponse;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static helpers only, so callers use the class name without making an instance; nothing here
 * keeps data between one request and the next.
 */
public class YcUniAppPluginHealthData {

    /**
     * Starts an asynchronous history read and returns at once; the reply reaches callback later
     * from the BleDataResponse. type must be 0 to 7: any other value matches no case, so no SDK
     * call is made and callback is never invoked.
     */
    public static void queryDeviceHealthData(int type , final UniJSCallback callback){
        Log.d("YcUniAppPluginHealthData", "queryDeviceHealthData");
        // Each case passes a different fixed number to healthHistoryData and reads different keys
        // from the records, so the key names in a case must match the records that its number
        // returns.
        switch (type){
            // Type 0 reads sport start and end times, steps, distance and calories from each
            // record.
            case 0:
                // Every query handler follows the same pattern. It passes the status through
                // BluetoothPlugin.convertPluginState and replies with that as code. It builds the
                // list only when the status is 0 and the map is non-null, so a failure (code 1 or
                // 2) comes with an empty list.
                YCBTClient.healthHistoryData(1282,new BleDataResponse() {

                    // i is the SDK status and hashMap holds the records under "data". v is not
                    // read in any handler here.
                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        int state = BluetoothPlugin.convertPluginState(i);
                        ArrayList<HashMap<Object,Object>> resultList = new ArrayList<>();
                        if (i == 0 && hashMap!=null){
                            // Any missing key, null value or value of an unexpected boxed type
                            // throws inside this try. The catch then keeps only the entries added
                            // before the bad record, and the reply still carries the status code.
                            try {
                                // If "data" is absent, dataList is null and the size call below
                                // throws, which the catch turns into an empty list.
                                ArrayList dataList = (ArrayList) hashMap.get("data");
                                for (int j=0;j<dataList.size();j++){
                                    HashMap data = (HashMap)dataList.get(j);
                                    // The cast binds before the division, so the Object is unboxed
                                    // as a Long and then divided by 1000 with truncation:
                                    // 1700000000999 becomes 1700000000. An Integer stored here
                                    // would throw ClassCastException instead.
                                    long startTimeStamp = (long) data.get("sportStartTime")/1000;
                                    long endTimeStamp = (long) data.get("sportEndTime")/1000;
                                    // These casts unbox Integer values; a Long stored under any of
                                    // these keys throws and ends the loop through the catch.
                                    int step = (int) data.get("sportStep");
                                    int distance = (int) data.get("sportDistance");
                                    int calories = (int) data.get("sportCalorie");

                                    HashMap<Object,Object> map = new HashMap<>();
                                    map.put("startTimeStamp",startTimeStamp);
                                    map.put("endTimeStamp",endTimeStamp);
                                    map.put("step",step);
                                    map.put("distance",distance);
                                    map.put("calories",calories);
                                    // Records are appended in the SDK's list order, so the
                                    // JavaScript side sees them in the same order the device
                                    // returned them.
                                    resultList.add(map);
                                }
                            }catch (Exception e){
                                // The exception is only printed; the caller cannot tell a partial
                                // list from a complete one except by comparing counts.
                                e.printStackTrace();
                            }
                        }
                        // The reply always has the same two keys, code and data, whether or not
                        // parsing succeeded, so the JavaScript side can read both without
                        // checking.
                        JSONObject returnObj = new JSONObject();
                        returnObj.put("code",state);
                        returnObj.put("data",resultList);
                        // Passing false makes callBack use invoke, so this request gets exactly
                        // one reply.
                        callBack(callback,returnObj,false);
                    }
                });
                break;
            case 1:
                // Type 1 reads sleep records, each carrying a nested list of sleep segments that
                // is converted into its own list.
                YCBTClient.healthHistoryData(1284,new BleDataResponse() {
                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        int state = BluetoothPlugin.convertPluginState(i);
                        ArrayList<HashMap<Object,Object>> resultList = new ArrayList<>();
                        if (i == 0 && hashMap!=null){
                            try {
                                ArrayList dataList = (ArrayList) hashMap.get("data");
                                for (int j=0;j<dataList.size();j++){
                                    HashMap data = (HashMap)dataList.get(j);
                                    // Record start and end times are truncated to whole seconds,
                                    // like in every other case.
                                    long startTimeStamp = (long) data.get("startTime")/1000;
                                    long endTimeStamp = (long) data.get("endTime")/1000;
                                    // Only the low 16 bits of deepSleepCount are tested: 0xFFFF or
                                    // 0x1FFFF give true, while 3 or 0xFFFE give false. The count
                                    // itself is not put in the output.
                                    boolean isNewSleepProtocol = ((int) data.get("deepSleepCount") & 0xFFFF) == 0xFFFF;
                                    // The three totals are copied unchanged; the unit comments on
                                    // the map lines below label them as seconds.
                                    int deepSleepSeconds = (int) data.get("deepSleepTotal");
                                    int lightSleepSeconds = (int) data.get("lightSleepTotal");
                                    int remSleepSeconds = (int) data.get("rapidEyeMovementTotal");
                                    // A null "sleepData" makes details.size() throw, which drops
                                    // this record and every record after it through the catch.
                                    ArrayList details = (ArrayList) data.get("sleepData");
                                    ArrayList<HashMap<Object,Object>> detailsResultList = new ArrayList<>();
                                    // Each segment keeps its position, so detail[k] in the output
                                    // matches sleepData[k] in the SDK record.
                                    for (int k=0;k<details.size();k++){
                                        HashMap details_k = (HashMap)details.get(k);
                                        HashMap<Object,Object> details_k_map = new HashMap<>();
                                        // Segment start is cast and divided the same way as the
                                        // record times: 1700000360000 becomes 1700000360.
                                        long detail_start_time = (long)details_k.get("sleepStartTime")/1000;
                                        // sleepLen goes out unchanged under the key duration, with
                                        // no conversion.
                                        int sleepLen = (int) details_k.get("sleepLen");
                                        int sleepType = (int) details_k.get("sleepType");
                                        details_k_map.put("startTimeStamp",detail_start_time);
                                        details_k_map.put("duration",sleepLen);
                                        details_k_map.put("sleepType",sleepType);
                                        detailsResultList.add(details_k_map);
                                    }

                                    HashMap<Object,Object> map = new HashMap<>();
                                    map.put("startTimeStamp",startTimeStamp);//单位为S
                                    map.put("endTimeStamp",endTimeStamp);
                                    map.put("isNewSleepProtocol",isNewSleepProtocol);
                                    map.put("deepSleepSeconds",deepSleepSeconds);//单位为S
                                    map.put("lightSleepSeconds",lightSleepSeconds);//单位为S
                                    map.put("remSleepSeconds",remSleepSeconds);//单位为S
                                    // The nested list is stored as a value inside the map, so the
                                    // JSON reply carries it as an array inside each sleep entry.
                                    map.put("detail",detailsResultList);
                                    resultList.add(map);
                                }

                            }catch (Exception e){
                                // A failure inside the nested loop also lands here, so one bad
                                // segment drops its whole record and all records after it.
                                e.printStackTrace();
                            }
                        }
                        JSONObject returnObj = new JSONObject();
                        returnObj.put("code",state);
                        returnObj.put("data",resultList);
                        // Only this case logs the full reply before sending it.
                        Log.d("YcUniAppPluginHealthData",returnObj.toString());
                        callBack(callback,returnObj,false);
                    }
                });
                break;
            case 2:
                // Type 2 reads one timestamp and one heart rate value per record.
                YCBTClient.healthHistoryData(1286,new BleDataResponse() {

                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        int state = BluetoothPlugin.convertPluginState(i);
                        ArrayList<HashMap<Object,Object>> resultList = new ArrayList<>();
                        if (i == 0 && hashMap!=null){
                            try {
                                ArrayList dataList = (ArrayList) hashMap.get("data");
                                for (int j=0;j<dataList.size();j++){
                                    HashMap data = (HashMap)dataList.get(j);
                                    // Truncated to seconds like the other timestamps; heartValue
                                    // must be an Integer for the cast on the next line.
                                    long startTimeStamp = (long) data.get("heartStartTime")/1000;
                                    int heartRate = (int) data.get("heartValue");
                                    HashMap<Object,Object> map = new HashMap<>();
                                    map.put("startTimeStamp",startTimeStamp);
                                    map.put("heartRate",heartRate);
                                    resultList.add(map);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        JSONObject returnObj = new JSONObject();
                        returnObj.put("code",state);
                        returnObj.put("data",resultList);
                        callBack(callback,returnObj,false);
                    }
                });
                break;
            case 3:
                // Type 3 reads blood pressure records: start time, systolic and diastolic values
                // and the isInflated field.
                YCBTClient.healthHistoryData(1288,new BleDataResponse() {

                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        int state = BluetoothPlugin.convertPluginState(i);
                        ArrayList<HashMap<Object,Object>> resultList = new ArrayList<>();
                        if (i == 0 && hashMap!=null){
                            try {
                                ArrayList dataList = (ArrayList) hashMap.get("data");
                                for (int j=0;j<dataList.size();j++){
                                    HashMap data = (HashMap)dataList.get(j);
                                    long startTimeStamp = (long) data.get("bloodStartTime")/1000;
                                    int systolicBloodPressure = (int) data.get("bloodSBP");
                                    int diastolicBloodPressure = (int) data.get("bloodDBP");
                                    // isInflated is copied unchanged under the key mode; the
                                    // comment on the put line gives the meaning of its two values.
                                    int mode = (int) data.get("isInflated");
                                    HashMap<Object,Object> map = new HashMap<>();
                                    map.put("startTimeStamp",startTimeStamp);
                                    map.put("systolicBloodPressure",systolicBloodPressure);
                                    map.put("diastolicBloodPressure",diastolicBloodPressure);
                                    map.put("mode",mode);//1:气袋类型 0:非气袋类型
                                    resultList.add(map);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        JSONObject returnObj = new JSONObject();
                        returnObj.put("code",state);
                        returnObj.put("data",resultList);
                        callBack(callback,returnObj,false);
                    }
                });
                break;
            case 4:
                // Type 4 reads combined records in which one timestamp carries many measurements
                // at once.
                YCBTClient.healthHistoryData(1289,new BleDataResponse() {

                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        int state = BluetoothPlugin.convertPluginState(i);
                        ArrayList<HashMap<Object,Object>> resultList = new ArrayList<>();
                        if (i == 0 && hashMap!=null){
                            try {
                                ArrayList dataList = (ArrayList) hashMap.get("data");
                                for (int j=0;j<dataList.size();j++){
                                    HashMap data = (HashMap)dataList.get(j);
                                    // This case has no end time; only startTimeStamp is put in the
                                    // output map.
                                    long startTimeStamp = (long) data.get("startTime")/1000;
                                    int step = (int) data.get("stepValue");
                                    int heartRate = (int) data.get("heartValue");
                                    int systolicBloodPressure = (int) data.get("SBPValue");
                                    int diastolicBloodPressure = (int) data.get("DBPValue");
                                    // OOValue goes out under the key bloodOxygen; the values read
                                    // here pass through as plain integers.
                                    int bloodOxygen = (int) data.get("OOValue");
                                    int respirationRate = (int) data.get("respiratoryRateValue");
                                    int hrv = (int) data.get("hrvValue");
                                    int cvrr = (int) data.get("cvrrValue");
                                    // Temperature is built as text from two integers with no zero
                                    // padding: 36 and 5 give "36.5", and 36 and 0 give "36.0".
                                    String tempIntValue = String.valueOf((int) data.get("tempIntValue"));
                                    String tempFloatValue = String.valueOf((int) data.get("tempFloatValue"));
                                    String temperature = tempIntValue+"."+tempFloatValue;
                                    // Body fat uses the same joining as temperature: 22 and 3 give
                                    // "22.3".
                                    String bodyFatIntValue = String.valueOf((int) data.get("bodyFatIntValue"));
                                    String bodyFatFloatValue = String.valueOf((int) data.get("bodyFatFloatValue"));
                                    String fat = bodyFatIntValue+"."+bodyFatFloatValue;
                                    // Blood glucose comes from a single integer split at its last
                                    // decimal digit: 56 gives "5" and "6", so "5.6"; 7 gives
                                    // "0.7".
                                    int bloodSugarValue = (int) data.get("bloodSugarValue");
                                    String bloodGlucoseInt = String.valueOf(bloodSugarValue/10);
                                    String bloodGlucoseFloat = String.valueOf(bloodSugarValue%10);
                                    String bloodGlucose = bloodGlucoseInt+"."+bloodGlucoseFloat;


                                    // Temperature, fat and bloodGlucose go out as strings, while
                                    // the other measurements go out as numbers.
                                    HashMap<Object,Object> map = new HashMap<>();
                                    map.put("startTimeStamp",startTimeStamp);
                                    map.put("step",step);
                                    map.put("heartRate",heartRate);
                                    map.put("systolicBloodPressure",systolicBloodPressure);
                                    map.put("diastolicBloodPressure",diastolicBloodPressure);
                                    map.put("bloodOxygen",bloodOxygen);
                                    map.put("respirationRate",respirationRate);
                                    map.put("hrv",hrv);
                                    map.put("cvrr",cvrr);
                                    map.put("temperature",temperature);
                                    map.put("fat",fat);
                                    map.put("bloodGlucose",bloodGlucose);
                                    resultList.add(map);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        JSONObject returnObj = new JSONObject();
                        returnObj.put("code",state);
                        returnObj.put("data",resultList);
                        callBack(callback,returnObj,false);
                    }
                });
                break;
            case 5:
                // Type 5 reads blood chemistry records, each with a mode value and an integer and
                // fraction pair for most measurements.
                YCBTClient.healthHistoryData(1327,new BleDataResponse() {

                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        int state = BluetoothPlugin.convertPluginState(i);
                        ArrayList<HashMap<Object,Object>> resultList = new ArrayList<>();
                        if (i == 0 && hashMap!=null){
                            try {
                                ArrayList dataList = (ArrayList) hashMap.get("data");
                                for (int j=0;j<dataList.size();j++){
                                    HashMap data = (HashMap)dataList.get(j);

                                    // This record kind stores its timestamp under "time" rather
                                    // than a startTime key.
                                    long startTimeStamp = (long) data.get("time")/1000;
                                    int model = (int) data.get("bloodSugarModel");
                                    int bloodSugarInteger = (int) data.get("bloodSugarInteger");
                                    int bloodSugarFloat = (int) data.get("bloodSugarFloat");
                                    // Blood sugar joins its parts without padding: 6 and 5 give
                                    // "6.5".
                                    String bloodSugar = String.valueOf(bloodSugarInteger)
                                        +"."+String.valueOf(bloodSugarFloat);
                                    int uricAcidModel = (int) data.get("uricAcidModel");
                                    // Uric acid is a single integer and goes out as a number,
                                    // unlike the joined string values around it.
                                    int uricAcid = (int) data.get("uricAcid");
                                    int bloodKetoneModel = (int) data.get("bloodKetoneModel");
                                    int bloodKetoneInteger = (int) data.get("bloodKetoneInteger");
                                    int bloodKetoneFloat = (int) data.get("bloodKetoneFloat");
                                    // Blood ketone uses the same unpadded joining: 0 and 3 give
                                    // "0.3".
                                    String bloodKetone = String.valueOf(bloodKetoneInteger) +"."+String.valueOf(bloodKetoneFloat);

                                    int bloodFatModel = (int) data.get("bloodFatModel");

                                    int cholesterolInteger = (int) data.get("cholesterolInteger");
                                    int cholesterolFloat = (int) data.get("cholesterolFloat");

                                    // The cholesterol fraction is padded to two digits: 4 and 5
                                    // give "4.05", 4 and 23 give "4.23". A value of 100 or more is
                                    // used as it is, so 4 and 123 give "4.123".
                                    String cholesterolFloat2 = "";
                                    if (cholesterolFloat>=10){
                                        cholesterolFloat2 = String.valueOf(cholesterolFloat);
                                    }else {
                                        cholesterolFloat2 = "0"+ cholesterolFloat;
                                    }

                                    String cholesterol = String.valueOf(cholesterolInteger)
                                        +"."+cholesterolFloat2;
                                    int hdlCholesterolInteger = (int) data.get("highLipoproteinCholesterolInteger");
                                    int hdlCholesterolFloat = (int) data.get("highLipoproteinCholesterolFloat");

                                    // Same two-digit padding as total cholesterol: 1 and 2 give
                                    // "1.02".
                                    String hdlCholesterolFloat2 = "";
                                    if (hdlCholesterolFloat>=10){
                                        hdlCholesterolFloat2 = String.valueOf(hdlCholesterolFloat);
                                    }else {
                                        hdlCholesterolFloat2 = "0"+ hdlCholesterolFloat;
                                    }

                                    String hdlCholesterol = String.valueOf(hdlCholesterolInteger)
                                        +"."+hdlCholesterolFloat2;

                                    int ldlCholesterolInteger = (int) data.get("lowLipoproteinCholesterolInteger");
                                    int ldlCholesterolFloat = (int) data.get("lowLipoproteinCholesterolFloat");

                                    // Same two-digit padding: 2 and 60 give "2.60".
                                    String ldlCholesterolFloat2 = "";
                                    if (ldlCholesterolFloat>=10){
                                        ldlCholesterolFloat2 = String.valueOf(ldlCholesterolFloat);
                                    }else {
                                        ldlCholesterolFloat2 = "0"+ ldlCholesterolFloat;
                                    }

                                    String ldlCholesterol = String.valueOf(ldlCholesterolInteger)
                                        +"."+ldlCholesterolFloat2;
                                    int triglyceridesInteger = (int) data.get("triglycerideCholesterolInteger");
                                    int triglyceridesFloat = (int) data.get("triglycerideCholesterolFloat");

                                    // Same two-digit padding: 1 and 7 give "1.07".
                                    String triglyceridesFloat2 = "";
                                    if (triglyceridesFloat>=10){
                                        triglyceridesFloat2 = String.valueOf(triglyceridesFloat);
                                    }else {
                                        triglyceridesFloat2 = "0"+ triglyceridesFloat;
                                    }

                                    String triglycerides = String.valueOf(triglyceridesInteger)
                                        +"."+triglyceridesFloat2;

                                    // The output renames the SDK keys: bloodSugar becomes
                                    // bloodGlucose and each Model becomes Mode. The JavaScript
                                    // side reads these new names.
                                    HashMap<Object,Object> map = new HashMap<>();
                                    map.put("startTimeStamp",startTimeStamp);//单位为S
                                    map.put("bloodGlucoseMode",model);
                                    map.put("bloodGlucose",bloodSugar);
                                    map.put("uricAcidMode",uricAcidModel);
                                    map.put("uricAcid",uricAcid);
                                    map.put("bloodKetoneMode",bloodKetoneModel);
                                    map.put("bloodKetone",bloodKetone);
                                    map.put("bloodFatMode",bloodFatModel);
                                    map.put("totalCholesterol",cholesterol);
                                    map.put("hdlCholesterol",hdlCholesterol);
                                    map.put("ldlCholesterol",ldlCholesterol);
                                    map.put("triglycerides",triglycerides);
                                    resultList.add(map);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        JSONObject returnObj = new JSONObject();
                        returnObj.put("code",state);
                        returnObj.put("data",resultList);
                        callBack(callback,returnObj,false);
                    }
                });
                break;
            case 6:
                // Type 6 reads sport session records with start method, duration, mode, totals and
                // heart rate range.
                YCBTClient.healthHistoryData(1325,new BleDataResponse() {

                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        int state = BluetoothPlugin.convertPluginState(i);
                        ArrayList<HashMap<Object,Object>> resultList = new ArrayList<>();
                        if (i == 0 && hashMap!=null){
                            try {
                                ArrayList dataList = (ArrayList) hashMap.get("data");
                                for (int j=0;j<dataList.size();j++){
                                    HashMap data = (HashMap)dataList.get(j);
                                    long startTimeStamp = (long) data.get("startTime")/1000;
                                    long endTimeStamp = (long) data.get("endTime")/1000;
                                    // startMethod goes out under the key flag without any change.
                                    int flag = (int) data.get("startMethod");
                                    // sportTime and sportSteps are cast to long, so the SDK must
                                    // store them as Long; the other counts here must be Integer.
                                    long sportTime = (long) data.get("sportTime");//运动持续时间
                                    int sportType = (int) data.get("sportMode");//运动类型
                                    long step = (long) data.get("sportSteps");
                                    int distance = (int) data.get("sportDistances");
                                    int calories = (int) data.get("sportCalories");
                                    int heartRate = (int) data.get("sportHeartRate");
                                    int minimumHeartRate = (int) data.get("minHeartRate");
                                    int maximumHeartRate = (int) data.get("maxHeartRate");

                                    HashMap<Object,Object> map = new HashMap<>();
                                    map.put("startTimeStamp",startTimeStamp);
                                    map.put("endTimeStamp",endTimeStamp);
                                    map.put("step",step);
                                    map.put("distance",distance);
                                    map.put("calories",calories);
                                    map.put("heartRate",heartRate);
                                    map.put("minimumHeartRate",minimumHeartRate);
                                    map.put("maximumHeartRate",maximumHeartRate);
                                    // sportTime is not divided by 1000, unlike the two timestamps,
                                    // so it keeps whatever unit the SDK gives it.
                                    map.put("flag",flag);
                                    map.put("sportTime",sportTime);
                                    map.put("sportType",sportType);
                                    resultList.add(map);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        JSONObject returnObj = new JSONObject();
                        returnObj.put("code",state);
                        returnObj.put("data",resultList);
                        callBack(callback,returnObj,false);
                    }
                });
                break;
            case 7:
                // Type 7 reads records holding several index values, most as integer and fraction
                // pairs.
                YCBTClient.healthHistoryData(1331,new BleDataResponse() {

                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        int state = BluetoothPlugin.convertPluginState(i);
                        ArrayList<HashMap<Object,Object>> resultList = new ArrayList<>();
                        if (i == 0 && hashMap!=null){
                            try {
                                ArrayList dataList = (ArrayList) hashMap.get("data");
                                for (int j=0;j<dataList.size();j++){
                                    HashMap data = (HashMap)dataList.get(j);
                                    // Both timestamps read the same "time" key, so in each output
                                    // entry endTimeStamp equals startTimeStamp.
                                    long startTimeStamp = (long) data.get("time")/1000;
                                    long endTimeStamp = (long) data.get("time")/1000;

                                    int loadIndexInteger = (int) data.get("loadIndexInteger");
                                    int loadIndexFloat = (int) data.get("loadIndexFloat");
                                    // Index strings are joined without padding: 3 and 5 give
                                    // "3.5", and 3 and 50 give "3.50".
                                    String loadIndex = String.valueOf(
                                        loadIndexInteger)+"."+String.valueOf(loadIndexFloat);

                                    int hrvIndexInteger = (int) data.get("hrvInteger");
                                    int hrvIndexFloat = (int) data.get("hrvFloat");
                                    String hrvIndex = String.valueOf(
                                        hrvIndexInteger)+"."+String.valueOf(hrvIndexFloat);

                                    int bodyIndexInteger = (int) data.get("bodyInteger");
                                    int bodyIndexFloat = (int) data.get("bodyFloat");
                                    String bodyIndex = String.valueOf(
                                        bodyIndexInteger)+"."+String.valueOf(bodyIndexFloat);

                                    int sympatheticActivityIndexInteger = (int) data.get("sympatheticInteger");
                                    int sympatheticActivityIndexFloat = (int) data.get("sympatheticFloat");
                                    String sympatheticActivityIndex = String.valueOf(
                                        sympatheticActivityIndexInteger)+"."+
                                        String.valueOf(sympatheticActivityIndexFloat);

                                    // sdn is a single integer and goes out as a number under
                                    // sdnHRV.
                                    int sdnHRV = (int) data.get("sdn");

                                    int pressureIndexInteger = (int) data.get("pressureInteger");
                                    int pressureIndexFloat = (int) data.get("pressureFloat");
                                    String pressureIndex = String.valueOf(pressureIndexInteger)+"."+
                                        String.valueOf(pressureIndexFloat);

                                    // maximalOxygenIntake goes out as an integer under vo2max,
                                    // with no fraction part.
                                    int vo2max = (int) data.get("maximalOxygenIntake");

                                    HashMap<Object,Object> map = new HashMap<>();
                                    map.put("startTimeStamp",startTimeStamp);
                                    map.put("endTimeStamp",endTimeStamp);
                                    map.put("loadIndex",loadIndex);
                                    map.put("hrvIndex",hrvIndex);
                                    map.put("bodyIndex",bodyIndex);
                                    map.put("sympatheticActivityIndex",sympatheticActivityIndex);
                                    map.put("sdnHRV",sdnHRV);
                                    map.put("pressureIndex",pressureIndex);
                                    map.put("vo2max",vo2max);
                                    resultList.add(map);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        JSONObject returnObj = new JSONObject();
                        returnObj.put("code",state);
                        returnObj.put("data",resultList);
                        callBack(callback,returnObj,false);
                    }
                });
                break;
        }
    }

    /**
     * Starts an asynchronous delete of one record kind on the device. Type values 0 to 7 follow
     * the same order as in queryDeviceHealthData; any other value sends nothing and never invokes
     * callback.
     */
    public static void deleteDeviceHealthData(int type , final UniJSCallback callback){
        Log.d("YcUniAppPluginHealthData", "deleteDeviceHealthData");
        switch (type){
            case 0:
                // Every delete handler replies in the same form: code is always 0, and the
                // converted SDK status goes in data. A caller has to read data, not code, to see
                // whether the delete worked.
                YCBTClient.deleteHealthHistoryData(1344,new BleDataResponse() {

                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        // No list is built, so hashMap is ignored and a null map is harmless here.
                        JSONObject returnObj = new JSONObject();
                        returnObj.put("code",0);
                        returnObj.put("data",BluetoothPlugin.convertPluginState(i));
                        callBack(callback,returnObj,false);
                    }
                });
                break;
            case 1:
                // Same reply form as type 0; only the number passed to the SDK differs.
                YCBTClient.deleteHealthHistoryData(1345,new BleDataResponse() {

                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        JSONObject returnObj = new JSONObject();
                        returnObj.put("code",0);
                        returnObj.put("data",BluetoothPlugin.convertPluginState(i));
                        callBack(callback,returnObj,false);
                    }
                });
                break;
            case 2:
                // Same reply form; this case also uses a fixed number chosen for this type.
                YCBTClient.deleteHealthHistoryData(1346,new BleDataResponse() {

                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        JSONObject returnObj = new JSONObject();
                        returnObj.put("code",0);
                        returnObj.put("data",BluetoothPlugin.convertPluginState(i));
                        callBack(callback,returnObj,false);
                    }
                });
                break;
            case 3:
                // Same reply form as the other delete cases.
                YCBTClient.deleteHealthHistoryData(1347,new BleDataResponse() {

                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        JSONObject returnObj = new JSONObject();
                        returnObj.put("code",0);
                        returnObj.put("data",BluetoothPlugin.convertPluginState(i));
                        callBack(callback,returnObj,false);
                    }
                });
                break;
            case 4:
                // Same reply form as the other delete cases.
                YCBTClient.deleteHealthHistoryData(1348,new BleDataResponse() {

                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        JSONObject returnObj = new JSONObject();
                        returnObj.put("code",0);
                        returnObj.put("data",BluetoothPlugin.convertPluginState(i));
                        callBack(callback,returnObj,false);
                    }
                });
                break;
            case 5:
                // The numbers for types 5 and 6 are not in rising order, so keep each number
                // paired with its case when editing.
                YCBTClient.deleteHealthHistoryData(1356,new BleDataResponse() {

                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        JSONObject returnObj = new JSONObject();
                        returnObj.put("code",0);
                        returnObj.put("data",BluetoothPlugin.convertPluginState(i));
                        callBack(callback,returnObj,false);
                    }
                });
                break;
            case 6:
                // Same reply form; see type 5 for the number ordering.
                YCBTClient.deleteHealthHistoryData(1355,new BleDataResponse() {

                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        JSONObject returnObj = new JSONObject();
                        returnObj.put("code",0);
                        returnObj.put("data",BluetoothPlugin.convertPluginState(i));
                        callBack(callback,returnObj,false);
                    }
                });
                break;
            case 7:
                // Same reply form as the other delete cases.
                YCBTClient.deleteHealthHistoryData(1358,new BleDataResponse() {

                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        JSONObject returnObj = new JSONObject();
                        returnObj.put("code",0);
                        returnObj.put("data",BluetoothPlugin.convertPluginState(i));
                        callBack(callback,returnObj,false);
                    }
                });
                break;
        }
    }

    /**
     * keepAlive is unboxed, so it must not be null. Every call site in this class passes false, so
     * each request answers once through invoke.
     */
    private static void callBack(UniJSCallback callback, JSONObject jsonObject,Boolean keepAlive) {
        // A null callback drops the reply silently; the SDK request has already been sent by then.
        if (callback != null) {
            // invokeAndKeepAlive keeps the JavaScript callback usable for later replies, while
            // invoke is for a single answer.
            if (keepAlive) {
                callback.invokeAndKeepAlive(jsonObject);
            } else {
                callback.invoke(jsonObject);
            }
        }
    }


}
