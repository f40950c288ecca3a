/*
 * Base list screen for a business's deals. It inflates a swipe-to-refresh list layout, binds its
 * views, and on every resume shows the refresh spinner and asks the subclass to load deals through
 * getListDeal. Row button clicks from PromoAdapter arrive through the adapter callback interface
 * and are forwarded to the subclass's abstract handlers. Deleting goes through a confirm dialog
 * that calls the subclass's onDeleteItem. Success is reported back through onDeleteItemSucess,
 * which drops the row locally and reloads the list.
 */
package com.dordaren.fragments.business.deals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.R;
import com.dordaren.adapter.PromoAdapter;
import com.dordaren.rest.models.DealModel;

public abstract class ADealsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, PromoAdapter.OnClickBottomWraper {

    @BindView(com.dordaren.consumer.R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(com.dordaren.consumer.R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(com.dordaren.consumer.R.id.no_promos_textview)
    TextView noPromoTextView;
    @BindView(R.id.search_bar)
    EditText mSearchBar;

    public ADealsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(com.dordaren.consumer.R.layout.fragment_promos_business, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must happen before any of the bound fields are used; until then they are null.
        ButterKnife.bind(this, view);

        swipeRefreshLayout.measure(0, 0);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The empty-list message is a string resource id chosen by the subclass.
        noPromoTextView.setText(getNoItemToShow());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner is switched on by hand because SwipeRefreshLayout only shows it itself for a
        // user swipe, and calling onRefresh directly does not show it.
        swipeRefreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        getListDeal();
    }

    protected void deleteItem(final DealModel model,int position,int titleMessage) {

        // titleMessage is a string resource id. Only the positive button passes the deal and its
        // position on to onDeleteItem; the negative button just closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setMessage(titleMessage)
                .setPositiveButton(com.dordaren.consumer.R.string.positive_dialog_delete_order, (dialog, which) -> onDeleteItem(model,position))
                .setNegativeButton(com.dordaren.consumer.R.string.negative_dialog_delete_order, (dialog, which) -> dialog.dismiss())
                .show();
    }

    protected void onDeleteItemSucess(int position) {
        // Not used if user left fragment before response received
        if (isAdded()) {
            // Assumes the list's adapter is a PromoAdapter set by the subclass; any other adapter
            // type fails this cast.
            PromoAdapter promoAdapter = (PromoAdapter) recyclerView.getAdapter();
            promoAdapter.removeItem(position);
            promoAdapter.notifyItemRemoved(position);
            // After the local removal the whole list is loaded again, so later clicks use
            // positions from a fresh load.
            onRefresh();
        }
    }

    @Override
    public void onClickFirstButton(DealModel dealModel, int position) {
        onClickFirstButtonView(dealModel,position);
    }

    @Override
    public void onClickSecondButton(DealModel dealModel, int position) {
        onClickSecondButtonView(dealModel,position);
    }


    /**
     * Subclasses load their deals here; it runs on every resume and on every swipe refresh.
     */
    protected abstract void getListDeal();

    protected abstract int getNoItemToShow();

    protected abstract int getLayoutRecyclerView();

    protected abstract void onClickFirstButtonView(DealModel dealModel,int position);

    protected abstract void onClickSecondButtonView(DealModel dealModel,int position);

    /**
     * Reached only after the user confirms in deleteItem's dialog; position is the row index the
     * adapter reported for the clicked deal.
     */
    protected abstract void onDeleteItem(final DealModel model,int position);
}
