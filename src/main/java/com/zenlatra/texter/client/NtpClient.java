package com.zenlatra.texter.client;

import android.os.SystemClock;

import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.util.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * NtpTime is the estimated server time in ms at the moment NtpTimeReference (elapsedRealtime) was
 * taken; each successful request overwrites both.
 */
public abstract class NtpClient {

    private static long NtpTime;
    private static long NtpTimeReference;
    private static long RoundTripTime;
    private static final String TAG = "NtpClient";

    public static long getNTPTime() {
        return NtpTime;
    }

    public static long getNTPTimeReference() {
        return NtpTimeReference;
    }

    /**
     * Reads a big-endian unsigned 32-bit value; bytes FF 00 00 01 give 4278190081.
     */
    private static long read32(byte[] buffer, int offset) {
        int b0 = buffer[offset];
        int b1 = buffer[offset + 1];
        int b2 = buffer[offset + 2];
        int b3 = buffer[offset + 3];

        // convert signed bytes to unsigned values
        if ((b0 & 0x80) == 0x80) {
            // msb is set, we are dealing with a negative value

            b0 &= 0x7F;
            // Same result as masking with 0xFF: byte -1 becomes 127 + 128 = 255.
            b0 += 128;
        }
        if ((b1 & 0x80) == 0x80) {
            // msb is set, we are dealing with a negative value

            b1 &= 0x7F;
            b1 += 128;
        }
        if ((b2 & 0x80) == 0x80) {
            // msb is set, we are dealing with a negative value

            b2 &= 0x7F;
            b2 += 128;
        }
        if ((b3 & 0x80) == 0x80) {
            // msb is set, we are dealing with a negative value

            b3 &= 0x7F;
            b3 += 128;
        }

        return ((long) b0 << 24) + ((long) b1 << 16) + ((long) b2 << 8) + (long) b3;
    }

    private static long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);

        // 2208988800 s separate the 1900 and 1970 epochs; the fraction counts units of 2^-32 s, so
        // 0x80000000 gives 500 ms.
        return ((seconds - 2208988800L) * 1000) + ((fraction * 1000L) / 0x100000000L);
    }

    public static boolean requestTime(String host, int timeout) {
        try {
            InetAddress address = InetAddress.getByName(host);

            // NTP uses UDP port 123.
            return requestTime(address, 123, timeout);
        } catch (Exception ex) {
            Logger.log(TAG, "Error getting request by name", LogType.ERROR_LOG, ex);
        }
        return false;
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long currentTime) {
        long s = currentTime / 1000L;

        // seconds since the NTP epoch (1 January 1900)
        long seconds = s + 2208988800L;

        buffer[offset] = (byte) (seconds >> 24);
        buffer[offset + 1] = (byte) (seconds >> 16);
        buffer[offset + 2] = (byte) (seconds >> 8);
        buffer[offset + 3] = (byte) seconds;


        // 1500 ms gives 1 s plus a fraction of 0.5 × 2^32 = 0x80000000.
        long fraction = ((currentTime - s * 1000) * 0x100000000L) / 1000L;
        buffer[offset + 4] = (byte) (fraction >> 24);
        buffer[offset + 5] = (byte) (fraction >> 16);
        buffer[offset + 6] = (byte) (fraction >> 8);
        // The lowest fraction byte carries random bits rather than the time.
        buffer[offset + 7] = (byte) (Math.random() * 255.0);
    }


    private static boolean requestTime(InetAddress address, int port, int timeout) {

        // The timeout bounds the receive; on timeout the error is logged, false is returned and
        // the previous values stay.
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeout);
            byte[] txTs = new byte[48];
            final DatagramPacket write_data = new DatagramPacket(txTs, txTs.length, address, port);
            long tmTxTS;

            // NTP header byte: leap indicator 0, version 3, mode 3 (client).
            txTs[0] = 0x1B;

            long currentTime = System.currentTimeMillis();
            long timeReference = SystemClock.elapsedRealtime();
            // The transmit timestamp at offset 40 is echoed back by the server as the originate
            // timestamp at 24.
            writeTimeStamp(txTs, 40, currentTime);

            socket.send(write_data);

            // The reply overwrites the request buffer; offsets 24, 32 and 40 then hold originate,
            // receive and transmit times.
            final DatagramPacket read_data = new DatagramPacket(txTs, txTs.length);


            socket.receive(read_data);

            long newTimeReference = SystemClock.elapsedRealtime();
            // Local receipt time is derived from the monotonic clock, so wall-clock changes during
            // the request don't skew it.
            long newTime = currentTime + (newTimeReference - timeReference);

            long originateTimestamp = readTimeStamp(txTs, 24);
            long receiveTimestamp = readTimeStamp(txTs, 32);
            tmTxTS = readTimeStamp(txTs, 40);

            // Adds the clock offset ((T2 - T1) + (T3 - T4)) / 2. With T1=0, T2=110, T3=120 and
            // T4=30, the offset is 100 and NtpTime is 130.
            NtpTime = newTime + ((receiveTimestamp - originateTimestamp) + (tmTxTS - newTime)) / 2;
            NtpTimeReference = newTimeReference;
            RoundTripTime = (newTimeReference - (tmTxTS - receiveTimestamp));
            return true;
        } catch (Exception e) {
            Logger.log(TAG, "Error getting request", LogType.ERROR_LOG, e);
        }
        return false;
    }
}
