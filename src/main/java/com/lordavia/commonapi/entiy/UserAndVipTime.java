package com.lordavia.commonapi.entiy;

import java.io.Serializable;

/**
 * The answer to a login.
 */
public class UserAndVipTime implements Serializable {
    private User2 user;

    public User2 getUser() {
        return user;
    }
}
