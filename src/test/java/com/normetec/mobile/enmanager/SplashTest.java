package com.normetec.mobile.enmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.normetec.mobile.enmanager.activity.EnManagerLoginActivity;
import com.normetec.mobile.enmanager.activity.EnManagerSplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashTest extends EnManagerTestBase {

    private EnManagerSplashActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(EnManagerSplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(EnManagerSplashActivity.class, launcher).setup().get();
    }

    @Test
    public void noNetworkShowsErrorDialogWhoseOkCloses() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        EnManagerSplashActivity splash = launch();
        Dialog dialog = waitForDialog();
        assertEquals(splash.getString(R.string.network_message_connect_error),
                ((TextView) dialog.findViewById(R.id.text_message)).getText().toString());
        click(dialog, R.id.button_ok);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startFetchesNoticesWithTokenAndOpensLogin() throws Exception {
        EnManagerSplashActivity splash = launch();
        Intent next = waitForStart(splash);
        assertEquals(EnManagerLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, server.accessTokens.size());
        assertTrue(splash.isFinishing());
    }
}
