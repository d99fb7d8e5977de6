/*
 * Login screen that checks the id and password fields locally, then runs the login request on a
 * background AsyncTask and maps its integer result to a toast or to the main web view. Success
 * opens EnManagerWebviewActivity, forwards any extras this screen was launched with and finishes
 * this screen; null means the request threw, and the remaining codes each pick a failure message.
 */
package com.normetec.mobile.enmanager.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.normetec.mobile.enmanager.R;
import com.normetec.mobile.enmanager.network.EnManagerLoginInterface;
import com.normetec.mobile.enmanager.utils.StringUtil;

/**
 * 로그인 화면
 */
public class EnManagerLoginActivity extends BaseActivity {

    private EditText idEdit;
    private EditText passwordEdit;
    private CheckBox autoLoginCheck;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        idEdit = findViewById(R.id.edit_id);
        passwordEdit = findViewById(R.id.edit_password);
        autoLoginCheck = findViewById(R.id.check_auto_login);

        findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLogin();
            }
        });
    }

    private void requestLogin() {
        // The id is trimmed but the password is taken as typed, so spaces in a password stay part
        // of it.
        final String id = idEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString();
        final boolean autoLogin = autoLoginCheck.isChecked();

        if (StringUtil.isNull(id)) {
            toastMessage(R.string.txt_input_id);
            return;
        }
        if (StringUtil.isNull(password)) {
            toastMessage(R.string.txt_input_password);
            return;
        }

        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    // Runs off the main thread, which this blocking call needs since it returns
                    // its result code directly; the RAW argument and the auto-login flag pass
                    // through unchanged.
                    return new EnManagerLoginInterface(EnManagerLoginActivity.this).requestLogin(id, password, "RAW", autoLogin);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception becomes null, which onPostExecute reports as a connection
                    // error.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Checked first because the later comparisons unbox result and would throw on
                // null.
                if (result == null) {
                    toastMessage(R.string.network_message_connect_error);
                } else if (result == EnManagerLoginInterface.RESULT_LOGIN_SUCCESS) {
                    Intent intent = new Intent(EnManagerLoginActivity.this, EnManagerWebviewActivity.class);
                    // Passes on whatever extras started this screen; getExtras returns null when
                    // there were none.
                    if (getIntent().getExtras() != null) {
                        intent.putExtras(getIntent().getExtras());
                    }
                    startActivity(intent);
                    // Finishing removes the login screen from the back stack, so Back from the web
                    // view does not return to it.
                    finish();
                } else if (result == EnManagerLoginInterface.RESULT_LOGIN_FAIL_ID) {
                    toastMessage(R.string.txt_login_fail_id);
                } else if (result == EnManagerLoginInterface.RESULT_LOGIN_FAIL_PASSWORD) {
                    toastMessage(R.string.txt_login_fail_password);
                } else {
                    toastMessage(R.string.txt_login_fail);
                }
            }
        }.execute();
    }
}
