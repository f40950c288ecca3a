/*
 * Binds the three views of StoresFragment from the inflated layout once the superclass has bound
 * its own, and clears them again on unbind. findRequiredViewAsType fails with the field's name if
 * an ID is missing or has the wrong type.
 */
package com.dordaren.fragments.consumer.store;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class StoresFragment_ViewBinding extends AbstractStoresFilterFragment_ViewBinding {
  private StoresFragment target;

  public StoresFragment_ViewBinding(StoresFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container_fragment_store, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view_fragment_store, "field 'mListView'", ListView.class);
    target.mNoStoreAvailableView = Utils.findRequiredViewAsType(source, R.id.no_store_fragment_store, "field 'mNoStoreAvailableView'", TextView.class);
  }

  @Override
  public void unbind() {
    StoresFragment target = this.target;
    // A second unbind throws because the first one nulls target; the fragment's fields are cleared
    // before the superclass unbinds its part.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mListView = null;
    target.mNoStoreAvailableView = null;

    super.unbind();
  }
}
