/*
 * Keeps JS callbacks per event type, keyed by a random subscription ID, and pushes published event
 * data to each of them. subscribe stores a callback and at once answers it with its ID. publish
 * walks the current listeners of one type and sends each a success response. unsubscribe and the
 * clear methods remove entries, and a type's map is dropped once it empties. All state lives in
 * one lazily created singleton backed by concurrent maps. Callbacks are invoked with
 * invokeAndKeepAlive so they can fire repeatedly.
 */
package io.dcloud.uniplugin.bluetooth.manager;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.uniplugin.bluetooth.util.ResponseUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class EventManager {
    private static final String TAG = "EventManager";
    
    /**
     * volatile so that a thread seeing a non-null instance in the unsynchronized check of
     * getInstance also sees it fully constructed.
     */
    private static volatile EventManager instance;
    
    /**
     * The outer key is the event type and the inner key is the subscription ID.
     */
    private final ConcurrentHashMap<String, ConcurrentHashMap<String, UniJSCallback>> eventListeners = new ConcurrentHashMap<>();
    
    public static EventManager getInstance() {
        if (instance == null) {
            synchronized (EventManager.class) {
                if (instance == null) {
                    instance = new EventManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * Returns the new subscription ID. If either argument is null it returns null, stores nothing
     * and never invokes the callback.
     */
    public String subscribe(String eventType, UniJSCallback callback) {
        if (eventType == null || callback == null) {
            Log.w(TAG, "订阅事件失败：事件类型或回调函数为空");
            return null;
        }
        
        String subscriptionId = UUID.randomUUID().toString();
        ConcurrentHashMap<String, UniJSCallback> listeners = eventListeners.get(eventType);
        // The map of a new type is put only if none is there yet, so two first subscribers racing
        // on one type share the same map.
        if (listeners == null) {
            eventListeners.putIfAbsent(eventType, new ConcurrentHashMap<>());
            listeners = eventListeners.get(eventType);
        }
        
        listeners.put(subscriptionId, callback);
        Log.i(TAG, "订阅事件成功：" + eventType + "，订阅ID：" + subscriptionId + "，当前监听器数量：" + listeners.size());

        JSONObject subscribeData = new JSONObject();
        subscribeData.put("subscriptionId", subscriptionId);
        // The callback first gets a "subscribe" success response carrying subscriptionId. Later
        // events from publish arrive through the same kept-alive callback.
        callback.invokeAndKeepAlive(ResponseUtil.createSuccessResponse("subscribe", subscribeData));
        return subscriptionId;
    }
    
    @UniJSMethod(uiThread = true)
    public boolean unsubscribe(String eventType, String subscriptionId) {
        if (subscriptionId == null) {
            Log.w(TAG, "取消订阅失败：订阅ID为空");
            return false;
        }
        
        ConcurrentHashMap<String, UniJSCallback> listeners = eventListeners.get(eventType);
        if (listeners != null && listeners.containsKey(subscriptionId)) {
            UniJSCallback removed = listeners.remove(subscriptionId);
            if (removed != null) {
                Log.i(TAG, "取消订阅事件成功：" + eventType + "，订阅ID：" + subscriptionId + "，剩余监听器数量：" + listeners.size());
                
                // Dropping the emptied inner map keeps eventListeners free of types with no
                // subscribers.
                if (listeners.isEmpty()) {
                    eventListeners.remove(eventType);
                }
                return true;
            }
        }
        
        Log.w(TAG, "取消订阅事件失败：未找到对应订阅，订阅ID：" + subscriptionId);
        return false;
    }
    
    public void publish(String eventType, JSONObject data) {
        if (eventType == null) {
            Log.w(TAG, "发布事件失败：事件类型为空");
            return;
        }
        
        ConcurrentHashMap<String, UniJSCallback> listeners = eventListeners.get(eventType);
        // A null data becomes an empty object, so each listener still gets a response and the log
        // line can serialize it.
        JSONObject eventData = data != null ? data : new JSONObject();
        if (listeners != null && !listeners.isEmpty()) {
            for (Map.Entry<String, UniJSCallback> entry : listeners.entrySet()) {
                try {
                    // The shared eventData, which is the caller's own object when one is given,
                    // has its subscriptionId overwritten for each listener before its response is
                    // built.
                    eventData.put("subscriptionId", entry.getKey());
                    entry.getValue().invokeAndKeepAlive(ResponseUtil.createSuccessResponse("subscribe", eventData));
                } catch (Exception e) {
                    Log.e(TAG, "发布事件到监听器失败，订阅ID：" + entry.getKey() + "，错误：" + e.getMessage(), e);
                }
            }
        }
        Log.i(TAG, "发布事件：" + eventType + "，数据：" + eventData.toJSONString());
    }
    
    public void clearAllListeners() {
        eventListeners.clear();
        Log.i(TAG, "已清空所有事件监听器");
    }
    
    /**
     * A null type is ignored. Removing the whole inner map drops every subscription of that type,
     * so later unsubscribe calls for those IDs return false.
     */
    public void clearListeners(String eventType) {
        if (eventType != null) {
            ConcurrentHashMap<String, UniJSCallback> removed = eventListeners.remove(eventType);
            if (removed != null) {
                Log.i(TAG, "已清空事件类型监听器：" + eventType + "，数量：" + removed.size());
            }
        }
    }
}
