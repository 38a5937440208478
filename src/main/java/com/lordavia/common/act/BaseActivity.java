/*
 * Base class for the app's screens, covering three features. It loads interstitial ads, using the
 * "interstitial_cmcc" placement for logged-in users with a mobile number, which falls back to the
 * plain "interstitial" placement when it fails. It keeps a counter in SharedPreferences that
 * decides when to show the rate prompt on return to the foreground. It also shows or hides the ad
 * menu item and can fit it with a float ad. The static prefs field is set in onCreate, so
 * checkCommentPrompt and onCreateOptionsMenu depend on onCreate having run first.
 */
package com.lordavia.common.act;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ads.AdEntity;
import ads.InterstitialAd;
import app.distancemeter.api.DistanceSdk;
import com.lordavia.ad.AdBanner;
import com.lordavia.ad.AdFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.camerarange.R;
import com.lordavia.common.MyApp;
import com.lordavia.common.widget.LoginOrNoAdDialog;
import com.lordavia.core.component.AdBaseActivity;
import ui.graphics.DisplayUtils;
import logging.AppLogger;
import common.DiscountStats;

public class BaseActivity extends AdBaseActivity {
    /**
     * Counter threshold: once the stored count reaches this value, checkCommentPrompt shows the
     * prompt.
     */
    public static int noCommentLimit = 3;
    public static SharedPreferences prefs;
    /**
     * Delay in milliseconds before the posted rate prompt runs.
     */
    public final int delayMillis = 1000;
    public boolean destroyed = false;
    /**
     * Set true in onCreate and cleared in onResume when the app returns to the foreground.
     */
    public boolean firstResume = true;
    public boolean skipComment;
    /**
     * When an ad loads, this listener gives it a backup ad built from the same "interstitial"
     * strategy. Closing the ad may show LoginOrNoAdDialog, and errors are only logged.
     */
    public AdBanner.AdControllerCallback interstitialListener = new AdBanner.AdControllerCallback() {
        @Override
        public void onAdLoaded(AdEntity entity) {
            AppLogger.log("");
            ((InterstitialAd) entity).setBackupAd(AdFactory.create(AdManager.getInstance().getStrategy("interstitial")));
            entity.setListener(new InterstitialAd.Listener() {
                @Override
                public void onShow() {

                }

                @Override
                public void onClose() {
                    AppLogger.log("");
                    new LoginOrNoAdDialog(BaseActivity.this).showIfNeeded(getSupportFragmentManager());
                }

                @Override
                public void onError(String message) {
                    AppLogger.log("" + message);
                }

                @Override
                public void onClick() {

                }
            });
        }

        @Override
        public void onAdFailed() {
            AppLogger.log("");
        }
    };
    /**
     * Works like interstitialListener, but a failed load or a show error loads the plain
     * "interstitial" placement with interstitialListener instead.
     */
    public AdBanner.AdControllerCallback cmccInterstitialListener = new AdBanner.AdControllerCallback() {
        @Override
        public void onAdLoaded(AdEntity entity) {
            AppLogger.log("");
            ((InterstitialAd) entity).setBackupAd(AdFactory.create(AdManager.getInstance().getStrategy("interstitial")));
            entity.setListener(new InterstitialAd.Listener() {
                @Override
                public void onShow() {

                }

                @Override
                public void onClose() {
                    AppLogger.log("");
                    new LoginOrNoAdDialog(BaseActivity.this).showIfNeeded(getSupportFragmentManager());
                }

                @Override
                public void onError(String message) {
                    AppLogger.log("" + message + "");
                    // 失败时改用普通插屏广告
                    AdManager.getInstance().loadAd(BaseActivity.this, "interstitial", interstitialListener);
                }

                @Override
                public void onClick() {

                }
            });
        }

        @Override
        public void onAdFailed() {
            AppLogger.log("");
            AdManager.getInstance().loadAd(BaseActivity.this, "interstitial", interstitialListener);
        }
    };
    public boolean commented = false;
    public int pendingAdId = -1;

    /**
     * Static entry used by the delayed Runnable in checkCommentPrompt.
     */
    public static void runCommentPrompt(BaseActivity screen, Activity activity) {
        screen.showCommentDialog(activity);
    }

