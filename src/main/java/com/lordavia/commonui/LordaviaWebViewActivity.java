package com.lordavia.commonui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lordavia.userdatacollection.core.utils.WebViewActivity;

/**
 * The web page screen under a title the caller gives (extra EXTRA_TITLE) instead of the page's own.
 */
public class LordaviaWebViewActivity extends WebViewActivity {

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, LordaviaWebViewActivity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
