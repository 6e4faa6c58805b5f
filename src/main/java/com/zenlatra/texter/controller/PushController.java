package com.zenlatra.texter.controller;

import android.content.Context;

import com.zenlatra.texter.R;
import com.zenlatra.texter.model.datatypes.LogData;
import com.zenlatra.texter.model.datatypes.PushNotification;
import com.zenlatra.texter.model.datatypes.PushResponse;
import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.model.types.PushMessageType;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.ui.base.BaseActivity;
import com.zenlatra.texter.util.Logger;
import com.zenlatra.texter.util.NotificationHelper;
import com.zenlatra.texter.util.PermissionsHelper;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Controller that delegates all tasks that pertain to receiving messages, notifications and
 * data messages from Firebase to the app
 */

public class PushController extends BaseController {
    /**
     * Lazily created on the first getInstance call. All push state below lives in this one
     * instance.
     */
    private static PushController instance;
    /**
     * Random key sent with the push request. A later push carrying it back is taken as proof that
     * push delivery works.
     */
    private String configurationMessageKey;
    /**
     * True while waiting for that key to come back. It is cleared when the key arrives, when the
     * push request fails, or by setCheckingPushVerification(…, false).
     */
    private boolean checkingPushVerification = false;
    private ServerController serverController;
    private SMSController smsController;
    private AccountController accountController;

    private AccountController getAccountController() {

        if (accountController == null) {
            accountController = AccountController.getInstance();
        }
        return accountController;
    }

    /**
     * Gets the singleton instance
     * @return the instance of <code>PushController</code>
     */
    public static PushController getInstance() {

        if (instance == null) {
            instance = new PushController();
        }
        return instance;
    }

    /**
     * Get a list of push message types contained within the message
     * @param pushMessage - The extracted data of the push message
     * @return a list of push message types that are contained within the message, can be empty
     */
    private ArrayList<PushMessageType> getPushMessageTypes(JSONObject pushMessage) {

        ArrayList<PushMessageType> pushMessageTypes = new ArrayList<>();
        // Each type is detected independently, so one message can yield several types. They are
        // then processed in this order.
        if (pushMessage.has("messageKey")) {
            pushMessageTypes.add(PushMessageType.MESSAGE_KEY);
        }
        if (pushMessage.has("messageKeys")) {
            pushMessageTypes.add(PushMessageType.MESSAGE_KEYS);
        }
        // A notification needs both fields. A message with only a title or only a body is not
        // shown.
        if (pushMessage.has("title") && pushMessage.has("body")) {
            pushMessageTypes.add(PushMessageType.NOTIFICATION);
        }
        if (pushMessage.has("sendLogFiles")) {
            pushMessageTypes.add(PushMessageType.SEND_LOG_FILES);
        }
        return pushMessageTypes;
    }

    /**
     * Gets a random string of a particular length
     * @param length - The desired number of characters
     * @return - The string of random characters
     */
    private String getRandomString(int length) {

        Random random = new Random();
        StringBuilder stringBuilder = new StringBuilder();
        // 52 letters only, no digits. With length 16 the result is 16 letters, for example
        // "QwErTyUiOpAsDfGh".
        String letterSelection = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        for (int i = 0; i < length; i++) {
            stringBuilder.append(letterSelection.charAt(random.nextInt(letterSelection.length())));
        }
        return stringBuilder.toString();
    }

    private ServerController getServerController() {
        if (serverController == null) {
            serverController = ServerController.getInstance();
        }
        return serverController;
    }

    private SMSController getSmsController() {
        if (smsController == null) {
            smsController = SMSController.getInstance();
        }
        return smsController;
    }


