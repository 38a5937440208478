package com.umeng.commonsdk.listener;

/**
 * Stand-in for Umeng's OAID callback (Umeng is not served).
 */
public interface OnGetOaidListener {
    void onGetOaid(String oaid);
}
