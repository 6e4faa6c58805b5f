package com.zenlatra.texter.ui.main.inbox;

import com.zenlatra.texter.model.datatypes.SmsInfo;
import com.zenlatra.texter.ui.main.base.MainBaseContract;

import java.util.ArrayList;

public interface InboxContract$Presenter extends MainBaseContract.Presenter<InboxContract$View> {
    /**
     * May return null when no SMS list is available, and the view must handle it.
     */
    ArrayList<SmsInfo> getSmsInbox();
    void refreshSmsInbox(boolean onResume);
}
