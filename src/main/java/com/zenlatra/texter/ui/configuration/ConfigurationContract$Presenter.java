package com.zenlatra.texter.ui.configuration;

import com.zenlatra.texter.model.datatypes.Configuration;
import com.zenlatra.texter.ui.base.BaseContract;

import java.util.List;

public interface ConfigurationContract$Presenter extends BaseContract.Presenter<ConfigurationContract$View> {

    /**
     * Starts a check whose outcome arrives through the View methods.
     */
    void startCheck();

    /**
     * Stops waiting for a pending push result.
     */
    void cancelCheck();

    List<Configuration> getConfigurations();

}
