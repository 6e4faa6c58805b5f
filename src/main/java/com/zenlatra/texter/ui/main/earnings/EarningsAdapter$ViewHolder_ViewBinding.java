/*
 * Wires an EarningsAdapter.ViewHolder to its row layout through ButterKnife. The constructor finds
 * each required view in the source row, casts it and stores it in the holder's fields. It also
 * routes clicks on the extra button to onExtraClicked. unbind reverses this by clearing those
 * fields and the click listener, and it may run only once per binding.
 */
package com.zenlatra.texter.ui.main.earnings;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlatra.texter.R;

public class EarningsAdapter$ViewHolder_ViewBinding implements Unbinder {
	/**
	 * Holder being bound. unbind sets it to null, which is how a second unbind call is detected.
	 */
	private EarningsAdapter.ViewHolder target;

	/**
	 * Kept apart from the holder's field so that unbind can still remove the click listener after
	 * that field is nulled.
	 */
	private View viewButtonExtra;

	public EarningsAdapter$ViewHolder_ViewBinding(final EarningsAdapter.ViewHolder target, View source) {
		this.target = target;

		View view;
		// Each lookup fails at bind time if the row layout lacks the id or the view has another
		// type, so the layout and these fields must change together.
		target.textViewAmount = Utils.findRequiredViewAsType(source, R.id.text_view_amount, "field 'textViewAmount'", TextView.class);
		target.textViewStatus = Utils.findRequiredViewAsType(source, R.id.text_view_status, "field 'textViewStatus'", TextView.class);
		target.textViewDate = Utils.findRequiredViewAsType(source, R.id.text_view_date, "field 'textViewDate'", TextView.class);
		target.imageViewStatus = Utils.findRequiredViewAsType(source, R.id.image_view_status, "field 'imageViewStatus'", ImageView.class);
		target.textViewStatusDescription = Utils.findRequiredViewAsType(source, R.id.text_view_status_description, "field 'textViewStatusDescription'", TextView.class);
		target.buttonHolder = Utils.findRequiredViewAsType(source, R.id.expansion, "field 'buttonHolder'", LinearLayout.class);
		view = Utils.findRequiredView(source, R.id.button_extra, "field 'buttonExtra' and method 'onExtraClicked'");
		target.buttonExtra = Utils.castView(view, R.id.button_extra, "field 'buttonExtra'", TextView.class);
		viewButtonExtra = view;
		// ButterKnife's debouncing listener, so a quick double tap does not run onExtraClicked
		// twice in a row.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onExtraClicked();
			}
		});
		target.progressBarExtra = Utils.findRequiredViewAsType(source, R.id.progress_bar_extra, "field 'progressBarExtra'", ProgressBar.class);
		target.imageViewExpand = Utils.findRequiredViewAsType(source, R.id.image_view_expand, "field 'imageViewExpand'", ImageView.class);
		target.textViewExpandDescription = Utils.findRequiredViewAsType(source, R.id.text_view_expand_description, "field 'textViewExpandDescription'", TextView.class);
	}

	@Override
	public void unbind() {
		EarningsAdapter.ViewHolder target = this.target;
		// A second unbind throws instead of clearing nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.textViewAmount = null;
		target.textViewStatus = null;
		target.textViewDate = null;
		target.imageViewStatus = null;
		target.textViewStatusDescription = null;
		target.buttonHolder = null;
		target.buttonExtra = null;
		target.progressBarExtra = null;
		target.imageViewExpand = null;
		target.textViewExpandDescription = null;

		viewButtonExtra.setOnClickListener(null);
		viewButtonExtra = null;
	}
}
