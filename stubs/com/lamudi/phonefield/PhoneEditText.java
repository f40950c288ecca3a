// Stand-in for phone-field's PhoneEditText (com.lamudi.phonefield.PhoneEditText): the library is
// not served on this registry. A country Spinner and a plain EditText (see PhoneField).
package com.lamudi.phonefield;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class PhoneEditText extends PhoneField {

    public PhoneEditText(Context context) {
        super(context);
    }

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void addInput(EditText editText) {
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }
}
