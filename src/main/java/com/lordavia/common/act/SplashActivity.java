/*
 * Runs the app's launch screen: it asks for user consent, brings up the SDKs and ad configuration,
 * optionally requests permissions, then shows a splash ad before moving on. onCreate gets consent,
 * waitForAdConfig waits for the ad configuration, and startSplashFlow leads to showAd. Ad
 * callbacks, the 5 s ad timeout and the delayed runnables on mainHandler all end in goToMain.
 * There, the launched, adShowing and paused flags let the jump happen once at most, and hold it
 * back while the screen is hidden. onResume then retries any held jump.
 */
package com.lordavia.common.act;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.lordavia.ad.AdBanner;
import com.lordavia.ad.AdFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.camerarange.MainActivity;
import com.lordavia.camerarange.R;
import com.lordavia.common.MyApp;
import com.lordavia.core.AdBaseApplication;
import com.lordavia.camerarange.view.SkipCounterView;
import com.lordavia.userdatacollection.core.entiy.UpdateData;
import com.lordavia.userdatacollection.core.impl.ConsentManager;

import logging.AppLogger;
import common.DiscountStats;

import api.ConsentService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ads.AdEntity;
import adentity.SplashAdEntity;
import adentity.StyledAdEntity;

import market.MarketLauncher;

import app.distancemeter.api.DistanceSdk;

import sdkinit.SdkInitializer;

import vip.VipChecker;

import permission.PermissionHelper;
import permission.PermissionPrompt;

public class SplashActivity extends FragmentActivity {

    /**
     * Created in showAd only when the chosen strategy says to show. It stays null for VIP users,
     * when there is no strategy, and when showing is off, so every use checks it for null.
     */
    public AdBanner splashAd;
    /**
     * Every delayed step (the jump, the ad timeout, the zero-delay shimmer stop) is posted on this
     * main-thread handler, so they all run on the UI thread and can be removed by identity.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as a single instance so scheduleGoMain and cancelGoMain can remove exactly the pending
     * jump before posting a new one.
     */
    public Runnable goMainRunnable = new Runnable() {
        @Override
        public void run() {
            goToMain();
        }
    };
    /**
     * Set by the first goToMain that gets past its guards. Later calls from timeouts, callbacks or
     * onResume then return at once.
     */
    public boolean launched = false;
    /**
     * False when the activity was started with the resume-splash action. A warm start uses the
     * "splash2" strategy and finishes without starting MainActivity.
     */
    public boolean coldStart = true;
    public ConsentService userDataCollector = new ConsentManager();
    public ShimmerFrameLayout shimmerLayout;
    public SkipCounterView skipCounterView;
    /**
     * Read from resources in showAd before the ad is shown, because onAdShow may apply it to the
     * container.
     */
    public int backgroundColor = 0;
    /**
     * Set when the user leaves for the app-details settings screen, so the next onResume goes on
     * to showAd.
     */
    public boolean returnFromSettings = false;
    /**
     * Non-null only while registered. onReceive and onDestroy both rely on that to avoid
     * unregistering twice.
     */
    public BroadcastReceiver configReceiver;
    /**
     * A weak reference to the layout container the ad is drawn into. For the "tt" platform its
     * parent is used.
     */
    public WeakReference<ViewGroup> adContainer;
    /**
     * Set when the ad reports it has finished playing, so onResume can still make the jump if it
     * came while paused.
     */
    public boolean adFinished = false;
    /**
     * Jumps only if the ad is still marked as showing when this runs; it clears the flag first so
     * the goToMain guard lets it through.
     */
    public Runnable adShowingFallback = new Runnable() {
        @Override
        public void run() {
            if (adShowing) {
                adShowing = false;
                goToMain();
            }
        }
    };

