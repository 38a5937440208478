/*
 * Shows the membership purchase screen: it loads the signed-in user and the list of membership
 * prices, lets the user pick one, and starts payment through PayManager. onCreate binds the views,
 * then loadPrices reads any cached discount and asks the server for products. It either fills in
 * store prices through queryProductPrices or sorts the list directly, and hands it to
 * showPriceList, which selects a default and fills the detail area through showPriceDetail. A
 * cached promotion flags its matching product and drives a countdown that removes that product
 * when time runs out. The promotion is consumed after a successful purchase. The user header is
 * redrawn by refreshUser, both at start and whenever the registered broadcast receiver fires.
 */
package com.lordavia.commonui.vip.act;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import paymodel.ProductInfo2;

import dialog.LoadingDialog;

import com.google.gson.Gson;
import com.lordavia.commonapi.NetworkManager;
import com.lordavia.commonapi.ConfigAPi;
import com.lordavia.commonapi.entiy.Discount;
import com.lordavia.commonapi.entiy.Good;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.entiy.VipPrice;
import com.lordavia.commonapi.entiy.VipProducts;
import com.lordavia.commonapi.util.StorageUtils;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.LordaviaWebViewActivity;
import com.lordavia.commonui.R;
import com.lordavia.commonui.UIKitConfig;
import com.lordavia.commonui.feedback.MoreQuestionActivity;
import com.lordavia.commonui.feedback.NewFeedBackActivity;
import com.lordavia.commonui.feedback.adapter.MoreQuestionsAdapter;
import com.lordavia.commonui.view.WrapContentLinearLayoutManager;
import com.lordavia.commonui.vip.adapter.VipPriceAdapter;
import com.lordavia.opensdk.core.pay.HuaweiPayService;
import com.lordavia.opensdk.core.pay.ILordaviaPay;
import com.lordavia.opensdk.core.pay.PayMode;
import com.lordavia.opensdk.core.pay.PayManager;
import com.lordavia.opensdk.core.pay.dto.PayResult;

import logging.AppLogger;
import util.BroadcastRegistry;
import preference.PreferenceHelper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import dialog.CommonDialog;

import analytics.base.AnalyticsProxy;

import market.MarketLauncher;

import image.ImageLoader;
import utils.TimeFormatter;

import promo.DiscountManager;

import paycache.PayCacheManager;


/**
 * 会员购买界面
 */

public class BeComeVipActivity extends CommonBaseActivity implements View.OnClickListener{
    /**
     * The three buy controls all lead to startPay. They start disabled and are enabled only once
     * showPriceList has given the adapter a list to select from.
     */
    private TextView buyText, buyButton;
    private LinearLayout buyLayout;
    private ScrollView scrollView;
    private RelativeLayout bottomBar;     //底部栏布局
    private ImageView userHeadIcon;     //用户头像
    private TextView userNameText;      //用户昵称
    private TextView vipExpireText;     //vip过期时间
    private TextView currentVipExpire;  //当前vip过期时间
    private View userVipIcon;           //vip标识
    private View cancelSubscribeView;  //取消订阅
    private TextView sendIntegralView;  //赠送积分
    private ImageView toTopIcon;        //快速滑到顶部
    private TextView agreementText, subscriptionAgreementText, subscriptionDescribeText;  //订阅协议
    private CheckBox agreeCheckBox;     //同意协议
    private VipPriceAdapter priceAdapter;
    /**
     * Set in loadPrices to the server's product list after the promotion flags are set. The
     * countdown's finish handler removes the promotion item from it and pushes it back to the
     * adapter.
     */
    private List priceList;   //商品价格列表
    private TextView noDataTip;    //提示没有网或者服务器异常
    private MoreQuestionsAdapter questionsAdapter;
    private RecyclerView questionsList;  //常见问题列表
    private LinearLayout countdownLayout;
    private TextView countdownText;
    /**
     * Only one timer runs at a time, because startCountDown cancels the old one before starting a
     * new one and onDestroy cancels the live one.
     */
    private CountDownTimer countDownTimer;
    private TextView nowPriceName;       //会员名称
    private TextView nowPriceUnit;       //现价单位
    private TextView nowPrice;           //现价
    private TextView originPrice;        //原价
    private TextView vipStorage;        //存储空间
    /**
     * Registered in onCreate and unregistered in onDestroy. Any broadcast it receives only redraws
     * the user header from the cached user.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUser();
        }
    };

    /**
     * Set false when the cached discount event has a total time of -1. showPriceDetail then keeps
     * the countdown hidden even for the promotion product.
     */
    private boolean promotionEnabled = true;
    /**
     * The first product of the cached discount event, chosen in loadPrices. Its commodity id is
     * sent with the product request and is used to flag, and later remove, the matching server
     * item.
     */
    private VipPrice promotionPrice = null;
    /**
     * The discount read from the local cache in loadPrices. consumeDiscount marks it used and
     * writes it back after a promotion purchase.
     */
    private Discount discount = null;

