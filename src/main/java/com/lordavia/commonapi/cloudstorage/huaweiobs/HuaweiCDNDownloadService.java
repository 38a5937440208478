/*
 * Downloads files over plain HTTP from a URL prefix held in bosClientKey, and signs each URL when
 * an authKey is present; uploads and onTokenReady throw. downloadFile completes the callbacks at
 * once if the target file exists. Otherwise it queues work on a static pool of three threads.
 * There, executeTask calls runWithReinit, which fetches the token and runs downloadToFile. When a
 * 403 becomes PrivateKeyError, runWithReinit clears authKey, fetches the token again and runs the
 * download one more time. Results reach callers only through completeCallbacks and failCallbacks;
 * downloadToFile's return value carries nothing.
 */
package com.lordavia.commonapi.cloudstorage.huaweiobs;

import android.net.Uri;
import android.text.TextUtils;

import com.lordavia.commonapi.cloudstorage.NotSupportOSUrlElection;

import cloud.CloudStorage.CloudTask;
import cloud.CloudStorage.TransferCallback;
import logging.AppLogger;
import cloud.zalneren.CloudStorageBase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 从华为CDN 下载 文件
 */
public class HuaweiCDNDownloadService extends CloudStorageBase {

    /**
     * Set from sk in applyCredentials and cleared before a retry; when empty, buildUrl returns
     * unsigned URLs.
     */
    public String authKey ;
    /**
     * Attempt counter for runWithReinit: it is set back to 1 on each call that reaches the run,
     * and after a rethrow, so one call runs the task at most twice.
     */
    public int retryCount = 1;


    /**
     * Static, so all instances share these three download threads.
     */
    public static ExecutorService executorPool = Executors.newFixedThreadPool(3);

    public final Object lock2 = new  Object();
    //<------------------ Utils ----------------->

    public final Map<String, TransferCallback> downloadCallbacks = new HashMap<>();
    public final Map<String, Boolean> downloadStates = new HashMap<>();

