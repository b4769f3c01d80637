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

    private UteBleClient(Application application) {
        this.application = application;
    }

    public static synchronized UteBleClient initialize(Application application) {
        if (instance == null || instance.application != application) {
            instance = new UteBleClient(application);
        }
        return instance;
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