    /**
     * Determines what type the message in <code>data</code> and <code>notification</code> is
     * - Message with <code>messageKey</code> and/or <code>messageKeys</code> will be broadcasted for
     * other controllers to pick up, if applicable
     * - Message with <code>title</code> and <code>body</code> will be created, notified and stored
     * in the notification feed
     * - Message with <code>sendLogFiles</code> will trigger the app to upload the existing log files
     * @param context - The context information of the application
     * @param pushMessageType - The type of push message
     * @param pushMessage - The extracted data from the push message
     */
    private void processPushMessage(Context context, PushMessageType pushMessageType, JSONObject pushMessage) {

        // Any exception from reading or handling this one type is logged and swallowed. The
        // remaining types of the same message are still processed by the caller's loop.
        try {
            switch (pushMessageType) {
                case MESSAGE_KEY:
                    Logger.log(getClass().getSimpleName(), "Received push message with a message key", LogType.INFO_LOG, null);

                    // Get the CM box ID, if there is one
                    String messageKey = pushMessage.getString("messageKey");
                    Logger.log(getClass().getSimpleName(), String.format("New CM key: %s", messageKey), LogType.INFO_LOG, null);
                    // A single key is passed as a String. processTaskResult wraps it into a
                    // one-element array.
                    processTaskResult(context, TaskType.PUSH_MESSAGE_RECEIVED, TaskStatus.COMPLETED, messageKey);

                    break;
                case MESSAGE_KEYS:
                    Logger.log(getClass().getSimpleName(), "Received push message with message keys", LogType.INFO_LOG, null);

                    // Get the CM box IDs, if there are any
                    JSONArray messageKeys = pushMessage.optJSONArray("messageKeys");
                    if (messageKeys == null) {
                        messageKeys = new JSONArray(pushMessage.getString("messageKeys"));
                    }

                    ArrayList<String> messageKeyArray = new ArrayList<>();
                    for (int i = 0; i < messageKeys.length(); i++) {
                        messageKeyArray.add(messageKeys.getString(i));
                    }
                    // Converted to String[] because PUSH_MESSAGE_RECEIVED only accepts a String or
                    // a String[].
                    String[] resultMessageKeys = messageKeyArray.toArray(new String[0]);
                    Logger.log(getClass().getSimpleName(), String.format("New CM keys: %s", messageKeys), LogType.INFO_LOG, null);
                    processTaskResult(context, TaskType.PUSH_MESSAGE_RECEIVED, TaskStatus.COMPLETED, resultMessageKeys);

                    break;
                case NOTIFICATION:
                    processReceivedPushNotification(context, pushMessage.getString("title"), pushMessage.getString("body"));
                    break;
                case SEND_LOG_FILES:

                    ArrayList<LogData> crtLogData = StorageController.getInstance().readLogFiles(context);
                    // Nothing is posted when there are no stored log files.
                    if (crtLogData != null && !crtLogData.isEmpty()) {

                        Logger.log(getClass().getSimpleName(), "Sending stored log files to API", LogType.INFO_LOG, null);
                        ServerController.getInstance().postLogFiles(context, crtLogData);
                    }
                    break;
            }
        } catch (Exception ex) {
            Logger.log(getClass().getSimpleName(), "Error reading push message", LogType.ERROR_LOG, ex);
        }
    }

    /**
     * Converts the message title and string into a <code>PushNotification</code> object, stores it
     * and shows it as a notification
     * @param context - The context information of the application
     * @param title - The title part of the push message
     * @param message - The message body part of the push message
     */
    private void processReceivedPushNotification(Context context, String title, String message) {

        // The notification is timestamped with the device time of receipt, not a time from the
        // message.
        PushNotification crtNotification = new PushNotification(title, message, Calendar.getInstance().getTime());
        getAccountController().storeNewReceivedPushNotification(context, crtNotification);
        NotificationHelper.createNotification(context, NotificationHelper.NotificationIdentifier.PUSH, crtNotification.Title, crtNotification.Message, NotificationHelper.NotificationActivity.NEWS);
    }

    /**
     * Handles the result of sending the push request to the API
     * @param context - The context for PushController
     * @param taskType - The type of background task
     * @param taskStatus - The status of the task after running it
     */
    private void processResultPOSTPushRequest(final Context context, TaskType taskType, TaskStatus taskStatus) {

        // COMPLETED leaves the verification flag set, because verification only ends once the key
        // arrives by push. Failures clear it, since no key will follow.
        switch (taskStatus) {
            case COMPLETED:

                // Only an activity context gets a UI update. An application context just passes
                // through.
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).updateActivity(taskType, taskStatus, true);
                }

                break;
            case FAILED:
            case FAILED_API_OFFLINE:
            case FAILED_NO_CONNECTION:
            case FAILED_SENDING:
            case FAILED_NOT_AUTHORIZED:
            case FAILED_BY_ERROR:

