// Stand-in for CreditCardEntry's form view (com.devmarvel.creditcardentry.library.CreditCardForm):
// the library is not served on this registry. A vertical LinearLayout with three fields: card
// number, expiry (MM/YY) and security code. A card is valid when its number passes the Luhn check,
// its expiry month has not ended and its code has 3 or 4 digits.
package com.devmarvel.creditcardentry.library;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Locale;

public class CreditCardForm extends LinearLayout {
    private EditText cardNumberEditText;
    private EditText expDateEditText;
    private EditText securityCodeEditText;

    public CreditCardForm(Context context) {
        super(context);
        init(context);
    }

    public CreditCardForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CreditCardForm(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        cardNumberEditText = addField(context, "Card number", InputType.TYPE_CLASS_NUMBER, 23);
        expDateEditText = addField(context, "MM/YY",
                InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE, 5);
        securityCodeEditText = addField(context, "CVV",
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, 4);
    }

    private EditText addField(Context context, String hint, int inputType, int maxLength) {
        EditText editText = new EditText(context);
        editText.setHint(hint);
        editText.setInputType(inputType);
        editText.setSingleLine(true);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return editText;
    }

    /** nextField moves the focus on to the expiry field. */
    public void setCardNumber(String cardNumber, boolean nextField) {
        cardNumberEditText.setText(cardNumber);
        if (nextField) {
            expDateEditText.requestFocus();
        }
    }

    /** nextField moves the focus on to the security code field. */
    public void setExpDate(String expDate, boolean nextField) {
        expDateEditText.setText(expDate);
        if (nextField) {
            securityCodeEditText.requestFocus();
        }
    }

    /** nextField has no further field to move to; the focus stays on the code. */
    public void setSecurityCode(String securityCode, boolean nextField) {
        securityCodeEditText.setText(securityCode);
        if (nextField) {
            securityCodeEditText.requestFocus();
        }
    }

    public CreditCard getCreditCard() {
        return new CreditCard(getCardNumberDigits(), getNormalizedExpDate(), securityCodeEditText.getText().toString().trim());
    }

    public boolean isCreditCardValid() {
        return isLuhnValid(getCardNumberDigits()) && isExpDateInFuture() && securityCodeEditText.getText().toString().trim().matches("\\d{3,4}");
    }

    private String getCardNumberDigits() {
        return cardNumberEditText.getText().toString().replaceAll("[\\s-]", "");
    }

    /** "MM/YY" from "MM/YY", "M/YY" or "MMYY"; any other text is returned as typed. */
    private String getNormalizedExpDate() {
        String text = expDateEditText.getText().toString().trim();
        String[] parts = text.contains("/") ? text.split("/", -1)
                : text.length() == 4 ? new String[]{text.substring(0, 2), text.substring(2)} : null;
        if (parts == null || parts.length != 2 || !parts[0].matches("\\d{1,2}") || !parts[1].matches("\\d{2}")) {
            return text;
        }
        return String.format(Locale.US, "%02d/%s", Integer.parseInt(parts[0]), parts[1]);
    }

    private boolean isExpDateInFuture() {
        String expDate = getNormalizedExpDate();
        if (!expDate.matches("\\d{2}/\\d{2}")) {
            return false;
        }
        int month = Integer.parseInt(expDate.substring(0, 2));
        int year = 2000 + Integer.parseInt(expDate.substring(3));
        if (month < 1 || month > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH) + 1;
        // The card stays valid until the end of its expiry month.
        return year > currentYear || (year == currentYear && month >= currentMonth);
    }

    private static boolean isLuhnValid(String number) {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubleIt = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubleIt) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }
}
