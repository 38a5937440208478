/*
 * Holds the payment data the server returns after an order is placed. The server's trade number is
 * shared by every channel, and each channel has a subclass for the rest: a product ID for Huawei
 * and a signed order string for Alipay.
 */
package com.lordavia.opensdk.core.pay.dto;

/**
 * 下单之后服务端返回的支付信息，按支付渠道区分
 */
public abstract class PayInfo {
    private String out_trade_no;

    public static HuaweiPayInfo buildHuaweiPayInfo() {
        return new HuaweiPayInfo();
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    /**
     * Returns this, so a built pay info can be filled in one expression.
     */
    public PayInfo setOut_trade_no(String out_trade_no) {
        // The return type is PayInfo, so after chaining from buildHuaweiPayInfo a cast is needed
        // before calling setProductId.
        this.out_trade_no = out_trade_no;
        return this;
    }

    /**
     * 华为支付：服务端流水号 + 华为商品ID
     */
    public static class HuaweiPayInfo extends PayInfo {
        private String productId;

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }
    }

    /**
     * 支付宝：签名后的订单信息，"signed" 表示已经签约订阅
     */
    public static class AliPayInfo extends PayInfo {
        /**
         * Set only through the constructor and never changed afterwards.
         */
        private final String orderInfo;

        public AliPayInfo(String orderInfo) {
            this.orderInfo = orderInfo;
        }

        public String getOrderInfo() {
            return orderInfo;
        }
    }
}
