/*
 * Screen for editing availability, made of a start time, an end time and seven day switches.
 * onResume asks the presenter to refresh, and the presenter calls update once user data is
 * available; update copies a PeriodOpeningHours into the views. onStop reads the views back into a
 * new PeriodOpeningHours and passes it to saveAvailability. When no day is switched on, nothing is
 * stored and a toast is shown.
 */
package com.zenlatra.texter.ui.availability;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.zenlatra.texter.R;
import com.zenlatra.texter.model.datatypes.PeriodOpeningHours;
import com.zenlatra.texter.ui.base.BaseActivity;

import java.util.List;

public class AvailabilityActivity extends BaseActivity<AvailabilityContract.Presenter> implements AvailabilityContract.View {

    @BindView(R.id.time_text_view_start)
    TimeTextView timeTextViewStart;

    @BindView(R.id.time_text_view_end)
    TimeTextView timeTextViewEnd;

    /**
     * The list order, Sunday first through Saturday, is what indexToDayOfWeek relies on.
     */
    @BindViews({R.id.switch_sunday,
            R.id.switch_monday,
            R.id.switch_tuesday,
            R.id.switch_wednesday,
            R.id.switch_thursday,
            R.id.switch_friday,
            R.id.switch_saturday})
    List<SwitchCompat> switchDays;

    /**
     * Converts a zero-based switch index to the presenter's 1 to 7 day numbers: Sunday (0) becomes
     * 1 and Saturday (6) becomes 7.
     */
    private static int indexToDayOfWeek(int i) {
        return i + 1;
    }

    private void save() {
        PeriodOpeningHours periodOpeningHours = new PeriodOpeningHours();

        periodOpeningHours.BeginHour = timeTextViewStart.getHours();
        periodOpeningHours.BeginMinute = timeTextViewStart.getMinutes();

        periodOpeningHours.EndHour = timeTextViewEnd.getHours();
        periodOpeningHours.EndMinute = timeTextViewEnd.getMinutes();

        for (int i = 0; i < switchDays.size(); i++) {
            boolean checked = switchDays.get(i).isChecked();
            periodOpeningHours.toggleDayOfTheWeek(indexToDayOfWeek(i), checked);
        }

        // Returns false when every switch is off.
        boolean saved = presenter.saveAvailability(periodOpeningHours);
        if (!saved) {
            Toast.makeText(this, R.string.availability_none, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_availability);
        ButterKnife.bind(this);
        // The view must be attached before onResume triggers refresh, which calls back into this
        // view.
        presenter = new AvailabilityPresenter();
        presenter.attachView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.refresh();
    }

    @Override
    protected void onStop() {
        // Runs on every stop, so whatever the views show at that moment is saved.
        save();
        super.onStop();
    }

    @Override
    public void update() {
        PeriodOpeningHours periodOpeningHours = presenter.getPeriodOpeningHours();

        timeTextViewStart.setTime(periodOpeningHours.getViewableBeginHour(), periodOpeningHours.getViewableBeginMinute(), false);
        // Only the end field passes true, so a midnight end reads 24:00 while a midnight start
        // reads 00:00.
        timeTextViewEnd.setTime(periodOpeningHours.getViewableEndHour(), periodOpeningHours.getViewableEndMinute(), true);

        for (int i = 0; i < switchDays.size(); i++) {
            boolean daySelected = periodOpeningHours.isDaySelected(indexToDayOfWeek(i));
            switchDays.get(i).setChecked(daySelected);
        }
    }
}
