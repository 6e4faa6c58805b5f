/*
 * Delivers SMS to the app and runs the receiver service started for them. A message holding a
 * stored key must be reported, counted, paid and announced. Messages with no key, or sent while
 * READ_SMS is denied, start nothing. A result posted twice still leaves storage, and a result kept
 * while the server is down goes out with the next message. A message rebuilt from its PDU parts is
 * checked next to a waiting copy of itself. Each test signs up and stores the key K7Q2ZX first.
 */
package com.zenlatra.texter.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.zenlatra.texter.AppTestCase;
import com.zenlatra.texter.controller.AccountController;
import com.zenlatra.texter.controller.SMSController;
import com.zenlatra.texter.controller.StorageController;
import com.zenlatra.texter.model.datatypes.CMSmsKey;
import com.zenlatra.texter.model.datatypes.DetectedMessage;
import com.zenlatra.texter.model.datatypes.UserData;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.tasks.ServerHandler;
import com.zenlatra.texter.tasks.StorageReader;
import com.zenlatra.texter.util.NotificationHelper.NotificationIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import standin.SmsDelivery;

public class SMSReceiverServiceTest extends AppTestCase {

    private static final String SENDER = "+31655501234";
    private static final String KEY = "K7Q2ZX";
    private static final String KEYED_BODY = "Your verification code is " + KEY;

    @Before
    public void registerWithKey() {
        signUpBehindIntegrityCheck();
        // The key is written before any delivery, so KEYED_BODY already holds a known key.
        StorageController.getInstance().writeSMSKeys(app, new ArrayList<>(Collections.singletonList(new CMSmsKey(KEY, new Date()))));
    }

    @Test
    public void keyedMessageIsReportedAndEarningsRefreshed() {
        SmsDelivery.deliver(app, SENDER, KEYED_BODY);
        // The delivery queues the service start, and it is run here.
        runStartedServices();

        waitFor("the earnings from the server", () -> userData().TotalEarnings > 0);
        assertEquals(1, userData().AmountOfReceivedSMS);
        // One message pays 0.05; the 0.001 delta allows for rounding.
        assertEquals(0.05, userData().TotalEarnings, 0.001);
        assertEquals(KEYED_BODY, SMSController.getInstance().getSmsInfoList(app).get(0).Body);
        Notification processed = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationIdentifier.SMS.getValue());
        // The notification's content text only has to contain the amount paid.
        assertTrue(shadowOf(processed).getContentText().toString().contains("0.05"));
    }

    @Test
    public void messageWithoutKeyOrPermissionIsDropped() {
        SmsDelivery.deliver(app, SENDER, "See you at eight");
        // A body with no known key starts no service.
        assertNull(shadowOf(app).getNextStartedService());

        // With READ_SMS denied, even a keyed message starts nothing.
        shadowOf(app).denyPermissions(Manifest.permission.READ_SMS);
        SmsDelivery.deliver(app, SENDER, KEYED_BODY);
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** The system starts the service again with the same message; the server has it already. */
    @Test
    public void repeatedResultCountsAsReceived() {
        SmsDelivery.deliver(app, SENDER, KEYED_BODY);
        // peek leaves the intent queued, so runStartedServices still runs it, and the same intent
        // can be run a second time below.
        Intent started = shadowOf(app).peekNextStartedService();
        runStartedServices();
        waitFor("the earnings from the server", () -> userData().TotalEarnings > 0);

        // Running the kept intent again posts the same result a second time.
        runService(started);

        waitForPost(2);
        // Storage must end empty, so the repeated result is not kept for another try.
        waitFor("the result to leave storage", () -> storedResults().isEmpty());
    }

    /** A result the server could not take is kept and goes with the next one, as a batch. */
    @Test
    public void resultIsKeptWhileServerIsDown() {
        // With the server down the post fails, and the result must stay in SMSData.json.
        server.setDown(true);
        SmsDelivery.deliver(app, SENDER, KEYED_BODY);
        runStartedServices();
        waitForPost(1);
        assertTrue(storedResults().contains(KEYED_BODY));

        server.setDown(false);
        // A second keyed message with a different body; both results are expected to reach the
        // server now.
        SmsDelivery.deliver(app, SENDER, "Your code: " + KEY);
        runStartedServices();

        // 0.09 lies between 0.05 for one message and 0.10 for two, so rounding cannot stall the
        // wait.
        waitFor("the earnings of both", () -> userData().TotalEarnings > 0.09);
        assertEquals(2, userData().AmountOfReceivedSMS);
    }

    /** A message built from its SMS parts, not yet checked for a key, while the same one waits. */
    @Test
    public void uncheckedMessageIsCheckedBesideAWaitingOne() {
        SmsDelivery.deliver(app, SENDER, KEYED_BODY);
        // The delivered message is among the unfinished ones, and its send time and detection time
        // are reused below.
        DetectedMessage waiting = SMSController.getInstance().getUnfinishedTexterMessages(app).get(0);
        ArrayList<SmsMessage> parts = new ArrayList<>();
        // PDUs are built with the same sender, body and send time, and each is parsed in the 3GPP
        // format.
        for (byte[] pdu : SmsDelivery.pdus(SENDER, KEYED_BODY, waiting.SendDate.getTime())) {
            parts.add(SmsMessage.createFromPdu(pdu, SmsMessage.FORMAT_3GPP));
        }

        runService(new Intent(app, SMSReceiverService.class)
                .putExtra("DetectedMessage", new DetectedMessage(parts, waiting.DateDetected, null, null)));

        waitFor("the earnings from the server", () -> userData().TotalEarnings > 0);
        assertEquals(0.05, userData().TotalEarnings, 0.001);
        // No unfinished message remains, and 0.05 shows the message was paid only once.
        assertTrue(SMSController.getInstance().getUnfinishedTexterMessages(app).isEmpty());
    }

    private UserData userData() {
        return AccountController.getInstance().getUserData(app);
    }

    /** Waits until the result of the given received message has been posted and answered. */
    private void waitForPost(int messages) {
        // Both must hold: the count reported by the server, and no API_POST_SMSDATA task still
        // running.
        waitFor("the answer to the post", () -> userData().AmountOfReceivedSMS == messages
                && !ServerHandler.getInstance().isTaskRunning(TaskType.API_POST_SMSDATA));
    }

    private String storedResults() {
        return StorageReader.getFileContent(app, TaskType.READING_SMSDATA, "SMSData.json", false);
    }
}
