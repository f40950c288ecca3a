/*
 * Finds the filter bar's views in an inflated layout by id, stores them in the fragment's fields,
 * and wires each of the five buttons to its click method. It keeps its own reference to every
 * button view so unbind can detach the listeners. unbind nulls every field it set and may run only
 * once, because a second call throws IllegalStateException.
 */
package com.dordaren.fragments.consumer.deal;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class AbstractDealsFilterFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which uses that null to mean the bindings are already cleared.
   */
  private AbstractDealsFilterFragment target;

  /**
   * These button references let unbind remove listeners from the same views without looking them
   * up again.
   */
  private View generalButtonView;
  private View chainButtonView;
  private View indepButtonView;
  private View supermarketButtonView;
  private View optiBoxButtonView;

  public AbstractDealsFilterFragment_ViewBinding(final AbstractDealsFilterFragment target,
      final View source) {
    this.target = target;

    // The description string names the field (and method) for the error raised when a required
    // view is absent or of the wrong type.
    target.mFilterBarLayout = Utils.findRequiredView(source, R.id.filter_bar_layout, "field 'mFilterBarLayout'");
    // The view is found once and cast to ImageButton for the field, then the same view gets the
    // listener. The view variable is reused for every button.
    View view = Utils.findRequiredView(source, R.id.filter_general_button, "field 'mFilterGeneralButton' and method 'onClickGeneral'");
    target.mFilterGeneralButton = Utils.castView(view, R.id.filter_general_button, "field 'mFilterGeneralButton'", ImageButton.class);
    generalButtonView = view;
    // The debouncing listener drops repeated clicks that arrive before it re-enables itself on the
    // main thread, so a quick double tap reaches onClickGeneral once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(final View clickedView) {
        target.onClickGeneral();
      }
    });
    target.mFilterGeneralLabel = Utils.findRequiredViewAsType(source, R.id.filter_general_label, "field 'mFilterGeneralLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.filter_chain_button, "field 'mFilterChainButton' and method 'onClickChain'");
    target.mFilterChainButton = Utils.castView(view, R.id.filter_chain_button, "field 'mFilterChainButton'", ImageButton.class);
    chainButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(final View clickedView) {
        target.onClickChain();
      }
    });
    target.mFilterChainLabel = Utils.findRequiredViewAsType(source, R.id.filter_chain_label, "field 'mFilterChainLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.filter_indep_button, "field 'mFilterIndepButton' and method 'onClickIndep'");
    target.mFilterIndepButton = Utils.castView(view, R.id.filter_indep_button, "field 'mFilterIndepButton'", ImageButton.class);
    indepButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(final View clickedView) {
        target.onClickIndep();
      }
    });
    target.mFilterIndepLabel = Utils.findRequiredViewAsType(source, R.id.filter_indep_label, "field 'mFilterIndepLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.filter_supermarket_button, "field 'mFilterSupermarketButton' and method 'onClickSupermarket'");
    target.mFilterSupermarketButton = Utils.castView(view, R.id.filter_supermarket_button, "field 'mFilterSupermarketButton'", ImageButton.class);
    supermarketButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(final View clickedView) {
        target.onClickSupermarket();
      }
    });
    target.mFilterSupermarketLabel = Utils.findRequiredViewAsType(source, R.id.filter_supermarket_label, "field 'mFilterSupermarketLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.filter_optibox_button, "field 'mFilterOptiBoxButton' and method 'onClickOptiBox'");
    target.mFilterOptiBoxButton = Utils.castView(view, R.id.filter_optibox_button, "field 'mFilterOptiBoxButton'", ImageButton.class);
    optiBoxButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(final View clickedView) {
        target.onClickOptiBox();
      }
    });
    target.mFilterOptiBoxLabel = Utils.findRequiredViewAsType(source, R.id.filter_optibox_label, "field 'mFilterOptiBoxLabel'", TextView.class);
  }

  /**
   * Nulls target first, so a repeat call hits the check above and fails instead of clearing twice.
   */
  @Override
  public void unbind() {
    final AbstractDealsFilterFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mFilterBarLayout = null;
    target.mFilterGeneralButton = null;
    target.mFilterGeneralLabel = null;
    target.mFilterChainButton = null;
    target.mFilterChainLabel = null;
    target.mFilterIndepButton = null;
    target.mFilterIndepLabel = null;
    target.mFilterSupermarketButton = null;
    target.mFilterSupermarketLabel = null;
    target.mFilterOptiBoxButton = null;
    target.mFilterOptiBoxLabel = null;

    // Removing the listeners stops a late click from calling a handler after the fields are null.
    generalButtonView.setOnClickListener(null);
    generalButtonView = null;
    chainButtonView.setOnClickListener(null);
    chainButtonView = null;
    indepButtonView.setOnClickListener(null);
    indepButtonView = null;
    supermarketButtonView.setOnClickListener(null);
    supermarketButtonView = null;
    optiBoxButtonView.setOnClickListener(null);
    optiBoxButtonView = null;
  }
}
