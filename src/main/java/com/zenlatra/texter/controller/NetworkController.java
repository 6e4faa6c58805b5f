package com.zenlatra.texter.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.services.SMSReceiverService;
import com.zenlatra.texter.util.Logger;
import com.zenlatra.texter.util.PermissionsHelper;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * This <code>ListenableWorker</code> is started when the network state is changed. It is supposed to be run in the background.
 */

public class NetworkController extends ListenableWorker {

    /**
     * Public constructor for individual tasks
     * @param context - The context information of the application
     * @param params - The parameters passed to the <code>ListenableWorker</code>
     */

    public NetworkController(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Tests network (mobile data or Wi-Fi) connectivity
     * @return <code>true</code>: network is available. <code>false</code>: network is unavailable.
     */
    public static boolean isNetworkAvailable(Context context) {

        // A null context or a missing ConnectivityManager both report no network.
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // Below Android P the active NetworkInfo must report connected. From P on, the
                // active network must advertise the internet capability. That only means internet
                // is expected, not that it was verified to work.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    return activeNetwork != null && activeNetwork.isConnected();
                } else {
                    // With no active network, getNetworkCapabilities returns null, which the check
                    // below turns into false.
                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                    return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                }
            }
        }
        return false;
    }

    /**
     * Checks whether or not a network connection is available
     * @param context - The context information of the application
     */
    public void checkNetworkActivity(Context context) {

        if (isNetworkAvailable(context)) {

            Logger.log(getClass().getSimpleName(), "Network connection", LogType.INFO_LOG, null);

            // Check if all permissions are still enabled, otherwise the action will fail
            PermissionsHelper.hasRequiredPermissions(context);

            // now do everything you would do if the app would run in the foreground.
            // OUR APP DOES:
            AccountController.getInstance().processTaskResult(context, TaskType.NETWORK_BROADCAST, TaskStatus.COMPLETED, null);
            SMSController.getInstance().processTaskResult(context, TaskType.NETWORK_BROADCAST, TaskStatus.COMPLETED, null);
            SMSController.getInstance().checkIfSMSReceiveServiceIsAllowedToRun(context);

            // getInstance is only used after isInstanceRunning confirms a running service, so it
            // is not called when no service exists.
            if (SMSReceiverService.isInstanceRunning()) {
                SMSReceiverService.getInstance().checkForUnfinishedTexterMessages();
            }
        } else {
            // Losing the connection only logs. No controller is notified of it.
            Logger.log(getClass().getSimpleName(), "Network connection lost", LogType.INFO_LOG, null);
        }
    }

    /**
     * When network state changed through a broadcast receiver, notify the <code>NetworkController</code> to
     * start working on checking network status and starting actions that should wait until a network connection
     * is established
     * @return - ListenableFuture
     */
    @SuppressLint("RestrictedApi")
    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        // The whole check runs synchronously inside startWork, using the application context. It
        // is done before the future is handed back.
        checkNetworkActivity(getApplicationContext());
        // SettableFuture comes from androidx.work internals, hence the RestrictedApi suppression
        // above.
        SettableFuture<Result> future = SettableFuture.create();
        future.set(Result.success());
        return future;
    }
}
