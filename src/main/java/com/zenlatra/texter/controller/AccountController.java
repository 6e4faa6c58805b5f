package com.zenlatra.texter.controller;

import android.content.Context;

import com.zenlatra.texter.MyApplication;
import com.zenlatra.texter.R;
import com.zenlatra.texter.model.datatypes.CountryCompensation;
import com.zenlatra.texter.model.datatypes.OpeningHours;
import com.zenlatra.texter.model.datatypes.PaymentRequest;
import com.zenlatra.texter.model.datatypes.PushNotification;
import com.zenlatra.texter.model.datatypes.UserData;
import com.zenlatra.texter.model.datatypes.UserReferrals;
import com.zenlatra.texter.model.datatypes.UserServerDetails;
import com.zenlatra.texter.model.types.DisabledReason;
import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.model.types.PaymentType;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.services.PushMessageService;
import com.zenlatra.texter.ui.base.BaseActivity;
import com.zenlatra.texter.util.DeviceReader;
import com.zenlatra.texter.util.Logger;
import com.zenlatra.texter.util.NotificationHelper;
import com.zenlatra.texter.util.NotificationHelper.NotificationIdentifier;
import com.zenlatra.texter.util.PermissionsHelper;
import com.zenlatra.texter.util.PowerSaverHelper;
import com.zenlatra.texter.util.PreferencesHelper;
import com.zenlatra.texter.util.VersionComparator;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import static com.zenlatra.texter.util.NotificationHelper.NotificationActivity.SETTINGS;
import static com.zenlatra.texter.util.NotificationHelper.NotificationActivity.STARTUP;

/**
 * Holds the cached account state (userdata, phone number, token, push notifications) and turns
 * task results into updates of that state and of the activities.
 */
public class AccountController extends BaseController {
	private String phoneNumber = null;
	private String authorizationToken = null;
	private UserData userData = null;
	private SMSController smsController;
	private StorageController storageController;
	private ServerController serverController;
	private ArrayList<PushNotification> receivedPushNotifications;
	private static AccountController instance;
	private boolean appUpdateBroadcast = false;

	/**
	 * Created on the first call and then reused, so the cached userdata, number and token are
	 * shared app-wide.
	 */
	public static AccountController getInstance() {
		if(instance == null){
			instance = new AccountController();
		}
		return instance;
	}

	private SMSController getSMSController() {
		if(smsController == null){
			smsController = SMSController.getInstance();
		}
		return smsController;
	}

	private ServerController getServerController() {
		if(serverController == null){
			serverController = ServerController.getInstance();
		}
		return serverController;
	}

	private StorageController getStorageController() {
		if(storageController == null) {
			storageController = StorageController.getInstance();
		}
		return storageController;
	}

	private boolean postPaymentRequest(Context context, PaymentRequest paymentRequest) {
		return getServerController().postPaymentRequest(context, paymentRequest);
	}

	private void processResultGetCandidate(Context context, TaskStatus taskStatus, UserServerDetails userServerDetails) {
		if(taskStatus == TaskStatus.COMPLETED){
			try {
				if(userData != null) {
					userData.TotalEarnings = userServerDetails.TotalEarnings;
					userData.AmountOfReceivedSMS = userServerDetails.TotalMessagesReceived;
					userData.ReferralCode = userServerDetails.ReferralCode;
					userData.BonusEarnings = userServerDetails.BonusEarnings;
					writeUserDataToStorage(context);

					if(PreferencesHelper.getNotificationSettingOnReceiveSms() && PreferencesHelper.getNotificationTriggerOnReceiveSms()) {
						// The trigger is saved as false before notifying, so a single result
						// raises at most one processed-SMS notification.
						PreferencesHelper.saveBoolean("PREF_SMS_NOTIFICATION_TRIGGER", false);

						/* create the notification */
						NumberFormat formatter = new DecimalFormat("0.00##");
						// "0.00##" always shows two decimals and at most four, e.g. 0.1 gives
						// "0.10" and 1.23456 gives "1.2346".
						NotificationHelper.createNotification(context, NotificationIdentifier.SMS,
								context.getString(R.string.notification_sms_processed_title),
								context.getString(R.string.notification_sms_processed, formatter.format(userData.CountryEarningsPerBatch)),
								STARTUP, "channel_sms");
					}

					// The cash-out notification is only considered once total earnings reach the
					// country minimum for payout, and only where the country has a minimum.
					if(userData.CountryMinimumAmountForPayout > 0 && userData.TotalEarnings >= userData.CountryMinimumAmountForPayout && PreferencesHelper.getNotificationSettingOnCashOut() && !PreferencesHelper.getNotificationTriggerOnCashOut()){
						PreferencesHelper.saveBoolean("PREF_CASHOUT_NOTIFICATION_ALREADY_SHOWN", true);

						NotificationHelper.createNotification(context, NotificationIdentifier.CASHOUT,
								R.string.notification_cashout_title,
								R.string.notification_cashout, STARTUP, "channel_cashout");
					}
				}

				//Use the Context which initiated this activity
				if(currentActivity == context) {
					currentActivity.updateActivity(TaskType.API_GET_CANDIDATE, taskStatus, null);
				}
				else {
					if(context instanceof BaseActivity){
						((BaseActivity)context).updateActivity(TaskType.API_GET_CANDIDATE, taskStatus, null);
					}
					//In case of any referred activity
					if(currentActivity != null){
						currentActivity.updateActivity(TaskType.API_GET_CANDIDATE, taskStatus, null);
					}
				}
			} catch (Exception e) {
				Logger.log(getClass().getSimpleName(), "Error getting response values", LogType.ERROR_LOG, e);
			}
		}
		else{
			// On failure only the initiating context is told, and the cached userdata is left
			// untouched.
			if(context instanceof BaseActivity){
				((BaseActivity)context).updateActivity(TaskType.API_GET_CANDIDATE, taskStatus, null);
			}
		}
	}

