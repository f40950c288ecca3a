package com.dordaren.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * A product template of the store, from which deals are published. price is in euros and discount
 * a fraction of it, as in DealModel: 10.0 with 0.25 sells at 7.5.
 */
public class ProductModel implements Parcelable {
    @SerializedName("_id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;

    @SerializedName("picture")
    public String picture;

    @SerializedName("price")
    public Float price;

    @SerializedName("discount")
    public Float discount;

    public ProductModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public Float getDiscount() {
        return discount;
    }

    public void setDiscount(Float discount) {
        this.discount = discount;
    }

    /**
     * Body for creating or updating the product. The id travels in the path, so it is left out,
     * and so is every field still null.
     */
    public JsonObject toJson() {
        JsonObject jsonObject = new JsonObject();
        if (this.name != null) jsonObject.addProperty("name", this.name);
        if (this.description != null) jsonObject.addProperty("description", this.description);
        if (this.picture != null) jsonObject.addProperty("picture", this.picture);
        if (this.price != null) jsonObject.addProperty("price", this.price);
        if (this.discount != null) jsonObject.addProperty("discount", this.discount);
        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor reads the same fields in this order. writeValue keeps a null price or
     * discount null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.picture);
        dest.writeValue(this.price);
        dest.writeValue(this.discount);
    }

    protected ProductModel(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.picture = in.readString();
        this.price = (Float) in.readValue(Float.class.getClassLoader());
        this.discount = (Float) in.readValue(Float.class.getClassLoader());
    }

    public static final Parcelable.Creator<ProductModel> CREATOR = new Parcelable.Creator<ProductModel>() {
        @Override
        public ProductModel createFromParcel(Parcel source) {
            return new ProductModel(source);
        }

        @Override
        public ProductModel[] newArray(int size) {
            return new ProductModel[size];
        }
    };
}
