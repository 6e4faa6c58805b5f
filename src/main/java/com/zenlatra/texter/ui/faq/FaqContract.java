/*
 * Groups the FAQ screen's contract types; only a presenter is declared, so there are no view
 * callbacks.
 */
package com.zenlatra.texter.ui.faq;

import com.zenlatra.texter.ui.base.BaseContract;

public interface FaqContract {

    /**
     * Presenter contract for the FAQ screen. It adds nothing to the base contract and uses Object as
     * the view type.
     */
    interface Presenter extends BaseContract.Presenter<Object> {
    }
}
