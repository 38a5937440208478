/*
 * Keeps the signed-in user's token in memory and in preferences, and exchanges the stored token
 * with the server for a new one. fetchToken guards the exchange with a lock and a requesting flag.
 * The first caller runs requestToken while holding syncLock. Callers that arrive meanwhile get an
 * observable that, on subscription, reports the saved token or the error of the last exchange.
 * requestToken saves a valid token, clears the user on an empty token or code 1111, and retries
 * once through AppTokenManager when the app token is invalid.
 */
package com.lordavia.commonapi;

import android.text.TextUtils;

import com.lordavia.commonapi.entiy.ResponseResult;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import logging.AppLogger;
import preference.PreferenceHelper;

public class UserTokenLoader {
    private static UserTokenLoader instance;
    /**
     * Memory copy set by setUserToken; getToken falls back to preferences while it is null or
     * empty.
     */
    private String userToken;

    private UserTokenLoader() {
    }

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public synchronized static UserTokenLoader getInstance() {

        if (instance == null) {
            instance = new UserTokenLoader();
        }
        return instance;
    }

    private final Object syncLock = new Object();
    private Observable tokenObservable;
    /**
     * Set under lock before requestToken is called, and cleared under syncLock after it returns.
     */
    private boolean requesting = false;
    // The error of the last refresh request, null when it succeeded.
    private Throwable refreshError;
    private final Lock lock = new ReentrantLock();

    /**
     * Returns the token held in memory, or the stored one when none is held.
     */
    public String getToken() {
        if (!TextUtils.isEmpty(userToken)) {
            return userToken;
        }
        return PreferenceHelper.getInstance().getString("KEY_USER_TOKEN");
    }

    // Starts a new token request unless one is running; otherwise returns an observable that emits the current token.
    private Observable fetchTokenLocked(boolean sync) {
        String logPrefix = "UserTokenLoader";
        AppLogger.debug(logPrefix + " getNetTokenLocked this:" + this);
        lock.lock();
        try {
            if (requesting) {
                // Unlocks before taking syncLock, which the running caller holds for the duration
                // of requestToken, so this caller waits there until that call has returned.
                lock.unlock();
                AppLogger.debug(logPrefix + "已经有请求，等待返回结果……");
                synchronized (syncLock) {

                    // Reads the token only when subscribed, so a subscriber that comes later sees
                    // whatever the running request has saved by then, or its error.
                    tokenObservable = Observable.create(new ObservableOnSubscribe() {
                        @Override
                        public void subscribe(final ObservableEmitter e) {
                            AppLogger.debug("返回等待的结果：" + "startTokenRequest return result onNext");
                            if (refreshError != null) {
                                e.onError(refreshError);
                            } else {
                                e.onNext(getToken());
                            }
                        }
                    });
                    AppLogger.debug(logPrefix + "已经有请求，返回等待的结果");
                    return tokenObservable;
                }
            } else {
                // Set while the lock is still held, so the next caller to check takes the waiting
                // branch.
                requesting = true;
                AppLogger.debug(logPrefix + "没有请求，发起一次新的Token请求 isSync:");
                synchronized (syncLock) {
                    // syncLock is taken before lock is released, so no waiting caller can build
                    // its observable until requestToken has returned.
                    lock.unlock();
                    AppLogger.debug(logPrefix + " 开始请求：");
                    Observable tokenObservable = requestToken();
                    AppLogger.debug(logPrefix + " 请求完成 isSync:");
                    requesting = false;

                    return tokenObservable;
                }
            }
        } catch (Exception e) {
            lock.unlock();
            throw e;
        }
    }

    public Observable fetchToken() {
        return fetchTokenLocked(true);
    }

    private void saveToken(String token) {
        setUserToken(token, true);
    }

    /**
     * With isStored false only the memory copy changes; the stored value stays, and getToken
     * prefers the new one while it is held.
     */
    public void setUserToken(String token, boolean isStored) {
        userToken = token;
        if (isStored) {
            PreferenceHelper.getInstance().putString("KEY_USER_TOKEN", token);
        }
    }

