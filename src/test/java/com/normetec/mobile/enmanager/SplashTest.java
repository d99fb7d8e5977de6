/*
 * Covers the splash screen's start-up paths against the test's backend server: the offline error
 * dialog, fetching notices with a cached API token, auto-login with push extras, and the dialog
 * each notice type produces. One test checks token renewal directly on the mobile API client, and
 * the last checks which of several matching notices wins.
 */
package com.normetec.mobile.enmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.normetec.mobile.enmanager.activity.EnManagerLoginActivity;
import com.normetec.mobile.enmanager.activity.EnManagerSplashActivity;
import com.normetec.mobile.enmanager.activity.EnManagerSubWebviewActivity;
import com.normetec.mobile.enmanager.activity.EnManagerWebviewActivity;
import com.normetec.mobile.enmanager.common.EnManagerSharedData;
import com.normetec.mobile.enmanager.utils.EnManagerCommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J1 start, J2 notices, J3 auto-login, J13 API token. */
public class SplashTest extends EnManagerTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    private EnManagerSplashActivity launch(Intent extras) {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Asserting the launcher intent's target means a manifest change that no longer opens the
        // splash fails here; the given extras are merged onto it.
        assertEquals(EnManagerSplashActivity.class.getName(), launcher.getComponent().getClassName());
        launcher.putExtras(extras);
        return Robolectric.buildActivity(EnManagerSplashActivity.class, launcher).setup().get();
    }

    private EnManagerSplashActivity launch() {
        return launch(new Intent());
    }

    private JsonObject addNotice(int type, String title, String version, String url) {
        JsonObject notice = new JsonObject();
        notice.addProperty("appName", "EnManager");
        notice.addProperty("targetOs", "Android");
        notice.addProperty("noticeType", type);
        notice.addProperty("title", title);
        notice.addProperty("contents", "내용 " + title);
        notice.addProperty("version", version);
        notice.addProperty("url", url);
        // startDt and endDt bracket the current time by 60,000 ms each way, so the notice is in
        // effect when the splash launches right after.
        notice.addProperty("startDt", System.currentTimeMillis() - 60000);
        notice.addProperty("endDt", System.currentTimeMillis() + 60000);
        server.notices.add(notice);
        return notice;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void assertStarted(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void noNetworkShowsErrorDialogWhoseOkCloses() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        EnManagerSplashActivity splash = launch();
        Dialog dialog = waitForDialog();
        assertEquals(app.getString(R.string.network_message_connect_error), text(dialog, R.id.text_message));
        // OK on the error dialog finishes the splash.
        click(dialog, R.id.button_ok);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startFetchesNoticesWithTokenReusesItAndOpensLogin() throws Exception {
        EnManagerSplashActivity splash = launch();
        // Without saved auto-login the splash ends at the login screen and finishes itself.
        assertStarted(EnManagerLoginActivity.class, waitForStart(splash));
        assertTrue(splash.isFinishing());
        // Exactly one token was issued, and the app's stored token is that one.
        assertEquals(1, server.accessTokens.size());
        String token = EnManagerCommonUtil.getAuthToken(app).getAccessToken();
        assertTrue(server.accessTokens.containsKey(token));
        // The expiry is stored as an absolute time more than 3,000,000 ms, fifty minutes, ahead of
        // now.
        assertTrue(EnManagerCommonUtil.getAuthToken(app).getExpiresDt() > System.currentTimeMillis() + 3000000);

        // A second launch reuses the stored token: the server has still issued only one, and no
        // fetch-error toast appeared.
        assertStarted(EnManagerLoginActivity.class, waitForStart(launch()));
        assertEquals(1, server.accessTokens.size());
        assertFalse(ShadowToast.showedToast(app.getString(R.string.network_message_get_data_error)));
    }

    @Test
    public void failedFetchToastsAndGoesOn() throws Exception {
        // Changing the client record on the backend makes the notice fetch fail; the splash toasts
        // and still goes on to login.
        server.client.addProperty("secret", "changed");
        EnManagerSplashActivity splash = launch();
        assertStarted(EnManagerLoginActivity.class, waitForStart(splash));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.network_message_get_data_error)));
    }

    @Test
    public void tokenIsRenewedWhenExpiredAndAfter401() throws Exception {
        // expired on the app's side: renewed before the call, though the server would still take it
        server.accessTokens.put("old", System.currentTimeMillis() + 60000);
        // An expiresDt of 1 lies in the past for any current clock, which is what marks the stored
        // token as expired.
        EnManagerSharedData.setApiAuthTokenV2(app, "{\"access_token\":\"old\",\"expires_in\":3600,\"expiresDt\":1}");
        // execute() runs synchronously on the test thread, so the stored token can be read right
        // after.
        assertTrue(EnManagerApplication.getAppInstance().getMobileApiInterface().getAppIntro("EnManager", "Android").execute().isSuccessful());
        String renewed = EnManagerCommonUtil.getAuthToken(app).getAccessToken();
        assertNotEquals("old", renewed);
        assertTrue(server.accessTokens.containsKey(renewed));

        // unknown to the server (401): renewed and the call retried
        server.accessTokens.clear();
        assertTrue(EnManagerApplication.getAppInstance().getMobileApiInterface().getAppIntro("EnManager", "Android").execute().isSuccessful());
        assertNotEquals(renewed, EnManagerCommonUtil.getAuthToken(app).getAccessToken());
        // Only the token issued for the retry remains on the server.
        assertEquals(1, server.accessTokens.size());
    }

    @Test
    public void autoLoginOpensMainWebViewWithPushExtras() throws Exception {
        saveAutoLogin("pass1234!");
        // Push data given as launch extras must reach the web view under the splash's own key
        // names.
        Intent push = new Intent().putExtra("serviceType", "NOTICE").putExtra("url", "https://m.webapp.example/notice.do");
        Intent next = waitForStart(launch(push));
        assertStarted(EnManagerWebviewActivity.class, next);
        assertTrue(next.getBooleanExtra("key_is_login", false));
        assertEquals("https://m.webapp.example/notice.do", next.getStringExtra("key_push_url"));
        // The auto-login opened exactly one server session.
        assertEquals(1, server.sessions.size());
    }

    @Test
    public void refusedAutoLoginOpensLoginScreen() throws Exception {
        // The saved password does not match the backend's, so auto-login is refused.
        saveAutoLogin("old-password");
        Intent next = waitForStart(launch());
        assertStarted(EnManagerLoginActivity.class, next);
        // With a default of true, the assertion passes only if the flag is present and false.
        assertFalse(next.getBooleanExtra("key_is_login", true));
    }

    @Test
    public void linkNoticeShowsTitleThenOpensLinkAfterNextScreen() throws Exception {
        addNotice(2, "이벤트 안내", "", "https://m.webapp.example/event.do");
        EnManagerSplashActivity splash = launch();
        Dialog dialog = waitForDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_title).getVisibility());
        assertEquals("이벤트 안내", text(dialog, R.id.text_dialog_title));
        assertEquals("내용 이벤트 안내", text(dialog, R.id.text_message));
        // After OK the splash starts the link's sub web view first and the login screen second, so
        // the two are read in start order.
        click(dialog, R.id.button_ok);
        Intent sub = waitForStart(splash);
        assertStarted(EnManagerSubWebviewActivity.class, sub);
        assertEquals("https://m.webapp.example/event.do", sub.getStringExtra("key_request_url"));
        assertStarted(EnManagerLoginActivity.class, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void updateNoticesOpenMarketOrGoOnLater() throws Exception {
        addNotice(3, "업데이트 안내", "9.0.0", "");
        EnManagerSplashActivity splash = launch();
        Dialog dialog = waitForDialog();
        assertEquals(app.getString(R.string.txt_do_update), text(dialog, R.id.button_positive));
        // The update button opens the app's market page and finishes the splash.
        click(dialog, R.id.button_positive);
        assertEquals("market://details?id=com.normetec.mobile.enmanager", shadowOf(splash).getNextStartedActivity().getDataString());
        assertTrue(splash.isFinishing());

        splash = launch();
        // The negative button goes on to login instead.
        click(waitForDialog(), R.id.button_negative);
        assertStarted(EnManagerLoginActivity.class, waitForStart(splash));

        // forced update: the update button alone
        server.notices.clear();
        addNotice(4, "필수 업데이트", "9.0.0", "");
        splash = launch();
        dialog = waitForDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.layout_confirm).getVisibility());
        assertEquals(app.getString(R.string.txt_do_update), text(dialog, R.id.button_ok));
        click(dialog, R.id.button_ok);
        // OK opens the same market page.
        assertEquals("market://details?id=com.normetec.mobile.enmanager", shadowOf(splash).getNextStartedActivity().getDataString());
    }

    @Test
    public void maintenanceNoticeClosesAppAndOtherTypesGoOn() throws Exception {
        // A maintenance notice ends with the splash finishing and nothing started.
        addNotice(5, "서버 점검", "", "");
        EnManagerSplashActivity splash = launch();
        click(waitForDialog(), R.id.button_ok);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        server.notices.clear();
        // A general notice only needs acknowledging before login.
        addNotice(1, "일반 공지", "", "");
        splash = launch();
        click(waitForDialog(), R.id.button_ok);
        assertStarted(EnManagerLoginActivity.class, waitForStart(splash));
    }

    @Test
    public void unsupportedOsNoticeByUrl() throws Exception {
        // With an empty url the unsupported-OS notice only informs: OK goes on to login.
        JsonObject notice = addNotice(7, "지원 종료", "999", "");
        EnManagerSplashActivity splash = launch();
        click(waitForDialog(), R.id.button_ok);
        assertStarted(EnManagerLoginActivity.class, waitForStart(splash));

        // The same JsonObject sits in the server's list, so editing its url changes what the next
        // launch receives; the word exit yields an exit button that closes the app.
        notice.addProperty("url", "exit");
        splash = launch();
        Dialog dialog = waitForDialog();
        assertEquals(app.getString(R.string.txt_exit), text(dialog, R.id.button_positive));
        click(dialog, R.id.button_positive);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Any other url yields a mobile-web button that opens it.
        notice.addProperty("url", "https://m.webapp.example");
        splash = launch();
        dialog = waitForDialog();
        assertEquals(app.getString(R.string.txt_go_mobile_web), text(dialog, R.id.button_positive));
        click(dialog, R.id.button_positive);
        assertEquals("https://m.webapp.example", shadowOf(splash).getNextStartedActivity().getDataString());

        splash = launch();
        click(waitForDialog(), R.id.button_negative);
        // The negative button opens the device info settings screen.
        assertEquals(Settings.ACTION_DEVICE_INFO_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
    }

    @Test
    public void highestApplicableNoticeTypeIsChosen() throws Exception {
        addNotice(2, "링크", "", "https://m.webapp.example/event.do");
        addNotice(7, "지원 OS", "21", "");
        addNotice(3, "이전 버전", "0.9.0", "");
        addNotice(4, "이전 필수 업데이트", "1.9.0", "");
        addNotice(4, "필수 업데이트", "1.11.0", "");
        addNotice(3, "선택 업데이트", "2.0.0", "");
        // versions compare part by part as numbers: 1.9.0 < 1.10.0 < 1.11.0
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10.0";
        // The expected winner is the type 4 notice for 1.11.0, newer than the app's 1.10.0; the
        // type 4 notice for 1.9.0 is older, and the type 3 notice for 2.0.0 has a lower type.
        launch();
        assertEquals("필수 업데이트", text(waitForDialog(), R.id.text_dialog_title));
    }
}
