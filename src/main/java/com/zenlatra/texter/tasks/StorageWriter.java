/*
 * Writes text and JSON to the app's internal storage, either on the caller's thread or on an
 * RxJava io thread, and keeps a daily rotating log folder. Every write goes through
 * WriteToInternalFile, which opens a plain FileOutputStream for names containing a path separator
 * and Context.openFileOutput for bare names. The background JSON writes log a start message and
 * run writeJsonFile on Schedulers.io(). They deliver the boolean result on the main thread to a
 * StorageWriterObserver, which tracks the task in the shared activeTasks list and disposables and,
 * on success, hands the task type to StorageController. Log lines go through
 * processInternalLogging, which appends to today's file and prunes older ones.
 */
package com.zenlatra.texter.tasks;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zenlatra.texter.controller.StorageController;
import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.util.Logger;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StorageWriter {
    private static final String TAG = "StorageWriter";
    /**
     * Created lazily by getInstance, so every caller shares the same disposables and activeTasks.
     */
    private static StorageWriter instance;
    /**
     * Holds the subscriptions of background JSON writes; an observer adds its Disposable on
     * subscribe and removes it on success.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Synchronized because entries are added on the subscribing thread and removed on the main
     * thread. The same TaskType can appear more than once while overlapping writes are in flight.
     */
    private final List<TaskType> activeTasks = Collections.synchronizedList(new ArrayList<>());

    private StorageWriter() {
    }

    public static StorageWriter getInstance() {
        if (instance == null) instance = new StorageWriter();
        return instance;
    }

    /**
     * Returns true only when both the write and the close succeed. append chooses MODE_APPEND,
     * while MODE_PRIVATE replaces any existing content.
     */
    private static boolean WriteToInternalFile(Context context, TaskType taskType, String content, String fileNameInternal, boolean append) {
        FileOutputStream fos = null;
        try {
            // Names containing a separator, such as the log path built by processInternalLogging,
            // are opened as given. Bare names resolve inside the app's files directory.
            if (fileNameInternal.contains(File.separator))
                fos = new FileOutputStream(fileNameInternal, append);
            else
                fos = context.openFileOutput(fileNameInternal, (append ? Context.MODE_APPEND : Context.MODE_PRIVATE));

            if (content != null)
                fos.write(content.getBytes());
            else
                fos.write("".getBytes()); // write empty file to clear content

            // Closing inside the try means a failed flush on close also returns false.
            fos.close();
            return true;
        } catch (Exception e) {
            // Log-file writes pass a null task type, so their failures return false without
            // producing a log entry.
            if (taskType != null)
                Logger.log(TAG, String.format("%s: Error writing output", taskType), LogType.ERROR_LOG, e);
            // A write that failed partway still releases the file
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ex) {
                    // Nothing more to release
                }
            }
        }
        return false;
    }

    /**
     * Returns the local date daysAgo days before now as yyyy-MM-dd. 0 gives today, which is also the
     * stem of today's log file name; 4 gives the date four days back.
     */
    @SuppressLint("SimpleDateFormat")
    private String getDateOfFewDaysAgo(int daysAgo) {
        Calendar c = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Calendar.add carries across month and year boundaries, so going back a few days from
        // early January lands in the previous December.
        c.add(Calendar.DAY_OF_YEAR, -1 * daysAgo);
        return dateFormat.format(c.getTime());
    }

    /**
     * Logs to file.
     *
     * @param context      Activity context
     * @param writeMessage The string to log
     */
    private boolean processInternalLogging(Context context, String writeMessage) {
        // The log folder sits directly under getFilesDir, so a single-level mkdir is enough to
        // create it.
        File dir = new File(context.getFilesDir(), "log");
        if (!dir.exists()) {
            dir.mkdir();
        }
        File[] logs = dir.listFiles();
        String date = getDateOfFewDaysAgo(0);
        // The path contains a separator, so WriteToInternalFile opens it directly rather than
        // through openFileOutput.
        String path = dir + File.separator + date + ".txt";
        // With an empty folder there is nothing to prune, and the append below creates today's
        // file.
        if (logs.length > 0) {
            boolean todayExists = false;
            for (File file : logs) {
                if (file.getName().equals(date + ".txt")) {
                    todayExists = true;
                    break;
                }
            }
            // Old logs are only cleaned up when the first log of the day is written
            if (!todayExists) {
                // Keeps the names for today and the four days before it (i = 0 to 4).
                List<String> chk = new ArrayList<>();
                for (int i = 0; i < 5; i++) {
                    chk.add(getDateOfFewDaysAgo(i));
                }
                // Any file whose name matches none of the five kept dates is deleted, including
                // names that are not dates at all.
                for (File file : logs) {
                    boolean isdel = true;
                    for (String daystr : chk) {
                        if (file.getName().equals(daystr + ".txt")) {
                            isdel = false;
                            break;
                        }
                    }
                    if (isdel) {
                        // An absolute path contains a separator, so removeInternalFile deletes it
                        // as a File rather than resolving it through getFileStreamPath.
                        removeInternalFile(context, file.getAbsolutePath()); // internal dir
                    }
                }
            }
        }
        return WriteToInternalFile(context, null, writeMessage, path, true);
    }

    /**
     * Remove an internal file
     *
     * @param context           Activity context
     * @param fileNameInternal  Filename of the file to be deleted (full path supported)
     */
    @SuppressWarnings({"UnusedReturnValue", "SameParameterValue"})
    private static boolean removeInternalFile(Context context, String fileNameInternal) {
        try {
            File file;
            // Uses the same separator rule as WriteToInternalFile, so a name removes the same file
            // the writer would have created.
            if (fileNameInternal.contains(File.separator))
                file = new File(fileNameInternal);
            else
                file = context.getFileStreamPath(fileNameInternal);
            // Returns false when nothing was deleted, for example when the file is missing.
            // Exceptions also end in false.
            return file.delete();
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Overwrites the file synchronously on the caller's thread. A null object leaves an empty
     * file.
     */
    public boolean writeJsonFile(Context context,
                                 TaskType taskType, String fileNameInternal, JSONObject jsonObject) {
        return WriteToInternalFile(context, taskType, jsonObject == null ? "" : jsonObject.toString(), fileNameInternal, false);
    }

    /**
     * The boolean from writeJsonFile reaches StorageWriterObserver.onSuccess on the main thread.
     */
    public void writeJsonFileBackgroundTask(Context context,
                                            TaskType taskType, String fileNameInternal, JSONObject jsonObject) {
        Single.fromCallable(() -> {
            Logger.log(TAG, String.format("Started writing task for %s by %s", taskType, context.getClass().getSimpleName()), LogType.INFO_LOG, null);
            return writeJsonFile(context, taskType, fileNameInternal, jsonObject);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new StorageWriterObserver(context, taskType));
    }

    /**
     * Fire-and-forget: no observer is attached, so the result is dropped and the write never
     * appears in activeTasks or disposables.
     */
    public void writeLogFileBackgroundTask(Context context, String writeMessage) {
        Single.fromCallable(() -> processInternalLogging(context, writeMessage)).
                subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Same overwrite as the JSONObject variant, serialising the array instead.
     */
    public boolean writeJsonFile(Context context,
                                 TaskType taskType, String fileNameInternal, JSONArray jsonArray) {
        return WriteToInternalFile(context, taskType, jsonArray == null ? "" : jsonArray.toString(), fileNameInternal, false);
    }

    /**
     * Writes the string unchanged, with no JSON validation. Null gives an empty file.
     */
    public boolean writeJsonFile(Context context,
                                 TaskType taskType, String fileNameInternal, String jsonString) {
        return WriteToInternalFile(context, taskType, jsonString == null ? "" : jsonString, fileNameInternal, false);
    }

    public void writeJsonFileBackgroundTask(Context context,
                                            TaskType taskType, String fileNameInternal, JSONArray jsonArray) {
        Single.fromCallable(() -> {
            Logger.log(TAG, String.format("Started writing task for %s by %s", taskType, context.getClass().getSimpleName()), LogType.INFO_LOG, null);
            return writeJsonFile(context, taskType, fileNameInternal, jsonArray);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new StorageWriterObserver(context, taskType));
    }

    public void writeJsonFileBackgroundTask(Context context,
                                            TaskType taskType, String fileNameInternal, String jsonString) {
        Single.fromCallable(() -> {
            Logger.log(TAG, String.format("Started writing task for %s by %s", taskType, context.getClass().getSimpleName()), LogType.INFO_LOG, null);
            return writeJsonFile(context, taskType, fileNameInternal, jsonString);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new StorageWriterObserver(context, taskType));
    }

    /**
     * An inner class rather than a static one, so each instance reaches the outer writer's
     * disposables and activeTasks.
     */
    public class StorageWriterObserver implements SingleObserver<Boolean> {

        private final Context context;
        private final TaskType taskType;
        private Disposable disposable;

        public StorageWriterObserver(Context context, TaskType taskType) {
            this.context = context;
            this.taskType = taskType;
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            this.disposable = disposable;
            // Registration happens at subscribe time, before the write starts, so a task counts as
            // active for its whole run.
            disposables.add(this.disposable);
            activeTasks.add(taskType);
        }

        @Override
        public void onSuccess(Boolean isSuccess) {
            if (isSuccess) {
                Logger.log(TAG, String.format("Finished writing task for %s", taskType), LogType.INFO_LOG, null);
                // StorageController's post-processing runs only after a successful write; failures
                // are only logged.
                StorageController.getInstance().postProcessingWriteJSONStorageTask(context, taskType);
            } else {
                Logger.log(TAG, String.format("Failed writing task for %s", taskType), LogType.WARNING_LOG, null);
            }
            // remove(Object) drops a single matching entry, leaving any overlapping write of the
            // same type still listed.
            activeTasks.remove(taskType);
            // delete takes the subscription out of the composite without disposing it.
            disposables.delete(disposable);
        }

        @Override
        public void onError(Throwable e) {
        }
    }
}
