/*
 * Shows the user's past carts as a list of sections, reloaded whenever the view is created and
 * when the user pulls down. onRefresh clears the shared section list and asks the cart service for
 * the history. On success it fills the list, sorts it with the newest validated first, and shows
 * either the list or the empty text. A 401 logs the user out, and other failures show a toast. The
 * adapter built in onCreate is given the same list, so each change to the list is followed by
 * notifyDataSetChanged. Tapping a section gathers the paid time, the first promo code and a
 * delivery text, then opens the bill screen.
 */
package com.dordaren.fragments.consumer.cart;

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
import com.dordaren.activities.consumer.bill.BillActivity;
import com.dordaren.adapter.CartHistoryAdapter;
import com.dordaren.consumer.R;
import com.dordaren.holder.HistoryOrdersItemHolder;
import com.dordaren.network.Mixpanel;
import com.dordaren.rest.models.CartGroupModel;
import com.dordaren.rest.models.CodePromoModel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.rest.models.OrderModel;
import com.dordaren.rest.models.ReservationStatusHistoryModel;
import com.dordaren.rest.models.SectionModel;
import com.dordaren.util.DateHelper;
import com.dordaren.util.WSResponseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves both as its own pull-to-refresh listener and as the row click listener handed to the
 * adapter.
 */
public class CartHistoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, HistoryOrdersItemHolder.HistoryOrdersItemHolderListener {

