/*
 * Connects TermsActivity to its layout: after the base setup bindings run, it stores the required
 * content text view in the activity's field and gives the next button a debouncing click listener
 * that calls onClickNext.
 */
package com.zenlatra.texter.ui.setup.terms;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlatra.texter.R;
import com.zenlatra.texter.ui.setup.base.SetupActivity_ViewBinding;

public class TermsActivity_ViewBinding extends SetupActivity_ViewBinding {

    private TermsActivity target;

    private View buttonNextView;

    public TermsActivity_ViewBinding(TermsActivity target, View source) {
        super(target, source);

        this.target = target;

        target.textViewImportantContent = Utils.findRequiredViewAsType(source, R.id.text_view_important_content, "field 'textViewImportantContent'", TextView.class);

        buttonNextView = Utils.findRequiredView(source, R.id.button_next, "method 'onClickNext'");
        // Debouncing drops a second tap that comes in quick succession, so one press opens one
        // terms dialog.
        buttonNextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickNext();
            }
        });
    }
}
