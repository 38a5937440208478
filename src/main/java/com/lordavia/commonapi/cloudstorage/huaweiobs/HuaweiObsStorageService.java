/*
 * Uploads and downloads objects in an OBS bucket through the ObsClient SDK. putFile and
 * downloadFile queue work on this instance's pool of three threads, while uploadFile and
 * putFileSyc run on the caller's thread. Every path goes through executeTask and runWithRetry,
 * which calls fetchToken and then the task. On AccessForbidden or InvalidAccessKeyId, runWithRetry
 * erases the stored token, rebuilds the client and tries once more. applyCredentials or
 * onTokenReady builds the client against bosUrl over HTTPS only. Downloads stream into a ".temp"
 * file, report progress through notifyProgress, and are renamed once complete.
 */
package com.lordavia.commonapi.cloudstorage.huaweiobs;

import android.net.Uri;

import com.lordavia.commonapi.cloudstorage.NotSupportOSUrlElection;
import com.lordavia.commonapi.NetworkManager;
import com.lordavia.commonapi.util.StorageUtils;
import com.obs.services.LogConfigurator;
import com.obs.services.ObsClient;
import com.obs.services.ObsConfiguration;
import com.obs.services.exception.ObsException;
import com.obs.services.model.GetObjectRequest;
import com.obs.services.model.ObsObject;
import com.obs.services.model.ProgressListener;
import com.obs.services.model.ProgressStatus;

