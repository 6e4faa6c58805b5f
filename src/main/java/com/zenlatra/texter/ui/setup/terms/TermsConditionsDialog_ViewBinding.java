/*
 * Connects TermsConditionsDialog to its content after the base dialog bindings run: for each of
 * the two checkboxes and the two link text views it finds the required view, casts it into the
 * dialog's field and attaches a listener. Both checkbox listeners call the same onCheckedChanged,
 * which re-reads both boxes, so the order of changes does not matter. The link views use
 * debouncing click listeners that call the matching URL method. References to the four views are
 * kept in fields.
 */
package com.zenlatra.texter.ui.setup.terms;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlatra.texter.R;
import com.zenlatra.texter.ui.base.BaseDialog_ViewBinding;

public class TermsConditionsDialog_ViewBinding extends BaseDialog_ViewBinding {

    private TermsConditionsDialog target;

    private View checkBoxPhoneNumberView;
    private View checkBoxTermsCondView;
    private View textViewUrlTermsConditionsView;
    private View textViewUrlPrivacyPolicyView;

    public TermsConditionsDialog_ViewBinding(TermsConditionsDialog target, View source) {
        super(target, source);

        this.target = target;

        // The text passed in describes the field and method that need this view, for use when the
        // view cannot be found.
        checkBoxPhoneNumberView = Utils.findRequiredView(source, R.id.checkbox_phone_number, "field 'checkBoxPhoneNumber' and method 'onCheckedChanged'");
        target.checkBoxPhoneNumber = Utils.castView(checkBoxPhoneNumberView, R.id.checkbox_phone_number, "field 'checkBoxPhoneNumber'", CheckBox.class);
        ((CompoundButton) checkBoxPhoneNumberView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isChecked is ignored because the handler reads both checkboxes itself.
                target.onCheckedChanged();
            }
        });

        checkBoxTermsCondView = Utils.findRequiredView(source, R.id.checkbox_terms_conditions, "field 'checkBoxTermsCond' and method 'onCheckedChanged'");
        target.checkBoxTermsCond = Utils.castView(checkBoxTermsCondView, R.id.checkbox_terms_conditions, "field 'checkBoxTermsCond'", CheckBox.class);
        ((CompoundButton) checkBoxTermsCondView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChanged();
            }
        });

        // Same pattern as the checkboxes, but a text view with a click handler instead of a
        // checked-change one.
        textViewUrlTermsConditionsView = Utils.findRequiredView(source, R.id.text_view_url_terms_conditions, "field 'textViewUrlTermsConditions' and method 'onClickUrlTermsConditions'");
        target.textViewUrlTermsConditions = Utils.castView(textViewUrlTermsConditionsView, R.id.text_view_url_terms_conditions, "field 'textViewUrlTermsConditions'", TextView.class);
        // Debouncing stops a quick double tap from opening the terms URL twice.
        textViewUrlTermsConditionsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickUrlTermsConditions();
            }
        });

        textViewUrlPrivacyPolicyView = Utils.findRequiredView(source, R.id.text_view_url_privacy_policy, "field 'textViewUrlPrivacyPolicy' and method 'onClickUrlPrivacyPolicy'");
        target.textViewUrlPrivacyPolicy = Utils.castView(textViewUrlPrivacyPolicyView, R.id.text_view_url_privacy_policy, "field 'textViewUrlPrivacyPolicy'", TextView.class);
        // Likewise for the privacy policy link.
        textViewUrlPrivacyPolicyView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickUrlPrivacyPolicy();
            }
        });
    }
}
