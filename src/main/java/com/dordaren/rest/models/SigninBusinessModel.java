/*
 * Sign-in response for a business account: a token, the user profile and the store.
 */
package com.dordaren.rest.models;

public class SigninBusinessModel {

    public String token;
    public ProfileModel profile;
    public StoreModel store;
}
