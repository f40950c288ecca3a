/*
 * Binds SwipeViewStoreFragment's annotated fields and click handlers to a view tree, and later
 * undoes the binding. The constructor looks up each required view and stores it in the fragment.
 * It attaches a debouncing click listener that calls the matching handler, and keeps its own
 * reference to each clicked view. unbind clears the fragment's fields and detaches those
 * listeners; it may run once per binding.
 */
package com.dordaren.fragments.consumer.store;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class SwipeViewStoreFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the binding as already spent.
   */
  private SwipeViewStoreFragment target;

  private View searchDealsTextClickView;
  private View searchDealsEditClickView;
  private View searchDealsRemoveClickView;
  /**
   * The compass view has no fragment field, so this reference is the only handle for removing its
   * listener.
   */
  private View searchDealsCompassClickView;

  public SwipeViewStoreFragment_ViewBinding(final SwipeViewStoreFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the quoted description when the id is absent, so every one of
    // these views must exist in the inflated layout.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager_store_fragment, "field 'mViewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.search_deals_tv, "field 'mSearchDealTextView' and method 'onClickSearchDealsText'");
    target.mSearchDealTextView = Utils.castView(view, R.id.search_deals_tv, "field 'mSearchDealTextView'", TextView.class);
    searchDealsTextClickView = view;
    // DebouncingOnClickListener ignores a click that follows another too closely, so a double tap
    // runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickSearchDealsText();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_deals_edit_iv, "field 'mSearchDealEditImageView' and method 'onClickSearchDealsEdit'");
    target.mSearchDealEditImageView = Utils.castView(view, R.id.search_deals_edit_iv, "field 'mSearchDealEditImageView'", ImageView.class);
    searchDealsEditClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickSearchDealsEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_deals_remove_iv, "field 'mSearchDealRemoveImageView' and method 'onClickSearchDealsRemove'");
    target.mSearchDealRemoveImageView = Utils.castView(view, R.id.search_deals_remove_iv, "field 'mSearchDealRemoveImageView'", ImageView.class);
    searchDealsRemoveClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickSearchDealsRemove();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_deals_compass_iv, "method 'onClickSearchDealsCompass'");
    searchDealsCompassClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickSearchDealsCompass();
      }
    });
  }

  @Override
  public void unbind() {
    SwipeViewStoreFragment target = this.target;
    // A second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mSearchDealTextView = null;
    target.mSearchDealEditImageView = null;
    target.mSearchDealRemoveImageView = null;

    // Detaching the listeners stops the views from reaching the fragment after unbinding.
    searchDealsTextClickView.setOnClickListener(null);
    searchDealsTextClickView = null;
    searchDealsEditClickView.setOnClickListener(null);
    searchDealsEditClickView = null;
    searchDealsRemoveClickView.setOnClickListener(null);
    searchDealsRemoveClickView = null;
    searchDealsCompassClickView.setOnClickListener(null);
    searchDealsCompassClickView = null;
  }
}
