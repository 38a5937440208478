package com.huawei.hmf.tasks;

/**
 * Stand-in for Huawei's hmf success listener (the HMS SDK is not served here).
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
