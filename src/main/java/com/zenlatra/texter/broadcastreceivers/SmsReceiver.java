package com.zenlatra.texter.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.zenlatra.texter.controller.SMSController;
import com.zenlatra.texter.model.datatypes.DetectedMessage;
import com.zenlatra.texter.model.datatypes.PduData;
import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.services.SMSReceiverService;
import com.zenlatra.texter.util.HexUtil;
import com.zenlatra.texter.util.Logger;
import com.zenlatra.texter.util.PduDecoder;
import com.zenlatra.texter.util.PermissionsHelper;
import com.zenlatra.texter.util.TestMessageUtil;
import com.zenlatra.texter.util.PduDecoderFactory;

import java.util.ArrayList;
import java.util.Calendar;

public class SmsReceiver extends BroadcastReceiver {

    /**
     * The format-taking overload exists only from API 23, so older devices parse the PDU without
     * the format.
     */
    private SmsMessage getSmsMessageFromPdu(byte[] pdu, String format) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return SmsMessage.createFromPdu(pdu);
        }
        return SmsMessage.createFromPdu(pdu, format);
    }

    private void processReceivedSMS(Context context, Bundle bundle) {

        Object[] pdus;
        String format;
        ArrayList<SmsMessage> messages;
        try {
            // "pdus" and "format" are the extras of the SMS received broadcast; any failure here,
            // including a null bundle, is logged and ends processing.
            pdus = (Object[]) bundle.get("pdus");
            Logger.log(getClass().getSimpleName(), "Received SMS_RECEIVED broadcast", LogType.INFO_LOG);
            format = bundle.getString("format");

            // A missing pdus array is dropped the same way as missing permissions.
            if (!PermissionsHelper.hasRequiredPermissions(context) || pdus == null) {
                Logger.log(getClass().getSimpleName(), "Permissions not granted, stop processing new sms", LogType.INFO_LOG, null);
                return;
            }
            messages = new ArrayList<>();
            for (int i = 0; i < pdus.length; i++)
                messages.add(getSmsMessageFromPdu((byte[]) pdus[i], format));
        } catch (Exception e) {
            Logger.log(getClass().getSimpleName(), "Error reading sms", LogType.ERROR_LOG, e);
            return;
        }

        String concatData = null;
        Integer messageEncoding = null;

        // Encoding and concatenation headers are best effort; if decoding fails they stay null and
        // the message is still handled below.
        if (pdus.length > 0 && null != format) {
            try {
                // decoder matching the PDU format of the broadcast
                final PduDecoder decoder = PduDecoderFactory.create(format);

                final PduData firstPdu = decoder.decode((byte[]) pdus[0]);
                // Only 3GPP PDUs supply an encoding; other formats leave it null.
                if ("3gpp".equals(format)) {
                    messageEncoding = firstPdu.getMessageEncoding();
                }

                ArrayList<String> headerParts = new ArrayList<>();

                // PDUs without a user data header add nothing, so the list can have fewer entries
                // than there are PDUs.
                for (Object pdu : pdus) {
                    final PduData pData = decoder.decode((byte[]) pdu);
                    final byte[] header = pData.getUserDataHeader();
                    if (header != null) {
                        final String hex = HexUtil.bytesToHex(header);
                        headerParts.add(hex);
                    }
                }

                // Two headers give "hexA,hexB"; no headers leaves concatData null.
                if (headerParts.size() > 0) {
                    concatData = TextUtils.join(",", headerParts);
                }

            } catch (Exception ex) {
                Logger.log(getClass().getSimpleName(), "Error decoding PDU", LogType.ERROR_LOG, ex);
            }
        }

        try {
            final DetectedMessage parsedMessage = new DetectedMessage(
                    messages,
                    Calendar.getInstance().getTime(),
                    messageEncoding,
                    concatData);

            // A parse that already yields a non-empty FoundKey stops here; only messages found by
            // the test-message lookup go further.
            boolean isTexterMesage = parsedMessage.FoundKey != null && parsedMessage.FoundKey.equals("") == false;

            if (isTexterMesage) return;

            DetectedMessage testerMessage = TestMessageUtil.getTestMessage(context, parsedMessage, null);
            if (testerMessage != null) {
                Logger.log(getClass().getSimpleName(), "Received message is a Texter message, start processing", LogType.INFO_LOG, null);
                // Recorded as unfinished before the service is started with the same message.
                SMSController.getInstance().addUnfinishedDetectedTexterMessage(context, testerMessage);
                Intent detectedMessageServiceIntent = new Intent(context, SMSReceiverService.class);
                detectedMessageServiceIntent.putExtra("DetectedMessage", testerMessage);
                context.startService(detectedMessageServiceIntent);
            } else {
                Logger.log(getClass().getSimpleName(), "No Texter message", LogType.INFO_LOG, null);
            }
        } catch (Exception e) {
            Logger.log(getClass().getSimpleName(), "Error reading sms", LogType.ERROR_LOG, e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getExtras can return null; the resulting exception is caught and logged in
        // processReceivedSMS.
        processReceivedSMS(context, intent.getExtras());
    }
}
