/*
 * Drives the main screen under Robolectric through what a signed-up user does there: the account
 * page's figures and payout button, enabling a disabled app, the earnings list with payout
 * requests and cancels, the inbox, referrals with their paged friend list, a news push, and the
 * drawer entries. Most tests sign up through MainTestCase and build MainActivity from the intent
 * the OTP screen started, so it opens as it would after sign-up. Server work is asynchronous, so
 * each result is polled with waitFor before it is asserted. setNetwork decides whether the screen
 * can fetch fresh data or must show what is already stored.
 */
package com.zenlatra.texter.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlatra.texter.R;
import com.zenlatra.texter.controller.AccountController;
import com.zenlatra.texter.controller.ServerController;
import com.zenlatra.texter.model.types.DisabledReason;
import com.zenlatra.texter.model.types.PaymentType;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.tasks.ServerHandler;
import com.zenlatra.texter.ui.availability.AvailabilityActivity;
import com.zenlatra.texter.ui.configuration.ConfigurationActivity;
import com.zenlatra.texter.ui.help.HelpActivity;
import com.zenlatra.texter.ui.main.earnings.EarningsFragment;
import com.zenlatra.texter.ui.main.inbox.InboxFragment;
import com.zenlatra.texter.ui.main.news.NewsFragment;
import com.zenlatra.texter.ui.main.referral.ReferralFragment;
import com.zenlatra.texter.ui.main.start.StartFragment;
import com.zenlatra.texter.ui.notifications.NotificationsActivity;
import com.zenlatra.texter.ui.setup.otp.OtpActivity;
import com.zenlatra.texter.util.NotificationHelper.NotificationIdentifier;
import com.zenlatra.texter.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.PushDelivery;

public class MainActivityTest extends MainTestCase {

    @Test
    public void accountPageShowsTheServersFigures() {
        OtpActivity otpActivity = signUp();
        // Posted through ServerController rather than reportResults, because reportResults waits
        // until the stored received count changes, and that needs a fetch while the network is
        // still up.
        ServerController.getInstance().postBatchSMSDataAPI(app, results(100));
        // The connection drops before the app fetches its new figures.
        setNetwork(false);
        // The wait is on the upload task, not on the figures. The results are then at the server
        // while the stored figures are still the old ones, so the page below can only show 100 and
        // $5.00 by fetching them itself.
        waitFor("the results at the server", () -> !ServerHandler.getInstance().isTaskRunning(TaskType.API_POST_SMSDATA_BATCH));
        setNetwork(true);

        // getNextStartedActivity consumes the intent the OTP screen started, so MainActivity gets
        // the same extras and flags it would get after sign-up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(otpActivity).getNextStartedActivity()).setup().get();

        View page = main.findViewById(R.id.fragment_container);
        // shown collects only visible TextViews, so the texts matched here are ones the user can
        // actually see.
        waitFor("the figures", () -> shown(page).contains("100 test messages received"));
        assertTrue(shown(page).contains("$5.00"));
        assertTrue(shown(page).contains("Request payout"));
    }

    @Test
    public void accountPageOffersNoPayoutWhileTheCountryHasNoMinimum() {
        OtpActivity otpActivity = signUp();
        // Waits until sign-up has started the main screen, so the zero minimum set below goes into
        // the user data that sign-up has finished with.
        waitFor("the main screen", () -> shadowOf(otpActivity).peekNextStartedActivity() != null);
        // A country without a payout minimum.
        AccountController.getInstance().getUserData(app).CountryMinimumAmountForPayout = 0;
        // With the network off, the main screen cannot fetch new user data and has to show the
        // zero minimum set above.
        setNetwork(false);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(otpActivity).getNextStartedActivity()).setup().get();

