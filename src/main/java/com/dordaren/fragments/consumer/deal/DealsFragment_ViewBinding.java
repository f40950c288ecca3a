/*
 * Binds DealsFragment's three view fields to their ids in the inflated layout after the parent
 * binding has run, and nulls them again on unbind.
 */
package com.dordaren.fragments.consumer.deal;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class DealsFragment_ViewBinding extends AbstractDealsFilterFragment_ViewBinding {
    private DealsFragment target;

    public DealsFragment_ViewBinding(DealsFragment target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup is required, so a layout that lacks one of these ids fails at bind time.
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container_deal_fragment, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mGridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'mGridView'", GridView.class);
        target.mErrorNoDeal = Utils.findRequiredViewAsType(source, R.id.no_order_order_fragment, "field 'mErrorNoDeal'", TextView.class);
    }

    @Override
    public void unbind() {
        DealsFragment target = this.target;
        // A second unbind throws; target is cleared first so that holds, and the parent's fields
        // are released last.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSwipeRefreshLayout = null;
        target.mGridView = null;
        target.mErrorNoDeal = null;

        super.unbind();
    }
}
