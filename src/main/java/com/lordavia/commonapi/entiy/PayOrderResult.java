package com.lordavia.commonapi.entiy;

import java.io.Serializable;

/**
 * The server's check of a payment: pay_result 0 paid, 2 to be confirmed on the device, else failed.
 */
public class PayOrderResult implements Serializable {
    private int pay_result;
    private String reason;

    public int getPay_result() {
        return pay_result;
    }

    public String getReason() {
        return reason;
    }
}
