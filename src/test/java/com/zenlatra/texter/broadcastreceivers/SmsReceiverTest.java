/*
 * Checks that an incoming SMS containing a stored key is handed on to SMSReceiverService. The key
 * is stored first, then a message containing it is delivered. The started service intent must
 * carry a DetectedMessage with the found key and the sender.
 */
package com.zenlatra.texter.broadcastreceivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenlatra.texter.AppTestCase;
import com.zenlatra.texter.controller.StorageController;
import com.zenlatra.texter.model.datatypes.CMSmsKey;
import com.zenlatra.texter.model.datatypes.DetectedMessage;
import com.zenlatra.texter.services.SMSReceiverService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

import standin.SmsDelivery;

public class SmsReceiverTest extends AppTestCase {

    @Test
    public void keyedMessageStartsReceiverService() {
        // The key is stored before delivery because the receiver looks for stored keys in the
        // message text.
        StorageController.getInstance().writeSMSKeys(app,
                new ArrayList<>(Collections.singletonList(new CMSmsKey("K7Q2ZX", new Date()))));

        SmsDelivery.deliver(app, "+31655501234", "Your verification code is K7Q2ZX");

        // getNextStartedService only reads the recorded start; the service itself is not run here.
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals(SMSReceiverService.class.getName(), service.getComponent().getClassName());
        DetectedMessage message = (DetectedMessage) service.getSerializableExtra("DetectedMessage");
        assertEquals("K7Q2ZX", message.FoundKey);
        assertEquals("+31655501234", message.Sender);
    }
}
