/*
 * Holds one received SMS: sender, body, receive and send times, time zone, service center,
 * clock-offset data and raw PDU details. Instances come from raw values, from a DetectedMessage,
 * or from JSON. getJSON writes them either in a plain form, with dates as dd/MM/yyyy HH:mm:ss.SSS
 * in the default zone, which the JSON constructor reads back, or in a form with dates in
 * Constant.TIME_ZONE_CM plus millisecond and current-device-time fields. equals and hashCode
 * compare message content and leave out the clock-offset fields and PDUs, and toSmsInfo reduces
 * the message to sender, body and receive time.
 */
package com.zenlatra.texter.model.datatypes;

import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.util.Constant;
import com.zenlatra.texter.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMSData extends JsonStorageClass
{
    public Date SendTime;
    private Date ReceivedTime;
    public String TimeZone;
    private String Sender;
    private String Body;
    /**
     * Kept apart from ReceivedTime: the first constructor derives it from receivedTime, the
     * DetectedMessage constructor takes it from its own source field, and it is 0 when absent from
     * JSON.
     */
    private long ReceivedTimeMilliSeconds;
    /**
     * These clock-offset values are set only through the setters or from JSON, and getJSON writes
     * them out.
     */
    private boolean NTPFailed = false;
    private float NTPTimeDifference;
    private String ServiceCenter;
    public String DetectedMessageKey;
    public Integer Encoding;
    public String UDH;
    public ArrayList<String> PduArray;

    /**
     * receivedTime must be non-null, since its millisecond value is read here. DetectedMessageKey,
     * Encoding, UDH and PduArray stay null.
     */
    public SMSData(String sender, String body, Date receivedTime, Date sendTime, String timeZone, String serviceCenter)
    {
        this.Sender = sender;
        this.Body = body;
        this.ReceivedTime = receivedTime;
        this.ReceivedTimeMilliSeconds = receivedTime.getTime();
        this.SendTime = sendTime;
        this.ServiceCenter = serviceCenter;
        this.TimeZone = timeZone;
    }

    public SMSData(DetectedMessage mess)
    {
        this.Sender = mess.Sender;
        this.Body = mess.Body;
        this.ReceivedTime = mess.DateDetected;
        this.ReceivedTimeMilliSeconds = mess.DateDetectedInMilliseconds;
        this.SendTime = mess.SendDate;
        this.ServiceCenter = mess.ServiceCenter;
        this.TimeZone = mess.TimeZone;
        this.DetectedMessageKey = mess.FoundKey;
        this.Encoding = mess.Encoding;
        this.UDH = mess.UDH;
        // The list is shared, not copied, so later changes made through either object show in
        // both.
        this.PduArray = mess.PduArray;
    }

    public SMSData(JSONObject json)
    {
        // Always reads the plain form. JSON written in the CM-zone form holds dates in another
        // pattern, so parsing fails and is logged, leaving the later fields unset.
        this.fillDataWithJson(json, Boolean.FALSE);
    }

    public SmsInfo toSmsInfo()
    {
        return new SmsInfo(Sender, Body, ReceivedTime);
    }

    @Override
    protected void fillDataWithJson(JSONObject json, Boolean useCmTimeZone)
    {
        try
        {
            // isNull is true for a missing key as well as for an explicit JSON null, so an absent
            // text field becomes null, an absent number 0 and an absent NTPFailed false.
            Sender = json.isNull("Sender") ? null : json.getString("Sender");
            Body = json.isNull("Body") ? null : json.getString("Body");
            ServiceCenter = json.isNull("ServiceCenter") ? null : json.getString("ServiceCenter");

            SimpleDateFormat receivedDf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
            ReceivedTime = json.isNull("ReceivedTime") ? null : receivedDf.parse(json.getString("ReceivedTime"));
            ReceivedTimeMilliSeconds = json.isNull("ReceivedTimeMilliSeconds") ? 0L : json.getLong("ReceivedTimeMilliSeconds");
            SendTime = json.isNull("SendTime") ? null : receivedDf.parse(json.getString("SendTime"));

            TimeZone = json.isNull("TimeZone") ? null : json.getString("TimeZone");
            // Read as a string and then parsed as a float; a non-numeric value throws and stops
            // the fill here.
            NTPTimeDifference = json.isNull("TimeDifferenceDevice") ? 0 : Float.valueOf(json.getString("TimeDifferenceDevice"));
            NTPFailed = !(json.isNull("NTPFailed")) && json.getBoolean("NTPFailed");
            DetectedMessageKey = json.isNull("DetectedMessageKey") ? null : json.getString("DetectedMessageKey");
            Encoding = json.isNull("Encoding") ? null : json.getInt("Encoding");
            UDH = json.isNull("UDH") ? null : json.getString("UDH");
            JSONArray arrayOfPdus = json.isNull("PduArray") ? null : json.getJSONArray("PduArray");

            // Always replaced with a fresh list, which is empty when the key is absent, unless an
            // earlier step threw.
            PduArray = new ArrayList<>();
            if(arrayOfPdus != null)
            {
                for(int i=0; i<arrayOfPdus.length(); i++)
                {
                    PduArray.add(arrayOfPdus.getString(i));
                }
            }
        }
        catch (Exception e)
        {
            Logger.log(getClass().getSimpleName(), "Error filling SMSData from json", LogType.ERROR_LOG, e);
        }
    }

    @Override
    protected void fillDataWithArray(JSONArray json, Boolean useCmTimeZone) {}

    public String getBody()
    {
        return Body;
    }

    @Override
    public JSONObject getJSON(Boolean useCmTimeZone)
    {
        JSONObject json = new JSONObject();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");

        try
        {
            json.put("Sender", Sender);
            json.put("Body", Body);

            // Normal format
            if (!useCmTimeZone)
            {
                // ReceivedTime must be non-null in either form. A null SendTime is put as null,
                // which removes the key, so the reader sees it as missing.
                json.put("ReceivedTime", df.format(ReceivedTime));
                json.put("SendTime", SendTime == null ? null : df.format(SendTime));
            }

            // CmTimeZone format
            else
            {
                // Dates go out as yyyy-MM-dd HH:mm:ss.SSS wall time in Constant.TIME_ZONE_CM,
                // alongside raw millisecond values that carry no zone.
                json.put("ReceivedTime", convertDateUsingCMTimezone(ReceivedTime));
                json.put("SendTime", SendTime == null ? null : convertDateUsingCMTimezone(SendTime) != null ? convertDateUsingCMTimezone(SendTime) :
                        convertMilliSecondsUsingCMTimezone(SendTime.getTime()));
                json.put("SendTimeMilliSeconds", SendTime != null ? SendTime.getTime() : null);

                // The device clock is read separately for the formatted field and the millisecond
                // field, so the two can differ by the time between the reads.
                Date nowDevice = Calendar.getInstance().getTime();
                json.put("DeviceTime", convertDateUsingCMTimezone(nowDevice) != null ? convertDateUsingCMTimezone(nowDevice) :
                        convertMilliSecondsUsingCMTimezone(System.currentTimeMillis()));
                json.put("DeviceTimeMilliSeconds", System.currentTimeMillis());
            }

            json.put("ReceivedTimeMilliSeconds",ReceivedTimeMilliSeconds);
            json.put("TimeZone", TimeZone);
            json.put("ServiceCenter", ServiceCenter);
            json.put("TimeDifferenceDevice", NTPTimeDifference);
            json.put("NTPFailed", NTPFailed);
            json.put("DetectedMessageKey",DetectedMessageKey);
            json.put("Encoding", Encoding);
            json.put("UDH", UDH);
            JSONArray array = new JSONArray();
            // PduArray is written only when the list exists. A null list leaves the key out, and
            // the reader then rebuilds it as an empty list.
            if(PduArray != null)
            {
                for (String pdu : PduArray)
                {
                    array.put(pdu);
                }
                json.put("PduArray", array);
            }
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

    public Date getReceivedTime()
    {
        return ReceivedTime;
    }

    /**
     * Formats the instant as wall-clock time in Constant.TIME_ZONE_CM rather than in the device
     * default zone.
     */
    private String convertDateUsingCMTimezone(Date dateToConvert)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        dateFormat.setTimeZone(Constant.TIME_ZONE_CM);
        return dateFormat.format(dateToConvert);
    }

    /**
     * Gives the same output as the Date version, because DateFormat.format accepts a Number and
     * treats it as epoch milliseconds.
     */
    private String convertMilliSecondsUsingCMTimezone(long millisecondsToConvert)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        dateFormat.setTimeZone(Constant.TIME_ZONE_CM);
        return dateFormat.format(millisecondsToConvert);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same ten fields that equals compares, so equal objects get equal hashes.
        // Sender, Body, ReceivedTime, TimeZone and DetectedMessageKey must be non-null, and the
        // other nullable fields hash as 0 when null.
        int result = 7;
        result = 31 * result + Sender.hashCode();
        result = 31 * result + Body.hashCode();
        result = 31 * result + ReceivedTime.hashCode();
        result = 31 * result + Long.valueOf(ReceivedTimeMilliSeconds).hashCode();
        result = 31 * result + (SendTime == null ? 0 : SendTime.hashCode());
        result = 31 * result + TimeZone.hashCode();
        result = 31 * result + (ServiceCenter == null ? 0 : ServiceCenter.hashCode());
        result = 31 * result + DetectedMessageKey.hashCode();
        result = 31 * result + (Encoding == null ? 0 : Encoding.hashCode());
        result = 31 * result + (UDH == null ? 0 : UDH.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object toCompare)
    {
        // instanceof is false for null, so a null argument compares unequal.
        if (!(toCompare instanceof SMSData))
        {
            return false;
        }
        // This object's Sender, Body, ReceivedTime, TimeZone and DetectedMessageKey must be
        // non-null. The other side's may be null, in which case they compare unequal, and a
        // nullable field matches when it is null on both sides.
        SMSData sms = (SMSData) toCompare;

        // Every field comparison is evaluated, no short-circuiting
        return Sender.equals(sms.Sender) & Body.equals(sms.Body) & ReceivedTime.equals(sms.ReceivedTime) &
                (ReceivedTimeMilliSeconds == sms.ReceivedTimeMilliSeconds) & (SendTime != null ? SendTime.equals(sms.SendTime) : sms.SendTime == null) &
                TimeZone.equals(sms.TimeZone) & (ServiceCenter != null ? ServiceCenter.equals(sms.ServiceCenter) : sms.ServiceCenter == null) & DetectedMessageKey.equals(sms.DetectedMessageKey)
                & (Encoding != null ? Encoding.equals(sms.Encoding) : sms.Encoding == null) & (UDH != null ? UDH.equals(sms.UDH) : sms.UDH == null);
    }

    @Override
    public String toString()
    {
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");

        // Each missing value prints as Unknown, and the times appear both in the device default
        // zone and in Constant.TIME_ZONE_CM.
        String sender = this.Sender == null ? "Unknown" : this.Sender;
        String body = this.Body == null ? "Unknown" : this.Body;
        String receivedTime = this.ReceivedTime == null ? "Unknown" : df.format(this.ReceivedTime);
        String sendTime = this.SendTime == null ? "Unknown" : df.format(this.SendTime);
        String timeZone = this.TimeZone == null ? "Unknown" : this.TimeZone;
        String cmReceivedTime = this.ReceivedTime == null ? "Unknown" : convertDateUsingCMTimezone(this.ReceivedTime);
        String cmSendTime = this.SendTime == null ? "Unknown" : convertDateUsingCMTimezone(this.SendTime);
        String serviceCenter = this.ServiceCenter == null ? "Unknown" : this.ServiceCenter;

        return String.format("Sender: %s, Body: %s, Received Time: %s , Send Time: %s, Timezone: %s, Received Time CM Timezone: %s, Send Time CM Timezone: %s, Service Center: %s",
                sender, body, receivedTime, sendTime, timeZone, cmReceivedTime, cmSendTime, serviceCenter );
    }

    public boolean isEmpty()
    {
        // True when sender or body is missing, for instance after a JSON fill that lacked them.
        return (this.Sender == null || this.Body == null);
    }

    /**
     * Both NTP setters only store values that getJSON writes out; neither value takes part in
     * equals or hashCode.
     */
    public void setNTPFailed(boolean failed)
    {
        this.NTPFailed = failed;
    }

    public void setNTPTimeDifference(float timeDifference)
    {
        this.NTPTimeDifference = timeDifference;
    }
}