	private void processResultGetCountryCompensation(Context context, TaskStatus taskStatus, CountryCompensation countryCompensation) {
		if(taskStatus == TaskStatus.COMPLETED){
			try {
				if(userData != null) {
					userData.CountryEarningsPerBatch = countryCompensation.Compensation;
					userData.CountryMinimumAmountForPayout = countryCompensation.MinimumAmountForPayout;
					writeUserDataToStorage(context);
				}

				//Use the Context which initiated this activity
				if(this.currentActivity == context) {
					currentActivity.updateActivity(TaskType.API_GET_COUNTRY_COMPENSATION, taskStatus, countryCompensation);
				}
				else {
					if(context instanceof BaseActivity){
						((BaseActivity)context).updateActivity(TaskType.API_GET_COUNTRY_COMPENSATION, taskStatus, countryCompensation);
					}
					//In case of any referred activity
					if(currentActivity != null){
						currentActivity.updateActivity(TaskType.API_GET_COUNTRY_COMPENSATION, taskStatus, countryCompensation);
					}
				}
			} catch (Exception e) {
				Logger.log(getClass().getSimpleName(), "Error getting response values", LogType.ERROR_LOG, e);
			}
		}
		else{
			if(context instanceof BaseActivity){
				((BaseActivity)context).updateActivity(TaskType.API_GET_COUNTRY_COMPENSATION, taskStatus, null);
			}
		}
	}

	private void processResultGetLatestAppVersion(Context context, TaskType taskType, TaskStatus taskStatus, String resultString) {
		if(context instanceof BaseActivity) {
			((BaseActivity) context).updateActivity(taskType, taskStatus, resultString);
		}
	}

	private void processResultGetPaymentRequests(Context context, TaskStatus taskStatus, ArrayList<PaymentRequest> paymentRequests) {
		if(taskStatus == TaskStatus.COMPLETED){
			userData.PaymentRequests = paymentRequests;
			writeUserDataToStorage(context);

			//Use the Context which initiated this activity
			if(this.currentActivity == context) {
				currentActivity.updateActivity(TaskType.API_GET_PAYMENT_REQUESTS, taskStatus, null);
			}
			else {
				if(context instanceof BaseActivity){
					((BaseActivity)context).updateActivity(TaskType.API_GET_PAYMENT_REQUESTS, taskStatus, null);
				}
				//In case of any referred activity
				if(currentActivity != null){
					currentActivity.updateActivity(TaskType.API_GET_PAYMENT_REQUESTS, taskStatus, null);
				}
			}
		}
		else{
			//Use the Context which initiated this activity
			if(this.currentActivity == context) {
				currentActivity.updateActivity(TaskType.API_GET_PAYMENT_REQUESTS, taskStatus, null);
			}
			else {
				if(context instanceof BaseActivity){
					((BaseActivity)context).updateActivity(TaskType.API_GET_PAYMENT_REQUESTS, taskStatus, null);
				}
				//In case of any referred activity
				if(currentActivity != null){
					currentActivity.updateActivity(TaskType.API_GET_PAYMENT_REQUESTS, taskStatus, null);
				}
			}
		}
	}

	private void processResultGetPlayStoreUptime(Context context, TaskType taskType, TaskStatus taskStatus, Boolean hasOfficialVersion) {
		if(context instanceof BaseActivity) {
			((BaseActivity) context).updateActivity(taskType, taskStatus, hasOfficialVersion);
		}
	}

	private void processResultGetReferrals(Context context, TaskStatus taskStatus, UserReferrals userReferrals) {
		if(taskStatus == TaskStatus.COMPLETED){
			userData.Referrals = userReferrals;
			writeUserDataToStorage(context);

			if(context instanceof BaseActivity){
				((BaseActivity)context).updateActivity(TaskType.API_GET_REFERRALS, taskStatus, null);
			}
		}
	}

	private void processResultNetworkBroadcast(Context context) {
		Logger.log(getClass().getSimpleName(), "Checking userdata if data changed", LogType.INFO_LOG, null);
		if(PreferencesHelper.getUserSettingAppAsTestNode()) {
			//Check if the same sim card is in use that has been registered before
			this.isRegisteredSimCardStillInUse(context);
		}

		//Check if the Android configurations still meet the requirements
		if(userData != null){
			updateUserData(context);
		}
		else{
			//We don't have any userdata, try to load it else it can't be checked if userdata has to be updated
			readUserData(context);
		}
	}

	private void processResultPatchPaymentRequests(Context context, TaskStatus taskStatus, PaymentRequest paymentRequest) {
		if(taskStatus == TaskStatus.COMPLETED){
			//Update the payment request to have the latest status
			if(paymentRequest != null){
				for (PaymentRequest request : this.userData.PaymentRequests) {
					if(paymentRequest.getID().equals(request.getID())){
						// ArrayList.set does not change the list structure, so it is allowed
						// inside this loop. The break still stops at the first request with the
						// same ID. Without a match the list stays unchanged but is written anyway.
						this.userData.PaymentRequests.set(this.userData.PaymentRequests.indexOf(request), paymentRequest);
						break;
					}
				}
				writeUserDataToStorage(context);
			}
		}
		//Use the Context which initiated this activity
		if(this.currentActivity == context) {
			currentActivity.updateActivity(TaskType.API_PATCH_PAYMENT, taskStatus, null);
		}
		else {
			if(context instanceof BaseActivity){
				((BaseActivity)context).updateActivity(TaskType.API_PATCH_PAYMENT, taskStatus, null);
			}
			//In case of any referred activity
			if(currentActivity != null){
				currentActivity.updateActivity(TaskType.API_PATCH_PAYMENT, taskStatus, null);
			}
		}
	}

