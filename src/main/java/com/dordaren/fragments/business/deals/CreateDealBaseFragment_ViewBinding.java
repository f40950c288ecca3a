/*
 * Connects CreateDealBaseFragment's eight view fields to views in the inflated layout, and routes
 * clicks on the Next button to clickValidate. unbind undoes this by nulling the fields and
 * removing the click listener, after which the binding cannot be used again. Each lookup throws
 * with the field or method name if the id is missing or the view has the wrong type.
 */
package com.dordaren.fragments.business.deals;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;
import com.dordaren.views.CustomTextInputLayout;

public class CreateDealBaseFragment_ViewBinding implements Unbinder {
  private CreateDealBaseFragment target;

  /**
   * Kept so unbind can detach the click listener from the same button.
   */
  private View nextButtonView;

  public CreateDealBaseFragment_ViewBinding(final CreateDealBaseFragment target, View source) {
    this.target = target;

    View view;
    target.mDealTitle = Utils.findRequiredViewAsType(source, R.id.deal_name, "field 'mDealTitle'", CustomTextInputLayout.class);
    target.mDealTitleRemainingChars = Utils.findRequiredViewAsType(source, R.id.name_remaining_chars, "field 'mDealTitleRemainingChars'", TextView.class);
    target.mDealDescription = Utils.findRequiredViewAsType(source, R.id.deal_description, "field 'mDealDescription'", CustomTextInputLayout.class);
    target.mDealDescriptionRemainingChars = Utils.findRequiredViewAsType(source, R.id.description_remaining_chars, "field 'mDealDescriptionRemainingChars'", TextView.class);
    target.mDealImage = Utils.findRequiredViewAsType(source, R.id.create_deal_image, "field 'mDealImage'", ImageView.class);
    target.mImageLayout = Utils.findRequiredView(source, R.id.image_layout, "field 'mImageLayout'");
    target.mImageText = Utils.findRequiredViewAsType(source, R.id.image_text, "field 'mImageText'", TextView.class);
    target.mErrorTextView = Utils.findRequiredViewAsType(source, R.id.error_create_product, "field 'mErrorTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.create_deal_base_next_button, "method 'clickValidate'");
    nextButtonView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap calls
    // clickValidate once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickValidate();
      }
    });
  }

  @Override
  public void unbind() {
    CreateDealBaseFragment target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDealTitle = null;
    target.mDealTitleRemainingChars = null;
    target.mDealDescription = null;
    target.mDealDescriptionRemainingChars = null;
    target.mDealImage = null;
    target.mImageLayout = null;
    target.mImageText = null;
    target.mErrorTextView = null;

    // Removing the listener stops the button from keeping the fragment reachable through the
    // anonymous listener that captured target.
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
