/*
 * Drives the terms step of setup: it shows the terms content, forwards each user action and system
 * callback to a TermsPresenter, and the presenter calls back into the show and start methods
 * below. Accepting the terms dialog starts a permission check, which either opens
 * PhoneNumberActivity or goes through rationale and app settings dialogs until the permissions are
 * resolved. The presenter is created and attached in onCreate and detached in onDestroy, so
 * callbacks are only handled between those two.
 */
package com.zenlatra.texter.ui.setup.terms;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlatra.texter.R;
import com.zenlatra.texter.ui.base.SimpleDialog;
import com.zenlatra.texter.ui.setup.base.SetupActivity;
import com.zenlatra.texter.ui.setup.phonenumber.PhoneNumberActivity;

public class TermsActivity extends SetupActivity<TermsContract.Presenter> implements TermsContract.View {

    @BindView(R.id.text_view_important_content)
    TextView textViewImportantContent;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the app settings screen
        if (requestCode == 1) {
            // Code 1 is the one used when opening app settings below; that screen returns no grant
            // data, so the presenter re-checks required permissions whatever resultCode is.
            presenter.onPermissionsSettingsResult();

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @OnClick(R.id.button_next)
    void onClickNext() {
        presenter.onClickNext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind so that the bound views exist.
        setContentView(R.layout.activity_setup_terms);

        ButterKnife.bind(this);

        presenter = new TermsPresenter(this);
        presenter.attachView(this);

        // Lets links inside the text respond to taps.
        textViewImportantContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for both request code 1 (required) and code 2 (optional) arrive here, and the
        // presenter tells them apart.
        presenter.onPermissionsRequestResult(requestCode, permissions, grantResults);
    }

    @Override
    public void showPermissionsRationale() {
        new SimpleDialog.Builder(this)
                .setTitle(R.string.permissions_rationale_title)
                .setMessage(R.string.permissions_rationale_message)
                .setButtonPositive(R.string.permissions_rationale_continue, (dialog, which) -> presenter.onPermissionsRationaleResult())
                .show();
    }

    @Override
    public void showPermissionsSettings() {
        new SimpleDialog.Builder(this)
                .setTitle(R.string.permissions_rationale_title)
                .setMessage(R.string.permissions_rationale_message)
                .setButtonPositive(R.string.permissions_rationale_settings, (dialog, which) -> {
                    Intent intentSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intentSettings.setData(Uri.fromParts("package", "com.zenlatra.texter", null));

                    // Request code 1 routes the return from settings to onActivityResult above.
                    startActivityForResult(intentSettings, 1);
                })
                .show();
    }

    @Override
    public void showTermsConditionsDialog() {
        TermsConditionsDialog dialog = new TermsConditionsDialog(this);

        // Only acceptance reaches the presenter; cancelling the dialog leaves the presenter
        // untouched.
        dialog.setListener(() -> presenter.onTermsAccepted());
        dialog.show();
    }

    @Override
    public void startNextActivity() {
        startActivity(new Intent(this, PhoneNumberActivity.class));
    }
}
