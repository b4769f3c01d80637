/*
 * Exposes log retrieval to uni-app. getLogFilePath returns the path of the SDK's app log file.
 * getJLDeviceLogFilePath pulls a log from the watch through WatchManager and lets LogToFileUtils
 * write it. getDeviceLogFilePath streams firmware log chunks from YCBTClient.getDeviceLog into a
 * text file, appending each chunk through write under the directory chosen by
 * getLogFilePath(Context). Both device-log methods build the same name from the device type, the
 * MAC without colons and the first two version parts. Replies are JSON objects with code 0 plus
 * data on success and code 1 on failure.
 */
package com.android.bluetooth.ycSdkPlugin;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.yucheng.ycbtsdk.YCBTClient;
import com.yucheng.ycbtsdk.jl.WatchManager;
import com.yucheng.ycbtsdk.response.BleDataResponse;
import com.yucheng.ycbtsdk.response.BleRealDataResponse;
import com.yucheng.ycbtsdk.utils.LogToFileUtils;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;

public class YcUniAppPluginLogger {
    public static void getLogFilePath(Context context, Object options, UniJSCallback callback){
        // 获取APP log文件路径
        File logFile = LogToFileUtils.getLogFile("yclogs.txt");
        // An empty path answers code 1, otherwise data carries the path; the file contents are not
        // read here.
        if (logFile.getPath().isEmpty()){
            JSONObject responseJsonObject = new JSONObject();
            responseJsonObject.put("code",1);
            callback.invoke(responseJsonObject);
        }else {
            JSONObject responseJsonObject = new JSONObject();
            responseJsonObject.put("code",0);
            responseJsonObject.put("data",logFile.getPath());
            callback.invoke(responseJsonObject);
        }
    }

    public static void getJLDeviceLogFilePath(Context context, Object options, UniJSCallback callback){
        String macAddress = YCBTClient.getLastBindDeviceMac();
        String version = YCBTClient.getBindDeviceVersion();
        // Example: MAC AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF, and with version 1.23 and device
        // type X the name is Android_X_AABBCCDDEEFF_1@23. The version must contain at least one
        // dot, or ver[1] throws.
        String address = macAddress.replace(":","");
        String[] ver = version.split("\\.");
        String deviceType = (String) YCBTClient.readDeviceInfo("deviceType");
        String deviceName = "Android_"+deviceType+"_"+address+"_"+ver[0]+"@"+ver[1];

        // The returned File is not used; this call is made with the device-based name before the
        // watch log is requested.
        LogToFileUtils.getLogFile(deviceName+"_yclogs.txt");
        WatchManager.getInstance().getLog(new BleDataResponse() {
            @Override
            public void onDataResponse(int code, float ratio, HashMap hashMap) {
                // A reply is sent only for code 0 with a map holding size: the data bytes go to
                // writeJLLog and its returned path is sent. A code-0 callback with a null map or
                // without size sends nothing for that event.
                if (code == 0){
                    if (hashMap != null){
                        if (hashMap.containsKey("size") ){
                            int logSize = (int) hashMap.get("size");
                            byte[] datas = (byte[]) hashMap.get("data");
                            String path = LogToFileUtils.writeJLLog(deviceName,datas);
                            JSONObject responseJsonObject = new JSONObject();
                            responseJsonObject.put("code",0);
                            responseJsonObject.put("data",path);
                            callback.invoke(responseJsonObject);
                        }
                    }
                }else {
                    // Any non-zero code answers code 1 at once.
                    JSONObject responseJsonObject = new JSONObject();
                    responseJsonObject.put("code",1);
                    callback.invoke(responseJsonObject);
                }
            }
        });
    }

