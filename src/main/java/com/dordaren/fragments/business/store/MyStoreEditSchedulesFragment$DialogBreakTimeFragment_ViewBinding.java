/*
 * Binds the break-time dialog's views for ButterKnife. The constructor looks up four required
 * views by id and stores them in the target's fields, then routes clicks on the apply button to
 * target.onApply through a debouncing listener. unbind clears those fields and detaches the
 * listener, and a second call throws IllegalStateException.
 */
package com.dordaren.fragments.business.store;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;
import com.dordaren.views.rangebar.RangeBar;

public class MyStoreEditSchedulesFragment$DialogBreakTimeFragment_ViewBinding implements Unbinder {
    private MyStoreEditSchedulesFragment.DialogBreakTimeFragment target;

    /**
     * Holds the apply button so unbind can remove its click listener.
     */
    private View view7f090077;

    public MyStoreEditSchedulesFragment$DialogBreakTimeFragment_ViewBinding(final MyStoreEditSchedulesFragment.DialogBreakTimeFragment target, View source) {
        this.target = target;

        target.switchCompat = Utils.findRequiredViewAsType(source, R.id.switch_hours, "field 'switchCompat'", SwitchCompat.class);
        target.rangeBar = Utils.findRequiredViewAsType(source, R.id.rangebar, "field 'rangeBar'", RangeBar.class);
        target.hoursView = Utils.findRequiredViewAsType(source, R.id.hours_close, "field 'hoursView'", TextView.class);
        target.pauseError = Utils.findRequiredView(source, R.id.pause_error, "field 'pauseError'");
        view7f090077 = Utils.findRequiredView(source, R.id.button_apply, "method 'onApply'");
        // The debouncing listener ignores clicks that follow each other too quickly, so a fast
        // double tap runs onApply only once.
        view7f090077.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onApply();
            }
        });
    }

    @Override
    public void unbind() {
        MyStoreEditSchedulesFragment.DialogBreakTimeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so any later unbind call fails the null check above.
        this.target = null;

        target.switchCompat = null;
        target.rangeBar = null;
        target.hoursView = null;
        target.pauseError = null;

        view7f090077.setOnClickListener(null);
        view7f090077 = null;
    }
}
