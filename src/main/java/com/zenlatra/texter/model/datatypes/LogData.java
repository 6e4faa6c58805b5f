/*
 * Log lines for one day, written to JSON with the date as yyyy-MM-dd. It only produces output,
 * because every fill hook is empty and getArray returns null.
 */
package com.zenlatra.texter.model.datatypes;

import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogData extends JsonStorageClass {
    public String LogLines;
    public Date LogDate;

    public LogData(Date logDate, String logLines) {
        this.LogDate = logDate;
        this.LogLines = logLines;
    }

    @Override
    protected void fillDataWithArray(JSONArray a, Boolean smsGatewayCall) {
    }

    @Override
    protected void fillDataWithJson(JSONObject i, Boolean smsGatewayCall) {
    }

    @Override
    public JSONArray getArray(Boolean smsGatewayCall) {
        return null;
    }

    @Override
    public JSONObject getJSON(Boolean smsGatewayCall) {
        JSONObject json = new JSONObject();
        // The pattern drops the time of day, so any two LogDate values within one day in the
        // default time zone produce the same string.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        try {
            json.put("LogDate", df.format(this.LogDate));
            json.put("LogLines", this.LogLines);

        } catch (JSONException e) {
            Logger.log(this.getClass().getSimpleName(), "Error making JSON", LogType.ERROR_LOG, e);
        }

        return json;
    }
}
