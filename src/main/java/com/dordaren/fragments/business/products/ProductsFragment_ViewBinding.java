/*
 * Binds the five view fields of ProductsFragment from the inflated layout and clears them again.
 * The constructor looks up each view by id and type in the source view and fails if any is missing
 * or of another type. unbind nulls all five fields and the target, so a second call throws
 * IllegalStateException.
 */
package com.dordaren.fragments.business.products;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dordaren.consumer.R;

public class ProductsFragment_ViewBinding implements Unbinder {
  private ProductsFragment target;

  public ProductsFragment_ViewBinding(ProductsFragment target, View source) {
    this.target = target;

    // The quoted field names are used only in the error message when a lookup fails.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.products_swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.products_recycleview, "field 'mRecyclerView'", RecyclerView.class);
    target.addButton = Utils.findRequiredViewAsType(source, R.id.fab_add, "field 'addButton'", FloatingActionButton.class);
    target.mEmptyMessage = Utils.findRequiredViewAsType(source, R.id.empty_product_list_tv, "field 'mEmptyMessage'", TextView.class);
    target.mSearchBar = Utils.findRequiredViewAsType(source, R.id.search_bar, "field 'mSearchBar'", EditText.class);
  }

  @Override
  public void unbind() {
    ProductsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.addButton = null;
    target.mEmptyMessage = null;
    target.mSearchBar = null;
  }
}
