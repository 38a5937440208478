/*
 * Keeps the signed-in user in memory and in StorageUtils under one fixed key, and wraps the
 * account, feedback, profile and payment calls of the API service. Most calls start from
 * fetchToken, which checks the cached tokens when subscribed. They then flatMap to the service and
 * compose RetryTransformer, so a missing or rejected token leads to one refresh and a rerun of the
 * whole chain. Login and registration results with code 0 go through handleLoginSuccess, which
 * stores the user and the user token, broadcasts, then refetches the profile.
 */
package com.lordavia.commonapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lordavia.analyze.AccountType;
import com.lordavia.commonapi.entiy.LoginingInfo;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.entiy.UserAndVipTime;
import com.lordavia.commonapi.util.StorageUtils;
import com.lordavia.commonui.account.act.LoginActivity;

import analytics.base.AnalyticsProxy;
import logging.AppLogger;
import util.BroadcastRegistry;
import tasks.FirstLoginTask;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

public abstract class UserSessionManager {
    public boolean loggedIn;
    public final ApiClient apiHolder;
    public User2 currentUser;

    public UserSessionManager(ApiClient apiHolder) {
        this.loggedIn = false;
        this.apiHolder = apiHolder;
        // Restores the user saved by an earlier session, so a login survives restarts until
        // cleanCurrentUser or clearUserAndToken stores null.
        this.currentUser = StorageUtils.readObject(this.userInfoKey(), User2.class);
    }

    public static ObservableTransformer retryTransformer() {
        // A new transformer is built on each call, so each composed chain gets its own retry
        // counters.
        return new RetryTransformer();
    }

    public static ApiClient apiHolderOf(UserSessionManager manager) {
        return manager.apiHolder;
    }

    public static User2 currentUserOf(UserSessionManager manager) {
        return manager.currentUser;
    }

    public static void refreshUserOf(UserSessionManager manager, User2 user) {
        manager.refreshUserInfo(user);
    }

    /**
     * Emits the cached app token; fails if it is missing, or if a user token is required but missing.
     */
    public static Observable fetchToken(boolean needUserToken) {
        // defer reads the tokens at each subscription, not when fetchToken is called. After a
        // refresh, retryWhen resubscribes and the new cached token is read. The emitted value is
        // the app token, which the callers below ignore.
        return Observable.defer(new Callable() {
            public ObservableSource<String> call() throws Exception {
                String token = AppTokenManager.getInstance().getToken();
                if (TextUtils.isEmpty(token)) {
                    // An empty app token throws InvalidAppTokenException, which TokenErrorHandler
                    // answers with one app-token refresh.
                    throw new ResponseResult.InvalidAppTokenException();
                } else {
                    String userToken;
                    if (needUserToken) {
                        UserTokenLoader tokenLoader = UserTokenLoader.getInstance();
                        userToken = tokenLoader.getToken();
                        if (TextUtils.isEmpty(userToken)) {
                            // A missing user token leads TokenErrorHandler to one fetchToken call
                            // on UserTokenLoader before the chain gives up.
                            throw new ResponseResult.UserTokenException();
                        }

                        AppLogger.debug("获取到缓存userToken");
                    }

                    AppLogger.debug("获取到缓存Token");
                    return Observable.just(token);
                }
            }
        });
    }

    public abstract String getPlatformName();

    public abstract boolean initSdk(Context context);

    public void onLogout() {
    }

    public Observable submitFeedback(String content, String contact, List images) {
        if (images == null) {
            // A null images list is sent as the empty JSON array.
            images = new ArrayList();
        }

        // The list is serialized once, when the Observable is built, so later changes to images
        // are not sent.
        String imagesJson = (new Gson()).toJson(images);
        return fetchToken(true).flatMap(new Function<String, ObservableSource>() {
            public ObservableSource apply(String token) {
                // Feedback sent by this method always has type 0 and no remark.
                return UserSessionManager.apiHolderOf(UserSessionManager.this).getService().createRepair(0, content, "huawei", imagesJson, contact, null);
            }
        }).compose(retryTransformer());
    }

