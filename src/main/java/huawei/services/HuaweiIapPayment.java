/*
 * Handles in-app payments on HMS IAP. Product and owned-purchase queries run directly against the
 * IAP client, while purchase, subscription, restore and verification go to
 * HuaweiPayProcessActivity through an intent carrying a method code. Each query sends two
 * asynchronous requests, one for in-app items and one for subscriptions, and a QueryCompletion
 * joins them so the caller hears back once both have answered. Pay operations store their callback
 * in resultCallback. notifyResult delivers one result and clears it; consumePurchase reports
 * through it and then finishes the pay activity.
 */
package huawei.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.lordavia.opensdk.core.pay.HuaweiPayService;
import com.lordavia.opensdk.core.pay.ILordaviaPay;
import com.lordavia.opensdk.core.pay.PayManager;
import com.lordavia.opensdk.core.pay.dto.PayInfo;
import com.lordavia.opensdk.core.pay.dto.PayResult;
import com.lordavia.opensdk.huawei.pay.HuaweiPayProcessActivity;

import paymodel.ProductInfo2;
import paymodel.PurchaseRecord;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;

/**
 * 内购支付功能
 */
public class HuaweiIapPayment implements HuaweiPayService {
    /**
     * Used to build the IAP client for product queries and to start the pay activity; since it
     * need not be an Activity, each intent adds FLAG_ACTIVITY_NEW_TASK.
     */
    public final Context context;// 上下文

    /**
     * Callback of the pay operation in progress; a new operation replaces it, and notifyResult
     * clears it after one delivery.
     */
    public PayManager.PayResultCallback resultCallback;

    public final boolean sandbox;
    public HuaweiIapPayment(Context context, boolean sandbox) {
        this.context = context;
        this.sandbox = sandbox;
    }

    /**
     * Join flags for a query's two parallel requests. Each success or failure handler sets its own
     * flag before collecting, so the handler that finishes last sees isAllDone true and calls the
     * callback.
     */
    public static class QueryCompletion {
        public boolean purchaseDone = false;
        public boolean subscribeDone = false;

        public final boolean isAllDone() {
            return purchaseDone && subscribeDone;
        }
    }

