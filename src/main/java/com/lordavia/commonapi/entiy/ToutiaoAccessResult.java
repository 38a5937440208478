/*
 * Holds an image-check access token nested under data, as the server sends it.
 */
package com.lordavia.commonapi.entiy;

import java.io.Serializable;

/**
 * An image-check access token; expiresAt in epoch seconds.
 */
public class ToutiaoAccessResult implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private String access_token;
        /**
         * Epoch seconds, so compare it with System.currentTimeMillis() / 1000. For example, 1000
         * against a current 999 leaves one second.
         */
        private long expiresAt;

        public String getAccess_token() {
            return access_token;
        }

        public long getExpiresAt() {
            return expiresAt;
        }
    }
}
