/*
 * Holds a received key, how often it has been used and when it arrived, and saves it to and
 * restores it from JSON through the JsonStorageClass hooks. Only the object form is used, because
 * both array hooks do nothing. getJSON writes the date as epoch milliseconds, while
 * fillDataWithJson also accepts a dd/MM/yyyy HH:mm:ss.SSS string.
 */
package com.zenlatra.texter.model.datatypes;

import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.util.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMSmsKey extends JsonStorageClass {

    private String Key;
    private int TimesUsed;
    private Date DateReceived;


    public CMSmsKey(String key, Date dateReceived) {
        this.Key = key;
        this.DateReceived = dateReceived;
        // A new key starts unused, and increaseTimesUsed counts up from zero.
        this.TimesUsed = 0;
    }


    @Override
    protected void fillDataWithArray(JSONArray a, Boolean smsGatewayCall) {
    }


    @Override
    protected void fillDataWithJson(JSONObject json, Boolean smsGatewayCall) {
        try {
            Key = json.isNull("Key") ? null : json.getString("Key");
            TimesUsed = json.isNull("TimesUsed") ? 0 : json.getInt("TimesUsed");
            try {
                // getLong throws JSONException when the value is a string that is not a number,
                // which sends control to the formatted-date parser in the catch.
                DateReceived = json.isNull("DateReceived") ? null : new Date(json.getLong("DateReceived"));
            } catch (JSONException jsonException) {
                //Fallback for dates stored as formatted strings instead of milliseconds
                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
                DateReceived = json.isNull("DateReceived") ? null : dateFormat.parse(json.getString("DateReceived"));
            }
        } catch (Exception e) {
            // Any other failure, such as a ParseException from the fallback, is only logged;
            // fields assigned before it keep their new values.
            Logger.log(this.getClass().getSimpleName(), "Error filling CmSmsKey from json", LogType.ERROR_LOG, e);
        }
    }

    public Date getDateReceived() {
        return this.DateReceived;
    }

    @Override
    public JSONArray getArray(Boolean smsGatewaycall) {
        return null;
    }


    @Override
    public JSONObject getJSON(Boolean smsGatewaycall) {
        JSONObject json = new JSONObject();

        try {
            json.put("Key", Key);
            // A null date puts null, which org.json treats as removing the key; on reading, isNull
            // is true for a missing key, so the date comes back null.
            json.put("DateReceived", DateReceived == null ? null : DateReceived.getTime());
            json.put("TimesUsed", TimesUsed);

        } catch (JSONException e) {
            Logger.log(this.getClass().getSimpleName(), "Error making JSON", LogType.ERROR_LOG, e);
        }

        return json;
    }


    public String getKey() {
        return Key;
    }


    public int getTimesUsed() {
        return TimesUsed;
    }

    public void increaseTimesUsed() {
        this.TimesUsed += 1;
    }

    public void setDateReceived(Date dateReceived) {
        DateReceived = dateReceived;
    }


    public CMSmsKey(JSONObject json) {
        this.fillDataWithJson(json, false);
    }


}
