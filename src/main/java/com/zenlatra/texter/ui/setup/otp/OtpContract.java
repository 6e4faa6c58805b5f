/*
 * Defines the two sides of the OTP step. OtpActivity implements View and OtpPresenter implements
 * Presenter. checkOtp is the only call from the screen to the presenter; everything else flows
 * back through View.
 */
package com.zenlatra.texter.ui.setup.otp;

import com.zenlatra.texter.ui.base.BaseContract;

public interface OtpContract {

    /**
     * What the presenter may ask the OTP screen to show or start.
     */
    interface View extends BaseContract.View {
        void showErrorCodeExpired();

        void showErrorCodeInvalid();

        void showErrorNoConnection();

        void showErrorNoSimCard();

        void showErrorServerUnreachable();

        void showErrorTransferLimit();

        void showErrorUnknown();

        void showVerifyingCode();

        /**
         * Called once the code is verified; OtpActivity then opens the main screen in a new task.
         */
        void startNextActivity();
    }

    /**
     * Submits the entered code.
     */
    interface Presenter extends BaseContract.Presenter<View> {
        void checkOtp(String otp);
    }
}
