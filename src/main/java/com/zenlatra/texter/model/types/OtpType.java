/*
 * Channels for delivering a one-time password, each with a numeric id.
 */
package com.zenlatra.texter.model.types;

public enum OtpType {
    Sms(1),
    Voice(2);

    private int id;

    OtpType(int id) {
        this.id = id;
    }


    /**
     * Scans for a matching id, so 2 gives Voice; an unknown id such as 0 returns null.
     */
    public static OtpType getOtpType(int id) {
        OtpType[] otpTypes = values();
        for(OtpType t : otpTypes)
        {
            if (t.id == id)
                return t;
        }
        return null;
    }

    public int getId() {
        return id;
    }
}
