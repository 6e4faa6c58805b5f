package com.zenlatra.texter.ui.main.referral;

import com.zenlatra.texter.ui.main.base.MainBaseContract;

/**
 * Adds nothing to the base presenter contract beyond tying it to the referral view.
 */
public interface ReferralContract$Presenter extends MainBaseContract.Presenter<ReferralContract$View> {

}
