/*
 * Shows the home screen for earnings: the total, any bonus, progress toward the country's payout
 * minimum, a message-count or disabled line, a pending-payout note, and a title and status that
 * depend on whether cash out is allowed. The presenter is created in onCreate, attached after the
 * views are bound, and detached before the view is destroyed. update reads the presenter's user
 * data and rewrites every widget each time, so it can run on each resume and whenever the
 * presenter signals. A successful return from the payout screen sets a flag that changes the
 * status text until the fragment stops.
 */
package com.zenlatra.texter.ui.main.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlatra.texter.R;
import com.zenlatra.texter.model.datatypes.PaymentRequest;
import com.zenlatra.texter.model.datatypes.UserData;
import com.zenlatra.texter.model.types.FaqCategory;
import com.zenlatra.texter.model.types.PaymentStatus;
import com.zenlatra.texter.ui.faq.FaqActivity;
import com.zenlatra.texter.ui.main.CircularProgressBar;
import com.zenlatra.texter.ui.main.base.SettingsFragment;
import com.zenlatra.texter.ui.payout.PayoutActivity;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StartFragment extends SettingsFragment<StartContract.Presenter> implements StartContract.View {

    @BindView(R.id.text_view_title)
    TextView textViewTitle;
    @BindView(R.id.text_view_status)
    TextView textViewStatus;
    @BindView(R.id.circular_progress_bar)
    CircularProgressBar circularProgressBar;
    @BindView(R.id.text_view_amount)
    TextView textViewAmount;
    @BindView(R.id.text_view_bonus)
    TextView textViewBonus;
    @BindView(R.id.button_payout)
    Button buttonCashOut;
    @BindView(R.id.text_view_message_count)
    TextView textViewMessageCount;
    @BindView(R.id.text_view_payout_status)
    TextView textViewPayoutStatus;

    /**
     * Set only by an OK result for request 2001 and cleared in onStop; results arrive before
     * onResume, so the update that follows shows the paid-out text.
     */
    private boolean justPaidOut = false;

    public StartFragment() { }
    public static StartFragment newInstance() { return new StartFragment(); }

    @OnClick(R.id.text_view_message_count)
    void onClickEnable() {
        // Asks the presenter to enable; whether a tap gets here depends on the clickable state
        // update last left on this view.
        presenter.enable();
        showStatus();
    }

    @OnClick(R.id.button_payout)
    void onClickPayout() {
        Intent intent = new Intent(getContext(), PayoutActivity.class);
        // Request code 2001 must match the check in onActivityResult, or a successful payout will
        // not set justPaidOut.
        startActivityForResult(intent, 2001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == 2001) {
            justPaidOut = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, before onViewCreated attaches the view, so the presenter exists for the
        // whole view lifecycle.
        presenter = new StartPresenter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_start, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding must come before attachView, because the presenter may call update, which writes
        // to these fields at once.
        ButterKnife.bind(this, view);

        presenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        // Detached before super so presenter callbacks, such as a posted update, stop reaching
        // views that are about to be unbound.
        presenter.detachView();

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes on every resume, including right after a payout result has set justPaidOut.
        update();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Clearing here limits the paid-out message to the current visit to this screen.
        justPaidOut = false;
    }

    @Override
    public void showStatus() { }

    @Override
    public void updateUserData() {
        update();
    }

    @Override
    public void update() {
        // Null user data counts as zero earnings, zero messages and no threshold, which leads to
        // the welcome-unavailable branch below.
        UserData userData = presenter.getUserData();

        double amount = userData == null ? 0 : userData.TotalEarnings;
        int messageCount = userData == null ? 0 : userData.AmountOfReceivedSMS;
        
        double threshold = userData == null ? 0 : userData.CountryMinimumAmountForPayout;
        // Example: threshold 10.00 and amount 7.25 give 2.75 still needed. Zero or below allows
        // cash out, once the country has a minimum.
        double amountNeededForPayout = threshold - amount;
        boolean canCashOut = userData != null && threshold > 0 && amountNeededForPayout <= 0;

        double bonusEarnings = userData == null ? 0 : userData.BonusEarnings;

        // At least two decimals, with a third only when it is nonzero: 7.1 gives 7.10, 7.125 gives
        // 7.125.
        DecimalFormat format = new DecimalFormat("0.00#");
        String formattedTotalEarnings = format.format(amount);

        String money = getString(R.string.start_money, formattedTotalEarnings);
        SpannableString spannableString = new SpannableString(money);

        //Hack we want the last digit to be a little greyed-out.
        double lastDigit = Math.round(1000 * amount) % 10;
        // The thousandths digit decides it: 7.125 gives round(7125) % 10 = 5, so a third decimal
        // is shown and the last character of the formatted string is tinted; 7.10 gives 0 and no
        // span. The gray resource is used when a context exists, else a fixed translucent white.
        if (lastDigit != 0) {
            int length = spannableString.length();
            int color = getContext() != null ?
                ContextCompat.getColor(getContext(), R.color.gray) :
                Color.parseColor("#40FFFFFF");
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            spannableString.setSpan(span, length - 1, length, 0);
        }

        textViewAmount.setText(spannableString, TextView.BufferType.SPANNABLE);

        //Set bonus
        textViewBonus.setVisibility(bonusEarnings > 0 ? View.VISIBLE : View.GONE);
        // Text is set even when hidden; 1.5 becomes $1.50, with the device locale choosing the
        // decimal separator.
        textViewBonus.setText(getString(R.string.start_bonus, String.format(Locale.getDefault(), "$%.2f", bonusEarnings)));

        //Set progress bar
        double fraction = amount / threshold;
        // Fraction of the threshold earned: 7.25 of 10.00 gives 0.725.
        circularProgressBar.setProgressAnimated((float) fraction);

        // Set status
        boolean enabled = presenter.isEnabled();
        if (enabled) {
            if (messageCount == 0) {
                // The span set below covers offsets 106 to 109 of this string, so the text must
                // stay at least 109 characters long or setSpan throws.
                SpannableString messageCountString = new SpannableString(getString(R.string.start_no_messages));

                //for the last small part, we want to make this a hypperlink.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(getContext(), FaqActivity.class);
                        intent.putExtra("Extra_Category", FaqCategory.DEVICE_ISSUES);
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(ContextCompat.getColor(getContext(),R.color.hyperlink_blue));
                    }
                };

                //no receipt faq stuff. 
                messageCountString.setSpan(clickableSpan,106, 109,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textViewMessageCount.setText(messageCountString);
                // Without a link movement method, taps on the span would not reach its onClick,
                // which opens the FAQ on the device issues category.
                textViewMessageCount.setMovementMethod(LinkMovementMethod.getInstance());
                textViewMessageCount.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                textViewMessageCount.setClickable(true); //link

            } else {
                textViewMessageCount.setText(getString(R.string.start_status_message_count, messageCount));
                textViewMessageCount.setTextColor(ContextCompat.getColor(getContext(), R.color.white_semi));
                // Not clickable, so taps on the count no longer call onClickEnable.
                textViewMessageCount.setClickable(false); // break link.
            }
        } else {
            textViewMessageCount.setText(R.string.start_disabled);
            textViewMessageCount.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            // Clickable, so a tap on the disabled notice calls onClickEnable, which asks the
            // presenter to enable.
            textViewMessageCount.setClickable(true);
        }

        // Hidden first on every update so a note from an earlier call does not stay once no
        // request is pending.
        textViewPayoutStatus.setVisibility(View.GONE);
        ArrayList<PaymentRequest> paymentRequests = userData == null ? null : userData.PaymentRequests;
        if (paymentRequests != null) {
            List<PaymentRequest> pendingRequests = new ArrayList<>();
            for(PaymentRequest pr : paymentRequests) {
                // A request counts as pending only when its status is Request and it has an
                // expected payout date.
                if (pr.getPaymentStatus() == PaymentStatus.Request && pr.getExpectedPayoutDate() != null) {
                    pendingRequests.add(pr);
                }
            }

            if (pendingRequests.size() > 0) {
                textViewPayoutStatus.setVisibility(View.VISIBLE);
                textViewPayoutStatus.setText(R.string.start_expected_payout_status_month);
            }
        }

        // Set status text
        if (canCashOut) {
            // Cash out takes precedence over the paid-out message, which appears only while the
            // balance is under the minimum.
            textViewTitle.setText(R.string.start_payout_title);
            textViewStatus.setText(R.string.start_payout_status);
            buttonCashOut.setVisibility(View.VISIBLE);
        } else {
            buttonCashOut.setVisibility(View.GONE);
            if (justPaidOut) {
                textViewTitle.setText(R.string.start_paid_out_title);
                textViewStatus.setText(R.string.start_paid_out_status);
            } else {
                // A zero threshold, including the null user data case, means no country minimum is
                // known, so no amount is quoted.
                if (threshold == 0) {
                    textViewTitle.setText(R.string.start_welcome_title);
                    textViewStatus.setText(R.string.start_welcome_status_unavailable);
                } else {
                    format = new DecimalFormat("0.00");
                    // Rounding up keeps the quoted shortfall from being understated: 2.751 still
                    // needed shows as 2.76.
                    format.setRoundingMode(RoundingMode.UP);
                    textViewTitle.setText(R.string.start_welcome_title);
                    // The string receives the formatted shortfall and the threshold as a raw
                    // double.
                    textViewStatus.setText(getString(R.string.start_welcome_status, format.format(amountNeededForPayout), threshold));
                }
            }
        }
    }
}
