/*
 * Collects the reply to a push, made of message keys, recipient, a roaming flag and two network
 * operator names, which getJSON turns into one JSON object.
 */
package com.zenlatra.texter.model.datatypes;

import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushResponse {
    public ArrayList<String> MessageKeys;
    public String Recipient;
    public boolean IsNetworkRoaming;
    public String CurrentNetworkOperator;
    public String CurrentNetworkOperator2;

    /**
     * MessageKeys has to be set before this call, because it is iterated directly. Null strings
     * are left out, since org.json drops keys put with null. A JSONException is logged and the
     * object built so far is returned.
     */
    public JSONObject getJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("Recipient", Recipient);

            JSONArray array = new JSONArray();
            for (String key : MessageKeys){
                array.put(key);
            }

            json.put("MessageKeys", array);

            json.put("IsNetworkRoaming", IsNetworkRoaming);
            json.put("CurrentNetworkOperator", CurrentNetworkOperator);
            json.put("CurrentNetworkOperator2", CurrentNetworkOperator2);
        } catch (JSONException e) {
            Logger.log(this.getClass().getSimpleName(), "Error making JSON", LogType.ERROR_LOG, e);
        }

        return json;
    }
}
