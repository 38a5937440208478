/*
 * A full-screen, non-cancelable offer dialog for a VIP discount. Its layout follows the discount's
 * event settings, and an optional countdown can close it. show() raises DiscountManager's showing
 * flag, and onDestroy clears it after cancelling the timer, disposing any pending reload and
 * calling the dismiss listener. Tapping the offer opens a web page, sends a logged-out user to the
 * login screen, or opens the VIP screen. After a login started from here, a broadcast receiver
 * tied to the view reloads the discount, caches it and restarts the countdown from the discount's
 * expiry time.
 */
package com.lordavia.commonui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lordavia.commonapi.ConfigAPi;
import com.lordavia.commonapi.NetworkManager;
import com.lordavia.commonapi.entiy.Discount;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.util.StorageUtils;
import com.lordavia.commonui.R;
import com.lordavia.commonui.account.act.LoginActivity;
import com.lordavia.commonui.vip.act.BeComeVipActivity;
import com.lordavia.userdatacollection.core.utils.WebViewActivity;

import promo.DiscountManager;

import util.BroadcastRegistry;
import preference.PreferenceHelper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import utils.TimeFormatter;

public class DiscountsDialog extends DialogFragment implements View.OnClickListener {
    // 计时器超时未领取则自动关闭 Dialog
    public CountDownTimer countDownTimer;
    // 不为0是显示限时折扣，否则显示普通弹窗
    public long countDownMillis;
    /**
     * This flag is set only when the offer is tapped while logged out. The receiver reloads the
     * discount once for that login and then clears it.
     */
    public boolean awaitingLogin;
    /**
     * The host activity is used for Glide, the intents and the API client, and it is set only
     * through init.
     */
    public Activity activity;
    public Discount discount;
    /**
     * The timing value is passed unchanged to the login and VIP screens as EXTRA_TIMING.
     */
    public String timing;
    /**
     * This view is the target of both the first countdown and any countdown restarted after a
     * reload.
     */
    public TextView countDownView;
    /**
     * The listener is called from onDestroy, so it fires however the dialog closes.
     */
    public DismissListener dismissListener;
    // The discount reload after a login; disposed in onDestroy so no answer reaches a closed dialog.
    public Disposable reloadRequest;

    /**
     * The framework recreates fragments through this empty constructor. Such an instance has no
     * activity and no discount, so setUpViews dismisses it straight away.
     */
    public DiscountsDialog() {
    }

    @Override
    public int getTheme() {
        // DialogFragment builds the dialog with the style returned here.
        return R.style.unstoppable_dialog;
    }

