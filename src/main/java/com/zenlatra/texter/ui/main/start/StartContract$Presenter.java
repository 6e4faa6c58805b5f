package com.zenlatra.texter.ui.main.start;

import com.zenlatra.texter.ui.main.base.SettingsContract;

/**
 * Presenter for the start screen; it works only with a StartContract$View.
 */
public interface StartContract$Presenter extends SettingsContract.Presenter<StartContract$View> { }
