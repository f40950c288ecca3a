/*
 * Plain Gson data holder for a recurrence: an id, a type string, a deal and a store reference.
 */
package com.dordaren.rest.models;

public class RecurenceModel {
    public String _id;
    public String type;
    public DealModel deal;
    public String store;
}