    public Observable submitFeedbackWithImages(int type, String content, List images, String contact, final String remark) {
        // Unlike submitFeedback, a null images list is not replaced, so Gson writes the JSON text
        // null.
        String imagesJson = (new Gson()).toJson(images);
        return fetchToken(true).flatMap(new Function<String, ObservableSource>() {
            public ObservableSource apply(String token) {
                return UserSessionManager.apiHolderOf(UserSessionManager.this).getService().createRepair(type, content, "huawei", imagesJson, contact, remark);
            }
        }).compose(retryTransformer());
    }

    public Observable fetchUserInfo() {
        return fetchToken(true).flatMap(new Function<String, Observable<ResponseResult<User2>>>() {
            public Observable<ResponseResult<User2>> apply(String token) {
                return UserSessionManager.apiHolderOf(UserSessionManager.this).getService().getUserInfo();
            }
        }).compose(retryTransformer()).map(new Function<ResponseResult<User2>, ResponseResult<User2>>() {
            public ResponseResult<User2> apply(ResponseResult<User2> result) {
                // On the main thread, after the retries: updateCurrentUser clears the user for a
                // moment, which no other thread may see.
                if (result.getCode() == 0) {
                    User2 user = result.getData();
                    // Updates the session manager registered in NetworkManager, not necessarily
                    // this instance.
                    NetworkManager.getUserManager().updateCurrentUser(user);
                }

                return result;
            }
        });
    }

    public final void refreshUserInfo(final User2 user) {
        // Nothing keeps the Disposable, so the request runs to its end, with callbacks on the main
        // thread through RetryTransformer. A code-0 result is saved through saveLoginUser, and the
        // passed-in user is saved on error.
        fetchToken(true).flatMap(new Function<String, Observable<ResponseResult<User2>>>() {
            public Observable<ResponseResult<User2>> apply(String token) {
                return UserSessionManager.apiHolderOf(UserSessionManager.this).getService().getUserInfo();
            }
        }).compose(retryTransformer()).subscribe(new Observer<ResponseResult<User2>>() {
            public void onComplete() {
                AppLogger.debug("refreshUserInfoForLogin getUser onComplete.");
            }

            public void onError(Throwable e) {
                AppLogger.error("refreshUserInfoForLogin getUser onError.", e);
                UserSessionManager.this.saveLoginUser(user);
            }

            public void onNext(ResponseResult<User2> result) {
                // A non-zero code leaves the user that handleLoginSuccess already saved; the
                // caller's user is resaved only in onError.
                if (result.getCode() == 0) {
                    User2 freshUser = result.getData();
                    UserSessionManager.this.saveLoginUser(freshUser);
                }

            }

            public void onSubscribe(Disposable disposable) {
                AppLogger.debug("refreshUserInfoForLogin getUser onSubscribe.");
            }
        });
    }

    public final ResponseResult handleLoginResult(Activity activity, LoginingInfo loginingInfo, ResponseResult result) {
        if (result.getCode() == 0) {
            // getData is cast to UserAndVipTime, so the login endpoints must return that payload;
            // only its user is used.
            this.handleLoginSuccess(activity, ((UserAndVipTime) result.getData()).getUser(), loginingInfo.getType());
        }

        return result;
    }

    public void handleLoginSuccess(Activity activity, User2 user, int loginType) {
        // Order matters. Clearing first wipes the stored user, and the new user token is set
        // before the refetch below needs it. saveLoginUser stores and broadcasts the login user at
        // once. refreshUserInfo then saves and broadcasts again, unless the refetch returns a
        // non-zero code.
        cleanCurrentUser();
        AppLogger.debug("loginSuccess user:" + user);
        UserTokenLoader.getInstance().setUserToken(user.getUser_token(), true);
        currentUser = user;
        saveLoginUser(user);
        refreshUserInfo(user);
    }

    /**
     * Login type 3 posts via registerByEmail; every other type uses registerByPhone. There is no
     * retryTransformer here, so no retries, no timeout and no thread switching.
     */
    public Observable register(final Activity activity, String account, String password, final String code, String codeToken, final int loginType) {
        Observable observable = NetworkManager.getApiService().registerByPhone(account, password, code, codeToken);
        if (loginType == 3) {
            observable = NetworkManager.getApiService().registerByEmail(account, password, code, codeToken);
        }

        return observable.map(new Function<ResponseResult<User2>, ResponseResult<User2>>() {
            public ResponseResult<User2> apply(ResponseResult<User2> response) {
                // Code 0 runs the same sign-in path as login: user token, stored user, broadcast
                // and profile refetch.
                if (response.getCode() == 0) {
                    User2 user = response.getData();
                    handleLoginSuccess(activity, user, loginType);
                }

                return response;
            }
        });
    }

