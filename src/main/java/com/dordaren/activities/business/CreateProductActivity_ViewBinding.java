/*
 * Binds CreateProductActivity's mViewPager field to the create_product_view_pager view, searching
 * the window's decor view unless another root view is passed in; findRequiredViewAsType throws
 * when that view is missing or has another type.
 */
package com.dordaren.activities.business;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;
import com.dordaren.util.NonSwipeableViewPager;

public class CreateProductActivity_ViewBinding implements Unbinder {
    private CreateProductActivity target;

    public CreateProductActivity_ViewBinding(CreateProductActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public CreateProductActivity_ViewBinding(CreateProductActivity target, View source) {
        this.target = target;

        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.create_product_view_pager, "field 'mViewPager'", NonSwipeableViewPager.class);
    }

    @Override
    public void unbind() {
        CreateProductActivity target = this.target;
        // unbind works once: it clears the stored target and the field, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewPager = null;
    }
}
