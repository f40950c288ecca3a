/*
 * Finds the fragment's filter bar views inside a source view, assigns them to the fragment's
 * fields and connects each of the four buttons to its click handler. Each button is also kept in a
 * field of its own so that unbind can remove its listener. unbind releases every field and
 * listener, and may run only once: a second call throws because target is already null.
 */
package com.dordaren.fragments.consumer.store;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class AbstractStoresFilterFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null target marks the bindings as already released.
   */
  private AbstractStoresFilterFragment target;

  /**
   * Each of these four View fields keeps one button so unbind can remove its click listener;
   * labels get no listener and need no such field.
   */
  private View view2131296592;

  private View view2131296589;

  private View view2131296595;

  private View view2131296601;

  @UiThread
  public AbstractStoresFilterFragment_ViewBinding(final AbstractStoresFilterFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source, so a layout missing any of these
    // views fails at bind time instead of later.
    target.mFilterBarLayout = Utils.findRequiredView(source, R.id.filter_bar_layout, "field 'mFilterBarLayout'");
    view = Utils.findRequiredView(source, R.id.filter_general_button, "field 'mFilterGeneralButton' and method 'onClickGeneral'");
    // The button is looked up once, cast to ImageButton for the field and reused below as the
    // click target.
    target.mFilterGeneralButton = Utils.castView(view, R.id.filter_general_button, "field 'mFilterGeneralButton'", ImageButton.class);
    view2131296592 = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a fast double tap
    // reaches onClickGeneral once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGeneral();
      }
    });
    // Labels have no handler, so findRequiredViewAsType looks up and casts in one step.
    target.mFilterGeneralLabel = Utils.findRequiredViewAsType(source, R.id.filter_general_label, "field 'mFilterGeneralLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.filter_chain_button, "field 'mFilterChainButton' and method 'onClickChain'");
    target.mFilterChainButton = Utils.castView(view, R.id.filter_chain_button, "field 'mFilterChainButton'", ImageButton.class);
    view2131296589 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickChain();
      }
    });
    target.mFilterChainLabel = Utils.findRequiredViewAsType(source, R.id.filter_chain_label, "field 'mFilterChainLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.filter_indep_button, "field 'mFilterIndepButton' and method 'onClickIndep'");
    target.mFilterIndepButton = Utils.castView(view, R.id.filter_indep_button, "field 'mFilterIndepButton'", ImageButton.class);
    view2131296595 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickIndep();
      }
    });
    target.mFilterIndepLabel = Utils.findRequiredViewAsType(source, R.id.filter_indep_label, "field 'mFilterIndepLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.filter_supermarket_button, "field 'mFilterSupermarketButton' and method 'onClickSupermarket'");
    target.mFilterSupermarketButton = Utils.castView(view, R.id.filter_supermarket_button, "field 'mFilterSupermarketButton'", ImageButton.class);
    view2131296601 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSupermarket();
      }
    });
    target.mFilterSupermarketLabel = Utils.findRequiredViewAsType(source, R.id.filter_supermarket_label, "field 'mFilterSupermarketLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AbstractStoresFilterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail at the check above.
    this.target = null;

    // After this the fragment's view fields are null, so fragment code that reads them must not
    // run after unbind.
    target.mFilterBarLayout = null;
    target.mFilterGeneralButton = null;
    target.mFilterGeneralLabel = null;
    target.mFilterChainButton = null;
    target.mFilterChainLabel = null;
    target.mFilterIndepButton = null;
    target.mFilterIndepLabel = null;
    target.mFilterSupermarketButton = null;
    target.mFilterSupermarketLabel = null;

    // Each listener refers to target, so removing it stops the buttons from holding on to the
    // fragment.
    view2131296592.setOnClickListener(null);
    view2131296592 = null;
    view2131296589.setOnClickListener(null);
    view2131296589 = null;
    view2131296595.setOnClickListener(null);
    view2131296595 = null;
    view2131296601.setOnClickListener(null);
    view2131296601 = null;
  }
}
