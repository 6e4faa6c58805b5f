package com.zenlatra.texter.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlatra.texter.controller.AccountController;
import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.util.Logger;
import com.zenlatra.texter.util.PermissionsHelper;

/**
 * Runs on every update broadcast, and the user data check below runs whatever the permission check
 * returns.
 */
public class PackageUpdatedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PermissionsHelper.hasRequiredPermissions(context);

        Logger.log(getClass().getSimpleName(), "App upgraded or reinstalled, forcing userdata to be send", LogType.INFO_LOG, null);

        AccountController.getInstance().checkUserDataOnAppUpdate(context);
    }
}
