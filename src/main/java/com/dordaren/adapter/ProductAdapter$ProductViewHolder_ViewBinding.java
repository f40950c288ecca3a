/*
 * Connects a product row holder to the views of its inflated layout, and later disconnects it. The
 * constructor finds each view by id in the source view and assigns it to the matching holder
 * field. The type-checked lookup is used where the field has a specific widget type. The quoted
 * field name appears in the error raised when a required view is missing. unbind clears the target
 * reference first and then sets every view field to null, so a second call throws
 * IllegalStateException.
 */
package com.dordaren.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.swipe.SwipeLayout;
import com.dordaren.consumer.R;

public class ProductAdapter$ProductViewHolder_ViewBinding implements Unbinder {
  private ProductAdapter.ProductViewHolder target;

  @UiThread
  public ProductAdapter$ProductViewHolder_ViewBinding(ProductAdapter.ProductViewHolder target,
      View source) {
    this.target = target;

    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeLayout'", SwipeLayout.class);
    target.picture = Utils.findRequiredViewAsType(source, R.id.background_product_cardview, "field 'picture'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name_product_cv, "field 'name'", TextView.class);
    target.discount = Utils.findRequiredViewAsType(source, R.id.discount_product_cv, "field 'discount'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.description_without_reduction_product_cv, "field 'price'", TextView.class);
    target.finalPrice = Utils.findRequiredViewAsType(source, R.id.description_with_reduction_product_cv, "field 'finalPrice'", TextView.class);
    // The delete and edit buttons are found as plain views because their fields are typed as View.
    target.deleteButton = Utils.findRequiredView(source, R.id.delete_product_button, "field 'deleteButton'");
    target.editButton = Utils.findRequiredView(source, R.id.edit_product_button, "field 'editButton'");
    target.publishButton = Utils.findRequiredViewAsType(source, R.id.button_publish_product, "field 'publishButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductAdapter.ProductViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeLayout = null;
    target.picture = null;
    target.name = null;
    target.discount = null;
    target.price = null;
    target.finalPrice = null;
    target.deleteButton = null;
    target.editButton = null;
    target.publishButton = null;
  }
}
