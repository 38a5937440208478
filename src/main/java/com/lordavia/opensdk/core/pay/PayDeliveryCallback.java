/*
 * Last step of a PayTask2 after the server delivery: logs the delivery result for the pay mode,
 * closes the task's loading dialog and passes the result unchanged to the task's caller.
 */
package com.lordavia.opensdk.core.pay;

import com.lordavia.opensdk.core.pay.dto.PayResult;

import analytics.base.AnalyticsProxy;

/**
 * 交付之后的回调
 */
class PayDeliveryCallback implements PayManager.PayResultCallback {
    /**
     * Reads the task's activity, dialog and callback fields directly, so those fields must stay
     * visible within the package.
     */
    private final PayTask2 payTask;
    private final PayMode.Mode mode;

    public PayDeliveryCallback(PayTask2 payTask, PayMode.Mode mode) {
        this.payTask = payTask;
        this.mode = mode;
    }

    @Override
    public void onResult(PayResult result) {
        AnalyticsProxy.getInstance().onEvent("vip_delivery_result",
                new String[]{"order_mode", this.mode.name()},
                new String[]{"result", result.getResult().name()});
        // Dismisses the dialog while the activity is still alive, not once it is finishing.
        if (!payTask.activity.isFinishing() && payTask.dialog != null && payTask.dialog.isShowing()) {
            payTask.dialog.dismiss();
        }
        payTask.callback.onResult(result);
    }
}
