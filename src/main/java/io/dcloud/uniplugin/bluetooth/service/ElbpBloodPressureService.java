/*
 * Drives blood-pressure testing and calibration on a connected wearable. One resident ELBP
 * listener receives the device SDK's callbacks, PPG packets are buffered while sampling runs, and
 * the buffered waveform is posted to a cloud API through hengaiApiService. A session starts by
 * resetting state, storing mCallback and setting isTesting or isCalibrating, then activating the
 * algorithm and querying its version. onElbpAlgorithmVersion then queries the sampling status:
 * status 2 starts sampling, onElbpPpgRealTime fills ppgDataList, and status 6 hands the buffer to
 * the measure or calibrate request. Device-initiated measurements (status 7) sync the stored PPG
 * records, which are sent one at a time, each API reply advancing to the next index. The mode
 * flags, buffer, samplingStartTime and mCallback are shared by all these paths, and resetState
 * clears the flags, buffer and start time after terminal outcomes.
 */
package io.dcloud.uniplugin.bluetooth.service;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.yc.utesdk.bean.ElbpBleMiddleInfo;
import com.yc.utesdk.bean.ElbpBlePpgInfo;
import com.yc.utesdk.bean.ElbpMiddleDataInfo;
import com.yc.utesdk.bean.ElbpPpgDataInfo;
import com.yc.utesdk.bean.LoginElServerInfo;
import com.yc.utesdk.ble.open.DeviceMode;
import com.yc.utesdk.ble.open.UteBleConnection;
import com.yc.utesdk.listener.ElbpListener;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.uniplugin.bluetooth.UteApplication;
import io.dcloud.uniplugin.bluetooth.constants.EventType;
import io.dcloud.uniplugin.bluetooth.manager.EventManager;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 恒爱蓝牙血压测试和校准服务
 * 负责处理血压测试、PPG数据采样、恒爱API调用、血压校准等功能
 */
public class ElbpBloodPressureService extends BaseHealthService {

    private static final String TAG = "ElbpBloodPressureSvc";

    // API相关配置 - 恒爱EL血压API
    private String userToken = null; // 恒爱API用户Token（通过用户登录获取）
    private String appKey = null; // 恒爱应用Key
    /**
     * Obtained once in the constructor from getInstance. Every cloud request, login check and
     * token lookup in this service goes through this instance.
     */
    private HengaiApiService hengaiApiService; // 恒爱API服务

    // 状态管理
    private boolean isCollectingPpg = false;
    /**
     * isTesting and isCalibrating select the flow. The start methods set one of them after
     * resetState, status 2 uses them to pick which sampling start runs, and processPpgDataComplete
     * uses them to choose the measure or calibrate request. isCollectingPpg, declared above, gates
     * buffering in onElbpPpgRealTime and the handling of status 6.
     */
    private boolean isTesting = false;
    private boolean isCalibrating = false;
    /**
     * Wall-clock milliseconds at which the current sampling began. It becomes begin_time in
     * requests and is the base of every duration figure. resetState sets it back to 0.
     */
    private long samplingStartTime = 0;

    // 历史数据处理状态
    private boolean isProcessingHistoryData = false;

    // 校准参数 - 用于血压校准
    private int calibrationSystolic = 120;
    /**
     * Reference values for calibration, overwritten from the request in
     * startBloodPressureCalibration. resetState leaves them alone, so they survive until
     * buildBloodPressureCalibrationData reads them after sampling ends. Category 2 also makes a
     * successful calibration download a model and write it to the device.
     */
    private int calibrationDiastolic = 80;
    private int calibrationHeartRate = 80;
    private int calibrationCategory = 1; // 默认时间校准

    // ppg数据收集
    private List<ElbpPpgDataInfo> ppgDataList = new ArrayList<>();

    // 设备历史PPG数据缓存
    private List<ElbpBlePpgInfo> deviceHistoryPpgList = new ArrayList<>();


