/*
 * Holds one daily time window on a given weekday as a begin and end hour, minute and second, and
 * converts it to and from two JSON shapes. Values come from the field constructors or from a JSON
 * object, where a missing hour or minute becomes -1. When the period is written for the frontend
 * or converted, a begin pair of -1/-1 stands for the start of the day and an end pair of -1/-1 for
 * 23:59:59. add shifts one end by whole seconds, minutes or hours, and convertTimesToCMTimeZone
 * rewrites both ends as clock times in Constant.TIME_ZONE_CM.
 */
package com.zenlatra.texter.model.datatypes;

import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.util.Constant;
import com.zenlatra.texter.util.Logger;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimePeriod extends JsonStorageClass
{
    /**
     * Seconds default to 0 on both ends.
     */
    public TimePeriod(int beginHour, int beginMinutes, int endHour, int endMinutes, int dayOfTheWeek)
    {
        this(beginHour, beginMinutes, 0, endHour, endMinutes, 0, dayOfTheWeek);
    }

    /**
     * Hours use the 0-23 form, which is what add reads back from Calendar.HOUR_OF_DAY; -1 marks an
     * hour missing from JSON.
     */
    public int BeginHour;
    public int BeginMinute;
    public int BeginSecond;

    public int EndHour;
    public int EndMinute;
    public int EndSecond;

    /**
     * Weekday number as stored. It is -1 when missing from JSON, and the frontend form sends it
     * one lower.
     */
    public int DayOfTheWeek;


    /**
     * Copies all seven values, so later changes to the copy leave the source untouched.
     */
    public TimePeriod(TimePeriod timePeriod) {
        this(timePeriod.BeginHour, timePeriod.BeginMinute, timePeriod.BeginSecond, timePeriod.EndHour, timePeriod.EndMinute, timePeriod.EndSecond, timePeriod.DayOfTheWeek);
    }

    public TimePeriod(int beginHour, int beginMinutes, int beginSeconds, int endHour, int endMinutes, int endSeconds, int dayOfTheWeek) {
        BeginHour = beginHour;
        BeginMinute = beginMinutes;
        BeginSecond = beginSeconds;

        EndHour = endHour;
        EndMinute = endMinutes;
        EndSecond = endSeconds;

        DayOfTheWeek = dayOfTheWeek;

    }

    private String convertDateUsingCMTimezone(Date selectedTime) {
        // Keeps only hour and minute, so seconds are dropped from the result.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(Constant.TIME_ZONE_CM);
        return sdf.format(selectedTime);
    }

    /**
     * Sets the given time on today's date in the default time zone, then formats that instant in
     * Constant.TIME_ZONE_CM. The result therefore differs from the input by the offset between the
     * two zones on the current date.
     */
    private String getConvertedTime(int hour, int minutes, int seconds) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minutes);
        cal.set(Calendar.SECOND, seconds);

        Date selectedTime = cal.getTime();
        return convertDateUsingCMTimezone(selectedTime);
    }

    /**
     * Builds an HH:mm:ss string with a leading zero on each part below 10, e.g. (7, 5, 0) gives
     * "07:05:00".
     */
    private String getTime(int hours, int minutes, int seconds)
    {
        String hour = Integer.toString(hours);
        if (hours < 10) {
            hour = String.format("0%s", hours);
        }
        String minute = Integer.toString(minutes);
        if (minutes < 10) {
            minute = String.format("0%s", minutes);
        }
        String second = Integer.toString(seconds);
        if (seconds < 10) {
            second = String.format("0%s", seconds);
        }

        return String.format("%s:%s:%s", hour, minute, second);
    }

    /**
     * True when any of the six time parts is below zero, which covers the -1 placeholders set for
     * values missing from JSON.
     */
    private boolean hasTimePeriodInvalidValues() {
        return (BeginHour < 0 || BeginMinute < 0 || BeginSecond < 0 || EndHour < 0|| EndMinute < 0 || EndSecond < 0);
    }

    /**
     * Shifts the begin or end time by amount units of toAdd. Any other Calendar field, or a period
     * holding a negative part, makes the call do nothing. The shift runs on a full date, so it
     * wraps past midnight: an end of 23:30:00 with MINUTE and 45 becomes 00:15:00, while
     * DayOfTheWeek stays the same.
     */
    public void add(int toAdd, boolean isBegin, int amount)
    {
        if ((toAdd == Calendar.SECOND || toAdd == Calendar.MINUTE || toAdd == Calendar.HOUR) &&
                !hasTimePeriodInvalidValues())
        {
            // Get calendar set to current date and time
            Calendar c = Calendar.getInstance();

            // Use the begin or end values of this period
            if (isBegin) {
                c.set(Calendar.HOUR_OF_DAY, BeginHour);
                c.set(Calendar.MINUTE, BeginMinute);
                c.set(Calendar.SECOND, BeginSecond);
            } else {
                c.set(Calendar.HOUR_OF_DAY, EndHour);
                c.set(Calendar.MINUTE, EndMinute);
                c.set(Calendar.SECOND, EndSecond);
            }

            Date date = c.getTime();
            c.setTime(date);

            // Move calendar ahead by the specified amount of type toAdd.
            c.add(toAdd, amount);

            // Update the original values
            if (isBegin) {
                BeginHour = c.get(Calendar.HOUR_OF_DAY);
                BeginMinute = c.get(Calendar.MINUTE);
                BeginSecond = c.get(Calendar.SECOND);
            } else {
                EndHour = c.get(Calendar.HOUR_OF_DAY);
                EndMinute = c.get(Calendar.MINUTE);
                EndSecond = c.get(Calendar.SECOND);
            }
        }
    }

    /**
     * Both times go through getConvertedTime, with the -1/-1 placeholders first replaced by
     * 00:00:00 and 23:59:59, and the HH:mm result is split back into hour and minute. Only hours
     * and minutes are written back, so the second fields keep their values and the placeholders
     * become real times.
     */
    public void convertTimesToCMTimeZone() {
        String startTimeConverted = BeginHour == -1 && BeginMinute == -1 ? getConvertedTime(0,0,0) : getConvertedTime(BeginHour, BeginMinute, BeginSecond);
        String endTimeConverted = EndHour == -1 && EndMinute == -1 ? getConvertedTime(23,59,59) : getConvertedTime(EndHour, EndMinute, EndSecond);

        String[] startTimeConvertedExploded = startTimeConverted.split(":");
        String[] endTimeConvertedExploded = endTimeConverted.split(":");

        BeginHour = Integer.parseInt(startTimeConvertedExploded[0]);
        BeginMinute = Integer.parseInt(startTimeConvertedExploded[1]);
        EndHour = Integer.parseInt(endTimeConvertedExploded[0]);
        EndMinute = Integer.parseInt(endTimeConvertedExploded[1]);
    }

    private double getDuration() {
        double startTime = (double)BeginHour + ((double)BeginMinute / 60);
        double endTime = (double)EndHour + ((double)EndMinute / 60);

        double diff = endTime - startTime;

        if (diff < 0) {
            diff = 24 - startTime + endTime;
        }

        DecimalFormat currencyFormat = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.UK);
        currencyFormat.applyPattern("##.##");

        diff = Double.parseDouble(currencyFormat.format(diff));

        // If the difference equals 23.98 (24 - 0.02) then a day lasts for 24 hours.
        // If the startTime and endTime are both on 0.0 a full day is selected too
        if(diff == 0.0 || diff == 23.98) {
            diff = 24;
        }

        return diff;
    }

    /**
     * Starts from the -1 placeholders and zero seconds. fillDataWithJson then overwrites hours,
     * minutes and the day, and seconds stay 0 because the JSON form carries none.
     */
    public TimePeriod(JSONObject timePeriodJSONObject)
    {
        BeginHour = -1;
        BeginMinute = -1;
        BeginSecond = 0;

        EndHour = -1;
        EndMinute = -1;
        EndSecond = 0;

        fillDataWithJson(timePeriodJSONObject, false);
    }

    @Override
    protected void fillDataWithJson(JSONObject timePeriodJSONObject, Boolean mustBeFullObject) {
        try {
            BeginHour = !(timePeriodJSONObject.isNull("BeginHour")) ? timePeriodJSONObject.getInt("BeginHour") : -1;
            BeginMinute = !(timePeriodJSONObject.isNull("BeginMinute")) ? timePeriodJSONObject.getInt("BeginMinute") : -1;
            EndHour = !(timePeriodJSONObject.isNull("EndHour")) ? timePeriodJSONObject.getInt("EndHour") : -1;
            EndMinute = !(timePeriodJSONObject.isNull("EndMinute")) ? timePeriodJSONObject.getInt("EndMinute") : -1;
            DayOfTheWeek = !(timePeriodJSONObject.isNull("DayOfTheWeek")) ? timePeriodJSONObject.getInt("DayOfTheWeek") : -1;

        } catch (Exception e) {
            Logger.log(getClass().getSimpleName(), "Error filling TimePeriod from json", LogType.ERROR_LOG, e);
        }
    }

    @Override
    protected void fillDataWithArray(JSONArray timePeriodJSONArray, Boolean mustBeFullObject){}

    @Override
    public JSONObject getJSON(Boolean sendForFrontend) {
        JSONObject timePeriodJSONObject = new JSONObject();
        try {
            // The frontend form sends padded time strings and uses 00:00:00 and 23:59:59 for the
            // placeholders. The stored form below keeps the raw numbers, -1 included, and leaves
            // out seconds.
            if(sendForFrontend) {
                if(BeginHour == -1 && BeginMinute == -1) {
                    timePeriodJSONObject.put("StartTime", getTime(0, 0, 0));
                } else {
                    timePeriodJSONObject.put("StartTime", getTime(BeginHour, BeginMinute, BeginSecond));
                }

                if(EndHour == -1 && EndMinute == -1) {
                    timePeriodJSONObject.put("EndTime", getTime(23, 59, 59));
                } else {
                    timePeriodJSONObject.put("EndTime", getTime(EndHour, EndMinute, EndSecond));
                }

                //Frontend expects day values one lower than stored
                timePeriodJSONObject.put("DayOfTheWeek", DayOfTheWeek - 1);
            } else {
                timePeriodJSONObject.put("BeginHour", BeginHour);
                timePeriodJSONObject.put("BeginMinute", BeginMinute);
                timePeriodJSONObject.put("EndHour", EndHour);
                timePeriodJSONObject.put("EndMinute", EndMinute);
                timePeriodJSONObject.put("DayOfTheWeek", DayOfTheWeek);
            }

        } catch (JSONException e) {
            Logger.log(getClass().getSimpleName(), "Error making JSON", LogType.ERROR_LOG, e);
        }
        return timePeriodJSONObject;
    }

    @Override
    public JSONArray getArray(Boolean sendForFrontend){return null;}

}
