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

    // ---- watch faces (YcUniAppPluginWatchFace): JieLi face ids are Strings ----

    /** The connected watch when it is a JieLi one (chip scheme 3), else null (not connected). */
    static Watch jieLi() {
        return YCBTClient.getChipScheme() == 3 ? Watch.find(YCBTClient.getBindDeviceMac()) : null;
    }

    /** The faces the watch holds ("data") and the current one ("current"). */
    public void getWatchFaceList(BleDataResponse response) {
        standin.WatchFaces.answer(WatchManager::jieLi, response, standin.WatchFaces::info);
    }

    /** Shows a face the watch holds; a face it does not hold fails. */
    public void setCurrentWatchFace(final String faceId, BleDataResponse response) {
        standin.WatchFaces.answer(WatchManager::jieLi, response, w -> standin.WatchFaces.change(w, faceId));
    }

    /** Deletes a face the watch holds (not the one shown); any other fails. */
    public void deleteWatchFace(final String faceId, BleDataResponse response) {
        standin.WatchFaces.answer(WatchManager::jieLi, response, w -> standin.WatchFaces.delete(w, faceId));
    }

    /** Sends a face file; its id is the file's name without extension. Progress (ratio below 1), then code 0 with ratio 1, or a failure. */
    public void installWatchFace(String filePath, BleDataResponse response) {
        standin.WatchFaces.install(WatchManager::jieLi, null, filePath, null, response);
    }

    /** Sends a custom face file, as installWatchFace; the face is marked custom. */
    public void installCustomWatchFace(android.content.Context ctx, String filePath, BleDataResponse response) {
        com.alibaba.fastjson.JSONObject extra = new com.alibaba.fastjson.JSONObject();
        extra.put("custom", true);
        standin.WatchFaces.install(WatchManager::jieLi, null, filePath, extra, response);
    }
}
