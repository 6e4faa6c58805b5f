/*
 * Help screen that turns taps on its buttons and FAQ entries into outgoing intents: an email
 * chooser, a FAQ screen for one category, the intro flow, or one of two external chat links. Click
 * handlers are wired through ButterKnife after the layout is set. A presenter is created and
 * attached in onCreate and detached in onDestroy.
 */
package com.zenlatra.texter.ui.help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlatra.texter.R;
import com.zenlatra.texter.model.types.FaqCategory;
import com.zenlatra.texter.ui.base.BaseActivity;
import com.zenlatra.texter.ui.base.BaseContract;
import com.zenlatra.texter.ui.faq.FaqActivity;
import com.zenlatra.texter.ui.setup.intro.IntroActivity;

public class HelpActivity extends BaseActivity<HelpContract.Presenter>
		implements BaseContract.View {
	@SuppressWarnings("unused")
	@OnClick(R.id.button_mail) void onClickEmail() {
		// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email, and
		// FLAG_ACTIVITY_NEW_TASK launches the chosen app in its own task.
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.fromParts("mailto", "support@helpdesk.example", null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, getText(R.string.help_email_chooser)));
	}

	@SuppressWarnings("unused")
	@OnClick({R.id.text_view_faq_general, R.id.text_view_faq_messages, R.id.text_view_faq_registration,
			R.id.text_view_faq_configuration, R.id.text_view_faq_referral, R.id.text_view_faq_payments,
			R.id.text_view_faq_device_issues})
	void onClickFAQ(View view) {
		// The switch maps each bound FAQ view id to its category. A view id not listed leaves
		// category null, and that null is still put into the extra.
		FaqCategory category = null;
		switch (view.getId()) {
			case R.id.text_view_faq_general:
				category = FaqCategory.GENERAL;
				break;
			case R.id.text_view_faq_messages:
				category = FaqCategory.MESSAGES;
				break;
			case R.id.text_view_faq_registration:
				category = FaqCategory.REGISTRATION;
				break;
			case R.id.text_view_faq_configuration:
				category = FaqCategory.CONFIGURATION;
				break;
			case R.id.text_view_faq_referral:
				category = FaqCategory.REFERRAL;
				break;
			case R.id.text_view_faq_payments:
				category = FaqCategory.PAYMENTS;
				break;
			case R.id.text_view_faq_device_issues:
				category = FaqCategory.DEVICE_ISSUES;
				break;
		}
		Intent intent = new Intent(this, FaqActivity.class);
		// The extra key is a plain string literal, so any screen reading the category must use
		// exactly the same spelling.
		intent.putExtra("Extra_Category", category);
		startActivity(intent);
	}

	@SuppressWarnings("unused")
	@OnClick(R.id.text_view_intro) void onClickIntro() {
		startActivity(new Intent(this, IntroActivity.class));
	}

	@SuppressWarnings("unused")
	@OnClick(R.id.button_facebook) void onClickFacebookSupport() {
		String url = "https://www.messenger.com/t/examplesupport";
		// ACTION_VIEW on an https link lets the chooser offer any app that handles the link,
		// including a browser.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(Intent.createChooser(intent, "Open facebook messenger link with..."));
	}

	@SuppressWarnings("unused")
	@OnClick(R.id.button_whatsapp) void onClickWhatsappSupport() {
		String url = "https://wa.me/15550100000?text=Hi!%20I%20have%20a%20question%20about%20the%20app";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(Intent.createChooser(intent, "Open whatsapp link with..."));
	}

	/* LIFE CYCLE */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before ButterKnife.bind, because binding looks up the click
		// targets among the inflated views.
		setContentView(R.layout.activity_help);
		ButterKnife.bind(this);
		// The presenter is built here rather than passed in. Detaching it in onDestroy drops its
		// reference to this activity once the activity is destroyed.
		presenter = new HelpPresenter();
		presenter.attachView(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		presenter.detachView();
	}

}
