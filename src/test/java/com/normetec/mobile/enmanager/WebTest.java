/*
 * Robolectric tests that drive the login, splash, main web view and sub web view activities
 * against the backend server held in `server`. They check what each screen leaves behind: started
 * intents, toasts, dialogs, values in EnManagerSharedData, and the sessions and devices the server
 * recorded. `login` fills in and submits the login form, and `open` builds a web-view activity
 * with the push-consent dialog held back. Both web-view activities are put through the same link,
 * JavaScript-dialog and error checks in `checkLinksDialogsAndErrors`. The assertions read the
 * latest toast or dialog, so the order of steps inside each test matters.
 */
package com.normetec.mobile.enmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslError;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.normetec.mobile.enmanager.activity.EnManagerLoginActivity;
import com.normetec.mobile.enmanager.activity.EnManagerSplashActivity;
import com.normetec.mobile.enmanager.activity.EnManagerSubWebviewActivity;
import com.normetec.mobile.enmanager.activity.EnManagerWebviewActivity;
import com.normetec.mobile.enmanager.common.EnManagerSharedData;
import com.normetec.mobile.enmanager.network.EnManagerLoginInterface;
import com.normetec.mobile.enmanager.utils.Log;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** J4 login, J5 main web view, J6 push consent, J7 sub web view, J10 logout from the page. */
public class WebTest extends EnManagerTestBase {

