package com.yc.utesdk.bean;

/**
 * Stand-in for the UTE watch SDK's bean for one day's steps, all and split into running and
 * walking (the SDK is not served by any registry). Gson fills it from the watch's record; its
 * field names are the record's keys and the keys of the Gson dumps the plug-in answers.
 */
public class StepOneDayAllInfo {

    private String calendar;
    private int step;
    private float calories;
    private float distance;
    private int runSteps;
    private float runCalories;
    private float runDistance;
    private int runDurationTime;
    private int walkSteps;
    private float walkCalories;
    private float walkDistance;
    private int walkDurationTime;

    public String getCalendar() {
        return calendar;
    }

    public int getStep() {
        return step;
    }

    public float getCalories() {
        return calories;
    }

    public float getDistance() {
        return distance;
    }

    public int getRunSteps() {
        return runSteps;
    }

    public float getRunCalories() {
        return runCalories;
    }

    public float getRunDistance() {
        return runDistance;
    }

    public int getRunDurationTime() {
        return runDurationTime;
    }

    public int getWalkSteps() {
        return walkSteps;
    }

    public float getWalkCalories() {
        return walkCalories;
    }

    public float getWalkDistance() {
        return walkDistance;
    }

    public int getWalkDurationTime() {
        return walkDurationTime;
    }
}
