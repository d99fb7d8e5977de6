package com.normetec.mobile.enmanager.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 페이지가 앱의 Bridge를 호출할 수 있도록 JavaScript를 켠 WebView
 */
public class EnManagerWebview extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public EnManagerWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }
}
