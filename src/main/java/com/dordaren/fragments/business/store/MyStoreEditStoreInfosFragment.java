/*
 * Edits the session's store. onCreate takes the store from the fragment arguments and fills in
 * empty contact and address objects, and onCreateView copies the store into the form. Tapping the
 * street opens an address picker; the result fills the address fields and records a new location.
 * On save, onValidate checks every field and copies the values into mStore. If a new location was
 * picked, getTimeZone runs first and then chains into updateStore; otherwise updateStore runs
 * directly. One progress dialog covers this whole chain, and each end of it dismisses the dialog.
 */
package com.dordaren.fragments.business.store;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.dordaren.Application;
import com.dordaren.consumer.R;
import com.dordaren.model.Session;
import com.dordaren.rest.models.AddressModel;
import com.dordaren.rest.models.ContactModel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.rest.models.LocationModel;
import com.dordaren.rest.models.StoreModel;
import com.dordaren.rest.models.TimeZoneModel;
import com.dordaren.util.WSResponseHelper;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Edits the store's name, type, contact (phone and mail) and address. A new address is picked with
 * the places picker; its time zone is then asked before the store is saved. On success it pops
 * itself off the back stack.
 */
public class MyStoreEditStoreInfosFragment extends Fragment
{
    /**
     * newInstance writes the store under this key, and onCreate reads it back.
     */
    private static final String STORE_ARG = "store_arg";

    /**
     * The fragment itself starts the picker, so the result comes back to this fragment's
     * onActivityResult with this code.
     */
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    /**
     * A French address from the picker: "street, zipcode city[, country]", e.g.
     * "12 Rue de Rivoli, 75001 Paris, France".
     */
    private static final Pattern FRENCH_ADDRESS = Pattern.compile("^(.+?),\\s*(\\d{5})\\s+([^,]+)");

    private TextInputLayout mName;
    private Spinner mType;
    private TextInputLayout mPhone;
    private TextInputLayout mEmail;
    private TextInputLayout mStreet;
    private TextInputLayout mZipcode;
    private TextInputLayout mCity;

    private StoreModel mStore;
    /**
     * These are the server keys, in the same positions as the spinner labels. onCreateView fills
     * them, and onValidate indexes them by the selected position.
     */
    private String[] mTypeKeys;
    private ProgressDialog mProgressDialog;

    /**
     * Location picked for the new address; null while the address is unchanged.
     */
    private LocationModel mNewLocation = null;

    /**
     * The store travels as a Parcelable argument, so it is restored along with the fragment.
     */
    public static MyStoreEditStoreInfosFragment newInstance(StoreModel pStoreModel)
    {
        MyStoreEditStoreInfosFragment fragment = new MyStoreEditStoreInfosFragment();
        Bundle args = new Bundle();
        args.putParcelable(STORE_ARG, pStoreModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The arguments are read without a null check. The fragment must therefore be created
        // through newInstance.
        mStore = getArguments().getParcelable(STORE_ARG);
        // The store screen passes its store before the first load has answered as null.
        if (mStore == null)
        {
            mStore = new StoreModel();
        }
        // Empty contact and address objects let both the form filling and onValidate write fields
        // without null checks.
        if (mStore.contact == null)
        {
            mStore.contact = new ContactModel();
        }
        if (mStore.address == null)
        {
            mStore.address = new AddressModel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_my_store_edit_store_infos, container, false);

        mName = (TextInputLayout) rootView.findViewById(R.id.edit_store_infos_name);
        mType = (Spinner) rootView.findViewById(R.id.edit_store_infos_type);
        mPhone = (TextInputLayout) rootView.findViewById(R.id.edit_store_infos_phone);
        mEmail = (TextInputLayout) rootView.findViewById(R.id.edit_store_infos_mail);
        mStreet = (TextInputLayout) rootView.findViewById(R.id.edit_store_infos_street);
        mZipcode = (TextInputLayout) rootView.findViewById(R.id.edit_store_infos_zipcode);
        mCity = (TextInputLayout) rootView.findViewById(R.id.edit_store_infos_city);
        rootView.findViewById(R.id.edit_store_infos_save).setOnClickListener(v -> onValidate());

        // Labels and server keys are parallel arrays, as StoreHelper reads them.
        mTypeKeys = getResources().getStringArray(R.array.store_type_keys);
        // The spinner shows the labels from R.array.store_type, while mTypeKeys holds the keys.
        // Both arrays must have the same length and order.
        ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(getContext(), R.array.store_type, android.R.layout.simple_spinner_item);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mType.setAdapter(typeAdapter);
        // The current type is preselected with a case-insensitive match. If nothing matches,
        // including when the type is null, the spinner stays on its first entry, and saving then
        // writes that entry's key.
        for (int i = 0; i < mTypeKeys.length; i++)
        {
            if (mTypeKeys[i].equalsIgnoreCase(mStore.type))
            {
                mType.setSelection(i);
                break;
            }
        }

        mName.getEditText().setText(mStore.name);
        mPhone.getEditText().setText(mStore.contact.phone);
        mEmail.getEditText().setText(mStore.contact.email);
        mStreet.getEditText().setText(mStore.address.street);
        mZipcode.getEditText().setText(mStore.address.zipcode);
        mCity.getEditText().setText(mStore.address.city);

        // The street is never typed: tapping it opens the places picker, whose result fills the
        // address and gives its location.
        mStreet.getEditText().setFocusable(false);
        // With focus disabled, a tap runs the click listener instead of opening the keyboard.
        mStreet.getEditText().setOnClickListener(v -> openPlacePicker());

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }
    }

