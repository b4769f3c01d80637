package com.yc.utesdk.bean;

import java.util.List;

/**
 * Stand-in for the UTE watch SDK's bean for an ELBP intermediate record stored on the watch (the
 * SDK is not served by any registry). Gson fills it from the watch's record; its field names are
 * the record's keys and the keys of the Gson dumps the plug-in answers.
 */
public class ElbpBleMiddleInfo {

    private String startDate;
    private List<Integer> middleDataList;
}
