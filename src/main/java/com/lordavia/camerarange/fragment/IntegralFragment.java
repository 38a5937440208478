/*
 * Runs the points screen: it shows the balance and daily task counters, and sends each tap to
 * sign-in, sharing, a rewarded ad, a credit-card web page or a points exchange. Most paths end by
 * reading the balance cached in ScoreManager, either directly through updateScoreViews or after
 * refreshScore has queried it again, so the views show whatever the last server answer stored
 * there. The credit-card path has two steps: the click stores orderId and opens a web page under
 * request code 160, then onActivityResult polls the card status up to three times, two seconds
 * apart. progressDialog is one LoadingDialog that whichever path needs it first creates and the
 * others reuse, while dialogCanceled and pollCount carry state between asynchronous callbacks.
 */
package com.lordavia.camerarange.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lordavia.ad.AdBanner;
import com.lordavia.ad.AdFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.camerarange.IntegralHistoryActivity;
import com.lordavia.camerarange.MainActivity;
import com.lordavia.camerarange.R;
import com.lordavia.camerarange.ScoreRuleActivity;
import com.lordavia.camerarange.net.entity.ZhongXinCardH5Result;
import com.lordavia.camerarange.net.entity.ZhongXinCardStatusResult;
import com.lordavia.common.MyApp;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.ScoreAll;
import com.lordavia.commonapi.entiy.ScoreRule;
import com.lordavia.commonui.LordaviaWebViewActivity;
import com.lordavia.commonui.vip.act.BeComeVipActivity;

import app.distancemeter.api.DistanceSdk;

import promo.DiscountManager;

import dialog.LoadingDialog;

import ads.AdEntity;
import ads.RewardAd;

import core.RewardHelper;
import core.ScoreManager;

import share.DiscountShare;

import vip.VipChecker;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 积分兑换的那个界面
 */
public class IntegralFragment extends Fragment implements View.OnClickListener {
    //积分相关的View

    public TextView ruleText;//规则
    /**
     * updateScoreViews sets this button's text and enabled state from the sign-in used and num
     * counters.
     */
    public TextView signInButton;//签到
    //分享App
    public TextView shareAppText,//获取积分
            shareHistoryText,
            adText;//观看广告获取积分
    //积分个数
    public TextView shareAppCountText;
    /**
     * Like adCountText below, it shows a "used/num" pair that updateScoreViews writes from the
     * cached ScoreAll.
     */
    public TextView shareHistoryCountText;
    public TextView adCountText;
    //我的积分
    public TextView scoreText,
            dayText;//今日签到多少了
    //积分使用
    public TextView arUseText, //AR积分兑换
            gangjinUseText,//AI钢筋识别
            pictureUseText, //图片校准
            qianziUseText,//AI签字积分
            distanceUseText,//测距积分
            heightUseText;//测高积分
    //合并布局
    public LinearLayout shareAppLayout;
    /**
     * Hidden when the account is logged in and VIP, or when VipChecker reports VIP;
     * updateBuyVipVisibility can show it again.
     */
    public LinearLayout buyVipLayout;
    /**
     * Hidden in initViews when DiscountManager reports that a credit card cannot be applied for.
     */
    public LinearLayout creditCardLayout;
    public TextView becomeVipText;
    /**
     * Inflated once and kept, so later onCreateView calls reuse the same view tree instead of
     * inflating a new one.
     */
    public View rootView;
    /**
     * Set by the one-argument constructor or by onAttach; it is used for switchTab, isFinishing
     * and the VIP checks.
     */
    public MainActivity mainActivity;
    /**
     * One loading dialog shared by sign-in, the rewarded ad and both credit-card steps; each path
     * creates it only if it is still null.
     */
    public LoadingDialog progressDialog;//Dialog

    public int fragmentRequestCode = 47;

