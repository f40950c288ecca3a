/*
 * Backs a RecyclerView that lists daily sales. Each card shows a day's label, total quantity and
 * total price, then one inflated row per sale in that day. The adapter owns its list and fills it
 * from setDailySalesList. onCreateViewHolder inflates a card and binds its views, and
 * onBindViewHolder rewrites the card's header and rebuilds its rows on every bind.
 */
package com.dordaren.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dordaren.consumer.R;
import com.dordaren.fragments.business.sales.SalesFragment;
import com.dordaren.rest.models.SalesModel;

import java.util.ArrayList;
import java.util.List;

public class SalesAdapter extends RecyclerView.Adapter<SalesAdapter.SalesViewHolder> {

    private final List<SalesFragment.DailySales> mDailySalesList;

    private LayoutInflater mLayoutInflater;

    public SalesAdapter(Activity activity) {

        mDailySalesList = new ArrayList<>();
        mLayoutInflater = activity.getLayoutInflater();

    }

    /**
     * Copies into the owned list, so later changes to the caller's list do not reach the adapter.
     * No change notification is raised here.
     */
    public void setDailySalesList(List<SalesFragment.DailySales> dailySalesList) {
        mDailySalesList.clear();
        mDailySalesList.addAll(dailySalesList);
    }

    @NonNull
    @Override
    public SalesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.card_view_sales, parent, false);

        return new SalesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SalesViewHolder holder, int position) {

        SalesFragment.DailySales DailySales = mDailySalesList.get(position);

        holder.date.setText(DailySales.dateLabel);

        // Formats with two decimals and a euro sign using the default locale, so the decimal
        // separator follows the device setting.
        holder.priceTotal.setText(String.format("%.2f€", DailySales.priceTotal));
        holder.quantityTotal.setText(String.valueOf(DailySales.qtyTotal));

        // A recycled holder still carries the rows of the day it showed before, so those rows are
        // dropped before the new day's rows are added.
        holder.salesLayout.removeAllViews();

        for (int i = 0; i < DailySales.sales.size(); ++i) {

            SalesModel orderRowParam = DailySales.sales.get(i);

            View view = mLayoutInflater.inflate(R.layout.row_sales, null);

            TextView textViewProduct = view.findViewById(R.id.product_row_label);
            TextView textViewPrice = view.findViewById(R.id.prix_row_label);
            TextView textViewQuantity = view.findViewById(R.id.quantity_row_label);
            TextView textViewPriceTotal = view.findViewById(R.id.prix_total_row_label);

            // discount is applied as a fraction of the unit price. Price 10.0 with discount 0.2
            // gives 8.0, and quantity 3 then gives a row total of 24.0, shown as 24.00€.
            double price = orderRowParam.deal.price - orderRowParam.deal.price * orderRowParam.deal.discount;
            double quantity = orderRowParam.quantity;
            double priceTotal = quantity * price;

            textViewProduct.setText(orderRowParam.deal.name);
            textViewPrice.setText(String.format("%.2f€", price));
            textViewQuantity.setText(String.valueOf(orderRowParam.quantity));
            textViewPriceTotal.setText(String.format("%.2f€", priceTotal));

            holder.salesLayout.addView(view);
        }
    }

    @Override
    public int getItemCount() {
        return mDailySalesList.size();
    }

    public class SalesViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.sales_date)
        public TextView date;

        @BindView(R.id.quantity_total)
        public TextView quantityTotal;

        @BindView(R.id.prix_total)
        public TextView priceTotal;

        @BindView(R.id.orders_layout)
        public LinearLayout salesLayout;


        public SalesViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

}
