package com.zenlatra.texter.controller;

import static org.junit.Assert.assertEquals;

import com.zenlatra.texter.model.datatypes.SMSData;
import com.zenlatra.texter.model.datatypes.SmsInfo;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class SMSControllerTest extends ServerJobTestCase {

    /** Hands detected test messages to the controller as the SMS receiver service does. */
    private void detected(SMSData... messages) {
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
        next(TaskType.API_POST_SMSDATA_BATCH, TaskStatus.COMPLETED);
        next(TaskType.API_GET_CANDIDATE, TaskStatus.COMPLETED);
        assertEquals(2, account.getUserData(app).AmountOfReceivedSMS);
        assertEquals(0.10, account.getUserData(app).TotalEarnings, 1e-9);

        // The server lists the reported messages at the times they were received.
        SMSController.getInstance().getSmsInfo(screen);
        List<SmsInfo> inbox = (List<SmsInfo>) next(TaskType.API_GET_SMS_INFO, TaskStatus.COMPLETED).result;
        assertEquals(2, inbox.size());
        SmsInfo reported = inbox.get(inbox.get(0).Body.equals(first.getBody()) ? 0 : 1);
        assertEquals(first.getReceivedTime().getTime() / 1000, reported.ReceivedTime.getTime() / 1000);

        // A message reported again is a duplicate and counts no more.
        detected(testMessage(1));
        next(TaskType.API_POST_SMSDATA, TaskStatus.FAILED_ALREADY_RECEIVED);
        account.getUserDetailsFromAPI(screen);
        next(TaskType.API_GET_CANDIDATE, TaskStatus.COMPLETED);
        assertEquals(2, account.getUserData(app).AmountOfReceivedSMS);
        assertEquals(0.10, account.getUserData(app).TotalEarnings, 1e-9);
    }
}
