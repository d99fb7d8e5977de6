/*
 * Hosts the app's main web screen. onCreate sets up an EnManagerWebview with page and chrome
 * clients and the EnManagerApp JavaScript bridge, then loadStartUrl opens a URL carried by a push
 * intent, or else the fixed main page. Until the user has answered once, loadStartUrl also shows a
 * push consent dialog; the answer is saved in EnManagerSharedData and sent through FcmManager.
 * onNewIntent replaces the intent and repeats loadStartUrl. Back walks the WebView history and
 * falls back to the main page; on the main or 404 page it needs two presses within two seconds to
 * exit.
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
import com.normetec.mobile.enmanager.common.EnManagerSharedData;
import com.normetec.mobile.enmanager.common.EnManagerToast;
import com.normetec.mobile.enmanager.dialog.EnManagerCommonDialog;
import com.normetec.mobile.enmanager.dialog.EnManagerPushDialog;
import com.normetec.mobile.enmanager.fcm.FcmManager;
import com.normetec.mobile.enmanager.fcm.IFcmCallback;
import com.normetec.mobile.enmanager.utils.EnManagerCommonUtil;
import com.normetec.mobile.enmanager.utils.Log;
import com.normetec.mobile.enmanager.utils.StringUtil;
import com.normetec.mobile.enmanager.view.EnManagerWebview;
import com.normetec.mobile.enmanager.web.EnManagerWebBridge;

/**
 * EnManager Main Web View 화면
 */
public class EnManagerWebviewActivity extends BaseActivity {

    /**
     * Found in setupWebView; onBackPressed and loadStartUrl use it without a null check, so
     * onCreate must have run first.
     */
    private EnManagerWebview webView;
    /**
     * Shared with both client classes: shown on page start, filled by onProgressChanged, and reset
     * and hidden on finish or error.
     */
    private ProgressBar progressBar;

    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press on the main page always shows the toast.
     */
    private long lastBackPressTime; //종료 카운트

    /**
     * EnManager WebView Setting
     */
    private void setupWebView() {
        progressBar = findViewById(R.id.enmanager_webview_progress);
        webView = findViewById(R.id.enmanager_webview);
        webView.setWebViewClient(new EnManagerWebviewClient());
        webView.setWebChromeClient(new EnManagerWebviewChromeClient());
        // Pages call the bridge through the global JavaScript name EnManagerApp.
        webView.addJavascriptInterface(new EnManagerWebBridge(this, webView), "EnManagerApp");
    }


