/*
 * Contract between screens and presenters: a presenter is attached to and detached from a view and
 * receives task updates, while a view supplies its Context.
 */
package com.zenlatra.texter.ui.base;

import android.content.Context;

import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;

public interface BaseContract {

    interface Presenter<V> {

        void attachView(V view);
        void detachView();

        boolean processUpdate(TaskType taskType, TaskStatus taskStatus, Object result);

    }

    interface View {

        Context getContext();

    }

}
