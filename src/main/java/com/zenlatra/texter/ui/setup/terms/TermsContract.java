/*
 * Defines the two-way contract of the terms screen in the setup. The view offers what can be shown
 * or started, and the presenter receives the screen's actions and permission results and decides
 * which view method comes next.
 */
package com.zenlatra.texter.ui.setup.terms;

import com.zenlatra.texter.ui.base.BaseContract;

public interface TermsContract {

    /**
     * What the presenter may ask the terms screen to show or start.
     */
    interface View extends BaseContract.View {
        void showPermissionsRationale();

        void showPermissionsSettings();

        void showTermsConditionsDialog();

        void startNextActivity();
    }

    /**
     * Actions the terms screen passes on to its presenter, from the Next button, the dialogs, and
     * permission or settings results.
     */
    interface Presenter extends BaseContract.Presenter<View> {
        void onClickNext();

        void onPermissionsRationaleResult();

        /**
         * Takes the three values of a runtime permission request's result unchanged, so the
         * presenter can match each permission to its grant result.
         */
        void onPermissionsRequestResult(int requestCode, String[] permissions, int[] grantResults);

        void onPermissionsSettingsResult();

        void onTermsAccepted();
    }
}
