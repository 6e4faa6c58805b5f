package com.zenlatra.texter.ui.main.base;

/**
 * View of a page where the user turns the app as test node back on.
 */
public interface SettingsContract$View extends MainBaseContract$View {
    /**
     * Called after the enabled state was changed.
     */
    void showStatus();
}
