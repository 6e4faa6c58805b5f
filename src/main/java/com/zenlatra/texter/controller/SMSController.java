package com.zenlatra.texter.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenlatra.texter.model.datatypes.CMSmsKey;
import com.zenlatra.texter.model.datatypes.DetectedMessage;
import com.zenlatra.texter.model.datatypes.SMSData;
import com.zenlatra.texter.model.datatypes.SmsInfo;
import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.services.SMSReceiverService;
import com.zenlatra.texter.ui.base.BaseActivity;
import com.zenlatra.texter.util.DeviceReader;
import com.zenlatra.texter.util.Logger;
import com.zenlatra.texter.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The SMSController manages all the incoming sms messages and how they should be handled.
 * It also handles the reading and writing of data (SMSData) to the internal storage.
 * SMS data is stored before sending, so it can be sent again from storage when the API or network fails.
 */

public class SMSController extends BaseController {

    private static SMSController instance;

    /**
     * null means not read from storage yet, which is different from an empty list.
     */
    private ArrayList<SMSData> storedSMSData = null;
    private ArrayList<CMSmsKey> storedCMSMSKeys = null;

    private ArrayList<DetectedMessage> unfinishedTexterMessagesArrayList = null;

    // Used to store SmsInfo list
    private ArrayList<SmsInfo> smsInboxList = null;
    private ArrayList<SmsInfo> toAddToSmsInboxList = null;

    /**
     * Non-null while a received batch waits for the NTP time. Its keys are "ReceivedSMSBatch" and
     * "UnfinishedTexterMessages".
     */
    private HashMap<String, Object> temporarySMSServiceObjects = null;
    private ArrayList<SMSData> temporarySMSInboxObjects = null;
    /**
     * Starts non-null so push keys can be collected before the stored keys are read.
     */
    private ArrayList<String> temporaryNewSmsKeys = new ArrayList<>();

    private AccountController accountController;
    private PushController pushController;
    private ServerController serverController;
    private StorageController storageController;

    private boolean sendSmsDataAfterFileReading = false;
    private boolean isRetryTimerScheduled = false;
    private boolean doFallBack = false;
    private int retryCounter = 0;

    /**
     * Initializing singleton instance of SMSController
     * @return SMSController The initialized class.
     */

    public static SMSController getInstance() {
        if (instance == null) {
            instance = new SMSController();
        }
        return instance;
    }

    /**
     * Lazy init of the accountController.
     * @return AccountController The initialized class.
     */

    private AccountController getAccountController() {
        if (accountController == null) {
            accountController = AccountController.getInstance();
        }
        return accountController;
    }

    /**
     * Lazy init of the pushController.
     * @return PushController The initialized class.
     */

    private PushController getPushController() {
        if (pushController == null) {
            pushController = PushController.getInstance();
        }
        return pushController;
    }

    /**
     * Lazy init of the serverController.
     * @return ServerController The initialized class.
     */
    private ServerController getServerController() {
        if (serverController == null) {
            serverController = ServerController.getInstance();
        }
        return serverController;
    }

    /**
     * Lazy init of the storageController.
     * @return StorageController The initialized class.
     */

    private StorageController getStorageController() {
        if (storageController == null) {
            storageController = StorageController.getInstance();
        }
        return storageController;
    }

    /**
     * Getting a list of unfinished Texter messages.
     * The unfinishedTexterMessagesArrayList list is filled with objects containing information about
     * incoming Texter test messages. When the list is empty it is read from storage.
     *
     * @param context Needed to fill the arraylist with data.
     * @return ArrayList<DetectedMessage> List of detected Texter messages.
     */
    public ArrayList<DetectedMessage> getUnfinishedTexterMessages(Context context) {
        // An empty list is read again from storage on every call. A null result from storage
        // becomes an empty list, so callers never get null.
        if (unfinishedTexterMessagesArrayList == null || unfinishedTexterMessagesArrayList.isEmpty()) {
            unfinishedTexterMessagesArrayList = getStorageController().readUnfinishedTexterMessages(context);
            if (unfinishedTexterMessagesArrayList == null) {
                unfinishedTexterMessagesArrayList = new ArrayList<>();
            }
        }
        return unfinishedTexterMessagesArrayList;
    }

    /**
     * Adding unfinished test messages to the list of detected Texter messages and writing the list to storage.
     * @param context Needed to retrieve the unfinishedTexterMessagesArrayList if still unfilled.
     * @param detectedMessage The Texter test message object to add.
     */

    public void addUnfinishedDetectedTexterMessage(Context context, DetectedMessage detectedMessage) {
        if (unfinishedTexterMessagesArrayList == null || unfinishedTexterMessagesArrayList.isEmpty()) {
            unfinishedTexterMessagesArrayList = getUnfinishedTexterMessages(context);
        }
        unfinishedTexterMessagesArrayList.add(detectedMessage);

        getStorageController().startWriteUnfinishedTexterMessagesAsyncTask(context, unfinishedTexterMessagesArrayList);
    }

    /**
     * Remove unfinished test message to the list of detected Texter messages.
     * @param context Needed to update the file storage if the unfinishedTexterMessagesArrayList is empty.
     * @param detectedMessages The Texter test message object to remove.
     */

    private void removeUnfinishedDetectedTexterMessage(Context context, ArrayList<DetectedMessage> detectedMessages) {
        if (detectedMessages != null && detectedMessages.size() > 0) {

            // Removal matches by DetectedMessage equals. An empty list is written as null, the
            // same convention as the other writers here.
            unfinishedTexterMessagesArrayList.removeAll(detectedMessages);
            if (unfinishedTexterMessagesArrayList.size() == 0) {
                getStorageController().startWriteUnfinishedTexterMessagesAsyncTask(context, null);
            } else {
                getStorageController().startWriteUnfinishedTexterMessagesAsyncTask(context, unfinishedTexterMessagesArrayList);
            }
        }
    }

