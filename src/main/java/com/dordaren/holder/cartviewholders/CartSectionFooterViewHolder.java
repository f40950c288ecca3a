/*
 * Shows the footer of one cart section: total price, an optional promo discount line and action
 * buttons whose visibility follows the cart status and payment method. The constructor binds views
 * and attaches click handlers once. init then supplies the values, the section and the listener,
 * and each tap is passed to that listener. Edit mode is a flag toggled by enterEditMode and
 * exitEditMode. It changes button labels at once but changes which buttons are shown only on the
 * next init, through setButtons.
 */
package com.dordaren.holder.cartviewholders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dordaren.consumer.R;
import com.dordaren.rest.models.CodePromoModel;
import com.dordaren.rest.models.SectionModel;

import java.util.Arrays;

public class CartSectionFooterViewHolder extends RecyclerView.ViewHolder
{
    @BindView(R.id.cart_section_footer_base_layout)
    View mBaseLayout;

    @BindView(R.id.cart_section_footer_price)
    TextView mTotalPriceTextView;

    @BindView(R.id.cart_edit_button)
    Button mEditButton;

    @BindView(R.id.cart_cancel_button)
    Button mCancelButton;

    @BindView(R.id.cart_validate_button)
    Button mValidateButton;

    @BindView(R.id.cart_confirm_button)
    Button mConfirmButton;

    @BindView(R.id.cart_pay_button)
    Button mPayButton;

    @BindView(R.id.cart_view_button)
    Button mViewButton;

    @BindView(R.id.promo_code_prl)
    PercentRelativeLayout mPromoCodePercentRelativeLayout;

    @BindView(R.id.cart_section_footer_promo_code)
    TextView mPromoCodeTextView;

    /**
     * Set only by init, so taps before the first init do nothing.
     */
    private CartSectionFooterButtonsListener mListener;

    /**
     * Kept across init calls; it decides which branch setButtons takes.
     */
    private boolean isEditing = false;

    /**
     * Milliseconds a button stays disabled after a tap.
     */
    private static final int ON_CLICK_DELAY = 1000;
    private SectionModel mSection;

