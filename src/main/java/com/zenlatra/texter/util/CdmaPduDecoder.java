/*
 * Pulls two facts out of a CDMA SMS PDU: the user data encoding and the raw user data header.
 * decode first uses a DataInputStream to step over the fixed-width envelope fields and cut out the
 * bearer data. It then walks the bearer data's id/length/value subparameters, reading bit fields
 * from each one through BitReader. Finally it splits the header off the payload when the message
 * identifier flagged one. Truncated input ends in an IOException rather than a partial result.
 */
package com.zenlatra.texter.util;

import com.zenlatra.texter.model.datatypes.PduData;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Extracts the message encoding and the user data header from a 3GPP2 PDU as the SMS broadcast
 * carries it: the envelope (message type, teleservice, service category, originating address,
 * cause codes) followed by the bearer data of 3GPP2 C.S0015. The constructor is package-private.
 */
public class CdmaPduDecoder implements PduDecoder {

    /* Bearer data subparameter ids. */
    private static final int SUBPARAM_MESSAGE_IDENTIFIER = 0x00;
    private static final int SUBPARAM_USER_DATA = 0x01;

    /* The IS-91 extended protocol encoding carries an extra message type octet. */
    private static final int ENCODING_IS91_EXTENDED_PROTOCOL = 0x01;

    CdmaPduDecoder() {

    }

    /* Reads big-endian bit fields, as the bearer data subparameters pack them. */
    private static class BitReader {
        private final byte[] data;
        private int position;

        BitReader(byte[] data) {
            this.data = data;
        }

        int bitsLeft() {
            return data.length * 8 - position;
        }

        /**
         * Example: data {0xA5} is 1010 0101, so read(4) returns 10 and a second read(4) returns 5.
         * The result is an int, so a width above 31 would overflow it; the callers here ask for at
         * most 16 bits.
         */
        int read(int bits) throws IOException {
            if (bits > bitsLeft()) {
                throw new IOException("Bearer data ends before " + bits + " more bits");
            }
            int value = 0;
            for (int i = 0; i < bits; i++, position++) {
                int bit = (data[position / 8] >> (7 - position % 8)) & 0x01;
                value = (value << 1) | bit;
            }
            return value;
        }
    }

    /**
     * Returns the bearer data and leaves the stream right after it. The widths skipped here decide
     * where the length int is read, so a width that is off by one octet makes the length come from
     * the wrong bytes.
     */
    private static byte[] readBearerData(DataInputStream in) throws IOException {
        in.readInt(); // message type
        in.readInt(); // teleservice id
        in.readInt(); // service category

        in.skipBytes(4); // digit mode, number mode, type of number, numbering plan
        int numberOfDigits = in.readUnsignedByte();
        // The address digits are skipped at one octet each, so the count read just before is
        // exactly the number of octets to skip.
        in.skipBytes(numberOfDigits);

        in.skipBytes(4 + 3); // bearer reply option, reply sequence number, error class, cause code

        int bearerDataLength = in.readInt();
        // available() on a ByteArrayInputStream is the exact number of remaining bytes, so a
        // length running past the end, or a negative one, is rejected before the array is
        // allocated.
        if (bearerDataLength < 0 || bearerDataLength > in.available()) {
            throw new IOException("Invalid bearer data length: " + bearerDataLength);
        }
        byte[] bearerData = new byte[bearerDataLength];
        in.readFully(bearerData);
        return bearerData;
    }

    @Override
    public PduData decode(byte[] pdu) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(pdu));
        byte[] bearerData = readBearerData(in);
        in.close();

        boolean hasUserDataHeader = false;
        Integer encoding = null;
        byte[] payload = null;

        /* Each subparameter is an id octet, a length octet and that many octets. */
        int offset = 0;
        // A single trailing octet that cannot hold an id and a length is ignored rather than
        // rejected. Subparameters with other ids are copied and skipped, and a repeated id
        // overwrites what an earlier one set.
        while (offset + 2 <= bearerData.length) {
            int id = bearerData[offset] & 0xFF;
            int length = bearerData[offset + 1] & 0xFF;
            if (offset + 2 + length > bearerData.length) {
                throw new IOException("Subparameter " + id + " runs past the bearer data");
            }
            byte[] value = new byte[length];
            System.arraycopy(bearerData, offset + 2, value, 0, length);
            offset += 2 + length;

            BitReader bits = new BitReader(value);
            if (id == SUBPARAM_MESSAGE_IDENTIFIER) {
                bits.read(4);  // message type
                bits.read(16); // message id
                // The bit after the 4-bit type and the 16-bit id is the header indicator; the
                // remaining bits of this subparameter are not read.
                hasUserDataHeader = bits.read(1) == 1;
            } else if (id == SUBPARAM_USER_DATA) {
                // encoding stays a boxed Integer, so a PDU without a user data subparameter
                // returns null here rather than 0.
                encoding = bits.read(5);
                if (encoding == ENCODING_IS91_EXTENDED_PROTOCOL) {
                    bits.read(8); // IS-91 message type
                }
                bits.read(8); // number of fields
                // The payload is read in whole octets from wherever the bit fields ended, so it
                // need not be octet-aligned; the leftover bits are dropped. Example: a 4-octet
                // value has 32 bits, minus 5 and 8 leaves 19, which gives a 2-octet payload and
                // drops 3 bits.
                payload = new byte[bits.bitsLeft() / 8];
                for (int i = 0; i < payload.length; i++) {
                    payload[i] = (byte) bits.read(8);
                }
            }
        }

        /* With the header indicator set, the payload starts with the header length octet. */
        byte[] userDataHeader = null;
        // Example: payload {3, a, b, c, d} yields header {a, b, c}. headerLength must be below
        // payload.length so that the length octet plus the header fit. A headerLength of 0, or one
        // too large, leaves the header null.
        if (hasUserDataHeader && payload != null && payload.length > 0) {
            int headerLength = payload[0] & 0xFF;
            if (headerLength > 0 && headerLength < payload.length) {
                userDataHeader = new byte[headerLength];
                System.arraycopy(payload, 1, userDataHeader, 0, headerLength);
            }
        }

        // Either field is null when the PDU lacked the subparameter or the header.
        return new PduData(encoding, userDataHeader);
    }
}
