/*
 * Shows the intro and decides from the launching intent what Next does. With Extra_StartSetup
 * true, Next opens TermsActivity on top and leaves the intro on the back stack, so back returns to
 * it. Without the extra, Next simply closes the screen.
 */
package com.zenlatra.texter.ui.setup.intro;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlatra.texter.R;
import com.zenlatra.texter.ui.base.BaseContract;
import com.zenlatra.texter.ui.setup.base.SetupActivity;
import com.zenlatra.texter.ui.setup.terms.TermsActivity;

/**
 * Explains the app. Started by the splash screen for a new user, Next leads on to the terms step;
 * opened from Help (without "Extra_StartSetup"), Next only returns.
 */
public class IntroActivity extends SetupActivity<BaseContract.Presenter> {

    @OnClick(R.id.button_next)
    void onClickNext() {
        if (getIntent().getBooleanExtra("Extra_StartSetup", false)) {
            startActivity(new Intent(this, TermsActivity.class));
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_intro);

        ButterKnife.bind(this);
    }
}
