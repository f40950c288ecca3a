/*
 * Fills SwipeViewDealsFragment's annotated view fields from the inflated root and wires its click
 * handlers. The constructor looks up each required view by id, casts and assigns it, and keeps
 * each clickable view so that unbind can detach its listener. Clicks go through debouncing
 * listeners to the fragment's handler methods. unbind nulls the fragment's view fields and the
 * kept views, and may run only once.
 */
package com.dordaren.fragments.consumer.deal;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class SwipeViewDealsFragment_ViewBinding implements Unbinder {
  private SwipeViewDealsFragment target;

  private View searchDealsTextClickView;
  private View searchDealsEditClickView;
  private View searchDealsRemoveClickView;
  private View searchDealsCompassClickView;

  public SwipeViewDealsFragment_ViewBinding(SwipeViewDealsFragment target, View source) {
    this.target = target;

    View view;
    // Utils.findRequiredView throws IllegalStateException with the quoted field or method
    // description if the id is not found in the source view.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager_store_fragment, "field 'mViewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.search_deals_tv, "field 'mSearchDealTextView' and method 'onClickSearchDealsText'");
    target.mSearchDealTextView = Utils.castView(view, R.id.search_deals_tv, "field 'mSearchDealTextView'", TextView.class);
    searchDealsTextClickView = view;
    // A DebouncingOnClickListener drops further clicks until its re-enable step, posted to the
    // main thread, has run, so a quick double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearchDealsText();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_deals_edit_iv, "field 'mSearchDealEditImageView' and method 'onClickSearchDealsEdit'");
    target.mSearchDealEditImageView = Utils.castView(view, R.id.search_deals_edit_iv, "field 'mSearchDealEditImageView'", ImageView.class);
    searchDealsEditClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearchDealsEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_deals_remove_iv, "field 'mSearchDealRemoveImageView' and method 'onClickSearchDealsRemove'");
    target.mSearchDealRemoveImageView = Utils.castView(view, R.id.search_deals_remove_iv, "field 'mSearchDealRemoveImageView'", ImageView.class);
    searchDealsRemoveClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearchDealsRemove();
      }
    });
    // The compass view backs no field; it is kept only so that unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.search_deals_compass_iv, "method 'onClickSearchDealsCompass'");
    searchDealsCompassClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearchDealsCompass();
      }
    });
  }

  @Override
  public void unbind() {
    SwipeViewDealsFragment target = this.target;
    // A second call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mSearchDealTextView = null;
    target.mSearchDealEditImageView = null;
    target.mSearchDealRemoveImageView = null;

    // Removing the listeners keeps the views from holding references to the fragment after unbind.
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
