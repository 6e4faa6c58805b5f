/*
 * Decides whether a received SMS is a test message by searching its body for the configured keys.
 * On a match, it records the key and the device time zone on the same DetectedMessage and returns
 * it. Otherwise it returns null. Keys come from the argument or, when that is null, from stored
 * keys.
 */
package com.zenlatra.texter.util;

import android.content.Context;
import android.text.TextUtils;

import com.zenlatra.texter.controller.SMSController;
import com.zenlatra.texter.model.datatypes.CMSmsKey;
import com.zenlatra.texter.model.datatypes.DetectedMessage;
import com.zenlatra.texter.model.types.LogType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TestMessageUtil {
    private static final String TAG = TestMessageUtil.class.getSimpleName();

    public static DetectedMessage getTestMessage(final Context context, DetectedMessage msg, ArrayList<CMSmsKey> cmKeysList) {

        // A null body returns null before any keys are loaded.
        if (msg.Body == null) {
            Logger.log(TAG, "No message", LogType.INFO_LOG, null);
            return null;
        }

        // Only a null list triggers the storage read. An empty list passed in is kept and leads to
        // the "No CM keys" branch.
        if(cmKeysList == null){
            cmKeysList = SMSController.getInstance().readDirectSMSKeysFromStorage(context);
        }

        DetectedMessage cmTestMessage;

        if (cmKeysList != null && !cmKeysList.isEmpty()) {

            ArrayList<String> cmKeys = new ArrayList<>();

            for (CMSmsKey cmSmsKey : cmKeysList) {
                cmKeys.add(cmSmsKey.getKey());
            }

            // The loop below stops at the first match, so this ordering decides which key is
            // recorded when several keys appear in the body.
            Collections.sort(cmKeys, new LengthComparator(false));

            Logger.log(TAG, String.format("Checking if received message contains one of the following keys: %s", TextUtils.join(
                    ", ",
                    cmKeys
            )), LogType.INFO_LOG);

            String foundKey = null;

            // check if the received SMS message contains the key
            for (String key : cmKeys) {
                // A key made only of digits tolerates up to two non-digits between its digits, so
                // key "1234" also matches "12-34" or "1 2 3 4". Any other key is matched
                // literally, ignoring case.
                Pattern p = RegexGenerator.generatePatternForSmsKey(key);

                Matcher matcher = p.matcher(msg.Body);

                if (matcher.find()) {
                    Logger.log(TAG, "CM key found in sms", LogType.INFO_LOG, null);
                    foundKey = key;
                    break;
                }
            }

            if (foundKey != null) {
                // Writes into the caller's object rather than a copy, so the caller's msg also
                // carries FoundKey and TimeZone afterwards.
                msg.FoundKey = foundKey;
                cmTestMessage = msg;

                // get time zone
                cmTestMessage.TimeZone = TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT);

            } else {
                Logger.log(TAG, "No CM test message", LogType.INFO_LOG, null);
                cmTestMessage = null;
            }

        } else {
            Logger.log(TAG, "No CM keys available", LogType.INFO_LOG, null);
            cmTestMessage = null;
        }

        return cmTestMessage;
    }
}
