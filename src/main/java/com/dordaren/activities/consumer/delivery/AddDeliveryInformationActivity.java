/*
 * Collects a customer's delivery details (names, email, phone, address and extra notes) and
 * returns them to the calling activity as a result. onCreate reads the user, store, cart id and
 * optional promo code from the start intent and pre-fills the form from the user's stored data. It
 * then wires text-change streams that enable the save button only while every required field is
 * valid. Focusing the address field opens a place autocomplete screen, and its result fills the
 * temporary address, location and place id fields. Saving first checks the distance to the store,
 * then validates any promo code on the server, and finally finishes with RESULT_OK and a
 * DeliveryInformationModel.
 */
package com.dordaren.activities.consumer.delivery;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.lamudi.phonefield.Country;
import com.lamudi.phonefield.PhoneInputLayout;
import com.dordaren.Application;
import com.dordaren.activities.consumer.others.DordarenActivity;
import com.dordaren.consumer.R;
import com.dordaren.network.Mixpanel;
import com.dordaren.rest.models.AddressModel;
import com.dordaren.rest.models.CheckPromoCodeModel;
import com.dordaren.rest.models.DeliveryInformationModel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.rest.models.LocationModel;
import com.dordaren.rest.models.PhoneModel;
import com.dordaren.rest.models.StoreIdModel;
import com.dordaren.rest.models.UserIdModel;
import com.dordaren.util.WSResponseHelper;

