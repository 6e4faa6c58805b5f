/*
 * Request body that carries only the Android device ID, set through the constructor.
 */
package com.zenlatra.texter.model.api;

public class OtpSessionRequest {
    public String androidID;

    public OtpSessionRequest(String androidID) {
        this.androidID = androidID;
    }

}
