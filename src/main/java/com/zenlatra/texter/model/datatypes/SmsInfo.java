/*
 * A reduced SMS record of sender, body and receive time, made directly or from JSON. The JSON
 * reader takes the receive time either as ISO-style wall time in Constant.TIME_ZONE_CM, or in the
 * dd/MM/yyyy HH:mm:ss.SSS default-zone pattern that getJSON writes, so getJSON output reads back
 * with useCmTimeZone false.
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

public class SmsInfo extends JsonStorageClass
{
    public String Sender;
    public String Body;
    public Date ReceivedTime;

    public SmsInfo(String sender, String body, Date receivedTime)
    {
        this.Sender = sender;
        this.Body = body;
        this.ReceivedTime = receivedTime;
    }

    @Override
    protected void fillDataWithJson(JSONObject json, Boolean useCmTimeZone)
    {
        try
        {

            Sender = json.isNull("Sender") ? null : json.getString("Sender");
            Body = json.isNull("Body") ? null : json.getString("Body");
            Date converted = null;

            // In this branch ReceivedTime is required: getString throws on a missing key, and the
            // handler logs it and leaves ReceivedTime unset. 'T' becomes a space to fit the
            // pattern, and parse ignores trailing text such as fractional seconds.
            if (useCmTimeZone)
            {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                df.setTimeZone(Constant.TIME_ZONE_CM);
                converted = df.parse(json.getString("ReceivedTime").replace('T', ' '));


                SimpleDateFormat df2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
                String withTimeZone = df2.format(converted);
                // Round-trips the instant through the millisecond pattern in the device default
                // zone.
                ReceivedTime = df2.parse(withTimeZone);
            }
            else
            {
                SimpleDateFormat receivedDf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
                // Unlike the CM branch, a missing or null ReceivedTime simply gives null.
                ReceivedTime = json.isNull("ReceivedTime") ? null : receivedDf.parse(json.getString("ReceivedTime"));
            }
        }
        catch (Exception e)
        {
            Logger.log(getClass().getSimpleName(), "Error filling SMSData from json", LogType.ERROR_LOG, e);
        }
    }

    @Override
    protected void fillDataWithArray(JSONArray json, Boolean useCmTimeZone) {}

    @Override
    public JSONObject getJSON(@SuppressWarnings("UnusedParameters") Boolean useCmTimeZone)
    {
        JSONObject json = new JSONObject();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");

        try
        {
            json.put("Sender", Sender);
            json.put("Body", Body);

            // Normal format
            json.put("ReceivedTime", df.format(ReceivedTime));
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

    public SmsInfo(JSONObject json, Boolean useCmTimeZone)
    {
        this.fillDataWithJson(json, useCmTimeZone);
    }
}
