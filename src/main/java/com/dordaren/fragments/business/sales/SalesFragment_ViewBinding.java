/*
 * Fills SalesFragment's refresh layout, list and empty-message fields from the inflated root, and
 * nulls them again on unbind. The constructor requires each id to exist with the field's type.
 * Each binding can be unbound once. SalesFragment's callbacks test these nulled fields before
 * using views.
 */
package com.dordaren.fragments.business.sales;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class SalesFragment_ViewBinding implements Unbinder {
  private SalesFragment target;

  public SalesFragment_ViewBinding(SalesFragment target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.sales_swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.sales_recycleview, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyMessage = Utils.findRequiredViewAsType(source, R.id.empty_sales_list_tv, "field 'mEmptyMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    SalesFragment target = this.target;
    // Target is cleared before the fields, so a repeated unbind throws rather than running on a
    // released fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.mEmptyMessage = null;
  }
}
