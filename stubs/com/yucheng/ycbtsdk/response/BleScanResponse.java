package com.yucheng.ycbtsdk.response;

import com.yucheng.ycbtsdk.bean.ScanDeviceBean;

/** Stand-in for the YC SDK's scan listener: one watch found. */
public interface BleScanResponse {

    void onScanResponse(int code, ScanDeviceBean bean);
}
