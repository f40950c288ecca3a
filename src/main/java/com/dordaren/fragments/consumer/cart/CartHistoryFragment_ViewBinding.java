/*
 * Connects the swipe container, the history list and the empty text to a CartHistoryFragment when
 * its view is inflated, and nulls them on unbind. Each id must exist with the given type or
 * construction fails. The fragment's null checks on these fields depend on unbind having cleared
 * them.
 */
package com.dordaren.fragments.consumer.cart;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class CartHistoryFragment_ViewBinding implements Unbinder {
  private CartHistoryFragment target;

  public CartHistoryFragment_ViewBinding(CartHistoryFragment target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container_cart_history_fragment, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.recyclerview_cart_history, "field 'mRecycleView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_cart_view, "field 'emptyView'", TextView.class);
  }

  @Override
  public void unbind() {
    CartHistoryFragment target = this.target;
    // A second unbind throws, because the target has already been dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mRecycleView = null;
    target.emptyView = null;
  }
}
