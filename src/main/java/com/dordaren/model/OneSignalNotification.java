/*
 * Carries the fields of a push notification payload, namely consumer, cart, employee, page, store
 * and type identifiers, as strings. They come from a JSONObject or the setters, and the object can
 * be passed between Android components as a Parcelable. It is written to a Parcel and read back in
 * one fixed field order.
 */
package com.dordaren.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class OneSignalNotification implements Parcelable
{

    private String mConsumerId;
    private String mCartId;
    private String mEmployeeId;
    private String mPage;
    private String mStoreId;
    private String mType;

    public OneSignalNotification(JSONObject jsonObject)
    {
        // optString returns the given empty string when a key is absent, so a missing key leaves
        // an empty field, not null.
        mConsumerId = jsonObject.optString("consumerId", "");
        mCartId = jsonObject.optString("cartId", "");
        mEmployeeId = jsonObject.optString("employeeId", (""));
        mPage = jsonObject.optString("page", "");
        mStoreId = jsonObject.optString("storeId", "");
        mType = jsonObject.optString("type", "");
    }

    /**
     * Reads the six strings in exactly the order writeToParcel writes them; changing one order
     * without the other would swap field values.
     */
    protected OneSignalNotification(Parcel in)
    {
        mConsumerId = in.readString();
        mCartId = in.readString();
        mEmployeeId = in.readString();
        mPage = in.readString();
        mStoreId = in.readString();
        mType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mConsumerId);
        dest.writeString(mCartId);
        dest.writeString(mEmployeeId);
        dest.writeString(mPage);
        dest.writeString(mStoreId);
        dest.writeString(mType);
    }

    @Override
    public int describeContents()
    {
        // 0 says the parcel holds no file descriptors or other special objects.
        return 0;
    }

    /**
     * Android calls CREATOR to rebuild an instance from a Parcel through the protected
     * constructor, and to make typed arrays.
     */
    public static final Creator<OneSignalNotification> CREATOR = new Creator<OneSignalNotification>()
    {
        @Override
        public OneSignalNotification createFromParcel(Parcel in)
        {
            return new OneSignalNotification(in);
        }

        @Override
        public OneSignalNotification[] newArray(int size)
        {
            return new OneSignalNotification[size];
        }
    };

    public void setConsumerId(String consumerId)
    {
        this.mConsumerId = consumerId;
    }

    public void setCartId(String cartId)
    {
        this.mCartId = cartId;
    }

    public void setEmployeeId(String employeeId)
    {
        this.mEmployeeId = employeeId;
    }

    public void setPage(String page)
    {
        this.mPage = page;
    }

    public void setStoreId(String storeId)
    {
        this.mStoreId = storeId;
    }

    public void setType(String type)
    {
        this.mType = type;
    }

    public String getConsumerId()
    {
        return mConsumerId;
    }

    public String getCartId()
    {
        return mCartId;
    }

    public String getEmployeeId()
    {
        return mEmployeeId;
    }

    public String getPage()
    {
        return mPage;
    }

    public String getStoreId()
    {
        return mStoreId;
    }

    public String getType()
    {
        return mType;
    }

}
