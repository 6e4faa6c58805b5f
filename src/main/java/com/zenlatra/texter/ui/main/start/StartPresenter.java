/*
 * Relays background task results to the start screen: completed country compensation lookups and
 * SMS data uploads make the attached view rerun update. Other task types return false so the
 * caller can treat them as unhandled.
 */
package com.zenlatra.texter.ui.main.start;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.ui.main.base.SettingsPresenter;

public class StartPresenter extends SettingsPresenter<StartContract.View> implements StartContract.Presenter {
    public StartPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public boolean processUpdate(TaskType taskType, TaskStatus taskStatus, Object object) {
        switch (taskType) {
            case API_GET_COUNTRY_COMPENSATION:
                // Only a completed lookup refreshes the view; other statuses are still reported as
                // handled.
                if (taskStatus == TaskStatus.COMPLETED && isViewAttached()) {
                    view.update();
                }
                return true;
            case API_POST_SMSDATA:
            case API_POST_SMSDATA_BATCH:
                //Update the view on the main thread
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (isViewAttached()) {
                        view.update();
                    }
                });
                return true;
            default:
                return false;
        }
    }
}
