/*
 * One promo code entry on a cart: the code itself, an amount and a date kept as a raw string. It
 * is parcelable because CartModel writes its codesPromo list with writeTypedList and reads it back
 * through this CREATOR.
 */
package com.dordaren.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CodesPromoModel implements Parcelable {

    @SerializedName("codePromo")
    public CodePromoModel codePromo;

    @SerializedName("amount")
    public float amount;

    @SerializedName("date")
    public String date;

    public CodesPromoModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.codePromo, flags);
        // The amount is a float, like the cart totals, so a value such as 0.1 is stored only
        // approximately.
        dest.writeFloat(this.amount);
        dest.writeString(this.date);
    }

    /**
     * Reads in the order writeToParcel writes: codePromo, amount, date.
     */
    protected CodesPromoModel(Parcel in) {
        // The class loader lets readParcelable resolve the CodePromoModel class name written by
        // writeParcelable.
        this.codePromo = in.readParcelable(CodePromoModel.class.getClassLoader());
        this.amount = in.readFloat();
        this.date = in.readString();
    }

    public static final Parcelable.Creator<CodesPromoModel> CREATOR = new Parcelable.Creator<CodesPromoModel>() {
        @Override
        public CodesPromoModel createFromParcel(Parcel source) {
            return new CodesPromoModel(source);
        }

        @Override
        public CodesPromoModel[] newArray(int size) {
            return new CodesPromoModel[size];
        }
    };
}
