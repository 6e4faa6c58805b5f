package com.zenlatra.texter.util;

import com.zenlatra.texter.model.datatypes.PduData;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Extracts only the data coding scheme and user data from a PDU with MTI 0 or 3. The constructor
 * is package-private.
 */
public class GsmPduDecoder implements PduDecoder {
    GsmPduDecoder() {

    }

    private static byte[] decodeUserData(DataInputStream in) throws IOException {
        /* TP-UD (TP User Data) */
        byte[] userData = null;
        int userDataLen = in.readUnsignedByte();
        if (userDataLen != 0 && in.available() != 0) {
            int udl = in.readByte();
            if (udl > 0) {
                byte[] data = new byte[udl];
                in.readFully(data);
                userData = data;
            }
        }

        return userData;
    }

    /* Skips the address length octet, the type of address octet and the address digits. */
    private static void skipAddress(DataInputStream in) throws IOException {
        int addrlen = in.readUnsignedByte();
        // The length counts semi-octet digits, so bytes = ceil(len / 2) + 1 type-of-address octet;
        // e.g. 11 digits skip 6 + 1 = 7 bytes.
        in.skipBytes((addrlen + 1) / 2 + 1);
    }

    @Override
    public PduData decode(byte[] pdu) throws IOException {
        /* Format according to GSM 03.40. */
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(pdu));
        /* GSM specs have start directly with a SMS Deliver or Status Report,
           whereas a CMT starts with the SC number. */
        int scaddrlen = in.readUnsignedByte();
        // This length counts octets, including the type octet, so it is skipped as is.
        in.skipBytes(scaddrlen);

        /* Reads first octet and checks TP-Message-Type-Indicator. */
        int octet = in.readUnsignedByte();
        // The low two bits hold TP-MTI; other types return null.
        int smsType = (octet & 0x03);
        if (smsType != 0x00 && smsType != 0x03) {
            System.out.println("unsupported mti: " + smsType);
            return null;
        }

        /* SMS-DELIVER TP-Originating-Address. */
        skipAddress(in);

        in.skipBytes(1); // <tp_pid>

        /* <tp_dcs>: SMS data coding scheme - (TP-Data-Coding-Scheme). */
        int dcs = in.readUnsignedByte();

        // The timestamp is 7 semi-octet fields: year, month, day, hour, minute, second and zone.
        in.skipBytes(7);   /* TP-SCTS (Service Centre Time Stamp). */

        /* Check TP-User-Data-Header-Indicator. */
        byte[] userData = null;
        // Bit 6 is TP-UDHI. Without it the user data stays null.
        boolean hasUserDataHeader = (octet & 0x40) == 0x40;
        if (hasUserDataHeader) {
            userData = decodeUserData(in);
        }

        in.close();

        return new PduData(dcs, userData);
    }
}
