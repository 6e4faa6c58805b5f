/*
 * Shows the result of a three-step configuration check: a result text, a list of configuration
 * rows with status icons, and a button that asks the presenter to run the check. The presenter
 * calls back into one of the show methods with a fresh list each time. Each show method submits
 * that list to the adapter and sets the result text and the button state. onStart shows the stored
 * state, and onStop cancels any check that is still running.
 */
package com.zenlatra.texter.ui.configuration;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlatra.texter.R;
import com.zenlatra.texter.model.datatypes.Configuration;
import com.zenlatra.texter.model.types.FaqCategory;
import com.zenlatra.texter.ui.base.BaseActivity;
import com.zenlatra.texter.ui.faq.FaqActivity;

import java.util.List;

public class ConfigurationActivity extends BaseActivity<ConfigurationContract.Presenter> implements ConfigurationContract.View {

    @BindView(R.id.text_view_result)
    TextView textViewResult;

    @BindView(R.id.recycler_view_configuration)
    RecyclerView recyclerView;

    @BindView(R.id.button_check)
    Button buttonCheck;

    private ConfigurationAdapter adapter;

    /**
     * The button is disabled while a check runs (showPending, and showResult while an item is
     * still pending) and re-enabled by every other display method, so a second check cannot
     * start here mid-run.
     */
    @OnClick(R.id.button_check)
    void onClickConfiguration() {
        // Starts the check. The presenter reports progress back through showPending, showResult
        // and the two error methods below.
        presenter.startCheck();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);
        ButterKnife.bind(this);
        // The presenter must be attached before onStart runs, because getConfigurations and every
        // presenter callback read view.getContext().
        presenter = new ConfigurationPresenter();
        presenter.attachView(this);
        adapter = new ConfigurationAdapter();
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        // Clears the animator set above, so list updates redraw rows without change animations.
        recyclerView.setItemAnimator(null);
    }

//
// Lifecycle
//

    @Override
    protected void onStart() {
        super.onStart();
        // Passing false selects the verified text rather than the succeeded one. If user data has
        // not been read yet, every row comes back PENDING, the button stays disabled and the text
        // is left unchanged until the presenter reports that the read has finished.
        showResult(presenter.getConfigurations(), false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the presenter's push-verification flag and drops its pending timeout, so no
        // delayed result is posted to a stopped screen.
        presenter.cancelCheck();
    }

//
// ConfigurationContract.View methods
//

    @Override
    public void showPending(List<Configuration> configurations) {
        textViewResult.setText(R.string.configuration_result_checking);
        adapter.submitList(configurations);
        buttonCheck.setEnabled(false);
    }

    @Override
    public void showResult(List<Configuration> configurations, boolean checked) {
        adapter.submitList(configurations);

        // Scans every row. Any PENDING row keeps the button disabled, and any FAILED row switches
        // the text to the FAQ link. Example: VERIFIED, PENDING, PENDING gives isPending true and
        // isFailed false, so the button is disabled and the text is not changed.
        boolean isPending = false;
        boolean isFailed = false;
        for (Configuration configuration : configurations) {
            if (configuration.getStatus() == Configuration.Status.PENDING) {
                isPending = true;
            }
            if (configuration.getStatus() == Configuration.Status.FAILED) {
                isFailed = true;
            }
        }
        buttonCheck.setEnabled(!isPending);

        if (isFailed) {
            String failed = getString(R.string.configuration_result_failed);
            SpannableString hyperlinked = new SpannableString(failed);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(getContext(), FaqActivity.class);
                    // Passes the category under the key Extra_Category, so the code that reads the
                    // extra must use the same key.
                    intent.putExtra("Extra_Category", FaqCategory.CONFIGURATION);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ContextCompat.getColor(getContext(), R.color.hyperlink_blue));
                }
            };
            // Makes characters 61 to 63 of the failed string clickable. The string must be at
            // least 64 characters long or setSpan throws, and every translation must keep the link
            // text at those offsets.
            hyperlinked.setSpan(clickableSpan, 61, 64, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewResult.setText(hyperlinked);
            // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
            textViewResult.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (!isPending && !isFailed) {
            // Reached only when no row is pending or failed. A list whose rows are only pending
            // keeps the previous text, such as the checking message.
            textViewResult.setText(checked ? R.string.configuration_result_succeeded : R.string.configuration_result_verified);
        }
    }

    @Override
    public void showErrorNoConnection(List<Configuration> configurations) {
        textViewResult.setText(R.string.error_no_internet_connection);
        adapter.submitList(configurations);
        buttonCheck.setEnabled(true);
    }

    @Override
    public void showErrorServerUnreachable(List<Configuration> configurations) {
        // Used when the presenter receives a negative answer to the push request. Like the
        // no-connection case, it re-enables the button so the user can retry.
        textViewResult.setText(R.string.configuration_result_not_testable);
        adapter.submitList(configurations);
        buttonCheck.setEnabled(true);
    }

}
