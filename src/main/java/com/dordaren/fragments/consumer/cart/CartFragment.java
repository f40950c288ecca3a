/*
 * Shows the user's cart as a list of per-store sections loaded from the cart service, and carries
 * out the actions the list adapter calls back for: editing orders, confirming, cancelling, viewing
 * and paying a section. Actions receive a section index and look it up in sectionList, which
 * onRefresh rebuilds from the server and over which the adapter is built. Each network call
 * follows one pattern: a modal progress dialog, then a 401 logs the user out, other failures
 * become toasts, and success updates the adapter, the shared cart count and the host activity's
 * badge. Payment runs in CartPaymentActivity for a result; a cancelled result can send the user to
 * payment-method setup or count a purchase toward an occasional review prompt kept in user
 * preferences.
 */
package com.dordaren.fragments.consumer.cart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dordaren.Application;
import com.dordaren.activities.consumer.bill.BillActivity;
import com.dordaren.activities.consumer.cart.CartPaymentActivity;
import com.dordaren.activities.consumer.cart.CartValidationActivity;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.adapter.CartSectionAdapter;
import com.dordaren.consumer.R;
import com.dordaren.dialogs.ConfirmationCheckboxDialogFragment;
import com.dordaren.dialogs.ReviewDialogFragment;
import com.dordaren.network.Mixpanel;
import com.dordaren.rest.envelops.UpdateOrdersRequestEnvelop;
import com.dordaren.rest.envelops.UpdateOrdersResponseEnvelop;
import com.dordaren.rest.models.AddressModel;
import com.dordaren.rest.models.CartGroupModel;
import com.dordaren.rest.models.CodePromoModel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.rest.models.OrderModel;
import com.dordaren.rest.models.ReservationStatusHistoryModel;
import com.dordaren.rest.models.SectionModel;
import com.dordaren.util.CartManager;
import com.dordaren.util.DateHelper;
import com.dordaren.util.PreferencesUser;
import com.dordaren.util.WSResponseHelper;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.joda.time.Days;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment shown inside MainActivity; it serves as both the adapter's action listener and the
 * pull-to-refresh listener, so every section button and every swipe ends up in the methods below.
 */
