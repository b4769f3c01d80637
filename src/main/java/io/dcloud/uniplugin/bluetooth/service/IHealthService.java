package io.dcloud.uniplugin.bluetooth.service;

import com.alibaba.fastjson.JSONObject;
import com.yc.utesdk.ble.open.UteBleConnection;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * 健康服务接口
 */
public interface IHealthService {

    /**
     * 获取服务名称
     * @return 服务名称
     */
    String getServiceName();

    /**
     * 初始化服务
     * @param connection 蓝牙连接
     */
    void initialize(UteBleConnection connection);

    /**
     * 启动测试
     * @param params 参数
     * @param callback 回调
     */
    void startTest(JSONObject params, UniJSCallback callback);

    /**
     * 停止测试
     * @param params 参数
     * @param callback 回调
     */
    void stopTest(JSONObject params, UniJSCallback callback);

    /**
     * 同步数据
     * @param params 参数
     * @param callback 回调
     */
    void syncData(JSONObject params, UniJSCallback callback);

    /**
     * 清理资源
     */
    void cleanup();
}
