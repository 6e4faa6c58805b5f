/*
 * Runs the OTP step: it shows where the code was sent, hands every entered code to an
 * OtpPresenter, and renders the presenter's answers through the OtpContract.View methods. onCreate
 * binds the views before setting the input listener, because the listener leads to presenter
 * callbacks that touch those views. The status area has two looks. showVerifyingCode shows the
 * spinner with an enabled status text, while every error goes through showError, which hides the
 * spinner and disables the text. startNextActivity ends setup by opening the main screen in a
 * fresh task.
 */
package com.zenlatra.texter.ui.setup.otp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlatra.texter.R;
import com.zenlatra.texter.model.types.OtpType;
import com.zenlatra.texter.ui.main.MainActivity;
import com.zenlatra.texter.ui.setup.base.SetupActivity;

/**
 * Setup screen for entering the OTP sent to the number from PhoneNumberActivity. A complete code
 * is submitted at once; once verified, the main screen replaces the setup screens.
 */
public class OtpActivity extends SetupActivity<OtpContract.Presenter> implements OtpContract.View {

    @BindView(R.id.otp_input_view) OtpInputView otpInputView;
    @BindView(R.id.text_view_otp_sent) TextView textViewOtpSent;
    @BindView(R.id.text_view_status) TextView textViewStatus;
    @BindView(R.id.progress_bar_verifying) ProgressBar progressBarVerifying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_otp);

        ButterKnife.bind(this);

        // The presenter lives as long as this activity: it is attached here and detached in
        // onDestroy.
        presenter = new OtpPresenter();
        presenter.attachView(this);

        // The OTP type comes as its id; voice means the code is told in a call.
        String phoneNumber = getIntent().getStringExtra("Extra_PhoneNumber");
        // A missing extra falls back to the SMS id. Any type other than Voice, including an id
        // that matches nothing, shows the SMS wording.
        OtpType otpType = OtpType.getOtpType(getIntent().getIntExtra("Extra_ChosenOtpType", OtpType.Sms.getId()));
        textViewOtpSent.setText(getString(otpType == OtpType.Voice ? R.string.otp_sent_voice : R.string.otp_sent_sms, phoneNumber));

        // Each entered code goes straight to checkOtp, and the presenter answers through the View
        // methods below.
        otpInputView.setOtpEnteredListener(otp -> presenter.checkOtp(otp));
    }

    @Override
    protected void onDestroy() {
        // Pairs with attachView in onCreate and runs before the activity's own teardown.
        presenter.detachView();
        super.onDestroy();
    }

    private void showError(int stringID) {
        progressBarVerifying.setVisibility(View.GONE);
        textViewStatus.setText(stringID);
        // Disabled marks the status text as an error.
        textViewStatus.setEnabled(false);
    }

    @Override
    public void showErrorCodeExpired() {
        showError(R.string.otp_code_expired);
    }

    @Override
    public void showErrorCodeInvalid() {
        // Only the invalid-code case also calls setError(true) on the input; the other errors
        // leave the input untouched.
        otpInputView.setError(true);
        showError(R.string.otp_code_invalid);
    }

    @Override
    public void showErrorNoConnection() {
        showError(R.string.error_no_internet_connection);
    }

    @Override
    public void showErrorNoSimCard() {
        // Reuses the splash screen's missing-SIM message.
        showError(R.string.splash_sim_card_missing_message);
    }

    @Override
    public void showErrorServerUnreachable() {
        showError(R.string.error_server_unreachable);
    }

    @Override
    public void showErrorTransferLimit() {
        showError(R.string.otp_transfer_limit_reached);
    }

    @Override
    public void showErrorUnknown() {
        showError(R.string.error_something_went_wrong);
    }

    @Override
    public void showVerifyingCode() {
        progressBarVerifying.setVisibility(View.VISIBLE);
        textViewStatus.setText(R.string.otp_verifying_code);
        // Re-enabling undoes the error look that showError left on the status text.
        textViewStatus.setEnabled(true);
    }

    @Override
    public void startNextActivity() {
        // Clearing the task removes the setup screens, so back from the main screen leaves the app.
        Intent intent = new Intent(this, MainActivity.class);
        // No finish is needed: NEW_TASK together with CLEAR_TASK removes every activity of the
        // task, this one included, before MainActivity starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
