/*
 * Describes one block of opening hours: a begin and end time, each field -1 until set, plus one
 * flag per weekday. calculateDuration turns unset fields into 0, measures the span in decimal
 * hours, wrapping past midnight when the end is earlier, and then calls calculateSpecificDuration
 * for the split into whole hours and minutes. getListOfTimePeriods expands the block into
 * TimePeriod entries for each selected day and splits overnight spans across two days.
 * getTimePeriod and getToggledDays build the display text.
 */
package com.zenlatra.texter.model.datatypes;

import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.util.Logger;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PeriodOpeningHours {

    /**
     * The hours
     */
    public int BeginHour = -1;

    /**
     * The minutes
     */
    public int BeginMinute = -1;

    /**
     * The hours
     */
    public int EndHour = -1;

    /**
     * The minutes
     */
    public int EndMinute = -1;

    /**
     * Set if the Monday has been toggled
     */
    public boolean MondaySelected = false;

    /**
     * Set if the Tuesday has been toggled
     */
    public boolean TuesdaySelected = false;

    /**
     * Set if the Wednesday has been toggled
     */
    public boolean WednesdaySelected = false;

    /**
     * Set if the Thursday has been toggled
     */
    public boolean ThursdaySelected = false;

    /**
     * Set if the Friday has been toggled
     */
    public boolean FridaySelected = false;

    /**
     * Set if the Saturday has been toggled
     */
    public boolean SaturdaySelected = false;

    /**
     * Set if the Sunday has been toggled
     */
    public boolean SundaySelected = false;

    /**
     * Decimal hours set by calculateDuration and rounded to two places; it stays 0 until that
     * runs, and equals compares it.
     */
    private double Duration = 0d;
    /**
     * Whole hours and leftover minutes of the same span, set by calculateSpecificDuration.
     */
    private int DurationHours = 0;
    private int DurationMinutes = 0;

    public PeriodOpeningHours() {
    }

    /**
     * With selectAll the block runs from 00:00 to 00:00 on every day, which calculateDuration
     * treats as a full 24 hours.
     */
    public PeriodOpeningHours(boolean selectAll) {
        if (selectAll) {
            BeginHour = 0;
            BeginMinute = 0;
            EndHour = 0;
            EndMinute = 0;

            MondaySelected = true;
            TuesdaySelected = true;
            WednesdaySelected = true;
            ThursdaySelected = true;
            FridaySelected = true;
            SaturdaySelected = true;
            SundaySelected = true;

            calculateDuration();
        }
    }

    /**
     * Zero-pads each part to two digits: hour 9 and minute 5 give "09:05".
     */
    private String getTime(int hour, int minute) {
        String hourString = Integer.toString(hour);
        String minuteString = Integer.toString(minute);
        if (hour < 10)
            hourString = String.format("0%s", hour);

        if(minute < 10)
            minuteString = String.format("0%s",minute);
        return String.format("%s:%s", hourString, minuteString);
    }

    /**
     * Overwrites any -1 field with 0 before computing, so calling it changes the stored times.
     * When the end is earlier, the span wraps midnight: 22:00 to 06:00 gives 6 - 22 = -16, so the
     * result is 24 - 22 + 6 = 8 hours.
     */
    public void calculateDuration() {
        try {
            Duration = 0;

            if (BeginHour == -1)
                BeginHour = 0;
            if (BeginMinute == -1)
                BeginMinute = 0;
            if (EndHour == -1)
                EndHour = 0;
            if (EndMinute == -1)
                EndMinute = 0;
            double hoursFrom = BeginHour + ((double) BeginMinute / 60); // double of begin hour
            double hoursTo = EndHour + ((double) EndMinute / 60); // double of end hour

            double difference = hoursTo - hoursFrom;

            if (difference >= 0) {
                Duration = difference;
            } else {

                Duration = 24 - hoursFrom + hoursTo;
            }

            // The "##.##" pattern rounds to at most two decimals, and the UK symbols give a '.'
            // separator that Double.parseDouble accepts: 09:00 to 17:20 is 8.333..., which becomes
            // 8.33.
            DecimalFormat currencyFormatter = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.UK);
            currencyFormatter.applyPattern("##.##");
            String correctedCurrencyValue = currencyFormatter.format(Duration);
            Duration = Double.parseDouble(correctedCurrencyValue);

            // Equal begin and end times mean a full day, and 23.98 is also raised to 24: 00:00 to
            // 23:59 is 23.983..., which rounds to 23.98.
            if (Duration == 0 || Duration == 23.98) {
                Duration = 24d;
            }

            calculateSpecificDuration();

            Logger.log(this.getClass().getSimpleName(), String.format("Hour difference: %s", Duration), LogType.INFO_LOG, null);
        } catch (Exception e) {
            Logger.log(this.getClass().getSimpleName(), "Exception while calculating earnings", LogType.ERROR_LOG, e);
        }
    }

    /**
     * Repeats the -1 to 0 replacement so it also works when called on its own, then measures the
     * span in milliseconds between two times parsed on the same day.
     */
    public void calculateSpecificDuration(){
        if (BeginHour == -1)
            BeginHour = 0;
        if (BeginMinute == -1)
            BeginMinute = 0;
        if (EndHour == -1)
            EndHour = 0;
        if (EndMinute == -1)
            EndMinute = 0;

        try {
            DateFormat format = new SimpleDateFormat("HH:mm");
            Date d1 = format.parse(String.format("%s:%s", BeginHour, BeginMinute));
            Date d2 = format.parse(String.format("%s:%s", EndHour, EndMinute));
            long diff;

            // For a span over midnight, the lenient parser reads "24:00" as the following
            // midnight, so the time up to midnight is added to the time after it: 22:00 to 06:00
            // gives 2 h + 6 h = 8 h.
            if(d2.getTime() - d1.getTime() < 0){
                Date d3 = format.parse("24:00");
                Date d4 = format.parse("00:00");
                diff = (d3.getTime() - d1.getTime()) + (d2.getTime() - d4.getTime());
            } else {
                diff = d2.getTime() - d1.getTime();
            }

            // Each span is under a day, so days is 0 and the milliseconds split into hours and
            // minutes: 09:30 to 17:15 yields 7 hours and 45 minutes.
            long days = (int) (diff / (1000 * 60 * 60 * 24));
            long hours = (int) ((diff - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
            long min = (int) (diff - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
            // Zero hours and zero minutes arise only when begin equals end, and that counts as a
            // full 24-hour day.
            if(min == 0 & hours == 0){ //Case of 24 hrs
                hours = 24;
            }
            this.DurationHours = (int) hours;
            this.DurationMinutes = (int) min;

        } catch (Exception e) {
            Logger.log(this.getClass().getSimpleName(), "Failed to calculate specific duration", LogType.ERROR_LOG, e);
        }
    }

    /**
     * Compares the four time fields, the decimal Duration and all seven day flags. An object whose
     * duration was never calculated holds 0, so it differs from an otherwise equal object that was
     * calculated.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PeriodOpeningHours))
            return false;
        PeriodOpeningHours compare = (PeriodOpeningHours) o;
        return this.BeginHour == compare.BeginHour
                && this.BeginMinute == compare.BeginMinute
                && this.EndHour == compare.EndHour
                && this.EndMinute == compare.EndMinute
                && this.Duration == compare.Duration
                && this.MondaySelected == compare.MondaySelected
                && this.TuesdaySelected == compare.TuesdaySelected
                && this.WednesdaySelected == compare.WednesdaySelected
                && this.ThursdaySelected == compare.ThursdaySelected
                && this.FridaySelected == compare.FridaySelected
                && this.SaturdaySelected == compare.SaturdaySelected
                && this.SundaySelected == compare.SundaySelected;
    }

    public double getDuration() {
        return Duration;
    }

    public int getDurationHours(){
        return DurationHours;
    }

    public int getDurationMinutes(){
        return DurationMinutes;
    }

    /**
     * Entries follow Monday-to-Sunday order over the selected days. In the split case each day
     * adds a piece holding only the begin time, and the next day a piece holding only the end
     * time, with -1 in the missing half.
     */
    public ArrayList<TimePeriod> getListOfTimePeriods() {
        ArrayList<TimePeriod> list = new ArrayList<>();

        // If the begin time and end time are equal or
        // the begin time is later than the end time
        // use two time periods to check
        if (isBeginTimeGreaterThenEndTime()
                || (BeginHour == EndHour && BeginMinute == EndMinute)) {

            // Effectively true whenever the end is not 00:00, an unset end counting as 00:00. Each
            // day then gets a begin-only piece plus an end-only piece on the next day, and Sunday's
            // tail falls on Monday.
            // Example: Monday 22:00 to 06:00 gives Monday from 22:00 and Tuesday until 06:00.
            if ((BeginHour != EndHour || BeginMinute != EndMinute || BeginHour != 0 || BeginMinute != 0) &&
                    !(getViewableEndHour() == 0 && getViewableEndMinute() == 0)) {

                if (MondaySelected) {
                    list.add(new TimePeriod(BeginHour, BeginMinute, -1, -1, Calendar.MONDAY));
                    list.add(new TimePeriod(-1, -1, EndHour, EndMinute, Calendar.TUESDAY));
                }

                if (TuesdaySelected) {
                    list.add(new TimePeriod(BeginHour, BeginMinute, -1, -1, Calendar.TUESDAY));
                    list.add(new TimePeriod(-1, -1, EndHour, EndMinute, Calendar.WEDNESDAY));
                }

                if (WednesdaySelected) {
                    list.add(new TimePeriod(BeginHour, BeginMinute, -1, -1, Calendar.WEDNESDAY));
                    list.add(new TimePeriod(-1, -1, EndHour, EndMinute, Calendar.THURSDAY));
                }

                if (ThursdaySelected) {
                    list.add(new TimePeriod(BeginHour, BeginMinute, -1, -1, Calendar.THURSDAY));
                    list.add(new TimePeriod(-1, -1, EndHour, EndMinute, Calendar.FRIDAY));
                }

                if (FridaySelected) {
                    list.add(new TimePeriod(BeginHour, BeginMinute, -1, -1, Calendar.FRIDAY));
                    list.add(new TimePeriod(-1, -1, EndHour, EndMinute, Calendar.SATURDAY));
                }

                if (SaturdaySelected) {
                    list.add(new TimePeriod(BeginHour, BeginMinute, -1, -1, Calendar.SATURDAY));
                    list.add(new TimePeriod(-1, -1, EndHour, EndMinute, Calendar.SUNDAY));
                }

                if (SundaySelected) {
                    list.add(new TimePeriod(BeginHour, BeginMinute, -1, -1, Calendar.SUNDAY));
                    list.add(new TimePeriod(-1, -1, EndHour, EndMinute, Calendar.MONDAY));
                }
            } else {
                // The end is 00:00 or unset, or begin and end are both 00:00: each selected day
                // gets only a begin piece, so Friday 22:00 to 00:00 gives one Friday piece from
                // 22:00.
                if (MondaySelected) {
                    list.add(new TimePeriod(BeginHour, BeginMinute, -1, -1, Calendar.MONDAY));
                }

                if (TuesdaySelected) {
                    list.add(new TimePeriod(BeginHour, BeginMinute, -1, -1, Calendar.TUESDAY));
                }

                if (WednesdaySelected) {
                    list.add(new TimePeriod(BeginHour, BeginMinute, -1, -1, Calendar.WEDNESDAY));
                }

                if (ThursdaySelected) {
                    list.add(new TimePeriod(BeginHour, BeginMinute, -1, -1, Calendar.THURSDAY));
                }

                if (FridaySelected) {
                    list.add(new TimePeriod(BeginHour, BeginMinute, -1, -1, Calendar.FRIDAY));
                }

                if (SaturdaySelected) {
                    list.add(new TimePeriod(BeginHour, BeginMinute, -1, -1, Calendar.SATURDAY));
                }

                if (SundaySelected) {
                    list.add(new TimePeriod(BeginHour, BeginMinute, -1, -1, Calendar.SUNDAY));
                }
            }
        } else {
            // Begin is before end on the same day: one piece per selected day with both times,
            // such as 09:00 to 17:00.
            if (MondaySelected) {
                list.add(new TimePeriod(BeginHour, BeginMinute, EndHour, EndMinute, Calendar.MONDAY));
            }

            if (TuesdaySelected) {
                list.add(new TimePeriod(BeginHour, BeginMinute, EndHour, EndMinute, Calendar.TUESDAY));
            }

            if (WednesdaySelected) {
                list.add(new TimePeriod(BeginHour, BeginMinute, EndHour, EndMinute, Calendar.WEDNESDAY));
            }

            if (ThursdaySelected) {
                list.add(new TimePeriod(BeginHour, BeginMinute, EndHour, EndMinute, Calendar.THURSDAY));
            }

            if (FridaySelected) {
                list.add(new TimePeriod(BeginHour, BeginMinute, EndHour, EndMinute, Calendar.FRIDAY));
            }

            if (SaturdaySelected) {
                list.add(new TimePeriod(BeginHour, BeginMinute, EndHour, EndMinute, Calendar.SATURDAY));
            }

            if (SundaySelected) {
                list.add(new TimePeriod(BeginHour, BeginMinute, EndHour, EndMinute, Calendar.SUNDAY));
            }
        }

        return list;
    }

    /**
     * Renders "HH:mm - HH:mm" with unset fields shown as 00:00: begin 22:00 with no end gives
     * "22:00 - 00:00".
     */
    public String getTimePeriod() {
        if (EndHour==-1 && EndMinute==-1){
            return String.format("%s - %s", getTime(getViewableBeginHour(), getViewableBeginMinute()), getTime(0,0));
        } else {
            return String.format("%s - %s", getTime(getViewableBeginHour(), getViewableBeginMinute()), getTime(getViewableEndHour(), getViewableEndMinute()));
        }
    }

    /**
     * Lists the selected days starting with Sunday, joined by ", ": Sunday, Monday and Friday give
     * "Sun, Mon, Fri", and no selection gives an empty string.
     */
    public String getToggledDays() {
        String rtnString = "";
        if (SundaySelected) {
            rtnString += "Sun";
        }

        if (MondaySelected) {
            if (rtnString.equals("")) {
                rtnString += "Mon";
            } else {
                rtnString += ", Mon";
            }
        }

        if (TuesdaySelected) {
            if (rtnString.equals("")) {
                rtnString += "Tue";
            } else {
                rtnString += ", Tue";
            }
        }

        if (WednesdaySelected) {
            if (rtnString.equals("")) {
                rtnString += "Wed";
            } else {
                rtnString += ", Wed";
            }
        }

        if (ThursdaySelected) {
            if (rtnString.equals("")) {
                rtnString += "Thu";
            } else {
                rtnString += ", Thu";
            }
        }

        if (FridaySelected) {
            if (rtnString.equals("")) {
                rtnString += "Fri";
            } else {
                rtnString += ", Fri";
            }
        }

        if (SaturdaySelected) {
            if (rtnString.equals("")) {
                rtnString += "Sat";
            } else {
                rtnString += ", Sat";
            }
        }
        return rtnString;
    }

    /**
     * The viewable getters map -1 to 0 without changing the field, unlike calculateDuration, which
     * writes the 0 back.
     */
    public int getViewableBeginHour() {
        return BeginHour==-1 ? 0 : BeginHour ;
    }

    public int getViewableBeginMinute() {
        return BeginMinute == -1 ? 0 : BeginMinute;
    }

    public int getViewableEndHour() {
        return EndHour == -1 ? 0 : EndHour;
    }

    public int getViewableEndMinute() {
        return EndMinute == -1 ? 0 : EndMinute;
    }

    /**
     * Compares the raw fields, so an unset -1 end counts as earlier than any set begin: begin
     * 08:00 with no end returns true, and equal times return false.
     */
    public boolean isBeginTimeGreaterThenEndTime(){
        boolean isBegin = false;
        if(BeginHour == EndHour){
            if(BeginMinute > EndMinute){
                isBegin = true;
            }
        }else if(BeginHour > EndHour){
            isBegin = true;
        }
        return isBegin;
    }

    /**
     * Takes Calendar.MONDAY through Calendar.SUNDAY; any other number reports false.
     */
    public boolean isDaySelected(int dayOfTheWeek) {
        switch (dayOfTheWeek) {
            case Calendar.MONDAY:
                return MondaySelected;
            case Calendar.TUESDAY:
                return TuesdaySelected;
            case Calendar.WEDNESDAY:
                return WednesdaySelected;
            case Calendar.THURSDAY:
                return ThursdaySelected;
            case Calendar.FRIDAY:
                return FridaySelected;
            case Calendar.SATURDAY:
                return SaturdaySelected;
            case Calendar.SUNDAY:
                return SundaySelected;
            default:
                return false;
        }
    }

    /**
     * Sets the flag for a Calendar day constant; any other number changes nothing.
     */
    public void toggleDayOfTheWeek(int dayOfTheWeek, boolean selected) {
        switch (dayOfTheWeek) {
            case Calendar.MONDAY:
                MondaySelected = selected;
                break;
            case Calendar.TUESDAY:
                TuesdaySelected = selected;
                break;
            case Calendar.WEDNESDAY:
                WednesdaySelected = selected;
                break;
            case Calendar.THURSDAY:
                ThursdaySelected = selected;
                break;
            case Calendar.FRIDAY:
                FridaySelected = selected;
                break;
            case Calendar.SATURDAY:
                SaturdaySelected = selected;
                break;
            case Calendar.SUNDAY:
                SundaySelected = selected;
                break;
            default:
        }
    }
}
