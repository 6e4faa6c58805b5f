/*
 * Shared contract of every page in the main screen: presenters give out the cached user data, and
 * views redraw from it when told. Each page's own contract extends both interfaces.
 */
package com.zenlatra.texter.ui.main.base;

import com.zenlatra.texter.model.datatypes.UserData;
import com.zenlatra.texter.ui.base.BaseContract;

public interface MainBaseContract {

    /**
     * Presenter of a page shown in the main screen.
     */
    interface Presenter<V extends View> extends BaseContract.Presenter<V> {
        /**
         * May return null when no user data is stored; the views handle it.
         */
        UserData getUserData();
    }

    /**
     * View of a page shown in the main screen.
     */
    interface View extends BaseContract.View {
        /**
         * Called when the user data has been (re)loaded, so the page redraws from it.
         */
        void updateUserData();
    }
}
