/*
 * A self-contained retryWhen handler that makes the same decision as RetryCounterFunction and
 * InvalidTokenRetryHandler together. The counter and the per-error logic live in this one class,
 * and logging goes through AppLogger.logError.
 */
package com.lordavia.commonapi;

import com.lordavia.commonapi.entiy.ResponseResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import logging.AppLogger;

/**
 * 应用令牌失效时刷新令牌并重试一次。
 */
public class TokenRetryFunction implements Function<Observable<? extends Throwable>, ObservableSource<?>> {


    /**
     * One instance is created per applyRetryWhen call, so every error of that chain shares this
     * count.
     */
    private int retryCount;

    public TokenRetryFunction() {
        this.retryCount = 0;
    }

    public static int getRetryCount(TokenRetryFunction function) {
        return function.retryCount;
    }

    /**
     * A post-increment, so it returns the value from before adding one.
     */
    public static int incrementRetryCount(TokenRetryFunction function) {
        return function.retryCount++;
    }

    @Override
    public ObservableSource<?> apply(Observable<? extends Throwable> errors) {
        return applyRetry(errors);
    }

    public ObservableSource<?> applyRetry(Observable<? extends Throwable> errors) {
        return errors.flatMap(new Function<Throwable, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Throwable error) {
                AppLogger.logError("", error);
                // With the count at 0 and an invalid-token error, the count goes to 1 and the app
                // token is refreshed; the refresh's emission makes retryWhen resubscribe. A second
                // such error, with the count at 1, fails with the max-retries error. Any other
                // error type ends the chain unchanged, whatever the count.
                if (getRetryCount(TokenRetryFunction.this) > 0 && error instanceof ResponseResult.InvalidAppTokenException) {
                    return Observable.error(new Throwable("重试次数达到最大"));
                } else {
                    if (error instanceof ResponseResult.InvalidAppTokenException) {
                        incrementRetryCount(TokenRetryFunction.this);
                        return AppTokenManager.getInstance().refreshAppToken();
                    } else {
                        // 其他错误直接向下游传递
                        return Observable.error(error);
                    }
                }

            }
        });


    }
}
