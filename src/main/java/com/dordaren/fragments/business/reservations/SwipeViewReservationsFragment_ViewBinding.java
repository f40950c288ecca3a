/*
 * Fills the three annotated view fields of SwipeViewReservationsFragment from an inflated root and
 * clears them again on unbind. The constructor looks up each id and casts the view to the field's
 * type, failing when a view is absent or of another type. Each binding may be unbound once.
 */
package com.dordaren.fragments.business.reservations;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.astuetz.PagerSlidingTabStrip;
import com.dordaren.consumer.R;

public class SwipeViewReservationsFragment_ViewBinding implements Unbinder {
  private SwipeViewReservationsFragment target;

  public SwipeViewReservationsFragment_ViewBinding(SwipeViewReservationsFragment target,
                                                   View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager_store_fragment, "field 'mViewPager'", ViewPager.class);
    target.mSearchDealsBarLayout = Utils.findRequiredViewAsType(source, R.id.search_deals_bar_layout, "field 'mSearchDealsBarLayout'", LinearLayout.class);
    target.mPagerSlidingTabStrip = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mPagerSlidingTabStrip'", PagerSlidingTabStrip.class);
  }

  @Override
  public void unbind() {
    SwipeViewReservationsFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mSearchDealsBarLayout = null;
    target.mPagerSlidingTabStrip = null;
  }
}