    //embedded credit card progress
    public String orderId;
    /**
     * Number of card status queries in the current round; onActivityResult resets it to zero.
     */
    public int pollCount;
    /**
     * Set to true by the ad loading dialog's cancel listener and read in onAdReady, so an ad that
     * loads after the user backed out is not shown.
     */
    public boolean dialogCanceled;

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public IntegralFragment() {
    }

    /**
     * The host passed here is replaced in onAttach by whatever context the fragment is attached
     * to.
     */
    public IntegralFragment(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * A fragment the system recreates comes through the empty constructor, so the host is taken
     * here.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than MainActivity.
        mainActivity = (MainActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show and hide transactions do not run onCreateView again, so the balance is queried each
        // time the fragment becomes visible.
        if (!hidden) {
            refreshScore();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews still runs on every call, so listeners and rule texts are bound again even
        // when the view tree is reused.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_integral, container, false);
        }
        //加载布局文件
        initViews();
        // 刷新积分
        refreshScore();
        return rootView;
    }

    /**
     * 刷新积分
     */
    public void refreshScore() {
        // When not logged in, nothing is queried and the views keep whatever updateScoreViews last
        // drew from the cache.
        if (DistanceSdk.getScoreManager().isLoggedIn()) {
            ScoreManager.getInstance().queryScore().subscribe(new Observer<ResponseResult>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(ResponseResult result) {
                    // The result body is not read here; updateScoreViews reads
                    // ScoreManager.getScoreAll(), so a new balance appears only if queryScore
                    // stored it there.
                    handleScore(result);
                }

                private void handleScore(ResponseResult result) {
                    if (result.getCode() == 0) {
                        // Skips view updates while the host activity is closing.
                        if (!mainActivity.isFinishing()) {
                            updateScoreViews();
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Toast.makeText(getActivity(), com.lordavia.commonui.R.string.request_network_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete() {
                }
            });
        }
    }

    /**
     * 加载View界面
     */
    private void initViews() {
        // The history entry is looked up only to attach the click listener; no field keeps it.
        rootView.findViewById(R.id.score_history).setOnClickListener(this);
        ruleText = rootView.findViewById(R.id.score_rule);
        ruleText.setOnClickListener(this);
        signInButton = rootView.findViewById(R.id.score_sign_in_click);
        signInButton.setOnClickListener(this);
        shareAppText = rootView.findViewById(R.id.score_go_share_app);
        shareHistoryText = rootView.findViewById(R.id.score_go_share_history);
        adText = rootView.findViewById(R.id.score_go_ad);
        shareAppCountText = rootView.findViewById(R.id.score_go_share_app_count);
        shareHistoryCountText = rootView.findViewById(R.id.score_go_share_history_count);
        adCountText = rootView.findViewById(R.id.score_go_ad_count);
        arUseText = rootView.findViewById(R.id.score_use_ar);
        gangjinUseText = rootView.findViewById(R.id.score_use_aigangjin);
        pictureUseText = rootView.findViewById(R.id.score_use_picture_calibration);
        qianziUseText = rootView.findViewById(R.id.score_use_aiqianzi);
        distanceUseText = rootView.findViewById(R.id.score_use_distance);
        heightUseText = rootView.findViewById(R.id.score_use_height);
        scoreText = rootView.findViewById(R.id.score_score);
        dayText = rootView.findViewById(R.id.score_day);
        shareAppLayout = rootView.findViewById(R.id.ll_share_app);
        buyVipLayout = rootView.findViewById(R.id.ll_buy_vip);
        becomeVipText = rootView.findViewById(R.id.tv_become_vip);
        creditCardLayout = rootView.findViewById(R.id.ll_credit_card);
        //添加监听事件
        shareAppLayout.setVisibility(View.GONE);
        becomeVipText.setOnClickListener(this);
        shareAppText.setOnClickListener(this);
        shareHistoryText.setOnClickListener(this);
        adText.setOnClickListener(this);
        arUseText.setOnClickListener(this);
        gangjinUseText.setOnClickListener(this);
        pictureUseText.setOnClickListener(this);
        qianziUseText.setOnClickListener(this);
        heightUseText.setOnClickListener(this);
        distanceUseText.setOnClickListener(this);
        rootView.findViewById(R.id.score_go_credit_card).setOnClickListener(this);
        // The same VIP condition as updateBuyVipVisibility, but this check only hides the layout
        // and never shows it.
        if ((DistanceSdk.getScoreManager().isLoggedIn() &&
                DistanceSdk.getScoreManager().getAccount().isVip()) || VipChecker.isVip(mainActivity)) {
            buyVipLayout.setVisibility(View.GONE);
        }
        if (!DiscountManager.getInstance().canApplyCreditCard()) {
            creditCardLayout.setVisibility(View.GONE);
        }
        // Each rule lookup falls back to a fixed number when ScoreManager has no such rule; with
        // no RULE_CREDIT_CARD cached the label shows 1000. The share-app label always uses 20 and
        // looks up no rule. Earning rows use score_get_number, while the spending rows from here
        // down use score_used_number.
        ScoreRule creditCardRule = ScoreManager.getInstance().getRule("RULE_CREDIT_CARD");
        ((TextView) rootView.findViewById(R.id.tv_credit_card_integral)).setText(getString(R.string.score_get_number, creditCardRule != null ? creditCardRule.getRule_score() : 1000));
        ScoreRule shareRule = ScoreManager.getInstance().getRule("RULE_SHARING");
        ((TextView) rootView.findViewById(R.id.tv_share_history)).setText(getString(R.string.score_get_number, shareRule != null ? shareRule.getRule_score() : 20));
        ((TextView) rootView.findViewById(R.id.tv_share_app)).setText(getString(R.string.score_get_number, 20));
        ScoreRule incentiveAdRule = ScoreManager.getInstance().getRule("RULE_INCENTIVE_AD");
        ((TextView) rootView.findViewById(R.id.tv_look_ad_integral)).setText(getString(R.string.score_get_number, incentiveAdRule != null ? incentiveAdRule.getRule_score() : 35));
        ScoreRule arRule = ScoreManager.getInstance().getRule("RULE_AR_DISTANCE");
        ((TextView) rootView.findViewById(R.id.tv_score_ar)).setText(getString(R.string.score_used_number, arRule != null ? arRule.getRule_score() : 20));
        ScoreRule gangjinRule = ScoreManager.getInstance().getRule("RULE_AI_GANGJIN");
        ((TextView) rootView.findViewById(R.id.tv_score_gangjin)).setText(getString(R.string.score_used_number, gangjinRule != null ? gangjinRule.getRule_score() : 30));
        ScoreRule qianziRule = ScoreManager.getInstance().getRule("RULE_AI_QIANZI");
        ((TextView) rootView.findViewById(R.id.tv_score_qianzi)).setText(getString(R.string.score_used_number, qianziRule != null ? qianziRule.getRule_score() : 30));
        ScoreRule distanceRule = ScoreManager.getInstance().getRule("RULE_DISTANCE_MEASUREMENT");
        ((TextView) rootView.findViewById(R.id.tv_score_distance)).setText(getString(R.string.score_used_number, distanceRule != null ? distanceRule.getRule_score() : 20));
        ScoreRule heightRule = ScoreManager.getInstance().getRule("RULE_HEIGHT_MEASUREMENT");
        ((TextView) rootView.findViewById(R.id.tv_score_height)).setText(getString(R.string.score_used_number, heightRule != null ? heightRule.getRule_score() : 20));
        ScoreRule pictureRule = ScoreManager.getInstance().getRule("RULE_PICTURE_CALIBRATION");
        ((TextView) rootView.findViewById(R.id.tv_score_picture)).setText(getString(R.string.score_used_number, pictureRule != null ? pictureRule.getRule_score() : 10));
        // Draws the cached balance straight away, before the network answer that refreshScore asks
        // for in onCreateView.
        updateScoreViews();
    }

    /**
     * 观看广告获取积分
     */
    private void showRewardAd() {
        // Only a dialog created here gets a cancel listener and refuses outside-touch cancelling.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity());
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialogCanceled = true;
                }
            });
        }
        // Cleared before each load so a cancel from an earlier attempt does not block this ad.
        dialogCanceled = false;
        progressDialog.show();
        // Both this banner and the backup below are built from the "reward" strategy AdManager
        // holds.
        final AdBanner rewardBanner = AdFactory.create(AdManager.getInstance().getStrategy("reward"));
        rewardBanner.setCallback(new AdBanner.AdControllerCallback() {
            @Override
            public void onAdLoaded(final AdEntity ad) {
                // Only RewardAd entities get a listener; another ad type ends the wait as a failed
                // load.
                if (ad instanceof RewardAd) {
                    final RewardAd rewardAd = (RewardAd) ad;
                    // A second banner from the same strategy is handed to the RewardAd as its
                    // backup.
                    AdBanner backup = AdFactory.create(AdManager.getInstance().getStrategy("reward"));
                    rewardAd.setBackupAd(backup);
                    ad.setListener(new RewardAd.RewardListener() {
                        @Override
                        public void onAdWatchComplete() {
                            // The reward is granted only when the watch completes; non-VIP users
                            // may also be offered a discount at the "ENTRY_AD_REWARD" entry point.
                            ScoreManager.getInstance().grantAdReward(getActivity());
                            if (!MyApp.isVipUser()) {
                                DiscountManager.getInstance().showDiscountIfNeeded(getActivity(), "ENTRY_AD_REWARD", null);
                            }
                        }

                        @Override
                        public void onAdShow() {

                        }

                        @Override
                        public void onAdClick() {

                        }

                        @Override
                        public void onAdClose() {

                        }

                        @Override
                        public void onBaseAdError(String error) {
                            // A listener error closes the loading dialog, so the user is not left
                            // waiting.
                            Toast.makeText(getActivity(), com.lordavia.commonui.R.string.ad_load_faild, Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onAdReady() {
                            // The dialog is closed first in both cases; dismiss() does not fire
                            // the cancel listener, so dialogCanceled stays as the user left it.
                            progressDialog.dismiss();
                            // True only when the user cancelled the loading dialog while the ad
                            // was loading; the ready ad is then dropped.
                            if (dialogCanceled) {
                                return;
                            }
                            rewardAd.show(getActivity());
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), com.lordavia.commonui.R.string.ad_load_faild, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onAdFailed() {
                Toast.makeText(getActivity(), com.lordavia.commonui.R.string.ad_load_faild, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
        // Loading starts when the banner is shown into the watch_ads_group container; every
        // callback above runs after this call.
        rewardBanner.show(rootView.findViewById(R.id.watch_ads_group));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 160 is the request code used when the card web page is opened; the page's result code is
        // not checked, so polling starts however the page was closed.
        if (requestCode == 160) {
            // Starts a fresh round of at most three status queries.
            pollCount = 0;
            // With no order id from the web-page step there is nothing to poll.
            if (TextUtils.isEmpty(orderId)) {
                Toast.makeText(getActivity(), R.string.credit_card_empty, Toast.LENGTH_LONG).show();
                return;
            }
            // A dialog created here has no cancel listener, unlike the one showRewardAd creates.
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(getActivity());
            }
            progressDialog.show();
            // The first query waits 2000 ms; Handler() binds to the calling thread's looper, the
            // main thread here.
            new Handler().postDelayed(() -> {
                queryCreditCardStatus();
            }, 2000);
            return;
        }
        // Only request code 200 with RESULT_OK and a true "LOOK" extra shows this toast; the
        // balance is not refreshed here.
        if (resultCode == Activity.RESULT_OK && requestCode == 200 && data.getBooleanExtra("LOOK", false)) {
            Toast.makeText(getActivity(), "获得积分", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends one status query for orderId and, from the answer, either ends the round or schedules
     * the next query.
     */
    private void queryCreditCardStatus() {
        DistanceSdk.getScoreManager().queryCardStatus(orderId)
                .subscribe(new Observer<ResponseResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseResult responseResult) {
                        handleCardStatus(responseResult);
                    }

                    private void handleCardStatus(ResponseResult responseResult) {
                        // A detached fragment ends the chain without touching views or scheduling
                        // another query.
                        if (getActivity() == null) {
                            return;
                        }
                        // Counted before the code is checked, so failed answers and unfinished
                        // statuses both use up an attempt.
                        pollCount++;
                        if (responseResult.getCode() == 0) {
                            int status = ((ZhongXinCardStatusResult) responseResult.getData()).getStatus();
                            // Only status 3 ends the round as a success; any other status or a
                            // non-zero code falls through to the retry check.
                            if (status == 3) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                ScoreRule creditCardRule = ScoreManager.getInstance().getRule("RULE_CREDIT_CARD");
                                // The success tip needs the cached credit-card rule for its
                                // amount; the balance is refreshed whether or not the tip was
                                // shown.
                                if (creditCardRule != null) {
                                    ScoreManager.getInstance().showRewardTip(getActivity(), R.string.credit_card_handle_success, R.string.credit_card_handle_success_title, creditCardRule.getRule_score());
                                }
                                refreshScore();
                                return;
                            }
                        }
                        // Worked through: answers one and two leave pollCount at 1 and 2 and
                        // schedule another query; the third sets it to 3, closes the dialog and
                        // shows the not-handled toast.
                        if (pollCount < 3) {
                            new Handler().postDelayed(() -> queryCreditCardStatus(), 2000);
                            return;
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getActivity(), R.string.credit_card_handle_not, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A network error ends the round at once, with no retry and no further
                        // polling.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getActivity(), com.lordavia.commonui.R.string.network_error, Toast.LENGTH_SHORT).show();
                        new StringBuilder().append("getCreditCardStatus error:").append(t.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Sends each tap to its handler by view id; one listener serves every clickable view bound
        // in initViews.
        if (v.getId() == R.id.score_rule) {
            startActivity(new Intent(getActivity(), ScoreRuleActivity.class));
        } else if (v.getId() == R.id.score_history) {
            startActivity(new Intent(getActivity(), IntegralHistoryActivity.class));
        } else if (v.getId() == R.id.score_sign_in_click) {
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(getActivity());
            }
            progressDialog.show();
            // The dialog is passed to signIn. This fragment does not dismiss it on this path; once
            // the answer has closed it, the balance that answer left in ScoreManager is shown.
            progressDialog.setOnDismissListener(dialog -> updateScoreViews());
            ScoreManager.getInstance().signIn(getActivity(), progressDialog);
        } else if (v.getId() == R.id.score_go_share_app) {
            // 去分享App
            DiscountShare.shareApp(mainActivity);
        } else if (v.getId() == R.id.score_go_share_history) {
            // Sharing history is not done here; the host switches to tab index 1.
            mainActivity.switchTab(1);
        } else if (v.getId() == R.id.score_go_ad) {
            // 看广告
            showRewardAd();
        } else if (v.getId() == R.id.score_use_ar) {
            // AR积分兑换
            showUseScoreDialog(20, getString(R.string.score_use_ar));
        } else if (v.getId() == R.id.score_use_aigangjin) {
            // AI钢筋计数
            showUseScoreDialog(30, getString(R.string.score_use_ai_gangjin));
        } else if (v.getId() == R.id.score_use_aiqianzi) {
            // AI合影签字
            showUseScoreDialog(30, getString(R.string.score_use_ai_qianzi));
        } else if (v.getId() == R.id.score_use_distance) {
            // 测距积分
            showUseScoreDialog(20, getString(R.string.score_use_distance));
        } else if (v.getId() == R.id.score_use_height) {
            // 测高积分
            showUseScoreDialog(20, getString(R.string.score_use_height));
        } else if (v.getId() == R.id.score_go_credit_card) {
            // 办理信用卡获取积分
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(getActivity());
            }
            progressDialog.show();
            // Requests a card web-page link; the answer decides whether the page opens for request
            // code 160.
            DistanceSdk.getScoreManager().createCardH5()
                    .subscribe(new Observer<ResponseResult>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ResponseResult responseResult) {
                            handleCardH5Result(responseResult);
                        }

                        private void handleCardH5Result(ResponseResult responseResult) {
                            // Closed before the code is checked, so every answer closes the
                            // dialog.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (responseResult.getCode() == 0) {
                                // Stored in the field because onActivityResult's polling reads it
                                // after the web page returns.
                                orderId = ((ZhongXinCardH5Result) responseResult.getData()).getOrderId();
                                if (TextUtils.isEmpty(((ZhongXinCardH5Result) responseResult.getData()).getH5Url()) || TextUtils.isEmpty(orderId)) {
                                    Toast.makeText(getActivity(), R.string.credit_card_empty, Toast.LENGTH_LONG).show();
                                    return;
                                }
                                Intent intent = new Intent(getActivity(), LordaviaWebViewActivity.class);
                                intent.putExtra("EXTRA_URL", ((ZhongXinCardH5Result) responseResult.getData()).getH5Url())
                                        .putExtra("EXTRA_TITLE", getActivity().getString(R.string.credit_card_handle))
                                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                // The request code must match the 160 checked in onActivityResult,
                                // or the polling never starts.
                                startActivityForResult(intent, 160);
                            } else {
                                Toast.makeText(getActivity(), R.string.load_fail, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            new StringBuilder().append("CardH5Create error:").append(t.toString());
                            Toast.makeText(getActivity(), R.string.load_fail, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else if (v.getId() == R.id.tv_become_vip) {
            // Opens the VIP purchase screen with the host activity as context.
            Intent intent = new Intent(mainActivity, BeComeVipActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.score_use_picture_calibration) {
            // Picture calibration asks for 10 points; the other exchange taps pass 20 or 30.
            showUseScoreDialog(10, getString(R.string.score_use_picture));
        }
    }

    /**
     * 更新积分
     */
    @SuppressLint("ResourceAsColor")
    public final void updateScoreViews() {
        // With nothing cached, every view keeps the text it had before.
        ScoreAll scoreAll = ScoreManager.getInstance().getScoreAll();
        if (scoreAll == null) {
            return;
        }
        scoreText.setText(scoreAll.getScore() + "");
        // Counters render as "used/num"; for example 1 sign-in used out of 1 shows "1/1" and the
        // check below disables the button.
        dayText.setText(scoreAll.getSign_in().getUsed() + "/" + scoreAll.getSign_in().getNum());
        adCountText.setText(scoreAll.getIncentive_ad().getUsed() + "/" + scoreAll.getIncentive_ad().getNum());
        shareHistoryCountText.setText(scoreAll.getSharing().getUsed() + "/" + scoreAll.getSharing().getNum());
        // Uses >= so the button is also disabled if used ever exceeds num.
        if (scoreAll.getSign_in().getUsed() >= scoreAll.getSign_in().getNum()) {
            signInButton.setText(R.string.score_alsign_in);
            signInButton.setEnabled(false);
        } else {
            signInButton.setText(R.string.score_sign_in);
            signInButton.setEnabled(true);
        }
        // Once sharing is used up, the entry turns into a disabled "received" label with a white
        // text colour.
        if (scoreAll.getSharing().getUsed() >= scoreAll.getSharing().getNum()) {
            shareHistoryText.setText(getString(R.string.score_go_have_received));
            shareHistoryText.setBackgroundResource(R.drawable.score_text_already);
            shareHistoryText.setTextColor(Color.WHITE);
            shareHistoryText.setEnabled(false);
        }
        AdStrategy rewardPageStrategy = AdManager.getInstance().getStrategy("reward");
        // The watch-ads group shows only when a "reward" strategy exists and isShow() is true, the
        // app is not in test mode and the user is not VIP; when it shows, the ad counter is
        // hidden.
        if ((rewardPageStrategy != null && rewardPageStrategy.isShow())
                && !MyApp.isTestMode() && !MyApp.isVipUser()) {
            rootView.findViewById(R.id.watch_ads_group).setVisibility(View.VISIBLE);
            adCountText.setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.watch_ads_group).setVisibility(View.GONE);
        }
        // For VIP accounts all six exchange buttons show the VIP label and are disabled.
        if (DistanceSdk.getScoreManager().isVip()) {
            gangjinUseText.setText(R.string.vip_word);
            qianziUseText.setText(R.string.vip_word);
            distanceUseText.setText(R.string.vip_word);
            heightUseText.setText(R.string.vip_word);
            arUseText.setText(R.string.vip_word);
            pictureUseText.setText(R.string.vip_word);

            gangjinUseText.setEnabled(false);
            qianziUseText.setEnabled(false);
            distanceUseText.setEnabled(false);
            heightUseText.setEnabled(false);
            arUseText.setEnabled(false);
            pictureUseText.setEnabled(false);
        } else {
            gangjinUseText.setEnabled(true);
            qianziUseText.setEnabled(true);
            distanceUseText.setEnabled(true);
            heightUseText.setEnabled(true);
            arUseText.setEnabled(true);
            pictureUseText.setEnabled(true);
            // Each count comes from RewardHelper; a count of 2 shows "2" followed by the unit
            // string, and a count of 0 is replaced by the score_get_skill text below.
            int arCount = RewardHelper.getArCount();
            int gangjinCount = RewardHelper.getGangjinCount();
            int qianziCount = RewardHelper.getQianziCount();
            int distanceCount = RewardHelper.getDistanceCount();
            int heightCount = RewardHelper.getHeightCount();
            int pictureCount = RewardHelper.getPictureCount();
            arUseText.setText(arCount + getString(R.string.score_word_unit));
            gangjinUseText.setText(gangjinCount + getString(R.string.score_word_unit));
            qianziUseText.setText(qianziCount + getString(R.string.score_word_unit));
            distanceUseText.setText(distanceCount + getString(R.string.score_word_unit));
            heightUseText.setText(heightCount + getString(R.string.score_word_unit));
            pictureUseText.setText(pictureCount + getString(R.string.score_word_unit));
            if (gangjinCount == 0)
                gangjinUseText.setText(getString(R.string.score_get_skill));
            if (qianziCount == 0)
                qianziUseText.setText(getString(R.string.score_get_skill));
            if (distanceCount == 0)
                distanceUseText.setText(getString(R.string.score_get_skill));
            if (heightCount == 0)
                heightUseText.setText(getString(R.string.score_get_skill));
            if (arCount == 0)
                arUseText.setText(getString(R.string.score_get_skill));
            if (pictureCount == 0)
                pictureUseText.setText(getString(R.string.score_get_skill));
        }
    }

    //积分兑换
    public final void showUseScoreDialog(final int score, final String useName) {

        // The dialog cannot be cancelled, so only the close icon or a confirm path closes it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Sign_In_dialog);
        View view = View.inflate(getActivity(), R.layout.dialog_use_score, null);
        builder.setView(view);
        builder.setCancelable(false);
        ((TextView) view.findViewById(R.id.score_use_number)).setText(R.string.score_use_dialog_tip);
        TextView confirmButton = view.findViewById(R.id.score_use_dialog_confirm);
        ImageView close = view.findViewById(R.id.score_use_dialog_close);
        final AlertDialog dialog = builder.create();
        dialog.show();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no cached balance the tap does nothing and the dialog stays open.
                if (ScoreManager.getInstance().getScoreAll() == null) {
                    return;
                }
                // The check uses the local cached balance against the passed cost; a balance of 25
                // against a cost of 30 shows the not-enough-points toast and closes the dialog.
                if (ScoreManager.getInstance().getScoreAll().getScore() >= score) {
                    // useName is matched against the same string resources onClick passed, which
                    // picks the rule key to exchange.
                    if (useName.equals(getString(R.string.score_use_ar))) {
                        // AR>=20
                        DistanceSdk.getScoreManager().exchangeScore("RULE_AR_DISTANCE")
                                .subscribe(buildExchangeObserver(useName));
                    } else if (useName.equals(getString(R.string.score_use_ai_gangjin))) {
                        // AI钢筋计数 >= 30
                        DistanceSdk.getScoreManager().exchangeScore("RULE_AI_GANGJIN")
                                .subscribe(buildExchangeObserver(useName));
                    } else if (useName.equals(getString(R.string.score_use_ai_qianzi))) {
                        // AI签字合影 >= 30
                        DistanceSdk.getScoreManager().exchangeScore("RULE_AI_QIANZI")
                                .subscribe(buildExchangeObserver(useName));
                    } else if (useName.equals(getString(R.string.score_use_distance))) {
                        // 测距应用 >= 20
                        DistanceSdk.getScoreManager().exchangeScore("RULE_DISTANCE_MEASUREMENT")
                                .subscribe(buildExchangeObserver(useName));
                    } else if (useName.equals(getString(R.string.score_use_height))) {
                        // 测高积分 >= 20
                        DistanceSdk.getScoreManager().exchangeScore("RULE_HEIGHT_MEASUREMENT")
                                .subscribe(buildExchangeObserver(useName));
                    } else if (useName.equals(getString(R.string.score_use_picture))) {
                        // 图片校准 >= 10
                        DistanceSdk.getScoreManager().exchangeScore("RULE_PICTURE_CALIBRATION")
                                .subscribe(buildExchangeObserver(useName));
                    } else {
                        // An unknown name shows a toast and returns before dismiss, so the dialog
                        // stays open.
                        Toast.makeText(getActivity(), getString(R.string.share_wx_default), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.score_lack_score), Toast.LENGTH_SHORT).show();
                }
                // Reached after an exchange request is sent, without waiting for its answer, or
                // after the not-enough-points toast.
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds a new observer for each exchange; the captured useName chooses which local counter to
     * raise.
     */
    private Observer buildExchangeObserver(final String useName) {
        return new Observer<ResponseResult>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseResult result) {
                handleExchangeResult(result);
            }

            private void handleExchangeResult(ResponseResult result) {
                // Only code 0 counts as success; other codes and errors are ignored without any
                // message.
                if (result.getCode() == 0) {
                    if (useName.equals(getString(R.string.score_use_ar))) {
                        // Each successful exchange adds one local use; refreshScore then queries
                        // the server balance again.
                        RewardHelper.addArCount(1);
                    } else if (useName.equals(getString(R.string.score_use_ai_gangjin))) {
                        RewardHelper.addGangjinCount(1);
                    } else if (useName.equals(getString(R.string.score_use_ai_qianzi))) {
                        RewardHelper.addQianziCount(1);
                    } else if (useName.equals(getString(R.string.score_use_distance))) {
                        RewardHelper.addDistanceCount(1);
                    } else if (useName.equals(getString(R.string.score_use_height))) {
                        RewardHelper.addHeightCount(1);
                    } else if (useName.equals(getString(R.string.score_use_picture))) {
                        RewardHelper.addPictureCount(1);
                    }
                    Toast.makeText(getActivity(), getString(R.string.exchange_success), Toast.LENGTH_SHORT).show();
                    refreshScore();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * Unlike initViews, this can show the layout again; the null check covers calls made before
     * onCreateView has bound the views.
     */
    public void updateBuyVipVisibility() {
        if (buyVipLayout != null) {
            if ((DistanceSdk.getScoreManager().isLoggedIn() &&
                    DistanceSdk.getScoreManager().getAccount().isVip()) || VipChecker.isVip(mainActivity)) {
                buyVipLayout.setVisibility(View.GONE);
            } else {
                buyVipLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
