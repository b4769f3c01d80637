package com.yucheng.ycbtsdk.bean;

/** Stand-in for the YC SDK's body indices derived from an ECG (flag -1 = none derived). */
public class HealthNormBean {

    public int flag = -1;
    public float heavyLoad;
    public float pressure;
    public float body;
    public float hrvNorm;
    public float sympatheticParasympathetic;
    public int respiratoryRate;
}
