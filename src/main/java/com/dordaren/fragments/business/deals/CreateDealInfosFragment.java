/*
 * Drives the form for creating or editing a deal: quantity, base price, discount, final price,
 * date, start and end hour spinners, recurrence, an optional EAN choice and an optional pickup
 * window. onCreate builds the EAN adapter over the shared eans list. onCreateView binds the views,
 * sets chained hour defaults and attaches two text watchers. Those watchers keep price, discount
 * and final price in step through the mIsEditingFinalPrice flag, and each computed final price
 * narrows the EAN list to matching prices. The first onResume prefills everything from the
 * arguments. The validate button hands the views and derived values to the registered listener.
 */
package com.dordaren.fragments.business.deals;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dordaren.consumer.R;
import com.dordaren.rest.models.DealModel;
import com.dordaren.rest.models.EANGroupModel;
import com.dordaren.rest.models.EanModel;
import com.dordaren.util.DateHelper;
import com.dordaren.util.DealHelper;
import com.dordaren.util.DecimalDigitsInputFilter;
import com.dordaren.views.CustomTextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class CreateDealInfosFragment extends Fragment {

    private final String TAG = CreateDealInfosFragment.class.getSimpleName();

    // the fragment initialization parameters
    private final static String DEAL_ARG = "deal_arg";
    /**
     * newInstance(EANGroupModel) never stores DEAL_ARG, so onResume reads a null deal and sets up
     * only the EAN section.
     */
    private final static String EAN_GROUP_ARG = "ean_group_arg";
    /**
     * Filled in onResume. The pickup helpers read it without a null check, which holds because
     * onResume calls them only inside its mDeal != null branch.
     */
    DealModel mDeal;
    private EANGroupModel mEANGroupModel;

    /**
     * Holds the binding made in onCreateView so that onDestroyView can release it.
     */
    private Unbinder mUnbinder;

    @BindView(R.id.quantity)
    CustomTextInputLayout mQuantityLayout;

    @BindView(R.id.deal_price)
    CustomTextInputLayout mPriceLayout;

    @BindView(R.id.discount)
    CustomTextInputLayout mDiscountLayout;

    @BindView(R.id.deal_final_price)
    CustomTextInputLayout mFinalePriceLayout;

    @BindView(R.id.create_deal_date)
    DatePicker mDatePicker;

    @BindView(R.id.start_at_spinner)
    Spinner mHourFromSpinner;

    @BindView(R.id.end_at_spinner)
    Spinner mHourToSpinner;

    @BindView(R.id.hours_error_message)
    TextView mHoursErrorTextView;

    @BindView(R.id.error_create_product)
    TextView mErrorTextView;

    @BindView(R.id.ean_layout)
    View mEanLayout;

    @BindView(R.id.ean_label)
    TextView mEanTextView;

    @BindView(R.id.ean_spinner)
    Spinner mEanSpinner;

    @BindView(R.id.recurrence_spiner)
    Spinner mReccurences;

    @BindView(R.id.pickup_cb)
    CheckBox mPickupCheckBox;

    @BindView(R.id.pickup_start_at_spinner)
    Spinner mPickupHourFromSpinner;

    @BindView(R.id.pickup_end_at_spinner)
    Spinner mPickupHourToSpinner;

    @BindView(R.id.pickup_hours_error_tv)
    TextView mPickupHoursErrorTextView;

    @BindView(R.id.pickup_tv)
    TextView mPickupTextView;

    @BindView(R.id.pickup_spinners_ll)
    LinearLayout mPickupSpinnersLinearLayout;

    /**
     * Wraps the eans list itself, so resetEANS and filterEANSOnPrice change the list in place and
     * then call notifyDataSetChanged.
     */
    private ArrayAdapter<EanModel> mEanAdapter;
    private CreateDealInfosFragmentInterface mListener;

    View rootView;

    /**
     * Discount as a fraction (0.15 means 15%) rather than the whole number shown in the discount
     * field. It is passed to the listener on validate.
     */
    private double realPercent = 0d;
    /**
     * Set by the final-price watcher when the user types in the focused final-price field. When
     * the shared price/discount watcher sees it set, it clears it and skips recomputing, so a
     * discount written from the final price does not overwrite that final price.
     */
    private boolean mIsEditingFinalPrice = false;
    /**
     * Keeps onResume from reapplying the arguments over user edits after the first resume.
     */
    private boolean mArgumentsLoaded = false;

    public CreateDealInfosFragment() {
        // Required empty public constructor
    }

    /**
     * Used when a deal is edited or relaunched: onResume prefills from dealModel and sets up the
     * EAN spinner from eanGroupModel.
     */
    public static CreateDealInfosFragment newInstance(DealModel dealModel, EANGroupModel eanGroupModel) {
        CreateDealInfosFragment fragment = new CreateDealInfosFragment();
        Bundle args = new Bundle();
        args.putParcelable(DEAL_ARG, dealModel);
        args.putParcelable(EAN_GROUP_ARG, eanGroupModel);
        fragment.setArguments(args);
        return fragment;
    }

    public static CreateDealInfosFragment newInstance(EANGroupModel eanGroupModel) {
        CreateDealInfosFragment fragment = new CreateDealInfosFragment();
        Bundle args = new Bundle();
        args.putParcelable(EAN_GROUP_ARG, eanGroupModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The eans field is initialised at its declaration, which runs before onCreate, so the
        // adapter gets an existing list that it keeps referencing.
        mEanAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, eans);
        mEanAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_create_deal_infos_business, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);
        // Subtracting one second keeps the current moment above the minimum, so today stays
        // selectable while earlier days are not.
        mDatePicker.setMinDate(System.currentTimeMillis() - 1000);
        // These defaults chain the fields: start is the next half-hour slot, end is one slot
        // later, pickup starts at the end slot, and pickup ends two slots after that or on the last slot.
        mHourFromSpinner.setSelection(getNextStartHour(Calendar.getInstance()));
        // getNextStartHour caps its index at two below the length of R.array.deal_hours, so this
        // +1 stays inside that range.
        mHourToSpinner.setSelection(mHourFromSpinner.getSelectedItemPosition() + 1);
        mPickupHourFromSpinner.setSelection(mHourToSpinner.getSelectedItemPosition());
        // Math.min clamps to the last index. For example, with 10 entries and pickup start at 8,
        // min(10, 9) selects 9.
        mPickupHourToSpinner.setSelection(Math.min(mPickupHourFromSpinner.getSelectedItemPosition() + 2, mPickupHourToSpinner.getCount() - 1));

        mEanSpinner.setAdapter(mEanAdapter);

        // Shared by the price and discount fields. It tells the source apart by focus and
        // recomputes the final price only when both values are present.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A set flag means this change came from the final-price watcher writing the
                // discount, so clearing the flag and returning prevents a feedback loop.
                if (!mIsEditingFinalPrice) {
                    if (mPriceLayout.getEditText().hasFocus() && mPriceLayout.getEditText().length() > 0) {
                        // Double.valueOf(".") throws NumberFormatException, so a lone dot is
                        // cleared before any parsing.
                        if (mPriceLayout.getEditText().getText().toString().equals(".")) {
                            mPriceLayout.getEditText().setText("");
                            return;
                        }
                        // While only the price is filled, the final price and EAN list are left as
                        // they are until a discount exists.
                        if (mDiscountLayout.getEditText().getText().length() > 0) {
                            double percent = 0;
                            if (!TextUtils.isEmpty(mDiscountLayout.getEditText().getText().toString())) {
                                percent = Double.valueOf(mDiscountLayout.getEditText().getText().toString()) * 0.01;
                            }

                            double price = 0d;
                            if (!TextUtils.isEmpty(mPriceLayout.getEditText().getText().toString())) {
                                price = Double.valueOf(mPriceLayout.getEditText().getText().toString());
                            }
                            // For example, price 12.50 with discount "15" gives percent 0.15 and a
                            // final price of 10.625. Math.round(1062.5) is 1063, which displays as
                            // 10.63. The EAN filter below gets the same rounded 10.63.
                            double finalePrice = price - (price * percent);
                            long finalePriceRounded = Math.round(finalePrice * 100);
                            mFinalePriceLayout.getEditText().setText(String.valueOf(finalePriceRounded / 100d));
                            // Keeps the exact fraction from the typed discount, not one derived
                            // from the rounded final price.
                            realPercent = percent;
                            filterEANSOnPrice(finalePriceRounded / 100d);
                        }
                    } else if (mDiscountLayout.getEditText().hasFocus() && mDiscountLayout.getEditText().length() > 0 && mPriceLayout.getEditText().getText().length() > 0) {
                        if (mPriceLayout.getEditText().getText().toString().equals(".")) {
                            mPriceLayout.getEditText().setText("");
                            return;
                        }
                        double percent = 0;
                        if (!TextUtils.isEmpty(mDiscountLayout.getEditText().getText().toString())) {
                            percent = Double.valueOf(mDiscountLayout.getEditText().getText().toString()) * 0.01;
                        }

                        double price = 0d;
                        if (!TextUtils.isEmpty(mPriceLayout.getEditText().getText().toString())) {
                            price = Double.valueOf(mPriceLayout.getEditText().getText().toString());
                        }
                        double finalePrice = price - (price * percent);
                        long finalePriceRounded = Math.round(finalePrice * 100);
                        mFinalePriceLayout.getEditText().setText(String.valueOf(finalePriceRounded / 100d));
                        realPercent = percent;
                        filterEANSOnPrice(finalePriceRounded / 100d);
                    }
                } else {
                    mIsEditingFinalPrice = false;
                }
            }
        };

        // Works backwards from a final price typed by the user to a discount, and also narrows the
        // EAN list.
        TextWatcher finalPriceTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The flag is set only for user typing in the focused final-price field. When the
                // shared watcher writes this field, the price or discount field has focus, so the
                // flag stays false and afterTextChanged does nothing.
                if (mFinalePriceLayout.getEditText().hasFocus()) {
                    mIsEditingFinalPrice = true;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mIsEditingFinalPrice) {
                    if (mPriceLayout.getEditText().getText().toString().equals(".")) {
                        mPriceLayout.getEditText().setText("");
                        return;
                    }
                    if (mFinalePriceLayout.getEditText().getText().toString().equals(".")) {
                        mFinalePriceLayout.getEditText().setText("");
                        return;
                    }
                    if (mPriceLayout.getEditText().getText().length() > 0) {
                        if (mFinalePriceLayout.getEditText().getText().length() > 0) {
                            // Despite its name, finalePrice holds the parsed base price field,
                            // while checkFinalePrice holds the typed final price.
                            double finalePrice = Double.valueOf(mPriceLayout.getEditText().getText().toString());
                            double checkFinalePrice = Double.valueOf(mFinalePriceLayout.getEditText().getText().toString());
                            // The EAN list is filtered with the value as typed, before the clamp
                            // below.
                            filterEANSOnPrice(checkFinalePrice);
                            // A final price above the base is replaced by the base price and the
                            // discount cleared. For example, base 10 with 12 typed resets the
                            // field to 10.
                            if (checkFinalePrice > finalePrice) {
                                mFinalePriceLayout.getEditText().setText(String.valueOf(finalePrice));
                                mDiscountLayout.getEditText().setText("");
                                return;
                            } else {
                                // For example, base 20 with 16.99 typed gives 100 - 84.95 = 15.05.
                                // realPercent becomes 0.1505, while the field shows 15 because the
                                // int cast truncates.
                                double discount = 100 - ((checkFinalePrice / finalePrice) * 100);
                                realPercent = discount / 100d;
                                // This write fires the shared watcher, which sees the flag, clears
                                // it and skips, leaving the typed final price intact.
                                mDiscountLayout.getEditText().setText(String.valueOf((int) discount));
                            }
                        } else {
                            // An emptied final price clears the discount and restores the
                            // unfiltered EAN list.
                            mDiscountLayout.getEditText().setText("");
                            resetEANS();
                        }
                    } else {
                        // With no base price nothing can be derived, so the flag is dropped and
                        // the discount is left untouched.
                        mIsEditingFinalPrice = false;
                    }
                }
            }
        };

        mPriceLayout.getEditText().addTextChangedListener(textWatcher);
        // The price and final-price fields share this filter; the discount field gets none here.
        mPriceLayout.getEditText().setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});

        // The same watcher instance serves the discount field and picks its branch by which field
        // has focus.
        mDiscountLayout.getEditText().addTextChangedListener(textWatcher);

        mFinalePriceLayout.getEditText().addTextChangedListener(finalPriceTextWatcher);
        mFinalePriceLayout.getEditText().setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Arguments are read on the first resume only, so later resumes keep the values the user
        // has edited.
        if (getArguments() != null && !mArgumentsLoaded) {
            mArgumentsLoaded = true;
            // Bundle.getParcelable returns null for a missing key, which is the case for the
            // one-argument newInstance.
            mDeal = getArguments().getParcelable(DEAL_ARG);
            mEANGroupModel = getArguments().getParcelable(EAN_GROUP_ARG);
            if (mDeal != null) {
                if (mDeal.quantity != null && mDeal.quantity > 0) {
                    // %.0f prints the quantity without decimals, for example 3.0 as "3".
                    mQuantityLayout.getEditText().setText(String.format(Locale.US, "%.0f", mDeal.quantity));
                }

                // The discount is stored as a fraction. For example, 0.25 shows as
                // Math.round(25.0) = 25 in the discount field below.
                double dealPrice = mDeal.price.floatValue();
                realPercent = mDeal.discount.floatValue();

                if (dealPrice > 0) {
                    mPriceLayout.getEditText().setText(String.valueOf(round(dealPrice, 2)));
                }

                if (realPercent > 0) {
                    mDiscountLayout.getEditText().setText(String.valueOf(Math.round(realPercent * 100)));
                }

                // For example, price 20 with discount 0.25 gives round(15.0, 2) = 15.0 as the
                // final price, which also filters the EAN list.
                if (realPercent > 0 && dealPrice > 0) {
                    double finalPrice = round(dealPrice - realPercent * dealPrice, 2);
                    mFinalePriceLayout.getEditText().setText(String.valueOf(finalPrice));
                    filterEANSOnPrice(finalPrice);
                }

                // Only the times of day are reused. The end is moved onto today, or tomorrow when
                // its day of year was after the start's. For example, a deal running from 22:00 to
                // 01:00 the next day gets an end of 01:00 tomorrow.
                if (mDeal.startAt != null && mDeal.expireAt != null) {
                    DateTime start = new DateTime(mDeal.startAt);
                    DateTime end = new DateTime(mDeal.expireAt);
                    DateTime endDateTime;
                    if (end.getDayOfYear() > start.getDayOfYear()) {
                        endDateTime = end.withDayOfYear(new DateTime().getDayOfYear()).plusDays(1);
                    } else {
                        endDateTime = end.withDayOfYear(new DateTime().getDayOfYear());
                    }

                    // If that end time is still ahead, the deal's end hour and pickup hours are
                    // kept. Otherwise the end goes one slot after the default start, and pickup
                    // hours are chained from it.
                    if (endDateTime.isAfterNow()) {
                        mHourToSpinner.setSelection(getSpinnerSelectionFromDate(endDateTime));
                        setEditPickupHours();
                    } else {
                        mHourToSpinner.setSelection(mHourFromSpinner.getSelectedItemPosition() + 1);
                        setRelaunchPickupHours();
                    }

                    // A start already past keeps the defaults from onCreateView. Joda months are
                    // 1-based while DatePicker months are 0-based, hence the -1.
                    if (start.isAfterNow()) {
                        mHourFromSpinner.setSelection(getSpinnerSelectionFromDate(start));
                        mDatePicker.updateDate(start.getYear(), start.getMonthOfYear() - 1, start.getDayOfMonth());
                    }

                }
                // Only None, Daily and Weekly map to positions 0 to 2. Any other value leaves the
                // recurrence spinner where it was.
                if (!TextUtils.isEmpty(mDeal.typeRecurence)) {
                    if ("None".equalsIgnoreCase(mDeal.typeRecurence)) {
                        mReccurences.setSelection(0);
                    } else if ("Daily".equalsIgnoreCase(mDeal.typeRecurence)) {
                        mReccurences.setSelection(1);
                    } else if ("Weekly".equalsIgnoreCase(mDeal.typeRecurence)) {
                        mReccurences.setSelection(2);
                    }
                }

            }

            // The EAN picker is shown only for a group with an eans array and auto_match false.
            // When mandatory is true, the label changes and resetEANS omits the placeholder.
            if (mEANGroupModel != null && mEANGroupModel.eans != null) {
                if (!mEANGroupModel.auto_match) {
                    mEanLayout.setVisibility(View.VISIBLE);
                    if (mEANGroupModel.mandatory) {
                        mEanTextView.setText(R.string.create_deal_ean_label_mandatory);
                    } else {
                        mEanTextView.setText(R.string.create_deal_ean_label);
                    }
                    // This runs after the filterEANSOnPrice call above, so the list shown after
                    // loading is the full, unfiltered one.
                    resetEANS();
                } else {
                    mEanLayout.setVisibility(View.GONE);
                }
            } else {
                mEanLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies the deal's own pickup times and turns the pickup section on. If either time is
     * missing, the spinners keep their onCreateView defaults and the checkbox is left alone.
     */
    private void setEditPickupHours() {
        if (mDeal.pickUpStart != null && mDeal.pickUpEnd != null) {
            DateTime start = new DateTime(mDeal.pickUpStart);
            DateTime end = new DateTime(mDeal.pickUpEnd);
            mPickupHourFromSpinner.setSelection(getSpinnerSelectionFromDate(start));
            mPickupHourToSpinner.setSelection(getSpinnerSelectionFromDate(end));
            mPickupCheckBox.setChecked(true);
            mPickupTextView.setVisibility(View.VISIBLE);
            mPickupSpinnersLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps pickup enabled for a deal that had one, but rebuilds the window from the new end slot:
     * from equals end, and to is two slots later.
     */
    private void setRelaunchPickupHours() {
        if (mDeal.pickUpStart != null && mDeal.pickUpEnd != null) {
            mPickupHourFromSpinner.setSelection(mHourToSpinner.getSelectedItemPosition());
            mPickupHourToSpinner.setSelection(mPickupHourFromSpinner.getSelectedItemPosition() + 2);
            mPickupCheckBox.setChecked(true);
            mPickupTextView.setVisibility(View.VISIBLE);
            mPickupSpinnersLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The only list behind mEanAdapter, and the one passed to the listener on validate. It is
     * final and only ever cleared and refilled.
     */
    private final List<EanModel> eans = new ArrayList<>();

    /**
     * Puts the placeholder first unless a choice is mandatory, then every group EAN in array
     * order.
     */
    private void resetEANS() {
        if (mEANGroupModel.eans == null) return;
        eans.clear();
        if (!mEANGroupModel.mandatory) {
            eans.add(new FakeEanModel());
        }
        if (mEANGroupModel.eans != null && mEANGroupModel.eans.length > 0) {
            for (int i = 0; i < mEANGroupModel.eans.length; i++) {
                eans.add(mEANGroupModel.eans[i]);
            }
        }
        mEanAdapter.notifyDataSetChanged();
    }

    /**
     * Matching uses exact double equality, so a final price of 10.63 keeps only EANs whose price
     * is that same double; a price of 10.625 would not match.
     */
    private void filterEANSOnPrice(double price) {
        if (mEANGroupModel == null || mEANGroupModel.eans == null) return;
        eans.clear();
        if (!mEANGroupModel.mandatory) {
            eans.add(new FakeEanModel());
        }
        for (int i = 0; i < mEANGroupModel.eans.length; i++) {
            if (mEANGroupModel.eans[i].price == price) {
                eans.add(mEANGroupModel.eans[i]);
            }
        }
        mEanAdapter.notifyDataSetChanged();
    }

    /**
     * Placeholder entry meaning no EAN. Its price of -1 sets it apart from real entries, and
     * ArrayAdapter displays its toString. As an inner class it calls the fragment's getString, so
     * it can only be built while the fragment is attached.
     */
    public class FakeEanModel extends EanModel {

        public FakeEanModel() {
            price = -1d;
            description = getString(R.string.ean_spinner_none);
        }

        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * Returns the half-hour slot containing the given time, counted from hour 6. For example,
     * 14:45 gives (14-6)*2+1 = 17. Times before 6 clamp to 0, and late times clamp to length-2 so
     * one end slot remains after the start.
     */
    private int getNextStartHour(Calendar calendar) {
        int value = calendar.get(Calendar.HOUR_OF_DAY) - 6;
        int result = value * 2;
        if (calendar.get(Calendar.MINUTE) >= 30) result++;

        String[] spinnerChoices = getResources().getStringArray(R.array.deal_hours);
        if (result < 0) {
            return 0;
        } else if (result < spinnerChoices.length - 1) {
            return result;
        } else {
            return spinnerChoices.length - 2;
        }
    }

    /**
     * Builds a zero-padded "HH:mm" key, for example 9:05 as "09:05", and finds it in
     * R.array.deal_hours. A time not in the list, such as 09:10, falls back to index 0.
     */
    private int getSpinnerSelectionFromDate(DateTime date) {
        String[] spinnerChoices = getResources().getStringArray(R.array.deal_hours);
        String stringToSearch = String.valueOf(
                ((date.getHourOfDay() < 10) ? String.valueOf("0" + date.getHourOfDay()) : String.valueOf(date.getHourOfDay())) +
                        ":" +
                        ((date.getMinuteOfHour() < 10) ? String.valueOf("0" + date.getMinuteOfHour()) : String.valueOf(date.getMinuteOfHour())));
        for (int i = 0; i < spinnerChoices.length; i++) {
            if (stringToSearch.equalsIgnoreCase(spinnerChoices[i])) {
                return i;
            }
        }
        return 0;
    }


    /**
     * Scales by 10^places, rounds half up and scales back. For example, round(10.625, 2) turns
     * 1062.5 into 1063, giving 10.63. Negative places are rejected.
     */
    private double round(double value, int places) {
        if (places < 0) {
            throw new IllegalArgumentException();
        }
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views. They are bound again in the next onCreateView.
        mUnbinder.unbind();
    }

    /**
     * Validation and error display happen in the listener, which receives the views themselves
     * plus realPercent, eans and the pickup state. Without a listener the click does nothing.
     */
    @OnClick(R.id.store_publish_deal)
    void onValidate() {
        if (mListener != null) {
            mListener.onClickValidateButton(mQuantityLayout, mPriceLayout, mDiscountLayout, realPercent, mEanSpinner, eans,
                    mHourFromSpinner, mHourToSpinner, mHoursErrorTextView, rootView, mErrorTextView, mReccurences,
                    mDatePicker, mPickupCheckBox.isChecked(), mPickupHourFromSpinner, mPickupHourToSpinner, mPickupHoursErrorTextView);
        }
    }

    /**
     * The only place mListener is assigned, so it must be called before validate can do anything.
     */
    public void setListener(CreateDealInfosFragmentInterface listener) {
        this.mListener = listener;
    }

    public interface CreateDealInfosFragmentInterface {
        void onClickValidateButton(CustomTextInputLayout quantityLayout, CustomTextInputLayout productPriceLayout,
                                   CustomTextInputLayout discountLayout, double realPercent, Spinner eanSpinner, List<EanModel> eans,
                                   Spinner start, Spinner end, TextView hoursErrorTextView, View rootView,
                                   TextView errorTextView, Spinner recurenceSpinner, DatePicker datePicker, boolean isPickUpSet,
                                   Spinner pickupStartHoursSpinner, Spinner pickupEndHoursSpinner, TextView pickupHoursErrorTextView);
    }

    /**
     * Must run after onCreateView because it writes bound views. The four text fields are cleared
     * first, then price, discount and final price are filled only when both price and discount are
     * positive. Discount 0.15 shows as "15.00".
     */
    public void setDeal(DealModel deal) {
        mQuantityLayout.getEditText().setText("");
        mPriceLayout.getEditText().setText("");
        mDiscountLayout.getEditText().setText("");
        mFinalePriceLayout.getEditText().setText("");
        if (deal.price != null && deal.price > 0 && deal.discount != null && deal.discount > 0) {
            mPriceLayout.getEditText().setText(String.format(Locale.US, "%.2f", deal.price));
            mDiscountLayout.getEditText().setText(String.format(Locale.US, "%.2f", deal.discount * 100));
            mFinalePriceLayout.getEditText().setText(String.format(Locale.US, "%.2f", DealHelper.getFinalPrice(deal.price, deal.discount)));
            realPercent = deal.discount;
        }
        // Only the end hour is taken from the deal here; the start hour, date and recurrence keep
        // their current values.
        if (deal.expireAt != null) {
            mHourToSpinner.setSelection(getSpinnerSelectionFromDate(DateHelper.getDateTime(deal.expireAt)));
        }
        if (deal.pickUpStart != null && deal.pickUpEnd != null) {
            mPickupHourFromSpinner.setSelection(getSpinnerSelectionFromDate(DateHelper.getDateTime(deal.pickUpStart)));
            mPickupHourToSpinner.setSelection(getSpinnerSelectionFromDate(DateHelper.getDateTime(deal.pickUpEnd)));
            mPickupCheckBox.setChecked(true);
            mPickupTextView.setVisibility(View.VISIBLE);
            mPickupSpinnersLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles only the visibility of the pickup section. The checked state itself is read by
     * onValidate.
     */
    @OnClick(R.id.pickup_cb)
    public void onClickPickupCheckBox() {
        if (mPickupCheckBox.isChecked()) {
            mPickupTextView.setVisibility(View.VISIBLE);
            mPickupSpinnersLinearLayout.setVisibility(View.VISIBLE);
        } else {
            mPickupTextView.setVisibility(View.GONE);
            mPickupSpinnersLinearLayout.setVisibility(View.GONE);
        }
    }

}
