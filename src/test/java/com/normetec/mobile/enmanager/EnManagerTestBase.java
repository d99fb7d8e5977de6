package com.normetec.mobile.enmanager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.normetec.mobile.enmanager.common.EnManagerSharedData;
import com.normetec.mobile.enmanager.web.EnManagerWebBridge;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** Starts the backend stand-in and gives the tests a way to wait on the app's background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class EnManagerTestBase {

    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
        ActivityManager.getInstance().getActivityList().clear();
    }

    /** Saves manager01's login for auto-login, as a login with auto-login ticked leaves it. */
    protected void saveAutoLogin(String password) {
        Context app = RuntimeEnvironment.getApplication();
        EnManagerSharedData.setLoginId(app, "manager01");
        EnManagerSharedData.setLoginPassword(app, BackendServer.encodePassword(password));
        EnManagerSharedData.setAutoLogin(app, true);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    protected Intent waitForStart(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the latest toast to start with the text (EnManagerToast reuses one toast). */
    protected void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String latest = ShadowToast.getTextOfLatestToast();
                return latest != null && latest.startsWith(text);
            }
        });
    }

    protected Dialog waitForDialog() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Calls the page's bridge of the activity's web view the way a page does, off the UI thread. */
    protected void callBridge(Activity activity, final boolean logout) throws Exception {
        WebView webView = (WebView) activity.findViewById(R.id.enmanager_webview);
        final EnManagerWebBridge bridge = (EnManagerWebBridge) shadowOf(webView).getJavascriptInterface("EnManagerApp");
        Thread page = new Thread(new Runnable() {
            @Override
            public void run() {
                if (logout) {
                    bridge.logout();
                } else {
                    bridge.openSetting();
                }
            }
        });
        page.start();
        page.join();
    }

    protected void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
