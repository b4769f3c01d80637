package com.yc.utesdk.listener;

/**
 * onSosContactsStatus gives the switch state as an int, to be compared with
 * OPEN_SOS_CONTACTS_SWITCH or CLOSE_SOS_CONTACTS_SWITCH.
 */
public interface SosContactsListener {

    /**
     * Sync progress uses 1 to 3, and the SOS switch uses 4 and 5; these values must not overlap.
     */
    int SYNCING = 1;    //联系人同步中
    int SYNC_SUCCESS = 2;     //联系人同步成功
    int SYNC_FAIL = 3;     //联系人同步失败

    int OPEN_SOS_CONTACTS_SWITCH = 4;     //SOS 联系人已开启
    int CLOSE_SOS_CONTACTS_SWITCH = 5;     //SOS 联系人已关闭

    /**
     * 同步SOS联系人
     * @param state  SYNCING、SYNC_SUCCESS 或 SYNC_FAIL
     */
    void onSosContactsSync(int state);

    /**
     * 得到SOS联系人状态
     * @param contactsAvailable  有可用联系人
     * @param open  SOS开关状态
     */
    void onSosContactsStatus(boolean contactsAvailable, int open);


    /**
     * SOS联系人一共有几个可用联系人
     * @param contactsSize 可用联系人
     */
    void onQuerySosContactsCount(boolean uidQuerySupported, int contactsSize);

}
