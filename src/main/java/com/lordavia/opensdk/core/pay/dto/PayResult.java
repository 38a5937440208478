package com.lordavia.opensdk.core.pay.dto;

/**
 * 支付结果。Codes: 1000 ok, 1001 server says unpaid, 1002 cancelled, 1004 store payment failed,
 * 1005 Alipay failed, 1008 server or network error, 1009 bad Huawei order info, 10015 the client
 * must consume, 10016/10017 consume failed/ok, 10018 HMS consume failed.
 */
public class PayResult {

    public enum Result {
        SUCCESS,
        FAILED
    }

    private Result result;
    private int code;
    private String msg;
    private String huaweiPurchaseData;
    private String huaweiPurchaseDataSignature;

    public PayResult(Result result) {
        this.result = result;
    }

    public PayResult(Result result, int code, String msg) {
        this.result = result;
        this.code = code;
        this.msg = msg;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * The purchase data and its signature from the Huawei cashier, which the server verifies.
     */
    public String getHuaweiPurchaseData() {
        return huaweiPurchaseData;
    }

    public void setHuaweiPurchaseData(String huaweiPurchaseData) {
        this.huaweiPurchaseData = huaweiPurchaseData;
    }

    public String getHuaweiPurchaseDataSignature() {
        return huaweiPurchaseDataSignature;
    }

    public void setHuaweiPurchaseDataSignature(String huaweiPurchaseDataSignature) {
        this.huaweiPurchaseDataSignature = huaweiPurchaseDataSignature;
    }
}
