/*
 * Feeds retryWhen. Each upstream error goes to a TokenErrorHandler that shares this object's two
 * counters, which are never reset. So across every resubscription this handler sees, an app-token
 * refresh is tried at most once, and so is a user-token refresh.
 */
package com.lordavia.commonapi;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class RetryWhenHandler implements Function<Observable<Throwable>, ObservableSource> {
    public final RetryTransformer transformer;
    public int appTokenRetryCount;
    public int userTokenRetryCount;

    public RetryWhenHandler(RetryTransformer transformer) {
        this.transformer = transformer;
        // Both counters start at zero, meaning no refresh has been tried yet.
        this.appTokenRetryCount = 0;
        this.userTokenRetryCount = 0;
    }

    public static int getAppTokenRetryCount(RetryWhenHandler handler) {
        return handler.appTokenRetryCount;
    }

    public static int incrementAppTokenRetry(RetryWhenHandler handler) {
        // The post-increment returns the old value; callers ignore it and read the new count back
        // through the getters.
        return handler.appTokenRetryCount++;
    }

    public static int getUserTokenRetryCount(RetryWhenHandler handler) {
        return handler.userTokenRetryCount;
    }

    public static int incrementUserTokenRetry(RetryWhenHandler handler) {
        return handler.userTokenRetryCount++;
    }

    public ObservableSource mapErrors(Observable errors) {
        TokenErrorHandler errorHandler = new TokenErrorHandler(this);
        return errors.flatMap(errorHandler);
    }

    @Override
    public ObservableSource apply(Observable<Throwable> errors) {
        return this.mapErrors(errors);
    }
}
