/*
 * Tests the OTP screen with a code issued by the test server. openOtpScreen takes the phone-number
 * screen up to the integrity refusal. It then has the server issue a code for PHONE and hands the
 * reply to ServerController as a completed OTP request, which makes the phone-number screen start
 * the OTP screen. The code is kept in otp, so each test can type it or a different one.
 */
package com.zenlatra.texter.ui.setup.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlatra.texter.AppTestCase;
import com.zenlatra.texter.R;
import com.zenlatra.texter.controller.AccountController;
import com.zenlatra.texter.controller.ServerController;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.ui.main.MainActivity;
import com.zenlatra.texter.ui.setup.phonenumber.PhoneNumberActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.ApiServer;

public class OtpActivityTest extends AppTestCase {

    /**
     * Set by openOtpScreen, which each test calls first.
     */
    private ApiServer.IssuedOtp otp;

    @Test
    public void issuedCodeRegistersAndOpensMainScreen() throws Exception {
        OtpActivity otpScreen = openOtpScreen();

        ((OtpInputView) otpScreen.findViewById(R.id.otp_input_view)).setText(otp.code);

        // Entering the whole code starts the check, and the main screen follows asynchronously.
        waitFor("the main screen", () -> shadowOf(otpScreen).peekNextStartedActivity() != null);
        Intent next = shadowOf(otpScreen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Masks the flags: CLEAR_TASK must be set, so going back does not return to the setup
        // screens.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertEquals(PHONE, AccountController.getInstance().getPhoneNumber());
        assertNotNull(AccountController.getInstance().getAuthorizationToken());
    }

    @Test
    public void wrongCodeShowsInvalidCode() throws Exception {
        OtpActivity otpScreen = openOtpScreen();
        // Picks a code that is sure to differ from the issued one: 11111 if the issued code is
        // 00000, and 00000 otherwise.
        String wrong = otp.code.equals("00000") ? "11111" : "00000";

        ((OtpInputView) otpScreen.findViewById(R.id.otp_input_view)).setText(wrong);

        TextView status = otpScreen.findViewById(R.id.text_view_status);
        String invalid = otpScreen.getString(R.string.otp_code_invalid);
        waitFor("the invalid-code error", () -> invalid.contentEquals(status.getText()));
        // A refused code leaves no authorization token.
        assertNull(AccountController.getInstance().getAuthorizationToken());
    }

    /**
     * Requests a code for PHONE on the phone-number screen. Its OTP request is refused by the Play
     * Integrity check; behind it the stand-in issues the code and the screen gets the session as
     * the request's reply would hand it over, and opens the OTP screen.
     */
    private OtpActivity openOtpScreen() throws Exception {
        PhoneNumberActivity phone = Robolectric.buildActivity(PhoneNumberActivity.class).setup().get();
        ((EditText) phone.findViewById(R.id.edittext_phonenumber)).setText("0612345678");
        tap(phone.findViewById(R.id.button_next));
        TextView status = phone.findViewById(R.id.textview_status);
        String refusal = phone.getString(R.string.error_play_store_version);
        waitFor("the integrity refusal", () -> refusal.contentEquals(status.getText()));

        otp = server.issueOtp(PHONE);
        // A COMPLETED status with the server's reply reaches the screen as if its own request had
        // succeeded.
        ServerController.getInstance().postProcessingAPITask(phone, TaskType.API_POST_OTP_REQUEST, TaskStatus.COMPLETED, PHONE, otp.reply);

        Intent next = shadowOf(phone).getNextStartedActivity();
        assertEquals(OtpActivity.class.getName(), next.getComponent().getClassName());
        // The OTP screen is built from the started intent, so it gets the phone number and session
        // from the extras.
        return Robolectric.buildActivity(OtpActivity.class, next).setup().get();
    }
}
