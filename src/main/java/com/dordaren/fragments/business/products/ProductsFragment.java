/*
 * Shows a store's products in a pull-to-refresh list with a search field, and lets the user add,
 * edit, delete or turn a product into a deal. Each resume fetches the products for the session
 * store; a successful response is stored in mProducts and given to the adapter, and the search
 * watcher is attached so each keystroke narrows that stored list by name. The adapter calls back
 * into the fragment for delete, edit, publish and swipe events: delete refetches the list once the
 * server confirms, and publish copies product fields into a new deal, fetches the store's EAN
 * group and opens the deal screen with both. Every network callback sends 401 to a forced logout,
 * other server errors to a toast built from the error body, and transport failures to a network or
 * generic toast. The add button hides while a row is swiped open and comes back on swipe-off, on
 * drag scrolling and after a load.
 */
package com.dordaren.fragments.business.products;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.daimajia.swipe.SwipeLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dordaren.Application;
import com.dordaren.activities.business.CreateDealActivity;
import com.dordaren.activities.business.CreateProductActivity;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.adapter.ProductAdapter;
import com.dordaren.consumer.R;
import com.dordaren.model.Session;
import com.dordaren.network.Mixpanel;
import com.dordaren.rest.models.DealModel;
import com.dordaren.rest.models.EANGroupModel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.rest.models.ProductModel;
import com.dordaren.util.WSResponseHelper;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ProductAdapter.ProductAdapterInterface {

    public static final String TAG = "ProductsListFragment";
    /**
     * Event names for the tracking call; each is sent with no extra properties.
     */
    private static final String TRACK_DISPLAY_PRODUCTS = "D - Products";
    private static final String TRACK_DELETE = "A - Delete";
    private static final String TRACK_ADD_PRODUCT = "A - Add product";
    private static final String TRACK_PLAY = "A - Play";
    private static final String TRACK_EDIT = "A - Edit";

    /**
     * Shared by the fade-in and fade-out of the add button so both ease the same way.
     */
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    /**
     * Filled by ButterKnife.bind in onCreateView and set back to null by mUnbinder in
     * onDestroyView, so callbacks that arrive after the view is gone see null here.
     */
    @BindView(R.id.products_swipe_refresh_layout) SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.products_recycleview) RecyclerView mRecyclerView;
    @BindView(R.id.fab_add) FloatingActionButton addButton;
    @BindView(R.id.empty_product_list_tv) TextView mEmptyMessage;
    @BindView(R.id.search_bar) EditText mSearchBar;

    /**
     * Must be unbound only once; a second unbind throws.
     */
    private Unbinder mUnbinder;
    private ProductAdapter mProductAdapter;
    private ProgressDialog mProgressDialog;
    /**
     * Full list from the last successful fetch; the search filter always reads from this list,
     * never from the adapter's current list.
     */
    private ArrayList<ProductModel> mProducts;
    /**
     * Result of the latest search pass, rebuilt as a new list on every keystroke.
     */
    private ArrayList<ProductModel> mSortedProducts;

    /**
     * Attached only after a successful fetch, so typing before the first load leaves the list
     * unchanged.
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
            // Filter first so mSortedProducts is current before the adapter gets it; typing "tea"
            // keeps "Green Tea" and "Teapot" and drops "Coffee".
            sortProducts(s.toString());
            mProductAdapter.setProductLists(mSortedProducts);
            mProductAdapter.notifyDataSetChanged();
        }
    };

    public static ProductsFragment newInstance() {
        return new ProductsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_products_business, container, false);

        mUnbinder = ButterKnife.bind(this, view);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        break;
                    // Dragging closes every half or fully open swipe row and brings back the add
                    // button if a swipe had hidden it.
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // Close all opened swipes when user scrolls
                        int childCount = mRecyclerView.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View swipeCandidate = mRecyclerView.getChildAt(i);
                            if (swipeCandidate != null && swipeCandidate instanceof SwipeLayout) {
                                SwipeLayout transitionSwipe = (SwipeLayout) swipeCandidate;
                                if (transitionSwipe != null && (transitionSwipe.getOpenStatus() == SwipeLayout.Status.Middle || transitionSwipe.getOpenStatus() == SwipeLayout.Status.Open)) {
                                    // Closing opened swipes
                                    transitionSwipe.close();
                                }
                            }
                        }
                        // addButton is null once the views are unbound, so it is checked before
                        // use.
                        if (addButton != null && addButton.getVisibility() == View.INVISIBLE) {
                            showAddButton(true, true);
                        }
                        break;
                }

            }
        });

        mSwipeRefreshLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // The fragment is the ProductAdapterInterface, so row taps and swipes arrive at the
        // onProduct methods below.
        mProductAdapter = new ProductAdapter(getActivity(), this);
        mRecyclerView.setAdapter(mProductAdapter);

        // Opens the create screen with no extra; edit opens the same screen with the product
        // attached.
        addButton.setOnClickListener(v -> {
            Mixpanel.sendTracking(TRACK_ADD_PRODUCT, null);
            Intent intent = new Intent(getActivity(), CreateProductActivity.class);
            startActivity(intent);
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Mixpanel.sendTracking(TRACK_DISPLAY_PRODUCTS, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refetches on every resume, so coming back from the create, edit or deal screens shows
        // the current list; setRefreshing(true) shows the spinner for this direct call, which the
        // layout only shows by itself after a pull gesture.
        getActivity().setTitle(getString(R.string.menu_section_products));

        mSwipeRefreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulls the bound view fields; the network callbacks check those fields or isAdded before
        // touching views.
        mUnbinder.unbind();
    }

    @Override
    public void onRefresh() {
        // Loads the session store's products; also runs when the user pulls to refresh.
        Application.getRestClient().getProductService().getProducts(Session.getStoreId()).enqueue(new Callback<ArrayList<ProductModel>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<ProductModel>> call, @NonNull Response<ArrayList<ProductModel>> response) {
                // The view may have been destroyed while the request was running, which leaves
                // this field null.
                if (mSwipeRefreshLayout != null && isAdded()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                if (response.isSuccessful()) {
                    onGetProductsSuccess(response.body());
                } else if (response.code() == 401) {
                    Application.logOut(true);
                } else {
                    onGetProductsFailure(WSResponseHelper.getErrorModel(response));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<ProductModel>> call, @NonNull Throwable t) {
                if(mSwipeRefreshLayout != null && isAdded()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                // IOException covers transport problems such as a lost connection; anything else,
                // such as a parse error, gets the generic message.
                if (t instanceof IOException) {
                    Application.makeToast(R.string.error_network_problem);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);
                }
            }
        });
    }

    /**
     * mProducts is set even when the view is gone, so a later search filters the new data.
     */
    private void onGetProductsSuccess(ArrayList<ProductModel> products) {
        mProducts = products;

        if (mSearchBar != null && isAdded()) {
            // The text is cleared before the watcher is added, so this reset does not run the
            // filter; the adapter then gets the full list.
            mSearchBar.setText("");
            mSearchBar.addTextChangedListener(searchBarTextWatcher);
            mProductAdapter.setProductLists(products);
            mProductAdapter.notifyDataSetChanged();

            if (products.size() == 0) {
                mEmptyMessage.setVisibility(View.VISIBLE);
            } else {
                mEmptyMessage.setVisibility(View.GONE);
            }
            showAddButton(true, true);
        }
    }

    private void onGetProductsFailure(ErrorModel error) {
        // A non-empty error code is turned into a message by the error helper; a null model, a
        // null code or an empty string falls back to the generic text.
        if(error != null && error.getError() != null && !error.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(error.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }

    @Override
    public void onProductDeleteClick(View view, int position) {
        Mixpanel.sendTracking(TRACK_DELETE, null);
        // position indexes the adapter's current list, which may be the filtered one, so the
        // product matches the row that was tapped.
        final ProductModel product = this.mProductAdapter.getProductList().get(position);
        if (product != null) {
            new AlertDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setTitle(getString(R.string.product_delete_alert_title))
                    .setMessage(getString(R.string.product_delete_alert_message))
                    .setPositiveButton(getString(R.string.product_delete_alert_positive), (dialog, which) -> {
                        // A modal progress dialog that cannot be cancelled stays up while the
                        // delete runs; both callbacks dismiss it only while the fragment is
                        // attached.
                        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),
                                getString(R.string.product_delete_progress_title),
                                getString(R.string.progress_message_please_wait));
                        progressDialog.setCancelable(false);

                        // Deletes by product.id within the session store.
                        Application.getRestClient().getProductService().deleteProduct(Session.getStoreId(), product.id).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                                if (isAdded()) {
                                    progressDialog.dismiss();
                                }

                                if (response.isSuccessful()) {
                                    // On success the whole list is fetched again instead of
                                    // removing the row locally.
                                    onDeleteProductSuccess();
                                } else if (response.code() == 401) {
                                    Application.logOut(true);
                                } else {
                                    onDeleteProductFailure(WSResponseHelper.getErrorModel(response));
                                }
                            }

                            @Override
                            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                                if (isAdded()) {
                                    progressDialog.dismiss();
                                }

                                if (t instanceof IOException) {
                                    Application.makeToast(R.string.error_network_problem);
                                } else {
                                    Application.makeToast(R.string.error_unexpected_behavior);
                                }
                            }
                        });
                    })
                    .setNegativeButton(getString(R.string.product_delete_alert_negative), (dialog, which) -> {

                    }).show();

        }
    }

    /**
     * Skipped when the fragment is detached.
     */
    final void onDeleteProductSuccess() {
        if(isAdded()) {
            onRefresh();
        }
    }

    final void onDeleteProductFailure(ErrorModel error) {
        if(error != null && error.getError() != null && !error.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(error.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }

    @Override
    public void onProductEditClick(View view, int position) {
        Mixpanel.sendTracking(TRACK_EDIT, null);
        // Same screen as the add button, but with the selected product as the "product" extra.
        final ProductModel product = this.mProductAdapter.getProductList().get(position);
        Intent createProductIntent = new Intent(getActivity(), CreateProductActivity.class);
        createProductIntent.putExtra("product", product);
        startActivity(createProductIntent);
    }

    @Override
    public void onProductPublishClick(View view, int position) {
        // A store whose access type is "limited" only sees an info dialog; no tracking event is
        // sent and no deal is built.
        if (Session.getAccessType().equals("limited")) {
            new android.app.AlertDialog.Builder(getActivity())
                    .setTitle(R.string.information)
                    .setMessage(R.string.store_limited_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            Mixpanel.sendTracking(TRACK_PLAY, null);

            final ProductModel product = this.mProductAdapter.getProductList().get(position);
            if (product != null) {
                // The deal is prefilled from the product's name, description, picture, price and
                // discount; nothing else is copied.
                final DealModel deal = new DealModel();
                deal.name = product.getName();
                deal.description = product.getDescription();
                deal.picture = product.getPicture();
                deal.price = product.getPrice();
                deal.discount = product.getDiscount();

                // When the host is MainActivity, it switches to fragment index 0 before the
                // request starts.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setCurrentFragment(0);
                }

                // Kept in a field, unlike the delete dialog, because the getEanGroup callbacks
                // dismiss it.
                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage("");
                mProgressDialog.show();

                getEanGroup(deal);
            }

        }
    }

    /**
     * Fetches the store's EAN group; the deal is captured by the callback and passed on only on
     * success.
     */
    private void getEanGroup(DealModel deal) {
        Application.getRestClient().getEanService().getEanGroup(Session.getStoreId()).enqueue(new Callback<EANGroupModel>() {
            @Override
            public void onResponse(@NonNull Call<EANGroupModel> call, @NonNull Response<EANGroupModel> response) {
                if (mProgressDialog != null && isAdded()) {
                    mProgressDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    onGetEanGroupSuccess(response.body(), deal);
                } else if (response.code() == 401) {
                    Application.logOut(true);
                } else {
                    onGetEanGroupFailure(WSResponseHelper.getErrorModel(response));
                }
            }

            @Override
            public void onFailure(@NonNull Call<EANGroupModel> call, @NonNull Throwable t) {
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

    private void onGetEanGroupSuccess(EANGroupModel eanList, DealModel deal) {
        if (isAdded()) {
            // Opens the deal screen with the deal, two false flags and the EAN group, and expects
            // a result under CREATE_DEAL_REQUEST_CODE.
            startActivityForResult(CreateDealActivity.newStartIntent(getActivity(), deal, false, false , eanList), CreateDealActivity.CREATE_DEAL_REQUEST_CODE);
        }
    }

    private void onGetEanGroupFailure(ErrorModel error) {
        if(error != null && error.getError() != null && !error.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(error.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }

    @Override
    public void onProductSwipedOn(SwipeLayout swipeLayout, int position) {
        // Swiping a row open hides the add button with an animation; closing the row brings it
        // back.
        showAddButton(false, true);
    }

    @Override
    public void onProductSwipedOff(SwipeLayout swipeLayout, int position) {
        showAddButton(true, true);
    }

    /**
     * Uses visibility as its state: show acts only when the button is INVISIBLE, and the animated
     * hide acts only when it is VISIBLE and sets INVISIBLE when its 200 ms animation ends.
     */
    private void showAddButton(boolean show, boolean animate) {
        if (show) {
            if (addButton.getVisibility() == View.INVISIBLE) {
                // Stops any running animation before the fade-in starts.
                addButton.clearAnimation();
                addButton.setVisibility(View.VISIBLE);
                if(animate) {
                    Animation animation = AnimationUtils.loadAnimation(addButton.getContext(), R.anim.design_fab_in);
                    animation.setDuration(200);
                    animation.setInterpolator(INTERPOLATOR);
                    addButton.startAnimation(animation);
                }
            }
        } else {
            if(animate) {
                if (addButton.getVisibility() == View.VISIBLE) {
                    addButton.clearAnimation();
                    Animation animation = AnimationUtils.loadAnimation(addButton.getContext(), R.anim.design_fab_out);
                    animation.setInterpolator(INTERPOLATOR);
                    animation.setDuration(200);
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            addButton.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                    });
                    addButton.startAnimation(animation);
                }
            } else {
                // Without animation the button hides at once.
                addButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Filters: keeps each non-null product whose name contains the query, ignoring case, in the
     * original order; "TEA" matches "green tea".
     */
    private void sortProducts(String lookupProduct) {
        mSortedProducts = new ArrayList<>();
        // A null or empty mProducts leaves an empty result.
        if (mProducts != null && mProducts.size() >= 1) {
            for (ProductModel product : mProducts) {
                if (product != null &&
                        product.name.toLowerCase().contains(lookupProduct.toLowerCase())) {
                    mSortedProducts.add(product);
                }
            }
        }

    }
}
