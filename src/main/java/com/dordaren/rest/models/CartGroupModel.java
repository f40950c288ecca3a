/*
 * Cart contents grouped into sections, with the store count and cart count from the response, plus
 * a local editing flag for display.
 */
package com.dordaren.rest.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CartGroupModel {

    @SerializedName("count_stores")
    public int countStores;

    @SerializedName("cart_count")
    public int cartCount;

    public List<SectionModel> sections;

    /**
     * Has no SerializedName, but Gson still writes it as "mEditingCart" because it is not
     * transient. It starts false on each parsed group because Gson uses the implicit no-argument
     * constructor, which runs this initializer.
     */
    private boolean mEditingCart = false;

    public void setEditingCart(boolean editingCart) {
        mEditingCart = editingCart;
    }

    public boolean isEditingCart() {
        return mEditingCart;
    }
}
