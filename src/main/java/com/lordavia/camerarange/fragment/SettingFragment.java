/*
 * Builds the settings screen. It holds an account header with VIP state, rows that open adjustment
 * and storage dialogs, help, policy pages, store links, an update check, feedback, and a switch
 * for ad personalization consent. onCreateView runs initViews, which also starts the asynchronous
 * consent load. It then binds listeners, creates the dialogs, registers vipReceiver, shows the
 * exit-menu ad unless the user is a VIP, and fills the account header. Every registered row click
 * goes through the single id-based onClick. consentStatus is shared between the consent load
 * callback and the switch listener, and toggles have no effect until it has been loaded.
 * vipReceiver lives from onCreateView to onDestroyView.
 */
package com.lordavia.camerarange.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.lordavia.ad.AdFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.camerarange.HelpActivity;
import com.lordavia.camerarange.MainActivity;
import com.lordavia.camerarange.R;
import com.lordavia.camerarange.view.Dialog_adjust_one;
import com.lordavia.camerarange.view.Dialog_adjust_two;
import com.lordavia.camerarange.view.Dialog_save;
import com.lordavia.common.MyApp;
import com.lordavia.commonapi.NetworkManager;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonui.UIKitConfig;
import com.lordavia.commonui.account.act.LoginActivity;
import com.lordavia.commonui.account.act.UserInfoActivity;
import com.lordavia.commonui.vip.act.BeComeVipActivity;
import com.lordavia.userdatacollection.core.consent.ConsentSettingStatus;
import com.lordavia.userdatacollection.core.impl.ConsentManager;
import com.lordavia.userdatacollection.core.utils.WebViewActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import app.distancemeter.api.DistanceSdk;

import callback.ConsentCallback;

import consent.ConsentHelper;
import api.ConsentService;

import logging.AppLogger;
import util.BroadcastRegistry;

import helper.ActivityHelper;

import image.ImageLoader;

import market.MarketLauncher;

import popup.PopupManager;

import share.DiscountShare;

import support.GdprHelper;

import huawei.services.AppUpdater;

public class SettingFragment extends Fragment implements View.OnClickListener{

    private View rootView;                           //根视图
    private RelativeLayout adjustOneLayout;           //设置视角布局
    private RelativeLayout adjustTwoLayout;
    private Dialog_adjust_one adjustOneDialog;        //设置视角对话框
    private Dialog_adjust_two adjustTwoDialog;        //设置高度对话框
    private Dialog_save saveDialog;                   //设置存储对话框
    private RelativeLayout storageLayout;             //设置存储布局
    private RelativeLayout shareLayout;               //分享应用布局
    private RelativeLayout buyProLayout;              //购买内购布局
    private RelativeLayout getMoreLayout;             //获取Apps
    private RelativeLayout getCouponLayout;           //获取优惠券
    private RelativeLayout giveOpinionLayout;         //提交反馈意见布局
    private RelativeLayout useHelpLayout;             //使用帮助布局
    private RelativeLayout checkUpdateLayout;         //检查更新
    private RelativeLayout userAgreementLayout;       //用户协议
    private RelativeLayout privacyPolicyLayout;       //隐私政策
    private RelativeLayout gdprCancelLayout;          //gdpr取消授权
    private Toolbar toolbar;                         //标题工具条
    private ScrollView scrollView;                   //滚动视图
    /**
     * Created in initDialogs from the host activity.
     */
    private ActivityHelper adjustHelper;               //公共函数封装


    /**
     * Set by the one-argument constructor or by onAttach; used as context for intents, dialogs,
     * consent calls and broadcasts.
     */
    private MainActivity activity; //所在Activity

    public SettingFragment() {
    }

