/*
 * Groups several EAN entries under a reference code, with two boolean options, mapped from JSON
 * and parcelled. The booleans travel as ints, and the EanModel array goes through that class's
 * CREATOR.
 */
package com.dordaren.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EANGroupModel implements Parcelable {

    @SerializedName("auto_match")
    public boolean auto_match;

    @SerializedName("mandatory")
    public boolean mandatory;

    @SerializedName("eans")
    public EanModel[] eans;

    /**
     * Holds the ref_ean value, despite the field name key.
     */
    @SerializedName("ref_ean")
    public String key;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(this.auto_match ? 1 : 0);
        dest.writeInt(this.mandatory ? 1 : 0);
        // A null array is written as length -1 and read back as null.
        dest.writeTypedArray(this.eans, flags);
        dest.writeString(this.key);
    }

    protected EANGroupModel(Parcel in) {
        this.auto_match = in.readInt() == 1;
        this.mandatory = in.readInt() == 1;
        this.eans = in.createTypedArray(EanModel.CREATOR);
        this.key = in.readString();
    }

    public static final Parcelable.Creator<EANGroupModel> CREATOR = new Parcelable.Creator<EANGroupModel>() {
        @Override
        public EANGroupModel createFromParcel(Parcel source) {
            return new EANGroupModel(source);
        }

        @Override
        public EANGroupModel[] newArray(int size) {
            return new EANGroupModel[size];
        }
    };
}
