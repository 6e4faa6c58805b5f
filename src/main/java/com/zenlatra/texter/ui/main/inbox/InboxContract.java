/*
 * Contract of the inbox page: the presenter supplies and refreshes the received SMS list. The view
 * pulls the list from the presenter on update instead of getting it as a parameter.
 */
package com.zenlatra.texter.ui.main.inbox;

import com.zenlatra.texter.model.datatypes.SmsInfo;
import com.zenlatra.texter.ui.main.base.MainBaseContract;

import java.util.ArrayList;

public interface InboxContract {

    interface Presenter extends MainBaseContract.Presenter<View> {
        /**
         * May return null when no SMS list is available, and the view must handle it.
         */
        ArrayList<SmsInfo> getSmsInbox();
        void refreshSmsInbox(boolean isForced);
    }

    interface View extends MainBaseContract.View {
        /**
         * Re-reads the inbox from the presenter and redraws the list and the count.
         */
        void update();
    }
}