	private void processResultPostPaymentRequest(Context context, TaskStatus taskStatus, PaymentRequest paymentRequest) {
		//If the request failed the requested amount is added back to the total earnings
		if(taskStatus == TaskStatus.COMPLETED){
			userData.PaymentRequests.add(paymentRequest);
			writeUserDataToStorage(context);
			//Use the Context which initiated this activity
			if(this.currentActivity == context) {
				currentActivity.updateActivity(TaskType.API_POST_PAYMENT_REQUEST, taskStatus, null);
			}
			else {
				if(context instanceof BaseActivity){
					((BaseActivity)context).updateActivity(TaskType.API_POST_PAYMENT_REQUEST, taskStatus, null);
				}
				//In case of any referred activity
				if(currentActivity != null){
					currentActivity.updateActivity(TaskType.API_POST_PAYMENT_REQUEST, taskStatus, null);
				}
			}
		}
		else{
			// requestPayout zeroed both TotalEarnings and BonusEarnings when it started the
			// request. The whole requested amount comes back into TotalEarnings only, e.g. 4.50 +
			// 0.75 gives TotalEarnings 5.25 and BonusEarnings 0. A failure without the request
			// gives nothing back, but the activities are still told.
			if (paymentRequest != null) {
				userData.TotalEarnings += paymentRequest.getAmount();
			}
			//Use the Context which initiated this activity
			if(this.currentActivity == context) {
				currentActivity.updateActivity(TaskType.API_POST_PAYMENT_REQUEST, taskStatus, null);
			}
			else {
				if(context instanceof BaseActivity){
					((BaseActivity)context).updateActivity(TaskType.API_POST_PAYMENT_REQUEST, taskStatus, null);
				}
				//In case of any referred activity
				if(currentActivity != null){
					currentActivity.updateActivity(TaskType.API_POST_PAYMENT_REQUEST, taskStatus, null);
				}
			}
		}
	}

	private void processResultPutCandidate(Context context, TaskType taskType, TaskStatus taskStatus) {
		if(taskStatus == TaskStatus.COMPLETED){
			// The flag is only cleared on success, so a failed put is retried the next time
			// updateUserData runs.
			this.userData.NeedToSendUpdatedValues = false;
			writeUserDataToStorage(context);
		}
		//No need to pass result
		if(context instanceof BaseActivity){
			((BaseActivity)context).updateActivity(taskType, taskStatus, null);
		}
	}

	private void processResultReadingPushNotifications(Context context, ArrayList<PushNotification> resultList) {
		receivedPushNotifications = resultList;

		//Show the data immediately to the current activity, or else to the activity which initiated the request
		if(currentActivity != null){
			currentActivity.updateActivity(TaskType.READING_PUSH_NOTIFICATIONS, TaskStatus.COMPLETED, resultList);
		}
		else if(context instanceof BaseActivity){
			((BaseActivity)context).updateActivity(TaskType.READING_PUSH_NOTIFICATIONS, TaskStatus.COMPLETED, resultList);
		}
	}

	private void processResultReadingUserData(Context context, TaskType taskType, TaskStatus taskStatus, UserData resultValue) {
		boolean dataNotFound = false;
		userData = resultValue;

		saveNumberAndToken();

		if(this.userData != null) {
			//Check if the app has been updated, and additional actions has to be performed
			if(this.appUpdateBroadcast && !(context instanceof BaseActivity)) {
				//Only when using a Service or a BroadcastReceiver
				doOnAppUpdateChecks(context);
				return;
			}

			// All three values must be present for stored data to count as a registration.
			// Otherwise the result is treated the same as no data at all.
			if (this.userData.Number != null && this.userData.PushToken != null && this.userData.AuthorizationToken != null) {
				//The data was loaded previously

				//Copy the value of the deprecated parameter to the new parameter
				if (!resultValue.UsingSubscriptionId && DeviceReader.usingSubscriptionIdAsSimIdentity()) {
					// If reading the subscription identity throws SecurityException, the old SIM
					// identity and flags stay as they were. The migration is then tried again on
					// the next load.
					try {
						this.userData.SimSubscriberID = DeviceReader.getSimIdentity(context);
						this.userData.UsingSubscriptionId = true;
						this.userData.NeedToSendUpdatedValues = true;
					} catch (SecurityException e) {
						//Keep using the old SIM identity
					}
				}

				checkSimCardState(context);

				//Update the userdata on the server if needed
				if (!updateUserData(context)) {
					Logger.log(getClass().getSimpleName(), "Userdata found, no changes detected", LogType.INFO_LOG, null);
				}
			} else {
				Logger.log(getClass().getSimpleName(), "No userdata found or missing required parameters", LogType.INFO_LOG, null);
				//The data has not been found or a parameter is missing, set the setting on default
				dataNotFound = true;
				PreferencesHelper.saveBoolean("pref_check_app_as_testnode", false);
				Logger.log(getClass().getSimpleName(), "Disabling app as test node", LogType.INFO_LOG, null);
				//Check if there is a SIM card present in this device
				checkIfSimCardCanBeFound(context);
			}
		}
		else {
			Logger.log(getClass().getSimpleName(), "No userdata found or missing required parameters", LogType.INFO_LOG, null);
			//The data has not been found or a parameter is missing, set the setting on default
			dataNotFound = true;
			PreferencesHelper.saveBoolean("pref_check_app_as_testnode", false);
			Logger.log(getClass().getSimpleName(), "Disabling app as test node", LogType.INFO_LOG, null);
			//Check if there is a SIM card present in this device
			checkIfSimCardCanBeFound(context);
		}

		//Show the data immediately to the activity which initiated the request
		if (context instanceof BaseActivity) {
			//Use the Context which initiated this activity
			((BaseActivity) context).updateActivity(taskType, taskStatus, !dataNotFound);
		}

		// This runs for every load that does not return early, including when no data was found.
		getSMSController().checkIfSmsDataNeedsToBeRead(context);
	}

	private void saveNumber(){
		if(phoneNumber != null){
			PreferencesHelper.saveString("PREF_NUMBER", phoneNumber);
		}
	}

