package com.dordaren.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Lets a field hold at most digitsBeforeZero digits before the decimal separator ('.' or ',') and
 * digitsAfterZero after it. With (5, 2): "12345.67" is kept, a sixth integer digit or a third
 * decimal is refused. Text set in one go (setText, paste) is cut where it stops fitting, so
 * "10.620000000000001" becomes "10.62".
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final Pattern mPattern;

    public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
        mPattern = Pattern.compile("[0-9]{0," + digitsBeforeZero + "}([.,][0-9]{0," + digitsAfterZero + "})?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String before = dest.subSequence(0, dstart).toString();
        String after = dest.subSequence(dend, dest.length()).toString();

        // The longest start of the new text that keeps the field valid.
        for (int i = end; i >= start; i--) {
            if (mPattern.matcher(before + source.subSequence(start, i) + after).matches()) {
                return i == end ? null : source.subSequence(start, i);
            }
        }
        // Nothing fits (e.g. deleting the separator would join too many digits): keep the text,
        // unless it did not fit already, then the edit goes through.
        return mPattern.matcher(dest).matches() ? dest.subSequence(dstart, dend) : null;
    }
}
