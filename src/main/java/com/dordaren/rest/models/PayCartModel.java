/*
 * Bundles a promo code with delivery details for paying a cart. It is sent as JSON under the keys
 * code and delivery_infos, and parcelled as a string followed by the nested
 * DeliveryInformationModel.
 */
package com.dordaren.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PayCartModel implements Parcelable {
    @SerializedName("code")
    public String promoCode;

    @SerializedName("delivery_infos")
    public DeliveryInformationModel deliveryInformation;



    public PayCartModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.promoCode);
        // The nested details are read back through their own CREATOR, and null stays null.
        dest.writeParcelable(this.deliveryInformation, flags);

    }

    /**
     * Reads promoCode and then deliveryInformation, the same order that writeToParcel uses.
     */
    protected PayCartModel(Parcel in) {
        this.promoCode = in.readString();
        this.deliveryInformation = in.readParcelable(DeliveryInformationModel.class.getClassLoader());

    }

    public static final Parcelable.Creator<PayCartModel> CREATOR = new Parcelable.Creator<PayCartModel>() {
        @Override
        public PayCartModel createFromParcel(Parcel source) {
            return new PayCartModel(source);
        }

        @Override
        public PayCartModel[] newArray(int size) {
            return new PayCartModel[size];
        }
    };
}