    /**
     * Requests product info for the in-app ids and, separately, for the subscription ids. The
     * first request sets no price type; the second sets IN_APP_SUBSCRIPTION. Both requests merge
     * into allProducts.
     */
    @Override
    public void queryProducts(Activity activity, Collection<String> purchaseProductIds, Collection<String> subProductIds, HuaweiPayService.PurchaseCallback callback) {
        QueryCompletion completion = new QueryCompletion();
        List<ProductInfo2> allProducts = new ArrayList<>();
        // 查询插件商品
        ProductInfoReq req = new ProductInfoReq();
        req.setProductIds(new ArrayList<>(purchaseProductIds));

        // type: 0:consumable; 1:non-consumable; 2:subscription
        Iap.getIapClient(context).obtainProductInfo(req).addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                completion.purchaseDone = true;
                collectProductInfo(result, allProducts, completion, callback);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A failure still sets its flag, so the other branch can finish the join.
                completion.purchaseDone = true;
                handleProductQueryFailure(e, allProducts, completion, callback);
            }
        });

        //获取订阅商品信息
        ProductInfoReq subReq = new ProductInfoReq();
        subReq.setPriceType(IapClient.PriceType.IN_APP_SUBSCRIPTION);
        List<String> subProductIdList = new ArrayList<>();
        subProductIdList.addAll(subProductIds);
        subReq.setProductIds(subProductIdList);
        Iap.getIapClient(context).obtainProductInfo(subReq).addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                completion.subscribeDone = true;
                collectProductInfo(result, allProducts, completion, callback);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(final Exception e) {
                completion.subscribeDone = true;
                handleProductQueryFailure(e, allProducts, completion, callback);
            }
        });
    }

    /**
     * Converts each ProductInfo to ProductInfo2, with prices in whole currency units: micro prices
     * are divided by 1,000,000 and formatted with two decimals, e.g. 6990000 micros becomes 6.99.
     * Both requests add to the same list, and the callback fires once both flags are set.
     */
    public final void collectProductInfo(ProductInfoResult result,  List<ProductInfo2> allProducts, QueryCompletion completion, HuaweiPayService.PurchaseCallback callback) {
        List<ProductInfo> productList = result.getProductInfoList();
        NumberFormat nf = new DecimalFormat("#0.00");
        for (ProductInfo pd : productList) {
            ProductInfo2 info = new ProductInfo2();
            info.setProductId(pd.getProductId());
            info.setCurrency(pd.getCurrency());
            info.setPrice(nf.format(pd.getMicrosPrice() / 1000000d));//实际收费金额（带1000000）

            //原价微单位(1000000)
            info.setOriginalPrice(nf.format(pd.getOriginalMicroPrice() / 1000000d));
            allProducts.add(info);
        }

        if (completion.isAllDone()) {
            callback.onSuccess(allProducts);
        }
    }

    /**
     * errInfo holds the IapApiException message, or unKnown for other exceptions. When this is the
     * last branch to finish, products gathered by the other branch still count as success; e.g. a
     * failed subscription query after three in-app products gives onSuccess with three. Only an
     * empty list leads to onFail.
     */
    public final void handleProductQueryFailure(Exception e, List<ProductInfo2> allProducts, QueryCompletion completion, HuaweiPayService.PurchaseCallback callback) {
        String errInfo = "unKnown";
        if (e instanceof IapApiException) {
            IapApiException apiException = (IapApiException)e;
            int returnCode = apiException.getStatusCode();
            new StringBuilder().append("queryProductInfo returnCode :").append(returnCode);
            errInfo = apiException.getMessage();
        }

        if (completion.isAllDone()) {
            if (allProducts.size() > 0) {
                callback.onSuccess(allProducts);
            } else {
                callback.onFail(errInfo);
            }
        }
    }

    /**
     * Owned subscriptions and owned in-app purchases are requested in parallel, and their records
     * are tagged SUBSCRIBE or PURCHASE. With isSubscriptionOffline true, the subscription request
     * is skipped and its flag preset, so the join waits only for the in-app request.
     */
    @Override
    public void queryPurchases(Activity activity, boolean isSubscriptionOffline, QueryCallback callback) {
        List<PurchaseRecord> purchaseRecords = new ArrayList<>();
        QueryCompletion completion = new QueryCompletion();
        //订阅商品的表单查询
        if (!isSubscriptionOffline) {
            OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
            ownedPurchasesReq.setPriceType(IapClient.PriceType.IN_APP_SUBSCRIPTION);
            Iap.getIapClient(activity).obtainOwnedPurchases(ownedPurchasesReq)
                    .addOnSuccessListener(it -> onSubscribeOwnedPurchases(completion, purchaseRecords, callback, it))
                    .addOnFailureListener(it -> onSubscribeOwnedPurchasesFailed(completion, purchaseRecords, callback, it));
        } else {
            // Set before the second request is sent, so that request's handler can complete the
            // join alone.
            completion.subscribeDone = true;
        }
        // This request sets no price type.
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        //消耗型商品
        Iap.getIapClient(activity).obtainOwnedPurchases(ownedPurchasesReq)
                .addOnSuccessListener(it -> onPurchaseOwnedPurchases(completion, purchaseRecords, callback, it))
                .addOnFailureListener(it -> onPurchaseOwnedPurchasesFailed(completion, purchaseRecords, callback, it));
    }

    /**
     * Each of the four handlers below first sets the flag of its own branch, then collects or
     * reports, so the join check already sees this branch as finished.
     */
    public final void onSubscribeOwnedPurchases(QueryCompletion completion, List<PurchaseRecord> purchaseRecords, QueryCallback callback, OwnedPurchasesResult result) {
        completion.subscribeDone = true;
        collectOwnedPurchases(completion, ILordaviaPay.OperationType.SUBSCRIBE, result, purchaseRecords, callback);
    }

    public final void onSubscribeOwnedPurchasesFailed(QueryCompletion completion, List<PurchaseRecord> purchaseRecords, QueryCallback callback, Exception e) {
        completion.subscribeDone = true;
        handleCheckPurchasesFailure(e, completion, ILordaviaPay.OperationType.SUBSCRIBE, purchaseRecords, callback);
    }

    public final void onPurchaseOwnedPurchases(QueryCompletion completion, List<PurchaseRecord> purchaseRecords, QueryCallback callback, OwnedPurchasesResult result) {
        completion.purchaseDone = true;
        collectOwnedPurchases(completion, ILordaviaPay.OperationType.PURCHASE, result, purchaseRecords, callback);
    }

    public final void onPurchaseOwnedPurchasesFailed(QueryCompletion completion, List<PurchaseRecord> purchaseRecords, QueryCallback callback, Exception e) {
        completion.purchaseDone = true;
        handleCheckPurchasesFailure(e, completion, ILordaviaPay.OperationType.PURCHASE, purchaseRecords, callback);
    }

    /**
     * Stores the callback before validating, so a wrong PayInfo type is reported to it as code
     * 1009. Starts the pay activity with method code 1, price type IN_APP_SUBSCRIPTION, the trade
     * number and the product id.
     */
    @Override
    public void subscribe(PayInfo payInfo, PayManager.PayResultCallback callback) {
        resultCallback = callback;
        if (!isHuaweiPayInfo(payInfo)) return;
        Intent intent = new Intent(context, HuaweiPayProcessActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_PROCESS_METHOD", 1);
        intent.putExtra("EXTRA_PRICE_TYPE", IapClient.PriceType.IN_APP_SUBSCRIPTION);
        intent.putExtra("EXTRA_OUT_TRADE_NO", ((PayInfo.HuaweiPayInfo) payInfo).getOut_trade_no());
        intent.putExtra("EXTRA_PRODUCT_ID", ((PayInfo.HuaweiPayInfo) payInfo).getProductId());
        context.startActivity(intent);
    }

    /**
     * Method code 2; the purchase token travels in the EXTRA_PRODUCT_ID extra. No callback is
     * taken, so resultCallback is left as it is.
     */
    @Override
    public void restore(String purchaseToken) {
        Intent intent = new Intent(context, HuaweiPayProcessActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_PROCESS_METHOD", 2);
        intent.putExtra("EXTRA_PRODUCT_ID", purchaseToken);
        context.startActivity(intent);
    }

    /**
     * Reads the purchase token from the purchase JSON. On a parse error, or if the token comes
     * back null, it returns without starting the activity or calling the stored callback.
     * Otherwise it starts the pay activity with method code 3 and the token in EXTRA_PRODUCT_ID.
     */
    @Override
    public void verifyPurchase(String purchaseData, PayManager.PayResultCallback callback) {
        resultCallback = callback;

        String purchaseToken = null;
        try {
            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(purchaseData);
            purchaseToken = inAppPurchaseDataBean.getPurchaseToken();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (purchaseToken == null) {
            return;
        }
        Intent intent = new Intent(context, HuaweiPayProcessActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_PROCESS_METHOD", 3);
        intent.putExtra("EXTRA_PRODUCT_ID", purchaseToken);
        context.startActivity(intent);
    }

    /**
     * Same flow as subscribe, with price type IN_APP_CONSUMABLE instead.
     */
    @Override
    public void purchase(PayInfo payInfo, PayManager.PayResultCallback callback) {
        resultCallback = callback;
        if (!isHuaweiPayInfo(payInfo)) return;
        Intent intent = new Intent(context, HuaweiPayProcessActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_PROCESS_METHOD", 1);
        intent.putExtra("EXTRA_PRICE_TYPE", IapClient.PriceType.IN_APP_CONSUMABLE);
        intent.putExtra("EXTRA_OUT_TRADE_NO", ((PayInfo.HuaweiPayInfo) payInfo).getOut_trade_no());
        intent.putExtra("EXTRA_PRODUCT_ID", ((PayInfo.HuaweiPayInfo) payInfo).getProductId());
        context.startActivity(intent);
    }

    /**
     * Every operation type is reported as supported.
     */
    @Override
    public Boolean supportsOperation(ILordaviaPay.OperationType operationType) {
        return true;
    }

    /**
     * Sends an asynchronous consume request for the purchase token. Success reports SUCCESS.
     * Failure reports FAILED with code 10018 and a message that includes the IAP status code when
     * the exception is an IapApiException. In both cases the pay activity is finished if that is
     * what was passed in.
     */
    public void consumePurchase(Activity activity,String purchaseToken) {
        // 构造ConsumeOwnedPurchaseReq对象。
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchaseToken);
        req.setDeveloperChallenge("android client consume");

        // consumeOwnedPurchase方法用来发送异步消耗商品请求。
        Iap.getIapClient(activity).consumeOwnedPurchase(req).addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                new StringBuilder().append("consumeOwnedPurchase consumeOwnedPurchaseResult :").append(result.getConsumePurchaseData());
                notifyResult(new PayResult(PayResult.Result.SUCCESS));
                finishPayActivity(activity);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                String errMsg = "hms消耗商品失败";
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                    errMsg = errMsg + " iapApiException :returnCode=" + returnCode + ", msg=" + e.getMessage();
                    new StringBuilder().append("consumeOwnedPurchase msg :").append(errMsg);
                } else {
                    errMsg = errMsg + " error : " + e.getMessage();
                    new StringBuilder().append("consumeOwnedPurchase eroor  msg:").append(errMsg);
                }
                // Code 10018 marks a failed consume, distinct from 1009 for bad pay info.
                PayResult payResult = new PayResult(PayResult.Result.FAILED, 10018, errMsg);
                notifyResult(payResult);
                finishPayActivity(activity);
            }
        });
    }

    /**
     * Only the pay activity is finished; any other activity passed in stays open.
     */
    public final void finishPayActivity(Activity activity) {
        if (activity instanceof HuaweiPayProcessActivity) {
            activity.finish();
        }
    }

    /**
     * Pay info of any other type is answered at once with FAILED code 1009 through notifyResult,
     * which also clears the stored callback.
     */
    public final boolean isHuaweiPayInfo(PayInfo payInfo) {
        if (payInfo instanceof PayInfo.HuaweiPayInfo) {
            return true;
        } else {
            notifyResult(new PayResult(PayResult.Result.FAILED, 1009, "华为订单信息有误！"));
            return false;
        }
    }

    /**
     * Clearing after delivery turns any further result for the same operation into a no-op.
     */
    public void notifyResult(PayResult payResult) {
        if (resultCallback != null) {
            resultCallback.onResult(payResult);
            resultCallback = null;
        }
    }

    /**
     * Same join rule as handleProductQueryFailure: the last branch to finish reports success if
     * any records were gathered, otherwise onFail with the IAP message or unKnown.
     */
    public final void handleCheckPurchasesFailure(Exception e, QueryCompletion completion, ILordaviaPay.OperationType operationType, List<PurchaseRecord> purchaseRecords, QueryCallback callback) {
        String errInfo = "unKnown";
        if (e instanceof IapApiException) {
            IapApiException apiException = (IapApiException)e;
            apiException.getStatus();
            int returnCode = apiException.getStatusCode();
            new StringBuilder().append("checkPurchasesProduct returnCode :").append(returnCode);
            errInfo = apiException.getMessage();
        }

        if (completion.isAllDone()) {
            if (purchaseRecords.size() > 0) {
                callback.onSuccess(purchaseRecords);
            } else {
                callback.onFail(errInfo);
            }
        }
    }

    /**
     * Builds one PurchaseRecord per purchase data string, tagged with the operation type of its
     * request. A null result or null data list adds nothing but still takes part in the join.
     */
    public final void collectOwnedPurchases(QueryCompletion completion, ILordaviaPay.OperationType operationType, OwnedPurchasesResult result, List<PurchaseRecord> purchaseRecords, QueryCallback callback) {

        if (result != null && result.getInAppPurchaseDataList() != null) {
            for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {

                new StringBuilder().append("inAppPurchaseData:").append(result.getInAppPurchaseDataList().get(i));
                String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                // The signature is taken at the same index as the data, so the two lists must line
                // up; e.g. two data entries need two signatures.
                String inAppSignature = result.getInAppSignature().get(i);
                PurchaseRecord record = new PurchaseRecord(operationType);
                record.setPurchaseData(inAppPurchaseData);
                record.setSignature(inAppSignature);
                purchaseRecords.add(record);
            }
        }

        if (completion.isAllDone()) {
            callback.onSuccess(purchaseRecords);
        }
    }
}
