package com.yucheng.ycbtsdk.gatt;

/** Stand-in for the YC SDK's reconnect switch: it holds whether the SDK reconnects a lost watch. */
public class Reconnect {

    private static final Reconnect INSTANCE = new Reconnect();

    private boolean reconnect = true;

    public static Reconnect getInstance() {
        return INSTANCE;
    }

    public void setReconnect(boolean reconnect) {
        this.reconnect = reconnect;
    }
}
