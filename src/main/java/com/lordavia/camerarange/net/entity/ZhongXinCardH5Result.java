package com.lordavia.camerarange.net.entity;

import java.io.Serializable;

/**
 * A credit-card application page for points: its address and the order to poll.
 */
public class ZhongXinCardH5Result implements Serializable {
    private String h5Url;
    private String orderId;

    public String getH5Url() {
        return h5Url;
    }

    public String getOrderId() {
        return orderId;
    }
}
