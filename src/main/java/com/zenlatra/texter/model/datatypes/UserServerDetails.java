/*
 * Holds the per-user totals read from a server JSON object: earnings, bonus earnings, message
 * count, referral code and recipient. The JSON constructor delegates to fillDataWithJson, which
 * copies each field with a fallback, so absent keys give 0 or empty strings rather than an error.
 */
package com.zenlatra.texter.model.datatypes;

import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserServerDetails extends JsonStorageClass {

    public String Recipient;
    public double TotalEarnings;
    public int TotalMessagesReceived;
    public double BonusEarnings;
    public String ReferralCode;

    /**
     * Sets every field except Recipient, which stays null until fillDataWithJson runs.
     */
    public UserServerDetails(double totalEarnings, int totalMessagesReceived, double bonusEarnings, String referralCode) {
        this.TotalEarnings = totalEarnings;
        this.TotalMessagesReceived = totalMessagesReceived;
        this.BonusEarnings = bonusEarnings;
        this.ReferralCode = referralCode;
    }

    @Override
    protected void fillDataWithJson(JSONObject json, Boolean latestVersion) {
        // If json is null, the first opt call throws, the catch logs it, and all fields keep their
        // defaults.
        try {
            // optString without a default returns an empty string when the key is absent, so
            // Recipient and ReferralCode are never null after this.
            this.Recipient = json.optString("Recipient");
            this.TotalEarnings = json.optDouble("TotalEarnings", 0);
            this.TotalMessagesReceived = json.optInt("TotalMessagesReceived", 0);
            this.BonusEarnings = json.optDouble("BonusEarnings", 0);
            this.ReferralCode = json.optString("ReferralCode");
        } catch (Exception e) {
            Logger.log(this.getClass().getSimpleName(), "Error filling UserServerDetails from json", LogType.ERROR_LOG, e);
        }
    }

    public UserServerDetails(JSONObject json) {
        this.fillDataWithJson(json, true);
    }

    @Override
    protected void fillDataWithArray(JSONArray json, Boolean latestVersion) { }

    @Override
    public JSONObject getJSON(Boolean latestVersion) {
        return null;
    }

    @Override
    public JSONArray getArray(Boolean latestVersion) {
        return null;
    }

}
