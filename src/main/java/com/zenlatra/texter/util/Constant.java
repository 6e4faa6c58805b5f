/*
 * Collects the server's time zone and every API endpoint. All endpoint strings are computed once,
 * when the class is initialized, from the base address plus a shared versioned path. Setting the
 * system property after that point does not change them.
 */
package com.zenlatra.texter.util;

import java.util.TimeZone;

/**
 * The server's time zone and addresses. Every address is built from one base address, read from
 * the system property "texter.api.base" so that a run can point the app at another server.
 */
public abstract class Constant {

    /**
     * TimeZone.getTimeZone returns GMT for an id it does not know rather than failing, so a
     * mistyped id would silently shift times.
     */
    public static final TimeZone TIME_ZONE_CM = TimeZone.getTimeZone("Europe/Amsterdam");

    public static final String URL_API_BASE = System.getProperty("texter.api.base", "https://api.service.example");

    /**
     * Every public endpoint below appends its resource path to this prefix, so the version segment
     * is set in one place.
     */
    private static final String URL_API = URL_API_BASE + "/mcmoney/v1";

    public static final String URL_API_APP_VERSION = URL_API + "/app/version";
    public static final String URL_API_CANDIDATE = URL_API + "/candidate";
    public static final String URL_API_COMPENSATION = URL_API + "/compensation";
    public static final String URL_API_OTP_REQUEST = URL_API + "/otp/request";
    public static final String URL_API_PAYMENT = URL_API + "/payment";
    public static final String URL_API_PUSH_REQUEST = URL_API + "/push/request";
    public static final String URL_API_PUSH_RESPONSE = URL_API + "/push/response";
    public static final String URL_API_REFERRALS = URL_API + "/referrals";
    public static final String URL_API_SMS = URL_API + "/sms";
    public static final String URL_API_SMS_BATCH = URL_API + "/sms/batch";
    public static final String URL_API_SUPPORT_LOGFILES = URL_API + "/support/logfiles";
    public static final String URL_API_VERIFY_REFERRAL = URL_API + "/referrals/verify";
}