    public final BroadcastReceiver userChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the extra is missing the type is -1, which never matches. A reload needs type
            // 1, a pending login started from this dialog, and a logged-in user with a non-empty
            // id.
            int type = intent.getIntExtra("EXTRA_USER_CHANGE_TYPE", -1);
            if (type == 1 && awaitingLogin) {
                // 在DisCount弹窗中点击体验有权益立即点击获赠，先登录之后再领取权益
                if (NetworkManager.getUserManager().isLoggedIn() && !TextUtils.isEmpty(NetworkManager.getUserManager().getCurrentUser().getId())) {
                    awaitingLogin = false;
                    loadDiscount();
                }
            }
        }
    };

    /**
     * This is the constructor used to show an offer. A countDownMillis of 0 or less shows the
     * offer without a countdown.
     */
    public DiscountsDialog(Activity activity, Discount discount, long countDownMillis, String timing) {
        this.countDownMillis = countDownMillis;
        this.timing = timing;
        this.init(activity, discount);
    }

    public final void startCountDown(long countDownMillis, final TextView view) {
        // A duration of 0 or less starts nothing and leaves any running timer untouched.
        if (countDownMillis > 0) {

            // The old timer is cancelled first, so a reload never leaves two timers writing to the
            // same view.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            // The timer ticks every 1000 ms, so a 90000 ms countdown updates the text about ninety
            // times before onFinish.
            countDownTimer = new CountDownTimer(countDownMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    view.setText(getContext().getString(R.string.countdown, TimeFormatter.formatDuration(millisUntilFinished)));
                }

                @Override
                public void onFinish() {
                    // When time runs out, the countdown hides and the dialog closes itself, even
                    // after the host's state has been saved.
                    view.setVisibility(View.GONE);
                    countDownTimer = null;
                    dismissAllowingStateLoss();
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * 领取权益前判断是否已有永久权益，已有则关闭弹窗，否则重新获取折扣
     */
    private void loadDiscount() {
        PreferenceHelper pref = PreferenceHelper.getInstance();
        // The stored local discount expiry is reset to 0 first, on both the permanent-expiry path
        // and the reload path.
        pref.putLong("KEY_LOCAL_DISCOUNT_EXPIRE", 0L);
        String expireDate = NetworkManager.getUserManager().getCurrentUser().getExpired_at();
        // For a user whose expiry text contains "always", the dialog closes, a broadcast asks
        // receivers to hide the countdown, and nothing is fetched.
        if (expireDate != null && expireDate.contains("always")) {
            dismissAllowingStateLoss();
            // 发送广播,取消限时折扣的标志
            BroadcastRegistry.send(new Intent("ACTION_HIDDEN_COUNT_DOWN_VIEW"));
            return;
        }
        ConfigAPi configAPi = new ConfigAPi(activity);
        // The reload requests the "ENTRY_LOGIN" discount, and only a response that carries data
        // changes anything.
        configAPi.getDiscount("ENTRY_LOGIN").subscribe(new Observer<ResponseResult<Discount>>() {
            @Override
            public void onSubscribe(Disposable d) {
                reloadRequest = d;
            }

            @Override
            public void onNext(ResponseResult<Discount> response) {
                if (response.getData() != null) {
                    Discount remoteDiscount = response.getData();
                    // The fresh discount, stamped with the time it was fetched, replaces the
                    // current one and is written to the discount cache path.
                    remoteDiscount.setLastGetTime(System.currentTimeMillis());
                    discount = remoteDiscount;
                    StorageUtils.writeObject(remoteDiscount, DiscountManager.getDiscountCachePath());
                    long now = System.currentTimeMillis();
                    long expireTime = remoteDiscount.getExpireDate();
                    // The remaining time is the expiry minus now. An expiry 600000 ms ahead
                    // restarts the countdown at 600000 and broadcasts that value as
                    // EXTRA_COUNTDOWN. An expiry in the past does neither.
                    long duration = expireTime - now;
                    if (duration > 0) {
                        startCountDown(duration, countDownView);
                        Intent intent = new Intent("ACTION_UPDATE_COUNTDOWN");
                        intent.putExtra("EXTRA_COUNTDOWN", duration);
                        BroadcastRegistry.send(intent);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    public final void init(Activity activity, Discount discount) {
        this.activity = activity;
        this.discount = discount;
    }

    public final void setUpViews(View view) {
        // A dialog without a discount, such as one rebuilt through the empty constructor, closes
        // at once.
        if (discount == null) {
            dismissAllowingStateLoss();
            return;
        }
        View btnClose = view.findViewById(R.id.next_time);
        btnClose.setOnClickListener(this);

        ImageView ivBg = view.findViewById(R.id.bg);
        LinearLayout topVip = view.findViewById(R.id.to_vip);
        // The background image is the tap target for the offer, while the next-time and close
        // views only dismiss the dialog.
        ivBg.setOnClickListener(this);

        View close = view.findViewById(R.id.close);
        // The close view may be absent from the layout, which is why it is checked for null.
        if (close != null) {
            close.setOnClickListener(this);
        }

        // Found before the version branches, because a discount reloaded after a login counts
        // down on this view in every version.
        countDownView = view.findViewById(R.id.count_down);
        // Event version 1 is a plain image offer. The background loads from the event's URL, the
        // price and VIP elements are hidden, and the method returns before any countdown starts.
        if (discount.getEvent() != null && discount.getEvent().getEvent_version() == 1) {
            if (!TextUtils.isEmpty(discount.getEvent().getImgUrl())) {
                Glide.with(activity)
                        .load(discount.getEvent().getImgUrl())
                        .into(ivBg);
            }
            view.findViewById(R.id.title_discount).setVisibility(View.GONE);
            view.findViewById(R.id.reduce_price).setVisibility(View.GONE);
            view.findViewById(R.id.ll_equity).setVisibility(View.GONE);
            view.findViewById(R.id.to_vip).setVisibility(View.GONE);
            view.findViewById(R.id.tv_title).setVisibility(View.GONE);
            view.findViewById(R.id.title_original).setVisibility(View.GONE);
            return;
        } else if (discount.getEvent() != null && discount.getEvent().getEvent_version() <= 2) {
            if (!TextUtils.isEmpty(discount.getEvent().getImgUrl())) {
                Glide.with(activity)
                        .load(discount.getEvent().getImgUrl())
                        .into(ivBg);
            }
            if (!TextUtils.isEmpty(discount.getEvent().getBtnUrl())) {

                Glide.with(activity)
                        .load(discount.getEvent().getBtnUrl())
                        .into(new CustomTarget<Drawable>() {

                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                // Once the button image arrives, it replaces the VIP button's
                                // background and hides the built-in button text. The pulse starts
                                // only at this point, so a load that never completes leaves the
                                // button still.
                                topVip.setBackground(resource);
                                view.findViewById(R.id.tv_to_vip).setVisibility(View.GONE);
                                view.findViewById(R.id.tv_to_vip_price).setVisibility(View.GONE);

                                startPulseAnimation(topVip);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }

                        });
            } else {
                startPulseAnimation(topVip);
            }
        } else {
            // With no event, or with a version above 2, the price layout is filled from the event
            // content.
            bindEventContent(view);
            startPulseAnimation(topVip);
        }

        // Only the layouts that are not plain images reach this point. A value of 0 or less leaves
        // the countdown hidden.
        if (countDownMillis > 0) {
            // 处理浮层取决于计时是否超时或已经获取了权益
            countDownView.setVisibility(View.VISIBLE);
            startCountDown(countDownMillis, countDownView);
        }
    }

    public final void startPulseAnimation(View topVip) {
        // The view scales from full size to 70% around its center over 600 ms, then back, forever,
        // so each full pulse lasts 1200 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.7f, 1f, 0.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(600);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        topVip.startAnimation(scaleAnimation);
    }

    public final void bindEventContent(View view) {
        // If the discount, its event or the event content is missing, the layout keeps its default
        // texts.
        if (discount == null || discount.getEvent() == null || discount.getEvent().getEventContent() == null)
            return;
        TextView title = view.findViewById(R.id.tv_title);
        TextView title_original = view.findViewById(R.id.tv_original);
        TextView product_original = view.findViewById(R.id.product_original);
        TextView title_discount = view.findViewById(R.id.tv_discount);
        TextView product_discount = view.findViewById(R.id.product_discount);
        TextView equity1 = view.findViewById(R.id.tv_equity1);
        TextView equity2 = view.findViewById(R.id.tv_equity2);
        TextView toVipPrice = view.findViewById(R.id.tv_to_vip_price);
        Discount.EventContent eventContent = discount.getEvent().getEventContent();

        float originalPrice = eventContent.getOriginal_price();
        float discountPrice = eventContent.getDiscount_price();
        title.setText(eventContent.getTitle());
        // Prices are shown as the currency unit followed by two decimals, so 128 appears as the
        // unit and "128.00".
        title_original.setText(getString(R.string.currency_unit) + String.format("%.2f", originalPrice));
        title_discount.setText(getString(R.string.currency_unit) + String.format("%.2f", discountPrice));
        product_original.setText(eventContent.getProduct_name());
        product_discount.setText(eventContent.getProduct_name());
        // Up to two equity lines are filled. Further entries are ignored, and a missing entry
        // leaves the layout's text in place.
        if (eventContent.getEquity().length >= 1) {
            equity1.setText(eventContent.getEquity()[0]);
        }
        if (eventContent.getEquity().length >= 2) {
            equity2.setText(eventContent.getEquity()[1]);
        }
        toVipPrice.setText(getString(R.string.currency_unit) + String.format("%.2f", discountPrice));

        ImageView reducePrice = view.findViewById(R.id.reduce_price);
        // The badge comes from the rounded saving. For example, 128.00 down to 78.40 saves 49.6,
        // which rounds to 50 and picks discount_50. Any saving other than 40 to 90 in steps of ten
        // keeps the layout's image.
        int priceCut = Math.round(originalPrice - discountPrice);
        switch (priceCut) {
            case 40:
                reducePrice.setImageResource(R.drawable.discount_40);
                break;
            case 50:
                reducePrice.setImageResource(R.drawable.discount_50);
                break;
            case 60:
                reducePrice.setImageResource(R.drawable.discount_60);
                break;
            case 70:
                reducePrice.setImageResource(R.drawable.discount_70);
                break;
            case 80:
                reducePrice.setImageResource(R.drawable.discount_80);
                break;
            case 90:
                reducePrice.setImageResource(R.drawable.discount_90);
                break;
            default:
                break;
        }

    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bg) {
            // An event URL starting with "http" takes priority: the dialog closes and the page
            // opens in WebViewActivity.
            if (discount.getEvent() != null && !TextUtils.isEmpty(discount.getEvent().getOpenUrl()) && discount.getEvent().getOpenUrl().startsWith("http")) {
                dismissAllowingStateLoss();
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("EXTRA_URL", discount.getEvent().getOpenUrl());
                activity.startActivity(intent);
                return;
            }
            // A logged-out user goes to the login screen with the discount flag and the timing.
            // The dialog stays open, and awaitingLogin lets the receiver reload the offer once the
            // login succeeds.
            if (!NetworkManager.getUserManager().isLoggedIn()) {
                awaitingLogin = true;
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("EXTRA_DISCOUNT", true);
                intent.putExtra("EXTRA_TIMING", timing);
                activity.startActivity(intent);
                return;
            }
            // The VIP screen opens unless the host activity already is that screen, and in both
            // cases the dialog then closes.
            if (!(activity instanceof BeComeVipActivity)) {
                Intent intent = new Intent(activity, BeComeVipActivity.class);
                intent.putExtra("EXTRA_DISCOUNT", true);
                intent.putExtra("EXTRA_TIMING", timing);
                activity.startActivity(intent);
            }
            dismissAllowingStateLoss();
        } else if (id == R.id.next_time || id == R.id.close) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Taps outside the dialog do not close it, and setCancelable(false) in onCreateView also
        // blocks the back key.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_discounts, container, false);
        // The receiver is registered here, with the view, and unregistered in onDestroyView, so it
        // listens only while the layout exists.
        BroadcastRegistry.register(userChangeReceiver);
        setUpViews(view);
        setCancelable(false);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All teardown happens here: the pending reload, the timer, the listener, and then the
        // showing flag that show() raised.
        if (reloadRequest != null) {
            reloadRequest.dispose();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        DiscountManager.updateDialogShowing = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BroadcastRegistry.unregister(userChangeReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {

            Window window = dialog.getWindow();
            if (window != null) {
                // The window fills the screen in both directions instead of taking a dialog's
                // default wrapped size.
                window.setGravity(Gravity.CENTER);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Without a discount, nothing is added and the showing flag is left unchanged.
        if (discount == null) {
            return;
        }
        DiscountManager.updateDialogShowing = true;
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        // The add is committed allowing state loss, so showing the dialog after the host has saved
        // its state does not throw.
        transaction.commitAllowingStateLoss();
    }

    public interface DismissListener {
        void onDismiss();
    }
}
