/*
 * Sign-in response parsed by Gson: a token, the profile and a nested cart object that carries only
 * the cart count.
 */
package com.dordaren.rest.models;

import com.google.gson.annotations.SerializedName;

public class SigninModel {

    @SerializedName("token")
    public String token;
    @SerializedName("profile")
    public ProfileModel profileModel;
    @SerializedName("cart")
    public CartSignin cartSignin;

    public class CartSignin {
        @SerializedName("cart_count")
        public int cartCount;
    }
}