    public Observable loginWith(Activity activity, LoginingInfo loginingInfo) {
        Observable result = null;
        // Types 0, 1, 2 and 4 use third-party credentials from getThreeLoginInfo; 3 is email and
        // -1 is phone, each with a password.
        switch (loginingInfo.getType()) {
            case 0:
                result = NetworkManager.getApiService().loginByQq(loginingInfo.getThreeLoginInfo().getQqAccessToken());
                break;
            case 1:
                result = NetworkManager.getApiService().loginByWechat(loginingInfo.getThreeLoginInfo().getWeicinCode());
                break;
            case 2:
                result = NetworkManager.getApiService().loginByAlipay(loginingInfo.getThreeLoginInfo().getZfbAuthCode());
                break;
            case 3:
                result = NetworkManager.getApiService().loginByEmail(loginingInfo.getPhoneOrEmail(), loginingInfo.getPwd());
                break;
            case 4:
                result = NetworkManager.getApiService().loginByHuawei(loginingInfo.getThreeLoginInfo().getHuaweiIdToken(), loginingInfo.getThreeLoginInfo().getHuaweiOpenId(), loginingInfo.isHuaweiIntl());
                break;
            case -1:
                result = NetworkManager.getApiService().loginByPhone(loginingInfo.getPhoneOrEmail(), loginingInfo.getPwd());
                break;
        }
        // Each response passes through handleLoginResult, which signs in on code 0 and returns the
        // response unchanged.
        return result.map(response -> UserSessionManager.this.handleLoginResult(activity, loginingInfo, (ResponseResult) response));
    }

    public void logout() {
        if (getCurrentUser() == null) {
            // With nobody signed in, logout does nothing, not even the broadcast.
            return;
        }
        // The analytics sign-off reads the account type before the user is cleared.
        AnalyticsProxy.getInstance().onProfileSignOff(this.accountTypeOf(getCurrentUser()));
        if (getCurrentUser() != null && !TextUtils.isEmpty(getCurrentUser().getHead_portrait())) {
            // Deletes the locally cached avatar file named by head_portrait before the user is
            // dropped.
            StorageUtils.delete(new File(this.getCurrentUser().getHead_portrait()));
        }

        UserTokenLoader tokenLoader = UserTokenLoader.getInstance();
        // Emptying the user token makes any later fetchToken(true) raise UserTokenException until
        // a new login.
        tokenLoader.setUserToken("", true);
        this.cleanCurrentUser();
        // Broadcast 3 follows the clear; saveLoginUser sends 1 and updateCurrentUser sends 2.
        BroadcastRegistry.broadcast(3);
    }

    public void saveLoginUser(User2 user) {
        AppLogger.debug("onLoginSuccessResult user:" + user);
        // user must not be null, since its login way and id are read before anything is stored.
        AnalyticsProxy.getInstance().onProfileSignIn(this.accountTypeOf(user), String.valueOf(user.getId()));
        loggedIn = true;
        currentUser = user;
        StorageUtils.saveObject(user, this.userInfoKey());
        BroadcastRegistry.broadcast(1);
        // The first-login task runs whenever the saved user is flagged first_login.
        if (user.isFirst_login()) {
            FirstLoginTask.getInstance().run();
        }

    }

    public void updateCurrentUser(User2 user) {
        // A null user, or no current user, leaves all state untouched, so this only replaces an
        // existing session.
        if (user == null) {
            return;
        }
        if (currentUser != null) {
            // Example: a new e_image "a" against a stored "a" carries the local head_portrait path
            // over to the new user. An empty or different e_image deletes the old avatar file
            // instead.
            if (TextUtils.isEmpty(user.getE_image()) || !user.getE_image().equals(this.currentUser.getE_image())) {
                try {
                    if (!TextUtils.isEmpty(this.currentUser.getHead_portrait())) {
                        StorageUtils.delete(new File(this.currentUser.getHead_portrait()));
                    }
                } catch (Exception e) {
                    // A failed deletion is only logged, so the user is still replaced.
                    AppLogger.warn("updateCurrentUser error.", e);
                }
            } else {
                user.setHead_portrait(this.currentUser.getHead_portrait());
            }

            // The stored user is cleared, then the new one is saved, and broadcast 2 is sent after
            // currentUser is set.
            this.cleanCurrentUser();
            StorageUtils.saveObject(user, this.userInfoKey());
            this.currentUser = user;
            BroadcastRegistry.broadcast(2);
        }
    }

