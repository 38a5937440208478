/*
 * Holds the three fields of an image check request, which are set one by one through setters;
 * toString is the only code here that reads any of them back.
 */
package com.lordavia.commonapi.entiy;

import java.io.Serializable;

/**
 * The body of an image check request.
 */
public class ToutiaoBean implements Serializable {
    private String image_data;
    private String app_id;
    private String access_token;

    public void setImage_data(String image_data) {
        this.image_data = image_data;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    @Override
    public String toString() {
        // Prints the length of image_data instead of its content, and 0 when it is null;
        // access_token is left out of the text.
        return "ToutiaoBean{app_id=" + app_id + ", image_data length=" + (image_data == null ? 0 : image_data.length()) + "}";
    }
}