import java.io.IOException;
import java.util.Arrays;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AddDeliveryInformationActivity extends DordarenActivity {
    /**
     * Bound by ButterKnife.bind in onCreate and released in onDestroy; these views are only usable
     * between those calls.
     */
    @BindView(R.id.phone_pet) PhoneInputLayout mPhoneInputLayout;
    @BindView(R.id.first_name_et) EditText mFirstNameEditText;
    @BindView(R.id.last_name_et) EditText mLastNameEditText;
    @BindView(R.id.email_et) EditText mEmailEditText;
    @BindView(R.id.address_et) EditText mAddressEditText;
    @BindView(R.id.more_info_et) EditText mMoreInfoEditText;
    @BindView(R.id.save_btn) Button mSaveButton;

    private Unbinder mUnbinder;
    private ProgressDialog mProgressDialog;
    /**
     * Holds the form-validation subscription and any promo-check request. It is unsubscribed in
     * onDestroy so their callbacks stop once the activity is gone.
     */
    private CompositeSubscription mSubscriptions;

    private StoreIdModel mStoreId;
    private UserIdModel mUserId;
    private String mPromoCode;
    private String mCartId;

    private Observable<Boolean> mEmailObservable;
    private Observable<Boolean> mPhoneObservable;
    private Observable<Boolean> mAddressObservable;
    private Observable<Boolean> mFirstNameObservable;
    private Observable<Boolean> mLastNameObservable;

    /**
     * Working copies of the chosen address. They are created empty in setFormWithPreviousData,
     * filled from stored delivery data or from the autocomplete result, and put into the result by
     * reference in saveDeliveryInfo.
     */
    private LocationModel mLocationTmp;
    private String mPlaceIdTmp;
    private AddressModel mAddressTmp;

    private static final String USER_ID_EXTRA = "user_id";
    private static final String STORE_ID_EXTRA = "store_id";
    private static final String CART_ID_EXTRA = "cart_id";
    private static final String PROMO_CODE_EXTRA = "promo_code";

    /**
     * Event names sent to Mixpanel when the form opens, when it is closed, when the distance error
     * appears and when that error popup is dismissed.
     */
    private static final String DELIVERY_FORM_MIXPANEL = "D - Delivery form";
    private static final String CLOSE_DELIVERY_FORM_MIXPANEL = "A - Close delivery form";
    private static final String DELIVERY_ERROR_MIXPANEL = "D - Delivery error";
    private static final String CANCEL_ERROR_MIXPANEL = "A - Cancel error popup";

    /**
     * Lets onActivityResult tell the autocomplete result apart from other results.
     */
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    /**
     * The result carries delivery_information and, when a promo code was checked,
     * check_promo_code, so start this activity for a result. A null promoCode skips the server
     * check, and cartId is only used by that check.
     */
    public static Intent newStartIntent(Context packageContext, UserIdModel user, StoreIdModel store, String cartId, String promoCode) {
        Intent startIntent = new Intent(packageContext, AddDeliveryInformationActivity.class);
        startIntent.putExtra(USER_ID_EXTRA, user);
        startIntent.putExtra(STORE_ID_EXTRA, store);
        startIntent.putExtra(CART_ID_EXTRA, cartId);
        startIntent.putExtra(PROMO_CODE_EXTRA, promoCode);
        return startIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_delivery_information);
        Mixpanel.sendTracking(DELIVERY_FORM_MIXPANEL, null);
        // Binding must follow setContentView so the annotated views exist, and must come before
        // any of the code below touches them.
        mUnbinder = ButterKnife.bind(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mPhoneInputLayout.setDefaultCountry("FR");
        mPhoneInputLayout.setHint(R.string.add_delivery_information_phone_tint);
        // The user and store extras must be present: setFormWithPreviousData dereferences mUserId,
        // and checkLocation dereferences mStoreId.location.
        mUserId = getIntent().getParcelableExtra(USER_ID_EXTRA);
        mStoreId = getIntent().getParcelableExtra(STORE_ID_EXTRA);
        mCartId = getIntent().getStringExtra(CART_ID_EXTRA);
        mPromoCode = getIntent().getStringExtra(PROMO_CODE_EXTRA);
        // Pre-filling runs first because it creates mAddressTmp and mLocationTmp. The observers
        // still see the pre-filled text because RxTextView.textChanges emits the current text on
        // subscription.
        setFormWithPreviousData();
        setEditTextObservers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUnbinder.unbind();
        // mSubscriptions is created in onCreate through setEditTextObservers, so it exists here.
        mSubscriptions.unsubscribe();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed autocomplete leaves the previous address untouched.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE
                && resultCode == RESULT_OK) {
            Place place = PlaceAutocomplete.getPlace(this, data);
            handleGeocode(place);
        }
        // Focus is cleared in every case. The autocomplete launch is tied to gaining focus, so a
        // field that kept its focus would not reopen autocomplete on the next tap.
        mAddressEditText.clearFocus();
    }

    @Override
    public void onBackPressed() {
        Mixpanel.sendTracking(CLOSE_DELIVERY_FORM_MIXPANEL, null);
        // A cancelled result carries no delivery information, so the caller keeps its previous
        // state.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @OnClick(R.id.save_btn)
    public void onClickSaveButton() {
        // The distance is checked before any network call, so an out-of-range address never
        // reaches promo validation or the result.
        boolean isLocationAcceptable = checkLocation();
        if (isLocationAcceptable) {
            checkPromoCode();
        } else {
            Mixpanel.sendTracking(DELIVERY_ERROR_MIXPANEL, null);
            new AlertDialog.Builder(this)
                    .setMessage(
                            getString(
                                    R.string.add_delivery_information_alert_dialog_message,
                                    (float) getResources().getInteger(R.integer.max_delivery_distance) / 1000
                            )
                    )
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                        Mixpanel.sendTracking(CANCEL_ERROR_MIXPANEL, null);
                    })
                    .show();
        }
    }

    private boolean checkLocation() {
        //store location
        Location storeLocation = new Location("");
        storeLocation.setLatitude(mStoreId.location.lat);
        storeLocation.setLongitude(mStoreId.location.lng);

        //customer location
        Location customerLocation = new Location("");
        customerLocation.setLatitude(mLocationTmp.lat);
        customerLocation.setLongitude(mLocationTmp.lng);

        // distanceTo returns the approximate distance in meters between the two coordinates.
        float distanceInMeters = customerLocation.distanceTo(storeLocation);

        // Written as not-greater, so a distance equal to the limit is accepted. For example, with
        // a limit of 5000, a distance of 5000.0 passes and 5000.1 fails.
        return !(distanceInMeters > getResources().getInteger(R.integer.max_delivery_distance));
    }

    private void saveDeliveryInfo(CheckPromoCodeModel checkPromoCode) {
        DeliveryInformationModel deliver = new DeliveryInformationModel();
        deliver.phone = new PhoneModel();

        // The country chosen in the phone spinner supplies the dial code used to split the number
        // below.
        Country country = (Country) mPhoneInputLayout.getSpinner().getSelectedItem();
        deliver.firstName = mFirstNameEditText.getText().toString();
        deliver.lastName = mLastNameEditText.getText().toString();
        // The email is trimmed and lowercased, while names are sent exactly as typed.
        deliver.email = mEmailEditText.getText().toString().trim().toLowerCase();
        deliver.address = mAddressTmp;
        deliver.location = mLocationTmp;
        deliver.placeId = mPlaceIdTmp;
        // An empty notes field leaves additionalInformation unset instead of sending an empty
        // string.
        if (!mMoreInfoEditText.getText().toString().equals("")) {
            deliver.additionalInformation = mMoreInfoEditText.getText().toString();
        }
        deliver.phone.internationalPrefix = "+" + country.getDialCode();
        // The number is stored without its prefix. For example, if the dial code is 33 and
        // getPhoneNumber returns +33600000000, the prefix becomes +33 and the number becomes
        // 600000000.
        deliver.phone.number = mPhoneInputLayout.getPhoneNumber().replace("+" + country.getDialCode(), "");

        Intent intent = new Intent();
        intent.putExtra("delivery_information", deliver);

        // check_promo_code is added only when a promo code was validated; with no code the result
        // has just the delivery information.
        if (checkPromoCode != null) {
            intent.putExtra("check_promo_code", checkPromoCode);
        }

        setResult(RESULT_OK, intent);
        finish();
    }

