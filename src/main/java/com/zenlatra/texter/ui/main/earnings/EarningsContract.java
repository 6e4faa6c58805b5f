/*
 * Contract of the earnings page: the presenter refreshes the payment requests, and the view
 * redraws on update or shows an error dialog.
 */
package com.zenlatra.texter.ui.main.earnings;

import com.zenlatra.texter.ui.main.base.MainBaseContract;

public interface EarningsContract {

	interface Presenter extends MainBaseContract.Presenter<View> {
		/**
		 * isForced true refreshes even when no retry is pending.
		 */
		void refreshPaymentRequests(boolean isForced);
	}

	interface View extends MainBaseContract.View {
		void showErrorDialog();
		/**
		 * Re-reads user data and redraws both the header and the list.
		 */
		void update();
	}
}
