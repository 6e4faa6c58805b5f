/*
 * Captures one received SMS, which may be joined from several parts, for storage as JSON. The
 * constructor takes the sender, service center and send time from the first part, joins all the
 * bodies and keeps each part's raw PDU as an uppercase hex string. getJSON and fillDataWithJson
 * round-trip the fields, writing dates as dd/MM/yyyy HH:mm:ss.SSS text next to the detection time
 * in milliseconds. The static helpers convert PDUs between bytes and hex.
 */
package com.zenlatra.texter.model.datatypes;

import android.telephony.SmsMessage;

import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.util.Logger;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetectedMessage extends JsonStorageClass implements Serializable {
    public String Body;
    public String Sender;
    public String FoundKey;
    public Date DateDetected;
    /**
     * Same instant as DateDetected, in epoch milliseconds. It is read back from its own JSON key,
     * not derived from DateDetected on load.
     */
    public long DateDetectedInMilliseconds;
    public Date SendDate;
    public String ServiceCenter;
    public String TimeZone;
    public Integer Encoding;
    public String UDH;
    public ArrayList<String> PduArray;

    //CONSTRUCTOR
    public DetectedMessage(ArrayList<SmsMessage> smsParts, Date dateDetected, Integer encoding, String udh) {
        // With null or empty parts, Sender, ServiceCenter, SendDate, Body and PduArray stay null,
        // and only the fields set after this block are filled.
        if (smsParts != null && smsParts.size() > 0) {
            SmsMessage firstMessage = smsParts.get(0);
            this.Sender = firstMessage.getOriginatingAddress();
            this.ServiceCenter = firstMessage.getServiceCenterAddress();
            this.SendDate = new Date(firstMessage.getTimestampMillis());

            StringBuilder bodyBuilder = new StringBuilder();
            PduArray = new ArrayList<>();
            // Parts are joined in list order, so the caller must pass them in sequence; for
            // example, parts "Hel" and "lo" give the Body "Hello" and two PduArray entries.
            for (SmsMessage smsPart: smsParts) {
                PduArray.add(pduToHexadecimalString(smsPart.getPdu()));
                bodyBuilder.append(smsPart.getMessageBody());
            }

            this.Body = bodyBuilder.toString();

        }

        this.DateDetected = dateDetected;
        // dateDetected must be non-null, because getTime is called on it even when there are no
        // parts.
        this.DateDetectedInMilliseconds = dateDetected.getTime();
        this.Encoding = encoding;
        this.UDH = udh;
    }

    @Override
    public boolean equals(Object detectedMessage) {
        if (!(detectedMessage instanceof DetectedMessage))
            return false;

        DetectedMessage fullDetectedMessage = (DetectedMessage)detectedMessage;
        // Encoding, UDH, PduArray and DateDetectedInMilliseconds are not compared; FoundKey,
        // SendDate, ServiceCenter and TimeZone may be null, as in a message built from SMS parts.
        return this.Sender.equals(fullDetectedMessage.Sender)
                && this.Body.equals(fullDetectedMessage.Body)
                && (this.FoundKey != null ? this.FoundKey.equals(fullDetectedMessage.FoundKey) : fullDetectedMessage.FoundKey == null)
                && this.DateDetected.equals(fullDetectedMessage.DateDetected)
                && (this.SendDate != null ? this.SendDate.equals(fullDetectedMessage.SendDate) : fullDetectedMessage.SendDate == null)
                && (this.ServiceCenter != null ? this.ServiceCenter.equals(fullDetectedMessage.ServiceCenter) : fullDetectedMessage.ServiceCenter == null)
                && (this.TimeZone != null ? this.TimeZone.equals(fullDetectedMessage.TimeZone) : fullDetectedMessage.TimeZone == null);
    }

    /**
     * Uses the same fields as equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(Sender, Body, FoundKey, DateDetected, SendDate, ServiceCenter, TimeZone);
    }

    @Override
    protected void fillDataWithArray(JSONArray jsonArray, Boolean smsGatewayCall) {
    }

    @Override
    protected void fillDataWithJson(JSONObject jsonObject, Boolean smsGatewayCall) {
        try {
            // A new formatter is made on each call, so no SimpleDateFormat instance is shared. The
            // pattern matches the one getJSON writes, so a saved date parses back to the same
            // millisecond in the same default time zone.
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
            Sender = jsonObject.isNull("Sender") ? null : jsonObject.getString("Sender");
            Body = jsonObject.isNull("Body") ? null : jsonObject.getString("Body");
            FoundKey = jsonObject.isNull("FoundKey") ? null : jsonObject.getString("FoundKey");
            DateDetected = jsonObject.isNull("DateDetected") ? null : df.parse(jsonObject.getString("DateDetected"));
            DateDetectedInMilliseconds = jsonObject.isNull("DateDetectedInMilliseconds") ? 0l : jsonObject.getLong("DateDetectedInMilliseconds");
            SendDate = jsonObject.isNull("SendDate") ? null : df.parse(jsonObject.getString("SendDate"));
            ServiceCenter = jsonObject.isNull("ServiceCenter") ? null : jsonObject.getString("ServiceCenter");
            TimeZone = jsonObject.isNull("TimeZone") ? null : jsonObject.getString("TimeZone");
            Encoding = jsonObject.isNull("Encoding") ? null : jsonObject.getInt("Encoding");
            UDH = jsonObject.isNull("UDH") ? null : jsonObject.getString("UDH");

            JSONArray pduJSONArray = jsonObject.isNull("PduArray") ? null : jsonObject.getJSONArray("PduArray");
            // Once reading gets this far, PduArray is a list, and it is empty when the key is
            // missing or null.
            PduArray = new ArrayList<>();
            if (pduJSONArray != null) {
                for (int i = 0; i < pduJSONArray.length(); i++) {
                    PduArray.add(pduJSONArray.getString(i));
                }
            }

        } catch (Exception e) {
            // A failure partway, such as an unparsable date, is only logged: fields already
            // assigned keep their new values, and later ones keep their old ones.
            Logger.log(this.getClass().getSimpleName(), "Error filling DetectedMessage from json", LogType.ERROR_LOG, e);
        }
    }

    @Override
    public JSONArray getArray(Boolean smsGatewayCall) {
        return null;
    }

    @Override
    public JSONObject getJSON(Boolean smsGatewayCall) {
        JSONObject json = new JSONObject();
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");

        try {
            // In org.json, putting a null value removes the key, so null fields are simply absent
            // and the isNull checks in fillDataWithJson read them back as null.
            json.put("Sender", Sender);
            json.put("Body", Body);
            json.put("FoundKey", FoundKey);
            json.put("DateDetected", df.format(DateDetected));
            json.put("DateDetectedInMilliseconds", DateDetectedInMilliseconds);
            json.put("SendDate", SendDate == null ? null : df.format(SendDate));
            json.put("ServiceCenter", ServiceCenter);
            json.put("TimeZone", TimeZone);
            json.put("Encoding", Encoding);
            json.put("UDH", UDH);

            JSONArray pduJSONArray = new JSONArray();
            // When PduArray is null the key is left out, and reading the JSON back then yields an
            // empty list rather than null.
            if (PduArray != null) {
                for (String pdu : PduArray) {
                    pduJSONArray.put(pdu);
                }
                json.put("PduArray", pduJSONArray);
            }

        } catch (JSONException e) {
            Logger.log(this.getClass().getSimpleName(), "Error making JSON", LogType.ERROR_LOG, e);
        }
        return json;
    }

    public DetectedMessage(JSONObject json) {
        this.fillDataWithJson(json, false);
    }

    //TRANSFORM A HEXADECIMAL PDU STRING TO A BYTE ARRAY
    public static byte[] hexStringToPDU(String sPDU) {
        // Expects an even-length string of hex digits. Each pair becomes one byte, high nibble
        // first, so "0A" gives 10 and "FF" gives -1 as a signed byte.
        int len = sPDU.length();
        byte[] byteArray = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            byteArray[i / 2] = (byte) ((Character.digit(sPDU.charAt(i), 16) << 4)
                    + Character.digit(sPDU.charAt(i + 1), 16));
        }

        return byteArray;
    }

    //TRANSFORM THE PDU ARRAY TO A HEXADECIMAL STRING
    public static String pduToHexadecimalString(byte[] pduArray) {
        final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[pduArray.length * 2];
        for ( int j = 0; j < pduArray.length; j++ ) {
            // Masking with 0xFF maps the signed byte into 0..255, so -1 becomes 255 and prints as
            // "FF" instead of indexing the table with a negative value.
            int v = pduArray[j] & 0xFF;
            // The high nibble is written first, matching hexStringToPDU, so 0x3C gives '3' then
            // 'C' and converts back to the same byte.
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

}