    public SettingFragment(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * A fragment the system recreates comes through the empty constructor, so the host is taken
     * here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    /**
     * Returns early only when a user exists and is a VIP. With no user at all, the ad container is
     * still set up.
     */
    private void showExitAdIfNotVip() {
        if (DistanceSdk.getScoreManager().hasUser()) {
            User2 user2 = DistanceSdk.getScoreManager().getUser();
            if (user2.isVip()) {
                return;
            }
        }
        showAdContainer();
    }

    //初始化对话框
    private void initDialogs() {
        // The three dialogs are created once per view and shown from onClick.
        adjustOneDialog = new Dialog_adjust_one();
        adjustTwoDialog = new Dialog_adjust_two();
        saveDialog = new Dialog_save();
        adjustHelper = new ActivityHelper(activity);
    }

    //点击监听事件
    private void bindClickListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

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
        userAgreementLayout.setOnClickListener(this);
        privacyPolicyLayout.setOnClickListener(this);
        gdprCancelLayout.setOnClickListener(this);
        // Two feedback ids are wired: layout_feedback opens a web page, while rl_feedback opens
        // the feedback intent or popup in onClick.
        rootView.findViewById(R.id.layout_feedback).setOnClickListener(this);

        // These three views are found in initViews, so initViews must run before this method.
        userHead.setOnClickListener(this);
        buyVipLayout.setOnClickListener(this);
        measurementsText.setOnClickListener(this);
        rootView.findViewById(R.id.rl_feedback).setOnClickListener(this);
    }

    private ConstraintLayout userLayout;            //用户信息
    private CircleImageView userHead;                //用户头像
    private ImageView vipBadge;                         //VIP
    private TextView vipDataText;
    private LinearLayout buyVipLayout;
    private TextView userNameText;
    private TextView buyVipText;
    private TextView measurementsText;

    private void initViews() {
        adjustTwoLayout = rootView.findViewById(R.id.layout_adjust_2);
        adjustOneLayout = rootView.findViewById(R.id.layout_adjust_1);
        shareLayout = rootView.findViewById(R.id.layout_share);
        buyProLayout = rootView.findViewById(R.id.layout_buypro);
        getMoreLayout = rootView.findViewById(R.id.layout_getmore);
        getCouponLayout = rootView.findViewById(R.id.layout_getcoupon);
        giveOpinionLayout = rootView.findViewById(R.id.layout_giveopinion);
        toolbar = rootView.findViewById(R.id.toolbar_setting);
        scrollView = rootView.findViewById(R.id.sco_view);
        useHelpLayout = rootView.findViewById(R.id.layout_useshelp);
        checkUpdateLayout = rootView.findViewById(R.id.check_updata);
        userAgreementLayout = rootView.findViewById(R.id.layout_useragreement);
        privacyPolicyLayout = rootView.findViewById(R.id.layout_privacypolicy);
        gdprCancelLayout = rootView.findViewById(R.id.layout_gdpr_cancel);
        // For VIP users the revoke-consent row is made visible only once consent has been given;
        // otherwise it keeps its layout visibility. For everyone else it is always hidden.
        if (MyApp.isVipUser()) {
            if (GdprHelper.Companion.isConsented(activity)) {
                gdprCancelLayout.setVisibility(View.VISIBLE);
            }
        } else {
            gdprCancelLayout.setVisibility(View.GONE);
        }

        // The update check row appears only in builds where ads are enabled.
        if (MyApp.isAdEnabledBuild()){
            checkUpdateLayout.setVisibility(View.VISIBLE);
        }else {
            checkUpdateLayout.setVisibility(View.GONE);
        }

        userHead = rootView.findViewById(R.id.iv_user_head);
        vipBadge = rootView.findViewById(R.id.user_head_vip);
        vipDataText = rootView.findViewById(R.id.tv_vip_data);
        buyVipLayout = rootView.findViewById(R.id.ll_buy_vip);
        userNameText = rootView.findViewById(R.id.tv_user_name);
        buyVipText = rootView.findViewById(R.id.tv_buy_vip);
        userLayout = rootView.findViewById(R.id.cl_user);

        toolbar.setTitle(getResources().getString(R.string.setting));
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.icon_back);

