/*
 * Defines the two sides of the phone number step. The screen forwards the typed number, the
 * country and the referral code through Presenter. Presenter answers through View with one method
 * per outcome. Two of those outcomes carry plain ints with units: the wait in seconds and the
 * transfer limit in hours.
 */
package com.zenlatra.texter.ui.setup.phonenumber;

import com.zenlatra.texter.model.datatypes.Country;
import com.zenlatra.texter.model.types.OtpType;
import com.zenlatra.texter.ui.base.BaseContract;

public interface PhoneNumberContract {

    /**
     * What the presenter may ask the phone number screen to show or start.
     */
    interface View extends BaseContract.View {
        /**
         * Asked after a referral code has passed verification, so the screen can go on to request
         * the OTP.
         */
        void register();

        void showConsumerAlreadyAppliedToReferralProgram();

        void showConsumerCantApplyToReferralProgram();

        void showErrorBlacklistedOperator();

        void showErrorInvalidPhoneNumber();

        void showErrorNoConnection();

        void showErrorNoSimCard();

        void showErrorPlayStoreVersion();

        void showErrorReferralCodeCantBeUsed();

        void showErrorReferralCodeOwnedByUser();

        void showErrorRequestLimitReached();

        /**
         * Seconds to wait; 0 when the server sent no value.
         */
        void showErrorRequestWaitLimit(int waitTimeSeconds);

        void showErrorServerUnreachable();

        /**
         * Hours; 0 when the server sent no value.
         */
        void showErrorTransferLimit(int transferLimitTimeHours);

        void showErrorUnknown();

        void showErrorUnknownOperator();

        void showRequestingCode();

        /**
         * Receives the number in international form without "+", the same number the OTP was
         * requested for.
         */
        void startNextActivity(String simCardNumber);
    }

    /**
     * Keeps the chosen country and the referral code, and requests the OTP for the entered number.
     */
    interface Presenter extends BaseContract.Presenter<View> {
        void clearReferralCode();

        Country getCountry();

        /**
         * True only for a registered user who enters a valid number that differs from the stored
         * one.
         */
        boolean isNumberTransfer(String phoneNumber);

        void register(String phoneNumber, boolean firstTimeRegister, OtpType otpType);

        void setCountry(Country country);

        /**
         * Returns the country now chosen. That can be a placeholder without an ISO code when the
         * calling code matches no country.
         */
        Country setCountry(int countryCallingCode);

        /**
         * Verifies the code for the entered number; on success, View.register follows.
         */
        void verifyReferral(String phoneNumber, String referralCode);
    }
}
