/*
 * Presenter for the code-entry screen. checkOtp verifies that a SIM card is present and then hands
 * the code to RegistrationController, telling the view whether verification started or what
 * failed. processUpdate turns background task results into view messages, returning true when it
 * handled the update and false when no view is attached or the task type is not one it handles.
 * The handled flow runs from the NTP time check, through posting the candidate, to fetching the
 * country compensation, after which the next activity is started.
 */
package com.zenlatra.texter.ui.setup.otp;

import com.zenlatra.texter.controller.AccountController;
import com.zenlatra.texter.controller.RegistrationController;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.ui.base.BasePresenter;

public class OtpPresenter extends BasePresenter<OtpContract.View> implements OtpContract.Presenter {

    @Override
    public void checkOtp(String otp) {
        AccountController ac = AccountController.getInstance();
        // The SIM check comes first. Without a SIM the code is never passed on.
        if (ac.checkIfSimCardCanBeFound(view.getContext())) {
            RegistrationController rc = RegistrationController.getInstance();
            // A false result from processInsertedOTPCode is reported to the user as a missing
            // connection.
            if (rc.processInsertedOTPCode(view.getContext(), otp)) {
                view.showVerifyingCode();
            } else {
                view.showErrorNoConnection();
            }
        } else {
            view.showErrorNoSimCard();
        }
    }

    @Override
    public boolean processUpdate(TaskType taskType, TaskStatus status, Object object) {
        // Updates that arrive after the view detaches are left unhandled.
        if (!isViewAttached()) {
            return false;
        }

        switch (taskType) {
            case GETTING_NTP_TIME:
                // A null object falls through to the final return false.
                if (object != null) {
                    // The object is expected to be a Boolean, where true means the code has
                    // expired.
                    boolean isExpired = (Boolean) object;
                    if (isExpired) {
                        view.showErrorCodeExpired();
                    } else {
                        view.showVerifyingCode();
                    }
                    return true;
                }
                break;

            case API_POST_CANDIDATE: {
                switch (status) {
                    case COMPLETED: {
                        AccountController ac = AccountController.getInstance();
                        // After a successful candidate post, the compensation request is started.
                        // If it cannot be started, a no-connection error is shown.
                        if (!ac.getCompensationFromAPI(view.getContext())) {
                            view.showErrorNoConnection();
                        }
                        break;
                    }

                    case FAILED_REQUEST_LIMIT_REACHED: {
                        view.showErrorTransferLimit();
                        break;
                    }

                    case FAILED_INVALID_DATA: {
                        view.showErrorCodeInvalid();
                        break;
                    }

                    case FAILED_API_OFFLINE: {
                        view.showErrorServerUnreachable();
                        break;
                    }

                    case FAILED_NO_CONNECTION: {
                        view.showErrorNoConnection();
                        break;
                    }

                    default: {
                        view.showErrorUnknown();
                        break;
                    }
                }
                // Every status of API_POST_CANDIDATE counts as handled, including the default
                // unknown-error case.
                return true;
            }

            case API_GET_COUNTRY_COMPENSATION: {
                switch (status) {
                    case COMPLETED:
                        view.startNextActivity();
                        break;

                    // Any status other than COMPLETED shows the unknown error.
                    default:
                        view.showErrorUnknown();
                }
                return true;
            }

            default:
                break;
        }

        return false;
    }
}
