/*
 * Shows a list of section models as order-history rows in a RecyclerView, one row per list entry
 * in list order. Each row is inflated from the order history item layout and given a holder that
 * shares one listener. Binding passes the section at that position to the holder's init.
 */
package com.dordaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordaren.consumer.R;
import com.dordaren.holder.HistoryOrdersItemHolder;
import com.dordaren.rest.models.SectionModel;

import java.util.List;

public class CartHistoryAdapter extends RecyclerView.Adapter<HistoryOrdersItemHolder>
{
    private Context mContext;
    private List<SectionModel> mListSections;
    private HistoryOrdersItemHolder.HistoryOrdersItemHolderListener mListener;

    public CartHistoryAdapter(Context context, List<SectionModel> listSections, HistoryOrdersItemHolder.HistoryOrdersItemHolderListener listener)
    {
        mListSections = listSections;
        mContext = context;
        mListener = listener;
    }

    @Override
    public HistoryOrdersItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // attachToRoot is false because the RecyclerView attaches the row itself. Every holder
        // gets the same listener instance.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_history_item, parent, false);

        return new HistoryOrdersItemHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryOrdersItemHolder holder, int position)
    {
        holder.init(mListSections.get(position));
    }

    @Override
    public int getItemCount()
    {
        return mListSections.size();
    }
}
