/*
 * Runs the payout screen both as the account page opens it and on its own. The first test goes
 * from the main screen's payout button through the request to the server and back. The result is
 * handed to MainActivity by hand, with the lifecycle steps the system would take around it. The
 * second test opens the screen with no earnings and checks the error dialogs: one for a missing
 * connection and one for the server's refusal.
 */
package com.zenlatra.texter.ui.payout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlatra.texter.R;
import com.zenlatra.texter.ui.main.MainActivity;
import com.zenlatra.texter.ui.main.MainTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class PayoutActivityTest extends MainTestCase {

    @Test
    public void payoutFromTheAccountPageReachesTheServer() {
        // The controller is kept so the main screen can be paused, stopped and restarted around
        // the payout screen, as it would be on a device.
        ActivityController<MainActivity> mainController = openMainAfterSignUp();
        MainActivity main = mainController.get();
        reportResults(100);

        main.findViewById(R.id.button_payout).performClick();
        // PayoutActivity is built from the intent started for result, so it gets whatever the
        // payout button passed.
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        mainController.pause().stop();
        PayoutActivity payout = Robolectric.buildActivity(PayoutActivity.class, request.intent).setup().get();
        // 100 reported results give $5.00 to request.
        assertEquals("Amount: $5.00", ((TextView) payout.findViewById(R.id.text_view_amount)).getText().toString());
        ((EditText) payout.findViewById(R.id.edit_text_account)).setText("user@example.com");
        payout.findViewById(R.id.button_request).performClick();

        // The screen finishes only after the server has answered, and then with RESULT_OK.
        waitFor("the server's answer", payout::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(payout).getResultCode());
        // First restart, then the result, then resume: the order in which the system returns to an
        // activity that started another for a result.
        mainController.restart();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        mainController.resume();
        View page = main.findViewById(R.id.fragment_container);
        assertTrue(shown(page).contains("Payout requested"));
        // After the request, the account page lists it and the earnings are back to $0.00.
        assertTrue(shown(page).contains("$0.00"));
    }

    @Test
    public void failedRequestsShowWhy() {
        // Under the minimum the account page hides its payout button: the screen is opened as it would open it.
        signUp();
        // Built without an intent; after signUp alone the user has no earnings.
        PayoutActivity payout = Robolectric.buildActivity(PayoutActivity.class).setup().get();
        ((EditText) payout.findViewById(R.id.edit_text_account)).setText("user@example.com");

        // With the network off, the request fails at once, so the no-connection dialog is checked
        // without waiting.
        setNetwork(false);
        payout.findViewById(R.id.button_request).performClick();
        assertEquals(payout.getString(R.string.error_no_internet_connection), dialogMessage());

        setNetwork(true);
        // Runs pending main-thread work from the first attempt before the second click.
        ShadowLooper.idleMainLooper();
        payout.findViewById(R.id.button_request).performClick();
        // The server refuses a user with no earnings, and the screen stays open so the user can
        // see why.
        waitFor("the server's refusal", () -> payout.getString(R.string.payout_error_not_enough_earnings).equals(dialogMessage()));
        assertFalse(payout.isFinishing());
    }

    private static String dialogMessage() {
        // Reads the latest dialog, so after each attempt it sees that attempt's message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_view_message)).getText().toString();
    }
}
