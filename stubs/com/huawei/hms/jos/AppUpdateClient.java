package com.huawei.hms.jos;

import android.content.Context;
import android.content.Intent;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

/**
 * Stand-in for Huawei JOS's app update client (the HMS SDK and the Huawei store are not here):
 * every check answers that there is no new version, with no update info in the answer.
 */
public class AppUpdateClient {

    public void checkAppUpdate(Context context, CheckUpdateCallBack callBack) {
        callBack.onUpdateInfo(new Intent());
    }

    /**
     * Never reached: no check ever finds an update.
     */
    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forceUpdate) {
    }
}
