/*
 * Launch screen that shows a full-screen splash ad over a background image and then moves on to
 * the main screen. Clicking or dismissing the ad moves on at once, while a failed ad waits 2000 ms
 * through a main-thread handler. The finished flag makes sure only the first of these triggers
 * starts the main screen, and the back key is swallowed so the splash cannot be left any other
 * way.
 */
package com.lordavia.camerarange;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.lordavia.camerarange.config.PrefsConfig;
import com.lordavia.mi.distancemeter.R;
import com.xiaomi.ad.SplashAdListener;
import com.xiaomi.ad.adView.SplashAd;

public class SplashActivity extends FragmentActivity {
    /**
     * Bound to the main looper so the delayed jump runs on the UI thread and may start an
     * activity.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            jumpToMain();
        }
    };
    /**
     * Set by the first jumpToMain call; later calls, including a pending delayed one, then do
     * nothing.
     */
    private boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As written this condition always holds, so every launch stores KEY_IS_COMMENTED as true
        // in the app's private prefs.
        if ("version_xiaomi_free".startsWith("version_xiaomi_free")) {
            SharedPreferences sp = getSharedPreferences(PrefsConfig.PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("KEY_IS_COMMENTED", true);
            editor.apply();
        }
        setContentView(R.layout.activity_splash);
        ViewGroup container = (ViewGroup) findViewById(R.id.rl_splash_load);
        SplashAd splashAd = new SplashAd(this, container, R.drawable.bg_splash, new SplashAdListener() {
            @Override
            public void onAdPresent() {
                Log.d("SplashActivity", "onAdPresent");
            }

            @Override
            public void onAdClick() {
                Log.d("SplashActivity", "onAdClick");
                jumpToMain();
            }

            @Override
            public void onAdDismissed() {
                Log.d("SplashActivity", "onAdDismissed");
                jumpToMain();
            }

            @Override
            public void onAdFailed(String s) {
                Log.d("SplashActivity", "onAdFailed, message: " + s);
                // A failed ad leaves the background image up for two seconds before moving on,
                // instead of jumping at once.
                scheduleJump(2000L);
            }
        });
        splashAd.requestAd("YOUR_SPLASH_AD_POSITION_ID");
    }

    private void cancelJump() {
        handler.removeCallbacks(jumpRunnable);
    }

    private void scheduleJump(long delay) {
        // Any pending jump is removed first, so repeated failures leave only one delayed jump
        // queued, timed from the latest call.
        cancelJump();
        handler.postDelayed(jumpRunnable, delay);
    }

    private void jumpToMain() {
        if (!finished) {
            finished = true;
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // Fade animations replace the default transition between the splash and the main
            // screen.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back presses are consumed here so the user cannot leave before the splash hands off to
        // the main screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