    /**
     * Called on a network broadcast and after a push message.
     * Sends the stored SMS data, or reads it from storage first when it is not loaded yet.
     * @param context Needed to forward to tasks.
     */

    private void retrySendingData(Context context) {
        // A null list means the data was never read; an empty list means there is nothing to send.
        if (storedSMSData != null) {
            if (!storedSMSData.isEmpty()) {
                Logger.log(getClass().getSimpleName(), "Access to internet connection, trying to send saved sms data", LogType.INFO_LOG, null);
                if (currentActivity != null) {
                    currentActivity.updateActivity(TaskType.API_POST_SMSDATA, TaskStatus.COMPLETED, null);
                }
                sendSMSData(context);
            }
        } else {
            sendSmsDataAfterFileReading = true;
            getStorageController().startReadSMSDataAsyncTask(context);
        }
    }

    /**
     * Filter all messages older then 7 days from the saved SMS data and delete them.
     * @param listSMSData The List that should be sorted.
     * @return The Sorted sms data.
     */

    private ArrayList<SMSData> checkIfDatesOlderThenAllowedSmsData(ArrayList<SMSData> listSMSData) {
        ArrayList<SMSData> smsDataToRemain = new ArrayList<>();
        // Objects received exactly seven days ago or earlier are dropped, because the comparison
        // is strict. Example: at noon on day 10 the cutoff is noon on day 3. The input list is
        // left unchanged. Every object needs a non-null received time.
        Date dateNow = new Date(System.currentTimeMillis());

        Calendar cal = Calendar.getInstance();
        cal.setTime(dateNow);
        cal.add(Calendar.DAY_OF_YEAR, -7);

        Date dateAllowed = cal.getTime();

        for (SMSData smsData : listSMSData) {
            if (smsData.getReceivedTime().getTime() > dateAllowed.getTime()) {
                smsDataToRemain.add(smsData);
            }
        }
        return smsDataToRemain;
    }

    /**
     * Starts reading the stored SMS data when a received batch is waiting to be processed.
     * Otherwise, when no SMS data is loaded, tries to send the stored data.
     * @param context Needed to forward to tasks.
     */

    public void checkIfSmsDataNeedsToBeRead(Context context) {
        // A waiting batch takes priority, because reading the stored data leads on to the NTP
        // request that processes the batch.
        if (temporarySMSServiceObjects != null) {
            getStorageController().startReadSMSDataAsyncTask(context);
        } else if (storedSMSData == null || storedSMSData.isEmpty()) {
            retrySendingData(context);
        }
    }

    /**
     * Process the result of processing the sms data.
     * @param context Needed to forward to tasks.
     * @param taskObject HashMap containing the unfinished test message list and the SMS Data.
     */

    private void processResultProcessingSmsData(Context context, HashMap<String, Object> taskObject) {
        // A batch needs both the stored SMS data and the user data loaded. Otherwise it is parked
        // in temporarySMSServiceObjects, and checkIfSmsDataNeedsToBeRead later reads the stored
        // data, which requests the NTP time.
        if (storedSMSData != null && !getAccountController().isUserDataEmpty()) {
            temporarySMSServiceObjects = taskObject;
            getNTPTimeDifference(context);
        } else {
            // Keep the batch until the user data has been read
            temporarySMSServiceObjects = taskObject;
            Logger.log(getClass().getSimpleName(), "List with SMS data empty while processing new SMS data, start reader", LogType.INFO_LOG, null);
            getAccountController().readUserData(context);
        }
    }

    /**
     * Processed result after reading the SMS Data.
     * When a received batch is waiting the NTP time difference is requested first.
     * @param context Needed to forward to tasks.
     * @param taskObject The List of stored SMS Data fetched from storage.
     */

    private void processResultReadingSmsData(Context context, ArrayList<SMSData> taskObject) {
        // storedSMSData is assigned before the NTP request because processNewSMSData, run from the
        // NTP result, merges into it.
        storedSMSData = taskObject;
        //When sms batch is present start process of saving this batch
        if (temporarySMSServiceObjects != null) {
            getNTPTimeDifference(context);
        }
        // Drop SMS Data older than 7 days
        storedSMSData = checkIfDatesOlderThenAllowedSmsData(storedSMSData);

        // Set by retrySendingData when the data was not loaded yet. It is cleared before sending
        // so each read sends at most once.
        if (sendSmsDataAfterFileReading) {
            sendSmsDataAfterFileReading = false;
            sendSMSData(context);
        }

        if (currentActivity != null) {
            currentActivity.updateActivity(TaskType.READING_SMSDATA, TaskStatus.COMPLETED, storedSMSData.size());
        }
        checkIfSMSReceiveServiceIsAllowedToRun(context);
    }

    /**
     * Updating the activity after the SMS data has been written.
     * @param context Needed to forward to tasks.
     */

    private void processResultWritingSmsData(Context context) {
        if (currentActivity != null) {
            currentActivity.updateActivity(TaskType.WRITING_SMSDATA, TaskStatus.COMPLETED, storedSMSData.size());
        }
    }

    /**
     * Processed result after reading the SMS Inbox Data.
     * Set the object inboxList to the result and continue any waiting fallback detection or additions.
     * @param context Needed to forward to tasks.
     * @param taskObject The List of smsInfo objects.
     */