    /**
     * Gives 32 lowercase hex characters of the MD5 of the UTF-8 bytes; if either exception is
     * caught, it prints the trace and returns the empty starting value.
     */
    public static String md5Hex(String in) {
        String hash = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            hash = toHex(md5.digest(in.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return hash;

    }

    /**
     * Masking with 0xFF stops sign extension, and single digits are zero-padded: byte -1 gives
     * "ff", and byte 10 gives "a", padded to "0a".
     */
    public static String toHex(byte[] digest) {
        StringBuffer sb = new StringBuffer();
        String hex;
        for (int i = 0; i < digest.length; i++) {
            hex = Integer.toHexString(digest[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public static BucketUrlParser createTask(String url) {
        return new BucketUrlParser(new HuaweiCDNDownloadService(), url);
    }
    //<------------------ 异常处理 ----------------->

    private static class PrivateKeyError extends java.lang.RuntimeException {
    }

    @Override
    public String getTokenStorageKey() {
        final String subKey = bosClientKey.substring( bosClientKey.indexOf("www.") + 4, bosClientKey.indexOf(".com"));
        return  "KEY_HUAWEI_CDN_TOKEN" + subKey.replace(".", "_");
    }

    /**
     * Upload is unsupported and always throws.
     */
    @Override
    public void putFile(String key, File aFile, TransferCallback callback) {
        throw new RuntimeException("HuaweiCDNDownloadService 不支持 putFile ");
    }


    @Override
    public void downloadFile(final String key, final File aFile, TransferCallback callback) {
        // When registerCallback returns true, the call ends here and no download is queued.
        if (registerCallback(key, callback)) return;
        // An existing target counts as done and completes the callbacks without a network request.
        if( aFile.exists() ) {
            completeCallbacks(key);
            return;
        }
        executorPool.execute(new Runnable() {
            @Override
            public void run() {
                // Any exception that escapes the retry logic fails the callbacks for this key.
                executeTask(key, () -> this.runDownload(key, aFile));
            }

            // Here `this` is the anonymous Runnable; the result is always false and executeTask
            // ignores it.
            public final Object runDownload(String key, File aFile) {
                return downloadToFile(key, aFile);
            }
        });
    }

    @Override
    public void putFileSyc(String key, Uri aFileUri, TransferCallback callback) {
        throw new RuntimeException("HuaweiCDNDownloadService 不支持 putFileSyc ");
    }

    /**
     * Only sk is kept, as the signing secret; ak and token are ignored.
     */
    @Override
    public void applyCredentials(String ak, String sk, String token) {
        authKey = sk ;
    }
    /**
     * Throws unconditionally.
     */
    @Override
    public void onTokenReady() {
        throw new RuntimeException("HuaweiCDNDownloadService 不支持 getFolderInfo ");
    }

    /**
     * 执行下载，这里传入的url ，是专用的 华为下载地址，
     * 不是普通的OBS地址。此时的bosClientKey，就是该地址的前缀
     */
    public final boolean downloadToFile(final String url, final File aFile) {
        final String signedUrl = buildUrl(url);
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        FileOutputStream fileOut = null;
        File tmpFile = null;
        try {
            // Writing to a ".temp" sibling and renaming afterwards keeps a partly written file out
            // of aFile, which the exists check in downloadFile relies on.
            tmpFile = new File(aFile.getAbsoluteFile() + ".temp");
            fileOut = new FileOutputStream(tmpFile);
            final URL connectionUrl = new URL(signedUrl);
            urlConnection = (HttpURLConnection) connectionUrl.openConnection();
            urlConnection.getContentLength();
            int responseCode = urlConnection.getResponseCode();
            String responseMsg = urlConnection.getResponseMessage();
            AppLogger.debug("downloadToFile"+ signedUrl + " responseCode: " + responseCode +",responseMsg:"+responseMsg);
            // Only 200 writes the file; 403 becomes PrivateKeyError so runWithReinit can refresh
            // the key; any other code fails the callbacks.
            if (responseCode == 200) {
                in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
                // Both streams are buffered at 8 KiB, so the byte-at-a-time loop below does not
                // hit the socket or disk for every byte.
                out = new BufferedOutputStream(fileOut, 8 * 1024);
                int b;
                // 从网络读取数据, 并写入到文件中
                while ((b = in.read()) != -1) {
                    out.write(b);
                }
                out.flush();
                tmpFile.renameTo(aFile);
                completeCallbacks(url);
            } else if (responseCode == 403) {
                // PrivateKeyError is unchecked, so the IOException catch skips it; the finally
                // block closes everything and the error reaches runWithReinit for a retry.
                throw new PrivateKeyError();
            } else {
                // Other status codes fail the callbacks and return normally, so no retry happens.
                failCallbacks(url);
            }
        } catch (final IOException e) {
            AppLogger.error("Error in downloadBitmap - " + e);
            // IO errors are handled here and not rethrown, so they never cause a retry.
            failCallbacks(url);

        } finally {
            // Close errors are swallowed; out wraps fileOut, so fileOut gets closed again after
            // out.
            if (urlConnection != null) urlConnection.disconnect();
            if (out != null) {
                try {
                    out.close();
                } catch (final IOException e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException e) {
                }
            }
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (final IOException e) {
                }
            }
        }
        // The outcome is reported only through the callbacks.
        return false;
    }

    /**
     * 拼接下载地址，有 authKey 时附加 auth_key 签名参数
     */
    public final String buildUrl(String key) {
        // Without a key, an absolute http(s) URL passes through unchanged and any other key is
        // prefixed with bosClientKey.
        if (TextUtils.isEmpty(authKey)) {
            if( key.startsWith( "http" )){
                return key ;
            }
            return bosClientKey + key;
        }
        // Example with key "/a.png", time 1000 and authKey "k": the hashed string is
        // "/a.png-1000-0-0-k", and the result is bosClientKey + "/a.png?auth_key=1000-0-0-"
        // followed by 32 hex characters. The signed form always adds the prefix.
        long timestamp = System.currentTimeMillis() / 1000;
        String authParam = timestamp + "-" + 0 + "-" + 0 + "-";
        String md5hash = md5Hex(key + "-" + authParam + authKey);
        authParam = authParam + md5hash;
        return bosClientKey + key + "?auth_key=" + authParam;
    }


    /**
     * 执行 CloudTask 遇到私钥错误时，重新获取bosUrl执行
     */
    private Object runWithReinit(CloudTask runnable) throws NotSupportOSUrlElection {
        try {
            // The counter is reset only after fetchToken returns.
            fetchToken();
            retryCount = 1;
            return runnable.run();
        } catch (PrivateKeyError e) {
            // The first 403 raises the counter from 1 to 2, which is not above 2, so the task runs
            // once more.
            retryCount++;
            if (retryCount > 2) {
                retryCount = 1;
                throw e;
            }
            try {
                // Clearing authKey means that, unless fetchToken sets it again, buildUrl produces
                // an unsigned URL for the retry.
                authKey= null;
                fetchToken();
                return runnable.run();
            } catch (Exception e2) {
                AppLogger.warn("reInitBosClient Error Message: " + e.getMessage());
                // Any failure of the retry rethrows the first PrivateKeyError, and e2 is dropped.
                throw e;
            }
        }
    }

    /**
     * Logs with the key and fails its callbacks for every exception, including a rethrown
     * PrivateKeyError.
     */
    private void executeTask(final String key, final CloudTask runnable) {
        try {
            runWithReinit(() -> runnable.run());
        } catch ( Exception e) {
            AppLogger.logd("execute error url: " + key,e);
            failCallbacks(key);
        }
    }
}
