/*
 * Request body that collects orders for an update. addOrder wraps each order in an
 * UpdatedOrderModel before adding it, and the list is serialized as "orders".
 */
package com.dordaren.rest.envelops;

import com.dordaren.rest.models.OrderModel;
import com.dordaren.rest.models.UpdatedOrderModel;

import java.util.ArrayList;
import java.util.List;

public class UpdateOrdersRequestEnvelop {

    public final List<UpdatedOrderModel> orders = new ArrayList<>();

    public void addOrder(OrderModel order) {
        orders.add(new UpdatedOrderModel(order));
    }

}
