/*
 * Holds per-country payout figures, a compensation amount and a minimum amount before payout. They
 * are filled from JSON only, because both serializing methods return null and the array hook does
 * nothing.
 */
package com.zenlatra.texter.model.datatypes;

import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryCompensation extends JsonStorageClass
{
    public double Compensation;
    public double MinimumAmountForPayout;

    //CONSTRUCTOR
    public CountryCompensation(double compensation, double minimumAmountForPayout) {
       this.Compensation = compensation;
       this.MinimumAmountForPayout = minimumAmountForPayout;
    }

    @Override
    protected void fillDataWithArray(JSONArray a, Boolean smsGatewayCall) {
    }

    @Override
    protected void fillDataWithJson(JSONObject json, Boolean smsGatewayCall) {
        try {
            // optDouble falls back to 0 when a key is missing or cannot be read as a number, so a
            // reply with only Compensation leaves the minimum at 0.
            Compensation = json.optDouble("Compensation", 0d);
            MinimumAmountForPayout = json.optDouble("MinimumAmountForPayout", 0d);
        }

        catch(Exception e) {
            Logger.log(this.getClass().getSimpleName(), "Error filling CountryCompensation from json", LogType.ERROR_LOG, e);
        }

    }

    @Override
    public JSONArray getArray(Boolean smsGatewayCall) {
        return null;
    }

    @Override
    public JSONObject getJSON(Boolean smsGatewayCall) {
        return null;
    }

    public CountryCompensation(JSONObject json, boolean smsGatewayCall) {
        // smsGatewayCall is passed on, but fillDataWithJson does not read it.
        this.fillDataWithJson(json, smsGatewayCall);
    }



}
