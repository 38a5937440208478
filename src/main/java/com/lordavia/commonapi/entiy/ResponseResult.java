package com.lordavia.commonapi.entiy;

import java.io.IOException;

/**
 * The server's envelope: {"code":0,"msg":"success","data":...}. code 0 is success; the client
 * also reacts to 1000, 1010, 1111, 1506 and 4444, and turns the token codes into the exceptions
 * below.
 */
public class ResponseResult<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    /**
     * The app token is missing or no longer valid (codes 2222, 3333).
     */
    public static class InvalidAppTokenException extends IOException {
        public InvalidAppTokenException() {
            super("invalid app token");
        }
    }

    /**
     * The user token is missing or no longer valid (code 55555).
     */
    public static class UserTokenException extends IOException {
        public UserTokenException() {
            super("invalid user token");
        }
    }

    /**
     * A body without the envelope; the message is the server's errMsg.
     */
    public static class InnerRequestException extends IOException {
        public InnerRequestException(String msg) {
            super(msg);
        }
    }
}
