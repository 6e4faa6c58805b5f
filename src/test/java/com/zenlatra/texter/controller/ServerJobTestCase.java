/*
 * Gives controller tests a screen in front that records every task result a controller reports to
 * it. next polls that record until a result of the wanted type and status is there, then removes
 * it so no result is taken twice. signUp must run first: it waits for the compensation and creates
 * the screen that next reads. testMessage builds repeatable messages from one time fixed when the
 * class loads.
 */
package com.zenlatra.texter.controller;

import com.zenlatra.texter.AppTestCase;
import com.zenlatra.texter.model.datatypes.SMSData;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.ui.base.BaseActivity;
import com.zenlatra.texter.ui.base.BaseContract;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The server jobs as the controllers run them: a screen in front that keeps every task result the
 * controllers report to it, so a test waits for a job's outcome as the app's screens get it.
 */
abstract class ServerJobTestCase extends AppTestCase {

    /**
     * Fixed once per class load, so every call of testMessage(i) in a run gets the same received
     * time.
     */
    private static final long RECEIVED = System.currentTimeMillis();

    /** One task result reported to the screen. */
    static final class Update {
        final TaskType type;
        final TaskStatus status;
        final Object result;

        Update(TaskType type, TaskStatus status, Object result) {
            this.type = type;
            this.status = status;
            this.result = result;
        }
    }

    /** The screen in front: it keeps what it is told instead of showing it. */
    public static class RecordingActivity extends BaseActivity<BaseContract.Presenter<Object>> {
        final List<Update> updates = new ArrayList<>();

        /**
         * Synchronized with take, so a result added from another thread cannot change the list
         * during a scan.
         */
        @Override
        public synchronized void updateActivity(TaskType taskType, TaskStatus taskStatus, Object result) {
            updates.add(new Update(taskType, taskStatus, result));
        }

        /**
         * Returns the oldest match; a null status matches any status, and null is returned while
         * nothing matches yet.
         */
        synchronized Update take(TaskType type, TaskStatus status) {
            for (Update update : updates) {
                if (update.type == type && (status == null || update.status == status)) {
                    // The loop is left right after the removal, so the for-each iterator is never
                    // used on the changed list, which would throw ConcurrentModificationException.
                    updates.remove(update);
                    return update;
                }
            }
            return null;
        }
    }

    protected RecordingActivity screen;

    protected void openScreen() {
        // setup runs the activity through create, start and resume, so it is the screen in front
        // when controllers report.
        screen = Robolectric.buildActivity(RecordingActivity.class).setup().get();
    }

    /** Signs PHONE up, lets the OTP screen fetch the country's compensation, and opens the screen. */
    protected void signUp() {
        signUpBehindIntegrityCheck();
        waitFor("the compensation", () -> AccountController.getInstance().getUserData(app).CountryEarningsPerBatch > 0);
        openScreen();
    }

    /** Waits for the next result of a task with this status (any status when null) and takes it. */
    protected Update next(TaskType type, TaskStatus status) {
        // A one-element array lets the lambda hand back the taken update, since a lambda can
        // capture only effectively final locals.
        Update[] found = new Update[1];
        waitFor(type + " " + status, () -> (found[0] = screen.take(type, status)) != null);
        return found[0];
    }

    /** Test message i as detected on the phone; the same i gives the same message. */
    protected static SMSData testMessage(int i) {
        // Message i is i seconds older than RECEIVED; for example i = 2 gives RECEIVED minus 2000
        // ms, and 1000L keeps the product in long.
        Date received = new Date(RECEIVED - i * 1000L);
        SMSData message = new SMSData("+31655501234", "Your verification code is K7Q2ZX " + i, received, received,
                "Europe/Amsterdam", "+31653131313");
        message.DetectedMessageKey = "K7Q2ZX";
        return message;
    }
}
