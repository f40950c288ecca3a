/*
 * Supplies deal rows to a list-style view from a list held by reference, using each position as
 * the item id. getView reuses a recycled row when one is given and reads its holder back from the
 * view tag. Otherwise it inflates a new row, builds a holder wired to the click listener and
 * stores that holder in the tag.
 */
package com.dordaren.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dordaren.consumer.R;
import com.dordaren.holder.DealItemHolder;
import com.dordaren.rest.models.DealModel;

import java.util.ArrayList;

public class DealAdapter extends BaseAdapter {
    private final ArrayList<DealModel> mDealList;
    private DealItemHolder.OnClickDeal mListener;

    public DealAdapter(ArrayList<DealModel> dealList, DealItemHolder.OnClickDeal listener) {
        this.mListener = listener;
        this.mDealList = dealList;
    }

    @Override
    public int getCount() {
        return mDealList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDealList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return  position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DealItemHolder holder = null;
        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.deal_item, parent, false);
            holder = new DealItemHolder();
            holder.initFromView(convertView, mListener);
            convertView.setTag(holder);
        }
        else {
            holder = (DealItemHolder) convertView.getTag();
        }
        DealModel dealModel = (DealModel) getItem(position);
        // A null entry is skipped, and the row is returned without a deal being set on it.
        if(dealModel != null)
            holder.setDeal(dealModel);

        return convertView;
    }
}
