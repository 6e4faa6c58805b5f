/*
 * Shared enabling logic for the settings pages: enable asks for missing permissions, tells
 * AccountController to enable the user and redraws the page; isEnabled reads the stored test-node
 * preference.
 */
package com.zenlatra.texter.ui.main.base;

import android.app.Activity;

import com.zenlatra.texter.controller.AccountController;
import com.zenlatra.texter.util.PermissionsHelper;
import com.zenlatra.texter.util.PreferencesHelper;

/**
 * Enables the app as test node for the settings pages. The activity is the context of the update
 * and asks for the required permissions when they are missing.
 */
public abstract class SettingsPresenter<V extends SettingsContract.View> extends MainBasePresenter<V>
    implements SettingsContract.Presenter<V> {

	private final Activity activity;

	public SettingsPresenter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void enable() {
		// Without the required permissions the update below keeps the app disabled, so they are
		// asked for; the user enables again once they are granted.
		if (!PermissionsHelper.hasRequiredPermissions(activity)) {
			// 1 is the request code; the answer goes to the activity's onRequestPermissionsResult,
			// not to this presenter, and the update below still runs at once.
			PermissionsHelper.requestRequiredPermissions(activity, 1);
		}
		// checkUserVerification may still keep the app disabled for another reason.
		AccountController.getInstance().updateUserEnabled(activity, true, null);
		// The page redraws with the state the update left.
		view.updateUserData();
	}

	@Override
	public boolean isEnabled() {
		// Reads the stored preference, not the cached UserData.
		return PreferencesHelper.getUserSettingAppAsTestNode();
	}

}
