/*
 * Full-screen web viewer whose title and address are chosen by the integer src extra, or taken
 * from the url extra for other values. onCreate sets the layout, then initViews finds the views,
 * applies the title and address, and configures and loads the WebView, in that order because the
 * title step needs titleView. For the privacy and terms pages, a revoke button lets the user
 * withdraw consent after confirming, which logs out and restarts the app. Links followed after a
 * page has finished loading open in a new instance of this activity.
 */
package com.galtenor.kxqp.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.AppHelper;
import com.calsatra.android.R;
import com.calsatra.android.agreement.AgreementManager;
import com.calsatra.android.dialog.CommonDialog;
import com.calsatra.android.prefs.PrefsHelper;
import com.calsatra.android.session.SessionManager;
import com.calsatra.android.stats.StatHelper;
import com.galtenor.kxqp.util.LogUtil;
import com.calsatra.android.util.ToastUtil;

public class CommonWebActivity extends FragmentActivity {
    private WebView webView;    //网页加载View
    private ImageView backButton;     //返回键
    private TextView titleView;
    private Context context;

    private String title= "";
    /**
     * Initial address, replaced by setupTitleAndUrl before anything is loaded.
     */
    private String url = "https://vpn.example/privacy";
    /**
     * True between onPageStarted and onPageFinished. shouldOverrideUrlLoading uses it to tell
     * redirects during loading apart from navigation after the page is shown.
     */
    private boolean loading=true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_web);
        context=this;

        initViews();
    }

    private void setupTitleAndUrl() {
        Intent intent = getIntent();
        // A missing src reads as 0, the default privacy page. Values 1, 2 and 4 to 7 pick fixed
        // pages. Any other value, such as 3 or -1, takes the address from the url extra, which may
        // be null, and keeps the empty title.
        int src = intent.getIntExtra("src", 0);
        switch (src) {
            case 1:
                title = getResources().getString(R.string.terms_of_service);
                url = "https://vpn.example/terms";
                break;
            case 2:
                title = getResources().getString(R.string.anti_dropping);
                url = "https://tool.example/fdxcourse/";
                break;
            case 7:
                title = getResources().getString(R.string.privacy_policy);
                url = "https://accel.example/privacy/";
                break;
            case 6:
                title = getResources().getString(R.string.sdk_list);
                url = "https://accel.example/multi-privacy/SDK/";
                break;
            case 5:
                title = getResources().getString(R.string.personal_info_list);
                url = "https://accel.example/multi-privacy/in-collection/";
                break;
            case 4:
                title = getResources().getString(R.string.permission_list);
                url = "https://accel.example/multi-privacy/permission/";
                break;
            case 0:
                title = getResources().getString(R.string.privacy_policy_os);
                url = "https://vpn.example/privacy";
                break;
            default:
                url = intent.getStringExtra("url");
                break;
        }

        // An empty title clears the bar; onReceivedTitle may later replace it with the page's own
        // title.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText("");
        }

        //添加撤销按钮
        if ("https://vpn.example/privacy".equals(url)
                || "https://vpn.example/terms".equals(url)
                || "https://accel.example/privacy/".equals(url)) {
            TextView tv = findViewById(R.id.right_btn);
            tv.setText(R.string.undo_os);
            tv.setVisibility(AgreementManager.Companion.isAgreed(this) ? View.VISIBLE : View.GONE);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRevokeDialog();
                }
            });
        }
    }

    private void initViews() {
        //初始化控件
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.title_tv);
        webView = findViewById(R.id.webView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        // titleView must be found before setupTitleAndUrl runs, and the address must be set before
        // setupWebView loads it.
        setupTitleAndUrl();
        setupWebView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);//允许JavaScript
        settings.setUseWideViewPort(true);//设置加载进来的页面自适应手机屏幕
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(true);
        // Serves cached copies when present, even if expired, and uses the network only otherwise.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //加载缓存否则网络

        settings.setAllowFileAccess(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true); // 这个是设置加载图片的
        settings.setDefaultTextEncodingName("utf-8");//设置编码格式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(false);
        }
        if (Build.VERSION.SDK_INT > 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW); // 兼容http https
        }
        settings.setBlockNetworkImage(false); // 这里就是允许显示网络图像
        // DOM storage lets pages use localStorage and sessionStorage.
        settings.setDomStorageEnabled(true);
        addJsInterface();
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loading=false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loading=true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Once the current page has finished, navigation opens a new CommonWebActivity
                // with src -1, so the address comes from the url extra and the title from the new
                // page. During loading, redirects stay in this view.
                if (!loading) {
                    Intent intent = new Intent(CommonWebActivity.this, CommonWebActivity.class);
                    intent.putExtra("src", -1);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // 获取网页title
                if (url!=null){
                    titleView.setText(title);
                }
            }

        });
    }

    private void addJsInterface() {
        // Pages shown here can call jsClazz.getApkName() from JavaScript to read the app_name
        // resource.
        webView.addJavascriptInterface(new JsBridge(), "jsClazz");
    }

    class JsBridge {
        @JavascriptInterface
        public String getApkName() {
            return getResources().getString(R.string.app_name);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches the clients, turns off scripting and frees the view, then nulls the field so
        // the back handlers treat the page as gone.
        if (null != webView) {
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearCache(true);
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed: it steps back in web history or closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent=getIntent();
        // Reports a page name for analytics. src 0, 1 and 2 get their own names; every other value
        // is tracked as the generic web page.
        int src = intent.getIntExtra("src", 0);
        String pageTitle = "";
        switch (src) {
            case 0:
                pageTitle="隐私政策页";
                break;
            case 1:
                pageTitle="用户服务协议页";
                break;
            case 2:
                pageTitle="防掉线教程页";
                break;
            default:
                pageTitle="Web页";
                break;
        }
        StatHelper.trackPage(pageTitle);
    }

    public void showRevokeDialog() {
        // tips3 is formatted with the document name and the app name. For an address outside the
        // three checked pages, the message is shown unformatted.
        String msg = getString(R.string.tips3);
        String appName = AppHelper.getAppName(this);
        // Falls back to the app_name resource when AppHelper gives no name.
        if (TextUtils.isEmpty(appName)) {
            appName = getResources().getString(R.string.app_name);
        }
        if (("https://vpn.example/privacy").equals(url)
                || ("https://accel.example/privacy/").equals(url)) {
            msg = String.format(msg,
                    getResources().getString(R.string.privacy_policy_os), appName);
        } else if (("https://vpn.example/terms").equals(url) ) {
            msg = String.format(msg,
                    getResources().getString(R.string.terms_of_service), appName);
        }
        String confirmText = getString(R.string.undo_os);
        String cancelText = getString(R.string.cancel_os);
        CommonDialog.Builder builder = new CommonDialog.Builder();
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(true);
        builder.setPositiveText(confirmText);
        builder.setNegativeText(cancelText);
        builder.setCancelable(true);
        builder.setMessage(msg);
        builder.setTitle(getString(R.string.tips));
        builder.setNegativeListener(new CommonDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                dialog.dismiss();
            }
        });

        builder.setPositiveListener(new CommonDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                // Clears the stored protocol flag and the agreement before logging out and
                // restarting, so the restarted app starts without consent. If any step throws, the
                // earlier steps stay applied and a toast is shown instead.
                try {
                    PrefsHelper.getInstance(CommonWebActivity.this, "hello").putBoolean("KEY_SERVICE_PROTOCOL", false);
                    AgreementManager.Companion.setAgreed(getApplicationContext(), false);

                    SessionManager.getInstance().onLogout(context);

                    LogUtil.log("CommonWebViewActivity", "LoginOut");
                    dialog.dismiss();
                    AppHelper.restartApp(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(context, getString(R.string.tips5));
                }
            }
        });
        builder.build().showDialog(getSupportFragmentManager(), "OnPrivacyRevokeClick");
    }
}
