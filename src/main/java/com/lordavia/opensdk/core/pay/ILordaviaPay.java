package com.lordavia.opensdk.core.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lordavia.opensdk.core.pay.dto.PayInfo;
import com.lordavia.opensdk.core.pay.dto.PayResult;

import io.reactivex.Observable;

import java.util.Collection;

/**
 * BillingSDK
 * 此SDK设计要点
 * 1、支持初始化不同的支付方式
 * 2、支持自定义创建订单接口，源码未提供订单创建接口实现，需要提供实现方法
 * 3、支付完成后需将结果交付服务端校验
 */
public interface ILordaviaPay {
    /**
     * 支付方式 购买型 订阅类型
     */
    enum OperationType {
        /**
         * In PayTask2, PURCHASE is routed to PayService.purchase.
         */
        PURCHASE,// 购买型
        /**
         * Any type other than PURCHASE is routed to subscribe and then PayService.subscribe.
         */
        SUBSCRIBE, // 订阅类型
    }

    /**
     * 支付订单 请求 接口
     */
    interface OrderRequester {
        /**
         * 请求下单
         *
         * @param goodString  商品的标识，该标识为用户自己设定，可通过该标识知道用户购买的哪一件商品
         * @param environment 国际或国内区
         * @param type        购买型 订阅型
         * @return 支付可以使用的txt和对应服务商的流水号
         */
        Observable<PayInfo> createOrder(String goodString, int environment, OperationType type);

        /**
         * 将支付流水 交付给后台 做服务端二次验证 避免误差
         *
         * @param orderId     流水号
         * @param environment 国际或国内区
         * @param payResult   成功的订单流水
         * @param type        购买型 订阅型
         * @return 是否交付成功
         */
        Observable<PayResult> deliver(String orderId, int environment, PayResult payResult, OperationType type);
    }

    /**
     * 初始化
     *
     * @param context
     */
    void init(Context context);

    /**
     * 设置是否需要校验订单
     *
     * @param need
     */
    void setNeedCheckOrder(boolean need);

    /**
     * 支付型 订阅型
     *
     * @param mode      支付渠道
     * @param payInfo   服务端返回的支付信息 或者 东半球 商品地址
     * @param callback  支付回调
     */
    void purchase(PayMode.Mode mode, PayInfo payInfo, PayManager.PayResultCallback callback);

    /**
     * PayManager applies the same checks as purchase (mode registered with a service, network up)
     * but calls the service's subscribe.
     */
    void subscribe(PayMode.Mode mode, PayInfo payInfo, PayManager.PayResultCallback callback);

    /**
     * 支付型 订阅型
     *
     * @param activity        当前页面
     * @param callback        支付之后 会出现 支付结果页 在返回支付结果
     * @param goodsInfo       用户自己定义的 商品标识 用于知道用户购买什么
     * @param productId       华为支付时作为商品ID使用
     * @param operationType   支付形式
     */
    void placeOrder(Activity activity, PayManager.PayResultCallback callback, String goodsInfo, String productId, ILordaviaPay.OperationType operationType);

    /**
     * 添加一种下单方式
     *
     * @param payMode
     */
    ILordaviaPay addPayMode(PayMode payMode);

    /**
     * 检验 特定 支付方式是否 被初始化了
     *
     * @param mode
     * @return
     */
    boolean isModeConfigured(PayMode.Mode mode);

    /**
     * PayManager acts only when a WECHAT_PAY mode with a service is registered, and that path
     * always ends in a throw.
     */
    void handleIntent(Intent intent);

    /**
     * 恢复已购项目
     */
    void restorePurchases(PayMode.Mode mode);

    /**
     * 是否支持购买和订阅操作
     * @param operationType 操作类型，购买/订阅
     * @return
     */
    boolean supportsOperation(OperationType operationType);

    /**
     * 查询购买记录（仅华为支付）
     */
    void queryPurchases(Activity activity, boolean onlyMine, HuaweiPayService.QueryCallback callback);

    /**
     *  查询商品信息
     */
    void queryProducts(Activity activity, Collection purchaseProductIds, Collection subProductIds,HuaweiPayService.PurchaseCallback callback);

}
