package com.yc.utesdk.ble.open;

import standin.Watch;

/**
 * Stand-in for the UTE watch SDK's link to one watch (the SDK is not served by any registry): its
 * commands act on the stand-in watch and answer through the listeners set on it.
 */
public class UteBleConnection {

    final Watch watch;

    UteBleConnection(Watch watch) {
        this.watch = watch;
    }
}
