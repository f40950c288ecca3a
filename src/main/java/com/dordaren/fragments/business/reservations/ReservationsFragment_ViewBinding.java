/*
 * Connects ReservationsFragment to its layout. The constructor looks up the list, refresh layout
 * and search bar by id, stores them in the fragment's package-visible fields, and routes
 * search-button clicks to onClickSearchButton. unbind reverses this by nulling those fields and
 * detaching the click listener, and it may run only once per binding.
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

public class ReservationsFragment_ViewBinding implements Unbinder {
  private ReservationsFragment target;

  /**
   * Kept only so unbind can detach the click listener it set.
   */
  private View searchFabView;

  public ReservationsFragment_ViewBinding(final ReservationsFragment target, View source) {
    this.target = target;

    View view;
    // A view that is missing, or not of the expected type, makes the lookup throw, with the quoted
    // field name in the message.
    target.mExpandableListView = Utils.findRequiredViewAsType(source, R.id.reservations_elv, "field 'mExpandableListView'", ExpandableListView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.reservations_srl, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mSearchBar = Utils.findRequiredViewAsType(source, R.id.search_bar, "field 'mSearchBar'", EditText.class);
    view = Utils.findRequiredView(source, R.id.search_fab, "method 'onClickSearchButton'");
    searchFabView = view;
    // ButterKnife's debouncing listener collapses rapid repeated taps, so the search bar is not
    // toggled twice in one burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickSearchButton();
      }
    });
  }

  @Override
  public void unbind() {
    ReservationsFragment target = this.target;
    // A second unbind on the same binding throws, because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields is what the fragment's network callbacks test to see that the view is
    // gone.
    target.mExpandableListView = null;
    target.mSwipeRefreshLayout = null;
    target.mSearchBar = null;

    searchFabView.setOnClickListener(null);
    searchFabView = null;
  }
}
