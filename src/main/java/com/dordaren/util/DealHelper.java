/*
 * Turns deal fields into display values: remaining-time text, stock left, availability and
 * discount arithmetic.
 */
package com.dordaren.util;

import android.content.Context;

import com.dordaren.consumer.R;
import com.dordaren.rest.models.DealModel;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;

public class DealHelper {

    /**
     * Days, hours and minutes are each the whole span to expiry truncated, not parts of it; for 26
     * h 30 min left they are 1, 26 and 1590, which the overload below shows as "26" and "30".
     */
    public static String getRemainingTime(Context context, DealModel deal) {
        if (deal.expireAt == null) {
            return "";
        }

        DateTime now = DateTime.now();

        int days = Days.daysBetween(now, new DateTime(deal.expireAt)).getDays();
        int hours = Hours.hoursBetween(now, new DateTime(deal.expireAt)).getHours();
        int minutes = Minutes.minutesBetween(now, new DateTime(deal.expireAt)).getMinutes();

        return getRemainingTime(context, days, hours, minutes);
    }

    public static String getRemainingTime(Context context, int days, int hours, int minutes) {
        // Days win only above 1, so under 48 hours the hour branch runs and hours can exceed 24.
        if (days > 1) {
            return context.getString(R.string.remaining_days, days);
        } else if (hours >= 1) {
            String strHours = hours > 9 ? String.valueOf(hours) : "0" + String.valueOf(hours);
            int minutesPerHour = minutes % 60;
            String strMinutesPerHour = minutesPerHour > 9 ? String.valueOf(minutesPerHour) : "0" + String.valueOf(minutesPerHour);
            return context.getString(R.string.remaining_hours_mins, strHours, strMinutesPerHour);
        } else if (minutes > 1) {
            return context.getString(R.string.remaining_mins, minutes);
        } else if (minutes > 0) {
            return context.getString(R.string.remaining_mins, minutes);
        }

        return context.getString(R.string.deal_gone);
    }

    public static int getRemaining(DealModel deal) {
        // Null or non-positive stock reads as 0.
        return (int)(deal.remaining != null && deal.remaining > 0 ? deal.remaining : 0);
    }

    public static boolean isAvailable(DealModel deal) {
        return !new DateTime(deal.expireAt).isBeforeNow() && getRemaining(deal) > 0;
    }

    /**
     * The discount is a fraction: 0.25 gives 25 percent, and a price of 20 at 0.25 ends at 15.
     */
    public static int getDiscountPercent(float discount) {
        return Math.round(discount * 100);
    }

    public static float getFinalPrice(float originalPrice, float discount) {
        return originalPrice - (discount * originalPrice);
    }
}