	private void saveNumberAndToken(){
		if(userData != null) {
			// Null values from userData do clear these fields, but saveNumber and saveToken skip
			// null. The preferences keep their previous values, and the getters fall back to them.
			this.phoneNumber = this.userData.Number;
			saveNumber();

			this.authorizationToken = this.userData.AuthorizationToken;
			saveToken();
		}
	}

	private void saveToken(){
		if(authorizationToken != null){
			PreferencesHelper.saveString("PREF_AUTHORIZATION_TOKEN", authorizationToken);
		}
	}

	private boolean shouldUserDataBeUpdated(Context context) {
		boolean updateNeeded = false;

		// Every check runs without stopping early, so each detected change gets its own log line.
		if(this.userData.PushToken == null || !this.userData.PushToken.equals(PushMessageService.getFirebaseToken(context))) {
			Logger.log(getClass().getSimpleName(), "Firebase push token has changed", LogType.INFO_LOG, null);
			updateNeeded = true;
		}
		if(this.userData.TimeZone == null || !this.userData.TimeZone.equals(DeviceReader.getCurrentTimezone())) {
			Logger.log(getClass().getSimpleName(), "Timezone has changed", LogType.INFO_LOG, null);
			updateNeeded = true;
		}
		if(this.userData.DeviceOS == null || !this.userData.DeviceOS.equals(DeviceReader.getCurrentDeviceOS())) {
			Logger.log(getClass().getSimpleName(), "Device OS has changed", LogType.INFO_LOG, null);
			updateNeeded = true;
		}
		if (this.userData.AppVersion == null || !this.userData.AppVersion.equals(DeviceReader.getAppVersion())) {
			Logger.log(getClass().getSimpleName(), "App version has changed", LogType.INFO_LOG, null);
			updateNeeded = true;
		}
		if(this.userData.Enabled != PreferencesHelper.getUserSettingAppAsTestNode()) {
			Logger.log(getClass().getSimpleName(), "Enabled has changed", LogType.INFO_LOG, null);
			updateNeeded = true;
		}
		// An enabled user without verified push always forces an update.
		if(this.userData.Enabled && !this.userData.PushVerified) {
			Logger.log(getClass().getSimpleName(), "Required configurations changed", LogType.INFO_LOG, null);
			updateNeeded = true;
		}

		if(this.userData.AndroidID == null || !this.userData.AndroidID.equals(DeviceReader.getAndroidID(context))){
			Logger.log(getClass().getSimpleName(), "Android ID changed", LogType.INFO_LOG, null);
			updateNeeded = true;
		}

		return updateNeeded;
	}

	private boolean updateUserData(Context context) {
		boolean userUpdated = false;

		// Precondition: userData is not null. Device values are refreshed before the verification
		// check, so the put sends current values.
		if(shouldUserDataBeUpdated(context) || this.userData.NeedToSendUpdatedValues) {
			Logger.log(getClass().getSimpleName(), "Data of user changed, updating candidate", LogType.INFO_LOG, null);

			this.userData.PushToken = PushMessageService.getFirebaseToken(context);
			this.userData.TimeZone = DeviceReader.getCurrentTimezone();
			this.userData.DeviceOS = DeviceReader.getCurrentDeviceOS();

			if(PreferencesHelper.getUserSettingAppAsTestNode()) {
				//Check if all (required) configurations and permissions are still okay
				if(!checkIfRequiredConfigurationsAreVerified()) {
					//If the app has been updated than all configurations needs to be verified again, notify the user about this
					if(appUpdateBroadcast) {
						NotificationHelper.createNotification(context, NotificationIdentifier.LOCAL,
								R.string.notification_mcmoney_disabled, R.string.notification_missing_configurations, SETTINGS);
					}
				}
			}

			checkUserVerification(context);

			// This must follow checkUserVerification. Every disabling branch there saves the test
			// node preference as false, so the value read here agrees with the reason it just set.
			this.userData.Enabled = PreferencesHelper.getUserSettingAppAsTestNode();
			this.userData.AppVersion = DeviceReader.getAppVersion();
			// Gives the English country name for the stored code, e.g. "DE" gives "Germany".
			// CountryCode must not be null here, because the Locale constructor rejects null.
			this.userData.CountryName = new Locale("", this.userData.CountryCode).getDisplayCountry(new Locale("en", this.userData.CountryCode));
			this.userData.AndroidID = DeviceReader.getAndroidID(context);
			putUserData(context, true);
			// This is true once the put has been requested, whatever putUserData returned.
			userUpdated = true;
		}
		else {
			Logger.log(getClass().getSimpleName(), "Data of user not changed", LogType.INFO_LOG, null);
		}

		return userUpdated;
	}

	private void writeReceivedPushNotificationsToStorage(Context context) {
		// A null list is only replaced by an empty one; nothing is written in that case. An empty
		// list is handed to the write task as null.
		if(receivedPushNotifications == null){
			receivedPushNotifications = new ArrayList<>();
		}
		else if(!receivedPushNotifications.isEmpty()){
			getStorageController().startWritePushNotificationsAsyncTask(context, receivedPushNotifications);
		}
		else{
			getStorageController().startWritePushNotificationsAsyncTask(context, null);
		}
	}

	private void writeUserDataToStorage(Context context) {
		if(userData != null) {
			getStorageController().startWriteUserDataAsyncTask(context, userData);
			saveNumberAndToken();
		}
	}

	public boolean cancelPayment(Context context, PaymentRequest paymentRequest) {
		return getServerController().cancelPayment(context, paymentRequest);
	}

	/**
	 * @return if the required configuration (determining value) is listed as verified
	 */
	public boolean checkIfRequiredConfigurationsAreVerified() {
		// This is false when no userdata is loaded.
		return this.userData != null && this.userData.PushToken != null && this.userData.PushVerified && this.userData.SmsDetectionVerified;
	}

