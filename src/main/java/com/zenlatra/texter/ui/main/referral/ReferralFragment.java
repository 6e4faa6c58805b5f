/*
 * Shows the user's referral code, a share button, the registration-bonus status and a paged list
 * of referrals, all read from the presenter's user data. onCreate creates the presenter.
 * onViewCreated binds the views, attaches this view to the presenter, and sets up the adapter and
 * the scroll listener. onResume and updateUserData both call update, which rewrites every bound
 * view, so the views must be bound and the adapter created before update runs. onDestroyView
 * detaches the presenter.
 */
package com.zenlatra.texter.ui.main.referral;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlatra.texter.R;
import com.zenlatra.texter.model.datatypes.Referral;
import com.zenlatra.texter.model.datatypes.UserData;
import com.zenlatra.texter.model.types.FaqCategory;
import com.zenlatra.texter.ui.faq.FaqActivity;
import com.zenlatra.texter.ui.main.base.MainBaseFragment;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class ReferralFragment extends MainBaseFragment<ReferralContract.Presenter>
        implements ReferralContract.View {

    @BindView(R.id.text_view_code)                          TextView referralCode;
    @BindView(R.id.button_share)                            Button shareButton;
    @BindView(R.id.text_view_explanation)                   TextView explanation;
    @BindView(R.id.layout_registration_bonus)               LinearLayout registrationBonusLayout;
    @BindView(R.id.text_view_registration_bonus_progress)   TextView registrationBonusProgress;
    @BindView(R.id.text_view_registration_bonus_content)    TextView registrationBonusContent;
    @BindView(R.id.text_view_sharing_progress)              TextView sharingProgress;
    @BindView(R.id.nested_scroll_view_referral)             NestedScrollView scrollView;
    @BindView(R.id.recycler_view_referrals)                 RecyclerView recyclerView;

    private ReferralAdapter adapter;


    public static ReferralFragment newInstance(){
        return new ReferralFragment();
    }


    /**
     * Without user data the tap does nothing. Otherwise the code is sent as plain text through the
     * system chooser, which shows its default title because the title passed is null.
     */
    @OnClick(R.id.button_share) public void onClickShare() {
        UserData userData = presenter.getUserData();

        if (userData != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.referral_share_content, userData.ReferralCode));
            sendIntent.setType("text/plain");

            Intent shareIntent = Intent.createChooser(sendIntent, null);
            startActivity(shareIntent);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Created here, before onViewCreated attaches the view, so the presenter exists for every
        // later lifecycle callback.
        presenter = new ReferralPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_referral, container, false);
    }

    @Override
    public void onDestroyView() {
        // Detaching comes before the base teardown so presenter callbacks stop reaching this view
        // as its layout goes away.
        presenter.detachView();
        super.onDestroyView();
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
        // Refreshes from whatever data the presenter holds each time the screen returns to the
        // foreground.
        update();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        presenter.attachView(this);

        // Both stay hidden until update finds data for them.
        registrationBonusLayout.setVisibility(View.GONE);
        sharingProgress.setVisibility(View.GONE);

        adapter = new ReferralAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(layoutParams);
        recyclerView.setAdapter(adapter);

        // With nested scrolling off, the outer NestedScrollView does all the scrolling, and
        // reaching its bottom is what triggers loadMore.
        recyclerView.setNestedScrollingEnabled(false);

        // Load more referrals once scrolled down to the very bottom
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // With no children the index is -1, getChildAt returns null, and nothing happens.
                if(v.getChildAt(v.getChildCount() - 1) != null) {
                    View lastChild = v.getChildAt(v.getChildCount() - 1);
                    // The bottom is reached when scrollY equals the child height plus the vertical
                    // padding minus the view height. For example, a 2000 px child, no padding and
                    // an 800 px view give 1200. Only an exact match on a downward scroll loads
                    // more.
                    if (scrollY == lastChild.getHeight() + v.getPaddingTop() + v.getPaddingBottom() - v.getHeight() && scrollY > oldScrollY) {
                        adapter.loadMore();
                    }
                }
            }
        });
    }


    public void update(){

        UserData userData = presenter.getUserData();

        if (userData != null) {

            // The code text is set before the check below, so even a code that disables sharing is
            // still displayed.
            referralCode.setText(userData.ReferralCode);

            // A null or empty code, or the literal of eight question marks, disables sharing; any
            // other code enables it.
            if (userData.ReferralCode == null || userData.ReferralCode.isEmpty() || userData.ReferralCode.equals("????????")) {
                shareButton.setEnabled(false);
            } else {
                shareButton.setEnabled(true);
            }

            // When Referrals is null, the bonus layout and sharing label keep their earlier
            // visibility and the adapter keeps its old list.
            if (userData.Referrals != null) {
                if (userData.Referrals.ConsumerReferral != null) {
                    Referral consumerReferral = userData.Referrals.ConsumerReferral;

                    registrationBonusLayout.setVisibility(View.VISIBLE);

                    // UP rounds away from zero at the cent, so 1.231 prints as "1.24".
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    decimalFormat.setRoundingMode(RoundingMode.UP);

                    if (!consumerReferral.ReferralComplete) {
                        registrationBonusProgress.setVisibility(View.VISIBLE);
                        registrationBonusProgress.setText(getString(R.string.referral_registration_bonus_progress, consumerReferral.ReferralProgressPercentage));

                        // The remaining count is threshold minus received, passed as is; for
                        // example, 50 and 12 give 38.
                        registrationBonusContent.setText(
                            getString(R.string.referral_registration_bonus_content,
                                                    consumerReferral.ReferralMessageThreshold - consumerReferral.ConsumerMessagesReceived,
                                                    decimalFormat.format(consumerReferral.PromisedConsumerBonus)
                            )
                        );
                    } else {
                        registrationBonusProgress.setVisibility(View.GONE);
                        registrationBonusContent.setText(getString(R.string.referral_registration_bonus_complete, decimalFormat.format(consumerReferral.PromisedConsumerBonus)));
                    }
                } else {
                    registrationBonusLayout.setVisibility(View.GONE);
                }

                // Hidden when the owner list is null or empty, shown otherwise.
                sharingProgress.setVisibility(( userData.Referrals.OwnerReferrals == null || userData.Referrals.OwnerReferrals.size() == 0) ? View.GONE : View.VISIBLE );

                // setData turns a null list into an empty one.
                adapter.setData(userData.Referrals.OwnerReferrals);
            }
        }

        // The span and its click handler are rebuilt on every update.
        SpannableString ss = new SpannableString(getString(R.string.referral_content));

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(getActivity(), FaqActivity.class);
                // Opens the FAQ screen on the referral category, passed under the "Extra_Category"
                // key.
                intent.putExtra("Extra_Category", FaqCategory.REFERRAL);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The super call keeps the default link styling, then the color is replaced with
                // hyperlink_blue.
                ds.setColor(ContextCompat.getColor(getContext(), R.color.hyperlink_blue));
            }
        };

        // The span covers characters 123 to 125 of referral_content. The string must be at least
        // 126 characters long, or setSpan throws.
        ss.setSpan(clickableSpan, 123, 126, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        explanation.setText(ss);
        // Without LinkMovementMethod, taps on the ClickableSpan are not delivered.
        explanation.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void updateUserData() {
        // The presenter calls this once referral data arrives.
        update();
    }
}