public class CartFragment extends Fragment
        implements CartSectionAdapter.CartApiCallListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Event names sent to the tracking service; the display event goes out on every resume, not
     * only on first creation.
     */
    private static final String TRACK_ACTION_VALIDATE_CART = "A - Validate";
    private static final String TRACK_DISPLAY_CART = "D - Cart";

    /**
     * The three views are bound by ButterKnife in onCreateView and released in onDestroyView, so
     * they only exist while the fragment has a view; async callbacks must check isAdded or null
     * before touching them.
     */
    @BindView(R.id.recycler)
    RecyclerView mRecycleView;

    @BindView(R.id.cart_srl)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.empty_cart_view)
    TextView emptyView;

    private View rootView;

    /**
     * The sections currently displayed, in server order with null entries dropped; final so the
     * adapter built over it in onCreate keeps seeing the same list object across refreshes.
     */
    private final ArrayList<SectionModel> sectionList = new ArrayList<>();
    private Unbinder mUnbinder;

    /**
     * Created once in onCreate, so it outlives view recreation and is simply reattached to the new
     * RecyclerView in onCreateView.
     */
    CartSectionAdapter cartAdapter;

    /**
     * Set only when the host is a MainActivity and cleared in onDetach, so most uses check for
     * null first.
     */
    private MainActivity mMainActivity;

    /**
     * Shared by the confirm and cancel flows; each flow replaces it with a new dialog and
     * dismisses it from the callback only while the fragment is still added.
     */
    private ProgressDialog mProgressDialog;

    public CartFragment() {

    }

    /**
     * Arguments bundle is empty; the fragment takes no parameters and reads everything from the
     * cart service.
     */
    public static CartFragment newInstance() {
        CartFragment fragment = new CartFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            mMainActivity = (MainActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, before any view exists, so onCreateView can attach it straight away;
        // the title is blanked because the cart screen shows none.
        cartAdapter = new CartSectionAdapter(getContext(), sectionList, this);
        getActivity().setTitle("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cart, container, false);
        // Binding must happen before the RecyclerView is configured below, since mRecycleView is
        // null until bind fills it.
        mUnbinder = ButterKnife.bind(this, rootView);

        mRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecycleView.setAdapter(cartAdapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The layout is measured before setRefreshing(true) so the refresh indicator can appear
        // even though no layout pass has run yet.
        mSwipeRefreshLayout.measure(0, 0);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setRefreshing(true);
        onRefresh();
        Mixpanel.sendTracking(TRACK_DISPLAY_CART, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mMainActivity.getShouldRedirectToCart() &&
                mMainActivity.getShouldRedirectToPayment()) {
            mMainActivity.setShouldRedirectToCart(false);
            mMainActivity.setShouldRedirectToPayment(false);

            SectionModel sectionModel = mMainActivity.getSectionModel();
            if (sectionModel != null) {
                startActivityForResult(
                        CartPaymentActivity.newStartIntent(
                                getActivity(),
                                sectionModel.cart.id,
                                sectionModel.storeName,
                                hasOptiBox(sectionModel.orders)),
                        CartPaymentActivity.CART_PAYMENT_CODE);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Cleared before the request so stale sections are not shown while the cart reloads.
        sectionList.clear();
        cartAdapter.notifyDataSetChanged();

        Application.getRestClient().getCartService().getMyCart().enqueue(new Callback<CartGroupModel>() {
            @Override
            public void onResponse(Call<CartGroupModel> call, Response<CartGroupModel> response) {
                // The response can arrive after the view is unbound, so the indicator is only
                // touched while the fragment is added and the view field is still set.
                if (isAdded() && mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(false);
                if (response.isSuccessful()) {
                    onGetMyCartSuccess(response.body());
                } else if (response.code() == 401) {
                    Application.logOut(true);
                } else {
                    ErrorModel err = WSResponseHelper.getErrorModel(response);
                    onGetMyCartFailure(err);
                }
            }

            @Override
            public void onFailure(Call<CartGroupModel> call, Throwable t) {
                if (isAdded() && mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(false);
                // IOException means the request never got a usable answer (no connection,
                // timeout); anything else is treated as an unexpected client-side failure.
                if (t instanceof IOException) {
                    Application.makeToast(R.string.error_network_problem);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);
                }
            }
        });
    }

    /**
     * Rebuilds sectionList from the server reply and pushes the new cart count to the shared
     * CartManager and the host badge.
     */
    private void onGetMyCartSuccess(CartGroupModel myCart) {
        if (isAdded()) {
            // Cleared again because two refreshes can overlap (resume plus swipe); each clears
            // before its request, so without this both replies would append and sections would
            // show twice.
            sectionList.clear();
            cartAdapter.notifyDataSetChanged();
            if (myCart != null) {
                if(myCart.sections != null) {
                    // Null entries are skipped, so for sections [A, null, B] the list becomes [A,
                    // B] and adapter indices stay contiguous.
                    for(int j = 0; j < myCart.sections.size(); j++) {
                        if(myCart.sections.get(j) != null)
                            sectionList.add(myCart.sections.get(j));
                    }
                    cartAdapter.notifyDataSetChanged();
                }
                CartManager.getInstance().setCartCount(myCart.cartCount);
            }

            // An empty result hides the list and shows the empty view; switching back to the list
            // is left to updateVisibility, called by the adapter.
            if (sectionList.size() == 0) {
                mRecycleView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        // Runs even when the fragment is no longer added, as long as it is still attached, so the
        // badge count stays in step with CartManager.
        if (mMainActivity != null) {
            // Refresh cart count from main activity.
            mMainActivity.refreshCartCount();
        }
    }

    /**
     * A non-blank server error code is turned into a message by the application's error helper; a
     * missing or blank code falls back to the generic message.
     */
    private void onGetMyCartFailure(ErrorModel err) {
        if (err != null && err.getError() != null && !err.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(err.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mMainActivity = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CartPaymentActivity.CART_PAYMENT_CODE && resultCode == Activity.RESULT_CANCELED && data != null) {
            boolean isCbMissing = data.getBooleanExtra("is_cb_missing", false);
            boolean shouldDisplayReviewPopup = data.getBooleanExtra("should_display_review_popup", false);
            if (isCbMissing) {
                // The redirect flag is set before switching screens so that, once the payment
                // method has been added and the cart is shown again, onViewCreated can reopen
                // payment.
                mMainActivity.setShouldRedirectToCart(true);
                mMainActivity.showFragmentById(R.id.navigation_payment_method, false);
            } else if (shouldDisplayReviewPopup) {
                // The count is raised before displayReviewPopup reads it, so this purchase already
                // counts toward the threshold of more than two.
                updatePurchaseCount();
                displayReviewPopup();
            }
        }
    }

    @Override
    public void validateSection(int sectionModelIndex) {
        Mixpanel.sendTracking("A - Finalize cart", null);
        if (sectionList.size() > sectionModelIndex) {

            String paidAt = null;

            final SectionModel sectionModel = sectionList.get(sectionModelIndex);
            ArrayList<OrderModel> orderModels = sectionList.get(sectionModelIndex).orders;

            String deliveryStatus = null;
            if (sectionModel.cart.deliveryStatus != null) {
                deliveryStatus = sectionModel.cart.deliveryStatus.current;
            }

            // Every history entry is scanned and later PAID entries overwrite earlier ones, so
            // paidAt ends as the change time of the last PAID entry, or null if the cart was never
            // paid.
            for (ReservationStatusHistoryModel item : sectionModel.cart.status.history){
                if(item.status.equals("PAID"))
                    paidAt = item.changedAt;
            }

            // Only the first promo code is passed on; with no codes the amount is 0 and the code
            // is null.
            if(sectionModel.cart.codesPromo != null && sectionModel.cart.codesPromo.size() > 0) {
                CodePromoModel codePromoModel = sectionModel.cart.codesPromo.get(0).codePromo;
                double promoAmount = sectionModel.cart.codesPromo.get(0).amount;
                goToValidationScreen(orderModels, sectionModel.picture, sectionModel.storeName,
                        sectionModel.address, sectionModel.loc, sectionModel.cart.id,
                        sectionModel.cart.status.current, sectionModel.cart.cartKey,
                        codePromoModel, sectionModel.cart.subTotal, promoAmount,
                        deliveryStatus, getDeliveryTime(sectionModel), paidAt);
            } else {
                goToValidationScreen(orderModels, sectionModel.picture, sectionModel.storeName,
                        sectionModel.address, sectionModel.loc, sectionModel.cart.id,
                        sectionModel.cart.status.current, sectionModel.cart.cartKey,
                        null, sectionModel.cart.subTotal, 0,
                        deliveryStatus, getDeliveryTime(sectionModel), paidAt);
            }
        }
    }

    /**
     * A section that has a delivery status is past validation and opens the bill, stamped with the
     * current time; otherwise the validation screen opens with the store picture, address and
     * coordinates, which the bill does not take.
     */
    private void goToValidationScreen(ArrayList<OrderModel> orderModels, String storeImage, String storeName, AddressModel addressModel, float[] loc, String cartId, String currentStatus, String cartKey, CodePromoModel codePromoModel, double subTotal, double codePromoAmount, String deliveryStatus, String deliveryTime, String paidAt) {
        if (deliveryStatus != null) {
            startActivity(BillActivity.newStartIntent(getActivity(), orderModels, storeName, new DateTime(),
                    cartId, currentStatus, cartKey, codePromoModel, subTotal, codePromoAmount, deliveryStatus, deliveryTime, paidAt));
        } else {
            startActivity(CartValidationActivity.newStartIntent(getActivity(), storeName, orderModels, storeImage,
                    addressModel, loc, cartId, currentStatus, cartKey, codePromoModel, subTotal, codePromoAmount, deliveryStatus, deliveryTime, paidAt));
        }
    }

    @Override
    public void saveUpdate(final int sectionIndex, List<OrderModel> updatedOrders) {
        // This local dialog hides the shared field, so confirm or cancel flows cannot dismiss it;
        // if the index is out of range it is never shown.
        final ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.cart_loading_message));
        mProgressDialog.setCancelable(false);

        if(sectionList.size() > sectionIndex) {

            UpdateOrdersRequestEnvelop updateOrdersRequestEnvelop = new UpdateOrdersRequestEnvelop();
            for (OrderModel orderModel : sectionList.get(sectionIndex).orders) {
                updateOrdersRequestEnvelop.addOrder(orderModel);
            }

            // Orders are added in this order, existing first and edited second; duplicates are not
            // removed here.
            for (OrderModel orderModel : updatedOrders) {
                updateOrdersRequestEnvelop.addOrder(orderModel);
            }

            mProgressDialog.show();
            Application.getRestClient().getCartService().updateCart(updateOrdersRequestEnvelop).enqueue(new Callback<UpdateOrdersResponseEnvelop>() {
                @Override
                public void onResponse(Call<UpdateOrdersResponseEnvelop> call, Response<UpdateOrdersResponseEnvelop> response) {
                    if (mProgressDialog != null && isAdded()) mProgressDialog.dismiss();
                    if (response.isSuccessful()) {
                        onUpdateCartSuccess(response.body(), sectionIndex);
                    } else if (response.code() == 401) {
                        Application.logOut(true);
                    } else {
                        ErrorModel err = WSResponseHelper.getErrorModel(response);
                        onUpdateCartFailure(err, sectionIndex);
                    }
                }

                @Override
                public void onFailure(Call<UpdateOrdersResponseEnvelop> call, Throwable t) {
                    if (mProgressDialog != null && isAdded()) mProgressDialog.dismiss();
                    if (t instanceof IOException) {
                        Application.makeToast(R.string.error_network_problem);
                    } else {
                        Application.makeToast(R.string.error_unexpected_behavior);
                    }
                    // The adapter is told about the failure on transport errors too, so it can
                    // leave its editing state for that section.
                    cartAdapter.updateSectionFailed(sectionIndex);
                }
            });
        }
    }

    /**
     * The cart count comes from the update response rather than a full reload, so the list itself
     * is not refreshed here.
     */
    private void onUpdateCartSuccess(UpdateOrdersResponseEnvelop response, int sectionIndex) {
        Application.makeToast(R.string.cart_edition_success);
        cartAdapter.updateSectionSuccess(sectionIndex);
        CartManager.getInstance().setCartCount(response.count);
        if (mMainActivity != null) {
            // Refresh cart count from main activity.
            mMainActivity.refreshCartCount();
        }
    }

    private void onUpdateCartFailure(ErrorModel err, int sectionIndex) {
        if (err != null && err.getError() != null && !err.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(err.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
        cartAdapter.updateSectionFailed(sectionIndex);
    }

    @Override
    public void updateVisibility(boolean visible) {
        if (visible) {
            mRecycleView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            mRecycleView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void confirmSection(int sectionModelIndex) {
        Mixpanel.sendTracking("A - Confirme cart", null);
        if (sectionList.size() > sectionModelIndex) {
            SectionModel sectionModel = sectionList.get(sectionModelIndex);
            confirmSection(sectionModel, sectionModelIndex);
        }
    }

    private void confirmSection(SectionModel sectionModel, int sectionModelIndex) {
        // Sections that accept both payment methods first ask whether to pay online or on site;
        // every other value goes straight to the confirmation prompt. paymentMethod must not be
        // null here.
        if (sectionModel.paymentMethod.equals("BOTH")) {
            confirmPaidCart(sectionModel, sectionModelIndex);
        } else {
            askToConfirmCartIfNeeded(sectionModel, sectionModelIndex);
        }
    }

    private void askToConfirmCartIfNeeded(final SectionModel sectionModel, final int sectionModelIndex) {
        // Once the user ticks the checkbox and accepts, this preference is true and later
        // confirmations skip the dialog entirely.
        boolean stopAsking = PreferencesUser.GetBooleanFromSharedPreferences("stop_asking_cart_confirmation");
        if(!stopAsking) {
            Bundle bundle = new Bundle();
            bundle.putString("confirmation_checkbox_message", getString(R.string.confirmation_checkbox_confirmation_message));
            bundle.putBoolean("has_title", true);

            final ConfirmationCheckboxDialogFragment dialogFragment = new ConfirmationCheckboxDialogFragment();
            dialogFragment.setArguments(bundle);

            dialogFragment.setOnClickOkButtonListener(new ConfirmationCheckboxDialogFragment.OnClickOkButtonListener() {
                @Override
                public void onClick(View v) {
                    dialogFragment.dismiss();
                    // The checkbox state is read from the dialog at click time; only an accepted
                    // dialog can store the flag, so cancelling never turns off future prompts.
                    if(getShouldStopAsking())
                    {
                        PreferencesUser.SetBooleanFromSharedPreferences("stop_asking_cart_confirmation", true);
                    }

                    confirmConfirmedCart(sectionModel, sectionModelIndex);
                }
            });

            dialogFragment.setOnClickCancelButtonListener(new ConfirmationCheckboxDialogFragment.OnClickCancelButtonListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the dialog; no request is sent and the cart stays
                    // unconfirmed.
                    dialogFragment.dismiss();
                }
            });

            dialogFragment.show(getFragmentManager(), "dialog_fragment");
        } else {
            confirmConfirmedCart(sectionModel, sectionModelIndex);
        }
    }

    /**
     * Sends the confirm request for the section's cart id behind a non-cancellable progress
     * dialog.
     */
    private void confirmConfirmedCart(SectionModel sectionModel, final int sectionModelIndex) {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.cart_loading_message));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        // Captured before the request so the callback does not depend on the section object, which
        // a refresh may remove from sectionList meanwhile.
        final boolean subscriptionOptiBox = hasOptiBox(sectionModel.orders);
        Application.getRestClient().getCartService().confirmCart(sectionModel.cart.id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (mProgressDialog != null && isAdded()) mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    onConfirmCartSuccess(subscriptionOptiBox);
                } else if (response.code() == 401) {
                    Application.logOut(true);
                } else {
                    ErrorModel err = WSResponseHelper.getErrorModel(response);
                    onConfirmCartFailure(err);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (mProgressDialog != null && isAdded()) mProgressDialog.dismiss();
                if (t instanceof IOException) {
                    Application.makeToast(R.string.error_network_problem);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);
                }
            }
        });
    }

    /**
     * On a confirmed cart: starts the indicator (stopped by onRefresh's callback), shows an extra
     * notice for subscription deals, reloads the cart and counts the purchase toward the review
     * prompt.
     */
    private void onConfirmCartSuccess(boolean subscriptionOptiBox) {
        if (isAdded()) {
            mSwipeRefreshLayout.setRefreshing(true);
            if (subscriptionOptiBox) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.cart_optibox_confirmation_title)
                        .setMessage(
                                R.string.cart_optibox_confirmation_message)
                        .setPositiveButton(R.string.ok, null).show();
            }
            Application.makeToast(R.string.cart_confirmed_message);
            onRefresh();
            // Counting before displayReviewPopup means, for example, a stored count of 2 becomes 3
            // and can pass the more-than-two check on this same confirmation.
            updatePurchaseCount();
            displayReviewPopup();
        }
    }

    private void onConfirmCartFailure(ErrorModel err) {
        if (err != null && err.getError() != null && !err.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(err.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }

    /**
     * Online payment goes straight to the payment screen without a separate confirm call; on-site
     * payment goes through the normal confirmation prompt.
     */
    private void confirmPaidCart(final SectionModel sectionModel, final int sectionModelIndex) {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.cart_ask_payment_both)
                .setPositiveButton(R.string.cart_ask_payment_both_online,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                askToPayConfirmedCart(sectionModel, sectionModelIndex);
                            }
                        })
                .setNegativeButton(R.string.cart_ask_payment_both_onsite,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                askToConfirmCartIfNeeded(sectionModel, sectionModelIndex);
                            }
                        }).show();
    }

    @Override
    public void cancelSection(int sectionModelIndex) {
        Mixpanel.sendTracking("A - Cancel cart", null);

        if(sectionList.size() > sectionModelIndex) {
            final SectionModel sectionModel = sectionList.get(sectionModelIndex);

            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.confirmation_checkbox_cancellation_message)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    cancelSection(sectionModel, sectionModelIndex);
                                }
                            })
                    .setNegativeButton(R.string.cancel, null).show();
        }
    }

    /**
     * Sends the cancel request for the section's cart id, reusing the shared progress dialog
     * field.
     */
    private void cancelSection(SectionModel sectionModel, final int sectionModelIndex) {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.cart_loading_message));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        Application.getRestClient().getCartService().cancelCart(sectionModel.cart.id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (mProgressDialog != null && isAdded()) mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    onCancelCartSuccess(sectionModelIndex);
                } else if (response.code() == 401) {
                    Application.logOut(true);
                } else {
                    ErrorModel err = WSResponseHelper.getErrorModel(response);
                    onCancelCartFailure(err);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (mProgressDialog != null && isAdded()) mProgressDialog.dismiss();
                if (t instanceof IOException) {
                    Application.makeToast(R.string.error_network_problem);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);
                }
            }
        });
    }

    /**
     * The adapter updates its own view of the section; the toast is shown even when the fragment
     * is no longer added, since it does not need the view.
     */
    private void onCancelCartSuccess(int sectionModelIndex) {
        if (isAdded()) {
            cartAdapter.cancelSectionSuccess(sectionModelIndex);
        }
        Application.makeToast(R.string.cart_cancelled_message);
    }

    private void onCancelCartFailure(ErrorModel err) {
        if (err != null && err.getError() != null && !err.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(err.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }

    @Override
    public void viewSection(int sectionModelIndex) {
        Mixpanel.sendTracking("A - See cart", null);

        String paidAt = null;

        ArrayList<OrderModel> orderModels = sectionList.get(sectionModelIndex).orders;
        SectionModel sectionModel = sectionList.get(sectionModelIndex);

        String deliveryStatus = null;
        if (sectionModel.cart.deliveryStatus != null) {
            deliveryStatus = sectionModel.cart.deliveryStatus.current;
        }

        CodePromoModel codePromoModel = null;
        double codePromoAmount = 0;
        if(sectionModel.cart.codesPromo != null && sectionModel.cart.codesPromo.size() > 0) {
            codePromoModel = sectionModel.cart.codesPromo.get(0).codePromo;
            codePromoAmount = sectionModel.cart.codesPromo.get(0).amount;
        }

        for (ReservationStatusHistoryModel item : sectionModel.cart.status.history){
            if(item.status.equals("PAID"))
                paidAt = item.changedAt;
        }

        goToValidationScreen(orderModels, sectionList.get(sectionModelIndex).picture,
                sectionModel.storeName, sectionModel.address, sectionModel.loc,
                sectionModel.cart.id, sectionModel.cart.status.current, sectionModel.cart.cartKey,
                codePromoModel, sectionModel.cart.subTotal, codePromoAmount, deliveryStatus, getDeliveryTime(sectionModel), paidAt);
    }

    @Override
    public void paySection(int sectionModelIndex) {
        Mixpanel.sendTracking("A - Pay cart", null);
        if (sectionList.size() > sectionModelIndex) {
            SectionModel sectionModel = sectionList.get(sectionModelIndex);
            askToPayConfirmedCart(sectionModel, sectionModelIndex);
        }
    }

    /**
     * Pays without a further prompt; the index is passed along but payConfirmedCart does not use
     * it.
     */
    private void askToPayConfirmedCart(SectionModel sectionModel, int sectionModelIndex) {
        payConfirmedCart(sectionModel, sectionModelIndex);
    }

    private void payConfirmedCart(final SectionModel sectionModel, final int sectionModelIndex) {
        // Store section model in case we need to redirect to the payment screen.
        if (mMainActivity != null) {
            mMainActivity.setSectionModel(sectionModel);
        }
        // The result comes back to onActivityResult under CART_PAYMENT_CODE.
        startActivityForResult(
                CartPaymentActivity.newStartIntent(
                        getActivity(),
                        sectionModel.cart.id,
                        sectionModel.storeName,
                        hasOptiBox(sectionModel.orders)),
                CartPaymentActivity.CART_PAYMENT_CODE);
    }

    /**
     * True as soon as one order's deal type matches; null orders, deals or types are skipped, and
     * a null or empty list gives false.
     */
    private boolean hasOptiBox(List<OrderModel> orders) {
        if (orders == null) return false;
        for (OrderModel order : orders) {
            if (order != null &&
                    order.deal != null &&
                    order.deal.type != null &&
                    order.deal.type.equals("OPTIBOX")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the review dialog when more than 7 days have passed since the stored date, more than 2
     * purchases have been counted and the user has not cancelled before.
     */
    private void displayReviewPopup() {
        String lastTimeAskedString = PreferencesUser.getKeyFromSharedPreferences("review_last_time_asked");
        boolean cancelled = PreferencesUser.GetBooleanFromSharedPreferences("review_cancelled");
        float countPurchase = PreferencesUser.getFloatFromSharedPreferences("review_purchase_count");
        if (lastTimeAskedString.equals("")) {
            // First call: only store the current date
            String currentDateString = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
            PreferencesUser.setKeyToSharedPreferences("review_last_time_asked", currentDateString);
        } else {
            try {
                Date lastTimeAsked = new SimpleDateFormat("yyyy-MM-dd").parse(lastTimeAskedString);
                Date currentDate = new Date();
                DateTime currentTime = new DateTime(currentDate);
                DateTime lastTimeTime = new DateTime(lastTimeAsked);
                int daysBetween = Days.daysBetween(lastTimeTime, currentTime).getDays();
                if (daysBetween > 7
                        && countPurchase > 2
                        && !cancelled) {
                    PreferencesUser.setFloatToSharedPreferences("review_purchase_count", 0);
                    launchReviewPopup();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posting to a Handler defers the dialog until the current work on this thread is done, for
     * example after the subscription notice shown just before it; the dialog cannot be dismissed
     * by tapping outside or back.
     */
    private void launchReviewPopup() {
        Handler h = new Handler();
        h.post(() -> {
            ReviewDialogFragment reviewDialogFragment = new ReviewDialogFragment();
            reviewDialogFragment.setCancelable(false);
            reviewDialogFragment.show(getFragmentManager(), "review_dialog");
        });
    }

    private void updatePurchaseCount() {
        float countPurchase = PreferencesUser.getFloatFromSharedPreferences("review_purchase_count");
        // A negative stored count restarts at 1; otherwise it grows by one, so 2 becomes 3 and -1
        // becomes 1.
        countPurchase = !(countPurchase < 0) ? countPurchase + 1 : 1;
        PreferencesUser.setFloatToSharedPreferences("review_purchase_count", countPurchase);
    }

    /**
     * Builds the delivery text for a section from the pickup window of its order with the latest
     * pickup end and from the last PAID time.
     */
    private String getDeliveryTime(SectionModel section) {
        DateTime pickUpStart = null;
        DateTime pickUpEnd = null;
        DateTime paidAt = null;
        for (OrderModel order : section.orders) {
            if (order.deal.pickUpEnd != null) {
                DateTime pickUpStartTmp = DateHelper.getDateTime(order.deal.pickUpStart);
                DateTime pickUpEndTmp = DateHelper.getDateTime(order.deal.pickUpEnd);
                // Start and end are taken from the same order, the one whose end is latest; orders
                // without a pickup end are left out.
                if (pickUpEnd == null || pickUpEndTmp.isAfter(pickUpEnd)) {
                    pickUpEnd = pickUpEndTmp;
                    pickUpStart = pickUpStartTmp;
                }
            }
        }

        for (ReservationStatusHistoryModel item : section.cart.status.history) {
            if(item.status.equals("PAID"))
                paidAt = new DateTime(item.changedAt);
        }

        // If the chosen window has already started, or there is no window, the text gives one hour
        // after payment (or one hour from now when unpaid); a future window shows the hours of its
        // start and start plus one hour.
        if (pickUpEnd != null) {
            if(pickUpStart.isBeforeNow()) {
                if(paidAt != null)
                    return getActivity().getString(R.string.cart_delivery_no_pickup_text, DateHelper.getHour(paidAt.plusHours(1).toString()));
                else
                    return getActivity().getString(R.string.cart_delivery_no_pickup_text, DateHelper.getHour(DateTime.now().plusHours(1).toString()));
            } else {
                return getActivity().getString(R.string.cart_delivery_pickup_text, DateHelper.getHour(pickUpStart.toString()), DateHelper.getHour(pickUpStart.plusHours(1).toString()));
            }
        } else {
            if(paidAt != null)
                return getActivity().getString(R.string.cart_delivery_no_pickup_text, DateHelper.getHour(paidAt.plusHours(1).toString()));
            else
                return getActivity().getString(R.string.cart_delivery_no_pickup_text, DateHelper.getHour(DateTime.now().plusHours(1).toString()));
        }
    }
}
