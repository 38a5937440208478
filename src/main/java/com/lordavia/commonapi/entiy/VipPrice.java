/*
 * Describes one VIP product as received, plus four setters for values the device fills or changes
 * afterwards: the three show* strings and is_promotion_restrict. Every other field has only a
 * getter, so the server's numbers and ids stay as they arrived. A list of these objects comes from
 * VipProducts.
 */
package com.lordavia.commonapi.entiy;

import java.io.Serializable;

/**
 * One VIP offer; prices in cents. The show* fields are filled on the device (store prices) and is_promotion_restrict marks a discount price.
 */
public class VipPrice implements Serializable {
    private String commodity_id;
    private String name;
    /**
     * Both prices are whole cents; for example 1990 stands for 19.90, while showPrice holds
     * display text, not a number.
     */
    private int price;
    private int original_price;
    private int validity_period;
    private int validity_period_by_month;
    /**
     * These flags default to false when nothing fills them; only is_promotion_restrict can be
     * changed later.
     */
    private boolean is_subscription;
    private boolean is_promotion;
    private boolean is_promotion_restrict;
    private String huawei_product_id;
    private float preferential;
    /**
     * All three show* strings are null until their setters run; the int prices stay unchanged
     * either way.
     */
    private String showPrice;
    private String showOriginalPrice;
    private String showUnit;

    public String getCommodity_id() {
        return commodity_id;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public int getOriginal_price() {
        return original_price;
    }

    public int getValidity_period() {
        return validity_period;
    }

    public int getValidity_period_by_month() {
        return validity_period_by_month;
    }

    public boolean isIs_subscription() {
        return is_subscription;
    }

    public boolean isIs_promotion() {
        return is_promotion;
    }

    public boolean isIs_promotion_restrict() {
        return is_promotion_restrict;
    }

    /**
     * Lets the device mark a price as a discount price after reading, independently of
     * is_promotion.
     */
    public void setIs_promotion_restrict(boolean is_promotion_restrict) {
        this.is_promotion_restrict = is_promotion_restrict;
    }

    public String getHuawei_product_id() {
        return huawei_product_id;
    }

    public float getPreferential() {
        return preferential;
    }

    public String getShowPrice() {
        return showPrice;
    }

    public void setShowPrice(String showPrice) {
        this.showPrice = showPrice;
    }

    public String getShowOriginalPrice() {
        return showOriginalPrice;
    }

    public void setShowOriginalPrice(String showOriginalPrice) {
        this.showOriginalPrice = showOriginalPrice;
    }

    public String getShowUnit() {
        return showUnit;
    }

    public void setShowUnit(String showUnit) {
        this.showUnit = showUnit;
    }
}