    // 获取固件log文件路径
    public static void getDeviceLogFilePath(Context context, Object options, UniJSCallback callback){
        String macAddress = YCBTClient.getLastBindDeviceMac();
        String version = YCBTClient.getBindDeviceVersion();
        String address = macAddress.replace(":","");
        String[] ver = version.split("\\.");
        String deviceType = (String) YCBTClient.readDeviceInfo("deviceType");
        String deviceName = "Android_"+deviceType+"_"+address+"_"+ver[0]+"@"+ver[1];
        // Same naming as getJLDeviceLogFilePath plus .txt, so the reply path is the directory from
        // getLogFilePath(Context) followed by this name.
        String name = deviceName+".txt";
        String filePath = getLogFilePath(context);

        // 我们用SDK 获取log文件
        YCBTClient.getDeviceLog(0, new BleDataResponse() {
            @Override
            public void onDataResponse(int code, float ratio, HashMap resultMap) {
                if (code == 0){
                    // 接收log数据，并写入到文件
                    Object data = resultMap.get("one_data");
                    if (data != null){
                        String one_data = data.toString();
                        // append is true, so chunks from one read pile up in one file, and a file
                        // left by an earlier read is extended rather than replaced.
                        write(filePath,name,one_data,true);
                    }
                    // 读取完成后，会通过这个回调返回 log 日志
                    // 我们根据 dataType = 0x0208 这个条件判断 log日志读取完成了 返回数据
                    if (resultMap.containsKey("dataType")){
                        // The chunk carried by this same callback has already been written, so the
                        // reported file includes it.
                        if (0x0208 == (int)resultMap.get("dataType")){
                            JSONObject responseJsonObject = new JSONObject();
                            responseJsonObject.put("code",0);
                            responseJsonObject.put("data",filePath+name);
                            callback.invoke(responseJsonObject);
                        }
                    }
                }else {
                    // Chunks written before the failure stay in the file.
                    JSONObject responseJsonObject = new JSONObject();
                    responseJsonObject.put("code",1);
                    callback.invoke(responseJsonObject);
                }
            }
        }, new BleRealDataResponse() {
            // Real-time data pushed during the read is ignored.
            @Override
            public void onRealDataResponse(int dataType, HashMap resultMap) {

            }
        });
    }

    // 获取文件存储路径
    public static String getLogFilePath(Context context) {
        // Prefers the app's external files directory YCLog when external storage is mounted and
        // uses filesDir/YCLog otherwise. Both branches return an absolute path ending in "/", so
        // callers append a file name directly, e.g. dir + "name.txt".
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 创建存储log文件的目录
            File file = new File(context.getExternalFilesDir("YCLog").getPath() + "/");
            if (!file.exists()) {
                file.mkdir();
            }
            return file.getAbsolutePath() + "/";
        } else {
            // 创建存储log文件的目录
            File file = new File(context.getFilesDir().getPath() + "/YCLog/");
            if (!file.exists()) {
                file.mkdir();
            }
            return file.getAbsolutePath() + "/";
        }
    }

    /**
     * Creates the file and any missing parent directories on first use, and a creation failure is
     * logged and the data dropped. append true adds to the end and false overwrites. Each call
     * writes one_data followed by CRLF.
     */
    public static void write(String filePath, String fileName, String one_data, boolean append) {
        File file = new File(filePath + fileName);
        if (!file.exists()) {
            File dir = new File(file.getParent());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try {
                file.createNewFile();
            } catch (Exception e) {
                Log.e("ShareUtil", "create file(yc_file) failure !!! " + e.toString());
                return;
            }
        }
        try {

            // The writer is closed after each chunk, so no file stays open.
            BufferedWriter writer = new BufferedWriter(new FileWriter(file, append));
            writer.write(one_data);
            writer.write("\r\n");
            writer.flush();
            writer.close();
        } catch (Exception e) {
            Log.e("ShareUtil", "Write failure !!! " + e.toString());
        }
    }

    /**
     * Always replies code 0; callback is used without a null check, so it must be non-null.
     */
    public static void clearSDKLog(Context context, Object options, UniJSCallback callback){
        LogToFileUtils.clearLog();

        JSONObject responseJsonObject = new JSONObject();
        responseJsonObject.put("code",0);
        callback.invoke(responseJsonObject);
    }

}
