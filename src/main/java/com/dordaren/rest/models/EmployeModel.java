/*
 * Links an id to a store and parcels both. The fields have no @SerializedName, so JSON keys would
 * match _id and store.
 */
package com.dordaren.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

public class EmployeModel implements Parcelable {
    public String _id;
    public StoreModel store;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        // StoreModel's own Parcelable code writes the store, and null stays null.
        dest.writeParcelable(this.store, flags);
    }

    protected EmployeModel(Parcel in) {
        this._id = in.readString();
        // Reading with StoreModel's class loader lets the parcel find StoreModel.CREATOR.
        this.store = in.readParcelable(StoreModel.class.getClassLoader());
    }

    public static final Parcelable.Creator<EmployeModel> CREATOR = new Parcelable.Creator<EmployeModel>() {
        @Override
        public EmployeModel createFromParcel(Parcel source) {
            return new EmployeModel(source);
        }

        @Override
        public EmployeModel[] newArray(int size) {
            return new EmployeModel[size];
        }
    };
}
