/*
 * Pairs a session id with its expiry date, readable only through getters. The constructor just
 * assigns both values, and its catch only logs.
 */
package com.zenlatra.texter.model.datatypes;

import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.util.Logger;

import java.util.Date;

public class OTPSession {
    private Date expires;
    private String id;

    public OTPSession(String id, Date expires) {
        try {
            this.id = id;
            this.expires = expires;
        } catch (Exception e) {
            Logger.log(this.getClass().getSimpleName(), "Error filling OTPSession", LogType.ERROR_LOG, e);
        }
    }

    public Date getExpires() {
        return this.expires;
    }

    public String getId() {
        return this.id;
    }
}
