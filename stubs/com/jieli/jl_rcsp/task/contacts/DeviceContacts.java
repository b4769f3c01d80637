package com.jieli.jl_rcsp.task.contacts;

/** Stand-in for JieLi's contact as it is written to the watch. */
public class DeviceContacts {

    final short id;
    final String name;
    final String number;

    public DeviceContacts(short id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }
}
