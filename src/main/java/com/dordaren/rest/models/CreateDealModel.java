/*
 * Deal fields with package-private access, so only code in this package can set them directly.
 * Gson still reads and writes them by reflection.
 */
package com.dordaren.rest.models;

public class CreateDealModel {

    String name;
    String description;
    String picture;
    float discount;
    double price;
}