    private void processResultReadingSmsInboxList(Context context, ArrayList<SmsInfo> taskObject) {
        smsInboxList = taskObject;

        // doSmsFallbackDetection sets this while the inbox list was not loaded. It is cleared
        // before the call, and smsInboxList is set by now, so the detection runs instead of
        // waiting again.
        if (doFallBack) {
            doFallBack = false;
            doSmsFallbackDetection(context);
        }
        if (toAddToSmsInboxList != null) {
            addToCustomSmsInboxListToStorage(context, toAddToSmsInboxList);
        }

        if (currentActivity != null) {
            currentActivity.updateActivity(TaskType.READING_SMS_INBOX, TaskStatus.COMPLETED, smsInboxList);
        } else if (context instanceof BaseActivity) {
            ((BaseActivity) context).updateActivity(TaskType.READING_SMS_INBOX, TaskStatus.COMPLETED, smsInboxList);
        }

    }

    /**
     * Adding new CMSmsKeys to the storedCMSMSKeys list. If the key already exists only the date is updated.
     * @param newSmsKey The new received CMSmsKey.
     */

    private void processNewSmsKeyForStorage(Context context, String newSmsKey) {
        Calendar calReceived = Calendar.getInstance();

        boolean alreadyExisted = false;
        // There is no break, so every entry with this key gets the new date.
        for (CMSmsKey smsKey : storedCMSMSKeys) {
            if (smsKey.getKey() != null && smsKey.getKey().equals(newSmsKey)) {
                smsKey.setDateReceived(calReceived.getTime());
                alreadyExisted = true;
            }
        }
        if (!alreadyExisted) {
            CMSmsKey smsKey = new CMSmsKey(newSmsKey, calReceived.getTime());
            storedCMSMSKeys.add(smsKey);
        }
        Logger.log(getClass().getSimpleName(), String.format("Push received with new sms key: %s", newSmsKey), LogType.INFO_LOG, null);
        //remove expired keys
        storedCMSMSKeys = checkExpirationOfCmSmsKey(storedCMSMSKeys);
        // Written synchronously, as in processSMSKeyUsed.
        writeSMSKeysToStorage(context, false);
    }

    /**
     * Reading SMS Keys from the storage.
     * Reading is started when no keys are loaded or when it is forced.
     * @param context Needed to forward to tasks.
     * @param forceRead Always start reading, even when keys are loaded.
     */

    private void readSMSKeysFromStorage(Context context, boolean forceRead) {
        // A forced read always starts the task. processResultReadingSmsKeys then handles any keys
        // waiting in temporaryNewSmsKeys.
        if (storedCMSMSKeys == null || forceRead) {
            // processResultReadingSmsKeys is called after reading the file
            getStorageController().startReadSMSKeysAsyncTask(context);
        } else if (storedCMSMSKeys.isEmpty()) {
            getStorageController().startReadSMSKeysAsyncTask(context);
        }
    }

    /**
     * Reading the SMS Keys from storage instead of using the temporary list.
     * @param context Needed to forward to tasks.
     */

    public ArrayList<CMSmsKey> readDirectSMSKeysFromStorage(Context context) {
        storedCMSMSKeys = getStorageController().readSMSKeys(context);
        if (storedCMSMSKeys == null) {
            storedCMSMSKeys = new ArrayList<>();
        } else {
            storedCMSMSKeys = checkExpirationOfCmSmsKey(storedCMSMSKeys);
        }
        return storedCMSMSKeys;
    }

    /**
     * Updating the activity in case of reading the SMS Keys.
     * @param context Needed to forward to tasks.
     */

