/*
 * Central singleton for payments: it keeps one PayMode per channel, checks the network before
 * handing purchase, subscribe and restore calls to that mode's PayService, and starts a PayTask2
 * for the full order flow. After a payment succeeds, deliver sends the result to the mode's
 * OrderRequester and returns the server's answer, adding a Huawei verification step when that
 * answer carries code 10015. init must run first, because the toasts, network checks and
 * order-check flag use the context and preferences it sets.
 */
package com.lordavia.opensdk.core.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.lordavia.camerarange.R;
import com.lordavia.opensdk.core.pay.dto.PayInfo;
import com.lordavia.opensdk.core.pay.dto.PayResult;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public class PayManager implements ILordaviaPay {

    /**
     * Single-method callback used for every payment, delivery and verification outcome in this
     * package, so PayTask2 can supply it as a lambda.
     */
    public interface PayResultCallback {
        void onResult(PayResult result);
    }

    /**
     * Created lazily by the synchronized getInstance; PayTask2 and handleHuaweiPurchase cast it
     * back to PayManager to reach getPayMode, getService and deliver.
     */
    private static ILordaviaPay instance;

    /**
     * Shows a short toast and returns false when no network is connected or connecting; every
     * caller in the package aborts its step on false.
     */
    public static boolean checkNetworkAvailable(Context cxt) {
        if (!isNetworkConnected(cxt)) {
            Toast.makeText(cxt, R.string.work_no, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public static synchronized ILordaviaPay getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    private static boolean isNetworkConnected(Context cxt) {
        //得到联网管理器管理联网类对象
        ConnectivityManager cm = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like no active network, so the check reports
        // offline instead of throwing.
        NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();

        //判断网络是否已经连接
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Keyed by Mode, so adding a second PayMode with the same Mode replaces the first.
     */
    private Map<PayMode.Mode, PayMode> payModes = new HashMap<>();
    private Context context;
    private int counter = 0;
    private PayResult lastResult = null;
    private SharedPreferences preferences;
    private static final String KEY_NEED_CHECK_ORDER = "KEY_NEED_CHECK_ORDER";

    @Override
    public void init(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("LORDAVIA_PAY_DEFAULT", Context.MODE_PRIVATE);
    }

    @Override
    public ILordaviaPay addPayMode(PayMode payMode) {
        payModes.put(payMode.getMode(), payMode);
        return instance;
    }

    /**
     * True once a PayMode was added for the mode, even when that PayMode holds no service.
     */
    @Override
    public boolean isModeConfigured(PayMode.Mode mode) {
        return payModes.get(mode) != null;
    }

    @Override
    public void handleIntent(Intent intent) {
        PayMode.Mode mode = PayMode.Mode.WECHAT_PAY;
        if (payModes.get(mode) != null && payModes.get(mode).getService() != null) {
            // 微信支付在此不可用，会抛出异常
            Objects.requireNonNull(payModes.get(mode).getService());
            throw null;
        }
    }

    /**
     * Written with apply, so the preference is saved asynchronously; preferences is set only by
     * init.
     */
    @Override
    public void setNeedCheckOrder(boolean needCheckOrder) {
        preferences.edit().putBoolean(KEY_NEED_CHECK_ORDER, needCheckOrder).apply();
    }

    /**
     * Passes a null purchase token to the service; an unconfigured mode gives a long toast, and an
     * offline device returns after the network toast.
     */
    @Override
    public void restorePurchases(PayMode.Mode mode) {
        if (payModes.get(mode) != null && payModes.get(mode).getService() != null) {

            if (!checkNetworkAvailable(context)) {
                return;
            }
            payModes.get(mode)
                    .getService()
                    .restore(null);

        } else {
            Toast.makeText(context, R.string.not_init_paymode, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true as soon as any configured mode's service supports the type, and false when no
     * mode is configured.
     */
    @Override
    public boolean supportsOperation(OperationType operationType) {
        Iterator<PayMode> iterator = payModes.values().iterator();
        while (iterator.hasNext()) {
            PayMode payMode = iterator.next();
            if (payMode.supportsOperation(operationType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With no HUAWEI_PAY mode the callback gets onSuccess(null), so it must accept a null list;
     * otherwise the mode's service is cast to HuaweiPayService.
     */
    @Override
    public void queryPurchases(Activity activity, boolean onlyMine, HuaweiPayService.QueryCallback callback) {

        if(payModes.get(PayMode.Mode.HUAWEI_PAY) != null){
            ((HuaweiPayService) payModes.get(PayMode.Mode.HUAWEI_PAY).getService()).queryPurchases(activity,onlyMine,callback);
        }else{
            callback.onSuccess(null);
        }
    }

    /**
     * With no HUAWEI_PAY mode this returns without calling the callback.
     */
    @Override
    public void queryProducts(Activity activity, Collection purchaseProductIds, Collection subProductIds, HuaweiPayService.PurchaseCallback callback) {
        if(payModes.get(PayMode.Mode.HUAWEI_PAY) != null){
            ((HuaweiPayService) payModes.get(PayMode.Mode.HUAWEI_PAY).getService()).queryProducts(activity,purchaseProductIds,subProductIds,callback);
        }
    }

    /**
     * Preconditions: at least one mode is configured and every mode has a requester, or a
     * RuntimeException is thrown before any UI appears.
     */
    @Override
    public void placeOrder(Activity activity, PayResultCallback callback, String goodsInfo,
                           String productId, OperationType operationType) {
        if (payModes.size() == 0) {
            throw new RuntimeException("当前没有配置支付服务，请配置后调用！");
        }

        for (PayMode payMode : payModes.values()) {
            if (!payMode.hasRequester()) {
                throw new RuntimeException(payMode.getMode()
                        + " 没有setOrderObservableRequester ，请设置后调用！");
            }
        }
        new PayTask2(activity, callback, goodsInfo, productId, operationType).start();
    }

    /**
     * Same guard as subscribe and restorePurchases: the mode and its service must exist, then the
     * network must be up, before the service is called.
     */
    @Override
    public void purchase(PayMode.Mode mode, PayInfo payInfo, PayResultCallback callback) {
        if (payModes.get(mode) != null && payModes.get(mode).getService() != null) {
            if (!checkNetworkAvailable(context)) {
                return;
            }
            payModes.get(mode)
                    .getService()
                    .purchase(payInfo, callback);

        } else {
            Toast.makeText(context, R.string.not_init_paymode, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void subscribe(PayMode.Mode mode, PayInfo payInfo, PayResultCallback callback) {
        if (payModes.get(mode) != null && payModes.get(mode).getService() != null) {
            if (!checkNetworkAvailable(context)) {
                return;
            }
            payModes.get(mode)
                    .getService()
                    .subscribe(payInfo, callback);
        } else {
            Toast.makeText(context, R.string.not_init_paymode, Toast.LENGTH_LONG).show();
        }
    }

    public PayMode getPayMode(PayMode.Mode mode) {
        return payModes.get(mode);
    }

    /**
     * The mode must have been added, because getPayMode returns null for an unknown mode.
     */
    public PayService getService(PayMode.Mode mode) {
        return getPayMode(mode).getService();
    }

    /**
     * Sends the payment result to the mode's requester with that mode's environment; the observer
     * turns the server's answer into a single callback.
     */
    public void deliver(PayMode.Mode mode, String orderId, PayResult payResult,
                        OperationType type, PayResultCallback callback) {
        PayMode payMode = getPayMode(mode);
        payMode.getRequester().deliver(orderId, payMode.getEnvironment(), payResult, type).subscribe(buildDeliveryObserver(payResult, callback));
    }

    /**
     * onNext routes each emitted result through handleResult, and onError reports FAILED with code
     * 1008; onSubscribe and onComplete do nothing.
     */
    private Observer buildDeliveryObserver(PayResult payResult, PayResultCallback callback) {

        return new Observer<PayResult>() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(PayResult value) {
                handleResult(value);
            }

            @Override
            public void onError(Throwable e) {
                PayResult result = new PayResult(PayResult.Result.FAILED);
                result.setMsg("Request PayResult error");
                result.setCode(1008);
                callback.onResult(result);
            }

            @Override
            public void onComplete() {
            }

            public void handleResult(PayResult result) {
                // The Huawei check uses purchase data from the client's payment result but the
                // code from the server's delivery answer.
                if (handleHuaweiPurchase(payResult.getHuaweiPurchaseData(), result.getCode(), callback)) {
                    return;
                }
                callback.onResult(result);
            }
        };
    }

    /**
     * Returns true only when the server code is 10015 and the HUAWEI_PAY service is a
     * HuaweiPayService; the verification callback then reports instead, and any other case passes
     * the server result through.
     */
    private boolean handleHuaweiPurchase(String purchaseData, int resultCodeHuawei, PayResultCallback callback) {
        if (resultCodeHuawei == 10015) {
            PayService service = ((PayManager) PayManager.getInstance()).getService(PayMode.Mode.HUAWEI_PAY);
            if (service instanceof HuaweiPayService) {
                ((HuaweiPayService) service).verifyPurchase(purchaseData, new PayResultCallback() {
                    @Override
                    public void onResult(PayResult result) {
                        // The status stays SUCCESS whatever the verification gives: a verifier
                        // result of SUCCESS sets code 10017, and any other result sets 10016 with
                        // the verifier's code and message appended.
                        PayResult status = new PayResult(PayResult.Result.SUCCESS);
                        if (result.getResult() == PayResult.Result.SUCCESS) {
                            status.setCode(10017);
                            status.setMsg("华为支付购买成功，并客户端消耗成功");
                        } else {
                            status.setCode(10016);
                            status.setMsg("华为支付购买成功，但客户端消耗失败 code:" + result.getCode() + ",msg:" + result.getMsg());
                        }
                        status.getMsg();
                        callback.onResult(status);
                    }
                });
                return true;
            }
        }
        return false;
    }
}
