package com.zenlatra.texter.ui.availability;

import com.zenlatra.texter.model.datatypes.PeriodOpeningHours;
import com.zenlatra.texter.ui.base.BaseContract;

public interface AvailabilityContract$Presenter extends BaseContract.Presenter<AvailabilityContract$View> {

    PeriodOpeningHours getPeriodOpeningHours();

    void refresh();

    /**
     * Returns false, without storing anything, when no day is selected.
     */
    boolean saveAvailability(PeriodOpeningHours periodOpeningHours);
}
