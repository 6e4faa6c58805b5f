/*
 * Holds a user's own consumer referral and the list of referrals they own, read from and written
 * to JSON under the keys consumerReferral and ownerReferrals. Each entry is a Referral built from
 * its JSON object with the caller's time-zone flag. getJSON passes the frontend flag down to every
 * Referral.
 */
package com.zenlatra.texter.model.datatypes;

import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserReferrals extends JsonStorageClass{

    public Referral ConsumerReferral;
    public ArrayList<Referral> OwnerReferrals;

    @Override
    protected void fillDataWithJson(JSONObject userReferralsJSONObject, Boolean useCmTimeZone) {
        try {
            JSONObject consumerReferralJSONObject = userReferralsJSONObject.isNull("consumerReferral") ? null : userReferralsJSONObject.getJSONObject("consumerReferral");

            if(consumerReferralJSONObject != null){
                ConsumerReferral = new Referral(consumerReferralJSONObject, useCmTimeZone);
            }

            JSONArray ownerReferralsJSONArray = userReferralsJSONObject.isNull("ownerReferrals") ? null : userReferralsJSONObject.getJSONArray("ownerReferrals");

            OwnerReferrals = new ArrayList<Referral>();

            if(ownerReferralsJSONArray != null){
                for (int i = 0; i < ownerReferralsJSONArray.length(); i++) {
                    JSONObject ownerReferralJSONObject = ownerReferralsJSONArray.getJSONObject(i);
                    Referral ownerReferral = new Referral(ownerReferralJSONObject, useCmTimeZone);
                    OwnerReferrals.add(ownerReferral);
                }
            }

        } catch (Exception e) {
            Logger.log(getClass().getSimpleName(), "Error filling UserData from json", LogType.ERROR_LOG, e);
        }
    }

    @Override
    protected void fillDataWithArray(JSONArray userReferralsJSONArray, Boolean mustBeFullObject){}

    @Override
    public JSONObject getJSON(Boolean sendForFrontend) {
        JSONObject userReferralsJSONObject = new JSONObject();

        try {

            userReferralsJSONObject.put("consumerReferral", ConsumerReferral == null ? null : ConsumerReferral.getJSON(sendForFrontend));

            JSONArray ownerReferralsJSONArray = new JSONArray();
            // With a null list the ownerReferrals key is left out; an empty list gives an empty
            // array.
            if(OwnerReferrals != null) {
                for(Referral ownerReferral : OwnerReferrals) {
                    ownerReferralsJSONArray.put(ownerReferral.getJSON(sendForFrontend));
                }
                userReferralsJSONObject.put("ownerReferrals", ownerReferralsJSONArray);
            }

        } catch (JSONException e) {
            Logger.log(getClass().getSimpleName(), "Error making JSON", LogType.ERROR_LOG, e);
        }
        return userReferralsJSONObject;
    }

    @Override
    public JSONArray getArray(Boolean sendForFrontend){return null;}

    public UserReferrals(JSONObject userReferralsJSONObject, Boolean useCmTimeZone) {
        fillDataWithJson(userReferralsJSONObject, useCmTimeZone);
    }

    /**
     * Starts with no consumer referral and an empty owner list.
     */
    public UserReferrals() {
        OwnerReferrals = new ArrayList<Referral>();
    }

}