import cloud.CloudStorage.CloudTask;
import cloud.CloudStorage.TransferCallback;
import logging.AppLogger;
import cloud.zalneren.CloudStorageBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HuaweiObsStorageService extends CloudStorageBase {

    /**
     * Replaced by applyCredentials or onTokenReady; reinitClient sets it to null and needs
     * fetchToken to set it again.
     */
    public ObsClient obsClient;

    /**
     * Per instance, unlike the static pool of the CDN service.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(3);

    public HuaweiObsStorageService() {
        // Default endpoint, read only when a client is built, so a change here affects only
        // clients built later.
        bosUrl = "obs.cn-north-4.myhuaweicloud.com" ;
        // SDK file logging is switched on only in debug mode.
        if( NetworkManager.getInstance().isDebugMode()) {
            initLogging() ;
        }
    }

    public static BucketUrlParser createTask(String url) {
        return new BucketUrlParser(new HuaweiObsStorageService(), url);
    }

    @Override
    public void putFile(final String key, final File uploadFile, TransferCallback callback) {
        // When registerCallback returns true, no upload is queued.
        if( registerCallback( key, callback)) return ;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                executeTask(key, () -> this.runUpload(key, uploadFile));
            }
            public final Object runUpload(String key, File uploadFile) throws NotSupportOSUrlElection {
                uploadObject( key, uploadFile);
                return null;
            }
        });
    }

    /**
     * Callbacks complete only after putObject returns; its ObsException and a failure of
     * extractObjectKey propagate to runWithRetry.
     */
    private void uploadObject(String key, File uploadFile) throws NotSupportOSUrlElection {
        obsClient.putObject(bucket, extractObjectKey(key), uploadFile);
        completeCallbacks(key);
    }

    /**
     * Builds a client with empty access keys. Unlike applyCredentials, it leaves the SDK's
     * error-retry count unset.
     */
    @Override
    public void onTokenReady() {
        AppLogger.debug( "initNotTokenObsClient " );
        // 创建ObsConfiguration实例
        ObsConfiguration config = new ObsConfiguration();
        // 设置服务调用端点
        config.setEndPoint(bosUrl);
        config.setSocketTimeout(30 * 1000);
        config.setHttpsOnly(true);
        // 创建ObsClient实例
        obsClient =  new ObsClient("","",config);
    }

    // <------------------- 下载文件部分  --------------------------------------
    @Override
    public void downloadFile(String key, final File aFile, TransferCallback callback) {
        // Unlike the CDN service, this method does not check whether aFile already exists.
        if( registerCallback( key, callback)) return ;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                executeTask(key, () -> this.runDownload(key, aFile));
            }
            public final Object runDownload(final String key, final File aFile) {

                downloadObject( key ,aFile);
                return null;
            }
        });
    }

    private void downloadObject(String key, File aFile) {
        // Any leftover temp file from an earlier attempt is removed before writing.
        final File tmpFile = new File(aFile.getAbsoluteFile() + ".temp");
        StorageUtils.delete( tmpFile );
        FileOutputStream fos = null;
        InputStream inputStream = null;
        // Holds the latest IO or key failure, including one from closing a stream; when set, the
        // finally block fails the callbacks.
        Exception ex = null;

        try {
            final GetObjectRequest getObjectRequest = new GetObjectRequest(bucket, extractObjectKey(key));
            getObjectRequest.setProgressListener(new ProgressListener() {
                public void progressChanged(ProgressStatus status) {
                    onProgress(key,status);
                }
            });
            // Progress is reported every 1024 bytes and sent through onProgress to notifyProgress.
            getObjectRequest.setProgressInterval(1024);
            // The code compiles with no catch for ObsException, so it is unchecked; a service
            // error skips the catch, the streams still close, and runWithRetry receives it.
            ObsObject response = obsClient.getObject(getObjectRequest);
            inputStream = response.getObjectContent();
            fos = new FileOutputStream(tmpFile);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            // The rename to the real name happens only after the whole body has been written and
            // flushed.
            tmpFile.renameTo(aFile);
            completeCallbacks(key);
        } catch (IOException | NotSupportOSUrlElection e) {
            ex = e;
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    ex = e;
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    ex = e;
                }
            }
            if (ex != null) {
                failCallbacks(key);
            }
        }
    }

    public final void onProgress(String key,ProgressStatus status) {
        notifyProgress(key,status.getTransferPercentage());
    }

    @Override
    public void putFileSyc(final String key, Uri aUploadFileUri, TransferCallback callback) {
        // The upload goes through a copy in the cache's "uploadTemp" directory, named by the
        // current milliseconds, because the SDK call takes a File.
        File uploadFile = new File(StorageUtils.getCacheDir(NetworkManager.getInstance().getContext(), "uploadTemp"), System.currentTimeMillis() + ".temp");
        StorageUtils.copyUriToFile( aUploadFileUri,  uploadFile );
        // uploadFile calls executeTask directly, so this upload blocks the caller.
        uploadFile(key,uploadFile,callback);
    }

    /**
     * Builds a client from temporary credentials (ak, sk, security token), with a 30-second socket
     * timeout and one SDK retry on errors.
     */
    @Override
    public void applyCredentials(String ak, String sk, String token) {
        // 创建ObsConfiguration实例
        ObsConfiguration config = new ObsConfiguration();
        // 设置服务调用端点
        config.setEndPoint(bosUrl);
        // 设置Socket超时时间
        config.setSocketTimeout(30 * 1000);
        // 设置最大错误重试次数
        config.setMaxErrorRetry(1);
        config.setHttpsOnly(true);
        obsClient = new ObsClient(ak, sk,token, config);
    }

    @Override
    public String getTokenStorageKey() {
        return "KEY_HUAWEI_TOKEN" + flatPath;
    }


    private void executeTask(final String aUrl, final CloudTask runnable) {

        try {
            // Resetting per task keeps an earlier task's retries from counting against this one.
            attempts = 1;
            runWithRetry(() -> runnable.run());
        } catch ( Exception e) {
            AppLogger.logd("execute error url: " + aUrl,e);
            failCallbacks(aUrl);
        }
    }

    /**
     * Only AccessForbidden and InvalidAccessKeyId clear the stored token and rebuild the client
     * before running once more per task; every other ObsException is rethrown.
     */
    private Object runWithRetry(CloudTask runnable) throws NotSupportOSUrlElection {
        // Only AccessForbidden and InvalidAccessKeyId lead to a retry.
        try {
            fetchToken();
            return runnable.run();
        } catch (ObsException e) {
            AppLogger.warn("Error ErrorCode: " + e.getErrorCode());
            if (e.getErrorCode() != null && (e.getErrorCode().equals("AccessForbidden")||
                    e.getErrorCode().equals("InvalidAccessKeyId")) ) {
                // Writes null under this service's token key before the client is rebuilt.
                StorageUtils.saveValue( null, getTokenStorageKey() );
                // attempts starts at 1. The first rejection raises it to 2 and the call recurses;
                // a second rejection raises it to 3, which is above 2, so attempts resets to 1 and
                // the error is thrown.
                attempts += 1;
                if (attempts > 2) {
                    attempts = 1;
                    // 已经重试2次不继续重试
                    throw e;
                }
                try {
                    // A failure of reinitClient or of the recursive run rethrows this level's
                    // original exception.
                    reinitClient();
                    return runWithRetry(runnable);
                } catch (Exception e2) {
                    AppLogger.warn("reInitBosClient Error Message: " + e.getMessage());
                    throw e;
                }
            }
            throw e;
        }
    }
    /**
     * Clears the client so that a client which fetchToken did not rebuild is caught by the null
     * check and treated as a failure.
     */
    private void reinitClient() throws Exception {
        obsClient = null;
        fetchToken();
        if (obsClient == null) throw new Exception("初始化 biadu BosClient faild");
    }


    /**
     * Runs on the caller's thread, unlike putFile, which queues the same upload on the pool.
     */
    public void uploadFile(String aKey, File aFile, TransferCallback aCallback) {
        if( registerCallback( aKey, aCallback)) return ;
        executeTask(aKey, () -> uploadCallback(aKey, aFile));
    }

    private Object uploadCallback(String aKey, File aFile) throws NotSupportOSUrlElection {
        uploadObject( aKey,  aFile ) ;
        return null ;
    }

    /**
     * SDK logs at INFO level, rolling over five files of 10 MiB each, in the "huaweobslog" storage
     * directory.
     */
    public final void initLogging() {
        LogConfigurator.setLogLevel(LogConfigurator.INFO);
        LogConfigurator.setLogFileRolloverCount(5);
        LogConfigurator.setLogFileSize(10*1024*1024);
        LogConfigurator.setLogFileDir(StorageUtils.getStorageDir("huaweobslog").getAbsolutePath());
        LogConfigurator.enableLog();
    }
}
