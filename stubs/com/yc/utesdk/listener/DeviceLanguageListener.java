package com.yc.utesdk.listener;

/**
 * Stand-in for the UTE watch SDK's listener for setting and querying the watch's language (the SDK
 * is not served by any registry).
 */
public interface DeviceLanguageListener {

    void onDeviceLanguageStatus(boolean ok, int status);

    void onQueryCurrentLanguage(boolean ok, int languageType);
}
