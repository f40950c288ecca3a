/*
 * Second step of product creation: it edits price, discount percent and final price, keeping them
 * consistent as the user types, and passes them to a listener on validation. Two text watchers
 * share state: priceWatcher, attached to both price and discount, computes the final price, and
 * finalePriceWatcher works backwards from a typed final price to the discount. The
 * mIsEditingFinalPrice flag stops their updates from triggering each other in a loop. onResume
 * fills the fields from the product in the activity's intent and then removes that extra.
 */
package com.dordaren.fragments.business.products;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dordaren.consumer.R;
import com.dordaren.rest.models.ProductModel;
import com.dordaren.util.DecimalDigitsInputFilter;
import com.dordaren.views.CustomTextInputLayout;

public class CreateProductPricesFragment extends Fragment {
    @BindView(R.id.product_price)
    CustomTextInputLayout mPriceLayout;
    @BindView(R.id.discount)
    CustomTextInputLayout mDiscountLayout;
    @BindView(R.id.product_final_price)
    CustomTextInputLayout mFinalePriceLayout;
    @BindView(R.id.error_create_product)
    TextView mErrorTextView;

    private Unbinder mUnbinder;
    private ProductModel mProductModel;
    private static final String PICTURE_EDITED_ARG = "picture_edited_arg";

    private String mProductEditedId = null;
    private CreateProductPricesFragmentInterface listener;
    /**
     * Discount as a fraction, 0.15 for 15 percent, kept at full precision while the discount field
     * may show a truncated whole number; this is the value passed to the listener.
     */
    private double realPercent = 0;
    /**
     * Set just before the final price field changes while it has focus; the next priceWatcher pass
     * sees it, clears it and skips recomputing.
     */
    private boolean mIsEditingFinalPrice = false;

    private View rootView;

    /**
     * Stores the product and picture flag in the arguments; onResume fills the fields from the
     * activity's intent extras, not from these arguments.
     */
    public static CreateProductPricesFragment newInstance(ProductModel productModel, boolean pictureEdited) {

        CreateProductPricesFragment fragment = new CreateProductPricesFragment();
        Bundle args = new Bundle();
        args.putParcelable(CreateProductFragment.PRODUCT_ARG, productModel);
        args.putBoolean(PICTURE_EDITED_ARG, pictureEdited);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_create_product_prices_business, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);

