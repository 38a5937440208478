/*
 * Implements the consent service. It shows the consent and permission-tip dialogs as Observables
 * and builds their notice text from string resources for each requested permission. Consent flags
 * and policy URLs are kept in one lazily created preference store. The privacy-policy update check
 * is a chain of three Observables: a version request limited by a stored timestamp, a download and
 * unzip of the new policy into a local folder, and a step that stores the new version and clears
 * the user's agreement so that consent is asked again.
 */
package com.lordavia.userdatacollection.core.impl;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.TextUtils;

import com.lordavia.camerarange.R;
import com.lordavia.userdatacollection.core.entiy.CheckVersionResponse;
import com.lordavia.userdatacollection.core.entiy.UpdateData;

import api.ConsentService;
import api.PreferenceStore;

import dialog.TipDialogBuilder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * User consent manager implementation.
 */
public class ConsentManager implements ConsentService {

    /**
     * Subfolder of the internal files directory that holds the policy folder when the external one
     * is not usable.
     */
    private static final String PRIVACY_POLICY_DIR_NAME = "appvendor";
    /**
     * Name of the policy folder, used both under the app's external files directory and under the
     * internal fallback subfolder.
     */
    private static final String PRIVACY_POLICY_DIR_NAME_EXTERNAL = "privacy_policy";

    /**
     * Created on first use by getPreferences and reused afterwards, so every caller shares the
     * store built with the first context passed.
     */
    public PreferenceStore preferences;
    /**
     * Created lazily by checkPolicyVersion from the first remote URL given; later calls keep this
     * instance even when they pass a different URL.
     */
    public PrivacyPolicyApi apiService;

    /**
     * checkVersion posts form fields and gets its JSON answer parsed by the Gson converter;
     * downloadFile is marked streaming, so the zip body is read as it arrives instead of being
     * buffered whole.
     */
    public interface PrivacyPolicyApi {
        @FormUrlEncoded
        @POST("v2/privacy-policy/check_version")
        Call<CheckVersionResponse> checkVersion(@Field("app_id") String app_id,
                                                @Field("version_code") String version_code,
                                                @Field("platform") String platform);

        @Streaming
        @GET
        Call<ResponseBody> downloadFile(@Url String fullUrl);
    }

    @Override
    public Observable requestConsent(Activity activity, boolean requireAgreed, List<String> permissions) {
        // Always asks for a settings sync after an agreement; createConsentObservable lets a
        // caller skip that step.
        return createConsentObservable(activity, requireAgreed, permissions, true);
    }

    public Observable createConsentObservable(final Activity activity, final boolean requireAgreed, final List<String> permissions,
                                              final boolean syncSetting) {
        // Nothing runs until subscription, and each subscription does its own check of the stored
        // flags and may show its own dialog.
        return Observable.create(new ConsentDialogSubscriber(this,activity, requireAgreed, permissions, syncSetting));
    }

    /**
     * Reports the daily limit as an error, so subscribers of checkPolicyUpdate see a skipped check
     * through onError, like a failed one.
     */
    private void emitNoUpdate(ObservableEmitter<? super UpdateData> emitter){
        emitter.onError(new Exception("No updated:每天仅请求一次"));
        emitter.onComplete();
    }


