/*
 * Connects DialogFragmentSponsorCode's three annotated fields to views in its inflated layout and
 * later disconnects them. ButterKnife.bind creates this object, whose constructor looks up each
 * view by id, and the fragment calls unbind in onDestroyView to null the same fields.
 */
package com.dordaren.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class DialogFragmentSponsorCode_ViewBinding implements Unbinder {
  private DialogFragmentSponsorCode target;

  public DialogFragmentSponsorCode_ViewBinding(DialogFragmentSponsorCode target, View source) {
    this.target = target;

    // Each lookup fails, naming the quoted field, if the id is missing or the view has another
    // type.
    target.mSponsoreCodeTextView = Utils.findRequiredViewAsType(source, R.id.sponsor_code, "field 'mSponsoreCodeTextView'", EditText.class);
    target.mPassButton = Utils.findRequiredViewAsType(source, R.id.sponsor_write_pass, "field 'mPassButton'", Button.class);
    target.mValidateButton = Utils.findRequiredViewAsType(source, R.id.sponsor_write_validate, "field 'mValidateButton'", Button.class);
  }

  @Override
  public void unbind() {
    DialogFragmentSponsorCode target = this.target;
    // Clearing target first makes a second unbind throw rather than run again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSponsoreCodeTextView = null;
    target.mPassButton = null;
    target.mValidateButton = null;
  }
}
