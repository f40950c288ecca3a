/*
 * Promo code data that Gson fills from JSON by the serialized names and that Android passes
 * between components as a Parcelable. writeToParcel flattens the four fields in a fixed order, and
 * CREATOR rebuilds the object through the Parcel constructor, which must read them back in that
 * same order.
 */
package com.dordaren.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A promo code applied to a cart. amount is in cents: 250 is shown as "-2.50€".
 */
public class CodePromoModel implements Parcelable {
    @SerializedName("type")
    public String type;

    @SerializedName("name")
    public String name;

    @SerializedName("code")
    public String code;

    /**
     * A primitive int, so a missing "amount" in the JSON leaves 0.
     */
    @SerializedName("amount")
    public int amount;

    /**
     * Used by Gson and by code that builds the object; fields stay null or 0 until set.
     */
    public CodePromoModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.name);
        dest.writeString(this.code);
        // Written last, so a new field must be added at the same position in the Parcel
        // constructor.
        dest.writeInt(this.amount);
    }

    /**
     * Reads in the order writeToParcel writes: type, name, code, amount.
     */
    protected CodePromoModel(Parcel in) {
        this.type = in.readString();
        this.name = in.readString();
        this.code = in.readString();
        this.amount = in.readInt();
    }

    public static final Parcelable.Creator<CodePromoModel> CREATOR = new Parcelable.Creator<CodePromoModel>() {
        @Override
        public CodePromoModel createFromParcel(Parcel source) {
            return new CodePromoModel(source);
        }

        @Override
        public CodePromoModel[] newArray(int size) {
            return new CodePromoModel[size];
        }
    };
}
