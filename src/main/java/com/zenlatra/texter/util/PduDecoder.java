/*
 * Contract for turning one raw SMS PDU byte array into PduData, reporting malformed input as
 * IOException.
 */
package com.zenlatra.texter.util;

import com.zenlatra.texter.model.datatypes.PduData;

import java.io.IOException;

public interface PduDecoder {

    PduData decode(byte[] pdu) throws IOException;
}
