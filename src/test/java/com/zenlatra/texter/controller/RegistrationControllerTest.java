/*
 * Covers the registration flow against the shared server: requesting an OTP, entering a wrong and
 * then the right code, the integrity refusal of an OTP request, and verifying and applying a
 * referral code between two numbers. requestOtp goes around the device integrity step. The server
 * issues the OTP, and its reply is fed to ServerController as the request's completion.
 */
package com.zenlatra.texter.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.google.android.play.core.integrity.IntegrityServiceException;
import com.zenlatra.texter.model.api.McMoneyApiErrorResponse;
import com.zenlatra.texter.model.datatypes.Country;
import com.zenlatra.texter.model.datatypes.Referral;
import com.zenlatra.texter.model.datatypes.UserData;
import com.zenlatra.texter.model.types.OtpType;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;

import org.junit.Test;

import standin.ApiServer;

public class RegistrationControllerTest extends ServerJobTestCase {

    private static final Country NETHERLANDS = new Country(31, "Netherlands", "NL");
    /**
     * A second number, signed up later with PHONE's referral code.
     */
    private static final String FRIEND = "31687654321";

    /**
     * Requests an OTP for the number as the phone-number screen does; behind the Play Integrity
     * check the server issues it and the app gets the session as the OTP request's reply.
     */
    private ApiServer.IssuedOtp requestOtp(String phone, String referralCode) {
        RegistrationController.getInstance().sendOTPRequestToApi(screen, phone, NETHERLANDS, true, OtpType.Sms, referralCode);
        ApiServer.IssuedOtp otp = server.issueOtp(phone);
        ServerController.getInstance().postProcessingAPITask(screen, TaskType.API_POST_OTP_REQUEST, TaskStatus.COMPLETED, phone, otp.reply);
        // The request is reported COMPLETED only because its reply was handed over by hand just
        // above.
        assertEquals(TaskStatus.COMPLETED, next(TaskType.API_POST_OTP_REQUEST, null).status);
        return otp;
    }

    @Test
    public void wrongCodeIsRefusedAndTheRightOneRegisters() {
        openScreen();
        RegistrationController registration = RegistrationController.getInstance();
        AccountController account = AccountController.getInstance();
        ApiServer.IssuedOtp otp = requestOtp(PHONE, null);

        // Picks a code sure to differ from the issued one: 11111 when the issued code is 00000,
        // and 00000 otherwise.
        registration.processInsertedOTPCode(screen, otp.code.equals("00000") ? "11111" : "00000");
        // The session's expiry, in the server's zone, is still ahead.
        assertEquals(false, next(TaskType.GETTING_NTP_TIME, null).result);
        assertEquals(TaskStatus.FAILED_INVALID_DATA, next(TaskType.API_POST_CANDIDATE, null).status);
        // The refused code left no authorization token, so the same session can still take the
        // right code.
        assertNull(account.getAuthorizationToken());

        registration.processInsertedOTPCode(screen, otp.code);
        assertEquals(TaskStatus.COMPLETED, next(TaskType.API_POST_CANDIDATE, null).status);
        UserData user = account.getUserData(app);
        assertEquals(PHONE, user.Number);

        // The server knows the account by the token it handed out.
        account.getUserDetailsFromAPI(screen);
        assertEquals(TaskStatus.COMPLETED, next(TaskType.API_GET_CANDIDATE, null).status);
        // The 8-character referral code arrives only with the candidate details, which are fetched
        // with the token issued at registration.
        assertEquals(8, user.ReferralCode.length());
    }

    @Test
    public void otpRequestIsRefused() {
        openScreen();

        RegistrationController.getInstance().sendOTPRequestToApi(screen, PHONE, NETHERLANDS, true, OtpType.Sms, null);
        // Under Robolectric the device integrity step fails, reporting
        // API_POST_OTP_REQUEST_SESSION as FAILED with an IntegrityServiceException.
        Update integrity = next(TaskType.API_POST_OTP_REQUEST_SESSION, null);
        assertEquals(TaskStatus.FAILED, integrity.status);
        assertTrue(integrity.result instanceof IntegrityServiceException);

        // Past the device's check, the server refuses a token it cannot verify.
        ServerController.getInstance().postOTPRequestApi(screen, PHONE, OtpType.Sms, null, "unverifiable-token");
        Update refused = next(TaskType.API_POST_OTP_REQUEST, null);
        assertEquals(TaskStatus.FAILED_BY_ERROR, refused.status);
        // For this refusal the result is the server's parsed error body, not an exception.
        McMoneyApiErrorResponse error = (McMoneyApiErrorResponse) refused.result;
        assertFalse(error.Valid);
        assertEquals("The integrity token could not be verified", error.Message);
    }

    @Test
    public void referralCodeIsVerifiedAndApplied() {
        signUp();
        AccountController account = AccountController.getInstance();
        RegistrationController registration = RegistrationController.getInstance();
        account.getUserDetailsFromAPI(screen);
        next(TaskType.API_GET_CANDIDATE, TaskStatus.COMPLETED);
        String code = account.getUserData(app).ReferralCode;

        // A number cannot verify its own referral code: the server answers with error 302, while
        // FRIEND's check passes.
        registration.verifyReferralCode(screen, PHONE, code);
        Update own = next(TaskType.API_POST_VERIFY_REFERRAL, null);
        assertEquals(TaskStatus.FAILED_BY_ERROR, own.status);
        assertEquals(Integer.valueOf(302), ((McMoneyApiErrorResponse) own.result).ErrorCode);
        registration.verifyReferralCode(screen, FRIEND, code);
        assertEquals(TaskStatus.COMPLETED, next(TaskType.API_POST_VERIFY_REFERRAL, null).status);

        // The friend signs up with the code and sees the referral.
        registration.processInsertedOTPCode(screen, requestOtp(FRIEND, code).code);
        assertEquals(TaskStatus.COMPLETED, next(TaskType.API_POST_CANDIDATE, null).status);
        account.getReferrals(screen);
        assertEquals(TaskStatus.COMPLETED, next(TaskType.API_GET_REFERRALS, null).status);
        Referral referral = account.getUserData(app).Referrals.ConsumerReferral;
        assertNotNull(referral);
        // FriendNumber is 1 after the one friend signed up, and RegisterDate must lie within a
        // minute of the test's clock.
        assertEquals(1, referral.FriendNumber);
        assertTrue(Math.abs(System.currentTimeMillis() - referral.RegisterDate.getTime()) < 60000);
    }
}
