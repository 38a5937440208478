package com.lordavia.commonui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lordavia.camerarange.R;

/**
 * Shows a web page (extra EXTRA_URL) under a title (extra EXTRA_TITLE).
 */
public class LordaviaWebViewActivity extends AppCompatActivity {
    private WebView webView;

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, LordaviaWebViewActivity.class)
                .putExtra("EXTRA_URL", url)
                .putExtra("EXTRA_TITLE", title)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lordavia_web);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("EXTRA_TITLE"));
        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        final ProgressBar progressBar = findViewById(R.id.progressBar1);
        webView = findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        String url = getIntent().getStringExtra("EXTRA_URL");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
