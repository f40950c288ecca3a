/*
 * Shows the user's current reservations, grouped under day headings in an expandable list, with
 * pull-to-refresh, a search box and cancellation handling. Creating the view starts a request to
 * the reservation service; a successful reply is grouped by the day each reservation was last
 * updated, then handed to the adapter. Typing in the search box rebuilds a filtered grouping from
 * the full one, and the adapter is switched to it. Tapping a reservation opens its detail screen
 * for a result. When that screen reports a cancellation, the reservation is removed from the full
 * grouping and the cancel reason may trigger a message or a switch to deals.
 */
package com.dordaren.fragments.business.reservations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dordaren.Application;
import com.dordaren.activities.business.ReservationDetailActivity;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.adapter.ReservationsAdapter;
import com.dordaren.consumer.R;
import com.dordaren.network.Mixpanel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.rest.models.ReservationModel;
import com.dordaren.util.WSResponseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReservationsFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Root of the inflated layout; the bound views below are looked up inside it.
     */
    private View mRootView;

    @BindView(R.id.reservations_srl)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.reservations_elv)
    ExpandableListView mExpandableListView;
    @BindView(R.id.search_bar)
    EditText mSearchBar;

    private Unbinder mUnbinder;

    /**
     * Full server list grouped by day key. It is null until the first successful reply, and it is
     * the source for both search filtering and cancellation removal.
     */
    private LinkedHashMap<String, ArrayList<ReservationModel>> mReservationsHashMap;
    /**
     * Subset of the full grouping whose cart keys contain the search text. It is rebuilt from
     * scratch on every text change.
     */
    private LinkedHashMap<String, ArrayList<ReservationModel>> mFilteredReservationsHashMap;
    private ReservationsAdapter mReservationsAdapter;

    public ReservationsFragment() {
    }

    public static ReservationsFragment newInstance() {
        ReservationsFragment fragment = new ReservationsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_reservations, container, false);
        // The returned Unbinder is kept so onDestroyView can null the bound views again.
        mUnbinder = ButterKnife.bind(this, mRootView);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Track activity
        Mixpanel.sendTracking("D - My orders", null);

        // Shows the spinner straight away, because the request below only answers asynchronously.
        mSwipeRefreshLayout.setRefreshing(true);
        onRefresh();

        mSwipeRefreshLayout.measure(0, 0);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setRefreshing(true);

        // On first creation the map is still null, since the reply has not arrived yet. On a view
        // recreated for the same fragment instance, it holds the grouping from the previous reply.
        mReservationsAdapter = new ReservationsAdapter(getActivity(), mReservationsHashMap);
        mExpandableListView.setAdapter(mReservationsAdapter);
        mExpandableListView.setOnChildClickListener(onChildClickListener);

        // Registered after the adapter exists, because afterTextChanged pushes the filtered map
        // into it.
        mSearchBar.addTextChangedListener(searchBarTextWatcher);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets the bound views to null, and the callbacks' null checks rely on that to
        // detect a destroyed view.
        mUnbinder.unbind();
    }

    @Override
    public void onRefresh() {
        //Call to web service
        Call<ArrayList<ReservationModel>> call = Application.getRestClient().getReservationService().getReservations();

        call.enqueue(new Callback<ArrayList<ReservationModel>>() {
            @Override
            public void onResponse(Call<ArrayList<ReservationModel>> call, Response<ArrayList<ReservationModel>> response) {
                // The reply may arrive after the view has been destroyed, when the bound fields
                // are already null. Both the null check and isAdded guard against touching a dead
                // view.
                if (mSwipeRefreshLayout != null && isAdded()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                if (response.isSuccessful()) {
                    onGetReservationsSuccess(response.body());
                } else {
                    // An unauthorized reply logs the user out instead of showing an error.
                    if (response.code() == 401) {
                        Application.logOut(true);
                    } else {
                        //Some kind of error happened on API call.
                        onGetReservationsFailure(WSResponseHelper.getErrorModel(response));
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ReservationModel>> call, Throwable t) {
                if (mSwipeRefreshLayout != null && isAdded()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // IOException marks a transport problem such as no connection. Any other
                // throwable, for example a body that could not be converted, gets the generic
                // message.
                if (t instanceof IOException) {
                    Application.makeToast(R.string.error_network_problem);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);
                }
            }
        });
    }

    /**
     * Method to update reservations after a successful API call.
     */
    private void onGetReservationsSuccess(ArrayList<ReservationModel> reservations) {
        // Grouping runs even when the fragment is detached, so a later view can still start from
        // the newest data. Only the adapter update is skipped. A refresh always shows the full
        // grouping, whatever text is in the search bar.
        sortReservations(reservations);
        if (isAdded() && mExpandableListView != null) {
            mReservationsAdapter.setReservationsHashMap(mReservationsHashMap);
            mReservationsAdapter.notifyDataSetChanged();
            expandListView();
        }
    }

    /**
     * Method called to display an error message when the API call returns a known error.
     *
     * @param errorModel Error model generated.
     */
    private void onGetReservationsFailure(ErrorModel errorModel) {
        // Null model, null error and empty error all fall back to the generic message. Only a
        // non-empty error code is translated through the error helper.
        if (errorModel == null || errorModel.getError() == null || errorModel.getError().equals("")) {
            Application.makeToast(R.string.error_unexpected_behavior);
        } else {
            //Display error.
            Application.makeToast(Application.getErrorHelper().getStringFromError(errorModel.getError()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only when the detail screen was started from this fragment's child click and
        // finished with RESULT_OK, which marks a cancellation.
        if (requestCode == ReservationDetailActivity.RESERVATION_DETAIL_REQUEST && resultCode == Activity.RESULT_OK) {
            //Canceled reservation
            String cartKey = data.getStringExtra("reservation_id");
            if (cartKey != null) {
                for (Map.Entry<String, ArrayList<ReservationModel>> hashMapEntry : mReservationsHashMap.entrySet()) {
                    ArrayList<ReservationModel> reservationsPerDate = hashMapEntry.getValue();
                    for (ReservationModel reservation : reservationsPerDate) {
                        // Matches on the reservation id carried back in the result extra.
                        if (reservation.id.equals(cartKey)) {
                            //Remove reservation.
                            reservationsPerDate.remove(reservation);

                            //Notify adapter and update view.
                            mReservationsAdapter.setReservationsHashMap(mReservationsHashMap);
                            mReservationsAdapter.notifyDataSetChanged();

                            //Handle reason.
                            String cancelReason = data.getStringExtra("reason");
                            if (cancelReason != null && !cancelReason.equals("")) {
                                // Passes the cancelled reservation's order count, so the message
                                // can differ for one order versus several.
                                redirectToDeals(reservation.orders.size(), cancelReason);
                            }
                            // Leaves the per-day loop right after the removal, so its iterator is
                            // never advanced past a structural change to that list. The outer loop
                            // still goes on over the remaining days.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Click listener used to display or hide the search bar to filter reservations
     */
    @OnClick(R.id.search_fab)
    public void onClickSearchButton() {
        // Toggles the search bar. Hiding it also clears its text.
        if (mSearchBar.getVisibility() == View.GONE) {
            mSearchBar.setVisibility(View.VISIBLE);
            mSearchBar.requestFocus();
            showKeyboard();
        } else if (mSearchBar.getVisibility() == View.VISIBLE) {
            mSearchBar.setVisibility(View.GONE);
            // Clearing the text fires the watcher with an empty string. Every cart key contains
            // that, so the full list is shown again.
            mSearchBar.setText("");
            hideKeyboard();
        }
    }

    /**
     * Method to sort reservations on ArrayList as used on WS to a Hashmap grouping the Reservations
     * by their update date.
     * This is needed because the ExpandableListView requires a Hashmap.
     *
     * @param reservations ArrayList with list of reservations.
     */
    private void sortReservations(ArrayList<ReservationModel> reservations) {
        // A fresh map on every reply, so reservations that are no longer returned vanish. A null
        // or empty reply leaves an empty map, which gives no groups.
        mReservationsHashMap = new LinkedHashMap<>();
        if (reservations != null && reservations.size() >= 1) {
            for (ReservationModel reservation : reservations) {
                // The timestamp is read in the default time zone and formatted in the default
                // locale. The key is therefore a weekday name, the day number without padding and
                // the full month name.
                DateTime updatedAt = new DateTime(reservation.updatedAt);

                // Create the date key for the hashmap (EEEE d MMMM)
                String dateKey = updatedAt.toString(DateTimeFormat.forPattern("EEEE d MMMM"));

                // Two reservations from different hours of the same day share one key. The same
                // day and month in different years also share a key, because the pattern holds no
                // year. The LinkedHashMap keeps groups in the order their first reservation
                // arrived from the server.
                if (mReservationsHashMap.containsKey(dateKey)) {
                    mReservationsHashMap.get(dateKey).add(reservation);
                } else {
                    ArrayList<ReservationModel> reservationsPerDate = new ArrayList<>();
                    reservationsPerDate.add(reservation);
                    mReservationsHashMap.put(dateKey, reservationsPerDate);
                }
            }
        }
    }

    /**
     * Method to expand the groups on the ExpandableListView
     */
    private void expandListView() {
        // The count is read from the adapter rather than from a map, so it matches whichever
        // grouping is currently shown, full or filtered.
        final int COUNT = mReservationsAdapter.getGroupCount();
        for (int i = 0; i < COUNT; i++) {
            // Every group is opened, so the reservations are visible without tapping the day
            // headers.
            mExpandableListView.expandGroup(i);
        }
    }

    /**
     * Textwatcher used to filter the currently shown Reservations with the search bar text.
     */
    private TextWatcher searchBarTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: the text "12" keeps every reservation whose cart key contains "12", in the
            // same day groups as before. A day with no match gets no group at all.
            sortReservations(s.toString());
            mReservationsAdapter.setReservationsHashMap(mFilteredReservationsHashMap);
            mReservationsAdapter.notifyDataSetChanged();
            expandListView();
        }
    };

    /**
     * Method to filter Reservations based on the Reservation's cart key.
     *
     * @param filterText String used to match the Reservations cart key
     */
    private void sortReservations(String filterText) {
        mFilteredReservationsHashMap = new LinkedHashMap<>();
        // Before the first successful reply the full map is null, and the filtered map stays
        // empty.
        if (mReservationsHashMap != null && mReservationsHashMap.size() >= 1) {
            for (Map.Entry<String, ArrayList<ReservationModel>> hashMapEntry : mReservationsHashMap.entrySet()) {
                ArrayList<ReservationModel> reservationsPerDate = hashMapEntry.getValue();
                for (ReservationModel reservation : reservationsPerDate) {
                    // The match is a plain case-sensitive substring test on the cart key, not on
                    // the id used for cancellation.
                    if (reservation.cartKey.contains(filterText)) {
                        DateTime updatedAt = new DateTime(reservation.updatedAt);

                        // Create the date key for the hashmap (EEEE d MMMM)
                        String dateKey = updatedAt.toString(DateTimeFormat.forPattern("EEEE d MMMM"));

                        if (mFilteredReservationsHashMap.containsKey(dateKey)) {
                            mFilteredReservationsHashMap.get(dateKey).add(reservation);
                        } else {
                            ArrayList<ReservationModel> filteredReservationsPerDate = new ArrayList<>();
                            filteredReservationsPerDate.add(reservation);
                            mFilteredReservationsHashMap.put(dateKey, filteredReservationsPerDate);
                        }
                    }
                }
            }
        }
    }

    /**
     * Method to show the keyboard
     */
    private void showKeyboard() {
        // Both keyboard helpers call getActivity, so they need the fragment to be attached. They
        // are reached only from the bound button click.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(mSearchBar, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Method to hide the keyboard
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mSearchBar.getWindowToken(), 0);
    }


    /**
     * Child click listener used to open a {@link ReservationDetailActivity} to see the details from a
     * selected reservation.
     */
    private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

            // The reservation is read from the adapter at the clicked positions, so a click while
            // filtered opens the filtered item.
            ReservationsAdapter reservationsAdapter = (ReservationsAdapter) parent.getExpandableListAdapter();
            ReservationModel reservation = (ReservationModel) reservationsAdapter.getChild(groupPosition, childPosition);

            // Started for a result with the false flag. The answer comes back to onActivityResult
            // under the same request code.
            startActivityForResult(ReservationDetailActivity.newStartIntent(getActivity(), reservation, false), ReservationDetailActivity.RESERVATION_DETAIL_REQUEST);

            return true;
        }
    };

    private void redirectToDeals(int numReservations, String cancelReason) {
        if (cancelReason != null && !cancelReason.equals("")) {
            // Only the "UNAVAILABLE" reason acts. With more than one order, for example three, it
            // shows the multiple-orders message and switches to deals, but only when hosted in
            // MainActivity. With exactly one order it shows the single-order message. Zero orders
            // or any other reason does nothing.
            if (numReservations > 1 && cancelReason.equals("UNAVAILABLE")) {
                Application.makeToast(R.string.reservations_cancel_reservation_multiple_unavailable_message);
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).displayCurrentDeals();
                }
            } else if (numReservations == 1 && cancelReason.equals("UNAVAILABLE")) {
                Application.makeToast(R.string.reservations_cancel_reservation_unavailable_message);
            }
        }
    }

}
