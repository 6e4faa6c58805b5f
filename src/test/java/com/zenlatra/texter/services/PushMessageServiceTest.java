/*
 * Queues pushes at the test server and delivers them through PushDelivery, then checks what each
 * kind of push data leads to. Message keys are acknowledged and stored, and a key can match an SMS
 * already in the inbox. A title and text become a notification that is also listed and stored. A
 * log request uploads files, and a refreshed token reaches the profile. A changed or missing SIM
 * disables the test node. Every test starts from a phone signed up behind the integrity check.
 */
package com.zenlatra.texter.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zenlatra.texter.AppTestCase;
import com.zenlatra.texter.R;
import com.zenlatra.texter.controller.AccountController;
import com.zenlatra.texter.controller.StorageController;
import com.zenlatra.texter.model.datatypes.CMSmsKey;
import com.zenlatra.texter.model.datatypes.PushNotification;
import com.zenlatra.texter.ui.main.MainActivity;
import com.zenlatra.texter.ui.splash.SplashActivity;
import com.zenlatra.texter.util.NotificationHelper.NotificationIdentifier;
import com.zenlatra.texter.util.PreferencesHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.PushDelivery;
import standin.SmsDelivery;

public class PushMessageServiceTest extends AppTestCase {

    private static final String SENDER = "+31655501234";

    @Before
    public void register() {
        signUpBehindIntegrityCheck();
    }

    @Test
    public void keysAreStoredAndAcknowledged() {
        push(Collections.singletonMap("messageKey", "K7Q2ZX"));
        // The plural form carries its keys as JSON array text; with the single key before it,
        // three keys are expected in all.
        push(Collections.singletonMap("messageKeys", "[\"A1B2C3\",\"123456\"]"));

        waitFor("the acknowledgements", () -> server.acknowledgedKeys(PHONE).size() == 3);
        // Set equality ignores order, so the LinkedHashSet only fixes the order shown in a failure
        // message.
        assertEquals(new LinkedHashSet<>(Arrays.asList("K7Q2ZX", "A1B2C3", "123456")), server.acknowledgedKeys(PHONE));
        Set<String> stored = new HashSet<>();
        // Stored keys are gathered by their text so they compare directly with the acknowledged
        // set.
        for (CMSmsKey key : StorageController.getInstance().readSMSKeys(app)) {
            stored.add(key.getKey());
        }
        assertEquals(server.acknowledgedKeys(PHONE), stored);
    }

    /** A keyed message that arrived before its key is found in the inbox once the key comes. */
    @Test
    public void earlierMessageIsFoundInInboxWhenKeyArrives() {
        SmsDelivery.deliver(app, SENDER, "Your verification code is K7Q2ZX");
        // No key is known yet, so the delivered SMS starts no service.
        assertNull(shadowOf(app).getNextStartedService());

        push(Collections.singletonMap("messageKey", "K7Q2ZX"));

        // The test runs no service itself here, so rising earnings is the sign that the message
        // was reported after its key came.
        waitFor("the earnings from the server", () -> AccountController.getInstance().getUserData(app).TotalEarnings > 0);
    }

    @Test
    public void newsIsStoredShownAndListed() {
        // An empty data map with a title and a text makes a news push rather than a command.
        server.queuePush(PHONE, new HashMap<>(), "Maintenance", "Tonight from 22:00");
        PushDelivery.deliver(app, server);

        // The news is shown under the PUSH identifier, and its text becomes the notification's
        // content text.
        Notification shown = notification(NotificationIdentifier.PUSH);
        assertEquals("Tonight from 22:00", shadowOf(shown).getContentText().toString());
        PushNotification listed = AccountController.getInstance().getPushNotifications(app).get(0);
        assertEquals("Maintenance", listed.Title);
        // The listed news is read at once, but the stored copy is waited for.
        waitFor("the stored news", () -> StorageController.getInstance().readPushNotifications(app).size() == 1);
    }

    @Test
    public void logFilesAreUploaded() {
        push(Collections.singletonMap("sendLogFiles", "true"));

        waitFor("the log files", () -> !server.logFiles(PHONE).isEmpty());
    }

    @Test
    public void refreshedTokenIsSentToServer() {
        PushDelivery.newToken(app, "refreshed-token");

        // optString gives "" while PushToken is absent, so the wait keeps polling instead of
        // throwing.
        waitFor("the new token at the server", () -> "refreshed-token".equals(server.profile(PHONE).optString("PushToken")));
    }

    /**
     * A push finds the SIM changed or gone: the test node is disabled, the server told why and the
     * user pointed to the account page. The app's next start finds the original SIM again.
     */
    @Test
    public void simCardBindsTestNode() throws Exception {
        // The configuration check passed: the inbox can be read and a push came through.
        SmsDelivery.deliver(app, SENDER, "Welcome");
        AccountController.getInstance().updateConfigurations(app, true, true);

        // A subscription one above SIM_SUBSCRIPTION counts as a different SIM.
        insertSim(SIM_SUBSCRIPTION + 1);
        push(Collections.singletonMap("messageKey", "K7Q2ZX"));
        waitFor("the reason at the server", () -> "SimCardChanged".equals(server.profile(PHONE).optString("DisabledReason")));
        assertFalse(server.profile(PHONE).getBoolean("Enabled"));
        // No key is acknowledged, so the push's key is not handled once the SIM is found changed.
        assertTrue(server.acknowledgedKeys(PHONE).isEmpty());
        // The local notification's intent must open MainActivity on the account drawer item; the
        // default 0 makes a missing extra fail the check.
        Intent opened = shadowOf(notification(NotificationIdentifier.LOCAL).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(R.id.text_view_drawer_account, opened.getIntExtra("Extra_FragmentToLoad", 0));

        insertSim(SIM_SUBSCRIPTION);
        // setup runs the splash screen through create, start and resume; the server's Enabled flag
        // and the local test-node setting are then checked.
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor("the test node enabled at the server", () -> server.profile(PHONE).optBoolean("Enabled"));
        assertTrue(PreferencesHelper.getUserSettingAppAsTestNode());

        // With no SIM at all, the next push must give the other reason, SimCardMissing.
        removeSim();
        push(Collections.singletonMap("messageKey", "K7Q2ZX"));
        waitFor("the reason at the server", () -> "SimCardMissing".equals(server.profile(PHONE).optString("DisabledReason")));
    }

    private void push(Map<String, String> data) {
        // A null title and text make a data-only push.
        server.queuePush(PHONE, data, null, null);
        PushDelivery.deliver(app, server);
    }

    private Notification notification(NotificationIdentifier identifier) {
        // Notifications are looked up by the integer value of their identifier.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(identifier.getValue());
    }
}
