/*
 * Groups a store, an employee and a consumer into one object, serialized under those field names.
 */
package com.dordaren.rest.models;

public class CreateStoreModel {
    public StoreModel store;
    public EmployeeModel employee;
    public ConsumerModel consumer;
}
