/*
 * Shows one web page in a secondary screen. onCreate reads the target URL from the launching
 * intent's extras and sets up an EnManagerWebview with its own page client, chrome client and a
 * JavaScript bridge exposed to pages as EnManagerApp, then loads that URL. SubWebviewClient
 * controls the progress bar's visibility and hands non-web links to other apps.
 * SubWebviewChromeClient feeds load progress into the same bar and turns page alert, confirm and
 * before-unload calls into EnManagerCommonDialog prompts. Both clients read the activity's
 * progressBar field, so initWebView has to run before any page loads.
 */
package com.normetec.mobile.enmanager.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.normetec.mobile.enmanager.R;
import com.normetec.mobile.enmanager.common.EnManagerConstants;
import com.normetec.mobile.enmanager.dialog.EnManagerCommonDialog;
import com.normetec.mobile.enmanager.utils.StringUtil;
import com.normetec.mobile.enmanager.view.EnManagerWebview;
import com.normetec.mobile.enmanager.web.EnManagerWebBridge;

/**
 * Web View를 필요로 하는 서브화면을 띄우는 Activity
 *
 */
public class EnManagerSubWebviewActivity extends BaseActivity {

    /**
     * Assigned in initWebView from the layout; it is null until then, which onBackPressed checks
     * for.
     */
    private EnManagerWebview webView;       //WebView
    /**
     * Shared by both client classes: shown when a page starts, filled by onProgressChanged, and
     * hidden when a page finishes or fails.
     */
    private ProgressBar progressBar;        //Progress bar

    /**
     * WebView Setting
     */
    private void initWebView() {
        // Views are looked up in activity_sub_webview, so setContentView has to run first, as
        // onCreate does.
        webView = findViewById(R.id.enmanager_webview);
        progressBar = findViewById(R.id.enmanager_webview_progress);
        webView.setWebViewClient(new SubWebviewClient());
        webView.setWebChromeClient(new SubWebviewChromeClient());
        // Pages reach the bridge through the global JavaScript name EnManagerApp; the bridge
        // receives both this activity and the WebView it is attached to.
        webView.addJavascriptInterface(new EnManagerWebBridge(this, webView), "EnManagerApp");
    }


