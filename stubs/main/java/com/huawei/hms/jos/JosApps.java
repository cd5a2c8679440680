// Stand-in for the Huawei HMS update SDK's com.huawei.hms.jos.JosApps: hands out an app-store stand-in that
// always answers that no update is available.
package com.huawei.hms.jos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class JosApps {
    /** The SDK's "status" value for "no update is available" (NO_UPGRADE_INFO). */
    private static final int NO_UPGRADE_INFO = 3;

    public static AppUpdateClient getAppUpdateClient(Activity activity) {
        return new AppUpdateClient() {
            @Override
            public void checkAppUpdate(Context context, CheckUpdateCallBack callback) {
                callback.onUpdateInfo(new Intent().putExtra("status", NO_UPGRADE_INFO));
            }

            @Override
            public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forceUpdate) {
                // There is never an update to show.
            }
        };
    }
}
