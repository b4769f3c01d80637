package com.yc.utesdk.ble.open;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the UTE watch SDK's capability flags of the connected watch (the SDK is not served
 * by any registry). Group N's bits are read from the connected watch's data "functions", e.g.
 * {"functions": {"1": [1048576, 8192], "4": [1048576]}}: isHasFunction_N(bit) is true when group
 * "N" lists that bit. With no watch linked every flag is false.
 */
public class DeviceMode {

    private static boolean has(int group, int bit) {
        UteBleConnection connection = UteBleClient.current();
        if (connection == null || !connection.linked()) {
            return false;
        }
        JSONObject functions = connection.watch.data.getJSONObject("functions");
        JSONArray bits = functions == null ? null : functions.getJSONArray(String.valueOf(group));
        return bits != null && bits.contains(bit);
    }

    public static boolean isHasFunction_1(int bit) {
        return has(1, bit);
    }

    public static boolean isHasFunction_4(int bit) {
        return has(4, bit);
    }

    public static boolean isHasFunction_5(int bit) {
        return has(5, bit);
    }

    public static boolean isHasFunction_6(int bit) {
        return has(6, bit);
    }

    public static boolean isHasFunction_7(int bit) {
        return has(7, bit);
    }

    public static boolean isHasFunction_8(int bit) {
        return has(8, bit);
    }
}
