/*
 * Carries one favourite flag, which stays false unless it is set.
 */
package com.dordaren.rest.models;

public class FavouriteModel {
    public boolean favourite;
}
