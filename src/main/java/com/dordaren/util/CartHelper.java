package com.dordaren.util;

import android.view.View;
import android.widget.TextView;

import com.dordaren.rest.models.OrderModel;

import java.util.ArrayList;

public class CartHelper {

    /**
     * Shows CartManager's count in the cart icon's badge, and hides the badge when the cart is
     * empty. A null view does nothing.
     */
    public static void updateCartCounterView(TextView counterView) {
        if (counterView == null) {
            return;
        }
        int count = CartManager.getInstance().getCartCount();
        counterView.setText(String.valueOf(count));
        counterView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Sum of quantity times the deal's final price, skipping null orders, deals and quantities:
     * 2 x 3.5 + 1 x 4.0 gives 11.0.
     */
    public static double getTotalPrice(ArrayList<OrderModel> orders) {
        double total = 0;
        for (OrderModel order : orders) {
            if (order != null && order.deal != null && order.quantity != null
                    && order.deal.price != null && order.deal.discount != null) {
                total += order.quantity * DealHelper.getFinalPrice(order.deal.price, order.deal.discount);
            }
        }
        return total;
    }
}
