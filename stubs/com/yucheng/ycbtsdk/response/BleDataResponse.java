package com.yucheng.ycbtsdk.response;

import java.util.HashMap;

/** Stand-in for the YC SDK's answer to one command: a code (0 = done) and the data the watch gave. */
public interface BleDataResponse {

    void onDataResponse(int code, float ratio, HashMap map);
}
