/*
 * Assigns TraderSignupActivity's pager field from the layout by id, throwing if the view is
 * missing or is not a NonSwipeableViewPager. unbind clears that field and throws if called a
 * second time.
 */
package com.dordaren.activities.consumer.register;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;
import com.dordaren.util.NonSwipeableViewPager;

public class TraderSignupActivity_ViewBinding implements Unbinder {
  private TraderSignupActivity target;

  public TraderSignupActivity_ViewBinding(TraderSignupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TraderSignupActivity_ViewBinding(TraderSignupActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.trader_signup_view_pager, "field 'mViewPager'", NonSwipeableViewPager.class);
  }

  @Override
  public void unbind() {
    TraderSignupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
  }
}
