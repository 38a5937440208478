package com.lordavia.userdatacollection.core.entiy;

/**
 * The answer of the privacy-policy version check.
 */
public class CheckVersionResponse {
    public UpdateData data;
}
