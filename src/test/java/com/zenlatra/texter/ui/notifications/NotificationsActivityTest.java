/*
 * Checks that the notification switches for messages and for cash-outs are stored. Each switch is
 * flipped once, the screen goes through pause, stop and destroy, and a freshly built screen must
 * show the opposite of the starting states. Comparing with the starting states keeps the test
 * independent of the defaults.
 */
package com.zenlatra.texter.ui.notifications;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.widget.SwitchCompat;

import com.zenlatra.texter.AppTestCase;
import com.zenlatra.texter.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NotificationsActivityTest extends AppTestCase {

    @Test
    public void switchesKeepTheirChoiceAcrossARestart() {
        ActivityController<NotificationsActivity> screen = Robolectric.buildActivity(NotificationsActivity.class).setup();
        SwitchCompat sms = screen.get().findViewById(R.id.switch_sms);
        SwitchCompat cashout = screen.get().findViewById(R.id.switch_cashout);
        boolean smsBefore = sms.isChecked();
        boolean cashoutBefore = cashout.isChecked();

        sms.performClick();
        cashout.performClick();
        // Destroying the screen first means the new one can only get the states from storage, not
        // from the old views.
        screen.pause().stop().destroy();

        NotificationsActivity restarted = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        assertEquals(!smsBefore, ((SwitchCompat) restarted.findViewById(R.id.switch_sms)).isChecked());
        assertEquals(!cashoutBefore, ((SwitchCompat) restarted.findViewById(R.id.switch_cashout)).isChecked());
    }
}
