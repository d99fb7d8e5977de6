/*
 * Password change screen: the back button in its title view closes it, and the modify button
 * checks that both fields are filled before sending the current and new passwords on a background
 * AsyncTask. The integer result picks a toast; only success also finishes the screen, so a wrong
 * password or an expired session leaves the typed values in place for another try.
 */
package com.normetec.mobile.enmanager.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.normetec.mobile.enmanager.R;
import com.normetec.mobile.enmanager.network.EnManagerLoginInterface;
import com.normetec.mobile.enmanager.utils.StringUtil;
import com.normetec.mobile.enmanager.view.EnManagerTitleView;

/**
 * 비밀번호 변경 화면
 */
public class EnManagerPasswordModifyActivity extends BaseActivity {

    private EditText passwordEdit;
    private EditText newPasswordEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password_modify);

        passwordEdit = findViewById(R.id.edit_password);
        newPasswordEdit = findViewById(R.id.edit_new_password);

        ((EnManagerTitleView) findViewById(R.id.view_title)).setOnTitleClickListener(new EnManagerTitleView.OnTitleClickListener() {
            @Override
            public void onClickBack() {
                finish();
            }
        });

        findViewById(R.id.button_modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPasswordModify();
            }
        });
    }

    private void requestPasswordModify() {
        // Neither value is trimmed, so leading or trailing spaces count as part of the password.
        final String password = passwordEdit.getText().toString();
        final String newPassword = newPasswordEdit.getText().toString();

        // Empty fields are caught here without any request; the current password is checked first,
        // so with both empty only its message shows.
        if (StringUtil.isNull(password)) {
            toastMessage(R.string.txt_input_password);
            return;
        }
        if (StringUtil.isNull(newPassword)) {
            toastMessage(R.string.txt_input_new_password);
            return;
        }

        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    // Runs the blocking request off the main thread; any exception is turned into
                    // null below.
                    return new EnManagerLoginInterface(EnManagerPasswordModifyActivity.this).requestPasswordModify(password, newPassword);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Null means the request threw; testing it first keeps the unboxing comparisons
                // below from throwing.
                if (result == null) {
                    toastMessage(R.string.network_message_connect_error);
                } else if (result == EnManagerLoginInterface.RESULT_PASSWORD_MODIFY_SUCCESS) {
                    toastMessage(R.string.txt_password_modify_success);
                    finish();
                } else if (result == EnManagerLoginInterface.RESULT_PASSWORD_MODIFY_FAIL_PASSWORD) {
                    toastMessage(R.string.txt_password_modify_fail_password);
                } else if (result == EnManagerLoginInterface.RESULT_PASSWORD_MODIFY_FAIL_SESSION) {
                    // A session-expired result only shows a toast; the screen stays open.
                    toastMessage(R.string.txt_session_expired);
                } else {
                    toastMessage(R.string.txt_password_modify_fail);
                }
            }
        }.execute();
    }
}
