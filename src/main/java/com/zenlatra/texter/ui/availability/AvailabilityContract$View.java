package com.zenlatra.texter.ui.availability;

import com.zenlatra.texter.ui.base.BaseContract;

public interface AvailabilityContract$View extends BaseContract.View {

    /**
     * Redraws the screen from the presenter's current opening hours.
     */
    void update();
}
