/*
 * Runs a firmware upgrade for the bound device, driven by a JSON array of a file type and a file
 * path. It captures the bound MAC and name, then in a task posted to a Handler it marks the SDK as
 * in OTA and builds one DfuCallBack that reports through the shared info map. That task also
 * registers a connection-state listener that restarts upgradeFirmware with the same file whenever
 * state 10 arrives while OTA is on, then starts the first upgrade. success, failed and error clear
 * the OTA flag, which stops further restarts by that listener.
 */
package com.android.bluetooth.ycSdkPlugin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.yucheng.ycbtsdk.YCBTClient;
import com.yucheng.ycbtsdk.response.BleConnectResponse;
import com.yucheng.ycbtsdk.upgrade.DfuCallBack;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.HashMap;

public class YcUniAppPluginOTA {
    public static void deviceUpgrade(Context context, Object options, UniJSCallback callback){
        Log.d("YcUniAppPluginOTA","deviceUpgrade");
        JSONArray args = (JSONArray)options;
        // With fewer than two arguments nothing runs and the callback is never answered.
        if (args.size() >= 2){
            // The casts expect an Integer then a String; other element types throw
            // ClassCastException here.
            int fileType = (int) args.get(0);
            String filePath = (String) args.get(1);

            // Read before posting, so the first attempt targets the device bound at call time.
            String macAddress = YCBTClient.getBindDeviceMac();
            String deviceName = YCBTClient.getBindDeviceName();

            // info holds the latest state as code 0 start, 3 progress, 4 success or 5 failure,
            // with progress as a 0–1 string. It is sent to callback: kept alive while in progress,
            // released on success or failure.
            HashMap<String,Object> info = new HashMap<String,Object>();
            // The first message the callback receives comes from progress, success, failed or
            // error, not from this starting state.
            info.clear();
            info.put("code",0);
            info.put("progress","0.0");
            info.put("error","");
            // new Handler() binds to the calling thread's Looper, so the caller must be on a
            // thread that has one, and the upgrade begins only after deviceUpgrade returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Set before the listener below is registered, so a state-10 event during the
                    // upgrade triggers a restart.
                    YCBTClient.setOta(true);
                    Log.d("registerBleStateChange","onConnectResponse");
                    DfuCallBack dfuCallBack = new DfuCallBack() {
                        @Override
                        public void progress(int precent) {
                            info.clear();
                            info.put("code",3);
                            // precent is a 0–100 value scaled to a two-decimal 0–1 string, e.g. 37
                            // gives 0.37, using the default locale's decimal separator.
                            info.put("progress",String.format("%.2f",precent*0.01));
                            info.put("error","");
                            // Kept alive so later progress and the final result reach the same JS
                            // callback.
                            callback.invokeAndKeepAlive(info);
                        }

                        @Override
                        public void success() {
                            // Clearing the flag before replying means a later state-10 event no
                            // longer restarts the upgrade.
                            YCBTClient.setOta(false);
                            info.clear();
                            info.put("code",4);
                            info.put("progress","1.0");
                            info.put("error","");
                            callback.invoke(info);
                        }

                        @Override
                        public void failed(String errorStr) {
                            Log.d("startBleStateFail","startBleStateFail:"+errorStr);
                            YCBTClient.setOta(false);
                            info.clear();
                            info.put("code",5);
                            info.put("progress","0.0");
                            info.put("error",errorStr);
                            callback.invoke(info);
                        }

                        @Override
                        public void disconnect() {
                            Log.e("MARK", "disconnect: " );
                        }

                        @Override
                        public void connecting() {
                            Log.e("MARK", "connecting: " );
                        }

                        @Override
                        public void connected() {
                            Log.e("MARK", "connected: " );
                        }

                        @Override
                        public void latest() {
                            Log.e("MARK", "latest: " );

                        }

                        @Override
                        public void error(String error) {
                            // Handled exactly like failed: OTA off, code 5 and the error text, and
                            // the callback released.
                            YCBTClient.setOta(false);
                            info.clear();
                            info.put("code",5);
                            info.put("progress","0.0");
                            info.put("error",error);
                            callback.invoke(info);
                        }

                        @Override
                        public void onNeedReconnect(String mac, boolean need) {
                            Log.d("YcUniAppPluginOTA", "onNeedReconnect: mac=" + mac + ", need=" + need);
                            // Reconnects only when need is true and mac is a well-formed address
                            // with an adapter present; otherwise it only logs.
                            if (need && mac != null) {
                                // 验证 MAC 地址有效性
                                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                                if (adapter != null && BluetoothAdapter.checkBluetoothAddress(mac)) {
                                    try {
                                        // getRemoteDevice throws IllegalArgumentException for a
                                        // bad address, which is caught and logged; the reconnect
                                        // result itself is only logged.
                                        BluetoothDevice device = adapter.getRemoteDevice(mac);
                                        YCBTClient.connectBleDevice(device, new BleConnectResponse() {
                                            @Override
                                            public void onConnectResponse(int code) {
                                                Log.d("YcUniAppPluginOTA", "reconnect onConnectResponse: " + code);
                                            }
                                        });
                                    } catch (IllegalArgumentException e) {
                                        Log.e("YcUniAppPluginOTA", "onNeedReconnect error: " + e.getMessage());
                                    }
                                } else {
                                    Log.w("YcUniAppPluginOTA", "onNeedReconnect: invalid mac or no adapter");
                                }
                            }
                        }
                    };
                    // 重连
                    YCBTClient.registerBleStateChange(new BleConnectResponse() {
                        @Override
                        public void onConnectResponse(int code) {
                            if(code==10){
                                if (YCBTClient.isOta()) {
                                    YCBTClient.upgradeFirmware(context,null,null,filePath,dfuCallBack);
                                }
                            }
                        }
                    });
                    // First attempt uses the captured MAC and name; any restart comes from the
                    // listener above.
                    YCBTClient.upgradeFirmware(context,macAddress,deviceName,filePath,dfuCallBack);
                }
            });
        }
    }
}
