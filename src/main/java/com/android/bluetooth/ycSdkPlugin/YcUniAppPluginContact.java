/*
 * Bridges uni-app JavaScript calls to a watch's Bluetooth SDK for contact data: pushing a contact
 * list to the device, reading the device's contacts back, and setting emergency phone numbers.
 * Each public method checks the JS argument, converts its items into SDK beans or strings, starts
 * an asynchronous SDK call, and answers from the SDK's listener through callBack. The answer is a
 * JSON object whose "code" is 0 on success and 1 on rejection or failure; the query method instead
 * uses the converted SDK state as its code. The class keeps no state, so calls share nothing here.
 */
package com.android.bluetooth.ycSdkPlugin;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jieli.jl_rcsp.task.SimpleTaskListener;
import com.jieli.jl_rcsp.task.contacts.DeviceContacts;
import com.jieli.jl_rcsp.task.contacts.UpdateContactsTask;
import com.yucheng.ycbtsdk.YCBTClient;
import com.yucheng.ycbtsdk.bean.ContactsBean;
import com.yucheng.ycbtsdk.jl.WatchManager;
import com.yucheng.ycbtsdk.response.BleDataResponse;
import com.yucheng.ycbtsdk.utils.ByteUtil;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class YcUniAppPluginContact {
    /**
     * setting must be a JSONArray: any other type throws ClassCastException at the cast, and null
     * throws NullPointerException at size().
     */
    public static void updateDeviceContacts(Context context, Object setting, UniJSCallback callback) {
        Log.d("YcUniAppPluginContact", "updateDeviceContacts");
        JSONArray data = (JSONArray) setting;
        // An empty array answers code 1 at once, without contacting the device.
        if (data.size() == 0) {
            JSONObject json = new JSONObject();
            json.put("code", 1);
            callBack(callback, json, false);
            return;
        }
        ArrayList<ContactsBean> contactsBeans = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            // Each item must be a Map (a JSONObject or a HashMap); any other element type throws
            // ClassCastException here. A missing "name" or "phone" reaches the bean as null.
            java.util.Map mHashMap = (java.util.Map<String, Object>) data.get(i);
            // The id is the array index narrowed to short, so indices above 32767 wrap to negative
            // values.
            ContactsBean contactsBean = new ContactsBean((short) i, (String) mHashMap.get("name"), (String) mHashMap.get("phone"));
            contactsBeans.add(contactsBean);
        }

        // Three SDK steps run in a chain, each started only from the previous step's response: the
        // switch call with 2, the contact push, then the switch call with 0. A nonzero result from
        // either of the first two steps stops the chain and answers code 1.
        YCBTClient.appPushContactsSwitch(2, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                if (i != 0) {
                    JSONObject json = new JSONObject();
                    json.put("code", 1);
                    callBack(callback, json, false);
                    return;
                }
                YCBTClient.appNewPushContacts(context, contactsBeans, new BleDataResponse() {
                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        if (i != 0) {
                            JSONObject json = new JSONObject();
                            json.put("code", 1);
                            callBack(callback, json, false);
                            return;
                        }
                        // The last step's result never stops the chain: code is 0 whatever i is,
                        // and only data carries its converted state.
                        YCBTClient.appPushContactsSwitch(0, new BleDataResponse() {
                            @Override
                            public void onDataResponse(int i, float v, HashMap hashMap) {
                                int state = BluetoothPlugin.convertPluginState(i);
                                JSONObject json = new JSONObject();
                                json.put("code", 0);
                                json.put("data", state);
                                callBack(callback, json, false);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Unlike updateDeviceContacts, unsupported items and items lacking name or phone are logged
     * and skipped instead of throwing. Ids keep the original array index, so [valid, invalid,
     * valid] yields ids 0 and 2.
     */
    public static void updateJieLiDeviceContacts(Context context, Object setting, UniJSCallback callback) {
        Log.d("YcUniAppPluginContact", "updateJieLiDeviceContacts");
        Log.d("YcUniAppPluginContact", setting.toString());
        JSONArray data = (JSONArray) setting;
        if (data.size() == 0) {
            JSONObject json = new JSONObject();
            json.put("code", 1);
            callBack(callback, json, false);
            return;
        }
        ArrayList<ContactsBean> contactsBeans = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            Object itemObj = data.get(i);
            String name, phone;
            if (itemObj instanceof HashMap) {
                HashMap mHashMap = (HashMap<String, Object>) itemObj;
                name = (String) mHashMap.get("name");
                phone = (String) mHashMap.get("phone");
            }

            else if (itemObj instanceof JSONObject) {
                JSONObject item = (JSONObject) itemObj;
                // getString turns a non-string value into its string form, while the HashMap
                // branch's cast throws ClassCastException on a non-String value.
                name = item.getString("name");
                phone = item.getString("phone");
            }

            else {
                Log.e("YcUniAppPluginContact", "updateJieLiDeviceContacts - Unsupported item type: " + itemObj.getClass().getName());
                continue;
            }
            // Nulls are dropped here, but empty strings pass through to the device.
            if (name == null || phone == null) {
                Log.w("YcUniAppPluginContact", "updateJieLiDeviceContacts - Skipping item " + i + " - name or phone is null");
                continue;
            }
            ContactsBean contactsBean = new ContactsBean((short) i, name, phone);
            contactsBeans.add(contactsBean);
        }

        // Convert ContactsBean to DeviceContacts
        ArrayList<DeviceContacts> devContacts = new ArrayList<>();
        // If every item was skipped, this list is empty and the task still starts with no
        // contacts.
        for (ContactsBean bean : contactsBeans) {
            String processedName = bean.name;
            if (processedName != null) {
                // The name goes through ByteUtil.getData with 20 before reaching the device; the
                // phone number is passed unchanged.
                processedName = ByteUtil.getData(processedName, 20);
            }
            DeviceContacts devContact = new DeviceContacts(bean.id, processedName, bean.number);
            devContacts.add(devContact);
        }

        // The task drives the shared WatchManager instance. The listener is set before start() so
        // that onError or onFinish can answer the JS side.
        UpdateContactsTask task = new UpdateContactsTask(WatchManager.getInstance(), context, devContacts);
        task.setListener(new SimpleTaskListener() {

            @Override
            public void onBegin() {
                Log.d("YcUniAppPluginContact", "updateJieLiDeviceContacts - 任务开始");
            }

            // A failure answers code 1 along with the SDK's message and its numeric error code.
            @Override
            public void onError(int code, String message) {
                Log.e("YcUniAppPluginContact", "updateJieLiDeviceContacts - 任务失败，错误码: " + code + ", 错误信息: " + message);
                JSONObject json = new JSONObject();
                json.put("code", 1);
                json.put("message", "更新联系人失败: " + message);
                json.put("errorCode", code);
                callBack(callback, json, false);
            }

            @Override
            public void onFinish() {
                Log.d("YcUniAppPluginContact", "updateJieLiDeviceContacts - 任务完成");
                JSONObject json = new JSONObject();
                json.put("code", 0);
                json.put("message", "更新联系人成功");
                callBack(callback, json, false);
            }
        });
        task.start();
    }

    /**
     * 获取设备联系人列表
     *
     * @param callback 回调函数
     */
    public static void queryJieLiDeviceContacts(Context context, UniJSCallback callback) {
        Log.d("YcUniAppPluginContact", "queryJieLiDeviceContacts");
        // The response's "data" entry is cast to a list of ContactsBean; a null map or a missing
        // entry leaves the list empty.
        YCBTClient.getDeviceContacts(context, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                ArrayList<HashMap> finalList = new ArrayList<>();
                if (hashMap != null && hashMap.get("data") != null) {
                    ArrayList<ContactsBean> contactsBeanList = (ArrayList<ContactsBean>) hashMap.get("data");
                    for (ContactsBean contactsBean : contactsBeanList) {
                        // Each bean becomes a map with the same "name" and "phone" keys that the
                        // update methods read, so the list can be sent back unchanged.
                        HashMap map = new HashMap<String, Object>();
                        map.put("name", contactsBean.name);
                        map.put("phone", contactsBean.number);
                        finalList.add(map);
                    }
                }

                // The converted state is the code, so a failing query (i nonzero) answers 1 or 2
                // with an empty list; a success with no data answers 0 and an empty list.
                int state = BluetoothPlugin.convertPluginState(i);
                JSONObject json = new JSONObject();
                json.put("code", state);
                json.put("data", finalList);
                callBack(callback, json, false);
            }
        });
    }

    /**
     * 设置紧急联系人
     *
     * @param setting  紧急联系人列表
     * @param callback 回调函数
     */
    public static void settingEmergencyContacts(Object setting, final UniJSCallback callback) {
        Log.d("YcUniAppPluginContact", "settingEmergencyContacts");
        // The null check covers a null setting, but a non-JSONArray value still throws
        // ClassCastException at the cast.
        JSONArray contactsList = (JSONArray) setting;
        if (contactsList == null || contactsList.size() == 0) {
            JSONObject json = new JSONObject();
            json.put("code", 1);
            json.put("message", "紧急联系人为空");
            callBack(callback, json, false);
            return;
        }
        ArrayList<String> phoneList = new ArrayList<>();
        // Items may be plain strings, JSONObjects, or HashMaps with a "phone" key; other types are
        // skipped silently. For example, ["123", {"phone": ""}, 5] yields ["123"].
        for (int i = 0; i < contactsList.size(); i++) {
            Object itemObj = contactsList.get(i);
            String phone;
            if (itemObj instanceof String) {
                phone = (String) itemObj;
            }

            else if (itemObj instanceof JSONObject) {
                JSONObject item = (JSONObject) itemObj;
                phone = item.getString("phone");
            }

            else if (itemObj instanceof HashMap) {
                HashMap mHashMap = (HashMap<String, Object>) itemObj;
                phone = (String) mHashMap.get("phone");
            }

            else {
                continue;
            }
            // Null and empty numbers are dropped, so this list can end up empty even when the
            // input was not.
            if (phone != null && phone.length() > 0) phoneList.add(phone);
        }

        // A second emptiness check catches input where every item was filtered out, giving the
        // same answer as an empty array.
        if (phoneList.isEmpty()) {
            JSONObject json = new JSONObject();
            json.put("code", 1);
            json.put("message", "紧急联系人为空");
            callBack(callback, json, false);
            return;
        }
        YCBTClient.settingEmergencyContacts(phoneList, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                Log.d("YcUniAppPluginContact", "code=" + i + ", progress=" + v + ", extra=" + (hashMap != null ? hashMap.toString() : "null"));
                // On failure the raw SDK result goes into errorCode and its converted state into
                // data, while code is fixed at 1.
                if (i != 0) {
                    JSONObject json = new JSONObject();
                    json.put("code", 1);
                    json.put("message", "设置紧急联系人失败");
                    json.put("errorCode", i);
                    json.put("data", BluetoothPlugin.convertPluginState(i));
                    callBack(callback, json, false);
                    return;
                }

                // Here i is 0, so data always holds the converted state of 0.
                int state = BluetoothPlugin.convertPluginState(i);
                JSONObject json = new JSONObject();
                json.put("code", 0);
                json.put("data", state);
                callBack(callback, json, false);
            }
        });
    }

    /**
     * A null callback makes every answer a no-op. With keepAlive true the JS callback stays alive for
     * further calls; every caller here passes false, so each callback fires once.
     */
    private static void callBack(UniJSCallback callback, JSONObject json, Boolean keepAlive) {
        if (callback != null) {
            if (keepAlive) {
                callback.invokeAndKeepAlive(json);
            } else {
                callback.invoke(json);
            }
        }
    }
}
