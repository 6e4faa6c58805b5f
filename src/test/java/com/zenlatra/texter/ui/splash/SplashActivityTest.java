/*
 * Checks where the splash screen leads. After a fresh install it goes to the intro and then to the
 * terms. For a registered user it goes to the main screen, once the in-memory AccountController is
 * dropped so the registration has to come from storage. nextScreen waits for the splash screen to
 * start something, because it decides asynchronously.
 */
package com.zenlatra.texter.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zenlatra.texter.AppTestCase;
import com.zenlatra.texter.R;
import com.zenlatra.texter.controller.AccountController;
import com.zenlatra.texter.controller.StorageController;
import com.zenlatra.texter.ui.main.MainActivity;
import com.zenlatra.texter.ui.setup.intro.IntroActivity;
import com.zenlatra.texter.ui.setup.terms.TermsActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTestCase {

    @Test
    public void freshInstallLeadsThroughIntroToTerms() throws Exception {
        Intent next = nextScreen(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
        tap(intro.findViewById(R.id.button_next));

        assertEquals(TermsActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registeredUserStartsOnMainScreen() throws Exception {
        signUpBehindIntegrityCheck().finish();
        // Waits until storage holds user data with a token. readUserData is called twice, and the
        // null check keeps the second call from dereferencing null.
        waitFor("the stored registration", () -> StorageController.getInstance().readUserData(app) != null
                && StorageController.getInstance().readUserData(app).AuthorizationToken != null);
        // The app starts again and reads the registration back from storage.
        Field instance = AccountController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        Intent next = nextScreen(Robolectric.buildActivity(SplashActivity.class).setup().get());

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    private static Intent nextScreen(Activity splash) {
        waitFor("the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // Consumes the started intent, so the caller gets exactly the screen the splash screen
        // chose.
        return shadowOf(splash).getNextStartedActivity();
    }
}
