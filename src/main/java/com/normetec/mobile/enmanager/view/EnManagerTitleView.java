/*
 * Title bar layout whose only behavior is forwarding clicks on its back button to a listener.
 * setOnTitleClickListener looks the button up among this view's children, so it has to be called
 * after the layout is inflated, as the activities do after setContentView.
 */
package com.normetec.mobile.enmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.normetec.mobile.enmanager.R;

/**
 * 화면 상단 타이틀 (뒤로가기 버튼과 화면 제목)
 */
public class EnManagerTitleView extends LinearLayout {

    public interface OnTitleClickListener {
        void onClickBack();
    }

    public EnManagerTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTitleClickListener(final OnTitleClickListener listener) {
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickBack();
            }
        });
    }
}
