/*
 * Holds two separate helpers. One maps a store type key to its label using two parallel
 * string-array resources. The other builds a Gson JsonObject that wraps a store's weekly schedule
 * under "schedules", with one entry for each day.
 */
package com.dordaren.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dordaren.consumer.R;
import com.dordaren.rest.models.SchedulesModel;
import com.dordaren.rest.models.StoreModel;

/**
 * Provides helpful functions
 */

public class StoreHelper {
    /**
     * Matches key against store_type_keys without regard to case and returns the entry at the same
     * index in store_type. For example, a match at index 2 returns type 2. A null key, arrays of
     * different lengths, or no match all give "".
     */
    public static String getTypeFromKey(Context context, String key) {
        if (key == null)
            return "";

        String[] array_keys = context.getResources().getStringArray(R.array.store_type_keys);
        String[] array_type = context.getResources().getStringArray(R.array.store_type);

        if (array_keys == null || array_type == null)
            return "";

        if (array_keys.length != array_type.length)
            return "";

        for(int i = 0; i < array_keys.length; ++i) {
            if (key.equalsIgnoreCase(array_keys[i]))
                return array_type[i];
        }

        return "";
    }

    public static JsonObject getSchedulesJson(StoreModel store) {
        if (store == null)
            return null;

        JsonObject jsonDate = new JsonObject();

        // This assigns an empty SchedulesModel to the store that was passed in, which is a visible
        // side effect for the caller.
        if (store.schedules == null) {
            store.schedules = new SchedulesModel();
        }

        JsonObject jsonSchedules = StoreHelper.convertDaysSchedulesToJson(store.schedules);
        // When every day is null, the result is an empty object with no "schedules" key.
        if (jsonSchedules != null) {
            jsonDate.add("schedules", jsonSchedules);
        }

        return jsonDate;
    }

    private static JsonObject convertDaysSchedulesToJson(SchedulesModel schedule) {
        Gson gson = new Gson();
        JsonObject json = new JsonObject();

        if (schedule.mon == null && schedule.tue == null && schedule.wed == null
                && schedule.thu == null && schedule.fri == null && schedule.sat == null
                && schedule.sun == null) {
            return null;
        }

        // A day that is null, or has any row count other than 1 or 2, becomes JSON null, because
        // Gson's add stores JsonNull for a null value.
        json.add("mon", convertDaySchedulesToJson(gson, schedule.mon));
        json.add("tue", convertDaySchedulesToJson(gson, schedule.tue));
        json.add("wed", convertDaySchedulesToJson(gson, schedule.wed));
        json.add("thu", convertDaySchedulesToJson(gson, schedule.thu));
        json.add("fri", convertDaySchedulesToJson(gson, schedule.fri));
        json.add("sat", convertDaySchedulesToJson(gson, schedule.sat));
        json.add("sun", convertDaySchedulesToJson(gson, schedule.sun));

        return json;
    }

    /**
     * Accepts only arrays with one or two rows, which Gson turns into nested JSON string arrays.
     * Zero or three rows return null.
     */
    private static JsonElement convertDaySchedulesToJson(Gson gson, String[][] days) {
        if (days == null || (days.length != 1 && days.length != 2))
            return null;

        return gson.toJsonTree(days);
    }
}
