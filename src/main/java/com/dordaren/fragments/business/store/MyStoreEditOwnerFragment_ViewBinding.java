/*
 * Binds the owner-edit fragment's four input layouts and routes the confirm button to onValidate
 * through a DebouncingOnClickListener, which suppresses rapid repeated clicks. unbind nulls the
 * fields and detaches the click listener. Because the fragment re-binds in onCreateView and
 * unbinds in onDestroy, each instance of this class is released exactly once.
 */
package com.dordaren.fragments.business.store;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;
import com.dordaren.views.CustomTextInputLayout;

public class MyStoreEditOwnerFragment_ViewBinding implements Unbinder {
  /**
   * Nulled in unbind, so a second unbind is detected.
   */
  private MyStoreEditOwnerFragment target;

  /**
   * Kept only so that unbind can remove the click listener from the button.
   */
  private View mButtonConfirme;

  public MyStoreEditOwnerFragment_ViewBinding(final MyStoreEditOwnerFragment target,
      View source) {
    this.target = target;

    target.mFirstName = Utils.findRequiredViewAsType(source, R.id.firstname, "field 'mFirstName'", CustomTextInputLayout.class);
    target.mLastName = Utils.findRequiredViewAsType(source, R.id.last_name, "field 'mLastName'", CustomTextInputLayout.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.mail, "field 'mEmail'", CustomTextInputLayout.class);
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mPhone'", CustomTextInputLayout.class);
    View view;
    // Looked up without a type, because only its click is used.
    view = Utils.findRequiredView(source, R.id.button_confirme, "method 'onValidate'");
    mButtonConfirme = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onValidate();
      }
    });
  }

  @Override
  public void unbind() {
    MyStoreEditOwnerFragment target = this.target;
    // A repeated unbind throws instead of being ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFirstName = null;
    target.mLastName = null;
    target.mEmail = null;
    target.mPhone = null;

    // Removing the listener keeps a late click from calling onValidate on a fragment whose fields
    // are now null.
    mButtonConfirme.setOnClickListener(null);
    mButtonConfirme = null;
  }
}
