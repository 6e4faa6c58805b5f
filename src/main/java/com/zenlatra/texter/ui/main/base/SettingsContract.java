/*
 * Extends the page contract for screens that turn the test-node role back on: the presenter
 * enables it and reports the state, and the view redraws its status after a change.
 */
package com.zenlatra.texter.ui.main.base;

public interface SettingsContract {

    interface Presenter<V extends View> extends MainBaseContract.Presenter<V> {
        /**
         * Turns the app as test node on again.
         */
        void enable();

        /**
         * True while the app acts as test node.
         */
        boolean isEnabled();
    }

    /**
     * View of a page where the user turns the app as test node back on.
     */
    interface View extends MainBaseContract.View {
        /**
         * Called after the enabled state was changed.
         */
        void showStatus();
    }
}
