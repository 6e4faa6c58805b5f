/*
 * Connects the app's controllers to its REST API. Public request methods check connectivity, build
 * a URL and JSON body, and hand the call to the ServerHandler singleton tagged with a TaskType.
 * Most of them return only whether the network was up, or whether the request could be built.
 * Finished tasks come back through postProcessingAPITask, which switches on the TaskType to a
 * private processResult method; that method parses the reply and passes a model object and a
 * TaskStatus to the account, registration, SMS or push controller. The OTP session request is the
 * only call that skips ServerHandler: it uses Retrofit with its own callback. NTP sync runs
 * through NtpHandler, and its result goes straight back to the requesting controller.
 */
package com.zenlatra.texter.controller;

import android.content.Context;
import android.widget.Toast;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.zenlatra.texter.model.api.McMoneyApiErrorResponse;
import com.zenlatra.texter.model.api.OtpSessionRequest;
import com.zenlatra.texter.model.api.OtpSessionResponse;
import com.zenlatra.texter.model.datatypes.CountryCompensation;
import com.zenlatra.texter.model.datatypes.LogData;
import com.zenlatra.texter.model.datatypes.OTPSession;
import com.zenlatra.texter.model.datatypes.PaymentRequest;
import com.zenlatra.texter.model.datatypes.PushResponse;
import com.zenlatra.texter.model.datatypes.RequestedOTP;
import com.zenlatra.texter.model.datatypes.SMSData;
import com.zenlatra.texter.model.datatypes.SmsInfo;
import com.zenlatra.texter.model.datatypes.UserData;
import com.zenlatra.texter.model.datatypes.UserReferrals;
import com.zenlatra.texter.model.datatypes.UserServerDetails;
import com.zenlatra.texter.model.types.HttpMethod;
import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.model.types.McMoneyApiErrorCodes;
import com.zenlatra.texter.model.types.OtpType;
import com.zenlatra.texter.model.types.PaymentStatus;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.services.NonceClient;
import com.zenlatra.texter.tasks.NtpHandler;
import com.zenlatra.texter.tasks.ServerHandler;
import com.zenlatra.texter.util.Constant;
import com.zenlatra.texter.util.DeviceReader;
import com.zenlatra.texter.util.IntentUtil;
import com.zenlatra.texter.util.Logger;
import com.zenlatra.texter.util.PreferencesHelper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The class keeps no request state of its own; its fields only cache other singletons. Every
 * request therefore relies on AccountController for the phone number and authorization token.
 * Results are routed by TaskType alone, not by which caller started the task.
 */
@SuppressWarnings("DuplicatedCode")
public class ServerController {

	/**
	 * Schedules a one-time job with NetworkController that runs once a network connection is available
	 */
	private void createConnectivitySchedule(Context context) {
		// Any failure while building or enqueuing the work is logged and swallowed, so callers
		// never see an exception and get no signal that scheduling failed. One such failure is
		// WorkManager.getInstance throwing because WorkManager was never initialised.
		try {
			Logger.log(getClass().getSimpleName(), "Start job schedule for connectivity changes", LogType.INFO_LOG, null);

			// The CONNECTED constraint holds the request until any network is up; it does not
			// require an unmetered connection.
			Constraints myConstraints = new Constraints.Builder()
					.setRequiredNetworkType(NetworkType.CONNECTED)
					.build();

			OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(NetworkController.class)
					.setConstraints(myConstraints).build();

			WorkManager workManager = WorkManager.getInstance(context);
			// Under ExistingWorkPolicy.KEEP, a call made while a "network_connection" job is still
			// pending is ignored, so repeated offline sends queue at most one NetworkController
			// run. Once that job has finished, the next call enqueues a fresh one.
			workManager.enqueueUniqueWork("network_connection", ExistingWorkPolicy.KEEP, myWorkRequest);
		} catch (Exception e) {
			Logger.log(getClass().getSimpleName(), "Failed to start job schedule for connectivity changes", LogType.ERROR_LOG, e);
		}
	}

	/**
	 * Looks up the AccountController singleton on first use and reuses the cached reference
	 * afterwards. The other controller and handler getters below follow the same pattern.
	 */
	private AccountController getAccountController() {

		if (accountController == null) {
			accountController = AccountController.getInstance();
		}

		return accountController;
	}

	/**
	 * Cached collaborator references stay null until their getter first runs, so code in this
	 * class must read them through the getters and never through the fields directly.
	 */
	private AccountController accountController;
	private RegistrationController registrationController;
	private SMSController smsController;
	private PushController pushController;

	private static ServerController instance;

	private NtpHandler ntpHandler;
	private ServerHandler serverHandler;

	/**
	 * Creates the instance on the first call and returns that same object on every later call. The
	 * implicit constructor does no work, so all cached fields start as null.
	 */
	public static ServerController getInstance() {
		if (instance == null) {
			instance = new ServerController();
		}
		return instance;
	}

	/**
	 * Tries to parse the API error response into a class
	 */
	private McMoneyApiErrorResponse getMcMoneyApiErrorResponse(String errorResponse) {
		// Gson returns null for a null or empty input and throws on malformed JSON. Both cases end
		// in the fallback below, so callers can read Message and ErrorCode without checking the
		// returned object for null.
		try {
			Gson gson = new Gson();
			McMoneyApiErrorResponse mcMoneyErrorResponse = gson.fromJson(errorResponse, McMoneyApiErrorResponse.class);

			if (mcMoneyErrorResponse != null) {
				return mcMoneyErrorResponse;
			}
		} catch (Exception e) {
			// Log the actual error body for API-level error handling
			FirebaseCrashlytics.getInstance().log("OTP_FLOW: ERROR - Failed to deserialize error response: " + errorResponse);
			// The raw body is logged as a breadcrumb before the exception is recorded, so the
			// crash report shows the text that could not be parsed.
			FirebaseCrashlytics.getInstance().recordException(e);
			Logger.log(getClass().getSimpleName(), "Failed to parse API error response", LogType.ERROR_LOG, e);
		}

		// Returned whenever parsing threw or produced null. This method therefore never returns
		// null, and every caller below dereferences its fields directly.
		return new McMoneyApiErrorResponse(false, "Unknown error occurred", null, -1);
	}

	private NtpHandler getNtpHandler() {

		if (ntpHandler == null) {
			ntpHandler = NtpHandler.getInstance();
		}

		return ntpHandler;
	}


	private PushController getPushController() {

		if (pushController == null) {
			pushController = PushController.getInstance();
		}

		return pushController;
	}

	private RegistrationController getRegistrationController() {

		if (registrationController == null) {
			registrationController = RegistrationController.getInstance();
		}

		return registrationController;
	}

	private ServerHandler getServerHandler() {

		if (serverHandler == null) {
			serverHandler = ServerHandler.getInstance();
		}

		return serverHandler;
	}

	private SMSController getSmsController() {

		if (smsController == null) {
			smsController = SMSController.getInstance();
		}

		return smsController;
	}

	/* Result processing methods for get tasks */

	private void processResultGETCandidateDetails(Context context, TaskType taskType, TaskStatus status, String returnValue) {
		// Only COMPLETED reads the body, turning the JSON object into UserServerDetails. Every
		// listed failure passes null, so AccountController must use the status, not the payload,
		// to tell outcomes apart. A status with no case here, such as
		// FAILED_REQUEST_LIMIT_REACHED, matches nothing, and AccountController is not called at
		// all.
		try {
			switch (status) {

				case COMPLETED:
					// A null body, or one that is not a JSON object, throws here and lands in the
					// catch.
					JSONObject json = new JSONObject(returnValue);
					UserServerDetails details = new UserServerDetails(json);
					Logger.log(getClass().getSimpleName(), "Candidate details received", LogType.INFO_LOG, null);

					getAccountController().processTaskResult(context, taskType, status, details);
					break;
				case FAILED_BY_ERROR:
					Logger.log(getClass().getSimpleName(), "Candidate not received", LogType.WARNING_LOG, null);
					getAccountController().processTaskResult(context, taskType, status, null);
					break;
				case FAILED_NO_CONNECTION:
				case FAILED_API_OFFLINE:
				case FAILED_SENDING:
				case FAILED:
				case FAILED_NOT_AUTHORIZED:
					getAccountController().processTaskResult(context, taskType, status, null);
					break;
			}

		} catch (Exception e) {
			Logger.log(getClass().getSimpleName(), "Error getting response value for candidate details", LogType.ERROR_LOG, e);
			// A parse failure reaches the controller with the status unchanged and a null payload.
			// AccountController can therefore receive COMPLETED together with null and must handle
			// that pair. The other GET handlers below use the same catch rule, except the SMS info
			// handler.
			getAccountController().processTaskResult(context, taskType, status, null);
		}
	}

