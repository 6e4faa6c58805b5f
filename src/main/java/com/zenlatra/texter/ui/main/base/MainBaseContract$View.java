package com.zenlatra.texter.ui.main.base;

import com.zenlatra.texter.ui.base.BaseContract;

/**
 * View of a page shown in the main screen.
 */
public interface MainBaseContract$View extends BaseContract.View {
    /**
     * Called when the user data has been (re)loaded, so the page redraws from it.
     */
    void updateUserData();
}
