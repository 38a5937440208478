/*
 * Supplies the payment SDK with two server calls: creating an order and delivering a completed
 * payment. createPayRequestCallback returns an OrderRequester. Its createOrder maps the order
 * response to a PayInfo carrying the server's out_trade_no. Its deliver sends the purchase data
 * and its signature, and createPayResultMapper turns the reply into a PayResult code and message.
 */
package app.pay;

import com.lordavia.commonapi.entiy.HuaweiPayOrderInfo;
import com.lordavia.commonapi.entiy.PayOrderResult;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.NetworkManager;
import com.lordavia.opensdk.core.pay.ILordaviaPay;
import com.lordavia.opensdk.core.pay.dto.PayInfo;
import com.lordavia.opensdk.core.pay.dto.PayResult;

import logging.AppLogger;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public abstract class PayRequestHelper {

    /**
     * 创建支付请求Callback
     * @return 支付请求Callback
     */
    public static ILordaviaPay.OrderRequester createPayRequestCallback() {
        return new ILordaviaPay.OrderRequester() {

            @Override
            public Observable createOrder(String productId, int channel, ILordaviaPay.OperationType type) {
                return NetworkManager.getUserManager().requestHuaweiPayOrder(productId, channel)
                        .map((Function)new Function<ResponseResult, PayInfo>() {
                            @Override
                            public PayInfo apply(ResponseResult responseResult) {
                                PayInfo info = null;
                                // Only a response code of 0 yields a PayInfo; any other code makes
                                // the mapper return null.
                                if (responseResult.getCode() == 0) {
                                    HuaweiPayOrderInfo payInfo = (HuaweiPayOrderInfo) responseResult.getData();
                                    info = PayInfo.buildHuaweiPayInfo().setOut_trade_no(payInfo.getOut_trade_no());
                                }
                                return info;
                            }
                        });
            }

            @Override
            public Observable deliver(String out_trade_no, int channel, PayResult payResult, ILordaviaPay.OperationType type) {
                // PURCHASE uses the purchase result request and every other operation type uses
                // the subscription request; both share the same result mapper.
                return type == ILordaviaPay.OperationType.PURCHASE ? // deliver
                        NetworkManager.getUserManager().requestPurchasePayResult(payResult.getHuaweiPurchaseData(), payResult.getHuaweiPurchaseDataSignature(), channel)
                                .map(createPayResultMapper()) :
                        NetworkManager.getUserManager().requestSubscriptionPayResult(payResult.getHuaweiPurchaseData(), payResult.getHuaweiPurchaseDataSignature(), channel)
                                .map(createPayResultMapper());

            }
        };
    }

    /**
     * 创建支付结果Mapper
     * @return 支付结果Mapper
     */
    public static Function createPayResultMapper() {
        return new Function<ResponseResult, PayResult>() {
            @Override
            public PayResult apply(ResponseResult responseResult) {
                // Starts as FAILED, and only a pay_result of 0 switches it to SUCCESS, so every
                // other path returns FAILED with a code.
                PayResult result = new PayResult(PayResult.Result.FAILED);
                if (responseResult.getCode() == 0 ) {
                    final PayOrderResult orderInfo = (PayOrderResult) responseResult.getData();
                    if (orderInfo != null ) {
                        // With a code-0 response, pay_result 0 gives 1000, 2 gives 10015, any
                        // other value gives 1001, and missing data gives 1008. When data exists,
                        // the message comes from the order's reason.
                        if (orderInfo.getPay_result() == 0) {
                            result.setCode(1000);
                            result.setResult(PayResult.Result.SUCCESS);
                        } else if (orderInfo.getPay_result() == 2) {
                            result.setCode(10015);
                        } else {
                            result.setCode(1001);
                        }
                    } else {
                        result.setCode(1008);
                    }

                    if (orderInfo != null) {
                        AppLogger.log("requestPayResult success getPay_result:" + orderInfo.getPay_result()
                                + ",Reason:" + orderInfo.getReason());
                        result.setMsg(orderInfo.getReason());
                    }

                } else {
                    // A non-zero response code also maps to 1008, with a message carrying the
                    // server's code and message text.
                    result.setCode(1008);
                    result.setMsg("requestPayResult failed code:" + responseResult.getCode() + ",msg:" + responseResult.getMsg());
                }
                // Each outcome is logged with its final code and message before returning.
                AppLogger.log("Code:" + result.getCode() + ",msg:" + result.getMsg());
                return result;
            }
        };
    }


}