	/**
	 * Check if a sim card is inserted (SIM card missing)
	 * @param context activity
	 */
	public boolean checkIfSimCardCanBeFound(Context context) {
		//Check if a SIM card can be detected
		boolean canBeFound = DeviceReader.canSimCardBeFound(context);
		if(!canBeFound){
			//Sim card can't be found, disable the app as test node
			PreferencesHelper.saveBoolean("sim_card_missing", true);
			updateUserEnabled(context, false, DisabledReason.SimCardMissing);
			Logger.log(getClass().getSimpleName(), "The Sim card could not be found", LogType.INFO_LOG, null);
		}
		else{
			Logger.log(getClass().getSimpleName(), "Detected a sim card", LogType.INFO_LOG, null);
		}

		// Re-enabling happens only when the app was disabled for a missing SIM card. It still goes
		// through checkUserVerification, which can keep it disabled for another reason.
		if(canBeFound && PreferencesHelper.getUserSettingSimCardMissing()) {
			PreferencesHelper.saveBoolean("sim_card_missing", false);
			updateUserEnabled(context, true, null);
		}

		return canBeFound;
	}

	/**
	 * Check if an another sim card is inserted than used for registration (SIM card changed)
	 * @param context activity
	 */
	public boolean checkIfSimCardChanged(Context context) {
		boolean changed = false;
		try {
			UserData userData = getUserData(context);
			ArrayList<String> simIdentities = DeviceReader.getSimIdentities(context);

			Logger.log(getClass().getSimpleName(), String.format("Found %s Sim card(s)", simIdentities.size()), LogType.INFO_LOG, null);

			//Check if the registered SIM identity is one of the current SIM identities
			boolean matched = simIdentities.contains(userData.SimSubscriberID);
			changed = !matched;

			if (!matched) {
				PreferencesHelper.saveBoolean("sim_card_change", true);
				updateUserEnabled(context, false, DisabledReason.SimCardChanged);
				Logger.log(getClass().getSimpleName(), "Sim card change detected: disabling app as test node", LogType.INFO_LOG, null);
			} else {
				Logger.log(getClass().getSimpleName(), "Same sim card detected that has been used for registration", LogType.INFO_LOG, null);
			}

			//If old Sim card has been detected reopt in again
			if (matched && PreferencesHelper.getUserSettingSimCardChanged()) {
				PreferencesHelper.saveBoolean("sim_card_change", false);
				updateUserEnabled(context, true, null);
				Logger.log(getClass().getSimpleName(), "Old sim card detected: enabling app as test node", LogType.INFO_LOG, null);
			}

			return changed;
		}
		catch(Exception e){
			Logger.log(getClass().getSimpleName(), "Failed to check if sim card changed", LogType.INFO_LOG, e);
			return false;
		}
	}

	public void checkSimCardState(Context context) {
		if(isDeviceAnGSM(context)){
			Logger.log(getClass().getSimpleName(), "Device is an GSM, check the sim card", LogType.INFO_LOG, null);
			// The change check only runs when a SIM card was found.
			if(checkIfSimCardCanBeFound(context)) {
				checkIfSimCardChanged(context);
			}
		}
		else{
			Logger.log(getClass().getSimpleName(), "Device is not an GSM, we don't have to check the sim card", LogType.INFO_LOG, null);
		}
	}

	private void doOnAppUpdateChecks(Context context) {
		this.userData.NeedToSendUpdatedValues = true;
		if(!this.userData.AskedBatteryOptimizations && PowerSaverHelper.getIfAppIsWhiteListedFromBatteryOptimizations(context, context.getPackageName()) == PowerSaverHelper.WhiteListedInBatteryOptimizations.NOT_WHITE_LISTED) {
			NotificationHelper.createNotification(context, NotificationIdentifier.LOCAL,
					R.string.notification_battery_optimization_available_title,
					R.string.notification_battery_optimization_available, STARTUP);
		}

		//Copy the value of the deprecated parameter to the new parameter
		// As on loading, a SecurityException keeps the old SIM identity and flag.
		if(!this.userData.UsingSubscriptionId && DeviceReader.usingSubscriptionIdAsSimIdentity()) {
			try {
				this.userData.SimSubscriberID = DeviceReader.getSimIdentity(context);
				this.userData.UsingSubscriptionId = true;
			} catch (SecurityException e) {
				//Keep using the old SIM identity
			}
		}

		//Enable the SMS notification setting when updating from a version before 3.8.1
		if(VersionComparator.isGreaterThan("3.8.1", this.userData.AppVersion)) {
			PreferencesHelper.saveBoolean("PREF_SMS_NOTIFICATION", true);
		}

		PushMessageService.checkTokenOnAppUpdate(this.userData);

		updateUserData(context);

		//Disable the broadcast flag again
		this.appUpdateBroadcast = false;
	}

	public void checkUserDataOnAppUpdate(Context context) {
		appUpdateBroadcast = true;
		// Without cached data, the read result reaches processResultReadingUserData, which runs
		// the update checks when the context is not an activity.
		if(userData == null) {
			readUserData(context);
		}
		else {
			doOnAppUpdateChecks(context);
		}
	}