                checkingPushVerification = false;
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).updateActivity(taskType, taskStatus, false);
                }
                break;
        }
    }

    /**
     * A CM push message arrived, which the return value may be a list of CM keys the app can use
     * to retrieve CM messages.
     * @param context - The context for PushController
     * @param taskType - The type of background task
     * @param taskStatus - The status of the task after running it
     * @param messageKeys - A list of CM box IDs to retrieve messages from
     */

    private void processResultPushMessageReceived(Context context, final TaskType taskType, final TaskStatus taskStatus, final String[] messageKeys) {

        // When the verification key is among the keys, the whole array is consumed here. Any other
        // keys in the same push are not handed to SMSController.
        if (checkingPushVerification && Arrays.asList(messageKeys).contains(configurationMessageKey)) {
            checkingPushVerification = false;
            if (currentActivity != null) {
                currentActivity.updateActivity(taskType, taskStatus, true);
            }
            NotificationHelper.createNotification(context, NotificationHelper.NotificationIdentifier.CONFIGURATION, R.string.notification_configuration_push_title, R.string.notification_configuration_push_text, NotificationHelper.NotificationActivity.CONFIGURATION);
        } else {

            // Without the required permissions the keys are dropped and only logged.
            if (PermissionsHelper.hasRequiredPermissions(context)) {
                getSmsController().processTaskResult(context, taskType, taskStatus, messageKeys);
            } else {
                Logger.logWhenNoPermissions(getClass().getSimpleName(), "Not all permissions are accepted", LogType.INFO_LOG, null);
            }
        }
    }

    /**
     * Notify the push message controllers of a push message from the data portion or the notification portion or both
     * @param context - The context for PushController
     * @param remoteMessage - The message that has been received from Firebase
     */
    private void processResultPushReceived(Context context, RemoteMessage remoteMessage) {

        // Check if message contains a data payload.
        if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {

            // Data payload is checked first. If a notification payload is also present, both are
            // handled, which can show two notifications.
            JSONObject pushMessage = new JSONObject(remoteMessage.getData());
            ArrayList<PushMessageType> pushMessageTypes = getPushMessageTypes(pushMessage);

            for (PushMessageType pushMessageType : pushMessageTypes) {
                processPushMessage(context, pushMessageType, pushMessage);
            }
        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            RemoteMessage.Notification pushNotification = remoteMessage.getNotification();
            // Title and body are passed as they come and may be null for a notification payload.
            processReceivedPushNotification(context, pushNotification.getTitle(), pushNotification.getBody());
        }
    }

    /**
     * The push token has been refreshed, update it in the user data
     * @param context - The context for PushController
     */
    private void processResultPushTokenRefreshed(Context context) {
        // Without stored user data there is nothing to update, so the refreshed token is ignored.
        if (getAccountController().getUserData(context) != null) {
            getAccountController().updatePushTokenInUserData(context);
        }
    }

    @Override
    public void processTaskResult(Context context, TaskType taskType, TaskStatus taskStatus, Object result) {

        switch (taskType) {
            case PUSH_RECEIVED:

                // A result of any other type is silently ignored.
                if (result instanceof RemoteMessage) {
                    processResultPushReceived(context, (RemoteMessage) result);
                }
                break;

            case PUSH_MESSAGE_RECEIVED:

                // CM Box ID retrieved from push message
                if (result instanceof String) {
                    // Normalises a single key so both shapes take the String[] path below.
                    result = new String[]{((String) result)};
                }
                if (result instanceof String[]) {
                    processResultPushMessageReceived(context, taskType, taskStatus, (String[]) result);
                }
                break;

            case PUSH_TOKEN_REFRESHED:

                processResultPushTokenRefreshed(context);
                break;

            case API_POST_PUSH_REQUEST:

                processResultPOSTPushRequest(context, taskType, taskStatus);
                break;
        }
    }

    /**
     * Send push registration request to the API
     * @param context - The context information of the application
     * @return <code>true</code>: Uploading the push request to the API succeeded. <code>false</code>: Uploading failed.
     */
    public boolean sendPushRequest(Context context) {

        // Each call replaces the key. A late push carrying an older key no longer matches.
        configurationMessageKey = getRandomString(16);
        Logger.log(getClass().getSimpleName(), String.format("Requesting push data message with key: %s", configurationMessageKey), LogType.INFO_LOG, null);
        return getServerController().postPushRequest(context, configurationMessageKey);
    }

    /**
     * Reports the received push message keys to the API
     * @param context - The context information of the application
     * @param keys - push message keys to report on
     */
    public void sendPushResponse(Context context, ArrayList<String> keys) {

        Logger.log(getClass().getSimpleName(), String.format("Sending response of push with key: %s", keys), LogType.INFO_LOG, null);

        PushResponse pushResponse = new PushResponse();
        // Requires stored user data, since the recipient number is read from it directly.
        pushResponse.Recipient = getAccountController().getUserData(context).Number;
        pushResponse.MessageKeys = keys;
        pushResponse.IsNetworkRoaming = getAccountController().isNetworkRoaming(context);

        ArrayList<String> networkOperators = getAccountController().getCurrentNetworkOperators(context);
        // At most two operators are reported. With ["A","B","C"], A and B are sent and C is
        // dropped. An empty list leaves both fields unset.
        if (networkOperators.size() > 0) {
            pushResponse.CurrentNetworkOperator = networkOperators.get(0);

            if (networkOperators.size() > 1) {
                pushResponse.CurrentNetworkOperator2 = networkOperators.get(1);
            }
        }
        getServerController().postPushResponseAPI(context, pushResponse);
    }

    public void setCheckingPushVerification(BaseActivity currentActivity, boolean checkingPushVerification) {
        // The activity is only kept while checking. Passing false clears both the activity and the
        // flag.
        this.currentActivity = checkingPushVerification ? currentActivity : null;
        this.checkingPushVerification = checkingPushVerification;
    }
}
