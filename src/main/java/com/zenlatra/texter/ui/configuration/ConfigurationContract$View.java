package com.zenlatra.texter.ui.configuration;

import com.zenlatra.texter.model.datatypes.Configuration;
import com.zenlatra.texter.ui.base.BaseContract;

import java.util.List;

/**
 * Every method gets the full three-item list to display.
 */
public interface ConfigurationContract$View extends BaseContract.View {

    void showPending(List<Configuration> configurations);

    /**
     * checked tells a fresh check apart from stored state and picks the success wording.
     */
    void showResult(List<Configuration> configurations, boolean checked);

    void showErrorNoConnection(List<Configuration> configurations);

    void showErrorServerUnreachable(List<Configuration> configurations);

}
