/*
 * A retryWhen handler that holds the retry count and passes each error to an
 * InvalidTokenRetryHandler bound to itself. The count therefore lasts across resubscriptions of
 * one chain. It starts at 0, and only the handler raises it.
 */
package com.lordavia.commonapi;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * retryWhen 的处理函数，记录已重试的次数。
 */
public class RetryCounterFunction implements Function<Observable<? extends Throwable>, ObservableSource<?>> {
    private final TimeoutRetryTransformer transformer;
    public RetryCounterFunction(TimeoutRetryTransformer transformer) {
        this.transformer = transformer;
        this.retryCount = 0;
    }
    private int retryCount;
    public static int getRetryCount(RetryCounterFunction function) {
        return function.retryCount;
    }
    /**
     * A post-increment, so it returns the count from before adding one.
     */
    public static int incrementRetryCount(RetryCounterFunction function) {
        return function.retryCount++;
    }
    @Override
    public ObservableSource<?> apply(Observable<? extends Throwable> errors) {
        return applyRetry(errors);
    }
    public  ObservableSource<?> applyRetry(Observable<? extends Throwable> errors) {
        return errors.flatMap(new InvalidTokenRetryHandler(this));
    }

}
