package com.yc.utesdk.bean;

import java.util.List;

/**
 * Stand-in for the UTE watch SDK's bean for one packet of PPG samples from ELBP sampling (the SDK
 * is not served by any registry). Gson fills it from the watch's record; its field names are the
 * record's keys and the keys of the Gson dumps the plug-in answers.
 */
public class ElbpPpgDataInfo {

    private int serialNum;
    private int curDataLength;
    private List<Integer> ppgDataList;

    public int getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(int serialNum) {
        this.serialNum = serialNum;
    }

    public int getCurDataLength() {
        return curDataLength;
    }

    public void setCurDataLength(int curDataLength) {
        this.curDataLength = curDataLength;
    }

    public List<Integer> getPpgDataList() {
        return ppgDataList;
    }

    public void setPpgDataList(List<Integer> ppgDataList) {
        this.ppgDataList = ppgDataList;
    }
}