    /**
     * Address the main web view is expected to load when its intent carries no push URL.
     */
    private static final String MAIN = "https://m.webapp.example/main.do";

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds the login screen with a push URL extra, types the id and password, optionally ticks
     * auto-login, then presses login. It returns at once without waiting for the result, so each
     * caller waits for the toast or started activity it expects.
     */
    private EnManagerLoginActivity login(String id, String password, boolean autoLogin) {
        Intent intent = new Intent(app, EnManagerLoginActivity.class).putExtra("key_push_url", "https://m.webapp.example/push.do");
        EnManagerLoginActivity activity = Robolectric.buildActivity(EnManagerLoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.edit_id)).setText(id);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        // The auto-login box is clicked only when asked, so a plain login leaves it unticked.
        if (autoLogin) {
            activity.findViewById(R.id.check_auto_login).performClick();
        }
        activity.findViewById(R.id.button_login).performClick();
        return activity;
    }

    /**
     * Marks push consent as already asked before the activity is created, so no consent dialog
     * appears. Otherwise that dialog would be the latest dialog and would hide the ones these
     * tests look for.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        EnManagerSharedData.setPushFirstAgree(app, true);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Both web-view activities use the same view id, which lets one check serve both.
     */
    private static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.enmanager_webview);
    }

    @Test
    public void loginOpensMainWebViewAndNextStartLogsInByItself() throws Exception {
        // Debug logging is on during the login so that the log scan below covers every log call;
        // it is a static switch, so it is turned back off straight away.
        Log.DEBUG = true;
        EnManagerLoginActivity activity = login("manager01", "pass1234!", true);
        Intent next = waitForStart(activity);
        Log.DEBUG = false;
        // No log line may contain the encoded password that the login exchange carries, for
        // example a line holding the server's `userpw` answer.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(BackendServer.encodePassword("pass1234!")));
        }
        assertEquals(EnManagerWebviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://m.webapp.example/push.do", next.getStringExtra("key_push_url"));
        // The login screen finishes itself once the main web view is started.
        assertTrue(activity.isFinishing());

        // A fresh splash goes straight to the web view using the stored auto-login data, without
        // showing the login screen.
        EnManagerSplashActivity splash = Robolectric.buildActivity(EnManagerSplashActivity.class).setup().get();
        assertEquals(EnManagerWebviewActivity.class.getName(), waitForStart(splash).getComponent().getClassName());
        // Two sessions: one from the form login and a second one made by the splash's automatic
        // login.
        assertEquals(2, server.sessions.size());
    }

    @Test
    public void loginFailuresShowTheirMessages() throws Exception {
        // An unknown id and a wrong password both reach the server, so their toasts are waited
        // for.
        login("nobody", "pass1234!", false);
        waitForToast(app.getString(R.string.txt_login_fail_id));
        EnManagerLoginActivity activity = login("manager01", "wrong", false);
        waitForToast(app.getString(R.string.txt_login_fail_password));
        // An empty password and an id of only a space are checked right after the click with no
        // wait, so these messages must appear without a server round trip.
        login("manager01", "", false);
        assertEquals(app.getString(R.string.txt_input_password), ShadowToast.getTextOfLatestToast());
        login(" ", "pass1234!", false);
        assertEquals(app.getString(R.string.txt_input_id), ShadowToast.getTextOfLatestToast());
        // The failed attempt started no activity, and none of the four attempts left a session on
        // the server.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(server.sessions.isEmpty());
    }

    @Test
    public void mainWebViewLoadsMainOrPushUrlAndSecondBackExits() throws Exception {
        EnManagerWebviewActivity activity = open(EnManagerWebviewActivity.class, new Intent());
        assertEquals(MAIN, shadowOf(webView(activity)).getLastLoadedUrl());
        // The first back press only warns with a toast; the second one finishes the activity.
        activity.onBackPressed();
        assertEquals(app.getString(R.string.info_app_finish), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A push intent replaces the main address with the push URL.
        Intent push = new Intent().putExtra("key_push_type", "NOTICE").putExtra("key_push_url", "https://m.webapp.example/notice.do");
        ActivityController<EnManagerWebviewActivity> controller = Robolectric.buildActivity(EnManagerWebviewActivity.class, push).setup();
        activity = controller.get();
        assertEquals("https://m.webapp.example/notice.do", shadowOf(webView(activity)).getLastLoadedUrl());
        // A push that arrives while the activity is open loads the new URL through `onNewIntent`.
        controller.newIntent(new Intent().putExtra("key_push_type", "EVENT").putExtra("key_push_url", "https://m.webapp.example/event.do"));
        assertEquals("https://m.webapp.example/event.do", shadowOf(webView(activity)).getLastLoadedUrl());
        // When the page has history, back goes back once in the page instead of showing the exit
        // warning.
        shadowOf(webView(activity)).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
    }

    @Test
    public void subWebViewOpensRequestUrlAndBackGoesBackThenCloses() throws Exception {
        Intent intent = new Intent().putExtra("key_request_url", "https://m.webapp.example/event.do");
        EnManagerSubWebviewActivity activity = open(EnManagerSubWebviewActivity.class, intent);
        assertEquals("https://m.webapp.example/event.do", shadowOf(webView(activity)).getLastLoadedUrl());
        // With history, back goes back in the page; with none, the sub web view closes without any
        // warning step.
        shadowOf(webView(activity)).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        shadowOf(webView(activity)).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksDialogsAndErrorsInBothWebViews() throws Exception {
        checkLinksDialogsAndErrors(open(EnManagerWebviewActivity.class, new Intent()));
        checkLinksDialogsAndErrors(open(EnManagerSubWebviewActivity.class, new Intent()));
    }

    private void checkLinksDialogsAndErrors(Activity activity) throws Exception {
        WebView view = webView(activity);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // Ordinary https links stay in the web view (false); tel and mailto are handed to other
        // apps and report true.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://m.webapp.example/list.do"));
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:0212345678"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:0212345678", started.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:help@example.com"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        String intentUrl = "intent://open#Intent;scheme=partner;package=com.example.partner;end";
        assertTrue(client.shouldOverrideUrlLoading(view, intentUrl));
        assertEquals("market://details?id=com.example.partner", shadowOf(activity).getNextStartedActivity().getDataString());
        // Registering an activity with a browsable VIEW filter for that scheme makes the same URL
        // start the package's own address instead.
        ComponentName handler = new ComponentName("com.example.partner", "com.example.partner.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("partner");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(handler, filter);
        assertTrue(client.shouldOverrideUrlLoading(view, intentUrl));
        assertEquals("partner://open", shadowOf(activity).getNextStartedActivity().getDataString());
        // Removed again because this check runs twice, once per activity; the second run must
        // again find no handler to reach the store case.
        shadowOf(app.getPackageManager()).removeActivity(handler);

        // JavaScript alert, confirm and beforeunload: the button pressed decides the JsResult
        final int[] confirmed = new int[1];
        // The receiver adds one for each confirmed result, so the counter shows how many dialogs
        // ended in a confirm. It is an array so that the anonymous class can change it.
        JsResult.ResultReceiver receiver = new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
                confirmed[0] += result.getResult() ? 1 : 0;
            }
        };
        JsResult confirm = new JsResult(receiver);
        // `onJsConfirm` returns true, meaning the app shows its own dialog with the page's message
        // in it.
        assertTrue(shadowOf(view).getWebChromeClient().onJsConfirm(view, MAIN, "삭제할까요?", confirm));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("삭제할까요?", ((TextView) dialog.findViewById(R.id.text_message)).getText().toString());
        // Negative cancels the result and the counter stays 0; positive on beforeunload and OK on
        // alert each confirm, which takes it to 1 and then 2.
        click(dialog, R.id.button_negative);
        assertTrue(shadowOf(confirm).wasCancelled());
        assertEquals(0, confirmed[0]);
        shadowOf(view).getWebChromeClient().onJsBeforeUnload(view, MAIN, "나갈까요?", new JsResult(receiver));
        click(ShadowDialog.getLatestDialog(), R.id.button_positive);
        assertEquals(1, confirmed[0]);
        shadowOf(view).getWebChromeClient().onJsAlert(view, MAIN, "알림", new JsResult(receiver));
        click(ShadowDialog.getLatestDialog(), R.id.button_ok);
        assertEquals(2, confirmed[0]);

        // A connection error shows a dialog with the app's connect-error message rather than the
        // raw description.
        client.onReceivedError(view, WebViewClient.ERROR_CONNECT, "connect", MAIN);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.network_message_connect_error), ((TextView) dialog.findViewById(R.id.text_message)).getText().toString());
        click(dialog, R.id.button_ok);

        // Index 0 records `proceed` and index 1 records `cancel`.
        final boolean[] ssl = new boolean[2];
        SslErrorHandler sslHandler = new SslErrorHandler() {
            @Override
            public void proceed() {
                ssl[0] = true;
            }

            @Override
            public void cancel() {
                ssl[1] = true;
            }
        };
        // an invalid certificate never loads, whichever button is pressed
        client.onReceivedSslError(view, sslHandler, null);
        click(ShadowDialog.getLatestDialog(), R.id.button_positive);
        assertFalse(ssl[0]);
        assertTrue(ssl[1]);
        // Cleared so that the second run proves `cancel` is called again for the negative button.
        ssl[1] = false;
        client.onReceivedSslError(view, sslHandler, null);
        click(ShadowDialog.getLatestDialog(), R.id.button_negative);
        assertFalse(ssl[0]);
        assertTrue(ssl[1]);
    }

    @Test
    public void pushConsentIsAskedOnceAndRegistersTheDevice() throws Exception {
        // Stored so that the device registration carries the user id. The activity is built
        // without `open` so that the consent dialog shows.
        EnManagerSharedData.setLoginId(app, "manager01");
        EnManagerWebviewActivity activity = Robolectric.buildActivity(EnManagerWebviewActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog, R.id.button_positive);
        // Agreeing shows a toast starting with the agree text and stores "true" with a non-empty
        // date.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.txt_push_agree)));
        assertEquals("true", EnManagerSharedData.getPushAgree(app));
        assertFalse(EnManagerSharedData.getPushAgreeDate(app).isEmpty());
        // The registration is given to `waitFor` as a condition rather than asserted at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.devices.size() == 1;
            }
        });
        // The agreed device is registered with ads allowed and the stored login id.
        JsonObject device = server.devices.values().iterator().next();
        assertTrue(device.get("allowAd").getAsBoolean());
        assertEquals("manager01", device.get("userId").getAsString());

        // Dialogs are cleared, and a new activity shows none, so consent is asked only once.
        ShadowDialog.reset();
        Robolectric.buildActivity(EnManagerWebviewActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());

        // disagree
        EnManagerSharedData.setPushFirstAgree(app, false);
        Robolectric.buildActivity(EnManagerWebviewActivity.class).setup();
        // Disagreeing stores "false" and an empty date.
        click(ShadowDialog.getLatestDialog(), R.id.button_negative);
        assertEquals("false", EnManagerSharedData.getPushAgree(app));
        assertEquals("", EnManagerSharedData.getPushAgreeDate(app));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The same device entry is updated to ads not allowed.
                return !server.devices.values().iterator().next().get("allowAd").getAsBoolean();
            }
        });
    }

    @Test
    public void logoutFromThePageEndsSessionAndOpensLogin() throws Exception {
        EnManagerWebviewActivity activity = open(EnManagerWebviewActivity.class, new Intent());
        // Consent is set to "true" so that the device update made at logout can be checked to keep
        // `allowAd` true.
        EnManagerSharedData.setPushAgree(app, "true");
        // A direct login from inside the activity gives it a server session to end.
        assertEquals(EnManagerLoginInterface.RESULT_LOGIN_SUCCESS,
                new EnManagerLoginInterface(activity).requestLogin("manager01", "pass1234!", "RAW", true));
        assertEquals(1, server.sessions.size());
        // The page calls the app's logout through the bridge.
        callBridge(activity, true);
        Intent next = waitForStart(activity);
        assertEquals(EnManagerLoginActivity.class.getName(), next.getComponent().getClassName());
        // Login opens with CLEAR_TASK; the session, stored id, auto-login flag and site cookie are
        // all cleared.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(server.sessions.isEmpty());
        assertEquals("", EnManagerSharedData.getLoginId(app));
        assertFalse(EnManagerSharedData.getAutoLogin(app));
        assertNull(CookieManager.getInstance().getCookie(System.getProperty("enmanager.site.url")));
        JsonObject device = server.devices.values().iterator().next();
        assertTrue(device.get("allowAd").getAsBoolean());
        // After logout the device record keeps its consent but no longer carries a user id, either
        // absent or JSON null.
        assertFalse(device.has("userId") && !device.get("userId").isJsonNull());

        // the session has ended: a second logout is refused
        callBridge(activity, true);
        waitForToast(app.getString(R.string.txt_session_expired));
    }
}