    /**
     * 푸시 동의 여부에 따라 플래그값을 세팅하고 서버로 푸시 동의 여부를 전송
     *
     * @param userId 로그인 아이디
     * @param isPush 푸시 동의 여부
     */
    private void updatePushAgreement(String userId, boolean isPush) {
        // 푸시 메시지 동의 여부
        if (isPush) {
            // The toast shows the agree message, a new line and today's date from getToday. The
            // stored date comes from the separate getTodayPush helper.
            EnManagerToast.showMessageShort(EnManagerWebviewActivity.this,
                    getString(R.string.txt_push_agree) + "\n" + EnManagerCommonUtil.getToday());
            EnManagerSharedData.setPushAgreeDate(EnManagerWebviewActivity.this, EnManagerCommonUtil.getTodayPush());
            EnManagerSharedData.setPushAgree(EnManagerWebviewActivity.this, "true");
        } else {
            EnManagerToast.showMessageShort(EnManagerWebviewActivity.this,
                    getString(R.string.txt_push_disagree) + "\n" + EnManagerCommonUtil.getToday());
            // Disagreeing clears the stored date to an empty string and stores the flag as the
            // string false.
            EnManagerSharedData.setPushAgreeDate(EnManagerWebviewActivity.this, "");
            EnManagerSharedData.setPushAgree(EnManagerWebviewActivity.this, "false");
        }

        // 서버 동의 정보 업데이트
        FcmManager registrar = new FcmManager(EnManagerWebviewActivity.this);
        // The local values above are saved before this call, whatever its outcome. The callback
        // only logs the two success codes and does nothing for any other result.
        registrar.registerEnManagerFcm(userId, isPush, new IFcmCallback() {
            @Override
            public void onResult(int result) {
                switch (result) {
                    case IFcmCallback.PUSH_AGREE_SUCCESS:
                        Log.d("EnManagerWebviewActivity", "PUSH_AGREE_SUCCESS");
                        break;
                    case IFcmCallback.PUSH_DISAGREE_SUCCESS:
                        Log.d("EnManagerWebviewActivity", "PUSH_DISAGREE_SUCCESS");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void loadStartUrl() {

        //전달 받은 URI를 처리
        String loadUrl = null;
        // Reads getIntent, so after onNewIntent it sees the intent stored there by setIntent.
        Bundle bundle = getIntent().getExtras();

        // The push URL is used only when the push type key is present; a push without a usable URL
        // falls through to the main page below.
        if (null != bundle && bundle.containsKey(EnManagerConstants.KEY_PUSH_TYPE)) {
            loadUrl = StringUtil.nullToString(bundle.getString(EnManagerConstants.KEY_PUSH_URL));
        }

        // 시작화면은 Main화면
        if (StringUtil.isNull(loadUrl)) {
            // Must equal the main URL that onBackPressed compares against, or back on the main
            // page would no longer reach the two-press exit.
            loadUrl = "https://m.webapp.example/main.do";
        }

        // 푸시처음 다이얼로그
        if (!EnManagerSharedData.isPushFirstAgreed(EnManagerWebviewActivity.this)) {
            // show does not wait for an answer, so loadUrl below runs at once and the page loads
            // behind the dialog.
            showPushAgreeDialog();
        }

        webView.loadUrl(loadUrl);

    }

    /**
     * Push Dialog
     */
    private void showPushAgreeDialog() {
        // Captured once when the dialog is built and reused by whichever button is pressed.
        final String loginId = EnManagerSharedData.getLoginId(EnManagerWebviewActivity.this);

        final EnManagerPushDialog dialog = new EnManagerPushDialog(EnManagerWebviewActivity.this);
        // Back and outside touches can't close it, so the user has to choose through one of the
        // two listeners.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both answers set the first-agree flag before updating, so loadStartUrl won't
                // show this dialog again whichever answer was chosen.
                EnManagerSharedData.setPushFirstAgree(EnManagerWebviewActivity.this, true);
                updatePushAgreement(loginId, false);
            }
        });

        dialog.setOnPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EnManagerSharedData.setPushFirstAgree(EnManagerWebviewActivity.this, true);
                updatePushAgreement(loginId, true);
            }
        });

