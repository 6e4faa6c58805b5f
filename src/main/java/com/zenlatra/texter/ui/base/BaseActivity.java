/*
 * Base for screens that pair with a presenter: it locks the orientation to portrait and registers
 * itself as the current activity on SMSController and AccountController in onCreate and onResume.
 * It clears that registration in onDestroy. Updates arriving through updateActivity are handed to
 * the presenter, and the up button, when the layout has one, triggers parent navigation.
 */
package com.zenlatra.texter.ui.base;

import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.OnClick;
import butterknife.Optional;

import com.zenlatra.texter.R;
import com.zenlatra.texter.controller.AccountController;
import com.zenlatra.texter.controller.SMSController;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;

public abstract class BaseActivity<P extends BaseContract.Presenter>
    extends AppCompatActivity implements BaseContract.View {

	/**
	 * Set by subclasses and may stay null, in which case updateActivity drops every update.
	 */
	protected P presenter;

	protected void navigateActivityUp() {
		Intent upIntent = getParentActivityIntent();
		if (upIntent == null) {
			throw new IllegalStateException("Cannot navigate up, no parent is specified");
		} else if (shouldUpRecreateTask(upIntent)) {
			TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
		} else {
			// Clear-top finishes every activity above an existing parent instance rather than
			// stacking a new copy.
			upIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			navigateUpTo(upIntent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SMSController.getInstance().currentActivity = this;
		AccountController.getInstance().currentActivity	= this;
	}

	@Optional
	@OnClick(R.id.button_up)
	void onClickUp() {
		navigateActivityUp();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only SMSController's reference is compared. If a newer activity has already registered
		// in its onResume, both references are left to it.
		if (equals(SMSController.getInstance().currentActivity)) {
			SMSController.getInstance().currentActivity = null;
			AccountController.getInstance().currentActivity = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering again on resume keeps both references on the foreground activity after
		// another activity was shown.
		SMSController.getInstance().currentActivity = this;
		AccountController.getInstance().currentActivity = this;
	}

	public void updateActivity(TaskType taskType, TaskStatus taskStatus, Object result) {
		if (presenter != null) {
			presenter.processUpdate(taskType, taskStatus, result);
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

}
