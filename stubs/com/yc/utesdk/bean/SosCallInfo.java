package com.yc.utesdk.bean;

/**
 * Stand-in for the UTE watch SDK's bean for one SOS contact sent to the watch (the SDK is not
 * served by any registry). Its field names are the keys of the contact as the watch stores it.
 */
public class SosCallInfo {

    private final String name;
    private final String phone;

    public SosCallInfo(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }
}
