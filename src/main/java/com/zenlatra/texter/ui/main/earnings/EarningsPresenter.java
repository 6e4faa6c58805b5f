/*
 * Routes background task results to the earnings screen and decides when the payment request list
 * is fetched again.
 */
package com.zenlatra.texter.ui.main.earnings;

import com.zenlatra.texter.controller.AccountController;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.ui.main.base.MainBasePresenter;

public class EarningsPresenter extends MainBasePresenter<EarningsContract.View> implements EarningsContract.Presenter {
	/**
	 * Set when a fetch could not start or did not complete, so that the next
	 * refreshPaymentRequests(false) tries again.
	 */
	private boolean shouldRefresh = false;

	@Override
	public boolean processUpdate(TaskType taskType, TaskStatus status, Object data) {
		// Returns true only for the two task types it handles, and only while a view is attached.
		if (taskType == TaskType.API_GET_PAYMENT_REQUESTS && isViewAttached()) {
			// only refresh the view when payment requests are returned from the API
			if (status == TaskStatus.COMPLETED) {
				view.update();
			} else {
				shouldRefresh = true;
			}
			return true;
		} else if (taskType == TaskType.API_PATCH_PAYMENT && isViewAttached()) {
			// User details are fetched again after a payment patch, whether or not it completed.
			AccountController.getInstance().getUserDetailsFromAPI(view.getContext());

			if (status == TaskStatus.COMPLETED) {
				view.update();
			} else {
				view.showErrorDialog();
			}

			return true;
		} else {
			return false;
		}
	}

	@Override
	public void refreshPaymentRequests(boolean doNotCheckRefresh) {
		if (!doNotCheckRefresh && !shouldRefresh) return;

		AccountController controller = AccountController.getInstance();
		if (!controller.isUserDataEmpty()) {
			controller.getPaymentRequests(view.getContext());
			shouldRefresh = false;
		} else {
			// With no user data yet, the fetch is postponed until the next refresh call.
			shouldRefresh = true;
		}
	}
}
