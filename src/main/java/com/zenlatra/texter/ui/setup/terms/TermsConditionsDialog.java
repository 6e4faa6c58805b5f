/*
 * Asks the user to confirm two checkboxes before accepting the terms: OK stays disabled until both
 * are checked, and pressing it calls the listener set through setListener. The two link text views
 * are underlined and open their URLs when tapped. The checkbox handler runs once in the
 * constructor so the button starts in the right state, and again on every checkbox change.
 */
package com.zenlatra.texter.ui.setup.terms;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.zenlatra.texter.R;
import com.zenlatra.texter.ui.base.BaseDialog;
import com.zenlatra.texter.util.IntentUtil;

class TermsConditionsDialog extends BaseDialog implements DialogInterface.OnClickListener {

    @BindView(R.id.checkbox_phone_number)
    CheckBox checkBoxPhoneNumber;

    @BindView(R.id.checkbox_terms_conditions)
    CheckBox checkBoxTermsCond;

    @BindView(R.id.text_view_url_privacy_policy)
    TextView textViewUrlPrivacyPolicy;

    @BindView(R.id.text_view_url_terms_conditions)
    TextView textViewUrlTermsConditions;

    private TermsConditionsListener listener;

    TermsConditionsDialog(Context context) {
        super(context);

        inflateContent(R.layout.dialog_terms_conditions);

        // Binding follows inflateContent because it looks up the checkboxes and links inside that
        // content.
        ButterKnife.bind(this);

        setTitle(R.string.terms_dialog_terms_conditions);
        setMessage(R.string.terms_dialog_message);
        setButtonPositive(android.R.string.ok, this);
        // Cancel has no listener, so the caller's listener is never told about it.
        setButtonNegative(android.R.string.cancel, null);

        // Load initial state
        onCheckedChanged();

        // Setup links
        textViewUrlTermsConditions.setPaintFlags(textViewUrlTermsConditions.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // OR-ing in the underline flag keeps any paint flags that are already set.
        textViewUrlPrivacyPolicy.setPaintFlags(textViewUrlPrivacyPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @OnCheckedChanged({R.id.checkbox_phone_number, R.id.checkbox_terms_conditions})
    public void onCheckedChanged() {
        // For example, phone checked and terms unchecked gives false, so OK stays disabled.
        boolean enabled = checkBoxPhoneNumber.isChecked() && checkBoxTermsCond.isChecked();

        buttonPositive.setEnabled(enabled);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Registered only for the positive button, so which is not checked.
        listener.onAccepted();
    }

    @OnClick(R.id.text_view_url_privacy_policy)
    public void onClickUrlPrivacyPolicy() {
        IntentUtil.openUrl(getContext(), R.string.terms_dialog_privacy_policy_url);
    }

    @OnClick(R.id.text_view_url_terms_conditions)
    public void onClickUrlTermsConditions() {
        IntentUtil.openUrl(getContext(), R.string.terms_dialog_terms_conditions_url);
    }

    void setListener(TermsConditionsListener listener) {
        this.listener = listener;
    }

    public interface TermsConditionsListener {
        void onAccepted();
    }
}
