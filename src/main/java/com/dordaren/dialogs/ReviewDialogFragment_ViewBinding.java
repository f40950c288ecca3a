/*
 * Connects ReviewDialogFragment's three buttons to its yes, not-now and no handlers through
 * debouncing click listeners. Each button is kept so that unbind can detach its listener.
 */
package com.dordaren.dialogs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class ReviewDialogFragment_ViewBinding implements Unbinder {
  private ReviewDialogFragment target;

  private View view2131297220;

  private View view2131296811;

  private View view2131296803;

  public ReviewDialogFragment_ViewBinding(final ReviewDialogFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted description if the id is absent from source.
    view = Utils.findRequiredView(source, R.id.yes_button, "method 'onYesClicked'");
    view2131297220 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onYesClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.not_now_button, "method 'onNotNowClicked'");
    view2131296811 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNotNowClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.no_button, "method 'onNoClicked'");
    view2131296803 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ReviewDialogFragment target = this.target;
    // Binding can be cleared only once. Target is nulled here, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only listeners are removed, because this fragment holds no bound view fields.
    view2131297220.setOnClickListener(null);
    view2131297220 = null;
    view2131296811.setOnClickListener(null);
    view2131296811 = null;
    view2131296803.setOnClickListener(null);
    view2131296803 = null;
  }
}
