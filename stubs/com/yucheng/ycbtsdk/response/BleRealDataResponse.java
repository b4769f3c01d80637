package com.yucheng.ycbtsdk.response;

import java.util.HashMap;

/** Stand-in for the YC SDK's real-time stream listener: one packet of a data type. */
public interface BleRealDataResponse {

    void onRealDataResponse(int dataType, HashMap map);
}
