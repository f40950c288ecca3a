/*
 * Shows one store and lets the user toggle it as a favourite. onCreate reads the store from the
 * intent, builds a list header for the store fields, and draws that header at once. It then starts
 * two requests: loadStore fetches the full store, and loadDeals fetches the store's deals. Each
 * answer redraws only its own part, in whichever order they arrive. The favourite can change in
 * two places: here, through favouriteStore, or in a deal detail, which onActivityResult reports
 * back. Both paths set mFavouriteUpdated, and onBackPressed reads that flag to choose the result
 * it returns.
 */
package com.dordaren.activities.consumer.store;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.dordaren.Application;
import com.dordaren.activities.consumer.deal.DealDetailActivity;
import com.dordaren.activities.consumer.others.DordarenActivity;
import com.dordaren.adapter.DealAdapter;
import com.dordaren.consumer.R;
import com.dordaren.holder.DealItemHolder;
import com.dordaren.network.Mixpanel;
import com.dordaren.rest.models.DealModel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.rest.models.FavouriteModel;
import com.dordaren.rest.models.SchedulesModel;
import com.dordaren.rest.models.StoreModel;
import com.dordaren.util.StoreHelper;
import com.dordaren.util.WSResponseHelper;
import com.dordaren.util.enums.DayOpen;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One store: picture, name, type, address, opening hours, favourite toggle, and the list of its
 * deals. A deal opens DealDetailActivity. On back, a changed favourite is returned to the caller
 * as RESULT_OK with the store under "intent_store".
 */
public class StoreDetailActivity extends DordarenActivity implements DealItemHolder.OnClickDeal, View.OnClickListener {

    /**
     * One key serves two jobs: onCreate reads the incoming store with it, and onBackPressed writes
     * the updated store back with it.
     */
    private static final String INTENT_STORE = "intent_store";
    /**
     * Result code of DealDetailActivity's cart icon; passed on to the caller.
     */
    private static final int RESULT_GO_TO_CART = 1;

    /**
     * Tracking event sent once in each onCreate, after the store has been checked.
     */
    private static final String TRACK_DISPLAY_STORE = "D - Store";

    /**
     * loadStore replaces this object with the full store and copies the favourite flag across.
     * Later favourite changes go to whichever instance is current at that moment.
     */
    private StoreModel mStore;
    /**
     * Both favourite paths set this, and nothing resets it. Once it is true, back returns
     * RESULT_OK for the rest of this screen's life.
     */
    private boolean mFavouriteUpdated = false;

    /**
     * DealAdapter holds this same list. It is cleared and refilled in place, never swapped for a
     * new one, so notifyDataSetChanged is enough to show new content.
     */
    private final ArrayList<DealModel> mDealList = new ArrayList<>();
    private DealAdapter mDealAdapter;
    /**
     * Only favouriteStore creates this dialog. Its callbacks or onDestroy dismiss it.
     */
    private ProgressDialog mProgressDialog;

    private ImageView mPictureImageView;
    private ImageView mFavouriteImageView;
    private TextView mNameTextView;
    private TextView mTypeTextView;
    private TextView mAddressTextView;
    private TextView mSchedulesTextView;
    private TextView mNoDealTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mStore = getIntent().getParcelableExtra(INTENT_STORE);
        // Both requests need the store id, so the screen closes before any layout is inflated. The
        // return stops the rest of onCreate from touching views that were never found.
        if (mStore == null || mStore.id == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_store_detail);

        ListView listView = (ListView) findViewById(R.id.store_detail_list);
        // The list is passed as parent only for layout params. Nothing is attached here, because
        // addHeaderView does that below.
        View header = LayoutInflater.from(this).inflate(R.layout.header_store_detail, listView, false);
        mPictureImageView = (ImageView) header.findViewById(R.id.store_detail_picture);
        mFavouriteImageView = (ImageView) header.findViewById(R.id.store_detail_favourite);
        mNameTextView = (TextView) header.findViewById(R.id.store_detail_name);
        mTypeTextView = (TextView) header.findViewById(R.id.store_detail_type);
        mAddressTextView = (TextView) header.findViewById(R.id.store_detail_address);
        mSchedulesTextView = (TextView) header.findViewById(R.id.store_detail_schedules);
        mNoDealTextView = (TextView) header.findViewById(R.id.store_detail_no_deal);
        mFavouriteImageView.setOnClickListener(this);

