/*
 * Maps an SMS PDU format name to a decoder: "3gpp" gives GSM and "3gpp2" gives CDMA. Any other
 * name throws IllegalArgumentException.
 */
package com.zenlatra.texter.util;

public abstract class PduDecoderFactory {
    public static PduDecoder create(String pduFormat) {
        switch (pduFormat) {
            case "3gpp":
                return new GsmPduDecoder();
            case "3gpp2":
                return new CdmaPduDecoder();
            default:
                throw new IllegalArgumentException("Unknown PDU format: " + pduFormat);
        }
    }

}
