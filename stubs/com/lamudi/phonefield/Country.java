// Stand-in for phone-field's country (com.lamudi.phonefield.Country): the library is not served on
// this registry. A country the phone field offers: ISO code, dial code, and the length range of
// its national significant number (the number without dial code and without trunk prefix 0).
package com.lamudi.phonefield;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Country {
    static final List<Country> COUNTRIES = Collections.unmodifiableList(Arrays.asList(
            new Country("FR", 33, 9, 9, true),
            new Country("BE", 32, 8, 9, true),
            new Country("CH", 41, 9, 9, true),
            new Country("LU", 352, 4, 11, false),
            new Country("MC", 377, 8, 9, false),
            new Country("DE", 49, 6, 11, true),
            new Country("ES", 34, 9, 9, false),
            new Country("IT", 39, 6, 11, false),
            new Country("GB", 44, 9, 10, true),
            new Country("NL", 31, 9, 9, true),
            new Country("PT", 351, 9, 9, false)));

    private final String code;
    private final int dialCode;
    private final int minLength;
    private final int maxLength;
    private final boolean trunkPrefixZero;

    Country(String code, int dialCode, int minLength, int maxLength, boolean trunkPrefixZero) {
        this.code = code;
        this.dialCode = dialCode;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.trunkPrefixZero = trunkPrefixZero;
    }

    public String getCode() {
        return code;
    }

    public int getDialCode() {
        return dialCode;
    }

    public String getName() {
        return new Locale("", code).getDisplayCountry();
    }

    static Country forCode(String code) {
        for (Country country : COUNTRIES) {
            if (country.code.equalsIgnoreCase(code)) {
                return country;
            }
        }
        return null;
    }

    /** The country whose dial code starts these international digits (without "+"), or null. */
    static Country forInternationalDigits(String digits) {
        for (Country country : COUNTRIES) {
            if (digits.startsWith(String.valueOf(country.dialCode))) {
                return country;
            }
        }
        return null;
    }

    /** National digits as dialled at home ("0612345678") to the national significant number. */
    String toSignificantNumber(String nationalDigits) {
        return trunkPrefixZero && nationalDigits.startsWith("0") ? nationalDigits.substring(1) : nationalDigits;
    }

    boolean isValidSignificantNumber(String significant) {
        return significant.length() >= minLength && significant.length() <= maxLength
                && !(trunkPrefixZero && significant.startsWith("0"))
                && String.valueOf(dialCode).length() + significant.length() <= 15;
    }

    @Override
    public String toString() {
        return getName() + " (+" + dialCode + ")";
    }
}
