package com.yc.utesdk.bean;

/**
 * Stand-in for the UTE watch SDK's bean for the hour's best heart-rate values (the SDK is not
 * served by any registry). Gson fills it from the watch's record; its field names are the record's
 * keys and the keys of the Gson dumps the plug-in answers.
 */
public class HeartRateHourBestValueInfo {

    private String calendar;
    private int maxHeartRate;
    private int minHeartRate;
    private int averageHeartRate;
}
