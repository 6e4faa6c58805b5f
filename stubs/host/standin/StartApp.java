/*
 * The README start command: Robolectric stands in for the device. It starts the server stand-in,
 * puts the host's parts in place (HTTP stack, SMS inbox), launches the app's launcher activity as
 * the home screen would, follows each screen the app opens, and prints what every screen shows.
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.shared();
        HttpStack.install();
        SmsInboxProvider.register();
        Application app = RuntimeEnvironment.getApplication();
        // Every device has an Android ID; the OTP session request sends it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f1c2a9b7d4e6f01");
        // At the app's start the platform creates the manifest's providers (WorkManager starts in
        // one), and FCM hands the app its token.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        PushDelivery.newToken(app, FirebaseMessaging.getInstance().getToken().getResult());
        System.out.println("Server stand-in at " + server.baseUrl());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = show(Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch));
        Intent next;
        // Robolectric only records started intents, and this loop builds each one in turn; unlike
        // a device, the activity that started it is never paused, stopped or destroyed.
        while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
            activity = show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next));
        }
        server.stop();
    }

    private static Activity show(ActivityController<? extends Activity> controller) throws InterruptedException {
        controller.setup();
        // The app's loading runs on background threads and reports on the main thread.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        Activity activity = controller.get();
        System.out.println("== " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
        return activity;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
