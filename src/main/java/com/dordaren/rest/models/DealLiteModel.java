/*
 * Minimal deal reference: the id from "_id" and a store object that holds only a favourite flag.
 */
package com.dordaren.rest.models;

import com.google.gson.annotations.SerializedName;

public class DealLiteModel {

    @SerializedName("_id")
    private String mId;

    @SerializedName("store")
    private StoreLiteModel mStore;

    public DealLiteModel() {}

    /**
     * Builds a reference to the given deal with a store marked as not favourite.
     */
    public DealLiteModel(String dealId) {
        mId = dealId;
        mStore = new StoreLiteModel(false);
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public StoreLiteModel getStore() {
        return mStore;
    }

    /**
     * This is an inner, non-static class, so creating one needs an enclosing DealLiteModel. In the
     * constructor above, that enclosing instance is this.
     */
    public class StoreLiteModel {

        @SerializedName("favourite")
        boolean mFavourite;

        public StoreLiteModel() {}

        public StoreLiteModel(boolean favourite) {
            mFavourite = favourite;
        }

        public boolean getFavourite() {
            return mFavourite;
        }
    }

}
