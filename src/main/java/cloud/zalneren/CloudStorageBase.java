/*
 * Shared base for cloud-storage clients: it parses a bucket URL into bucket name and key, gets a
 * credential token, and passes transfer events to callbacks grouped by object key. BucketUrlParser
 * fills bosClientKey, bucket and flatPath on its owner. fetchToken then loads a token from local
 * storage or subscribes to the configured token Observable, and updateToken hands new credentials
 * to the subclass through applyCredentials. Transfers share callbacksByKey and startedByKey under
 * lock: registerCallback claims a key, notifyProgress reports to its callbacks, and
 * completeCallbacks or failCallbacks report the end and clear the key from both maps.
 */
package cloud.zalneren;

import android.text.TextUtils;

import com.lordavia.commonapi.NetworkManager;
import com.lordavia.commonapi.cloudstorage.NotSupportOSUrlElection;
import com.lordavia.commonapi.entiy.BaiduToken;
import com.lordavia.commonapi.entiy.CommonAPIConfig;
import com.lordavia.commonapi.util.StorageUtils;

import storageapi.CloudStorage;
import logging.AppLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CloudStorageBase implements CloudStorage{
    /**
     * Set by BucketUrlParser to the full bucket URL; getTokenObservable uses it as the lookup key
     * into the config's base URL map.
     */
    public String bosClientKey;
    /**
     * Text between the scheme and the first slash; extractObjectKey strips it from the front of
     * object keys.
     */
    public String bucket;
    /**
     * Path after the scheme with every slash turned into an underscore, e.g. bucket path pics/user
     * becomes pics_user.
     */
    public String flatPath;
    /**
     * Last token applied; updateToken compares against it so an equal token does not push the same
     * credentials again.
     */
    public BaiduToken token ;
    /**
     * When true, fetchToken skips loading and calls onTokenReady directly.
     */
    public boolean tokenLoaded =false;
    /**
     * Callbacks waiting on each key, guarded by lock; a list is created on first registration and
     * dropped when the key completes or fails.
     */
    public final Map<String, List<TransferCallback>> callbacksByKey = new HashMap<>();
    /**
     * True once a transfer for the key has been claimed; this lets registerCallback tell the first
     * caller from later ones.
     */
    public final Map<String, Boolean> startedByKey = new HashMap<>();
    public final Object lock = new Object();
    public String bosUrl;
    public int attempts = 1;

    /**
     * Returns false only to the first caller for a key, so that caller can start the transfer;
     * later callers get true and wait on the shared list. Check and mark happen under lock, so two
     * threads cannot both get false. A null callback still claims the key but adds nothing to the
     * list.
     */
    public boolean registerCallback(String key, TransferCallback callback) {
        boolean alreadyStarted;
        synchronized (lock) {
            Boolean started = startedByKey.get(key);
            List<TransferCallback> callbacks;
            // computeIfAbsent builds a list only for a new key, so callbacks already queued for a
            // running transfer are kept.
            callbacksByKey.computeIfAbsent(key, it -> newCallbackList(it));
            callbacks = callbacksByKey.get(key);
            if (callback != null) {
                callbacks.add(callback);
            }
            if (started == null || !started.booleanValue()) {
                startedByKey.put(key, Boolean.valueOf(true));
                alreadyStarted = false;
            } else {
                alreadyStarted = true;
            }
        }
        return alreadyStarted;
    }

    /**
     * The key is ignored; each call returns a fresh mutable list.
     */
    public static List<TransferCallback> newCallbackList(String key) {
        return new ArrayList<>();
    }

    /**
     * Ignores null and tokens equal to the current one, so applyCredentials runs only when the
     * credentials change.
     */
    public final void updateToken(BaiduToken token) {
        if (token != null &&
                !token.equals(this.token)) {
            this.token = token;
            applyCredentials(this.token.getAccessKeyId(), this.token.getSecretAccessKey(), this.token.getSessionToken());
        }
    }

    /**
     * Prefers the Observable registered in the config under bosClientKey. Without one, an https
     * key gets an Observable that emits one empty BaiduToken and completes. Any other key throws a
     * RuntimeException saying no token Observable is configured.
     */
    public Observable getTokenObservable() {
        CommonAPIConfig.IGetAppBaseBosUrlObservable tokenSource = NetworkManager.getInstance().getConfig().getAppBaseBosUrlMap().get(bosClientKey);
        if (tokenSource != null) {
            return tokenSource.getObservable();
        }
        if (bosClientKey.startsWith("https")) {
            return Observable.create(new ObservableOnSubscribe<BaiduToken>() {
                @Override
                public void subscribe(ObservableEmitter<BaiduToken> e) {
                    e.onNext(new BaiduToken());
                    e.onComplete();
                }

            });
        }
        throw new RuntimeException("没有找到APIConfig 配置的 Observable<BaiduToken>，无法云存储，请正确配置！");
    }

    /**
     * Synchronized so concurrent callers do not start parallel loads. A token saved under
     * getTokenStorageKey is applied directly; otherwise the Observable is subscribed and each
     * non-null token is saved and applied. Errors are only logged, so a failed load applies no
     * credentials.
     */
    public synchronized void fetchToken() {
        if (this.tokenLoaded) {
            onTokenReady();
            return;
        }
        BaiduToken storedToken = StorageUtils.loadObject(getTokenStorageKey(), BaiduToken.class);

        if (storedToken != null) {
            updateToken(storedToken);
        } else {
            getTokenObservable().subscribe(new Observer<BaiduToken>() {
                private void handleToken(BaiduToken token) {
                    AppLogger.info("getBaiduToken onNext");

                    if (token != null) {
                        // Saving before applying lets the next fetchToken find the token in
                        // storage instead of subscribing again.
                        StorageUtils.saveObject(token, getTokenStorageKey());
                        applyToken(CloudStorageBase.this, token);
                    }
                }

                @Override
                public void onComplete() {
                    AppLogger.info("getBaiduToken onComplete");
                }

                @Override
                public void onError(Throwable e) {
                    AppLogger.error("getBaiduToken onError:", e);
                }

                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(BaiduToken token) {
                    handleToken(token);
                }
            });
        }
    }

    /**
     * Callbacks run while lock is held. Removing both entries afterwards means a later
     * registerCallback for the same key returns false and starts a new transfer.
     */
    public void completeCallbacks(String key) {
        synchronized (lock) {
            List<TransferCallback> callbacks = callbacksByKey.get(key);
            if (callbacks != null) {
                for (TransferCallback cb : callbacks) {
                    cb.onComplete();
                }
            }
            callbacksByKey.remove(key);
            startedByKey.remove(key);
        }
    }

    /**
     * Mirrors completeCallbacks but calls onError; the key is cleared either way, so it can be
     * retried.
     */
    public void failCallbacks(String key) {
        synchronized (lock) {
            List<TransferCallback> callbacks = callbacksByKey.get(key);
            if (callbacks != null) {
                for (TransferCallback cb : callbacks) {
                    cb.onError();
                }
            }
            callbacksByKey.remove(key);
            startedByKey.remove(key);
        }
    }

    /**
     * Unlike the finishing methods, this leaves the key registered; a key with no list is ignored.
     */
    public void notifyProgress(String key, int progress) {
        synchronized (lock) {
            List<TransferCallback> callbacks = callbacksByKey.get(key);
            if (callbacks != null) {
                for (TransferCallback cb : callbacks) {
                    cb.onProgress(progress);
                }
            }
        }
    }


    /**
     * Called by fetchToken when tokenLoaded is already true.
     */
    public abstract void onTokenReady();

    /**
     * Key under which fetchToken loads and saves the token through StorageUtils.
     */
    public abstract String getTokenStorageKey();

    /**
     * Receives the access key id, secret and session token whenever updateToken accepts a new
     * token.
     */
    public abstract void applyCredentials(String accessKeyId, String accessKeySecret, String securityToken);

    public String extractObjectKey(String url) throws NotSupportOSUrlElection {
        String key = "";
        if (url.startsWith("baidu://")) key = url.replace("baidu://", "");
        else if (url.startsWith("huawei://")) key = url.replace("huawei://", "");
        if (TextUtils.isEmpty(key)) {
            throw new NotSupportOSUrlElection("not support url：" + url);
        }
        //huawei 格式 huawei://bucket_name/xxxx/xxx.jpg   转换成xxxx/xxx.jpg
        //baidu 格式 baidu://bucket_name/xxxx/xxx.jpg   转换成xxxx/xxx.jpg
        if (key.startsWith(bucket)) key = key.substring(bucket.length());
        // replaceFirst removes only the slash left behind by the bucket name; later slashes stay
        // part of the key.
        if (key.startsWith("/")) {
            key = key.replaceFirst("/", "");
        }
        if (TextUtils.isEmpty(key)) {
            throw new NotSupportOSUrlElection("not support url：" + url);
        }
        return key;
    }

    /**
     * Static bridge used from the anonymous Observer in fetchToken.
     */
    public static void applyToken(CloudStorageBase cloudStorageBase, BaiduToken token) {
        cloudStorageBase.updateToken(token);
    }

    /**
     * Parses the bucket URL once, in its constructor, and writes the results into owner.
     */
    public static class BucketUrlParser {
        public CloudStorageBase owner;

        public BucketUrlParser(CloudStorageBase owner, String bucketUrl) {
            this.owner = owner;
            parseBucketUrl(bucketUrl);
        }

        public final void parseBucketUrl(String bucketUrl) {
            String bucketPath = "";
            if (bucketUrl.startsWith("huawei://")) {
                bucketPath = bucketUrl.replace("huawei://", "");
            } else if (bucketUrl.startsWith("baidu://")) {
                bucketPath = bucketUrl.replace("baidu://", "");
            } else if (bucketUrl.startsWith("https")) {//自封装的BosClient，bosClientKey就是https bucketUrl
                owner.bosClientKey = bucketUrl;
                return;
            } else {
                throw new RuntimeException(owner.getClass().getName() + " Note Support bosClientKey:" + bucketUrl);
            }
            owner.bosClientKey = bucketUrl;
            int slashIndex = bucketPath.indexOf('/');
            if (slashIndex == -1) {
                throw new RuntimeException("非法的bucket名：" + bucketUrl);
            } else {
                owner.bucket = bucketPath.substring(0, slashIndex);
                owner.flatPath = bucketPath.replace("/", "_");

            }
        }

        public CloudStorageBase getOwner() {
            return owner;
        }
    }


}
