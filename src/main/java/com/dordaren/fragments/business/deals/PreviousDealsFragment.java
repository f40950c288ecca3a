/*
 * Shows the store's previous deals in a swipeable list with a live name search, and lets a row be
 * reopened in CreateDealActivity. getListDeal loads the list for the session's store into mDeals
 * and into a new PromoAdapter. After that, each search edit rebuilds mSortedDeals from mDeals and
 * hands it to the adapter. The first row button loads the store's EAN groups behind a blocking
 * progress dialog and then starts the editor for a result. On either request an HTTP 401 logs the
 * user out and any other failure becomes a toast.
 */
package com.dordaren.fragments.business.deals;

import android.app.ProgressDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.daimajia.swipe.util.Attributes;
import com.dordaren.Application;
import com.dordaren.activities.business.CreateDealActivity;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.adapter.PromoAdapter;
import com.dordaren.consumer.R;
import com.dordaren.model.Session;
import com.dordaren.rest.models.DealModel;
import com.dordaren.rest.models.EANGroupModel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.util.WSResponseHelper;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreviousDealsFragment extends ADealsFragment {
    /**
     * Full list from the last successful load. Filtering always starts from this list.
     */
    private ArrayList<DealModel> mDeals;
    private PromoAdapter mPromoAdapter;
    /**
     * Filtered copy rebuilt on each search edit. The adapter shows this list from the first edit
     * onward.
     */
    private ArrayList<DealModel> mSortedDeals;

    private TextWatcher searchBarTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Filters, rebinds and scrolls to the top, since the old scroll offset may not exist
            // in a shorter list.
            sortDeals(s.toString());
            mPromoAdapter.setDealsModel(mSortedDeals);
            mPromoAdapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
        }
    };
    /**
     * Kept as a field so that both the EAN callbacks and onDestroyView can reach the dialog.
     */
    private ProgressDialog mProgressDialog;

    public PreviousDealsFragment() {

    }

    @Override
    public void onDestroyView() {
        // The callbacks skip the dismiss once the fragment is detached, so it is closed here.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroyView();
    }

    public static PreviousDealsFragment newInstance() {
        return new PreviousDealsFragment();
    }

    @Override
    protected int getLayoutRecyclerView() {
        return R.layout.recyclerview_previous_deal_business;
    }

    @Override
    protected int getNoItemToShow() {
        return R.string.no_previous_promo;
    }

    @Override
    protected void getListDeal() {
        // Fetches the previous deals for the store held in Session. The refresh spinner is only
        // touched while the fragment is attached.
        Application.getRestClient().getTraderDealService().getPreviousDeals(Session.getStoreId()).enqueue(new Callback<ArrayList<DealModel>>() {
            @Override
            public void onResponse(Call<ArrayList<DealModel>> call, Response<ArrayList<DealModel>> response) {
                if (swipeRefreshLayout != null && isAdded()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (response.isSuccessful()) {
                    onGetPreviousDealsSuccess(response.body());
                } else {
                    // A 401 logs the user out. Any other error code is read from the response body
                    // into an ErrorModel.
                    if (response.code() == 401) {
                        Application.logOut(true);
                    } else {
                        onGetPreviousDealsFailure(WSResponseHelper.getErrorModel(response));
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<DealModel>> call, Throwable t) {
                if (swipeRefreshLayout != null && isAdded()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Network-level failures get their own message. Every other throwable shares the
                // generic one.
                if (t instanceof IOException) {
                    Application.makeToast(R.string.error_network_problem);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);
                }
                noPromoTextView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void onGetPreviousDealsSuccess(ArrayList<DealModel> deals) {
        mDeals = deals;
        // Clearing the search before attaching the watcher keeps this reset away from the listener
        // on the first load, when mPromoAdapter does not exist yet.
        mSearchBar.setText("");
        mSearchBar.addTextChangedListener(searchBarTextWatcher);
        if (isAdded()) {
            mPromoAdapter = new PromoAdapter(getLayoutRecyclerView(), this);
            mPromoAdapter.setMode(Attributes.Mode.Single);
            mPromoAdapter.setDealsModel(mDeals);
            recyclerView.setAdapter(mPromoAdapter);
            swipeRefreshLayout.setRefreshing(false);
            // An empty result shows the no-items text and a non-empty one hides it, which also
            // removes the text left by an earlier failure.
            if (deals.size() == 0) {
                noPromoTextView.setVisibility(View.VISIBLE);
            } else {
                noPromoTextView.setVisibility(View.GONE);
            }
        }
    }

    private void onGetPreviousDealsFailure(ErrorModel error) {
        // A non-empty server error code is shown through the error helper's mapping. Otherwise the
        // generic message is used.
        if (error != null && error.getError() != null && !error.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(error.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
        noPromoTextView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onClickFirstButtonView(DealModel item, int positionInAdapter) {
        // Leaves this screen through the parent's child back stack and, inside MainActivity,
        // selects fragment 0 before the dialog appears.
        getParentFragment().getChildFragmentManager().popBackStack();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setCurrentFragment(0);
        }
        // The dialog cannot be cancelled, so it blocks further taps until the EAN request
        // finishes.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("");
        mProgressDialog.show();
        getEanGroup(item);
    }

    private void getEanGroup(DealModel deal) {
        // The callback captures the clicked deal for the editor. While attached, the dialog is
        // dismissed on every outcome; otherwise onDestroyView closes it.
        Application.getRestClient().getEanService().getEanGroup(Session.getStoreId()).enqueue(new Callback<EANGroupModel>() {
            @Override
            public void onResponse(Call<EANGroupModel> call, Response<EANGroupModel> response) {
                if (mProgressDialog != null && isAdded()) {
                    mProgressDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    onGetEanGroupSuccess(response.body(), deal);
                } else {
                    if (response.code() == 401) {
                        Application.logOut(true);
                    } else {
                        onGetEanGroupFailure(WSResponseHelper.getErrorModel(response));
                    }
                }
            }

            @Override
            public void onFailure(Call<EANGroupModel> call, Throwable t) {
                if (mProgressDialog != null && isAdded()) {
                    mProgressDialog.dismiss();
                }
                if (t instanceof IOException) {
                    Application.makeToast(R.string.error_network_problem);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);
                }
            }
        });
    }

    private void onGetEanGroupSuccess(EANGroupModel eanGroups, DealModel deal) {
        if (isAdded()) {
            // Starts the editor with false then true for its two flags, the reverse of the planned
            // list. The result returns under CREATE_DEAL_REQUEST_CODE.
            startActivityForResult(CreateDealActivity.newStartIntent(getActivity(), deal, false, true, eanGroups), CreateDealActivity.CREATE_DEAL_REQUEST_CODE);
        }
    }

    private void onGetEanGroupFailure(ErrorModel error) {
        if (error != null && error.getError() != null && !error.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(error.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }

    @Override
    protected void onClickSecondButtonView(DealModel item, int positionInAdapter) {

    }

    @Override
    protected void onDeleteItem(final DealModel item, final int position) {

    }

    /**
     * Keeps, in order, the non-null deals whose name contains the query, ignoring case. For
     * example, "BREAD" becomes "bread", which keeps "Fresh Bread Friday". An empty query keeps
     * every non-null deal, and with nothing loaded the result is an empty list.
     */
    private void sortDeals(String query) {
        mSortedDeals = new ArrayList<>();
        if (mDeals == null || mDeals.size() < 1) {
            return;
        }
        for (DealModel deal : mDeals) {
            if (deal != null) {
                if (deal.name.toLowerCase().contains(query.toLowerCase())) {
                    mSortedDeals.add(deal);
                }
            }
        }
    }
}
