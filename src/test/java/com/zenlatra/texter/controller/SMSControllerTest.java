/*
 * Drives SMSController through the server jobs of ServerJobTestCase. A detected batch is handed
 * over as the receiver service would hand it, and the test then waits in turn for each task result
 * the controller reports to the recording screen. The first test checks the count, the earnings
 * and the server's list of reported messages, and that a second report of a message is refused.
 * The second test stores two results while the server is down and lets one pass a week old between
 * two network reports. It then checks that the other still leaves storage once the server is up.
 */
package com.zenlatra.texter.controller;

import static org.junit.Assert.assertEquals;

import com.zenlatra.texter.model.datatypes.SMSData;
import com.zenlatra.texter.model.datatypes.SmsInfo;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.tasks.StorageReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class SMSControllerTest extends ServerJobTestCase {

    /** Hands detected test messages to the controller as the SMS receiver service does. */
    private void detected(SMSData... messages) {
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList that the
        // controller can grow or shrink.
        HashMap<String, Object> batch = new HashMap<>();
        batch.put("ReceivedSMSBatch", new ArrayList<>(Arrays.asList(messages)));
        SMSController.getInstance().processTaskResult(app, TaskType.PROCESSING_SMSDATA, TaskStatus.COMPLETED, batch);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void reportedMessagesRaiseEarningsOnce() {
        signUp();
        AccountController account = AccountController.getInstance();

        SMSData first = testMessage(1);
        detected(first, testMessage(2));
        // The batch post is taken first and then the candidate fetch; the count and earnings are
        // read only after the second has come in.
        next(TaskType.API_POST_SMSDATA_BATCH, TaskStatus.COMPLETED);
        next(TaskType.API_GET_CANDIDATE, TaskStatus.COMPLETED);
        assertEquals(2, account.getUserData(app).AmountOfReceivedSMS);
        // Two messages give 0.10, which matches the 0.05 the receiver test expects for one; the
        // 1e-9 delta allows for floating-point rounding.
        assertEquals(0.10, account.getUserData(app).TotalEarnings, 1e-9);

        // The server lists the reported messages at the times they were received.
        SMSController.getInstance().getSmsInfo(screen);
        List<SmsInfo> inbox = (List<SmsInfo>) next(TaskType.API_GET_SMS_INFO, TaskStatus.COMPLETED).result;
        assertEquals(2, inbox.size());
        // The server's order is not relied on: index 0 is used when its body is the first
        // message's, otherwise index 1.
        SmsInfo reported = inbox.get(inbox.get(0).Body.equals(first.getBody()) ? 0 : 1);
        // Times are compared in whole seconds, milliseconds divided by 1000, so a server that
        // keeps only seconds still matches; for example 5123 ms and 5000 ms both give 5.
        assertEquals(first.getReceivedTime().getTime() / 1000, reported.ReceivedTime.getTime() / 1000);

        // A message reported again is a duplicate and counts no more.
        detected(testMessage(1));
        // testMessage(1) rebuilds the same body and time, so its single post must end as
        // FAILED_ALREADY_RECEIVED.
        next(TaskType.API_POST_SMSDATA, TaskStatus.FAILED_ALREADY_RECEIVED);
        // A fresh candidate fetch makes the asserts below read what the server holds after the
        // refused post.
        account.getUserDetailsFromAPI(screen);
        next(TaskType.API_GET_CANDIDATE, TaskStatus.COMPLETED);
        assertEquals(2, account.getUserData(app).AmountOfReceivedSMS);
        assertEquals(0.10, account.getUserData(app).TotalEarnings, 1e-9);
    }

    /**
     * Stored results are posted while the server is down, and one turns a week old before the
     * answer; the other is sent again once the server is back.
     */
    @Test
    public void resultsOfAFailedPostAreSentAgainAfterOneAgedOut() throws Exception {
        signUp();
        server.setDown(true);
        // Seven days back plus three seconds: the message is just under a week old when stored and
        // passes a week about three seconds later, the moment agedOut marks on the wall clock.
        Calendar received = Calendar.getInstance();
        received.add(Calendar.DAY_OF_YEAR, -7);
        received.add(Calendar.MILLISECOND, 3000);
        long agedOut = System.currentTimeMillis() + 3000;
        SMSData old = new SMSData("+31655501234", "Your code is K7Q2ZX", received.getTime(), received.getTime(),
                "Europe/Amsterdam", "+31653131313");
        old.DetectedMessageKey = "K7Q2ZX";
        StorageController.getInstance().startWriteSMSDataAsyncTask(app, new ArrayList<>(Arrays.asList(old, testMessage(1))));
        // The write is asynchronous, so the file is polled until it holds "K7Q2ZX 1", text found
        // only in testMessage(1)'s body and not in the old message.
        waitFor("the results in storage", () -> storedResults().contains("K7Q2ZX 1"));
        StorageController.getInstance().startReadSMSDataAsyncTask(app);
        // The read must finish before the network reports, so the posts below start from the
        // stored pair.
        next(TaskType.READING_SMSDATA, TaskStatus.COMPLETED);

        // The network comes back, as NetworkController reports it, and both are posted. At the
        // next report the old one is dropped for its age while the post's answer is on its way.
        SMSController.getInstance().processTaskResult(app, TaskType.NETWORK_BROADCAST, TaskStatus.COMPLETED, null);
        // Sleeps until 10 ms past agedOut so the old result is over a week old at the second
        // report; Math.max keeps the argument non-negative, since Thread.sleep throws on a
        // negative value.
        Thread.sleep(Math.max(0, agedOut - System.currentTimeMillis() + 10));
        SMSController.getInstance().processTaskResult(app, TaskType.NETWORK_BROADCAST, TaskStatus.COMPLETED, null);
        // The batch post started while the server was down, so it ends FAILED_API_OFFLINE.
        next(TaskType.API_POST_SMSDATA_BATCH, TaskStatus.FAILED_API_OFFLINE);

        server.setDown(false);
        // With the server up, a third report posts again; the test ends when testMessage(1)'s text
        // has left the file.
        SMSController.getInstance().processTaskResult(app, TaskType.NETWORK_BROADCAST, TaskStatus.COMPLETED, null);
        waitFor("the other result to leave storage", () -> !storedResults().contains("K7Q2ZX 1"));
    }

    /**
     * String.valueOf turns a null file content into the text "null", so the contains checks never
     * throw.
     */
    private String storedResults() {
        return String.valueOf(StorageReader.getFileContent(app, TaskType.READING_SMSDATA, "SMSData.json", false));
    }
}