    public CartSectionFooterViewHolder(View itemView)
    {
        super(itemView);
        ButterKnife.bind(this, itemView);

        // Every button follows the same pattern: notify the listener, disable the button, and
        // re-enable it ON_CLICK_DELAY later, so a second tap within one second does not fire the
        // callback twice. When no listener is set the tap is ignored and the button stays enabled.
        mEditButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mListener != null)
                {
                    mListener.onEditClicked();
                    mEditButton.setEnabled(false);
                    mEditButton.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mEditButton.setEnabled(true);
                        }
                    }, ON_CLICK_DELAY);
                }
            }
        });

        mValidateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mListener != null)
                {
                    mListener.onValidateClicked();
                    mValidateButton.setEnabled(false);
                    mValidateButton.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mValidateButton.setEnabled(true);
                        }
                    }, ON_CLICK_DELAY);
                }
            }
        });

        mConfirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mListener != null)
                {
                    mListener.onConfirmClicked();
                    mConfirmButton.setEnabled(false);
                    mConfirmButton.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mConfirmButton.setEnabled(true);
                        }
                    }, ON_CLICK_DELAY);
                }
            }
        });



        mCancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mListener != null)
                {
                    mListener.onCancelClicked();
                    mCancelButton.setEnabled(false);
                    mCancelButton.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mCancelButton.setEnabled(true);
                        }
                    }, ON_CLICK_DELAY);
                }
            }
        });

        mViewButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mListener != null)
                {
                    mListener.onViewClicked();
                    mViewButton.setEnabled(false);
                    mViewButton.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mViewButton.setEnabled(true);
                        }
                    }, ON_CLICK_DELAY);
                }
            }
        });

        mPayButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mListener != null)
                {
                    mListener.onPayClicked();
                    mPayButton.setEnabled(false);
                    mPayButton.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mPayButton.setEnabled(true);
                        }
                    }, ON_CLICK_DELAY);
                }
            }
        });
    }

    /**
     * Fills the footer for one section. discount is divided by 100 before display, and only when
     * codePromo is non-null, so 250 shows as "-2.50 €". With a null codePromo the discount
     * argument is ignored and the line is hidden.
     */
    public void init(String totalPrice, CodePromoModel codePromo, double discount, SectionModel section, CartSectionFooterButtonsListener listener)
    {
        mTotalPriceTextView.setText(totalPrice);

        if(codePromo != null)
        {
            discount = discount / 100;
            mPromoCodePercentRelativeLayout.setVisibility(View.VISIBLE);
            // String.format here uses the default locale, so the decimal separator follows the
            // device settings.
            mPromoCodeTextView.setText(String.format("-%.2f €", discount));
        }
        else
        {
            mPromoCodePercentRelativeLayout.setVisibility(View.GONE);
        }

        mListener = listener;
        mSection = section;

        // With a null section setButtons is skipped, and the buttons keep whatever visibility they
        // had before.
        if(mSection != null)
            setButtons(isEditing);
    }

    /**
     * Updates only the price text, leaving the promo line, section and buttons as the last init
     * set them.
     */
    public void setTotalPrice(String totalPrice)
    {
        mTotalPriceTextView.setText(totalPrice);
    }

    /**
     * Only the labels and the flag change here; the buttons shown are updated when init next runs
     * setButtons.
     */
    public void enterEditMode()
    {
        isEditing = true;
        mEditButton.setText(R.string.cart_cancel_button);
        mValidateButton.setText(R.string.cart_save_button);
    }

    public void exitEditMode()
    {
        isEditing = false;
        mEditButton.setText(R.string.cart_edit_button);
        mValidateButton.setText(R.string.cart_validate_button);
    }


    public View getBaseLayout()
    {
        return mBaseLayout;
    }



    /**
     * Chooses which action buttons are visible. Every branch sets all six buttons, so the result
     * never depends on what a reused holder showed before. In edit mode only Edit and Validate
     * show, with the labels set by enterEditMode. Outside edit mode, mSection.cart and its status
     * must be non-null, since they are dereferenced without a check.
     */
    private void setButtons(boolean isEditing)
    {
        if(isEditing)
        {
            mPayButton.setVisibility(View.GONE);
            mConfirmButton.setVisibility(View.GONE);
            mValidateButton.setVisibility(View.VISIBLE);
            mEditButton.setVisibility(View.VISIBLE);
            mCancelButton.setVisibility(View.GONE);
            mViewButton.setVisibility(View.GONE);
        }
        else
        {
            // Because of the list check, a status reaching the inner branches is always one of the
            // three values handled below.
            if(mSection.paymentMethod != null && mSection.cart.status.current != null
                    && Arrays.asList("PENDING", "CONFIRMED", "PAID").contains(mSection.cart.status.current))
            {
                String paymentMethod = mSection.paymentMethod;
                String cartStatus = mSection.cart.status.current;

                if(cartStatus.equals("PENDING"))
                {
                    // PENDING: ONLINE payment offers Pay, and any other non-null method offers
                    // Confirm; Edit is shown in both cases.
                    if(paymentMethod.equals("ONLINE"))
                    {
                        mConfirmButton.setVisibility(View.GONE);
                        mValidateButton.setVisibility(View.GONE);
                        mPayButton.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mConfirmButton.setVisibility(View.VISIBLE);
                        mValidateButton.setVisibility(View.GONE);
                        mPayButton.setVisibility(View.GONE);
                    }

                    mEditButton.setVisibility(View.VISIBLE);
                    mCancelButton.setVisibility(View.GONE);
                    mViewButton.setVisibility(View.GONE);
                }
                else if(cartStatus.equals("CONFIRMED"))
                {
                    // CONFIRMED: Validate and Cancel are the only actions.
                    mConfirmButton.setVisibility(View.GONE);
                    mValidateButton.setVisibility(View.VISIBLE);
                    mPayButton.setVisibility(View.GONE);
                    mEditButton.setVisibility(View.GONE);
                    mCancelButton.setVisibility(View.VISIBLE);
                    mViewButton.setVisibility(View.GONE);
                }
                else if(cartStatus.equals("PAID"))
                {
                    // PAID: only View remains.
                    mPayButton.setVisibility(View.GONE);
                    mConfirmButton.setVisibility(View.GONE);
                    mValidateButton.setVisibility(View.GONE);
                    mEditButton.setVisibility(View.GONE);
                    mCancelButton.setVisibility(View.GONE);
                    mViewButton.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // With a missing payment method or status, or a status other than PENDING,
                // CONFIRMED or PAID, every action button is hidden.
                mPayButton.setVisibility(View.GONE);
                mConfirmButton.setVisibility(View.GONE);
                mValidateButton.setVisibility(View.GONE);
                mEditButton.setVisibility(View.GONE);
                mCancelButton.setVisibility(View.GONE);
                mViewButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives one call per accepted tap; which calls can happen depends on which buttons
     * setButtons left visible.
     */
    public interface CartSectionFooterButtonsListener
    {
        void onEditClicked();

        void onValidateClicked();

        void onConfirmClicked();

        void onCancelClicked();

        void onViewClicked();

        void onPayClicked();
    }
}