        assertEquals(View.GONE, main.findViewById(R.id.button_payout).getVisibility());
        assertEquals(main.getString(R.string.start_welcome_status_unavailable), ((TextView) main.findViewById(R.id.text_view_status)).getText().toString());
    }

    @Test
    public void disabledUserEnablesTheAppOnTheAccountPage() {
        signUp();
        // The user is turned off with a manual reason before the activity exists, so the account
        // page opens in its disabled state.
        AccountController.getInstance().updateUserEnabled(app, false, DisabledReason.ManualTurnedOff);
        // Built without an intent, unlike the other tests; the disabled text has to come from the
        // stored state alone.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = main.findViewById(R.id.text_view_message_count);
        assertEquals(main.getString(R.string.start_disabled), status.getText().toString());

        // The click on the status line is what enables the app. The preference changes at once,
        // but the text changes only after asynchronous work, hence the waitFor below.
        status.performClick();

        assertTrue(PreferencesHelper.getUserSettingAppAsTestNode());
        waitFor("the enabled status", () -> !main.getString(R.string.start_disabled).equals(status.getText().toString()));
    }

    @Test
    public void earningsListsPaymentRequestsAndCancelsThemAtTheServer() {
        MainActivity main = openMainAfterSignUp().get();
        // 100 results give the $5.00 in earnings that the payout request below asks for.
        reportResults(100);
        AccountController accountController = AccountController.getInstance();
        accountController.setPaymentSettings(app, PaymentType.PayPal, "user@example.com");
        accountController.requestPayout(app);
        // requestPayout is asynchronous; one entry in PaymentRequests shows that the server
        // accepted the request.
        waitFor("the payout request", () -> accountController.getUserData(app).PaymentRequests.size() == 1);

        main.findViewById(R.id.text_view_drawer_earnings).performClick();
        View page = main.findViewById(R.id.fragment_container);
        waitFor("the payment request", () -> shown(page).contains("Payout requested"));
        assertTrue(shown(page).contains("$5.00"));

        // findViewById returns the first button_extra in the page, which is the cancel button of
        // the only row. The confirm dialog is shown through the main looper, so the looper is
        // idled before the dialog's positive button is clicked.
        page.findViewById(R.id.button_extra).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();

        waitFor("the cancel", () -> shown(page).contains("Payout cancelled"));
        // A cancel gives the amount back, so the total earnings return to 5.0.
        waitFor("the earnings back", () -> accountController.getUserData(app).TotalEarnings == 5.0);

        // A new request is listed above the cancelled one.
        accountController.requestPayout(app);
        waitFor("the second payout request", () -> accountController.getUserData(app).PaymentRequests.size() == 2);
        // The row that showed the cancelled request now shows the new one, with its cancel button.
        accountController.getPaymentRequests(main);
        waitFor("the new request", () -> shown(page).contains("Payout requested"));
        View row = ((RecyclerView) page.findViewById(R.id.recycler_view_earnings)).getChildAt(0);
        // isShown checks the whole parent chain, so this passes only if the tapped row and
        // everything above it are visible.
        tap(row);
        assertTrue(row.findViewById(R.id.button_extra).isShown());
        // Reopening the page lists both requests. Their order in the collected text follows the
        // layout order, so the new request must come first.
        main.findViewById(R.id.text_view_drawer_earnings).performClick();
        waitFor("both requests", () -> shown(page).contains("Payout requested") && shown(page).contains("Payout cancelled"));
        assertTrue(shown(page).indexOf("Payout requested") < shown(page).indexOf("Payout cancelled"));
    }

    @Test
    public void inboxListsProcessedMessages() {
        MainActivity main = openMainAfterSignUp().get();
        // results names its messages Test message 0 to 2, so the inbox shows the count of 3 and
        // the last message among them.
        reportResults(3);

        main.findViewById(R.id.text_view_drawer_inbox).performClick();

        View page = main.findViewById(R.id.fragment_container);
        waitFor("the messages", () -> shown(page).contains("3 messages"));
        assertTrue(shown(page).contains("Test message 2"));
    }

    @Test
    public void referralShowsTheCodeAndReferredFriends() {
        OtpActivity otpActivity = signUp();
        AccountController accountController = AccountController.getInstance();
        // The referral code comes only with the user details from the server.
        accountController.getUserDetailsFromAPI(app);
        waitFor("the referral code", () -> accountController.getUserData(app).ReferralCode != null);
        String code = accountController.getUserData(app).ReferralCode;
        // A friend signs up with the code (on this device, as on theirs); then the user again.
        signUpBehindIntegrityCheck(otpActivity, "31687654321", code);
        // Ten more friends, so that the list shows its first ten until the user scrolls down.
        for (int friend = 2; friend <= 11; friend++) {
            // The suffix runs from 22 to 31, so with the friend above there are eleven distinct
            // friends who all use the same code.
            signUpBehindIntegrityCheck(otpActivity, "316876543" + (20 + friend), code);
        }
        // Signing PHONE up last makes its registration the stored one again, so the main screen
        // below belongs to the user who shared the code.
        signUpBehindIntegrityCheck(otpActivity, PHONE, null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.text_view_drawer_referral).performClick();

        View page = main.findViewById(R.id.fragment_container);
        waitFor("the referred friend", () -> shown(page).contains("Friend 1"));
        assertTrue(shown(page).contains(code));

        RecyclerView friends = page.findViewById(R.id.recycler_view_referrals);
        // At first the adapter holds ten friends. Scrolling to the content height minus the
        // viewport height reaches the bottom, which loads the eleventh.
        assertEquals(10, friends.getAdapter().getItemCount());
        NestedScrollView scrollView = page.findViewById(R.id.nested_scroll_view_referral);
        scrollView.scrollTo(0, scrollView.getChildAt(0).getHeight() - scrollView.getHeight());
        assertEquals(11, friends.getAdapter().getItemCount());
    }

    @Test
    public void referralCodeThatArrivesLaterCanBeShared() {
        OtpActivity otpActivity = signUp();
        // With the network off when the screen opens, there is no referral code yet, so sharing is
        // disabled.
        setNetwork(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(otpActivity).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.text_view_drawer_referral).performClick();
        ShadowLooper.idleMainLooper();
        View share = main.findViewById(R.id.button_share);
        assertFalse(share.isEnabled());

        setNetwork(true);
        // The fetch is made with the open activity, and the referral page already on screen must
        // enable sharing when the code arrives, without being reopened.
        AccountController.getInstance().getUserDetailsFromAPI(main);
        waitFor("the referral code", () -> AccountController.getInstance().getUserData(app).ReferralCode != null);
        assertTrue(share.isEnabled());
    }

    @Test
    public void newsNotificationOpensNewsWithTheStoredPushes() {
        signUp();
        // A push with empty data is queued for PHONE at the server and delivered to the app, which
        // posts it under the PUSH notification id.
        server.queuePush(PHONE, Collections.emptyMap(), "Planned maintenance", "The service is offline tonight.");
        PushDelivery.deliver(app, server);
        NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
        // The notification's content intent is a PendingIntent, and its saved intent is what a tap
        // would start; the main screen is built from that intent.
        Intent intent = shadowOf(shadowOf(notificationManager).getNotification(NotificationIdentifier.PUSH.getValue()).contentIntent).getSavedIntent();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        View page = main.findViewById(R.id.fragment_container);
        waitFor("the news", () -> shown(page).contains("Planned maintenance"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof NewsFragment);
        assertEquals("News", ((TextView) main.findViewById(R.id.text_view_title)).getText().toString());
    }

    @Test
    public void drawerEntriesOpenTheirPagesAndScreens() {
        // Uses signUpBehindIntegrityCheck directly instead of signUp, so both one-time asks are
        // still pending when the screen opens.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(signUpBehindIntegrityCheck()).getNextStartedActivity()).setup().get();
        // Once, the settings of unused-app restrictions are opened; coming back marks them asked.
        IntentForResult restrictions = shadowOf(main).getNextStartedActivityForResult();
        // The test expects this request code for the unused-app restrictions settings.
        assertEquals(4269, restrictions.requestCode);
        // A cancelled result still counts as asked.
        shadowOf(main).receiveResult(restrictions.intent, Activity.RESULT_CANCELED, null);
        assertTrue(AccountController.getInstance().getUserData(app).AskedHibernationPrevention);
        // Once, the exemption from battery optimizations is asked for too.
        List<String> asked = new ArrayList<>();
        // Collects every started activity until none are left, so the battery request is found
        // whatever its position.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            asked.add(started.getAction());
        }
        assertTrue(asked.contains(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS));
        assertTrue(AccountController.getInstance().getUserData(app).AskedBatteryOptimizations);

        // Each row pairs a drawer entry with the fragment it must put in the container. The looper
        // is idled because fragment transactions are committed asynchronously.
        Object[][] pages = {
                {R.id.text_view_drawer_earnings, EarningsFragment.class},
                {R.id.text_view_drawer_news, NewsFragment.class},
                {R.id.text_view_drawer_inbox, InboxFragment.class},
                {R.id.text_view_drawer_referral, ReferralFragment.class},
                {R.id.text_view_drawer_account, StartFragment.class}};
        for (Object[] page : pages) {
            main.findViewById((int) page[0]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(page[1], main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());
        }
        // These entries start other activities instead of swapping the fragment. Each click's
        // intent is consumed in turn, so clicks and intents match one to one.
        Object[][] screens = {
                {R.id.text_view_drawer_availability, AvailabilityActivity.class},
                {R.id.text_view_drawer_configuration, ConfigurationActivity.class},
                {R.id.text_view_drawer_notifications, NotificationsActivity.class},
                {R.id.text_view_drawer_help, HelpActivity.class}};
        for (Object[] screen : screens) {
            main.findViewById((int) screen[0]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(((Class<?>) screen[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
