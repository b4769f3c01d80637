package com.jieli.jl_rcsp.task.contacts;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jieli.jl_rcsp.task.SimpleTaskListener;
import com.yucheng.ycbtsdk.YCBTClient;
import com.yucheng.ycbtsdk.jl.WatchManager;

import java.util.ArrayList;

import standin.Watch;

/**
 * Stand-in for JieLi's contacts task: it writes the contacts to the connected JieLi watch (in place
 * of the ones it held), telling its listener of the start, then of the end or the error.
 */
public class UpdateContactsTask {

    private final ArrayList<DeviceContacts> contacts;
    private SimpleTaskListener listener = new SimpleTaskListener();

    public UpdateContactsTask(WatchManager manager, Context context, ArrayList<DeviceContacts> contacts) {
        this.contacts = contacts;
    }

    public void setListener(SimpleTaskListener listener) {
        this.listener = listener;
    }

    public void start() {
        listener.onBegin();
        Watch.later(100, () -> {
            Watch watch = YCBTClient.connectState() == 10 ? Watch.find(YCBTClient.getBindDeviceMac()) : null;
            if (watch == null) {
                listener.onError(0xFC, "device not connected");
                return;
            }
            if (contacts.isEmpty()) {
                listener.onError(1, "no contacts");
                return;
            }
            JSONArray list = new JSONArray();
            for (DeviceContacts contact : contacts) {
                JSONObject item = new JSONObject();
                item.put("name", contact.name);
                item.put("phone", contact.number);
                list.add(item);
            }
            watch.data.put("contacts", list);
            listener.onFinish();
        });
    }
}
