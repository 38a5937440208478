/*
 * Pairs a payment channel's PayService with the OrderRequester that creates and delivers its
 * orders, plus an environment value passed to both requester calls. PayModeBuilder fills one
 * instance; environment defaults to 1 until setEnvironment changes it.
 */
package com.lordavia.opensdk.core.pay;

public class PayMode {

    public enum Mode {
        WECHAT_PAY,
        ALI_PAY,
        HUAWEI_PAY,
        GOOGLE_PAY
    }

    public static class PayModeBuilder {
        private PayMode payMode;

        public PayMode build() {
            return payMode;
        }

        /**
         * setService creates the PayMode from a HuaweiPayService, so it must run before
         * setRequester and setEnvironment, which write into that instance.
         */
        public PayModeBuilder setService(PayService service) {

            if (service instanceof HuaweiPayService) {
                payMode = new PayMode(Mode.HUAWEI_PAY);
            }
            payMode.service = service;
            return this;
        }

        public PayModeBuilder setRequester(ILordaviaPay.OrderRequester orderRequester) {
            payMode.requester = orderRequester;
            return this;
        }

        public PayModeBuilder setEnvironment(int environment) {
            payMode.environment = environment;
            return this;
        }
    }

    private int environment;
    private Mode mode;

    private ILordaviaPay.OrderRequester requester;
    private PayService service;

    public PayMode(Mode mode) {
        this.environment = 1;
        this.mode = mode;
    }

    public PayService getService() {
        return service;
    }

    public ILordaviaPay.OrderRequester getRequester() {
        return requester;
    }

    public int getEnvironment() {
        return environment;
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * placeOrder uses this to reject a configuration where any mode lacks a requester.
     */
    public Boolean hasRequester() {
        if (requester == null) return false;
        return true;
    }

    /**
     * Delegates to the service, so a service must be set before PayManager.supportsOperation
     * reaches this mode.
     */
    public Boolean supportsOperation(ILordaviaPay.OperationType operationType) {
        return service.supportsOperation(operationType);
    }
}
