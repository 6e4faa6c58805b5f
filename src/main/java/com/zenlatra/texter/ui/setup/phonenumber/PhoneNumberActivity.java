/*
 * Setup screen where the user enters a country, a phone number and an optional referral code, and
 * picks SMS or voice for receiving the one-time code. User actions go to the PhoneNumberContract
 * presenter, which reports back through the show methods and startNextActivity. The submit buttons
 * (Next, SMS, voice) are disabled by showRequestingCode, re-enabled by showError,
 * showReferralError and startNextActivity, and disabled again by the limit errors. The country
 * comes either from CountrySelectionActivity, started with request code 1, or from the calling
 * code the user types. On success, OtpActivity is launched with the number, the first-time flag
 * and the chosen code type.
 */
package com.zenlatra.texter.ui.setup.phonenumber;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.zenlatra.texter.R;
import com.zenlatra.texter.model.datatypes.Country;
import com.zenlatra.texter.model.types.OtpType;
import com.zenlatra.texter.ui.base.SimpleDialog;
import com.zenlatra.texter.ui.setup.base.SetupActivity;
import com.zenlatra.texter.ui.setup.countryselection.CountrySelectionActivity;
import com.zenlatra.texter.ui.setup.otp.OtpActivity;
import com.google.android.material.textfield.TextInputLayout;

public class PhoneNumberActivity extends SetupActivity<PhoneNumberContract.Presenter> implements PhoneNumberContract.View {

    @BindView(R.id.button_sms) Button buttonSms;
    @BindView(R.id.button_voice) Button buttonVoice;
    @BindView(R.id.edittext_countrycode) EditText editTextCountryCode;
    @BindView(R.id.edittext_phonenumber) EditText editTextPhoneNumber;
    @BindView(R.id.edittext_code) EditText editTextCode;
    @BindView(R.id.textview_status) TextView textViewStatus;
    @BindView(R.id.textview_countrypick) TextView textViewCountryPick;
    @BindView(R.id.textview_code_for_free_credit) TextView textViewReferral;
    @BindView(R.id.textview_free_credit_code_description) TextView textViewReferralContent;
    @BindView(R.id.button_next) Button buttonNext;
    @BindView(R.id.imageview_invalid) ImageView imageViewInvalid;
    @BindView(R.id.progressbar_otp) ProgressBar progressBarOtp;
    @BindView(R.id.linearlayout_apply_to_referral_program) LinearLayout linearLayoutOtp;
    @BindView(R.id.textinputlayout_code) TextInputLayout textCodeLayout;

    /**
     * Starts as true and is replaced by the intent extra when extras exist. When false, the
     * referral code UI is hidden and no referral is entered.
     */
    boolean firstTimeRegister = true;
    /**
     * Set after OtpActivity is launched. onResume uses it to decide whether linearLayoutOtp is
     * shown.
     */
    boolean openedOtpVerifyScreen = false;
    /**
     * Set to Sms in onCreate, and changed by the SMS and voice buttons before they submit.
     */
    OtpType otpType;
    /**
     * Set by showErrorTransferLimit so that the next phone number edit clears the message.
     */
    boolean numberTransferLimitReached = false;

    /**
     * With an empty referral code, any stored referral is cleared and registration starts
     * directly. If the presenter reports that the number is a transfer, a yes/no dialog asks
     * first, and "no" does nothing. A non-empty code is sent to the presenter for verification
     * instead.
     */
    private void verifyReferralOrRegister() {
        if (editTextCode.getText().toString().isEmpty()) {
            presenter.clearReferralCode();
            boolean isNumberTransfer = presenter.isNumberTransfer(editTextPhoneNumber.getText().toString());
            if (!isNumberTransfer) {
                register();
            } else {
                new SimpleDialog.Builder(this)
                        .setTitle(R.string.phone_number_transfer_title)
                        .setMessage(R.string.phone_number_transfer_message)
                        .setButtonPositive(R.string.yes, (dialog, which) -> {
                            register();
                        })
                        .setButtonNegative(R.string.no, null)
                        .show();
            }
        } else {
            presenter.verifyReferral(editTextPhoneNumber.getText().toString(), editTextCode.getText().toString());
        }
    }

