/*
 * Base for objects saved as JSON: subclasses fill themselves from a JSON object or array and
 * produce one back, each method taking a smsGatewayCall flag, and a shared helper looks up keys
 * regardless of case.
 */
package com.zenlatra.texter.model.datatypes;

import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.util.Logger;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

abstract public class JsonStorageClass {
    public boolean InProgressOfBeenSend;

    public JsonStorageClass() {
    }

    protected abstract void fillDataWithArray(JSONArray array, Boolean smsGatewayCall);

    protected abstract void fillDataWithJson(JSONObject json, Boolean smsGatewayCall);

    public abstract JSONArray getArray(Boolean smsGatewayCall);

    public abstract JSONObject getJSON(Boolean smsGatewayCall);

    public Object getIgnoreCase(JSONObject jo, String key) {
        try {
            // Returns the value of the first key the iterator yields that matches ignoring case,
            // so with both "key" and "Key" present either may win. Returns null when nothing
            // matches or on error.
            Iterator<String> it = jo.keys();
            while (it.hasNext()) {
                String current = it.next();
                if (current.equalsIgnoreCase(key))
                    return jo.get(current);
            }
        } catch (Exception e) {
            Logger.log(this.getClass().getSimpleName(), "Error getting data from json object", LogType.ERROR_LOG, e);
        }
        return null;
    }

}
