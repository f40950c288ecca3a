/*
 * Generated view binding for SalesAdapter's row holder. The constructor looks up four required
 * views in the inflated card and assigns them to the holder's public fields, and unbind clears
 * them again. A missing or wrongly typed view fails at lookup time rather than at first use.
 */
package com.dordaren.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class SalesAdapter$SalesViewHolder_ViewBinding implements Unbinder {
  private SalesAdapter.SalesViewHolder target;

  @UiThread
  public SalesAdapter$SalesViewHolder_ViewBinding(SalesAdapter.SalesViewHolder target, View source) {
    this.target = target;

    target.date = Utils.findRequiredViewAsType(source, R.id.sales_date, "field 'date'", TextView.class);
    target.quantityTotal = Utils.findRequiredViewAsType(source, R.id.quantity_total, "field 'quantityTotal'", TextView.class);
    target.priceTotal = Utils.findRequiredViewAsType(source, R.id.prix_total, "field 'priceTotal'", TextView.class);
    target.salesLayout = Utils.findRequiredViewAsType(source, R.id.orders_layout, "field 'salesLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SalesAdapter.SalesViewHolder target = this.target;
    // A second unbind is an error, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.date = null;
    target.quantityTotal = null;
    target.priceTotal = null;
    target.salesLayout = null;
  }
}
