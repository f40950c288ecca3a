/*
 * Stand-in for Google Play services' places AutocompleteFilter (play-services-places). Play
 * services is a program installed on a device that Robolectric does not have; the filter only
 * travels in the picker intent (see PlaceAutocomplete.IntentBuilder) for whoever answers it.
 */
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    /** Limits the results to precise addresses. */
    public static final int TYPE_FILTER_ADDRESS = 2;

    private final int typeFilter;
    private final String country;

    private AutocompleteFilter(int typeFilter, String country) {
        this.typeFilter = typeFilter;
        this.country = country;
    }

    public int getTypeFilter() {
        return typeFilter;
    }

    public String getCountry() {
        return country;
    }

    public static final class Builder {
        private int typeFilter;
        private String country;

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        /** Two-letter ISO country code the results are limited to. */
        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter, country);
        }
    }
}
