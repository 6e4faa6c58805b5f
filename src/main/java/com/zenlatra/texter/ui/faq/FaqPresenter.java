/*
 * Presenter for the FAQ screen that ignores every task update: processUpdate returns false for any
 * task type, status or result.
 */
package com.zenlatra.texter.ui.faq;

import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.ui.base.BasePresenter;

public class FaqPresenter extends BasePresenter<Object> implements FaqContract.Presenter {
    @Override
    public boolean processUpdate(TaskType taskType, TaskStatus status, Object result) {
        // We do not perform any actions
        return false;
    }
}