	/**
	 * Check if all configurations and permissions are still enabled
	 * Disable the setting if needed
	 * @param context activity
	 */
	public void checkUserVerification(Context context) {
		if(this.userData != null) {
			//Check the saved SIM card state, Android Permissions, verified settings and the app-setting
			boolean appEnabledByUser = PreferencesHelper.getUserSettingAppAsTestNode();
			boolean simCardMissing = PreferencesHelper.getUserSettingSimCardMissing();
			boolean simCardChanged = PreferencesHelper.getUserSettingSimCardChanged();
			boolean requiredConfigurationsVerified = checkIfRequiredConfigurationsAreVerified();

			boolean requiredPermissionsVerified = PermissionsHelper.hasRequiredPermissions(context);

			// The branches are in priority order, and the first match sets the disabled reason.
			// Only the manual branch leaves the preference alone, because it is already false
			// there.
			if(simCardMissing) {
				//Sim card can't be found, disable the setting
				PreferencesHelper.saveBoolean("pref_check_app_as_testnode", false);
				this.userData.Enabled = false;
				this.userData.DisabledReason = DisabledReason.SimCardMissing;
			}
			else if(simCardChanged) {
				//Sim card has changed, disable the setting
				PreferencesHelper.saveBoolean("pref_check_app_as_testnode", false);
				this.userData.Enabled = false;
				this.userData.DisabledReason = DisabledReason.SimCardChanged;
			}
			else if(!requiredPermissionsVerified) {
				//One or more Android Permissions are missing, disable the setting
				PreferencesHelper.saveBoolean("pref_check_app_as_testnode", false);
				this.userData.Enabled = false;
				this.userData.DisabledReason = DisabledReason.MissingAndroidPermissions;
			}
			else if(!requiredConfigurationsVerified) {
				//One or more configurations are missing, disable the setting
				PreferencesHelper.saveBoolean("pref_check_app_as_testnode", false);
				this.userData.Enabled = false;
				this.userData.DisabledReason = DisabledReason.MissingConfigurations;
			}
			else if(!appEnabledByUser) {
				//The user turned the setting off
				this.userData.Enabled = false;
				this.userData.DisabledReason = DisabledReason.ManualTurnedOff;
			}
			else {
				this.userData.Enabled = true;
				this.userData.DisabledReason = null;
			}
		}
	}

	public String getAuthorizationToken() {
		String token;

		// Lookup order: cached field, then preferences, then stored userdata. A null result is
		// cached as null, so the next call searches again.
		if(this.authorizationToken != null){
			//Return the buffered data
			token = this.authorizationToken;
		}
		else{
			//Try loading the token from shared preferences
			String savedToken = PreferencesHelper.getAuthorizationToken();
			if(savedToken != null){
				token = savedToken;
			}
			else{
				//Try loading the token from userData
				String userDataToken = null;
				// getUserData may read storage synchronously and caches what it finds.
				UserData userData = getUserData(MyApplication.getAppContext());
				if(userData != null && userData.AuthorizationToken != null){
					userDataToken = userData.AuthorizationToken;
				}
				if(userDataToken != null){
					token = userDataToken;
				}
				else{
					token = null;
				}
			}

			if(token == null){
				Logger.log(getClass().getSimpleName(), "Authorization token is missing", LogType.ERROR_LOG);
			}

			this.authorizationToken = token;
		}

		return token;
	}

	public boolean getCompensationFromAPI(Context context) {
		// Requires loaded userdata.
		return getCompensationFromAPI(context, this.userData.CountryCode);
	}

	public ArrayList<String> getCurrentNetworkOperators(Context context) {
		return DeviceReader.getNetworkOperators(context);
	}

	public boolean getLatestAppVersion(Context context) {
		return getServerController().getLatestAppVersion(context);
	}

	public boolean getPaymentRequests(Context context) {
		return getServerController().getPaymentRequests(context);
	}

	/**
	 * Gets the buffered phone number, or loads it from the preferences or the userdata
	 * @return the phone number, or null if it is missing
	 */
	public String getPhoneNumber() {
		String number;

		// Same lookup order as getAuthorizationToken.
		if(this.phoneNumber != null){
			//Return the buffered data
			number = this.phoneNumber;
		}
		else{
			//Try loading the number from shared preferences
			String savedNumber = PreferencesHelper.getNumber();
			if(savedNumber != null){
				number = savedNumber;
			}
			else{
				//Try loading the number from userData
				String userDataNumber = null;
				UserData userData = getUserData(MyApplication.getAppContext());
				if(userData != null && userData.Number != null){
					userDataNumber = userData.Number;
				}
				if(userDataNumber != null){
					number = userDataNumber;
				}
				else{
					number = null;
				}
			}

			if(number == null){
				Logger.log(getClass().getSimpleName(), "Phone number is missing", LogType.ERROR_LOG);
			}

			this.phoneNumber = number;
		}

		return number;
	}

	public boolean getPlayStoreUptimeOfApp(Context context) {
		return getServerController().getPlayStoreUptimeOfApp(context);
	}

	public ArrayList<PushNotification> getPushNotifications(Context context) {
		// Returns null while an asynchronous read starts. The list arrives later as a
		// READING_PUSH_NOTIFICATIONS result.
		if(receivedPushNotifications != null) {
			return receivedPushNotifications;
		}
		else {
			getStorageController().startReadPushNotificationsAsyncTask(context);
			return null;
		}
	}

	public boolean getReferrals(Context context) {
		return getServerController().getReferrals(context);
	}

	/**
	 * Get the country code of the SIM card
	 * @param context the context
	 * @return the country code
	 */
	public String getSimCountry(Context context) {
		return DeviceReader.getCountryOfSimCard(context);
	}

	public UserData getUserData(Context context) {
		if(userData == null){
			// This is a synchronous read, cached until replaced.
			userData = getStorageController().readUserData(context);
			//Save the number and authorization token in the preferences
			saveNumberAndToken();
		}
		return userData;
	}

	public boolean getUserDetailsFromAPI(Context context) {
		return getServerController().getUserDetails(context);
	}

	public boolean isDeviceAnGSM(Context context) {
		return DeviceReader.isDeviceAnGSM(context);
	}

	public boolean isDeviceValidPhone(Context context) {
		return DeviceReader.isDeviceAnValidPhone(context);
	}

	public boolean isNetworkRoaming(Context context) {
		return DeviceReader.isNetworkRoaming(context);
	}

