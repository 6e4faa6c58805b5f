package com.zenlatra.texter.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.zenlatra.texter.controller.SMSController;
import com.zenlatra.texter.model.datatypes.CMSmsKey;
import com.zenlatra.texter.model.datatypes.DetectedMessage;
import com.zenlatra.texter.model.datatypes.SMSData;
import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.util.Logger;
import com.zenlatra.texter.util.PermissionsHelper;
import com.zenlatra.texter.util.TestMessageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Started service that processes detected SMS messages on a background thread and stops itself
 * once no thread is active.
 */
public class SMSReceiverService extends Service {

    private DetectedMessage intentDetectedMessage;
    /**
     * Holds at most one thread, because a new one is only started when this list is empty.
     */
    private List<Thread> activeThreads;
    /**
     * Set when the messages are checked while a thread is busy, so they are checked again once it
     * has finished.
     */
    private boolean checkAgainAfterThread;

    /**
     * Set in onCreate and cleared in onDestroy, so a non-null value means the service exists.
     */
    private static SMSReceiverService instance;

    public static SMSReceiverService getInstance() {
        return instance;
    }

    public static boolean isInstanceRunning() {
        return instance != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        activeThreads = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        PermissionsHelper.hasRequiredPermissions(this);
        Logger.log(getClass().getSimpleName(), "Service finished", LogType.INFO_LOG, null);
        try {
            // Blocks for 500 ms before the instance is cleared; an interrupt only cuts the wait
            // short.
            Thread.sleep(500);
        }
        catch(InterruptedException ex){
            ex.printStackTrace();
        }
        instance = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start re-reads the extra, while a start without an intent keeps the previous
        // message. START_STICKY lets the system recreate the service after it is killed, with a
        // null intent.
        Logger.log(getClass().getSimpleName(), "Service started", LogType.INFO_LOG, null);
        // The intent may carry a message that was detected by the receiver
        if(intent != null) {
            // API 33 adds a type-checked getSerializableExtra; older versions need the deprecated
            // call and a cast.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                intentDetectedMessage = intent.getSerializableExtra("DetectedMessage", DetectedMessage.class);
            else
                intentDetectedMessage = (DetectedMessage) intent.getSerializableExtra("DetectedMessage");
        }
        checkForUnfinishedTexterMessages();
        return START_STICKY;
    }

