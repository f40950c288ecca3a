/*
 * Describes a store: its identity, location, address, contact, owner, flags, schedules and
 * delivery. Gson fills it from JSON, and it is carried between components as a Parcel. The Parcel
 * constructor mirrors writeToParcel field by field, so the two must change together. Three helpers
 * build Gson JsonObjects from parts of the store: the contact with the type, the contact with
 * address and location, and the picture alone. The first two replace a null contact, location or
 * address with a new model on this instance before reading from it.
 */
package com.dordaren.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;

public class StoreModel implements Parcelable {

    @SerializedName("_id")
    public String id;
    public String type;
    public String name;
    public String description;
    public LocationModel location;
    public String logo;
    public String picture;
    public AddressModel address;
    public ContactModel contact;
    /**
     * dealsCount is a boxed Integer, so it can be null. It is parcelled with writeValue and
     * readValue, which keep that null.
     */
    public Integer dealsCount;
    public int fourcode;
    public String qrcode;
    public boolean effective;
    public boolean activated;
    public boolean validated;
    public OwnerModel owner;
    public boolean roaming;
    public boolean favourite;
    public String category;
    public String timeZone;
    @SerializedName("paiement_method")
    public String paymentMethod;
    public SchedulesModel schedules;
    @SerializedName("delivery")
    public DeliveryModel delivery;
    @SerializedName("optiboxHere")
    public boolean hasOptiBox;


    public StoreModel() {
    }

    /**
     * Booleans arrive as single bytes, and any non-zero byte counts as true. The read order must
     * match writeToParcel exactly, because a single shift corrupts every later field.
     */
    protected StoreModel(Parcel in) {
        id = in.readString();
        type = in.readString();
        name = in.readString();
        description = in.readString();
        location = in.readParcelable(LocationModel.class.getClassLoader());
        logo = in.readString();
        picture = in.readString();
        address = in.readParcelable(AddressModel.class.getClassLoader());
        contact = in.readParcelable(ContactModel.class.getClassLoader());
        dealsCount = (Integer) in.readValue(Integer.class.getClassLoader());
        fourcode = in.readInt();
        qrcode = in.readString();
        effective = in.readByte() != 0;
        activated = in.readByte() != 0;
        validated = in.readByte() != 0;
        owner = in.readParcelable(OwnerModel.class.getClassLoader());
        roaming = in.readByte() != 0;
        favourite = in.readByte() != 0;
        category = in.readString();
        timeZone = in.readString();
        paymentMethod = in.readString();
        // SchedulesModel is rebuilt through its own CREATOR. Its Parcel constructor leaves days
        // null when an element is not a String[].
        schedules = in.readParcelable(SchedulesModel.class.getClassLoader());
        delivery = in.readParcelable(DeliveryModel.class.getClassLoader());
        hasOptiBox = in.readByte() != 0;
    }

    public static final Creator<StoreModel> CREATOR = new Creator<StoreModel>() {
        @Override
        public StoreModel createFromParcel(Parcel in) {
            return new StoreModel(in);
        }

        @Override
        public StoreModel[] newArray(int size) {
            return new StoreModel[size];
        }
    };

    /**
     * Returns {"contact":{"email":…,"phone":…},"type":…}. A null contact is first replaced by a
     * new ContactModel on this store, so the call can change the object it reads.
     */
    public JsonObject getContactJson() {
        JsonObject jsonContact = new JsonObject();
        JsonObject jsonObject = new JsonObject();

        if (this.contact == null) this.contact = new ContactModel();
        jsonContact.addProperty("email", contact.email);
        jsonContact.addProperty("phone", contact.phone);
        jsonObject.add("contact", jsonContact);
        jsonObject.addProperty("type", this.type);
        return jsonObject;
    }

    /**
     * Returns an object with time_zone, contact, location as named lng and lat, loc as an array,
     * address with street, zipcode, city and country_code, and type. Any null contact, location or
     * address is replaced on this store before being read.
     */
    public JsonObject getContactAddressLocationJson() {
        JsonObject jsonContactData = new JsonObject();
        JsonObject jsonLocationData = new JsonObject();
        JsonObject jsonAdress = new JsonObject();
        JsonArray jsonLoc = new JsonArray();

        if (this.contact == null) this.contact = new ContactModel();
        jsonContactData.addProperty("email", this.contact.email);
        jsonContactData.addProperty("phone", this.contact.phone);
        if (this.location == null) this.location = new LocationModel();
        // The geopoint is emitted twice: as named lng and lat fields here, and below as an array
        // with longitude first and latitude second.
        jsonLocationData.addProperty("lng", this.location.lng);
        jsonLocationData.addProperty("lat", this.location.lat);
        /* Adding the geopoint into an array */
        jsonLoc.add(new JsonPrimitive(this.location.lng));
        jsonLoc.add(new JsonPrimitive(this.location.lat));
        if (this.address == null) this.address = new AddressModel();
        jsonAdress.addProperty("street", this.address.street);
        jsonAdress.addProperty("zipcode", this.address.zipcode);
        jsonAdress.addProperty("city", this.address.city);
        jsonAdress.addProperty("country_code", this.address.countryCode);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("time_zone", this.timeZone);
        jsonObject.add("contact", jsonContactData);
        jsonObject.add("location", jsonLocationData);
        jsonObject.add("loc", jsonLoc);
        jsonObject.add("address", jsonAdress);
        jsonObject.addProperty("type", this.type);
        return jsonObject;
    }

    /**
     * Wraps only the picture field, for example {"picture": value}.
     */
    public JsonObject getPictureJson() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("picture", this.picture);
        return jsonObject;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(description);
        // Location, address, contact and owner are written with flags 0, while schedules and
        // delivery get the caller's flags. The field order must still match the Parcel
        // constructor.
        dest.writeParcelable(location, 0);
        dest.writeString(logo);
        dest.writeString(picture);
        dest.writeParcelable(address, 0);
        dest.writeParcelable(contact, 0);
        dest.writeValue(dealsCount);
        dest.writeInt(fourcode);
        dest.writeString(qrcode);
        dest.writeByte((byte) (effective ? 1 : 0));
        dest.writeByte((byte) (activated ? 1 : 0));
        dest.writeByte((byte) (validated ? 1 : 0));
        dest.writeParcelable(owner, 0);
        dest.writeByte((byte) (roaming ? 1 : 0));
        dest.writeByte((byte) (favourite ? 1 : 0));
        dest.writeString(category);
        dest.writeString(timeZone);
        dest.writeString(paymentMethod);
        dest.writeParcelable(schedules, flags);
        dest.writeParcelable(delivery, flags);
        dest.writeByte((byte) (hasOptiBox ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
