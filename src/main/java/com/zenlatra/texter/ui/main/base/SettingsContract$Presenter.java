package com.zenlatra.texter.ui.main.base;

public interface SettingsContract$Presenter<V extends SettingsContract$View> extends MainBaseContract$Presenter<V> {
    /**
     * Turns the app as test node on again.
     */
    void enable();

    /**
     * True while the app acts as test node.
     */
    boolean isEnabled();
}