    @Override
    public void onLowMemory() {
        PermissionsHelper.hasRequiredPermissions(this);
        Logger.log(getClass().getSimpleName(), "On low memory detected", LogType.INFO_LOG, null);
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        PermissionsHelper.hasRequiredPermissions(this);
        Logger.log(getClass().getSimpleName(), "Trim memory detected", LogType.INFO_LOG, null);
        super.onTrimMemory(level);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        PermissionsHelper.hasRequiredPermissions(this);
        Logger.log(getClass().getSimpleName(), "Service is removed", LogType.INFO_LOG, null);
        try {
            Thread.sleep(500);
        }
        catch(InterruptedException ex){
            ex.printStackTrace();
        }
        super.onTaskRemoved(rootIntent);
        // On KitKat, schedule a restart of this service shortly after it was removed
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(getApplicationContext(), this.getClass());
            intent.setPackage(getPackageName());
            // One-shot and immutable: the alarm fires it once, and the intent cannot be altered.
            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // ELAPSED_REALTIME counts from boot and does not wake the device, so the restart
                // runs 1000 ms later or at the next wake.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, pendingIntent);
            }
        }
    }

    /**
     * Static nested class, so it holds no implicit reference to the service; it reaches the
     * service only through the passed context.
     */
    public static class SmsHandlerThread extends Thread {
        final Context service;
        ArrayList<DetectedMessage> detectedMessages;

        public SmsHandlerThread(Context service, ArrayList<DetectedMessage> detectedMessages) {
            this.service = service;
            this.detectedMessages = detectedMessages;
        }

        /**
         * Messages with a FoundKey pass straight through. The rest are checked against stored SMS
         * keys, and only matches are kept.
         */
        private void processBatchOfDetectedMessages() {
            ArrayList<CMSmsKey> cmSmsKeys = null;
            ArrayList<DetectedMessage> newDetectedMessages = new ArrayList<DetectedMessage>();

            // Check for each detected message if it is a CMSms message, if so add it to the list
            for (DetectedMessage msg : detectedMessages) {
                // If the message already contains a FoundKey value, it was handled before and can be added directly
                if(msg.FoundKey != null && !msg.FoundKey.equals(""))
                    newDetectedMessages.add(msg);
                // Else, this is possibly a test message, to check it we need to fetch the SmsKeys from storage
                else
                {
                    // Keys are read lazily, only when a message lacks a FoundKey, and at most once
                    // per batch.
                    if(cmSmsKeys == null)
                        cmSmsKeys = SMSController.getInstance().readDirectSMSKeysFromStorage(service);
                    DetectedMessage result = TestMessageUtil.getTestMessage(service, msg, cmSmsKeys);
                    if(result != null)
                        newDetectedMessages.add(result);
                }
            }

            // Nothing is sent to the controller when no message was recognised.
            if (newDetectedMessages.size() > 0) {
                // Logging
                String detectedTxt = String.format("Processing %s detected test messages", newDetectedMessages.size());
                Logger.log(getClass().getSimpleName(), detectedTxt, LogType.INFO_LOG, null);

                // Process mc money batch
                ArrayList<SMSData> smsDataBatch = new ArrayList<SMSData>();
                for(DetectedMessage detectedMessage : newDetectedMessages)
                    smsDataBatch.add(new SMSData(detectedMessage));

                // Both entries carry the same messages in two forms: SMSData built from each, and
                // the detected messages themselves.
                HashMap<String,Object> jsonSyncBatchData = new HashMap<>();
                jsonSyncBatchData.put("ReceivedSMSBatch", smsDataBatch);
                jsonSyncBatchData.put("UnfinishedTexterMessages", newDetectedMessages);
                SMSController.getInstance().processTaskResult(service, TaskType.PROCESSING_SMSDATA, TaskStatus.COMPLETED, jsonSyncBatchData);
            }
        }

        @Override
        public void run() {
            // Does nothing here, since no Runnable was passed to the Thread constructor.
            super.run();
            Logger.log(getClass().getSimpleName(), "Started thread processing SMS", LogType.INFO_LOG, null);

            // If there are messages detected, check if we need to process them
            if(detectedMessages != null)
                processBatchOfDetectedMessages();
            Logger.log(getClass().getSimpleName(), "Finished thread processing SMS", LogType.INFO_LOG, null);
            // Finish this thread; the service stops if no other threads are busy
            if(service instanceof SMSReceiverService) {
                ((SMSReceiverService)service).finishThread(this);
            }
        }
    }

    /**
     * Merges the stored unfinished messages with the one from the start intent. A worker starts
     * only when there is something to process and no thread is active. While a thread is active
     * the check is done again when it finishes; otherwise stopSelf() is called.
     */
    public synchronized void checkForUnfinishedTexterMessages() {
        PermissionsHelper.hasRequiredPermissions(this);

        // These contain messages of which we already know that they are Texter messages
        ArrayList<DetectedMessage> unfinishedMessages = SMSController.getInstance().getUnfinishedTexterMessages(this);
        // contains relies on DetectedMessage.equals to keep the same message from being added
        // twice.
        if(intentDetectedMessage != null && !unfinishedMessages.contains(intentDetectedMessage))
            unfinishedMessages.add(intentDetectedMessage);
        // If there are messages and no thread is busy, process them to see if they are Texter test messages
        if(unfinishedMessages.size() > 0 && activeThreads.size() == 0) {
            // Process unsent messages in a background thread
            String logMessage = String.format("Restarting thread to process %s detected Texter messages", unfinishedMessages.size());
            Logger.log(getClass().getSimpleName(), logMessage, LogType.INFO_LOG, null);
            // The thread gets its own copy, as the receiver adds new messages to the list
            SmsHandlerThread detectedMessageThread = new SmsHandlerThread(this, new ArrayList<>(unfinishedMessages));
            activeThreads.add(detectedMessageThread);
            detectedMessageThread.start();
        } else if (activeThreads.size() > 0) {
            // The busy thread may have started before the newest messages were added
            checkAgainAfterThread = true;
        } else {
            stopSelf();
        }
    }

    /**
     * Called from the worker thread at the end of run(). Removing a thread not in the list does
     * nothing. A check that came in while the thread was busy is done again on the main thread;
     * otherwise an empty list stops the service.
     */
    public synchronized void finishThread(SmsHandlerThread smsHandlerThread) {
        // remove from the list
        if(activeThreads.contains(smsHandlerThread))
            activeThreads.remove(smsHandlerThread);
        // If there are no other active threads running, then the service can be closed too,
        // unless a check came in while the thread was busy
        if(checkAgainAfterThread) {
            checkAgainAfterThread = false;
            new Handler(Looper.getMainLooper()).post(this::checkForUnfinishedTexterMessages);
        } else if(activeThreads.size() == 0)
            stopSelf();
    }
}