    /**
     * 血压专属监听器 - 处理所有ELBP相关SDK回调
     * 
     * 包含的回调：
     * - onElbpStatus: 恒爱血压状态变化 ✅
     * - onElbpPpgRealTime: PPG采样中实时同步数据 ✅
     * - onElbpMiddleRealTime: PPG_Middle_Data数据实时同步 ✅
     * - onElbpPpgDataSyncSuccess: 同步设备端存储的PPG数据成功 ✅
     * - onElbpPpgDataSyncing: 同步设备端存储的PPG数据中 ✅
     * - onElbpPpgDataSyncFail: 同步设备端存储的PPG数据失败 ✅
     * - onElbpMiddleDataSyncSuccess: 同步设备端存储的PPG_Middle_Data数据成功 ✅
     * - onElbpMiddleDataSyncing: 同步设备端存储的PPG_Middle_Data数据中 ✅
     * - onElbpMiddleDataSyncFail: 同步设备端存储的PPG_Middle_Data数据失败 ✅
     * - onElbpAlgorithmVersion: 血压/血糖算法版本 ✅
     */
    private ElbpListener mElbpListener = new ElbpListener() {

        /**
         * 恒爱血压状态变化
         * @param result true操作成功，false操作失败
         * @param status 状态：1采样中，2没有采样，3查询失败，4发起采样，5ELBP设备开始采样（发开始采样PPG成功指令） ，6APP端采样成功，7设备端采样成功，8采集已中断，9采样超时，10采样脱手，11应答采样PPG Middle Data Debug数据，12应答关闭采样PPG Middle Data Debug数据，17血压算法激活，19发送校准模型数据，20配置或设定与登录
         */
        @Override
        public void onElbpStatus(boolean result, int status) {
            // Every status is first published as an event before it is handled here, including
            // failures that are ignored below. Subscribers therefore see it even when no JS
            // callback is waiting.
            Log.i(TAG, "=== 🔧 onElbpStatus 回调触发 ===");
            Log.i(TAG, "🔧 状态结果: " + result + ", 状态码: " + status);
            Log.i(TAG, "🔧 当前状态 - isTesting: " + isTesting + ", isCalibrating: " + isCalibrating + ", isCollectingPpg: " + isCollectingPpg);

            // 📡 发布血压状态事件
            publishElbpStatusEvent(result, status);

            // With result true, the status code is treated as progress and dispatched by value.
            // With false, it is a failure: a few codes are ignored and the rest end the session.
            if (result) {
                // 操作成功的状态处理
                if (status == 1) {
                    Log.i(TAG, "查询成功：设备正在采样PPG");
                    if (mCallback != null) {
                        JSONObject response = createUnifiedResponse(true, "elbp_sampling_status", "设备正在采样PPG，请等待...");
                        mCallback.invokeAndKeepAlive(response);
                    }
                } else if (status == 2) {
                    Log.i(TAG, "查询成功：设备没有在采样");
                    // Sampling starts only when nothing is being collected yet, so a repeated
                    // status 2 during collection cannot restart sampling and wipe the buffer. When
                    // neither mode flag is set, as for the query sent from initialize, only a
                    // warning is logged.
                    if (!isCollectingPpg) {
                        Log.i(TAG, "🔧 开始启动采样");
                        // 根据当前状态决定开始哪种采样
                        if (isTesting) {
                            Log.i(TAG, "🔧 调用测试采样: startPpgSampling()");
                            startPpgSampling();
                        } else if (isCalibrating) {
                            Log.i(TAG, "🔧 调用校准采样: startCalibrationSampling()");
                            startCalibrationSampling();
                        } else {
                            Log.w(TAG, "🔧 警告: 既不是测试也不是校准状态");
                        }
                    }
                } else if (status == 3) {
                    Log.i(TAG, "查询采样状态失败");
                    // A failed query reported with result true clears only the collecting flag.
                    // Mode flags and mCallback stay, so the JS side gets a kept-alive failure
                    // notice but the session is not reset.
                    isCollectingPpg = false;
                    if (mCallback != null) {
                        JSONObject response = createUnifiedResponse(false, "elbp_device_fail", "查询采样状态失败");
                        mCallback.invokeAndKeepAlive(response);
                    }
                } else if (status == 7) {
                    // 设备端主动采样成功 - 设备测量完成，需要同步设备端历史数据
                    Log.i(TAG, "=== 设备端主动采样成功 ===");
                    Log.i(TAG, "开始同步设备端历史PPG数据...");
                    // Status 7 arrives when the wearable measured on its own. Because the listener
                    // is resident, this runs with or without an active session, and the stored
                    // records come back through onElbpPpgDataSyncSuccess, onElbpPpgDataSyncing or
                    // onElbpPpgDataSyncFail. A synchronous exception from the sync command is
                    // reported but does not reset state.
                    if (mCallback != null) {
                        JSONObject response = createUnifiedResponse(true, "elbp_device_sampling_success",
                                "设备端主动采样成功，开始同步历史PPG数据...");
                        mCallback.invokeAndKeepAlive(response);
                    }

                    // 同步设备端历史数据
                    try {
                        Log.i(TAG, "调用设备端PPG数据同步: mConnection.syncDeviceElbpPpgData()");
                        mConnection.syncDeviceElbpPpgData();
                    } catch (Exception syncException) {
                        Log.e(TAG, "同步设备端PPG数据异常: " + syncException.getMessage(), syncException);
                        if (mCallback != null) {
                            JSONObject response = createUnifiedResponse(false, "elbp_history_sync_error",
                                    "同步设备端历史数据失败: " + syncException.getMessage());
                            mCallback.invokeAndKeepAlive(response);
                        }
                    }
                } else if (status == 4) {
                    Log.i(TAG, "App端发起开始采样PPG...");
                    if (mCallback != null) {
                        JSONObject response = createUnifiedResponse(true, "elbp_app_start_sampling", "App端发起开始PPG采样...");
                        mCallback.invokeAndKeepAlive(response);
                    }
                } else if (status == 5) {
                    Log.i(TAG, "设备开始采样PPG...");
                    if (mCallback != null) {
                        JSONObject response = createUnifiedResponse(true, "elbp_device_start_sampling", "设备开始PPG采样...");
                        mCallback.invokeAndKeepAlive(response);
                    }
                } else if (status == 19) {
                    Log.i(TAG, "发送恒爱校准模型成功");
                    if (mCallback != null) {
                        JSONObject response = createUnifiedResponse(true, "elbp_send_calibration_model_success", "发送恒爱校准模型成功");
                        mCallback.invokeAndKeepAlive(response);
                    }
                } else if (status == 6) {
                    // Status 6 means the device stopped sampling by itself, so no stop command is
                    // sent from this branch.
                    Log.i(TAG, "=== APP端PPG采样成功完成 ===");
                    Log.i(TAG, "设备端通知采样完成，已收集" + ppgDataList.size() + "个PPG数据点");
                    Log.i(TAG, "采样总时长: " + ((System.currentTimeMillis() - samplingStartTime) / 1000) + "秒");

                    // 设备已停止采样，立即处理已收集的数据
                    if (isCollectingPpg) {
                        // Clearing the flag before processing makes onElbpPpgRealTime drop late
                        // packets while the buffer is turned into a request. If the flag was
                        // already false, for example after a stop or reset, the completion is
                        // ignored and nothing is sent.
                        isCollectingPpg = false;
                        // 直接处理数据，不需要再调用停止命令
                        processPpgDataComplete();
                    } else {
                        Log.w(TAG, "收到采样完成通知，但当前不在采集状态");
                    }
                } else if (status == 8) {
                    Log.i(TAG, "采样已中断");
                    isCollectingPpg = false;
                    if (mCallback != null) {
                        JSONObject response = createUnifiedResponse(true, "elbp_sampling_stopped", "PPG采样已停止");
                        mCallback.invokeAndKeepAlive(response);
                    }
                } else if (status == 9) {
                    // Timeout is terminal. The callback is invoked for the last time and the
                    // reference is dropped so later statuses cannot reach it, then resetState
                    // clears the flags and buffer.
                    Log.e(TAG, "采样超时");
                    if (mCallback != null) {
                        JSONObject response = createUnifiedResponse(false, "elbp_sampling_timeout", "PPG采样超时");
                        mCallback.invoke(response);
                        mCallback = null;
                    }
                    resetState();
                } else if (status == 10) {
                    // Hands-off also ends the session: the reference is dropped and state is
                    // reset, so after re-wearing the device a new test has to be started.
                    Log.e(TAG, "采样脱手");
                    if (mCallback != null) {
                        JSONObject response = createUnifiedResponse(false, "elbp_sampling_hands_off", "检测到设备脱手，请重新佩戴");
                        mCallback.invokeAndKeepAlive(response);
                        mCallback = null;
                    }
                    resetState();
                } else if (status == 11) {
                    Log.i(TAG, "ELBP PPG Middle Data Debug模式已开启采样");
                    if (mCallback != null) {
                        JSONObject response = createUnifiedResponse(true, "elbp_open_debug_ppg", "血压ELBP PPG Debug模式已开启");
                        mCallback.invokeAndKeepAlive(response);
                    }
                } else if (status == 12) {
                    Log.i(TAG, "ELBP PPG Middle Data Debug模式已关闭采样");
                    if (mCallback != null) {
                        JSONObject response = createUnifiedResponse(true, "elbp_close_debug_ppg", "血压ELBP PPG Debug模式已关闭");
                        mCallback.invokeAndKeepAlive(response);
                    }
                } else if (status == 17) {
                    Log.i(TAG, "血压算法激活成功");
                    if (mCallback != null) {
                        JSONObject response = createUnifiedResponse(true, "elbp_algorithm_activate_success", "恒爱血压算法激活成功");
                        mCallback.invokeAndKeepAlive(response);
                    }
                } else if (status == 13) {
                    Log.i(TAG, "设置数据给设备");
                    if (mCallback != null) {
                        JSONObject response = createUnifiedResponse(true, "elbp_set_data_to_device", "设置数据给设备");
                        mCallback.invokeAndKeepAlive(response);
                    }
                } else if (status == 14) {
                    Log.i(TAG, "血压标定模型下发成功");
                    if (mCallback != null) {
                        JSONObject response = createUnifiedResponse(true, "elbp_calibration_model_success", "血压标定模型已成功写入设备");
                        mCallback.invokeAndKeepAlive(response);
                    }
                } else if (status == 20) {
                    // 状态20可能是中间状态，不一定是错误，需要继续等待真正的采样状态
                    Log.i(TAG, "状态码20 - 配置或设定与登录");
                    // Status 20 is reported as a ready notice, not an error. The follow-up status
                    // query re-enters this method, where status 2 starts sampling if a mode flag
                    // is set.
                    if (mCallback != null) {
                        JSONObject response = createUnifiedResponse(true, "elbp_device_ready", "设备血压模块准备就绪，继续等待采样状态...");
                        mCallback.invokeAndKeepAlive(response);
                    }
                    // 状态20成功后，主动查询一次采样状态，确认设备真实状态
                    Log.i(TAG, "状态码20后继续查询PPG采样状态");
                    // A failing query is only logged; the session stays active and waits for
                    // further callbacks.
                    try {
                        mConnection.queryElbpSamplingStatus();
                    } catch (Exception queryException) {
                        Log.e(TAG, "状态码20后查询采样状态异常: " + queryException.getMessage(), queryException);
                    }
                } else {
                    Log.i(TAG, "未知状态码: " + status);
                    if (mCallback != null) {
                        JSONObject response = createUnifiedResponse(true, "elbp_unknown_status", "收到未知状态: " + status);
                        mCallback.invokeAndKeepAlive(response);
                    }
                }
            } else {
                // 操作失败的状态处理
                Log.e(TAG, "操作失败，状态码: " + status);

                // This default text is used for status 9. Status 10 gets a hands-off message, and
                // any other code not returned early below gets a generic message. Example: result
                // false with status 5 yields the generic message followed by "，状态码: 5".
                String errorMessage = "PPG采样超时";

                // 对于某些状态码，不立即重置状态，而是等待后续处理
                if (status == 3) {
                    // 查询采样状态失败，但可能是暂时的，不重置状态，继续等待
                    Log.w(TAG, "状态码3失败 - 可能是设备状态问题或初始化失败，但不重置状态，继续等待");
                    // Returning here skips resetState, so mode flags, buffer and mCallback stay as
                    // they were. The same holds for the status 20, 19 and 12 returns below.
                    return;
                } else if (status == 20) {
                    // 状态20可能是设备准备就绪或其他中间状态，暂不作为错误处理
                    Log.i(TAG, "状态码20可能是设备准备就绪或其他中间状态，暂不作为错误处理");
                    return;
                } else if (status == 19) {
                    // 送恒爱校准模型失败错误
                    Log.e(TAG, "写入恒爱血压标定模型失败!");
                    return;
                } else if (status == 12) {
                    // 关闭采样失败，忽略，不报错，不处理，无影响
                    return;
                } else if (status == 10) {
                    // 采样脱手错误
                    errorMessage = "设备脱手，请重新佩戴";
                } else if (status != 9) {
                    // 其他错误状态（9为采样超时，使用默认消息）
                    errorMessage = "血压操作失败";
                }

                // 重置状态并通知错误
                if (mCallback != null) {
                    // Final invoke, then mCallback is dropped. This error is the last message the
                    // JS side receives for the session, and later statuses report nothing to it.
                    JSONObject response = createUnifiedResponse(false, "elbp_error", errorMessage + "，状态码: " + status);
                    mCallback.invoke(response);
                    mCallback = null;
                }
                resetState();
            }
        }

        /**
         * PPG采样中实时同步数据
         * @param elbsPpgDataInfo PPG实时数据
         */
        @Override
        public void onElbpPpgRealTime(ElbpPpgDataInfo elbsPpgDataInfo) {
            // Packets are buffered only while isCollectingPpg is true. startPpgSampling or
            // startCalibrationSampling sets it before the start command, and status 6 or
            // resetState clears it; packets arriving at other times are logged and dropped. The
            // list holds packet objects, each with its own point list, so the sizes logged here
            // count packets, not points.
            if (elbsPpgDataInfo != null && isCollectingPpg) {
                // 收集PPG数据点
                ppgDataList.add(elbsPpgDataInfo);

                Log.d(TAG, "=== PPG实时数据 ===");
                Log.d(TAG, "数据点序号: " + elbsPpgDataInfo.getSerialNum());
                Log.d(TAG, "数据长度: " + elbsPpgDataInfo.getCurDataLength());
                Log.d(TAG, "已收集总数: " + ppgDataList.size());
                if (elbsPpgDataInfo.getPpgDataList() != null && !elbsPpgDataInfo.getPpgDataList().isEmpty()) {
                    Log.d(TAG, "解析后PPG数据前3个值: " + elbsPpgDataInfo.getPpgDataList().subList(0, Math.min(3, elbsPpgDataInfo.getPpgDataList().size())));
                }

                // 每20个数据点回调一次进度
                if (mCallback != null && ppgDataList.size() % 20 == 0) {
                    // Progress fires on every 20th buffered packet (20, 40, 60 …). Elapsed time
                    // uses integer division, so 4,900 ms shows as 4 seconds.
                    long duration = System.currentTimeMillis() - samplingStartTime;
                    JSONObject response = createUnifiedResponse(true, "elbp_progress",
                        "采集PPG数据中... (" + ppgDataList.size() + "个数据点，已用时" + (duration/1000) + "秒)");
                    mCallback.invokeAndKeepAlive(response);
                }
            } else if (elbsPpgDataInfo == null) {
                Log.w(TAG, "收到null的PPG数据");
            } else if (!isCollectingPpg) {
                Log.w(TAG, "收到PPG数据但当前没有在采集状态");
            }
        }

        /**
         * PPG_Middle_Data数据实时同步
         * @param elbsMiddleDataInfoList Debug模式下PPG_Middle_Data数据实时同步
         */
        @Override
        public void onElbpMiddleRealTime(List<ElbpMiddleDataInfo> elbsMiddleDataInfoList) {
            Log.i(TAG, "onElbpMiddleRealTime: " + (elbsMiddleDataInfoList != null ? elbsMiddleDataInfoList.size() : 0) + " 条中间数据");
        }

        /**
         * 同步设备端存储的PPG数据成功
         * @param elbsPpgInfoList 设备端历史PPG数据实体类
         */
        @Override
        public void onElbpPpgDataSyncSuccess(List<ElbpBlePpgInfo> elbsPpgInfoList) {
            Log.i(TAG, "=== 设备端PPG数据同步成功 ===");
            Log.i(TAG, "历史PPG数据条数: " + (elbsPpgInfoList != null ? elbsPpgInfoList.size() : 0));

            // A null or empty list reports history-empty, starts no processing and leaves
            // isProcessingHistoryData unchanged.
            if (elbsPpgInfoList != null && !elbsPpgInfoList.isEmpty()) {
                // 将设备端历史数据存储到缓存列表
                deviceHistoryPpgList.clear();
                // The SDK list is copied into the service's own list before processing, because
                // the chain reads records by index from deviceHistoryPpgList across asynchronous
                // API replies.
                deviceHistoryPpgList.addAll(elbsPpgInfoList);
                // Set before processing starts, so that resetState, called by live-session or
                // error paths while the chain runs, does not clear records still being iterated.
                // processNextHistoryPpgData clears the flag after the last index.
                isProcessingHistoryData = true;

                Log.i(TAG, "开始批量处理设备端历史PPG数据...");

                // 回调通知开始处理历史数据
                if (mCallback != null) {
                    JSONObject response = createUnifiedResponse(true, "elbp_history_sync_success",
                            "设备端历史数据同步成功，共" + elbsPpgInfoList.size() + "条，开始批量处理...");
                    mCallback.invokeAndKeepAlive(response);
                }


                // Serialises the whole received list with Gson for the log, including every point
                // of every record.
                Log.i(TAG, "onElbpPpgDataSyncSuccess list =" + new Gson().toJson(elbsPpgInfoList));
                // Debug output only. A record may carry only the raw bytes or only the parsed list.
                for (int i = 0; i < elbsPpgInfoList.size(); i++) {
                    // Inside this loop, the local ppgDataList is the record's parsed segment list
                    // and hides the PPG buffer field. The loop only logs sizes.
                    ElbpBlePpgInfo ppgInfo = elbsPpgInfoList.get(i);
                    byte[] ppgData = ppgInfo.getPpgData();
                    String startDate = ppgInfo.getStartDate();
                    List<List<Integer>> ppgDataList = ppgInfo.getPpgDataList(); // 解析后的PPG数据点列表
                    Log.i(TAG, "onElbpPpgDataSyncSuccess startDate =" + startDate + "，ppgData.length =" + (ppgData != null ? ppgData.length : 0)+","+(ppgDataList != null ? ppgDataList.size() : 0));
                }

                // 开始处理第一条历史PPG数据
                processDeviceHistoryPpgData();

            } else {
                Log.w(TAG, "设备端历史PPG数据为空");

                // 回调通知数据为空
                if (mCallback != null) {
                    JSONObject response = createUnifiedResponse(true, "elbp_history_empty", "设备端没有历史数据");
                    mCallback.invokeAndKeepAlive(response);
                }
            }
        }

        /**
         * 同步设备端存储的PPG数据中
         */
        @Override
        public void onElbpPpgDataSyncing() {
            Log.i(TAG, "=== 设备端PPG数据同步中 ===");
            if (mCallback != null) {
                JSONObject response = createUnifiedResponse(true, "elbp_history_syncing", "正在同步设备端历史PPG数据，请稍候...");
                mCallback.invokeAndKeepAlive(response);
            }
        }

        /**
         * 同步设备端存储的PPG数据失败
         */
        @Override
        public void onElbpPpgDataSyncFail() {
            Log.e(TAG, "=== 设备端PPG数据同步失败 ===");
            // A sync failure clears the processing flag, so resetState may again clear
            // deviceHistoryPpgList. Nothing else is reset, and any running session continues.
            isProcessingHistoryData = false;

            if (mCallback != null) {
                JSONObject response = createUnifiedResponse(false, "elbp_history_sync_fail", "设备端历史PPG数据同步失败");
                mCallback.invokeAndKeepAlive(response);
            }
        }

        /**
         * 同步设备端存储的PPG_Middle_Data数据成功
         * @param list 设备端历史PPG_Middle_Data数据实体类
         */
        @Override
        public void onElbpMiddleDataSyncSuccess(List<ElbpBleMiddleInfo> list) {
            Log.i(TAG, "onElbpMiddleDataSyncSuccess: " + (list != null ? list.size() : 0) + " 条中间数据同步成功");
        }

        /**
         * 同步设备端存储的PPG_Middle_Data数据中
         */
        @Override
        public void onElbpMiddleDataSyncing() {
            Log.i(TAG, "onElbpMiddleDataSyncing: 中间数据同步中");
        }

        /**
         * 同步设备端存储的PPG_Middle_Data数据失败
         */
        @Override
        public void onElbpMiddleDataSyncFail() {
            Log.e(TAG, "onElbpMiddleDataSyncFail: 中间数据同步失败");
        }

        /**
         * 血压/血糖算法版本
         * @param success true成功，false失败
         * @param algorithmVersion 算法版本。算法版本为null或空时先激活算法（即调用activeElbsAlgorithm()方法）
         */
        @Override
        public void onElbpAlgorithmVersion(boolean success, String algorithmVersion) {
            Log.i(TAG, "=== 🔧 onElbpAlgorithmVersion 回调触发 ===");
            Log.i(TAG, "🔧 算法版本查询结果: " + success + ", 版本: " + algorithmVersion);
            Log.i(TAG, "🔧 当前状态 - isTesting: " + isTesting + ", isCalibrating: " + isCalibrating);

            if (success) {
                // The SDK reports an inactive algorithm as a null or empty version. This branch
                // sends the activation command and reports progress; the sampling-status query is
                // sent only from the other branch.
                if (algorithmVersion == null || algorithmVersion.isEmpty()) {
                    Log.i(TAG, "血压算法未激活，正在激活...");
                    // 算法版本为空，先激活算法
                    try {
                        // Activation success arrives later as status 17, which onElbpStatus only
                        // reports to the JS side.
                        mConnection.activeElbsAlgorithm();
                        if (mCallback != null) {
                            JSONObject response = createUnifiedResponse(true, "elbp_activating", "正在激活血压算法...");
                            mCallback.invokeAndKeepAlive(response);
                        }
                    } catch (Exception activateException) {
                        Log.e(TAG, "激活血压算法异常: " + activateException.getMessage(), activateException);
                        if (mCallback != null) {
                            JSONObject response = createUnifiedResponse(false, "elbp_activate_error", "激活血压算法失败: " + activateException.getMessage());
                            mCallback.invoke(response);
                            mCallback = null;
                        }
                        resetState();
                    }
                } else {
                    // An active algorithm leads to the sampling-status query. Its answer (status
                    // 1, 2 or 3) drives the next step in onElbpStatus.
                    Log.i(TAG, "🔧 血压算法已激活，版本: " + algorithmVersion + "，查询PPG采样状态...");
                    // 算法版本不为空，查询是否有采样
                    try {
                        Log.i(TAG, "🔧 调用查询采样状态: mConnection.queryElbpSamplingStatus()");
                        mConnection.queryElbpSamplingStatus();
                    } catch (Exception queryException) {
                        Log.e(TAG, "查询PPG采样状态异常: " + queryException.getMessage(), queryException);
                        if (mCallback != null) {
                            JSONObject response = createUnifiedResponse(false, "elbp_query_error", "查询PPG状态失败: " + queryException.getMessage());
                            mCallback.invoke(response);
                            mCallback = null;
                        }
                        resetState();
                    }
                }
            } else {
                // A failed version query ends the session with a final error and a state reset.
                Log.e(TAG, "查询算法版本失败");
                if (mCallback != null) {
                    JSONObject response = createUnifiedResponse(false, "elbp_version_error", "查询算法版本失败");
                    mCallback.invoke(response);
                    mCallback = null;
                }
                resetState();
            }
        }
    };

