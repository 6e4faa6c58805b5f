package com.zenlatra.texter.ui.main.earnings;

import com.zenlatra.texter.ui.main.base.MainBaseContract;

public interface EarningsContract$View extends MainBaseContract.View {
	void showErrorDialog();
	/**
	 * Re-reads user data and redraws both the header and the list.
	 */
	void update();
}
