/*
 * Binds the bill activity's pager by id and clears that binding on unbind; one constructor
 * searches the window's decor view, the other any given root view.
 */
package com.dordaren.activities.consumer.bill;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class BillActivity_ViewBinding implements Unbinder {
  private BillActivity target;

  public BillActivity_ViewBinding(BillActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BillActivity_ViewBinding(BillActivity target, View source) {
    this.target = target;

    // ButterKnife throws if no view with this id exists under source.
    target.mPager = Utils.findRequiredViewAsType(source, R.id.bill_view_pager, "field 'mPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    BillActivity target = this.target;
    // A second unbind call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
  }
}
