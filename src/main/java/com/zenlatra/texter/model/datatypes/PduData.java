/*
 * Pairs a message encoding value with a user data header byte array, and the getters return both
 * unchanged.
 */
package com.zenlatra.texter.model.datatypes;

public class PduData {
    private Integer messageEncoding;
    private byte[] userDataHeader;

    public PduData(Integer messageEncoding, byte[] userDataHeader) {
        this.messageEncoding = messageEncoding;
        this.userDataHeader = userDataHeader;
    }

    public Integer getMessageEncoding() {
        return messageEncoding;
    }

    public byte[] getUserDataHeader() {
        return userDataHeader;
    }
}
