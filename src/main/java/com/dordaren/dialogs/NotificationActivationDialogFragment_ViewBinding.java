/*
 * Attaches NotificationActivationDialogFragment's three click handlers to the yes, not-now and no
 * buttons in its layout. Each button gets a debouncing listener that calls the matching fragment
 * method and is kept in a field so unbind can detach it. There are no view fields to fill, so
 * unbind only clears target and the listeners.
 */
package com.dordaren.dialogs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class NotificationActivationDialogFragment_ViewBinding implements Unbinder {
  private NotificationActivationDialogFragment target;

  private View view7f0903c4;

  private View view7f09022b;

  private View view7f090223;

  public NotificationActivationDialogFragment_ViewBinding(
      final NotificationActivationDialogFragment target, View source) {
    this.target = target;

    View view;
    // The lookup fails, naming the quoted method, if the layout has no view with this id.
    view = Utils.findRequiredView(source, R.id.yes_button, "method 'onClickYesButton'");
    view7f0903c4 = view;
    // Debouncing filters rapid repeated taps, so a quick double tap does not write the preference
    // and dismiss twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickYesButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.not_now_button, "method 'onClickNotNowButton'");
    view7f09022b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNotNowButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.no_button, "method 'onClickNoButton'");
    view7f090223 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNoButton();
      }
    });
  }

  @Override
  public void unbind() {
    // Checks the field directly rather than a local copy; a second call still throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing each listener drops its anonymous class's reference to the fragment.
    view7f0903c4.setOnClickListener(null);
    view7f0903c4 = null;
    view7f09022b.setOnClickListener(null);
    view7f09022b = null;
    view7f090223.setOnClickListener(null);
    view7f090223 = null;
  }
}