    /**
     * 构造函数
     */
    public ElbpBloodPressureService() {
        // 初始化恒爱API服务
        this.hengaiApiService = HengaiApiService.getInstance();
        // 使用正式环境
        this.hengaiApiService.setTestEnvironment(false);
        Log.i(TAG, "恒爱API服务已初始化，使用正式环境");
    }

    @Override
    public void initialize(UteBleConnection connection) {
        super.initialize(connection); // 调用基类初始化
        // When mConnection is null after the base initialization, no listener is installed and
        // ELBP callbacks never arrive.
        if (mConnection != null) {
            // 🔧 设置常驻的ELBP监听器，用于监听设备端主动测量事件
            Log.i(TAG, "设置常驻ELBP监听器，用于监听设备端主动测量事件");
            // The listener stays installed across tests and calibrations and is removed only in
            // cleanup, so device-initiated measurements reach onElbpStatus at any time.
            mConnection.setElbpListener(mElbpListener);

            // 🔧 验证监听器设置是否成功
            checkAndEnsureListenerStatus();
        }
        Log.i(TAG, "恒爱血压服务初始化完成，ELBP监听器已设置并验证");
    }

    @Override
    public String getServiceName() {
        return "ElbpBloodPressureService";
    }

    @Override
    public void startTest(JSONObject params, UniJSCallback callback) {
        // params is ignored; the test takes no options.
        startBloodPressureTest(callback);
    }

    @Override
    public void stopTest(JSONObject params, UniJSCallback callback) {
        stopBloodPressureTest(callback);
    }

    @Override
    public void syncData(JSONObject params, UniJSCallback callback) {
        // ELBP服务不支持数据同步
        try {
            // Always answers once with a not-supported success response. params is unused, and a
            // failing invoke is only logged.
            JSONObject response = createUnifiedResponse(true, "elbp_sync_not_supported", "ELBP服务不支持数据同步");
            callback.invoke(response);
        } catch (Exception e) {
            Log.e(TAG, "同步数据响应异常: " + e.getMessage(), e);
        }
    }

    /**
     * 开始血压校准
     * @param params 请求参数
     * @param callback 回调
     */
    public void startCalibration(JSONObject params, UniJSCallback callback) {
        // params carries systolic, diastolic, heartRate and category, which
        // startBloodPressureCalibration validates.
        startBloodPressureCalibration(params, callback);
    }

    /**
     * 停止血压校准
     * @param callback 回调
     */
    public void stopCalibration(JSONObject params, UniJSCallback callback) {
        stopBloodPressureCalibration(callback);
    }

    @Override
    public void cleanup() {
        // 停止PPG采样
        if (mConnection != null) {
            // The stop command is sent only while sampling is under way. The listener is then
            // detached so no callback reaches the torn-down service.
            if (isCollectingPpg) {
                mConnection.stopElbpPpgSampling();
            }
            Log.i(TAG, "服务销毁，清除ELBP监听器");
            mConnection.setElbpListener(null);
        }

        // 清理状态
        resetState();
        // Unlike resetState, cleanup also restores default calibration values and drops the
        // connection. A later start then hits a null connection, and the start methods' catch
        // blocks turn that into an error reply.
        resetCalibrationParams();

        // 清理连接引用
        mConnection = null;

        Log.i(TAG, "ElbpBloodPressureService资源清理完成");
    }

    // ============ 血压测试相关方法 ============

    /**
     * 开始血压测试 - 实现完整的恒爱血压测试算法业务链流程
     * @param callback 回调
     */
    public void startBloodPressureTest(UniJSCallback callback) {
        // The steps must stay in this order. resetState runs before mCallback and isTesting are
        // set because it clears the mode flags. Login info reaches the connection before the
        // version query. Everything after the query continues asynchronously in
        // onElbpAlgorithmVersion.
        Log.i(TAG, "=== 开始恒爱血压测试 ===");

        // SDK标准步骤1: 检查设备是否支持恒爱血压模块
        Log.i(TAG, "SDK步骤1: 检查设备是否支持恒爱血压模块");
        try {
            // DeviceMode.isHasFunction_7(16) gates the whole test. When it returns false, the
            // caller gets one final reply through the callback argument, no state changes and
            // nothing is sent to the device.
            boolean isSupportedElbp = DeviceMode.isHasFunction_7(16);
            Log.i(TAG, "设备恒爱血压模块支持检查结果: " + isSupportedElbp);

            if (!isSupportedElbp) {
                JSONObject response = createUnifiedResponse(false, "elbp_not_supported", "设备不支持恒爱血压模块");
                callback.invoke(response);
                return;
            }

            Log.i(TAG, "设备支持恒爱血压模块，继续初始化");

            // 重置状态
            resetState();
            mCallback = callback;
            isTesting = true;

            // 激活血压算法
            mConnection.activeElbsAlgorithm();
            // Activation is sent unconditionally before the version query; onElbpAlgorithmVersion
            // still sends activation again if it sees an empty version.
            Log.i(TAG, "激活血压算法...");

            Log.i(TAG, "状态重置完成，开始血压测试流程");
            Log.i(TAG, "当前用户登录状态: " + (hengaiApiService.isUserLoggedIn() ? "已登录" : "未登录"));
            if (hengaiApiService.isUserLoggedIn()) {
                String currentToken = hengaiApiService.getCurrentUserToken();
                // Only the first eight characters of the token are logged. Math.min keeps
                // substring in range for shorter tokens, so a 5-character token is logged whole.
                Log.i(TAG, "用户Token: " + (currentToken != null ? currentToken.substring(0, Math.min(8, currentToken.length())) + "..." : "null"));
            }

            // 确认监听器状态（监听器已在初始化时设置）
            Log.i(TAG, "确认ELBP监听器状态：监听器已在初始化时设置");

            // 设置恒爱服务器登录信息
            Log.i(TAG, "设置恒爱服务器登录信息");
            // A failure here is reported as not-logged-in, ends the session and returns before any
            // device query is sent.
            try {
                setupHengaiServerLogin();
            } catch (Exception e) {
                Log.e(TAG, "设置恒爱服务器登录信息失败: " + e.getMessage(), e);
                if (mCallback != null) {
                    JSONObject response = createUnifiedResponse(false, "user_not_logged_in", "用户未登录或用户信息不完整，请先完成恒爱用户登录: " + e.getMessage());
                    mCallback.invoke(response);
                    mCallback = null;
                }
                resetState();
                return;
            }

            // SDK标准步骤2: 查询血压算法激活状态 (queryElbpAlgorithmVersion)
            Log.i(TAG, "SDK步骤2: 查询血压算法激活状态");
            mConnection.queryElbpAlgorithmVersion();
            Log.i(TAG, "查询血压算法版本命令已发送，等待回调...");

        } catch (Exception e) {
            // This catch replies through the callback parameter, which is the same object already
            // stored in mCallback if the failure came after the state reset.
            Log.e(TAG, "开始血压测试异常: " + e.getMessage(), e);
            JSONObject response = createUnifiedResponse(false, "elbp_start_error", "开始血压测试失败: " + e.getMessage());
            callback.invoke(response);
            return;
        }

        // 后续步骤在onElbpAlgorithmVersion回调中处理
    }

    /**
     * 停止血压测试
     * @param callback 回调
     */
    public void stopBloodPressureTest(UniJSCallback callback) {
        // Stopping replies through the given callback. The stop command is sent only while
        // sampling is under way, and the listener is kept so device-initiated measurements are
        // still handled.
        Log.i(TAG, "=== 停止恒爱血压测试 ===");

        try {
            // 停止PPG采样
            if (mConnection != null) {
                if (isCollectingPpg) {
                    mConnection.stopElbpPpgSampling();
                }
                // 不移除监听器，保持常驻监听器监听设备端主动测量事件
                Log.i(TAG, "血压测试停止，保持ELBP监听器以监听设备端主动测量事件");
            }

            // 清理状态
            resetState();

            // After resetState, a late status 6 finds isCollectingPpg false and is ignored, so no
            // measurement request follows a stop.
            JSONObject response = createUnifiedResponse(true, "elbp_test_stopped", "血压测试已停止");
            callback.invoke(response);

        } catch (Exception e) {
            Log.e(TAG, "停止血压测试异常: " + e.getMessage(), e);
            JSONObject response = createUnifiedResponse(false, "elbp_stop_error", "停止血压测试失败: " + e.getMessage());
            callback.invoke(response);
        }
    }

    // ============ 血压校准相关方法 ============

    /**
     * 开始血压校准 - 实现完整的恒爱血压校准算法业务链流程
     * @param params 请求参数
     * @param callback 回调
     */
    public void startBloodPressureCalibration(JSONObject params, UniJSCallback callback) {
        // Missing fields read as 0 through getIntValue and fall back to defaults through the range
        // checks. Accepted ranges are systolic 1–250, diastolic 1–150, heart rate 1–200 and
        // category 1–3. Example: {systolic: 300, diastolic: 85} gives 120/85 with heart rate 80
        // and category 1.
        Log.i(TAG, "=== 开始恒爱血压校准 ===");
        Log.i(TAG, "接收到的参数: " + (params != null ? params.toJSONString() : "null"));
        Log.i(TAG, "回调对象: " + (callback != null ? "OK" : "is null"));
        Log.i(TAG, "当前线程: " + Thread.currentThread().getName());

        // 提取前端传入的校准参数
        try {
            // 先重置实例变量到默认值，避免状态残留
            resetCalibrationParams();

            if (params != null) {
                // The resetCalibrationParams call above matters only when params is null;
                // otherwise each field is overwritten here and then range-checked.
                this.calibrationSystolic = params.getIntValue("systolic");
                this.calibrationDiastolic = params.getIntValue("diastolic");
                this.calibrationHeartRate = params.getIntValue("heartRate");
                this.calibrationCategory = params.getIntValue("category");

                // 参数验证和默认值处理
                if (this.calibrationSystolic <= 0 || this.calibrationSystolic > 250) {
                    this.calibrationSystolic = 120;
                }
                if (this.calibrationDiastolic <= 0 || this.calibrationDiastolic > 150) {
                    this.calibrationDiastolic = 80;
                }
                if (this.calibrationHeartRate <= 0 || this.calibrationHeartRate > 200) {
                    this.calibrationHeartRate = 80;
                }
                if (this.calibrationCategory <= 0 || this.calibrationCategory > 3) {
                    this.calibrationCategory = 1; // 默认时间校准
                }

                Log.i(TAG, "🔧 前端传入的校准参数已设置: " + calibrationSystolic + "/" + calibrationDiastolic + " mmHg, 心率: " + calibrationHeartRate + " bpm, 类别: " + calibrationCategory);
            } else {
                Log.i(TAG, "🔧 使用默认校准参数: " + calibrationSystolic + "/" + calibrationDiastolic + " mmHg, 心率: " + calibrationHeartRate + " bpm, 类别: " + calibrationCategory);
            }

            // SDK标准步骤1: 检查设备是否支持恒爱血压模块
            boolean isSupportedElbp = DeviceMode.isHasFunction_7(16);
            Log.i(TAG, "设备恒爱血压模块支持检查结果: " + isSupportedElbp);

            // Unlike the test flow, the not-supported and error replies here use
            // invokeAndKeepAlive.
            if (!isSupportedElbp) {
                JSONObject response = createUnifiedResponse(false, "elbp_not_supported", "设备不支持恒爱血压模块");
                callback.invokeAndKeepAlive(response);
                return;
            }

            // 重置状态
            resetState();
            // Set after resetState, which would otherwise clear the mode flag. The calibration
            // values read above survive because resetState does not touch them.
            mCallback = callback;
            isCalibrating = true;

            // 确认监听器状态（监听器已在初始化时设置）
            Log.i(TAG, "确认ELBP监听器状态：监听器已在初始化时设置");

            // 激活血压算法
            Log.i(TAG, "🔧 激活血压算法: mConnection.activeElbsAlgorithm()");
            // Activation and the version query go out back to back. The calibration flow does not
            // call setupHengaiServerLogin.
            mConnection.activeElbsAlgorithm();

            // 查询算法版本状态并启动校准
            Log.i(TAG, "🔧 查询血压算法版本: mConnection.queryElbpAlgorithmVersion()");
            mConnection.queryElbpAlgorithmVersion();

            Log.i(TAG, "查询血压算法版本命令已发送，等待回调...");
            // 等待onElbpAlgorithmVersion回调后继续执行

        } catch (Exception e) {
            Log.e(TAG, "开始血压校准异常: " + e.getMessage(), e);
            JSONObject response = createUnifiedResponse(false, "elbp_calibration_start_error", "开始血压校准失败: " + e.getMessage());
            callback.invokeAndKeepAlive(response);
        }
    }

