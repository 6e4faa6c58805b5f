/*
 * Tests the "3gpp2" decoder from PduDecoderFactory with PDUs made by buildPdu. One PDU carries a
 * concatenation header, and the header bytes and encoding the decoder returns must match what was
 * encoded. The other has no header, and no header may come back.
 */
package com.zenlatra.texter.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.telephony.SmsMessage;

import com.android.internal.telephony.SmsHeader;
import com.android.internal.telephony.cdma.sms.BearerData;
import com.android.internal.telephony.cdma.sms.UserData;
import com.zenlatra.texter.model.datatypes.PduData;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Builds 3GPP2 PDUs with the platform's own bearer data encoder and envelope layout, and reads
 * them back through the decoder the SMS receiver gets for format "3gpp2".
 */
@RunWith(RobolectricTestRunner.class)
public class CdmaPduDecoderTest {

    private static byte[] buildPdu(String body, SmsHeader header) throws Exception {
        BearerData bearerData = new BearerData();
        bearerData.messageType = BearerData.MESSAGE_TYPE_DELIVER;
        bearerData.messageId = 42;
        // The header flag follows the argument, so a null header gives a PDU whose bearer data
        // says it has none; the second test relies on this when it expects a null header.
        bearerData.hasUserDataHeader = header != null;
        bearerData.userData = new UserData();
        // UTF-16 is fixed here, which is why the first test expects ENCODING_UNICODE_16 back from
        // the decoder.
        bearerData.userData.msgEncoding = UserData.ENCODING_UNICODE_16;
        bearerData.userData.msgEncodingSet = true;
        bearerData.userData.userDataHeader = header;
        bearerData.userData.payloadStr = body;
        byte[] encodedBearerData = BearerData.encode(bearerData);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // DataOutputStream writes these envelope fields big-endian, in the order the platform
        // parser reads them. Reordering or resizing any of them shifts every later field for both
        // SmsMessage and the decoder.
        out.writeInt(0);    // point-to-point
        out.writeInt(4098); // wireless messaging teleservice
        out.writeInt(0);    // service category
        out.writeByte(0);   // DTMF digits
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(0);
        byte[] digits = {1, 2, 3, 4};
        // A count byte comes before the four address digit bytes, so the reader knows how many
        // follow.
        out.writeByte(digits.length);
        out.write(digits);
        out.writeInt(0);    // bearer reply option
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(0);
        // The encoded bearer data goes last, after its length as a four-byte int.
        out.writeInt(encodedBearerData.length);
        out.write(encodedBearerData);
        return bytes.toByteArray();
    }

    @Test
    public void decodesUserDataHeaderOfConcatenatedPart() throws Exception {
        SmsHeader.ConcatRef concatRef = new SmsHeader.ConcatRef();
        concatRef.refNumber = 7;
        concatRef.seqNumber = 1;
        concatRef.msgCount = 2;
        concatRef.isEightBits = true;
        SmsHeader header = new SmsHeader();
        header.concatRef = concatRef;
        byte[] pdu = buildPdu("Your code is 1234", header);

        // The platform reads the same PDU, so the envelope is the one the broadcast carries.
        assertEquals("Your code is 1234", SmsMessage.createFromPdu(pdu, "3gpp2").getMessageBody());

        PduData data = PduDecoderFactory.create("3gpp2").decode(pdu);

        // SmsHeader.toByteArray encodes the same header object again, so this compares the
        // decoder's raw header bytes with exactly what went into the PDU.
        assertArrayEquals(SmsHeader.toByteArray(header), data.getUserDataHeader());
        assertEquals(Integer.valueOf(UserData.ENCODING_UNICODE_16), data.getMessageEncoding());
    }

    @Test
    public void messageWithoutHeaderIndicatorHasNoHeader() throws Exception {
        PduData data = PduDecoderFactory.create("3gpp2").decode(buildPdu("Hello", null));

        assertNull(data.getUserDataHeader());
    }
}