/*
|--------------------------------------------------------------------------
| EDITTEXT AND OBSERVABLE
|--------------------------------------------------------------------------
|
*/

    private void setEditTextObservers() {
        // Order matters here. createEditTextObservers creates mSubscriptions and the five
        // observables that addEditTextSubscriber combines.
        createEditTextObservers();
        setAddressFocusListener();
        addEditTextSubscriber();
    }

    private void createEditTextObservers() {
        mSubscriptions = new CompositeSubscription();
        // Each field maps to a stream of validity flags. The names and the address only need to be
        // non-empty.
        mLastNameObservable = RxTextView.textChanges(mLastNameEditText).map(charSequence -> !charSequence.toString().equals(""));
        mFirstNameObservable = RxTextView.textChanges(mFirstNameEditText).map(charSequence -> !charSequence.toString().equals(""));
        mEmailObservable = RxTextView.textChanges(mEmailEditText).map(charSequence -> !charSequence.toString().equals("") &&
                Patterns.EMAIL_ADDRESS.matcher(charSequence.toString()).matches());
        // The phone flag asks the layout's own isValid on every text change, in addition to
        // requiring non-empty text.
        mPhoneObservable = RxTextView.textChanges(mPhoneInputLayout.getEditText()).map(charSequence -> !charSequence.toString().equals("") &&
                mPhoneInputLayout.isValid());
        mAddressObservable = RxTextView.textChanges(mAddressEditText).map(charSequence -> !charSequence.toString().equals(""));
    }

    private void setAddressFocusListener() {
        // Autocomplete is launched when the field gains focus, not on click. onActivityResult
        // clears focus afterwards so that the next focus fires this again.
        mAddressEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                try {
                    // Restricts autocomplete predictions to addresses in France.
                    AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                            .setTypeFilter(AutocompleteFilter.TYPE_FILTER_ADDRESS)
                            .setCountry("FR")
                            .build();

                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                            .setFilter(typeFilter)
                            .build(AddDeliveryInformationActivity.this);
                            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                    Application.makeToast(R.string.error_unexpected_behavior);
                }
            }
        });
    }

    private void addEditTextSubscriber() {
        // combineLatest waits until all five streams have emitted once, then recomputes on every
        // change. The button is enabled only when every flag is true; for example, a valid email
        // with an empty last name gives false.
        Subscription subscription = Observable.combineLatest(Arrays.asList(mLastNameObservable,
                mFirstNameObservable,
                mEmailObservable,
                mPhoneObservable,
                mAddressObservable), args -> {
            for (Object arg : args) {
                if (arg instanceof Boolean && !((Boolean) arg)) {
                    return false;
                }
            }
            return true;
        })
        .distinctUntilChanged()
        .subscribe(areFieldsValid -> mSaveButton.setEnabled(areFieldsValid), throwable -> {}, () -> {});
        mSubscriptions.add(subscription);
    }

    private void handleGeocode(Place place) {
        // Writes into the existing temporary objects. Only the formatted address string is taken
        // from the place, and zipcode and city are set to the literal N/A.
        mAddressTmp.street = place.getAddress().toString();
        mAddressTmp.zipcode = "N/A";
        mAddressTmp.city = "N/A";
        mLocationTmp.lat = place.getLatLng().latitude;
        mLocationTmp.lng = place.getLatLng().longitude;
        mPlaceIdTmp = place.getId();
        // Setting the text fires textChanges, so the address flag and the save button update.
        mAddressEditText.setText(mAddressTmp.street);
    }

    private void showProgressDialog() {
        // The dialog is created once and reused. It is not cancelable, so it stays up until the
        // promo request answers.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setTitle(R.string.add_delivery_information_dialog_title);
            mProgressDialog.setMessage(getString(R.string.add_delivery_information_dialog_message));
        }
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