    /**
     * 停止血压校准
     * @param callback 回调
     */
    public void stopBloodPressureCalibration(UniJSCallback callback) {
        // The stop command is sent whether or not sampling is under way. State is then reset and
        // the given callback gets the final reply; the listener stays installed.
        Log.i(TAG, "=== 停止恒爱血压校准 ===");

        try {
            if (mConnection != null) {
                Log.i(TAG, "调用SDK停止命令: mConnection.stopElbpPpgSampling()");
                // 停止PPG采样（不管是否在采集）
                mConnection.stopElbpPpgSampling();

                Log.i(TAG, "关闭Debug模式: mConnection.openDebugElbpPpgMiddleData(false)");

                // 不移除监听器，保持常驻监听器监听设备端主动测量事件
                Log.i(TAG, "血压校准停止，保持ELBP监听器以监听设备端主动测量事件");
            }

            // 清理状态
            resetState();

            JSONObject response = createUnifiedResponse(true, "elbp_calibration_stopped", "血压校准已停止");
            callback.invoke(response);

        } catch (Exception e) {
            Log.e(TAG, "停止血压校准异常: " + e.getMessage(), e);
            JSONObject response = createUnifiedResponse(false, "elbp_calibration_stop_error", "停止血压校准失败: " + e.getMessage());
            callback.invoke(response);
        }
    }

    // ============ 私有方法 ============

    /**
     * 开始PPG采样 - 血压测试
     */
    private void startPpgSampling() {
        // The flags, start time and an empty buffer are set before the start command, so packets
        // arriving right after it are kept and timed from this moment.
        try {
            Log.i(TAG, "=== SDK步骤3.2: 开始PPG采样 ===");
            Log.i(TAG, "采样目标: 血压测试");
            Log.i(TAG, "预期采样时间: 45-60秒");
            Log.i(TAG, "预期数据点数: 800-1000个");
            Log.i(TAG, "采样方法: startElbpPpgSampling()");

            isCollectingPpg = true;
            samplingStartTime = System.currentTimeMillis();
            ppgDataList.clear();

            // 调用SDK启动PPG采样
            Log.i(TAG, "调用SDK启动PPG采样: mConnection.startElbpPpgSampling()");
            Log.i(TAG, "PPG数据收集状态已激活，等待onElbpPpgRealTime回调...");

            // Completion is handled when onElbpStatus receives status 6, which hands the buffer to
            // processPpgDataComplete.
            mConnection.startElbpPpgSampling();

            // 通知开始采样
            if (mCallback != null) {
                JSONObject response = createUnifiedResponse(true, "elbp_sampling_start", "开始PPG数据采集...");
                mCallback.invokeAndKeepAlive(response);
            }

            Log.i(TAG, "PPG采样启动命令已发送，等待设备响应和状态回调...");

        } catch (Exception e) {
            Log.e(TAG, "启动PPG采样异常: " + e.getMessage(), e);

            // A failed start is terminal: a final error is sent, the reference is dropped and
            // state is reset.
            if (mCallback != null) {
                JSONObject response = createUnifiedResponse(false, "elbp_sampling_start_error", "启动PPG采样失败: " + e.getMessage());
                mCallback.invoke(response);
                mCallback = null;
            }

            resetState();
        }
    }

    /**
     * 开始校准PPG采样
     */
    private void startCalibrationSampling() {
        // Same sequence as startPpgSampling, differing only in the response codes. The
        // isCalibrating flag later routes the buffer to the calibration request.
        try {
            Log.i(TAG, "=== 开始校准PPG采样 ===");
            Log.i(TAG, "采样目标: 血压校准");
            Log.i(TAG, "预期采样时间: 60秒");
            Log.i(TAG, "预期数据点数: 600-1000个");
            Log.i(TAG, "校准模式: Debug模式连续采集");

            isCollectingPpg = true;
            samplingStartTime = System.currentTimeMillis();
            ppgDataList.clear();

            // 调用SDK启动PPG采样
            Log.i(TAG, "调用SDK启动PPG采样: mConnection.startElbpPpgSampling()");
            Log.i(TAG, "PPG数据收集状态已激活，等待onElbpPpgRealTime回调...");

            mConnection.startElbpPpgSampling();

            if (mCallback != null) {
                JSONObject response = createUnifiedResponse(true, "elbp_calibration_sampling", "开始校准PPG数据采集...");
                mCallback.invokeAndKeepAlive(response);
            }

            Log.i(TAG, "校准PPG采样启动命令已发送，等待设备响应...");

        } catch (Exception e) {
            Log.e(TAG, "启动校准PPG采样异常: " + e.getMessage(), e);

            if (mCallback != null) {
                JSONObject response = createUnifiedResponse(false, "elbp_calibration_sampling_start_error", "启动校准PPG采样失败: " + e.getMessage());
                mCallback.invoke(response);
                mCallback = null;
            }

            resetState();
        }
    }

    /**
     * 处理PPG数据采样完成（使用恒爱后台API）
     */
    private void processPpgDataComplete() {
        // Runs from status 6 after isCollectingPpg was cleared. The buffer is sent for the active
        // mode; with no mode set, resetState discards it.
        Log.i(TAG, "=== PPG数据采集完成（设备端通知）===");
        Log.i(TAG, "采集数据量: " + ppgDataList.size() + " 个数据点");
        Log.i(TAG, "采集总时间: " + ((System.currentTimeMillis() - samplingStartTime) / 1000) + " 秒");

        if (ppgDataList.size() > 0) {
            // The rate is packets per second of wall time; for example, 900 packets over 60.0 s
            // logs 15.0.
            Log.i(TAG, "数据采集速率: " + String.format("%.1f", ppgDataList.size() / ((System.currentTimeMillis() - samplingStartTime) / 1000.0)) + " 点/秒");
            // Packets are graded by count: above 1000 is best, above 800 next, above 600 fair,
            // otherwise poor. For example, 700 packets grades as fair.
            Log.i(TAG, "数据质量评估: " + (ppgDataList.size() > 1000 ? "优秀" : ppgDataList.size() > 800 ? "良好" : ppgDataList.size() > 600 ? "一般" : "较差"));

            // 根据模式处理数据
            if (isTesting) {
                Log.i(TAG, "模式: 血压测试 - 调用恒爱API计算血压");
                calculateBloodPressureFromPpg();
            } else if (isCalibrating) {
                Log.i(TAG, "模式: 血压校准 - 调用恒爱API校准");
                calibrateBloodPressureFromPpg();
            } else {
                Log.w(TAG, "未知的处理模式 - 既不是测试也不是校准");
                resetState();
            }
        } else {
            // An empty buffer ends the session through handleApiError with a final error.
            Log.w(TAG, "设备端通知采样完成，但没有收集到PPG数据");
            handleApiError("设备端通知采样完成，但没有收集到PPG数据");
        }
    }