    /**
     * 실물 뒤로가기 버튼
     */
    @Override
    public void onBackPressed() {
        // Each press steps one page back through the WebView history; only when there is no
        // earlier page does the default handling close the activity.
        if (webView != null && webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    /**
     * onCreate
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sub_webview);

        // Stays null when the activity starts without extras or without the request URL key; the
        // WebView is then set up but nothing is loaded.
        String url = null;
        Bundle bundle = getIntent().getExtras();

        if(bundle != null){
            url = bundle.getString(EnManagerConstants.KEY_REQUEST_URL);
        }

        // Clients and the bridge are attached before loadUrl, so the first load already reports to
        // the progress bar and can call EnManagerApp.
        initWebView();

        if(!StringUtil.isNull(url)){
            webView.loadUrl(url);
        }

    }

    /**
     * The lifecycle overrides below only forward to BaseActivity and add no behaviour of their
     * own.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles page-level events: progress bar visibility, network and SSL failures, and which URLs
     * stay in the WebView and which open another app.
     */
    private class SubWebviewClient extends WebViewClient {
        /**
         * Page 로딩이 끝난 후 호출
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // The visibility checks here and in onPageStarted only skip redundant setVisibility
            // calls; the bar ends up hidden after every finished page.
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
            super.onPageFinished(view, url);
        }

        /**
         * Page 로딩이 시작된 후 호출
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }


        /**
         * Page Loading 도중 에러가 발생했을 때
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // This is the variant that takes an int code; on API 23 and later the
            // WebResourceRequest overload below is called instead, and both apply the same rules.
            super.onReceivedError(view, errorCode, description, failingUrl);

            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }

            // Only connection, host lookup, timeout and proxy authentication failures raise the
            // network dialog; any other code just hides the progress bar.
            switch (errorCode) {
                case ERROR_CONNECT:
                case ERROR_HOST_LOOKUP:
                case ERROR_TIMEOUT:
                case ERROR_PROXY_AUTHENTICATION:
                    // Skipped while the activity is finishing, so no dialog is shown for a screen
                    // that is going away.
                    if (!isFinishing()) {
                        EnManagerCommonDialog dialog = new EnManagerCommonDialog(EnManagerSubWebviewActivity.this);
                        dialog.setDialogMessage(getString(R.string.network_message_connect_error));
                        // Back and outside touches can't close this dialog.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                    break;

                default:
                    break;
            }
        }

        /**
         * [API 23 이상 지원] Page Loading 도중 에러가 발생했을 때
         */
        @RequiresApi(api = 23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }

            // Uses the same error-code filter as the int variant. This overload may also be
            // reported for resources the page requests, not only for the main document.
            switch (error.getErrorCode()) {
                case ERROR_CONNECT:
                case ERROR_HOST_LOOKUP:
                case ERROR_TIMEOUT:
                case ERROR_PROXY_AUTHENTICATION:
                    if (!isFinishing()) {
                        EnManagerCommonDialog dialog = new EnManagerCommonDialog(EnManagerSubWebviewActivity.this);
                        dialog.setDialogMessage(getString(R.string.network_message_connect_error));
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                    break;

                default:
                    break;
            }
        }

        /**
         * SSL Handshake 과정에서 에러가 발생했을 때
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Both dialog buttons cancel the handshake through the handler, so a page with a
            // certificate error is not loaded whichever button is pressed.
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }

            EnManagerCommonDialog dialog = new EnManagerCommonDialog(EnManagerSubWebviewActivity.this);
            dialog.setDialogTitle(getString(R.string.txt_ssl_certificate));
            dialog.setDialogMessage(getString(R.string.txt_ssl_certificate_error));
            dialog.setOnPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            dialog.setOnNegativeListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            dialog.show();
        }


        /**
         * 링크 유형에 따른 처리 설정
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result;
            try {
                // Built for every URL but used only by the final catch-all branch. A null url
                // throws here, and the catch turns that into true.
                Intent routeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                // For web and javascript: URLs the default returns false, so the WebView loads
                // them itself. Every other branch returns true, so the WebView skips the URL.
                if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:")) {
                    result = super.shouldOverrideUrlLoading(view, url);
                } else if (url.contains(EnManagerConstants.URI_SCHEME_INTENT)) { // 인텐트 처리 - Android Intent Sceme
                    // The intent scheme is matched with contains, but only after the web prefixes
                    // above, so an https URL containing that text still loads in the WebView.
                    // parseUri throws on malformed input, which falls into the catch.
                    Intent intent = Intent.parseUri(url, 0);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the explicit component and selector and adding BROWSABLE leaves
                    // only implicit resolution, so only browsable activities can open the link.
                    intent.setComponent(null);
                    intent.setSelector(null);

                    // When no installed app resolves it, a named package is opened through the
                    // market URI prefix plus the package name. With no package the link is dropped
                    // and true is still returned.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else if (intent.getPackage() != null) {
                        String packageName = intent.getPackage();
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(EnManagerConstants.URI_SCHEME_MARKET + packageName));
                        startActivity(marketIntent);
                    }

                    result = true;
                } else if (url.startsWith("tel:")) {//전화 연결
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    result = true;
                } else {
                    // Any other scheme, such as mailto:, goes to whatever app handles ACTION_VIEW;
                    // if none does, startActivity throws and the catch returns true.
                    startActivity(routeIntent);
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = true;
            }
            return result;
        }
    }

    private class SubWebviewChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100; the bar's visibility is set by SubWebviewClient, not
            // here.
            progressBar.setProgress(newProgress);
        }

        @Override    //alert 트리거시 해당 함수 호출
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            final boolean returnValue;
            // Returning true tells the WebView the app handles the dialog, so the JsResult must be
            // confirmed or cancelled or the page script stays waiting. While the activity is
            // finishing, it is cancelled at once instead.
            if (isFinishing()) {
                result.cancel();
                returnValue = true;
            } else {
                // The dialog can't be cancelled and only a positive listener is set, so the alert
                // ends through confirm.
                final EnManagerCommonDialog dialog = new EnManagerCommonDialog(EnManagerSubWebviewActivity.this);
                dialog.setDialogMessage(message);
                dialog.setOnPositiveListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
                returnValue = true;
            }
            return returnValue;
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, final JsResult result) {
            final boolean returnValue;
            if (isFinishing()) {
                result.cancel();
                returnValue = true;
            } else {
                final EnManagerCommonDialog dialog = new EnManagerCommonDialog(EnManagerSubWebviewActivity.this);
                dialog.setDialogMessage(message);
                // Confirm lets the page unload; cancel keeps the user on the current page.
                dialog.setOnPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                dialog.setOnNegativeListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
                returnValue = true;
            }
            return returnValue;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            final boolean returnValue;
            if (isFinishing()) {
                result.cancel();
                returnValue = true;
            } else {
                final EnManagerCommonDialog dialog = new EnManagerCommonDialog(EnManagerSubWebviewActivity.this);
                dialog.setDialogMessage(message);
                // Positive maps to confirm, so window.confirm returns true; negative maps to
                // cancel, so it returns false.
                dialog.setOnPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                dialog.setOnNegativeListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
                returnValue = true;
            }
            return returnValue;
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // The default returns false, so the WebView treats the file chooser request as not
            // handled and filePathCallback is not used here.
            return super.onShowFileChooser(view, filePathCallback, fileChooserParams);
        }
    }
}
