/*
 * Holds a total count as a boxed Integer, so it can be null.
 */
package com.dordaren.rest.models;

public class NbDealTotalModel {
    public Integer total;
}
