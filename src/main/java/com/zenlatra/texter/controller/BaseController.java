package com.zenlatra.texter.controller;

import android.app.ActivityManager;
import android.content.Context;

import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.ui.base.BaseActivity;
import com.zenlatra.texter.util.Logger;

import java.util.List;

/**
 * Parent class of all controllers
 */

public abstract class BaseController {

    /**
     * Only PushController.setCheckingPushVerification sets this here, and only while a push
     * verification is running. It is cleared back to null when that verification ends.
     */
    public BaseActivity currentActivity = null;

    /**
     * Checks whether or not the current application is open and running in the foreground
     * @param context - The context information of the application
     * @return <code>true</code>: The application is in the foreground, <code>false</code> it is in
     *      the background
     */
    protected boolean processInForeground(Context context) {

        // Both a null ActivityManager and a null process list end in "background", so callers
        // never get an exception from this check.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfo = activityManager.getRunningAppProcesses();
			// getRunningAppProcesses can return null rather than an empty list. A null list is
			// treated as "not in the foreground".
			if (runningAppProcessInfo == null) { // Check if there are any running apps
                Logger.log(getClass().getSimpleName(), "Process in background: No running foreground processes found", LogType.INFO_LOG, null);
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo crtInfo : runningAppProcessInfo) {
                // Only an exact process-name match with IMPORTANCE_FOREGROUND counts. Any lower
                // importance, such as visible or service, is reported as background.
                if(crtInfo.processName.equals(context.getPackageName()) && crtInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Logger.log(getClass().getSimpleName(), "Process in foreground", LogType.INFO_LOG, null);
                    return true;
                }
            }
        }
        // Also reached when the ActivityManager is null or no entry matched.
        Logger.log(getClass().getSimpleName(), "Process in background: No matching foreground processes found", LogType.INFO_LOG, null);
        return false;
    }

    /**
     * Processes the result of an asynchronous task if this controller pertains that task
     * @param context - The context information of the application
     * @param taskType - The type of asynchronous task that has been executed
     * @param taskStatus - The status information concerning the task that has been executed
     * @param result - The optional result that has been returned by the task
     */
    public abstract void processTaskResult(Context context, TaskType taskType, TaskStatus taskStatus, Object result);
}
