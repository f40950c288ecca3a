/*
 * Result of a promo code check, wrapping the cart returned under "cart". It is parcelable so the
 * whole result can be handed on in an intent or bundle.
 */
package com.dordaren.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CheckPromoCodeModel implements Parcelable {

    @SerializedName("cart")
    public CartModel cart;

    /**
     * Reads the single nested cart that writeToParcel writes. A null cart goes through the parcel
     * and comes back as null, because writeParcelable allows null.
     */
    protected CheckPromoCodeModel(Parcel in) {
        cart = in.readParcelable(CartModel.class.getClassLoader());
    }

    public static final Creator<CheckPromoCodeModel> CREATOR = new Creator<CheckPromoCodeModel>() {
        @Override
        public CheckPromoCodeModel createFromParcel(Parcel in) {
            return new CheckPromoCodeModel(in);
        }

        @Override
        public CheckPromoCodeModel[] newArray(int size) {
            return new CheckPromoCodeModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(cart, flags);
    }
}
