/*
 * Checks the payout account, stores the chosen payment settings through AccountController and
 * starts the payout request, then waits in updateActivity for the API_POST_PAYMENT_REQUEST result.
 * While the request runs a spinner replaces the button. The result either finishes the screen with
 * RESULT_OK or leaves it open with an error dialog, so the user can try again.
 */
package com.zenlatra.texter.ui.payout;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlatra.texter.R;
import com.zenlatra.texter.controller.AccountController;
import com.zenlatra.texter.model.datatypes.UserData;
import com.zenlatra.texter.model.types.PaymentType;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.ui.base.BaseActivity;
import com.zenlatra.texter.ui.base.BaseContract;
import com.zenlatra.texter.ui.base.SimpleDialog;

/**
 * Requests the payout of all earnings to PayPal or as a donation to Unicef. Started for a result
 * by StartFragment: RESULT_OK once the request is accepted.
 */
public class PayoutActivity extends BaseActivity<BaseContract.Presenter> implements BaseContract.View {

	@BindView(R.id.text_view_amount)
	TextView textViewAmount;
	@BindView(R.id.radio_group_payment_type)
	RadioGroup radioGroupPaymentType;
	@BindView(R.id.edit_text_account)
	EditText editTextAccount;
	@BindView(R.id.button_request)
	Button buttonRequest;
	@BindView(R.id.progress_bar_request)
	ProgressBar progressBarRequest;

	@OnClick(R.id.button_request)
	void onClickRequest() {
		// Trimmed, so spaces around a pasted address do not fail the check.
		String account = editTextAccount.getText().toString().trim();
		// Both payment types pay to an e-mail account.
		if (!Patterns.EMAIL_ADDRESS.matcher(account).matches()) {
			// The error shows on the field, and nothing is stored or sent.
			editTextAccount.setError(getString(R.string.payout_error_email));
			return;
		}
		// Any selection other than the Unicef button, including none, counts as PayPal.
		PaymentType paymentType = radioGroupPaymentType.getCheckedRadioButtonId() == R.id.radio_button_unicef ?
				PaymentType.Unicef : PaymentType.PayPal;

		// The settings are stored before the request, so onCreate offers them next time even if
		// the request fails.
		AccountController accountController = AccountController.getInstance();
		// False without user data; requestPayout is false when there is no connection.
		if (!accountController.setPaymentSettings(this, paymentType, account)) {
			showError(R.string.error_something_went_wrong);
		} else if (!accountController.requestPayout(this)) {
			showError(R.string.error_no_internet_connection);
		} else {
			// Pending lasts until updateActivity gets the result of the payment task.
			showPending(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payout);
		ButterKnife.bind(this);

		// Starts with the payment settings used last time.
		UserData userData = AccountController.getInstance().getUserData(this);
		if (userData != null) {
			textViewAmount.setText(getString(R.string.payout_amount, userData.TotalEarnings + userData.BonusEarnings));
			radioGroupPaymentType.check(userData.ConfiguredPaymentType == PaymentType.Unicef ?
					R.id.radio_button_unicef : R.id.radio_button_paypal);
			// A stored payout account comes first; without one the user's e-mail address is
			// suggested.
			editTextAccount.setText(userData.ConfiguredPaymentAccount != null ?
					userData.ConfiguredPaymentAccount : userData.EmailAddress);
		} else {
			// Without user data the amount and the account stay empty, and a request stops at
			// setPaymentSettings.
			radioGroupPaymentType.check(R.id.radio_button_paypal);
		}
	}

	@Override
	public void updateActivity(TaskType taskType, TaskStatus taskStatus, Object result) {
		// Other task updates are ignored and leave the spinner as it is.
		if (taskType != TaskType.API_POST_PAYMENT_REQUEST) {
			return;
		}

		// Any result of the payment task ends the pending state, so the button is back for a
		// retry.
		showPending(false);
		switch (taskStatus) {
			case COMPLETED:
				// Only an accepted request sets a result; the other cases leave the screen open.
				setResult(RESULT_OK);
				finish();
				break;
			case FAILED_NOT_ENOUGH_EARNINGS:
				showError(R.string.payout_error_not_enough_earnings);
				break;
			case FAILED_REQUEST_LIMIT_REACHED:
				showError(R.string.payout_error_request_limit);
				break;
			case FAILED_NO_CONNECTION:
				showError(R.string.error_no_internet_connection);
				break;
			// Any other status gets the generic message.
			default:
				showError(R.string.error_something_went_wrong);
				break;
		}
	}

	/**
	 * The title is the same for every error; only the message changes, and the button has no
	 * listener.
	 */
	private void showError(int messageId) {
		new SimpleDialog.Builder(this)
			.setTitle(R.string.payout_failed)
			.setMessage(messageId)
			.setButtonPositive(R.string.ok, null)
			.show();
	}

	/**
	 * The spinner replaces the button while the request runs, so it cannot be sent twice.
	 */
	private void showPending(boolean pending) {
		// INVISIBLE keeps the button's space, so the layout does not shift; the idle spinner is
		// GONE.
		buttonRequest.setVisibility(pending ? View.INVISIBLE : View.VISIBLE);
		progressBarRequest.setVisibility(pending ? View.VISIBLE : View.GONE);
	}

}
