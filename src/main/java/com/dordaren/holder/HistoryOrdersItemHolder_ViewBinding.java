/*
 * Binds HistoryOrdersItemHolder's six text fields to views found by id. It also makes the row's
 * main layout call the holder's onClick through a debounced listener. unbind nulls the fields,
 * removes that listener and releases the stored view, and it throws if called again.
 */
package com.dordaren.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class HistoryOrdersItemHolder_ViewBinding implements Unbinder {
  private HistoryOrdersItemHolder target;

  private View mainLayoutView;

  public HistoryOrdersItemHolder_ViewBinding(final HistoryOrdersItemHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent or the view is not a TextView.
    target.mStoreNameTextView = Utils.findRequiredViewAsType(source, R.id.store_name_tv, "field 'mStoreNameTextView'", TextView.class);
    target.mDateTextView = Utils.findRequiredViewAsType(source, R.id.date_tv, "field 'mDateTextView'", TextView.class);
    target.mValidatedStatusTextView = Utils.findRequiredViewAsType(source, R.id.validated_status_tv, "field 'mValidatedStatusTextView'", TextView.class);
    target.mCancelledStatusTextView = Utils.findRequiredViewAsType(source, R.id.cancelled_status_tv, "field 'mCancelledStatusTextView'", TextView.class);
    target.mRefundedStatusTextView = Utils.findRequiredViewAsType(source, R.id.refunded_status_tv, "field 'mRefundedStatusTextView'", TextView.class);
    target.mTotalTextView = Utils.findRequiredViewAsType(source, R.id.total_tv, "field 'mTotalTextView'", TextView.class);
    // This view has no field of its own; it is kept in mainLayoutView only so that unbind can
    // detach the listener.
    View view = Utils.findRequiredView(source, R.id.main_layout_ll, "method 'onClick'");
    mainLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    HistoryOrdersItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target first is what makes a second call fail at the check above.
    this.target = null;

    target.mStoreNameTextView = null;
    target.mDateTextView = null;
    target.mValidatedStatusTextView = null;
    target.mCancelledStatusTextView = null;
    target.mRefundedStatusTextView = null;
    target.mTotalTextView = null;

    mainLayoutView.setOnClickListener(null);
    mainLayoutView = null;
  }
}
