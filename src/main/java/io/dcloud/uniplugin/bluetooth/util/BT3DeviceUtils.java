/*
 * Drives classic Bluetooth (BR/EDR) pairing, profile connection and unbinding for a device, and
 * reports progress through two callback interfaces. The constructor caches a reflective
 * createBond(int) lookup and registers one broadcast receiver. That receiver's bond,
 * adapter-connection and Headset/A2DP handlers update shared flags and call whichever callback is
 * currently set. oneKeyConnectBt3 resets the flags, arms a one-shot latch with a 5-second timeout
 * thread, then gets Headset and A2DP proxies and connects them on the main thread; an A2DP
 * success, or an A2DP failure treated as done, counts the latch down and reports completion.
 * oneKeyUnbindBt3 disconnects the tracked profiles and removes the bond after a delay, and cleanup
 * unregisters the receiver and closes the proxies.
 */
package io.dcloud.uniplugin.bluetooth.util;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 蓝牙3.0设备专用工具类
 * 处理经典蓝牙配对、连接和状态监听
 */
public class BT3DeviceUtils {
    private static final String TAG = "BT3DeviceUtils";
    
    /**
     * Used both to register the receiver and to request profile proxies, so it has to stay valid
     * until cleanup runs.
     */
    private Context mContext;
    /**
     * getDefaultAdapter returns null on hardware without Bluetooth; pairDevice checks for that
     * before using it, and cleanup skips closing the proxies when it is null.
     */
    private BluetoothAdapter mBluetoothAdapter;
    
    // Profile服务代理
    private BluetoothHeadset mBluetoothHeadset;
    /**
     * Set by the ServiceListener callbacks in initializeProfileProxies and cleared by
     * onServiceDisconnected or cleanup; the connect, disconnect and priority helpers return early
     * while the matching proxy is null.
     */
    private BluetoothA2dp mBluetoothA2dp;
    
    // Profile连接状态
    private boolean mHeadsetConnected = false;
    /**
     * Reset at the start of each oneKeyConnectBt3, set by profile broadcasts and the connect
     * helpers, and read by the timeout thread, oneKeyUnbindBt3 and isBt3FullyConnected.
     * mA2dpConnected is also set true when the A2DP connect attempt returns false or throws, so it
     * marks the A2DP step as finished rather than a confirmed link.
     */
    private boolean mA2dpConnected = false;
    
    /**
     * Set by pairDevice, before its bond check, or by setPairingCallback. The receiver reports
     * bond and adapter connection events for any device through it, not only for the device passed
     * to pairDevice.
     */
    private PairingCallback mPairingCallback;
    /**
     * Replaced on each oneKeyConnectBt3 and oneKeyUnbindBt3 call, so events from a flow that is
     * still running go to whichever callback was set last.
     */
    private Bt3ConnectionCallback mBt3ConnectionCallback;
    /**
     * A new latch with count 1 is created per connect flow. Count 0 means completion was already
     * reported: checkBt3ConnectionComplete uses this to report only once, and the timeout thread
     * uses it to skip its timeout report.
     */
    private CountDownLatch mConnectionLatch;
    
    /**
     * onPairingSuccess comes from pairDevice when the device is already bonded, or from a
     * BOND_BONDED broadcast. onPairingFailed comes from pairDevice errors or a BONDING to NONE
     * broadcast, and onConnectionStateChanged from adapter connection broadcasts. onPairingRequest
     * and onPinInputRequired are not called by this class.
     */
    public interface PairingCallback {
        void onPairingRequest(String deviceAddress, String pairingKey, int pairingVariant);
        void onPinInputRequired(BluetoothDevice device, String hint);
        void onPairingSuccess(BluetoothDevice device);
        void onPairingFailed(String reason);
        void onConnectionStateChanged(BluetoothDevice device, boolean isConnected);
    }
    
    /**
     * Step strings are short keys such as start_connection, headset_connected or a2dp_skipped.
     * onBt3ConnectionComplete can arrive on the caller's thread, the main thread, the connect
     * timeout thread or the proxy waiter thread. onBt3DisconnectionComplete arrives from the
     * unbind delay thread, or from the caller's thread on an early exception.
     */
    public interface Bt3ConnectionCallback {
        void onBt3ConnectionProgress(String step, boolean success, String message);
        void onBt3ConnectionComplete(boolean success, String message);
        void onBt3DisconnectionComplete(boolean success, String message);
    }
    
    /**
     * The receiver is registered right here, so each instance gets broadcasts from construction
     * until cleanup, and every instance registers its own receiver.
     */
    public BT3DeviceUtils(Context context) {
        this.mContext = context;
        this.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The createBond(int) lookup runs once here so pairDevice can use the cached Method or
        // fall back to plain createBond().
        initializeReflectionMethods();
        initializePairingReceiver();
    }
    
    /**
     * 初始化反射方法
     */
    private void initializeReflectionMethods() {
        // getMethod finds only public methods. If the lookup throws for any reason, the field is
        // left null and pairDevice uses createBond() without a transport argument.
        try {
            mCreateBondMethod = BluetoothDevice.class.getMethod("createBond", int.class);
            mCreateBondMethod.setAccessible(true);
            Log.d(TAG, "反射方法初始化成功");
        } catch (Exception e) {
            Log.w(TAG, "反射方法初始化失败，将使用默认方法: " + e.getMessage());
            mCreateBondMethod = null; // 设置为null，使用默认方法
        }
    }
    
