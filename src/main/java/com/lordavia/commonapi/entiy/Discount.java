/*
 * Holds a discount offer and the popup that presents it. id, event and the server fields are
 * read-only, and the time fields and the hasDiscounts flag have setters so the client can record
 * its own state.
 */
package com.lordavia.commonapi.entiy;

import java.io.Serializable;

/**
 * A discount offer with its popup (event). expireDate and lastGetTime are epoch milliseconds.
 */
public class Discount implements Serializable {
    private String id;
    private long expireDate;
    private long lastGetTime;
    /**
     * Has only a setter, so nothing in this class reads it back.
     */
    private long openDiscountTime;
    private boolean hasDiscounts;
    private Event event;

    public String getId() {
        return id;
    }

    public long getExpireDate() {
        return expireDate;
    }

    /**
     * Has a setter as well as a getter, so the client can overwrite the expiry the server sent, in
     * epoch milliseconds.
     */
    public void setExpireDate(long expireDate) {
        this.expireDate = expireDate;
    }

    public long getLastGetTime() {
        return lastGetTime;
    }

    public void setLastGetTime(long lastGetTime) {
        this.lastGetTime = lastGetTime;
    }

    public void setOpenDiscountTime(long openDiscountTime) {
        this.openDiscountTime = openDiscountTime;
    }

    public boolean isHasDiscounts() {
        return hasDiscounts;
    }

    /**
     * Can be set to false when the client decides no offer applies. The other fields stay as they
     * were.
     */
    public void setHasDiscounts(boolean hasDiscounts) {
        this.hasDiscounts = hasDiscounts;
    }

    public Event getEvent() {
        return event;
    }

    /**
     * The popup: event_version 1 is a picture, 2 a picture with a button, else text; total_time -1 means always on; interval is in seconds.
     */
    public static class Event implements Serializable {
        /**
         * Selects the popup's form. With 1 or 2 the image and button URLs are used, and any other
         * value falls back to eventContent.
         */
        private int event_version;
        private String imgUrl;
        private String btnUrl;
        private String openUrl;
        /**
         * A value of -1 keeps the popup on without limit. interval, in seconds, paces how often it
         * appears.
         */
        private long total_time;
        private long interval;
        private VipProducts vipProducts;
        private EventContent eventContent;

        public int getEvent_version() {
            return event_version;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getBtnUrl() {
            return btnUrl;
        }

        public String getOpenUrl() {
            return openUrl;
        }

        public long getTotal_time() {
            return total_time;
        }

        public long getInterval() {
            return interval;
        }

        public VipProducts getVipProducts() {
            return vipProducts;
        }

        public EventContent getEventContent() {
            return eventContent;
        }
    }

    /**
     * The text form of the popup.
     */
    public static class EventContent implements Serializable {
        private String title;
        private String product_name;
        /**
         * Both prices are floats, so original_price minus discount_price gives the saving shown.
         */
        private float original_price;
        private float discount_price;
        /**
         * May be null when the server sends no list, so check it before iterating.
         */
        private String[] equity;

        public String getTitle() {
            return title;
        }

        public String getProduct_name() {
            return product_name;
        }

        public float getOriginal_price() {
            return original_price;
        }

        public float getDiscount_price() {
            return discount_price;
        }

        public String[] getEquity() {
            return equity;
        }
    }
}
