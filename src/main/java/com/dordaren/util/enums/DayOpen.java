/*
 * Pairs each day of the week, Monday to Sunday, with a string resource id and a fixed text key.
 */
package com.dordaren.util.enums;

import com.dordaren.consumer.R;

public enum DayOpen {

    MONDAY(R.string.monday, "schedule-mon"), TUESDAY(R.string.tuesday, "schedule-tue"), WEDNESDAY(R.string.wednesday, "schedule-wed"), THURSDAY(R.string.thursday, "schedule-thu"), FRIDAY(R.string.friday, "schedule-fri"), SATURDAY(R.string.saturday, "schedule-sat"), SUNDAY(R.string.sunday, "schedule-sun");
    /**
     * Resource id of the day's label, e.g. R.string.monday for MONDAY.
     */
    public int day;
    public String dayForServer;
    DayOpen(int dayStringRes, String forServerDay) {
        this.day = dayStringRes;
        this.dayForServer = forServerDay;
    }
}
