/*
 * Holds one process-wide list of live activities; BaseActivity adds each on create and removes it
 * on destroy, and callers read or change that same list in place.
 */
package com.normetec.mobile.enmanager;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 실행 중인 Activity 목록
 */
public class ActivityManager {

    private static final ActivityManager instance = new ActivityManager();

    private final ArrayList<Activity> activityList = new ArrayList<>();

    public static ActivityManager getInstance() {
        return instance;
    }

    public ArrayList<Activity> getActivityList() {
        return activityList;
    }
}