    private Observable requestToken() {
        // The stored token, not the memory copy, is the one exchanged.
        String token = PreferenceHelper.getInstance().getString("KEY_USER_TOKEN");
        tokenObservable = PublishSubject.create();
        // Reset so an error left by an earlier exchange does not fail this one.
        refreshError = null;
        // 存token
        NetworkManager.getApiService().getApiService().exchangeUserToken(token).map(new Function<ResponseResult<String>, String>() {
            @Override
            public String apply(ResponseResult<String> result) throws Exception {
                String token = result.getData();
                // Code 1111 or an empty token clears the user and its token instead of saving; the
                // value is still passed downstream.
                if (TextUtils.isEmpty(token) || result.getCode() == 1111) {
                    AppLogger.debug("获取UserToken失败,清空用户本地信息");
                    NetworkManager.getUserManager().clearUserAndToken();
                } else {
                    AppLogger.debug("存储UserToken=" + token);
                    saveToken(token);
                }
               return token;
            }
                }).retryWhen(new UserTokenRetryHandler()).subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        AppLogger.debug("mUserTokenObservable onSubscribe");
            }

            @Override
            public void onNext(Object token) {
                AppLogger.debug("mUserTokenObservable onNext");
            }

            @Override
            public void onComplete() {
                AppLogger.debug("mUserTokenObservable onComplete");
            }

            @Override
            public void onError(Throwable e) {
                AppLogger.error("mUserTokenObservable onError", e);
                // Recorded so that subscribing to this request's observable, or to a waiting
                // caller's, yields this error.
                refreshError = e;
            }
        });
        // Reads the token at subscription. An empty token or a failed request ends in an error and
        // a present one emits without completing.
        tokenObservable = Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter e) {
                AppLogger.debug("mUserTokenObservable startTokenRequest return result onNext");
                String token = getToken();
                // The empty-token check comes first, so a missing token fails with its own message
                // even when refreshError is set.
                if (TextUtils.isEmpty(token)) {
                    e.onError(new Exception("刷新user token 请求失败"));
                } else if (refreshError != null) {
                    e.onError(refreshError);
                } else {
                    e.onNext(token);
                }

            }
        });
        AppLogger.debug("startTokenRequest return result thread：" + Thread.currentThread());
        return tokenObservable;

    }

    // Retries once when the app token is invalid; other errors are passed on.
    private class UserTokenRetryHandler implements Function<Observable<? extends Throwable>, ObservableSource<?>> {

        /**
         * One handler is made per requestToken call, so each exchange gets at most one retry.
         */
        private int retryCount;

        public UserTokenRetryHandler() {
            this.retryCount = 0;
        }

        @Override
        public ObservableSource<?> apply(Observable<? extends Throwable> observable) {
            return observable.flatMap(new InvalidTokenRetryFunction(this));
        }

        private class InvalidTokenRetryFunction implements Function<Throwable, ObservableSource<?>> {

            private final UserTokenRetryHandler handler;

            public InvalidTokenRetryFunction(UserTokenRetryHandler handler) {
                this.handler = handler;
            }

            @Override
            public ObservableSource<?> apply(Throwable error) {
                AppLogger.warn("mUserTokenObservable 发生错误=", error);
                // The first invalid-app-token error returns the app token refresh, and an item
                // from it makes retryWhen resubscribe. A second one finds retryCount at 1 and ends
                // with the retry-limit error.
                if (error instanceof ResponseResult.InvalidAppTokenException) {
                    int retryCount = handler.getRetryCount();
                    if (retryCount > 0) {
                        return Observable.error(new Throwable("重试次数达到最大"));
                    } else {
                        handler.incrementRetryCount();

                        return AppTokenManager.getInstance().refreshToken();
                    }
                }
                // Any other error ends the exchange unchanged.
                return Observable.error(error);
            }
        }

        private int getRetryCount() {
            return retryCount;
        }

        private void incrementRetryCount() {
            retryCount++;
        }
    }
}
