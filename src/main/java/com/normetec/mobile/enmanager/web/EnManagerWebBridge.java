/*
 * Exposes two page-callable actions, logout and opening settings, each handed to the activity's UI
 * thread before doing anything. Logout asks the login interface to end the session and, through
 * its listener, either restarts at the login screen or shows a toast for an expired session or any
 * other error.
 */
package com.normetec.mobile.enmanager.web;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.normetec.mobile.enmanager.R;
import com.normetec.mobile.enmanager.activity.EnManagerLoginActivity;
import com.normetec.mobile.enmanager.activity.EnManagerSettingActivity;
import com.normetec.mobile.enmanager.common.EnManagerToast;
import com.normetec.mobile.enmanager.network.EnManagerLoginInterface;

/**
 * 웹 페이지에서 "EnManagerApp" 이름으로 호출하는 앱 기능.
 * 페이지는 UI 스레드가 아닌 곳에서 호출하므로 처리는 UI 스레드로 넘긴다.
 */
public class EnManagerWebBridge {

    private Activity activity;

    public EnManagerWebBridge(Activity activity, WebView webView) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void logout() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Logout reports back through a callback carrying an integer result code.
                new EnManagerLoginInterface(activity).requestLogout(new EnManagerLoginInterface.ILoginActionListener() {
                    @Override
                    public void result(int result) {
                        if (result == EnManagerLoginInterface.RESULT_LOGOUT_SUCCESS) {
                            Intent intent = new Intent(activity, EnManagerLoginActivity.class);
                            // NEW_TASK together with CLEAR_TASK drops every existing activity in
                            // the task, so the login screen becomes the only one and Back cannot
                            // reach the logged-out web view.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            activity.startActivity(intent);
                        } else if (result == EnManagerLoginInterface.RESULT_LOGOUT_FAIL_SESSION) {
                            EnManagerToast.showMessageShort(activity, R.string.txt_session_expired);
                        } else {
                            EnManagerToast.showMessageShort(activity, R.string.txt_logout_error);
                        }
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void openSetting() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Settings opens on top, leaving the web view beneath it.
                activity.startActivity(new Intent(activity, EnManagerSettingActivity.class));
            }
        });
    }
}