    @BindView(R.id.swipe_container_cart_history_fragment)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.recyclerview_cart_history)
    RecyclerView mRecycleView;

    @BindView(R.id.empty_cart_view)
    TextView emptyView;

    /**
     * Created once in onCreate, so it outlives view recreation; it is given mSectionList rather
     * than a copy of the rows.
     */
    private CartHistoryAdapter mAdapter;

    private View mRootView;
    private Unbinder mUnbinder;

    /**
     * Final: the same list instance is cleared and refilled but never replaced, so the adapter
     * keeps seeing current data.
     */
    private final ArrayList<SectionModel> mSectionList = new ArrayList<>();
    private final SectionComparator mSectionComparator = new SectionComparator();

    public static CartHistoryFragment newInstance() {
        Bundle bundle = new Bundle();
        CartHistoryFragment cardFragment = new CartHistoryFragment();
        cardFragment.setArguments(bundle);
        return cardFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new CartHistoryAdapter(getActivity(), mSectionList, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_cart_history, null);
        mUnbinder = ButterKnife.bind(this, mRootView);

        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Takes the top of the first visible child, or 0 when the list is empty. If the
                // first row is scrolled up by 20px this gives -20, which disables pull-to-refresh
                // so that a downward drag scrolls the list instead.
                int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                mSwipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        mSwipeRefreshLayout.measure(0, 0);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Mixpanel.sendTracking("D - Previous purchase", null);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecycleView.setLayoutManager(layoutManager);
        mRecycleView.setAdapter(mAdapter);

        // Loads the history every time the view is created, not only on the first creation.
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views, which is why the network callbacks below check them for null
        // before use.
        mUnbinder.unbind();
    }

    @Override
    public void onRefresh() {

        if (mSwipeRefreshLayout != null && isAdded()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        // Clearing before the request removes the old rows at once, and a failed request leaves
        // the list empty.
        mSectionList.clear();

        if (isAdded()) {
            mAdapter.notifyDataSetChanged();
        }

        // The call is asynchronous, so its callbacks may run after the view is gone.
        Application.getRestClient().getCartService().getCartHistory().enqueue(new Callback<CartGroupModel>() {
            @Override
            public void onResponse(Call<CartGroupModel> call, Response<CartGroupModel> response) {
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                if (response.isSuccessful()) {
                    onCartHistorySuccess(response.body());
                } else if (response.code() == 401) {
                    // An unauthorized reply ends the session instead of showing an error toast.
                    Application.logOut(true);
                } else {
                    onCartHistoryFailure(WSResponseHelper.getErrorModel(response));
                }
            }

            @Override
            public void onFailure(Call<CartGroupModel> call, Throwable error) {
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                // An IOException means a transport problem such as no connection; anything else
                // counts as unexpected.
                if (error instanceof IOException) {
                    Application.makeToast(R.string.error_network_problem);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);
                }
            }
        });
    }

    private void onCartHistorySuccess(CartGroupModel cartGroupModel) {
        // Does nothing when the fragment is detached or sections is null, so the list stays empty
        // and the visibility of the views is unchanged.
        if (isAdded() && cartGroupModel.sections != null) {
            if (cartGroupModel.sections.size() > 0) {
                if (mRecycleView != null) {
                    mRecycleView.setVisibility(View.VISIBLE);
                }
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }

                mSectionList.addAll(cartGroupModel.sections);
                // Sorted after appending, so the order sent by the server does not matter.
                Collections.sort(mSectionList, mSectionComparator);
                mAdapter.notifyDataSetChanged();
            }
            else {
                if (mRecycleView != null) {
                    mRecycleView.setVisibility(View.GONE);
                }
                if (emptyView != null){
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    private void onCartHistoryFailure(ErrorModel errorModel) {
        // Turns the server's error code into a message; a missing or empty code falls back to the
        // generic text.
        if (errorModel != null && errorModel.getError() != null && !errorModel.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(errorModel.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }


    @Override
    public void onClick(SectionModel sectionModel) {
        DateTime qrDataTime = null;
        String paidHour = null;

        // For a validated cart, the history entry at index 1 is taken as the payment step if its
        // status is PAID. Its time becomes both the QR time and the paid hour.
        if (sectionModel.cart.status.current.equals("VALIDATED") && sectionModel.cart.status.history != null
                && sectionModel.cart.status.history.size() > 1) {

            ReservationStatusHistoryModel paidStatusHistory = sectionModel.cart.status.history.get(1);
            if (paidStatusHistory != null && paidStatusHistory.changedAt != null && paidStatusHistory.status.equals("PAID")) {
                qrDataTime = DateHelper.getDateTime(paidStatusHistory.changedAt);
                paidHour = paidStatusHistory.changedAt;
            }
        }

        // Backup if history is not available
        if (qrDataTime == null) {
            // In this case paidHour stays null and only the QR time comes from validatedAt.
            qrDataTime = DateHelper.getDateTime(sectionModel.validatedAt);
        }

        CodePromoModel codePromoModel = null;
        double codePromoAmount = 0;
        // Only the first promo code and its amount are passed on; any others are ignored.
        if (sectionModel.cart.codesPromo != null && sectionModel.cart.codesPromo.size() > 0) {
            codePromoModel = sectionModel.cart.codesPromo.get(0).codePromo;
            codePromoAmount = sectionModel.cart.codesPromo.get(0).amount;
        }

        String deliveryStatus = sectionModel.cart.deliveryStatus != null ? sectionModel.cart.deliveryStatus.current : null;
        String deliveryTimeText = getDeliveryTime(sectionModel);

        startActivity(BillActivity.newStartIntent(getActivity(), sectionModel.orders, sectionModel.storeName, qrDataTime, sectionModel.cart.id,
                sectionModel.cart.status.current, sectionModel.cart.cartKey, codePromoModel, sectionModel.cart.subTotal,
                codePromoAmount, deliveryStatus, deliveryTimeText, paidHour));
    }

    private String getDeliveryTime(SectionModel sectionModel) {
        DateTime endPickUp = null;
        DateTime startPickUp = null;
        String paidHour = null;
        // Among orders whose deal has a pickup end, keeps the latest end together with the start
        // of that same deal. For example, ends of 14:00 and 18:00 with starts of 12:00 and 16:00
        // give the window 16:00–18:00.
        for (OrderModel orderModel : sectionModel.orders) {
            if (orderModel.deal.pickUpEnd != null) {
                DateTime startItemPickUp = DateHelper.getDateTime(orderModel.deal.pickUpStart);
                DateTime endItemPickUp = DateHelper.getDateTime(orderModel.deal.pickUpEnd);
                if (endPickUp == null || endItemPickUp.isAfter(endPickUp)) {
                    endPickUp = endItemPickUp;
                    startPickUp = startItemPickUp;
                }
            }
        }

        if (sectionModel.cart.status.history != null) {
            for (ReservationStatusHistoryModel reservationStatusHistoryModel : sectionModel.cart.status.history) {
                // Walks the whole history, so the last PAID entry wins.
                if (reservationStatusHistoryModel.status.equals("PAID")) {
                    paidHour = reservationStatusHistoryModel.changedAt;
                }
            }
        }

        String deliveryTimeText;
        if (endPickUp != null) {
            // Once the pickup window has started, the text shows the paid time plus one hour
            // instead. For example, paid at 12:10 gives 13:10.
            if (startPickUp.isBeforeNow()) {
                DateTime dateTime = new DateTime(paidHour).plusHours(1);
                deliveryTimeText = getActivity().getString(R.string.cart_delivery_no_pickup_text, DateHelper.getHour(dateTime.toString()));

            } else {
                deliveryTimeText = getActivity().getString(R.string.cart_delivery_pickup_text, DateHelper.getHour(startPickUp.toString()),
                        DateHelper.getHour(endPickUp.toString()));
            }
        } else {
            // The same paid-plus-one-hour estimate is used when no order has a pickup end.
            DateTime dateTime = new DateTime(paidHour).plusHours(1);
            deliveryTimeText = getActivity().getString(R.string.cart_delivery_no_pickup_text, DateHelper.getHour(dateTime.toString()));
        }

        return deliveryTimeText;
    }

    /**
     * Orders sections by validatedAt, newest first. A null section or a null validatedAt sorts
     * before every dated one, and two such sections compare as equal.
     */
    public class SectionComparator implements Comparator<SectionModel> {
        public int compare(SectionModel a, SectionModel b) {

            if (a == null || a.validatedAt == null) {
                return (b == null || b.validatedAt == null) ? 0 : -1;
            } else if (b == null || b.validatedAt == null) {
                return 1;
            }
            // Comparing b to a reverses the natural time order, so later dates come first.
            return new DateTime(b.validatedAt).compareTo(new DateTime(a.validatedAt));
        }
    }

}
