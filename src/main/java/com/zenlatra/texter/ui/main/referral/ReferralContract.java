/*
 * Contract of the referral page, which works only from the shared user data.
 */
package com.zenlatra.texter.ui.main.referral;

import com.zenlatra.texter.ui.main.base.MainBaseContract;

public interface ReferralContract {

    /**
     * Adds nothing to the base presenter contract beyond tying it to the referral view.
     */
    interface Presenter extends MainBaseContract.Presenter<View> {

    }

    /**
     * Redeclares the updateUserData it already inherits from MainBaseContract.View, so one method
     * implements both.
     */
    interface View extends MainBaseContract.View {

        /**
         * Called from the presenter when referral data arrives, so the screen redraws.
         */
        void updateUserData();

    }
}