        storageLayout = rootView.findViewById(R.id.layout_storage);

        shareLayout.setVisibility(View.GONE);    //分享
        buyProLayout.setVisibility(View.GONE);        //内购选项
        getCouponLayout.setVisibility(View.GONE);        //优惠券
        // The more-apps row is shown only when the market launcher reports Google Play.
        getMoreLayout.setVisibility(MarketLauncher.getInstance().isGooglePlay() ? View.VISIBLE : View.GONE);

        shareLayout.setVisibility(View.GONE);

        measurementsText = rootView.findViewById(R.id.measurements);
        // VIP users get no account header at all, although refreshUserInfo still fills in its
        // views.
        if (MyApp.isVipUser()) {
            userLayout.setVisibility(View.GONE);
        }
        // Called last so the consent row is found after the rest of the layout; it also starts
        // loadConsentStatus.
        initConsentSwitch();
    }

    private Switch personalizeSwitch;
    private View consentLayout;

    private void initConsentSwitch() {
        //GDPR授权开关
        consentLayout = rootView.findViewById(R.id.rl_consent);
        personalizeSwitch = rootView.findViewById(R.id.switch_personalize);
        personalizeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // While consentStatus is still null (not loaded, or the load failed), a toggle
                // only moves the switch and sends nothing.
                if (consentStatus != null) {
                    // Skips the update when the switch already matches the stored status. Because
                    // setChecked fires this listener, the setChecked calls in the callbacks below
                    // end here instead of sending another update.
                    if (!isChecked && consentStatus.getStatus() == ConsentSettingStatus.Status.NON_PERSONALIZED) {
                        return;
                    } else if (isChecked && consentStatus.getStatus() == ConsentSettingStatus.Status.PERSONALIZED) {
                        return;
                    }
                    // The current stored status is passed, not the switch value; the switch is
                    // then synced to whatever status comes back.
                    ConsentHelper.getInstance().updateStatus(activity, consentStatus, new ConsentCallback() {
                        @Override
                        public void onResult(ConsentSettingStatus consentSettingStatus) {
                            // Stored before setChecked, so the listener triggered by setChecked
                            // sees the new status and returns early.
                            consentStatus = consentSettingStatus;
                            if (consentStatus.getStatus() == ConsentSettingStatus.Status.PERSONALIZED) {
                                personalizeSwitch.setChecked(true);
                            } else {
                                personalizeSwitch.setChecked(false);
                            }
                        }

                        @Override
                        public void onFail(String message) {

                        }
                    });
                }
            }
        });
        loadConsentStatus();
    }

    /**
     * Fills the header for three cases: logged out, logged in without VIP, and logged in with VIP.
     * While logged in, a null user leaves the name and avatar as they were and falls into the
     * non-VIP layout.
     */
    private void refreshUserInfo() {
        User2 user = DistanceSdk.getScoreManager().getUser();


        if (NetworkManager.getUserManager().isLoggedIn()) {

            if (user != null) {
                userNameText.setText(user.getE_name());
                ImageLoader.loadAvatar(user, activity, userHead);
            }

            if (user != null && user.isVip()) {
                vipBadge.setVisibility(View.VISIBLE);
                vipDataText.setVisibility(View.VISIBLE);
                // An expiry value containing "always" is treated as permanent VIP, so there is
                // nothing to renew and the buy row is hidden.
                if (user.getExpired_at() != null && user.getExpired_at().contains("always")) {
                    vipDataText.setText(R.string.vip_always);
                    buyVipLayout.setVisibility(View.GONE);
                } else {
                    String endDate = "";
                    // The date part of "yyyy-MM-ddTHH:mm:ss"; a shorter value is shown whole.
                    if (!TextUtils.isEmpty(user.getExpired_at()))
                        endDate = user.getExpired_at().substring(0, Math.min(10, user.getExpired_at().length()));
                    vipDataText.setText(activity.getString(R.string.user_vip_expire, endDate));
                    buyVipLayout.setVisibility(View.VISIBLE);
                    buyVipText.setText(R.string.Renewal_VIP);

                }
                // A VIP refresh broadcasts a "User_VIP" intent with VIP set to true and hides the
                // ad container.
                Intent intent = new Intent("User_VIP");
                intent.putExtra("VIP", true);
                activity.sendBroadcast(intent);
                // adContainer is null when showAdContainer never ran, as when the user was already
                // VIP at view creation.
                if (adContainer != null) adContainer.setVisibility(View.GONE);

                // measurementsText is hidden in all three branches of this method.
                measurementsText.setVisibility(View.GONE);

            } else {
                vipBadge.setVisibility(View.GONE);
                vipDataText.setVisibility(View.GONE);
                buyVipLayout.setVisibility(View.VISIBLE);
                buyVipText.setText(R.string.buy_VIP);

                measurementsText.setVisibility(View.GONE);
            }
        } else {
            // Logged out: default avatar, a not-logged-in label, and no VIP or buy row.
            userHead.setImageResource(R.drawable.icon_head);
            vipBadge.setVisibility(View.GONE);
            vipDataText.setVisibility(View.GONE);
            userNameText.setText(R.string.setting_UnLogin);
            buyVipLayout.setVisibility(View.GONE);
            measurementsText.setVisibility(View.GONE);
        }

    }


    /**
     * Supplies the user agreement and privacy policy URLs opened from onClick.
     */
    ConsentService policyUrls = new ConsentManager();

    /**
     * Null until loadConsentStatus succeeds, then replaced after each successful update from the
     * switch.
     */
    ConsentSettingStatus consentStatus;

    private void loadConsentStatus() {

        ConsentHelper.getInstance().loadStatus(activity, new ConsentCallback() {
            @Override
            public void onResult(ConsentSettingStatus consentSettingStatus) {

                // When consent is not required, both the switch and its row are hidden.
                if (!consentSettingStatus.isConsentRequired()) {
                    personalizeSwitch.setVisibility(View.GONE);
                    consentLayout.setVisibility(View.GONE);
                } else {
                    personalizeSwitch.setVisibility(View.VISIBLE);
                    consentLayout.setVisibility(View.VISIBLE);
                    if (consentSettingStatus.getStatus() == ConsentSettingStatus.Status.PERSONALIZED) {
                        personalizeSwitch.setChecked(true);
                    } else {
                        personalizeSwitch.setChecked(false);
                    }
                }

                // Assigned only after the setChecked calls above, so the listener they trigger
                // still sees null on this first load and sends no update.
                consentStatus = consentSettingStatus;
            }

            @Override
            public void onFail(String message) {
                // On failure the row is hidden and consentStatus stays null, which leaves the
                // switch inert.
                consentLayout.setVisibility(View.GONE);
            }
        });

    }

    private LinearLayout adContainer;

    private void showAdContainer() {
        // Keeping the container in a field lets refreshUserInfo and vipReceiver hide it later.
        adContainer = rootView.findViewById(R.id.ad_container);
        AdStrategy mAdStrategy = AdManager.getInstance().getStrategy("exit_menu");
        // A missing exit_menu strategy, or one that says not to show, hides the container.
        // Otherwise an ad is built from the strategy and shown inside it.
        if (mAdStrategy == null || !mAdStrategy.isShow()) {
            adContainer.setVisibility(View.GONE);
        } else {
            adContainer.setVisibility(View.VISIBLE);
            AdFactory.create(mAdStrategy).show(adContainer);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. The three dialogs are shown on the host activity's support
        // fragment manager, each under its own tag.
        if (view.getId() == R.id.layout_adjust_1) {    //单击设置视角
            adjustOneDialog.show(getActivity().getSupportFragmentManager(), "adjust_1");
        } else if (view.getId() == R.id.layout_adjust_2) {    //单击设置高度
            adjustTwoDialog.show(getActivity().getSupportFragmentManager(), "adjust_2");
        } else if (view.getId() == R.id.layout_storage) {    //单击设置存储
            saveDialog.show(getActivity().getSupportFragmentManager(), "storage");
        } else if (view.getId() == R.id.layout_share) {
        } else if (view.getId() == R.id.layout_buypro) {
            MarketLauncher.getInstance().openProVersion(activity, "");
        } else if (view.getId() == R.id.layout_getmore) {
            // VIP users open the developer store with an empty name; others get a fixed developer
            // name.
            if (MyApp.isVipUser()) {
                MarketLauncher.getInstance().openDeveloperStore(activity, "");
            } else {
                MarketLauncher.getInstance().openDeveloperStore(activity, "Example Studio");
            }

        } else if (view.getId() == R.id.layout_getcoupon) {

        } else if (view.getId() == R.id.layout_giveopinion) {
            DiscountShare.show(activity);

        } else if (view.getId() == R.id.layout_useshelp) {
            startActivity(new Intent(activity, HelpActivity.class));

        } else if (view.getId() == R.id.layout_useragreement) {
            WebViewActivity.start(activity, policyUrls.getUserAgreementUrl(activity));
        } else if (view.getId() == R.id.layout_privacypolicy) {
            WebViewActivity.start(activity, policyUrls.getPrivacyPolicyUrl(activity));
        } else if (view.getId() == R.id.layout_feedback) {
            WebViewActivity.start(activity, "");
        } else if (view.getId() == R.id.iv_user_head) {
            // Tapping the avatar opens the profile when logged in, or the login screen otherwise.
            if (NetworkManager.getUserManager().isLoggedIn())
                startActivity(new Intent(activity, UserInfoActivity.class));
            else
                startActivity(new Intent(activity, LoginActivity.class));
        } else if (view.getId() == R.id.ll_buy_vip) {
            // Buying VIP requires login first, so logged-out users are sent to the login screen.
            if (NetworkManager.getUserManager().isLoggedIn()) {
                startActivity(new Intent(activity, BeComeVipActivity.class));
            } else {
                startActivity(new Intent(activity, LoginActivity.class));
            }
        } else if (view.getId() == R.id.check_updata) {
            AppUpdater.checkUpdate(activity, true);
        } else if (view.getId() == R.id.rl_feedback) {
            // VIP users get the feedback intent from UIKitConfig; others get the feedback popup.
            if (MyApp.isVipUser()) {
                activity.startActivity(UIKitConfig.getInstance().getFeedbackIntent());
            } else {
                PopupManager.getInstance().getFeedbackPopup().show();
            }
        } else if (view.getId() == R.id.layout_gdpr_cancel) {
            // The row that triggers this is visible only to VIP users who have consented.
            GdprHelper.Companion.revokeConsent(activity);
        }

    }

    BroadcastReceiver vipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On a user update, a VIP only has the ad hidden and the header is not refreshed here.
            // A non-VIP gets a full header refresh.
            if (intent.getAction().equals(BroadcastRegistry.ACTION_USER_UPDATE)) {
                if (MyApp.isVipUser()) {
                    if (adContainer != null)
                        adContainer.setVisibility(View.GONE);
                } else {
                    AppLogger.log("");
                    refreshUserInfo();
                }

            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so layout parameters from the XML root are not applied.
        rootView = inflater.inflate(R.layout.fragment_setting, null);

        // Order matters: initViews finds the views that bindClickListeners and refreshUserInfo
        // use, and initDialogs must run before any row can be tapped.
        initViews();
        bindClickListeners();
        initDialogs();

        // Registered per view creation and removed in onDestroyView, so the receiver lives with
        // the view, not the fragment.
        BroadcastRegistry.register(vipReceiver);

        // The ad decision is made once per view; later VIP changes can only hide the container.
        showExitAdIfNotVip();

        refreshUserInfo();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BroadcastRegistry.unregister(vipReceiver);
    }

}
