/*
 * Full-screen web page viewer, opened with a "url" extra and registered in JSBridge.mWebActivity.
 * The WebView client takes over every navigation: a custom close URL finishes the activity, one
 * payment host is reloaded with a Referer header, payment-app schemes are handed to other apps,
 * and http(s) pages load in place. Any other scheme is dropped. Lifecycle callbacks pause and
 * resume the WebView, and onDestroy tears it down on the main thread.
 */
package zykj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvafen.wujin.mi.R;

import java.util.HashMap;
import java.util.Map;

public class WebActivity extends Activity {
    private String mUrl;
    private WebView mWebView;
    private String mTitle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // Loaded at the end of initWebView, with the same Referer header the client adds for the
        // payment host.
        mUrl = getIntent().getStringExtra("url");
        JSBridge.mWebActivity = this;
        mWebView = findViewById(R.id.webview);
        initWebView();
        // The back view is optional in the layout; when it is present, it just finishes the
        // activity.
        if (findViewById(R.id.iv_back) != null) {
            findViewById(R.id.iv_back).setOnClickListener(this::onBackClicked);
        }
    }

    private void onBackClicked(View view){
        finish();
    }


    private void initWebView() {
        WebSettings webConfig = mWebView.getSettings();
        webConfig.setJavaScriptEnabled(true);
        webConfig.setJavaScriptCanOpenWindowsAutomatically(true);
        webConfig.setDomStorageEnabled(true);
        // The app cache is capped at 8 MiB (8 × 1024 × 1024 bytes) and stored in the app's cache
        // directory.
        webConfig.setAppCacheMaxSize(8 * 1024 * 1024);
        webConfig.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webConfig.setAllowFileAccess(true);
        webConfig.setAppCacheEnabled(true);
        webConfig.setSupportZoom(true);
        webConfig.setBuiltInZoomControls(true);
        webConfig.setDisplayZoomControls(false);
        mWebView.setFocusable(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                System.out.println("onProgressChanged:" + newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // Cancelling leaves a page with a certificate error unloaded instead of continuing.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书有误时不继续加载
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 关闭页面
                if (url.startsWith("zykj://closeWebView")) {
                    finish();
                    return true;
                }

                // 微信支付要添加Referer
                if (url.contains("wx.tenpay")) {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", "https://game-studio.example/");
                    view.loadUrl(url, extraHeaders);
                    return true;
                }
                // 通过 URLScheme 跳转至微信
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // 支付宝支付
                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (
                            Exception e) { //防止crash (如果手机上没有支付app)
                        new AlertDialog.Builder(JSBridge.mWebActivity)
                                .setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        startActivity(new Intent("android.intent.action.VIEW", alipayUrl));
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                    return true;
                }

                //使用WebView加载显示url
                if (url.startsWith("http") || url.startsWith("https")) {
                    view.loadUrl(url);
                    return true;
                }

                // Other schemes are consumed and ignored, so the page stays where it is.
                return true;
            }
        });
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", "https://game-studio.example/");
        mWebView.loadUrl(mUrl, extraHeaders);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mWebView.onResume();
            }
            // pauseTimers and resumeTimers act on every WebView in the process, not only this one.
            mWebView.resumeTimers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mWebView.onPause();
            }
            mWebView.pauseTimers();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Timers were paused globally in onPause, so they are resumed here to avoid leaving
            // other WebViews frozen.
            mWebView.resumeTimers();
        }
        if (mWebView == null) {
            return;
        }

        // WebView methods must run on the main thread, so off it the teardown is skipped.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }

        // The page is blanked and loading stopped before the view is detached, its clients cleared
        // and destroy called.
        mWebView.loadUrl("about:blank");
        mWebView.stopLoading();

        if (mWebView.getHandler() != null)
            mWebView.getHandler().removeCallbacksAndMessages(null);
        mWebView.removeAllViews();

        ViewGroup parent = (ViewGroup) mWebView.getParent();
        if (parent != null) {
            // The view is removed from its parent before destroy, as destroy expects for a
            // WebView.
            parent.removeView(mWebView);
        }

        mWebView.setWebChromeClient(null);
        mWebView.setWebViewClient(null);
        mWebView.setTag(null);
        mWebView.clearHistory();
        mWebView.destroy();

        mWebView = null;
    }
}
