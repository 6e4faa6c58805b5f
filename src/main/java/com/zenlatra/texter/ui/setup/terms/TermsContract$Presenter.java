package com.zenlatra.texter.ui.setup.terms;

import com.zenlatra.texter.ui.base.BaseContract;

/**
 * Actions the terms screen passes on to its presenter, from the Next button, the dialogs, and
 * permission or settings results.
 */
public interface TermsContract$Presenter extends BaseContract.Presenter<TermsContract$View> {
    void onClickNext();

    void onPermissionsRationaleResult();

    void onPermissionsRequestResult(int requestCode, String[] permissions, int[] grantResults);

    void onPermissionsSettingsResult();

    void onTermsAccepted();
}