    // 标识广告是否正在显示，用于在 onResume 中跳转到主界面
    public boolean adShowing;
    // 标识当前页面是否已不可见
    public boolean paused = false;
    // Set when goToMain was held because this screen was paused, so onResume makes the jump.
    public boolean mainPending = false;
    /**
     * Runs 5 s after the ad is shown. It only acts when an entity has loaded but was never
     * displayed. If nothing has loaded (entity null), it does nothing and the other callbacks
     * decide.
     */
    public Runnable adTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (splashAd != null && splashAd.getAdEntity() != null && !splashAd.getAdEntity().isShown()) {
                // Removes any pending 3 s jump so it cannot fire after this direct jump.
                // goToMain's launched flag would stop a second call anyway.
                cancelGoMain();
                goToMain();
            }
        }
    };

    /**
     * 请求尚未授权的权限。
     */
    private void requestMissingPermissions() {
        // The list this method builds holds no entries, so denied stays empty and the flow goes
        // straight to showAd.
        List<String> permissions = getRequiredPermissions();
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        if (denied.size() == 0) {
            showAd();
        } else if (PermissionPrompt.shouldRequest(this)) {
            String[] perms = new String[denied.size()];
            denied.toArray(perms);
            requestPermissions(perms, 1024);
        } else {
            showAd();
        }
    }

    /**
     * Registers the activity with DiscountStats, then either starts the flow at once or waits for
     * the ad configuration-loaded broadcast.
     */
    public final void waitForAdConfig() {
        DiscountStats.getInstance().bindActivity(this);
        AdManager adManager = AdManager.getInstance();
        if (adManager.isConfigLoaded()) {
            startSplashFlow();
        } else {
            if (configReceiver == null) {
                configReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The receiver removes itself on the first broadcast and clears the field,
                        // so onDestroy does not unregister it again and a second broadcast cannot
                        // restart the flow.
                        unregisterReceiver(configReceiver);
                        configReceiver = null;
                        startSplashFlow();
                    }
                };
            }
            // From API 26 the receiver is registered with the not-exported flag. Older versions
            // use the plain overload.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                registerReceiver(configReceiver, new IntentFilter("com.lordavia.ad.action.configuration.load"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(configReceiver, new IntentFilter("com.lordavia.ad.action.configuration.load"));
            }
        }
    }

    public final void scheduleAdTimeout() {
        // Both branches give 5000 ms, so the ad has 5 s from show() to be displayed before
        // adTimeoutRunnable jumps.
        mainHandler.postDelayed(adTimeoutRunnable, MarketLauncher.getInstance().isOverseas() ? 5000 : 5000);
    }

    public final void scheduleGoMain(long delayMillis) {
        // Removing first keeps at most one jump queued. For example, onAdFailed after a prior
        // schedule restarts the 3 s count rather than adding a second one.
        cancelGoMain();
        mainHandler.postDelayed(goMainRunnable, delayMillis);
    }

    /**
     * Picks the ad strategy and shows the ad, or falls back to a delayed jump. All later flow
     * comes through the ad callbacks registered here.
     */
    public final void showAd() {
        backgroundColor = ContextCompat.getColor(this, R.color.ad_background);
        boolean vip = DistanceSdk.getScoreManager().isLoggedIn() && DistanceSdk.getScoreManager().getUserInfo().isVip();
        AdStrategy strategy = null;
        // VIP users jump at once. The strategy stays null, so the 3 s jump below is also posted,
        // but it finds launched already set and does nothing.
        if (vip || VipChecker.isVip(this)) {
            goToMain();
        } else if (!coldStart) {
            strategy = AdManager.getInstance().getStrategy("splash2");
        } else {
            strategy = AdManager.getInstance().getStrategy("splash");
        }
        // 没有广告策略，直接跳转
        if (strategy == null) {
            scheduleGoMain(3000);
            return;
        } else if (strategy.isShow()) {
            splashAd = AdFactory.create(strategy);
            splashAd.setCallback(new AdBanner.AdControllerCallback() {
                @Override
                public void onAdLoaded(AdEntity adEntity) {
                    // Style 1 is applied to any styled entity before it is wired up.
                    if (adEntity instanceof StyledAdEntity) {
                        StyledAdEntity ad = (StyledAdEntity) adEntity;
                        ad.setStyle(1);
                    }
                    if (adEntity instanceof SplashAdEntity) {
                        SplashAdEntity ad = (SplashAdEntity) adEntity;
                        ad.setAdBanner(splashAd);
                        ad.setListener(new SplashAdEntity.SplashAdListener() {
                            @Override
                            public void onAdClicked() {
                                adShowing = true;
                            }

                            @Override
                            public void onAdDismissed() {
                                adShowing = false;
                                cancelAdTimeout();
                                // For the "vlion" platform a dismissal does not jump here. On a
                                // warm start it only sets MainActivity's static flag.
                                if (ad.getPlatform().equals("vlion")) {
                                    if (!coldStart) {
                                        MainActivity.splashAdDismissed = true;
                                    }
                                } else {
                                    goToMain();
                                }
                            }

                            @Override
                            public void onAdError(String message) {
                                // Posted with zero delay, so the shimmer stops on the main thread
                                // after the current message is handled.
                                mainHandler.postDelayed(this::stopShimmer, 0);
                                cancelAdTimeout();
                                if (!ad.getPlatform().equals("vlion")) {
                                    goToMain();
                                } else {
                                    if (!coldStart) {
                                        MainActivity.splashAdDismissed = true;
                                    }
                                }
                            }

                            @Override
                            public void onAdShow() {
                                // A displayed ad stops the loading shimmer and removes the 5 s
                                // timeout, so the timeout cannot cut the ad short.
                                shimmerLayout.stopShimmer();
                                cancelAdTimeout();
                                // For the facebook platform the container gets the ad background
                                // colour read in showAd.
                                if (AdManager.getInstance().isPlatform("facebook") && adContainer != null && adContainer.get() != null) {
                                    adContainer.get().setBackgroundColor(backgroundColor);
                                }
                            }

                            @Override
                            public void onAdFinished() {
                                // Recorded before the jump so that a finish arriving while paused
                                // is retried in onResume.
                                adFinished = true;
                                cancelAdTimeout();
                                if (ad.getPlatform().equals("vlion")) {
                                    if (!coldStart) {
                                        MainActivity.splashAdDismissed = true;
                                    }
                                } else {
                                    goToMain();
                                }
                            }

                            public final void stopShimmer() {
                                shimmerLayout.stopShimmer();
                            }
                        });
                    }
                }

                @Override
                public void onAdFailed() {
                    // 广告获取失败，直接跳转
                    scheduleGoMain(3000);
                }
            });
            splashAd.setTargetActivity(MainActivity.class);
            // The "tt" platform is given the container's parent rather than the container itself.
            if (AdManager.getInstance().isPlatform("tt")) {
                splashAd.show((ViewGroup) adContainer.get().getParent());
            } else {
                splashAd.show(adContainer.get());
            }
            scheduleAdTimeout();
        } else {
            // 不展示广告，直接跳转
            scheduleGoMain(3000);
        }
    }

    /**
     * Returns a new, empty, modifiable list on each call after asking MarketLauncher to check the
     * market. Callers such as onCreate may add to it without affecting later calls.
     */
    public final List<String> getRequiredPermissions() {
        List<String> permissions = new ArrayList<>();
        MarketLauncher.getInstance().checkMarket();
        return permissions;
    }

    /**
     * Returns true for an empty results array as well, so a request that comes back with no
     * results counts as granted.
     */
    public final boolean allPermissionsGranted(final int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts permissions that are neither granted nor eligible for a rationale prompt. It returns
     * true only when there is at least one and every listed permission is in that state, so an
     * empty list gives false.
     */
    public final boolean isPermanentlyDenied() {
        List<String> permissions = getRequiredPermissions();
        boolean notDenied;
        int permanentlyDenied = 0;
        for (String permission : permissions) {
            notDenied = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            notDenied = notDenied || PermissionHelper.hasPermission(this, permission);
            if (!notDenied) {
                permanentlyDenied++;
            }
        }
        return permanentlyDenied > 0 && permanentlyDenied == permissions.size();
    }

    /**
     * Stops at the first permission not granted. An empty list gives false.
     */
    public final boolean hasMissingPermission() {
        List<String> permissions = getRequiredPermissions();
        for (String permission : permissions) {
            boolean result = PermissionHelper.hasPermission(this, permission);
            if (!result) {
                return true;
            }
        }
        return false;
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. OK opens this app's settings page,
     * and onResume resumes the flow through returnFromSettings. Cancel goes on to the ad without
     * the permissions.
     */
    public void showPermissionSettingsDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.request_permissions)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                        returnFromSettings = true;
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showAd();
                    }
                })
                .show();
    }

    /**
     * Single exit point of the screen.
     */
    public final void goToMain() {
        // While paused the jump is only recorded, and onResume repeats the call. mainPending is
        // never cleared, but launched stops any later repeat.
        if (paused) mainPending = true;
        if (launched || adShowing || paused) return;
        launched = true;
        // Resets MainActivity's static dismissal flag before leaving.
        MainActivity.splashAdDismissed = false;
        if (coldStart) {
            // Only a cold start launches MainActivity, passing the splash ad URL when a splash
            // entity loaded. A warm start just finishes this screen.
            Intent intent = new Intent(this, MainActivity.class);
            if (splashAd != null && splashAd.getAdEntity() != null) {
                AdEntity ad = splashAd.getAdEntity();
                if (ad instanceof SplashAdEntity) {
                    intent.putExtra("splashAdUrl", ((SplashAdEntity) ad).getAdUrl());
                }
            }
            startActivity(intent);
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    public final void cancelAdTimeout() {
        mainHandler.removeCallbacks(adTimeoutRunnable);
    }

    public final void cancelGoMain() {
        mainHandler.removeCallbacks(goMainRunnable);
    }

    /**
     * Domestic builds go through the permission step first. Overseas builds show the ad directly.
     */
    public final void startSplashFlow() {
        if (!MarketLauncher.getInstance().isOverseas()) {
            requestMissingPermissions();
        } else {
            if (MarketLauncher.getInstance().isOverseas()) {
                showAd();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        DiscountStats.getInstance().setSplashStarted(true);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        skipCounterView = findViewById(R.id.skipCounter1);
        // Held weakly so the ad code does not keep the layout alive after the activity is gone.
        adContainer = new WeakReference<>((ViewGroup) findViewById(R.id.ad_container));
        Intent intent = getIntent();
        // This action marks a warm start, which changes the strategy name and what goToMain does.
        if (intent != null && "MVT_ACTION_RESUME_SPLASH_SHOW".equals(intent.getAction())) {
            coldStart = false;
        }

        List<String> permissions = getRequiredPermissions();

        // These two permissions are added only to the list handed to the consent request. The
        // permission step later rebuilds its own list.
        permissions.add("android.permission.QUERY_ALL_PACKAGES");
        permissions.add(Manifest.permission.CAMERA);

        SharedPreferences sharedPreferences = getSharedPreferences("udc_default_prefers", MODE_PRIVATE);
        // A missing agreement flag in these preferences counts as "not agreed", so DiscountStats
        // is told consent is still awaited.
        DiscountStats.getInstance().setAwaitingConsent(!sharedPreferences.getBoolean("udc_user_has_agreed", false));
        userDataCollector.requestConsent(this, true, permissions)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean agreed) {
                        // After agreement, the work waits 300 ms on the main thread. Refusal
                        // closes the screen without starting anything.
                        if (agreed) {
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MyApp application = (MyApp) getApplication();
                                    // SDK setup runs only while the application still reports it
                                    // pending, and it is marked done right away. A later splash
                                    // therefore goes straight to waitForAdConfig.
                                    if (application.isSdkInitPending()) {
                                        SdkInitializer.getInstance().init(getApplication());
                                        application.markSdkInitialized();
                                        // The policy-update check runs on an IO thread and reports
                                        // on the main thread. Its result is only logged, and
                                        // errors are printed without stopping the flow.
                                        userDataCollector.checkPolicyUpdate(SplashActivity.this, 2, "huaweiFree")
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Consumer<UpdateData>() {
                                                    @Override
                                                    public void accept(UpdateData updateData) {
                                                        AppLogger.log("updatePrivacyPolicyVersion accept");
                                                    }
                                                }, new Consumer<Throwable>() {
                                                    @Override
                                                    public void accept(Throwable throwable) {
                                                        throwable.printStackTrace();
                                                    }
                                                });
                                        // Non-VIP users start loading the ad configuration here.
                                        // waitForAdConfig then either finds it loaded or waits for
                                        // its broadcast.
                                        if(!MyApp.isVipUser()){
                                            AdManager.getInstance().loadConfiguration(133, "huaweiFree");
                                        }
                                    }
                                    waitForAdConfig();
                                }
                            }, 300);
                        } else {
                            finish();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Destroys the ad and removes a receiver still waiting for configuration, so neither
        // outlives the activity.
        if (splashAd != null) {
            splashAd.destroy();
        }
        if (configReceiver != null) {
            unregisterReceiver(configReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the user cannot leave the splash screen this way.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // Sets paused before the ad is paused. Any goToMain while hidden is then deferred to
        // onResume.
        shimmerLayout.stopShimmer();
        if (adShowing) {
            mainHandler.removeCallbacks(adShowingFallback);
        }
        paused = true;
        if (splashAd != null) {
            splashAd.pause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a result for request 1024 with no denial moves on to the ad. Other outcomes either
        // prompt for settings or jump to the main screen.
        if (requestCode == 1024 && allPermissionsGranted(grantResults)) {
            showAd();
        } else if (isPermanentlyDenied()) {
            showPermissionSettingsDialog();
        } else if (hasMissingPermission()) {
            showPermissionSettingsDialog();
        } else {
            goToMain();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 标记当前页面可见
        paused = false;
        // Returning from the settings page restarts the ad step whether or not the permissions
        // were granted.
        if (returnFromSettings) {
            returnFromSettings = false;
            showAd();
        }
        // 先激活广告
        if (splashAd != null) {
            splashAd.resume();
        }
        shimmerLayout.startShimmer();
        // A click sets adShowing. Coming back to this screen after that clears it and makes the
        // jump.
        if (adShowing) {
            adShowing = false;
            goToMain();
        }
        // A jump held while this screen was paused (the 3 s wait, a dismissed ad, a timeout) is
        // made now.
        if (mainPending) {
            goToMain();
        }
        // Covers an ad that finished while the screen was hidden. launched stops it from jumping
        // twice.
        if (adFinished) {
            goToMain();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only an application that extends AdBaseApplication is told the splash has started.
        if(getApplication() instanceof AdBaseApplication){
            ((AdBaseApplication)getApplication()).onSplashStart();
        }
    }
}
