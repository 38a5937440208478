/*
 * Wraps a request with token-aware retries, subscribes to it on the io scheduler, fails it after
 * 60 seconds without an item, and delivers its results on the Android main thread.
 */
package com.lordavia.commonapi;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class RetryTransformer implements ObservableTransformer {
    public ObservableSource apply(Observable source) {
        RetryWhenHandler retryHandler = new RetryWhenHandler(this);
        return source.retryWhen(retryHandler).subscribeOn(Schedulers.io()).timeout(60L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread());
    }

}
