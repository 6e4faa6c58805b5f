/*
 * Measures how far the device clock is from NTP time on an IO thread and reports the offset, in
 * seconds, to ServerController on the main thread. startNtpBackgroundConnection wraps the
 * measurement in a Maybe, getNtpTimeDifference tries one server and falls back to a second, and
 * NtpObserver delivers the outcome. While a measurement runs, the observer keeps its task in
 * activeTasks and its subscription in disposables, and it drops both on every terminal event.
 */
package com.zenlatra.texter.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;

import com.zenlatra.texter.client.NtpClient;
import com.zenlatra.texter.controller.BaseController;
import com.zenlatra.texter.controller.ServerController;
import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.util.Logger;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class NtpHandler {

    private static NtpHandler instance;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds GETTING_NTP_TIME while a measurement is in flight; since it is a list, overlapping
     * measurements each add an entry and each finish removes one.
     */
    private final List<TaskType> activeTasks = Collections.synchronizedList(new ArrayList<>());

    private NtpHandler() { }

    public static NtpHandler getInstance() {
        if(instance == null) instance = new NtpHandler();
        return instance;
    }

    /**
     * Returns null when both servers fail, which makes the Maybe in startNtpBackgroundConnection
     * complete empty.
     */
    private Float getNtpTimeDifference() {
        Logger.log(getClass().getSimpleName(), "Getting NTP time from Android NTP server", LogType.INFO_LOG, null);
        Float timeDifferenceInSeconds = getNtpTimeDifferenceFromServer("2.android.pool.ntp.org");
        if(timeDifferenceInSeconds == null){
            Logger.log(getClass().getSimpleName(), "Getting NTP time from Global NTP server", LogType.WARNING_LOG, null);
            timeDifferenceInSeconds = getNtpTimeDifferenceFromServer("pool.ntp.org");
        }

        return timeDifferenceInSeconds;
    }

    @SuppressLint("SimpleDateFormat")
    private Float getNtpTimeDifferenceFromServer(String ntpUrl){
        // Blocking request with a 4000 ms timeout; a failed request yields null so the caller can
        // try the next server.
        boolean requestSuccessful = NtpClient.requestTime(ntpUrl, 4000);
        if(!requestSuccessful) return null;

        long deviceTimeAfterRequest = SystemClock.elapsedRealtime();
        long ntpTimeReferenceOfDevice = NtpClient.getNTPTimeReference();

        // Advances the NTP time by the elapsed-realtime ticks since its reference was taken, e.g.
        // NTP 1,000,000 ms captured at elapsed 500 with elapsed now 800 gives 1,000,300 ms.
        long ntpTimeRightNow = NtpClient.getNTPTime() + deviceTimeAfterRequest - ntpTimeReferenceOfDevice;

        Date currentDatePhoneTime = new Date(System.currentTimeMillis());
        Date currentDateNtpTime = new Date(ntpTimeRightNow);

        // Positive when the device clock is ahead of NTP, e.g. device 1,002,300 ms against NTP
        // 1,000,300 ms gives 2.0 seconds.
        float differenceInSeconds = (System.currentTimeMillis() - ntpTimeRightNow) / 1000f;

        Logger.log(getClass().getSimpleName(), String.format("Difference in seconds: %s", differenceInSeconds), LogType.INFO_LOG, null);

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");

        Logger.log(getClass().getSimpleName(), String.format("Current date according to device: %s", sdf.format(currentDatePhoneTime)), LogType.INFO_LOG, null);
        Logger.log(getClass().getSimpleName(), String.format("Current date got with NTP: %s", sdf.format(currentDateNtpTime)), LogType.INFO_LOG, null);

        return differenceInSeconds;
    }

    /**
     * Returns at once; the measurement runs on the IO scheduler and its result is handed to a new
     * NtpObserver on the main thread.
     */
    public void startNtpBackgroundConnection(Context context, BaseController controllerRequested){
        Maybe.fromCallable(this::getNtpTimeDifference)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NtpObserver(context, controllerRequested));
    }

    public class NtpObserver implements MaybeObserver<Float>{
        private Disposable disposable;
        private final Context context;
        private final BaseController controllerRequested;
        private final TaskType taskType = TaskType.GETTING_NTP_TIME;

        public NtpObserver(Context context, BaseController controllerRequested){
            this.context = context;
            this.controllerRequested = controllerRequested;
        }

        @Override
        public void onSubscribe(@NonNull Disposable d) {
            // Kept so the terminal callbacks can remove this subscription from the shared
            // CompositeDisposable.
            disposable = d;
            disposables.add(disposable);
            activeTasks.add(taskType);
        }

        @Override
        public void onSuccess(@NonNull Float differenceInSeconds) {
            // Only reached when a difference was measured, so COMPLETED always carries a non-null
            // value.
            ServerController.getInstance().postProcessingNTPTask(context, controllerRequested, taskType, TaskStatus.COMPLETED, differenceInSeconds);
            activeTasks.remove(taskType);
            disposables.delete(disposable);
        }

        @Override
        public void onError(@NonNull Throwable e) {
            Logger.log(getClass().getSimpleName(), "Error occurred while trying to connect with NTP server", LogType.INFO_LOG, e);
            ServerController.getInstance().postProcessingNTPTask(context, controllerRequested, taskType, TaskStatus.FAILED, null);
            activeTasks.remove(taskType);
            disposables.delete(disposable);
        }

        @Override
        public void onComplete() {
            // An empty Maybe means both servers failed, so it is reported as FAILED with no value,
            // the same as an error.
            ServerController.getInstance().postProcessingNTPTask(context, controllerRequested, taskType, TaskStatus.FAILED, null);
            activeTasks.remove(taskType);
            disposables.delete(disposable);
        }
    }
}