    private void openPlacePicker()
    {
        try
        {
            // Suggestions are limited to French addresses. This fits FRENCH_ADDRESS and the "FR"
            // default used on save.
            AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                    .setTypeFilter(AutocompleteFilter.TYPE_FILTER_ADDRESS)
                    .setCountry("FR")
                    .build();
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                    .setFilter(typeFilter)
                    .build(getActivity());
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        }
        catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e)
        {
            // If the picker cannot be opened, the trader only sees a generic toast, and the
            // address stays as it was.
            e.printStackTrace();
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves both the fields and mNewLocation untouched.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE && resultCode == Activity.RESULT_OK)
        {
            Place place = PlaceAutocomplete.getPlace(getActivity(), data);
            // Both parts are needed: the address fills the fields, and the coordinates become the
            // new location.
            if (place != null && place.getLatLng() != null && place.getAddress() != null)
            {
                onPlacePicked(place);
            }
        }
    }

    /**
     * A French address is split into street, zipcode and city; any other form goes whole into the
     * street and leaves the other two fields for the trader.
     */
    private void onPlacePicked(Place place)
    {
        String address = place.getAddress().toString();
        Matcher matcher = FRENCH_ADDRESS.matcher(address);
        if (matcher.find())
        {
            mStreet.getEditText().setText(matcher.group(1).trim());
            mZipcode.getEditText().setText(matcher.group(2));
            mCity.getEditText().setText(matcher.group(3).trim());
        }
        else
        {
            // If the pattern does not match, only the street is replaced. Zipcode and city keep
            // their earlier values.
            mStreet.getEditText().setText(address);
        }

        // A location is recorded even when the address did not split, so saving will still look up
        // a time zone.
        mNewLocation = new LocationModel();
        mNewLocation.lat = place.getLatLng().latitude;
        mNewLocation.lng = place.getLatLng().longitude;
    }

    /**
     * Every field is checked before deciding, so all errors show at once.
     */
    private void onValidate()
    {
        // &= runs every check, unlike &&, so each empty field shows its own error in one pass.
        boolean isForm = true;
        isForm &= checkNotEmpty(mName);
        isForm &= checkNotEmpty(mPhone);
        isForm &= checkNotEmpty(mStreet);
        isForm &= checkNotEmpty(mZipcode);
        isForm &= checkNotEmpty(mCity);

        // The email is mandatory. An empty value fails through checkNotEmpty, and a non-empty
        // value must also match the email pattern.
        if (checkNotEmpty(mEmail))
        {
            if (!Patterns.EMAIL_ADDRESS.matcher(mEmail.getEditText().getText().toString().trim()).matches())
            {
                isForm = false;
                mEmail.setError(getString(R.string.error_lostpassword_invalid_email));
            }
        }
        else
        {
            isForm = false;
        }

        if (!isForm)
        {
            return;
        }

        mStore.name = mName.getEditText().getText().toString().trim();
        // The selected position indexes the keys directly, with no range check. This relies on the
        // arrays having equal length.
        mStore.type = mTypeKeys[mType.getSelectedItemPosition()];
        mStore.contact.phone = mPhone.getEditText().getText().toString().trim();
        // The email is trimmed and lowercased before it is stored.
        mStore.contact.email = mEmail.getEditText().getText().toString().trim().toLowerCase();
        mStore.address.street = mStreet.getEditText().getText().toString().trim();
        mStore.address.zipcode = mZipcode.getEditText().getText().toString().trim();
        mStore.address.city = mCity.getEditText().getText().toString().trim();
        // An existing country code is kept; "FR" is filled in only when it is missing.
        if (TextUtils.isEmpty(mStore.address.countryCode))
        {
            mStore.address.countryCode = "FR";
        }

        // The dialog opens before either request, so every later end of the chain must dismiss it.
        mProgressDialog = ProgressDialog.show(getContext(), getString(R.string.my_store_edit_progress_title), getString(R.string.my_store_edit_progress_message), true);

        if (mNewLocation != null)
        {
            // The location goes into mStore before the lookup. mNewLocation stays set, so if the
            // lookup fails, the next save tries it again.
            mStore.location = mNewLocation;
            getTimeZone();
        }
        else
        {
            updateStore();
        }
    }

    /**
     * Input is trimmed, so a field holding only spaces counts as empty. A field that passes has
     * any earlier error cleared.
     */
    private boolean checkNotEmpty(TextInputLayout layout)
    {
        if (TextUtils.isEmpty(layout.getEditText().getText().toString().trim()))
        {
            layout.setError(getString(R.string.create_deal_mandatory_field));
            return false;
        }
        layout.setError(null);
        return true;
    }

    /**
     * The time zone of the new address, Google Time Zone API style: "lat,lng" and a timestamp in
     * seconds.
     */
    private void getTimeZone()
    {
        // For example, lat 48.8566 and lng 2.3522 give "48.8566,2.3522", using the default
        // double-to-text conversion.
        String location = mStore.location.lat + "," + mStore.location.lng;
        // Milliseconds divided by 1000 give whole seconds since the epoch.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

        Application.getRestClient().getTraderStoreService().getTimeZone(getString(R.string.time_zone_api_url),
                location, getString(R.string.time_zone_api_key), timestamp).enqueue(new Callback<TimeZoneModel>()
        {
            @Override
            public void onResponse(Call<TimeZoneModel> call, Response<TimeZoneModel> response)
            {
                // A missing or empty timeZoneId counts as a failure, and the store is not saved.
                if (response.isSuccessful() && response.body() != null && !TextUtils.isEmpty(response.body().timeZoneId))
                {
                    mStore.timeZone = response.body().timeZoneId;
                    // The dialog stays up while this second request runs, and updateStore's
                    // callbacks dismiss it.
                    updateStore();
                }
                else
                {
                    dismissProgressDialog();
                    Application.makeToast(R.string.edit_store_infos_time_zone_error);
                }
            }

            @Override
            public void onFailure(Call<TimeZoneModel> call, Throwable t)
            {
                dismissProgressDialog();
                if (t instanceof IOException)
                {
                    Application.makeToast(R.string.error_network_problem);
                }
                else
                {
                    Application.makeToast(R.string.edit_store_infos_time_zone_error);
                }
            }
        });
    }

    /**
     * Sends contact, address, location, time zone and type (the store's own body), plus the name.
     */
    private void updateStore()
    {
        // The body is built from mStore after onValidate has copied the form into it. The name is
        // added separately on the next line.
        JsonObject body = mStore.getContactAddressLocationJson();
        body.addProperty("name", mStore.name);

        // The store id comes from Session, not from mStore.id, so the store being edited must be
        // the session's store.
        Application.getRestClient().getTraderStoreService().updateStore(Session.getStoreId(), body).enqueue(new Callback<StoreModel>()
        {
            @Override
            public void onResponse(Call<StoreModel> call, Response<StoreModel> response)
            {
                dismissProgressDialog();

                if (response.isSuccessful())
                {
                    onUpdateStoreSuccess();
                }
                else if (response.code() == 401)
                {
                    Application.logOut(true);
                }
                else
                {
                    onUpdateStoreFailure(WSResponseHelper.getErrorModel(response));
                }
            }

            @Override
            public void onFailure(Call<StoreModel> call, Throwable t)
            {
                dismissProgressDialog();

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

    private void onUpdateStoreSuccess()
    {
        // The answer may come after the fragment has been removed.
        if (isAdded())
        {
            // Popping returns the trader to the previous entry on the back stack. Nothing in this
            // fragment passes the saved store back.
            getFragmentManager().popBackStack();
        }
    }

    private void onUpdateStoreFailure(ErrorModel errorModel)
    {
        if (null != errorModel && null != errorModel.getError() && !errorModel.getError().equals(""))
        {
            Application.makeToast(Application.getErrorHelper().getStringFromError(errorModel.getError()));
        }
        else
        {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }

    private void dismissProgressDialog()
    {
        // The isAdded check skips dismissal once the fragment is detached. In that case
        // onDestroyView has already dismissed the dialog.
        if (mProgressDialog != null && isAdded() && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }
    }
}
