/*
 * Wires ADealsFragment's four view fields to views in the inflated layout, and clears them again
 * on unbind. Each lookup throws an exception naming the field if the id is absent or the view has
 * another type.
 */
package com.dordaren.fragments.business.deals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class ADealsFragment_ViewBinding implements Unbinder {
    private ADealsFragment target;

    public ADealsFragment_ViewBinding(ADealsFragment target, View source) {
        this.target = target;

        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
        target.noPromoTextView = Utils.findRequiredViewAsType(source, R.id.no_promos_textview, "field 'noPromoTextView'", TextView.class);
        target.mSearchBar = Utils.findRequiredViewAsType(source, com.facebook.R.id.search_bar, "field 'mSearchBar'", EditText.class);
    }

    @Override
    public void unbind() {
        ADealsFragment target = this.target;
        // Each binding can be unbound once; a second call throws because target was cleared by the
        // first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields is what lets a repeated unbind be detected.
        this.target = null;

        target.swipeRefreshLayout = null;
        target.recyclerView = null;
        target.noPromoTextView = null;
        target.mSearchBar = null;
    }
}
