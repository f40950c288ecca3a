/*
 * Stores the tab layout, container and add button from the given view into a DealsWrapperFragment
 * and routes add-button clicks to onCreatePromo through a debouncing listener. unbind clears these
 * fields, detaches the listener and works only once.
 */
package com.dordaren.fragments.business.deals;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.dordaren.consumer.R;

public class DealsWrapperFragment_ViewBinding implements Unbinder {
  private DealsWrapperFragment target;

  /**
   * The add button view, kept so unbind can detach its click listener.
   */
  private View view7f090145;

  public DealsWrapperFragment_ViewBinding(final DealsWrapperFragment target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'tabLayout'", TabLayout.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'frameLayout'", FrameLayout.class);
    View view;
    // A single lookup serves both the typed addButton field and the click target, so the
    // description names both.
    view = Utils.findRequiredView(source, R.id.fab_add, "field 'addButton' and method 'onCreatePromo'");
    target.addButton = Utils.castView(view, R.id.fab_add, "field 'addButton'", FloatingActionButton.class);
    view7f090145 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreatePromo();
      }
    });
  }

  @Override
  public void unbind() {
    DealsWrapperFragment target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.frameLayout = null;
    target.addButton = null;

    view7f090145.setOnClickListener(null);
    view7f090145 = null;
  }
}
