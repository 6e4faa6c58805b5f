/*
 * Holds a received push message's title, text and date in public fields that the constructor sets.
 */
package com.zenlatra.texter.model.datatypes;

import java.util.Date;

public class PushNotification {
    public String Title;
    public String Message;
    public Date DateReceived;

    public PushNotification(String title, String message, Date dateReceived) {
        this.Title = title;
        this.Message = message;
        this.DateReceived = dateReceived;
    }
}
