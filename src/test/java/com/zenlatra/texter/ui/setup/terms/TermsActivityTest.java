/*
 * Takes the terms screen from a fresh state to the phone-number screen. All permissions are denied
 * first, and the agreement dialog is accepted with both boxes checked. The screen then asks twice,
 * first for notifications and then for the SMS and phone permissions. grantRequested checks each
 * ask and answers it as the system would, so the two calls must come in the order the screen asks.
 */
package com.zenlatra.texter.ui.setup.terms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;

import com.zenlatra.texter.AppTestCase;
import com.zenlatra.texter.R;
import com.zenlatra.texter.ui.setup.phonenumber.PhoneNumberActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

public class TermsActivityTest extends AppTestCase {

    @Test
    public void acceptingTermsAndGrantingPermissionsLeadsToPhoneNumber() throws Exception {
        String[] optional = {Manifest.permission.POST_NOTIFICATIONS};
        String[] required = {Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE};
        // Denied first, so the screen has to ask for each permission.
        shadowOf(app).denyPermissions(optional);
        shadowOf(app).denyPermissions(required);
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();

        tap(terms.findViewById(R.id.button_next));
        // The next button opens the agreement dialog; the test checks both boxes before accepting.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.checkbox_phone_number).performClick();
        dialog.findViewById(R.id.checkbox_terms_conditions).performClick();
        tap(dialog.findViewById(R.id.button_positive));

        grantRequested(terms, optional);
        grantRequested(terms, required);

        assertEquals(PhoneNumberActivity.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
    }

    /** The user grants what the screen asks for, and the system hands the result back. */
    private void grantRequested(TermsActivity terms, String[] expected) {
        // Returns only the latest request, so this must run after the matching ask and before the
        // next one.
        PermissionsRequest request = shadowOf(terms).getLastRequestedPermission();
        assertArrayEquals(expected, request.requestedPermissions);
        // Also granted in the shadow app, so later permission checks by the screen see them as
        // granted. The callback then gets one PERMISSION_GRANTED per permission, under the
        // request's own code.
        shadowOf(app).grantPermissions(expected);
        int[] results = new int[expected.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        terms.onRequestPermissionsResult(request.requestCode, expected, results);
    }
}
