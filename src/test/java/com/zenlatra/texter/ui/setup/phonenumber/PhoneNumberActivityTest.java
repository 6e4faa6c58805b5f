/*
 * Tests the phone-number screen. A country is chosen through CountrySelectionActivity, whose
 * result is handed back by hand; a sign-up ends in the integrity refusal; and an unknown referral
 * code is reported on its own field. After each refusal the next button must be enabled again, so
 * the user can try again.
 */
package com.zenlatra.texter.ui.setup.phonenumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.zenlatra.texter.AppTestCase;
import com.zenlatra.texter.R;
import com.zenlatra.texter.ui.setup.countryselection.CountrySelectionActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PhoneNumberActivityTest extends AppTestCase {

    @Test
    public void chosenCountryIsReturnedToTheScreen() throws Exception {
        PhoneNumberActivity phone = Robolectric.buildActivity(PhoneNumberActivity.class).setup().get();
        TextView countryPick = phone.findViewById(R.id.textview_countrypick);
        assertEquals("Netherlands", countryPick.getText().toString());

        tap(countryPick);
        // The screen starts the country list for a result, and the list is built from that intent.
        Intent pick = shadowOf(phone).getNextStartedActivityForResult().intent;
        CountrySelectionActivity selection = Robolectric.buildActivity(CountrySelectionActivity.class, pick).setup().get();
        ListView list = selection.findViewById(R.id.list_view_countries);
        int belgium = 0;
        // Scans for the first item that starts with "Belgium", since an item may hold more than
        // the name.
        while (!((String) list.getItemAtPosition(belgium)).startsWith("Belgium")) {
            belgium++;
        }
        // Passes null as the view and the position as the id. The selection screen sets its result
        // code and intent, which receiveResult passes back to the phone-number screen.
        list.performItemClick(null, belgium, belgium);
        shadowOf(phone).receiveResult(pick, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());

        assertEquals("Belgium", countryPick.getText().toString());
        // The country code follows the chosen country.
        assertEquals("32", ((EditText) phone.findViewById(R.id.edittext_countrycode)).getText().toString());
    }

    @Test
    public void signUpEndsInTheIntegrityRefusal() throws Exception {
        PhoneNumberActivity phone = Robolectric.buildActivity(PhoneNumberActivity.class).setup().get();
        ((EditText) phone.findViewById(R.id.edittext_phonenumber)).setText("06 1234 5678");
        tap(phone.findViewById(R.id.button_next));

        TextView status = phone.findViewById(R.id.textview_status);
        String refusal = phone.getString(R.string.error_play_store_version);
        // A number typed with spaces still gets as far as the integrity check.
        waitFor("the integrity refusal", () -> refusal.contentEquals(status.getText()));
        assertTrue(phone.findViewById(R.id.button_next).isEnabled());
    }

    @Test
    public void unknownReferralCodeIsRefusedOnItsField() throws Exception {
        PhoneNumberActivity phone = Robolectric.buildActivity(PhoneNumberActivity.class).setup().get();
        ((EditText) phone.findViewById(R.id.edittext_phonenumber)).setText("0612345678");
        ((EditText) phone.findViewById(R.id.edittext_code)).setText("ABCD2345");
        tap(phone.findViewById(R.id.button_next));

        TextInputLayout code = phone.findViewById(R.id.textinputlayout_code);
        String refused = phone.getString(R.string.error_referral_code_cant_be_used);
        // The error stays null until the server has answered. The null check comes first because
        // String.contentEquals throws on null.
        waitFor("the referral error", () -> code.getError() != null && refused.contentEquals(code.getError()));
        assertTrue(phone.findViewById(R.id.button_next).isEnabled());
    }
}
