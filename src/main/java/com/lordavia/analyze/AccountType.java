/*
 * Lists account kinds, each with a fixed integer code, and maps codes back to constants.
 */
package com.lordavia.analyze;

/**
 * 账户类型
 */
public enum AccountType {

    /**
     * The codes match declaration order, but fromInt compares the stored value, so reordering
     * constants keeps the mapping.
     */
    UNDEFINED(0),
    PHONE_NO(1),
    EMAIL(2),
    QQ_NUM(3),
    OPEN_WEIXIN(4),
    OPEN_QQ(5),
    OPEN_WEIBO(6),
    OPEN_ALIPAY(7),
    OPEN_TAOBAO(8),
    OPEN_DOUBAN(9),
    OPEN_FACEBOOK(10),
    OPEN_TWITTER(11),
    OPEN_GOOGLE(12),
    OPEN_BAIDU(13),
    OPEN_JINGDONG(14),
    OPEN_DINGDING(15),
    OPEN_XIAOMI(16),
    OPEN_LINKIN(17),
    OPEN_LINE(18),
    OPEN_INSTAGRAM(19),
    GUEST_MODE(20),
    CUSTOM(21);

    /**
     * The 0 default is always replaced by the constructor.
     */
    private int value = 0;

    AccountType(int value) {
        this.value = value;
    }

    /**
     * Linear scan over all constants; an unknown code such as 22 or -1 returns null, so callers
     * must check for it.
     */
    public static AccountType fromInt(int value) {
        for (AccountType t : AccountType.values()) {
            if (value == t.getIntValue()) {
                return t;
            }
        }
        return null;
    }

    public int getIntValue() {
        return this.value;
    }
}
