package com.yucheng.ycbtsdk.response;

import com.yucheng.ycbtsdk.bean.AIDataBean;

/** Stand-in for the YC SDK's ECG diagnosis listener (null when there is nothing to diagnose). */
public interface BleAIDiagnosisResponse {

    void onAIDiagnosisResponse(AIDataBean bean);
}
