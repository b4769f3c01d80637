package com.yc.utesdk.bean;

/**
 * Stand-in for the UTE watch SDK's bean for the cloud login the ELBP algorithm on the watch uses
 * (the SDK is not served by any registry); the plug-in fills it and sends it to the watch.
 */
public class LoginElServerInfo {

    private String appKey;
    private String account;
    private int accountType;
    private String name;
    private String password;
    private int gender;
    private String birthday;
    private int height;
    private int weight;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
