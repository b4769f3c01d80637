package com.yucheng.ycbtsdk.response;

import java.util.HashMap;

/** Stand-in for the YC SDK's listener of events the watch sends of itself (dataType in the map). */
public interface BleDeviceToAppDataResponse {

    void onDataResponse(int code, HashMap map);
}
