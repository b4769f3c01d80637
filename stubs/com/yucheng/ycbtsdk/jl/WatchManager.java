package com.yucheng.ycbtsdk.jl;

import com.yucheng.ycbtsdk.YCBTClient;
import com.yucheng.ycbtsdk.response.BleDataResponse;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import standin.Watch;

/** Stand-in for the YC SDK's JieLi watch manager: it reaches the connected JieLi watch. */
public class WatchManager {

    private static final WatchManager INSTANCE = new WatchManager();

    public static WatchManager getInstance() {
        return INSTANCE;
    }

    /** Reads the watch's own log: code 0 with its size and bytes, or a failure code when not connected. */
    public void getLog(final BleDataResponse response) {
        Watch.later(50, () -> {
            Watch watch = YCBTClient.connectState() == 10 ? Watch.find(YCBTClient.getBindDeviceMac()) : null;
            if (watch == null) {
                response.onDataResponse(0xFC, 0f, null);
                return;
            }
            byte[] log = watch.data.getOrDefault("log", "").toString().getBytes(StandardCharsets.UTF_8);
            HashMap<String, Object> map = new HashMap<>();
            map.put("size", log.length);
            map.put("data", log);
            response.onDataResponse(0, 0f, map);
        });
    }
}
