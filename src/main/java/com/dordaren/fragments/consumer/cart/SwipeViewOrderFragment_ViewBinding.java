/*
 * Connects the pager and the search-bar layout of a SwipeViewOrderFragment to its fields when its
 * view is bound, and clears both on unbind. A missing id or a wrong type fails at construction,
 * and a second unbind throws.
 */
package com.dordaren.fragments.consumer.cart;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class SwipeViewOrderFragment_ViewBinding implements Unbinder {
  private SwipeViewOrderFragment target;

  public SwipeViewOrderFragment_ViewBinding(SwipeViewOrderFragment target, View source) {
    this.target = target;

    target.m_ViewPager = Utils.findRequiredViewAsType(source, R.id.pager_store_fragment, "field 'm_ViewPager'", ViewPager.class);
    target.mSearchDealsBarLayout = Utils.findRequiredViewAsType(source, R.id.search_deals_bar_layout, "field 'mSearchDealsBarLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SwipeViewOrderFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling drops the fragment's references to the old views while the fragment itself lives on.
    target.m_ViewPager = null;
    target.mSearchDealsBarLayout = null;
  }
}
