package com.lordavia.camerarange.net.entity;

import java.io.Serializable;

/**
 * The state of a credit-card application; 3 = done.
 */
public class ZhongXinCardStatusResult implements Serializable {
    private int status;

    public int getStatus() {
        return status;
    }
}
