/*
 * Drives the phone number step. It resolves the user's country, turns the typed number into
 * international form, and starts either the referral check or the OTP request through
 * RegistrationController. Results arrive through processUpdate, keyed by TaskType and TaskStatus,
 * and each one becomes a single call on the view. After a referral code verifies, view.register is
 * asked; when register's request completes, the stored phoneNumber is handed on through
 * startNextActivity. Only processUpdate checks that a view is attached; the other methods use view
 * directly and expect one.
 */
package com.zenlatra.texter.ui.setup.phonenumber;

import android.telephony.PhoneNumberUtils;

import com.zenlatra.texter.R;
import com.zenlatra.texter.controller.AccountController;
import com.zenlatra.texter.controller.RegistrationController;
import com.zenlatra.texter.model.api.McMoneyApiErrorResponse;
import com.zenlatra.texter.model.datatypes.Country;
import com.zenlatra.texter.model.datatypes.UserData;
import com.zenlatra.texter.model.types.McMoneyApiErrorCodes;
import com.zenlatra.texter.model.types.OtpType;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.ui.base.BasePresenter;
import com.zenlatra.texter.ui.setup.countryselection.CountrySelectionActivity;
import com.zenlatra.texter.util.DeviceReader;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Keeps the chosen country and referral code, verifies the referral code, requests the OTP, and
 * turns the results into the matching screen states.
 */
public class PhoneNumberPresenter extends BasePresenter<PhoneNumberContract.View> implements PhoneNumberContract.Presenter {

    /**
     * Loaded on first use by getCountries, from the same sorted list that the country screen
     * shows.
     */
    private ArrayList<Country> countries;
    /**
     * Null until getCountry or setCountry fills it.
     */
    private Country country;
    /**
     * Set by verifyReferral and sent with every OTP request until clearReferralCode nulls it.
     */
    private String referralCode;
    /**
     * The number in international form the OTP was last requested for; passed on to the OTP
     * screen.
     */
    private String phoneNumber;

    /**
     * Matches ISO codes ignoring case, so "nl" finds the NL entry; a null or unmatched code
     * returns null.
     */
    private Country findCountry(String isoCode) {
        for (Country c : getCountries()) {
            if (c.getIsoCode().equalsIgnoreCase(isoCode)) {
                return c;
            }
        }
        return null;
    }

    private ArrayList<Country> getCountries() {
        if (countries == null) {
            // Needs an attached view for its context. After the first call, the loaded list is
            // reused for the presenter's lifetime.
            countries = CountrySelectionActivity.readCountries(view.getContext());
        }
        return countries;
    }

