package com.yc.utesdk.listener;

import com.yc.utesdk.bean.LocalWatchFaceInfo;

public interface LocalWatchFaceListener {


    /**
     * The state passed to setLocalWatchFaceStatus is 1 or 2 as declared here, never 0.
     */
    int SET_LOCAL_WATCH_FACE_SUCCESS = 1 ;    //1-切换成功
    int SET_LOCAL_WATCH_FACE_FAIL = 2 ;       // 2-切换失败

    /**
     * 把当前表盘  切换到 数据库存的 表盘
     * @param state   1-成功，2-失败
     * @param watchIndex  表盘序号
     */
    void setLocalWatchFaceStatus(int state ,int watchIndex ) ;

    /**
     * 查询
     * @param localWatchFaceInfo  数据库的表盘信息
     */
    void queryLocalWatchFaceSuccess(LocalWatchFaceInfo localWatchFaceInfo);

    /**
     * A failed query reports no LocalWatchFaceInfo at all.
     */
    void queryLocalWatchFaceFail() ;



}
