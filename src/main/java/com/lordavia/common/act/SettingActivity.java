/*
 * Runs the settings screen: it builds the option rows, shows the signed-in user's name, avatar and
 * VIP state, shows an "exit_menu" ad only to users who are not VIP, and drives a personalized-ads
 * consent switch through asynchronous ConsentHelper callbacks. onCreate fixes the order: it
 * registers the user-refresh receiver, finds the views, attaches listeners, creates the dialogs,
 * loads the ad, then fills in the user info. The views and the consent switch read and write the
 * shared fields consentStatus and adContainer. consentStatus stays null until the first consent
 * load answers, and adContainer stays null unless an ad load ran. A user-refresh broadcast re-runs
 * refreshUserInfo until onDestroy unregisters the receiver.
 */
package com.lordavia.common.act;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lordavia.ad.AdFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.camerarange.HelpActivity;
import com.lordavia.camerarange.R;
import com.lordavia.camerarange.view.Dialog_adjust_one;
import com.lordavia.camerarange.view.Dialog_adjust_two;
import com.lordavia.camerarange.view.Dialog_save;
import com.lordavia.common.MyApp;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.NetworkManager;
import com.lordavia.commonui.account.act.LoginActivity;
import com.lordavia.commonui.account.act.UserInfoActivity;
import com.lordavia.commonui.vip.act.BeComeVipActivity;
import com.lordavia.userdatacollection.core.consent.ConsentSettingStatus;
import com.lordavia.userdatacollection.core.impl.ConsentManager;
import com.lordavia.userdatacollection.core.utils.WebViewActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import callback.ConsentCallback;
import consent.ConsentHelper;
import api.ConsentService;
import helper.ActivityHelper;
import util.BroadcastRegistry;
import logging.AppLogger;
import market.MarketLauncher;
import share.DiscountShare;
import app.distancemeter.api.DistanceSdk;
import huawei.services.AppUpdater;
import promo.DiscountManager;
import image.ImageLoader;

