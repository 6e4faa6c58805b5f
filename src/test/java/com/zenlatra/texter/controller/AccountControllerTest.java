/*
 * Exercises AccountController against the shared server through ServerJobTestCase. Each call is
 * followed by next for the task type it reports, and the cached UserData is read back to see what
 * the result changed. It covers country compensation, sending changed account data until it is
 * accepted, and the payout flow from request through listing to cancel.
 */
package com.zenlatra.texter.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenlatra.texter.model.datatypes.PaymentRequest;
import com.zenlatra.texter.model.datatypes.SMSData;
import com.zenlatra.texter.model.datatypes.UserData;
import com.zenlatra.texter.model.types.PaymentStatus;
import com.zenlatra.texter.model.types.PaymentType;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;

import java.util.ArrayList;

import org.junit.Test;

public class AccountControllerTest extends ServerJobTestCase {

    private UserData user() {
        return AccountController.getInstance().getUserData(app);
    }

    @Test
    public void compensationOfACountryIsStored() {
        signUp();
        AccountController account = AccountController.getInstance();

        account.getCompensationFromAPI(screen, "US");
        assertEquals(TaskStatus.COMPLETED, next(TaskType.API_GET_COUNTRY_COMPENSATION, null).status);
        // Per these assertions, the server answers for US with 0.03 per batch and a 10.0 payout
        // minimum, and both values are stored on the user.
        assertEquals(0.03, user().CountryEarningsPerBatch, 1e-9);
        assertEquals(10.0, user().CountryMinimumAmountForPayout, 1e-9);

        // A country without compensation leaves the stored one.
        account.getCompensationFromAPI(screen, "XX");
        assertEquals(TaskStatus.FAILED_BY_ERROR, next(TaskType.API_GET_COUNTRY_COMPENSATION, null).status);
        assertEquals(0.03, user().CountryEarningsPerBatch, 1e-9);
    }

    @Test
    public void changedAccountDataIsSentUntilTheServerTakesIt() {
        signUp();
        AccountController account = AccountController.getInstance();

        // Success both marks the account Active at the server and clears NeedToSendUpdatedValues.
        account.updateConfigurations(screen, true, true);
        assertEquals(TaskStatus.COMPLETED, next(TaskType.API_PUT_CANDIDATE, null).status);
        assertTrue(server.profile(PHONE).optBoolean("Active"));
        assertFalse(user().NeedToSendUpdatedValues);

        // A server that no longer knows the account refuses it; the data stays marked to send.
        server.reset();
        account.updateConfigurations(screen, true, true);
        assertEquals(TaskStatus.FAILED_NOT_AUTHORIZED, next(TaskType.API_PUT_CANDIDATE, null).status);
        assertTrue(user().NeedToSendUpdatedValues);
    }

    @Test
    public void payoutIsRequestedListedAndCanceled() {
        signUp();
        AccountController account = AccountController.getInstance();
        // Payment settings are set first, so the refusal below is about the balance, which is
        // still zero after sign-up.
        account.setPaymentSettings(screen, PaymentType.PayPal, "user@example.com");

        account.requestPayout(screen);
        assertEquals(TaskStatus.FAILED_NOT_ENOUGH_EARNINGS, next(TaskType.API_POST_PAYMENT_REQUEST, null).status);

        // 100 test messages at 0.05 reach the Dutch minimum of 5.00.
        ArrayList<SMSData> results = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            results.add(testMessage(i));
        }
        ServerController.getInstance().postBatchSMSDataAPI(screen, results);
        // The batch post is followed by a candidate fetch, and TotalEarnings is refreshed only
        // once that fetch completes.
        next(TaskType.API_GET_CANDIDATE, TaskStatus.COMPLETED);
        assertEquals(5.0, user().TotalEarnings, 1e-9);

        account.requestPayout(screen);
        assertEquals(TaskStatus.COMPLETED, next(TaskType.API_POST_PAYMENT_REQUEST, null).status);
        // The requested 5.00 leaves the balance. The next request is refused by the request limit,
        // not by the empty balance.
        assertEquals(0, user().TotalEarnings, 1e-9);
        account.requestPayout(screen);
        assertEquals(TaskStatus.FAILED_REQUEST_LIMIT_REACHED, next(TaskType.API_POST_PAYMENT_REQUEST, null).status);

        account.getPaymentRequests(screen);
        assertEquals(TaskStatus.COMPLETED, next(TaskType.API_GET_PAYMENT_REQUESTS, null).status);
        assertEquals(1, user().PaymentRequests.size());
        PaymentRequest request = user().PaymentRequests.get(0);
        assertEquals(5.0, request.getAmount(), 1e-9);
        assertEquals(PaymentStatus.Request, request.getPaymentStatus());
        assertEquals("user@example.com", request.getAccountIdentifier());

        // Canceling gives the amount back.
        account.cancelPayment(screen, request);
        assertEquals(TaskStatus.COMPLETED, next(TaskType.API_PATCH_PAYMENT, null).status);
        assertEquals(PaymentStatus.Canceled, user().PaymentRequests.get(0).getPaymentStatus());
        // Earnings reflect the cancel only after the candidate details are fetched again.
        account.getUserDetailsFromAPI(screen);
        next(TaskType.API_GET_CANDIDATE, TaskStatus.COMPLETED);
        assertEquals(5.0, user().TotalEarnings, 1e-9);
    }
}
