/*
 * Base for tests that start from a registered user. signUp registers PHONE through AppTestCase and
 * marks both one-time asks as done, so the main screen opens straight onto its pages.
 * openMainAfterSignUp then builds MainActivity from the intent the OTP screen started. results and
 * reportResults feed processed messages to the server, and shown flattens what a view displays
 * into text for contains checks.
 */
package com.zenlatra.texter.ui.main;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlatra.texter.AppTestCase;
import com.zenlatra.texter.controller.AccountController;
import com.zenlatra.texter.controller.ServerController;
import com.zenlatra.texter.model.datatypes.SMSData;
import com.zenlatra.texter.ui.setup.otp.OtpActivity;

import java.util.ArrayList;
import java.util.Date;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A registered user on the main screen, opened as the OTP screen opens it after the sign-up.
 */
public abstract class MainTestCase extends AppTestCase {

    /**
     * Signs PHONE up. The main screen asks once for the settings of unused-app restrictions and
     * for the exemption from battery optimizations (MainActivityTest covers it); here both were
     * asked before.
     */
    protected OtpActivity signUp() {
        OtpActivity otpActivity = signUpBehindIntegrityCheck();
        // Both are set before any main screen is built, so that screen skips the two asks.
        AccountController.getInstance().getUserData(app).AskedHibernationPrevention = true;
        AccountController.getInstance().getUserData(app).AskedBatteryOptimizations = true;
        return otpActivity;
    }

    protected ActivityController<MainActivity> openMainAfterSignUp() {
        return Robolectric.buildActivity(MainActivity.class, shadowOf(signUp()).getNextStartedActivity()).setup();
    }

    /** Test messages the app processed, as SMSController keeps them until they are reported. */
    protected static ArrayList<SMSData> results(int count) {
        ArrayList<SMSData> results = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each result is one second older than the one before: i = 0 is now, and i = 2 is two
            // seconds earlier. The 1000L keeps the product in long arithmetic.
            results.add(new SMSData("TestSender", "Test message " + i, new Date(System.currentTimeMillis() - i * 1000L), null, "UTC", null));
        }
        return results;
    }

    /** Reports the results to the server in one batch, as SMSController does; the app then fetches its figures. */
    protected void reportResults(int count) {
        ServerController.getInstance().postBatchSMSDataAPI(app, results(count));
        // The wait ends only when the stored received count equals count, which needs both the
        // upload and the fetch after it. If the stored count already equals count, the wait ends
        // at once.
        waitFor("the server's figures", () -> AccountController.getInstance().getUserData(app).AmountOfReceivedSMS == count);
    }

    /** The text of every visible TextView in the view, one per line. */
    protected static String shown(View view) {
        StringBuilder text = new StringBuilder();
        // A view that is not visible adds nothing, and neither do its children, so hidden rows and
        // buttons never match. Children are visited in order, so positions in the text follow the
        // layout.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // TextView is checked before ViewGroup; buttons are TextViews, so their labels are
        // collected too.
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
