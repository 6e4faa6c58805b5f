/*
 * Connects EarningsFragment's status text and earnings list to the inflated layout through
 * ButterKnife lookups, which fail on a missing or wrongly typed view. unbind clears both fields
 * and may run only once.
 */
package com.zenlatra.texter.ui.main.earnings;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlatra.texter.R;

public class EarningsFragment_ViewBinding implements Unbinder {
	private EarningsFragment target;

	public EarningsFragment_ViewBinding(EarningsFragment target, View source) {
		this.target = target;

		target.textViewStatus = Utils.findRequiredViewAsType(source, R.id.text_view_status, "field 'textViewStatus'", TextView.class);
		target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_earnings, "field 'recyclerView'", RecyclerView.class);
	}

	@Override
	public void unbind() {
		EarningsFragment target = this.target;
		// A second call throws instead of passing silently.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.textViewStatus = null;
		target.recyclerView = null;
	}
}
