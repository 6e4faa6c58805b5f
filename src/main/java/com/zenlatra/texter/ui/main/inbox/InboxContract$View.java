package com.zenlatra.texter.ui.main.inbox;

import com.zenlatra.texter.ui.main.base.MainBaseContract;

public interface InboxContract$View extends MainBaseContract.View {
    /**
     * Re-reads the inbox from the presenter and redraws the list and the count.
     */
    void update();
}