	public boolean isRegisteredSimCardStillInUse(Context context) {
		//Check if the same sim card is in use that has been registered
		if(isDeviceAnGSM(context)){
			//First check if the SIM card can be found before checking if the same sim card is in use
			if(!checkIfSimCardCanBeFound(context)) {
				//Show a notification to the user
				NotificationHelper.createNotification(context, NotificationIdentifier.LOCAL,
						R.string.notification_mcmoney_disabled, R.string.notification_no_sim_card, SETTINGS);
				return false;
			}
			else if(checkIfSimCardChanged(context)) {
				//Show a notification to the user
				NotificationHelper.createNotification(context, NotificationIdentifier.LOCAL,
						R.string.notification_mcmoney_disabled, R.string.notification_changed_sim_card, SETTINGS);
				return false;
			}
		}

		return true;
	}

	public boolean isUserDataEmpty() {
		return this.userData == null;
	}

	public void newSMSRead(Context context, int smsCount) {
		if(this.userData == null){
			//Load the data first before changing its value(s)
			this.userData = getStorageController().readUserData(context);
			//Save the number and authorization token in the preferences
			saveNumberAndToken();
		}
		if(this.userData != null) {
			// Adds to the stored count, e.g. 40 stored plus 3 new gives 43.
			this.userData.AmountOfReceivedSMS = this.userData.AmountOfReceivedSMS + smsCount;
			Logger.log(getClass().getSimpleName(), String.format("Amount of received sms update to %s", this.userData.AmountOfReceivedSMS), LogType.INFO_LOG, null);
			writeUserDataToStorage(context);
		}
		else {
			Logger.log(getClass().getSimpleName(), "Failed to load userdata while processing a received sms", LogType.INFO_LOG, null);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void processTaskResult(Context context, TaskType taskType, TaskStatus taskStatus, Object resultObject) {
		switch (taskType) {
			case READING_USERDATA: {
				// These cases also accept null, so failed tasks still reach their handlers. Cases
				// that require an instance silently drop a null result.
				if (resultObject == null || resultObject instanceof UserData) {
					//Data has been read from storage
					processResultReadingUserData(context, taskType, taskStatus, (UserData) resultObject);
				}
				break;
			}
			case READING_PUSH_NOTIFICATIONS: {
				if (resultObject == null || resultObject instanceof ArrayList) {
					//Data has been read from storage
					processResultReadingPushNotifications(context, (ArrayList<PushNotification>) resultObject);
				}
				break;
			}
			case API_GET_COUNTRY_COMPENSATION: {
				if (resultObject == null || resultObject instanceof CountryCompensation) {
					processResultGetCountryCompensation(context, taskStatus, (CountryCompensation) resultObject);
				}
				break;
			}
			case API_GET_LATEST_APP_VERSION:
				if (resultObject instanceof String) {
					processResultGetLatestAppVersion(context, taskType, taskStatus, (String) resultObject);
				}
				break;
			case GETTING_PLAY_STORE_UPTIME:
				if(resultObject instanceof Boolean) {
					processResultGetPlayStoreUptime(context, taskType, taskStatus, (Boolean) resultObject);
				}
				break;
			case API_GET_CANDIDATE: {
				if (resultObject == null || resultObject instanceof UserServerDetails) {
					processResultGetCandidate(context, taskStatus, (UserServerDetails) resultObject);
				}
				break;
			}
			case API_GET_PAYMENT_REQUESTS:
				if (resultObject instanceof ArrayList) {
					// The element type is not checked; the cast trusts the task type.
					processResultGetPaymentRequests(context, taskStatus, (ArrayList<PaymentRequest>) resultObject);
				}
				break;
			case API_GET_REFERRALS:
				if (resultObject instanceof UserReferrals) {
					processResultGetReferrals(context, taskStatus, (UserReferrals) resultObject);
				}
				break;
			case API_PUT_CANDIDATE:
				// This task's result object is ignored; only the status matters.
				processResultPutCandidate(context, taskType, taskStatus);
				break;
			case API_POST_PAYMENT_REQUEST: {
				if (resultObject == null || resultObject instanceof PaymentRequest) {
					processResultPostPaymentRequest(context, taskStatus, (PaymentRequest) resultObject);
				}
				break;
			}
			case NETWORK_BROADCAST:
				processResultNetworkBroadcast(context);
				break;
			case API_PATCH_PAYMENT: {
				if (resultObject == null || resultObject instanceof PaymentRequest) {
					processResultPatchPaymentRequests(context, taskStatus, (PaymentRequest) resultObject);
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Update with all latest changed userdata
	 * @return if the put call is success
	 */
	public boolean putUserData(Context context, boolean active) {
		return getServerController().putUserData(context, userData, active);
	}

	public void readUserData(Context context) {
		getStorageController().startReadUserDataAsyncTask(context);
	}

	public boolean requestPayout(Context context) {
		// Uses the configured payment type. If it is null, no payout is started.
		return requestPayout(context, this.userData.ConfiguredPaymentType);
	}

	public boolean setAccountSettings(Context context, String nickname, String emailAddress) {
		boolean accountSettingsSendToServer = false;

		if(this.userData != null) {
			// Objects.equals allows null on both sides, and nothing is sent when neither value
			// changed.
			if(!Objects.equals(this.userData.Nickname, nickname) || !Objects.equals(this.userData.EmailAddress, emailAddress)) {
				this.userData.Nickname = nickname;
				this.userData.EmailAddress = emailAddress;
				writeUserDataToStorage(context);

				//Update the new account settings on the server
				accountSettingsSendToServer = putUserData(context, true);
			}
		}

		return accountSettingsSendToServer;
	}

	public void setFlagBatteryOptimizationsAsked(Context context) {
		if(this.userData == null){
			//Load the data first before changing its value(s)
			this.userData = getStorageController().readUserData(context);
			//Save the number and authorization token in the preferences
			saveNumberAndToken();
		}
		if(this.userData != null && !this.userData.AskedBatteryOptimizations) {
			this.userData.AskedBatteryOptimizations = true;
			writeUserDataToStorage(context);
		}
	}

	/**
	 * A new registration replaces the cached data and turns on the test node preference.
	 */
	public void setNewUserData(Context context, UserData userData) {
		this.userData = userData;
		//Save the number and authorization token in the preferences
		saveNumberAndToken();
		getStorageController().startWriteUserDataAsyncTask(context, userData);

		//Enable the setting that the app acts as testnode
		PreferencesHelper.saveBoolean("pref_check_app_as_testnode", true);
	}

	public boolean setOpeningHoursUser(Context context, OpeningHours openingHours) {
		boolean hoursChanged = false;
		if(this.userData != null) {
			this.userData.OpeningHours = openingHours;
			// The flag makes a later updateUserData resend the hours if this put does not succeed.
			this.userData.NeedToSendUpdatedValues = true;
			writeUserDataToStorage(context);
			hoursChanged = putUserData(context, true);
		}
		return hoursChanged;
	}

	public boolean setPaymentSettings(Context context, PaymentType paymentType, String paymentAccount) {
		boolean paymentSettingsSet = false;

		if(this.userData != null) {
			// These settings are stored locally only and are not sent to the server here.
			this.userData.ConfiguredPaymentType = paymentType;
			this.userData.ConfiguredPaymentAccount = paymentAccount;
			writeUserDataToStorage(context);
			paymentSettingsSet = true;
		}

		return paymentSettingsSet;
	}

	/**
	 * Starts loading the userdata when it is not loaded yet or a refresh is requested
	 */
	public void startLoadingTasks(Context context, boolean refreshUserdata) {
		Logger.log(getClass().getSimpleName(), "Getting user data to choose an start screen", LogType.INFO_LOG, null);

		//Check the required Android permissions
		PermissionsHelper.hasRequiredPermissions(context);

		if(this.userData == null || refreshUserdata) {
			//Load the existing userdata
			readUserData(context);
		}
	}

	public boolean storeNewReceivedPushNotification(Context context, PushNotification pushNotification) {
		boolean storedPushNotification = false;

		//Load the stored push notifications if they are not loaded yet
		if(receivedPushNotifications == null) {
			// This is a synchronous read. If it yields null, nothing is stored and false is
			// returned.
			receivedPushNotifications = getStorageController().readPushNotifications(context);
		}

		if(receivedPushNotifications != null) {
			//Set the data so it is accessable from allover the app
			receivedPushNotifications.add(pushNotification);

			writeReceivedPushNotificationsToStorage(context);
			storedPushNotification = true;
		}

		return storedPushNotification;
	}

	public void updateBackgroundPermissionsAsked(Context context) {
		this.userData.AskedHibernationPrevention = true;
		writeUserDataToStorage(context);
	}

	/**
	 * Updates if environment settings and requirements has been set by the user
	 * @param smsPermissionVerified true if the SMS requirements have been verified
	 * @param pushVerified true if the Android device is capable to receive push notifications
	 */
	public void updateConfigurations(Context context, boolean smsPermissionVerified, boolean pushVerified) {
		if(this.userData != null) {
			this.userData.PushVerified = pushVerified;
			// The stored SMS value comes from the device check, not from the parameter. The
			// parameter only chooses the path below.
			this.userData.SmsDetectionVerified = DeviceReader.canReadSms();

			//Make sure the changed values are sent to the server
			this.userData.NeedToSendUpdatedValues = true;

			if(smsPermissionVerified && pushVerified) {
				checkUserVerification(context);
				updateUserData(context);
			}
			else {
				// Either flag being false disables the app with MissingConfigurations.
				updateUserEnabled(context, false, DisabledReason.MissingConfigurations);
			}
		}
	}

	public boolean updatePushTokenInUserData(Context context) {
		boolean updated = false;
		if(this.userData != null && (this.userData.PushToken == null || !this.userData.PushToken.equals(PushMessageService.getFirebaseToken(context)))) {
			this.userData.PushToken = PushMessageService.getFirebaseToken(context);
			updated = putUserData(context, true);
		}
		return updated;
	}

	public boolean updateUserEnabled(Context context, boolean enabled, DisabledReason disabledReason) {
		if(enabled) {
			Logger.log(getClass().getSimpleName(), "Enabling app as test node", LogType.INFO_LOG, null);
		}
		else {
			Logger.log(getClass().getSimpleName(), "Disabling app as test node", LogType.INFO_LOG, null);
		}

		boolean updated = false;
		// The preference is saved first. checkUserVerification may then override both it and
		// Enabled with a more specific reason.
		PreferencesHelper.saveBoolean("pref_check_app_as_testnode", enabled);
		if(this.userData != null) {
			this.userData.Enabled = enabled;

			checkUserVerification(context);

			//Make sure the changed values are sent to the server
			this.userData.NeedToSendUpdatedValues = true;

			updated = updateUserData(context);
		}
		else {
			//Load the userdata to be able to update its configurations
			readUserData(context);
		}
		return updated;
	}

	/**
	 * Get the current country compensation from the API
	 * @param context the context
	 * @param countryCode the country code
	 * @return api call launch success
	 */
	public boolean getCompensationFromAPI(Context context, String countryCode) {
		return getServerController().getCountryCompensation(context, countryCode);
	}

	public boolean requestPayout(Context context, PaymentType paymentType) {
		boolean isPaymentRequestStarted = false;

		if(paymentType != null) {
			// The payout asks for earnings plus bonus, e.g. 4.50 + 0.75 = 5.25. Both are zeroed
			// only once the request has been started.
			isPaymentRequestStarted = postPaymentRequest(context, new PaymentRequest(this.userData.TotalEarnings + this.userData.BonusEarnings, paymentType, this.userData.ConfiguredPaymentAccount));
			
			if(isPaymentRequestStarted) {
				//Empty the current payment earnings
				this.userData.TotalEarnings = 0;
				this.userData.BonusEarnings = 0;
			}
		}
		return isPaymentRequestStarted;
	}
}
