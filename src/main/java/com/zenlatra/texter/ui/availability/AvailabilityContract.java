/*
 * Contract between the availability screen and its presenter: the presenter owns the
 * PeriodOpeningHours, reloads them on refresh and saves edits.
 */
package com.zenlatra.texter.ui.availability;

import com.zenlatra.texter.model.datatypes.PeriodOpeningHours;
import com.zenlatra.texter.ui.base.BaseContract;

public interface AvailabilityContract {

    interface View extends BaseContract.View {

        /**
         * Redraws the screen from the presenter's current opening hours.
         */
        void update();
    }

    interface Presenter extends BaseContract.Presenter<View> {

        /**
         * The view reads this on update instead of getting it as a parameter.
         */
        PeriodOpeningHours getPeriodOpeningHours();

        void refresh();

        /**
         * Returns false, without storing anything, when no day is selected.
         */
        boolean saveAvailability(PeriodOpeningHours periodOpeningHours);
    }
}
