package com.yucheng.ycbtsdk.upgrade;

/** Stand-in for the YC SDK's firmware upgrade listener. */
public interface DfuCallBack {

    void progress(int percent);

    void success();

    void failed(String error);

    void disconnect();

    void connecting();

    void connected();

    void latest();

    void error(String error);

    void onNeedReconnect(String mac, boolean need);
}
