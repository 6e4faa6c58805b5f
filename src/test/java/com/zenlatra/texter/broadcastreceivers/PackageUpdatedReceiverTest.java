package com.zenlatra.texter.broadcastreceivers;

import android.content.Intent;

import com.zenlatra.texter.AppTestCase;
import com.zenlatra.texter.controller.AccountController;
import com.zenlatra.texter.model.types.DisabledReason;

import org.junit.Test;

public class PackageUpdatedReceiverTest extends AppTestCase {

    /** The user switched the test node off while offline; the app's update sends that along. */
    @Test
    public void updateSendsUserData() {
        signUpBehindIntegrityCheck();
        setNetwork(false);
        AccountController.getInstance().updateUserEnabled(app, false, DisabledReason.ManualTurnedOff);
        setNetwork(true);

        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));

        waitFor("the change at the server", () -> !server.profile(PHONE).optBoolean("Enabled", true));
    }
}
