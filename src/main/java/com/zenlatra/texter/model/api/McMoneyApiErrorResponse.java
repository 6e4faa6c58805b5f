/*
 * Public-field holder for an error reply: a validity flag, a message, string key/value data and an
 * error code.
 */
package com.zenlatra.texter.model.api;

import java.util.HashMap;

public class McMoneyApiErrorResponse {
    public boolean Valid;
    public String Message;
    public HashMap<String, String> Data;

    /**
     * Boxed, so it stays null after the no-argument constructor, while the four-argument one boxes
     * its int.
     */
    public Integer ErrorCode;

    public McMoneyApiErrorResponse() {

    }

    public McMoneyApiErrorResponse(boolean valid, String message, HashMap<String, String> data, int errorCode)
    {
        this.Valid = valid;
        this.Message = message;
        this.Data = data;
        this.ErrorCode = errorCode;
    }

}
