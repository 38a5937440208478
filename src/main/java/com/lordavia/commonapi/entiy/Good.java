/*
 * Holds one line of an order: a goods object that carries only an id, and a count. It has setters
 * only, so it is built to be sent, not read.
 */
package com.lordavia.commonapi.entiy;

import java.io.Serializable;

/**
 * One line of an order: [{"goods":{"id":..},"goods_count":1}].
 */
public class Good implements Serializable {
    private GoodId goods;
    /**
     * The number of this item in the line, 1 in the usual single-item order.
     */
    private int goods_count;

    public void setGoods(GoodId goods) {
        this.goods = goods;
    }

    public void setGoods_count(int goods_count) {
        this.goods_count = goods_count;
    }

    public static class GoodId implements Serializable {
        private String id;

        public void setId(String id) {
            this.id = id;
        }
    }
}
