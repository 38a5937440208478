/*
 * Runs one order attempt from channel choice to final result. start opens a PayChannelDialog with
 * this task as listener; the chosen channel logs an event, checks the network, shows a loading
 * dialog and asks that mode's requester to create an order. The order's PayInfo goes to
 * PayManager.purchase or subscribe, with a callback that carries the order number. Failures go
 * straight to the caller, while successes are delivered to the server through PayManager.deliver,
 * and PayDeliveryCallback then closes the shared dialog and reports.
 */
package com.lordavia.opensdk.core.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.lordavia.camerarange.R;
import com.lordavia.opensdk.core.pay.dto.PayInfo;
import com.lordavia.opensdk.core.pay.dto.PayResult;

import analytics.base.AnalyticsProxy;

import dialog.LoadingDialog;
import paydialog.PayChannelDialog;

import payutil.AlipayChecker;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Objects;

/**
 * 管理从createOrder 到付款 解析  交付 的整体流程
 */
class PayTask2 implements PayChannelDialog.Listener {

    /**
     * Public, as are operationType, callback and dialog within the package, because
     * PayDeliveryCallback reads them.
     */
    public final Activity activity;
    private final PayManager manager;//管理全局的创建订单和 解析支付渠道
    public final ILordaviaPay.OperationType operationType;

    private String goodsInfo;
    final PayManager.PayResultCallback callback;
    /**
     * Created lazily on the UI thread by showDialog and reused, then dismissed here or by
     * PayDeliveryCallback.
     */
    LoadingDialog dialog;
    private final String productId;

    public PayTask2(Activity activity, PayManager.PayResultCallback callback, String goodsInfo,
                    String productId, ILordaviaPay.OperationType operationType) {
        this.activity = activity;
        this.callback = callback;
        this.goodsInfo = goodsInfo;
        this.manager = (PayManager) PayManager.getInstance();
        this.productId = productId;
        this.operationType = operationType;
    }

    @Override
    public void onAliPay() {
        // The event is logged before the network and Alipay checks, so it counts attempts that
        // stop early.
        AnalyticsProxy.getInstance().onEventMap("vip_order", "order_mode", PayMode.Mode.ALI_PAY.name());
        if (!PayManager.checkNetworkAvailable(this.activity)) {
            return;
        }
        if (AlipayChecker.isUnavailable(activity)) {
            Toast.makeText(activity, R.string.alipay_no, Toast.LENGTH_SHORT).show();
            return;
        }
        showDialog();
        PayMode.Mode mode = PayMode.Mode.ALI_PAY;
        PayMode payMode = manager.getPayMode(mode);

        payMode.getRequester().createOrder(goodsInfo, payMode.getEnvironment(), operationType).subscribe(createObserver(mode));
    }

    @Override
    public void onHuaweiPay() {
        // Same steps as onAliPay except that no app-availability check runs before the order
        // request.
        AnalyticsProxy.getInstance().onEventMap("vip_order", "order_mode", PayMode.Mode.HUAWEI_PAY.name());
        if (!PayManager.checkNetworkAvailable(this.activity)) {
            return;
        }
        showDialog();
        PayMode.Mode mode = PayMode.Mode.HUAWEI_PAY;
        PayMode payMode = manager.getPayMode(mode);
        payMode.getRequester().createOrder(goodsInfo, payMode.getEnvironment(), operationType).subscribe(createObserver(mode));
    }

    @Override
    public void onWechatPay() {
        AnalyticsProxy.getInstance().onEventMap("vip_order", "order_mode", PayMode.Mode.WECHAT_PAY.name());
        if (!PayManager.checkNetworkAvailable(this.activity)) {
            return;
        }
        PayMode.Mode mode = PayMode.Mode.WECHAT_PAY;
        // 微信支付在此不可用，会抛出异常
        Objects.requireNonNull(manager.getService(mode));
        throw null;
    }

