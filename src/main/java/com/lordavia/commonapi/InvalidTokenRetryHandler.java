/*
 * Decides, for each error that comes through a retryWhen stream, whether to resubscribe. On the
 * first InvalidAppTokenException, it raises the count in the shared RetryCounterFunction and
 * returns the app-token refresh, whose emission triggers the retry. A second such error fails with
 * a max-retries error, and any other error is re-emitted unchanged, which ends the chain.
 */
package com.lordavia.commonapi;

import com.lordavia.commonapi.entiy.ResponseResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import logging.AppLogger;

/**
 * 应用令牌失效时刷新令牌并重试一次，其他错误直接向下游传递。
 */
public class InvalidTokenRetryHandler implements Function<Throwable, ObservableSource<?>> {
    private final RetryCounterFunction counter ;// 用来计数
    public InvalidTokenRetryHandler(RetryCounterFunction counter) {
        this.counter = counter;
    }

    @Override
    public ObservableSource<?> apply(Throwable error) {
        // Every error is logged, including those that end the chain.
        AppLogger.d("",error);
        if(RetryCounterFunction.getRetryCount(counter)>0 && error instanceof ResponseResult.InvalidAppTokenException){
            return Observable.error(new Throwable("重试次数达到最大"));
        }else {
            if (error instanceof ResponseResult.InvalidAppTokenException) {
                RetryCounterFunction.incrementRetryCount(counter);
                return AppTokenManager.getInstance().refreshAppToken();
            } else {
                // 其他错误直接向下游传递
                return Observable.error(error);
            }
        }
    }

}
