package com.yc.utesdk.ble.open;

import android.app.Application;

import com.yc.utesdk.scan.UteScanCallback;
import com.yc.utesdk.scan.UteScanDevice;

import java.util.ArrayList;
import java.util.List;

import standin.Watch;

/**
 * Stand-in for the UTE watch SDK's BLE client (the SDK is not served by any registry). It works
 * against the stand-in watches in range.
 */
public class UteBleClient {

    private static UteBleClient instance;

    private final Application application;

    /** The link made by the last connect, until disconnect. */
    UteBleConnection connection;

    private UteBleClient(Application application) {
        this.application = application;
    }

    public static synchronized UteBleClient initialize(Application application) {
        if (instance == null || instance.application != application) {
            instance = new UteBleClient(application);
        }
        return instance;
    }

    /** The link of the client in use, or null. */
    static synchronized UteBleConnection current() {
        return instance == null ? null : instance.connection;
    }

    /**
     * Links to the watch with this MAC: its state listener hears 1 (connecting), then 2 once linked;
     * a MAC not in range is never reached and the listener hears 0 (disconnected).
     */
    public UteBleConnection connect(String mac) {
        UteBleConnection link = new UteBleConnection(Watch.find(mac), mac);
        connection = link;
        if (link.watch == null) {
            Watch.later(1000, () -> link.state(0));
            return link;
        }
        Watch.later(100, () -> link.state(1));
        Watch.later(600, () -> {
            link.connected = link.watch.isInRange();
            link.state(link.connected ? 2 : 0);
        });
        return link;
    }

    /** Drops the link; its state listener hears 0 unless a newer link was made meanwhile. */
    public void disconnect() {
        UteBleConnection link = connection;
        connection = null;
        if (link != null) {
            link.connected = false;
            Watch.later(50, () -> {
                if (connection == null) {
                    link.state(0);
                }
            });
        }
    }

    /** The MAC of the linked watch, or null. */
    public String getDeviceAddress() {
        return connection != null && connection.linked() ? connection.mac : null;
    }

    /** Reports each watch in range through onScanning, then all of them when the time is up. */
    public void scanDevice(UteScanCallback callback, int timeoutMs) {
        List<UteScanDevice> found = new ArrayList<>();
        List<Watch> watches = new ArrayList<>(Watch.inRange());
        for (int i = 0; i < watches.size(); i++) {
            Watch watch = watches.get(i);
            Watch.later(100L * (i + 1), () -> {
                UteScanDevice device = new UteScanDevice(watch.device(), watch.name, watch.rssi);
                found.add(device);
                callback.onScanning(device);
            });
        }
        Watch.later(timeoutMs, () -> callback.onScanComplete(found));
    }
}
