/*
 * Gathers device, SIM, mobile-network and SMS-inbox facts from Android system services and
 * settings for the rest of the app. SIM identity is picked by SDK level: from API level Q it is
 * the subscription id, below Q it is the subscriber id, and readUserData and
 * updateUserDataWithDeviceData copy that choice into a UserData object. searchInbox reads the
 * inbox once through readInboxSMS, which turns every row into an SMSData, then keeps the messages
 * that match one of the given keys. Most failures are logged through Logger and give false, null
 * or a partial list, but several subscription helpers log a SecurityException and throw it again.
 */
package com.zenlatra.texter.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zenlatra.texter.MyApplication;
import com.zenlatra.texter.model.datatypes.CMSmsKey;
import com.zenlatra.texter.model.datatypes.SMSData;
import com.zenlatra.texter.model.datatypes.UserData;
import com.zenlatra.texter.model.types.LogType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Has only static members, and being abstract it is never instantiated directly.
 */
public abstract class DeviceReader {

    private static final String TAG = "DeviceReader";

    /**
     * True only when the inbox query returns a cursor with at least one row, so an empty inbox and
     * a query that throws both give false.
     */
    public static boolean canReadSms() {
        boolean canReadSms = false;

        try {
            Cursor cursor = MyApplication.getAppContext().getContentResolver()
                    .query(getInboxUri(), null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                canReadSms = true;
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Logger.log(TAG, "Failed to read inbox", LogType.ERROR_LOG, e);
        }

        return canReadSms;
    }

    /**
     * An absent or unknown SIM state returns false before any country lookup, and otherwise a
     * non-empty SIM country ISO code is needed for true.
     */
    public static boolean canSimCardBeFound(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if ((telMgr == null) || (telMgr.getSimState() == TelephonyManager.SIM_STATE_ABSENT) ||
                (telMgr.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN)) {
            return false;
        }

        try {
            String countryCode = getCountryOfSimCard(context);
            return countryCode != null && !countryCode.isEmpty();
        } catch (Exception e) {
            // The exception is swallowed and the method falls through to false.
            Logger.log(TAG, "Could not get country of sim card", LogType.ERROR_LOG);
        }

        return false;
    }

    /**
     * Lists the apps registered for the SMS_RECEIVED broadcast, where a receiver with a higher
     * priority is handed the message earlier.
     */
    public static void checkPrioritySmsBroadcastReceivers(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");

        List<ResolveInfo> infos = pm.queryBroadcastReceivers(intent, 0);

        Logger.log(TAG, "Following apps use SMS RECEIVED broadcast", LogType.INFO_LOG);
        for (ResolveInfo info : infos) {
            // Only receivers whose priority is above 990 are logged, and the rest are skipped
            // without output.
            if (info.priority > 990) {
                Logger.log(TAG, String.format("Package: %s - App Name: %s - SMS priority: %s",
                        info.activityInfo.packageName,
                        pm.getApplicationLabel(info.activityInfo.applicationInfo),
                        info.priority), LogType.INFO_LOG);
            }
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppVersion() {
        return "3.12.3";
    }

    @SuppressWarnings("ConstantConditions")
    public static String getCountryOfSimCard(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Gives null when there is no telephony service, and otherwise the ISO code the SIM
        // reports, which may be empty.
        return telMgr != null ? telMgr.getSimCountryIso() : null;
    }

    public static String getCurrentDeviceOS() {
        return String.format("Android %s", Build.VERSION.RELEASE);
    }

    public static String getCurrentTimezone() {
        // With the daylight flag true, the short daylight-saving name is returned even when
        // daylight saving is not in effect.
        return TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT);
    }

    private static Uri getInboxUri() {
        return Telephony.Sms.Inbox.CONTENT_URI;
    }

    public static String getNetworkCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null ? tm.getNetworkCountryIso() : null;
    }

    /**
     * Gives the MCC followed by the MNC of the network the device is registered on, or null when
     * there is no telephony service.
     */
    public static String getNetworkMccMnc(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null ? tm.getNetworkOperator() : null;
    }

    /**
     * Builds one MCC+MNC entry per subscription on API level LOLLIPOP_MR1 and above, and a single
     * default entry below that. A SecurityException is thrown again, while any other exception is
     * logged and whatever entries were collected up to that point are returned.
     */
    public static ArrayList<String> getNetworkOperators(Context context) {
        ArrayList<String> networkOperators = new ArrayList<>();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                ArrayList<Integer> subscriptionIds = getSubscriptionIds(context);
                // With exactly one subscription the default TelephonyManager already refers to it.
                // With zero subscriptions the loop below adds nothing, so the result is an empty
                // list.
                if (subscriptionIds.size() == 1) {
                    networkOperators.add(getNetworkMccMnc(context));
                    return networkOperators;
                }

                SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // A missing service gives an empty list rather than a default entry.
                if (subscriptionManager == null || telephonyManager == null) {
                    return networkOperators;
                }

                for (int i = 0; i < subscriptionIds.size(); i++) {
                    int subscriptionId = subscriptionIds.get(i);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //noinspection ConstantConditions
                        networkOperators.add(telephonyManager.createForSubscriptionId(subscriptionId).getNetworkOperator());
                    } else {
                        //noinspection ConstantConditions
                        int phoneId = (int) Class.forName("android.telephony.SubscriptionManager")
                                .getMethod("getPhoneId", int.class)
                                .invoke(subscriptionManager, subscriptionId);
                        //noinspection ConstantConditions
                        Method getNetworkOperatorForPhone = Class.forName("android.telephony.TelephonyManager")
                                .getMethod("getNetworkOperatorForPhone", int.class);
                        String mccAndmnc = (String) getNetworkOperatorForPhone.invoke(telephonyManager, phoneId);
                        networkOperators.add(mccAndmnc);
                    }
                }
            } else {
                networkOperators.add(getNetworkMccMnc(context));
            }
        } catch (SecurityException e) {
            Logger.log(TAG, "Could not get active subscription info of sim cards, permission not accepted", LogType.ERROR_LOG);
            // Thrown again so the caller can tell a missing permission apart from other failures.
            throw e;
        } catch (Exception e) {
            Logger.log(TAG, "Error thrown while trying to find the current network operators", LogType.ERROR_LOG, e);
        }

        return networkOperators;
    }

    /**
     * From API level Q this gives subscription ids as strings in slot order, and below Q it gives
     * subscriber ids.
     */
    public static ArrayList<String> getSimIdentities(Context context) {
        if (usingSubscriptionIdAsSimIdentity()) {
            ArrayList<String> subscriptionIds = new ArrayList<>();
            ArrayList<Integer> activeSubscriptionIds = getSubscriptionIds(context);
            for (int i = 0; i < activeSubscriptionIds.size(); i++) {
                Integer id = activeSubscriptionIds.get(i);
                if (id != null) {
                    subscriptionIds.add(id.toString());
                }
            }
            return subscriptionIds;
        } else {
            return getSubscriberIDs(context);
        }
    }

    /**
     * Gives the subscription id of the lowest occupied slot, or null when there is none. Below Q
     * it gives the default subscriber id.
     */
    public static String getSimIdentity(Context context) {
        if (usingSubscriptionIdAsSimIdentity()) {
            Integer id = getSubscriptionId(context);
            return id == null ? null : id.toString();
        } else {
            return getSubscriberID(context);
        }
    }

    @Deprecated
    @SuppressLint("MissingPermission")
    private static String getSubscriberID(Context context) {
        try {
            TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telMgr != null ? telMgr.getSubscriberId() : null;
        } catch (SecurityException e) {
            Logger.log(TAG, "Could not get subscriber id of sim card, permission not accepted", LogType.ERROR_LOG);
            throw e;
        }
    }

    @Deprecated
    @SuppressLint("MissingPermission")
    private static String getSubscriberIDBySubscriptionID(Context context, int subscriptionId) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && tm != null) {
                TelephonyManager telephonyManager = tm.createForSubscriptionId(subscriptionId);
                return telephonyManager != null ? telephonyManager.getSubscriberId() : null;
            } else {
                Method method = Class.forName("android.telephony.TelephonyManager")
                        .getMethod("getSubscriberId", int.class);
                //noinspection ConstantConditions
                return (String) method.invoke(tm, subscriptionId);
            }
        } catch (SecurityException e) {
            Logger.log(TAG, "Could not get subscriber id of sim card, permission not accepted", LogType.ERROR_LOG);
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Deprecated
    private static ArrayList<String> getSubscriberIDs(Context context) {
        ArrayList<String> subscriberIDs = new ArrayList<>();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                SubscriptionManager subscriptionManager = (SubscriptionManager)
                        context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

                // This is the maximum number of slots, not the number of inserted cards. On a
                // dual-SIM phone with one card the count is 2, and the empty slot returns null
                // info and is skipped.
                int activeSubscriptionsCount = subscriptionManager != null ?
                        subscriptionManager.getActiveSubscriptionInfoCountMax() : 0;

                for (int i = 0; i < activeSubscriptionsCount; i++) {
                    SubscriptionInfo info = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(i);
                    if (info != null) {
                        int subscriptionId = info.getSubscriptionId();

                        String subscriberID = getSubscriberIDBySubscriptionID(context, subscriptionId);
                        if (subscriberID != null) {
                            subscriberIDs.add(subscriberID);
                        }
                    }
                }
            }

            // Every exception in this fallback, a SecurityException included, is logged as info
            // and swallowed, so only failures in the slot loop reach the outer catch.
            if (subscriberIDs.size() == 0) {
                try {
                    String subscriberID = getSubscriberID(context);
                    if (subscriberID != null) {
                        subscriberIDs.add(subscriberID);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, "Failed to get subscriber id because permission is not accepted", LogType.INFO_LOG, e);
                }
            }
        } catch (SecurityException e) {
            Logger.log(TAG, "Could not get subscriber id's from multiple sim cards, permission not accepted", LogType.ERROR_LOG);
            throw e;
        }

        return subscriberIDs;
    }

    private static Integer getSubscriptionId(Context context) {
        ArrayList<Integer> subscriptionIds = getSubscriptionIds(context);
        return subscriptionIds.isEmpty() ? null : subscriptionIds.get(0);
    }

    /**
     * Ids come out in slot-index order, which getSubscriptionId relies on when it takes the first
     * entry. A missing SubscriptionManager gives an empty list.
     */
    private static ArrayList<Integer> getSubscriptionIds(Context context) {
        try {
            ArrayList<Integer> subscriptionIds = new ArrayList<>();
            SubscriptionManager subscriptionManager = (SubscriptionManager)
                    context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

            int activeSubscriptionsCount = subscriptionManager != null ?
                    subscriptionManager.getActiveSubscriptionInfoCountMax() : 0;

            for (int i = 0; i < activeSubscriptionsCount; i++) {
                SubscriptionInfo info = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(i);
                if (info != null) {
                    subscriptionIds.add(info.getSubscriptionId());
                }
            }

            return subscriptionIds;
        } catch (SecurityException e) {
            Logger.log(TAG, "Could not get subscription Ids from multiple sim cards, permission not accepted", LogType.ERROR_LOG);
            throw e;
        }
    }

    public static boolean isDeviceAnGSM(Context ctx) {
        TelephonyManager telMgr = (TelephonyManager) ctx.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);

        int phoneType = telMgr != null ? telMgr.getPhoneType() : TelephonyManager.PHONE_TYPE_NONE;

        // Only the GSM phone type counts, so CDMA, SIP and a missing service all give false.
        return phoneType == TelephonyManager.PHONE_TYPE_GSM;
    }

    /**
     * Find out if device can be used to send messages.
     */
    public static boolean isDeviceAnValidPhone(Context ctx) {
        TelephonyManager telMgr = (TelephonyManager) ctx.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);

        int phoneType = telMgr != null ? telMgr.getPhoneType() : TelephonyManager.PHONE_TYPE_NONE;

        // Any phone type except NONE counts as valid, CDMA and SIP included.
        return phoneType != TelephonyManager.PHONE_TYPE_NONE;
    }

    public static boolean isNetworkRoaming(Context context) {
        boolean isRoaming = false;
        // A null context or a missing service reports the device as not roaming.
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                isRoaming = tm.isNetworkRoaming();
            }
        }
        return isRoaming;
    }

    /**
     * Checks whether one fixed package is installed: its package info lookup succeeds, or
     * NameNotFoundException gives false.
     */
    public static boolean isPayPalInstalled(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            pm.getPackageInfo("com.paypal.android.p2pmobile", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Turns epoch milliseconds into a Date through a default-locale Calendar; the Date holds the
     * same instant.
     */
    private static Date millisecondsToDate(long timeInMilliseconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMilliseconds);
        return cal.getTime();
    }

    /**
     * Maps inbox column values to an SMSData. A missing date falls back to the current time and a
     * missing date_sent stays null. A non-numeric date throws NumberFormatException, which
     * readInboxSMS catches, making the whole read return null.
     */
    private static SMSData processSMSData(HashMap<String, String> smsMap) {
        String timestampString = smsMap.get("date");
        String timestampSentString = smsMap.get("date_sent");

        Date timestamp = timestampString == null ? Calendar.getInstance().getTime() :
                millisecondsToDate(Long.parseLong(timestampString));

        Date timestampSent = timestampSentString == null ? null :
                millisecondsToDate(Long.parseLong(timestampSentString));

        String address = smsMap.get("address");
        String body = smsMap.get("body");

        // This is the device's current time zone, not the zone the message was sent from.
        String timezone = TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT);

        String smsCenterAddress = smsMap.get("service_center");
        return new SMSData(address, body, timestamp, timestampSent, timezone, smsCenterAddress);
    }

    /**
     * Returns messages newer than minMessageTime, an empty list when the inbox has no rows, and
     * null when the query yields no cursor or anything throws.
     */
    private static ArrayList<SMSData> readInboxSMS(Context context, Date minMessageTime) {
        try {
            // No sort order is passed, so rows come in the provider's default order, newest first,
            // which the early break below relies on.
            Cursor cursor = context.getContentResolver().query(getInboxUri(), null, null, null, null);

            ArrayList<SMSData> messages = new ArrayList<>();

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int emptyMessageCount = 0;
                    do {
                        HashMap<String, String> smsMap = new HashMap<>();
                        // Every column is copied as a string under its column name; processSMSData
                        // then reads date, date_sent, address, body and service_center.
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            smsMap.put(cursor.getColumnName(i), cursor.getString(i));
                        }

                        String timestampString = smsMap.get("date");
                        // Stops at the first message older than the limit. With a limit of 10:00
                        // and rows at 10:05, 09:58 and 10:30, only 10:05 is kept and 10:30 is
                        // never reached. Rows without a date are always kept.
                        if (timestampString != null && millisecondsToDate(Long.parseLong(timestampString)).before(minMessageTime)) {
                            break;
                        }

                        // Empty bodies are counted only for the log line and are still added to
                        // the list.
                        if (TextUtils.isEmpty(smsMap.get("body"))) {
                            emptyMessageCount++;
                        }

                        messages.add(processSMSData(smsMap));
                    } while (cursor.moveToNext());

                    if (emptyMessageCount > 0) {
                        Logger.log(TAG, String.format("%s messages read from inbox but %s are empty",
                                messages.size(), emptyMessageCount), LogType.INFO_LOG);
                    } else {
                        Logger.log(TAG, String.format("%s messages read from inbox", messages.size()), LogType.INFO_LOG);
                    }
                }
                cursor.close();
                return messages;
            }

            return null;
        } catch (Exception e) {
            Logger.log(TAG, "Failed to read inbox", LogType.ERROR_LOG, e);
            return null;
        }
    }

    /**
     * Creates a new user data object and fills it with device specific data.
     */
    public static UserData readUserData(Context ctx) {
        UserData uData = new UserData();
        uData.AmountOfReceivedSMS = 0;

        return updateUserDataWithDeviceData(ctx, uData);
    }

    /**
     * Search all incoming sms messages to the texter software.
     */
    public static ArrayList<SMSData> searchInbox(Context context, Date minMessageTime, ArrayList<CMSmsKey> searchKeys) {
        ArrayList<SMSData> searchedMessages = new ArrayList<>();

        if (searchKeys != null && !searchKeys.isEmpty()) {
            final ArrayList<String> keysToSearch = new ArrayList<>();
            for (CMSmsKey key : searchKeys) {
                keysToSearch.add(key.getKey());
            }

            // search for longer (more specific) keys first.
            Collections.sort(keysToSearch, new LengthComparator(false));

            Logger.log(TAG, String.format("Searching messages which contains one of the following keys: %s",
                    TextUtils.join(", ", keysToSearch)), LogType.INFO_LOG);

            // The inbox is read once and shared by all keys; a null result gives an empty list.
            ArrayList<SMSData> smsList = readInboxSMS(context, minMessageTime);

            if (smsList != null) {
                smsLoop:
                for (SMSData smsMessage : smsList) {
                    for (String key : keysToSearch) {
                        Pattern pattern = RegexGenerator.generatePatternForSmsKey(key);
                        Matcher matcher = pattern.matcher(smsMessage.getBody());

                        // find succeeds if the pattern matches anywhere in the body. The labeled
                        // continue moves to the next message, so later keys are not tried.
                        if (matcher.find()) {
                            smsMessage.DetectedMessageKey = key;

                            searchedMessages.add(smsMessage);
                            continue smsLoop;
                        }
                    }
                }
            }
        }

        Logger.log(TAG, String.format("Found %s Texter test messages", searchedMessages.size()), LogType.INFO_LOG);

        return searchedMessages;
    }

    /**
     * Reads device specific data and updates an existing user data object.
     */
    public static UserData updateUserDataWithDeviceData(Context ctx, UserData uData) {
        String countryCode = getNetworkCountry(ctx);
        if (countryCode == null || countryCode.isEmpty()) {
            countryCode = getCountryOfSimCard(ctx);
        }

        String deviceModel = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;
        // The ISO code is normalized to upper case, so "nl" becomes the English display name
        // "Netherlands".
        String countryName = new Locale("", countryCode).getDisplayCountry(new Locale("en", countryCode));
        String timezone = TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT);

        Logger.log(TAG, String.format("Found following device information: CountryCode: %s, CountryName: %s," +
                        " Model: %s, OS version: %s, Device: %s, Hardware: %s, Product: %s, Manufacturer: %s," +
                        " Brand: %s, Timezone: %s", countryCode, countryName, deviceModel, osVersion,
                Build.DEVICE, Build.HARDWARE, Build.PRODUCT, Build.MANUFACTURER, Build.BRAND, timezone),
                LogType.INFO_LOG);

        // If a call here throws, for example getSimIdentity with a SecurityException, the fields
        // set before it keep their new values and the ones after it keep their old values, and the
        // exception is only logged.
        try {
            uData.DeviceModel = deviceModel;
            uData.DeviceOS = String.format("Android %s", osVersion);
            uData.TimeZone = timezone;

            uData.AppVersion = DeviceReader.getAppVersion();
            uData.SimSubscriberID = getSimIdentity(ctx);
            uData.UsingSubscriptionId = usingSubscriptionIdAsSimIdentity();
            uData.AndroidID = getAndroidID(ctx);
            uData.Enabled = true;
            uData.DisabledReason = null;
        } catch (Exception e) {
            Logger.log(TAG, "Failed to get userdata", LogType.INFO_LOG, e);
        }

        return uData;
    }

    /**
     * Subscription ids serve as SIM identity from API level Q onward, which governs both
     * getSimIdentity and getSimIdentities.
     */
    public static boolean usingSubscriptionIdAsSimIdentity() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
