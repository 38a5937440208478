package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

/**
 * Stand-in for the Huawei update SDK's update info (the SDK is not served here).
 */
public class ApkUpgradeInfo implements Serializable {
}
