package com.yucheng.ycbtsdk.bean;

/** Stand-in for the YC SDK's scan result: one watch in range. */
public class ScanDeviceBean {

    private final String deviceName;
    private final String deviceMac;
    private final int deviceRssi;

    public ScanDeviceBean(String deviceName, String deviceMac, int deviceRssi) {
        this.deviceName = deviceName;
        this.deviceMac = deviceMac;
        this.deviceRssi = deviceRssi;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public int getDeviceRssi() {
        return deviceRssi;
    }
}