    /**
     * The entered number in international form, without "+": the calling code followed by the
     * number without leading zeros. For example 31 and "06 1234 5678" give "31612345678".
     *
     * @return the number, or null when it is not valid or the country code is unknown
     */
    private String getInternationalNumber(String phoneNumber) {
        // stripSeparators keeps only dialable characters, and ^0+ removes every leading zero, not
        // just one. For example, "06-12345678" becomes "0612345678" and then "612345678".
        String number = PhoneNumberUtils.stripSeparators(phoneNumber).replaceFirst("^0+", "");
        // A country built from an unknown calling code has no ISO code, so every number is refused
        // for it. An input of only zeros ends up empty and is refused as well.
        if (getCountry().getIsoCode() == null || number.isEmpty() || !PhoneNumberUtils.isGlobalPhoneNumber(number)) {
            return null;
        }
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.US, "%d%s", getCountry().getCountryCallingCode(), number);
    }

    /**
     * Reads a number from the error's Data, where the API puts it as a string, e.g.
     * {"WaitTimeSeconds": "30"}. A missing value gives 0.
     */
    private static int getErrorDataValue(McMoneyApiErrorResponse errorResponse, String key) {
        String value = errorResponse.Data != null ? errorResponse.Data.get(key) : null;
        // A value that is not an integer throws NumberFormatException out of the error handling.
        return value != null ? Integer.parseInt(value) : 0;
    }

    private void showApiError(Object result) {
        McMoneyApiErrorCodes errorCode = null;
        // Any other kind of result, or a response without an ErrorCode, leaves errorCode null.
        if (result instanceof McMoneyApiErrorResponse && ((McMoneyApiErrorResponse) result).ErrorCode != null) {
            errorCode = McMoneyApiErrorCodes.getMcMoneyApiErrorCodes(((McMoneyApiErrorResponse) result).ErrorCode);
        }

        // Codes without a message of their own are shown as an unknown error.
        if (errorCode == null) {
            view.showErrorUnknown();
            return;
        }

        switch (errorCode) {
            case UnknownOperator:
                view.showErrorUnknownOperator();
                break;

            case BlacklistedOperator:
                view.showErrorBlacklistedOperator();
                break;

            case RequestLimitReached:
                view.showErrorRequestLimitReached();
                break;

            case RequestWaitInterval:
                // The cast holds because errorCode is non-null only for an
                // McMoneyApiErrorResponse. These two cases are the only ones that read Data.
                view.showErrorRequestWaitLimit(getErrorDataValue((McMoneyApiErrorResponse) result, "WaitTimeSeconds"));
                break;

            case NumberTransferLimit:
                view.showErrorTransferLimit(getErrorDataValue((McMoneyApiErrorResponse) result, "TransferLimitHours"));
                break;

            case ReferralCodeCantBeUsed:
                view.showErrorReferralCodeCantBeUsed();
                break;

            case ReferralCodeOwnedByUser:
                view.showErrorReferralCodeOwnedByUser();
                break;

            case ConsumerAlreadyAppliedToReferralProgram:
                view.showConsumerAlreadyAppliedToReferralProgram();
                break;

            // ConsumerIsNotFirstInstall is shown as the user not being able to apply to the
            // referral program.
            case ConsumerIsNotFirstInstall:
                view.showConsumerCantApplyToReferralProgram();
                break;

            default:
                view.showErrorUnknown();
                break;
        }
    }

    private void showTaskError(TaskStatus status, Object result) {
        // Only FAILED_BY_ERROR looks at result, which then carries the server's error response.
        switch (status) {
            case FAILED_BY_ERROR:
                showApiError(result);
                break;

            case FAILED_NO_CONNECTION:
                view.showErrorNoConnection();
                break;

            case FAILED_API_OFFLINE:
                view.showErrorServerUnreachable();
                break;

            default:
                view.showErrorUnknown();
                break;
        }
    }

    @Override
    public void clearReferralCode() {
        referralCode = null;
    }

    /**
     * The chosen country; at first the country of the SIM card, else that of the device's locale,
     * else the first of the list.
     */
    @Override
    public Country getCountry() {
        if (country == null) {
            // A SIM country that matches nothing leaves country null, and the locale is tried
            // next; an empty locale country matches nothing either.
            country = findCountry(DeviceReader.getCountryOfSimCard(view.getContext()));
            if (country == null) {
                country = findCountry(Locale.getDefault().getCountry());
            }
            if (country == null) {
                // get(0) needs a non-empty country list, or it throws.
                country = getCountries().get(0);
            }
        }
        return country;
    }

    /**
     * True when a registered user enters another number than the one signed up with.
     */
    @Override
    public boolean isNumberTransfer(String phoneNumber) {
        UserData userData = AccountController.getInstance().getUserData(view.getContext());
        String number = getInternationalNumber(phoneNumber);
        // Plain string equality against the international form. For example, a stored
        // "31612345678" and an entered "06 1234 5678" with country 31 are not a transfer.
        return userData != null && userData.Number != null && number != null && !userData.Number.equals(number);
    }

    @Override
    public boolean processUpdate(TaskType taskType, TaskStatus status, Object result) {
        // Returning false tells the caller this update was not handled.
        if (!isViewAttached()) {
            return false;
        }

        switch (taskType) {
            case API_POST_VERIFY_REFERRAL:
                // A valid code is kept and sent along with the registration.
                if (status == TaskStatus.COMPLETED) {
                    view.register();
                } else {
                    showTaskError(status, result);
                }
                // Returning true marks the update as handled, whatever its status.
                return true;

            case API_POST_OTP_REQUEST_SESSION:
                // COMPLETED is not reported here; the integrity check and the OTP request follow.
                // A failed integrity check comes as FAILED with its exception.
                if (status == TaskStatus.FAILED && result instanceof Exception) {
                    view.showErrorPlayStoreVersion();
                } else {
                    showTaskError(status, result);
                }
                return true;

            case API_POST_OTP_REQUEST:
                if (status == TaskStatus.COMPLETED) {
                    view.startNextActivity(phoneNumber);
                } else {
                    showTaskError(status, result);
                }
                return true;

            default:
                break;
        }

        // Other task types return false, as they are not handled here.
        return false;
    }

    @Override
    public void register(String phoneNumber, boolean firstTimeRegister, OtpType otpType) {
        // The code is sent to this SIM card, so without one nothing is requested.
        if (!AccountController.getInstance().checkIfSimCardCanBeFound(view.getContext())) {
            view.showErrorNoSimCard();
            return;
        }

        String number = getInternationalNumber(phoneNumber);
        if (number == null) {
            view.showErrorInvalidPhoneNumber();
            return;
        }

        // Stored before the request, so the API_POST_OTP_REQUEST completion can pass this number
        // to startNextActivity; a later call overwrites it.
        this.phoneNumber = number;
        // False means the request was not started because there is no network.
        if (RegistrationController.getInstance().sendOTPRequestToApi(view.getContext(), number, getCountry(), firstTimeRegister, otpType, referralCode)) {
            view.showRequestingCode();
        } else {
            view.showErrorNoConnection();
        }
    }

    @Override
    public void setCountry(Country country) {
        this.country = country;
    }

    /**
     * Chooses the country of a typed calling code. The current country is kept when it has this
     * code, as several countries share one (e.g. 1). An unknown code gives a country without ISO
     * code, for which no number is valid.
     */
    @Override
    public Country setCountry(int countryCallingCode) {
        // With a country of code 1 already chosen, typing 1 keeps it. Typing 44 walks the list and
        // takes the first country with 44 in name order.
        if (getCountry().getCountryCallingCode() != countryCallingCode) {
            country = null;
            for (Country c : getCountries()) {
                if (c.getCountryCallingCode() == countryCallingCode) {
                    country = c;
                    break;
                }
            }
            if (country == null) {
                // The placeholder keeps the typed calling code, but its null ISO code makes
                // getInternationalNumber reject every number.
                country = new Country(countryCallingCode, view.getContext().getString(R.string.phone_number_unknown_country), null);
            }
        }
        return country;
    }

    @Override
    public void verifyReferral(String phoneNumber, String referralCode) {
        // The number is checked first, so an invalid number does not replace the stored referral
        // code.
        String number = getInternationalNumber(phoneNumber);
        if (number == null) {
            view.showErrorInvalidPhoneNumber();
            return;
        }

        // Kept even when no request starts for lack of network, so a later register still sends
        // it.
        this.referralCode = referralCode;
        // Phone number first, then code, as ServerController.postVerifyReferral reads them.
        if (RegistrationController.getInstance().verifyReferralCode(view.getContext(), number, referralCode)) {
            view.showRequestingCode();
        } else {
            view.showErrorNoConnection();
        }
    }
}
