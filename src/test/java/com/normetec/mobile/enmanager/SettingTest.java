/*
 * Exercises the settings and password-change screens against the test's backend server. The
 * settings test opens settings through the page bridge, then flips the push consent toggle three
 * times, off, on, and once more with a revoked API token to reach the error path, checking the
 * device record, the stored consent date and the toasts. The password tests log in directly,
 * change the password through the screen and confirm that only the new one works, then check
 * refusals for a missing session and for empty fields.
 */
package com.normetec.mobile.enmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.normetec.mobile.enmanager.activity.EnManagerPasswordModifyActivity;
import com.normetec.mobile.enmanager.activity.EnManagerSettingActivity;
import com.normetec.mobile.enmanager.activity.EnManagerWebviewActivity;
import com.normetec.mobile.enmanager.common.EnManagerSharedData;
import com.normetec.mobile.enmanager.network.EnManagerLoginInterface;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** J8 settings, J9 password change. */
public class SettingTest extends EnManagerTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    private JsonObject waitForDevice(final boolean allowAd) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Requires exactly one device with a matching allowAd flag, since each toggle
                // updates the same single record.
                return server.devices.size() == 1 && server.devices.values().iterator().next().get("allowAd").getAsBoolean() == allowAd;
            }
        });
        return server.devices.values().iterator().next();
    }

    @Test
    public void settingsOpenFromThePageAndToggleConsent() throws Exception {
        EnManagerSharedData.setPushFirstAgree(app, true);
        EnManagerWebviewActivity web = Robolectric.buildActivity(EnManagerWebviewActivity.class).setup().get();
        // false selects openSetting on the bridge; the resulting start is then caught on the web
        // activity.
        callBridge(web, false);
        Intent intent = waitForStart(web);
        assertEquals(EnManagerSettingActivity.class.getName(), intent.getComponent().getClassName());

        // The settings screen reads these saved values when it is created, so they are stored
        // before it is built.
        EnManagerSharedData.setLoginId(app, "manager01");
        EnManagerSharedData.setPushAgree(app, "true");
        EnManagerSharedData.setPushAgreeDate(app, "2026-12-01 10:00");
        EnManagerSettingActivity setting = Robolectric.buildActivity(EnManagerSettingActivity.class, intent).setup().get();
        View toggle = setting.findViewById(R.id.image_togle);
        TextView date = (TextView) setting.findViewById(R.id.text_push_agree_date);
        assertTrue(toggle.isSelected());
        assertEquals(View.VISIBLE, date.getVisibility());
        assertEquals(app.getString(R.string.txt_agree_date) + " 2026-12-01 10:00", date.getText().toString());

        // Turning consent off hides the date at once, then registers the device with allowAd false
        // under the saved login id and clears the saved date to an empty string.
        toggle.performClick();
        assertFalse(toggle.isSelected());
        assertEquals(View.INVISIBLE, date.getVisibility());
        assertEquals("manager01", waitForDevice(false).get("userId").getAsString());
        waitForToast(app.getString(R.string.txt_push_disagree));
        assertEquals("", EnManagerSharedData.getPushAgreeDate(app));

        // Turning it back on registers allowAd true and saves a new, non-empty date, which the
        // label then shows after the agree-date text and one space.
        toggle.performClick();
        waitForDevice(true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !EnManagerSharedData.getPushAgreeDate(app).isEmpty();
            }
        });
        assertTrue(toggle.isSelected());
        assertEquals(app.getString(R.string.txt_agree_date) + " " + EnManagerSharedData.getPushAgreeDate(app), date.getText().toString());

        // With the server's API token changed, the next toggle's request fails and a network error
        // toast is expected.
        server.apiAccessToken = "revoked";
        toggle.performClick();
        waitForToast(app.getString(R.string.txt_network_error));

        // The password row starts the password screen, and the title's back button finishes
        // settings.
        setting.findViewById(R.id.layout_password_modify).performClick();
        assertEquals(EnManagerPasswordModifyActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        setting.findViewById(R.id.button_back).performClick();
        assertTrue(setting.isFinishing());
    }

    /**
     * Builds a fresh password screen, fills both fields and taps modify; the request runs in the
     * background, so callers wait for its toast.
     */
    private EnManagerPasswordModifyActivity modify(String password, String newPassword) {
        EnManagerPasswordModifyActivity activity = Robolectric.buildActivity(EnManagerPasswordModifyActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        ((EditText) activity.findViewById(R.id.edit_new_password)).setText(newPassword);
        activity.findViewById(R.id.button_modify).performClick();
        return activity;
    }

    @Test
    public void passwordChangeWithLiveSession() throws Exception {
        EnManagerPasswordModifyActivity activity = Robolectric.buildActivity(EnManagerPasswordModifyActivity.class).setup().get();
        EnManagerLoginInterface login = new EnManagerLoginInterface(activity);
        // Logging in directly through the interface opens a live session for the screens' requests
        // that follow.
        assertEquals(EnManagerLoginInterface.RESULT_LOGIN_SUCCESS, login.requestLogin("manager01", "pass1234!", "RAW", false));

        // A wrong current password is refused while the session stays valid, so the retry below
        // can succeed.
        modify("wrong", "new pw&1%");
        waitForToast(app.getString(R.string.txt_password_modify_fail_password));

        activity = modify("pass1234!", "new pw&1%");
        waitForToast(app.getString(R.string.txt_password_modify_success));
        assertTrue(activity.isFinishing());
        // Afterwards only the new password logs in, and the old one is rejected as a wrong
        // password.
        assertEquals(EnManagerLoginInterface.RESULT_LOGIN_SUCCESS, login.requestLogin("manager01", "new pw&1%", "RAW", false));
        assertEquals(EnManagerLoginInterface.RESULT_LOGIN_FAIL_PASSWORD, login.requestLogin("manager01", "pass1234!", "RAW", false));
    }

    @Test
    public void passwordChangeRefusals() throws Exception {
        // Without a login first there is no session, so the change is refused as expired and the
        // backend's stored password is untouched.
        modify("pass1234!", "newpass");
        waitForToast(app.getString(R.string.txt_session_expired));
        assertEquals("pass1234!", server.passwords.get("manager01"));

        // Empty fields are rejected before any request, so the toast is already there without
        // waiting.
        EnManagerPasswordModifyActivity activity = modify("pass1234!", "");
        assertEquals(app.getString(R.string.txt_input_new_password), ShadowToast.getTextOfLatestToast());
        modify("", "newpass");
        assertEquals(app.getString(R.string.txt_input_password), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.button_back).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
