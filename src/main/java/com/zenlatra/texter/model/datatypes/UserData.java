/*
 * Holds one user's device identity, tokens, earnings, payment settings, verification flags,
 * opening hours and referrals, and converts them to and from JSON. fillDataWithJson reads a stored
 * object, gives each missing key a default, and builds the nested PaymentRequest, OpeningHours and
 * UserReferrals objects from their parts of the JSON. getJSON writes either a frontend form with
 * the shared profile fields or a fuller stored form that adds tokens, payment and earnings data,
 * payment requests and referrals. The stored form reads and writes VerifiedDate with the same
 * English text pattern.
 */
package com.zenlatra.texter.model.datatypes;

import com.zenlatra.texter.model.types.DisabledReason;
import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.model.types.PaymentType;
import com.zenlatra.texter.util.Constant;
import com.zenlatra.texter.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserData extends JsonStorageClass {

    /**
     * Read and written only in the stored form; false when the key is missing.
     */
    public Boolean NeedToSendUpdatedValues = false;

    /**
     * Read from and written to the JSON key "Recipient".
     */
    public String Number;
    public String AuthorizationToken;
    public String PushToken;
    public String Nickname;
    public String EmailAddress;
    /**
     * Read from and written to the JSON key "SubscriberID".
     */
    public String SimSubscriberID;
    public boolean UsingSubscriptionId;
    public String AndroidID;
    public String CountryCode;
    public String CountryName;
    public String DeviceModel;
    public String DeviceOS;
    public String TimeZone;
    public String AppVersion;

    public Date VerifiedDate;

    public int AmountOfReceivedSMS;

    public double TotalEarnings;

    /**
     * Falls back to a fixed placeholder string when the JSON has no code.
     */
    public String ReferralCode;
    public double BonusEarnings;

    public double CountryEarningsPerBatch;

    public double CountryMinimumAmountForPayout;

    public ArrayList<PaymentRequest> PaymentRequests;

    public PaymentType ConfiguredPaymentType;
    public String ConfiguredPaymentAccount;

    public boolean Enabled;

    public DisabledReason DisabledReason;

    public OpeningHours OpeningHours;

    public boolean PushVerified;
    public boolean SmsDetectionVerified;

    public boolean AskedBatteryOptimizations;
    public boolean AskedHibernationPrevention;

    public UserReferrals Referrals;

    /**
     * Defaults for a new user: PayPal as the payment type, enabled, and both verification flags
     * set. The JSON constructor does not run this one and takes these values from fillDataWithJson
     * instead.
     */
    public UserData() {
        PaymentRequests = new ArrayList<>();
        ConfiguredPaymentType = PaymentType.PayPal;
        Enabled = true;
        PushVerified = true;
        SmsDetectionVerified = true;
    }

    /**
     * Formats a date with milliseconds in Constant.TIME_ZONE_CM; it is used only for the frontend
     * form of VerifiedDate.
     */
    private String convertDateUsingCMTimezone(Date selectedTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        sdf.setTimeZone(Constant.TIME_ZONE_CM);
        return sdf.format(selectedTime);
    }

    @Override
    protected void fillDataWithJson(JSONObject userDataJSONObject, Boolean useCmTimeZone) {
        try {
            NeedToSendUpdatedValues = !userDataJSONObject.isNull("NeedToSendUpdatedValues") && userDataJSONObject.getBoolean("NeedToSendUpdatedValues");

            Number = userDataJSONObject.isNull("Recipient") ? null : userDataJSONObject.getString("Recipient");
            AuthorizationToken = userDataJSONObject.isNull("AuthorizationToken") ? null : userDataJSONObject.getString("AuthorizationToken");
            AndroidID = userDataJSONObject.isNull("AndroidID") ? null : userDataJSONObject.getString("AndroidID");
            PushToken = userDataJSONObject.isNull("PushToken") ? null : userDataJSONObject.getString("PushToken");
            SimSubscriberID = userDataJSONObject.isNull("SubscriberID") ? null : userDataJSONObject.getString("SubscriberID");
            UsingSubscriptionId = !userDataJSONObject.isNull("UsingSubscriptionId") && userDataJSONObject.getBoolean("UsingSubscriptionId");
            AmountOfReceivedSMS = userDataJSONObject.isNull("AmountOfReceivedSMS") ? 0 : userDataJSONObject.getInt("AmountOfReceivedSMS");
            TotalEarnings = userDataJSONObject.isNull("TotalEarnings") ? 0 : userDataJSONObject.getDouble("TotalEarnings");
            ReferralCode = userDataJSONObject.isNull("ReferralCode") ? "????????" : userDataJSONObject.getString("ReferralCode");
            // optDouble also gives 0 when the value is present but not a number, where getDouble
            // would throw.
            BonusEarnings = userDataJSONObject.optDouble("BonusEarnings", 0);
            CountryEarningsPerBatch = userDataJSONObject.isNull("CountryEarningsPerBatch") ? 0 : userDataJSONObject.getDouble("CountryEarningsPerBatch");
            CountryMinimumAmountForPayout = !userDataJSONObject.isNull("CountryMinimumAmountForPayout") ? userDataJSONObject.getDouble("CountryMinimumAmountForPayout") : 0;
            // Enabled and SmsDetectionVerified default to true when missing, and the other boolean
            // flags default to false.
            Enabled = userDataJSONObject.isNull("Enabled") || userDataJSONObject.getBoolean("Enabled");
            DisabledReason = userDataJSONObject.isNull("DisabledReason") ? null : DisabledReason.getDisabledReason(userDataJSONObject.getString("DisabledReason"));
            // With no stored flag, push counts as verified once at least one SMS has been
            // received. This line must therefore run after AmountOfReceivedSMS is read.
            PushVerified = userDataJSONObject.isNull("PushVerified") ? AmountOfReceivedSMS > 0 : userDataJSONObject.getBoolean("PushVerified");
            SmsDetectionVerified = userDataJSONObject.isNull("SmsDetectionVerified") || userDataJSONObject.getBoolean("SmsDetectionVerified");
            AppVersion = userDataJSONObject.isNull("AppVersion") ? null : userDataJSONObject.getString("AppVersion");
            ConfiguredPaymentAccount = userDataJSONObject.isNull("ConfiguredPaymentAccount") ? null : userDataJSONObject.getString("ConfiguredPaymentAccount");
            ConfiguredPaymentType = userDataJSONObject.isNull("ConfiguredPaymentType") ? PaymentType.PayPal : PaymentType.getPaymentType(userDataJSONObject.getString("ConfiguredPaymentType"));
            AskedBatteryOptimizations = !userDataJSONObject.isNull("AskedBatteryOptimizations") && userDataJSONObject.getBoolean("AskedBatteryOptimizations");
            AskedHibernationPrevention = !userDataJSONObject.isNull("AskedHibernationPrevention") && userDataJSONObject.getBoolean("AskedHibernationPrevention");

            JSONArray paymentRequestsJSONArray = userDataJSONObject.isNull("PaymentRequests") ? null : userDataJSONObject.getJSONArray("PaymentRequests");

            // Replaced on every read, so entries from an earlier read do not remain; an absent or
            // null key gives an empty list.
            PaymentRequests = new ArrayList<>();
            if(paymentRequestsJSONArray != null) {
                for (int i = 0; i < paymentRequestsJSONArray.length(); i++) {
                    JSONObject paymentRequestJSONObject = paymentRequestsJSONArray.getJSONObject(i);
                    PaymentRequest paymentRequest = new PaymentRequest(paymentRequestJSONObject, false);
                    PaymentRequests.add(paymentRequest);
                }
            }

            // Falls back to ConfiguredPaymentAccount, which is read above. Moving this line above
            // that read would make the fallback null.
            EmailAddress = userDataJSONObject.isNull("EmailAddress") ? ConfiguredPaymentAccount : userDataJSONObject.getString("EmailAddress");
            CountryCode = userDataJSONObject.isNull("CountryCode") ? null : userDataJSONObject.getString("CountryCode");
            CountryName = userDataJSONObject.isNull("CountryName") ? null : userDataJSONObject.getString("CountryName");
            DeviceModel = userDataJSONObject.isNull("DeviceModel") ? null : userDataJSONObject.getString("DeviceModel");
            DeviceOS = userDataJSONObject.isNull("DeviceOS") ? null : userDataJSONObject.getString("DeviceOS");
            TimeZone = userDataJSONObject.isNull("TimeZone") ? null : userDataJSONObject.getString("TimeZone");
            Nickname = userDataJSONObject.isNull("Nickname") ? null : userDataJSONObject.getString("Nickname");
            // Same pattern and English locale as getJSON and setVerifiedData. A parse failure
            // lands in the catch and leaves the fields after it unset.
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss zz yyyy", Locale.ENGLISH);
            VerifiedDate = userDataJSONObject.isNull("VerifiedDate") ? null : dateFormat.parse(userDataJSONObject.getString("VerifiedDate"));

            JSONArray openingHoursJSONArray = userDataJSONObject.isNull("OpeningHours") ? null : userDataJSONObject.getJSONArray("OpeningHours");

            // OpeningHours is replaced only when the key is present; otherwise the earlier value
            // stays.
            if(openingHoursJSONArray != null) {
                OpeningHours = new OpeningHours(openingHoursJSONArray);
            }

            // Passes the time-zone flag on to each Referral built inside UserReferrals.
            Referrals = userDataJSONObject.isNull("Referrals") ? null : new UserReferrals(userDataJSONObject.getJSONObject("Referrals"), useCmTimeZone);

        } catch (Exception e) {
            Logger.log(getClass().getSimpleName(), "Error filling UserData from json", LogType.ERROR_LOG, e);
        }
    }

    @Override
    protected void fillDataWithArray(JSONArray userDataJSONArray, Boolean mustBeFullObject){}

    @Override
    public JSONObject getJSON(Boolean sendForFrontend) {
        JSONObject userDataJSONObject = new JSONObject();
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss zz yyyy", Locale.ENGLISH);

        try {
            userDataJSONObject.put("Recipient", Number);
            userDataJSONObject.put("EmailAddress", EmailAddress);
            userDataJSONObject.put("CountryCode", CountryCode);
            userDataJSONObject.put("CountryName", CountryName);
            userDataJSONObject.put("DeviceModel", DeviceModel);
            userDataJSONObject.put("DeviceOS", DeviceOS);
            userDataJSONObject.put("AndroidID", AndroidID);
            userDataJSONObject.put("Nickname", Nickname);
            userDataJSONObject.put("PushToken", PushToken);
            userDataJSONObject.put("TimeZone", TimeZone);
            userDataJSONObject.put("Enabled", Enabled);
            userDataJSONObject.put("DisabledReason", DisabledReason);
            userDataJSONObject.put("PushVerified", PushVerified);
            userDataJSONObject.put("SmsDetectionVerified", SmsDetectionVerified);
            userDataJSONObject.put("AppVersion", AppVersion);
            userDataJSONObject.put("OpeningHours", OpeningHours == null ? null : OpeningHours.getArray(sendForFrontend));

            // The frontend form adds only VerifiedDate, in Constant.TIME_ZONE_CM with
            // milliseconds, and carries no tokens, payment or earnings data.
            if(sendForFrontend) {
                userDataJSONObject.put("VerifiedDate", VerifiedDate != null ? convertDateUsingCMTimezone(VerifiedDate) : null);
            } else {
                userDataJSONObject.put("AuthorizationToken", AuthorizationToken);
                userDataJSONObject.put("NeedToSendUpdatedValues", NeedToSendUpdatedValues);
                userDataJSONObject.put("VerifiedDate", VerifiedDate == null ? null : dateFormat.format(VerifiedDate));
                userDataJSONObject.put("SubscriberID", SimSubscriberID);
                userDataJSONObject.put("UsingSubscriptionId", UsingSubscriptionId);
                userDataJSONObject.put("ConfiguredPaymentType", ConfiguredPaymentType);
                userDataJSONObject.put("ConfiguredPaymentAccount", ConfiguredPaymentAccount);
                userDataJSONObject.put("AmountOfReceivedSMS", AmountOfReceivedSMS);
                userDataJSONObject.put("TotalEarnings", TotalEarnings);
                userDataJSONObject.put("ReferralCode", ReferralCode);
                userDataJSONObject.put("BonusEarnings", BonusEarnings);
                userDataJSONObject.put("CountryEarningsPerBatch", CountryEarningsPerBatch);
                userDataJSONObject.put("CountryMinimumAmountForPayout", CountryMinimumAmountForPayout);
                userDataJSONObject.put("AskedBatteryOptimizations", AskedBatteryOptimizations);
                userDataJSONObject.put("AskedHibernationPrevention", AskedHibernationPrevention);
                userDataJSONObject.put("Referrals", Referrals != null ? Referrals.getJSON(false) : null);

                // PaymentRequests is written only when the list exists; an empty list still gives
                // an empty array.
                JSONArray paymentRequestsJSONArray = new JSONArray();
                if(PaymentRequests != null) {
                    for(PaymentRequest paymentRequest : PaymentRequests) {
                        paymentRequestsJSONArray.put(paymentRequest.getJSON(false));
                    }
                    userDataJSONObject.put("PaymentRequests", paymentRequestsJSONArray);
                }
            }

        } catch (JSONException e) {
            Logger.log(getClass().getSimpleName(), "Error making JSON", LogType.ERROR_LOG, e);
        }
        return userDataJSONObject;
    }

    @Override
    public JSONArray getArray(Boolean sendForFrontend){return null;}

    /**
     * Sets VerifiedDate to the current time minus timeSpanInSeconds, e.g. 3600 gives one hour ago.
     * Formatting and parsing with the stored pattern drops the milliseconds, so the value holds
     * whole seconds like a stored one.
     */
    public void setVerifiedData(int timeSpanInSeconds) {

        try{
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.SECOND, -timeSpanInSeconds);

            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss zz yyyy", Locale.ENGLISH);
            VerifiedDate = dateFormat.parse(dateFormat.format(cal.getTime()));
        } catch (ParseException e) {
            Logger.log(getClass().getSimpleName(), "Error parsing verified date", LogType.ERROR_LOG, e);
        }
    }

    @Override
    public String toString() {
        // Uses the default time zone, unlike the frontend form of VerifiedDate. A null text field
        // or a null date prints as "Unknown".
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");

        String number = Number == null ? "Unknown" : Number;
        String countryCode = CountryCode == null ? "Unknown" : CountryCode;
        String countryName = CountryName == null ? "Unknown" : CountryName;
        String deviceModel = DeviceModel == null ? "Unknown" : DeviceModel;
        String deviceOS = DeviceOS == null ? "Unknown" : DeviceOS;
        String verifiedDate = VerifiedDate == null ? "Unknown" : dateFormat.format(VerifiedDate);

        String formatting = "Number: %s \nCountryCode: %s \nCountryName: %s \nDeviceModel: %s \nDeviceOS: %s \nVerified Date: %s \nAmount of Sms received: %s";

        return String.format(formatting, number, countryCode, countryName, deviceModel, deviceOS, verifiedDate, AmountOfReceivedSMS);
    }

    /**
     * Copies field by field. The payment request list, OpeningHours, Referrals and VerifiedDate
     * are shared references, so changing them through the copy also changes the source.
     */
    public UserData(UserData userData) {
        NeedToSendUpdatedValues = userData.NeedToSendUpdatedValues;
        Number = userData.Number;
        AuthorizationToken = userData.AuthorizationToken;
        PushToken = userData.PushToken;
        Nickname = userData.Nickname;
        EmailAddress = userData.EmailAddress;
        SimSubscriberID = userData.SimSubscriberID;
        UsingSubscriptionId = userData.UsingSubscriptionId;
        AndroidID = userData.AndroidID;
        CountryCode = userData.CountryCode;
        CountryName = userData.CountryName;
        DeviceModel = userData.DeviceModel;
        DeviceOS = userData.DeviceOS;
        TimeZone = userData.TimeZone;
        AppVersion = userData.AppVersion;
        VerifiedDate = userData.VerifiedDate;
        AmountOfReceivedSMS = userData.AmountOfReceivedSMS;
        TotalEarnings = userData.TotalEarnings;
        ReferralCode = userData.ReferralCode;
        BonusEarnings = userData.BonusEarnings;
        CountryEarningsPerBatch = userData.CountryEarningsPerBatch;
        CountryMinimumAmountForPayout = userData.CountryMinimumAmountForPayout;
        Enabled = userData.Enabled;
        DisabledReason = userData.DisabledReason;
        OpeningHours = userData.OpeningHours;
        PushVerified = userData.PushVerified;
        SmsDetectionVerified = userData.SmsDetectionVerified;
        AskedBatteryOptimizations = userData.AskedBatteryOptimizations;
        AskedHibernationPrevention = userData.AskedHibernationPrevention;
        PaymentRequests = userData.PaymentRequests;
        Referrals = userData.Referrals;
        ConfiguredPaymentType = userData.ConfiguredPaymentType;
        ConfiguredPaymentAccount = userData.ConfiguredPaymentAccount;
    }

    /**
     * Skips the no-arg defaults; every field comes from fillDataWithJson with the time-zone flag
     * false.
     */
    public UserData(JSONObject userDataJSONObject) {fillDataWithJson(userDataJSONObject, false);}
}