        TextWatcher priceWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // A discount written by finalePriceWatcher reaches this branch; recomputing here
                // would overwrite the final price the user is typing.
                if (!mIsEditingFinalPrice) {
                    try {
                    // Which field has focus decides the branch: a typed price recomputes only if a
                    // discount exists, and a typed discount only if a price exists.
                    if (mPriceLayout.getEditText().hasFocus() && mPriceLayout.getEditText().length() > 0) {
                        if (!(mDiscountLayout.getEditText().getText().length() == 0)) {
                            // The discount percent becomes a fraction and the result is rounded to
                            // cents: price 9.99 with discount 33 gives 9.99 − 3.2967 = 6.6933,
                            // ×100 = 669.33, rounded 669, shown as 6.69.
                            double discount = (Double.valueOf(mDiscountLayout.getEditText().getText().toString()) * 0.01);
                            double price = (Double.valueOf(mPriceLayout.getEditText().getText().toString()));
                            double finalPrice = (price - (discount * price));

                            finalPrice = Math.round(finalPrice * 100);
                            mFinalePriceLayout.getEditText().setText(String.valueOf(finalPrice / 100));

                            realPercent = discount;
                        }
                    } else if (mDiscountLayout.getEditText().hasFocus() && (mDiscountLayout.getEditText().length() > 0) && mPriceLayout.getEditText().getText().length() > 0) {
                        double discount = (Double.valueOf(mDiscountLayout.getEditText().getText().toString()) * 0.01);
                        double price = (Double.valueOf(mPriceLayout.getEditText().getText().toString()));
                        double finalPrice = (price - (discount * price));

                        finalPrice = Math.round(finalPrice * 100);
                        mFinalePriceLayout.getEditText().setText(String.valueOf(finalPrice / 100));

                        realPercent = discount;
                    } else if (mDiscountLayout.getEditText().hasFocus() && mDiscountLayout.getEditText().length() == 0) {
                        realPercent = 0;
                        mFinalePriceLayout.getEditText().setText("");
                    }
                    } catch (NumberFormatException e) {
                        // A lone decimal point is not a number yet, so nothing is recomputed.
                    }
                } else {
                    mIsEditingFinalPrice = false;
                }

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {


            }
        };
        // Runs only after the user has typed into the final price field and a price exists,
        // deriving the discount from final ÷ price.
        TextWatcher finalePriceWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (mIsEditingFinalPrice && (mPriceLayout.getEditText().getText().length() > 0)) {
                    try {
                    if (mFinalePriceLayout.getEditText().getText().length() > 0) {
                        double price = (Double.valueOf(mPriceLayout.getEditText().getText().toString()));
                        double finalPrice = (Double.valueOf(mFinalePriceLayout.getEditText().getText().toString()));
                        // A final price above the price is capped to the price and the discount is
                        // cleared.
                        if (finalPrice >price) {
                            mFinalePriceLayout.getEditText().setText(String.valueOf(price));
                            mDiscountLayout.getEditText().setText("");
                        } else {
                            // Price 20 and final 17 gives 100 − 85 = 15, so the field shows 15 and
                            // realPercent is 0.15; with 9.99 and 6.69 it is 33.033, shown as 33 by
                            // truncation while realPercent keeps 0.33033.
                            double newDiscount = ((100 - ((finalPrice / price) * 100)));
                            realPercent = newDiscount / 100;
                            mDiscountLayout.getEditText().setText(String.valueOf((int) (newDiscount)));
                        }


                    } else {
                        realPercent = 0;
                        mDiscountLayout.getEditText().setText("");
                    }
                    } catch (NumberFormatException e) {
                        // A lone decimal point is not a number yet, so nothing is recomputed.
                    }
                }

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // Checked before each change, so text set by code while another field has focus
                // does not set the flag.
                if (mFinalePriceLayout.getEditText().hasFocus())
                    mIsEditingFinalPrice = true;
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        };
        mPriceLayout.getEditText().addTextChangedListener(priceWatcher);
        // The price and final price fields use the same DecimalDigitsInputFilter settings; the
        // discount field has no filter.
        mPriceLayout.getEditText().setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});
        mDiscountLayout.getEditText().addTextChangedListener(priceWatcher);
        mFinalePriceLayout.getEditText().addTextChangedListener(finalePriceWatcher);
        mFinalePriceLayout.getEditText().setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads the product from the activity's intent, as CreateProductFragment does, and copies
        // its name, description, picture and id.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            ProductModel product = bundle.getParcelable("product");

            if (product != null) {
                mProductModel = new ProductModel();
                mProductModel.setPicture(product.getPicture());
                mProductModel.setDescription(product.getDescription());
                mProductModel.setName(product.getName());
                mProductEditedId = product.getId();
                mProductModel.setId(product.getId());
                double price = product.getPrice();
                // The stored discount is a fraction, so 0.15 is shown as 15 and the final price is
                // derived from it.
                realPercent = product.getDiscount();

                if (price > 0) {
                    mPriceLayout.getEditText().setText(String.valueOf(round(price, 2)));
                }

                if (realPercent > 0)
                    mDiscountLayout.getEditText().setText(String.valueOf(Math.round(realPercent * 100)));


                if ((realPercent > 0) && (price>0)) {
                    double finalPrice = price - (realPercent * price);
                    mFinalePriceLayout.getEditText().setText(String.valueOf( round(finalPrice, 2)));
                }
            }
            // Removing the extra means later resumes, here or in CreateProductFragment, no longer
            // refill the fields over the user's edits.
            getActivity().getIntent().removeExtra("product");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }

    /**
     * Rounds half up to the given number of decimal places by scaling by a power of ten: 6.6933
     * with 2 places gives 669.33, rounded 669, then 6.69; negative places throw.
     */
    private double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    @OnClick(R.id.create_product_validate_button)
    void onClickValidate() {
        hideKeyboard();

        if (listener != null) {
            listener.onClickValidateButton(mPriceLayout, mDiscountLayout, mErrorTextView, realPercent, mProductEditedId, rootView);
        }
    }

    private void hideKeyboard() {
        if (getActivity() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard from the currently focused view's window, only when the
            // input method is taking text.
            if (inputMethodManager.isAcceptingText()) {
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        0);
            }
        }
    }

    public void setListener(CreateProductPricesFragmentInterface listener) {
        this.listener = listener;
    }

    public interface CreateProductPricesFragmentInterface {
        void onClickValidateButton(CustomTextInputLayout productPrice, CustomTextInputLayout productDiscount,
                                   TextView errorBox, double realPercent, String productEditId, View rootView);
    }
}
