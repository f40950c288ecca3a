/*
 * Shows the recurring deals as a searchable swipe list and lets each one be deleted as a
 * recurrence. The server returns RecurenceModel wrappers. extractDealsModels unwraps their deals
 * and tags each with its wrapper's type. The wrappers are kept in recurrenceModels, so a row's
 * deal can be traced back to its recurrence id at delete time. Search edits rebuild mSortedDeals
 * from mDeals for the adapter. The first row button goes through the base deleteItem, onDeleteItem
 * sends the recurrence delete, and an HTTP 401 on either request logs the user out.
 */
package com.dordaren.fragments.business.deals;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.daimajia.swipe.util.Attributes;
import com.dordaren.Application;
import com.dordaren.adapter.PromoAdapter;
import com.dordaren.consumer.R;
import com.dordaren.rest.models.DealModel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.rest.models.RecurenceModel;
import com.dordaren.util.WSResponseHelper;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecurrentDealsFragment extends ADealsFragment {
    /**
     * Deals unwrapped from the last load, in server order, with wrappers that had no deal left
     * out.
     */
    private ArrayList<DealModel> mDeals;
    private PromoAdapter mPromoAdapter;
    /**
     * Server wrappers from the last load. onDeleteItem searches them for the recurrence that holds
     * a row's deal.
     */
    private ArrayList<RecurenceModel> recurrenceModels;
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
            // Re-filters from the full list, rebinds the adapter and returns to the top of the
            // list.
            sortDeals(s.toString());
            mPromoAdapter.setDealsModel(mSortedDeals);
            mPromoAdapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
        }
    };

    public RecurrentDealsFragment() {

    }

    public static RecurrentDealsFragment newInstance() {
        return new RecurrentDealsFragment();
    }

    @Override
    protected int getLayoutRecyclerView() {
        return R.layout.recyclerview_recurrence_deal_business;
    }

    @Override
    protected int getNoItemToShow() {
        return R.string.no_recurent_promo;
    }

    @Override
    protected void getListDeal() {
        // This request takes no store id. The spinner is stopped on either outcome, but only while
        // the fragment is attached.
        Application.getRestClient().getTraderDealService().getRecurrentDeals().enqueue(new Callback<ArrayList<RecurenceModel>>() {
            @Override
            public void onResponse(Call<ArrayList<RecurenceModel>> call, Response<ArrayList<RecurenceModel>> response) {
                if (swipeRefreshLayout != null && isAdded()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (response.isSuccessful()) {
                    onGetRecurrentDealsSuccess(response.body());
                } else {
                    // A 401 logs the user out; any other code is parsed into an ErrorModel.
                    if (response.code() == 401) {
                        Application.logOut(true);
                    } else {
                        onGetRecurrentDealsFailure(WSResponseHelper.getErrorModel(response));
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<RecurenceModel>> call, Throwable t) {
                if (swipeRefreshLayout != null && isAdded()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Transport failures get the network message; any other throwable gets the generic
                // one.
                if (t instanceof IOException) {
                    Application.makeToast(R.string.error_network_problem);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);
                }
                noPromoTextView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void onGetRecurrentDealsSuccess(ArrayList<RecurenceModel> recurrenceModels) {
        this.recurrenceModels = recurrenceModels;
        // The adapter receives the unwrapped deals, each already carrying its recurrence type.
        mDeals = extractDealsModels(recurrenceModels);
        // Clearing before attaching keeps this reset from reaching the watcher on the first load,
        // while mPromoAdapter is still null.
        mSearchBar.setText("");
        mSearchBar.addTextChangedListener(searchBarTextWatcher);
        if (isAdded()) {
            mPromoAdapter = new PromoAdapter(getLayoutRecyclerView(), this);
            mPromoAdapter.setMode(Attributes.Mode.Single);
            mPromoAdapter.setDealsModel(mDeals);
            recyclerView.setAdapter(mPromoAdapter);
            // An empty list shows the no-items text; otherwise that text is hidden.
            if (mDeals.size() == 0) {
                noPromoTextView.setVisibility(View.VISIBLE);
            } else {
                noPromoTextView.setVisibility(View.GONE);
            }
        }
    }

    private void onGetRecurrentDealsFailure(ErrorModel error) {
        // A non-empty server error code is mapped to a message through the error helper; otherwise
        // the generic message is used.
        if (error != null && error.getError() != null && !error.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(error.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
        noPromoTextView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onClickFirstButtonView(DealModel item, int positionInAdapter) {
        // In this list the first button is the delete action, using the recurrence confirmation
        // string.
        deleteItem(item, positionInAdapter, R.string.confirm_delete_recurrence);
    }

    @Override
    protected void onClickSecondButtonView(DealModel item, int positionInAdapter) {

    }

    @Override
    protected void onDeleteItem(final DealModel item, final int positionInAdapter) {
        // The recurrence is the one wrapping the row's deal: with a search under way, the row
        // index is not an index of recurrenceModels.
        RecurenceModel recurrence = null;
        // Matches by reference, so only a deal object taken from this load's wrappers is found. If
        // several wrappers match, the last one wins.
        for (RecurenceModel model : recurrenceModels) if (model.deal == item) recurrence = model;
        // Deletes the recurrence by its _id, not the deal. positionInAdapter is used only for the
        // list update on success.
        Application.getRestClient().getTraderDealService().deleteRecurrence(recurrence._id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    onDeleteRecurrenceSuccess(positionInAdapter);
                } else {
                    if (response.code() == 401) {
                        Application.logOut(true);
                    } else {
                        onDeleteRecurrenceFailure(WSResponseHelper.getErrorModel(response));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (t instanceof IOException) {
                    Application.makeToast(R.string.error_network_problem);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);
                }
            }
        });
    }

    private void onDeleteRecurrenceSuccess(int positionInAdapter) {
        onDeleteItemSucess(positionInAdapter);
    }

    private void onDeleteRecurrenceFailure(ErrorModel error) {
        if (error != null && error.getError() != null && !error.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(error.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }

    /**
     * Keeps the server order and skips wrappers with no deal. Each kept deal is changed in place
     * so that it carries its wrapper's type. For example, three wrappers whose second has a null
     * deal give a two-item list.
     */
    private ArrayList<DealModel> extractDealsModels(ArrayList<RecurenceModel> recurentModels) {
        ArrayList<DealModel> result = new ArrayList<>();
        for (RecurenceModel model : recurentModels) {
            if (model.deal != null) {
                model.deal.typeRecurence = model.type;
                result.add(model.deal);
            }
        }

        return result;
    }

    /**
     * Keeps, in order, the non-null deals whose name contains the query, ignoring case. For
     * example, "wEEk" becomes "week", which keeps "Weekly lunch". An empty query keeps every
     * non-null deal, and with nothing loaded the result is an empty list.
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
