/*
 * Starts the configuration check on a registered phone that has an SMS in its inbox, then follows
 * the check's three items and its result line. A push arriving turns every item to VERIFIED.
 * Without a push, the main looper is advanced in virtual time to just before and then past 30
 * seconds. The check then fails, and its FAQ link opens the configuration category.
 */
package com.zenlatra.texter.ui.configuration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlatra.texter.AppTestCase;
import com.zenlatra.texter.R;
import com.zenlatra.texter.model.datatypes.Configuration;
import com.zenlatra.texter.model.datatypes.Configuration.Status;
import com.zenlatra.texter.model.types.FaqCategory;
import com.zenlatra.texter.ui.faq.FaqActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import standin.PushDelivery;
import standin.SmsDelivery;

public class ConfigurationActivityTest extends AppTestCase {

    @Test
    public void checkIsVerifiedWhenThePushArrives() throws Exception {
        ConfigurationActivity screen = startCheck();

        // Delivery is retried until at least one queued push is handed over; the count it returns
        // ends the wait.
        waitFor("the push", () -> PushDelivery.deliver(app, server) > 0);

        assertShows(screen, R.string.configuration_result_succeeded, Status.VERIFIED, Status.VERIFIED, Status.VERIFIED);
    }

    @Test
    public void checkFailsWhenNoPushArrivesWithin30SecondsAndLinksToFaq() throws Exception {
        ConfigurationActivity screen = startCheck();

        // After 29 seconds of main-looper time the check must still be running.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertShows(screen, R.string.configuration_result_checking, Status.VERIFIED, Status.PENDING, Status.PENDING);
        // One more second reaches 30 and ends the check as failed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertShows(screen, R.string.configuration_result_failed, Status.VERIFIED, Status.FAILED, Status.VERIFIED);

        TextView result = screen.findViewById(R.id.text_view_result);
        Spanned text = (Spanned) result.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first clickable span must cover exactly the text "FAQ".
        assertEquals("FAQ", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // onClick is called directly, as a tap on the link would call it.
        links[0].onClick(result);
        Intent faq = shadowOf(screen).getNextStartedActivity();
        assertEquals(FaqActivity.class.getName(), faq.getComponent().getClassName());
        // The FAQ must open on the CONFIGURATION category, passed under "Extra_Category".
        assertEquals(FaqCategory.CONFIGURATION, faq.getSerializableExtra("Extra_Category"));
    }

    /** A registered phone with an SMS in its inbox starts the check. */
    private ConfigurationActivity startCheck() throws Exception {
        signUpBehindIntegrityCheck().finish();
        SmsDelivery.deliver(app, "+31655501234", "Hello");
        ConfigurationActivity screen = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();

        tap(screen.findViewById(R.id.button_check));
        return screen;
    }

    /**
     * The result line, and the items once the list has taken them (it compares them off the main
     * thread); "Start check" stays disabled while an item is pending.
     */
    private static void assertShows(ConfigurationActivity screen, int result, Status... statuses) {
        RecyclerView list = screen.findViewById(R.id.recycler_view_configuration);
        List<Status> expected = Arrays.asList(statuses);
        List<Status> shown = new ArrayList<>();
        // The adapter's current list is read again on each poll; shown is cleared first so an
        // earlier try leaves nothing behind.
        waitFor("the items " + expected, () -> {
            shown.clear();
            for (Configuration item : ((ConfigurationAdapter) list.getAdapter()).getCurrentList()) {
                shown.add(item.getStatus());
            }
            return shown.equals(expected);
        });
        assertEquals(screen.getString(result), ((TextView) screen.findViewById(R.id.text_view_result)).getText().toString());
        // "Start check" must be enabled exactly when no item is pending.
        assertEquals(!expected.contains(Status.PENDING), screen.findViewById(R.id.button_check).isEnabled());
    }
}
