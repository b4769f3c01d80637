package com.yucheng.ycbtsdk.response;

/** Stand-in for the YC SDK's connection listener: a connect result (0 = done) or a connection state (10 = ready). */
public interface BleConnectResponse {

    void onConnectResponse(int code);
}
