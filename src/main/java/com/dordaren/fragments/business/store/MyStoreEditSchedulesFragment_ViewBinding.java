/*
 * Binds the weekly schedule editor. For each of the seven weekdays it assigns four views: an
 * open/closed SwitchCompat, a break-time Button, a RangeBar and a closing-hours TextView, which
 * makes 28 fields. It also routes the confirm button's clicks to validate through a debouncing
 * listener. unbind nulls all 28 fields and detaches that listener. Each lookup is required, so
 * every day's views must exist in the layout with the declared types.
 */
package com.dordaren.fragments.business.store;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;
import com.dordaren.views.rangebar.RangeBar;

public class MyStoreEditSchedulesFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind clears it before touching any field.
   */
  private MyStoreEditSchedulesFragment target;

  /**
   * Kept only so that unbind can detach the click listener.
   */
  private View mButtonConfirme;

  public MyStoreEditSchedulesFragment_ViewBinding(final MyStoreEditSchedulesFragment target,
      View source) {
    this.target = target;

    // Monday's switch, button and range bar ids carry no day suffix, while hours_close_monday
    // does. The other days use a suffix on all four ids, so a renamed layout id must be matched
    // here line by line.
    target.switchOpenMonday = Utils.findRequiredViewAsType(source, R.id.switch_hours, "field 'switchOpenMonday'", SwitchCompat.class);
    target.breakTimeMonday = Utils.findRequiredViewAsType(source, R.id.button_add_break_time, "field 'breakTimeMonday'", Button.class);
    target.rangeBarMonday = Utils.findRequiredViewAsType(source, R.id.rangebar, "field 'rangeBarMonday'", RangeBar.class);
    target.hourCloseMonday = Utils.findRequiredViewAsType(source, R.id.hours_close_monday, "field 'hourCloseMonday'", TextView.class);
    // Same four views for Tuesday, each looked up by its suffixed id.
    target.switchOpenTuesday = Utils.findRequiredViewAsType(source, R.id.switch_hours_tuesday, "field 'switchOpenTuesday'", SwitchCompat.class);
    target.breakTimeTuesday = Utils.findRequiredViewAsType(source, R.id.button_add_break_time_tuesday, "field 'breakTimeTuesday'", Button.class);
    target.rangeBarTuesday = Utils.findRequiredViewAsType(source, R.id.rangebar_tuesday, "field 'rangeBarTuesday'", RangeBar.class);
    target.hourCloseTuesday = Utils.findRequiredViewAsType(source, R.id.hours_close_tuesday, "field 'hourCloseTuesday'", TextView.class);
    // Wednesday's block; a wrong widget type for any id fails the lookup at bind time.
    target.switchOpenWednesday = Utils.findRequiredViewAsType(source, R.id.switch_hours_wednesday, "field 'switchOpenWednesday'", SwitchCompat.class);
    target.breakTimeWednesday = Utils.findRequiredViewAsType(source, R.id.button_add_break_time_wednesday, "field 'breakTimeWednesday'", Button.class);
    target.rangeBarWednesday = Utils.findRequiredViewAsType(source, R.id.rangebar_wednesday, "field 'rangeBarWednesday'", RangeBar.class);
    target.hourCloseWednesday = Utils.findRequiredViewAsType(source, R.id.hours_close_wednesday, "field 'hourCloseWednesday'", TextView.class);
    // Thursday's block; the order of days has no effect, since each assignment stands alone.
    target.switchOpenThursday = Utils.findRequiredViewAsType(source, R.id.switch_hours_thursday, "field 'switchOpenThursday'", SwitchCompat.class);
    target.breakTimeThursday = Utils.findRequiredViewAsType(source, R.id.button_add_break_time_thursday, "field 'breakTimeThursday'", Button.class);
    target.rangeBarThursday = Utils.findRequiredViewAsType(source, R.id.rangebar_thursday, "field 'rangeBarThursday'", RangeBar.class);
    target.hourCloseThursday = Utils.findRequiredViewAsType(source, R.id.hours_close_thursday, "field 'hourCloseThursday'", TextView.class);
    // Friday's block, with the same four views and types as the other days.
    target.switchOpenFriday = Utils.findRequiredViewAsType(source, R.id.switch_hours_friday, "field 'switchOpenFriday'", SwitchCompat.class);
    target.breakTimeFriday = Utils.findRequiredViewAsType(source, R.id.button_add_break_time_friday, "field 'breakTimeFriday'", Button.class);
    target.rangeBarFriday = Utils.findRequiredViewAsType(source, R.id.rangebar_friday, "field 'rangeBarFriday'", RangeBar.class);
    target.hourCloseFriday = Utils.findRequiredViewAsType(source, R.id.hours_close_friday, "field 'hourCloseFriday'", TextView.class);
    // Saturday's block.
    target.switchOpenSaturday = Utils.findRequiredViewAsType(source, R.id.switch_hours_saturday, "field 'switchOpenSaturday'", SwitchCompat.class);
    target.breakTimeSaturday = Utils.findRequiredViewAsType(source, R.id.button_add_break_time_saturday, "field 'breakTimeSaturday'", Button.class);
    target.rangeBarSaturday = Utils.findRequiredViewAsType(source, R.id.rangebar_saturday, "field 'rangeBarSaturday'", RangeBar.class);
    target.hourCloseSaturday = Utils.findRequiredViewAsType(source, R.id.hours_close_saturday, "field 'hourCloseSaturday'", TextView.class);
    // Sunday's block completes the seven days.
    target.switchOpenSunday = Utils.findRequiredViewAsType(source, R.id.switch_hours_sunday, "field 'switchOpenSunday'", SwitchCompat.class);
    target.breakTimeSunday = Utils.findRequiredViewAsType(source, R.id.button_add_break_time_sunday, "field 'breakTimeSunday'", Button.class);
    target.rangeBarSunday = Utils.findRequiredViewAsType(source, R.id.rangebar_sunday, "field 'rangeBarSunday'", RangeBar.class);
    target.hourCloseSunday = Utils.findRequiredViewAsType(source, R.id.hours_close_sunday, "field 'hourCloseSunday'", TextView.class);
    View view;
    // Found without a type, because only the click is wired.
    view = Utils.findRequiredView(source, R.id.button_confirme, "method 'validate'");
    mButtonConfirme = view;
    // The debouncing listener drops rapid repeated clicks before they reach validate.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.validate();
      }
    });
  }

  @Override
  public void unbind() {
    MyStoreEditSchedulesFragment target = this.target;
    // A second unbind throws instead of silently nulling fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls all 28 fields, so fragment code that runs after unbind sees null for every day's
    // views.
    target.switchOpenMonday = null;
    target.breakTimeMonday = null;
    target.rangeBarMonday = null;
    target.hourCloseMonday = null;
    target.switchOpenTuesday = null;
    target.breakTimeTuesday = null;
    target.rangeBarTuesday = null;
    target.hourCloseTuesday = null;
    target.switchOpenWednesday = null;
    target.breakTimeWednesday = null;
    target.rangeBarWednesday = null;
    target.hourCloseWednesday = null;
    target.switchOpenThursday = null;
    target.breakTimeThursday = null;
    target.rangeBarThursday = null;
    target.hourCloseThursday = null;
    target.switchOpenFriday = null;
    target.breakTimeFriday = null;
    target.rangeBarFriday = null;
    target.hourCloseFriday = null;
    target.switchOpenSaturday = null;
    target.breakTimeSaturday = null;
    target.rangeBarSaturday = null;
    target.hourCloseSaturday = null;
    target.switchOpenSunday = null;
    target.breakTimeSunday = null;
    target.rangeBarSunday = null;
    target.hourCloseSunday = null;

    // Detaching the listener keeps a late click from calling validate once the fields are cleared.
    mButtonConfirme.setOnClickListener(null);
    mButtonConfirme = null;
  }
}
