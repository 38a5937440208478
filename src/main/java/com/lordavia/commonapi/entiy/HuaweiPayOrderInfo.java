package com.lordavia.commonapi.entiy;

import java.io.Serializable;

/**
 * An order made on the server.
 */
public class HuaweiPayOrderInfo implements Serializable {
    private String out_trade_no;

    public String getOut_trade_no() {
        return out_trade_no;
    }
}
