package com.yc.utesdk.scan;

import java.util.List;

/**
 * Stand-in for the UTE watch SDK's scan callback (the SDK is not served by any registry).
 */
public interface UteScanCallback {

    void onScanning(UteScanDevice device);

    void onScanComplete(List<UteScanDevice> devices);
}
