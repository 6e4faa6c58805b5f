/*
 * Reads text and JSON files from app assets, private storage or a path, either directly or on the
 * IO scheduler with the result delivered to StorageController on the main thread. Every read goes
 * through getFileContent, which picks the source and decodes the bytes as UTF-8. The JSON readers
 * parse that text and return null on empty or invalid content. Background reads subscribe a string
 * or object observer that keeps the task type in activeTasks and the subscription in disposables
 * until it finishes, and isTaskRunning reads that list.
 */
package com.zenlatra.texter.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.zenlatra.texter.controller.StorageController;
import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.util.Logger;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StorageReader {
    private static final String TAG = "StorageReader";

    private static StorageReader instance;

    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Task types of background reads in progress, shared by both observer classes.
     */
    private final List<TaskType> activeTasks = Collections.synchronizedList(new ArrayList<>());

    private StorageReader() {}

    /**
     * Source choice: rootFolder reads from the APK assets; otherwise a path containing a
     * separator, e.g. a/b.json, is opened as a file path, and a bare name, e.g. b.json, is opened
     * from the app's private files directory. Open errors are logged and the initial value is
     * returned, while a read failure inside readStringFromInputStream returns null instead.
     */
    public static String getFileContent(Context context, TaskType taskType, String filePath, boolean rootFolder){
        String toReturn = "";
        try{
            toReturn = readStringFromInputStream(rootFolder
                            ? context.getAssets().open(filePath)
                            : filePath.contains(File.separator)
                            ? new FileInputStream(filePath)
                            : context.openFileInput(filePath));
        }catch (Exception e){
            // A missing file is logged plainly; other exceptions go through logWhenNoPermissions
            // with the exception attached.
            if (e instanceof FileNotFoundException)
                Logger.log(TAG, String.format("Storage file of %s could not be found", taskType), LogType.ERROR_LOG, null);
            else
                Logger.logWhenNoPermissions(TAG,  String.format("%s:Error finding file", taskType), LogType.ERROR_LOG, e);
        }

        return toReturn;
    }

    public static StorageReader getInstance(){
        if(instance == null) instance = new StorageReader();
        return instance;
    }

    /**
     * Sizes the buffer from available() and performs one read before closing the stream; returns
     * null if any step throws.
     */
    private static String readStringFromInputStream(InputStream inputStream) {
        String toReturn = null;

        try {
            int size =  inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            toReturn = new String(buffer, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.log(TAG, "Error getting data from input stream", LogType.ERROR_LOG, e);
        }

        return toReturn;
    }

    public boolean isTaskRunning(TaskType taskType){
        // Holding the list's own lock makes the check and the log atomic with respect to the
        // synchronized adds and removes.
        synchronized (activeTasks){
            if(activeTasks.contains(taskType)) {
                Logger.log(TAG, String.format("%s task already running", taskType), LogType.INFO_LOG, null);
                return true;
            }
            else return false;
        }
    }

    /**
     * A null content completes the Maybe empty, which StorageReaderStringObserver reports to
     * StorageController as null; any non-null string, even an empty one, goes through onSuccess.
     */
    public void readFileBackgroundTask(Context context, TaskType taskType, String filePath, boolean rootFolder){
        Maybe.fromCallable(() -> {
            Logger.log(TAG, String.format("Started reading task for %s by %s"
                        , taskType, context.getClass().getSimpleName()), LogType.INFO_LOG, null);
            return getFileContent(context, taskType, filePath, rootFolder);
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new StorageReaderStringObserver(context, taskType));
    }

    /**
     * Runs on the calling thread. Null, empty or whitespace-only content and unparseable JSON all
     * return null after a log, so callers cannot tell these cases apart from the result alone.
     */
    public JSONArray readJsonArrayFile(Context context, TaskType taskType, String filePath, boolean rootFolder){

        String content = getFileContent(context, taskType, filePath, rootFolder);

        if(content == null || TextUtils.isEmpty(content.trim())){
            Logger.log(TAG,  String.format("%s:No file found or empty", taskType), LogType.WARNING_LOG, null);
            return null;
        }

        JSONArray jsonArrayToReturn = null;

        try {
            jsonArrayToReturn = new JSONArray(content);
        } catch (JSONException e) {
            Logger.log(TAG,  String.format("%s: Error reading file", taskType), LogType.ERROR_LOG, e);
            return null;
        }

        return jsonArrayToReturn;
    }

    /**
     * A null array from readJsonArrayFile completes the Maybe empty, so the observer posts null; a
     * parsed array arrives through onSuccess.
     */
    public void readJsonArrayFileBackgroundTask(Context context, TaskType taskType, String filePath, boolean rootFolder){
        Maybe.fromCallable(() -> {
            Logger.log(TAG, String.format("Started reading task for %s by %s"
                            , taskType, context.getClass().getSimpleName()), LogType.INFO_LOG, null);

            return readJsonArrayFile(context, taskType, filePath, rootFolder);
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new StorageReaderObjectObserver(context, taskType));
    }

    /**
     * Same rules as readJsonArrayFile but for a top-level JSON object, so text holding an array
     * fails to parse and yields null.
     */
    public JSONObject readJsonFile(Context context, TaskType taskType, String filePath, boolean rootFolder){

        String content = getFileContent(context, taskType, filePath, rootFolder);
        if(content == null || TextUtils.isEmpty(content.trim())){
            Logger.log(TAG,  String.format("%s:No file found or empty", taskType), LogType.WARNING_LOG, null);
            return null;
        }

        JSONObject jsonToReturn = null;

        try {
            jsonToReturn = new JSONObject(content);
        }  catch (JSONException e) {
            Logger.log(TAG,  String.format("%s: Error reading file", taskType), LogType.ERROR_LOG, e);
            return null;
        }

        return jsonToReturn;
    }

    /**
     * Shares StorageReaderObjectObserver with the array read, so StorageController receives either
     * a JSONObject or a JSONArray as an Object.
     */
    public void readJsonFileBackgroundTask(Context context, TaskType taskType, String filePath, boolean rootFolder){
        Maybe.fromCallable(() -> {
            Logger.log(TAG, String.format("Started reading task for %s by %s"
                            , taskType, context.getClass().getSimpleName()), LogType.INFO_LOG, null);

            return readJsonFile(context, taskType, filePath, rootFolder);
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new StorageReaderObjectObserver(context, taskType));
    }

    /**
     * Get the contents of all files in a directory and return them mapped by file name
     * @param context Context object
     * @param taskType TaskType object
     * @param directoryPath path to the directory to read
     * @return map of file names to file contents, or null if the directory is missing or empty
     */
    public HashMap<String, String> readTextFromDirectoryFiles(Context context, TaskType taskType, String directoryPath)
    {
        // Check directory exists
        File dir = new File(context.getFilesDir(), directoryPath);
        // The path is resolved against the app's files directory, e.g. directoryPath reports means
        // filesDir/reports.
        if (!dir.exists()) {
            return null;
        }

        // Read files
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read, so that case
        // and an empty directory both return null, as a missing one does.
        if(files == null || files.length == 0) return null;
        HashMap<String, String> fileContents = new HashMap<String, String>();
        // Absolute paths always contain a separator, so getFileContent opens each entry with
        // FileInputStream; entries are keyed by bare name and not filtered by type.
        for(File file : files) {
            // Read file contents
            String fileContent = getFileContent(context, taskType, file.getAbsolutePath(), false);

            // Store file contents
            fileContents.put(file.getName(), fileContent);
        }

        // Return directory contents
        return fileContents;
    }

    public class StorageReaderStringObserver implements MaybeObserver<String> {

        private final Context context;
        private Disposable disposable;
        private final TaskType taskType;

        public StorageReaderStringObserver(Context context, TaskType taskType){
            this.context = context;
            this.taskType = taskType;
        }

        @Override
        public void onSubscribe(@NonNull Disposable d) {
            disposable = d;
            disposables.add(disposable);
            activeTasks.add(taskType);
        }

        @Override
        public void onSuccess(@NonNull String result) {
            Logger.log(TAG,  String.format("Finished reading task for %s"
                    ,  taskType), LogType.INFO_LOG, null);

            // Raw text goes to the same post-processing method as parsed JSON results, with the
            // task type passed alongside.
            StorageController.getInstance().postProcessingReadJSONStorageTask(context, taskType, result);
            activeTasks.remove(taskType);
            disposables.delete(disposable);
        }

        @Override
        public void onError(@NonNull Throwable e) {

        }

        @Override
        public void onComplete() {
            Logger.log(TAG,  String.format("Finished reading task for %s, file is empty or not found"
                    ,  taskType), LogType.INFO_LOG, null);

            // Reached when the read produced null; the controller receives null with the same task
            // type.
            StorageController.getInstance().postProcessingReadJSONStorageTask(context, taskType, null);
            activeTasks.remove(taskType);
            disposables.delete(disposable);
        }
    }

    public class StorageReaderObjectObserver implements MaybeObserver<Object> {

        private final Context context;
        private Disposable disposable;
        private final TaskType taskType;

        public StorageReaderObjectObserver(Context context, TaskType taskType){
            this.context = context;
            this.taskType = taskType;
        }

        @Override
        public void onSubscribe(@NonNull Disposable d) {
            disposable = d;
            disposables.add(disposable);
            // Each background read adds one entry, so two concurrent reads of the same type leave
            // one entry until both finish.
            activeTasks.add(taskType);
        }

        @Override
        public void onSuccess(@NonNull Object result) {
            Logger.log(TAG,  String.format("Finished reading task for %s"
                    ,  taskType), LogType.INFO_LOG, null);

            StorageController.getInstance().postProcessingReadJSONStorageTask(context, taskType, result);
            activeTasks.remove(taskType);
            // delete drops the finished subscription from the composite without disposing it.
            disposables.delete(disposable);
        }

        @Override
        public void onError(@NonNull Throwable e) {

        }

        @Override
        public void onComplete() {
            Logger.log(TAG,  String.format("Finished reading task for %s, file is empty or not found"
                    ,  taskType), LogType.INFO_LOG, null);

            // Reached when the JSON reader returned null for a missing, empty or invalid file.
            StorageController.getInstance().postProcessingReadJSONStorageTask(context, taskType, null);
            activeTasks.remove(taskType);
            disposables.delete(disposable);
        }
    }
}
