/*
 * Builds a one-time-password request record from JSON, holding the id plus the creation and expiry
 * times, which are read as yyyy-MM-ddTHH:mm:ss wall time in Constant.TIME_ZONE_CM.
 */
package com.zenlatra.texter.model.datatypes;

import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.util.Constant;
import com.zenlatra.texter.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class RequestedOTP
{
    public String ID;
    public Date CreatedAt;
    public Date ExpireAt;

    public RequestedOTP(JSONObject json)
    {
        try
        {
            // getString throws when a key is missing. The handler logs it, and each field not yet
            // set stays null.
            ID = json.getString("id");
            
            SimpleDateFormat simpleJavaDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            simpleJavaDateFormat.setTimeZone(Constant.TIME_ZONE_CM);

            SimpleDateFormat resultDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");

            Date createdAt = simpleJavaDateFormat.parse(json.getString("createdAt"));
            Date expireAt = simpleJavaDateFormat.parse(json.getString("expireAt"));

            String formattedJavaCreatedAt = resultDateFormat.format(createdAt);
            String formattedJavaExpireAt = resultDateFormat.format(expireAt);

            // Round-trips each instant through the dd/MM/yyyy pattern in the device default zone.
            CreatedAt = resultDateFormat.parse(formattedJavaCreatedAt);
            ExpireAt = resultDateFormat.parse(formattedJavaExpireAt);
        }
        catch (Exception e)
        {
            Logger.log(getClass().getSimpleName(), "Error making JSON", LogType.ERROR_LOG, e);
        }

    }
}