        dialog.show();
    }


    /**
     * Back 버튼 이벤트 처리
     */
    private void handleBackPress() {
        // With lastBackPressTime at 0, a press at 10000 ms is past 2000, so it stores 10000 and
        // shows the toast. A press at 11500 is within 12000 and finishes. A press at 12500 would
        // start a new window with another toast.
        if (System.currentTimeMillis() > lastBackPressTime + 2000L) {
            lastBackPressTime = System.currentTimeMillis();
            EnManagerToast.showMessageShort(EnManagerWebviewActivity.this, R.string.info_app_finish);
        } else if (System.currentTimeMillis() <= lastBackPressTime + 2000L) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        // getUrl can be null before any page has loaded; the isNull check covers that.
        final String url = webView.getUrl();
        // On the main page, or on a page whose URL ends in 404.htm, back skips the history and
        // starts or completes the two-press exit.
        if (!StringUtil.isNull(url) && (url.equals("https://m.webapp.example/main.do") || (url+"/").equals("https://m.webapp.example/main.do") || url.endsWith("404.htm"))) { //이전에 이동한 주소가 메인 주소인지 확인
            handleBackPress();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            webView.loadUrl("https://m.webapp.example/main.do"); //이전에 경로가 없어서 더 돌아갈수 없을경우 메인 페이지로 강제 이동
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_webview);
        // setContentView must precede setupWebView's view lookups, and setupWebView must attach
        // the clients before loadStartUrl starts the first load.
        setupWebView();
        loadStartUrl();
    }


    /**
     * onStart and onDestroy only forward to BaseActivity.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // setIntent makes getIntent return this intent, which loadStartUrl reads; without it the
        // previous extras would be loaded again.
        setIntent(intent);
        loadStartUrl();
    }

    /**
     * 결과를 처리하지 않음
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    /**
     * Page events for the main screen: URL routing, network errors and SSL errors follow the same
     * rules as the sub screen's client.
     */
    public class EnManagerWebviewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

            // Resetting to 0 keeps the next page from starting with the previous page's full bar.
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shows the bar on every page start; the value itself comes from onProgressChanged.
            progressBar.setVisibility(View.VISIBLE);

        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // On API 23 and later the WebResourceRequest overload below is called instead of this
            // int-code variant.
            super.onReceivedError(view, errorCode, description, failingUrl);

            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }

            // Only connect, host lookup, timeout and proxy authentication codes show the network
            // dialog, which back or outside touches can't close, and only while the activity isn't
            // finishing. Other codes just hide the bar.
            switch (errorCode) {
                case ERROR_CONNECT:
                case ERROR_HOST_LOOKUP:
                case ERROR_TIMEOUT:
                case ERROR_PROXY_AUTHENTICATION:
                    if (!isFinishing()) {
                        EnManagerCommonDialog dialog = new EnManagerCommonDialog(EnManagerWebviewActivity.this);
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

        @RequiresApi(api = 23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }

            // Same filter as above; this overload may also fire when a resource requested by the
            // page fails.
            switch (error.getErrorCode()) {
                case ERROR_CONNECT:
                case ERROR_HOST_LOOKUP:
                case ERROR_TIMEOUT:
                case ERROR_PROXY_AUTHENTICATION:
                    if (!isFinishing()) {
                        EnManagerCommonDialog dialog = new EnManagerCommonDialog(EnManagerWebviewActivity.this);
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

            // Hides the bar unconditionally. Both buttons of the untitled dialog cancel the load
            // through the handler, so the page is not shown on either answer.
            progressBar.setVisibility(View.GONE);
            EnManagerCommonDialog dialog = new EnManagerCommonDialog(EnManagerWebviewActivity.this);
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

        @Override    // 사용자가 현재 웹 뷰에서 다른 페이지로 이동, url 하는 경우 해당 함수 호출
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result;
            try {

                // Used only in the final catch-all branch; a null url throws here and ends in the
                // catch.
                Intent routeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));


                // The default returns false, so the WebView loads web and javascript: URLs itself.
                // All other branches return true, so the WebView skips the URL.
                if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:")) {
                    result = super.shouldOverrideUrlLoading(view, url);

                } else if (url.contains(EnManagerConstants.URI_SCHEME_INTENT)) { // 인텐트 처리 - Android Intent Sceme
                    // parseUri throws on a malformed intent URL, which the catch below handles.
                    // Clearing the component and selector and adding BROWSABLE limits the launch
                    // to browsable activities found by implicit resolution.
                    Intent intent = Intent.parseUri(url, 0);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);

                    // When nothing installed resolves it, a named package opens through the market
                    // prefix. With no package nothing happens and true is still returned.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else if (intent.getPackage() != null) {
                        String packageName = intent.getPackage();
                        Intent marketIntent = new Intent(
                                Intent.ACTION_VIEW, Uri.parse(EnManagerConstants.URI_SCHEME_MARKET + packageName));
                        startActivity(marketIntent);
                    }

                    result = true;

                } else if (url.startsWith("tel:")) {//전화 연결
                    // Opens the dialer with the number filled in rather than placing the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    result = true;


                } else {
                    // Other schemes go to any app handling ACTION_VIEW; if none exists,
                    // startActivity throws and the catch returns true.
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

    /**
     * Feeds load progress to the shared bar and turns page JavaScript dialogs into
     * EnManagerCommonDialog prompts.
     */
    public class EnManagerWebviewChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            final boolean returnValue;
            // Returning true means the app owns the dialog, so the JsResult has to be settled. It
            // is cancelled at once when finishing; otherwise the positive listener, the only one
            // set, confirms it.
            if (isFinishing()) {
                result.cancel();
                returnValue = true;
            } else {
                final EnManagerCommonDialog dialog = new EnManagerCommonDialog(EnManagerWebviewActivity.this);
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
                final EnManagerCommonDialog dialog = new EnManagerCommonDialog(EnManagerWebviewActivity.this);
                dialog.setDialogMessage(message);
                // Confirm lets the page unload; cancel keeps it.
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
                final EnManagerCommonDialog dialog = new EnManagerCommonDialog(EnManagerWebviewActivity.this);
                dialog.setDialogMessage(message);
                // Positive makes window.confirm return true, negative makes it return false.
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
        public boolean onShowFileChooser( WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams){

            // The default returns false, so file input requests are reported as not handled and
            // filePathCallback is not used.
            return super.onShowFileChooser(view, filePathCallback, fileChooserParams);
        }
    }
}