/**
 * Implements View.OnClickListener so that one onClick method handles every settings row, telling
 * them apart by view id.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    public Toolbar toolbar;
    public RelativeLayout adjustTwoLayout, adjustOneLayout, storageLayout, shareLayout, buyProLayout, getMoreLayout, getCouponLayout, giveOpinionLayout, useHelpLayout, checkUpdateLayout;
    public Dialog_adjust_one adjustOneDialog;
    public Dialog_adjust_two adjustTwoDialog;
    public Dialog_save saveDialog;
    public ScrollView scrollView;
    public TextView userNameText, buyVipText, vipDataText, measurementsText;
    public CircleImageView userHeadView;
    public ImageView userVipIcon;
    public ActivityHelper helper;
    public LinearLayout buyVipLayout;
    /**
     * Supplies the user-agreement and privacy-policy URLs that onClick opens in WebViewActivity.
     */
    public ConsentService policyUrls = new ConsentManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // Laying out fullscreen and stable, with the transparent color set next, lets the content
        // draw behind the status bar.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_setting);
        // Paired with the unregister call in onDestroy, so the receiver lives only as long as this
        // activity.
        BroadcastRegistry.register(userRefreshReceiver);
        // initViews has to run first, because initListeners and the later steps use the view
        // fields it assigns.
        initViews();
        initListeners();
        initDialogs();
        // Runs before refreshUserInfo, which hides adContainer for VIP users only when this step
        // assigned it.
        loadAdIfNeeded();
        refreshUserInfo();
    }

    /**
     * Loads the ad when no user exists or the user is not VIP. For a VIP user nothing loads and
     * adContainer stays null.
     */
    public final void loadAdIfNeeded() {
        if (DistanceSdk.getScoreManager().hasUser()) {
            if (!DistanceSdk.getScoreManager().getUser().isVip()) {
                loadExitMenuAd();
            }
        } else {
            loadExitMenuAd();
        }
    }

    /**
     * Each dialog is created once here and shown again on every matching click in onClick, under
     * its own fragment tag.
     */
    public final void initDialogs() {
        adjustOneDialog = new Dialog_adjust_one();
        adjustTwoDialog = new Dialog_adjust_two();
        saveDialog = new Dialog_save();
        helper = new ActivityHelper(this);
    }

    private void initListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // menuItemListener is a field initializer, so it already exists when this runs.
        toolbar.setOnMenuItemClickListener(menuItemListener);
        adjustOneLayout.setOnClickListener(this);
        adjustTwoLayout.setOnClickListener(this);
        storageLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        buyProLayout.setOnClickListener(this);
        getMoreLayout.setOnClickListener(this);
        getCouponLayout.setOnClickListener(this);
        giveOpinionLayout.setOnClickListener(this);
        useHelpLayout.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
        // The two feedback rows are looked up here directly instead of being stored in fields.
        findViewById(R.id.layout_feedback).setOnClickListener(this);
        userHeadView.setOnClickListener(this);
        buyVipLayout.setOnClickListener(this);
        measurementsText.setOnClickListener(this);
        findViewById(R.id.rl_feedback).setOnClickListener(this);
    }

    public final void showMeasurements() {
        // The count lives in private preferences under the key "number" and reads as 0 when it was
        // never written.
        SharedPreferences sharedPreferences = getSharedPreferences("measurements_number", Context.MODE_PRIVATE);
        sharedPreferences.edit();
        int num = sharedPreferences.getInt("number", 0);
        // The count is formatted into R.string.measurements. A fresh install, for example, passes
        // 0.
        measurementsText.setText(getString(R.string.measurements, num));
    }

    private void initViews() {
        adjustTwoLayout = findViewById(R.id.layout_adjust_2);
        adjustOneLayout = findViewById(R.id.layout_adjust_1);
        shareLayout = findViewById(R.id.layout_share);
        buyProLayout = findViewById(R.id.layout_buypro);
        getMoreLayout = findViewById(R.id.layout_getmore);
        getCouponLayout = findViewById(R.id.layout_getcoupon);
        giveOpinionLayout = findViewById(R.id.layout_giveopinion);
        toolbar = findViewById(R.id.toolbar_setting);
        scrollView = findViewById(R.id.sco_view);
        useHelpLayout = findViewById(R.id.layout_useshelp);
        checkUpdateLayout = findViewById(R.id.check_updata);
        // The check-update row is visible only when MyApp reports an ad-enabled build.
        if (MyApp.isAdEnabledBuild()) {
            checkUpdateLayout.setVisibility(View.VISIBLE);
        } else {
            checkUpdateLayout.setVisibility(View.GONE);
        }
        userHeadView = findViewById(R.id.iv_user_head);
        userVipIcon = findViewById(R.id.user_head_vip);
        vipDataText = findViewById(R.id.tv_vip_data);
        buyVipLayout = findViewById(R.id.ll_buy_vip);
        userNameText = findViewById(R.id.tv_user_name);
        buyVipText = findViewById(R.id.tv_buy_vip);
        toolbar.setTitle(getResources().getString(R.string.setting));
        toolbar.setTitleTextColor(Color.WHITE);
        // Once the toolbar is the support action bar, it hosts the menu built in
        // onCreateOptionsMenu.
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_back);
        storageLayout = findViewById(R.id.layout_storage);
        shareLayout.setVisibility(View.GONE);
        buyProLayout.setVisibility(View.GONE);
        getCouponLayout.setVisibility(View.GONE);
        // The more-apps row is shown only when MarketLauncher reports Google Play. The share, pro
        // and coupon rows are always hidden.
        getMoreLayout.setVisibility(MarketLauncher.getInstance().isGooglePlay() ? View.VISIBLE : View.GONE);
        shareLayout.setVisibility(View.GONE);
        measurementsText = findViewById(R.id.measurements);
        // measurementsText must be assigned on the line above, because showMeasurements writes to
        // it.
        showMeasurements();
        initConsentSwitch();
    }

    // 初次启动时调用一次
    public final void initConsentSwitch() {
        consentLayout = findViewById(R.id.rl_consent);
        personalizeSwitch = findViewById(R.id.switch_personalize);
        // Ignores every toggle while consentStatus is null, that is, before a consent load has
        // answered. It also returns early when the switch already matches the stored status.
        // Because of that, the setChecked calls made from the callbacks, which match the new
        // status, do not start a second update.
        personalizeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (consentStatus != null) {
                    if (!isChecked && consentStatus.getStatus() == ConsentSettingStatus.Status.NON_PERSONALIZED) { // 未开启时操作关闭
                        return;
                    } else if (isChecked && consentStatus.getStatus() == ConsentSettingStatus.Status.PERSONALIZED) { // 已开启时操作开启
                        return;
                    } else {
                        // updateStatus receives the stored status rather than isChecked, and the
                        // switch is then set from the returned status. onFail is empty, so after a
                        // failure the switch keeps the position the user gave it.
                        ConsentHelper.getInstance().updateStatus(SettingActivity.this, consentStatus, new ConsentCallback() {
                            @Override
                            public void onResult(ConsentSettingStatus status) {
                                consentStatus = status;
                                if (consentStatus.getStatus() == ConsentSettingStatus.Status.PERSONALIZED) {
                                    personalizeSwitch.setChecked(true);
                                } else {
                                    personalizeSwitch.setChecked(false);
                                }
                            }

                            @Override
                            public void onFail(String msg) {

                            }
                        });
                    }
                }
            }
        });
        updateConsentSwitch();
    }

    /**
     * Shows one of three states. Logged out shows a default avatar and no VIP rows. Logged in
     * without VIP shows a buy-VIP row. Logged in with VIP shows the expiry and hides the ad and
     * the counter. Login state comes from NetworkManager and the user object from DistanceSdk, so
     * a logged-in session with a null user gets the non-VIP layout and keeps its old name and
     * avatar.
     */
    public final void refreshUserInfo() {
        User2 user = DistanceSdk.getScoreManager().getUser();
        if (NetworkManager.getUserManager().isLoggedIn()) {
            if (user != null) {
                userNameText.setText(user.getE_name());
                ImageLoader.loadAvatar(user, this, userHeadView);
            }
            if (user != null && user.isVip()) {
                userVipIcon.setVisibility(View.VISIBLE);
                vipDataText.setVisibility(View.VISIBLE);
                String endDate;
                // An expiry value containing "always" counts as a permanent VIP, so the renew row
                // is hidden.
                if (user.getExpired_at() != null && user.getExpired_at().contains("always")) {
                    vipDataText.setText(R.string.vip_always);
                    buyVipLayout.setVisibility(View.GONE);
                } else {
                    // The date part of "yyyy-MM-ddTHH:mm:ss"; a shorter value is shown whole.
                    if (!TextUtils.isEmpty(user.getExpired_at())) {
                        // A 19-character value keeps characters 0 to 9. A 7-character value gets
                        // min(10, 7) = 7 and keeps all of them.
                        endDate = user.getExpired_at().substring(0, Math.min(10, user.getExpired_at().length()));
                    } else {
                        // A null or empty expiry is formatted as an empty date.
                        endDate = "";
                    }
                    vipDataText.setText(getString(R.string.user_vip_expire, endDate));
                    buyVipLayout.setVisibility(View.VISIBLE);
                    buyVipText.setText(R.string.Renewal_VIP);
                }
                // Sent on every refresh that finds a VIP user, with the extra VIP set to true.
                Intent intent = new Intent("User_VIP");
                intent.putExtra("VIP", true);
                sendBroadcast(intent);
                // adContainer is null when loadAdIfNeeded skipped the ad, which happens when the
                // user was already VIP at creation.
                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                }
                measurementsText.setVisibility(View.GONE);
            } else {
                userVipIcon.setVisibility(View.GONE);
                vipDataText.setVisibility(View.GONE);
                buyVipLayout.setVisibility(View.VISIBLE);
                buyVipText.setText(R.string.buy_VIP);
                measurementsText.setVisibility(View.VISIBLE);
            }
        } else {
            // Logging out resets the avatar to the bundled default, because no user image applies.
            userHeadView.setImageResource(R.drawable.icon_head);
            userVipIcon.setVisibility(View.GONE);
            vipDataText.setVisibility(View.GONE);
            userNameText.setText(R.string.setting_UnLogin);
            buyVipLayout.setVisibility(View.GONE);
            measurementsText.setVisibility(View.VISIBLE);
        }
    }

    // 更新开关控件的状态
    public final void updateConsentSwitch() {
        // loadStatus answers through the callback. When consent is not required, both the switch
        // and its row are hidden.
        ConsentHelper.getInstance().loadStatus(this, new ConsentCallback() {
            @Override
            public void onResult(ConsentSettingStatus status) {
                if (!status.isConsentRequired()) {
                    personalizeSwitch.setVisibility(View.GONE);
                    consentLayout.setVisibility(View.GONE);
                } else {
                    personalizeSwitch.setVisibility(View.VISIBLE);
                    consentLayout.setVisibility(View.VISIBLE);
                    if (status.getStatus() == ConsentSettingStatus.Status.PERSONALIZED) {
                        personalizeSwitch.setChecked(true);
                    } else {
                        personalizeSwitch.setChecked(false);
                    }
                }
                // Stored only after setChecked, so on the first load the switch listener still
                // sees a null status and ignores that change.
                consentStatus = status;
            }

            @Override
            public void onFail(String msg) {
                // After a failure the row is hidden and consentStatus stays null, so the switch
                // listener ignores any changes.
                consentLayout.setVisibility(View.GONE);
            }
        });
    }

    public View consentLayout;
    /**
     * Written by the load callback and by the update callback, and read by the switch listener to
     * skip toggles that change nothing.
     */
    public ConsentSettingStatus consentStatus;
    public LinearLayout adContainer;
    public Switch personalizeSwitch;

    /**
     * Uses the "exit_menu" strategy. A missing strategy, or one whose isShow is false, hides the
     * container instead of showing an ad.
     */
    public final void loadExitMenuAd() {
        adContainer = findViewById(R.id.ad_container);
        AdStrategy adStrategy = AdManager.getInstance().getStrategy("exit_menu");
        if (adStrategy != null && adStrategy.isShow()) {
            adContainer.setVisibility(View.VISIBLE);
            AdFactory.create(adStrategy).show(adContainer);
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each row id matched here opens its own dialog, activity, store page or web page. An id
        // not matched here does nothing.
        if (v.getId() == R.id.layout_adjust_1) {
            adjustOneDialog.show(getSupportFragmentManager(), "adjust_1");
        } else if (v.getId() == R.id.layout_adjust_2) {
            adjustTwoDialog.show(getSupportFragmentManager(), "adjust_2");
        } else if (v.getId() == R.id.layout_storage) {
            saveDialog.show(getSupportFragmentManager(), "storage");
        } else if (v.getId() == R.id.layout_share) {

        } else if (v.getId() == R.id.layout_buypro) {
            MarketLauncher.getInstance().openProVersion(this, "");
        } else if (v.getId() == R.id.layout_getmore) {
            // VIP users open the developer store with an empty name, and other users with a fixed
            // name.
            if (MyApp.isVipUser()) {
                MarketLauncher.getInstance().openDeveloperStore(this, "");
            } else {
                MarketLauncher.getInstance().openDeveloperStore(this, "Sample Studio");
            }
        } else if (v.getId() == R.id.layout_getcoupon) {

        } else if (v.getId() == R.id.layout_giveopinion) {
            DiscountShare.giveOpinion(this);
        } else if (v.getId() == R.id.layout_useshelp) {
            Intent intent = new Intent(this, HelpActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.layout_useragreement) {
             WebViewActivity.start(this, policyUrls.getUserAgreementUrl(this));
        } else if (v.getId() == R.id.layout_privacypolicy) {
            WebViewActivity.start(this, policyUrls.getPrivacyPolicyUrl(this));
        } else if (v.getId() == R.id.layout_feedback) {
            WebViewActivity.start(this, "");
        } else if (v.getId() == R.id.iv_user_head) {
            // Logged-in users go to their profile. Anyone else is sent to LoginActivity first.
            if (NetworkManager.getUserManager().isLoggedIn()) {
                Intent intent = new Intent(this, UserInfoActivity.class);
                startActivity(intent);
            } else {
                Intent intentLogin = new Intent(this, LoginActivity.class);
                startActivity(intentLogin);
            }
        } else if (v.getId() == R.id.ll_buy_vip) {
            // Buying VIP also needs a login, so users who are not logged in are sent to
            // LoginActivity instead.
            if (NetworkManager.getUserManager().isLoggedIn()) {
                Intent intentBuyVip = new Intent(this, BeComeVipActivity.class);
                startActivity(intentBuyVip);
            } else {
                Intent intentBuyVip = new Intent(this, LoginActivity.class);
                startActivity(intentBuyVip);
            }
        } else if (v.getId() == R.id.check_updata) {
            AppUpdater.checkUpdate(this, true);
        } else if (v.getId() == R.id.rl_feedback) {
            DiscountManager.showFeedbackPopup(this);
        }
    }

    /**
     * Returns false for every item, reporting the click as not consumed.
     */
    public Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            if (item.getItemId() == R.id.action_ad) {
                // The action_ad item loads an "interstitial" ad with a null third argument.
                AdManager.getInstance().loadAd(SettingActivity.this, "interstitial", null);
            } else if (item.getItemId() == R.id.action_movie) {
                openMovie();
            }
            return false;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (MarketLauncher.getInstance().isGooglePlay()) {
            // Free Google Play builds get menu_main, paid Google Play builds get menu_main_pro,
            // and other stores get menu_main_mi.
            if (MarketLauncher.getInstance().isFree()) {
                getMenuInflater().inflate(R.menu.menu_main, menu);
            } else {
                getMenuInflater().inflate(R.menu.menu_main_pro, menu);
            }
        } else {
            getMenuInflater().inflate(R.menu.menu_main_mi, menu);
        }
        // The result of findItem is used without a null check, so each of the three menus has to
        // contain action_setting. The item is hidden because this screen is already the settings
        // screen.
        menu.findItem(R.id.action_setting).setVisible(false);
        return true;
    }

    /**
     * Starts the primary intent and falls back to the second intent only when no activity can
     * handle the first one.
     */
    private void openMovie() {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(""));
        final Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(""));

        try {
            startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            startActivity(fallbackIntent);
        }
    }

    @Override
    public void onResume() {
        // Adds nothing beyond the superclass. onStart below does the same.
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, the reverse of the registration done in onCreate.
        BroadcastRegistry.unregister(userRefreshReceiver);
        super.onDestroy();
    }

    public BroadcastReceiver userRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_USER_REFRESH triggers a refresh of the user section. Any other action is
            // ignored.
            if (intent.getAction().equals(BroadcastRegistry.ACTION_USER_REFRESH)) {
                AppLogger.log("");
                refreshUserInfo();
            }
        }
    };
}
