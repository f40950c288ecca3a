/*
 * Connects PaymentMethodsFragment to its inflated layout. The constructor looks up four views by
 * id, stores them in the fragment's fields and sets click listeners on the add and remove buttons
 * that call the fragment's handlers. unbind reverses all of this and may run only once.
 */
package com.dordaren.fragments.consumer.payment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

import movile.com.creditcardguide.view.CreditCardView;

public class PaymentMethodsFragment_ViewBinding implements Unbinder {
  private PaymentMethodsFragment target;

  /**
   * The two button views are kept so unbind can remove their click listeners.
   */
  private View view2131296323;

  private View view2131296957;

  public PaymentMethodsFragment_ViewBinding(final PaymentMethodsFragment target, View source) {
    this.target = target;

    View view;
    // The required lookups throw when an id is missing from the layout or has the wrong view type.
    target.mCreditCardView = Utils.findRequiredViewAsType(source, R.id.credit_card_ccv, "field 'mCreditCardView'", CreditCardView.class);
    view = Utils.findRequiredView(source, R.id.add_btn, "field 'mAddButton' and method 'onClickAddPaymentMethodButton'");
    target.mAddButton = Utils.castView(view, R.id.add_btn, "field 'mAddButton'", Button.class);
    view2131296323 = view;
    // The debouncing listener drops a second click delivered before the first one is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickAddPaymentMethodButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.remove_btn, "field 'mRemoveButton' and method 'onClickRemovePaymentMethodButton'");
    target.mRemoveButton = Utils.castView(view, R.id.remove_btn, "field 'mRemoveButton'", Button.class);
    view2131296957 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickRemovePaymentMethodButton();
      }
    });
    target.mNoCardsTextView = Utils.findRequiredViewAsType(source, R.id.no_cards_tv, "field 'mNoCardsTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    PaymentMethodsFragment target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what lets a repeated call be detected.
    this.target = null;

    target.mCreditCardView = null;
    target.mAddButton = null;
    target.mRemoveButton = null;
    target.mNoCardsTextView = null;

    view2131296323.setOnClickListener(null);
    view2131296323 = null;
    view2131296957.setOnClickListener(null);
    view2131296957 = null;
  }
}
