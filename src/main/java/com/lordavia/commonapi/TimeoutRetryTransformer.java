/*
 * The standard wrapper for repository requests: it adds one retry on an invalid app token,
 * subscribes on IO and delivers on the main thread.
 */
package com.lordavia.commonapi;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class TimeoutRetryTransformer<T> implements ObservableTransformer<T, T> {

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        // The timeout sits below retryWhen, so the 30 seconds cover the whole attempt, including
        // the token refresh and the retry.
        return  upstream.retryWhen(new RetryCounterFunction(this))
               .subscribeOn(Schedulers.io()) // 执行在 IO 线程
                .timeout(30, TimeUnit.SECONDS) // 设置超时时间，超过30秒抛出超时异常
               .observeOn(AndroidSchedulers.mainThread());  // 回调在主线程
    }

}
