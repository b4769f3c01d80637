package com.yc.utesdk.scan;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for the UTE watch SDK's scan result: one advertisement of a watch in range. Its fields
 * are what a Gson dump of it shows (the phone's BluetoothDevice is left out of that).
 */
public class UteScanDevice {

    private final transient BluetoothDevice device;
    private final String name;
    private final String address;
    private final int rssi;

    public UteScanDevice(BluetoothDevice device, String name, int rssi) {
        this.device = device;
        this.name = name;
        this.address = device.getAddress();
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public String toString() {
        return "UteScanDevice{name=" + name + ", address=" + address + ", rssi=" + rssi + "}";
    }
}
