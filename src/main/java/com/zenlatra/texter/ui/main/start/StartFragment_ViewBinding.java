/*
 * Connects StartFragment's annotated fields and click handlers to views in a given layout and
 * undoes it on unbind. The constructor looks up each required view by id, failing at once if one
 * is missing or of the wrong type, and attaches debounced click listeners that call onClickPayout
 * and onClickEnable. The two clicked views are kept in fields so unbind can remove their listeners
 * after clearing the fragment's view fields.
 */
package com.zenlatra.texter.ui.main.start;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlatra.texter.R;
import com.zenlatra.texter.ui.main.CircularProgressBar;

public class StartFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    private StartFragment target;

    /**
     * Held only so unbind can detach the click listeners set on these views.
     */
    private View view7f0a0069;
    private View view7f0a0221;

    public StartFragment_ViewBinding(final StartFragment target, View source) {
        this.target = target;

        target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.text_view_title, "field 'textViewTitle'", TextView.class);
        target.textViewStatus = Utils.findRequiredViewAsType(source, R.id.text_view_status, "field 'textViewStatus'", TextView.class);
        target.circularProgressBar = Utils.findRequiredViewAsType(source, R.id.circular_progress_bar, "field 'circularProgressBar'", CircularProgressBar.class);
        target.textViewAmount = Utils.findRequiredViewAsType(source, R.id.text_view_amount, "field 'textViewAmount'", TextView.class);
        target.textViewBonus = Utils.findRequiredViewAsType(source, R.id.text_view_bonus, "field 'textViewBonus'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.button_payout, "field 'buttonCashOut' and method 'onClickPayout'");
        target.buttonCashOut = Utils.castView(view, R.id.button_payout, "field 'buttonCashOut'", Button.class);
        view7f0a0069 = view;
        // The debouncing listener drops a rapid repeat click, so a double tap starts the payout
        // screen once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickPayout();
            }
        });
        view = Utils.findRequiredView(source, R.id.text_view_message_count, "field 'textViewMessageCount' and method 'onClickEnable'");
        target.textViewMessageCount = Utils.castView(view, R.id.text_view_message_count, "field 'textViewMessageCount'", TextView.class);
        view7f0a0221 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickEnable();
            }
        });
        target.textViewPayoutStatus = Utils.findRequiredViewAsType(source, R.id.text_view_payout_status, "field 'textViewPayoutStatus'", TextView.class);
    }

    @Override
    public void unbind() {
        StartFragment target = this.target;
        // A second call throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textViewTitle = null;
        target.textViewStatus = null;
        target.circularProgressBar = null;
        target.textViewAmount = null;
        target.textViewBonus = null;
        target.buttonCashOut = null;
        target.textViewMessageCount = null;
        target.textViewPayoutStatus = null;

        // Removing the listeners leaves the views with no reference back to the fragment.
        view7f0a0069.setOnClickListener(null);
        view7f0a0069 = null;
        view7f0a0221.setOnClickListener(null);
        view7f0a0221 = null;
    }
}