	private void processResultGETCountryCompensation(Context context, TaskType taskType, TaskStatus status, String returnValue) {
		// Same shape as the candidate handler. COMPLETED builds a CountryCompensation from a JSON
		// object, and every listed failure, including FAILED_BY_ERROR, forwards null after at most
		// a warning.
		try {
			switch (status) {
				case COMPLETED:
					JSONObject object = new JSONObject(returnValue);
					CountryCompensation countryCompensation = new CountryCompensation(object, true);
					Logger.log(getClass().getSimpleName(), "Compensations received", LogType.INFO_LOG, null);

					getAccountController().processTaskResult(context, taskType, status, countryCompensation);
					break;

				case FAILED_BY_ERROR:
					Logger.log(getClass().getSimpleName(), "Compensations not received", LogType.WARNING_LOG, null);
					getAccountController().processTaskResult(context, taskType, status, null);
					break;

				case FAILED:
				case FAILED_API_OFFLINE:
				case FAILED_NO_CONNECTION:
				case FAILED_SENDING:
				case FAILED_NOT_AUTHORIZED:
					getAccountController().processTaskResult(context, taskType, status, null);
					break;

			}

		} catch (Exception e) {
			Logger.log(getClass().getSimpleName(), "Error getting response value for country compensations", LogType.ERROR_LOG, e);
			// As above: a parse error reports the original status with a null payload.
			getAccountController().processTaskResult(context, taskType, status, null);
		}
	}

