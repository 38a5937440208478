/*
 * Carries the user as the server sends it, together with a nested Campaign for a popup.
 * head_portrait is the only field with a setter, so the device can replace the avatar path while
 * every other value stays as received. Campaign offers only getters for its picture and tap
 * target.
 */
package com.lordavia.commonapi.entiy;

import java.io.Serializable;

/**
 * The server's user (JSON keys = field names). head_portrait is the local copy of the avatar, kept only on the device.
 */
public class User2 implements Serializable {
    private String id;
    private String user_token;
    private String e_name;
    private String e_image;
    private String e_email;
    private String head_portrait;
    private String mobile;
    /**
     * vip and the numeric fields below default to false and 0 when nothing fills them.
     */
    private boolean vip;
    private String expired_at;
    private int valid_days;
    private int subscribe_status;
    private int pay_method;
    private int login_way;
    private boolean first_login;
    /**
     * Stays null unless something fills it, so callers of getCampaign must check it before reading
     * the URLs.
     */
    private Campaign campaign;

    public String getId() {
        return id;
    }

    public String getUser_token() {
        return user_token;
    }

    public String getE_name() {
        return e_name;
    }

    public String getE_image() {
        return e_image;
    }

    public String getE_email() {
        return e_email;
    }

    public String getHead_portrait() {
        return head_portrait;
    }

    /**
     * The one setter on the user, used for the device-side avatar path.
     */
    public void setHead_portrait(String head_portrait) {
        this.head_portrait = head_portrait;
    }

    public String getMobile() {
        return mobile;
    }

    public boolean isVip() {
        return vip;
    }

    public String getExpired_at() {
        return expired_at;
    }

    public int getValid_days() {
        return valid_days;
    }

    public int getSubscribe_status() {
        return subscribe_status;
    }

    public int getPay_method() {
        return pay_method;
    }

    public int getLogin_way() {
        return login_way;
    }

    public boolean isFirst_login() {
        return first_login;
    }

    public Campaign getCampaign() {
        return campaign;
    }

    /**
     * A campaign popup: its picture and where a tap leads ("activity://..." or a web page).
     */
    public static class Campaign implements Serializable {
        private String imgUrl;
        private String openUrl;

        public String getImgUrl() {
            return imgUrl;
        }

        public String getOpenUrl() {
            return openUrl;
        }
    }
}
