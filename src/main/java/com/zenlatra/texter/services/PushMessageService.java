/*
 * Receives Firebase push messages and registration tokens and hands both to PushController as
 * completed tasks. The current token is cached in preferences under "firebase_token".
 * getFirebaseToken reads that cache and, when it is empty, starts an asynchronous fetch that fills
 * it. onNewToken and checkTokenOnAppUpdate also write to the same cache.
 */
package com.zenlatra.texter.services;

import android.content.Context;

import com.zenlatra.texter.controller.PushController;
import com.zenlatra.texter.model.datatypes.UserData;
import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.util.Logger;
import com.zenlatra.texter.util.PermissionsHelper;
import com.zenlatra.texter.util.PreferencesHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class PushMessageService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        if (message.getData().size() > 0) {
            Logger.log(getClass().getSimpleName(), "Push message data: " + message.getData(), LogType.INFO_LOG, null);
        }
        if (message.getNotification() == null) {
            Logger.log(getClass().getSimpleName(), "No Notification body", LogType.INFO_LOG, null);
        }
        PushController.getInstance().processTaskResult(this, TaskType.PUSH_RECEIVED, TaskStatus.COMPLETED, message);
    }

    /**
     * Restores the token from the user's server record only when preferences hold none and
     * PushToken is set; an existing cached token is never overwritten here.
     */
    public static void checkTokenOnAppUpdate(UserData userData) {
        String token = PreferencesHelper.getFirebaseToken();
        if(token == null && userData != null)
        {
            if(userData.PushToken != null)
                PreferencesHelper.saveString("firebase_token", userData.PushToken);
        }
    }

    /**
     * Returns the cached token or null. On a cold cache the first call returns null, and only a
     * later call sees the value, once the fetch task succeeds.
     */
    public static String getFirebaseToken(Context context) {
        String token = PreferencesHelper.getFirebaseToken();
        if(token == null) {
            // The token is fetched asynchronously and saved once the task completes
            startTokenTask(context);
        }
        return token;
    }

    public static Task<String> startTokenTask(Context context) {
        return FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On failure the error is logged and the cache is left unchanged, so the next
                // getFirebaseToken call with an empty cache starts another fetch.
                if (!task.isSuccessful()) {
                    Logger.log(getClass().getSimpleName(), "Fetching FCM registration token failed", LogType.INFO_LOG, task.getException());
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();
                String oldToken = PreferencesHelper.getFirebaseToken();

                // Writes only when the token is new or differs from the cached one.
                if(oldToken == null || !oldToken.equals(token))
                {
                    // If firebase returns a different token, save it in the preferences
                    PreferencesHelper.saveString("firebase_token", token);
                }
            }
        });
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is cached before it is forwarded, so the cache already holds it when
        // PushController receives the refresh result.
        PreferencesHelper.saveString("firebase_token", token);
        PermissionsHelper.hasRequiredPermissions(this);
        Logger.log(getClass().getSimpleName(), "Firebase registration token refreshed", LogType.INFO_LOG, null);
        PushController.getInstance().processTaskResult(this, TaskType.PUSH_TOKEN_REFRESHED, TaskStatus.COMPLETED, token);
    }
}
