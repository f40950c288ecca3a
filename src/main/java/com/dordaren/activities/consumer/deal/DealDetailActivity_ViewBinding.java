/*
 * Wires a DealDetailActivity to its layout. The constructor looks up each required view under the
 * source view, stores it in the activity's fields, and attaches debounced click listeners that
 * forward taps to the activity's handler methods. The six clickable views are also kept in this
 * object's own fields so that unbind can detach their listeners later. Call unbind once:
 * afterwards every bound field on the activity is null, and a second call throws.
 */
package com.dordaren.activities.consumer.deal;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

/**
 * Implements Unbinder so the activity can release every view reference and click listener through
 * a single unbind call.
 */
public class DealDetailActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity while bindings are live. It becomes null on unbind, which is how a
     * repeated unbind is detected.
     */
    private DealDetailActivity target;

    /**
     * These references exist so unbind can clear the listeners. Most of these views have no field
     * on the activity, so the views can only be reached through here.
     */
    private View view7f090103;
    private View view7f090064;
    private View view7f090063;
    private View view7f090327;
    private View view7f090113;
    private View view7f09007a;

    public DealDetailActivity_ViewBinding(DealDetailActivity target) {
        // Uses the window's decor view as the search root, so lookups cover the whole activity
        // layout. The activity must already have its content view set, or the required lookups
        // fail.
        this(target, target.getWindow().getDecorView());
    }

    public DealDetailActivity_ViewBinding(final DealDetailActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing from the source hierarchy or the view
        // is not of the given class. The quoted string names the binding in that error message.
        target.m_pictureDealView = Utils.findRequiredViewAsType(source, R.id.background_deal_detail, "field 'm_pictureDealView'", ImageView.class);
        target.m_nameStoreView = Utils.findRequiredViewAsType(source, R.id.name_store_deal_detail, "field 'm_nameStoreView'", TextView.class);
        target.m_distanceView = Utils.findRequiredViewAsType(source, R.id.distance_deal_detail, "field 'm_distanceView'", TextView.class);
        target.m_nameDealView = Utils.findRequiredViewAsType(source, R.id.name_deal_deal_detail, "field 'm_nameDealView'", TextView.class);
        target.m_descriptionDealView = Utils.findRequiredViewAsType(source, R.id.description_deal_deal_detail, "field 'm_descriptionDealView'", TextView.class);
        target.m_discountView = Utils.findRequiredViewAsType(source, R.id.discount_deal_detail, "field 'm_discountView'", TextView.class);
        target.m_priceWithDiscount = Utils.findRequiredViewAsType(source, R.id.price_with_discount_deal_detail, "field 'm_priceWithDiscount'", TextView.class);
        target.m_priceWithoutDiscountView = Utils.findRequiredViewAsType(source, R.id.price_without_discount_deal_detail, "field 'm_priceWithoutDiscountView'", TextView.class);
        target.m_quantityRemainingView = Utils.findRequiredViewAsType(source, R.id.quantity_remaining_deal_detail, "field 'm_quantityRemainingView'", TextView.class);
        target.m_timeRemainingView = Utils.findRequiredViewAsType(source, R.id.time_deal_detail, "field 'm_timeRemainingView'", TextView.class);
        target.mNormalLinearLayout = Utils.findRequiredViewAsType(source, R.id.normal_ll, "field 'mNormalLinearLayout'", LinearLayout.class);
        target.mOptiBoxExplanationTextView = Utils.findRequiredViewAsType(source, R.id.description_deal_optibox, "field 'mOptiBoxExplanationTextView'", TextView.class);
        target.m_quantitySelectedView = Utils.findRequiredViewAsType(source, R.id.quantity_selected_deal_detail, "field 'm_quantitySelectedView'", TextView.class);
        target.m_totalPriceView = Utils.findRequiredViewAsType(source, R.id.total_deal_detail, "field 'm_totalPriceView'", TextView.class);
        target.mDescriptionLayout = Utils.findRequiredViewAsType(source, R.id.description_layout, "field 'mDescriptionLayout'", RelativeLayout.class);
        // This view is both a field and a click target. It is looked up once untyped, cast for the
        // field, and then reused for the listener.
        view = Utils.findRequiredView(source, R.id.description_layout_black_background, "field 'mDescriptionLayoutBlackBackground' and method 'onClickInfoIcon'");
        target.mDescriptionLayoutBlackBackground = Utils.castView(view, R.id.description_layout_black_background, "field 'mDescriptionLayoutBlackBackground'", RelativeLayout.class);
        view7f090103 = view;
        // DebouncingOnClickListener ignores clicks that land before the main thread has re-enabled
        // it after the previous click, so a fast double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickInfoIcon();
            }
        });
        target.mCreditCardImageView = Utils.findRequiredViewAsType(source, R.id.credit_card_iv, "field 'mCreditCardImageView'", ImageView.class);
        target.mMoneyImageView = Utils.findRequiredViewAsType(source, R.id.money_iv, "field 'mMoneyImageView'", ImageView.class);
        target.mDeliveryImageView = Utils.findRequiredViewAsType(source, R.id.delivery_iv, "field 'mDeliveryImageView'", ImageView.class);
        // Views bound only for a click have no activity field. The found view is kept just in the
        // matching field of this object.
        view = Utils.findRequiredView(source, R.id.bouton_pos_deal_detail, "method 'onClickPositiveButton'");
        view7f090064 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickPositiveButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.bouton_neg_deal_detail, "method 'onClickNegativeButton'");
        view7f090063 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNegativeButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.store_layout, "method 'onClickIconStore'");
        view7f090327 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickIconStore();
            }
        });
        view = Utils.findRequiredView(source, R.id.direction_layout, "method 'onClickDirection'");
        view7f090113 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickDirection();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_i_want_it_deal_item, "method 'onClickIWantIt'");
        view7f09007a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickIWantIt();
            }
        });
    }

    @Override
    public void unbind() {
        // Copying to a local and nulling this.target first makes a second unbind hit the null
        // check and throw, instead of clearing twice.
        DealDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the activity's fields drops its references into the view tree, so the views are
        // not held through the activity after unbinding.
        target.m_pictureDealView = null;
        target.m_nameStoreView = null;
        target.m_distanceView = null;
        target.m_nameDealView = null;
        target.m_descriptionDealView = null;
        target.m_discountView = null;
        target.m_priceWithDiscount = null;
        target.m_priceWithoutDiscountView = null;
        target.m_quantityRemainingView = null;
        target.m_timeRemainingView = null;
        target.mNormalLinearLayout = null;
        target.mOptiBoxExplanationTextView = null;
        target.m_quantitySelectedView = null;
        target.m_totalPriceView = null;
        target.mDescriptionLayout = null;
        target.mDescriptionLayoutBlackBackground = null;
        target.mCreditCardImageView = null;
        target.mMoneyImageView = null;
        target.mDeliveryImageView = null;

        // Listeners are removed before the references are dropped. Each anonymous listener
        // captures target, so a listener left on a view would keep the activity reachable from
        // that view.
        view7f090103.setOnClickListener(null);
        view7f090103 = null;
        view7f090064.setOnClickListener(null);
        view7f090064 = null;
        view7f090063.setOnClickListener(null);
        view7f090063 = null;
        view7f090327.setOnClickListener(null);
        view7f090327 = null;
        view7f090113.setOnClickListener(null);
        view7f090113 = null;
        view7f09007a.setOnClickListener(null);
        view7f09007a = null;
    }
}
