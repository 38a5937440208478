package com.huawei.hmf.tasks;

/**
 * Stand-in for Huawei's hmf failure listener (the HMS SDK is not served here).
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}
