/*
 * Lists a user's payment requests in a RecyclerView in reverse list order, so the last element
 * appears at the top. setData replaces the whole list and redraws it. Each bind passes one
 * PaymentRequest to ViewHolder.init, which rewrites every row view from it and installs a row
 * click that expands or collapses the action area. The action button either asks for confirmation
 * and cancels a pending request through AccountController, or opens the PayPal app for paid PayPal
 * payouts. The expanded flag is stored on the PaymentRequest itself, so a recycled row shows the
 * right state when it is bound again.
 */
package com.zenlatra.texter.ui.main.earnings;

import android.content.Intent;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlatra.texter.R;
import com.zenlatra.texter.controller.AccountController;
import com.zenlatra.texter.model.datatypes.PaymentRequest;
import com.zenlatra.texter.model.types.PaymentStatus;
import com.zenlatra.texter.model.types.PaymentType;
import com.zenlatra.texter.ui.base.SimpleDialog;
import com.zenlatra.texter.util.DeviceReader;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class EarningsAdapter extends RecyclerView.Adapter<EarningsAdapter.ViewHolder> {

	@Override
	public int getItemCount() {
		return dataSet.size();
	}

	/**
	 * Starts empty, so getItemCount is 0 before setData. setData keeps the given list by
	 * reference.
	 */
	private List<PaymentRequest> dataSet = Collections.emptyList();

	public void setData(List<PaymentRequest> data) {
		this.dataSet = data;
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Reverses the order: with 3 items, position 0 reads index 2 and position 2 reads index 0.
		PaymentRequest paymentRequest = dataSet.get(dataSet.size() - position - 1);
		holder.init(paymentRequest);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_earning, parent, false);

		return new ViewHolder(view);
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.expansion)
		LinearLayout buttonHolder;
		@BindView(R.id.progress_bar_extra)
		ProgressBar progressBarExtra;
		@BindView(R.id.button_extra)
		TextView buttonExtra;
		@BindView(R.id.text_view_status)
		TextView textViewStatus;
		@BindView(R.id.text_view_status_description)
		TextView textViewStatusDescription;
		@BindView(R.id.text_view_amount)
		TextView textViewAmount;
		@BindView(R.id.text_view_date)
		TextView textViewDate;
		@BindView(R.id.image_view_status)
		ImageView imageViewStatus;
		@BindView(R.id.image_view_expand)
		ImageView imageViewExpand;
		@BindView(R.id.text_view_expand_description)
		TextView textViewExpandDescription;
		/**
		 * Request this row currently shows. It is replaced on each bind and read by every update
		 * and click method.
		 */
		private PaymentRequest paymentRequest;

		/**
		 * Shared by all rows and built once from the default locale when the class loads.
		 */
		private static SimpleDateFormat dateFormat;
		private static SimpleDateFormat yearFormat;

		static {
			Locale loc = Locale.getDefault();
			// Asks the platform for the locale's order and separators of day, month and four-digit
			// year, so a US locale puts the month first.
			String bestDateTimePattern = DateFormat.getBestDateTimePattern(loc, "ddMMyyyy");
			dateFormat = new SimpleDateFormat(bestDateTimePattern, loc);
			yearFormat = new SimpleDateFormat("yyyy", loc);
		}

		void init(PaymentRequest paymentRequest) {
			this.paymentRequest = paymentRequest;

			// Every view is rewritten on each bind because a recycled holder still shows the
			// previous request's values.
			updateAmount();
			updateStatus();
			updateDate();
			updateIcon();
			updateStatusDescription();
			updateExpandStatusDescription();
			updateExpandImage();
			updateExtraButton();

			// The listener is replaced on every bind and reads the newly bound request. Rows with
			// neither a cancel nor a PayPal action ignore the click.
			itemView.setOnClickListener(v -> {
				if (paymentRequest.getPaymentStatus() == PaymentStatus.Request || shouldShowPayPalButton()) {
					// Stored on the model so that updateExtraButton restores the state when the
					// row is bound again.
					paymentRequest.showExtraButton = !paymentRequest.showExtraButton;
					toggleArrow(paymentRequest.showExtraButton);
					toggleAnswer(paymentRequest.showExtraButton);
				}
			});
		}

		/**
		 * Maps a status to a string resource, with separate texts for donations and payouts. A
		 * null or unlisted status gives that branch's unknown text.
		 */
		private static int getStatus(PaymentRequest paymentRequest) {
			PaymentStatus paymentStatus = paymentRequest.getPaymentStatus();
			boolean isDonation = paymentRequest.getPaymentType() == PaymentType.Unicef;


			if (isDonation) {
				if (paymentStatus == null) return R.string.earnings_status_donation_unknown;

				switch (paymentStatus) {
					case Request:
						return R.string.earnings_status_donation_pending;
					case Processing:
						return R.string.earnings_status_donation_processing;
					// Donations reuse the payout unclaimed text, which updateStatus fills with the
					// payment type's name.
					case Unclaimed:
						return R.string.earnings_status_payout_unclaimed;
					case Paid:
						return R.string.earnings_status_donation_paid;
					case Failed:
						return R.string.earnings_status_donation_failed;
					case Canceled:
						return R.string.earnings_status_donation_canceled;
					default:
						return R.string.earnings_status_donation_unknown;
				}
			} else {
				if (paymentStatus == null) return R.string.earnings_status_payout_unknown;

				switch (paymentStatus) {
					case Request:
						return R.string.earnings_status_payout_pending;
					case Processing:
						return R.string.earnings_status_payout_processing;
					case Unclaimed:
						return R.string.earnings_status_payout_unclaimed;
					case Paid:
						return R.string.earnings_status_payout_paid;
					case Failed:
						return R.string.earnings_status_payout_failed;
					case Canceled:
						return R.string.earnings_status_payout_canceled;
					default:
						return R.string.earnings_status_payout_unknown;
				}
			}
		}

		private void updateAmount() {
			// Always a dollar sign with two decimals: 12.5 becomes "$12.50". The default locale
			// only chooses the decimal separator.
			textViewAmount.setText(String.format(Locale.getDefault(), "$%.2f", paymentRequest.getAmount()));
		}

		private void updateDate() {
			Date date = paymentRequest.getRequestDate();
			// The cut-off is 365 days before now. A request from last month shows its full date,
			// and one from two years ago shows only its year.
			long lastYearTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(365);
			if (date == null) {
				textViewDate.setText(android.R.string.unknownName);
			} else if (date.getTime() > lastYearTime) {
				textViewDate.setText(dateFormat.format(date));
			} else {
				textViewDate.setText(yearFormat.format(date));
			}
		}

		private void updateStatus() {
			int statusStringId = getStatus(paymentRequest);
			// These two texts take one format argument, the payment type's enum constant name
			// (PayPal gives "PayPal"). All other texts are shown as they are.
			if (statusStringId == R.string.earnings_status_payout_paid || statusStringId == R.string.earnings_status_payout_unclaimed) {
				textViewStatus.setText(itemView.getContext().getString(statusStringId, paymentRequest.getPaymentType().name()));
			} else {
				textViewStatus.setText(statusStringId);
			}
		}

		private void updateIcon() {
			// Stays unknown for a null status and for any status the switch does not list.
			int imageId = R.drawable.status_unknown;
			PaymentStatus paymentStatus = paymentRequest.getPaymentStatus();
			if (paymentStatus != null) {
				switch (paymentRequest.getPaymentStatus()) {
					case Request:
					case Processing:
					case Unclaimed:
						imageId = R.drawable.status_pending;
						break;
					case Paid:
						imageId = R.drawable.status_succeed;
						break;
					case Failed:
					case Canceled:
						imageId = R.drawable.status_failed;
						break;
				}
			}
			imageViewStatus.setImageResource(imageId);
		}

		private void updateStatusDescription() {
			if (paymentRequest.getPaymentStatus() == PaymentStatus.Failed && paymentRequest.getFailedReason() != null) {
				String text = itemView.getContext().getString(R.string.earnings_status_payout_failed_reason, paymentRequest.getFailedReason());
				SpannableString span = new SpannableString(text);

				int color = ContextCompat.getColor(itemView.getContext(), R.color.red);
				// Colours from the ninth character of the formatted text to its end, so changing
				// the length of the resource's leading text shifts where the red starts.
				span.setSpan(new ForegroundColorSpan(color), 8, span.length(), 0);

				textViewStatusDescription.setText(span);
			} else if (paymentRequest.getPaymentStatus() == PaymentStatus.Paid && paymentRequest.getPaidDate() != null) {
				textViewStatusDescription.setText(itemView.getContext().getString(R.string.earnings_status_payout_paid_date, dateFormat.format(paymentRequest.getPaidDate())));
			} else if (paymentRequest.getPaymentStatus() == PaymentStatus.Request && paymentRequest.getExpectedPayoutDate() != null) {
				textViewStatusDescription.setText(itemView.getContext().getString(R.string.earnings_status_expected_payout_date_monthly));
			} else {
				// Cleared explicitly because a recycled view may still hold another request's
				// description.
				textViewStatusDescription.setText("");
			}
		}

		private void updateExpandStatusDescription() {
			// Shows the account identifier only for pending or paid requests that have one, and
			// clears the text otherwise.
			if (paymentRequest.getAccountIdentifier() != null &&
				(paymentRequest.getPaymentStatus() == PaymentStatus.Request || paymentRequest.getPaymentStatus() == PaymentStatus.Paid)) {
				textViewExpandDescription.setText(itemView.getContext().getString(R.string.earnings_email, paymentRequest.getAccountIdentifier()));
			} else {
				textViewExpandDescription.setText(null);
			}
		}

		private void updateExtraButton() {
			// Restores the expanded or collapsed state without animation, turning the arrow to
			// match.
			if (paymentRequest.showExtraButton) {
				buttonHolder.setVisibility(View.VISIBLE);
				imageViewExpand.setRotation(-180f);
			} else {
				buttonHolder.setVisibility(View.GONE);
				imageViewExpand.setRotation(0f);
			}

			// A pending request gets the cancel action, and a paid PayPal payout with the app
			// installed gets the open PayPal action. Both hide the spinner, so a rebind ends any
			// spinner left by a cancel.
			if (paymentRequest.getPaymentStatus() == PaymentStatus.Request) {
				buttonExtra.setText(R.string.earnings_cancel);
				buttonExtra.setVisibility(View.VISIBLE);
				progressBarExtra.setVisibility(View.GONE);
			} else if (shouldShowPayPalButton()) {
				buttonExtra.setText(R.string.earnings_open_paypal);
				buttonExtra.setVisibility(View.VISIBLE);
				progressBarExtra.setVisibility(View.GONE);
			} else {
				buttonExtra.setText(null);
			}
		}

		private void updateExpandImage() {
			// Uses the same condition as the row click and onExtraClicked, so the arrow appears
			// exactly on rows that can expand.
			if (paymentRequest.getPaymentStatus() == PaymentStatus.Request || shouldShowPayPalButton()) {
				imageViewExpand.setVisibility(View.VISIBLE);
			} else {
				imageViewExpand.setVisibility(View.GONE);
			}
		}

		@OnClick(R.id.button_extra)
		public void onExtraClicked() {
			if (paymentRequest.getPaymentStatus() == PaymentStatus.Request) {
				showCancelDialog();
			} else if (shouldShowPayPalButton()) {
				launchPayPal();
			}
		}

		/**
		 * All three conditions must hold. The check for the installed app runs again on every
		 * call, at each bind and click.
		 */
		private boolean shouldShowPayPalButton() {
			return paymentRequest.getPaymentStatus() == PaymentStatus.Paid &&
				   paymentRequest.getPaymentType() == PaymentType.PayPal &&
				   DeviceReader.isPayPalInstalled(itemView.getContext());
		}

		// region extra (cancel) button

		private void showCancelDialog() {
			new SimpleDialog.Builder(itemView.getContext())
				.setTitle(R.string.earnings_cancel)
				.setMessage(R.string.earnings_cancel_confirmation)
				.setButtonPositive(R.string.yes, (dialog, which) -> cancelPayment())
				.setButtonNegative(R.string.no, null)
				.setCancelable(false)
				.show();
		}

		private void cancelPayment() {
			// The spinner replaces the button during the call; both are restored when the call
			// returns false, or when the row is bound again.
			progressBarExtra.setVisibility(View.VISIBLE);
			buttonExtra.setVisibility(View.GONE);
			boolean success = AccountController.getInstance().cancelPayment(itemView.getContext(), paymentRequest);
			if (!success) {
				new SimpleDialog.Builder(itemView.getContext())
					.setTitle(R.string.earnings_cancel_failed)
					.setMessage(R.string.error_no_internet_connection)
					.setButtonPositive(android.R.string.ok, null)
					.show();

				progressBarExtra.setVisibility(View.GONE);
				buttonExtra.setVisibility(View.VISIBLE);
			}
		}

		// endregion

		// region PayPal button

		private void launchPayPal() {
			// Null when the app is not installed, for example if it was removed after the row was
			// bound; the tap then does nothing.
			Intent intent = itemView.getContext().getPackageManager().getLaunchIntentForPackage("com.paypal.android.p2pmobile");
			if (intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// NEW_TASK lets startActivity launch from a context that is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				itemView.getContext().startActivity(intent);
			}
		}

		// endregion

		// region Answer expansion/collapsing

		private static void showAnswer(final View v) {
			// Measures with no size limit in either direction to learn the view's full natural
			// height before showing it.
			int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			v.measure(widthSpec, widthSpec);
			final int targetHeight = v.getMeasuredHeight();

			// Growth starts from 1 px. With a 200 px target, the view is 100 px tall halfway
			// through the 300 ms animation.
			v.getLayoutParams().height = 1;
			v.setVisibility(View.VISIBLE);
			Animation a = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					// At the end the height switches to WRAP_CONTENT, so later content changes can
					// still resize the holder.
					v.getLayoutParams().height = interpolatedTime == 1 ? LinearLayout.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
					v.requestLayout();
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};
			a.setDuration(300);

			// Stops any running show or hide on this view first, so quick toggles do not both
			// change its height.
			v.clearAnimation();
			v.startAnimation(a);
		}

		private static void hideAnswer(final View v) {
			// Uses the last measured height. With 200 px, the view is 150 px after a quarter of
			// the animation, and at the end it becomes GONE instead of reaching 0.
			final int initialHeight = v.getMeasuredHeight();

			Animation a = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					if (interpolatedTime == 1) {
						v.setVisibility(View.GONE);
					} else {
						v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
						v.requestLayout();
					}
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};

			a.setDuration(300);
			v.clearAnimation();
			v.startAnimation(a);
		}

		private void toggleAnswer(boolean show) {
			if (show) {
				showAnswer(buttonHolder);
			} else {
				hideAnswer(buttonHolder);
			}
		}

		private void toggleArrow(boolean expand) {
			imageViewExpand.clearAnimation();
			float currentRotate = imageViewExpand.getRotation();
			// Expanded means the arrow is turned to -180 degrees and collapsed means 0, matching
			// updateExtraButton.
			float newRotate = expand ? -180f : 0;

			// The duration scales with the remaining angle: turning from 0 to -180 takes 300 ms,
			// while reversing from -90 takes 150 ms.
			float factor = Math.abs(newRotate - currentRotate) / 180;
			imageViewExpand.animate().rotation(newRotate).setDuration((long) (300f * factor)).start();
		}

		// endregion

		ViewHolder(View view) {
			super(view);

			// Fills the annotated fields through the holder's binding class, so both must list the
			// same ids.
			ButterKnife.bind(this, view);
		}
	}
}
