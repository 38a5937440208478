/*
 * Holds one set of temporary cloud-storage credentials: an access key id, a secret and a session
 * token, readable only through getters. Two instances are equal when all three fields match.
 */
package com.lordavia.commonapi.entiy;

import java.io.Serializable;
import java.util.Objects;

/**
 * Temporary cloud-storage credentials.
 */
public class BaiduToken implements Serializable {
    private String accessKeyId;
    private String secretAccessKey;
    private String sessionToken;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BaiduToken)) {
            return false;
        }
        BaiduToken other = (BaiduToken) o;
        // Objects.equals counts two nulls as equal, so two sets with the same missing fields
        // match, and hashCode combines the same three fields.
        return Objects.equals(accessKeyId, other.accessKeyId) && Objects.equals(secretAccessKey, other.secretAccessKey)
                && Objects.equals(sessionToken, other.sessionToken);
    }

    @Override
    public int hashCode() {
        return Objects.hash(accessKeyId, secretAccessKey, sessionToken);
    }
}
