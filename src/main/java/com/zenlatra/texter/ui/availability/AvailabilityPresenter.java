/*
 * Converts the account's stored OpeningHours, a list of per-day TimePeriods, into a single
 * PeriodOpeningHours and back. The view asks it for data, refresh, and to save. Data read in the
 * background arrives through processUpdate as a READING_USERDATA task.
 */
package com.zenlatra.texter.ui.availability;

import com.zenlatra.texter.controller.AccountController;
import com.zenlatra.texter.model.datatypes.OpeningHours;
import com.zenlatra.texter.model.datatypes.PeriodOpeningHours;
import com.zenlatra.texter.model.datatypes.TimePeriod;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.ui.base.BasePresenter;

public class AvailabilityPresenter extends BasePresenter<AvailabilityContract.View> implements AvailabilityContract.Presenter {

    @Override
    public PeriodOpeningHours getPeriodOpeningHours() {
        OpeningHours openingHours = AccountController.getInstance().getUserData(view.getContext()).OpeningHours;
        if ((openingHours == null) || (openingHours.timePeriodList == null)) {
            // Without stored periods, the PeriodOpeningHours(true) default is shown.
            return new PeriodOpeningHours(true);
        }

        PeriodOpeningHours periodOpeningHours = new PeriodOpeningHours();

        // All periods are merged into one: a later period's set fields overwrite earlier ones, and
        // -1 means unset. A day is selected only when its begin hour or minute is set. For
        // example, Monday 9:00–17:00 and Tuesday 10:00–18:00 give 10:00–18:00 with both days on.
        for (TimePeriod timePeriod : openingHours.timePeriodList) {
            if (timePeriod.BeginHour != -1) {
                periodOpeningHours.BeginHour = timePeriod.BeginHour;
                periodOpeningHours.toggleDayOfTheWeek(timePeriod.DayOfTheWeek, true);
            }
            if (timePeriod.BeginMinute != -1) {
                periodOpeningHours.BeginMinute = timePeriod.BeginMinute;
                periodOpeningHours.toggleDayOfTheWeek(timePeriod.DayOfTheWeek, true);
            }
            if (timePeriod.EndHour != -1) {
                periodOpeningHours.EndHour = timePeriod.EndHour;
            }
            if (timePeriod.EndMinute != -1) {
                periodOpeningHours.EndMinute = timePeriod.EndMinute;
            }
        }

        // Called once every field is final, so the duration reflects the merged times.
        periodOpeningHours.calculateDuration();

        return periodOpeningHours;
    }

    @Override
    public boolean processUpdate(TaskType taskType, TaskStatus taskStatus,
                                 Object payload) {
        // For this task type the payload must be a Boolean. The update counts as handled whenever
        // a view is attached, even when the read failed and the screen is left unchanged.
        if (taskType == TaskType.READING_USERDATA) {
            if (isViewAttached()) {
                if ((Boolean) payload) {
                    view.update();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void refresh() {
        // Cached data updates the view at once; otherwise the read completes later through
        // processUpdate.
        if (!AccountController.getInstance().isUserDataEmpty()) {
            view.update();
        } else {
            AccountController.getInstance().readUserData(view.getContext());
        }
    }

    @Override
    public boolean saveAvailability(PeriodOpeningHours periodOpeningHours) {
        // Stops at the first selected day and stores the whole period list once. With no day
        // selected, nothing is written and false is returned.
        for (int i = 1; i <= 7; i++) {
            if (periodOpeningHours.isDaySelected(i)) {
                OpeningHours openingHours = new OpeningHours(false);
                openingHours.timePeriodList = periodOpeningHours.getListOfTimePeriods();
                AccountController.getInstance().setOpeningHoursUser(view.getContext(), openingHours);
                return true;
            }
        }

        return false;
    }
}