        // The false argument makes the header row not selectable.
        listView.addHeaderView(header, null, false);
        mDealAdapter = new DealAdapter(mDealList, this);
        listView.setAdapter(mDealAdapter);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(mStore.name);
        }

        Mixpanel.sendTracking(TRACK_DISPLAY_STORE, null);

        // The header first shows whatever the intent carried. The two requests then run in
        // parallel.
        showStore();
        loadStore();
        loadDeals();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The favourite request may still be pending when the activity goes. Dismissing here keeps
        // the dialog's window from outliving the activity.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Set before finishing, otherwise it is not delivered.
        if (mFavouriteUpdated) {
            Intent data = new Intent();
            // This is the current mStore, so it is the full store if loadStore has already
            // answered.
            data.putExtra(INTENT_STORE, mStore);
            setResult(Activity.RESULT_OK, data);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed, so its result is set exactly as for the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Store views
    ///////////////////////////////////////////////////////////////////////////

    private void showStore() {
        mNameTextView.setText(mStore.name);
        mTypeTextView.setText(StoreHelper.getTypeFromKey(this, mStore.type));

        // With no address, the text view keeps whatever it already shows. After a redraw from
        // loadStore, that can be the earlier store's address.
        if (mStore.address != null) {
            // Same form as the trader's store screen: "street, zipcode city", or the zipcode alone.
            if (TextUtils.isEmpty(mStore.address.street) && TextUtils.isEmpty(mStore.address.city)) {
                // For example, a store with only a zipcode shows that zipcode on its own.
                mAddressTextView.setText(mStore.address.zipcode);
            } else {
                mAddressTextView.setText(mStore.address.getDisplayText());
            }
        }

        if (!TextUtils.isEmpty(mStore.picture)) {
            Picasso.with(this).load(mStore.picture).placeholder(R.drawable.placeholder_store).into(mPictureImageView);
        } else {
            mPictureImageView.setImageResource(R.drawable.placeholder_store);
        }

        // A store that came without schedules hides the row until the full store is loaded.
        if (mStore.schedules != null) {
            // The row appears only once schedules are known. Usually that is after loadStore,
            // since showStore runs again then.
            mSchedulesTextView.setText(buildSchedules(mStore.schedules));
            mSchedulesTextView.setVisibility(View.VISIBLE);
        } else {
            mSchedulesTextView.setVisibility(View.GONE);
        }

        // The icon is refreshed on every redraw because the flag may come from the newer store.
        updateFavouriteView();
    }

    /**
     * Same icons as the deal detail: while the store is a favourite, the icon offers to remove it.
     */
    private void updateFavouriteView() {
        mFavouriteImageView.setImageDrawable(ContextCompat.getDrawable(this,
                mStore.favourite ? R.drawable.unfavourite_icon : R.drawable.favourite_icon));
    }

    /**
     * One line per day, Monday first, e.g. "Lundi : 09:00-12:00, 14:00-18:00".
     */
    private String buildSchedules(SchedulesModel schedules) {
        // Index i picks both the day's slots and DayOpen.values()[i]. The two must stay in the
        // same order, and DayOpen needs at least seven values or the loop throws.
        String[][][] days = {schedules.mon, schedules.tue, schedules.wed, schedules.thu,
                schedules.fri, schedules.sat, schedules.sun};
        StringBuilder builder = new StringBuilder(getString(R.string.store_detail_schedules_title));
        for (int i = 0; i < days.length; i++) {
            // Each day gets its own line under the title, for example the title, then a newline,
            // then a day label followed by " : " and that day's slots.
            builder.append('\n').append(getString(DayOpen.values()[i].day)).append(" : ").append(buildDay(days[i]));
        }
        return builder.toString();
    }

    private String buildDay(String[][] slots) {
        // A day that is null or has no slots reads as a single closed entry.
        if (slots == null || slots.length == 0) {
            return getString(R.string.store_detail_closed);
        }
        StringBuilder builder = new StringBuilder();
        for (String[] slot : slots) {
            String text;
            // A slot is shown only if it is exactly two non-empty strings. For example,
            // {"09:00","12:00"} and {"14:00","18:00"} give "09:00-12:00, 14:00-18:00", while a
            // slot with an empty end gives the closed text in its place.
            if (slot != null && slot.length == 2 && !TextUtils.isEmpty(slot[0]) && !TextUtils.isEmpty(slot[1])) {
                text = slot[0] + "-" + slot[1];
            } else {
                // The only one-entry slot the server sends is the "closed" marker.
                text = getString(R.string.store_detail_closed);
            }
            // The separator goes only between entries, so the text never starts with a comma.
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(text);
        }
        return builder.toString();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Clicks
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onClick(View view) {
        // onCreate registers this activity only on the favourite icon. The id check still ignores
        // any other view.
        if (view.getId() == R.id.store_detail_favourite) {
            favouriteStore();
        }
    }

    @Override
    public void onClickPictureDeal(View v, DealModel deal) {
        if (deal == null)
            return;

        Mixpanel.TrackOpenDealDetail();

        Intent dealDetailIntent = new Intent(this, DealDetailActivity.class);
        dealDetailIntent.putExtra("Deal", deal);

        // The scene transition needs API 21 or higher. The row's background view is paired with
        // the detail's view through the name "deal_image_transition", so both screens must use the
        // same string.
        if (Build.VERSION.SDK_INT >= 21) {
            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(this, v.findViewById(R.id.background_deal_item), "deal_image_transition");
            // The shared request code lets onActivityResult pick out answers from the deal detail.
            startActivityForResult(dealDetailIntent, DealDetailActivity.DEAL_DETAIL_REQUEST, options.toBundle());
        } else {
            startActivityForResult(dealDetailIntent, DealDetailActivity.DEAL_DETAIL_REQUEST);
        }
    }

    @Override
    public void onClickAddToCart(DealModel deal) {
        // Deals are added to the cart from the deal detail.
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == DealDetailActivity.DEAL_DETAIL_REQUEST) {
            if (resultCode == RESULT_GO_TO_CART) {
                // The caller opens the cart.
                setResult(RESULT_GO_TO_CART);
                // Finishing right away passes the code up. The result carries only that code, with
                // no data.
                finish();
            } else if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("favouriteUpdated", false)) {
                // The deal detail toggled this store's favourite: its deals carry the new state.
                mFavouriteUpdated = true;
                // mFavouriteUpdated is now true, so the reload makes onGetDealsSuccess copy the
                // new mark from the deals into mStore.
                loadDeals();
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Rest API
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Loads the full store for its opening hours. On failure the store keeps what it came with.
     */
    private void loadStore() {
        // Failures are silent here. Only a successful answer, received while the screen is not
        // finishing, replaces the store.
        Application.getRestClient().getTraderStoreService().getStore(mStore.id).enqueue(new Callback<StoreModel>() {
            @Override
            public void onResponse(Call<StoreModel> call, Response<StoreModel> response) {
                if (response.isSuccessful() && response.body() != null && !isFinishing()) {
                    StoreModel store = response.body();
                    // The favourite mark is the user's own: the one shown is kept.
                    store.favourite = mStore.favourite;
                    // From now on, favourite toggles write into this instance, and onBackPressed
                    // returns it.
                    mStore = store;
                    showStore();
                } else if (response.code() == 401) {
                    Application.logOut(true);
                }
            }

            @Override
            public void onFailure(Call<StoreModel> call, Throwable t) {
            }
        });
    }

    private void loadDeals() {
        // Unlike loadStore, every failure here is shown as a toast. The check for a finishing
        // screen happens in onGetDealsSuccess.
        Application.getRestClient().getUserDealService().getDealsForStore(mStore.id).enqueue(new Callback<ArrayList<DealModel>>() {
            @Override
            public void onResponse(Call<ArrayList<DealModel>> call, Response<ArrayList<DealModel>> response) {
                if (response.isSuccessful()) {
                    onGetDealsSuccess(response.body());
                } else if (response.code() == 401) {
                    Application.logOut(true);
                } else {
                    showError(WSResponseHelper.getErrorModel(response));
                }
            }

            @Override
            public void onFailure(Call<ArrayList<DealModel>> call, Throwable t) {
                // Retrofit reports network problems as IOException. Any other throwable, such as a
                // parsing error, gets the generic message.
                if (t instanceof IOException) {
                    Application.makeToast(R.string.error_network_problem);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);
                }
            }
        });
    }

    private void onGetDealsSuccess(ArrayList<DealModel> deals) {
        if (isFinishing()) {
            return;
        }

        // Clearing first means a null or empty body leaves the list empty, which shows the no-deal
        // text.
        mDealList.clear();
        if (deals != null) {
            for (DealModel deal : deals) {
                if (deal != null) {
                    mDealList.add(deal);
                    // The deals' store carries the user's favourite mark.
                    if (deal.store != null && mFavouriteUpdated) {
                        mStore.favourite = deal.store.favourite;
                    }
                }
            }
        }
        mDealAdapter.notifyDataSetChanged();
        // The no-deal text lives in the header, so it stays visible even when the list is empty.
        mNoDealTextView.setVisibility(mDealList.isEmpty() ? View.VISIBLE : View.GONE);
        updateFavouriteView();
    }

    private void favouriteStore() {
        // The indeterminate dialog covers the request. It is kept in the field so onDestroy can
        // dismiss it.
        mProgressDialog = ProgressDialog.show(this, "", getString(R.string.store_detail_loading_message), true);

        // Only the store id is sent. The icon stays unchanged until the answer comes, so a failure
        // leaves the shown state as it was.
        Application.getRestClient().getUserStoreService().favouriteStore(mStore.id).enqueue(new Callback<FavouriteModel>() {
            @Override
            public void onResponse(Call<FavouriteModel> call, Response<FavouriteModel> response) {
                // The dialog is dismissed first, before any outcome is handled.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                if (response.isSuccessful() && response.body() != null) {
                    onFavouriteStoreSuccess(response.body());
                } else if (response.code() == 401) {
                    Application.logOut(true);
                } else {
                    showError(WSResponseHelper.getErrorModel(response));
                }
            }

            @Override
            public void onFailure(Call<FavouriteModel> call, Throwable t) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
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

    /**
     * The server's answer is the new state.
     */
    private void onFavouriteStoreSuccess(FavouriteModel response) {
        // The flag and the store are updated even while finishing, so the result returned on back
        // stays correct. Only the view updates are skipped.
        mFavouriteUpdated = true;
        mStore.favourite = response.favourite;
        if (response.favourite) {
            Application.makeToast(R.string.store_added_to_favourite);
            Mixpanel.sendTracking("A - Add favourite from Store", null);
        } else {
            Application.makeToast(R.string.store_removed_from_favourite);
        }

        if (!isFinishing()) {
            updateFavouriteView();
            // The deal rows show the favourite mark too.
            for (DealModel deal : mDealList) {
                if (deal.store != null) {
                    // The deal rows are made to match without a reload. For example, after an add,
                    // every deal that has a store shows favourite true.
                    deal.store.favourite = response.favourite;
                }
            }
            mDealAdapter.notifyDataSetChanged();
        }
    }

    private void showError(ErrorModel errorModel) {
        // An empty error string is treated the same as no error and falls back to the generic
        // message.
        if (errorModel != null && errorModel.getError() != null && !errorModel.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(errorModel.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }
}