    /**
     * 从PPG数据计算血压（血压测试 - 恒爱API 2.3.2）
     */
    private void calculateBloodPressureFromPpg() {
        // Test request path: build the request from the buffer, require a logged-in user, then
        // post asynchronously. The session stays open (isTesting set, isCollectingPpg false) until
        // the reply handler calls handleBloodPressureApiSuccess or handleApiError, both of which
        // reset state.
        Log.i(TAG, "开始处理PPG数据并调用恒爱API计算血压...");

        // ppgDataList is initialised once and never set to null in this class, so the empty check
        // is the guard that matters.
        if (ppgDataList == null || ppgDataList.isEmpty()) {
            Log.e(TAG, "PPG数据为空，无法进行血压计算");
            handleApiError("PPG数据为空");
            return;
        }

        try {
            // 构建血压测量请求数据（恒爱API 2.3.2规范）
            JSONObject measurementData = buildBloodPressureMeasurementData();
            Log.i(TAG, "血压测量数据构建完成，准备上传到恒爱API");

            // 检查用户登录状态和获取用户Token
            boolean isLoggedIn = hengaiApiService.isUserLoggedIn();
            String userToken = hengaiApiService.getCurrentUserToken();
            Log.i(TAG, "用户登录状态检查: " + isLoggedIn);
            Log.i(TAG, "当前Token: " + (userToken != null ? userToken.substring(0, Math.min(8, userToken.length())) + "..." : "null"));

            // A logged-out user ends the session with a final error, and no request is sent.
            if (!isLoggedIn) {
                Log.e(TAG, "用户未登录恒爱账户，无法上传PPG数据");
                handleApiError("请先登录恒爱账户");
                return;
            }

            // 使用恒爱API 2.3.2：血压测量接口
            String requestUserToken = hengaiApiService.getCurrentUserToken(); // 使用方法获取Token
            Log.i(TAG, "使用恒爱API 2.3.2 血压测量接口，Token: " + (requestUserToken != null ? requestUserToken.substring(0, Math.min(8, requestUserToken.length())) + "..." : "null"));
            
            // measureBloodPressure takes the current token, an app key and the request. The
            // anonymous callback turns its reply into one terminal outcome for the session.
            hengaiApiService.measureBloodPressure(requestUserToken, "YOUR_HENGAI_APP_KEY", measurementData, new UniJSCallback() {
                @Override
                public void invoke(Object result) {
                    if (result instanceof JSONObject) {
                        JSONObject apiResponse = (JSONObject) result;
                        // Success requires a true success flag and a non-null data object. A false
                        // flag forwards the server's message, or a fallback text when the message
                        // is absent.
                        if (apiResponse.getBooleanValue("success")) {
                            Log.i(TAG, "恒爱API血压测量成功: " + apiResponse.toJSONString());
                            // 处理API返回的血压数据
                            JSONObject data = apiResponse.getJSONObject("data");
                            if (data != null) {
                                handleBloodPressureApiSuccess(data);
                            } else {
                                handleApiError("血压测量响应数据为空");
                            }
                        } else {
                            String errorMsg = apiResponse.getString("message");
                            Log.e(TAG, "恒爱API血压测量失败: " + errorMsg);
                            handleApiError(errorMsg != null ? errorMsg : "血压测量失败");
                        }
                    } else {
                        Log.e(TAG, "血压测量响应数据格式异常");
                        handleApiError("响应数据格式异常");
                    }
                }

                // Both invoke paths are handled the same way, so the outcome does not depend on
                // which one the API service calls.
                @Override
                public void invokeAndKeepAlive(Object result) {
                    invoke(result);
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "调用恒爱API异常: " + e.getMessage(), e);
            handleApiError("调用恒爱API异常: " + e.getMessage());
        }
    }

    /**
     * 构建血压测量请求数据（用于恒爱API 2.3.2）
     */
    private JSONObject buildBloodPressureMeasurementData() {
        // Packets are flattened in arrival order into one pulse_wave list, skipping packets
        // without a point list; packets of 10, 10 and 8 points give 28 values. The begin and end
        // times are samplingStartTime and now, formatted in the device's default time zone.
        Log.i(TAG, "=== 构建恒爱API 2.3.2 血压测量数据 ===");

        // 获取设备MAC地址
        String deviceMac = getDeviceMacAddress();
        Log.i(TAG, "设备MAC地址: " + deviceMac);

        // 收集所有PPG数据点 - 从List<ElbpPpgDataInfo>中提取实际数据点
        List<Integer> pulseWave = new ArrayList<>();
        for (ElbpPpgDataInfo ppgDataInfo : ppgDataList) {
            List<Integer> ppgPoints = ppgDataInfo.getPpgDataList();
            if (ppgPoints != null) {
                pulseWave.addAll(ppgPoints);
            }
        }
        Log.i(TAG, "脉搏波数据点总数: " + pulseWave.size());

        // 计算采样时间（从采样开始时间到现在）
        long collectDuration = System.currentTimeMillis() - samplingStartTime;
        Log.i(TAG, "采样时长: " + (collectDuration / 1000) + "秒");

        // 时间格式化（yyyy-MM-dd HH:mm:ss）
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date beginTime = new Date(samplingStartTime);
        Date endTime = new Date(System.currentTimeMillis());

        // 构建请求数据
        JSONObject measurementData = new JSONObject();

        measurementData.put("mac", deviceMac);                              // 1. MAC地址
        measurementData.put("begin_time", dateFormat.format(beginTime));    // 2. 开始时间
        measurementData.put("end_time", dateFormat.format(endTime));        // 3. 结束时间
        measurementData.put("pulse_wave", pulseWave);                       // 4. 脉搏波数据
        // sample_rate is a fixed 81 Hz and measure_mode is 1. The history builder sends the same
        // values, while the calibration request computes its rate.
        measurementData.put("sample_rate", 81);                             // 5. 采样率(Hz)
        measurementData.put("measure_mode", 1);                             // 6. 测量模式

        Log.i(TAG, "血压测量请求数据构建完成");
        Log.i(TAG, "- MAC地址: " + deviceMac);
        Log.i(TAG, "- 起始时间: " + dateFormat.format(beginTime));
        Log.i(TAG, "- 结束时间: " + dateFormat.format(endTime));
        Log.i(TAG, "- 脉搏波数据点数: " + pulseWave.size());
        Log.i(TAG, "- 采样率: 81Hz");
        Log.i(TAG, "- 测量模式: 1 (校准模式)");

        return measurementData;
    }

    /**
     * 处理恒爱API血压测量成功响应
     */
    private void handleBloodPressureApiSuccess(JSONObject data) {
        // Validation needs positive sbp and dbp and a bp_status other than -1; missing fields read
        // as 0 and therefore fail. A valid result is written to the device before the final reply.
        // The finally block resets state on every path, including the failure path where
        // handleApiError has already done so.
        try {
            // 提取血压数据
            int systolic = data.getIntValue("sbp");
            int diastolic = data.getIntValue("dbp");
            int bpStatus = data.getIntValue("bp_status");
            String description = data.getString("description");

            Log.i(TAG, "恒爱API血压计算结果: " + systolic + "/" + diastolic + " mmHg");
            Log.i(TAG, "血压状态: " + (bpStatus == 0 ? "正常" : "异常"));
            Log.i(TAG, "描述: " + description);

            // 验证血压数据有效性（基于bp_status字段和数值范围）
            if (systolic > 0 && diastolic > 0 && bpStatus != -1) {
                // 🔧 将血压结果下发给设备（测试模式）
                setBloodPressureToDevice(systolic, diastolic);
                
                // 成功回调
                if (mCallback != null) {
                    // The reply is built only when a JS callback is waiting; the device write
                    // above happens regardless.
                    JSONObject result = new JSONObject();
                    result.put("systolic", systolic);
                    result.put("diastolic", diastolic);
                    result.put("bpStatus", bpStatus);
                    result.put("description", description);
                    // More than 800 buffered packets is reported as excellent, anything else as
                    // good.
                    result.put("dataQuality", ppgDataList.size() > 800 ? "excellent" : "good");
                    result.put("apiSource", "hengai_cloud");

                    JSONObject response = createUnifiedResponse(true, "elbp_test_success", "恒爱血压测试完成: " + systolic + "/" + diastolic + " mmHg " + (bpStatus == 0 ? "[正常]" : "[异常]"));
                    response.put("bloodPressureResult", result);
                    response.put("ppgDataCount", ppgDataList.size());
                    response.put("samplingDuration", (System.currentTimeMillis() - samplingStartTime) / 1000);

                    // Final invoke, then the reference is dropped, which ends the session for the
                    // JS side.
                    mCallback.invoke(response);
                    mCallback = null;
                }
            } else {
                handleApiError("恒爱API返回无效血压值: " + systolic + "/" + diastolic);
            }

        } catch (Exception e) {
            Log.e(TAG, "处理恒爱API成功响应异常: " + e.getMessage(), e);
            handleApiError("处理API响应异常: " + e.getMessage());
        } finally {
            resetState();
        }
    }

    /**
     * 将血压结果下发给设备（使用当前时间）
     * @param systolic 收缩压
     * @param diastolic 舒张压
     */
    private void setBloodPressureToDevice(int systolic, int diastolic) {
        // With no custom time, the write is stamped with the current minute.
        setBloodPressureToDevice(systolic, diastolic, null);
    }

    /**
     * 将血压结果下发给设备
     * @param systolic 收缩压 1~250
     * @param diastolic 舒张压 1~150
     * @param customTestTime 自定义测量时间（可选，格式：yyyyMMddHHmm）
     */
    private void setBloodPressureToDevice(int systolic, int diastolic, String customTestTime) {
        // The measurement time must be exactly 12 digits in yyyyMMddHHmm form. Null, empty or any
        // other string, for example a 10-digit value, falls back to the current time in that
        // format. The result is written with setElbpDataToDevice and announced as an event.
        try {
            String testTime;
            
            if (customTestTime != null && !customTestTime.isEmpty()) {
                // 验证自定义时间格式
                if (customTestTime.length() == 12 && customTestTime.matches("\\d{12}")) {
                    testTime = customTestTime;
                } else {
                    Log.w(TAG, "测量时间格式无效，使用当前时间: " + customTestTime);
                    testTime = new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(new Date());
                }
            } else {
                // 使用当前时间：格式 yyyyMMddHHmm
                testTime = new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(new Date());
            }
            
            // 下发数据到设备
            mConnection.setElbpDataToDevice(true, testTime, systolic, diastolic);
            Log.i(TAG, "血压结果已下发给设备: " + systolic + "/" + diastolic + " @ " + testTime);
            
            // 📡 发送ELBP血压更新事件
            JSONObject eventData = new JSONObject();
            eventData.put("result", true);
            eventData.put("systolic", systolic);
            eventData.put("diastolic", diastolic);
            // The event carries the values with status 100, which is outside the codes handled in
            // onElbpStatus, so subscribers can tell a value update from a device status.
            eventData.put("status", 100); // 自定义状态码：血压数据更新
            EventManager.getInstance().publish("elbpStatus", eventData);
            
        } catch (Exception e) {
            Log.w(TAG, "下发血压结果给设备失败: " + e.getMessage(), e);
        }
    }

    /**
     * 处理设备端历史PPG数据
     * 逐条处理设备保存的历史PPG数据
     */
    private void processDeviceHistoryPpgData() {
        // Entry point of the history chain. An empty list clears the processing flag and returns
        // without any JS notice.
        Log.i(TAG, "=== 开始处理设备端历史PPG数据 ===");
        Log.i(TAG, "历史数据总数: " + deviceHistoryPpgList.size());

        if (deviceHistoryPpgList == null || deviceHistoryPpgList.isEmpty()) {
            Log.w(TAG, "设备端历史PPG数据为空");
            isProcessingHistoryData = false;
            return;
        }

        // 从第一条数据开始处理
        processNextHistoryPpgData(0);
    }

    /**
     * 处理下一条历史PPG数据
     * @param index 当前处理的数据索引
     */
    private void processNextHistoryPpgData(int index) {
        // Each step either advances synchronously (conversion failure, empty data, exception, not
        // logged in) or waits for an API reply whose handler calls this method with index + 1, so
        // records are processed strictly one after another. Past the last index, the flag and list
        // are cleared and the reported count is index, which includes skipped records: 3 records
        // with one skipped still report 3.
        if (index >= deviceHistoryPpgList.size()) {
            Log.i(TAG, "=== 所有历史PPG数据处理完成 ===");
            isProcessingHistoryData = false;
            // 清空历史数据列表
            deviceHistoryPpgList.clear();
            if (mCallback != null) {
                JSONObject response = createUnifiedResponse(true, "elbp_history_process_complete",
                        "所有历史PPG数据处理完成，共" + index + "条");
                mCallback.invokeAndKeepAlive(response);
            }
            return;
        }

        // Reads the record by index from the shared list, which is why resetState must not clear
        // that list while the flag is set.
        ElbpBlePpgInfo historyPpgInfo = deviceHistoryPpgList.get(index);
        Log.i(TAG, "=== 处理历史PPG数据 [" + (index + 1) + "/" + deviceHistoryPpgList.size() + "] ===");

        try {
            // 将历史PPG数据转换为List<ElbpPpgDataInfo>格式
            List<ElbpPpgDataInfo> ppgDataList = convertHistoryPpgToPpgDataList(historyPpgInfo);

            // Conversion returns null for records without data or on exceptions. Such records are
            // skipped without being reported to the JS side.
            if (ppgDataList != null && !ppgDataList.isEmpty()) {
                Log.i(TAG, "历史PPG数据转换成功，数据点数: " + ppgDataList.size());

                // 调用恒爱API计算血压
                calculateBloodPressureFromHistoryPpg(ppgDataList, historyPpgInfo, index);
            } else {
                Log.w(TAG, "历史PPG数据转换失败，跳过该条数据");
                // 继续处理下一条
                processNextHistoryPpgData(index + 1);
            }
        } catch (Exception e) {
            Log.e(TAG, "处理历史PPG数据异常: " + e.getMessage(), e);
            // 继续处理下一条
            processNextHistoryPpgData(index + 1);
        }
    }

    /**
     * 将设备端历史PPG数据转换为List<ElbpPpgDataInfo>格式
     * @param historyPpgInfo 设备端历史PPG数据
     * @return 转换后的PPG数据列表
     */
    private List<ElbpPpgDataInfo> convertHistoryPpgToPpgDataList(ElbpBlePpgInfo historyPpgInfo) {
        // Parsed segments from the SDK are preferred. The raw byte array is used only when the
        // segments are missing or empty.
        try {
            List<ElbpPpgDataInfo> ppgDataList = new ArrayList<>();

            // 添加日志调试startDate字段
            Log.i(TAG, "历史PPG数据startDate: " + historyPpgInfo.getStartDate());

            // 尝试使用SDK的ppgDataList字段（如果已经解析好）
            List<List<Integer>> sdkPpgDataList = historyPpgInfo.getPpgDataList();
            if (sdkPpgDataList != null && !sdkPpgDataList.isEmpty()) {
                Log.i(TAG, "使用已解析的历史PPG数据列表，数据段数: " + sdkPpgDataList.size());

                // allPpgPoints only feeds the logged total.
                List<Integer> allPpgPoints = new ArrayList<>();
                // 序号只计入非空数据段
                int serialNum = 1;

                for (int segIndex = 0; segIndex < sdkPpgDataList.size(); segIndex++) {
                    List<Integer> segment = sdkPpgDataList.get(segIndex);
                    // Null or empty segments are skipped without using up a serial number. For
                    // example, segments of sizes 5, 0 and 4 become packets 1 and 2 with lengths 5
                    // and 4.
                    if (segment == null || segment.isEmpty()) {
                        continue;
                    }

                    // 为每个数据段创建一个ElbpPpgDataInfo对象
                    ElbpPpgDataInfo ppgDataInfo = new ElbpPpgDataInfo();
                    ppgDataInfo.setSerialNum(serialNum);
                    ppgDataInfo.setCurDataLength(segment.size());
                    // Copying the segment keeps the packet independent of the SDK's list.
                    ppgDataInfo.setPpgDataList(new ArrayList<>(segment));

                    ppgDataList.add(ppgDataInfo);
                    allPpgPoints.addAll(segment);
                    serialNum++;
                }

                Log.i(TAG, "历史PPG数据转换完成，总数据点数: " + allPpgPoints.size() +
                        "，数据段数: " + ppgDataList.size());
                return ppgDataList;
            }

            // 如果SDK没有解析好，尝试从原始字节数据转换
            byte[] ppgDataBytes = historyPpgInfo.getPpgData();
            // With neither parsed segments nor bytes there is no data, and null tells the caller
            // to skip the record.
            if (ppgDataBytes == null || ppgDataBytes.length <= 0) {
                Log.w(TAG, "历史PPG数据为空");
                return null;
            }

            Log.i(TAG, "使用原始字节数据转换历史PPG数据，字节数: " + ppgDataBytes.length);

            // 解析字节数据为整数列表（每个字节作为一个PPG数据点）
            List<Integer> allPpgPoints = new ArrayList<>();
            for (byte dataByte : ppgDataBytes) {
                // Each byte becomes one unsigned point from 0 to 255; masking with 0xFF turns byte
                // -1 into 255.
                allPpgPoints.add(dataByte & 0xFF);
            }

            // 创建单个ElbpPpgDataInfo对象
            ElbpPpgDataInfo singlePpgInfo = new ElbpPpgDataInfo();
            // All raw points go into a single packet numbered 1.
            singlePpgInfo.setSerialNum(1);
            singlePpgInfo.setCurDataLength(allPpgPoints.size());
            singlePpgInfo.setPpgDataList(allPpgPoints);

            List<ElbpPpgDataInfo> singlePpgDataList = new ArrayList<>();
            singlePpgDataList.add(singlePpgInfo);

            Log.i(TAG, "历史PPG数据转换完成，数据点数: " + allPpgPoints.size());
            return singlePpgDataList;

        } catch (Exception e) {
            Log.e(TAG, "转换历史PPG数据异常: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * 从历史PPG数据计算血压（调用恒爱API）
     * @param ppgDataList 转换后的PPG数据列表
     * @param originalHistoryPpgInfo 原始历史PPG数据
     * @param currentIndex 当前数据索引
     */
    private void calculateBloodPressureFromHistoryPpg(List<ElbpPpgDataInfo> ppgDataList,
            ElbpBlePpgInfo originalHistoryPpgInfo,
            int currentIndex) {
        // History request path. Unlike the live test, it never calls handleApiError or resetState,
        // so a failing record is skipped and the chain continues without touching mCallback or the
        // live-session flags.
        Log.i(TAG, "开始处理历史PPG数据[" + (currentIndex + 1) + "]的血压测量...");

        if (ppgDataList == null || ppgDataList.isEmpty()) {
            Log.e(TAG, "历史PPG数据为空，无法进行血压计算");
            processNextHistoryPpgData(currentIndex + 1);
            return;
        }

        try {
            // 构建血压测量请求数据
            JSONObject measurementData = buildHistoryBloodPressureMeasurementData(ppgDataList, originalHistoryPpgInfo);
            // null means the builder caught an exception, so the record is skipped.
            if (measurementData == null) {
                Log.e(TAG, "历史血压测量数据构建失败");
                processNextHistoryPpgData(currentIndex + 1);
                return;
            }

            // 检查用户登录状态
            if (!hengaiApiService.isUserLoggedIn()) {
                // Login is checked per record, so a logged-out user skips every record in turn and
                // the chain reaches completion without sending any request.
                Log.e(TAG, "用户未登录恒爱账户，无法处理历史数据");
                processNextHistoryPpgData(currentIndex + 1);
                return;
            }

            // 调用恒爱API处理历史PPG数据
            String apiUserToken = hengaiApiService.getCurrentUserToken();
            Log.i(TAG, "调用恒爱API处理历史PPG数据[" + (currentIndex + 1) + "]...");

            // Every branch of this callback must end in one call that advances the chain; a branch
            // that did not would stall all remaining records.
            hengaiApiService.measureBloodPressure(apiUserToken, "YOUR_HENGAI_APP_KEY", measurementData, new UniJSCallback() {
                @Override
                public void invoke(Object result) {
                    if (result instanceof JSONObject) {
                        JSONObject apiResponse = (JSONObject) result;
                        // Same success rule as the live test: a true success flag and non-null
                        // data. Otherwise the record is logged and skipped.
                        if (apiResponse.getBooleanValue("success")) {
                            Log.i(TAG, "历史PPG数据[" + (currentIndex + 1) + "]血压测量成功");
                            JSONObject data = apiResponse.getJSONObject("data");
                            if (data != null) {
                                handleHistoryBloodPressureSuccess(data, originalHistoryPpgInfo, currentIndex);
                            } else {
                                Log.w(TAG, "历史PPG数据[" + (currentIndex + 1) + "]响应数据为空，跳过");
                                processNextHistoryPpgData(currentIndex + 1);
                            }
                        } else {
                            String errorMsg = apiResponse.getString("message");
                            Log.e(TAG, "历史PPG数据[" + (currentIndex + 1) + "]血压测量失败: " + errorMsg);
                            // 继续处理下一条
                            processNextHistoryPpgData(currentIndex + 1);
                        }
                    } else {
                        Log.e(TAG, "历史PPG数据[" + (currentIndex + 1) + "]响应数据格式异常");
                        processNextHistoryPpgData(currentIndex + 1);
                    }
                }

                @Override
                public void invokeAndKeepAlive(Object result) {
                    invoke(result);
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "处理历史PPG数据[" + (currentIndex + 1) + "]异常: " + e.getMessage(), e);
            processNextHistoryPpgData(currentIndex + 1);
        }
    }

    /**
     * 构建历史PPG数据的血压测量请求数据
     * @param ppgDataList 转换后的PPG数据列表
     * @param originalHistoryPpgInfo 原始历史PPG数据
     * @return 血压测量请求数据
     */
    private JSONObject buildHistoryBloodPressureMeasurementData(List<ElbpPpgDataInfo> ppgDataList,
            ElbpBlePpgInfo originalHistoryPpgInfo) {
        // The record's startDate is used as the end of the measurement, and the begin time is
        // derived backwards from the point count.
        try {
            Log.i(TAG, "=== 构建历史PPG数据的血压测量请求数据 ===");

            // 获取设备MAC地址
            String deviceMac = getDeviceMacAddress();
            Log.i(TAG, "设备MAC地址: " + deviceMac);

            // 收集所有PPG数据点
            List<Integer> pulseWave = new ArrayList<>();
            for (ElbpPpgDataInfo ppgDataInfo : ppgDataList) {
                List<Integer> ppgPoints = ppgDataInfo.getPpgDataList();
                if (ppgPoints != null) {
                    pulseWave.addAll(ppgPoints);
                }
            }

            Log.i(TAG, "历史PPG脉搏波数据点总数: " + pulseWave.size());

            // 时间处理：解析历史数据的时间戳
            long historyStartTime = parseHistoryTimestamp(originalHistoryPpgInfo.getStartDate());

            // 如果解析失败，使用当前时间作为备用
            if (historyStartTime <= 0) {
                // parseHistoryTimestamp already falls back to now, so this branch only catches a
                // non-positive parsed time.
                historyStartTime = System.currentTimeMillis();
            }

            // 根据PPG数据点数和采样率81Hz计算采样时长
            int totalPpgPoints = 0;
            for (ElbpPpgDataInfo ppgDataInfo : ppgDataList) {
                if (ppgDataInfo.getPpgDataList() != null) {
                    totalPpgPoints += ppgDataInfo.getPpgDataList().size();
                }
            }

            int actualSampleRate = 81; // 使用的采样率
            // Duration in milliseconds from the point count at 81 Hz. The 1000L literal makes the
            // product long, so large counts cannot overflow int. Example: 4,050 points give
            // 4,050,000 / 81 = 50,000 ms.
            long samplingDurationMs = (totalPpgPoints * 1000L) / actualSampleRate; // 采样时长(毫秒)

            // 确保采样时长不少于40秒
            if (samplingDurationMs < 40000) {
                // Short recordings are stretched to 40 s. For example, 1,620 points compute 20,000
                // ms, which is raised to 40,000, so begin_time lies 40 s before end_time.
                samplingDurationMs = 40000;
            }

            // 以历史数据时间作为结束时间，向前推算采样时长得到开始时间
            long beginTime = historyStartTime - samplingDurationMs;
            long endTime = historyStartTime;

            // 转换为输出用的Date对象
            Date beginDate = new Date(beginTime);
            Date endDate = new Date(endTime);

            // 转换为恒爱API需要的格式
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            // Same field set as the live request, so the API receives a history record like a live
            // measurement with shifted times.
            JSONObject measurementData = new JSONObject();
            measurementData.put("mac", deviceMac);                          // 1. MAC地址
            measurementData.put("begin_time", dateFormat.format(beginDate)); // 2. 开始时间
            measurementData.put("end_time", dateFormat.format(endDate));     // 3. 结束时间(历史数据时间)
            measurementData.put("pulse_wave", pulseWave);                    // 4. 脉搏波数据
            measurementData.put("sample_rate", 81);                         // 5. 采样率(Hz)
            measurementData.put("measure_mode", 1);                         // 6. 测量模式

            Log.i(TAG, "历史血压测量请求数据构建完成");
            Log.i(TAG, "- MAC地址: " + deviceMac);
            Log.i(TAG, "- 起始时间: " + dateFormat.format(beginDate));
            Log.i(TAG, "- 结束时间: " + dateFormat.format(endDate));
            Log.i(TAG, "- 脉搏波数据点数: " + pulseWave.size());
            Log.i(TAG, "- 实际采样率: " + actualSampleRate + "Hz");
            Log.i(TAG, "- 采样时长: " + (samplingDurationMs / 1000) + "秒 (确保≥40秒)");

            return measurementData;

        } catch (Exception e) {
            Log.e(TAG, "构建历史血压测量请求数据异常: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * 处理历史PPG数据血压测量成功响应
     * @param data API响应数据
     * @param originalHistoryPpgInfo 原始历史PPG数据
     * @param currentIndex 当前数据索引
     */
    private void handleHistoryBloodPressureSuccess(JSONObject data,
            ElbpBlePpgInfo originalHistoryPpgInfo,
            int currentIndex) {
        // A valid result is written to the device with the record's own time. startDate is parsed
        // again, and formatting always yields 12 digits, so setBloodPressureToDevice accepts it
        // instead of substituting now. A kept-alive progress message then carries index and total,
        // and the chain advances.
        try {
            // 提取血压数据
            int systolic = data.getIntValue("sbp");
            int diastolic = data.getIntValue("dbp");
            int bpStatus = data.getIntValue("bp_status");
            String description = data.getString("description");

            Log.i(TAG, "历史PPG数据[" + (currentIndex + 1) + "]血压计算结果: " + systolic + "/" + diastolic + " mmHg");
            Log.i(TAG, "血压状态: " + (bpStatus == 0 ? "正常" : "异常"));

            // 验证血压数据有效性
            if (systolic > 0 && diastolic > 0 && bpStatus != -1) {
                // 🔧 将血压结果下发给设备（使用设备上传的测量时间）
                String deviceTestTime = formatHistoryTestTime(parseHistoryTimestamp(originalHistoryPpgInfo.getStartDate()));
                setBloodPressureToDevice(systolic, diastolic, deviceTestTime);

                // 回调通知进度
                if (mCallback != null) {
                    // totalCount is read from deviceHistoryPpgList while the chain is still
                    // running, so it equals the number of synced records.
                    JSONObject progressResult = new JSONObject();
                    progressResult.put("currentIndex", currentIndex + 1);
                    progressResult.put("totalCount", deviceHistoryPpgList.size());
                    progressResult.put("systolic", systolic);
                    progressResult.put("diastolic", diastolic);
                    progressResult.put("bpStatus", bpStatus);
                    progressResult.put("description", description);
                    progressResult.put("apiSource", "hengai_cloud");

                    JSONObject response = createUnifiedResponse(true, "elbp_history_progress",
                            "历史PPG数据[" + (currentIndex + 1) + "/" + deviceHistoryPpgList.size() + "]处理完成: " + systolic + "/" + diastolic + " mmHg");
                    response.put("progressResult", progressResult);
                    mCallback.invokeAndKeepAlive(response);
                }

                // 继续处理下一条历史数据
                processNextHistoryPpgData(currentIndex + 1);
            } else {
                // Invalid values are only logged; nothing is written to the device and the chain
                // moves on.
                Log.w(TAG, "历史PPG数据[" + (currentIndex + 1) + "]血压值无效: " + systolic + "/" + diastolic);
                processNextHistoryPpgData(currentIndex + 1);
            }

        } catch (Exception e) {
            Log.e(TAG, "处理历史PPG数据[" + (currentIndex + 1) + "]血压成功响应异常: " + e.getMessage(), e);
            processNextHistoryPpgData(currentIndex + 1);
        }
    }

    /**
     * 解析历史数据时间字符串
     * @param historyTimeStr 历史数据时间字符串
     * @return 时间戳（毫秒），为空或无法解析时返回当前时间
     */
    private long parseHistoryTimestamp(String historyTimeStr) {
        // Returns the first successful parse among six patterns, using the device's default locale
        // and time zone. Null, empty or unparseable input yields the current time, so a record
        // with a bad date is treated as measured now.
        try {
            if (historyTimeStr == null || historyTimeStr.isEmpty()) {
                Log.w(TAG, "历史数据时间字符串为空");
                return System.currentTimeMillis();
            }

            Log.i(TAG, "解析历史数据时间: " + historyTimeStr);

            // 依次尝试支持的时间格式
            SimpleDateFormat[] dateFormats = new SimpleDateFormat[] {
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()),
                    new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()),
                    new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault()),
                    new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()),
                    new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()),
                    new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
            };
            for (SimpleDateFormat dateFormat : dateFormats) {
                try {
                    // SimpleDateFormat.parse(String) may stop before the end of the text and is
                    // lenient by default, so a string can match an earlier pattern than the one it
                    // was written in. The order of the array therefore matters.
                    Date date = dateFormat.parse(historyTimeStr);
                    Log.i(TAG, "时间解析成功，格式: " + dateFormat.toPattern() + "，结果: " + date);
                    return date.getTime();
                } catch (Exception e) {
                    // 当前格式不匹配，尝试下一个格式
                }
            }

            Log.w(TAG, "无法解析时间字符串: " + historyTimeStr + "，使用当前时间");
            return System.currentTimeMillis();

        } catch (Exception e) {
            Log.e(TAG, "解析历史数据时间异常: " + e.getMessage(), e);
            return System.currentTimeMillis();
        }
    }

    /**
     * 格式化历史血压测量时间（用于设备下发）
     * @param timestamp 时间戳
     * @return 格式化后的时间字符串 (格式: yyyyMMddHHmm)
     */
    private String formatHistoryTestTime(long timestamp) {
        // Produces the 12-digit device time that setBloodPressureToDevice accepts as a custom
        // time.
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
            return dateFormat.format(new Date(timestamp));
        } catch (Exception e) {
            Log.w(TAG, "格式化历史测量时间异常: " + e.getMessage());
            // 异常时使用当前时间
            return new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(new Date());
        }
    }

    /**
     * 手动设置血压数据到设备（用于测试接口）
     * @param params 请求参数 {systolic: 120, diastolic: 80, testTime: "yyyyMMddHHmm"}
     * @param callback 回调
     */
    public void manualSetBloodPressureData(JSONObject params, UniJSCallback callback) {
        // Validates a given value and writes it to the device without sampling or the cloud. The
        // reply goes through the callback argument, not mCallback.
        Log.i(TAG, "=== 手动设置血压数据到设备 ===");
        Log.i(TAG, "接收到的参数: " + (params != null ? params.toJSONString() : "null"));
        
        try {
            if (mConnection == null) {
                JSONObject response = createUnifiedResponse(false, "manual_bp_error", "蓝牙连接不可用");
                callback.invoke(response);
                return;
            }
            
            // 解析参数
            int systolic = params.getIntValue("systolic");
            // A null params object makes these reads throw, and the catch turns that into an error
            // reply.
            int diastolic = params.getIntValue("diastolic");
            String testTime = params.getString("testTime");
            
            // 参数验证
            if (systolic <= 0 || systolic > 250) {
                // Out-of-range values are rejected here, whereas calibration input falls back to
                // defaults. The ranges are the same: systolic 1–250, diastolic 1–150.
                JSONObject response = createUnifiedResponse(false, "manual_bp_error", "收缩压值无效，请输入1-250之间的数值");
                callback.invoke(response);
                return;
            }
            if (diastolic <= 0 || diastolic > 150) {
                JSONObject response = createUnifiedResponse(false, "manual_bp_error", "舒张压值无效，请输入1-150之间的数值");
                callback.invoke(response);
                return;
            }
            
            // testTime may be null or malformed, in which case setBloodPressureToDevice uses the
            // current time; the reply still echoes the value as given.
            Log.i(TAG, "准备下发血压数据: " + systolic + "/" + diastolic + " mmHg, 测量时间: " + (testTime != null ? testTime : "当前时间"));
            
            // 调用下发方法
            setBloodPressureToDevice(systolic, diastolic, testTime);
            
            // 返回结果
            JSONObject bloodPressureData = new JSONObject();
            bloodPressureData.put("systolic", systolic);
            bloodPressureData.put("diastolic", diastolic);
            bloodPressureData.put("testTime", testTime);
            
            JSONObject response = createUnifiedResponse(true, "manual_bp_success", "血压数据下发成功: " + systolic + "/" + diastolic + " mmHg");
            response.put("bloodPressureData", bloodPressureData);
            callback.invoke(response);
            
        } catch (Exception e) {
            Log.e(TAG, "手动设置血压数据异常: " + e.getMessage(), e);
            JSONObject response = createUnifiedResponse(false, "manual_bp_error", "设置血压数据失败: " + e.getMessage());
            callback.invoke(response);
        }
    }

    /**
     * 从PPG数据进行血压校准（血压校准 - 恒爱API 2.3.3）
     */
    private void calibrateBloodPressureFromPpg() {
        // Calibration request path. It mirrors the test path but posts to calibrateBloodPressure
        // and finishes in handleBloodPressureCalibrationSuccess.
        Log.i(TAG, "开始处理PPG数据并调用恒爱API进行血压校准...");

        if (ppgDataList == null || ppgDataList.isEmpty()) {
            Log.e(TAG, "校准PPG数据为空，无法进行血压校准");
            handleApiError("校准PPG数据为空");
            return;
        }

        try {
            // 构建血压校准请求数据（恒爱API 2.3.3规范）
            JSONObject calibrationData = buildBloodPressureCalibrationData();
            
            // 检查数据有效性
            if (calibrationData == null) {
                // A null result has already gone through handleApiError inside the builder
                // (sampling under 40 s), so the session is closed and a plain return is enough.
                Log.e(TAG, "血压校准数据构建失败，停止校准");
                return;
            }
            
            Log.i(TAG, "血压数据标定请求数据构建完成，准备上传到恒爱API");

            // 检查用户登录状态和获取用户Token
            if (!hengaiApiService.isUserLoggedIn()) {
                handleApiError("请先登录恒爱账户");
                return;
            }

            // 使用恒爱API 2.3.3：血压数据标定接口
            String requestUserToken = hengaiApiService.getCurrentUserToken(); // 使用方法获取Token
            Log.i(TAG, "使用恒爱API 2.3.3 血压数据标定接口，Token: " + (requestUserToken != null ? requestUserToken.substring(0, Math.min(8, requestUserToken.length())) + "..." : "null"));
            
            hengaiApiService.calibrateBloodPressure(requestUserToken, "YOUR_HENGAI_APP_KEY", calibrationData, new UniJSCallback() {
                @Override
                public void invoke(Object result) {
                    if (result instanceof JSONObject) {
                        JSONObject apiResponse = (JSONObject) result;
                        if (apiResponse.getBooleanValue("success")) {
                            Log.i(TAG, "恒爱API血压数据标定成功: " + apiResponse.toJSONString());
                            // 处理API返回的校准结果
                            JSONObject data = apiResponse.getJSONObject("data");
                            if (data != null) {
                                Log.i(TAG, "恒爱API血压HandleBloodPressureCalibrationSuccess calling");
                                handleBloodPressureCalibrationSuccess(data);
                            } else {
                                handleApiError("血压数据标定响应数据为空");
                            }
                        } else {
                            String errorMsg = apiResponse.getString("message");
                            Log.e(TAG, "恒爱API血压数据标定失败: " + errorMsg);
                            handleApiError(errorMsg != null ? errorMsg : "血压数据标定失败");
                        }
                    } else {
                        Log.e(TAG, "血压数据标定响应数据格式异常");
                        handleApiError("响应数据格式异常");
                    }
                }

                @Override
                public void invokeAndKeepAlive(Object result) {
                    invoke(result);
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "调用恒爱API校准异常: " + e.getMessage(), e);
            handleApiError("调用恒爱API校准异常: " + e.getMessage());
        }
    }

    /**
     * 构建血压校准请求数据（用于恒爱API 2.3.3）
     */
    private JSONObject buildBloodPressureCalibrationData() {
        // Unlike the test request, the sample rate is computed from the point count and elapsed
        // wall time. A sampling time below 40 s aborts with a final error.
        Log.i(TAG, "=== 构建恒爱API 2.3.3 血压数据标定请求数据 ===");

        // 获取设备MAC地址
        String deviceMac = getDeviceMacAddress();
        Log.i(TAG, "设备MAC地址: " + deviceMac);

        // 收集所有PPG数据点 - 从List<ElbpPpgDataInfo>中提取实际数据点
        List<Integer> pulseWave = new ArrayList<>();
        for (ElbpPpgDataInfo ppgDataInfo : ppgDataList) {
            List<Integer> ppgPoints = ppgDataInfo.getPpgDataList();
            if (ppgPoints != null) {
                pulseWave.addAll(ppgPoints);
            }
        }
        Log.i(TAG, "校准脉搏波数据点总数: " + pulseWave.size());

        // 计算采样时间（从采样开始时间到现在）
        double samplingDurationSeconds = (System.currentTimeMillis() - samplingStartTime) / 1000.0;
        Log.i(TAG, "校准采样时长: " + String.format("%.1f", samplingDurationSeconds) + "秒");

        // 根据实际采样时长计算采样率 (data_point_number / sampling_duration)
        double actualSamplingRate = pulseWave.size() / samplingDurationSeconds;
        // Example: 3,400 points over 42.0 s give 80.95 Hz, which is sent as 81 after rounding.
        Log.i(TAG, "实际采样率: " + String.format("%.1f", actualSamplingRate) + " Hz");

        // 校准要求至少40秒的采样时间
        if (samplingDurationSeconds < 40.0) {
            Log.e(TAG, "PPG数据采集时长不足40秒，当前: " + String.format("%.1f", samplingDurationSeconds) + "秒");
            handleApiError("PPG数据采集时长不足40秒，请重新校准");
            return null;
        }

        // 检查PPG数据点数是否合理
        if (pulseWave.size() < 1000) {
            // Fewer than 1,000 points only logs a warning; the request is still sent.
            Log.w(TAG, "PPG数据点数较少，可能影响校准质量，当前: " + pulseWave.size() + "个数据点");
        }

        // 时间格式化（yyyy-MM-dd HH:mm:ss）
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date beginTime = new Date(samplingStartTime);
        Date endTime = new Date(System.currentTimeMillis());

        Log.i(TAG, "🔧 当前实例校准参数状态:");
        Log.i(TAG, "🔧 - this.calibrationSystolic: " + this.calibrationSystolic);
        Log.i(TAG, "🔧 - this.calibrationDiastolic: " + this.calibrationDiastolic);
        Log.i(TAG, "🔧 - this.calibrationHeartRate: " + this.calibrationHeartRate);
        Log.i(TAG, "🔧 - this.calibrationCategory: " + this.calibrationCategory);

        // 构建请求数据
        JSONObject calibrationData = new JSONObject();

        calibrationData.put("mac", deviceMac);                                 // 1. MAC地址
        calibrationData.put("pulse_wave", pulseWave);                          // 2. 脉搏波数据（所有数据点）
        // Math.round on a double returns long, hence the int cast.
        calibrationData.put("sample_rate", (int)Math.round(actualSamplingRate)); // 3. 采样率(Hz) - 根据实际采样时长和数据点数计算
        calibrationData.put("sbp", this.calibrationSystolic);                  // 4. 参考血压-收缩压
        calibrationData.put("dbp", this.calibrationDiastolic);                 // 5. 参考血压-舒张压
        calibrationData.put("hr", this.calibrationHeartRate);                  // 6. 心率数据
        calibrationData.put("begin_time", dateFormat.format(beginTime));       // 7. 开始时间
        calibrationData.put("end_time", dateFormat.format(endTime));           // 8. 结束时间
        // The reference values and category come from the fields set in
        // startBloodPressureCalibration, which resetState left intact through sampling.
        calibrationData.put("category", this.calibrationCategory);             // 9. 标定类别

        Log.i(TAG, "血压数据标定请求数据构建完成");
        Log.i(TAG, "- MAC地址: " + deviceMac);
        Log.i(TAG, "- 起始时间: " + dateFormat.format(beginTime));
        Log.i(TAG, "- 结束时间: " + dateFormat.format(endTime));
        Log.i(TAG, "- 脉搏波数据点数: " + pulseWave.size());
        Log.i(TAG, "- 实际采样率: " + (int)Math.round(actualSamplingRate) + " Hz");
        Log.i(TAG, "- 采样时长: " + String.format("%.1f", samplingDurationSeconds) + " 秒");
        Log.i(TAG, "- 标准血压: " + calibrationSystolic + "/" + calibrationDiastolic + " mmHg");
        Log.i(TAG, "- 标定类别: " + calibrationCategory);
        Log.i(TAG, "- 心率: " + calibrationHeartRate + " bpm");
        
        // 🔧 打印最终发送给恒爱API的参数
        Log.i(TAG, "🔧 最终发送给恒爱API的参数:");
        Log.i(TAG, "🔧 - sbp: " + calibrationData.getIntValue("sbp"));
        Log.i(TAG, "🔧 - dbp: " + calibrationData.getIntValue("dbp"));
        Log.i(TAG, "🔧 - hr: " + calibrationData.getIntValue("hr"));
        Log.i(TAG, "🔧 - category: " + calibrationData.getIntValue("category"));

        return calibrationData;
    }

    /**
     * 处理恒爱API血压数据标定成功响应
     */
    private void handleBloodPressureCalibrationSuccess(JSONObject data) {
        // The final reply goes out first, then category 2 starts the model download and device
        // write, then the reference is dropped. All of this happens only when a JS callback is
        // waiting. The finally block resets state on every path.
        try {
            Log.i(TAG, "血压校准成功: " + data.toJSONString());
            
            // 成功回调
            if (mCallback != null) {
                JSONObject result = new JSONObject();
                result.put("calibrationStatus", "success");
                // More than 600 packets is reported as excellent here, a lower bar than the 800
                // used for a test result.
                result.put("dataQuality", ppgDataList.size() > 600 ? "excellent" : "good");
                result.put("apiSource", "hengai_cloud");
                result.put("calibrationDataPoints", ppgDataList.size());
                result.put("calibrationDuration", (System.currentTimeMillis() - samplingStartTime) / 1000);

                // 添加恒爱平台返回的信息
                result.put("sbp", data.getIntValue("sbp"));
                result.put("dbp", data.getIntValue("dbp"));
                result.put("update_time", data.getString("update_time"));
                result.put("category", data.getIntValue("category"));

                JSONObject response = createUnifiedResponse(true, "elbp_calibration_success",
                    "恒爱血压校准完成: " + data.getIntValue("sbp") + "/" + data.getIntValue("dbp") + " mmHg");
                response.put("calibrationResult", result);

                mCallback.invoke(response);

                // The model download is asynchronous and reports nothing to the JS side. The
                // device's acknowledgement comes back through onElbpStatus status 19 and the
                // published status event.
                if(calibrationCategory == 2){//平台标定
                        getBloodPressureModelAndWriteToDevice();
                }

                mCallback = null;
            }

        } catch (Exception e) {
            Log.e(TAG, "处理恒爱API校准成功响应异常: " + e.getMessage(), e);
            handleApiError("处理校准API响应异常: " + e.getMessage());
        } finally {
            resetState();
        }
    }

    /**
     * 处理API错误
     * @param message 错误消息
     */
    private void handleApiError(String message) {
        // Final error reply for test and calibration alike, with the same prefix. The reference is
        // dropped and state is reset, so callers only need to return afterwards.
        if (mCallback != null) {
            JSONObject errorResponse = createUnifiedResponse(false, "elbp_api_error", "血压计算失败: " + message);

            mCallback.invoke(errorResponse);
            mCallback = null;
        }
        resetState();
    }

    /**
     * 获取设备MAC地址
     * @return MAC地址字符串
     */
    private String getDeviceMacAddress() {
        // The literal is kept when no BLE client exists or the lookup throws, so requests always
        // carry some mac value.
        String macAddress = "00:00:00:00:00:00"; // 默认值
        try {
            // 从BLE客户端获取设备地址
            if (UteApplication.getBleClient() != null) {
                macAddress = UteApplication.getBleClient().getDeviceAddress();
            }
        } catch (Exception e) {
            Log.w(TAG, "获取设备MAC地址失败: " + e.getMessage(), e);
        }
        return macAddress;
    }

    /**
     * 重置状态
     */
    private void resetState() {
        // Clears the mode and collection flags, the start time and the buffer. mCallback, the
        // calibration values and, while isProcessingHistoryData is true, the synced history
        // records are left unchanged.
        isCollectingPpg = false;
        isTesting = false;
        isCalibrating = false;
        samplingStartTime = 0;

        if (ppgDataList != null) {
            ppgDataList.clear();
        }

        // 只有在非历史数据处理状态时才清空历史数据列表
        // 这样避免在处理历史数据时意外清空正在处理的数据
        if (!isProcessingHistoryData && deviceHistoryPpgList != null) {
            // Guarding on the flag keeps a live-session reset from wiping records the history
            // chain is still reading.
            deviceHistoryPpgList.clear();
        }

        // 校准参数不在此处重置

        Log.i(TAG, "服务状态已重置（保留校准参数和历史数据处理状态）");
    }

    /**
     * 重置校准参数到默认值
     */
    private void resetCalibrationParams() {
        // Same defaults as the field initialisers; called at each calibration start and in
        // cleanup.
        calibrationSystolic = 120;
        calibrationDiastolic = 80;
        calibrationHeartRate = 80;
        calibrationCategory = 1;

        Log.i(TAG, "校准参数已重置为默认值");
    }

    /**
     * 获取血压标定模型数据并直接写入设备
     */
    private void getBloodPressureModelAndWriteToDevice() {
        // Fire-and-forget: failures and a missing model are only logged. No JS callback is
        // involved because the calibration reply has already been sent.
        Log.i(TAG, "=== 开始获取血压标定模型数据并写入设备 ===");
        
        try {
            // 检查用户登录状态
            if (!hengaiApiService.isUserLoggedIn()) {
                Log.w(TAG, "用户未登录，无法获取血压模型数据");
                return;
            }
            
            // 获取设备MAC地址
            String deviceMac = getDeviceMacAddress();
            Log.i(TAG, "获取血压模型数据，设备MAC: " + deviceMac);
            
            // 构建请求参数
            JSONObject requestData = new JSONObject();
            requestData.put("mac", deviceMac);
            
            // 调用恒爱API获取血压模型数据
            String userToken = hengaiApiService.getCurrentUserToken();
            Log.i(TAG, "调用恒爱API获取血压模型数据...");
            
            hengaiApiService.getBloodPressureModel(userToken, "YOUR_HENGAI_APP_KEY", requestData, new UniJSCallback() {
                @Override
                public void invoke(Object result) {
                    if (result instanceof JSONObject) {
                        JSONObject response = (JSONObject) result;
                        if (response.getBooleanValue("success")) {
                            Log.i(TAG, "血压模型数据获取成功: " + response.toJSONString());
                            JSONObject data = response.getJSONObject("data");
                            // Only a data object containing model_code leads to a device write.
                            if (data != null && data.containsKey("model_code")) {
                                // Only the first 20 characters of the model code are logged.
                                String modelCode = data.getString("model_code");
                                Log.i(TAG, "获取到模型代码: " + modelCode.substring(0, Math.min(20, modelCode.length())) + "...");
                                
                                // 直接写入设备
                                writeModelDataToDevice(modelCode);
                            } else {
                                Log.e(TAG, "血压模型数据响应中缺少model_code字段");
                            }
                        } else {
                            Log.e(TAG, "血压模型数据获取失败: " + response.getString("message"));
                        }
                    } else {
                        Log.e(TAG, "血压模型数据响应格式异常");
                    }
                }

                @Override
                public void invokeAndKeepAlive(Object result) {
                    invoke(result);
                }
            });
            
        } catch (Exception e) {
            Log.e(TAG, "获取血压模型数据异常: " + e.getMessage(), e);
        }
    }

    /**
     * 将模型数据写入设备
     * @param modelCode 模型代码
     */
    private void writeModelDataToDevice(String modelCode) {
        // The model string is sent as its ASCII bytes, one byte per character, with no further
        // decoding, so a 4-character code becomes 4 bytes. Characters outside ASCII become '?'
        // bytes under Java's encoder replacement.
        try {
            Log.i(TAG, "=== 开始将血压模型数据写入设备 ===");

            // 将模型代码按ASCII转换为字节数组
            byte[] modelData = modelCode.getBytes(StandardCharsets.US_ASCII);
            Log.i(TAG, "模型数据解码后字节长度: " + modelData.length);

            // 调用SDK方法写入设备
            if (mConnection != null) {
                Log.i(TAG, "调用SDK方法写入模型数据: mConnection.sendElbsCalibrationModel()");
                // The acknowledgement arrives later as status 19 in onElbpStatus, as success or
                // failure.
                mConnection.sendElbsCalibrationModel(modelData);
                Log.i(TAG, "血压标定模型数据已发送到设备，等待设备确认...");
            } else {
                Log.e(TAG, "蓝牙连接为空，无法写入模型数据到设备");
            }

        } catch (Exception e) {
            Log.e(TAG, "写入模型数据到设备异常: " + e.getMessage(), e);
        }
    }

    /**
     * 检查监听器状态是否正常
     * 通过重新设置监听器并调用SDK方法验证监听器是否有效
     */
    private void checkAndEnsureListenerStatus() {
        // Re-registers the listener and sends a sampling-status query whose answer arrives in
        // onElbpStatus. With no mode set, a status 2 reply only logs a warning, though the status
        // event is still published. Exceptions are logged and not rethrown.
        try {
            if (mConnection == null) {
                Log.w(TAG, "🔧 检查监听器状态：蓝牙连接为空");
                return;
            }
            
            Log.i(TAG, "🔧 检查监听器状态：当前监听器已设置");
            
            // 🔧 重新设置监听器，确保设备端事件能够被正确监听
            Log.i(TAG, "🔧 重新设置ELBP监听器以确保监听设备端事件");
            mConnection.setElbpListener(mElbpListener);
            
            // 🔧 验证监听器是否有效（调用SDK方法测试）
            Log.i(TAG, "🔧 测试监听器有效性：查询PPG采样状态");
            mConnection.queryElbpSamplingStatus();
            
        } catch (Exception e) {
            Log.e(TAG, "🔧 检查监听器状态异常: " + e.getMessage(), e);
        }
    }

    /**
     * 手动检查监听器状态（用于测试接口）
     * @param params 请求参数
     * @param callback 回调
     */
    public void checkListenerStatus(JSONObject params, UniJSCallback callback) {
        // A success reply means only that the commands were sent; the device's answer shows up in
        // the logs and published status events.
        Log.i(TAG, "=== 手动检查监听器状态 ===");
        
        try {
            checkAndEnsureListenerStatus();
            
            JSONObject response = createUnifiedResponse(true, "listener_check_success", 
                "监听器状态检查完成，请查看日志以确认监听器有效性");
            callback.invoke(response);
            
        } catch (Exception e) {
            Log.e(TAG, "手动检查监听器状态异常: " + e.getMessage(), e);
            JSONObject response = createUnifiedResponse(false, "listener_check_error", 
                "检查监听器状态失败: " + e.getMessage());
            callback.invoke(response);
        }
    }

    /**
     * 发布ELBP状态事件
     * @param result 是否成功
     * @param status 状态码
     */
    private void publishElbpStatusEvent(boolean result, int status) {
        // The event payload carries result, status and a text from getElbpStatusDescription.
        // Publishing errors are only logged, so the status handling in onElbpStatus still runs.
        try {
            // 构建事件数据
            JSONObject eventData = new JSONObject();
            eventData.put("result", result);    // 成功or失败
            eventData.put("status", status);    // 状态码
            
            // 添加状态的文字描述，方便前端理解
            String statusDescription = getElbpStatusDescription(status);
            eventData.put("statusDescription", statusDescription);
            
            // 发布事件
            EventManager.getInstance().publish(EventType.ELBP_STATUS.getValue(), eventData);
            
            Log.d(TAG, "ELBP状态事件已发布 - 结果: " + result + ", 状态码: " + status + ", 描述: " + statusDescription);
            
        } catch (Exception e) {
            Log.e(TAG, "发布ELBP状态事件异常: " + e.getMessage(), e);
        }
    }
    
    /**
     * 获取ELBP状态码的文字描述
     * @param status 状态码
     * @return 状态描述
     */
    private String getElbpStatusDescription(int status) {
        // Covers the codes handled in onElbpStatus. Other codes, such as 15, 16 or 18, fall to the
        // default text with the number appended.
        switch (status) {
            case 1:
                return "设备正在采样PPG";
            case 2:
                return "设备没有在采样";
            case 3:
                return "查询采样状态失败";
            case 4:
                return "App端发起开始采样PPG";
            case 5:
                return "设备开始采样PPG";
            case 6:
                return "APP端PPG采样成功完成";
            case 7:
                return "设备端主动采样成功";
            case 8:
                return "采样已中断";
            case 9:
                return "采样超时";
            case 10:
                return "采样脱手";
            case 11:
                return "ELBP PPG Middle Data Debug模式已开启采样";
            case 12:
                return "ELBP PPG Middle Data Debug模式已关闭采样";
            case 13:
                return "设置数据给设备";
            case 14:
                return "血压标定模型下发成功";
            case 17:
                return "血压算法激活成功";
            case 19:
                return "发送恒爱校准模型成功";
            case 20:
                return "设备血压模块准备就绪";
            default:
                return "未知状态码: " + status;
        }
    }

    /**
     * 恒爱服务器登录信息设置
     * 基于当前已登录用户信息；信息不完整时只记录日志
     */
    private void setupHengaiServerLogin() {
        // Maps the stored user profile onto LoginElServerInfo and hands it to the connection. User
        // info, account and name are required: without them the method throws, and its own catch
        // logs the error, leaving the connection without login info. Gender, birthday, height and
        // weight fall back to defaults when missing or out of range.
        try {
            Log.i(TAG, "=== 设置恒爱服务器登录信息 ===");

            // 1. 获取当前用户信息
            JSONObject currentUser = hengaiApiService.getCurrentUserInfo();
            if (currentUser == null) {
                Log.e(TAG, "用户未登录或用户信息不存在，无法设置恒爱服务器登录信息");
                throw new IllegalStateException("用户未登录或用户信息不存在，无法设置恒爱服务器登录信息");
            }

            // 2. 获取用户账号信息
            String account = currentUser.getString("account");
            if (account == null || account.isEmpty()) {
                Log.e(TAG, "用户账号信息缺失，无法设置恒爱服务器登录信息");
                throw new IllegalArgumentException("用户账号信息缺失，无法设置恒爱服务器登录信息");
            }

            // 日志中隐藏密码和Token
            JSONObject logUser = (JSONObject) currentUser.clone();
            // The clone is only for logging. Masking password and token there leaves the real
            // profile unchanged, and its password is sent below.
            logUser.put("password", "***");
            logUser.put("token", "***");
            Log.i(TAG, "当前用户信息:" + logUser.toJSONString());

            // 3. 创建恒爱服务器登录信息对象
            LoginElServerInfo loginInfo = new LoginElServerInfo();

            // 4. 设置APP Key
            String appKey = "YOUR_HENGAI_APP_KEY"; // 恒爱平台提供的APP Key
            loginInfo.setAppKey(appKey);
            Log.i(TAG, "使用APP Key: " + (appKey != null ? appKey.substring(0, Math.min(8, appKey.length())) + "..." : "null"));

            // 5. 设置账号信息
            loginInfo.setAccount(account);
            // Account type is always 0; the password is the one the user logged in with.
            loginInfo.setAccountType(0);

            // 6. 设置用户姓名
            String name = currentUser.getString("name");
            if (name == null || name.isEmpty()) {
                Log.e(TAG, "用户姓名信息缺失，无法设置恒爱服务器登录信息");
                throw new IllegalArgumentException("用户姓名信息缺失，无法设置恒爱服务器登录信息");
            }
            loginInfo.setName(name);

            // 7. 设置密码（用户登录时的密码）
            loginInfo.setPassword(currentUser.getString("password"));

            // 8. 设置性别信息（从用户资料获取）
            int gender = currentUser.getIntValue("gender");
            // Only 1 and 2 are accepted; a missing gender reads as 0 and becomes 1.
            if (gender != 1 && gender != 2) {
                Log.w(TAG, "用户性别信息无效或缺失，使用默认值：男性");
                gender = 1;
            }
            loginInfo.setGender(gender);

            // 9. 设置生日（移除横杠，转换为yyyyMMdd）
            String birthday = currentUser.getString("birthday");
            if (birthday == null || birthday.isEmpty()) {
                Log.w(TAG, "用户出生日期缺失，使用默认值：1990-01-01");
                birthday = "19900101";
            } else {
                // Dashes are removed and the result must have 8 characters. A value with a
                // one-digit month, such as yyyy-M-dd, ends up with 7 characters and is replaced by
                // the default.
                birthday = birthday.replace("-", "");
                if (birthday.length() != 8) {
                    Log.w(TAG, "用户出生日期格式无效，使用默认值：1990-01-01");
                    birthday = "19900101";
                }
            }
            loginInfo.setBirthday(birthday);

            // 10. 设置身高信息（从用户资料获取）
            int height = currentUser.getIntValue("height"); // 身高单位：cm
            // Height 1–250 cm and weight 1–200 kg are accepted; a missing field reads as 0 and
            // falls back to 170 cm or 70 kg.
            if (height <= 0 || height > 250) {
                Log.w(TAG, "用户身高信息无效或缺失，使用默认值：170cm");
                height = 170;
            }
            loginInfo.setHeight(height);

            // 11. 设置体重信息（从用户资料获取）
            int weight = currentUser.getIntValue("weight"); // 体重单位：kg
            if (weight <= 0 || weight > 200) {
                Log.w(TAG, "用户体重信息无效或缺失，使用默认值：70kg");
                weight = 70;
            }
            loginInfo.setWeight(weight);

            // 12. 设置到UTE SDK
            mConnection.setLoginElServerInfo(loginInfo);

            Log.i(TAG, "恒爱服务器登录信息设置完成:");
            Log.i(TAG, "- 账号: " + account);
            Log.i(TAG, "- 姓名: " + name);
            Log.i(TAG, "- 性别: " + (gender == 1 ? "男" : "女"));
            Log.i(TAG, "- 生日: " + birthday);
            Log.i(TAG, "- 身高: " + height + "cm");
            Log.i(TAG, "- 体重: " + weight + "kg");

        } catch (Exception e) {
            Log.e(TAG, "设置恒爱服务器登录信息异常: " + e.getMessage(), e);
            // 异常只记录日志，不向外抛出
        }
    }
}
