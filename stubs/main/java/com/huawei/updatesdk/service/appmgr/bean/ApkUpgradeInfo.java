// Stand-in for the Huawei update SDK's com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo; the
// stand-in store never offers an update, so none is ever made.
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
}
