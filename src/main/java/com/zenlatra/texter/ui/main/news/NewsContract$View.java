package com.zenlatra.texter.ui.main.news;

import com.zenlatra.texter.ui.main.base.MainBaseContract;

public interface NewsContract$View extends MainBaseContract.View {
    /**
     * Re-reads notifications from the presenter and redraws the list.
     */
    void update();
}
