/*
 * Presenter for the help screen that handles no task updates: processUpdate returns false for
 * every type, status and result.
 */
package com.zenlatra.texter.ui.help;

import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.ui.base.BasePresenter;

public class HelpPresenter extends BasePresenter<Object> implements HelpContract.Presenter {
	@Override
	public boolean processUpdate(TaskType type, TaskStatus status, Object result) {
		return false;
	}
}
