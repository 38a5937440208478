/*
 * Asks the app store whether a newer version of the app exists and shows the store's update dialog
 * when one does. checkUpdate hands an UpdateCallback to the HMS update client. The callback holds
 * the activity weakly. When the result intent carries upgrade info, it shows the dialog; on a
 * manual check with no upgrade info, it shows a toast with the failure reason or a default
 * message.
 */
package huawei.services;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.hms.jos.JosApps;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.lordavia.opensdk.huawei.appservice.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public abstract class AppUpdater {

    /**
     * isHandCheck marks a check the user started; only such checks show the no-update toast.
     */
    public static void checkUpdate(Activity activity, boolean isHandCheck) {

        JosApps.getAppUpdateClient(activity)
                .checkAppUpdate(activity, new UpdateCallback(activity, isHandCheck));
    }
    public static class UpdateCallback implements CheckUpdateCallBack {
        /**
         * Weak, so a pending check does not keep a closed activity in memory; once the reference
         * is cleared, every UI step is skipped.
         */
        public WeakReference<Activity> activityRef;
        public boolean isHandCheck;

        public UpdateCallback(Activity activity, boolean isHandCheck) {
            activityRef = new WeakReference<>(activity);
            this.isHandCheck = isHandCheck;
        }

        @Override
        public void onMarketInstallInfo(Intent intent) {

        }

        @Override
        public void onMarketStoreError(int responseCode) {
            new StringBuilder().append("onMarketStoreError i:").append(responseCode);

        }

        @Override
        public void onUpdateStoreError(int responseCode) {
            new StringBuilder().append("onUpdateStoreError i:").append(responseCode);

        }

        /**
         * Upgrade info arrives as a Serializable extra under updatesdk_update_info; anything that
         * is not an ApkUpgradeInfo counts as no update.
         */
        @Override
        public void onUpdateInfo(Intent intent) {
            if (intent != null) {
                Activity activity = activityRef != null && activityRef.get() != null ? activityRef.get() : null;
                String rtnMessage = intent.getStringExtra("failreason");
                new StringBuilder().append("rtnMessage:").append(rtnMessage);

                Serializable info = intent.getSerializableExtra("updatesdk_update_info");

                if (info instanceof ApkUpgradeInfo) {
					if (activity != null) {
						JosApps.getAppUpdateClient(activity).showUpdateDialog(activity, (ApkUpgradeInfo) info, true);

					}
                } else if (isHandCheck) {
                    if (activity != null) {
                        // Falls back to the string resource when the failreason extra is missing
                        // or empty.
                        Toast.makeText(activity, !TextUtils.isEmpty(rtnMessage) ? rtnMessage : activity.getString(R.string.check_failure_or_no_new_version), Toast.LENGTH_LONG).show();
                    }
                }


            }
        }
    }

}
