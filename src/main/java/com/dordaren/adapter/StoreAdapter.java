/*
 * Feeds a list-style widget with store items, reusing row views through a StoreItemHolder kept in
 * each view's tag. The adapter keeps the caller's list object rather than a copy, so every call
 * reads that list directly.
 */
package com.dordaren.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dordaren.consumer.R;
import com.dordaren.holder.StoreItemHolder;
import com.dordaren.rest.models.StoreModel;

import java.util.List;

public class StoreAdapter extends BaseAdapter {

    private List<StoreModel> mStoreList;
    private StoreItemHolder.OnClickStore mListener;

    public StoreAdapter(List<StoreModel> storeList, StoreItemHolder.OnClickStore listener) {
        mListener = listener;
        mStoreList = storeList;
    }

    @Override
    public int getCount() {
        return mStoreList.size();
    }

    @Override
    public Object getItem(int position) {
        return mStoreList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StoreItemHolder storeHolder;

        // Only a freshly inflated row builds a holder and wires the click listener. A recycled row
        // gets its holder back from the tag and just receives the new store.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.store_item, parent, false);
            storeHolder = new StoreItemHolder();
            storeHolder.initFromView(convertView, mListener);
            convertView.setTag(storeHolder);
        } else {
            storeHolder = (StoreItemHolder) convertView.getTag();
        }

        StoreModel store = mStoreList.get(position);
        storeHolder.setStore(store);

        return convertView;
    }
}
