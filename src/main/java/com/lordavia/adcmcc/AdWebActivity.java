/*
 * Shows an ad page in a full-screen WebView, taking the address from the intent's "url" extra and
 * finishing at once when it is missing or empty. Load progress from the WebChromeClient drives the
 * progress bar and loading view. The first time progress reaches 100, the url is loaded once more.
 * The back key and back button walk the WebView's history, the close button finishes the activity
 * and the retry view reloads the page.
 */
package com.lordavia.adcmcc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

public class AdWebActivity extends FragmentActivity {
    public WebView webView;
    public String url;
    public View retryView;
    public View loadingView;
    public ProgressBar progressBar;
    public TextView titleView;
    public Handler handler = new Handler();
    /**
     * Set on the first progress-100 event so the extra load of url happens only once per activity
     * instance.
     */
    public boolean urlLoaded = false;
    public Runnable resetScaleRunnable = new Runnable() {
        @Override
        public void run() {
            webView.setScaleX(1);
            webView.setScaleY(1);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R$layout.activity_cmcc_ad_web);
        titleView = findViewById(R$id.tv_title);
        progressBar = findViewById(R$id.progressBar1);
        loadingView = findViewById(R$id.view_loading);
        retryView = findViewById(R$id.view_retry);
        webView = findViewById(R$id.webView1);
        // JavaScript and DOM storage are on, and caching is off, so every load goes to the
        // network. A wide viewport with overview mode fits the page to the screen width, and zoom
        // is off.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        //关闭缩放按钮
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setLoadsImagesAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {//载入进度改变而触发
                updateProgressBar(newProgress);
                super.onProgressChanged(view, newProgress);
                // Later progress-100 events, including the one from this reload, skip this block
                // because urlLoaded stays true.
                if (newProgress == 100 && !urlLoaded) {
                    urlLoaded = true;
                    webView.loadUrl(url);
                    titleView.setText("移动广告");
                }
            }
        });
        // Removes any objects injected under these names, so page scripts cannot reach them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("accessibility");
        findViewById(R$id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Steps back only when there is history; on the first page it does nothing, unlike the
        // close button.
        findViewById(R$id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
        // The url extra is required: with no intent, or a null or empty url, the activity finishes
        // without loading anything.
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                loadWebPage();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through WebView history first; only when there is none does default
        // handling run and close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();//返回上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides the retry view and then loads url, which must already be set from the intent.
     */
    public final void loadWebPage() {
        retryView.setVisibility(View.GONE);
        webView.loadUrl(url);
        titleView.setText("移动广告");
    }

    /**
     * progress runs from 0 to 100. At 100 both the bar and the loading view are hidden; below 100
     * the bar is made visible if hidden and set to the value, so 40 shows the bar at 40.
     */
    public final void updateProgressBar(int progress) {
        if (progress == 100) { // 加载完毕
            progressBar.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        } else { // 显示进度
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(progress);
        }
    }
}
