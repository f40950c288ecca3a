/*
 * Holds a schedule for each weekday as an array of string arrays, one field per day, and carries
 * it through a Parcel. writeToParcel writes the seven days from Monday to Sunday with writeArray.
 * The Parcel constructor reads them back in the same order and turns each Object[] into String[][]
 * with toStringArrays.
 */
package com.dordaren.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SchedulesModel implements Parcelable {

    public String[][] mon;
    public String[][] tue;
    public String[][] wed;
    public String[][] thu;
    public String[][] fri;
    public String[][] sat;
    public String[][] sun;

    public SchedulesModel() {
    }

    /**
     * Days are read one after another. If any element is not a String[], the ClassCastException is
     * swallowed, so that day and every later day stay null while earlier days keep their values.
     */
    public SchedulesModel(Parcel in) {
        try {
            mon = toStringArrays(in.readArray(Object.class.getClassLoader()));
            tue = toStringArrays(in.readArray(Object.class.getClassLoader()));
            wed = toStringArrays(in.readArray(Object.class.getClassLoader()));
            thu = toStringArrays(in.readArray(Object.class.getClassLoader()));
            fri = toStringArrays(in.readArray(Object.class.getClassLoader()));
            sat = toStringArrays(in.readArray(Object.class.getClassLoader()));
            sun = toStringArrays(in.readArray(Object.class.getClassLoader()));
        } catch (ClassCastException e) {}
    }

    /**
     * Returns null for null input. Otherwise it casts each element to String[]; for example, an
     * Object[] holding two String[] gives a String[2][]. Null elements stay null.
     */
    private static String[][] toStringArrays(Object[] arr) {
        if (arr == null) {
            return null;
        }
        String[][] out = new String[arr.length][];
        for (int i = 0; i < arr.length; i++) {
            out[i] = (String[]) arr[i];
        }
        return out;
    }

    public static final Creator<SchedulesModel> CREATOR = new Creator<SchedulesModel>() {
        @Override
        public SchedulesModel createFromParcel(Parcel in) {
            return new SchedulesModel(in);
        }

        @Override
        public SchedulesModel[] newArray(int size) {
            return new SchedulesModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeArray(mon);
        dest.writeArray(tue);
        dest.writeArray(wed);
        dest.writeArray(thu);
        dest.writeArray(fri);
        dest.writeArray(sat);
        dest.writeArray(sun);
    }
}
