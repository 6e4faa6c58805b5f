/*
 * Fragment base that holds a presenter and forwards task updates to it.
 */
package com.zenlatra.texter.ui.base;

import androidx.fragment.app.Fragment;

import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;

public class BaseFragment<P extends BaseContract.Presenter>
    extends Fragment implements BaseContract.View {

	protected P presenter;

	public void updateActivity(TaskType taskType, TaskStatus taskStatus, Object result) {
		// Unlike BaseActivity, there is no null check here, so presenter must be assigned before
		// any update arrives.
		presenter.processUpdate(taskType, taskStatus, result);
	}


}
