/*
 * Wires PromoCodeDialogFragment's views and click handlers to an inflated layout. The constructor
 * looks up each required view, assigns the fragment's fields and attaches click listeners that
 * call the add and cancel handlers. unbind reverses all of this.
 */
package com.dordaren.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.R;

public class PromoCodeDialogFragment_ViewBinding implements Unbinder {
  private PromoCodeDialogFragment target;

  private View view2131296323;

  private View view2131296390;

  /**
   * Each lookup fails with the quoted description if the id is missing from source. The progress
   * bar id comes from the imported R class, while the others use the app's own R.
   */
  public PromoCodeDialogFragment_ViewBinding(final PromoCodeDialogFragment target, View source) {
    this.target = target;

    View view;
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, com.dordaren.consumer.R.id.add_btn, "field 'mAddButton' and method 'onClickAddButton'");
    target.mAddButton = Utils.castView(view, com.dordaren.consumer.R.id.add_btn, "field 'mAddButton'", Button.class);
    // Kept only so that unbind can remove this button's listener.
    view2131296323 = view;
    // The debouncing listener drops repeated taps that arrive in quick succession before calling
    // the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAddButton();
      }
    });
    target.mPromoCodeEditText = Utils.findRequiredViewAsType(source, com.dordaren.consumer.R.id.promo_code_et, "field 'mPromoCodeEditText'", EditText.class);
    target.mErrorTextView = Utils.findRequiredViewAsType(source, com.dordaren.consumer.R.id.error_tv, "field 'mErrorTextView'", TextView.class);
    view = Utils.findRequiredView(source, com.dordaren.consumer.R.id.cancel_btn, "method 'onClickCancelButton'");
    view2131296390 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancelButton();
      }
    });
  }

  @Override
  public void unbind() {
    PromoCodeDialogFragment target = this.target;
    // Binding can be cleared only once. Target is nulled on the first call, so a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mAddButton = null;
    target.mPromoCodeEditText = null;
    target.mErrorTextView = null;

    view2131296323.setOnClickListener(null);
    view2131296323 = null;
    view2131296390.setOnClickListener(null);
    view2131296390 = null;
  }
}
