/*
 * Supplies the inbox screen's data and decides when to request fresh SMS information. getSmsInbox
 * merges the stored SMS list with unfinished detected messages, and refreshSmsInbox asks
 * SMSController to fetch SMS info. processUpdate reacts to task results by updating the view, or
 * records a failure in shouldRefresh so a later unforced refresh retries.
 */
package com.zenlatra.texter.ui.main.inbox;

import com.zenlatra.texter.controller.SMSController;
import com.zenlatra.texter.model.datatypes.DetectedMessage;
import com.zenlatra.texter.model.datatypes.SmsInfo;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.ui.main.base.MainBasePresenter;

import java.util.ArrayList;

public class InboxPresenter extends MainBasePresenter<InboxContract.View> implements InboxContract.Presenter {

    //<editor-fold desc="Communication">

    private boolean shouldRefresh = false;

    @Override
    public ArrayList<SmsInfo> getSmsInbox() {
        // Stays null when the controller has no SMS list, which the fragment shows as zero
        // messages.
        ArrayList<SmsInfo> data = null;

        ArrayList<SmsInfo> smsInfoList = SMSController.getInstance().getSmsInfoList(view.getContext());
        if(smsInfoList != null) {
            // Copies into a new list, so appending detected messages and the fragment's later sort
            // do not change the list the controller returned.
            data = new ArrayList<>(smsInfoList);
            //get detectedMessages
            ArrayList<DetectedMessage> messages = SMSController.getInstance().getUnfinishedTexterMessages(view.getContext());
            if(messages != null && !messages.isEmpty()) {
                //add these on the end
                for(DetectedMessage message : messages) {
                    // Each detected message becomes an SmsInfo with its detection date used as the
                    // received time, appended after the stored entries.
                    SmsInfo info = new SmsInfo(message.Sender, message.Body, message.DateDetected);
                    data.add(info);
                }
            }
        }

        return data;
    }

    @Override
    public boolean processUpdate(TaskType type, TaskStatus status, Object data) {
        switch (type) {
            case READING_SMS_INBOX: {
                if (status == TaskStatus.COMPLETED) {
                    view.update();
                    refreshSmsInbox(true);
                } else {
                    shouldRefresh = true;
                }
                return true;
            }
            case API_GET_SMS_INFO: {
                if (status == TaskStatus.COMPLETED) {
                    view.update();
                } else {
                    shouldRefresh = true;
                }
                return true;
            }
        }
        // Task types other than the two above are reported as not handled.
        return false;
    }

    @Override
    public void refreshSmsInbox(boolean isForced) {
        // Without force, a refresh happens only if a previous attempt asked for one.
        if (!isForced && !shouldRefresh) {
            return;
        }
        // Called only to check that an inbox list exists. The merged list itself is discarded.
        ArrayList<SmsInfo> smsInfoList = getSmsInbox();
        if (smsInfoList != null) {
            SMSController.getInstance().getSmsInfo(view.getContext());
            shouldRefresh = false;
        } else {
            shouldRefresh = true;
        }
    }

    //</editor-fold>
}
