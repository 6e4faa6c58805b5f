/*
 * Holds one referral: the friend number, the bonuses promised to both sides, and how far the
 * referred consumer has got toward a message threshold. A referral is built either from raw
 * values, where progress and completion are computed here, or from JSON, where every value,
 * progress included, is taken as given. getJSON writes the same keys the JSON reader expects, with
 * the date as dd/MM/yyyy HH:mm:ss.SSS in the default zone, so its output reads back with
 * useCmTimeZone false.
 */
package com.zenlatra.texter.model.datatypes;

import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.util.Constant;
import com.zenlatra.texter.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Referral extends JsonStorageClass
{
    public int ID;
    public int FriendNumber;
    public boolean Active;
    public Date RegisterDate;
    public double PromisedConsumerBonus;
    public double PromisedOwnerBonus;
    public int ConsumerMessagesReceived;
    public int ReferralMessageThreshold;
    public int ReferralProgressPercentage;
    public boolean ReferralComplete;


    /**
     * friendNumber is unboxed, so it must be non-null. A new referral always starts active, and ID
     * stays 0.
     */
    @SuppressWarnings("unused")
    public Referral(Integer friendNumber, Date registerDate, double promisedConsumerBonus, double promisedOwnerBonus, int consumerMessagesReceived, int referralMessageThreshold)
    {
        this.FriendNumber = friendNumber;
        this.Active = true;
        this.RegisterDate = registerDate;
        this.PromisedConsumerBonus = promisedConsumerBonus;
        this.PromisedOwnerBonus = promisedOwnerBonus;
        this.ConsumerMessagesReceived = consumerMessagesReceived;
        this.ReferralMessageThreshold = referralMessageThreshold;

        // Progress is capped at 100 once the threshold has been reached
        int percentage;
        // Example: 3 received against a threshold of 8 gives 300 / 8 = 37, since integer division
        // truncates, while 10 received gives 100. With a threshold of 0, any non-negative count
        // takes this branch, so the division is not reached.
        if (consumerMessagesReceived >= referralMessageThreshold)
        {
            percentage = 100;
        }
        else
        {
            percentage = (consumerMessagesReceived * 100) / referralMessageThreshold;
        }
        this.ReferralProgressPercentage = percentage;
        // For a positive threshold this is true exactly when the count has reached the threshold,
        // because below it the truncated percentage stays under 100.
        this.ReferralComplete = this.ReferralProgressPercentage == 100;
    }

    @Override
    protected void fillDataWithJson(JSONObject json, Boolean useCmTimeZone)
    {
        try
        {
            // The opt getters do not throw: a missing key gives 0, false, NaN for doubles, or -1
            // for the friend number.
            ID = json.optInt("id");
            Active = json.optBoolean("active");
            FriendNumber = json.optInt("friendNumber",-1);
            PromisedConsumerBonus = json.optDouble("promisedConsumerBonus");
            PromisedOwnerBonus = json.optDouble("promisedOwnerBonus");
            ConsumerMessagesReceived = json.optInt("consumerMessagesReceived");
            ReferralMessageThreshold = json.optInt("referralMessageThreshold");
            ReferralProgressPercentage = json.optInt("referralProgressPercentage");
            ReferralComplete = json.optBoolean("referralComplete");

            // A missing or malformed date makes parse throw. The handler logs it, RegisterDate
            // stays unset, and the fields above keep their values.
            String registerDate = json.optString("registerDate");
            if (useCmTimeZone)
            {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                df.setTimeZone(Constant.TIME_ZONE_CM);
                // Replacing 'T' with a space lets a yyyy-MM-ddTHH:mm:ss value fit the pattern,
                // read as wall time in Constant.TIME_ZONE_CM; parse ignores trailing text such as
                // fractional seconds.
                Date converted = df.parse(registerDate.replace('T', ' '));
                if (converted != null)
                {
                    SimpleDateFormat df2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
                    String withTimeZone = df2.format(converted);
                    // Round-trips the parsed instant through the dd/MM/yyyy pattern in the device
                    // default zone.
                    RegisterDate = df2.parse(withTimeZone);
                }
            }
            else
            {
                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
                RegisterDate = df.parse(registerDate);
            }
        }
        catch (Exception e)
        {
            Logger.log(getClass().getSimpleName(), "Error filling referral from json", LogType.ERROR_LOG, e);
        }
    }

    /**
     * Referrals are read only from objects: the array hook does nothing and getArray returns null.
     */
    @Override
    protected void fillDataWithArray(JSONArray json, Boolean useCmTimeZone) {}

    @Override
    public JSONObject getJSON(Boolean useCmTimeZone)
    {
        JSONObject json = new JSONObject();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");

        try
        {
            json.put("id", ID);
            json.put("active",Active);
            // RegisterDate must be set here, because formatting null throws a
            // NullPointerException, which the JSONException handler does not catch.
            json.put("registerDate", df.format(RegisterDate));
            json.put("friendNumber",FriendNumber);
            json.put("promisedConsumerBonus",PromisedConsumerBonus);
            json.put("promisedOwnerBonus",PromisedOwnerBonus);
            json.put("consumerMessagesReceived",ConsumerMessagesReceived);
            json.put("referralMessageThreshold",ReferralMessageThreshold);
            json.put("referralProgressPercentage",ReferralProgressPercentage);
            json.put("referralComplete",ReferralComplete);
        }
        catch (JSONException e)
        {
            Logger.log(getClass().getSimpleName(), "Error making JSON", LogType.ERROR_LOG, e);
        }

        return json;
    }


    @Override
    public JSONArray getArray(Boolean useCmTimeZone)
    {
        return null;
    }

    /**
     * Failures inside fillDataWithJson are logged, not thrown, so the result may be only partly
     * filled.
     */
    public Referral(JSONObject referral, Boolean useCmTimeZone)
    {
        this.fillDataWithJson(referral,useCmTimeZone);
    }



}
