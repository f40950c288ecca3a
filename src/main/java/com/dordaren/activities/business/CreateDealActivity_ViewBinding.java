/*
 * Binds CreateDealActivity's mViewPager field to the create_deal_vp view, searching the window's
 * decor view unless another root view is passed in; findRequiredViewAsType throws when that view
 * is missing or has another type.
 */
package com.dordaren.activities.business;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;
import com.dordaren.util.NonSwipeableViewPager;

public class CreateDealActivity_ViewBinding implements Unbinder {
  private CreateDealActivity target;

  public CreateDealActivity_ViewBinding(CreateDealActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CreateDealActivity_ViewBinding(CreateDealActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.create_deal_vp, "field 'mViewPager'", NonSwipeableViewPager.class);
  }

  @Override
  public void unbind() {
    CreateDealActivity target = this.target;
    // A second unbind throws instead of passing silently, because the target reference was cleared
    // by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
  }
}
