package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

/**
 * Stand-in for the uni-app runtime's module base class: the host creates the module by its class
 * name, sets the page instance and calls onActivityDestroy when the page's Activity goes.
 */
public class UniModule {

    protected UniSDKInstance mUniSDKInstance;

    public void onActivityDestroy() {
    }
}
