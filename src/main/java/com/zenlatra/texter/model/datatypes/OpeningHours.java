/*
 * Weekly schedule of TimePeriod entries plus a duration and an earnings-per-batch figure, loaded
 * from and saved to a JSON array. When smsGatewayCall is true, getArray rewrites the periods on
 * the way out: -1 end times are filled, times are converted to the CM time zone, and a period that
 * crosses midnight is split in two. Otherwise the periods are written unchanged.
 */
package com.zenlatra.texter.model.datatypes;

import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpeningHours extends JsonStorageClass
{
    public ArrayList<TimePeriod> timePeriodList;
    public double Duration = 0;
    public double EarningsPerBatch = 0;

    public OpeningHours(boolean initDefaultTimes) {
        timePeriodList = new ArrayList<TimePeriod>();

        if(initDefaultTimes)
        {
            // The default is one period per weekday, Monday to Sunday, with begin and end at
            // 00:00.
            timePeriodList.add(new TimePeriod(0, 0, 0, 0, Calendar.MONDAY));
            timePeriodList.add(new TimePeriod(0, 0, 0, 0, Calendar.TUESDAY));
            timePeriodList.add(new TimePeriod(0, 0, 0, 0, Calendar.WEDNESDAY));
            timePeriodList.add(new TimePeriod(0, 0, 0, 0, Calendar.THURSDAY));
            timePeriodList.add(new TimePeriod(0, 0, 0, 0, Calendar.FRIDAY));
            timePeriodList.add(new TimePeriod(0, 0, 0, 0, Calendar.SATURDAY));
            timePeriodList.add(new TimePeriod(0, 0, 0, 0, Calendar.SUNDAY));

            EarningsPerBatch = 0.1;
            Duration = 24;
        }
    }

    @Override
    public boolean equals(Object openingHoursObject) {
        if(!(openingHoursObject instanceof OpeningHours))
            return false;

        OpeningHours openingHours = (OpeningHours)openingHoursObject;
        // Equal only when the period lists match entry by entry in order; Duration and
        // EarningsPerBatch are not compared.
        return timePeriodList.equals(openingHours.timePeriodList);
    }

    @Override
    protected void fillDataWithArray(JSONArray array, Boolean smsGatewayCall) {
        try {
            // The list is replaced before parsing, so a bad entry keeps the periods read so far
            // and drops the rest, and a null array is only logged, leaving an empty list.
            timePeriodList = new ArrayList<TimePeriod>();
            for(int i = 0; i < array.length(); i++) {
                timePeriodList.add(new TimePeriod(array.getJSONObject(i)));
            }
        }
        catch(Exception e) {
            Logger.log(this.getClass().getSimpleName(), "Error filling OpeningHours from json", LogType.ERROR_LOG, e);
        }
    }

    @Override
    protected void fillDataWithJson(JSONObject i, Boolean smsGatewayCall) {
    }

    @Override
    public JSONArray getArray(Boolean smsGatewayCall) {
        JSONArray j = new JSONArray();

        //For the gateway, periods are converted to the CM time zone and periods crossing midnight are split
        if(smsGatewayCall) {
            // These start at 0 and end up holding the last EndHour and EndMinute that are not -1,
            // checked separately; for example, ends of 17:30 and then -1:-1 give 17 and 30.
            int gapsFillHour = 0;
            int gapsFillMinute = 0;
            for(TimePeriod t : timePeriodList) {
                int endHour = t.EndHour;
                int endMinute = t.EndMinute;

                if(endHour != -1)
                    gapsFillHour = endHour;
                if(endMinute != -1)
                    gapsFillMinute = endMinute;
            }

            ArrayList<TimePeriod> newTimePeriods = new ArrayList<TimePeriod>();
            for(TimePeriod t : timePeriodList) {
                TimePeriod copyTime = new TimePeriod(t);

                // A period with no begin hour is left out of the gateway output entirely.
                if(copyTime.BeginHour == -1)
                    continue;

                //Fill the gaps with last end time
                if(copyTime.EndHour == -1) {
                    copyTime.EndHour = gapsFillHour;
                    copyTime.EndMinute = gapsFillMinute;
                }

                //Convert to CMTimeZone
                copyTime.convertTimesToCMTimeZone();

                //Equal begin and end time: adjust by one second
                if(copyTime.BeginHour == copyTime.EndHour && copyTime.BeginMinute == copyTime.EndMinute) {
                    copyTime.add(Calendar.SECOND, false, -1);
                }

                // A begin time later than the end time, compared by hour and then minute, means
                // the period runs past midnight. For example, Monday 22:00 to 06:00 becomes Monday
                // 22:00 to the end of the day plus Tuesday up to 06:00.
                if(copyTime.BeginHour > copyTime.EndHour || (copyTime.BeginHour == copyTime.EndHour && copyTime.BeginMinute > copyTime.EndMinute)) {
                    //Period crosses midnight: first part runs from the begin time to the end of the day
                    newTimePeriods.add(new TimePeriod(copyTime.BeginHour, copyTime.BeginMinute, -1, -1, copyTime.DayOfTheWeek));
                    //Second part runs on the next day up to the end time
                    int endHour = copyTime.EndHour;
                    int endMinute = copyTime.EndMinute;
                    int endSecond = copyTime.EndSecond;
                    int dayOfTheWeek = copyTime.DayOfTheWeek;

                    // Calendar numbers Sunday 1 through Saturday 7, so Saturday wraps to Sunday
                    // and any other day just adds one.
                    if(dayOfTheWeek == Calendar.SATURDAY)
                        dayOfTheWeek = Calendar.SUNDAY;
                    else
                        dayOfTheWeek = dayOfTheWeek + 1;


                    // This form also carries the end second, so a one-second adjustment survives
                    // in the next-day part, while the begin values stay -1.
                    newTimePeriods.add(new TimePeriod(-1, -1, -1, endHour, endMinute, endSecond, dayOfTheWeek));
                }
                else {
                    int beginHour = copyTime.BeginHour;
                    int beginMinute = copyTime.BeginMinute;
                    int endHour = copyTime.EndHour;
                    int endMinute = copyTime.EndMinute;
                    int dayOfTheWeek = copyTime.DayOfTheWeek;
                    newTimePeriods.add(new TimePeriod(beginHour, beginMinute, endHour, endMinute, dayOfTheWeek));
                }
            }

            //Now actually add it to the JSONArray
            for(TimePeriod t : newTimePeriods) {
                j.put(t.getJSON(true));
            }

        }
        else
        {
            // Without the flag, the stored periods are written as they are, with their -1 values
            // and no time zone conversion.
            for(TimePeriod timePeriod : timePeriodList) {
                j.put(timePeriod.getJSON(smsGatewayCall));
            }

        }




        return j;
    }

    @Override
    public JSONObject getJSON(Boolean smsGatewayCall) {
        return null;
    }

    public String getEarningsPerBatchString() {
        // Shows the 0.1 default with a trailing zero: the format gives "0.10" where
        // Double.toString gives "0.1", and other values such as 0.25 go through Double.toString.
        if(EarningsPerBatch == 0.1)
            return String.format("%s0", EarningsPerBatch);
        return Double.toString(EarningsPerBatch);
    }

    public OpeningHours(JSONArray array) {
        // Only the periods come from the array; Duration and EarningsPerBatch stay 0.
        this.fillDataWithArray(array, false);
    }

}