    private void processResultReadingSmsKeys(Context context, ArrayList<CMSmsKey> resultObject) {
        storedCMSMSKeys = checkExpirationOfCmSmsKey(resultObject);
        // If extra SMS Keys were received these can be written to storage.
        if (!temporaryNewSmsKeys.isEmpty()) {
            for (String newSmsKey : temporaryNewSmsKeys) {
                processNewSmsKeyForStorage(context, newSmsKey);
            }
            getPushController().sendPushResponse(context, temporaryNewSmsKeys);

            // Service could be required now to detect Texter messages.
            checkIfSMSReceiveServiceIsAllowedToRun(context);

            // Fallback detection needs the user data, so it is skipped while that is not loaded.
            if (getAccountController().getUserData(context) != null) {
                doSmsFallbackDetection(context);
            }
            // A new list is assigned rather than clearing the one handed to sendPushResponse.
            temporaryNewSmsKeys = new ArrayList<>();
        }
        if (currentActivity != null) {
            currentActivity.updateActivity(TaskType.READING_SMSKEYS, TaskStatus.COMPLETED, null);
        }
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).updateActivity(TaskType.READING_SMSKEYS, TaskStatus.COMPLETED, storedCMSMSKeys.size());
        }
    }

    /**
     * Check if it is still required for the SmsReceiverService to run.
     * If unfinished Texter messages are present
     * @param context Needed to forward to tasks.
     */

    public void checkIfSMSReceiveServiceIsAllowedToRun(Context context) {

        ArrayList<DetectedMessage> unfinishedDetectedTexterMessages = getUnfinishedTexterMessages(context);

        if (unfinishedDetectedTexterMessages.size() > 0) {
            // No second start when the service already runs or when the service itself is the
            // caller.
            if (!SMSReceiverService.isInstanceRunning() && !(context instanceof SMSReceiverService)) {
                Logger.log(getClass().getSimpleName(), "SmsReceiverService not running running", LogType.INFO_LOG, null);

                // From Android 8.0 a background app cannot start a background service;
                // startService throws IllegalStateException. In that case the handler thread runs
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !processInForeground(context)) {
                    Logger.log(getClass().getSimpleName(), "Starting SmsReceiverService by running threads directly", LogType.INFO_LOG, null);
                    startSmsReceiverBackgroundTasks(context);
                } else {
                    Logger.log(getClass().getSimpleName(), "Starting SmsReceiverService", LogType.INFO_LOG, null);
                    context.startService(new Intent(context, SMSReceiverService.class));
                }
            } else {
                Logger.log(getClass().getSimpleName(), "SmsReceiverService already running", LogType.INFO_LOG, null);
            }
        } else {
            Logger.log(getClass().getSimpleName(), "SmsReceiverService does not have to run because there are no unfinished Texter tests", LogType.INFO_LOG, null);
        }
    }

    /**
     * Starts a handler thread directly for the unfinished Texter messages, without the service.
     * @param context Needed to get the unfinished Texter messages.
     */

    private void startSmsReceiverBackgroundTasks(Context context) {
        ArrayList<DetectedMessage> unfinishedDetectedTexterMessages = SMSController.getInstance().getUnfinishedTexterMessages(context);

        if (unfinishedDetectedTexterMessages.size() > 0) {
            Logger.log(getClass().getSimpleName(), String.format("Restarting thread to process %s detected Texter messages", unfinishedDetectedTexterMessages.size()), LogType.INFO_LOG, null);
            // The thread is given a copy of the controller's shared list of unfinished messages,
            // to which the receiver adds new messages.
            SMSReceiverService.SmsHandlerThread smsHandlerThread = new SMSReceiverService.SmsHandlerThread(context, new ArrayList<>(unfinishedDetectedTexterMessages));
            smsHandlerThread.start();
        }
    }
    /**
     *  Requesting the time difference with the NTP server.
     * @param context Needed to forward to tasks.
     */

    private boolean getNTPTimeDifference(Context context) {
        // processResultGetNTPTime should be called when task is finished
        return getServerController().getNTPSyncTime(context, this);
    }

    /**
     * Send the stored SMS Data that is not older than allowed and not already being sent.
     * A single object is posted on its own, more objects are posted as a batch.
     * @param context Needed to forward to tasks.
     */

    private void sendSMSData(Context context) {
        // Checks if sms data is available
        storedSMSData = checkIfDatesOlderThenAllowedSmsData(storedSMSData);

        if (!storedSMSData.isEmpty()) {

            Logger.log(getClass().getSimpleName(), String.format("Sending local storage of SMS Data containing %s object(s)", storedSMSData.size()), LogType.INFO_LOG, null);

            if (currentActivity != null) {
                currentActivity.updateActivity(TaskType.API_POST_SMSDATA, TaskStatus.COMPLETED, null);
            }

            ArrayList<SMSData> tempSMSDataArrayList = new ArrayList<>();

            // check is inProgressOfBeenSend is already true, in that case don't send again.
            for (SMSData smsData : storedSMSData) {
                // The flag marks objects already handed to a post. When sendSMSData runs again
                // before a result arrives (from the retry timer, a network broadcast or a push),
                // those objects are skipped and not posted twice. The flag is cleared again when
                // the post cannot be started or its result is not COMPLETED.
                if (!smsData.InProgressOfBeenSend) {
                    smsData.InProgressOfBeenSend = true;
                    tempSMSDataArrayList.add(smsData);
                }
            }

            if (tempSMSDataArrayList.size() > 0) {
                // One pending object is posted on its own; two or more go out as one batch.
                // Example: three unsent objects give one postSMSDataBatch call.
                if (tempSMSDataArrayList.size() < 2) {
                    // Send singles
                    for (SMSData smsData : tempSMSDataArrayList) {
                        boolean result = postSMSData(context, smsData);
                        if (!result) {
                            smsData.InProgressOfBeenSend = false;
                        }
                    }
                } else {
                    boolean result = postSMSDataBatch(context, tempSMSDataArrayList);
                    // A batch that could not be started clears the flag on every stored object,
                    // not only on the objects in this batch, so all of them can be picked up by
                    // the next send.
                    if (!result) {
                        for (SMSData smsData : storedSMSData) {
                            smsData.InProgressOfBeenSend = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Saving the sms data to an internal file.
     * @param context Needed to forward to tasks.
     */

    private void writeSMSDataToStorage(Context context) {
        // We delete sms data older then 7 days
        if (storedSMSData == null) {
            storedSMSData = new ArrayList<>();
        } else {
            storedSMSData = checkIfDatesOlderThenAllowedSmsData(storedSMSData);

            if (!storedSMSData.isEmpty()) {
                getStorageController().startWriteSMSDataAsyncTask(context, storedSMSData);
            } else {
                getStorageController().startWriteSMSDataAsyncTask(context, null);
            }
        }
    }

    /**
     * Writing the SMS keys to the local storage, either in an async task or directly.
     * @param context Needed to forward to tasks.
     * @param asyncTask Whether to write in an async task.
     */

    private void writeSMSKeysToStorage(Context context, boolean asyncTask) {
        // Nothing is written while the keys were never loaded. An empty list is written as null.
        if (storedCMSMSKeys != null) {
            if (!storedCMSMSKeys.isEmpty()) {
                if (asyncTask) {
                    getStorageController().startWriteSMSKeysAsyncTask(context, storedCMSMSKeys);
                } else {
                    getStorageController().writeSMSKeys(context, storedCMSMSKeys);
                }
            } else {
                if (asyncTask) {
                    getStorageController().startWriteSMSKeysAsyncTask(context, null);
                } else {
                    getStorageController().writeSMSKeys(context, null);
                }
            }
        }
    }

    /**
     * Returns the SMS Inbox List when set. If not set reading it from storage is started and null is returned.
     * @param context Needed to forward to tasks.
     */

    public ArrayList<SmsInfo> getSmsInfoList(Context context) {
        // Returns null while the list is loading. processResultReadingSmsInboxList later passes
        // the loaded list to the activity.
        if (smsInboxList != null) {
            return smsInboxList;
        }
        getStorageController().startReadSmsInboxListAsyncTask(context);
        return null;
    }

    /**
     * Requesting the sms info from the API.
     * @param context Needed to forward to the task.
     * @return Whether the request was started.
     */

    public boolean getSmsInfo(Context context) {
        return getServerController().getSmsInfo(context);
    }

    /**
     * Start a task for writing the sms inbox list to storage.
     * Triggered by addToCustomSmsInboxListToStorage and processResultGetSmsInfo.
     * @param context Needed to forward to the write task.
     */

    private void writeCustomSmsInboxListToStorage(Context context) {
        // Task for writing sms inbox list to storage
        if (smsInboxList == null) {
            smsInboxList = new ArrayList<>();
        } else {
            if (!smsInboxList.isEmpty()) {
                getStorageController().startWriteSmsInboxListAsyncTask(context, smsInboxList);
            } else {
                getStorageController().startWriteSmsInboxListAsyncTask(context, null);
            }
        }
    }

    /**
     * Adding new SMS data to the stored SMS data, marking the used keys and adding them to the sms inbox list.
     * @param context Needed to forward to tasks.
     * @param smsDataArrayList The SMS data object to store.
     */

    private void processNewSMSData(Context context, ArrayList<SMSData> smsDataArrayList, ArrayList<DetectedMessage> unfinishedTexterMessages) {
        // Adding both the new sms data objects and existing data together and removing double values.
        HashSet hs = new HashSet(storedSMSData);
        hs.addAll(smsDataArrayList);
        storedSMSData.clear();
        storedSMSData.addAll(hs);

        if (unfinishedTexterMessages != null) {
            removeUnfinishedDetectedTexterMessage(context, unfinishedTexterMessages);
        }

        writeSMSDataToStorage(context);

        //Updating keys has been used feature
        ArrayList<SmsInfo> smsInfos = new ArrayList<>();

        // Each message carrying a key marks that key as used. processSMSKeyUsed reloads the keys
        // synchronously from storage every time.
        for (SMSData smsData : smsDataArrayList) {
            if (smsData.DetectedMessageKey != null) {
                processSMSKeyUsed(context, smsData.DetectedMessageKey);
            }
            SmsInfo tempSmsInfo = smsData.toSmsInfo();
            smsInfos.add(tempSmsInfo);
        }
        addToCustomSmsInboxListToStorage(context, smsInfos);

        // Send data after addding to storage
        if (NetworkController.isNetworkAvailable(context)) {
            sendSMSData(context);
        }

        // Update number of messages count
        updateAmountOfReceivedMessages(context, smsDataArrayList.size());
    }

    /**
     * Adding smsInfo objects to the sms inbox list and writing it to storage.
     * When the list is not loaded yet the objects are kept until it has been read.
     * @param context Needed to forward to tasks.
     * @param smsInfoArrayList The SMS data objects to store.
     */
    private void addToCustomSmsInboxListToStorage(Context context, ArrayList<SmsInfo> smsInfoArrayList) {
        // Pending additions are cleared first so they are applied only once. If the list is still
        // not loaded they are parked again, after the additions already waiting, and a read is
        // started.
        ArrayList<SmsInfo> waitingSmsInfos = toAddToSmsInboxList;
        toAddToSmsInboxList = null;
        if (smsInboxList != null) {
            smsInboxList.addAll(smsInfoArrayList);
            writeCustomSmsInboxListToStorage(context);
        } else {
            if (waitingSmsInfos != null) {
                smsInfoArrayList.addAll(0, waitingSmsInfos);
            }
            toAddToSmsInboxList = smsInfoArrayList;
            getSmsInfoList(context);
        }
    }

    /**
     * Processing the result of posting SMS data object(s).
     * Sent data is removed from storage; on other failures a retry timer is started.
     * @param context Needed to handle the completing of an posting of SMS data object(s).
     * @param taskType The type of the finished task.
     */

    private void processResultPostSmsData(Context context, TaskType taskType, TaskStatus status, Object taskObject) {
        // Reset the in-progress flag when sending did not complete.
        if (status != TaskStatus.COMPLETED) {
            if (taskObject instanceof SMSData) {
                // indexOf and removal match by SMSData equals. A posted object can be gone from
                // storedSMSData by now, when it aged out or another post completed it; then there
                // is no flag to reset.
                int currentIndex = storedSMSData.indexOf(taskObject);
                if (currentIndex >= 0)
                    storedSMSData.get(currentIndex).InProgressOfBeenSend = false;
            } else if (taskObject instanceof ArrayList) {
                for (SMSData smsData : (ArrayList<SMSData>) taskObject) {
                    int currentIndex = storedSMSData.indexOf(smsData);
                    if (currentIndex >= 0)
                        storedSMSData.get(currentIndex).InProgressOfBeenSend = false;
                }
            }
        }

        if (status == TaskStatus.COMPLETED) {
            if (PreferencesHelper.getNotificationSettingOnReceiveSms()) {
                // The trigger is only saved when the setting for notifications on received SMS is
                // on.
                PreferencesHelper.saveBoolean("PREF_SMS_NOTIFICATION_TRIGGER", true);
            }
            if (taskObject instanceof SMSData) {
                if (!storedSMSData.isEmpty()) {
                    storedSMSData.remove(taskObject);
                    writeSMSDataToStorage(context);
                }

                Logger.log(getClass().getSimpleName(), "Sending sms data complete", LogType.INFO_LOG, null);
                getAccountController().getUserDetailsFromAPI(context);
            } else if (taskObject instanceof ArrayList) {
                ArrayList<SMSData> smsDataArrayList = (ArrayList<SMSData>) taskObject;
                if (storedSMSData != null && !storedSMSData.isEmpty()) {
                    storedSMSData.removeAll(smsDataArrayList);
                    writeSMSDataToStorage(context);
                }

                Logger.log(getClass().getSimpleName(), "Sending sms data complete", LogType.INFO_LOG, null);
                getAccountController().getUserDetailsFromAPI(context);
            } else {
                writeSMSDataToStorage(context);
            }
        } else if (status == TaskStatus.FAILED_ALREADY_RECEIVED) {
            Logger.log(getClass().getSimpleName(), "Data already received earlier by API", LogType.INFO_LOG, null);
            if (taskObject instanceof SMSData) {
                if (!storedSMSData.isEmpty()) {
                    storedSMSData.remove(taskObject);
                    writeSMSDataToStorage(context);
                }
            } else if (taskObject instanceof ArrayList) {
                ArrayList<SMSData> smsDataArrayList = (ArrayList<SMSData>) taskObject;
                if (storedSMSData != null && !storedSMSData.isEmpty()) {
                    storedSMSData.removeAll(smsDataArrayList);
                    writeSMSDataToStorage(context);
                }
            }
        } else {
            // Retries only happen with a network and no timer pending. retryCounter is only ever
            // increased in this class, so at most five retry timers are scheduled while this
            // instance lives.
            if (NetworkController.isNetworkAvailable(context) && !isRetryTimerScheduled) {
                if (retryCounter < 5) {
                    Timer timer = new Timer();
                    Logger.log(getClass().getSimpleName(), "Starting timer to retry to send to McMoney API", LogType.INFO_LOG, null);
                    retryCounter++;
                    // The flag is set before scheduling so that further failures in the same
                    // minute do not stack timers. run clears it before sending, so a failure of
                    // that send can schedule the next retry.
                    isRetryTimerScheduled = true;
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The retry runs on the main thread, where post results and new SMS
                            // data change the stored SMS data too.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                isRetryTimerScheduled = false;
                                if (NetworkController.isNetworkAvailable(context)) {
                                    sendSMSData(context);
                                }
                            });
                        }
                    }, 60000); // One minute
                }
            }
        }

        if (currentActivity != null) {
            currentActivity.updateActivity(taskType, status, null);
        }
    }

    /**
     * The number of messages read should be incremented.
     * @param context Needed to handle to the posting method.
     * @param extraMessagesRead The messages per test that has been detected by the SMSReceiver.
     */

    private void updateAmountOfReceivedMessages(Context context, int extraMessagesRead) {
        getAccountController().newSMSRead(context, extraMessagesRead);

        if (currentActivity != null) {
            currentActivity.updateActivity(TaskType.API_POST_SMSDATA, TaskStatus.COMPLETED, null);
        }
    }

    /**
     * Setting the NTP time difference (or the NTP failure) on the waiting SMS data and processing it afterwards.
     * @param resultObject The time difference in seconds, or null when it could not be retrieved.
     */

    private void processResultGetNTPTime(Context context, TaskType taskType, TaskStatus status, Float resultObject) {
        // A null result means the NTP time could not be read. Objects are only marked as NTP
        // failed when a network was available. Without a network they carry no NTP information,
        // and the batches are still processed below.
        if (resultObject == null) {
            if (NetworkController.isNetworkAvailable(context)) {
                Logger.log(getClass().getSimpleName(), "Failed getting time of NTP server", LogType.INFO_LOG, null);

                if (temporarySMSServiceObjects != null) {
                    ArrayList<SMSData> smsDataArrayList = (ArrayList<SMSData>) temporarySMSServiceObjects.get("ReceivedSMSBatch");
                    // Returning here also skips the inbox batch, the activity update and the
                    // processing below, and temporarySMSServiceObjects stays set.
                    if (smsDataArrayList == null) {
                        return;
                    }
                    for (SMSData smsData : smsDataArrayList) {
                        smsData.setNTPFailed(true);
                    }
                }

                if (temporarySMSInboxObjects != null) {
                    for (SMSData smsData : temporarySMSInboxObjects) {
                        smsData.setNTPFailed(true);
                    }
                }
            } else {
                Logger.log(getClass().getSimpleName(), "No internet connection available", LogType.INFO_LOG, null);
            }
        } else {
            if (temporarySMSServiceObjects != null) {
                ArrayList<SMSData> smsDataArrayList = (ArrayList<SMSData>) temporarySMSServiceObjects.get("ReceivedSMSBatch");
                if (smsDataArrayList == null) {
                    return;
                }
                for (SMSData smsData : smsDataArrayList) {
                    smsData.setNTPTimeDifference(resultObject);
                }
            }

            if (temporarySMSInboxObjects != null) {
                for (SMSData smsData : temporarySMSInboxObjects) {
                    smsData.setNTPTimeDifference(resultObject);
                }
            }

            // A negative difference means the device clock is behind. Example: -2.5 logs "Time is
            // 2.5 seconds behind".
            if (resultObject < 0) {
                Logger.log(getClass().getSimpleName(), String.format("Time is %s seconds behind", (resultObject * -1)), LogType.INFO_LOG, null);
            } else {
                Logger.log(getClass().getSimpleName(), String.format("Time is %s seconds ahead", resultObject), LogType.INFO_LOG, null);
            }
        }

        if (currentActivity != null) {
            currentActivity.updateActivity(taskType, status, null);
        }

        // The service batch is processed before the inbox fallback batch. Each field is cleared
        // afterwards, so a later NTP result does not process the same batch again.
        if (temporarySMSServiceObjects != null) {
            processNewSMSData(context, (ArrayList<SMSData>) temporarySMSServiceObjects.get("ReceivedSMSBatch"), (ArrayList<DetectedMessage>) temporarySMSServiceObjects.get("UnfinishedTexterMessages"));
            temporarySMSServiceObjects = null;
        }

        if (temporarySMSInboxObjects != null) {
            processNewSMSData(context, temporarySMSInboxObjects, null);
            temporarySMSInboxObjects = null;
        }
    }

    /**
     * Processing a received push message containing new SMS key(s).
     * The keys are kept until the stored SMS keys have been read.
     * @param resultObject The string array of SMS Keys received.
     */

    private void processResultPushMessageReceived(Context context, String[] resultObject) {
        // Receivers are checked on every push, whether or not the app acts as test node.
        DeviceReader.checkPrioritySmsBroadcastReceivers(context);

        if (PreferencesHelper.getUserSettingAppAsTestNode()) {

            // Checks if service should be running
            checkIfSMSReceiveServiceIsAllowedToRun(context);

            // New keys are only accepted while the registered SIM card is still in use.
            if (getAccountController().isRegisteredSimCardStillInUse(context)) {

                Logger.log(getClass().getSimpleName(), "Required lists for sending an push response are empty or not loaded, starting readers", LogType.INFO_LOG, null);
                // New sms keys should be added to this list.
                // processResultReadingSmsKeys handles them when reading is complete
                temporaryNewSmsKeys.addAll(Arrays.asList(resultObject));

                getAccountController().readUserData(context);

                readSMSKeysFromStorage(context, true);
            }
        } else {
            Logger.log(getClass().getSimpleName(), "App disabled as test node", LogType.INFO_LOG, null);
        }
        // Trying to send stored data
        retrySendingData(context);
    }

    /**
     * The triggered method when results have been returned.
     * In some cases results have to wait for other to return before execution is possible.
     * @param context The activity doing the call
     * @param taskType The type of task called.
     * @param status The status of the task to see whether it should be processed.
     * @param taskObject The object containing the return data.
     */
    @Override public void processTaskResult(Context context, TaskType taskType, TaskStatus status, Object taskObject) {
        switch (taskType) {
            case PUSH_MESSAGE_RECEIVED: {
                if (taskObject instanceof String[]) {
                    processResultPushMessageReceived(context, (String[]) taskObject);
                }
                break;
            }
            case PROCESSING_SMSDATA: {
                if (taskObject instanceof HashMap) {
                    processResultProcessingSmsData(context, (HashMap<String, Object>) taskObject);
                }
                break;
            }
            case READING_SMSDATA: {
                if (taskObject instanceof ArrayList) {
                    processResultReadingSmsData(context, (ArrayList<SMSData>) taskObject);
                }
                break;
            }
            case WRITING_SMSDATA: {
                processResultWritingSmsData(context);
                break;
            }
            case READING_SMSKEYS: {
                if (taskObject instanceof ArrayList) {
                    processResultReadingSmsKeys(context, (ArrayList<CMSmsKey>) taskObject);
                }
                break;
            }
            case WRITING_SMSKEYS: {
                if (currentActivity != null) {
                    currentActivity.updateActivity(TaskType.WRITING_SMSKEYS, status, storedCMSMSKeys.size());
                }
                break;
            }
            case READING_SMS_INBOX: {
                if (taskObject instanceof ArrayList) {
                    processResultReadingSmsInboxList(context, (ArrayList<SmsInfo>)taskObject);
                }
                break;
            }
            case API_POST_PUSH_RESPONSE: {
                processResultPostPushResponse(taskType, status);
                break;
            }
            case API_POST_SMSDATA:
            case API_POST_SMSDATA_BATCH: {
                processResultPostSmsData(context, taskType, status, taskObject);
                break;
            }
            case API_GET_SMS_INFO: {
                // A failed request comes without a list.
                if (taskObject == null || taskObject instanceof ArrayList) {
                    processResultGetSmsInfo(context, status, (ArrayList<SmsInfo>)taskObject);
                }
                break;
            }
            case GETTING_NTP_TIME: {
                // A null object is allowed through because it signals an NTP failure.
                if (taskObject == null || taskObject instanceof Float) {
                    processResultGetNTPTime(context, taskType, status, (Float) taskObject);
                }
                break;
            }
            case NETWORK_BROADCAST: {
                retrySendingData(context);
                break;
            }
            default: {
                // No other tasks results
                break;
            }
        }
    }

    /**
     * Processing the result of getting the sms info from the API.
     * On success the list is stored and the activities are updated.
     * @param context Needed to forward to the write task.
     * @param resultObject The result of the task returning a list of SmsInfo objects.
     */

    private void processResultGetSmsInfo(Context context, TaskStatus status, ArrayList<SmsInfo> resultObject) {
        if (status == TaskStatus.COMPLETED) {
            smsInboxList = resultObject;

            writeCustomSmsInboxListToStorage(context);

            // When the caller is the current activity it is updated once, not twice.
            if (currentActivity == context) {
                currentActivity.updateActivity(TaskType.API_GET_SMS_INFO, status, resultObject);
            } else {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).updateActivity(TaskType.API_GET_SMS_INFO, status, resultObject);
                }
                if (currentActivity != null) {
                    currentActivity.updateActivity(TaskType.API_GET_SMS_INFO, status, resultObject);
                }
            }
        } else {
            if (currentActivity == context) {
                currentActivity.updateActivity(TaskType.API_GET_SMS_INFO, status, null);
            } else {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).updateActivity(TaskType.API_GET_SMS_INFO, status, null);
                }
                if (currentActivity != null) {
                    currentActivity.updateActivity(TaskType.API_GET_SMS_INFO, status, null);
                }
            }
        }
    }

    /**
     * Start a task for processing an used SMS key.
     * Reading list of sms-key and searching for the used sms-key.
     * Keys shorter than 16 characters that are not only digits get their use count increased,
     * other keys are removed.
     * @param context Needed to handle writing the key to storage.
     * @param SmsKey The key used by the sent SMS message.
     */
    public void processSMSKeyUsed(Context context, String SmsKey) {
        // The in-memory keys are replaced by a synchronous read, with expired keys removed.
        storedCMSMSKeys = readDirectSMSKeysFromStorage(context);
        Iterator<CMSmsKey> smsKeyIterator = storedCMSMSKeys.iterator();

        // A key counts as direct when it has 16 or more characters or only digits. Direct keys are
        // removed after their first use; other keys stay and get their use count raised. This must
        // match the split in checkExpirationOfCmSmsKey, which keeps direct keys 72 hours and other
        // keys 24 hours.
        boolean isKeyDirect = SmsKey.length() >= 16 || TextUtils.isDigitsOnly(SmsKey);

        while (smsKeyIterator.hasNext()) {
            CMSmsKey key = smsKeyIterator.next();
            if (key.getKey().equals(SmsKey)) {

                if (!isKeyDirect) {
                    key.increaseTimesUsed();
                } else {
                    smsKeyIterator.remove();
                }
                // Only the first entry matching the key is changed.
                break;
            }
        }
        // Written synchronously, so the next key of the same batch reads this change back.
        writeSMSKeysToStorage(context, false);
        String newlogMessage = String.format("Key used for received sms: %s", SmsKey);
        Logger.log(getClass().getSimpleName(), newlogMessage, LogType.INFO_LOG, null);
    }

    /**
     * Updating the activity with the result of posting the push response.
     * @param taskType Type of task that occurred
     * @param status Status of that task
     */

    private void processResultPostPushResponse(TaskType taskType, TaskStatus status) {
        if (currentActivity != null) {
            currentActivity.updateActivity(taskType, status, null);
        }
    }

    //region SMS Keys
    /**
     * Removing expired sms keys. Keys shorter than 16 characters that are not only digits expire
     * after 24 hours, other keys after 72 hours.
     * @param smsKeys The sms keys to check.
     */

    private ArrayList<CMSmsKey> checkExpirationOfCmSmsKey(ArrayList<CMSmsKey> smsKeys) {
        ArrayList<CMSmsKey> smsKeysToRemain = new ArrayList<>();
        Date dateNow = new Date(System.currentTimeMillis());

        Calendar cal = Calendar.getInstance();
        cal.setTime(dateNow);
        cal.add(Calendar.HOUR, -24);

        Date date24HoursAllowedLessNow = cal.getTime();

        cal.setTime(dateNow);
        cal.add(Calendar.HOUR, -72);

        Date date72HoursAllowedLessNow = cal.getTime();

        for (CMSmsKey smsKey : smsKeys) {

            String key = smsKey.getKey();
            // Example: a key received 30 hours ago is dropped if it is "ab12", which has four
            // characters and not only digits. It is kept if it is "123456", which is only digits,
            // or if it has 16 characters. Both stay until 72 hours have passed.
            if (key.length() >= 16 || TextUtils.isDigitsOnly(key)) {
                if (smsKey.getDateReceived().getTime() > date72HoursAllowedLessNow.getTime()) {
                    smsKeysToRemain.add(smsKey);
                }
            } else {
                if (smsKey.getDateReceived().getTime() > date24HoursAllowedLessNow.getTime()) {
                    smsKeysToRemain.add(smsKey);
                }
            }
        }
        return smsKeysToRemain;
    }
    //endregion

    /**
     * Emptying the stored SMS keys, both in storage and in memory.
     * @param context Needed to forward to the write task.
     */

    public void emptySMSKeysStorage(Context context) {
        Logger.log(getClass().getSimpleName(), "Emptying local storage of SMS keys", LogType.INFO_LOG, null);
        // The in-memory list is emptied at once, while the storage write runs asynchronously.
        getStorageController().startWriteSMSKeysAsyncTask(context, null);

        storedCMSMSKeys = new ArrayList<>();
    }

    /**
     * Searching the device inbox for test messages that are not in the sms inbox list yet.
     * These are processed after obtaining the NTP time. When the sms inbox list is not loaded
     * the detection is done after it has been read.
     * @param context Needed to search the inbox and forward to tasks.
     */

    public void doSmsFallbackDetection(final Context context) {
        ArrayList<SmsInfo> inboxList = getSmsInfoList(context);
        if (inboxList == null) {
            doFallBack = true;
            return;
        }
        ArrayList<SMSData> loadedSmsData = getTestMessagesFromInbox(context);
        ArrayList<SMSData> SmsDataToAdd = new ArrayList<>();

        //Find sms data that could be in inbox
        for (SMSData sms : loadedSmsData) {
            boolean found = false;
            for (SmsInfo inboxSms : inboxList) {
                // Matching is by exact body text against the inbox list. Messages whose body is
                // already listed are not added again.
                if (sms.getBody().equals(inboxSms.Body)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                SmsDataToAdd.add(sms);
            }
        }
        //Process sms data not in inbox
        if (SmsDataToAdd.size() > 0) {
            // The inbox batch waits for the NTP result, like the service batch.
            temporarySMSInboxObjects = SmsDataToAdd;
            getNTPTimeDifference(context);
        }
    }

    private ArrayList<SMSData> getTestMessagesFromInbox(Context context) {
        Calendar tempCal = Calendar.getInstance();
        // The inbox search only covers the last 24 hours.
        tempCal.add(Calendar.HOUR_OF_DAY, -24);
        if (storedCMSMSKeys == null || storedCMSMSKeys.isEmpty()) {
            // When no keys are in memory they are read synchronously first.
            return DeviceReader.searchInbox(context, tempCal.getTime(), readDirectSMSKeysFromStorage(context));
        } else {
            return DeviceReader.searchInbox(context, tempCal.getTime(), storedCMSMSKeys);
        }
    }

    private boolean postSMSDataBatch(Context context, ArrayList<SMSData> tempSMSDataArrayList) {
        return getServerController().postBatchSMSDataAPI(context, tempSMSDataArrayList);
    }

    private boolean postSMSData(Context context, SMSData smsData) {
        return getServerController().postSMSDataAPI(context, smsData);
    }
}
