package com.jieli.jl_rcsp.task;

/** Stand-in for JieLi's task listener: a task tells of its start, its end or its error. */
public class SimpleTaskListener {

    public void onBegin() {
    }

    public void onError(int code, String message) {
    }

    public void onFinish() {
    }
}
