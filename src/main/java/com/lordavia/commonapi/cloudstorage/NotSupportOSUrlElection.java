/*
 * Checked exception carrying only a message, which storage tasks declare and pass upward.
 */
package com.lordavia.commonapi.cloudstorage;

/**
 * 解析Url的BosUrl不是支持的
 */
public class NotSupportOSUrlElection extends Exception {
    public NotSupportOSUrlElection(String message) {
        super(message);
    }
}
