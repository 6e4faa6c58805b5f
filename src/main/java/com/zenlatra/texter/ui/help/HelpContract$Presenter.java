package com.zenlatra.texter.ui.help;

import com.zenlatra.texter.ui.base.BaseContract;

/**
 * Presenter contract for the help screen; it adds nothing to the base contract and uses an untyped
 * Object view.
 */
public interface HelpContract$Presenter extends BaseContract.Presenter<Object> {
}
