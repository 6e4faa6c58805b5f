/*
 * Runs phone-number registration as a shared state machine: the public sendOTPRequestToApi stores
 * the user's inputs and asks for an OTP session, and processTaskResult routes each task result to
 * a handler by task type. A completed session response starts a Play Integrity check, and the
 * token it returns is sent with the final OTP request, whose OTPSession reply is kept.
 * processInsertedOTPCode then stores the typed code and asks for the NTP time difference; if the
 * session has not expired, processUser builds the UserData and posts the candidate. A valid
 * candidate reply stores the returned Guid as the authorization token and saves the user data.
 */
package com.zenlatra.texter.controller;

import android.content.Context;

import com.zenlatra.texter.model.api.McMoneyApiErrorResponse;
import com.zenlatra.texter.model.api.OtpSessionResponse;
import com.zenlatra.texter.model.datatypes.Country;
import com.zenlatra.texter.model.datatypes.OTPSession;
import com.zenlatra.texter.model.datatypes.UserData;
import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.model.types.OtpType;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.services.PushMessageService;
import com.zenlatra.texter.tasks.IntegrityHandler;
import com.zenlatra.texter.ui.base.BaseActivity;
import com.zenlatra.texter.util.DeviceReader;
import com.zenlatra.texter.util.Logger;
import com.zenlatra.texter.util.PreferencesHelper;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityTokenResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationController extends BaseController {
    private ServerController serverController;
    private AccountController accountController;
    private UserData userData;

    private String insertedPhoneNumber = null;
    private OtpType chosenOtpType = null;
    private String oldPhoneNumber = null;
    private Country insertedCountry = null;
    private String insertedReferralCode = null;
    private boolean firstTimeRegistration = true;

    /**
     * Set only by a completed final OTP response; read by the expiry check and by
     * sendUserDataToApi, whose otpSession.getId() assumes it is non-null once processUser gets
     * past its guard.
     */
    private OTPSession otpSession = null;
    private String insertedOTPCode = null;
    /**
     * Holds the value from the last NTP reply that was not null and stays 0 until one arrives; a
     * failed NTP lookup does not reset it, so processUser then uses the earlier value.
     */
    private int NTPTimeDifferenceAtRegistration = 0;
    private IntegrityHandler integrityHandler = new IntegrityHandler();

    private static RegistrationController instance;

    /**
     * Created on first call and reused, so the inputs stored by one screen are still there when
     * later task results arrive.
     */
    public static RegistrationController getInstance() {
        if (instance == null)
            instance = new RegistrationController();
        return instance;
    }

    private AccountController getAccountController() {
        if (accountController == null)
            accountController = AccountController.getInstance();
        return accountController;
    }

    /**
     * Passes this controller as the receiver, and its result comes back as a GETTING_NTP_TIME
     * task; the boolean is whatever the server controller returns for starting the request.
     */
    private boolean getNTPTimeDifference(Context context) {
        return getServerController().getNTPSyncTime(context, this);
    }

    private ServerController getServerController() {
        if (serverController == null) {
            serverController = ServerController.getInstance();
        }
        return serverController;
    }

    /**
     * Checks whether the OTP code is expired or haven't
     *
     * @param NTPTimeDifferenceInSeconds - the timezone offset between the local
     *                                   and the NTP time
     * @return true if the OTP code has expired. False otherwise.
     */
    private boolean isOTPSessionExpired(int NTPTimeDifferenceInSeconds) {
        if (otpSession == null)
            return true;

        // Shifts the local clock by the NTP difference before comparing; with a difference of 30,
        // a local time of 12:00:30 is compared as 12:00:00, so an expiry of 12:00:10 is not yet
        // passed.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, -NTPTimeDifferenceInSeconds);

        // after() is strict, so a shifted time exactly equal to the expiry still counts as valid.
        boolean expired = calendar.getTime().after(otpSession.getExpires());
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss.SSS");
        if (expired)
            Logger.log(this.getClass().getSimpleName(), String.format("OTP code with expiry date: %s has expired", formatter.format(otpSession.getExpires())), LogType.INFO_LOG, null);

        return calendar.getTime().after(otpSession.getExpires());
    }

    private void processResultGetNTPTime(Context context, TaskType taskType, TaskStatus taskStatus, Float result) {
        boolean isOtpExpired;
        if (result != null) {
            // intValue() truncates toward zero, so a difference of 2.7 seconds becomes 2.
            NTPTimeDifferenceAtRegistration = result.intValue();
            isOtpExpired = isOTPSessionExpired(NTPTimeDifferenceAtRegistration);
        } else {
            Logger.log(this.getClass().getSimpleName(), "Failed getting NTP time", LogType.WARNING_LOG, null);
            // Without an NTP reply the check falls back to the device clock unchanged.
            isOtpExpired = isOTPSessionExpired(0);
        }

        if (context instanceof BaseActivity)
            ((BaseActivity) (context)).updateActivity(taskType, taskStatus, isOtpExpired);

        // Posting the user needs both a live session and a typed code, so an NTP reply that comes
        // without a pending code only updates the activity.
        if (!isOtpExpired && insertedOTPCode != null)
            processUser(context);
    }

    private void processResultPostCandidate(Context context, TaskType taskType, TaskStatus taskStatus, String jsonCandidateResult) {

        // Any non-COMPLETED status is passed to the activity as it is and logged as a failed
        // registration.
        if (taskStatus == TaskStatus.COMPLETED) {
            boolean isValid = false;
            if (jsonCandidateResult != null) {
                try {
                    // A JSON error leaves isValid false, so a malformed reply is reported as
                    // FAILED_INVALID_DATA rather than as a parse failure.
                    isValid = new JSONObject(jsonCandidateResult).getBoolean("Valid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (isValid) {
                    String accountGUID = null;
                    try {
                        // The account Guid sits under Data.Guid in the same reply; if it cannot be
                        // read, the token is set to null.
                        accountGUID = new JSONObject(jsonCandidateResult).getJSONObject("Data").getString("Guid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    userData.AuthorizationToken = accountGUID;
                    // Saves the same UserData instance that processUser filled, now carrying the
                    // new token.
                    getAccountController().setNewUserData(context, userData);

                    // all is well, clear candidate
                    insertedPhoneNumber = null;

                    // return result
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).updateActivity(taskType, TaskStatus.COMPLETED, null);

                } else {
                    Logger.log(this.getClass().getSimpleName(), "OTP code is invalid", LogType.INFO_LOG, null);

                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).updateActivity(taskType, TaskStatus.FAILED_INVALID_DATA, null);
                }

            } else {
                // A COMPLETED status that carries no body is reported as a plain FAILED.
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).updateActivity(taskType, TaskStatus.FAILED, null);
            }

        } else {
            Logger.log(this.getClass().getSimpleName(), "Failed registering", LogType.ERROR_LOG, null);

            if (context instanceof BaseActivity)
                ((BaseActivity) (context)).updateActivity(taskType, taskStatus, null);
        }
    }

    private void processResultPostOTPRequest(Context context, TaskType taskType, TaskStatus taskStatus, Object result) {
        FirebaseCrashlytics.getInstance().log("OTP_FLOW: Step 6 - Final OTP request response with status: " + taskStatus);
        
        switch (taskStatus) {
            case COMPLETED:
                // A non-null result of another type ends here without telling the activity, while
                // a null result clears the stored session and still reports COMPLETED.
                if ((result != null) && !(result instanceof OTPSession))
                    return;

                otpSession = (OTPSession) result;
                if (otpSession != null) {
                    Logger.log(this.getClass().getSimpleName(), "Saving OTP session with id and expire date", LogType.INFO_LOG, null);
                    FirebaseCrashlytics.getInstance().log("OTP_FLOW: SUCCESS - OTP sent successfully, session ID: " + otpSession.getId());
                }

                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).updateActivity(taskType, taskStatus, null);
                break;

            case FAILED_BY_ERROR:
                FirebaseCrashlytics.getInstance().log("OTP_FLOW: ERROR - Final OTP request FAILED_BY_ERROR");
                if (result instanceof McMoneyApiErrorResponse) {
                    McMoneyApiErrorResponse errorResponse = (McMoneyApiErrorResponse) result;
                    FirebaseCrashlytics.getInstance().log("OTP_FLOW: ERROR - Error code: " + errorResponse.ErrorCode + ", Message: " + errorResponse.Message);
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).updateActivity(taskType, taskStatus, result);
                } else {
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).updateActivity(taskType, taskStatus, null);
                }
                break;

            case FAILED:
                FirebaseCrashlytics.getInstance().log("OTP_FLOW: ERROR - Final OTP request FAILED");
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).updateActivity(taskType, taskStatus, null);
                break;

            case FAILED_API_OFFLINE:
                FirebaseCrashlytics.getInstance().log("OTP_FLOW: ERROR - Final OTP request FAILED_API_OFFLINE");
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).updateActivity(taskType, taskStatus, null);
                break;

            case FAILED_NO_CONNECTION:
                FirebaseCrashlytics.getInstance().log("OTP_FLOW: ERROR - Final OTP request FAILED_NO_CONNECTION");
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).updateActivity(taskType, taskStatus, null);
                break;

            case FAILED_SENDING:
                FirebaseCrashlytics.getInstance().log("OTP_FLOW: ERROR - Final OTP request FAILED_SENDING");
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).updateActivity(taskType, taskStatus, null);
                break;

            // Statuses not listed above are ignored, so the activity gets no update for them.
            default:
                break;
        }
    }

    private void processResultPostOtpSessionRequest(Context context, TaskType taskType, TaskStatus taskStatus, Object result) {
        FirebaseCrashlytics.getInstance().log("OTP_FLOW: Step 2 - OTP session response received with status: " + taskStatus);
        
        switch (taskStatus) {
            case COMPLETED:
                // A completed reply of any other type, or one with no body, stops the flow
                // silently.
                if (result instanceof OtpSessionResponse) {
                    OtpSessionResponse otpSession = (OtpSessionResponse) result;
                    if (otpSession != null) {
                        FirebaseCrashlytics.getInstance().log("OTP_FLOW: Step 3 - OTP session ID received: " + otpSession.Id);
                        FirebaseCrashlytics.getInstance().log("OTP_FLOW: Step 4 - Starting Google Play Integrity check");
                        
                        // The session Id is handed to the integrity check, tying the token to this
                        // OTP session; the listeners below run later, when the check finishes.
                        Task<IntegrityTokenResponse> integrityTokenResponse = integrityHandler.getIntegrityTokenResponse(context, otpSession.Id);
                        // A failed task fires both this complete listener and the failure listener
                        // below, so only the failure listener tells the activity of a failure; this
                        // one tells it of a canceled task, which fires no failure listener.
                        integrityTokenResponse.addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                FirebaseCrashlytics.getInstance().log("OTP_FLOW: Step 5 - Integrity token obtained, sending final OTP request");
                                // Uses the OTP type and old number stored by the public
                                // sendOTPRequestToApi, since only the token comes from this
                                // callback.
                                sendOTPRequestToApi(context, chosenOtpType, oldPhoneNumber, task.getResult().token());
                            } else {
                                FirebaseCrashlytics.getInstance().log("OTP_FLOW: ERROR - Integrity check failed in onCompleteListener");
                                if (task.getException() != null) {
                                    FirebaseCrashlytics.getInstance().recordException(task.getException());
                                }
                                if (task.isCanceled())
                                    ((BaseActivity) (context)).updateActivity(taskType, TaskStatus.FAILED, task.getException());
                            }
                        });
                        integrityTokenResponse.addOnFailureListener(e -> {
                            FirebaseCrashlytics.getInstance().log("OTP_FLOW: ERROR - Integrity check failed in onFailureListener: " + e.getMessage());
                            FirebaseCrashlytics.getInstance().recordException(e);
                            ((BaseActivity) (context)).updateActivity(taskType, TaskStatus.FAILED, e);
                        });
                    }
                }
                break;
            case FAILED_BY_ERROR:
                FirebaseCrashlytics.getInstance().log("OTP_FLOW: ERROR - OTP session request FAILED_BY_ERROR");
                // Only an API error body is forwarded, so the activity can show its code and
                // message; any other failure payload is replaced with null.
                if (result instanceof McMoneyApiErrorResponse) {
                    McMoneyApiErrorResponse errorResponse = (McMoneyApiErrorResponse) result;
                    FirebaseCrashlytics.getInstance().log("OTP_FLOW: ERROR - Error code: " + errorResponse.ErrorCode + ", Message: " + errorResponse.Message);
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).updateActivity(taskType, taskStatus, result);
                } else {
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).updateActivity(taskType, taskStatus, null);
                }
                break;

            case FAILED:
                FirebaseCrashlytics.getInstance().log("OTP_FLOW: ERROR - OTP session request FAILED");
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).updateActivity(taskType, taskStatus, null);
                break;
            case FAILED_API_OFFLINE:
                FirebaseCrashlytics.getInstance().log("OTP_FLOW: ERROR - OTP session request FAILED_API_OFFLINE");
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).updateActivity(taskType, taskStatus, null);
                break;
            case FAILED_NO_CONNECTION:
                FirebaseCrashlytics.getInstance().log("OTP_FLOW: ERROR - OTP session request FAILED_NO_CONNECTION");
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).updateActivity(taskType, taskStatus, null);
                break;
            case FAILED_SENDING:
                FirebaseCrashlytics.getInstance().log("OTP_FLOW: ERROR - OTP session request FAILED_SENDING");
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).updateActivity(taskType, taskStatus, null);
                break;
        }
    }

    /**
     * Passes the referral result straight through; a null result means no error body was returned.
     */
    private void processResultPostVerifyReferral(Context context, TaskType taskType, TaskStatus taskStatus, McMoneyApiErrorResponse result) {
        if (context instanceof BaseActivity)
            ((BaseActivity) (context)).updateActivity(taskType, taskStatus, result);
    }

    private void processUser(Context context) {
        // Both values come from the public sendOTPRequestToApi, and insertedPhoneNumber is cleared
        // after a valid candidate, so a repeated call after success does nothing.
        if ((insertedPhoneNumber == null) || (insertedCountry == null))
            return;

        Logger.log(this.getClass().getSimpleName(), "Getting user data", LogType.INFO_LOG, null);

        // With stored data, a copy is updated from the device so the saved instance is not changed
        // before the server accepts the candidate.
        UserData existingUserData = getAccountController().getUserData(context);
        if (existingUserData == null) {
            userData = DeviceReader.readUserData(context);
        } else {
            userData = new UserData(getAccountController().getUserData(context));
            userData = DeviceReader.updateUserDataWithDeviceData(context, userData);
            // These three preference flags are reset only on the path where user data already
            // exists.
            PreferencesHelper.saveBoolean("pref_check_app_as_testnode", true);
            PreferencesHelper.saveBoolean("sim_card_missing", false);
            PreferencesHelper.saveBoolean("sim_card_change", false);
        }

        String oldNumber = null;
        // Example: a stored number A and an inserted number B send A as the old number, while
        // inserting A again sends none; first-time registrations never send one.
        if (!firstTimeRegistration) {
            // Re-registration: keep the previous number only if it differs from the inserted one
            oldNumber = userData.Number;
            if ((oldNumber != null) && (oldNumber.equals(insertedPhoneNumber)))
                oldNumber = null;
        }

        userData.Number = insertedPhoneNumber;
        userData.CountryCode = insertedCountry.getIsoCode();
        userData.CountryName = insertedCountry.getCountryName();
        userData.PushToken = PushMessageService.getFirebaseToken(context);

        // Uses the time difference stored by the latest successful NTP reply, or 0 if there was
        // none.
        userData.setVerifiedData(NTPTimeDifferenceAtRegistration);

        // A false return means the request was not started, and that is reported as a missing
        // connection for the candidate task.
        if (!sendUserDataToApi(context, userData, oldNumber, userData.AuthorizationToken)) {
            ((BaseActivity) (context)).updateActivity(TaskType.API_POST_CANDIDATE, TaskStatus.FAILED_NO_CONNECTION, null);
        }
    }

    private boolean sendOtpSessionRequest(Context context) {
        FirebaseCrashlytics.getInstance().log("OTP_FLOW: Step 1 - Starting OTP session request");
        return getServerController().postOtpSessionRequest(context);
    }

    private boolean sendUserDataToApi(Context context, UserData userData, String oldNumber, String accountGUID) {
        // Sends the session Id, the typed code and the referral code kept from earlier steps with
        // the built user data.
        return getServerController().postUserDataAPI(context, userData, otpSession.getId(), insertedOTPCode, oldNumber, accountGUID, insertedReferralCode);
    }

    private boolean sendOTPRequestToApi(Context context, OtpType chosenOtpType, String oldPhoneNumber, String integrityToken) {
        // Returns false without a request when no number has been entered or after a successful
        // registration has cleared it.
        if (insertedPhoneNumber == null)
            return false;

        return getServerController().postOTPRequestApi(context, insertedPhoneNumber, chosenOtpType, oldPhoneNumber, integrityToken);
    }

    /**
     * Stores the code first, because the NTP callback reads it to decide whether to post the user;
     * the returned value reports only whether the time request started.
     */
    public boolean processInsertedOTPCode(Context context, String insertedOTPCode) {
        this.insertedOTPCode = insertedOTPCode;
        return this.getNTPTimeDifference(context);
    }

    @Override
    public void processTaskResult(Context context, TaskType taskType, TaskStatus taskStatus, Object result) {
        // Each case checks the result type before casting; a result of an unexpected type is
        // dropped, while null is still passed on.
        switch (taskType) {
            case API_POST_OTP_REQUEST:
                processResultPostOTPRequest(context, taskType, taskStatus, result);
                break;

            case API_POST_OTP_REQUEST_SESSION:
                processResultPostOtpSessionRequest(context, taskType, taskStatus, result);
                break;

            case GETTING_NTP_TIME:
                if ((result == null) || (result instanceof Float))
                    processResultGetNTPTime(context, taskType, taskStatus, (Float) result);
                break;

            case API_POST_CANDIDATE:
                if ((result == null) || (result instanceof String))
                    processResultPostCandidate(context, taskType, taskStatus, (String) result);
                break;

            case API_POST_VERIFY_REFERRAL:
                if ((result == null) || (result instanceof McMoneyApiErrorResponse))
                    processResultPostVerifyReferral(context, taskType, taskStatus, (McMoneyApiErrorResponse) result);
                break;

            default:
                break;
        }
    }

    /**
     * Resets oldPhoneNumber before each attempt so a value from an earlier attempt cannot be
     * carried over.
     */
    public boolean sendOTPRequestToApi(Context context, String insertedPhoneNumber, Country insertedCountry, boolean firstTimeRegistration, OtpType chosenOtpType, String insertedReferralCode) {
        this.insertedPhoneNumber = insertedPhoneNumber;
        this.insertedCountry = insertedCountry;
        this.chosenOtpType = chosenOtpType;
        this.insertedReferralCode = insertedReferralCode;
        this.oldPhoneNumber = null;
        this.firstTimeRegistration = firstTimeRegistration;

        UserData userData = getAccountController().getUserData(context);
        // Keeps the stored number as the old one only when it differs from the new one; it is sent
        // later with the integrity token.
        if (userData != null)
            oldPhoneNumber = !this.insertedPhoneNumber.equals(userData.Number) ? userData.Number : null;

        // This only starts the first step; the OTP itself is requested after the session reply and
        // the integrity token arrive.
        return sendOtpSessionRequest(context);

    }

    /**
     * Needs none of the stored registration state; its result comes back as an
     * API_POST_VERIFY_REFERRAL task.
     */
    public boolean verifyReferralCode(Context context, String phoneNumber, String referralCode) {
        return getServerController().postVerifyReferral(context, phoneNumber, referralCode);
    }
}
