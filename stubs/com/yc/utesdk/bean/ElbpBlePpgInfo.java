package com.yc.utesdk.bean;

import java.util.List;

/**
 * Stand-in for the UTE watch SDK's bean for one PPG measurement stored on the watch (the SDK is
 * not served by any registry). Gson fills it from the watch's record; its field names are the
 * record's keys and the keys of the Gson dumps the plug-in answers.
 */
public class ElbpBlePpgInfo {

    private String startDate;
    private byte[] ppgData;
    private List<List<Integer>> ppgDataList;

    public String getStartDate() {
        return startDate;
    }

    public byte[] getPpgData() {
        return ppgData;
    }

    public List<List<Integer>> getPpgDataList() {
        return ppgDataList;
    }
}
