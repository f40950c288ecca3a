/*
 * Backs an ExpandableListView with reservations grouped under string keys: each map key is a group
 * header and each ReservationModel is a child row. getGroup, getChild and getChildrenCount find an
 * entry by walking the map in iteration order, so a LinkedHashMap keeps the group order equal to
 * insertion order. A child row shows the cart key, the total of its orders, the comma-joined deal
 * names, the update time and one coloured bullet chosen from its status. A null map means zero
 * groups, and setReservationsHashMap swaps the map without notifying the list.
 */
package com.dordaren.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dordaren.consumer.R;
import com.dordaren.rest.models.OrderModel;
import com.dordaren.rest.models.ReservationModel;
import com.dordaren.util.DealHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class ReservationsAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Iteration order defines the group positions, which is why a LinkedHashMap is required.
     */
    private LinkedHashMap<String, ArrayList<ReservationModel>> mReservationsHashMap;

    public ReservationsAdapter(Context context, LinkedHashMap<String, ArrayList<ReservationModel>> reservationsHashMap) {
        mContext = context;
        mReservationsHashMap = reservationsHashMap;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (mReservationsHashMap == null) {
            return null;
        }

        // Linear walk: groupPosition 1 with childPosition 0 returns the first model of the second
        // entry. Positions out of range return null.
        int index = 0;
        for(Map.Entry<String, ArrayList<ReservationModel>> entry : mReservationsHashMap.entrySet()){
            if (index == groupPosition) {
                int counter = 0;
                for(ReservationModel model : entry.getValue()) {
                    if (counter == childPosition) {
                        return model;
                    }
                    ++counter;
                }
            }
            ++index;
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Unique only within a group, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ReservationModel reservationModel = (ReservationModel) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so layout params from the XML root are not applied.
            convertView = li.inflate(R.layout.list_item_reservations, null);
        }

        DateTime time = new DateTime(reservationModel.updatedAt);

        // The literal 'h' yields times such as "14h05".
        String hiddenTime = time.toString(DateTimeFormat.forPattern("HH'h'mm"));

        String status = reservationModel.status.current;

        // Sum of discounted price times quantity: orders of 8.00×3 and 5.00×1 give 29.00.
        double total = 0;
        String namesOfDeals = "";
        for (OrderModel orderModel : reservationModel.orders) {
            total += DealHelper.getFinalPrice(orderModel.deal.price, orderModel.deal.discount)
                    * orderModel.quantity;
            namesOfDeals = namesOfDeals + orderModel.deal.name + ", ";
        }
        // Strips the trailing ", ": "Pizza, Salad, " becomes "Pizza, Salad". With no orders the
        // names stay "".
        if (namesOfDeals != null && namesOfDeals.length() > 2 && namesOfDeals.endsWith(", ")) {
            namesOfDeals = namesOfDeals.substring(0, namesOfDeals.length() - 2);
        }

        ((TextView) convertView.findViewById(R.id.cart_key_tv)).setText(reservationModel.cartKey);
        ((TextView) convertView.findViewById(R.id.total_tv)).setText(String.format("%.2f", total));
        ((TextView) convertView.findViewById(R.id.names_tv)).setText(namesOfDeals);

        View greenIV = convertView.findViewById(R.id.legend_green_bullet_view);
        View orangeIV = convertView.findViewById(R.id.legend_orange_bullet_view);
        View redIV = convertView.findViewById(R.id.legend_red_bullet_view);

        // CONFIRMED shows orange, PAID shows green and CANCELED_USER, CANCELED_MERCH or REFUNDED
        // show red. Any other status leaves the bullets as they were in a recycled view.
        if (status.equals("CONFIRMED")) {
            orangeIV.setVisibility(View.VISIBLE);
            greenIV.setVisibility(View.GONE);
            redIV.setVisibility(View.GONE);
        } else if (status.equals("PAID")) {
            orangeIV.setVisibility(View.GONE);
            greenIV.setVisibility(View.VISIBLE);
            redIV.setVisibility(View.GONE);
        } else if (status.equals("VALIDATED")) {
            String previousStatus = "";
            // The second history entry is read as the previous status. With fewer than two entries
            // it stays "", which falls to orange.
            if (reservationModel.status.history.size() > 1) {
                previousStatus = reservationModel.status.history.get(1).status;
            }
            if (previousStatus.equals("PAID")) {
                orangeIV.setVisibility(View.GONE);
                greenIV.setVisibility(View.VISIBLE);
                redIV.setVisibility(View.GONE);
            } else {
                orangeIV.setVisibility(View.VISIBLE);
                greenIV.setVisibility(View.GONE);
                redIV.setVisibility(View.GONE);
            }
        } else if (status.equals("CANCELED_USER")
                || status.equals("CANCELED_MERCH")
                || status.equals("REFUNDED")) {
            orangeIV.setVisibility(View.GONE);
            greenIV.setVisibility(View.GONE);
            redIV.setVisibility(View.VISIBLE);
        }

        ((TextView) convertView.findViewById(R.id.time_tv)).setText(mContext.getString(R.string.reservations_item_time, hiddenTime));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (mReservationsHashMap == null) {
            return 0;
        }
        int index = 0;
        // Same positional walk as getChild. Unknown positions give 0.
        for(Map.Entry<String, ArrayList<ReservationModel>> entry : mReservationsHashMap.entrySet()){
            if (index == groupPosition) {
                return entry.getValue().size();
            }
            ++index;
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (mReservationsHashMap == null) {
            return null;
        }
        int index = 0;
        for(Map.Entry<String, ArrayList<ReservationModel>> entry : mReservationsHashMap.entrySet()){
            if (index == groupPosition) {
                return entry.getKey();
            }
            ++index;
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The position serves as the id, consistent with hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        if (mReservationsHashMap == null) {
            return 0;
        }
        return mReservationsHashMap.size();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String groupName = (String) getGroup(groupPosition);
        if(convertView == null){
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.list_group_reservations, null);
        }

        TextView groupTV = (TextView) convertView.findViewById(R.id.reservations_group_tv);
        // Bold is reapplied on every bind because the view may be recycled.
        groupTV.setTypeface(null, Typeface.BOLD);
        groupTV.setText(groupName);

        return convertView;
    }

    /**
     * Replaces the map by reference. The caller must refresh the list for the change to show.
     */
    public void setReservationsHashMap(LinkedHashMap<String, ArrayList<ReservationModel>> reservationsHashMap){
        mReservationsHashMap = reservationsHashMap;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
