/*
 * Binds CreateProductFragment's annotated fields to views from its inflated layout and routes the
 * next button's click to onClickValidate. The constructor does the binding and unbind undoes it,
 * nulling each field so the fragment can release its views after onDestroyView.
 */
package com.dordaren.fragments.business.products;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;
import com.dordaren.views.CustomTextInputLayout;

public class CreateProductFragment_ViewBinding implements Unbinder {
  private CreateProductFragment target;

  /**
   * Holds the next button so unbind can remove its click listener.
   */
  private View view7f0900de;

  public CreateProductFragment_ViewBinding(CreateProductFragment target, View source) {
    this.target = target;

    View view;
    target.mProductTitle = Utils.findRequiredViewAsType(source, R.id.product_name, "field 'mProductTitle'", CustomTextInputLayout.class);
    target.mProductTitleRemainingChars = Utils.findRequiredViewAsType(source, R.id.name_remaining_chars, "field 'mProductTitleRemainingChars'", TextView.class);
    target.mProductDescription = Utils.findRequiredViewAsType(source, R.id.product_description, "field 'mProductDescription'", CustomTextInputLayout.class);
    target.mProductDescriptionRemainingChars = Utils.findRequiredViewAsType(source, R.id.description_remaining_chars, "field 'mProductDescriptionRemainingChars'", TextView.class);
    target.mProductImage = Utils.findRequiredViewAsType(source, R.id.create_product_image, "field 'mProductImage'", ImageView.class);
    target.mImageLayout = Utils.findRequiredView(source, R.id.image_layout, "field 'mImageLayout'");
    target.mImageText = Utils.findRequiredViewAsType(source, R.id.image_text, "field 'mImageText'", TextView.class);
    target.mErrorTextView = Utils.findRequiredViewAsType(source, R.id.error_create_product, "field 'mErrorTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.create_product_next_button, "method 'onClickValidate'");
    view7f0900de = view;
    // Butter Knife's debouncing listener ignores rapid repeat clicks, so one press triggers
    // onClickValidate only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickValidate();
      }
    });
  }

  @Override
  public void unbind() {
    CreateProductFragment target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProductTitle = null;
    target.mProductTitleRemainingChars = null;
    target.mProductDescription = null;
    target.mProductDescriptionRemainingChars = null;
    target.mProductImage = null;
    target.mImageLayout = null;
    target.mImageText = null;
    target.mErrorTextView = null;

    // Removing the listener drops the anonymous listener's reference to the fragment held through
    // target.
    view7f0900de.setOnClickListener(null);
    view7f0900de = null;
  }
}
