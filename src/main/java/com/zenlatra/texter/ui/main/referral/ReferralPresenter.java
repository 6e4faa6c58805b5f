/*
 * Starts a referrals fetch and marks the referral screen as seen whenever a view attaches. When an
 * API_GET_REFERRALS task update arrives, it tells the view to redraw and returns true to mark the
 * update handled; any other task type returns false.
 */
package com.zenlatra.texter.ui.main.referral;

import com.zenlatra.texter.controller.AccountController;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.ui.main.base.MainBasePresenter;
import com.zenlatra.texter.util.PreferencesHelper;

public class ReferralPresenter extends MainBasePresenter<ReferralContract.View> implements ReferralContract.Presenter {

    @Override
    public boolean processUpdate(TaskType type, TaskStatus status, Object value) {

        if (type == TaskType.API_GET_REFERRALS) {
            view.updateUserData();
            return true;
        }
        return false;
    }

    @Override
    public void attachView(ReferralContract.View view){
        super.attachView(view);

        // The request uses the attached view's context; its result comes back through
        // processUpdate.
        AccountController.getInstance().getReferrals( view.getContext() );

        PreferencesHelper.saveBoolean("PREF_REFERRAL_SCREEN_SEEN", true);
    }
}
