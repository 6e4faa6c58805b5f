/*
 * Checks what the app does when its own package is replaced. It must send the stored user data to
 * the server, both for a change made while offline and when the phone-state permission is missing.
 * In the second case it must also leave the older subscriber-id SIM identity untouched.
 */
package com.zenlatra.texter.broadcastreceivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.telephony.SubscriptionManager;

import com.zenlatra.texter.AppTestCase;
import com.zenlatra.texter.controller.AccountController;
import com.zenlatra.texter.model.datatypes.UserData;
import com.zenlatra.texter.model.types.DisabledReason;

import org.junit.Test;

public class PackageUpdatedReceiverTest extends AppTestCase {

    /** The user switched the test node off while offline; the app's update sends that along. */
    @Test
    public void updateSendsUserData() {
        signUpBehindIntegrityCheck();
        // The switch is made offline, so only the update broadcast can carry it to the server
        // afterwards.
        setNetwork(false);
        AccountController.getInstance().updateUserEnabled(app, false, DisabledReason.ManualTurnedOff);
        setNetwork(true);

        // setPackage limits the broadcast to the app itself, as the platform does for
        // ACTION_MY_PACKAGE_REPLACED.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));

        // optBoolean defaults to true, so a profile without an Enabled field counts as not yet
        // updated.
        waitFor("the change at the server", () -> !server.profile(PHONE).optBoolean("Enabled", true));
    }

    /**
     * An update from a version that kept the SIM's subscriber id, while the phone permission is
     * off: the old SIM identity stays and the user data is still sent.
     */
    @Test
    public void updateWithoutPhonePermissionKeepsOldSimIdentity() {
        signUpBehindIntegrityCheck();
        UserData user = AccountController.getInstance().getUserData(app);
        // Edits the cached UserData object in place; the same object is checked after the update
        // has run.
        user.UsingSubscriptionId = false;
        user.SimSubscriberID = "204080123456789";
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // Both the app permission and the shadow SubscriptionManager's own check are turned off,
        // so subscription lookups fail too.
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setReadPhoneStatePermission(false);

        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));

        // Enabled turning false is how the server shows here that the update reported the missing
        // permission.
        waitFor("the missing permission at the server", () -> !server.profile(PHONE).optBoolean("Enabled", true));
        assertFalse(user.UsingSubscriptionId);
        assertEquals("204080123456789", user.SimSubscriberID);
    }
}
