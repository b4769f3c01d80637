package com.yucheng.ycbtsdk.bean;

/** Stand-in for the YC SDK's ECG diagnosis: heart rate, QRS type and the atrial fibrillation flag. */
public class AIDataBean {

    public short heart;
    public int qrstype;
    public boolean is_atrial_fibrillation;
}
