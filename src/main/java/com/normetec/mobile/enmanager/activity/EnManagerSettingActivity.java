/*
 * Settings screen that opens password change and toggles push-notification consent. The toggle
 * image's selected state serves as the on-screen consent flag. initViews seeds it from stored
 * data, and togglePushAgree flips it and the date label at once. registerPush then sends the
 * choice for the stored login id, and its callback stores or clears the consent date, or reverts
 * the toggle and label for any other result code.
 */
package com.normetec.mobile.enmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normetec.mobile.enmanager.R;
import com.normetec.mobile.enmanager.common.EnManagerSharedData;
import com.normetec.mobile.enmanager.common.EnManagerToast;
import com.normetec.mobile.enmanager.fcm.FcmManager;
import com.normetec.mobile.enmanager.fcm.IFcmCallback;
import com.normetec.mobile.enmanager.utils.EnManagerCommonUtil;
import com.normetec.mobile.enmanager.utils.StringUtil;
import com.normetec.mobile.enmanager.view.EnManagerTitleView;

public class EnManagerSettingActivity extends BaseActivity {

    private EnManagerTitleView titleView;
    private LinearLayout passwordModifyLayout;
    private ImageView toggleImage;
    private TextView pushAgreeDateText;

    /**
     * Back in the title bar only closes this screen.
     */
    private EnManagerTitleView.OnTitleClickListener titleClickListener = new EnManagerTitleView.OnTitleClickListener() {
        @Override
        public void onClickBack() {
            finish();
        }
    };

    /**
     * One listener is shared by the password row and the toggle image, and the view id decides
     * which action runs.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_password_modify:
                    Intent intent = new Intent(EnManagerSettingActivity.this, EnManagerPasswordModifyActivity.class);
                    startActivity(intent);
                    break;
                case R.id.image_togle:
                    togglePushAgree();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        initViews();

    }

    private void initViews() {
        titleView = findViewById(R.id.view_title);
        passwordModifyLayout = findViewById(R.id.layout_password_modify);
        toggleImage = findViewById(R.id.image_togle);
        pushAgreeDateText = findViewById(R.id.text_push_agree_date);

        titleView.setOnTitleClickListener(titleClickListener);
        passwordModifyLayout.setOnClickListener(clickListener);
        toggleImage.setOnClickListener(clickListener);

        // Only the exact stored string "true" counts as agreed. Null or any other value leaves the
        // toggle off and the date label at its layout-default visibility.
        boolean pushAgreeStatus = "true".equals(EnManagerSharedData.getPushAgree(this));

        toggleImage.setSelected(pushAgreeStatus);

        if (pushAgreeStatus) {
            pushAgreeDateText.setVisibility(View.VISIBLE);
            // The date text is set only when a date is stored; otherwise the label turns visible
            // with whatever text the layout gives it.
            if (!StringUtil.isNull(EnManagerSharedData.getPushAgreeDate(this))) {
                pushAgreeDateText.setText(getString(R.string.txt_agree_date) + " " + EnManagerSharedData.getPushAgreeDate(this));
            }
        }
    }

    /**
     * Sends the consent choice for the stored login id. togglePushAgree has already updated the UI
     * by the time this callback runs, so only the failure branch touches the toggle again.
     */
    private void registerPush(boolean agree) {

        String loginId = EnManagerSharedData.getLoginId(this);
        FcmManager fcmManager = new FcmManager(this);
        fcmManager.registerEnManagerFcm(loginId, agree, new IFcmCallback() {
            @Override
            public void onResult(int resultCode) {
                if (resultCode == IFcmCallback.PUSH_AGREE_SUCCESS) {
                    EnManagerToast.showMessageShort(EnManagerSettingActivity.this, getString(R.string.txt_push_agree) + "\n" + EnManagerCommonUtil.getToday());
                    EnManagerSharedData.setPushAgreeDate(EnManagerSettingActivity.this, EnManagerCommonUtil.getTodayPush());
                    pushAgreeDateText.setText(getString(R.string.txt_agree_date) + " " + EnManagerSharedData.getPushAgreeDate(EnManagerSettingActivity.this));
                } else if (resultCode == IFcmCallback.PUSH_DISAGREE_SUCCESS) {
                    EnManagerToast.showMessageShort(EnManagerSettingActivity.this, getString(R.string.txt_push_disagree) + "\n" + EnManagerCommonUtil.getToday());
                    // Disagreeing stores an empty date, so a later initViews skips setting the
                    // date text.
                    EnManagerSharedData.setPushAgreeDate(EnManagerSettingActivity.this, "");
                } else {
                    EnManagerToast.showMessageShort(EnManagerSettingActivity.this, getString(R.string.txt_network_error));
                    // On failure the earlier change is undone. With agree true the toggle goes
                    // back off and the label to INVISIBLE; with agree false the toggle goes back
                    // on and the label to VISIBLE.
                    toggleImage.setSelected(!agree);
                    pushAgreeDateText.setVisibility(agree ? View.INVISIBLE : View.VISIBLE);
                }
            }
        });
    }

    private void togglePushAgree() {
        // Selected means currently agreed. The UI flips before the request so the change shows at
        // once, and registerPush reverts it on failure.
        if (toggleImage.isSelected()) {
            pushAgreeDateText.setVisibility(View.INVISIBLE);
            toggleImage.setSelected(false);
            registerPush(false);
        } else {
            pushAgreeDateText.setVisibility(View.VISIBLE);
            toggleImage.setSelected(true);
            registerPush(true);
        }
    }
}
