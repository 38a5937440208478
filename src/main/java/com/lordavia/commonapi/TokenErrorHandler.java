/*
 * Decides, error by error, whether retryWhen resubscribes. A token error starts one refresh, and
 * an item from that refresh makes retryWhen rerun the source. Any other error, or a second error
 * of the same kind, ends the stream with an error.
 */
package com.lordavia.commonapi;

import com.lordavia.commonapi.entiy.ResponseResult;

import logging.AppLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class TokenErrorHandler implements Function<Throwable, ObservableSource> {
    public final RetryWhenHandler handler;

    public TokenErrorHandler(RetryWhenHandler handler) {
        this.handler = handler;
    }

    public ObservableSource handleError(Throwable error) {
        AppLogger.error("发生错误=", error);
        if (error instanceof ResponseResult.InvalidAppTokenException) {
            // Example: the first InvalidAppTokenException sees count 0, bumps it to 1 and returns
            // the refresh. A second one sees 1 and ends the stream with a max-retries Throwable.
            if (RetryWhenHandler.getAppTokenRetryCount(this.handler) > 0) {
                return Observable.error(new Throwable("重试次数达到最大"));
            } else {
                RetryWhenHandler.incrementAppTokenRetry(this.handler);
                return AppTokenManager.getInstance().refreshToken();
            }
        } else if (error instanceof ResponseResult.UserTokenException) {
            if (RetryWhenHandler.getUserTokenRetryCount(this.handler) > 0) {
                return Observable.error(new Throwable("UserToken重试次数达到最大"));
            } else {
                RetryWhenHandler.incrementUserTokenRetry(this.handler);
                return UserTokenLoader.getInstance().fetchToken();
            }
        } else {
            return Observable.error(error);
        }
    }

    @Override
    public ObservableSource apply(Throwable error) {
        return handleError(error);
    }

}
