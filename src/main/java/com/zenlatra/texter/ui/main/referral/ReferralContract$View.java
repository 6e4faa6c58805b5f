package com.zenlatra.texter.ui.main.referral;

import com.zenlatra.texter.ui.main.base.MainBaseContract;

public interface ReferralContract$View extends MainBaseContract.View {

    /**
     * Called from the presenter when referral data arrives, so the screen redraws.
     */
    void updateUserData();

}
