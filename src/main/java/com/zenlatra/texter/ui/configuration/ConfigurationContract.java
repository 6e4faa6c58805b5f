/*
 * Contract of the configuration check screen: the presenter runs a check and reports its state
 * through the View method for pending, result, no connection or server unreachable. The view can
 * also read the entries at any time.
 */
package com.zenlatra.texter.ui.configuration;

import com.zenlatra.texter.model.datatypes.Configuration;
import com.zenlatra.texter.ui.base.BaseContract;

import java.util.List;

public interface ConfigurationContract {

    /**
     * Every method gets the full three-item list to display.
     */
    interface View extends BaseContract.View {

        void showPending(List<Configuration> configurations);

        /**
         * checked tells a fresh check apart from stored state and picks the success wording.
         */
        void showResult(List<Configuration> configurations, boolean checked);

        void showErrorNoConnection(List<Configuration> configurations);

        void showErrorServerUnreachable(List<Configuration> configurations);

    }

    interface Presenter extends BaseContract.Presenter<View> {

        /**
         * Starts a check whose outcome arrives through the View methods.
         */
        void startCheck();

        /**
         * Stops waiting for a pending push result.
         */
        void cancelCheck();

        /**
         * Gives the view the current entries without starting a check.
         */
        List<Configuration> getConfigurations();

    }

}
