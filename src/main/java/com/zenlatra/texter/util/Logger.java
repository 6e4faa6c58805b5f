/*
 * Sends every log message to a file through StorageWriter's background writer, not to logcat.
 * Multi-line messages are split so that each line becomes its own entry. Each entry gets a
 * month-day and millisecond time stamp, and its tag joins the LogType tag directly to the class
 * name. The short log overload passes a null throwable, and logWhenNoPermissions does nothing.
 */
package com.zenlatra.texter.util;

import android.util.Log;

import com.zenlatra.texter.MyApplication;
import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.tasks.StorageWriter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class Logger {

    public static void log(String fromClass, String message, LogType logType) {
        log(fromClass, message, logType, null);
    }

    private static void processLogParameterToLogFile(String text, String fromClass, LogType logType, Throwable throwable) {
        // Splitting repeats the throwable on every line, so a two-line message with an exception
        // writes the full stack trace twice.
        if (text.contains("\n")) {
            for (String entry : text.split("\n")) {
                writeToLogFile(entry, fromClass, logType.getTag(), throwable);
            }
        } else {
            writeToLogFile(text, fromClass, logType.getTag(), throwable);
        }
    }

    private static void writeToLogFile(String text, String fromClass, String logTag, Throwable throwable) {
        Calendar cal = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

        String timeText = sdf.format(cal.getTime());
        String tag = logTag + fromClass;

        String logText;
        if (throwable != null) {
            logText = String.format("%s %s: %s, %s \n", timeText, tag, text,
                    Log.getStackTraceString(throwable));
        } else {
            logText = String.format("%s %s: %s \n", timeText, tag, text);
        }

        // The app-wide context is used, so logging works even without a caller's context.
        StorageWriter.getInstance()
                .writeLogFileBackgroundTask(MyApplication.getAppContext(), logText);
    }

    public static void logWhenNoPermissions(String fromClass, String message, LogType logType, Throwable throwable) {
    }

    public static void log(String fromClass, String message, LogType logType, Throwable throwable) {
        processLogParameterToLogFile(message, fromClass, logType, throwable);
    }
}