    public Observable destroyAccount() {
        return this.fetchToken(true).flatMap(new Function<String, ObservableSource>() {
            public ObservableSource apply(String token) {
                // The server-side account is destroyed with the user token checked; the local user
                // is left in place.
                return UserSessionManager.apiHolderOf(UserSessionManager.this).getService().destroy();
            }
        }).compose(retryTransformer());
    }

    public Observable loadUserInfo() {
        return this.fetchToken(true).flatMap(new Function<String, Observable<ResponseResult<User2>>>() {
            public Observable<ResponseResult<User2>> apply(String token) {
                return UserSessionManager.apiHolderOf(UserSessionManager.this).getService().getUserInfo();
            }
        }).compose(retryTransformer());
    }

    /**
     * Opens the login screen. A context that is not an Activity starts it in a new task.
     */
    public void login(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * "" with no user.
     */
    public String getUserId() {
        return currentUser == null ? "" : currentUser.getId();
    }

    public Observable cancelSubscribe() {
        return fetchToken(true).flatMap(new Function<String, ObservableSource>() {
            public ObservableSource apply(String token) {
                return UserSessionManager.apiHolderOf(UserSessionManager.this).getService().unsignAlipaySubscription();
            }
        }).compose(retryTransformer());
    }

    /**
     * goods is the JSON list of the order's goods; environment is sent as is_international.
     */
    public Observable requestHuaweiPayOrder(String goods, int environment) {
        return fetchToken(true).flatMap(new Function<String, ObservableSource>() {
            public ObservableSource apply(String token) {
                return UserSessionManager.apiHolderOf(UserSessionManager.this).getService().createHuaweiOrder(goods, environment);
            }
        }).compose(retryTransformer());
    }

    public Observable requestPurchasePayResult(String purchaseData, String signature, int environment) {
        // Purchase and subscription verification differ only in the service call; both need a user
        // token.
        return fetchToken(true).flatMap(new Function<String, ObservableSource>() {
            public ObservableSource apply(String token) {
                return UserSessionManager.apiHolderOf(UserSessionManager.this).getService().verifyHuaweiPurchase(purchaseData, signature, environment);
            }
        }).compose(retryTransformer());
    }

    public Observable requestSubscriptionPayResult(String purchaseData, String signature, int environment) {
        return fetchToken(true).flatMap(new Function<String, ObservableSource>() {
            public ObservableSource apply(String token) {
                return UserSessionManager.apiHolderOf(UserSessionManager.this).getService().verifyHuaweiSubscription(purchaseData, signature, environment);
            }
        }).compose(retryTransformer());
    }

    /**
     * Binds a phone to the current user with an SMS code. Code 0 stores the updated user.
     */
    public Observable setPhone(String phone, String code, String codeToken) {
        return fetchToken(true).flatMap(new Function<String, Observable<ResponseResult<User2>>>() {
            public Observable<ResponseResult<User2>> apply(String token) {
                return UserSessionManager.apiHolderOf(UserSessionManager.this).getService().setPhone(phone, code, codeToken);
            }
        }).compose(retryTransformer()).map(keepUpdatedUser());
    }

    /**
     * Code 0 makes the user the server sent back the current one.
     */
    private Function<ResponseResult<User2>, ResponseResult<User2>> keepUpdatedUser() {
        return new Function<ResponseResult<User2>, ResponseResult<User2>>() {
            public ResponseResult<User2> apply(ResponseResult<User2> result) {
                if (result.getCode() == 0) {
                    // updateCurrentUser ignores null data and has no effect when nobody is signed
                    // in.
                    updateCurrentUser(result.getData());
                }
                return result;
            }
        };
    }

    public Observable setEmail(String email) {
        return fetchToken(true).flatMap(new Function<String, ObservableSource>() {
            public ObservableSource apply(String token) {
                // setEmail returns the raw response and, unlike setPhone, does not update the
                // stored user.
                return UserSessionManager.apiHolderOf(UserSessionManager.this).getService().setEmail(email);
            }
        }).compose(retryTransformer());
    }

    /**
     * Renames the current user; the other profile fields are left as they are. Code 0 stores the
     * updated user.
     */
    public Observable updateUserName(String name) {
        return fetchToken(true).flatMap(new Function<String, Observable<ResponseResult<User2>>>() {
            public Observable<ResponseResult<User2>> apply(String token) {
                return UserSessionManager.apiHolderOf(UserSessionManager.this).getService().updateUserInfo(null, null, name, null, 0, null);
            }
        }).compose(retryTransformer()).map(keepUpdatedUser());
    }

    public User2 getCurrentUser() {
        return this.currentUser;
    }

    public String feedbackImagePath(String suffix) {
        if (getCurrentUser() == null) {
            return null;
        }
        // Returns null when nobody is signed in. Example: suffix ".png" for user id "42" gives
        // image_assets/feedback/42/, then the random UUID, an underscore, the current millis and
        // ".png".
        String fileName = UUID.randomUUID() + "_" + System.currentTimeMillis();
        return "image_assets/feedback/" + getCurrentUser().getId() + "/" + fileName + suffix;
    }

    public String userInfoImagePath() {
        if (getCurrentUser() == null) {
            return null;
        }
        // Each call gives a new random .jpeg name under the user's own folder, so earlier uploads
        // keep their paths.
        String folder = "image_assets/user_info/" + getCurrentUser().getId() + "/";
        return folder + UUID.randomUUID() + ".jpeg";
    }

    public void clearUserAndToken() {
        // Unlike cleanCurrentUser, this also empties the user token; the log line shares
        // cleanCurrentUser's text.
        AppLogger.debug("cleanCurrentUser");
        UserTokenLoader.getInstance().setUserToken("", true);
        StorageUtils.saveObject(null, this.userInfoKey());
        this.currentUser = null;
    }

    public void cleanCurrentUser() {
        AppLogger.debug("cleanCurrentUser");
        // Keeps the user token and sends no broadcast; callers that need those do them themselves.
        currentUser = null;
        StorageUtils.saveObject(null, this.userInfoKey());
    }

    public final AccountType accountTypeOf(User2 user) {
        if (user != null) {
            // Maps login_way with loginWith's numbering: 0 QQ, 1 WeChat, 2 Alipay, -1 phone and 3
            // email. Any other value, or a null user, gives UNDEFINED.
            if (user.getLogin_way() == 0) {
                return AccountType.OPEN_QQ;
            }

            if (user.getLogin_way() == 1) {
                return AccountType.OPEN_WEIXIN;
            }

            if (user.getLogin_way() == 2) {
                return AccountType.OPEN_ALIPAY;
            }

            if (user.getLogin_way() == -1) {
                return AccountType.PHONE_NO;
            }

            if (user.getLogin_way() == 3) {
                return AccountType.EMAIL;
            }
        }

        return AccountType.UNDEFINED;
    }

    public final String userInfoKey() {
        // Every instance stores and restores its user under this same key.
        return "KEY_USES_INFO";
    }

    public boolean isVipActive() {
        // Active only for a VIP whose subscribe_status has bit 0 set and bit 1 clear: a status of
        // 1 gives true, while 2 or 3 gives false.
        return this.currentUser == null ? false : (this.currentUser.isVip() && (this.currentUser.getSubscribe_status() & 1) != 0 && (this.currentUser.getSubscribe_status() & 2) == 0);
    }

    public boolean isLoggedIn() {
        // Relies on currentUser, which the constructor may restore from storage without any
        // network call.
        return this.currentUser != null;
    }

    public boolean isNotVip() {
        // With nobody signed in, isNotVip is true and isVip is false.
        return this.currentUser != null ? !this.currentUser.isVip() : true;
    }

    public boolean isVip() {
        return this.currentUser != null ? this.currentUser.isVip() : false;
    }
}
