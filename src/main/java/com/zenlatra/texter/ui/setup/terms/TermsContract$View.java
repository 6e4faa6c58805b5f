package com.zenlatra.texter.ui.setup.terms;

import com.zenlatra.texter.ui.base.BaseContract;

/**
 * What the presenter may ask the terms screen to show or start.
 */
public interface TermsContract$View extends BaseContract.View {
    void showPermissionsRationale();

    void showPermissionsSettings();

    void showTermsConditionsDialog();

    void startNextActivity();
}
