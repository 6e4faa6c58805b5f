/*
 * Saves the app's SMS data, SMS keys, user data, SMS inbox, unfinished detected messages and
 * received push notifications as JSON files, and loads them back. Each kind is written or read
 * either through a background task on StorageWriter/StorageReader or synchronously. When a
 * background read finishes, postProcessingReadJSONStorageTask picks a branch by TaskType, rebuilds
 * the model objects and hands them to SMSController or AccountController with status COMPLETED.
 * Object lists are stored as a JSONObject keyed by index strings, the inbox as a JSONArray, and
 * push notifications as Gson text with a Date adapter.
 */
package com.zenlatra.texter.controller;

import android.content.Context;
import android.text.TextUtils;

import com.zenlatra.texter.model.adapters.DateLongFormatTypeAdapter;
import com.zenlatra.texter.model.datatypes.CMSmsKey;
import com.zenlatra.texter.model.datatypes.DetectedMessage;
import com.zenlatra.texter.model.datatypes.JsonStorageClass;
import com.zenlatra.texter.model.datatypes.LogData;
import com.zenlatra.texter.model.datatypes.PushNotification;
import com.zenlatra.texter.model.datatypes.SMSData;
import com.zenlatra.texter.model.datatypes.SmsInfo;
import com.zenlatra.texter.model.datatypes.UserData;
import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.tasks.StorageReader;
import com.zenlatra.texter.tasks.StorageWriter;
import com.zenlatra.texter.util.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StorageController {

    private static final String TAG = "StorageController";
    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static StorageController instance;
    /**
     * The collaborators below start as null and are filled by their getters the first time each
     * one is needed, each from its own getInstance.
     */
    private SMSController smsController;
    private AccountController accountController;
    private StorageWriter storageWriter;
    private StorageReader storageReader;

    public static StorageController getInstance(){
        if(instance == null) {
            instance = new StorageController();
        }
        return instance;
    }

    private AccountController getAccountController(){
        if(accountController == null){
            accountController = AccountController.getInstance();
        }
        return accountController;
    }

    private SMSController getSmsController(){
        if(smsController == null){
            smsController = SMSController.getInstance();
        }
        return smsController;
    }


    private StorageReader getStorageReader(){
        if(storageReader == null){
            storageReader = StorageReader.getInstance();
        }
        return storageReader;
    }

    private StorageWriter getStorageWriter(){
        if(storageWriter == null){
            storageWriter = StorageWriter.getInstance();
        }
        return storageWriter;
    }

    /**
     * Returns an empty list rather than null when the text is null or blank, or when parsing
     * throws, because result keeps its initial empty list unless fromJson completes. Dates are
     * read with DateLongFormatTypeAdapter, the same adapter startWritePushNotificationsAsyncTask
     * writes with.
     */
    private static ArrayList<PushNotification> deserializePushNotifications(final String jsonData){

        ArrayList<PushNotification> result = new ArrayList<PushNotification>();

        if (jsonData != null && !TextUtils.isEmpty(jsonData.trim())) {

            try {
                Gson gson = new GsonBuilder().
                        registerTypeAdapter(Date.class, new DateLongFormatTypeAdapter()).
                        create();
                result = gson.fromJson(jsonData, new TypeToken<ArrayList<PushNotification>>() {}.getType());
            } catch (Exception e) {
                Logger.log(TAG, "Error de-serializing push notifications", LogType.ERROR_LOG, e);
            }
        }

        return result;

    }

    /**
     * Builds an object whose keys are list positions as strings. For example, a two-item list
     * becomes {"0": first.getJSON(false), "1": second.getJSON(false)}, and an empty list becomes
     * {}. A null list, or any JSONException while building, gives null, and the partly built
     * object is dropped.
     */
    private JSONObject listToJSON(ArrayList<? extends JsonStorageClass> items) {
        if (items == null) {
            return null;
        } else {
            JSONObject result = new JSONObject();
            try {
                for (int i=0; i< items.size(); i++) {
                    JsonStorageClass item = items.get(i);
                    JSONObject itemData = item.getJSON(false);
                    result.put(Integer.toString(i), itemData);
                }
            } catch (JSONException e) {
                Logger.log(TAG, "Error putting JSON together", LogType.ERROR_LOG, e);
                result = null;
            }
            return result;
        }
    }

    /**
     * Keeps list order as plain array positions instead of index keys. The reader of the inbox
     * file expects this array form, and an empty list gives [].
     */
    private JSONArray listToJSONArray(ArrayList<? extends JsonStorageClass> items) {
        if (items == null) {
            return null;
        } else {
            JSONArray result = new JSONArray();
            for (int i=0; i< items.size(); i++) {
                JsonStorageClass item = items.get(i);
                JSONObject itemData = item.getJSON(false);
                result.put(itemData);
            }
            return result;
        }
    }


    /**
     * The index keys written by listToJSON are not used; only each value becomes an SMSData. A
     * null input still reports COMPLETED with an empty list. If any entry is not an object or
     * SMSData fails, the exception is logged and SMSController gets no result for this read.
     */
    private void processResultReadSmsData(Context context, TaskType taskType, JSONObject jsonSmsData) {
        try {
            ArrayList<SMSData> smsDataList = new ArrayList<SMSData>();

            if (jsonSmsData != null) {
                Iterator<String> iterator = jsonSmsData.keys();
                while(iterator.hasNext()) {
                    String key = iterator.next();
                    JSONObject smsDataItem = jsonSmsData.getJSONObject(key);
                    smsDataList.add(new SMSData(smsDataItem));
                }
            }
            getSmsController().processTaskResult(context, taskType, TaskStatus.COMPLETED, smsDataList);

        } catch (Exception e) {
            Logger.log(TAG, "Error reading smsdata file", LogType.ERROR_LOG, e);
        }
    }

    /**
     * A null input is passed on as null UserData, still marked COMPLETED. There is no try here, so
     * an exception thrown by the UserData constructor reaches the caller.
     */
    private void processResultReadUserData(Context context, TaskType taskType, JSONObject jsonUserData) {
        UserData userData = null;

        if (jsonUserData != null) {
            userData = new UserData(jsonUserData);
        }
        getAccountController().processTaskResult(context, taskType, TaskStatus.COMPLETED, userData);
    }

    /**
     * Builds one CMSmsKey per stored value. A null input reports an empty list.
     */
    private void processResultReadSmsKeys(Context context, TaskType taskType, JSONObject jsonSmsKeys) {
        try {
            ArrayList<CMSmsKey> smsKeys = new ArrayList<CMSmsKey>();

            if (jsonSmsKeys != null) {
                Iterator<String> iterator = jsonSmsKeys.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    CMSmsKey cmSmsKey = new CMSmsKey(jsonSmsKeys.getJSONObject(key));
                    smsKeys.add(cmSmsKey);
                }
            }
            getSmsController().processTaskResult(context, taskType, TaskStatus.COMPLETED, smsKeys);

        } catch (Exception e) {
            // Only a JSONException clears the stored keys. Any other failure is logged, and the
            // file is left as it is. In both cases no result is reported to SMSController.
            if (e instanceof JSONException) {
                // Stored data that can't be parsed is treated as old data and cleared
                Logger.log(TAG, "Error converting old data of sms keys, clearing stored old data", LogType.ERROR_LOG, null);
                getSmsController().emptySMSKeysStorage(context);
            } else {
                Logger.log(TAG, "Error reading sms keys file", LogType.ERROR_LOG, e);
            }
        }
    }

    /**
     * Array positions keep the order in which the inbox was written. A null array reports an empty
     * list.
     */
    private void processResultReadSmsInbox(Context context, TaskType taskType, JSONArray jsonSmsInbox) {
        try {
            ArrayList<SmsInfo> smsInbox = new ArrayList<SmsInfo>();

            if (jsonSmsInbox != null) {
                for (int i = 0; i < jsonSmsInbox.length(); i++) {
                    JSONObject smsInfoJSON = jsonSmsInbox.getJSONObject(i);
                    SmsInfo smsInfo = new SmsInfo(smsInfoJSON, false);
                    smsInbox.add(smsInfo);
                }
            }
            getSmsController().processTaskResult(context, taskType, TaskStatus.COMPLETED, smsInbox);

        } catch (Exception e) {
            Logger.log(TAG, "Error reading sms inbox file", LogType.ERROR_LOG, e);
        }
    }

    /**
     * Gets an empty list from deserializePushNotifications when the file content is missing, blank
     * or cannot be parsed.
     */
    private void processResultReadPushNotifications(Context context, TaskType taskType, String jsonPushNotifications) {
        ArrayList<PushNotification> pushNotifications = deserializePushNotifications(jsonPushNotifications);
        getAccountController().processTaskResult(context, taskType, TaskStatus.COMPLETED, pushNotifications);
    }


    /**
     * The result type must match the task. READING_SMSDATA, READING_USERDATA and READING_SMSKEYS
     * need a JSONObject, READING_SMS_INBOX needs a JSONArray, and READING_PUSH_NOTIFICATIONS needs
     * a String. A result of any other type is dropped without a callback. For example, a
     * JSONObject arriving for READING_SMS_INBOX calls nothing. TaskTypes that are not listed are
     * ignored too.
     */
    public void postProcessingReadJSONStorageTask(Context context, TaskType taskType, Object result){

        switch (taskType) {

            case READING_SMSDATA:
                // The null check is needed because instanceof is false for null, and casting null
                // is allowed, so a missing file still reaches the handler.
                if (result instanceof JSONObject || result == null) {
                    JSONObject jsonSmsData = (JSONObject) result;
                    processResultReadSmsData(context, taskType, jsonSmsData);
                }
                break;
            case READING_USERDATA:
                if (result instanceof JSONObject || result == null) {
                    JSONObject jsonUserData = (JSONObject) result;
                    processResultReadUserData(context, taskType, jsonUserData);
                }
                break;
            case READING_SMSKEYS:
                if (result instanceof JSONObject || result == null) {
                    JSONObject jsonSmsKeys = (JSONObject) result;
                    processResultReadSmsKeys(context, taskType, jsonSmsKeys);
                }
                break;
            case READING_SMS_INBOX:
                if (result instanceof JSONArray || result == null) {
                    JSONArray jsonSmsInbox = (JSONArray) result;
                    processResultReadSmsInbox(context, taskType, jsonSmsInbox);
                }
                break;

            case READING_PUSH_NOTIFICATIONS:

                if (result instanceof String || result == null) {
                    String jsonDataFromFile = (String) result;
                    processResultReadPushNotifications(context, taskType, jsonDataFromFile);
                }
                break;
        }
    }

    /**
     * Only SMS data and SMS key writes are reported back, both to SMSController with a null
     * payload. Other write task types finish with no callback from here.
     */
    public void postProcessingWriteJSONStorageTask(Context context, TaskType taskType){
        try{

            switch(taskType){

                case WRITING_SMSDATA:
                    getSmsController().processTaskResult(context, taskType, TaskStatus.COMPLETED, null);
                    break;

                case WRITING_SMSKEYS:
                    getSmsController().processTaskResult(context, taskType, TaskStatus.COMPLETED, null);
                    break;
            }

        } catch(Exception e){
            Logger.log(TAG, "Error reading file", LogType.ERROR_LOG, e);
        }
    }

    /* Start all AsyncTask functions related to writing/ saving data */

    public void startWriteUserDataAsyncTask(Context context, UserData userData) {
        // userData must not be null, because getJSON is called on it directly.
        JSONObject userDataJson = userData.getJSON(false);
        getStorageWriter().writeJsonFileBackgroundTask(context, TaskType.WRITING_USERDATA, "UserData.json", userDataJson);
    }

    public void startWriteSMSKeysAsyncTask(Context context, ArrayList<CMSmsKey> smsKeys) {
        // listToJSON may return null for a null list or a failed build, and that null is handed to
        // the writer as it is.
        JSONObject smsKeysJson = listToJSON(smsKeys);
        getStorageWriter().writeJsonFileBackgroundTask(context, TaskType.WRITING_SMSKEYS, "SMSKeysData.json", smsKeysJson);
    }

    public void startWriteUnfinishedTexterMessagesAsyncTask(Context context, ArrayList<DetectedMessage> detectedMessages) {
        // Uses the same index-keyed form that readUnfinishedTexterMessages reads back.
        JSONObject detectedMessagesJson = listToJSON(detectedMessages);
        getStorageWriter().writeJsonFileBackgroundTask(context, TaskType.WRITING_UNFINISHED_TEXTER_MESSAGES, "UnfinishedTexterMessages.json", detectedMessagesJson);
    }

    /**
     * This is the synchronous counterpart of startWriteSMSKeysAsyncTask and writes the same file,
     * so the two overwrite each other. The writer's boolean result is returned.
     */
    public boolean writeSMSKeys(Context context, ArrayList<CMSmsKey> smsKeys) {
        JSONObject smsKeysJson = listToJSON(smsKeys);
        return getStorageWriter().writeJsonFile(context, TaskType.WRITING_SMSKEYS, "SMSKeysData.json", smsKeysJson);
    }

    public void startWriteSMSDataAsyncTask(Context context, ArrayList<SMSData> smsData) {
        JSONObject smsDataJson = listToJSON(smsData);
        getStorageWriter().writeJsonFileBackgroundTask(context, TaskType.WRITING_SMSDATA, "SMSData.json", smsDataJson);
    }

    public void startWriteSmsInboxListAsyncTask(Context context, ArrayList<SmsInfo> smsList){
        // An array, not an object, because startReadSmsInboxListAsyncTask reads this file with
        // readJsonArrayFileBackgroundTask.
        JSONArray smsInboxJson = listToJSONArray(smsList);
        getStorageWriter().writeJsonFileBackgroundTask(context, TaskType.WRITING_SMS_INBOX, "SmsInbox.json", smsInboxJson);
    }

    public void startWritePushNotificationsAsyncTask(Context context, ArrayList<PushNotification> pushNotifications) {
        Gson gson = new GsonBuilder().
                registerTypeAdapter(Date.class, new DateLongFormatTypeAdapter()).
                create();
        // A null list stores null. Otherwise Gson writes a JSON array, with dates converted by the
        // adapter so that deserializePushNotifications can read them back.
        final String result = pushNotifications == null ? null : gson.toJson(pushNotifications);
        getStorageWriter().writeJsonFileBackgroundTask(context, TaskType.WRITING_PUSH_NOTIFICATIONS, "ReceivedPushNotifications.json", result);
    }

    /* End of AsyncTask functions related to writing/ saving data */


    /* Start of AsyncTask function related to reading/ loading data*/
    public void startReadUserDataAsyncTask(Context context) {
        // The read is skipped while a READING_USERDATA task is still running, so one read gives
        // one callback rather than two.
        if(!getStorageReader().isTaskRunning(TaskType.READING_USERDATA)) {
            getStorageReader().readJsonFileBackgroundTask(context, TaskType.READING_USERDATA, "UserData.json", false);
        }
    }

    public void startReadSMSKeysAsyncTask(Context context) {
        if(!getStorageReader().isTaskRunning(TaskType.READING_SMSKEYS)) {
            getStorageReader().readJsonFileBackgroundTask(context, TaskType.READING_SMSKEYS, "SMSKeysData.json", false);
        }
    }

    public void startReadSmsInboxListAsyncTask(Context context) {
        // Uses the array reader to match the JSONArray written by startWriteSmsInboxListAsyncTask.
        if(!getStorageReader().isTaskRunning(TaskType.READING_SMS_INBOX)) {
            getStorageReader().readJsonArrayFileBackgroundTask(context, TaskType.READING_SMS_INBOX, "SmsInbox.json", false);
        }
    }

    public void startReadSMSDataAsyncTask(Context context) {
        // Unlike the other async reads there is no isTaskRunning check, so a second call starts
        // another read even while one is in progress.
        getStorageReader().readJsonFileBackgroundTask(context, TaskType.READING_SMSDATA, "SMSData.json", false);
    }

    public void startReadPushNotificationsAsyncTask(Context context) {
        if(!getStorageReader().isTaskRunning(TaskType.READING_PUSH_NOTIFICATIONS)) {
            // The raw file text is delivered as a String, which postProcessingReadJSONStorageTask
            // expects for this task type.
            getStorageReader().readFileBackgroundTask(context, TaskType.READING_PUSH_NOTIFICATIONS, "ReceivedPushNotifications.json", false);
        }
    }

    /* End of AsyncTask function related to reading/ loading data*/

    /* Start of synchronous reading */

    public UserData readUserData(Context context) {
        // Returns null both when the reader gives no object and when reading or building UserData
        // throws.
        try {
            JSONObject result = getStorageReader().readJsonFile(context, TaskType.READING_USERDATA, "UserData.json", false);
            if (result != null) {
                return new UserData(result);
            }
        } catch (Exception e) {
            Logger.log(TAG, "Error getting userdata directly", LogType.ERROR_LOG, e);
        }
        return null;
    }


    /**
     * Returns null rather than an empty list when nothing is read or parsing fails. Unlike the
     * async path, a JSONException here does not clear the stored keys.
     */
    public ArrayList<CMSmsKey> readSMSKeys(Context context) {
        try {
            JSONObject result = getStorageReader().readJsonFile(context, TaskType.READING_SMSKEYS, "SMSKeysData.json", false);
            if (result != null) {
                ArrayList<CMSmsKey> smsKeys = new ArrayList<CMSmsKey>();

                Iterator<String> iterator = result.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    CMSmsKey cmSmsKey = new CMSmsKey(result.getJSONObject(key));
                    smsKeys.add(cmSmsKey);
                }
                return smsKeys;
            }
        } catch (Exception e) {
            Logger.log(TAG, "Error getting sms keys directly", LogType.ERROR_LOG, e);
        }

        return null;

    }


    /* End of synchronous reading */

    public ArrayList<LogData> readLogFiles(Context context) {
         // Maps each file name in the "log" directory to its text content.
         HashMap<String, String>  result = getStorageReader().readTextFromDirectoryFiles(context, TaskType.READING_LOG_FILES, "log");

        ArrayList<LogData> resultListLogData = new ArrayList<LogData>();

        // Each file name, with ".txt" removed, must match the yyyy-MM-dd pattern. A file whose
        // name does not parse is logged and skipped, and the others are still returned. The order
        // follows HashMap iteration, so the list is not sorted by date.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (Map.Entry<String, String> resultFile : result.entrySet()) {
            try {
                // replace removes every ".txt" in the name, not just a trailing one.
                Date date = format.parse(resultFile.getKey().replace(".txt", ""));
                resultListLogData.add(new LogData(date, resultFile.getValue()));
            } catch (ParseException e) {
                Logger.log(TAG, "Error parsing date of read log files", LogType.ERROR_LOG);
            } catch (Exception e) {
                Logger.log(TAG, "Error parsing read log files", LogType.ERROR_LOG, e);
            }
        }
        return resultListLogData;
    }

    public ArrayList<DetectedMessage> readUnfinishedTexterMessages(Context context) {
        try {
            // Reads the index-keyed object written by startWriteUnfinishedTexterMessagesAsyncTask
            // and builds one DetectedMessage per value. It returns null when nothing is read or
            // any entry fails.
            JSONObject result = getStorageReader().readJsonFile(context, TaskType.READING_UNFINISHED_TEXTER_MESSAGES, "UnfinishedTexterMessages.json", false);
            if (result != null) {
                ArrayList<DetectedMessage> unfinishedTexterMessages = new ArrayList<DetectedMessage>();

                Iterator<String> iterator = result.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    DetectedMessage detectedMessage = new DetectedMessage(result.getJSONObject(key));
                    unfinishedTexterMessages.add(detectedMessage);
                }
                return unfinishedTexterMessages;
            }
        } catch (Exception e) {
            Logger.log(TAG, "Error getting sms keys directly", LogType.ERROR_LOG, e);
        }

        return null;
    }

    public ArrayList<PushNotification> readPushNotifications(Context context) {
        // Reads the file synchronously through the static StorageReader call. Null or blank
        // content yields an empty list, not null.
        String jsonPushNotifications = StorageReader.getFileContent(context, TaskType.READING_PUSH_NOTIFICATIONS, "ReceivedPushNotifications.json", false);
        return deserializePushNotifications(jsonPushNotifications);
    }
}
