/*
 * Selectable weekday entry that pairs a display name with a day number; each entry starts
 * unselected.
 */
package com.zenlatra.texter.model.datatypes;

public class DayOfTheWeek {
    public String Name;
    public int Day;
    public boolean Selected;

    public DayOfTheWeek(String name, int day) {
        this.Name = name;
        this.Day = day;
        Selected = false;
    }
}
