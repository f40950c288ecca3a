/*
 * Consumer account fields that CreateStoreModel groups with a store and an employee.
 */
package com.dordaren.rest.models;

public class ConsumerModel {
    public String id;
    public String employee;
    public String lastName;
    public LocationModel location;
    public String password;
    public String email;
}
