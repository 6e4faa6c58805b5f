/*
 * Supplies the news screen with push notifications from AccountController and tells the view to
 * redraw when a notification read or a received push completes. It needs an attached view, since
 * both the lookup and the redraw go through it.
 */
package com.zenlatra.texter.ui.main.news;

import com.zenlatra.texter.controller.AccountController;
import com.zenlatra.texter.model.datatypes.PushNotification;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.ui.main.base.MainBasePresenter;

import java.util.ArrayList;

public class NewsPresenter extends MainBasePresenter<NewsContract.View> implements NewsContract.Presenter {

    //<editor-fold desc="Communication">

    @Override
    public ArrayList<PushNotification> getPushNotifications() {
        return AccountController.getInstance().getPushNotifications(view.getContext());
    }

    @Override
    public boolean processUpdate(TaskType type, TaskStatus status, Object data) {
        switch (type) {
            case READING_PUSH_NOTIFICATIONS:
            // Both task types share one handler. They count as handled even when not completed,
            // but the view is updated only on COMPLETED.
            case PUSH_RECEIVED: {
                if (status == TaskStatus.COMPLETED) {
                    view.update();
                }
                return true;
            }
        }
        // Any other task type is reported as not handled.
        return false;
    }

    //</editor-fold>
}