    // 反射方法
    private Method mCreateBondMethod;
    
    /**
     * 配对广播接收器
     */
    private BroadcastReceiver mPairingReceiver;
    
    /**
     * One anonymous receiver handles all five filtered actions and routes each to its handler;
     * every handler assumes a device extra is present.
     */
    private void initializePairingReceiver() {
        mPairingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                
                // Intents without EXTRA_DEVICE are dropped here; otherwise the log line and the
                // handlers would dereference a null device.
                if (device == null) return;
                
                Log.d(TAG, "收到蓝牙广播: " + action + ", 设备: " + device.getName());
                
                switch (action) {
                    case BluetoothDevice.ACTION_PAIRING_REQUEST:
                        handlePairingRequest(device, intent);
                        break;
                    case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                        handleBondStateChanged(device, intent);
                        break;
                    // The adapter, Headset and A2DP connection-state actions are distinct strings,
                    // as a string switch requires, so each reaches its own handler.
                    case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                        handleConnectionStateChanged(device, intent);
                        break;
                    case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                        handleHeadsetConnectionStateChanged(device, intent);
                        break;
                    case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                        handleA2dpConnectionStateChanged(device, intent);
                        break;
                }
            }
        };
        
        // 注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        
        // Registered without a Handler, so onReceive and all handlers below run on the main thread
        // until cleanup unregisters the receiver.
        mContext.registerReceiver(mPairingReceiver, filter);
    }
    
    /**
     * 处理配对请求广播
     */
    private void handlePairingRequest(BluetoothDevice device, Intent intent) {
        // Only logs the request and lets the system dialog do the pairing; the key is masked as
        // **** so its value never reaches the log, and a missing variant extra logs as -1.
        try {
            // 获取系统配对的关键信息用于日志
            int pairingVariant = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, -1);
            String pairingKey = intent.getStringExtra(BluetoothDevice.EXTRA_PAIRING_KEY);
            
            Log.i(TAG, "配对请求 - 设备: " + device.getName() + 
                ", 配对类型: " + pairingVariant + ", PIN: " + (pairingKey == null ? "null" : "****"));
            
            // 不拦截，由系统自行处理配对过程
            Log.i(TAG, "检测到系统配对请求，完全交由系统处理，应用不做任何干预");
            
        } catch (Exception e) {
            Log.e(TAG, "处理配对请求异常: " + e.getMessage(), e);
        }
    }
    
    /**
     * 处理绑定状态变化
     */
    private void handleBondStateChanged(BluetoothDevice device, Intent intent) {
        // A missing extra defaults to -1, which getBondStateString prints as UNKNOWN(-1).
        int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
        int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
        
        Log.i(TAG, "绑定状态变化 - 设备: " + device.getName() + 
            ", 当前状态: " + getBondStateString(bondState) + 
            ", 之前状态: " + getBondStateString(previousBondState));
        
        // 记录配对状态变化用于调试
        Log.i(TAG, "配对状态变化: " + getBondStateString(previousBondState) + " -> " + getBondStateString(bondState));
        
        // Example traces: BONDING to BONDED calls onPairingSuccess, and BONDING to NONE calls
        // onPairingFailed. BONDED to NONE, as after unpairDevice, and any transition into BONDING
        // call nothing.
        if (mPairingCallback != null) {
            switch (bondState) {
                case BluetoothDevice.BOND_BONDED:
                    mPairingCallback.onPairingSuccess(device);
                    break;
                case BluetoothDevice.BOND_NONE:
                    // 从配对中回到未配对视为配对失败
                    if (previousBondState == BluetoothDevice.BOND_BONDING) {
                        mPairingCallback.onPairingFailed("配对失败");
                    }
                    break;
            }
        }
    }
    
    /**
     * 处理连接状态变化
     */
    private void handleConnectionStateChanged(BluetoothDevice device, Intent intent) {
        // Any value other than STATE_CONNECTED, including connecting, disconnecting and a missing
        // extra (-1), is reported as not connected.
        int connectionState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
        boolean isConnected = connectionState == BluetoothAdapter.STATE_CONNECTED;
        
        Log.i(TAG, "连接状态变化 - 设备: " + device.getName() + ", 已连接: " + isConnected);
        
        if (mPairingCallback != null) {
            mPairingCallback.onConnectionStateChanged(device, isConnected);
        }
    }
    
    /**
     * 配对蓝牙3.0设备
     * @param deviceAddress 设备MAC地址
     * @param callback 配对回调
     * @return 是否成功发起配对
     */
    public boolean pairDevice(String deviceAddress, PairingCallback callback) {
        // Fails at once through the callback when there is no adapter or it is off; the callback
        // is not stored in that case.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Log.e(TAG, "蓝牙适配器未启用");
            if (callback != null) {
                callback.onPairingFailed("蓝牙未启用");
            }
            return false;
        }
        
        try {
            // A malformed address makes getRemoteDevice throw IllegalArgumentException, which goes
            // to the outer catch and is reported as a pairing exception rather than through the
            // null check below.
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(deviceAddress);
            if (device == null) {
                Log.e(TAG, "无法获取蓝牙设备: " + deviceAddress);
                if (callback != null) {
                    callback.onPairingFailed("设备不存在");
                }
                return false;
            }
            
            // 保存回调
            mPairingCallback = callback;
            
            // 检查设备绑定状态
            int bondState = device.getBondState();
            // The callback is saved before this check, so later bond broadcasts reach it even
            // here. An already bonded device gets onPairingSuccess at once, no new bond is
            // started, and the method returns true.
            if (bondState == BluetoothDevice.BOND_BONDED) {
                Log.i(TAG, "设备已配对: " + device.getName());
                if (callback != null) {
                    callback.onPairingSuccess(device);
                }
                return true;
            }
            
            Log.i(TAG, "发起BT3.0配对，让系统显示配对对话框");
            
            // 开始配对设备
            Log.i(TAG, "开始BT3.0配对设备MAC: " + deviceAddress);
            
            // 使用缓存的反射方法，避免重复查找
            if (mCreateBondMethod != null) {
                try {
                    // Asks for a bond over the BR/EDR transport, so a dual-mode device is paired
                    // over classic Bluetooth. If the invocation throws, control falls through to
                    // plain createBond().
                    Boolean result = (Boolean) mCreateBondMethod.invoke(device, BluetoothDevice.TRANSPORT_BREDR);
                    Log.i(TAG, "BT3.0配对调用结果: " + result);
                    // true only means the bond request was accepted; the outcome arrives later
                    // through the BOND_STATE_CHANGED handler.
                    return result;
                } catch (Exception e) {
                    Log.w(TAG, "缓存反射方法调用失败: " + e.getMessage());
                }
            }
            
            // 最后的降级方案
            Log.i(TAG, "使用默认createBond()方法");
            // Fallback without a transport argument, so the platform picks the transport.
            return device.createBond();
            
        } catch (Exception e) {
            Log.e(TAG, "配对设备异常: " + e.getMessage(), e);
            if (callback != null) {
                callback.onPairingFailed("配对异常: " + e.getMessage());
            }
            return false;
        }
    }
    
    /**
     * 确认配对（Just Works配对方式）
     * @param device 蓝牙设备
     * @param confirm 是否确认配对
     * @return 是否成功
     */
    public boolean confirmPairing(BluetoothDevice device, boolean confirm) {
        try {
            // The method is looked up on every call. Any failure in the lookup or the invocation
            // returns false instead of throwing.
            Method setPairingConfirmationMethod = device.getClass().getMethod("setPairingConfirmation", boolean.class);
            return (Boolean) setPairingConfirmationMethod.invoke(device, confirm);
        } catch (Exception e) {
            Log.e(TAG, "确认配对异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * 设置PIN码配对
     * @param device 蓝牙设备
     * @param pin PIN码
     * @return 是否成功
     */
    public boolean setPin(BluetoothDevice device, String pin) {
        try {
            Method setPinMethod = device.getClass().getMethod("setPin", byte[].class);
            // getBytes uses the platform default charset; a null pin throws inside the try, which
            // logs it and returns false.
            return (Boolean) setPinMethod.invoke(device, pin.getBytes());
        } catch (Exception e) {
            Log.e(TAG, "设置PIN码异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * 确认PIN码配对
     * @param device 蓝牙设备
     * @param pin PIN码
     * @return 是否成功
     */
    public boolean confirmPairingWithPin(BluetoothDevice device, String pin) {
        try {
            // 用户已在系统对话框中输入PIN码，检查配对状态即可
            Log.i(TAG, "检查PIN码配对状态: " + (pin == null ? "null" : "****"));
            
            // The pin is only checked for null in the log above; the result depends on the bond
            // state alone. For example, BONDING returns true even though pairing can still fail
            // later, which is reported through onPairingFailed.
            int bondState = device.getBondState();
            Log.i(TAG, "设备当前配对状态: " + getBondStateString(bondState));
            
            if (bondState == BluetoothDevice.BOND_BONDED) {
                Log.i(TAG, "设备已经通过系统配对成功");
                return true;
            } else if (bondState == BluetoothDevice.BOND_BONDING) {
                Log.i(TAG, "设备正在系统配对中，等待系统处理完成");
                return true; // 正在配对中，让系统继续处理
            } else {
                Log.w(TAG, "设备不在配对状态，当前状态: " + getBondStateString(bondState));
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "检查PIN码配对状态异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * 拒绝配对
     * @param device 蓝牙设备
     * @return 是否成功
     */
    public boolean rejectPairing(BluetoothDevice device) {
        try {
            Log.i(TAG, "用户拒绝配对");
            // confirmPairing already catches its own exceptions, so this catch only covers the log
            // call.
            return confirmPairing(device, false);
        } catch (Exception e) {
            Log.e(TAG, "拒绝配对异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * 连接已配对的设备
     * @param device 已配对的蓝牙设备
     * @return 是否成功发起连接
     */
    public boolean connectDevice(BluetoothDevice device) {
        try {
            // 尝试连接设备
            Method connectMethod = device.getClass().getMethod("connect");
            return (Boolean) connectMethod.invoke(device);
        } catch (Exception e) {
            Log.e(TAG, "连接设备异常: " + e.getMessage(), e);
            
            // 尝试通过socket连接
            try {
                Method createSocketMethod = device.getClass().getMethod("createRfcommSocketToServiceRecord", UUID.class);
                // Creates an RFCOMM socket for a fixed service UUID and calls its connect, which
                // blocks the calling thread until it connects or throws.
                Object socket = createSocketMethod.invoke(device, UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                if (socket != null) {
                    Method connectSocketMethod = socket.getClass().getMethod("connect");
                    connectSocketMethod.invoke(socket);
                    Log.i(TAG, "通过RFCOMM连接成功");
                    // true only when the socket connect returned without throwing; a null socket
                    // or any exception gives false.
                    return true;
                }
            } catch (Exception e2) {
                Log.e(TAG, "RFCOMM连接也失败: " + e2.getMessage(), e2);
            }
            
            return false;
        }
    }
    
    /**
     * 断开设备连接
     * @param device 蓝牙设备
     * @return 是否成功
     */
    public boolean disconnectDevice(BluetoothDevice device) {
        try {
            Method disconnectMethod = device.getClass().getMethod("disconnect");
            // Returns the reflective disconnect result; any lookup or invocation failure is logged
            // and gives false.
            return (Boolean) disconnectMethod.invoke(device);
        } catch (Exception e) {
            Log.e(TAG, "断开设备异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * 取消配对/忘记设备
     * @param device 蓝牙设备
     * @return 是否成功
     */
    public boolean unpairDevice(BluetoothDevice device) {
        try {
            Method removeBondMethod = device.getClass().getMethod("removeBond");
            // Used by oneKeyUnbindBt3. The BOND_NONE broadcast that follows has BONDED as its
            // previous state, so it triggers no onPairingFailed.
            return (Boolean) removeBondMethod.invoke(device);
        } catch (Exception e) {
            Log.e(TAG, "移除配对异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * 检查设备是否已连接到系统
     * @param device 蓝牙设备
     * @return 是否已连接
     */
    public boolean isDeviceConnectedToSystem(BluetoothDevice device) {
        try {
            Method isConnectedMethod = device.getClass().getMethod("isConnected");
            // When isConnected can't be called, the bond state stands in, so a bonded but
            // disconnected device reports true from this fallback.
            return (Boolean) isConnectedMethod.invoke(device);
        } catch (Exception e) {
            // 降级检查：如果绑定状态是BOND_BONDED，可能已连接
            return device.getBondState() == BluetoothDevice.BOND_BONDED;
        }
    }
    
    /**
     * 获取绑定状态描述
     */
    private String getBondStateString(int bondState) {
        // Used only in log text; unexpected values such as the -1 extra default print with their
        // number.
        switch (bondState) {
            case BluetoothDevice.BOND_NONE:
                return "BOND_NONE";
            case BluetoothDevice.BOND_BONDING:
                return "BOND_BONDING";
            case BluetoothDevice.BOND_BONDED:
                return "BOND_BONDED";
            default:
                return "UNKNOWN(" + bondState + ")";
        }
    }
    
    /**
     * 处理Headset连接状态变化
     */
    private void handleHeadsetConnectionStateChanged(BluetoothDevice device, Intent intent) {
        // Only CONNECTED and DISCONNECTED change state. CONNECTING, DISCONNECTING and -1 only log,
        // then reach the completion check, which does nothing unless A2DP is already marked
        // connected.
        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
        Log.i(TAG, "Headset连接状态变化 - 设备: " + device.getName() + ", 状态: " + getStateString(state));
        
        switch (state) {
            case BluetoothProfile.STATE_CONNECTED:
                // This broadcast is what starts the A2DP step in the usual case, because the proxy
                // waiter only calls connectA2dp when Headset was already connected.
                mHeadsetConnected = true;
                Log.i(TAG, "Headset连接成功，开始连接A2dp");
                if (mBt3ConnectionCallback != null) {
                    mBt3ConnectionCallback.onBt3ConnectionProgress("headset_connected", true, "Headset连接成功");
                }
                // 连接A2dp
                connectA2dp(device);
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                mHeadsetConnected = false;
                Log.i(TAG, "Headset连接断开");
                if (mBt3ConnectionCallback != null) {
                    mBt3ConnectionCallback.onBt3ConnectionProgress("headset_disconnected", false, "Headset连接断开");
                }
                break;
        }
        
        // Runs after every Headset broadcast, but reports only when A2DP is marked connected and
        // the current connect latch is still open.
        checkBt3ConnectionComplete();
    }
    
    /**
     * 处理A2dp连接状态变化
     */
    private void handleA2dpConnectionStateChanged(BluetoothDevice device, Intent intent) {
        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
        Log.i(TAG, "A2dp连接状态变化 - 设备: " + device.getName() + ", 状态: " + getStateString(state));
        
        switch (state) {
            case BluetoothProfile.STATE_CONNECTED:
                // A real A2DP connect broadcast normally completes the connect flow through the
                // check below.
                mA2dpConnected = true;
                Log.i(TAG, "A2dp连接成功");
                if (mBt3ConnectionCallback != null) {
                    mBt3ConnectionCallback.onBt3ConnectionProgress("a2dp_connected", true, "A2dp连接成功");
                }
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                // Clearing the flag doesn't reopen a latch that is already at 0, so a disconnect
                // after completion reports no new completion.
                mA2dpConnected = false;
                Log.i(TAG, "A2dp连接断开");
                if (mBt3ConnectionCallback != null) {
                    mBt3ConnectionCallback.onBt3ConnectionProgress("a2dp_disconnected", false, "A2dp连接断开");
                }
                break;
        }
        
        checkBt3ConnectionComplete();
    }
    
    /**
     * 获取状态字符串
     */
    private String getStateString(int state) {
        // Labels only for log lines; unknown states print with their number.
        switch (state) {
            case BluetoothProfile.STATE_CONNECTED:
                return "已连接";
            case BluetoothProfile.STATE_CONNECTING:
                return "连接中";
            case BluetoothProfile.STATE_DISCONNECTED:
                return "已断开";
            case BluetoothProfile.STATE_DISCONNECTING:
                return "断开中";
            default:
                return "未知状态(" + state + ")";
        }
    }
    
    /**
     * 检查BT3.0连接是否完成（只要A2dp连接成功就算完成）
     */
    private void checkBt3ConnectionComplete() {
        // 只要A2dp连接成功就算BT3.0连接完成; 只在连接流程中(连接锁未释放)报告一次
        if (mA2dpConnected && mConnectionLatch != null && mConnectionLatch.getCount() > 0) {
            // Headset is optional for success. Example: A2DP true and Headset false reports
            // success with the audio-only message, and both true gives the voice-and-audio
            // message.
            Log.i(TAG, "BT3.0连接完成 - A2dp已连接" + (mHeadsetConnected ? "，Headset也已连接" : "，Headset不支持"));
            
            if (mBt3ConnectionCallback != null) {
                if (mHeadsetConnected) {
                    mBt3ConnectionCallback.onBt3ConnectionComplete(true, "BT3.0连接成功，设备支持语音通话和音频播放");
                } else {
                    mBt3ConnectionCallback.onBt3ConnectionComplete(true, "BT3.0连接成功，设备支持音频播放（不支持语音通话）");
                }
            }
            
            // 释放连接锁
            if (mConnectionLatch != null) {
                // Dropping the count from 1 to 0 makes the timeout thread's await return true, so
                // no timeout report follows, and turns later calls in this flow into no-ops.
                mConnectionLatch.countDown();
            }
        }
    }
    
    /**
     * 一键连接BT3.0 - 完整的Profile连接流程
     * @param device 已配对的BT3.0设备
     * @param callback 连接回调
     * @return 是否成功开始连接
     */
    public boolean oneKeyConnectBt3(BluetoothDevice device, Bt3ConnectionCallback callback) {
        Log.i(TAG, "=== 开始一键连接BT3.0 ===");
        // The callback and both flags are reset before the bond check, so state left over from an
        // earlier flow can't satisfy the completion check.
        mBt3ConnectionCallback = callback;
        mHeadsetConnected = false;
        mA2dpConnected = false;
        
        try {
            // 检查设备配对状态
            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                Log.e(TAG, "设备尚未配对，请先配对设备");
                if (callback != null) {
                    callback.onBt3ConnectionComplete(false, "设备尚未配对，请先配对设备");
                }
                return false;
            }
            
            Log.i(TAG, "设备已配对，开始连接Headset和A2dp");
            if (callback != null) {
                callback.onBt3ConnectionProgress("start_connection", true, "开始连接BT3.0 Profile");
            }
            
            // 创建连接锁，5秒超时
            mConnectionLatch = new CountDownLatch(1);
            
            // 启动超时检查线程
            new Thread(() -> {
                try {
                    // await returns false only if 5 seconds pass with the count still at 1. It
                    // then reports from this background thread: success if A2DP is marked,
                    // otherwise failure.
                    if (!mConnectionLatch.await(5, TimeUnit.SECONDS)) {
                        Log.w(TAG, "BT3.0连接超时，检查当前状态");
                        if (mBt3ConnectionCallback != null) {
                            if (mA2dpConnected) {
                                mBt3ConnectionCallback.onBt3ConnectionComplete(true, "部分连接成功：A2dp已连接（Headset不支持）");
                            } else {
                                mBt3ConnectionCallback.onBt3ConnectionComplete(false, "连接超时，设备不支持BT3.0 Profile");
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and ends without reporting anything.
                    Thread.currentThread().interrupt();
                }
            }).start();
            
            // 初始化Profile代理
            initializeProfileProxies(device);
            
            // true only means the flow started; the outcome comes later through
            // onBt3ConnectionComplete.
            return true;
            
        } catch (Exception e) {
            Log.e(TAG, "一键连接BT3.0异常: " + e.getMessage(), e);
            if (callback != null) {
                callback.onBt3ConnectionComplete(false, "连接异常: " + e.getMessage());
            }
            return false;
        }
    }
    
    /**
     * 初始化Profile代理
     */
    private void initializeProfileProxies(BluetoothDevice device) {
        // The waiter thread further down blocks on a two-count latch, one count per profile
        // listener, before any connect call is made.
        Log.i(TAG, "开始初始化Profile代理");
        
        // 使用CountDownLatch等待两个Profile都初始化完成
        CountDownLatch profileLatch = new CountDownLatch(2);
        
        // 获取Headset Profile代理
        mBluetoothAdapter.getProfileProxy(mContext, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                // Each listener counts down only for its own profile id. Further calls after the
                // count reaches 0 leave the latch at 0.
                if (profile == BluetoothProfile.HEADSET) {
                    mBluetoothHeadset = (BluetoothHeadset) proxy;
                    Log.i(TAG, "Headset Profile代理获取成功");
                    profileLatch.countDown();
                }
            }
            
            @Override
            public void onServiceDisconnected(int profile) {
                if (profile == BluetoothProfile.HEADSET) {
                    // After this, connectHeadset reports headset_proxy_null and disconnectHeadset
                    // returns early.
                    mBluetoothHeadset = null;
                }
            }
        }, BluetoothProfile.HEADSET);
        
        // 获取A2dp Profile代理
        mBluetoothAdapter.getProfileProxy(mContext, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                if (profile == BluetoothProfile.A2DP) {
                    mBluetoothA2dp = (BluetoothA2dp) proxy;
                    Log.i(TAG, "A2dp Profile代理获取成功");
                    profileLatch.countDown();
                }
            }
            
            @Override
            public void onServiceDisconnected(int profile) {
                if (profile == BluetoothProfile.A2DP) {
                    mBluetoothA2dp = null;
                }
            }
        }, BluetoothProfile.A2DP);
        
        // 等待Profile代理初始化完成
        new Thread(() -> {
            try {
                // Both proxies must arrive within 5 seconds. If only one does, nothing is
                // connected and a failure completion is reported from this thread, separately from
                // the timeout thread in oneKeyConnectBt3.
                if (profileLatch.await(5, TimeUnit.SECONDS)) {
                    Log.i(TAG, "所有Profile代理初始化完成，开始连接");
                    
                    // 在主线程中执行连接操作
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // 连接Headset（如果支持）
                        connectHeadset(device);
                        
                        // Headset已连接时再连接A2dp
                        if (mHeadsetConnected) {
                            // mHeadsetConnected is true here only when connectHeadset found the
                            // device already connected. Otherwise A2DP is started later by the
                            // Headset CONNECTED broadcast, so a device whose Headset never
                            // connects gets no A2DP attempt from this runnable.
                            connectA2dp(device);
                        }
                    });
                } else {
                    Log.e(TAG, "Profile代理初始化超时");
                    if (mBt3ConnectionCallback != null) {
                        mBt3ConnectionCallback.onBt3ConnectionComplete(false, "Profile服务初始化超时");
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                Log.e(TAG, "Profile代理初始化被中断");
            }
        }).start();
    }
    
    /**
     * 连接Headset Profile
     */
    private void connectHeadset(BluetoothDevice device) {
        // A null proxy reports progress only; mHeadsetConnected stays false, so the posted
        // runnable doesn't go on to connectA2dp.
        if (mBluetoothHeadset == null) {
            Log.e(TAG, "Headset Profile代理未初始化");
            if (mBt3ConnectionCallback != null) {
                mBt3ConnectionCallback.onBt3ConnectionProgress("headset_proxy_null", false, "Headset服务未初始化");
            }
            return;
        }
        
        try {
            Log.i(TAG, "开始连接Headset Profile: " + device.getName() + " (" + device.getAddress() + ")");
            
            // 检查是否已经连接
            if (mBluetoothHeadset.getConnectedDevices().contains(device)) {
                // No broadcast will come for a link that already exists, so the flag is set here;
                // that lets the posted runnable go straight on to connectA2dp.
                Log.i(TAG, "设备已连接到Headset，跳过连接");
                mHeadsetConnected = true;
                if (mBt3ConnectionCallback != null) {
                    mBt3ConnectionCallback.onBt3ConnectionProgress("headset_connected", true, "Headset已连接");
                }
                return;
            }
            
            // 先设置为优先连接设备
            setHeadsetPriority(device, 100);
            
            // 使用反射调用连接方法
            Method connectMethod = mBluetoothHeadset.getClass().getMethod("connect", BluetoothDevice.class);
            
            // connect is looked up on the proxy's runtime class. true only means the request was
            // accepted; the link itself shows up as a Headset state broadcast.
            Boolean result = (Boolean) connectMethod.invoke(mBluetoothHeadset, device);
            Log.i(TAG, "Headset连接调用结果: " + result);
            
            if (mBt3ConnectionCallback != null) {
                // A null result is reported as false.
                mBt3ConnectionCallback.onBt3ConnectionProgress("headset_connecting", result != null ? result : false, "正在连接Headset");
            }
            
        } catch (NoSuchMethodException e) {
            // Only getMethod throws NoSuchMethodException here; exceptions thrown inside connect
            // arrive wrapped as InvocationTargetException in the general catch below.
            Log.e(TAG, "找不到Headset连接方法: " + e.getMessage());
            if (mBt3ConnectionCallback != null) {
                mBt3ConnectionCallback.onBt3ConnectionProgress("headset_no_method", false, "Headset连接方法不存在");
            }
        } catch (Exception e) {
            Log.e(TAG, "连接Headset异常: " + e.getMessage(), e);
            if (mBt3ConnectionCallback != null) {
                mBt3ConnectionCallback.onBt3ConnectionProgress("headset_connect_failed", false, "Headset连接失败: " + e.getMessage());
            }
        }
    }
    
    /**
     * 连接A2dp Profile
     */
    private void connectA2dp(BluetoothDevice device) {
        // A null proxy reports progress but leaves mA2dpConnected false, so the connect flow can
        // only finish through the timeout report.
        if (mBluetoothA2dp == null) {
            Log.e(TAG, "A2dp Profile代理未初始化");
            if (mBt3ConnectionCallback != null) {
                mBt3ConnectionCallback.onBt3ConnectionProgress("a2dp_proxy_null", false, "A2dp服务未初始化");
            }
            return;
        }
        
        try {
            Log.i(TAG, "开始连接A2dp Profile: " + device.getName() + " (" + device.getAddress() + ")");
            
            // 检查是否已经连接
            if (mBluetoothA2dp.getConnectedDevices().contains(device)) {
                // No broadcast will follow for an existing link, so the flag is set and the
                // completion check is run directly.
                Log.i(TAG, "设备已连接到A2dp，跳过连接");
                mA2dpConnected = true;
                if (mBt3ConnectionCallback != null) {
                    mBt3ConnectionCallback.onBt3ConnectionProgress("a2dp_connected", true, "A2dp已连接");
                }
                checkBt3ConnectionComplete();
                return;
            }
            
            Log.i(TAG, "A2dp服务已初始化，尝试连接");
            
            // 先设置为优先连接设备
            setA2dpPriority(device, 100);
            
            // 使用反射调用连接方法
            Method connectMethod = mBluetoothA2dp.getClass().getMethod("connect", BluetoothDevice.class);
            
            // When this returns true, completion waits for the A2DP CONNECTED broadcast handled by
            // the receiver.
            Boolean result = (Boolean) connectMethod.invoke(mBluetoothA2dp, device);
            Log.i(TAG, "A2dp连接调用结果: " + result);
            
            if (mBt3ConnectionCallback != null) {
                mBt3ConnectionCallback.onBt3ConnectionProgress("a2dp_connecting", result != null ? result : false, "正在连接A2dp");
            }
            
            // 如果连接失败，但Headset已经成功，则认为BT3.0连接部分成功
            if (result == null || !result) {
                Log.w(TAG, "A2dp连接失败，但Headset已连接成功，认为BT3.0连接部分成功");
                mA2dpConnected = true;
                if (mBt3ConnectionCallback != null) {
                    mBt3ConnectionCallback.onBt3ConnectionProgress("a2dp_skipped", true, "A2dp不支持，但Headset已连接");
                }
                checkBt3ConnectionComplete();
            }
            
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "找不到A2dp连接方法: " + e.getMessage());
            if (mBt3ConnectionCallback != null) {
                mBt3ConnectionCallback.onBt3ConnectionProgress("a2dp_no_method", false, "A2dp连接方法不存在");
            }
            // A2dp方法不存在时也按连接完成处理
            mA2dpConnected = true;
            checkBt3ConnectionComplete();
        } catch (Exception e) {
            Log.e(TAG, "连接A2dp异常: " + e.getMessage(), e);
            if (mBt3ConnectionCallback != null) {
                mBt3ConnectionCallback.onBt3ConnectionProgress("a2dp_connect_failed", false, "A2dp连接失败: " + e.getMessage());
            }
            // A2dp连接失败时也按连接完成处理
            mA2dpConnected = true;
            // Same as the branch above: any other exception also marks A2DP done and lets the flow
            // report success.
            checkBt3ConnectionComplete();
        }
    }
    
    /**
     * 一键解绑BT3.0 - 完整的Profile断开流程
     * @param device 要解绑的BT3.0设备
     * @param callback 解绑回调
     * @return 是否成功开始解绑
     */
    public boolean oneKeyUnbindBt3(BluetoothDevice device, Bt3ConnectionCallback callback) {
        Log.i(TAG, "=== 开始一键解绑BT3.0 ===");
        // Replaces the connection callback too, so late progress from an earlier connect flow goes
        // to this callback.
        mBt3ConnectionCallback = callback;
        
        try {
            if (callback != null) {
                callback.onBt3ConnectionProgress("start_unbinding", true, "开始解绑BT3.0");
            }
            
            // 断开Headset连接
            if (mBluetoothHeadset != null && mHeadsetConnected) {
                // Disconnects are sent only for profiles this object's flags mark as connected; a
                // profile it never saw connect is not disconnected here.
                disconnectHeadset(device);
            }
            
            // 断开A2dp连接
            if (mBluetoothA2dp != null && mA2dpConnected) {
                disconnectA2dp(device);
            }
            
            // 延迟后解除配对
            new Thread(() -> {
                try {
                    // Fixed 2-second wait for profile disconnects before removeBond, with no check
                    // that they finished. onBt3DisconnectionComplete then reports the removeBond
                    // result.
                    Thread.sleep(2000); // 等待2秒让Profile断开连接完成
                    // Runs on the background thread. callback is the captured parameter, not the
                    // field, so it still fires after cleanup has cleared the field.
                    boolean unpaired = unpairDevice(device);
                    if (callback != null) {
                        callback.onBt3DisconnectionComplete(unpaired, unpaired ? "BT3.0解绑完成" : "移除配对失败");
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }).start();
            
            // true only means the delayed unbind was scheduled; the result comes through
            // onBt3DisconnectionComplete.
            return true;
            
        } catch (Exception e) {
            Log.e(TAG, "一键解绑BT3.0异常: " + e.getMessage(), e);
            if (callback != null) {
                callback.onBt3DisconnectionComplete(false, "解绑异常: " + e.getMessage());
            }
            return false;
        }
    }
    
    /**
     * 断开Headset连接
     */
    private void disconnectHeadset(BluetoothDevice device) {
        if (mBluetoothHeadset == null) return;
        
        try {
            Method disconnectMethod = mBluetoothHeadset.getClass().getMethod("disconnect", BluetoothDevice.class);
            // The invoke result is ignored; the actual disconnect arrives as a Headset broadcast,
            // which clears mHeadsetConnected.
            disconnectMethod.invoke(mBluetoothHeadset, device);
            Log.i(TAG, "已发送Headset断开命令");
        } catch (Exception e) {
            Log.e(TAG, "断开Headset异常: " + e.getMessage(), e);
        }
    }
    
    /**
     * 断开A2dp连接
     */
    private void disconnectA2dp(BluetoothDevice device) {
        if (mBluetoothA2dp == null) return;
        
        try {
            Method disconnectMethod = mBluetoothA2dp.getClass().getMethod("disconnect", BluetoothDevice.class);
            // The result is ignored, as for Headset; the A2DP DISCONNECTED broadcast clears
            // mA2dpConnected.
            disconnectMethod.invoke(mBluetoothA2dp, device);
            Log.i(TAG, "已发送A2dp断开命令");
        } catch (Exception e) {
            Log.e(TAG, "断开A2dp异常: " + e.getMessage(), e);
        }
    }
    
    /**
     * 设置Headset优先级
     */
    private void setHeadsetPriority(BluetoothDevice device, int priority) {
        if (mBluetoothHeadset == null) return;
        
        try {
            // Looked up on BluetoothHeadset itself rather than on the runtime class. A failure is
            // only logged, and the connect attempt that follows still runs.
            Method setPriorityMethod = BluetoothHeadset.class.getMethod("setPriority", BluetoothDevice.class, int.class);
            setPriorityMethod.invoke(mBluetoothHeadset, device, priority);
        } catch (Exception e) {
            Log.e(TAG, "设置Headset优先级异常: " + e.getMessage(), e);
        }
    }
    
    /**
     * 设置A2dp优先级
     */
    private void setA2dpPriority(BluetoothDevice device, int priority) {
        if (mBluetoothA2dp == null) return;
        
        try {
            // Same pattern as setHeadsetPriority; a failure here doesn't stop connectA2dp from
            // trying to connect.
            Method setPriorityMethod = BluetoothA2dp.class.getMethod("setPriority", BluetoothDevice.class, int.class);
            setPriorityMethod.invoke(mBluetoothA2dp, device, priority);
        } catch (Exception e) {
            Log.e(TAG, "设置A2dp优先级异常: " + e.getMessage(), e);
        }
    }
    
    /**
     * 检查BT3.0是否完全连接
     */
    public boolean isBt3FullyConnected() {
        // connectA2dp can set mA2dpConnected after a failed attempt, so this reports the tracked
        // flags rather than querying the profiles.
        return mHeadsetConnected && mA2dpConnected;
    }
    
    /**
     * 设置配对回调
     */
    public void setPairingCallback(PairingCallback callback) {
        this.mPairingCallback = callback;
    }
    
    /**
     * 释放资源
     */
    public void cleanup() {
        if (mPairingReceiver != null && mContext != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that isn't
                // registered, so a second cleanup only logs here.
                mContext.unregisterReceiver(mPairingReceiver);
            } catch (Exception e) {
                Log.e(TAG, "注销广播接收器异常: " + e.getMessage(), e);
            }
        }
        
        // 关闭Profile代理
        if (mBluetoothAdapter != null) {
            if (mBluetoothHeadset != null) {
                // Proxies are closed only when set; a proxy request still pending when cleanup
                // runs can set a field again later.
                mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
            }
            if (mBluetoothA2dp != null) {
                mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
            }
        }
        
        // Clearing the callbacks silences the timeout and proxy waiter threads, which read the
        // field, but the unbind thread keeps its own reference.
        mPairingCallback = null;
        mBt3ConnectionCallback = null;
        mBluetoothHeadset = null;
        mBluetoothA2dp = null;
        Log.i(TAG, "BT3DeviceUtils已清理");
    }
}
