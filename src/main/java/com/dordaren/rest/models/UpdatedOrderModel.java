/*
 * Holds an order's id and quantity; the copying constructor leaves them at null and zero when
 * given no order.
 */
package com.dordaren.rest.models;

public class UpdatedOrderModel {
    public String id;
    public int quantity;

    public UpdatedOrderModel() {
    }

    public UpdatedOrderModel(OrderModel order) {
        if (order != null) {
            id = order.id;
            quantity = order.quantity;
        }
    }
}
