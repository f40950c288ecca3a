// Stand-in for phone-field's PhoneInputLayout (com.lamudi.phonefield.PhoneInputLayout): the
// library is not served on this registry. A country Spinner and an EditText inside a material
// TextInputLayout, which carries the hint (see PhoneField).
package com.lamudi.phonefield;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public class PhoneInputLayout extends PhoneField {
    private TextInputLayout textInputLayout;

    public PhoneInputLayout(Context context) {
        super(context);
    }

    public PhoneInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void addInput(EditText editText) {
        textInputLayout = new TextInputLayout(getContext());
        textInputLayout.addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(textInputLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    @Override
    public void setHint(int resId) {
        textInputLayout.setHint(getContext().getString(resId));
    }
}
