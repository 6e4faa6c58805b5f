/*
 * Hosts the drawer screen and swaps one page fragment at a time into the content area, remembering
 * it as currentFragment. On every resume it makes sure the user data is loaded, reading it when
 * empty, and then starts the server fetches in loadServerDetails. AccountController reports task
 * results through updateActivity, which starts those fetches once a read succeeds and forwards
 * each update to the page while its views exist. The availability, configuration, notifications
 * and help entries open separate activities instead of pages.
 */
package com.zenlatra.texter.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlatra.texter.R;
import com.zenlatra.texter.controller.AccountController;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.ui.availability.AvailabilityActivity;
import com.zenlatra.texter.ui.base.BaseActivity;
import com.zenlatra.texter.ui.base.BaseContract;
import com.zenlatra.texter.ui.configuration.ConfigurationActivity;
import com.zenlatra.texter.ui.help.HelpActivity;
import com.zenlatra.texter.ui.main.base.MainBaseFragment;
import com.zenlatra.texter.ui.main.earnings.EarningsFragment;
import com.zenlatra.texter.ui.main.inbox.InboxFragment;
import com.zenlatra.texter.ui.main.news.NewsFragment;
import com.zenlatra.texter.ui.main.referral.ReferralFragment;
import com.zenlatra.texter.ui.main.start.StartFragment;
import com.zenlatra.texter.ui.notifications.NotificationsActivity;
import com.zenlatra.texter.util.HibernationHelper;
import com.zenlatra.texter.util.PowerSaverHelper;

/**
 * Main screen: a drawer whose entries show the pages of the app or open the other screens. It has
 * no presenter of its own; every task update goes to the page on screen.
 */
public class MainActivity extends BaseActivity<BaseContract.Presenter> implements BaseContract.View {

	@BindView(R.id.drawer_layout)
	DrawerLayout drawerLayout;
	@BindView(R.id.text_view_title)
	TextView textViewTitle;

	/**
	 * Set in onCreate, before any click can arrive; both click handlers rely on it.
	 */
	private DrawerToggle drawerToggle;
	/**
	 * Only page entries set this; if the first entry shown opened a separate activity, it stays
	 * null.
	 */
	private MainBaseFragment currentFragment;

	@OnClick(R.id.button_menu)
	void onClickMenu() {
		drawerToggle.open();
	}

