/*
 * Runs HTTP calls to the API off the main thread and maps each outcome to a TaskStatus passed to
 * ServerController. A startApiConnection overload serializes the optional JSON body, runs
 * connectWithApi through RestClient on the IO scheduler and subscribes an ApiObserver on the main
 * thread. The observer keeps the task type in activeTasks and the subscription in disposables from
 * subscribe until its success or error callback. isTaskRunning reads that list to report
 * duplicates, but the start methods do not check it themselves.
 */
package com.zenlatra.texter.tasks;

import android.content.Context;

import com.zenlatra.texter.client.RestClient;
import com.zenlatra.texter.controller.NetworkController;
import com.zenlatra.texter.controller.ServerController;
import com.zenlatra.texter.model.api.ApiResults;
import com.zenlatra.texter.model.types.HttpMethod;
import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.util.Logger;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerHandler {

    private static ServerHandler instance;
    /**
     * Tracks subscriptions of in-flight requests; each one is removed with delete, which drops it
     * without disposing it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final List<TaskType> activeTasks = Collections.synchronizedList(new ArrayList<>());

    private ServerHandler(){

    }

    public static ServerHandler getInstance(){
        if(instance == null) instance = new ServerHandler();
        return instance;
    }

    /**
     * Blocks until RestClient returns; the startApiConnection overloads call it on the IO
     * scheduler.
     */
    public ApiResults connectWithApi(Context context, TaskType taskType, HttpMethod httpMethod, String url, String accessToken, String bodyToSend){
        Logger.log(getClass().getSimpleName(), String.format("Started HTTP %s to API for %s by %s", httpMethod, taskType, context.getClass().getSimpleName()), LogType.INFO_LOG, null);
        return RestClient.Connect(url, httpMethod, accessToken, bodyToSend);
    }

    public boolean isTaskRunning(TaskType taskType){
        // Locks the synchronized list's own monitor so the check and the log line happen as one
        // step against concurrent adds and removes.
        synchronized (activeTasks){
            if(activeTasks.contains(taskType)) {
                Logger.log(getClass().getSimpleName(), String.format("%s task already running", taskType), LogType.INFO_LOG, null);
                return true;
            }
            return false;
        }
    }

    public void startApiConnection(Context context, TaskType taskType, HttpMethod httpMethod, String url, String accessToken) {
        // The casts choose the JSONObject overload, since a bare null would match both JSON
        // overloads; no body and no extra data are passed.
        startApiConnection(context, taskType, httpMethod, url, (Object) null, (JSONObject) null, accessToken);
    }

    public void startApiConnection(Context context, TaskType taskType, HttpMethod httpMethod, String url, Object dataToSend, JSONObject dataToSendAsJson, String accessToken) {
        // Only the JSON text is sent; dataToSend is not sent but is handed back unchanged through
        // ApiObserver to postProcessingAPITask. If connectWithApi returns null,
        // Single.fromCallable signals a NullPointerException, which lands in onError.
        Single.fromCallable(() -> connectWithApi(context, taskType, httpMethod, url, accessToken, dataToSendAsJson == null ? null : dataToSendAsJson.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver(context, taskType, dataToSend));
    }

    /**
     * Same as the JSONObject overload, for a JSON array body.
     */
    public void startApiConnection(Context context, TaskType taskType, HttpMethod httpMethod, String url, Object dataToSend, JSONArray dataToSendAsJson, String accessToken) {
        Single.fromCallable(() -> connectWithApi(context, taskType, httpMethod, url, accessToken, dataToSendAsJson == null ? null : dataToSendAsJson.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver(context, taskType, dataToSend));
    }

    public class ApiObserver implements SingleObserver<ApiResults> {
        private Disposable disposable;
        private final Context context;
        private final TaskType taskType;
        private final Object dataToSend;

        public ApiObserver(Context context, TaskType taskType, Object dataToSend){
            this.context = context;
            this.taskType = taskType;
            this.dataToSend = dataToSend;
        }

        @Override
        public void onSubscribe(@NonNull Disposable d) {
            disposable = d;
            disposables.add(disposable);
            activeTasks.add(taskType);
        }

        @Override
        public void onSuccess(@NonNull ApiResults apiResults) {
            Logger.log(getClass().getSimpleName(), String.format("%s - Finished HTTP %s, response code: %s", taskType, apiResults.httpMethod, apiResults.responseCode), LogType.INFO_LOG, null);

            // A response body means the server answered: 2xx is COMPLETED, 401 is
            // FAILED_NOT_AUTHORIZED and any other code, e.g. 404 or 500, is FAILED_BY_ERROR, each
            // passing the body along.
            if(apiResults.responseBody != null) {
                if(apiResults.responseCode >= 200 && apiResults.responseCode < 300)
                    ServerController.getInstance().postProcessingAPITask(context, taskType, TaskStatus.COMPLETED, dataToSend, apiResults.responseBody);
                else if(apiResults.responseCode == 401)
                    ServerController.getInstance().postProcessingAPITask(context, taskType, TaskStatus.FAILED_NOT_AUTHORIZED, dataToSend, apiResults.responseBody);
                else
                    ServerController.getInstance().postProcessingAPITask(context, taskType, TaskStatus.FAILED_BY_ERROR, dataToSend, apiResults.responseBody);
            }
            else if(apiResults.apiOffline){
                // With no body and the API flagged offline, local connectivity decides whether the
                // failure is put down to the device or to the server.
                if(!NetworkController.isNetworkAvailable(context)){
                    Logger.log(getClass().getSimpleName(), "No network connection", LogType.WARNING_LOG, null);
                    ServerController.getInstance().postProcessingAPITask(context, taskType, TaskStatus.FAILED_NO_CONNECTION, dataToSend,null);
                }else{
                    Logger.log(getClass().getSimpleName(), "API offline", LogType.WARNING_LOG, null);
                    ServerController.getInstance().postProcessingAPITask(context, taskType, TaskStatus.FAILED_API_OFFLINE, dataToSend,null);
                }
            }
            else if(apiResults.responseCode == 401)
                ServerController.getInstance().postProcessingAPITask(context, taskType, TaskStatus.FAILED_NOT_AUTHORIZED, dataToSend, null);
            else{
                // Any other body-less result, e.g. a 500 with no body and apiOffline false, is
                // treated as a send failure.
                Logger.log(getClass().getSimpleName(), "Sending data failed", LogType.WARNING_LOG, null);
                ServerController.getInstance().postProcessingAPITask(context, taskType, TaskStatus.FAILED_SENDING, dataToSend, null);
            }

            // Cleanup runs after the status is posted, so isTaskRunning still reports the task
            // during postProcessingAPITask.
            activeTasks.remove(taskType);
            disposables.delete(disposable);
        }

        @Override
        public void onError(@NonNull Throwable e) {
            Logger.log(getClass().getSimpleName(), String.format("%s - Error occurred while trying to connect with API", taskType), LogType.INFO_LOG, e);
            // Exceptions from the request, including a null result, are reported as FAILED_SENDING
            // with no body.
            ServerController.getInstance().postProcessingAPITask(context, taskType, TaskStatus.FAILED_SENDING, dataToSend, null);
            activeTasks.remove(taskType);
            disposables.delete(disposable);
        }
    }
}