    /**
     * The observer captures the chosen mode, so the PayInfo it receives is paid through that same
     * channel.
     */
    private Observer createObserver(final PayMode.Mode mode) {

        return new Observer<PayInfo>() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(PayInfo value) {
                handlePayInfo(value);
            }

            @Override
            public void onError(Throwable e) {
                // A failed order creation shows a toast and reaches the caller as FAILED with
                // code 1008, as a failed delivery does.
                dialog.dismiss();
                Toast.makeText(activity, R.string.order_error, Toast.LENGTH_LONG).show();
                callback.onResult(new PayResult(PayResult.Result.FAILED, 1008, activity.getString(R.string.order_error)));
            }

            @Override
            public void onComplete() {
                // Runs after onNext has already handed the PayInfo on, so the loading dialog
                // closes while the payment itself is in progress.
                dialog.dismiss();
            }

            public void handlePayInfo(PayInfo payInfo) {
                // An AliPayInfo whose order info is "signed" only shows a toast; no payment starts
                // and the caller's callback is not invoked.
                if (payInfo instanceof PayInfo.AliPayInfo && "signed".equals(((PayInfo.AliPayInfo) payInfo).getOrderInfo())) {
                    Toast.makeText(activity, R.string.has_subscribe_order, Toast.LENGTH_LONG).show();
                } else {
                    // Huawei pay info receives the productId given to placeOrder before the
                    // payment starts.
                    if (payInfo instanceof PayInfo.HuaweiPayInfo) {
                        ((PayInfo.HuaweiPayInfo) payInfo).setProductId(productId);
                    }
                    onPayInfo(mode, payInfo);
                }
            }
        };
    }

    /**
     * Binds the mode and the order's out_trade_no to the result, so a successful payment can be
     * delivered against that order.
     */
    private PayManager.PayResultCallback createCallback(final PayMode.Mode mode, final String orderId) {
        return result -> onPayResult(mode, orderId, result);
    }

    /**
     * 最终处理收到的支付 支付成功 和 失败
     *
     *
     * @param mode
     * @param result
     */
    private void onPayResult(final PayMode.Mode mode, String orderId, PayResult result) {
        // A failure is reported straight to the caller, whatever its orderId or code.
        if (result.getResult() == PayResult.Result.FAILED) {//支付失败要不要通知服务器
            // The failure event records the result code as its reason.
            AnalyticsProxy.getInstance().onEvent("pay_result",
                    new String[]{"order_mode", mode.name()},
                    new String[]{"result", result.getResult().name()},
                    new String[]{"reason", String.valueOf(result.getCode()) + ""});
            if (TextUtils.isEmpty(orderId)) {
                if(dialog!=null)dialog.dismiss();
                callback.onResult(result);
                return;
            } else {
                if(dialog!=null)dialog.dismiss();
                callback.onResult(result);
                return;
            }
        } else {
            // Any result other than FAILED counts as success here: goodsInfo is logged, then the
            // result is delivered and PayDeliveryCallback reports to the caller.
            AnalyticsProxy.getInstance().onEvent("pay_result",
                    new String[]{"order_mode", mode.name()},
                    new String[]{"result", result.getResult().name()},
                    new String[]{"goodString", goodsInfo});
            ((PayManager) PayManager.getInstance()).deliver(mode, orderId, result, this.operationType, new PayDeliveryCallback(this, mode));
        }
    }

    private void onPayInfo(final PayMode.Mode mode, PayInfo payInfo) {

        // PURCHASE goes to purchase, and every other type goes to subscribe.
        if (this.operationType == ILordaviaPay.OperationType.PURCHASE) {
            AnalyticsProxy.getInstance().onEvent("vip_order_result",
                    new String[]{"order_mode", mode.name()},
                    new String[]{"order_type", "pay"});
            // The order number given to the callback comes from the PayInfo that the requester
            // returned.
            PayManager.getInstance().purchase(mode, payInfo, createCallback(mode, payInfo.getOut_trade_no()));
        } else {
            AnalyticsProxy.getInstance().onEvent("vip_order_result",
                    new String[]{"order_mode", mode.name()},
                    new String[]{"order_type", "subscribe"});
            PayManager.getInstance().subscribe(mode, payInfo, createCallback(mode, payInfo.getOut_trade_no()));
        }
    }

    /**
     * If the activity is already destroyed this returns without invoking the callback; otherwise
     * the dialog's channel choice calls back into onAliPay, onHuaweiPay or onWechatPay.
     */
    public void start() {
        if (this.activity.isDestroyed()) {
            return;
        }
        new PayChannelDialog(this.activity, this.manager, this, this.operationType).open();
    }

    private void showDialog() {
        // Posted to the UI thread because the channel handlers can run off it; the dialog field is
        // only assigned inside this runnable.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (dialog == null) {
                    dialog = new LoadingDialog(activity);
                    // Neither an outside touch nor the back key closes the dialog, so only code
                    // paths in this task or PayDeliveryCallback dismiss it.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                }
                dialog.show();
            }
        });
    }
}
