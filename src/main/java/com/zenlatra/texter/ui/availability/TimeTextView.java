/*
 * Text view that shows one time of day and opens a TimePickerDialog when tapped. The hour and
 * minute live in calendar, which getHours and getMinutes read back. Text is shown as 24-hour or
 * 12-hour according to the system setting.
 */
package com.zenlatra.texter.ui.availability;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Calendar;

public class TimeTextView extends AppCompatTextView implements TimePickerDialog.OnTimeSetListener, View.OnClickListener {

    boolean is24hourFormat;
    boolean isEndTime;
    /**
     * Only the hour and minute fields are set or read; the date part plays no role.
     */
    private Calendar calendar = Calendar.getInstance();

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        setOnClickListener(this);

        // The system's 24-hour setting is read once, when the view is constructed.
        is24hourFormat = DateFormat.is24HourFormat(getContext());
    }

    public int getHours() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinutes() {
        return calendar.get(Calendar.MINUTE);
    }

    @Override
    public void onClick(View v) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), this, getHours(), getMinutes(), is24hourFormat);
        timePickerDialog.show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // A picked time keeps the isEndTime flag from the last setTime(hour, minute, isEndTime)
        // call.
        setTime(hourOfDay, minute);
    }

    public void setTime(int hour, int minute, boolean isEndTime) {
        this.isEndTime = isEndTime;
        setTime(hour, minute);
    }

    private void setTime(int hour, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        if (is24hourFormat) {
            String pattern = "HH:mm";

            CharSequence format = DateFormat.format(pattern, calendar);
            // Midnight as end time is shown as 24:00
            if (isEndTime && hour == 0 && minute == 0) {
                // Replaces the leading "00" with "24", so 00:00 shows as 24:00. calendar still
                // holds hour 0, so getHours returns 0.
                StringBuilder builder = new StringBuilder(format.toString());
                builder.setCharAt(0, '2');
                builder.setCharAt(1, '4');
                format = builder.toString();
            }
            setText(format);
        } else {
            // In 12-hour mode midnight shows as 12:00 AM whether or not this is an end time.
            String pattern = "hh:mm a";

            setText(DateFormat.format(pattern, calendar));
        }
    }
}
