/*
 * A process-wide singleton that builds one instance of each health service plus a device-control
 * service, binds them to one BLE connection, and hands them out by string key or typed getter.
 * Until initialize runs, the map is empty, so every service getter returns null. cleanup tears the
 * services down and empties the map; the getters then return null again until initialize is called
 * once more. updateConnection rebinds the services that already exist and creates none.
 */
package io.dcloud.uniplugin.bluetooth.service;

import android.content.Context;
import android.util.Log;

import com.yc.utesdk.ble.open.UteBleConnection;

import io.dcloud.uniplugin.bluetooth.UteApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务工厂类 - 统一管理所有健康服务
 */
public class ServiceFactory {

    /**
     * Created on the first getInstance call and kept for the process; cleanup does not reset it.
     */
    private static ServiceFactory instance;

    // 服务映射表
    private Map<String, IHealthService> serviceMap;

    // 设备控制服务（特殊处理）
    private DeviceControlService deviceControlService;

    // 蓝牙连接实例
    private UteBleConnection connection;

    private ServiceFactory() {
        serviceMap = new HashMap<>();
    }
    
    public static ServiceFactory getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both passed the outer one from each creating an instance.
        if (instance == null) {
            synchronized (ServiceFactory.class) {
                if (instance == null) {
                    instance = new ServiceFactory();
                }
            }
        }
        return instance;
    }
    
    /**
     * 初始化服务工厂
     * @param connection 蓝牙连接实例
     */
    public void initialize(UteBleConnection connection) {
        // Stored before anything that can throw, so the field is set even when initialization
        // fails.
        this.connection = connection;

        try {
            // 初始化设备控制服务（支持BT3.0连接）
            this.deviceControlService = new DeviceControlService();

            // 尝试获取Context用于BT3.0连接支持
            Context context = UteApplication.getContext();
            // Choosing between the two initialize overloads depends only on whether a Context can
            // be obtained.
            if (context != null) {
                this.deviceControlService.initialize(connection, context);
                Log.i("ServiceFactory", "device_control 服务初始化成功（包含BT3.0支持）");
            } else {
                // 如果无法获取Context，使用无BT3.0支持的初始化方式
                this.deviceControlService.initialize(connection);
                Log.w("ServiceFactory", "device_control 服务初始化成功（无BT3.0支持，Context为空）");
            }
            
            // 注册所有健康服务
            serviceMap.put("heart_rate", new HeartRateService());
            // put replaces any entry under the same key, so a second initialize installs fresh
            // instances in place of the earlier ones.
            serviceMap.put("blood_pressure", new BloodPressureService());
            serviceMap.put("elbp_blood_pressure", new ElbpBloodPressureService()); // 无创血压
            serviceMap.put("temperature", new TemperatureService());
            serviceMap.put("ecg", new EcgService());
            serviceMap.put("step", new StepService());
            serviceMap.put("oxygen", new OxygenService());
            serviceMap.put("breathing_rate", new BreathingRateService());
            serviceMap.put("device_info", new DeviceInfoService());
            serviceMap.put("sleep", new SleepService());

            // 初始化所有服务
            for (Map.Entry<String, IHealthService> entry : serviceMap.entrySet()) {
                // One service failing to initialize is logged and the loop goes on; that service
                // stays in the map anyway.
                try {
                    entry.getValue().initialize(connection);
                    Log.i("ServiceFactory", entry.getKey() + " 服务初始化成功");
                } catch (Exception e) {
                    Log.e("ServiceFactory", entry.getKey() + " 服务初始化失败: " + e.getMessage(), e);
                }
            }

            // The +1 counts device control, which is held outside the map; with the ten registered
            // services this logs 11.
            Log.i("ServiceFactory", "ServiceFactory初始化完成，共 " + (serviceMap.size() + 1) + " 个服务（包含device_control）");

        } catch (Exception e) {
            Log.e("ServiceFactory", "ServiceFactory初始化异常: " + e.getMessage(), e);
            // If device control throws first, no service has been put yet, so the map stays empty
            // and the exception reaches the caller.
            throw e;
        }
    }
    
    /**
     * 获取指定类型的服务
     * @param type 服务类型
     * @return 健康服务实例
     */
    public IHealthService getService(String type) {
        // Returns null for an unknown key, before initialize, and after cleanup.
        return serviceMap.get(type);
    }
    
    /**
     * 获取心率服务
     * @return 心率服务实例
     */
    public HeartRateService getHeartRateService() {
        // Only initialize fills the map and it puts a matching type under each key, so the cast
        // holds. A missing entry casts as null.
        return (HeartRateService) serviceMap.get("heart_rate");
    }
    
    /**
     * 获取血压服务
     * @return 血压服务实例
     */
    public BloodPressureService getBloodPressureService() {
        return (BloodPressureService) serviceMap.get("blood_pressure");
    }
    
    /**
     * 获取无创血压服务
     * @return 无创血压服务实例
     */
    public ElbpBloodPressureService getElbpBloodPressureService() {
        return (ElbpBloodPressureService) serviceMap.get("elbp_blood_pressure");
    }
    
    /**
     * 获取体温服务
     * @return 体温服务实例
     */
    public TemperatureService getTemperatureService() {
        return (TemperatureService) serviceMap.get("temperature");
    }
    
    /**
     * 获取心电服务
     * @return 心电服务实例
     */
    public EcgService getEcgService() {
        return (EcgService) serviceMap.get("ecg");
    }
    
    /**
     * 获取计步服务
     * @return 计步服务实例
     */
    public StepService getStepService() {
        return (StepService) serviceMap.get("step");
    }
    
    /**
     * 获取血氧服务
     * @return 血氧服务实例
     */
    public OxygenService getOxygenService() {
        return (OxygenService) serviceMap.get("oxygen");
    }
    
    /**
     * 获取呼吸率服务
     * @return 呼吸率服务实例
     */
    public BreathingRateService getBreathingRateService() {
        return (BreathingRateService) serviceMap.get("breathing_rate");
    }
    
    /**
     * 获取设备信息服务
     * @return 设备信息服务实例
     */
    public DeviceInfoService getDeviceInfoService() {
        return (DeviceInfoService) serviceMap.get("device_info");
    }
    
    /**
     * 获取睡眠服务
     * @return 睡眠服务实例
     */
    public SleepService getSleepService() {
        return (SleepService) serviceMap.get("sleep");
    }

    /**
     * 获取设备控制服务
     * @return 设备控制服务实例
     */
    public DeviceControlService getDeviceControlService() {
        // Null before initialize and after cleanup.
        return deviceControlService;
    }
    
    /**
     * 清理所有服务资源
     */
    public void cleanup() {
        for (IHealthService service : serviceMap.values()) {
            // Each service cleans up before the map is cleared; after this, the getters return
            // null until initialize runs again.
            service.cleanup();
        }
        serviceMap.clear();

        // 清理设备控制服务
        if (deviceControlService != null) {
            deviceControlService.cleanup();
            deviceControlService = null;
        }

        connection = null;
    }
    
    /**
     * 更新连接实例
     * @param newConnection 新的连接实例
     */
    public void updateConnection(UteBleConnection newConnection) {
        // After cleanup the map is empty and device control is null, so only this field changes
        // until initialize is called again.
        this.connection = newConnection;
        for (IHealthService service : serviceMap.values()) {
            // Rebinds the existing instances by calling initialize again; callbacks they hold are
            // not touched by this loop.
            service.initialize(newConnection);
        }

        // 重新初始化设备控制服务
        if (deviceControlService != null) {
            // Same Context-based choice of overload as in initialize.
            Context context = UteApplication.getContext();
            if (context != null) {
                deviceControlService.initialize(newConnection, context);
            } else {
                deviceControlService.initialize(newConnection);
            }
        }
    }
}
