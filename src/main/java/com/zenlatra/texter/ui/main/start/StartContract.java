/*
 * Contract of the start page: it reuses the settings contract to enable the test-node role and
 * adds update for a full redraw.
 */
package com.zenlatra.texter.ui.main.start;

import com.zenlatra.texter.ui.main.base.SettingsContract;

public interface StartContract {

    /**
     * Presenter for the start screen; it works only with a StartContract.View.
     */
    interface Presenter extends SettingsContract.Presenter<View> { }

    interface View extends SettingsContract.View {
        /**
         * Redraws the whole screen from current user data, so callers must invoke it on the main
         * thread.
         */
        void update();
    }
}
