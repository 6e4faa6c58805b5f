/*
 * Holds one session Id; the empty constructor leaves it null.
 */
package com.zenlatra.texter.model.api;

public class OtpSessionResponse {
    public String Id;

    public OtpSessionResponse() {

    }

    public OtpSessionResponse(String id) {
        this.Id = id;
    }

}
