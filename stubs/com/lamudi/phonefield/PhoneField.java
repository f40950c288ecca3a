// Stand-in for phone-field's common view (com.lamudi.phonefield.PhoneField): the library is not
// served on this registry. A country Spinner next to a number field. Numbers are read in the
// selected country unless typed with "+" or "00" and a dial code, which also selects that country;
// getPhoneNumber gives the E.164 form ("+33612345678"), isValid checks the length per country.
package com.lamudi.phonefield;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

public abstract class PhoneField extends LinearLayout {
    private Spinner spinner;
    private EditText editText;
    private Country defaultCountry = Country.forCode("FR");

    public PhoneField(Context context) {
        super(context);
        init(context);
    }

    public PhoneField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhoneField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        spinner = new Spinner(context);
        ArrayAdapter<Country> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, Country.COUNTRIES);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setSingleLine(true);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String international = internationalDigits(s.toString());
                Country country = international != null ? Country.forInternationalDigits(international) : null;
                if (country != null) {
                    selectCountry(country);
                }
            }
        });
        addInput(editText);
        selectCountry(defaultCountry);
    }

    /** Places the number field in this view. */
    protected abstract void addInput(EditText editText);

    public void setDefaultCountry(String countryCode) {
        Country country = Country.forCode(countryCode);
        if (country != null) {
            defaultCountry = country;
            selectCountry(country);
        }
    }

    public void setHint(int resId) {
        editText.setHint(resId);
    }

    public EditText getEditText() {
        return editText;
    }

    public Spinner getSpinner() {
        return spinner;
    }

    /**
     * Shows a stored number: an international one ("+33612345678") selects its country and shows
     * the rest; any other is shown as it is in the default country. Null clears the field.
     */
    public void setPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            editText.setText("");
            return;
        }
        String international = internationalDigits(phoneNumber);
        Country country = international != null ? Country.forInternationalDigits(international) : null;
        if (country != null) {
            selectCountry(country);
            editText.setText(international.substring(String.valueOf(country.getDialCode()).length()));
        } else {
            selectCountry(defaultCountry);
            editText.setText(phoneNumber.trim());
        }
    }

    /** The E.164 form of the typed number, or "" when nothing has been typed. */
    public String getPhoneNumber() {
        String text = editText.getText().toString();
        String international = internationalDigits(text);
        if (international != null) {
            return international.isEmpty() ? "" : "+" + international;
        }
        String digits = text.replaceAll("\\D", "");
        if (digits.isEmpty()) {
            return "";
        }
        Country country = getSelectedCountry();
        return "+" + country.getDialCode() + country.toSignificantNumber(digits);
    }

    public boolean isValid() {
        String text = editText.getText().toString().trim();
        if (!text.matches("\\+?[0-9 .()\\-]+")) {
            return false;
        }
        String international = internationalDigits(text);
        if (international != null) {
            Country country = Country.forInternationalDigits(international);
            return country != null && country.isValidSignificantNumber(
                    international.substring(String.valueOf(country.getDialCode()).length()));
        }
        Country country = getSelectedCountry();
        return country.isValidSignificantNumber(country.toSignificantNumber(text.replaceAll("\\D", "")));
    }

    private Country getSelectedCountry() {
        Country country = (Country) spinner.getSelectedItem();
        return country != null ? country : defaultCountry;
    }

    private void selectCountry(Country country) {
        int position = Country.COUNTRIES.indexOf(country);
        if (position >= 0 && spinner.getSelectedItemPosition() != position) {
            spinner.setSelection(position);
        }
    }

    /** The digits after "+" or "00", or null when the text is not in international form. */
    private static String internationalDigits(String text) {
        String trimmed = text.trim();
        if (trimmed.startsWith("+")) {
            return trimmed.substring(1).replaceAll("\\D", "");
        }
        if (trimmed.startsWith("00")) {
            return trimmed.substring(2).replaceAll("\\D", "");
        }
        return null;
    }
}
