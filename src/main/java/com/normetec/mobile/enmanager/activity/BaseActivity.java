/*
 * Base for the app's screens that keeps ActivityManager's shared list in step with each activity's
 * lifetime and gives subclasses a short-toast helper taking a string resource.
 */
package com.normetec.mobile.enmanager.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.normetec.mobile.enmanager.ActivityManager;
import com.normetec.mobile.enmanager.common.EnManagerToast;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().getActivityList().add(this);
    }

    @Override
    protected void onDestroy() {
        // Without this removal the static list would keep the finished activity reachable after it
        // is destroyed.
        ActivityManager.getInstance().getActivityList().remove(this);
        super.onDestroy();
    }

    protected void toastMessage(int resourceId) {
        EnManagerToast.showMessageShort(this, resourceId);
    }
}
