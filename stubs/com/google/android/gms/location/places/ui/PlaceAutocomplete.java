/*
 * Stand-in for Google Play services' PlaceAutocomplete (play-services-places). Play services is a
 * program installed on a device that Robolectric does not have, and so is its place picker
 * activity. IntentBuilder.build() gives an intent naming ACTION_PICK_PLACE, which the app starts
 * for a result; nothing here answers it, so whoever drives the app (a test, through Robolectric's
 * shadow activity) answers with newResultIntent(place) and RESULT_OK, or newErrorIntent(status)
 * and RESULT_ERROR. getPlace / getStatus read those extras back.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;

public final class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;
    public static final int MODE_OVERLAY = 2;

    /** Result code of a picker that failed; the result intent then carries a Status. */
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    /** Action of the picker intent. */
    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    /** Extras of the picker intent: the mode, and the filter's type and country when a filter is set. */
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_TYPE_FILTER = "type_filter";
    public static final String EXTRA_COUNTRY = "country";

    private static final String EXTRA_PLACE = "place";
    private static final String EXTRA_STATUS_CODE = "status_code";
    private static final String EXTRA_STATUS_MESSAGE = "status_message";

    private PlaceAutocomplete() {
    }

    public static final class IntentBuilder {
        private final int mode;
        private AutocompleteFilter filter;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            this.filter = filter;
            return this;
        }

        /** Services count as present here (see GooglePlayServicesUtil), so neither exception is thrown. */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent(ACTION_PICK_PLACE).putExtra(EXTRA_MODE, mode);
            if (filter != null) {
                intent.putExtra(EXTRA_TYPE_FILTER, filter.getTypeFilter());
                intent.putExtra(EXTRA_COUNTRY, filter.getCountry());
            }
            return intent;
        }
    }

    /** The place picked, from a RESULT_OK result intent; null if it carries none. */
    public static Place getPlace(Context context, Intent intent) {
        return intent == null ? null : intent.getParcelableExtra(EXTRA_PLACE);
    }

    /** The failure, from a RESULT_ERROR result intent. */
    public static Status getStatus(Context context, Intent intent) {
        return new Status(intent.getIntExtra(EXTRA_STATUS_CODE, 0), intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }

    /** A picker result holding place, to be returned with Activity.RESULT_OK. */
    public static Intent newResultIntent(Place place) {
        return new Intent().putExtra(EXTRA_PLACE, place);
    }

    /** A picker result holding status, to be returned with RESULT_ERROR. */
    public static Intent newErrorIntent(Status status) {
        return new Intent()
                .putExtra(EXTRA_STATUS_CODE, status.getStatusCode())
                .putExtra(EXTRA_STATUS_MESSAGE, status.getStatusMessage());
    }
}