	@OnClick({R.id.text_view_drawer_account,
			R.id.text_view_drawer_earnings,
			R.id.text_view_drawer_news,
			R.id.text_view_drawer_inbox,
			R.id.text_view_drawer_referral,
			R.id.text_view_drawer_availability,
			R.id.text_view_drawer_configuration,
			R.id.text_view_drawer_notifications,
			R.id.text_view_drawer_help})
	void onClickDrawerEntry(View view) {
		// The drawer closes first, also for entries that then start another activity.
		drawerToggle.close();
		showEntry(view.getId());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ButterKnife.bind(this);

		drawerToggle = new DrawerToggle(this, drawerLayout, R.id.layout_content, R.id.layout_navigation) { };
		// As a drawer listener it follows the drawer's slides and state changes.
		drawerLayout.addDrawerListener(drawerToggle);
		drawerToggle.syncState();

		// A notification names the drawer entry to open; without one the account page is shown.
		showEntry(getIntent().getIntExtra("Extra_FragmentToLoad", R.id.text_view_drawer_account));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The pages wait for the user data; once it is there the server details are fetched.
		AccountController accountController = AccountController.getInstance();
		if (accountController.isUserDataEmpty()) {
			// The pages are not updated here; when the read reports READING_USERDATA with true,
			// updateActivity calls loadServerDetails.
			accountController.readUserData(this);
		} else {
			// onResume runs on every return to this screen, so the server details are fetched
			// again each time.
			loadServerDetails();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super passes the results of requests made by a page (such as the payout) on to it.
		super.onActivityResult(requestCode, resultCode, data);

		// The user came back from the settings HibernationHelper opened.
		if (requestCode == 4269) {
			// The flag is recorded whatever resultCode is, so a user who backs out of the settings
			// is not asked again.
			AccountController.getInstance().updateBackgroundPermissionsAsked(this);
		}
	}

	@Override
	public void updateActivity(TaskType taskType, TaskStatus taskStatus, Object result) {
		// The result is true when stored user data was found.
		if (taskType == TaskType.READING_USERDATA && Boolean.TRUE.equals(result)) {
			// A read that found nothing, false or null, skips the fetches, which need user data.
			loadServerDetails();
		}

		// A page gets updates only while it has its views; before that it reads the data itself.
		if (currentFragment == null || currentFragment.getView() == null) {
			return;
		}
		if (taskType == TaskType.READING_USERDATA || taskType == TaskType.API_GET_CANDIDATE) {
			// Both the read and a candidate fetch change the user data, so the page redraws from
			// it before it sees the raw update.
			currentFragment.updateUserData();
		}
		// Every task type reaches the page, including the read this activity has already acted on.
		currentFragment.updateActivity(taskType, taskStatus, result);
	}

	/**
	 * Fetches the earnings, message count and compensation of the user; needs loaded user data.
	 */
	private void loadServerDetails() {
		AccountController accountController = AccountController.getInstance();
		accountController.getUserDetailsFromAPI(this);
		accountController.getCompensationFromAPI(this);

		// Asked once: the flag is set when the user returns from the settings (request 4269).
		if (!accountController.getUserData(this).AskedHibernationPrevention) {
			HibernationHelper.getRestrictions(this);
		}

		// Asked once; until then an app update notifies the user to come here.
		if (!accountController.getUserData(this).AskedBatteryOptimizations
				&& PowerSaverHelper.getIfAppIsWhiteListedFromBatteryOptimizations(this, getPackageName())
				== PowerSaverHelper.WhiteListedInBatteryOptimizations.NOT_WHITE_LISTED) {
			// The flag is set right after the dialog starts, not when the user answers, so a
			// dismissed dialog is not shown again.
			startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + getPackageName())));
			accountController.setFlagBatteryOptimizationsAsked(this);
		}
	}

	/**
	 * Shows the page of a drawer entry, or opens the screen it stands for. An unknown id shows the
	 * account page.
	 */
	private void showEntry(int entryId) {
		MainBaseFragment fragment;
		switch (entryId) {
			// These four entries return early, so the current page and the title stay as they
			// were.
			case R.id.text_view_drawer_availability:
				startActivity(new Intent(this, AvailabilityActivity.class));
				return;
			case R.id.text_view_drawer_configuration:
				startActivity(new Intent(this, ConfigurationActivity.class));
				return;
			case R.id.text_view_drawer_notifications:
				startActivity(new Intent(this, NotificationsActivity.class));
				return;
			case R.id.text_view_drawer_help:
				startActivity(new Intent(this, HelpActivity.class));
				return;
			case R.id.text_view_drawer_earnings:
				fragment = EarningsFragment.newInstance();
				break;
			case R.id.text_view_drawer_news:
				fragment = NewsFragment.newInstance();
				break;
			case R.id.text_view_drawer_inbox:
				fragment = InboxFragment.newInstance();
				break;
			case R.id.text_view_drawer_referral:
				fragment = ReferralFragment.newInstance();
				break;
			case R.id.text_view_drawer_account:
			default:
				// Reset so that the title below is read from the account entry, even for an
				// unknown id.
				entryId = R.id.text_view_drawer_account;
				fragment = StartFragment.newInstance();
				break;
		}

		currentFragment = fragment;
		// The title copies the text of the drawer entry, which must be a TextView in this layout,
		// or the cast fails.
		textViewTitle.setText(((TextView) findViewById(entryId)).getText());
		// commit runs later, so the new page has no view yet, and updateActivity skips it until it
		// has one.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, fragment)
				.commit();
	}

}