    @Override
    public void showInterstitialAd() {
        // VIP users get no interstitial, and the DiscountStats call below is skipped for them as
        // well.
        if (DistanceSdk.getScoreManager().isVip()) return;
        // Logged-in users with a non-empty mobile number get the cmcc placement; everyone else
        // gets the plain one.
        if (DistanceSdk.getScoreManager().isLoggedIn() && !TextUtils.isEmpty(DistanceSdk.getScoreManager().getUserInfo().getMobile())) {
            AdManager.getInstance().loadAd(this, "interstitial_cmcc", cmccInterstitialListener);
        } else {
            AdManager.getInstance().loadAd(this, "interstitial", interstitialListener);
        }
        DiscountStats.getInstance().setEnabled(false);
    }

    /**
     * 显示评论提示
     */
    public final void checkCommentPrompt() {
        if (skipComment) return;

        // Nothing happens if the user has already commented, either by the stored flag or by the
        // commented field.
        if (prefs.getBoolean("KEY_IS_COMMENTED", false)) {
        } else {
            if (this.isCommented()) {
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                // Trace with a limit of 3: the missing key reads as 2, which is below 3, so 3 is
                // stored. The next call reads 3, resets the count to 1 and posts the prompt. After
                // that the prompt comes on every third call.
                int noCommentCount = prefs.getInt("KEY_REMAIN_NO_COMMENT_COUNT", noCommentLimit - 1);
                if (noCommentCount >= noCommentLimit) {
                    editor.putInt("KEY_REMAIN_NO_COMMENT_COUNT", 1).apply();

                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable commentPrompt = new Runnable() {
                        @Override
                        public void run() {
                            runCommentPrompt(BaseActivity.this, BaseActivity.this);
                        }
                    };
                    // Posted to the main looper so the prompt opens one second after the call, not
                    // inside it.
                    mainHandler.postDelayed(commentPrompt, delayMillis);
                } else {
                    editor.putInt("KEY_REMAIN_NO_COMMENT_COUNT", noCommentCount + 1).apply();
                }
            }
        }
    }

    public final boolean isCommented() {
        return this.commented;
    }

    /**
     * Shows the rate dialog on this screen.
     */
    public final void showCommentDialog(Activity activity) {
        // The comment prompt is the rate popup that AdBaseActivity shows.
        showRateDialog();
    }

    public final void addFloatButton(MenuItem menuAd) {
        // 添加浮窗广告
        AdStrategy floatStrategy = AdManager.getInstance().getStrategy("float_button");
        // The strategy must exist and report isShow before any view is built.
        if (floatStrategy != null && floatStrategy.isShow()) {
            RelativeLayout floatLayout = new RelativeLayout(this);
            // Builds a 50×40 dp container with 5 dp of padding on each side, sets it as the menu
            // item's action view, and draws the float ad into it.
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    DisplayUtils.dpToPx(this, 50.0F), DisplayUtils.dpToPx(this, 40.0F));
            floatLayout.setPadding(DisplayUtils.dpToPx(this, 5.0F), 0, DisplayUtils.dpToPx(this, 5.0F), 0);
            floatLayout.setLayoutParams(params);
            menuAd.setActionView(floatLayout);
            AdFactory.create(floatStrategy).show(floatLayout);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstResume = true;
        // Static and reassigned by each activity created; every one opens the same "PRE_DEFAULT"
        // file, so they all see the same data.
        BaseActivity.prefs = this.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        MenuItem menu_ad = menu.findItem(R.id.action_ad);
        if (menu_ad != null) {
            // -1 means no expiry is stored. A stored expiry that is still in the future hides the
            // item, and it shows again on the first menu build after that time passes.
            long _time = prefs.getLong("KEY_NO_AD_EXPIRE", -1L);
            if (this.prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false) // 用户购买了"免广"
                    || (_time != -1L && System.currentTimeMillis() < _time)  // 免广告尚未过期
            ) {
                menu_ad.setVisible(false);
            } else {
                if (MyApp.isVipUser()) {
                    menu_ad.setVisible(true);
                } else {
                    menu_ad.setVisible(true);
                    // addFloatButton checks the strategy again and also requires isShow.
                    if (AdManager.getInstance().getStrategy("float_button") != null) addFloatButton(menu_ad);
                }
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Taps on the ad item are consumed with no action. Home finishes the activity and then
        // still falls through to super.
        if (item.getItemId() == R.id.action_ad) {
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 每次切换到前台时检测是否显示评论
        if (((MyApp) getApplication()).isInBackground()) {
            this.checkCommentPrompt();

            // Because isVipUser and isTestMode are both false, this condition is true on every
            // foreground return.
            if (firstResume || !MyApp.isVipUser() && !MyApp.isTestMode()) {
                firstResume = false;
            }

            ((MyApp) getApplication()).enterForeground();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