    public final Observable showPermissionDialog(final Activity activity, final String message) {
        // Emits true for the request-permission button and false for cancel; the dialog is built
        // non-cancelable, so the answer comes from one of these buttons.
        return Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(final ObservableEmitter emitter) {
                try {
                    new TipDialogBuilder(activity)
                        .setTitle(R.string.udc_label_permission_tip_title).setCancelable(false)
                        .setMessage(message)
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                emitter.onNext(false);
                                emitter.onComplete();
                            }
                        }).setPositiveButton(R.string.udc_label_request_permission, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        emitter.onNext(true);
                        emitter.onComplete();
                    }
                }).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final PrivacyPolicyApi createApi(String remoteUrl) {
        // The base URL is given by the caller; Retrofit rejects a base URL that does not end with
        // a slash.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(remoteUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(PrivacyPolicyApi.class);
    }

    @Override
    public Observable checkPolicyUpdate(Context context, int version_code, String platform) {
        // The server base URL comes from a string resource.
        return checkPolicyVersion(context, context.getString(R.string.api_base_url), version_code, platform);
    }

    public Observable checkPolicyVersion(final Context context, final  String remoteUrl, final int version_code, final String platform) {
        // 每天只请求一次
        long time = getPreferences(context).getLong("udc_privacy_policy_last_check_time", 0);
        // 86400000 ms is 24 hours. The timestamp is read when this method is called, not when the
        // result is subscribed. Example: a check 3 hours ago gives a difference of 10800000, below
        // the limit, so no request is made.
        if (System.currentTimeMillis() - time < 86400000L){
           return Observable.create(new ObservableOnSubscribe<UpdateData>() {
               @Override
               public void subscribe(ObservableEmitter<UpdateData> emitter) {
                   emitNoUpdate(emitter);
               }
           });
        }

        if (apiService == null) apiService = createApi(remoteUrl);
        // The package name is sent as the app id.
        final String appId = context.getApplicationContext().getPackageName();
        // A stored policy version takes precedence over the passed version_code, which applies
        // only until the last step of the chain has stored a version.
        final String currentVersion = getPreferences(context).getString("udc_privacy_policy_version", Integer.toString(version_code));
        return Observable.create(new ObservableOnSubscribe<UpdateData>() {
            @Override
            public void subscribe(ObservableEmitter<UpdateData> emitter) {
                try {
                    // execute() blocks for the network round trip, so this Observable has to be
                    // subscribed on a background thread, since Android forbids network calls on
                    // the main thread.
                    Response<CheckVersionResponse> response = apiService.checkVersion(appId, currentVersion, platform).execute();
                    CheckVersionResponse updateResponse = response.body();
                    if (updateResponse != null) {
                        new StringBuilder().append("CheckVersionResponse needUpdate:").append(updateResponse.data.needUpdate)
                                .append(" , download_url:").append(updateResponse.data.download_url);
                    } else {
                        // Retrofit leaves body null for a non-2xx status, and that case is turned
                        // into an IOException so it takes the same error path as a network
                        // failure.
                        throw new IOException("check_version answered HTTP " + response.code());
                    }
                    emitter.onNext(updateResponse.data);
                    emitter.onComplete();
                    getPreferences(context).putLong("udc_privacy_policy_last_check_time", System.currentTimeMillis());
                } catch (IOException e) {
                    emitter.onError(e);
                    // 发生异常仍然记录时间
                    getPreferences(context).putLong("udc_privacy_policy_last_check_time", System.currentTimeMillis());
                }
            }
        }).flatMap(new Function<UpdateData, ObservableSource<UpdateData>>() {
            @Override
            public ObservableSource<UpdateData> apply(final UpdateData updateData){
                return Observable.create(new ObservableOnSubscribe<UpdateData>() {
                    @Override
                    public void subscribe(ObservableEmitter<UpdateData> emitter) throws IOException {
                        downloadAndUnzip(updateData, context, emitter);
                    }
                });
            }

            private void downloadAndUnzip(UpdateData updateData,Context context,ObservableEmitter<? super UpdateData> emitter) throws IOException {
                // When needUpdate is false, this step ends with an error, so the chain reports "No
                // updated" and the last step never runs.
                if (updateData.needUpdate) {
                    Response<ResponseBody> downloadResponse = apiService.downloadFile(updateData.download_url).execute();
                    File policyDir = getPolicyDir(context);
                    if (policyDir == null) {
                        emitter.onError(new Exception("Create privacy policy download folder error!"));
                    } else {
                        // body() is null for an unsuccessful download; unzipPolicy answers that
                        // with null, which leads to the download error below.
                        File[] unzipFileList = unzipPolicy(downloadResponse.body(), policyDir);
                        if (unzipFileList != null && unzipFileList.length != 0) {
                            //查找html文件
                            for (int i = 0; i < unzipFileList.length; i++) {
                                File theFile = unzipFileList[i];
                                if (theFile.isFile() && theFile.getName().endsWith(".html")) {
                                    getPreferences(context).putString("udc_privacy_policy_local", "file://" + theFile.getAbsolutePath());
                                    break;
                                }
                            }
                            emitter.onNext(updateData);
                        } else {
                            emitter.onError(new Exception("Download file error!"));
                        }
                    }
                } else {
                    emitter.onError(new Exception("No updated"));
                }
                emitter.onComplete();
            }
        })
        .flatMap(new Function<UpdateData, ObservableSource<UpdateData>>() {
            @Override
            public ObservableSource<UpdateData> apply(final UpdateData updateData) {
                return Observable.create(new ObservableOnSubscribe<UpdateData>() {
                    @Override
                    public void subscribe(ObservableEmitter<UpdateData> emitter){
                        // Step one passes on only answers with needUpdate true, so here the error
                        // branch only guards.
                        if (updateData.needUpdate) {
                            PreferenceStore prefs = getPreferences(context);
                            prefs.putString("udc_privacy_policy_version",Integer.toString(updateData.version_code));
                            prefs.putBoolean("udc_user_has_agreed",false);
                            emitter.onNext(updateData);
                        } else {
                            emitter.onError(new Exception("No updated"));
                        }
                        emitter.onComplete();
                    }
                });
            }

        });
    }

    public boolean isUserAgreed(Context context) {
        return getPreferences(context).getBoolean("udc_user_has_agreed", false);
    }

    /**
     * Both flags read false until a dialog answer has stored them.
     */
    public boolean isCollectionEnabled(Context context) {
        return getPreferences(context).getBoolean("udc_collection_enabled", false);
    }

    public void setCollectionEnabled(Context context, boolean enabled) {
        getPreferences(context).putBoolean("udc_collection_enabled", enabled);
    }

    @Override
    public String getPrivacyPolicyUrl(Context context) {
        return getPreferences(context).getString("udc_privacy_policy_url", context.getString(R.string.udc_privacy_policy_url));
    }

    @Override
    public String getPrivacyPolicyLocalUrl(Context context) {
        // Falls back to the policy page bundled in the app assets until an update has stored the
        // path of a downloaded file.
        return getPreferences(context).getString("udc_privacy_policy_local", "file:///android_asset/privacy_policy/privacy_policy_cn.html");
    }

    @Override
    public String getUserAgreementUrl(Context context) {
        return getPreferences(context).getString("udc_user_agreement_url", context.getString(R.string.udc_user_agreement_url));
    }

    /**
     * Returns the listing of the whole target folder, not only the new entries, so files from
     * earlier downloads are included. Returns null for a null body, or when unpacking throws,
     * after printing the error.
     */
    public final File[] unzipPolicy(ResponseBody body, File saveCacheFolder) throws IOException {
        if (body == null) {
            return null;
        }
        InputStream is = null;
        ZipInputStream zis = null;
        OutputStream os = null;
        try {
            is = body.byteStream();
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry entry = null;

            while ((entry = zis.getNextEntry()) != null) {
                File outFile = new File(saveCacheFolder, entry.getName());
                // 解压文件必须在给定的目录下，防止zip路径穿越漏洞
                if (!outFile.getCanonicalPath().startsWith(saveCacheFolder.getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    outFile.mkdirs();
                } else {
                    File parent = outFile.getParentFile();
                    if (parent != null && !parent.exists()) {
                        //创建上级目录
                        parent.mkdirs();
                    }
                    //删除已经存在的文件
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    os = new FileOutputStream(outFile);
                    int cnt = 0;
                    // Copies in 16 KB chunks. read returns -1 at the end of the current entry,
                    // which ends the loop before the next getNextEntry.
                    byte[] data = new byte[16 * 1024];
                    while ((cnt = zis.read(data, 0, 16 * 1024)) > 0) {
                        os.write(data, 0, cnt);
                    }
                    os.flush();
                    // Closed for each entry, so each file is finished before the next entry opens
                    // a new stream.
                    os.close();
                }
            }
            return saveCacheFolder.listFiles();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the network stream even when unpacking fails.
            if (is != null) {
                is.close();
            }
            if (zis != null) {
                zis.close();
            }
            if (os != null) {
                os.close();
            }
        }
        return null;
    }

    /**
     * Prefers the app's external files folder when storage is mounted and that folder exists as a
     * directory. Otherwise it uses the internal fallback, creating it if needed. Returns null only
     * when the fallback cannot be made a directory.
     */
    public final File getPolicyDir(Context context) {
        File policyDir = null;
        // 判断sd是否存在
        if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
            policyDir = context.getExternalFilesDir(PRIVACY_POLICY_DIR_NAME_EXTERNAL);
            if (policyDir != null && policyDir.exists() && policyDir.isDirectory()) {
                return policyDir;
            }
        }
        File dataDir = new File(context.getFilesDir(), PRIVACY_POLICY_DIR_NAME);
        policyDir = new File(dataDir, PRIVACY_POLICY_DIR_NAME_EXTERNAL);
        // The isDirectory check, not the mkdirs result, decides, because mkdirs also returns false
        // when the folder already exists by the time it runs.
        if (!policyDir.exists() && !policyDir.mkdirs()) {
            if (!policyDir.isDirectory()) {
                return null;
            }
        }
        if (!policyDir.isDirectory()) {
            return null;
        }
        return policyDir;
    }

    /**
     * Joins the welcome text, three compliance texts and the permission section in this fixed
     * order; the permission section uses <br/> tags as line breaks.
     */
    public final String buildNoticeText(Context context, List<String> permissions) {
        StringBuilder builder = new StringBuilder();
        builder.append(context.getString(R.string.udc_note_welcome));
        builder.append(context.getString(R.string.udc_note_compliance_1));
        builder.append(context.getString(R.string.udc_note_compliance_2));
        builder.append(buildPermissionText(context, permissions));
        builder.append(context.getString(R.string.udc_note_compliance_3));
        return builder.toString();
    }

    @Override
    public Observable showPermissionTip(Activity activity, Map<String, String> permissionMaps) {
        StringBuilder builder = new StringBuilder();
        builder.append(activity.getString(R.string.udc_note_welcome));
        builder.append(activity.getString(R.string.udc_note_compliance_2));
        builder.append("<br/>");
        Set<String> keys = permissionMaps.keySet();
        // Starts as a copy of all keys and loses each key that supplied its own text.
        List<String> lefts = new ArrayList<>(keys);
        for (String key : keys) {
            String content = permissionMaps.get(key);
            if (TextUtils.isEmpty(content)) {
                continue;
            }
            builder.append(content);
            lefts.remove(key);
        }
        // Keys outside the six recognized permissions add no text here.
        builder.append(buildPermissionText(activity, lefts));
        return showPermissionDialog(activity, builder.toString());
    }

   @Override
    public String getPermissionDescription(Context context, String permission, Map<String, String> permissionMaps) {
       String content = permissionMaps.get(permission);
       if (TextUtils.isEmpty(content)) {
           List<String> permissions = new ArrayList<>();
           permissions.add(permission);
           content = buildPermissionText(context, permissions);
       }
       // Strips line breaks and tabs, turns every HTML tag such as the <br/> separators into a
       // space, and keeps single spaces between words.
       return  content.replaceAll("[\t\r\n]", "").replaceAll("<[^>]*>", " ").replaceAll(" +", " ").trim();
    }

    /**
     * A null list gives all six blocks, and an empty list gives an empty string. Each block is a
     * label, a <br/>, a description and two <br/> for a blank line. Blocks come in a fixed order
     * whatever the list order, and either of the two location or two storage permissions yields
     * one shared block.
     */
    public String buildPermissionText(Context context, List<String> permissions) {
        StringBuilder builder = new StringBuilder();
        //位置没有授权；
        if (permissions == null || permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) || permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            builder.append(context.getString(R.string.udc_label_access_fine_location));
            builder.append("<br/>");
            builder.append(context.getString(R.string.udc_desc_access_fine_location));
            builder.append("<br/>");
            builder.append("<br/>");
        }
        //写入和读取外部存储没有授权
        if (permissions == null || permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            builder.append(context.getString(R.string.udc_label_write_external_storage));
            builder.append("<br/>");
            builder.append(context.getString(R.string.udc_desc_write_external_storage));
            builder.append("<br/>");
            builder.append("<br/>");
        }
        //查询已安装应用没有授权
        if (permissions == null || permissions.contains(Manifest.permission.QUERY_ALL_PACKAGES)) {
            builder.append(context.getString(R.string.udc_label_query_install_packages));
            builder.append("<br/>");
            builder.append(context.getString(R.string.udc_desc_query_install_packages));
            builder.append("<br/>");
            builder.append("<br/>");
        }
        //相机没有授权；
        if (permissions == null || permissions.contains(Manifest.permission.CAMERA)) {
            builder.append(context.getString(R.string.udc_label_camera));
            builder.append("<br/>");
            builder.append(context.getString(R.string.udc_desc_camera));
            builder.append("<br/>");
            builder.append("<br/>");
        }
        //录音没有授权；
        if (permissions == null || permissions.contains(Manifest.permission.RECORD_AUDIO)) {
            builder.append(context.getString(R.string.udc_label_record_audio));
            builder.append("<br/>");
            builder.append(context.getString(R.string.udc_desc_record_audio));
            builder.append("<br/>");
            builder.append("<br/>");
        }
        //电话权限没有；
        if (permissions == null || permissions.contains(Manifest.permission.READ_PHONE_STATE)) {
            builder.append(context.getString(R.string.udc_label_read_phone_state));
            builder.append("<br/>");
            builder.append(context.getString(R.string.udc_desc_read_phone_state));
            builder.append("<br/>");
            builder.append("<br/>");
        }
        return builder.toString();
    }

    /**
     * All keys of this class live in one SharedPreferences file named udc_default_prefers.
     */
    public final PreferenceStore getPreferences(Context context) {
        if (preferences == null) {
            preferences = new SharedPrefsStore(context, "udc_default_prefers");
        }
        return preferences;
    }

}
