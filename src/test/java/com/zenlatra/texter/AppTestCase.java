/*
 * Base class for the app's Robolectric tests. Before each test it rebuilds a known device, and
 * after each test it clears library singletons. setUpDevice first resets the shared server, the
 * HTTP interception, the app singletons and the preferences. It then sets the network, SIM,
 * Android ID and permissions, and only after that starts App Startup and hands over the push
 * token. Helpers let tests change network and SIM, tap views, run started services, wait for
 * background work and register a number.
 */
package com.zenlatra.texter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.zenlatra.texter.controller.AccountController;
import com.zenlatra.texter.controller.PushController;
import com.zenlatra.texter.controller.RegistrationController;
import com.zenlatra.texter.controller.SMSController;
import com.zenlatra.texter.controller.ServerController;
import com.zenlatra.texter.controller.StorageController;
import com.zenlatra.texter.model.datatypes.Country;
import com.zenlatra.texter.model.datatypes.UserData;
import com.zenlatra.texter.model.types.OtpType;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.services.SMSReceiverService;
import com.zenlatra.texter.tasks.NtpHandler;
import com.zenlatra.texter.tasks.ServerHandler;
import com.zenlatra.texter.tasks.StorageReader;
import com.zenlatra.texter.tasks.StorageWriter;
import com.zenlatra.texter.ui.setup.otp.OtpActivity;
import com.zenlatra.texter.util.PreferencesHelper;

import com.google.firebase.messaging.FirebaseMessaging;

import butterknife.internal.DebouncingOnClickListener;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import standin.ApiServer;
import standin.HttpStack;
import standin.PushDelivery;
import standin.SmsInboxProvider;

