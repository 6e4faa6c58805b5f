/*
 * Groups the help screen's contract types; only a presenter is declared, so the screen defines no
 * view callbacks.
 */
package com.zenlatra.texter.ui.help;

import com.zenlatra.texter.ui.base.BaseContract;

public interface HelpContract {

    /**
     * Presenter contract for the help screen; it adds nothing to the base contract and uses an untyped
     * Object view.
     */
    interface Presenter extends BaseContract.Presenter<Object> {
    }
}
