/*
 * Wires the delivery-information screen's views into the activity's fields and sends taps on its
 * save button to the activity's onClickSaveButton. The constructor looks up each view under the
 * given root. unbind undoes this by clearing the fields and detaching the click listener, and it
 * may run only once per binding.
 */
package com.dordaren.activities.consumer.delivery;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lamudi.phonefield.PhoneInputLayout;
import com.dordaren.consumer.R;

public class AddDeliveryInformationActivity_ViewBinding implements Unbinder {

    private AddDeliveryInformationActivity target;

    private View saveButtonView;

    /**
     * Uses the window's decor view as the root, so every id must be found somewhere in the
     * activity's whole window.
     */
    public AddDeliveryInformationActivity_ViewBinding(AddDeliveryInformationActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    public AddDeliveryInformationActivity_ViewBinding(final AddDeliveryInformationActivity target, View source) {
        this.target = target;

        // Each lookup fails at bind time if the id is missing or the view is of another class, and
        // the quoted text names the field in that failure.
        target.mLastNameEditText = Utils.findRequiredViewAsType(source, R.id.last_name_et, "field 'mLastNameEditText'", EditText.class);
        target.mFirstNameEditText = Utils.findRequiredViewAsType(source, R.id.first_name_et, "field 'mFirstNameEditText'", EditText.class);
        target.mEmailEditText = Utils.findRequiredViewAsType(source, R.id.email_et, "field 'mEmailEditText'", EditText.class);
        target.mPhoneInputLayout = Utils.findRequiredViewAsType(source, R.id.phone_pet, "field 'mPhoneInputLayout'", PhoneInputLayout.class);
        target.mAddressEditText = Utils.findRequiredViewAsType(source, R.id.address_et, "field 'mAddressEditText'", EditText.class);
        target.mMoreInfoEditText = Utils.findRequiredViewAsType(source, R.id.more_info_et, "field 'mMoreInfoEditText'", EditText.class);
        View view = Utils.findRequiredView(source, R.id.save_btn, "field 'mSaveButton' and method 'onClickSaveButton'");
        target.mSaveButton = Utils.castView(view, R.id.save_btn, "field 'mSaveButton'", Button.class);
        // Kept so unbind can still reach the button and remove its listener after the activity's
        // field has been cleared.
        saveButtonView = view;
        // The debouncing listener drops a repeat tap that arrives before the previous click has
        // cleared, so a fast double tap calls onClickSaveButton once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSaveButton();
            }
        });
    }

    @Override
    public void unbind() {
        AddDeliveryInformationActivity target = this.target;
        // Nulling target first makes a second unbind call fail here instead of touching fields
        // that are already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLastNameEditText = null;
        target.mFirstNameEditText = null;
        target.mEmailEditText = null;
        target.mPhoneInputLayout = null;
        target.mAddressEditText = null;
        target.mMoreInfoEditText = null;
        target.mSaveButton = null;

        // Detaching the listener drops the anonymous class's reference to the activity, so the
        // button no longer keeps it reachable.
        saveButtonView.setOnClickListener(null);
        saveButtonView = null;
    }
}
