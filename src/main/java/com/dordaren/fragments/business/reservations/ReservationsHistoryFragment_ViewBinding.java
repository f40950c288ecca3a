/*
 * Connects ReservationsHistoryFragment to its layout. The constructor looks up the list, refresh
 * layout and search bar by id, stores them in the fragment's fields, and routes search-button
 * clicks to onClickSearchButton. unbind nulls those fields and removes the listener, and it may
 * run only once per binding.
 */
package com.dordaren.fragments.business.reservations;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class ReservationsHistoryFragment_ViewBinding implements Unbinder {
  private ReservationsHistoryFragment target;

  /**
   * Held only so unbind can detach the listener it installed.
   */
  private View searchFabView;

  public ReservationsHistoryFragment_ViewBinding(final ReservationsHistoryFragment target,
      View source) {
    this.target = target;

    View view;
    // Throws if a view is missing or of the wrong type, with the quoted field name in the message.
    target.mExpandableListView = Utils.findRequiredViewAsType(source, R.id.reservations_elv, "field 'mExpandableListView'", ExpandableListView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.reservations_srl, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mSearchBar = Utils.findRequiredViewAsType(source, R.id.search_bar, "field 'mSearchBar'", EditText.class);
    view = Utils.findRequiredView(source, R.id.search_fab, "method 'onClickSearchButton'");
    searchFabView = view;
    // The debouncing listener collapses rapid repeated taps into one toggle of the search bar.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickSearchButton();
      }
    });
  }

  @Override
  public void unbind() {
    ReservationsHistoryFragment target = this.target;
    // Calling unbind twice throws, because the target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's callbacks check these fields for null to tell that the view has been
    // destroyed.
    target.mExpandableListView = null;
    target.mSwipeRefreshLayout = null;
    target.mSearchBar = null;

    searchFabView.setOnClickListener(null);
    searchFabView = null;
  }
}
