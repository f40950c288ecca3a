/*
 * Opens a Places autocomplete overlay from a fragment and keeps the chosen search location in
 * PreferencesUser as longitude, latitude and address under three keys. Both save methods write all
 * three keys and then read them back through loadCoordinates, so callers get the stored values
 * after float rounding. resetCoordinates removes the keys, and setDefaultCoordinates writes a
 * fixed fallback. PreferencesUser.init must have run before any of these methods.
 */
package com.dordaren.util;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;

public class SearchDeals {
    /**
     * The fragment's onActivityResult should compare its request code against this value to
     * recognise the autocomplete result.
     */
    public static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    /**
     * Show a dialog that allows to search for deals. The result can be received with the method
     * onActivityResult
     * @param fragment android fragment that will call this method
     */
    public static void showSearchDealsBar(Fragment fragment) {
        // A fragment that is not added has no activity to build the intent from, so nothing is
        // shown.
        if (fragment == null || !fragment.isAdded())
            return;

        try {
            AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                    .setTypeFilter(1005)
                    .setCountry("FR")
                    .build();
            Intent intent =
                    new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                            .setFilter(typeFilter)
                            .build(fragment.getActivity());
            fragment.startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        }
        catch (GooglePlayServicesRepairableException e) {
            // Both Play services exceptions are only logged. The caller gets no overlay and no
            // error.
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the fixed coordinates together with the address "Paris, France", so a later
     * loadCoordinates returns a full model.
     */
    public static void setDefaultCoordinates() {
        PreferencesUser.setFloatToSharedPreferences("searchDealsLng", 2.352222f);
        PreferencesUser.setFloatToSharedPreferences("searchDealsLat", 48.856613f);
        PreferencesUser.setKeyToSharedPreferences("searchDealsAddress", "Paris, France");
    }

    /**
     * Takes the coordinates and address from the selected Place. Storage narrows the coordinates
     * to float, so the returned model can differ slightly from the Place values.
     */
    public static SearchDealsModel saveCoordinates(Place place) {
        final double lng =  place.getLatLng().longitude;
        final double lat = place.getLatLng().latitude;
        final String place_string = (String) place.getAddress();

        // At a latitude near 48, neighbouring float values are about 0.0000038 apart. This is the
        // precision the stored position keeps.
        PreferencesUser.setFloatToSharedPreferences("searchDealsLng", (float) lng);
        PreferencesUser.setFloatToSharedPreferences("searchDealsLat", (float) lat);
        PreferencesUser.setKeyToSharedPreferences("searchDealsAddress", place_string);

        return SearchDeals.loadCoordinates();
    }

    /**
     * Same as the Place overload, but with explicit values. A null or empty address makes the
     * following load return null.
     */
    public static SearchDealsModel saveCoordinates(double longitude, double latitude, String addres) {
        PreferencesUser.setFloatToSharedPreferences("searchDealsLng", (float) longitude);
        PreferencesUser.setFloatToSharedPreferences("searchDealsLat", (float) latitude);
        PreferencesUser.setKeyToSharedPreferences("searchDealsAddress", addres);

        return SearchDeals.loadCoordinates();
    }

    /**
     * Returns null unless both coordinates differ from the -42 missing marker and the address is
     * not empty. A stored coordinate of exactly -42 is treated as missing too.
     */
    public static SearchDealsModel loadCoordinates() {
        final double lng = PreferencesUser.getFloatFromSharedPreferences("searchDealsLng");
        final double lat = PreferencesUser.getFloatFromSharedPreferences("searchDealsLat");
        final String address = PreferencesUser.getKeyFromSharedPreferences("searchDealsAddress");

        if (lng != -42.0 && lat != -42.0 && !address.equals("")) {
            return new SearchDealsModel(lng, lat, address);
        }

        return null;
    }

    /**
     * After this call, loadCoordinates returns null until something is saved again.
     */
    public static void resetCoordinates() {
        PreferencesUser.removeKey("searchDealsLng");
        PreferencesUser.removeKey("searchDealsLat");
        PreferencesUser.removeKey("searchDealsAddress");
    }

    /**
     * An immutable holder. Its package-private constructor means it is built only inside this
     * package.
     */
    public static class SearchDealsModel {
        private double mLongitude;
        private double mLatitude;
        private String mAddress;

        SearchDealsModel(double longitude, double latitude, String address) {
            mLongitude = longitude;
            mLatitude = latitude;
            mAddress = address;
        }

        public double getLongitude() {
            return mLongitude;
        }

        public double getLatitude() {
            return mLatitude;
        }

        public String getAddress() {
            return mAddress;
        }
    }
}