/*
|--------------------------------------------------------------------------
| PREVIOUS DATA
|--------------------------------------------------------------------------
|
 */

    private void setFormWithPreviousData() {
        // Fresh temporary objects are made here, so this must run before handleGeocode or
        // checkLocation use them. Without stored delivery data, they stay as constructed.
        mAddressTmp = new AddressModel();
        mLocationTmp = new LocationModel();
        // Profile values are applied first and stored delivery values afterwards, so for each
        // field the delivery information wins when both are set.
        if (mUserId.lastName != null) {
            mLastNameEditText.setText(mUserId.lastName);
        }
        if (mUserId.firstName != null) {
            mFirstNameEditText.setText(mUserId.firstName);
        }
        if (mUserId.email != null) {
            mEmailEditText.setText(mUserId.email);
        }
        if (mUserId.phone != null
                && mUserId.phone.internationalPrefix != null && mUserId.phone.number != null) {
            // Joins prefix and number into one string, for example +33 and 600000000 become
            // +33600000000, so the layout can parse it. The phone is set only when both parts
            // exist.
            String globalNumber = mUserId.phone.internationalPrefix + mUserId.phone.number;
            mPhoneInputLayout.setPhoneNumber(globalNumber);
        }
        if (mUserId.deliveryInformation != null) {
            if (mUserId.deliveryInformation.lastName != null) {
                mLastNameEditText.setText(mUserId.deliveryInformation.lastName);
            }
            if (mUserId.deliveryInformation.firstName != null) {
                mFirstNameEditText.setText(mUserId.deliveryInformation.firstName);
            }
            if (mUserId.deliveryInformation.email != null) {
                mEmailEditText.setText(mUserId.deliveryInformation.email);
            }
            if (mUserId.deliveryInformation.phone != null
                    && mUserId.deliveryInformation.phone.internationalPrefix != null && mUserId.deliveryInformation.phone.number != null) {
                String globalNumber = mUserId.deliveryInformation.phone.internationalPrefix + mUserId.deliveryInformation.phone.number;
                mPhoneInputLayout.setPhoneNumber(globalNumber);
            }
            // The address is copied only when both the address and its location exist, so a stored
            // address is never shown without coordinates for the distance check.
            if (mUserId.deliveryInformation.address != null && mUserId.deliveryInformation.location != null) {
                mAddressTmp.street = mUserId.deliveryInformation.address.street;
                mAddressTmp.zipcode = mUserId.deliveryInformation.address.zipcode;
                mAddressTmp.city = mUserId.deliveryInformation.address.city;
                mLocationTmp.lat = mUserId.deliveryInformation.location.lat;
                mLocationTmp.lng = mUserId.deliveryInformation.location.lng;
                mPlaceIdTmp = mUserId.deliveryInformation.placeId;
                mAddressEditText.setText(mAddressTmp.street);
            }
            if (mUserId.deliveryInformation.additionalInformation != null) {
                mMoreInfoEditText.setText(mUserId.deliveryInformation.additionalInformation);
            }
        }
    }

/*
|--------------------------------------------------------------------------
| CHECK PROMO CODE
|--------------------------------------------------------------------------
|
*/
    private void checkPromoCode() {
        // A null promo code skips the server call and saves at once with no check result.
        if (mPromoCode != null) {
            showProgressDialog();
            Subscription subscription = Application.getRestClient().getCartService().checkPromoCode(mCartId, mPromoCode, true)
                    .map(checkPromoCodeWrapperModel -> checkPromoCodeWrapperModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<CheckPromoCodeModel>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissProgressDialog();
                            // Errors are sorted into four cases. IOException gives a network
                            // toast, HTTP 401 logs the user out, other HTTP codes are parsed into
                            // an ErrorModel, and anything else gets the generic message.
                            if (e instanceof IOException) {
                                Application.makeToast(Integer.valueOf(R.string.error_network_problem));
                            } else if (e instanceof HttpException) {
                                HttpException exception = (HttpException) e;
                                if (exception.code() == 401) {
                                    Application.logOut(true);
                                } else {
                                    onCheckPromoCodeFailure(WSResponseHelper.getErrorModel(exception.response()));
                                }
                            } else {
                                Application.makeToast(R.string.error_unexpected_behavior);
                            }
                        }

                        @Override
                        public void onNext(CheckPromoCodeModel checkPromoCodeWrapperModel) {
                            dismissProgressDialog();
                            // A successful check returns the server's result to the caller
                            // together with the delivery information and finishes this activity.
                            saveDeliveryInfo(checkPromoCodeWrapperModel);
                            onCompleted();
                        }
                    });
            mSubscriptions.add(subscription);
        } else {
            saveDeliveryInfo(null);
        }
    }

    private void onCheckPromoCodeFailure(ErrorModel errorModel) {
        // Shows the server's error, translated by the error helper, when one is present. A null
        // model or an empty error falls back to the generic message.
        if (errorModel != null && errorModel.getError() != null && !errorModel.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(errorModel.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }
}
