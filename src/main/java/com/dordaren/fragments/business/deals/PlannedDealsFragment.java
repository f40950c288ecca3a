/*
 * Shows the store's planned deals in a swipeable list that the search bar filters as the user
 * types, and lets each row be reopened in the deal editor or deleted. getListDeal fetches the
 * deals for the session's store. On success the full list goes into mDeals and into a new
 * PromoAdapter, and from then on the search watcher hands the adapter the filtered copy
 * mSortedDeals after every edit. The first row button loads the store's EAN groups behind a
 * blocking progress dialog and then starts CreateDealActivity for a result. The second goes
 * through the base deleteItem, and onDeleteItem sends the delete by deal id. Every request logs
 * the user out on HTTP 401 and shows a toast for any other failure.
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

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlannedDealsFragment extends ADealsFragment {
    /**
     * Full server list from the last successful load. The search filter always starts from this
     * list and never from what the adapter currently holds.
     */
    private ArrayList<DealModel> mDeals;
    private PromoAdapter mPromoAdapter;
    /**
     * Filtered copy that sortDeals rebuilds on each search edit. After the first edit the adapter
     * shows this list, so row positions index into it rather than into mDeals.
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
            // Re-filters from the full list and swaps the result into the adapter. It then jumps
            // back to the top, because the old scroll position may lie past the end of a shorter
            // list.
            sortDeals(s.toString());
            mPromoAdapter.setDealsModel(mSortedDeals);
            mPromoAdapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
        }
    };
    /**
     * Kept as a field so that both the EAN callbacks and onDestroyView can reach the dialog to
     * dismiss it.
     */
    private ProgressDialog mProgressDialog;

    public PlannedDealsFragment() {

    }

    @Override
    public void onDestroyView() {
        // The callbacks skip the dismiss once the fragment is detached, so it is closed here.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroyView();
    }

    public static PlannedDealsFragment newInstance() {
        return new PlannedDealsFragment();
    }

    @Override
    protected int getLayoutRecyclerView() {
        return R.layout.recyclerview_planned_deal_business;
    }

    @Override
    protected int getNoItemToShow() {
        return R.string.no_planned_promos;
    }

    @Override
    protected void getListDeal() {
        // Loads the planned deals for the store held in Session. The swipe spinner is stopped on
        // either outcome, but only while the fragment is attached.
        Application.getRestClient().getTraderDealService().getPlannedDeals(Session.getStoreId()).enqueue(new Callback<ArrayList<DealModel>>() {
            @Override
            public void onResponse(Call<ArrayList<DealModel>> call, Response<ArrayList<DealModel>> response) {
                if (swipeRefreshLayout != null && isAdded()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (response.isSuccessful()) {
                    onGetPlannedDealsSuccess(response.body());
                } else {
                    // A 401 logs the user out instead of showing an error. Any other error code is
                    // parsed from the response into an ErrorModel.
                    if (response.code() == 401) {
                        Application.logOut(true);
                    } else {
                        onGetPlannedDealsFailure(WSResponseHelper.getErrorModel(response));
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<DealModel>> call, Throwable t) {
                if (swipeRefreshLayout != null && isAdded()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // An IOException covers transport failures such as no connection. Any other
                // throwable gets the generic message.
                if (t instanceof IOException) {
                    Application.makeToast(R.string.error_network_problem);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);
                }
                noPromoTextView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void onGetPlannedDealsSuccess(ArrayList<DealModel> deals) {
        mDeals = deals;
        // The search text is cleared before the watcher is attached, so on the first load this
        // reset does not reach the listener while mPromoAdapter is still null.
        mSearchBar.setText("");
        mSearchBar.addTextChangedListener(searchBarTextWatcher);
        if (isAdded()) {
            // A new adapter is built on each load and holds the unfiltered list.
            mPromoAdapter = new PromoAdapter(getLayoutRecyclerView(), this);
            mPromoAdapter.setMode(Attributes.Mode.Single);
            mPromoAdapter.setDealsModel(deals);
            recyclerView.setAdapter(mPromoAdapter);
            // An empty but successful result shows the no-items text. A non-empty one hides it,
            // which also clears the text left by an earlier failure.
            if (deals.size() == 0) {
                noPromoTextView.setVisibility(View.VISIBLE);
            } else {
                noPromoTextView.setVisibility(View.GONE);
            }
        }
    }

    private void onGetPlannedDealsFailure(ErrorModel error) {
        // When the server sent a non-empty error code, the error helper turns it into a readable
        // message. A missing ErrorModel or a blank code falls back to the generic message.
        if (error != null && error.getError() != null && !error.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(error.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
        noPromoTextView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onClickFirstButtonView(DealModel item, int positionInAdapter) {
        // Leaves this screen through the parent's child back stack before the editor opens. Inside
        // MainActivity it also selects fragment 0.
        getParentFragment().getChildFragmentManager().popBackStack();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setCurrentFragment(0);
        }
        // The dialog cannot be cancelled, so the user cannot tap again until the EAN request
        // returns. Its message is left empty.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("");
        mProgressDialog.show();
        getEanGroup(item);
    }

    private void getEanGroup(DealModel deal) {
        // The callback captures the clicked deal, so the editor opens on that same row. While the
        // fragment is attached the dialog is dismissed on every outcome; once it is detached,
        // onDestroyView has already closed it.
        Application.getRestClient().getEanService().getEanGroup(Session.getStoreId()).enqueue(new Callback<EANGroupModel>() {
            @Override
            public void onResponse(Call<EANGroupModel> call, Response<EANGroupModel> response) {
                if (mProgressDialog != null && isAdded()) {
                    mProgressDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    onGetEanGroupSuccess(deal, response.body());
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

    private void onGetEanGroupSuccess(DealModel deal, EANGroupModel eanGroups) {
        if (isAdded()) {
            // Opens the editor on the clicked deal together with the store's EAN groups, passing
            // true then false for its two flags. The result returns under
            // CREATE_DEAL_REQUEST_CODE.
            startActivityForResult(CreateDealActivity.newStartIntent(getActivity(), deal, true, false, eanGroups), CreateDealActivity.CREATE_DEAL_REQUEST_CODE);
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
        // Goes through the base deleteItem with R.string.stop_planned_promo as its text. The
        // request itself is sent from onDeleteItem.
        deleteItem(item, positionInAdapter, R.string.stop_planned_promo);
    }

    @Override
    protected void onDeleteItem(final DealModel item, final int positionInAdapter) {
        // The deal is deleted by its id, not by its row, so the server call targets the right deal
        // even while the list is filtered. positionInAdapter is used only to update the list on
        // success.
        Application.getRestClient().getTraderDealService().deleteDeal(item.id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    onDeleteDealSuccess(positionInAdapter);
                } else {
                    if (response.code() == 401) {
                        Application.logOut(true);
                    } else {
                        onDeleteDealFailure(WSResponseHelper.getErrorModel(response));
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

    private void onDeleteDealSuccess(int positionInAdapter) {
        onDeleteItemSucess(positionInAdapter);
    }

    private void onDeleteDealFailure(ErrorModel error) {
        if (error != null && error.getError() != null && !error.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(error.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }

    /**
     * Filters rather than reorders: it keeps, in their original order, the non-null deals whose
     * name contains the query, ignoring case. For example, the query "Pi" becomes "pi", which
     * keeps "Pizza night" and drops "Soup". An empty query keeps every non-null deal, and with
     * nothing loaded the result is an empty list, never null.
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
