package com.zenlatra.texter.workers;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import com.zenlatra.texter.controller.PushController;
import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.util.Logger;
import com.zenlatra.texter.util.NotificationHelper;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Set;

/**
 * Handles push work requests according to their tags:
 * a received message key or a notification to show
 */
public class PushBackgroundWorker extends ListenableWorker {
    public PushBackgroundWorker(@NonNull Context appContext, @NonNull WorkerParameters params) {
        super(appContext, params);
    }

    private void processMessageKey(Data data) {

        // Null if the input has no "messagekey" entry; it is passed on unchanged.
        String messageKey = data.getString("messagekey");

        PushController.getInstance().processTaskResult(getApplicationContext(), TaskType.PUSH_MESSAGE_RECEIVED, TaskStatus.COMPLETED, messageKey);
    }

    private void processNotification(Data data) {
        // Title and body are null when absent from the input.
        String title = data.getString("title");
        String body = data.getString("body");

        NotificationHelper.createNotification(getApplicationContext(), NotificationHelper.NotificationIdentifier.PUSH, title, body, NotificationHelper.NotificationActivity.NEWS);
    }

    /**
     * Tags other than these two are ignored. This includes the worker class name tag that
     * WorkManager adds to every request. A request carrying both tags runs both handlers against
     * the same input data.
     */
    public void processTag(String tag, Data data) {
        switch (tag) {
            case "push_notification":
                if (data != null) {
                    processNotification(data);
                }
                break;
            case "push_message_key":
                if (data != null) {
                    processMessageKey(data);
                }
                break;
        }
    }

    /**
     * SettableFuture is a restricted WorkManager API, hence the lint suppression. The future is
     * completed before it is returned, so the work always reports success, even if no tag matched.
     */
    @SuppressLint("RestrictedApi")
    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {

        // Get the tags from this work request
        Set<String> tags = getTags();

        // Get the input data from this work request
        Data data = getInputData();

        // Go through the list of tags and process each
        for (String tag : tags) {
            Logger.log(getClass().getSimpleName(), String.format("Starting job for %s", tag), LogType.INFO_LOG, null);
            processTag(tag, data);
        }

        // All processing is synchronous, so the work is done here
        SettableFuture<Result> future = SettableFuture.create();
        future.set(Result.success());
        return future;
    }
}