	private void processResultGETPaymentRequests(Context context, TaskType taskType, TaskStatus status, String returnValue) {
		try {
			switch (status) {
				case COMPLETED:
					// The COMPLETED body must be a JSON array. An empty array yields an empty,
					// non-null list. A single element that is not an object, or fails
					// PaymentRequest's constructor, aborts the whole list, and the catch reports
					// null instead.
					JSONArray array = new JSONArray(returnValue);
					Logger.log(getClass().getSimpleName(), "Payment requests received", LogType.INFO_LOG, null);
					List<PaymentRequest> paymentRequests = new ArrayList<>();

					// Elements are converted in array order, so the list keeps the server's
					// ordering.
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);

						PaymentRequest paymentRequest = new PaymentRequest(json, true);
						paymentRequests.add(paymentRequest);
					}

					getAccountController().processTaskResult(context, taskType, status, paymentRequests);
					break;
				case FAILED_BY_ERROR:
					Logger.log(getClass().getSimpleName(), "Payment requests not received", LogType.WARNING_LOG, null);
					getAccountController().processTaskResult(context, taskType, status, null);
					break;
				case FAILED_NO_CONNECTION:
				case FAILED_API_OFFLINE:
				case FAILED_SENDING:
				case FAILED:
				case FAILED_NOT_AUTHORIZED:
					getAccountController().processTaskResult(context, taskType, status, null);
					break;
			}

		} catch (Exception e) {
			Logger.log(getClass().getSimpleName(), "Error getting response value for payment requests", LogType.ERROR_LOG, e);
			getAccountController().processTaskResult(context, taskType, status, null);
		}
	}

	@SuppressWarnings("unused")
	private void processResultGETPlayStoreUptime(Context context, TaskType taskType, TaskStatus status, String returnValue) {
		try {
			// Reports a Boolean instead of a model, and success is judged from the status alone
			// because returnValue is never read. COMPLETED maps to true; FAILED_BY_ERROR and
			// FAILED_NOT_AUTHORIZED map to false. Offline and no-connection outcomes are only
			// logged. FAILED and FAILED_SENDING match no case. In all of these AccountController
			// hears nothing.
			switch (status) {
				case COMPLETED:
					Logger.log(getClass().getSimpleName(), "App is still uptime in the Play Store", LogType.WARNING_LOG, null);
					getAccountController().processTaskResult(context, taskType, status, true);
					break;
				case FAILED_BY_ERROR:
					Logger.log(getClass().getSimpleName(), "App is not uptime in the Play Store", LogType.WARNING_LOG, null);
					getAccountController().processTaskResult(context, taskType, status, false);
					break;
				case FAILED_API_OFFLINE:
				case FAILED_NO_CONNECTION:
					Logger.log(getClass().getSimpleName(), "Could not get Play Store uptime", LogType.WARNING_LOG, null);
					break;
				case FAILED_NOT_AUTHORIZED:
					Logger.log(getClass().getSimpleName(), "App is not uptime in the Play Store", LogType.WARNING_LOG, null);
					getAccountController().processTaskResult(context, taskType, status, false);
					break;
			}

		} catch (Exception e) {
			// Unlike most handlers here, this catch does not notify the controller, so an
			// exception leaves the uptime check without any callback.
			Logger.log(getClass().getSimpleName(), "Error getting response value for TLS version", LogType.ERROR_LOG, e);
		}
	}

	private void processResultGETReferrals(Context context, TaskType taskType, TaskStatus status, String returnValue) {
		try {
			switch (status) {
				case COMPLETED:
					JSONObject json = new JSONObject(returnValue);
					Logger.log(getClass().getSimpleName(), "Referrals received", LogType.INFO_LOG, null);
					UserReferrals userReferrals = new UserReferrals(json, true);

					getAccountController().processTaskResult(context, taskType, status, userReferrals);
					break;
				case FAILED_BY_ERROR:
					Logger.log(getClass().getSimpleName(), "Referrals not received", LogType.WARNING_LOG, null);
					getAccountController().processTaskResult(context, taskType, status, null);
					break;
				case FAILED_NO_CONNECTION:
				case FAILED_API_OFFLINE:
				case FAILED_SENDING:
				case FAILED:
				case FAILED_NOT_AUTHORIZED:
					getAccountController().processTaskResult(context, taskType, status, null);
					break;
			}

		} catch (Exception e) {
			Logger.log(getClass().getSimpleName(), "Error getting response value for referrals", LogType.ERROR_LOG, e);
			getAccountController().processTaskResult(context, taskType, status, null);
		}
	}

	private void processResultGETSmsInfo(Context context, TaskType taskType, TaskStatus status, String returnValue) {
		try {
			switch (status) {
				case COMPLETED:
					JSONArray array = new JSONArray(returnValue);
					Logger.log(getClass().getSimpleName(), "Sms data received", LogType.INFO_LOG, null);
					List<SmsInfo> smsInfos = new ArrayList<>();

					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);

						SmsInfo smsInfo = new SmsInfo(json, true);
						smsInfos.add(smsInfo);
					}

					getSmsController().processTaskResult(context, taskType, status, smsInfos);
					break;
				case FAILED_BY_ERROR:
					Logger.log(getClass().getSimpleName(), "Sms data not received", LogType.WARNING_LOG, null);
					getSmsController().processTaskResult(context, taskType, status, null);
					break;
				case FAILED_NO_CONNECTION:
				case FAILED_API_OFFLINE:
				case FAILED_SENDING:
				case FAILED:
				case FAILED_NOT_AUTHORIZED:
					getSmsController().processTaskResult(context, taskType, status, null);
					break;
			}

		} catch (Exception e) {
			Logger.log(getClass().getSimpleName(), "Error getting response value for payment requests", LogType.ERROR_LOG, e);
			getSmsController().processTaskResult(context, taskType, TaskStatus.FAILED, null);
		}
	}

	private void processResultGETTlsVersion(Context context, TaskType taskType, TaskStatus status, String returnValue) {
		try {
			// The result is only shown and logged: nothing goes to any controller, so this task
			// gives user feedback and changes no app state.
			switch (status) {
				case COMPLETED:
					JSONObject json = new JSONObject(returnValue);

					// getString throws when tls_version is absent, which skips the Toast and ends
					// in the catch with an error log only.
					String version = json.getString("tls_version");
					// Toast.makeText needs a thread with a Looper, normally the main thread. On
					// any other thread it throws, and the catch only logs the error.
					Toast.makeText(context, String.format("Client connection: %s", version), Toast.LENGTH_LONG).show();
					Logger.log(getClass().getSimpleName(), String.format("Client connection: %s", version), LogType.INFO_LOG, null);
					break;
				case FAILED_BY_ERROR:
					Logger.log(getClass().getSimpleName(), "Could not get client TLS version", LogType.WARNING_LOG, null);
					break;
				case FAILED_NO_CONNECTION:
				case FAILED_API_OFFLINE:
				case FAILED_SENDING:
				case FAILED:
				case FAILED_NOT_AUTHORIZED:
					Logger.log(getClass().getSimpleName(), "Could not get client TLS version", LogType.WARNING_LOG, null);
					break;
			}

		} catch (Exception e) {
			Logger.log(getClass().getSimpleName(), "Error getting response value for TLS version", LogType.ERROR_LOG, e);
		}
	}


	/* Result processing for patch tasks */

	private void processResultPATCHcancelPayment(Context context, TaskType taskType, TaskStatus status, String returnValue) {
		try {
			switch (status) {
				// The server's reply to the PATCH is parsed into a PaymentRequest, and that
				// returned object goes to AccountController. The object that was sent is not
				// available here, because dispatch passes no objectSent for API_PATCH_PAYMENT.
				case COMPLETED:
					Logger.log(getClass().getSimpleName(), "Sending cancel PaymentRequest to API successful", LogType.INFO_LOG, null);

					JSONObject json = new JSONObject(returnValue);
					PaymentRequest paymentRequest = new PaymentRequest(json, true);

					getAccountController().processTaskResult(context, taskType, status, paymentRequest);
					break;
				case FAILED_BY_ERROR:
					Logger.log(getClass().getSimpleName(), "cancel Payment request failed", LogType.WARNING_LOG, null);
					getAccountController().processTaskResult(context, taskType, status, null);
					break;
				case FAILED_NO_CONNECTION:
				case FAILED_API_OFFLINE:
				case FAILED_SENDING:
				case FAILED:
				case FAILED_NOT_AUTHORIZED:
					getAccountController().processTaskResult(context, taskType, status, null);
					break;
			}

		} catch (Exception e) {
			Logger.log(getClass().getSimpleName(), "Error getting response value for cancel payment request", LogType.ERROR_LOG, e);
			// As in the GET handlers, a parse failure keeps the incoming status and sends null.
			getAccountController().processTaskResult(context, taskType, status, null);
		}
	}

	/* Result processing methods for post tasks */

	private void processResultPOSTCandidate(Context context, TaskType taskType, TaskStatus status, String returnValue) {
		try {
			switch (status) {
				// COMPLETED forwards the raw response string untouched; parsing it is left to
				// RegistrationController.
				case COMPLETED:
					Logger.log(getClass().getSimpleName(), "Sending UserData to API successful", LogType.INFO_LOG, null);
					getRegistrationController().processTaskResult(context, taskType, status, returnValue);
					break;
				case FAILED_BY_ERROR:
					// The error body decides whether the generic status is narrowed. For example,
					// a body whose ErrorCode maps to RequestLimitReached makes
					// RegistrationController receive FAILED_REQUEST_LIMIT_REACHED. Any other code,
					// or no code at all, keeps FAILED_BY_ERROR.
					McMoneyApiErrorResponse mcMoneyApiErrorResponse = getMcMoneyApiErrorResponse(returnValue);
					Logger.log(getClass().getSimpleName(), String.format("Sending failed. Reason: %s", mcMoneyApiErrorResponse.Message), LogType.WARNING_LOG, null);

					Integer errorCode = mcMoneyApiErrorResponse.ErrorCode;
					if (errorCode != null) {
						McMoneyApiErrorCodes mapedErrorCode = McMoneyApiErrorCodes.getMcMoneyApiErrorCodes(errorCode);
						if (mapedErrorCode == McMoneyApiErrorCodes.RequestLimitReached) {
							getRegistrationController().processTaskResult(context, taskType, TaskStatus.FAILED_REQUEST_LIMIT_REACHED, null);
							// This break leaves the switch, not just the if, so the generic report
							// below is skipped and the controller is called exactly once.
							break;
						}
					}

					getRegistrationController().processTaskResult(context, taskType, status, null);
					break;
				case FAILED_NO_CONNECTION:
				case FAILED_API_OFFLINE:
				case FAILED_SENDING:
				case FAILED:
				case FAILED_NOT_AUTHORIZED:
					getRegistrationController().processTaskResult(context, taskType, status, null);
					break;
			}

		} catch (Exception e) {
			Logger.log(getClass().getSimpleName(), "Error getting response values of send candidate details", LogType.ERROR_LOG, e);
			// The catch reports the incoming status with null and never the narrowed request-limit
			// status.
			getRegistrationController().processTaskResult(context, taskType, status, null);
		}
	}

	private void processResultPOSTPaymentRequest(Context context, TaskType taskType, TaskStatus status, PaymentRequest dataToSent, String returnValue) {

		// Every branch, the catch included, hands back the PaymentRequest that was sent, so
		// AccountController can match the outcome to its request. The response body is read only
		// on FAILED_BY_ERROR, to look for an error code.
		try {
			switch (status) {
				case COMPLETED:
					Logger.log(getClass().getSimpleName(), "Sending PaymentRequest to API successful", LogType.INFO_LOG, null);
					// Resets PREF_CASHOUT_NOTIFICATION_ALREADY_SHOWN to false on every successful
					// submit. This runs before AccountController is notified, so its callback
					// already sees false.
					PreferencesHelper.saveBoolean("PREF_CASHOUT_NOTIFICATION_ALREADY_SHOWN", false);
					getAccountController().processTaskResult(context, taskType, status, dataToSent);
					break;
				case FAILED_BY_ERROR:
					McMoneyApiErrorResponse mcMoneyApiErrorResponse = getMcMoneyApiErrorResponse(returnValue);
					String message = String.format("Sending failed. Reason: %s", mcMoneyApiErrorResponse.Message);

					// The status parameter is reassigned locally. Both checks look up the same
					// ErrorCode and each lookup returns a single value, so at most one rewrite
					// applies. NotEnoughEarnings becomes FAILED_NOT_ENOUGH_EARNINGS,
					// RequestLimitReached becomes FAILED_REQUEST_LIMIT_REACHED, and any other code
					// keeps FAILED_BY_ERROR.
					Integer errorCode = mcMoneyApiErrorResponse.ErrorCode;
					if (errorCode != null) {
						McMoneyApiErrorCodes mapedErrorCode = McMoneyApiErrorCodes.getMcMoneyApiErrorCodes(errorCode);
						if (mapedErrorCode == McMoneyApiErrorCodes.NotEnoughEarnings)
							status = TaskStatus.FAILED_NOT_ENOUGH_EARNINGS;
					}

					errorCode = mcMoneyApiErrorResponse.ErrorCode;
					if (errorCode != null) {
						McMoneyApiErrorCodes mapedErrorCode = McMoneyApiErrorCodes.getMcMoneyApiErrorCodes(errorCode);
						if (mapedErrorCode == McMoneyApiErrorCodes.RequestLimitReached)
							status = TaskStatus.FAILED_REQUEST_LIMIT_REACHED;
					}

					Logger.log(getClass().getSimpleName(), message, LogType.WARNING_LOG, null);
					getAccountController().processTaskResult(context, taskType, status, dataToSent);
					break;
				case FAILED_NO_CONNECTION:
				case FAILED_API_OFFLINE:
				case FAILED_SENDING:
				case FAILED:
				case FAILED_NOT_AUTHORIZED:
					getAccountController().processTaskResult(context, taskType, status, dataToSent);
					break;
			}

		} catch (Exception e) {
			Logger.log(getClass().getSimpleName(), "Error getting response values of send payment request", LogType.ERROR_LOG, e);
			// The catch forwards whatever status was current when the exception occurred, which
			// may already be one of the rewritten values.
			getAccountController().processTaskResult(context, taskType, status, dataToSent);
		}
	}

	private void processResultPOSTPushRequest(Context context, TaskType taskType, TaskStatus status, String returnValue) {
		// Every path, failures and the catch included, forwards the raw response string, so
		// PushController receives the server's body even on errors. The error body is parsed here
		// only to log its message.
		try {
			switch (status) {
				case COMPLETED:
					Logger.log(getClass().getSimpleName(), "Sending Push request to API successful", LogType.INFO_LOG, null);
					getPushController().processTaskResult(context, taskType, status, returnValue);
					break;
				case FAILED_BY_ERROR:
					McMoneyApiErrorResponse mcMoneyApiErrorResponse = getMcMoneyApiErrorResponse(returnValue);
					Logger.log(getClass().getSimpleName(), String.format("Sending failed. Reason: %s", mcMoneyApiErrorResponse.Message), LogType.WARNING_LOG, null);
					getPushController().processTaskResult(context, taskType, status, returnValue);
					break;
				case FAILED_NO_CONNECTION:
				case FAILED_API_OFFLINE:
				case FAILED_SENDING:
				case FAILED:
				case FAILED_NOT_AUTHORIZED:
					getPushController().processTaskResult(context, taskType, status, returnValue);
					break;
			}

		} catch (Exception e) {
			Logger.log(getClass().getSimpleName(), "Error getting response values of send push request", LogType.ERROR_LOG, e);
			getPushController().processTaskResult(context, taskType, status, returnValue);
		}
	}

	private void processResultPOSTPushResponse(Context context, TaskType taskType, TaskStatus status, String returnValue) {
		// Nothing in the server reply is used: every path passes a null payload to SMSController,
		// which can only tell outcomes apart by status.
		try {
			switch (status) {
				case COMPLETED:
					Logger.log(getClass().getSimpleName(), "Sending Push Response to API successful", LogType.INFO_LOG, null);
					getSmsController().processTaskResult(context, taskType, status, null);
					break;
				case FAILED_BY_ERROR:
					McMoneyApiErrorResponse mcMoneyApiErrorResponse = getMcMoneyApiErrorResponse(returnValue);
					Logger.log(getClass().getSimpleName(), String.format("Sending failed. Reason: %s", mcMoneyApiErrorResponse.Message), LogType.WARNING_LOG, null);
					getSmsController().processTaskResult(context, taskType, status, null);
					break;
				case FAILED_NO_CONNECTION:
				case FAILED_API_OFFLINE:
				case FAILED_SENDING:
				case FAILED:
				case FAILED_NOT_AUTHORIZED:
					Logger.log(getClass().getSimpleName(), "Sending failed", LogType.WARNING_LOG, null);
					getSmsController().processTaskResult(context, taskType, status, null);
					break;
			}

		} catch (Exception e) {
			Logger.log(getClass().getSimpleName(), "Error getting response values of send push response", LogType.ERROR_LOG, e);
			getSmsController().processTaskResult(context, taskType, status, null);
		}
	}

	private void processResultPOSTSmsData(Context context, TaskType taskType, TaskStatus status, SMSData dataToSent, String returnValue) {
		// Flow for one SMSData record. Each branch hands the sent record back to SMSController so
		// it can be matched; the response body is only consulted on FAILED_BY_ERROR.
		try {
			McMoneyApiErrorResponse mcMoneyApiErrorResponse;
			String message;
			Integer errorCode;
			McMoneyApiErrorCodes mapedErrorCode;
			switch (status) {
				case COMPLETED:
					// SMSController is told before the success log line, so a controller exception
					// skips the log and goes to the catch.
					getSmsController().processTaskResult(context, taskType, status, dataToSent);
					Logger.log(getClass().getSimpleName(), "Sending SMSData to API successful", LogType.INFO_LOG, null);
					break;
				case FAILED_BY_ERROR:
					mcMoneyApiErrorResponse = getMcMoneyApiErrorResponse(returnValue);
					message = String.format("Sending failed. Reason: %s", mcMoneyApiErrorResponse.Message);

					// Exactly one of the three calls below runs. DuplicateResults yields
					// FAILED_ALREADY_RECEIVED, while any other code, or a missing one, keeps
					// FAILED_BY_ERROR. The sent record goes with each of them.
					errorCode = mcMoneyApiErrorResponse.ErrorCode;

					// Duplicate results mean the server already has this data
					if (errorCode != null) {
						mapedErrorCode = McMoneyApiErrorCodes.getMcMoneyApiErrorCodes(errorCode);
						if (mapedErrorCode == McMoneyApiErrorCodes.DuplicateResults) {
							getSmsController().processTaskResult(context, taskType, TaskStatus.FAILED_ALREADY_RECEIVED, dataToSent);
						} else {
							getSmsController().processTaskResult(context, taskType, status, dataToSent);
						}
					} else {
						getSmsController().processTaskResult(context, taskType, status, dataToSent);
					}

					Logger.log(getClass().getSimpleName(), message, LogType.WARNING_LOG, null);

					break;
				case FAILED_NO_CONNECTION:
					// With no connection, the one-time connectivity job is queued before
					// SMSController is told, so a NetworkController run is already pending when
					// the controller handles the failure.
					createConnectivitySchedule(context);
					getSmsController().processTaskResult(context, taskType, status, dataToSent);
					break;
				case FAILED_API_OFFLINE:
				case FAILED:
				case FAILED_SENDING:
				case FAILED_NOT_AUTHORIZED:
					getSmsController().processTaskResult(context, taskType, status, dataToSent);
					break;
			}

		} catch (Exception e) {
			Logger.log(getClass().getSimpleName(), "Error getting response values of send SMS data", LogType.ERROR_LOG, e);
			// Unlike the switch branches, the catch passes null rather than the sent record, so
			// after an exception SMSController gets nothing to match against.
			getSmsController().processTaskResult(context, taskType, status, null);
		}
	}

	private void processResultPOSTSmsDataBatch(Context context, TaskType taskType, TaskStatus status, ArrayList<SMSData> dataToSent, String returnValue) {
		// Same flow as the single-record handler, but the payload is the whole list that was sent.
		// A DuplicateResults error therefore gives the entire batch FAILED_ALREADY_RECEIVED, with
		// no per-item outcome.
		try {

			McMoneyApiErrorResponse mcMoneyApiErrorResponse;
			String message;
			Integer errorCode;
			McMoneyApiErrorCodes mapedErrorCode;
			switch (status) {
				case COMPLETED:
					getSmsController().processTaskResult(context, taskType, status, dataToSent);
					Logger.log(getClass().getSimpleName(), "Sending batch of SMSData to API successful", LogType.INFO_LOG, null);
					break;
				case FAILED_BY_ERROR:
					mcMoneyApiErrorResponse = getMcMoneyApiErrorResponse(returnValue);
					message = String.format("Sending failed. Reason: %s", mcMoneyApiErrorResponse.Message);

					errorCode = mcMoneyApiErrorResponse.ErrorCode;

					// Duplicate results mean the server already has this data
					if (errorCode != null) {
						mapedErrorCode = McMoneyApiErrorCodes.getMcMoneyApiErrorCodes(errorCode);
						if (mapedErrorCode == McMoneyApiErrorCodes.DuplicateResults) {
							getSmsController().processTaskResult(context, taskType, TaskStatus.FAILED_ALREADY_RECEIVED, dataToSent);
						} else {
							getSmsController().processTaskResult(context, taskType, status, dataToSent);
						}
					} else {
						getSmsController().processTaskResult(context, taskType, status, dataToSent);
					}

					Logger.log(getClass().getSimpleName(), message, LogType.WARNING_LOG, null);

					break;
				case FAILED_NO_CONNECTION:
					// As for single records: a no-connection failure queues the unique
					// connectivity job first, then reports the batch.
					createConnectivitySchedule(context);
					getSmsController().processTaskResult(context, taskType, status, dataToSent);
					break;
				case FAILED_API_OFFLINE:
				case FAILED:
				case FAILED_SENDING:
				case FAILED_NOT_AUTHORIZED:
					getSmsController().processTaskResult(context, taskType, status, dataToSent);
					break;
			}

		} catch (Exception e) {
			Logger.log(getClass().getSimpleName(), "Error getting response values of send SMS data", LogType.ERROR_LOG, e);
			// As in the single-record handler, the catch drops the list and reports null.
			getSmsController().processTaskResult(context, taskType, status, null);
		}
	}

	/* Result processing methods for put tasks */

	private void processResultPUTCandidate(Context context, TaskType taskType, TaskStatus status, String returnValue) {
		try {
			// COMPLETED forwards the raw response string to AccountController. On FAILED_BY_ERROR
			// a null body skips parsing and logs a plain message, while a non-null body is parsed
			// for its Message; either way the controller gets null.
			String message;
			switch (status) {
				case COMPLETED:
					Logger.log(getClass().getSimpleName(), "Sending UserData to API successful", LogType.INFO_LOG, null);
					getAccountController().processTaskResult(context, taskType, status, returnValue);
					break;
				case FAILED_BY_ERROR:
					if (returnValue != null) {
						message = String.format("Sending failed. Reason: %s", getMcMoneyApiErrorResponse(returnValue).Message);
					} else {
						message = "Sending failed";
					}

					Logger.log(getClass().getSimpleName(), message, LogType.WARNING_LOG, null);

					getAccountController().processTaskResult(context, taskType, status, null);
					break;
				case FAILED_NO_CONNECTION:
				case FAILED_API_OFFLINE:
				case FAILED_SENDING:
				case FAILED:
				case FAILED_NOT_AUTHORIZED:
					getAccountController().processTaskResult(context, taskType, status, null);
					break;
			}

		} catch (Exception e) {
			Logger.log(getClass().getSimpleName(), "Error getting response values of send candidate details", LogType.ERROR_LOG, e);
			// A thrown exception reaches AccountController with the incoming status and a null
			// payload.
			getAccountController().processTaskResult(context, taskType, status, null);
		}
	}


	/* Result processing methods for POST otp functions */

	private void processResultPostOtpRequest(Context context, TaskType taskType, TaskStatus status, String returnValue) {
		// Handles the ServerHandler-based OTP request, not the Retrofit session call below.
		// COMPLETED parses a RequestedOTP and keeps only its ID and ExpireAt in the OTPSession
		// given to RegistrationController. FAILED_BY_ERROR passes the parsed error object, which
		// is never null, so the controller can inspect the server's code. The other listed
		// failures pass null.
		try {
			RequestedOTP otp;
			OTPSession session;
			McMoneyApiErrorResponse mcMoneyApiErrorResponse;
			String message;
			switch (status) {
				case COMPLETED:
					otp = new RequestedOTP(new JSONObject(returnValue));
					Logger.log(getClass().getSimpleName(), "Sending OTP request to API successful", LogType.INFO_LOG, null);
					// Only the ID and expiry survive; any other field RequestedOTP reads from the
					// body is dropped here.
					session = new OTPSession(otp.ID, otp.ExpireAt);
					getRegistrationController().processTaskResult(context, taskType, status, session);
					break;

				case FAILED_BY_ERROR:
					mcMoneyApiErrorResponse = getMcMoneyApiErrorResponse(returnValue);
					message = String.format("Sending failed. Reason: %s", mcMoneyApiErrorResponse.Message);
					Logger.log(getClass().getSimpleName(), message, LogType.WARNING_LOG, null);

					getRegistrationController().processTaskResult(context, taskType, status, mcMoneyApiErrorResponse);
					break;

				case FAILED:
				case FAILED_API_OFFLINE:
				case FAILED_NO_CONNECTION:
				case FAILED_SENDING:
				case FAILED_NOT_AUTHORIZED:
					getRegistrationController().processTaskResult(context, taskType, status, null);
					break;
			}
		} catch (Exception e) {
			Logger.log(getClass().getSimpleName(), "Error getting response values of send OTP request", LogType.ERROR_LOG, e);
			getRegistrationController().processTaskResult(context, taskType, status, null);
		}
	}

	private void processResultPostVerifyReferral(Context context, TaskType taskType, TaskStatus status, String returnValue) {
		// Success carries no payload. A null payload therefore means success or a transport-level
		// failure, and only the status separates them. FAILED_BY_ERROR alone carries the parsed
		// error object.
		try {
			McMoneyApiErrorResponse mcMoneyApiErrorResponse;
			String message;
			switch (status) {
				case COMPLETED:
					Logger.log(getClass().getSimpleName(), "Sending verify referral code request to API successful", LogType.INFO_LOG, null);
					getRegistrationController().processTaskResult(context, taskType, status, null);
					break;

				case FAILED_BY_ERROR:
					mcMoneyApiErrorResponse = getMcMoneyApiErrorResponse(returnValue);
					message = String.format("Sending failed. Reason: %s", mcMoneyApiErrorResponse.Message);
					Logger.log(getClass().getSimpleName(), message, LogType.WARNING_LOG, null);

					getRegistrationController().processTaskResult(context, taskType, status, mcMoneyApiErrorResponse);
					break;

				case FAILED:
				case FAILED_API_OFFLINE:
				case FAILED_NO_CONNECTION:
				case FAILED_SENDING:
				case FAILED_NOT_AUTHORIZED:
					getRegistrationController().processTaskResult(context, taskType, status, null);
					break;
			}
		} catch (Exception e) {
			Logger.log(getClass().getSimpleName(), "Error getting response values of send OTP request", LogType.ERROR_LOG, e);
			getRegistrationController().processTaskResult(context, taskType, status, null);
		}
	}

	/* General Methods */

	public boolean cancelPayment(Context context, PaymentRequest dataToSent) {
		// Returns true only when the network is up and the request was handed to ServerHandler.
		// When offline, nothing is sent and, unlike the SMS senders, no connectivity job is
		// queued.
		boolean paramsCorrect = true;
		boolean networkAvailable = NetworkController.isNetworkAvailable(context);
		if (networkAvailable) {
			String phoneNumber = dataToSent.getRecipient();
			// The URL nests recipient and payment ID under the payment base. For example, base B
			// with recipient R and ID 42 gives B/R/42.
			String url = String.format("%s/%s", String.format("%s/%s", Constant.URL_API_PAYMENT, phoneNumber), dataToSent.getID());

			try {
				JSONObject json = new JSONObject();
				json.put("StatusCode", PaymentStatus.Canceled.getId());

				// The same JSON object is passed both as objectSent and as the body. The PATCH
				// result handler ignores objectSent and works only from the server's reply.
				getServerHandler().startApiConnection(context, TaskType.API_PATCH_PAYMENT, HttpMethod.PATCH, url, json,
						json, getAccountController().getAuthorizationToken());
			} catch (Exception e) {
				Logger.log(getClass().getSimpleName(), "Error parsing data to send", LogType.ERROR_LOG, e);
				paramsCorrect = false;
			}
		}

		return networkAvailable && paramsCorrect;
	}

	public boolean getCountryCompensation(Context context, String contryCode) {
		// Unlike the candidate, referral and SMS lookups, this passes null where those pass the
		// authorization token. The country code is appended as given, so "XX" yields base/XX.
		boolean networkAvailable = NetworkController.isNetworkAvailable(context);
		if (networkAvailable) {
			String url = String.format("%s/%s", Constant.URL_API_COMPENSATION, contryCode);
			getServerHandler().startApiConnection(context, TaskType.API_GET_COUNTRY_COMPENSATION, HttpMethod.GET, url, null);
		}

		return networkAvailable;
	}

	public boolean getLatestAppVersion(Context context) {
		// No authorization token and no in-flight check. When the reply arrives,
		// postProcessingAPITask strips its quotes before passing it to AccountController.
		boolean networkAvailable = NetworkController.isNetworkAvailable(context);
		if (networkAvailable) {
			String url = Constant.URL_API_APP_VERSION;
			getServerHandler().startApiConnection(context, TaskType.API_GET_LATEST_APP_VERSION, HttpMethod.GET, url, null);
		}

		return networkAvailable;
	}

	public boolean getNTPSyncTime(Context context, BaseController baseController) {
		// The given controller is handed to NtpHandler, and postProcessingNTPTask later returns
		// the result to that same controller. When offline, the unique connectivity job is queued
		// instead and false is returned.
		boolean networkAvailable = NetworkController.isNetworkAvailable(context);
		if (networkAvailable) {
			getNtpHandler().startNtpBackgroundConnection(context, baseController);
		} else {
			createConnectivitySchedule(context);
		}

		return networkAvailable;
	}

	public boolean getPaymentRequests(Context context) {
		// If a payment-request GET is already running, this call starts nothing but still returns
		// true. True here means only that the network was up, not that a request was started.
		boolean networkAvailable = NetworkController.isNetworkAvailable(context);
		if (networkAvailable) {
			String phoneNumber = getAccountController().getPhoneNumber();
			String url = String.format("%s/%s", Constant.URL_API_PAYMENT, phoneNumber);
			if (!getServerHandler().isTaskRunning(TaskType.API_GET_PAYMENT_REQUESTS))
				getServerHandler().startApiConnection(context, TaskType.API_GET_PAYMENT_REQUESTS, HttpMethod.GET, url, getAccountController().getAuthorizationToken());
		}

		return networkAvailable;
	}

	public boolean getPlayStoreUptimeOfApp(Context context) {
		// The URL comes from IntentUtil.getPlayStoreLink rather than the API base, and no token is
		// sent. The uptime handler never reads the body, so only the HTTP outcome matters. At most
		// one such task runs at a time.
		boolean networkAvailable = NetworkController.isNetworkAvailable(context);
		if (networkAvailable) {
			String url = IntentUtil.getPlayStoreLink();

			if (!getServerHandler().isTaskRunning(TaskType.GETTING_PLAY_STORE_UPTIME)) {
				getServerHandler().startApiConnection(context, TaskType.GETTING_PLAY_STORE_UPTIME, HttpMethod.GET, url, null);
			}
		}

		return networkAvailable;
	}

	public boolean getReferrals(Context context) {
		// There is no in-flight check, so overlapping calls send overlapping requests, and each
		// one produces its own AccountController callback.
		boolean networkAvailable = NetworkController.isNetworkAvailable(context);
		if (networkAvailable) {
			String phoneNumber = getAccountController().getPhoneNumber();
			String url = String.format("%s/%s", Constant.URL_API_REFERRALS, phoneNumber);
			getServerHandler().startApiConnection(context, TaskType.API_GET_REFERRALS, HttpMethod.GET, url, getAccountController().getAuthorizationToken());
		}

		return networkAvailable;
	}

	public boolean getSmsInfo(Context context) {
		// Guarded like getPaymentRequests: a call made while an SMS info GET is running is
		// dropped, yet still returns true.
		boolean networkAvailable = NetworkController.isNetworkAvailable(context);
		if (networkAvailable) {
			String phoneNumber = getAccountController().getPhoneNumber();
			String url = String.format("%s/%s", Constant.URL_API_SMS, phoneNumber);
			if (!getServerHandler().isTaskRunning(TaskType.API_GET_SMS_INFO))
				getServerHandler().startApiConnection(context, TaskType.API_GET_SMS_INFO, HttpMethod.GET, url, getAccountController().getAuthorizationToken());
		}

		return networkAvailable;
	}

	public boolean getUserDetails(Context context) {
		// Like getReferrals, there is no in-flight check. The URL is the candidate base plus the
		// account's phone number.
		boolean networkAvailable = NetworkController.isNetworkAvailable(context);
		if (networkAvailable) {
			String phoneNumber = getAccountController().getPhoneNumber();
			String url = String.format("%s/%s", Constant.URL_API_CANDIDATE, phoneNumber);
			getServerHandler().startApiConnection(context, TaskType.API_GET_CANDIDATE, HttpMethod.GET, url, getAccountController().getAuthorizationToken());
		}

		return networkAvailable;
	}

	public boolean postBatchSMSDataAPI(Context context, ArrayList<SMSData> dataToSent) {
		// Sends a list of SMS records in one POST. When offline, the unique connectivity job is
		// queued and false is returned.
		boolean networkAvailable = NetworkController.isNetworkAvailable(context);
		if (networkAvailable) {
			String phoneNumber = getAccountController().getPhoneNumber();
			String url = String.format("%s/%s", Constant.URL_API_SMS_BATCH, phoneNumber);

			try {

				JSONArray array = new JSONArray();

				// Each record's JSON gets a "Recipient" field set to the account's phone number.
				// An empty list sends an empty array.
				for (SMSData smsData : dataToSent) {

					JSONObject jsonObject = smsData.getJSON(true);
					jsonObject.put("Recipient", getAccountController().getPhoneNumber());
					array.put(jsonObject);
				}

				// The list itself is kept as objectSent. This lets dispatch's ArrayList check pass
				// and return the same list to SMSController with the result.
				getServerHandler().startApiConnection(context, TaskType.API_POST_SMSDATA_BATCH, HttpMethod.POST, url,
						dataToSent, array, getAccountController().getAuthorizationToken());
			} catch (Exception e) {
				// A failure while building the array is only logged. The method still returns
				// true, because its return value reflects network availability alone.
				Logger.log(getClass().getSimpleName(), "Error parsing data to send", LogType.ERROR_LOG, e);
			}

		} else {
			createConnectivitySchedule(context);
		}

		return networkAvailable;
	}

	public boolean postLogFiles(Context context, ArrayList<LogData> dataToSent) {

		boolean networkAvailable = NetworkController.isNetworkAvailable(context);
		if (networkAvailable) {
			String phoneNumber = getAccountController().getPhoneNumber();
			String url = String.format("%s/%s", Constant.URL_API_SUPPORT_LOGFILES, phoneNumber);

			try {
				JSONArray array = new JSONArray();

				for (LogData data : dataToSent) {

					// The phone number appears only in the URL; no Recipient field is added to the
					// log records.
					JSONObject jsonObject = data.getJSON(true);
					array.put(jsonObject);
				}

				getServerHandler().startApiConnection(context, TaskType.API_POST_LOG_FILES, HttpMethod.POST, url,
						dataToSent, array, getAccountController().getAuthorizationToken());
			} catch (Exception e) {
				Logger.log(getClass().getSimpleName(), "Error parsing data to send", LogType.ERROR_LOG, e);
				return false;
			}
		}

		return networkAvailable;
	}

	public boolean postOTPRequestApi(Context context, String phoneNumber, OtpType otpType, String oldNumber, String signedIntegrityToken) {
		// No authorization token is sent. Android's org.json removes a key when it is put with a
		// null value, so a null oldNumber or signedIntegrityToken is left out of the body. The
		// phone number is passed as objectSent, but the OTP result handler does not read it.
		boolean networkAvailable = NetworkController.isNetworkAvailable(context);
		if (networkAvailable) {
			FirebaseCrashlytics.getInstance().log("OTP_FLOW: Step 5.1 - Sending final OTP request to API with integrity token");
			String url = Constant.URL_API_OTP_REQUEST;
			try {
				JSONObject json = new JSONObject();
				json.put("Recipient", phoneNumber);
				json.put("OtpType", otpType);
				json.put("OldNumber", oldNumber);
				json.put("AndroidId", DeviceReader.getAndroidID(context));
				json.put("SignedIntegrityToken", signedIntegrityToken);

				getServerHandler().startApiConnection(context, TaskType.API_POST_OTP_REQUEST, HttpMethod.POST, url, phoneNumber, json, null);
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().log("OTP_FLOW: ERROR - Failed to parse JSON for final OTP request");
				FirebaseCrashlytics.getInstance().recordException(e);
				Logger.log(getClass().getSimpleName(), "Error parsing data to send", LogType.ERROR_LOG, e);
				// A build failure returns false, while an offline device also returns false but
				// only leaves a Crashlytics breadcrumb.
				return false;
			}
		} else {
			FirebaseCrashlytics.getInstance().log("OTP_FLOW: ERROR - No network connection for final OTP request");
		}

		return networkAvailable;
	}

	public boolean postOtpSessionRequest(Context context) {
		// First check if network is available before pursuing
		if (!NetworkController.isNetworkAvailable(context)) {
			FirebaseCrashlytics.getInstance().log("OTP_FLOW: ERROR - No network connection available for OTP session request");
			return false;
		}

		FirebaseCrashlytics.getInstance().log("OTP_FLOW: Step 1.1 - Sending OTP session Retrofit call to API");

		final String androidId = DeviceReader.getAndroidID(context);
		OtpSessionRequest sessionRequest = new OtpSessionRequest(androidId);

		// A new Retrofit instance and client are built on every call. The base URL ends in "/",
		// which Retrofit requires of baseUrl.
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(Constant.URL_API_BASE + "/v1/")
				.addConverterFactory(GsonConverterFactory.create())
				.build();

		NonceClient client = retrofit.create(NonceClient.class);

		Call<OtpSessionResponse> call = client.requestOtpSession(sessionRequest);
		// enqueue runs the call asynchronously. On Android, Retrofit delivers these callbacks on
		// the main thread by default.
		call.enqueue(new Callback<OtpSessionResponse>() {
			@Override
			public void onResponse(Call<OtpSessionResponse> call, Response<OtpSessionResponse> response) {
				FirebaseCrashlytics.getInstance().log("OTP_FLOW: Step 1.2 - OTP session Retrofit onResponse received with code: " + response.code());
				// body() is non-null only for a successful response that decoded. errorBody() is
				// set for non-2xx responses. A 2xx reply with no content gets neither and falls
				// through to FAILED below.
				if (response.body() != null) {
					FirebaseCrashlytics.getInstance().log("OTP_FLOW: Step 1.3 - OTP session response body received successfully");
					getRegistrationController().processTaskResult(context, TaskType.API_POST_OTP_REQUEST_SESSION, TaskStatus.COMPLETED, response.body());
				} else if (response.errorBody() != null) {
					try {
						// string() consumes the response body, so it can be read only once. An
						// IOException while reading lands in the catch, which reports FAILED with
						// null.
						String errorBodyString = response.errorBody().string();
						FirebaseCrashlytics.getInstance().log("OTP_FLOW: ERROR - OTP session request returned error body: " + errorBodyString);
						// The payload is the parsed error object, which the fallback keeps
						// non-null even when the body is not valid JSON.
						getRegistrationController().processTaskResult(context, TaskType.API_POST_OTP_REQUEST_SESSION, TaskStatus.FAILED_BY_ERROR, getMcMoneyApiErrorResponse(errorBodyString));
					} catch (Exception e) {
						FirebaseCrashlytics.getInstance().log("OTP_FLOW: ERROR - Failed to parse error body, failing the request");
						FirebaseCrashlytics.getInstance().recordException(e);
						e.printStackTrace();
						getRegistrationController().processTaskResult(context, TaskType.API_POST_OTP_REQUEST_SESSION, TaskStatus.FAILED, null);
					}
				} else {
					FirebaseCrashlytics.getInstance().log("OTP_FLOW: ERROR - No response body or error body received");
					getRegistrationController().processTaskResult(context, TaskType.API_POST_OTP_REQUEST_SESSION, TaskStatus.FAILED, null);
				}
			}

			@Override
			public void onFailure(Call<OtpSessionResponse> call, Throwable e) {
				// onFailure covers network errors and bodies the Gson converter could not decode.
				// In both cases RegistrationController receives FAILED with null.
				FirebaseCrashlytics.getInstance().log("OTP_FLOW: ERROR - OTP session Retrofit onFailure: " + e.getMessage());
				FirebaseCrashlytics.getInstance().recordException(e);
				Logger.log(getClass().getSimpleName(), "Failed to post OTP request", LogType.ERROR_LOG, null);
				getRegistrationController().processTaskResult(context, TaskType.API_POST_OTP_REQUEST_SESSION, TaskStatus.FAILED, null);
			}
		});
		return true;
	}


	public boolean postPaymentRequest(Context context, PaymentRequest dataToSent) {
		// The body is the request's own JSON plus a "Recipient" field. The PaymentRequest itself
		// is passed as objectSent, so dispatch's type check succeeds and the result handler gets
		// it back.
		boolean paramsCorrect = true;
		boolean networkAvailable = NetworkController.isNetworkAvailable(context);
		if (networkAvailable) {
			String url = Constant.URL_API_PAYMENT;

			try {
				JSONObject json = dataToSent.getJSON(true);
				json.put("Recipient", getAccountController().getPhoneNumber());

				getServerHandler().startApiConnection(context, TaskType.API_POST_PAYMENT_REQUEST, HttpMethod.POST, url, dataToSent,
						json, getAccountController().getAuthorizationToken());
			} catch (Exception e) {
				Logger.log(getClass().getSimpleName(), "Error parsing data to send", LogType.ERROR_LOG, e);
				paramsCorrect = false;
			}
		}

		// True requires both an available network and a successfully built body. When offline
		// nothing is queued for retry.
		return networkAvailable && paramsCorrect;
	}

	public void postProcessingAPITask(Context context, TaskType taskType, TaskStatus status, Object objectSent, String returnValue) {
		// Single entry point for finished ServerHandler tasks. Task types with no case here, such
		// as API_POST_LOG_FILES, match nothing, and no controller is told.
		switch (taskType) {
			case API_GET_LATEST_APP_VERSION: // GET Latest app version from server
				// A null reply produces no callback at all, so AccountController hears nothing for
				// a failed version check.
				if (returnValue != null) {
					// Every double quote is removed, not just the outer pair. For example, the
					// body "\"abc\"" becomes abc.
					returnValue = returnValue.replace("\"", "");
					AccountController.getInstance().processTaskResult(context, taskType, status, returnValue);
				}
				break;
			case API_GET_CANDIDATE:
				processResultGETCandidateDetails(context, taskType, status, returnValue);
				break;
			case API_GET_REFERRALS:
				processResultGETReferrals(context, taskType, status, returnValue);
				break;
			case API_GET_COUNTRY_COMPENSATION:
				processResultGETCountryCompensation(context, taskType, status, returnValue);
				break;
			case API_GET_PAYMENT_REQUESTS:
				processResultGETPaymentRequests(context, taskType, status, returnValue);
				break;
			case API_GET_SMS_INFO:
				processResultGETSmsInfo(context, taskType, status, returnValue);
				break;
			case GETTING_TLS_VERSION:
				processResultGETTlsVersion(context, taskType, status, returnValue);
				break;
			case GETTING_PLAY_STORE_UPTIME:
				processResultGETPlayStoreUptime(context, taskType, status, returnValue);
				break;
			case API_POST_PUSH_RESPONSE:
				processResultPOSTPushResponse(context, taskType, status, returnValue);
				break;
			case API_PUT_CANDIDATE:
				processResultPUTCandidate(context, taskType, status, returnValue);
				break;
			case API_POST_SMSDATA:
				// If objectSent is not the expected type, the task is dropped without any
				// callback. Callers must pass the same object they want returned.
				if (objectSent instanceof SMSData)
					processResultPOSTSmsData(context, taskType, status, (SMSData) objectSent, returnValue);
				break;
			case API_POST_SMSDATA_BATCH:
				if (objectSent instanceof ArrayList)
					processResultPOSTSmsDataBatch(context, taskType, status, (ArrayList<SMSData>) objectSent, returnValue);
				break;
			case API_POST_CANDIDATE:
				processResultPOSTCandidate(context, taskType, status, returnValue);
				break;
			case API_POST_OTP_REQUEST:
				processResultPostOtpRequest(context, taskType, status, returnValue);
				break;
			case API_POST_VERIFY_REFERRAL:
				processResultPostVerifyReferral(context, taskType, status, returnValue);
				break;
			case API_POST_PAYMENT_REQUEST:
				if (objectSent instanceof PaymentRequest)
					processResultPOSTPaymentRequest(context, taskType, status, (PaymentRequest) objectSent, returnValue);
				break;
			case API_POST_PUSH_REQUEST:
				processResultPOSTPushRequest(context, taskType, status, returnValue);
				break;
			case API_PATCH_PAYMENT:
				processResultPATCHcancelPayment(context, taskType, status, returnValue);
				break;
		}
	}

	public void postProcessingNTPTask(Context context, BaseController baseController, TaskType taskType, TaskStatus status, Float returnValue) {
		// NTP results bypass the TaskType dispatch and go straight to the controller that
		// requested them.
		baseController.processTaskResult(context, taskType, status, returnValue);
	}

	public boolean postPushRequest(Context context, String messageKey) {
		// objectSent is the account's phone number; the push-request handler forwards the response
		// string, not this value. A build failure returns false.
		boolean networkAvailable = NetworkController.isNetworkAvailable(context);
		if (networkAvailable) {
			String url = Constant.URL_API_PUSH_REQUEST;

			try {
				JSONObject json = new JSONObject();
				json.put("Recipient", getAccountController().getPhoneNumber());
				json.put("MessageKey", messageKey);

				getServerHandler().startApiConnection(context, TaskType.API_POST_PUSH_REQUEST, HttpMethod.POST, url,
						getAccountController().getPhoneNumber(), json, getAccountController().getAuthorizationToken());
			} catch (Exception e) {
				Logger.log(getClass().getSimpleName(), "Error parsing data to send", LogType.ERROR_LOG, e);
				return false;
			}
		}

		return networkAvailable;
	}

	public boolean postPushResponseAPI(Context context, PushResponse dataToSent) {
		// The PushResponse builds its own body, and its MessageKeys are passed as objectSent. The
		// push-response handler ignores objectSent and reports null to SMSController.
		boolean networkAvailable = NetworkController.isNetworkAvailable(context);
		if (networkAvailable) {
			String url = Constant.URL_API_PUSH_RESPONSE;

			try {
				JSONObject json = dataToSent.getJSON();

				getServerHandler().startApiConnection(context, TaskType.API_POST_PUSH_RESPONSE, HttpMethod.POST, url,
						dataToSent.MessageKeys, json, getAccountController().getAuthorizationToken());
			} catch (Exception e) {
				Logger.log(getClass().getSimpleName(), "Error parsing data to send", LogType.ERROR_LOG, e);
				return false;
			}
		}

		return networkAvailable;
	}


	public boolean postSMSDataAPI(Context context, SMSData dataToSent) {
		// When offline, the unique connectivity job is queued and false is returned. A failure
		// building the body is only logged, and the method still returns true.
		boolean networkAvailable = NetworkController.isNetworkAvailable(context);
		if (networkAvailable) {
			String url = Constant.URL_API_SMS;

			try {
				JSONObject json = dataToSent.getJSON(true);
				json.put("Recipient", getAccountController().getPhoneNumber());

				getServerHandler().startApiConnection(context, TaskType.API_POST_SMSDATA, HttpMethod.POST, url, dataToSent,
						json, getAccountController().getAuthorizationToken());
			} catch (Exception e) {
				Logger.log(getClass().getSimpleName(), "Error parsing data to send", LogType.ERROR_LOG, e);
			}
		} else {
			createConnectivitySchedule(context);
		}

		return networkAvailable;
	}

	public boolean postUserDataAPI(Context context, UserData dataToSent, String id, String code, String oldnumber, String authorizationToken, String referralCode) {
		// The body nests the candidate under "Candidate" and the OTP id and code under
		// "OTPVerification". It adds "OldNumber" and "ReferralCode" only when they are non-null.
		// Example:
		// {"Candidate":{...},"OTPVerification":{"id":"s1","code":"123"},"ReferralCode":"R"}. The
		// token comes from the parameter rather than AccountController.
		boolean networkAvailable = NetworkController.isNetworkAvailable(context);

		if (networkAvailable) {
			String url = Constant.URL_API_CANDIDATE;

			try {

				JSONObject mainJson = new JSONObject();
				JSONObject jsonCandidate = dataToSent.getJSON(true);
				mainJson.put("Candidate", jsonCandidate);

				JSONObject jsonOtpVerification = new JSONObject();
				jsonOtpVerification.put("id", id);
				jsonOtpVerification.put("code", code);

				mainJson.put("OTPVerification", jsonOtpVerification);

				if (oldnumber != null) {
					mainJson.put("OldNumber", oldnumber);
				}

				if (referralCode != null) {
					mainJson.put("ReferralCode", referralCode);
				}

				getServerHandler().startApiConnection(context, TaskType.API_POST_CANDIDATE, HttpMethod.POST, url, dataToSent,
						mainJson, authorizationToken);
			} catch (Exception e) {
				// A build failure is only logged, and the method still returns true when the
				// network was up.
				Logger.log(getClass().getSimpleName(), "Error parsing data to send", LogType.ERROR_LOG, e);
			}
		}

		return networkAvailable;
	}

	public boolean postVerifyReferral(Context context, String phoneNumber, String referralCode) {
		// The body keys are lower camel case ("consumer", "referralCode"), unlike the capitalised
		// keys used elsewhere, and no token is sent. A build failure returns false.
		boolean networkAvailable = NetworkController.isNetworkAvailable(context);
		if (networkAvailable) {
			String url = Constant.URL_API_VERIFY_REFERRAL;

			try {
				JSONObject json = new JSONObject();
				json.put("consumer", phoneNumber);
				json.put("referralCode", referralCode);

				getServerHandler().startApiConnection(context, TaskType.API_POST_VERIFY_REFERRAL, HttpMethod.POST, url, phoneNumber, json, null);
			} catch (Exception e) {
				Logger.log(getClass().getSimpleName(), "Error parsing data to send", LogType.ERROR_LOG, e);
				return false;
			}
		}

		return networkAvailable;
	}

	public boolean putUserData(Context context, UserData dataToSent, boolean active) {
		// The user's JSON gets an "Active" flag, and the same object doubles as objectSent. The
		// token comes from dataToSent.AuthorizationToken, and the PUT result handler ignores
		// objectSent.
		boolean networkAvailable = NetworkController.isNetworkAvailable(context);
		if (networkAvailable) {
			String url = Constant.URL_API_CANDIDATE;

			try {
				JSONObject json = dataToSent.getJSON(true);
				json.put("Active", active);

				getServerHandler().startApiConnection(context, TaskType.API_PUT_CANDIDATE, HttpMethod.PUT, url, json, json, dataToSent.AuthorizationToken);
			} catch (Exception e) {
				Logger.log(getClass().getSimpleName(), "Error parsing data to send", LogType.ERROR_LOG, e);
				return false;
			}
		}

		return networkAvailable;
	}
}
