/*
 * Lists three recurrence options, each with a text tag and a string resource id, and maps a tag
 * back to its option.
 */
package com.dordaren.util.enums;

import com.dordaren.consumer.R;

public enum Recurence {
    NONE("None", R.string.recurring_none), DAILY("Daily", R.string.recurring_daily), WEEKLY("Weekly", R.string.recurring_weekly);
    public String tag;
    public int StringResRecurence;
    Recurence(String none, int stringRes) {
        this.tag = none;
        StringResRecurence = stringRes;
    }
    public static Recurence getRecurenceFromTag(String s) {
        for(Recurence recurence : Recurence.values()) {
            if(recurence.tag.equals(s)) {
                return recurence;
            }
        }
        // Matching is exact and case-sensitive, so null, "daily" or any unknown tag yields NONE.
        return NONE;
    }
}
