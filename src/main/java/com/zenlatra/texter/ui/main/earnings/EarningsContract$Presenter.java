package com.zenlatra.texter.ui.main.earnings;

import com.zenlatra.texter.ui.main.base.MainBaseContract;

public interface EarningsContract$Presenter extends MainBaseContract.Presenter<EarningsContract$View> {
	/**
	 * isForced true refreshes even when no retry is pending.
	 */
	void refreshPaymentRequests(boolean isForced);
}
