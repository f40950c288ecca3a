/*
 * Shows the user's past reservations in the same day-grouped expandable list as the current
 * reservations, with pull-to-refresh and search by cart key. Creating the view requests the
 * history from the reservation service. A successful reply is grouped by update day and pushed
 * into the adapter, while search text rebuilds a filtered grouping from the full one. Tapping an
 * entry opens the detail screen with the true flag, and no result is awaited, so nothing is ever
 * removed locally.
 */
package com.dordaren.fragments.business.reservations;

import android.content.Context;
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
import com.dordaren.adapter.ReservationsAdapter;
import com.dordaren.consumer.R;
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

public class ReservationsHistoryFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    private View mRootView;

    @BindView(R.id.reservations_srl)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.reservations_elv)
    ExpandableListView mExpandableListView;
    @BindView(R.id.search_bar)
    EditText mSearchBar;

    private Unbinder mUnbinder;

    /**
     * Full history grouped by day key. It is null until the first successful reply, and it is what
     * search filtering reads from.
     */
    private LinkedHashMap<String, ArrayList<ReservationModel>> mReservationsHashMap;
    /**
     * Subset whose cart keys contain the search text. It is rebuilt on every text change.
     */
    private LinkedHashMap<String, ArrayList<ReservationModel>> mFilteredReservationsHashMap;
    private ReservationsAdapter mReservationsAdapter;

    public ReservationsHistoryFragment() {
    }

    public static ReservationsHistoryFragment newInstance() {
        ReservationsHistoryFragment fragment = new ReservationsHistoryFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_reservations_history, container, false);
        // The Unbinder is kept so onDestroyView can clear the bound views.
        mUnbinder = ButterKnife.bind(this, mRootView);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Shows the spinner before the asynchronous request is queued.
        mSwipeRefreshLayout.setRefreshing(true);
        onRefresh();

        mSwipeRefreshLayout.measure(0, 0);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // On first creation the map is still null, because the reply has not arrived yet. A
        // recreated view reuses the fragment's previous grouping.
        mReservationsAdapter = new ReservationsAdapter(getActivity(), mReservationsHashMap);
        mExpandableListView.setAdapter(mReservationsAdapter);
        mExpandableListView.setOnChildClickListener(onChildClickListener);

        // Added after the adapter exists, since the watcher writes to it.
        mSearchBar.addTextChangedListener(searchBarTextWatcher);
    }

    private TextWatcher searchBarTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: the text "A7" keeps reservations whose cart key contains "A7", in their
            // original day groups. Empty text keeps everything.
            sortReservations(s.toString());
            mReservationsAdapter.setReservationsHashMap(mFilteredReservationsHashMap);
            mReservationsAdapter.notifyDataSetChanged();
            expandListView();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views, which lets the callbacks' null checks spot a destroyed
        // view.
        mUnbinder.unbind();
    }

    @Override
    public void onRefresh() {
        Call<ArrayList<ReservationModel>> call = Application.getRestClient().getReservationService().getReservationsHistory();
        call.enqueue(new Callback<ArrayList<ReservationModel>>() {
            @Override
            public void onResponse(Call<ArrayList<ReservationModel>> call, Response<ArrayList<ReservationModel>> response) {
                // The reply can arrive after the view is gone. The null check and isAdded stop the
                // callback from touching cleared views.
                if (mSwipeRefreshLayout != null && isAdded()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                if (response.isSuccessful()) {
                    onGetReservationsHistorySuccess(response.body());
                } else {
                    // Unauthorized replies log the user out instead of showing an error.
                    if (response.code() == 401) {
                        Application.logOut(true);
                    } else {
                        //Some kind of error happened on API call.
                        onGetReservationsHistoryFailure(WSResponseHelper.getErrorModel(response));
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ReservationModel>> call, Throwable t) {
                if (mSwipeRefreshLayout != null && isAdded()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // IOException means a transport failure. Other throwables get the generic message.
                if (t instanceof IOException) {
                    Application.makeToast(R.string.error_network_problem);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);
                }
            }
        });
    }

    /**
     * Method to update reservations history after a successful API call.
     */
    private void onGetReservationsHistorySuccess(ArrayList<ReservationModel> reservations) {
        // The grouping is stored even when detached, and only the adapter update depends on a live
        // view. A refresh shows the full history even while search text is present.
        sortReservations(reservations);
        if (mExpandableListView != null && isAdded()) {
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
    private void onGetReservationsHistoryFailure(ErrorModel errorModel) {
        // Null model, null error and empty error all show the generic message. Any other error
        // code is translated by the error helper.
        if (errorModel == null || errorModel.getError() == null || errorModel.getError().equals("")) {
            Application.makeToast(R.string.error_unexpected_behavior);
        } else {
            //Display error.
            Application.makeToast(Application.getErrorHelper().getStringFromError(errorModel.getError()));
        }
    }

    @OnClick(R.id.search_fab)
    public void onClickSearchButton() {
        // Toggles the search bar. Clearing the text on hide fires the watcher with an empty
        // string, which restores the full list.
        if (mSearchBar.getVisibility() == View.GONE) {
            mSearchBar.setVisibility(View.VISIBLE);
            mSearchBar.requestFocus();
            showKeyboard();
        } else if (mSearchBar.getVisibility() == View.VISIBLE) {
            mSearchBar.setVisibility(View.GONE);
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
        // Replaced on every reply. A null or empty list leaves no groups.
        mReservationsHashMap = new LinkedHashMap<>();
        if (reservations != null && reservations.size() >= 1) {
            for (ReservationModel reservation : reservations) {
                // The timestamp is read in the default zone, and the pattern yields a weekday, an
                // unpadded day and a month name. Same-day entries share a key, and so do identical
                // day and month values across years. Insertion order decides group order.
                DateTime updatedAt = new DateTime(reservation.updatedAt);

                // Create the date key for the hashmap (EEEE d MMMM)
                String dateKey = updatedAt.toString(DateTimeFormat.forPattern("EEEE d MMMM"));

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

    private void expandListView() {
        // Counted from the adapter, so it covers whichever grouping is displayed.
        final int COUNT = mReservationsAdapter.getGroupCount();
        for (int i = 0; i < COUNT; i++) {
            mExpandableListView.expandGroup(i);
        }
    }

    /**
     * Method to filter Reservations based on the Reservation's cart key.
     *
     * @param filterText String used to match the Reservations cart key
     */
    private void sortReservations(String filterText) {
        mFilteredReservationsHashMap = new LinkedHashMap<>();
        // With no reply yet, the filtered map stays empty.
        if (mReservationsHashMap != null && mReservationsHashMap.size() >= 1) {
            for (Map.Entry<String, ArrayList<ReservationModel>> hashMapEntry : mReservationsHashMap.entrySet()) {
                ArrayList<ReservationModel> reservationsPerDate = hashMapEntry.getValue();
                for (ReservationModel reservation : reservationsPerDate) {
                    // Case-sensitive substring match on the cart key.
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
        // Needs an attached activity. The helper is reached only from the bound button click.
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

    private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

            ReservationsAdapter reservationsAdapter = (ReservationsAdapter) parent.getExpandableListAdapter();
            // Read through the adapter, so a tap in the filtered list opens the filtered item.
            ReservationModel reservation = (ReservationModel) reservationsAdapter.getChild(groupPosition, childPosition);

            // Opened without a result callback, so the history list never changes after returning
            // from the detail screen.
            startActivity(ReservationDetailActivity.newStartIntent(getActivity(), reservation, true));

            return true;
        }
    };

}
