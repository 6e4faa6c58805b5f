/*
 * Stand-in for the mobile network's SMS delivery. It turns a sender and a body into 3GPP
 * SMS-DELIVER PDUs (TS 23.040, GSM 7-bit default alphabet of TS 23.038, split into concatenated
 * parts with a user data header when longer than one SMS), files the message in the SMS inbox
 * and sends the SMS_RECEIVED broadcast with extras "pdus" and "format", as the radio does.
 */
package standin;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Telephony;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public final class SmsDelivery {

    public static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    /** TS 23.038 default alphabet, by septet value; 0x1B is the escape to the extension table. */
    private static final String DEFAULT_ALPHABET =
            "@£$¥èéùìòÇ\nØø\rÅåΔ_ΦΓΛΩΠΨΣΘΞ\u001BÆæßÉ !\"#¤%&'()*+,-./0123456789:;<=>?"
                    + "¡ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÑÜ§¿abcdefghijklmnopqrstuvwxyzäöñüà";
    /** The extension table's characters and their septet values after the escape. */
    private static final String EXTENSION_CHARACTERS = "\f^{}\\[~]|€";
    private static final int[] EXTENSION_SEPTETS = {0x0A, 0x14, 0x28, 0x29, 0x2F, 0x3C, 0x3D, 0x3E, 0x40, 0x65};
    private static final int ESCAPE = 0x1B;

    private static final int SEPTETS_SINGLE = 160;
    /** Septets left per part beside the 6-octet concatenation header. */
    private static final int SEPTETS_PER_PART = 153;

    private static final SecureRandom RANDOM = new SecureRandom();

    private SmsDelivery() {
    }

    /**
     * Delivers an SMS as the network does: files it in the inbox (content://sms/inbox, when a
     * provider is registered for it), sends the ordered SMS_RECEIVED broadcast that requires
     * RECEIVE_SMS, from the system, which holds BROADCAST_SMS, and runs the main looper until the
     * receivers are done.
     */
    public static void deliver(Context context, String sender, String body) {
        long now = System.currentTimeMillis();
        long sent = now / 1000 * 1000;
        byte[][] pdus = pdus(sender, body, sent);

        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, sender);
        values.put(Telephony.Sms.BODY, body);
        values.put(Telephony.Sms.DATE, now);
        values.put(Telephony.Sms.DATE_SENT, sent);
        context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);

        Intent intent = new Intent(ACTION_SMS_RECEIVED);
        intent.putExtra("pdus", (Object[]) pdus);
        intent.putExtra("format", "3gpp");

        Application application = (Application) context.getApplicationContext();
        ShadowApplication shadowApplication = Shadows.shadowOf(application);
        boolean senderHadPermission = application.checkCallingOrSelfPermission(Manifest.permission.BROADCAST_SMS) == PackageManager.PERMISSION_GRANTED;
        if (!senderHadPermission) {
            shadowApplication.grantPermissions(Manifest.permission.BROADCAST_SMS);
        }
        try {
            application.sendOrderedBroadcast(intent, Manifest.permission.RECEIVE_SMS);
        } finally {
            if (!senderHadPermission) {
                shadowApplication.denyPermissions(Manifest.permission.BROADCAST_SMS);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * The SMS-DELIVER PDUs for a message, one per part. The sender is an international number
     * ("+..."), a national number (digits) or an alphanumeric name (up to 11 characters); sent
     * is the service centre time stamp in milliseconds (whole seconds count).
     */
    public static byte[][] pdus(String sender, String body, long sent) {
        int[] septets = septets(body);
        List<int[]> parts = new ArrayList<>();
        if (septets.length <= SEPTETS_SINGLE) {
            parts.add(septets);
        } else {
            int start = 0;
            while (start < septets.length) {
                int end = Math.min(start + SEPTETS_PER_PART, septets.length);
                // An escape and the character it introduces stay in one part.
                if (end < septets.length && septets[end - 1] == ESCAPE) {
                    end--;
                }
                int[] part = new int[end - start];
                System.arraycopy(septets, start, part, 0, part.length);
                parts.add(part);
                start = end;
            }
        }

        int reference = RANDOM.nextInt(256);
        byte[][] pdus = new byte[parts.size()][];
        for (int i = 0; i < parts.size(); i++) {
            byte[] header = parts.size() == 1 ? null
                    : new byte[]{0x05, 0x00, 0x03, (byte) reference, (byte) parts.size(), (byte) (i + 1)};
            pdus[i] = pdu(sender, parts.get(i), header, sent);
        }
        return pdus;
    }

    private static byte[] pdu(String sender, int[] septets, byte[] header, long sent) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);                                   // no service centre address
        out.write(0x04 | (header != null ? 0x40 : 0x00)); // SMS-DELIVER, no more messages, TP-UDHI
        writeAddress(out, sender);
        out.write(0x00);                                   // TP-PID
        out.write(0x00);                                   // TP-DCS: GSM 7-bit default alphabet
        writeTimeStamp(out, sent);

        int headerLength = header == null ? 0 : header.length;
        int headerSeptets = (headerLength * 8 + 6) / 7;
        int userDataLength = headerSeptets + septets.length;
        out.write(userDataLength);                         // TP-UDL, in septets
        byte[] userData = new byte[(userDataLength * 7 + 7) / 8];
        if (header != null) {
            System.arraycopy(header, 0, userData, 0, headerLength);
        }
        pack(userData, headerSeptets, septets);
        out.write(userData, 0, userData.length);
        return out.toByteArray();
    }

    /** TP-OA: length, type of address, then BCD digits or packed septets. */
    private static void writeAddress(ByteArrayOutputStream out, String address) {
        String digits = address.startsWith("+") ? address.substring(1) : address;
        if (!digits.isEmpty() && digits.chars().allMatch(c -> c >= '0' && c <= '9')) {
            out.write(digits.length());
            out.write(address.startsWith("+") ? 0x91 : 0x81);
            for (int i = 0; i < digits.length(); i += 2) {
                int low = digits.charAt(i) - '0';
                int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0x0F;
                out.write(high << 4 | low);
            }
        } else {
            int[] septets = septets(address);
            byte[] packed = new byte[(septets.length * 7 + 7) / 8];
            pack(packed, 0, septets);
            out.write((septets.length * 7 + 3) / 4);       // useful semi-octets
            out.write(0xD0);                               // alphanumeric
            out.write(packed, 0, packed.length);
        }
    }

    /** TP-SCTS: year to second as swapped BCD in the default time zone, then the zone in quarter hours. */
    private static void writeTimeStamp(ByteArrayOutputStream out, long millis) {
        TimeZone zone = TimeZone.getDefault();
        Calendar time = Calendar.getInstance(zone);
        time.setTimeInMillis(millis);
        out.write(swappedBcd(time.get(Calendar.YEAR) % 100));
        out.write(swappedBcd(time.get(Calendar.MONTH) + 1));
        out.write(swappedBcd(time.get(Calendar.DAY_OF_MONTH)));
        out.write(swappedBcd(time.get(Calendar.HOUR_OF_DAY)));
        out.write(swappedBcd(time.get(Calendar.MINUTE)));
        out.write(swappedBcd(time.get(Calendar.SECOND)));
        int quarters = zone.getOffset(millis) / (15 * 60 * 1000);
        out.write(swappedBcd(Math.abs(quarters)) | (quarters < 0 ? 0x08 : 0x00));
    }

    private static int swappedBcd(int value) {
        return (value % 10) << 4 | value / 10;
    }

    /** The text as septets of the default alphabet, extension characters as escape pairs. */
    private static int[] septets(String text) {
        int[] septets = new int[text.length() * 2];
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int index = DEFAULT_ALPHABET.indexOf(c);
            int extension = EXTENSION_CHARACTERS.indexOf(c);
            if (index >= 0 && index != ESCAPE) {
                septets[count++] = index;
            } else if (extension >= 0) {
                septets[count++] = ESCAPE;
                septets[count++] = EXTENSION_SEPTETS[extension];
            } else {
                throw new IllegalArgumentException("Not in the GSM 7-bit default alphabet: " + c);
            }
        }
        int[] result = new int[count];
        System.arraycopy(septets, 0, result, 0, count);
        return result;
    }

    /** Packs septets into octets, least significant bit first, from septet position first on. */
    private static void pack(byte[] out, int first, int[] septets) {
        for (int i = 0; i < septets.length; i++) {
            int bit = (first + i) * 7;
            int octet = bit / 8;
            int shift = bit % 8;
            out[octet] |= (byte) (septets[i] << shift);
            if (shift > 1) {
                out[octet + 1] |= (byte) (septets[i] >> (8 - shift));
            }
        }
    }
}
