/*
 * Fills a ListView with the orders of a reservation, one OrderModel per row, showing the product
 * name, the unit price after discount, the quantity and the line total in euros. getView reuses
 * convertView when one is given and always refills it through setReservation.
 */
package com.dordaren.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordaren.consumer.R;
import com.dordaren.rest.models.OrderModel;
import com.dordaren.util.DealHelper;

import java.util.ArrayList;

public class ReservationAdapter extends BaseAdapter {

    /**
     * Held by reference. Changes to it show only after notifyDataSetChanged.
     */
    private ArrayList<OrderModel> mOrders;

    public ReservationAdapter(ArrayList<OrderModel> orders) {
        mOrders = orders;
    }

    @Override
    public int getCount() {
        return mOrders.size();
    }

    @Override
    public Object getItem(int position) {
        return mOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderModel orderModel = mOrders.get(position);
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_reservation, parent, false);
        setReservation(convertView, orderModel);
        return convertView;
    }

    /**
     * The total is the unit price from DealHelper.getFinalPrice times quantity: a unit price of
     * 8.00 with quantity 3 shows "24.00€".
     */
    private void setReservation(View itemView, OrderModel orderModel){
        ((TextView)itemView.findViewById(R.id.product_tv)).setText(orderModel.deal.name);
        ((TextView)itemView.findViewById(R.id.unit_price_tv)).setText(String.format("%.2f\u20AC", DealHelper.getFinalPrice(orderModel.deal.price, orderModel.deal.discount)));
        ((TextView)itemView.findViewById(R.id.quantity_tv)).setText(String.format("%d", orderModel.quantity));
        ((TextView)itemView.findViewById(R.id.total_price_tv)).setText(String.format("%.2f\u20AC", DealHelper.getFinalPrice(orderModel.deal.price, orderModel.deal.discount) * orderModel.quantity));
    }
}
