/*
 * Wraps the list of VipPrice offers; the getter returns that list itself, which is null when
 * nothing filled the field.
 */
package com.lordavia.commonapi.entiy;

import java.io.Serializable;
import java.util.List;

/**
 * The VIP price list.
 */
public class VipProducts implements Serializable {
    private List<VipPrice> vip_products;

    public List<VipPrice> getVip_products() {
        return vip_products;
    }
}
