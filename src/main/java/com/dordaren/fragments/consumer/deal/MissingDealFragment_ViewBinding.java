/*
 * Wires MissingDealFragment's annotated view fields and click methods to the inflated layout. The
 * constructor looks up each required view by id, stores it in the fragment's field, and attaches
 * click listeners that forward to the fragment's handler methods. Each clickable view is also kept
 * in a field of its own so unbind can detach its listener afterwards. unbind nulls the fragment's
 * view fields, clears those listeners, and may run only once.
 */
package com.dordaren.fragments.consumer.deal;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class MissingDealFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the bindings as already released.
   */
  private MissingDealFragment target;

  /**
   * This and the four fields below hold the clickable views only so that unbind can remove their
   * listeners.
   */
  private View view2131296998;

  private View view2131296999;

  private View view2131297000;

  private View view2131297001;

  private View view2131296992;

  public MissingDealFragment_ViewBinding(final MissingDealFragment target, View source) {
    this.target = target;

    View view;
    // The quoted "field ..." text names the binding target in the message Utils raises when the id
    // is missing or the view has another type.
    target.m_viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'm_viewPager'", ViewPager.class);
    target.nbDeals = Utils.findRequiredViewAsType(source, R.id.nb_deal, "field 'nbDeals'", TextView.class);
    target.textDeal = Utils.findRequiredViewAsType(source, R.id.text_deals, "field 'textDeal'", TextView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container_deal_fragment, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    // One lookup serves both the text field and its click handler.
    view = Utils.findRequiredView(source, R.id.search_deals_tv, "field 'mSearchDealTextView' and method 'onClickSearchDealsText'");
    target.mSearchDealTextView = Utils.castView(view, R.id.search_deals_tv, "field 'mSearchDealTextView'", TextView.class);
    view2131297001 = view;
    // DebouncingOnClickListener drops extra clicks that arrive in quick succession, so the handler
    // runs once per burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearchDealsText();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_deals_edit_iv, "field 'mSearchDealEditImageView' and method 'onClickSearchDealsEdit'");
    target.mSearchDealEditImageView = Utils.castView(view, R.id.search_deals_edit_iv, "field 'mSearchDealEditImageView'", ImageView.class);
    view2131296999 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearchDealsEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_deals_remove_iv, "field 'mSearchDealRemoveImageView' and method 'onClickSearchDealsRemove'");
    target.mSearchDealRemoveImageView = Utils.castView(view, R.id.search_deals_remove_iv, "field 'mSearchDealRemoveImageView'", ImageView.class);
    view2131297000 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearchDealsRemove();
      }
    });
    // The address button and the compass icon have click handlers only and no view field.
    view = Utils.findRequiredView(source, R.id.search_around_address_button, "method 'onClickSearchAroundAddressButton'");
    view2131296992 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearchAroundAddressButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_deals_compass_iv, "method 'onClickSearchDealsCompass'");
    view2131296998 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearchDealsCompass();
      }
    });
  }

  @Override
  public void unbind() {
    MissingDealFragment target = this.target;
    // A second call throws, because target was already set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_viewPager = null;
    target.nbDeals = null;
    target.textDeal = null;
    target.swipeRefreshLayout = null;
    target.mSearchDealTextView = null;
    target.mSearchDealEditImageView = null;
    target.mSearchDealRemoveImageView = null;

    // Removing the listeners stops the views from holding a reference to the fragment after
    // unbind.
    view2131297001.setOnClickListener(null);
    view2131297001 = null;
    view2131296999.setOnClickListener(null);
    view2131296999 = null;
    view2131297000.setOnClickListener(null);
    view2131297000 = null;
    view2131296992.setOnClickListener(null);
    view2131296992 = null;
    view2131296998.setOnClickListener(null);
    view2131296998 = null;
  }
}