    /**
     * 加载用户信息
     */
    private void loadUser() {
        // Only a signed-in user is fetched. On code 0 the header is redrawn through refreshUser;
        // errors are only logged and leave the header as it was.
        if (NetworkManager.getUserManager().isLoggedIn()) {
            NetworkManager.getUserManager().fetchUserInfo().subscribe(new io.reactivex.Observer<ResponseResult>() {
                @Override
                public void onSubscribe(Disposable d) {
                    AppLogger.info("UserActivity getUser onSubscribe.");
                }

                @Override
                public void onNext(ResponseResult responseResult) {
                    if (responseResult.getCode() == 0) {
                        refreshUser();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    AppLogger.error("UserActivity getUser onError.", e);
                }

                @Override
                public void onComplete() {
                    AppLogger.info("UserActivity getUser onComplete.");
                }
            });
        }
    }


    /**
     * Binds every view and listener the screen uses. The buy controls stay disabled here, so a tap
     * cannot reach startPay before the adapter has a selected price.
     */
    private void initViews() {
        buyText = findViewById(R.id.buy);
        buyButton = findViewById(R.id.buy_button);
        buyLayout = findViewById(R.id.buy_ll);
        buyText.setOnClickListener(this);
        buyText.setEnabled(false);
        buyButton.setEnabled(false);
        buyButton.setOnClickListener(this);
        buyLayout.setOnClickListener(this);
        buyLayout.setEnabled(false);
        findViewById(R.id.feedback).setOnClickListener(this);
        findViewById(R.id.subscribe_doc_tv).setOnClickListener(this);
        findViewById(R.id.close_iv).setOnClickListener(this);
        agreementText = findViewById(R.id.vip_agreement);
        agreementText.setOnClickListener(this);
        agreeCheckBox = findViewById(R.id.check_agree);
        agreeCheckBox.setVisibility(View.VISIBLE);
        agreementText.setText(R.string.vip_agreement);
        subscriptionAgreementText = findViewById(R.id.vip_subscription_agreement);
        subscriptionAgreementText.setOnClickListener(this);
        subscriptionDescribeText = findViewById(R.id.vip_subscription_describe);
        userNameText = findViewById(R.id.user_name);
        userVipIcon = findViewById(R.id.user_vip_ic);
        userHeadIcon = findViewById(R.id.user_head);
        toTopIcon = findViewById(R.id.iv_to_up);
        toTopIcon.setOnClickListener(this);
        cancelSubscribeView = findViewById(R.id.cancel_subscribe_tv);
        cancelSubscribeView.setOnClickListener(this);
        sendIntegralView = findViewById(R.id.send_integral_tv);
        bottomBar = findViewById(R.id.bottom_bar);
        scrollView = findViewById(R.id.become_vip_scrollView);
        // Each scroll checks whether the inline buy text is on screen, to swap in the bottom bar,
        // and whether the to-top icon should show.
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                updatePayBar();
                updateScrollTop();
            }
        });

        RecyclerView priceList = findViewById(R.id.price_rl);
        // Price cards sit in one horizontal row by default. The two-row comparison style uses a
        // two-row grid that still scrolls sideways.
        StaggeredGridLayoutManager priceLayoutManger = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        if (UIKitConfig.getInstance().getVipStyle()== UIKitConfig.VIPStyle.STYLE_COMPARISON_TWO_ROW ){
            //两行显示
            priceLayoutManger = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
        }

        priceList.setLayoutManager(priceLayoutManger);
        priceAdapter = new VipPriceAdapter(this);
        // Every selection in the adapter redraws the detail area, so the details always match the
        // adapter's selected price.
        priceAdapter.setOnPriceSelectedListener(new VipPriceAdapter.PriceSelectListener() {
            @Override
            public void onPriceSelected(VipPrice price) {
                showPriceDetail(price);
            }
        });
        priceList.setAdapter(priceAdapter);

        countdownLayout = findViewById(R.id.ll_countdown);
        countdownText = findViewById(R.id.tv_countdown);

        vipExpireText = findViewById(R.id.vip_expire);
        currentVipExpire = findViewById(R.id.current_vip_expire);

        // An expiry string containing "always" marks a permanent membership; that text is shown
        // before any price is selected.
        if (NetworkManager.getUserManager().isLoggedIn() && NetworkManager.getUserManager().isVip()) {
            if (NetworkManager.getUserManager().getCurrentUser().getExpired_at().contains("always")) {
                vipExpireText.setText(R.string.vip_permanent_expire);
            }
        }

        nowPriceName = findViewById(R.id.tv_now_price_name);
        nowPriceUnit = findViewById(R.id.now_price_unit);
        nowPrice = findViewById(R.id.now_price);
        originPrice = findViewById(R.id.origin_price);
        vipStorage = findViewById(R.id.vip_storage);
        // setFlags replaces all of the paint's flags with the strike-through flag, so the original
        // price is drawn crossed out.
        originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        noDataTip = findViewById(R.id.no_data_tip);

        findViewById(R.id.more_questions).setOnClickListener(this);
        findViewById(R.id.tv_feedback).setOnClickListener(this);
        questionsList = findViewById(R.id.more_questions_rv);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        questionsList.setLayoutManager(layoutManager);
        questionsAdapter = new MoreQuestionsAdapter(this,R.layout.question_item_vip);
        questionsList.setAdapter(questionsAdapter);
    }


    /**
     * Cancelling a subscription takes two confirmations. The first dialog's confirm opens a
     * warning whose positive button, labelled cancel, does nothing, while its negative button,
     * labelled ok, sends the cancel request.
     */
    private void showCancelSubscribeDialog() {
        CommonDialog dialog = new CommonDialog(BeComeVipActivity.this, R.string.cancel_subscribe_title, new CommonDialog.UpdateDialogListener() {

            @Override
            public void onConfirm() {
                new AlertDialog.Builder(BeComeVipActivity.this, R.style.uikit_warm_dialog_theme)
                        .setIcon(R.drawable.warning)
                        .setTitle(Html.fromHtml("<font color=\"" + "#E62121" + "\">" + getString(R.string.cancel_subscribe_tip) + "</font>"))
                        .setMessage(Html.fromHtml("<font color=\"" + "#696868" + "\">" + getString(R.string.cancel_subscribe_description) + "</font>"))
                        .setPositiveButton(Html.fromHtml("<font color=\"#056de8\">" + getString(R.string.cancel) + "</font>"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, final int which) {

                            }
                        })
                        .setNegativeButton(Html.fromHtml("<font color=\"#696868\">" + getString(R.string.ok) + "</font>"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // A loading dialog covers the request. It is dismissed in both
                                // onNext and onError, and isShowing is checked first so a dialog
                                // that is already closed is left alone.
                                final LoadingDialog loadingDialog = new LoadingDialog(BeComeVipActivity.this);
                                loadingDialog.show();
                                NetworkManager.getUserManager().cancelSubscribe()
                                        .subscribe(new Observer<ResponseResult>() {
                                            @Override
                                            public void onSubscribe(Disposable d) {
                                                AppLogger.info("alipaySubscriptionUnSign onSubscribe");
                                            }

                                            @Override
                                            public void onNext(ResponseResult responseResult) {
                                                // Code 0 means the subscription was cancelled, so
                                                // loadUser refetches the user to update the
                                                // subscription state. Code 1506 means there was no
                                                // subscription to cancel, and every other code is
                                                // reported as a failure.
                                                if (responseResult.getCode() == 0) {
                                                    Toast.makeText(BeComeVipActivity.this, R.string.cancel_subscribe_success, Toast.LENGTH_SHORT).show();
                                                    //刷新订阅状态
                                                    loadUser();
                                                } else if (responseResult.getCode() == 1506) {
                                                    Toast.makeText(BeComeVipActivity.this, R.string.no_subscribe, Toast.LENGTH_LONG).show();
                                                } else {
                                                    Toast.makeText(BeComeVipActivity.this, R.string.cancel_subscribe_failed, Toast.LENGTH_LONG).show();
                                                }
                                                if (loadingDialog.isShowing()) {
                                                    loadingDialog.dismiss();
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                AppLogger.warn("alipaySubscriptionUnSign onError");
                                                Toast.makeText(BeComeVipActivity.this, R.string.cancel_subscribe_failed, Toast.LENGTH_LONG).show();
                                                if (loadingDialog.isShowing()) {
                                                    loadingDialog.dismiss();
                                                }
                                            }

                                            @Override
                                            public void onComplete() {
                                                AppLogger.info("alipaySubscriptionUnSign onComplete");

                                            }
                                        });


                            }
                        }).create().show();

            }

            @Override
            public void onCancel() {

            }
        });
        dialog.setCancelText(R.string.cancel);
        dialog.setConfirmText(R.string.confirm);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Leaving can be intercepted by a discount offer. The real back action runs only from
        // onSkip, so while the offer is shown the user stays on this screen.
        DiscountManager.getInstance().showDiscountIfNeeded(BeComeVipActivity.this, "ENTRY_EXIT_VIP", new DiscountManager.DiscountCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onSkip() {
                BeComeVipActivity.super.onBackPressed();
            }
        });
    }

    /**
     * Requires a signed-in user; otherwise it only shows the login prompt. The selected price
     * comes from the adapter, so the adapter must hold a selection. The agreement box must also be
     * checked; if it is not, a toast appears that also names the subscription agreement when the
     * price is a subscription.
     */
    private void startPay() {
        if (NetworkManager.getUserManager().isLoggedIn()) {
            final VipPrice price = priceAdapter.getSelectedPrice();
            if (agreeCheckBox.isChecked() == false) {
                if (price.isIs_subscription()) {
                    Toast.makeText(this, getString(R.string.vip_agree_tip,
                            getString(R.string.vip_agreement_title_tip), getString(R.string.vip_subscription_agreement)), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, getString(R.string.vip_agree_tip,
                            getString(R.string.vip_agreement_title_tip), ""), Toast.LENGTH_LONG).show();
                }
                return;
            }

            // The store product id and the operation type go to placeOrder together with the goods
            // JSON. Subscription prices use SUBSCRIBE and all others use a one-time PURCHASE.
            String productId = price.getHuawei_product_id();

            ILordaviaPay.OperationType type = price.isIs_subscription() ? ILordaviaPay.OperationType.SUBSCRIBE : ILordaviaPay.OperationType.PURCHASE;

            PayManager.getInstance().placeOrder(this, new PayManager.PayResultCallback() {
                @Override
                public void onResult(PayResult result) {
                    // On success the price is read again from the adapter, the pending-order check
                    // and the pay cache are cleared, and the price is reported divided by 100, so
                    // 1800 is reported as 18.0.
                    if (result.getResult() == PayResult.Result.SUCCESS) {
                        BroadcastRegistry.notifyChange(4);
                        VipPrice price = priceAdapter.getSelectedPrice();
                        PayManager.getInstance().setNeedCheckOrder(false);
                        PayCacheManager.getInstance().clear();
                        //上报支付数据
                        AnalyticsProxy.getInstance().onEventValue("pay_count", "price", (float) price.getPrice()/ 100.0f);
                        startActivity(new Intent(BeComeVipActivity.this, BuyVipSuccessActivity.class)
                                .putExtra("EXTRA_BUY_MONTH", price.getValidity_period_by_month())
                                .putExtra("EXTRA_BUY_STORAGE", price.getName()));

                        // A promotion purchase uses up the discount. The cached discount is marked
                        // spent, the local expiry is set to 0, and a broadcast tells listeners to
                        // hide their countdown.
                        if (price.isIs_promotion_restrict()) {
                            consumeDiscount();
                            PreferenceHelper.getInstance().putLong("KEY_LOCAL_DISCOUNT_EXPIRE", 0);
                            BroadcastRegistry.sendBroadcast(new Intent("ACTION_HIDDEN_COUNT_DOWN_VIEW"));
                        }
                    } else {
                        startActivity(new Intent(BeComeVipActivity.this, BuyVipFailedActivity.class)
                                .putExtra("EXTRA_PAYRESULT", result.getMsg()));
                    }

                    // Every result, success or failure, closes this screen after opening the
                    // matching result screen.
                    BeComeVipActivity.this.finish();
                }
            }, buildGoodsJson(), productId, type);

        } else {

            showLoginPrompt();
        }
    }


    /**
     * expireDate is the remaining time in milliseconds, not a timestamp, and the timer ticks every
     * second showing that time. A value of zero or less only hides the countdown. price may be
     * null, in which case finishing just hides the countdown.
     */
    private void startCountDown(long expireDate, final VipPrice price) {
        if (expireDate > 0) {
            // A running timer is cancelled first so that two countdowns never write to the same
            // text view.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            countDownTimer = new CountDownTimer(expireDate, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countdownText.setText(getString(R.string.countdown, TimeFormatter.formatDuration(millisUntilFinished)));
                }

                @Override
                public void onFinish() {
                    countDownTimer = null;
                    // When the promotion ends, every listed item with the promotion's commodity id
                    // is removed and the adapter gets the shorter list. The loop runs over a copy
                    // so removing items does not disturb it.
                    if (priceList != null && price != null) {
                        // The listed price is the server's copy of the promotion, so it is
                        // matched by its commodity id.
                        for (Object listed : new ArrayList<>(priceList)) {
                            if (((VipPrice) listed).getCommodity_id().equals(price.getCommodity_id())) {
                                priceList.remove(listed);
                            }
                        }
                        priceAdapter.updatePrices(priceList);
                    }
                    countdownLayout.setVisibility(View.GONE);
                }
            };
            countDownTimer.start();
        } else {
            countdownLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Serializes a one-element goods list with Gson: the selected price's commodity id with a
     * count of 1, used as the order body for placeOrder.
     */
    private String buildGoodsJson() {
        VipPrice selectedPrice = priceAdapter.getSelectedPrice();
        List<Good> goodsList = new ArrayList<>();
        Good good = new Good();
        Good.GoodId goodId = new Good.GoodId();
        goodId.setId(selectedPrice.getCommodity_id());
        good.setGoods(goodId);
        good.setGoods_count(1);
        goodsList.add(good);
        Gson gson = new Gson();
        return gson.toJson(goodsList);
    }

    /**
     * Picks the promotion from the cached discount and requests the products from the server. It
     * then either prices them through the store or shows them directly.
     */
    private void loadPrices() {
        // The request flag is 1 when store prices are enabled and 0 otherwise. The same setting
        // later decides whether queryProductPrices runs.
        boolean subscribeOnly = UIKitConfig.getInstance().isStorePriceEnabled();
        discount = (Discount) StorageUtils.readObject(DiscountManager.getDiscountCachePath());
        // A cached discount counts only while its expiry is in the future and its event carries at
        // least one product. The first product becomes the promotion.
        if (discount != null && discount.getExpireDate() - System.currentTimeMillis() > 0
                && discount.getEvent() != null && discount.getEvent().getVipProducts() != null && discount.getEvent().getVipProducts().getVip_products().size() > 0) {
            promotionPrice = discount.getEvent().getVipProducts().getVip_products().get(0);
        }
        // A total time of -1 takes the first product whatever the expiry and turns off the
        // countdown display. For example, an expired discount with a total time of -1 still sends
        // its commodity id with the request.
        if (discount != null && discount.getEvent() != null && discount.getEvent().getTotal_time() == -1) {
            if (discount.getEvent() != null && discount.getEvent().getVipProducts() != null && discount.getEvent().getVipProducts().getVip_products().size() > 0) {
                promotionPrice = discount.getEvent().getVipProducts().getVip_products().get(0);
                countdownLayout.setVisibility(View.GONE);
                promotionEnabled = false;
            }
        }
        // The promotion's commodity id is sent with the product request, or null when there is no
        // promotion.
        NetworkManager.getApiService().getVipProducts(subscribeOnly ? 1 : 0,
                promotionPrice == null ? null : promotionPrice.getCommodity_id()).
                subscribe(new io.reactivex.Observer<ResponseResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        AppLogger.info("BeComeVipActivity onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult responseResult) {
                        if (responseResult.getCode() == 0) {
                            // A null product list is treated as empty, which skips every display
                            // step below.
                            List<VipPrice> priceList = ((VipProducts) responseResult.getData()).getVip_products();
                            if (priceList == null) {
                                priceList = new ArrayList<>();
                            }
                            long expireDate = -1;
                            if (discount != null ) {
                                // The remaining time comes from the discount's expiry. A discount
                                // expiring 90000 ms from now gives 90000, while an expired one
                                // gives a negative value that starts no countdown.
                                expireDate = discount.getExpireDate() - System.currentTimeMillis();

                                if(promotionPrice != null){
                                    for (VipPrice vipPrice : priceList){
                                        // Each server item with the promotion's commodity id is
                                        // flagged. The flag later shows the countdown and triggers
                                        // consumeDiscount after a purchase.
                                        if(vipPrice.getCommodity_id().equals(promotionPrice.getCommodity_id())){
                                            vipPrice.setIs_promotion_restrict(true);
                                        }
                                    }
                                }
                            }

                            // The field keeps this list so the countdown can later remove the
                            // promotion item from it.
                            BeComeVipActivity.this.priceList = priceList;
                            if (priceList.size() > 0) {
                                boolean subscribeOnly = UIKitConfig.getInstance().isStorePriceEnabled();
                                if (subscribeOnly) {
                                    queryProductPrices(priceList);
                                } else {
                                    sortPriceList(priceList);
                                    showPriceList(priceList);
                                }
                                // When a signed-in user opens the screen with EXTRA_DISCOUNT, the
                                // agreement is ticked and payment starts at once with the
                                // adapter's current selection.
                                if (NetworkManager.getUserManager().isLoggedIn() && getIntent() != null && getIntent().getBooleanExtra("EXTRA_DISCOUNT", false)) {
                                    agreeCheckBox.setChecked(true);
                                    startPay();
                                }
                                if (expireDate > 0) {
                                    startCountDown(expireDate, promotionPrice);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(BeComeVipActivity.this, R.string.request_network_error, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {
                        AppLogger.info("BeComeVipActivity onSubscribe.");
                    }
                });
    }

    /**
     * Maps each store product id to its price and splits the ids into subscription ids and
     * one-time ids. Prices without an id are left out, and a repeated id keeps the last price in
     * the map.
     */
    private void queryProductPrices(final List prices) {

        final Map<String, VipPrice> priceMap = new LinkedHashMap<>();
        List<String> subscribeIds = new ArrayList<>();
        List<String> productIds = new ArrayList<>();
        String productId = null;
        for (Object price : prices) {
            VipPrice vipPrice = (VipPrice) price;
            productId = vipPrice.getHuawei_product_id();
            if (!TextUtils.isEmpty(productId)) {
                if (vipPrice.isIs_subscription()) {
                    subscribeIds.add(productId);
                } else {
                    productIds.add(productId);
                }
                priceMap.put(productId, vipPrice);
            }

        }
        // With no store ids at all, the server prices are sorted and shown unchanged.
        if (priceMap.size() > 0) {
            PayManager.getInstance().queryProducts(this, productIds, subscribeIds, new HuaweiPayService.PurchaseCallback() {
                @Override
                public void onSuccess(List result) {
                    if (result != null && result.size() > 0) {

                        List<VipPrice> priceList = new ArrayList<>();
                        // Only prices the store returns are kept, each filled with the store's
                        // display price, original price and unit. Store products that are not in
                        // the map are ignored.
                        for (Object obj : result) {
                            ProductInfo2 productInfo = (ProductInfo2) obj;
                            VipPrice price = priceMap.get(productInfo.getProductId());
                            if (price != null) {
                                price.setShowPrice(productInfo.getPrice());
                                price.setShowOriginalPrice(productInfo.getOriginalPrice());
                                price.setShowUnit(productInfo.getUnit());
                                priceList.add(price);
                            }

                        }
                        sortPriceList(priceList);
                        showPriceList(priceList);
                    } else {
                        // An empty store result or a failure only shows a toast; showPriceList is
                        // not called, so the buy controls stay disabled.
                        Toast.makeText(BeComeVipActivity.this, R.string.get_product_fail, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFail(String error) {
                    Toast.makeText(BeComeVipActivity.this, R.string.get_product_fail, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            sortPriceList(prices);
            showPriceList(prices);
        }
    }

    @Override
    public void onClick(View v) {
        // Closing also goes through the discount offer and finishes only when the offer is
        // skipped.
        if (v.getId() == R.id.close_iv) {
            DiscountManager.getInstance().showDiscountIfNeeded(BeComeVipActivity.this, "ENTRY_EXIT_VIP", new DiscountManager.DiscountCallback() {
                @Override
                public void onShow() {
                }

                @Override
                public void onSkip() {
                    finish();
                }
            });

        } else if (v.getId() == R.id.buy || v.getId() == R.id.buy_button || v.getId() == R.id.buy_ll) {
            startPay();
        } else if (v.getId() == R.id.more_questions || v.getId() == R.id.tv_feedback) {
            // A pending discount popup takes priority. When one is shown, the question or feedback
            // screen is not opened.
            if (DiscountManager.showPendingPopup(BeComeVipActivity.this)) {
                return;
            }
            startActivity(new Intent(this, MoreQuestionActivity.class));
        } else if (v.getId() == R.id.feedback) {
            if (DiscountManager.showPendingPopup(BeComeVipActivity.this)) {
                return;
            }
            startActivity(new Intent(this, NewFeedBackActivity.class));
        } else if (v.getId() == R.id.subscribe_doc_tv) {
            Locale locale = getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            String country = locale.getCountry();
            LordaviaWebViewActivity.start(this, UIKitConfig.getInstance().getVipAboutUrl(), getString(R.string.vip_about));
        } else if (v.getId() == R.id.vip_agreement) {
            LordaviaWebViewActivity.start(this, UIKitConfig.getInstance().getVipAgreementUrl(), getString(R.string.vip_agreement_title));
        } else if (v.getId() == R.id.vip_subscription_agreement) {
            LordaviaWebViewActivity.start(this, UIKitConfig.getInstance().getSubscriptionAgreementUrl(), getString(R.string.vip_subscription_title));
        } else if (v.getId() == R.id.cancel_subscribe_tv) {
            // Cancelling depends on how the user paid. Pay methods 2, 4 and 6 map to three pay
            // modes, and any other value does nothing. Method 4 (ALI_PAY) uses the in-app cancel
            // dialog, while the other two call restorePurchases with their mode.
            User2 user = NetworkManager.getUserManager().getCurrentUser();
            if (user == null) {
                return;
            } else {
                PayMode.Mode mode = null;
                if(user.getPay_method()== 2){
                    mode = PayMode.Mode.HUAWEI_PAY;
                }else
                if(user.getPay_method()== 4){
                    mode = PayMode.Mode.ALI_PAY;
                }else
                if(user.getPay_method()== 6){
                    mode = PayMode.Mode.WECHAT_PAY;
                }
                if(mode == null){
                    return;
                }
                //支付宝取消订阅
                if(mode == PayMode.Mode.ALI_PAY){
                    showCancelSubscribeDialog();
                }else {
                    PayManager.getInstance().restorePurchases(mode);
                }
            }

        } else if (v.getId() == R.id.iv_to_up) {
            scrollView.smoothScrollTo(0, 0);
        } else if (v.getId() == R.id.user_head || v.getId() == R.id.user_name) {
            NetworkManager.getUserManager().login(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is chosen by the configured style, and each of the three layouts must hold
        // the view ids that initViews looks up.
        if (UIKitConfig.getInstance().getVipStyle()== UIKitConfig.VIPStyle.STYLE_COMPARISON_TWO_ROW ){
            setContentView(R.layout.activity_become_vip_comptr);
        } else if (UIKitConfig.getInstance().getVipStyle()== UIKitConfig.VIPStyle.STYLE_COMPARISON_ONE_ROW){
            setContentView(R.layout.activity_become_vip_comptr_landscape);
        } else {
            setContentView(R.layout.activity_become_vip);
        }


        // initViews must run first, since the span, width and price steps below use the views it
        // binds.
        initViews();
        applyAgreementSpan();
        adjustBuyButtonWidth();
        loadPrices();
        BroadcastRegistry.register(receiver);

        // The header is drawn at once from the cached user. loadUser then refetches the user and
        // redraws the header on success.
        refreshUser();
        loadUser();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onTick and onFinish from touching views after the screen is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
        BroadcastRegistry.unregister(receiver);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        updateScrollTop();
    }

    /**
     * getLocalVisibleRect returns true when any part of the inline buy text is on screen. The
     * bottom bar shows only when that text is fully scrolled away, so one buy control is always
     * reachable.
     */
    private void updatePayBar() {

        {
            Rect scrollBounds = new Rect();
            if (buyText.getLocalVisibleRect(scrollBounds)) {
                bottomBar.setVisibility(View.GONE);
            } else {
                bottomBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The to-top icon shows for any scroll offset above zero. It is also checked when window focus
     * changes, so it is correct before any scroll happens.
     */
    private void updateScrollTop() {
        if (scrollView.getScrollY() > 0) {
            toTopIcon.setVisibility(View.VISIBLE);
        } else {
            toTopIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 设置协议字体颜色
     */
    private void applyAgreementSpan() {
        // Colours the text from 《 through 》 inclusive: if 《 is at index 5 and 》 at 12, the span
        // covers 5 up to 13. The string must contain both marks in that order, because setSpan
        // rejects a negative or reversed range.
        String agreementString = getString(R.string.vip_agreement);
        SpannableString spannableString = new SpannableString(agreementString);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.charge_vip_red)),
                agreementString.indexOf('《'), agreementString.indexOf('》') + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(spannableString);
    }

    /**
     * 调整购买按钮
     */
    private void adjustBuyButtonWidth() {
        // The buy box is 13% of the screen width, so a 1080 px wide screen gives (int) 140.4 = 140
        // px.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        ViewGroup.LayoutParams layoutParams = buyLayout.getLayoutParams();
        layoutParams.width = (int) (width * 0.13f);
        buyLayout.setLayoutParams(layoutParams);
    }

    /**
     * Redraws the detail area for one price: the subscription text and agreement link, the expiry
     * the purchase would give, the name, the price, and whether the countdown shows.
     */
    private void showPriceDetail(VipPrice price) {
        if (price.isIs_subscription()) {
            subscriptionAgreementText.setVisibility(View.VISIBLE);
            subscriptionDescribeText.setVisibility(View.VISIBLE);
            // The renewal text shows the price divided by 100, so 1800 becomes 18.0. The market
            // check decides which of the two renewal texts is used.
            if(MarketLauncher.getInstance().isHuawei() || MarketLauncher.getInstance().isHuaweiIntl()){
                //显示华为自动续费描述
                subscriptionDescribeText.setText(getString(R.string.vip_subscription_describe_huaweiPay,
                        String.valueOf(price.getPrice() / 100.0f)));
            }else {
                //显示支付宝自动续费描述
                subscriptionDescribeText.setText(getString(R.string.vip_subscription_describe_aliPay, String.valueOf(price.getPrice() / 100f)));
            }
            vipExpireText.setVisibility(View.INVISIBLE);
        } else {
            subscriptionAgreementText.setVisibility(View.GONE);
            subscriptionDescribeText.setVisibility(View.GONE);
            vipExpireText.setVisibility(View.VISIBLE);
        }
        Date date = new Date();
        // The new expiry starts from today, or from the current expiry for a member. If the parsed
        // date is null the method returns here, leaving the name, price and countdown unchanged.
        if (NetworkManager.getUserManager().isVip()) {
            date = TimeFormatter.parseDate(NetworkManager.getUserManager().getCurrentUser().getExpired_at());
        }
        if (date == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (price.getValidity_period() > 0) {
            // Adding days to DAY_OF_MONTH relies on the lenient Calendar rolling over. For
            // example, January 25 plus 30 days becomes day 55 of January, which is February 24.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + price.getValidity_period());
            vipExpireText.setText(getString(R.string.vip_buy_expire_time, TimeFormatter.formatDate(calendar.getTime())));
        } else {
            vipExpireText.setText(R.string.vip_permanent);
        }
        String priceTitle = price.getName();
        if (priceTitle.contains("-")) {
            String[] splits = priceTitle.split("-");
            priceTitle = splits[0];
        }
        nowPriceName.setText(price.getName());

        // Store prices, when queryProductPrices filled them, are shown as given. Otherwise the
        // server's integer prices are divided by 100, so a price of 1800 shows 18.0 and an
        // original price of 2500 shows 25.00.
        if (!TextUtils.isEmpty(price.getShowPrice())) {
            nowPrice.setText(price.getShowPrice());
            nowPriceUnit.setText(price.getShowUnit());
            originPrice.setText(getString(R.string.price_org, price.getShowOriginalPrice()));
        } else {

            nowPriceUnit.setText(getString(R.string.currency_unit));
            nowPrice.setText(String.valueOf(price.getPrice() / 100.0f));
            originPrice.setText(getString(R.string.price_org, String.format("%.2f", price.getOriginal_price() / 100.0f)));
            originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }


        // The countdown shows only for the flagged promotion product, and only while
        // promotionEnabled is still true.
        if (price.isIs_promotion_restrict() && promotionEnabled) {

            countdownLayout.setVisibility(View.VISIBLE);

        } else {
            countdownLayout.setVisibility(View.GONE);
        }

    }

    /**
     * The dialog's confirm button is labelled next time and does nothing. Its cancel button is
     * labelled login now and starts login.
     */
    private void showLoginPrompt() {
        String message = getString(R.string.please_login_first);
        CommonDialog dialog = new CommonDialog(BeComeVipActivity.this, message, new CommonDialog.UpdateDialogListener() {

            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {
                NetworkManager.getUserManager().login(BeComeVipActivity.this);
            }
        });
        dialog.setConfirmText(R.string.next_time);
        dialog.setCancelText(R.string.login_now);
        dialog.show();
    }

    /**
     * When the pay manager cannot subscribe, subscription prices are removed from the given list
     * in place before it reaches the adapter. The buy controls are then enabled and the adapter's
     * selected price fills the detail area.
     */
    private void showPriceList(List priceList) {
        boolean subscribeCanceled = !PayManager.getInstance().supportsOperation(ILordaviaPay.OperationType.SUBSCRIBE);
        if (subscribeCanceled) {
            List removeList = new ArrayList();
            for (Object price : priceList) {
                VipPrice vipPrice = (VipPrice) price;
                if (vipPrice.isIs_subscription()) {
                    removeList.add(vipPrice);
                }
            }
            priceList.removeAll(removeList);
        }
        priceAdapter.updatePrices(priceList);
        buyText.setEnabled(true);
        buyButton.setEnabled(true);
        buyLayout.setEnabled(true);
        VipPrice defPrice = priceAdapter.getSelectedPrice();
        showPriceDetail(defPrice);

    }

    /**
     * Returns at once after destroy, since the receiver and network callbacks can arrive late. A
     * signed-in user gets a name, avatar and buy labels, and the cancel-subscription link shows
     * only while the membership is active. With no user, the header falls back to the signed-out
     * look.
     */
    private void refreshUser() {
        if (isDestroyed()) {
            return;
        }
        User2 user = NetworkManager.getUserManager().getCurrentUser();
        if (user != null) {
            if (NetworkManager.getUserManager().isVip() && user.getExpired_at().contains("always")) {
            }
            userNameText.setText(user.getE_name());
            //用户头像
            ImageLoader.loadAvatar(user, this, userHeadIcon);
            buyText.setText(R.string.buy);
            buyButton.setText(R.string.buy);


            if (NetworkManager.getUserManager().isVipActive()) {
                cancelSubscribeView.setVisibility(View.VISIBLE);
            } else {
                cancelSubscribeView.setVisibility(View.GONE);
            }

        } else {
            userNameText.setText(R.string.no_login);
            userHeadIcon.setImageResource(R.drawable.head_portrait);
            currentVipExpire.setVisibility(View.GONE);
            cancelSubscribeView.setVisibility(View.GONE);
        }

        // The expiry line is redrawn whether or not a user is signed in.
        updateVipExpire();
    }

    /**
     * An expiry string containing "always" shows the permanent text and returns early. Otherwise,
     * a null result from formatExpiry hides the expiry line.
     */
    private void updateVipExpire() {
        if (NetworkManager.getUserManager().isVip()) {
            currentVipExpire.setVisibility(View.VISIBLE);
            if (NetworkManager.getUserManager().getCurrentUser().getExpired_at().contains("always")) {
                currentVipExpire.setText(R.string.vip_permanent_expire);
                return;
            } else {
                String date = TimeFormatter.formatExpiry(NetworkManager.getUserManager().getCurrentUser().getExpired_at());
                if (date != null) {
                    currentVipExpire.setText(getString(R.string.vip_expire_time, date));
                } else {
                    currentVipExpire.setVisibility(View.GONE);
                }
            }
            userVipIcon.setVisibility(View.VISIBLE);
        } else {
            currentVipExpire.setVisibility(View.GONE);
            userVipIcon.setVisibility(View.GONE);
        }
    }


    /**
     * Sorts in place by getPreferential, highest first. With values 30 and 10, compare returns 10
     * - 30 = -20, so the item with 30 comes first.
     */
    private void sortPriceList(List priceList) {
        Collections.sort(priceList, new Comparator<VipPrice>() {
            @Override
            public int compare(VipPrice price, VipPrice price1) {
                return (int) (price1.getPreferential() - price.getPreferential());
            }
        });
    }


    /**
     * Marks the cached discount as spent, with its open time and expiry set to -1 and no discounts
     * left, then writes it back. The next loadPrices therefore fails the expiry check.
     */
    private void consumeDiscount() {
        if (discount == null) {
            return;
        }
        discount.setOpenDiscountTime(-1);
        discount.setExpireDate(-1);
        discount.setHasDiscounts(false);
        StorageUtils.writeObject(discount, DiscountManager.getDiscountCachePath());

        // Reports the discount as used to the server, with the timing from EXTRA_TIMING or
        // "unknown" when that extra is missing. The response is ignored.
        ConfigAPi configAPi = new ConfigAPi(this);
        String timing = "unknown";
        if (getIntent() != null && getIntent().getStringExtra("EXTRA_TIMING") != null) {
            timing = getIntent().getStringExtra("EXTRA_TIMING");
        }
        configAPi.useDiscount(timing, discount.getId()).
                subscribe(new Observer<ResponseResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseResult responseResult) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
