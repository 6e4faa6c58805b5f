/*
 * Shows the earnings screen: a status line with the received SMS count, the per-batch earnings and
 * the payout minimum, above the list of payment requests. The presenter is created in onCreate,
 * attached once the view exists and detached when the view is destroyed. Both onResume and the
 * presenter's callbacks lead to update, which reads the presenter's user data and redraws the
 * screen. onResume always asks for the payment requests, while updateUserData asks only if the
 * presenter flagged a refresh as pending.
 */
package com.zenlatra.texter.ui.main.earnings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlatra.texter.R;
import com.zenlatra.texter.model.datatypes.UserData;
import com.zenlatra.texter.ui.base.SimpleDialog;
import com.zenlatra.texter.ui.main.base.MainBaseFragment;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class EarningsFragment extends MainBaseFragment<EarningsContract.Presenter> implements EarningsContract.View {
	@BindView(R.id.recycler_view_earnings)
	RecyclerView recyclerView;
	@BindView(R.id.text_view_status)
	TextView textViewStatus;

	private EarningsAdapter adapter;

	public static EarningsFragment newInstance() {
		return new EarningsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		presenter = new EarningsPresenter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_earnings, container, false);
	}

	@Override
	public void onDestroyView() {
		presenter.detachView();
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();

		update();
		// Passing true bypasses the presenter's pending flag, so every return to the screen
		// fetches the list again.
		presenter.refreshPaymentRequests(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ButterKnife.bind(this, view);
		presenter.attachView(this);

		adapter = new EarningsAdapter();
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		recyclerView.setAdapter(adapter);
		recyclerView.setNestedScrollingEnabled(false);
	}

	@Override
	public void updateUserData() {
		update();
		presenter.refreshPaymentRequests(false);
	}

	@Override
	public void showErrorDialog() {
		new SimpleDialog.Builder(getContext())
			.setTitle(R.string.earnings_cancel_failed)
			.setMessage(R.string.error_something_went_wrong)
			.setButtonPositive(R.string.ok, null)
			.show();
	}

	@Override
	public void update() {
		// setting the text view
		UserData userData = presenter.getUserData();
		// Without user data, the status line and list keep whatever they already show.
		if (userData == null) return;

		// The first pattern keeps 2 to 4 decimals, so 0.125 shows as "0.125" and 0.1 as "0.10".
		// The second always keeps two, so 2 becomes "2.00".
		NumberFormat n1 = new DecimalFormat("0.00##");
		NumberFormat n2 = new DecimalFormat("0.00");
		textViewStatus.setText(getString(R.string.earnings_status, userData.AmountOfReceivedSMS, n1.format(userData.CountryEarningsPerBatch), n2.format(userData.CountryMinimumAmountForPayout)));

		// setting the recycler view
		adapter.setData(userData.PaymentRequests);
	}
}
