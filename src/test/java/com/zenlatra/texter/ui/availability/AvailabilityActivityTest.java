/*
 * Drives the availability screen: a start time, an end time and day switches are set, and leaving
 * the screen saves them to the user data and the server profile. A reopened screen must show them
 * again. Choosing no day shows a toast and saves nothing. A presenter test calls saveAvailability
 * directly with the end left unset.
 */
package com.zenlatra.texter.ui.availability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.appcompat.widget.SwitchCompat;

import com.zenlatra.texter.AppTestCase;
import com.zenlatra.texter.R;
import com.zenlatra.texter.controller.AccountController;
import com.zenlatra.texter.model.datatypes.PeriodOpeningHours;
import com.zenlatra.texter.model.datatypes.TimePeriod;
import com.zenlatra.texter.model.datatypes.UserData;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AvailabilityActivityTest extends AppTestCase {

    /**
     * Ordered Sunday to Saturday; chooseDays walks this array to set every switch.
     */
    private static final int[] DAYS = {R.id.switch_sunday, R.id.switch_monday, R.id.switch_tuesday,
            R.id.switch_wednesday, R.id.switch_thursday, R.id.switch_friday, R.id.switch_saturday};

    @Test
    public void leavingStoresTheHoursAndSendsThemToTheServer() {
        // finish ends the screen that sign-up left open, so the availability screen comes to the
        // front.
        signUpBehindIntegrityCheck().finish();
        // The times are set through onTimeSet, as a time picker reports them, with no picker view.
        ActivityController<AvailabilityActivity> screen = Robolectric.buildActivity(AvailabilityActivity.class).setup();
        ((TimeTextView) screen.get().findViewById(R.id.time_text_view_start)).onTimeSet(null, 9, 30);
        ((TimeTextView) screen.get().findViewById(R.id.time_text_view_end)).onTimeSet(null, 17, 0);
        chooseDays(screen.get(), R.id.switch_monday);

        // Leaving the screen is what saves the hours.
        screen.pause().stop().destroy();

        UserData user = AccountController.getInstance().getUserData(app);
        // The expected server value comes from the stored hours via getArray(true), so both sides
        // are compared as JSON text.
        String sent = user.OpeningHours.getArray(true).toString();
        // optJSONArray gives null while the field is absent, and the null check keeps the wait
        // from throwing.
        waitFor("the hours at the server", () -> server.profile(PHONE).optJSONArray("OpeningHours") != null
                && sent.equals(server.profile(PHONE).optJSONArray("OpeningHours").toString()));
        AvailabilityActivity reopened = Robolectric.buildActivity(AvailabilityActivity.class).setup().get();
        TimeTextView start = reopened.findViewById(R.id.time_text_view_start);
        TimeTextView end = reopened.findViewById(R.id.time_text_view_end);
        // %02d pads to two digits; for example 9 and 30 give "09:30".
        assertEquals("09:30-17:00", String.format("%02d:%02d-%02d:%02d", start.getHours(), start.getMinutes(), end.getHours(), end.getMinutes()));
        for (int day : DAYS) {
            // Only the Monday switch may be on after reopening.
            assertEquals(day == R.id.switch_monday, ((SwitchCompat) reopened.findViewById(day)).isChecked());
        }
    }

    @Test
    public void noDayChosenShowsErrorAndStoresNothing() {
        signUpBehindIntegrityCheck().finish();
        ActivityController<AvailabilityActivity> screen = Robolectric.buildActivity(AvailabilityActivity.class).setup();
        chooseDays(screen.get());

        // Pausing and stopping alone must give the error; the screen is not destroyed.
        screen.pause().stop();

        assertEquals(app.getString(R.string.availability_none), ShadowToast.getTextOfLatestToast());
        // Neither the local user data nor the server profile may hold hours.
        assertNull(AccountController.getInstance().getUserData(app).OpeningHours);
        assertNull(server.profile(PHONE).optJSONArray("OpeningHours"));
    }

    /** An end left unset counts as 00:00: the hours run to midnight, with nothing on the next day. */
    @Test
    public void unsetEndStoresNoPieceOnTheNextDay() {
        signUpBehindIntegrityCheck().finish();
        AvailabilityPresenter presenter = new AvailabilityPresenter();
        presenter.attachView(Robolectric.buildActivity(AvailabilityActivity.class).setup().get());
        // Only the begin time and Monday are set, so 22:00 up to the unset end gives a single
        // Monday period.
        PeriodOpeningHours hours = new PeriodOpeningHours();
        hours.BeginHour = 22;
        hours.BeginMinute = 0;
        hours.toggleDayOfTheWeek(Calendar.MONDAY, true);

        presenter.saveAvailability(hours);

        ArrayList<TimePeriod> stored = AccountController.getInstance().getUserData(app).OpeningHours.timePeriodList;
        assertEquals(1, stored.size());
        assertEquals(Calendar.MONDAY, stored.get(0).DayOfTheWeek);
        assertEquals(22, stored.get(0).BeginHour);
    }

    private static void chooseDays(AvailabilityActivity screen, int... chosen) {
        for (int day : DAYS) {
            boolean on = false;
            for (int c : chosen) {
                // A switch turns on when any chosen id is its id; with no ids given, every switch
                // is turned off.
                on |= c == day;
            }
            ((SwitchCompat) screen.findViewById(day)).setChecked(on);
        }
    }
}
