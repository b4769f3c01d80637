package com.yucheng.ycbtsdk.bean;

/** Stand-in for the YC SDK's contact: an id, a name and a phone number. */
public class ContactsBean {

    public short id;
    public String name;
    public String number;

    public ContactsBean(short id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }
}