/**
 * The device every test runs on: the server stand-in, a network with internet, a Dutch SIM card,
 * an Android ID and the permissions the app asks for at sign-up; at the app's start the platform
 * creates the manifest's providers (WorkManager starts in one) and FCM hands the app its token. The app keeps its controllers as singletons,
 * which outlive a test in Robolectric's sandbox, so each test starts with fresh ones.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Written without a plus sign, in the same form that sign-up stores and that UserData.Number
     * is compared against.
     */
    protected static final String PHONE = "31612345678";
    /**
     * Subscription id that insertSim gives the default SIM in setUpDevice.
     */
    protected static final int SIM_SUBSCRIPTION = 1;

    /**
     * Each listed class must declare a static field named instance; otherwise setStatic throws
     * NoSuchFieldException and every test fails in setUp.
     */
    private static final Class<?>[] SINGLETONS = {
            AccountController.class, PushController.class, RegistrationController.class,
            SMSController.class, ServerController.class, StorageController.class,
            SMSReceiverService.class, NtpHandler.class, ServerHandler.class,
            StorageReader.class, StorageWriter.class};

    /**
     * The same server object in every test, emptied at the start of setUpDevice.
     */
    protected ApiServer server;
    protected Application app;

    @Before
    public void setUpDevice() throws Exception {
        server = ApiServer.shared();
        // shared() returns one object across tests, so reset must run before anything talks to the
        // server, or the previous test's state leaks in.
        server.reset();
        HttpStack.install();
        SmsInboxProvider.register();
        app = RuntimeEnvironment.getApplication();
        // Cleared before any controller is touched below, so no controller carries the previous
        // test's state into this one.
        for (Class<?> singleton : SINGLETONS) {
            setStatic(singleton, "instance", null);
        }
        // ButterKnife turns clicks off until the main looper runs again, and the looper's queue is
        // dropped after each test.
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        // The preferences live in a static of PreferencesHelper and so survive between tests;
        // commit writes synchronously, so the store is empty before the test runs.
        Field prefs = PreferencesHelper.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        ((SharedPreferences) prefs.get(null)).edit().clear().commit();

        setNetwork(true);
        insertSim(SIM_SUBSCRIPTION);
        // A fixed Android ID, so anything the app derives from it is the same in every test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f1c2a9b7d4e6f01");
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);

        // Creating InitializationProvider under the package's androidx-startup authority runs the
        // App Startup initializers, as an app launch would.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        // Task.getResult throws if the task has not completed, so the token must already be
        // available at this point.
        PushDelivery.newToken(app, FirebaseMessaging.getInstance().getToken().getResult());
    }

    /**
     * App Startup and WorkManager keep their instances in static fields, and the next test's
     * application starts them again.
     */
    @After
    public void tearDownWorkManager() throws Exception {
        setStatic(AppInitializer.class, "sInstance", null);
        setStatic(WorkManagerImpl.class, "sDelegatedInstance", null);
        setStatic(WorkManagerImpl.class, "sDefaultInstance", null);
    }

    /**
     * Sets static fields only, private ones included; a static final field would throw
     * IllegalAccessException.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Replaces the capabilities of the active network. With false, the network stays but lacks
     * both the internet and the validated capability, so it reports no internet.
     */
    protected void setNetwork(boolean internet) {
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (internet) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.getActiveNetwork(), capabilities);
    }

    /**
     * Makes a ready GSM SIM in slot 0, with Dutch country codes for both SIM and network, and one
     * active subscription with the given id.
     */
    protected void insertSim(int subscriptionId) {
        TelephonyManager telephonyManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephonyManager).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephonyManager).setSimCountryIso("nl");
        shadowOf(telephonyManager).setNetworkCountryIso("nl");
        shadowOf(telephonyManager).setNetworkOperator("20408");
        shadowOf(telephonyManager).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        SubscriptionManager subscriptionManager = (SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        shadowOf(subscriptionManager).setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder()
                .setId(subscriptionId).setSimSlotIndex(0).setCountryIso("nl").buildSubscriptionInfo());
    }

    /**
     * Network country and operator keep the values insertSim gave them; only the SIM state, the
     * SIM country and the subscription list change.
     */
    protected void removeSim() {
        TelephonyManager telephonyManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephonyManager).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        shadowOf(telephonyManager).setSimCountryIso("");
        SubscriptionManager subscriptionManager = (SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        shadowOf(subscriptionManager).setActiveSubscriptionInfos();
    }

    /** Taps the view and runs the main looper, which lets ButterKnife take the next tap. */
    protected static void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the services the app started, each until it stops itself, as the system does. */
    protected void runStartedServices() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            runService(intent);
        }
    }

    protected static void runService(Intent intent) {
        // Builds a fresh SMSReceiverService for every intent, whatever component the intent names.
        // It passes flags 0 and start id 1, and destroys the service only after it has stopped
        // itself.
        ServiceController<SMSReceiverService> service = Robolectric.buildService(SMSReceiverService.class, intent).create().startCommand(0, 1);
        waitFor("the service to stop itself", () -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    /** Runs the main looper until the condition holds; the app's work runs on background threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 20 ms for at most 15 seconds, and fails with the given description once the
        // deadline passes.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("Timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle delivers the main-thread callbacks queued by the work that made the
        // condition true.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Signs PHONE up as the OTP screen does. The OTP request itself is refused by the Play
     * Integrity check; behind it, the server issues an OTP and the app gets the session as the
     * OTP request's reply would hand it over.
     */
    protected OtpActivity signUpBehindIntegrityCheck() {
        // setup() creates, starts and resumes the activity, so it can receive the task updates of
        // the sign-up.
        OtpActivity otpActivity = Robolectric.buildActivity(OtpActivity.class).setup().get();
        signUpBehindIntegrityCheck(otpActivity, PHONE, null);
        return otpActivity;
    }

    /**
     * Returns only after the stored UserData carries the number. A null referralCode signs up
     * without a referral. The activity receives the task updates of every step.
     */
    protected void signUpBehindIntegrityCheck(OtpActivity otpActivity, String phone, String referralCode) {
        RegistrationController.getInstance().sendOTPRequestToApi(otpActivity, phone,
                new Country(31, "Netherlands", "NL"), true, OtpType.Sms, referralCode);
        ApiServer.IssuedOtp otp = server.issueOtp(phone);
        ServerController.getInstance().postProcessingAPITask(otpActivity, TaskType.API_POST_OTP_REQUEST,
                TaskStatus.COMPLETED, phone, otp.reply);
        RegistrationController.getInstance().processInsertedOTPCode(otpActivity, otp.code);
        waitFor("the registration of " + phone, () -> {
            UserData userData = AccountController.getInstance().getUserData(app);
            return userData != null && phone.equals(userData.Number);
        });
    }
}