    void clearReferral() {
        editTextCode.setText("");
        textCodeLayout.setError("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled. Request code 1 matches the one used in
        // onCountryClick.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        // The extra key must match the key CountrySelectionActivity uses for its
                        // result. A missing country leaves the fields unchanged.
                        Country country = (Country) data.getSerializableExtra("CountrySelectionActivity_Result_Country");
                        if (country == null) {
                            return;
                        }
                        presenter.setCountry(country);
                        textViewCountryPick.setText(country.getCountryName());
                        editTextCountryCode.setText(String.valueOf(country.getCountryCallingCode()));
                        // Moves focus to the number field so the user can type the number next.
                        editTextPhoneNumber.requestFocus();
                    }
                    break;
            }
        }
    }

    @OnClick(R.id.textview_countrypick)
    void onCountryClick() {
        Intent intent = new Intent(this, CountrySelectionActivity.class);
        intent.putExtra("CountrySelectionActivity_Extra_Country", presenter.getCountry());
        startActivityForResult(intent, 1);
    }

    @OnTextChanged(R.id.edittext_countrycode)
    void onCountryCodeChanged(Editable editable) {
        // The hasFocus check limits updates to edits made while this field is focused, so setText
        // calls made while another view has focus do not resolve the country again.
        if (editTextCountryCode.hasFocus()) {
            String text = editable.toString();
            // An empty field passes -1 to the presenter, and whichever country the presenter
            // returns has its name shown.
            int code = -1;
            if (!text.isEmpty()) {
                code = Integer.parseInt(text);
            }
            Country country = presenter.setCountry(code);
            textViewCountryPick.setText(country.getCountryName());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setup_phone_number);
        ButterKnife.bind(this);

        presenter = new PhoneNumberPresenter();
        presenter.attachView(this);

        // The spinner stays hidden until a code request starts.
        progressBarOtp.setVisibility(View.GONE);

        Country country = presenter.getCountry();
        textViewCountryPick.setText(country.getCountryName());
        editTextCountryCode.setText(String.valueOf(country.getCountryCallingCode()));

        otpType = OtpType.Sms;
        showOtpType(otpType);

        if (getIntent().getExtras() != null) {
            firstTimeRegister = getIntent().getExtras().getBoolean("Extra_FirstTimeRegister");
        }

        if (firstTimeRegister) {
            // Copies the existing filters into an array one longer and appends AllCaps, so filters
            // already on the field are kept.
            InputFilter[] filters = editTextCode.getFilters();
            InputFilter[] newFilters = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, newFilters, 0, filters.length);
            newFilters[filters.length] = new InputFilter.AllCaps();
            editTextCode.setFilters(newFilters);

            // Tapping the drawable at the end of the code field clears the referral code
            editTextCode.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // getCompoundDrawables returns left, top, right and bottom, so index 2 is the
                    // right drawable. A tap released within its width from the right edge counts
                    // as a tap on it, is consumed, and clears the referral code.
                    if (event.getX() >= (editTextCode.getWidth() - editTextCode.getCompoundDrawables()[2].getBounds().width())) {
                        clearReferral();
                        return true;
                    }
                }
                return false;
            });
        } else {
            // With the referral field hidden, the number field itself offers the Done action.
            editTextPhoneNumber.setImeOptions(EditorInfo.IME_ACTION_DONE);
            textViewReferral.setVisibility(View.GONE);
            textViewReferralContent.setVisibility(View.GONE);
            editTextCode.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // The view is detached before the activity is torn down, so later presenter callbacks are
        // ignored.
        presenter.detachView();
        super.onDestroy();
    }

    @OnClick(R.id.button_next)
    void onNextClick() {
        verifyReferralOrRegister();
    }

    @OnTextChanged(R.id.edittext_phonenumber)
    void onPhoneNumberChanged() {
        // Resets only when Next is enabled (no request running) or after a transfer-limit error.
        // It hides the invalid icon and spinner, clears the status and drops the flag, but leaves
        // the button states as they are.
        if (buttonNext.isEnabled() || numberTransferLimitReached) {
            imageViewInvalid.setVisibility(View.INVISIBLE);
            progressBarOtp.setVisibility(View.GONE);
            numberTransferLimitReached = false;
            showStatus(null);
        }
    }

    @OnEditorAction(R.id.edittext_code)
    boolean onReferralCodeEditorAction(TextView view, int actionId, KeyEvent event) {
        // Done submits only while Next is enabled, which prevents a second submission while a
        // request is running. Returning false lets the editor apply its default handling as well.
        if (actionId == EditorInfo.IME_ACTION_DONE && buttonNext.isEnabled()) {
            verifyReferralOrRegister();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shown only after returning from OtpActivity.
        if (openedOtpVerifyScreen) {
            linearLayoutOtp.setVisibility(View.VISIBLE);
        } else {
            linearLayoutOtp.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.button_sms)
    void onSmsClick() {
        // Both type buttons set the code type, update the highlight, and then submit through the
        // same path as Next.
        otpType = OtpType.Sms;
        showOtpType(otpType);
        onNextClick();
    }

    @OnClick(R.id.button_voice)
    void onVoiceClick() {
        otpType = OtpType.Voice;
        showOtpType(otpType);
        onNextClick();
    }

    @Override
    public void register() {
        // Uses the current number field text, the first-time flag and the chosen code type.
        presenter.register(editTextPhoneNumber.getText().toString(), firstTimeRegister, otpType);
    }

    @Override
    public void showConsumerAlreadyAppliedToReferralProgram() {
        showReferralError(R.string.error_consumer_already_applied_to_referral_program);
    }

    @Override
    public void showConsumerCantApplyToReferralProgram() {
        showReferralError(R.string.error_consumer_cant_apply_to_referral_program);
    }
    @Override
    public void showErrorBlacklistedOperator() {
        showError(R.string.phone_number_operator_blacklisted);
    }

    @Override
    public void showErrorInvalidPhoneNumber() {
        imageViewInvalid.setVisibility(View.VISIBLE);
        progressBarOtp.setVisibility(View.GONE);
        showError(R.string.phone_number_invalid);
    }

    @Override
    public void showErrorNoConnection() {
        showError(R.string.error_no_internet_connection);
    }

    @Override
    public void showErrorNoSimCard() {
        showError(R.string.splash_sim_card_missing_message);
    }

    @Override
    public void showErrorPlayStoreVersion() {
        showError(R.string.error_play_store_version);
    }

    @Override
    public void showErrorReferralCodeCantBeUsed() {
        showReferralError(R.string.error_referral_code_cant_be_used);
    }

    @Override
    public void showErrorReferralCodeOwnedByUser() {
        showReferralError(R.string.error_referral_code_owned_by_user);
    }

    @Override
    public void showErrorRequestLimitReached() {
        showError(R.string.phone_number_request_limit_reached);
        // Must come after showError, which re-enables Next and the SMS and voice buttons that
        // submit too.
        buttonNext.setEnabled(false);
        buttonSms.setEnabled(false);
        buttonVoice.setEnabled(false);
    }

    @Override
    public void showErrorRequestWaitLimit(int waitTimeSeconds) {
        // The wait time in seconds is formatted into the message text.
        String message = getString(R.string.phone_number_request_wait_limit, waitTimeSeconds);
        showError(message);
    }

    @Override
    public void showErrorServerUnreachable() {
        showError(R.string.error_server_unreachable);
    }

    @Override
    public void showErrorTransferLimit(int transferLimitTimeHours) {
        // The number of hours is formatted into the message text.
        String message = getString(R.string.phone_number_transfer_limit_reached, transferLimitTimeHours);
        showError(message);
        // Next, and the SMS and voice buttons that submit too, are disabled after showError
        // re-enabled them. The flag lets the next phone-number edit clear the message.
        buttonNext.setEnabled(false);
        buttonSms.setEnabled(false);
        buttonVoice.setEnabled(false);
        numberTransferLimitReached = true;
    }

    @Override
    public void showErrorUnknown() {
        showError(R.string.error_something_went_wrong);
    }

    @Override
    public void showErrorUnknownOperator() {
        showError(R.string.phone_number_unknown_operator);
    }

    /**
     * Disables all three submit buttons while a request runs. A later show method or
     * startNextActivity enables them again.
     */
    @Override
    public void showRequestingCode() {
        buttonNext.setEnabled(false);
        buttonSms.setEnabled(false);
        buttonVoice.setEnabled(false);
        progressBarOtp.setVisibility(View.VISIBLE);
        showStatus(R.string.phone_number_requesting_code);
    }

    @Override
    public void startNextActivity(String simCardNumber) {
        buttonNext.setEnabled(true);
        buttonSms.setEnabled(true);
        buttonVoice.setEnabled(true);
        progressBarOtp.setVisibility(View.GONE);
        showStatus(null);
        // OtpActivity receives the number the presenter returned, the first-time flag and the code
        // type as its id.
        Intent intent = new Intent(this, OtpActivity.class);
        intent.putExtra("Extra_PhoneNumber", simCardNumber);
        intent.putExtra("Extra_FirstTimeRegister", firstTimeRegister);
        intent.putExtra("Extra_ChosenOtpType", otpType.getId());
        startActivity(intent);
        // Set after the launch, so that returning to this screen shows linearLayoutOtp in
        // onResume.
        openedOtpVerifyScreen = true;
    }

    private void showError(int stringID) {
        showError(getString(stringID));
    }

    private void showOtpType(OtpType otpType) {
        switch (otpType) {
            case Sms:
                buttonSms.setActivated(true);
                buttonVoice.setActivated(false);
                // On API level 19 and below, the backgrounds are also tinted: the chosen button is
                // multiplied with green_bright and the other with white.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    Drawable drawableSms = buttonSms.getBackground();
                    drawableSms.setColorFilter(getResources().getColor(R.color.green_bright), PorterDuff.Mode.MULTIPLY);
                    buttonSms.setBackground(drawableSms);
                    Drawable drawableVoice = buttonVoice.getBackground();
                    drawableVoice.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
                    buttonVoice.setBackground(drawableVoice);
                }
                break;
            case Voice:
                buttonSms.setActivated(false);
                buttonVoice.setActivated(true);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {

                    Drawable drawableSms = buttonSms.getBackground();
                    drawableSms.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
                    buttonSms.setBackground(drawableSms);
                    Drawable drawableVoice = buttonVoice.getBackground();
                    drawableVoice.setColorFilter(getResources().getColor(R.color.green_bright), PorterDuff.Mode.MULTIPLY);
                    buttonVoice.setBackground(drawableVoice);
                }
                break;
        }
    }

    /**
     * Referral errors appear on the code field's layout rather than in the status line, which is
     * cleared, and the submit buttons are enabled again.
     */
    private void showReferralError(int stringID) {
        buttonNext.setEnabled(true);
        buttonSms.setEnabled(true);
        buttonVoice.setEnabled(true);
        progressBarOtp.setVisibility(View.GONE);
        textViewStatus.setText("");
        textCodeLayout.setError(getString(stringID));
    }

    private void showStatus(int stringID) {
        showStatus(getString(stringID));
    }

    private void showStatus(String status) {
        textViewStatus.setText(status);
        // The status text stays enabled for normal messages. showError disables it right after
        // calling this, so the enabled state tells a status apart from an error.
        textViewStatus.setEnabled(true);
    }

    /**
     * Enables the submit buttons again and hides the spinner, so that the user can retry after any
     * error.
     */
    public void showError(String error) {
        buttonNext.setEnabled(true);
        buttonSms.setEnabled(true);
        buttonVoice.setEnabled(true);
        progressBarOtp.setVisibility(View.GONE);
        showStatus(error);
        textViewStatus.setEnabled(false);
    }
}
