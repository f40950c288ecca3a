/*
 * Loads the store's sales from the REST service and shows them as per-day groups in a
 * pull-to-refresh list. Each onResume shows the spinner and calls onRefresh, which enqueues the
 * request for the session's store id. The callback stops the spinner, logs the user out on 401 and
 * toasts other errors. On success it passes the list through processSales and hands the result to
 * the adapter. unbind in onDestroyView nulls the bound view fields, so callbacks that land later
 * check isAdded and null before touching views.
 */
package com.dordaren.fragments.business.sales;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dordaren.Application;
import com.dordaren.adapter.SalesAdapter;
import com.dordaren.consumer.R;
import com.dordaren.model.Session;
import com.dordaren.network.Mixpanel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.rest.models.SalesModel;
import com.dordaren.util.WSResponseHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SalesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{
  public static final String TAG = "SalesFragment";
  private static final String TRACK_DISPLAY_SALES = "D - Sales";

  private SalesAdapter        mAdapter;
  private View                mRootView;
  private Unbinder            mUnbinder;

  @BindView(R.id.sales_swipe_refresh_layout)
  SwipeRefreshLayout          mSwipeRefreshLayout;

  @BindView(R.id.sales_recycleview)
  RecyclerView                mRecyclerView;

  @BindView(R.id.empty_sales_list_tv)
  TextView                    mEmptyMessage;

  public SalesFragment()
  {
  }

  public static SalesFragment newInstance()
  {
    SalesFragment fragment = new SalesFragment();
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    mRootView = inflater.inflate(R.layout.fragment_sales, container, false);
    mUnbinder = ButterKnife.bind(this, mRootView);

    mRecyclerView.setHasFixedSize(false);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

    mSwipeRefreshLayout.measure(0, 0);
    mSwipeRefreshLayout.setOnRefreshListener(this);

    mAdapter = new SalesAdapter(getActivity());
    mRecyclerView.setAdapter(mAdapter);
    return mRootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    Mixpanel.sendTracking(TRACK_DISPLAY_SALES, null);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Runs on every resume, so the list is fetched again whenever the user returns to this screen.
    getActivity().setTitle(getString(R.string.section_menu_sales));

    mSwipeRefreshLayout.setRefreshing(true);
    onRefresh();
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    mUnbinder.unbind();
  }

  @Override
  public void onRefresh()
  {
    Call<ArrayList<SalesModel>> call = Application.getRestClient().getSaleService().getOrders(Session.getStoreId());
    call.enqueue(new Callback<ArrayList<SalesModel>>()
    {
      @Override
      public void onResponse(Call<ArrayList<SalesModel>> call, Response<ArrayList<SalesModel>> response)
      {
        //Once the requests is done, disable the refresh loader
        if (mSwipeRefreshLayout != null && isAdded()) mSwipeRefreshLayout.setRefreshing(false);

        if (response.isSuccessful())
        {
          onGetOrdersSuccess(response.body());
        }
        else
        {
          // A 401 ends the session instead of showing an error, and no toast is shown.
          if (response.code() == 401)
          {
            Application.logOut(true);
          }
          else
          {
            ErrorModel error = WSResponseHelper.getErrorModel(response);
            onGetOrdersFailure(error);
          }
        }
      }

      @Override
      public void onFailure(Call<ArrayList<SalesModel>> call, Throwable t)
      {
        if (mSwipeRefreshLayout != null && isAdded()) mSwipeRefreshLayout.setRefreshing(false);
        
        // Retrofit reports network-level failures such as lost connectivity as IOException;
        // anything else gets the generic message.
        if (t instanceof IOException)
        {
          Application.makeToast(R.string.error_network_problem);
        }
        else
        {
          Application.makeToast(R.string.error_unexpected_behavior);
        }
      }
    });
  }

  private void onGetOrdersSuccess(ArrayList<SalesModel> sales)
  {
    // The response can arrive after the view is destroyed; unbind nulls mEmptyMessage, so this
    // check keeps the adapter and views untouched then.
    if (isAdded() && mEmptyMessage != null)
    {
      ArrayList<DailySales> dailySales = processSales(sales);
      mAdapter.setDailySalesList(dailySales);
      mAdapter.notifyDataSetChanged();
      // The empty message shows when the server returned null or an empty list, since processSales
      // yields no groups in either case.
      mEmptyMessage.setVisibility(dailySales.isEmpty() ? View.VISIBLE : View.GONE);
    }
  }

  private void onGetOrdersFailure(ErrorModel error)
  {
    // A non-empty error code is turned into a readable message by the error helper; a null or
    // empty code falls back to the generic message.
    if (error != null && error.getError() != null && !error.getError().equals(""))
    {
      Application.makeToast(Application.getErrorHelper().getStringFromError(error.getError()));
    }
    else
    {
      Application.makeToast(R.string.error_unexpected_behavior);
    }
  }

  /**
   * Groups sales into DailySales in one pass by comparing each sale's day with the day of the last
   * group, so only consecutive sales of the same day share a group. For example, sales on days A,
   * A, B, A yield three groups.
   */
  private ArrayList<DailySales> processSales(ArrayList<SalesModel> sales)
  {
    ArrayList<DailySales> dailySales = new ArrayList<>();
    DailySales daily;
    DateTimeFormatter format = DateTimeFormat.forPattern("EEEE d MMMM");

    if (sales != null && sales.size() > 0)
    {
      DateTime currentDay = null, currentDate = null;
      String dateLabel;

      for (int i = 0; i < sales.size(); i++)
      {
        SalesModel sale = sales.get(i);
        // validateAt is the timestamp that decides which day the sale belongs to.
        DateTime saleDate = new DateTime(sale.validateAt);

        // sale i corresponds to current day
        if (currentDay != null && currentDay.getDayOfYear() == saleDate.getDayOfYear())
        {
          daily = dailySales.get(dailySales.size() - 1);
          daily.qtyTotal += sale.quantity;
          // The net amount is price minus price times discount, times quantity: price 10, discount
          // 0.2 and quantity 3 add (10 - 2) * 3 = 24.
          daily.priceTotal += (sale.deal.price - sale.deal.price * sale.deal.discount) * sale.quantity;

          // group sales of the same deal in the same day
          boolean isExisting = false;
          // A sale whose deal has the same name, discount and price as an entry already in the day
          // is merged by adding its quantity to that entry. This changes the SalesModel object
          // from the response. Otherwise the sale is appended as its own row.
          for (int j = 0; j < daily.sales.size(); j++)
          {
            SalesModel existingSale = daily.sales.get(j);
            // The null checks on the existing entry keep equals from being called on a null value.
            if (null != existingSale.deal.name &&
                    null != existingSale.deal.discount &&
                    null != existingSale.deal.price &&
                    existingSale.deal.name.equals(sale.deal.name) &&
                    existingSale.deal.discount.equals(sale.deal.discount) &&
                    existingSale.deal.price.equals(sale.deal.price))
            {
              daily.sales.get(j).quantity += sale.quantity;
              isExisting = true;
            }
          }

          if (!isExisting) daily.sales.add(sale);
        }
        else
        {
          // Starts a new group for a sale whose day differs from that of the previous group.
          currentDate = new DateTime(sales.get(i).validateAt);
          currentDay = saleDate;

          daily = new DailySales();
          daily.qtyTotal = sale.quantity;
          daily.priceTotal = (sale.deal.price - sale.deal.price * sale.deal.discount) * sale.quantity;
          dateLabel = currentDate.toString(format);
          // Capitalises only the first character, so a label that starts lowercase, such as "lundi
          // 3 juin", becomes "Lundi 3 juin".
          daily.dateLabel = dateLabel.substring(0, 1).toUpperCase()
                  + dateLabel.substring(1);
          daily.sales = new ArrayList<>();
          daily.sales.add(sale);
          dailySales.add(daily);
        }
      }
    }

    return dailySales;
  }

  /**
   * One row group for the adapter: the day's label, its total quantity, its total net price and
   * the merged sales of that day.
   */
  public class DailySales
  {
    public String dateLabel;
    public int qtyTotal;
    public double priceTotal;
    public ArrayList<SalesModel> sales;
  }
}
