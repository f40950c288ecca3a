/*
 * Shows the store's current deals in a swipeable list loaded from the trader deal service, using
 * the store id from the session. A successful load keeps the full list, builds a new adapter and
 * toggles the empty-state text. After that, every search bar edit filters the kept list by
 * case-insensitive name substring and swaps the filtered list into the adapter. Stopping a deal
 * calls the cancel endpoint and, on success, passes the adapter position to the base class. A 401
 * on either call logs the user out.
 */
package com.dordaren.fragments.business.deals;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.daimajia.swipe.util.Attributes;
import com.dordaren.Application;
import com.dordaren.adapter.PromoAdapter;
import com.dordaren.consumer.R;
import com.dordaren.model.Session;
import com.dordaren.rest.models.DealModel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.util.WSResponseHelper;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CurrentDealsFragment extends ADealsFragment {

  /**
   * Filtered subset rebuilt on every search edit; it stays null until the text first changes.
   */
  private ArrayList<DealModel> mSortedDeals;
  /**
   * Full result of the last successful load, and the only source the filter reads.
   */
  private ArrayList<DealModel> mDeals;

  /**
   * Replaced by a new instance on each successful load.
   */
  private PromoAdapter mPromoAdapter;

  public CurrentDealsFragment() {
  }

  /**
   * Only afterTextChanged acts, so the filter runs once per edit with the final text.
   */
  private TextWatcher searchBarTextWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
      sortDeals(editable.toString());
      mPromoAdapter.setDealsModel(mSortedDeals);
      mPromoAdapter.notifyDataSetChanged();
      // Jumps back to the top so the first match is visible after the list shrinks or grows.
      recyclerView.scrollToPosition(0);
    }
  };

  public static CurrentDealsFragment newInstance() {
    CurrentDealsFragment fragment = new CurrentDealsFragment();
    return fragment;
  }

  @Override
  protected int getNoItemToShow() {
    return R.string.no_current_promos;
  }

  @Override
  protected void getListDeal() {
    Application.getRestClient().getTraderDealService()
        .getCurrentDeals(Session.getStoreId())
        .enqueue(new Callback<ArrayList<DealModel>>() {
          @Override
          public void onResponse(Call<ArrayList<DealModel>> call, Response<ArrayList<DealModel>> response) {
            // The refresh spinner is only touched while the fragment is attached and its view
            // exists.
            if (swipeRefreshLayout != null && isAdded()) {
              swipeRefreshLayout.setRefreshing(false);
            }
            if (response.isSuccessful()) {
              onGetDealsSuccess(response.body());
            } else if (response.code() == 401) {
              Application.logOut(true);
            } else {
              onGetDealsFailure(WSResponseHelper.getErrorModel(response));
            }
          }

          @Override
          public void onFailure(Call<ArrayList<DealModel>> call, Throwable t) {
            if (swipeRefreshLayout != null && isAdded()) {
              swipeRefreshLayout.setRefreshing(false);
            }
            // Retrofit reports transport problems as IOException; any other throwable gets the
            // generic message.
            if (t instanceof IOException) {
              Application.makeToast(R.string.error_network_problem);
            } else {
              Application.makeToast(R.string.error_unexpected_behavior);
            }
            noPromoTextView.setVisibility(View.VISIBLE);
          }
        });
  }

  private void onGetDealsSuccess(ArrayList<DealModel> response) {
    mDeals = response;
    mSearchBar.setText("");
    // The text is cleared before the watcher is added, so on the first load the clearing does not
    // run the filter.
    mSearchBar.addTextChangedListener(searchBarTextWatcher);

    if (isAdded()) {
      mPromoAdapter = new PromoAdapter(getLayoutRecyclerView(), this);
      // Single mode lets only one row be swiped open at a time.
      mPromoAdapter.setMode(Attributes.Mode.Single);
      mPromoAdapter.setDealsModel(response);
      recyclerView.setAdapter(mPromoAdapter);
      swipeRefreshLayout.setRefreshing(false);
      if (response.size() == 0) {
        noPromoTextView.setVisibility(View.VISIBLE);
      } else {
        noPromoTextView.setVisibility(View.GONE);
      }
    }
  }

  private void onGetDealsFailure(ErrorModel error) {
    // A server error code is shown only when it is non-empty, mapped to text by the error helper;
    // otherwise the generic message is used.
    if (error != null && error.getError() != null && !error.getError().equals("")) {
      Application.makeToast(Application.getErrorHelper().getStringFromError(error.getError()));
    } else {
      Application.makeToast(R.string.error_unexpected_behavior);
    }
    noPromoTextView.setVisibility(View.VISIBLE);
  }

  @Override
  protected void onClickFirstButtonView(DealModel deal, int position) {
    // The first row button stops the deal, passing the stop_promo string to the base class.
    deleteItem(deal, position, R.string.stop_promo);
  }

  @Override
  protected void onClickSecondButtonView(DealModel deal, int position) {
  }

  @Override
  protected int getLayoutRecyclerView() {
    return R.layout.recyclerview_current_deal_business;
  }

  @Override
  protected void onDeleteItem(DealModel promo, final int positionInAdapter) {
    Application.getRestClient().getTraderDealService()
        .cancelDeal(promo.id)
        .enqueue(new Callback<ResponseBody>() {
          @Override
          public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (response.isSuccessful()) {
              onCancelDealSuccess(positionInAdapter);
            } else if (response.code() == 401) {
              Application.logOut(true);
            } else {
              onCancelDealFailure(WSResponseHelper.getErrorModel(response));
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

  private void onCancelDealSuccess(int position) {
    onDeleteItemSucess(position);
  }

  private void onCancelDealFailure(ErrorModel error) {
    if (error != null && error.getError() != null && !error.getError().equals("")) {
      Application.makeToast(Application.getErrorHelper().getStringFromError(error.getError()));
    } else {
      Application.makeToast(R.string.error_unexpected_behavior);
    }
  }

  /**
   * Keeps each non-null deal whose lowercased name contains the lowercased query. For example, the
   * query "Pi" keeps "Pizza" and "Spinach pie". An empty query keeps every non-null deal, and a
   * null or empty mDeals gives an empty list.
   */
  private void sortDeals(String query) {
    mSortedDeals = new ArrayList<>();
    if (mDeals != null && mDeals.size() >= 1) {
      for (DealModel deal : mDeals) {
        if (deal != null && deal.name.toLowerCase().contains(query.toLowerCase())) {
          mSortedDeals.add(deal);
        }
      }
    }
  }
}
