// Stand-in for the Xiaomi ad SDK's splash ad (the SDK is not served). No ad network is asked:
// requestAd shows a placeholder "AD" on the given background in the container, reports it shown,
// and reports it dismissed after a 3 s countdown; a tap on it reports a click. Without a container
// it reports a failure.
package com.xiaomi.ad.adView;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.ad.SplashAdListener;

public class SplashAd {
    public static final long SHOW_MILLIS = 3000;
    public final Context context;
    public final ViewGroup container;
    public final int backgroundRes;
    public final SplashAdListener listener;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public SplashAd(Context context, ViewGroup container, int backgroundRes, SplashAdListener listener) {
        this.context = context;
        this.container = container;
        this.backgroundRes = backgroundRes;
        this.listener = listener;
    }

    public void requestAd(String positionId) {
        handler.post(() -> {
            if (container == null) {
                listener.onAdFailed("no container for the splash ad " + positionId);
                return;
            }
            TextView ad = new TextView(context);
            ad.setText("AD");
            ad.setGravity(Gravity.CENTER);
            ad.setBackgroundResource(backgroundRes);
            ad.setOnClickListener(v -> listener.onAdClick());
            container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onAdPresent();
            handler.postDelayed(listener::onAdDismissed, SHOW_MILLIS);
        });
    }
}
