/*
 * Assigns the views of a MyStoreFragment from its inflated layout and clears them again.
 * ButterKnife.bind in MyStoreFragment creates this class, and the Unbinder it returns is this
 * object. The constructor looks up each view by resource id in source and stores it in the
 * matching fragment field. unbind nulls those same fields and drops the target reference, so a
 * second unbind throws.
 */
package com.dordaren.fragments.business.store;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class MyStoreFragment_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and the first unbind; unbind uses that null as its
   * already-cleared marker.
   */
  private MyStoreFragment target;

  /**
   * Each lookup is required: if the id is missing, ButterKnife's Utils throws and names the field
   * in the quoted description.
   */
  public MyStoreFragment_ViewBinding(MyStoreFragment target, View source) {
    this.target = target;

    // Typed lookups also cast the view to the given class, so a layout element of another type
    // fails here rather than at first use.
    target.mStoreImage =
        Utils.findRequiredViewAsType(source, R.id.my_store_imageview, "field 'mStoreImage'",
            ImageView.class);
    target.mCode =
        Utils.findRequiredViewAsType(source, R.id.my_store_validation_code_tv, "field 'mCode'",
            TextView.class);
    target.mOwnerFirstAndLastName =
        Utils.findRequiredViewAsType(source, R.id.my_user_name, "field 'mOwnerFirstAndLastName'",
            TextView.class);
    target.mOwnerEmail =
        Utils.findRequiredViewAsType(source, R.id.my_store_user_email, "field 'mOwnerEmail'",
            TextView.class);
    target.mOwnerPhone =
        Utils.findRequiredViewAsType(source, R.id.my_store_user_phone, "field 'mOwnerPhone'",
            TextView.class);
    target.mStoreName =
        Utils.findRequiredViewAsType(source, R.id.my_store_name, "field 'mStoreName'",
            TextView.class);
    target.mStoreType =
        Utils.findRequiredViewAsType(source, R.id.my_store_type, "field 'mStoreType'",
            TextView.class);
    target.mStoreAddress =
        Utils.findRequiredViewAsType(source, R.id.my_store_adress, "field 'mStoreAddress'",
            TextView.class);
    target.mStoreEmail =
        Utils.findRequiredViewAsType(source, R.id.my_store_contact_email, "field 'mStoreEmail'",
            TextView.class);
    target.mStorePhone =
        Utils.findRequiredViewAsType(source, R.id.my_store_contact_phone, "field 'mStorePhone'",
            TextView.class);
    target.mMondaySchedule =
        Utils.findRequiredViewAsType(source, R.id.monday_schedules, "field 'mMondaySchedule'",
            TextView.class);
    target.mTuesdaySchedule =
        Utils.findRequiredViewAsType(source, R.id.tuesday_schedules, "field 'mTuesdaySchedule'",
            TextView.class);
    target.mWednesdaySchedule =
        Utils.findRequiredViewAsType(source, R.id.wednesday_schedules, "field 'mWednesdaySchedule'",
            TextView.class);
    target.mThursdaySchedule =
        Utils.findRequiredViewAsType(source, R.id.thursday_schedules, "field 'mThursdaySchedule'",
            TextView.class);
    target.mFridaySchedule =
        Utils.findRequiredViewAsType(source, R.id.friday_schedules, "field 'mFridaySchedule'",
            TextView.class);
    target.mSaturdaySchedule =
        Utils.findRequiredViewAsType(source, R.id.saturday_schedules, "field 'mSaturdaySchedule'",
            TextView.class);
    target.mSundaySchedule =
        Utils.findRequiredViewAsType(source, R.id.sunday_schedules, "field 'mSundaySchedule'",
            TextView.class);
    // The three section layouts are only used as click targets, so they are bound as plain View
    // without a cast.
    target.mOwnerLayout = Utils.findRequiredView(source, R.id.owner_layout, "field 'mOwnerLayout'");
    target.mStoreLayout =
        Utils.findRequiredView(source, R.id.store_information_view, "field 'mStoreLayout'");
    target.mSchedulesLayout =
        Utils.findRequiredView(source, R.id.store_schedules_view, "field 'mSchedulesLayout'");
  }

  /**
   * MyStoreFragment calls this from onDestroy; after that every bound field of the fragment is
   * null.
   */
  @Override public void unbind() {
    MyStoreFragment target = this.target;
    // Guards against a second unbind of the same binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so even if the clearing stops partway, a later call
    // still reports the bindings as cleared.
    this.target = null;

    target.mStoreImage = null;
    target.mCode = null;
    target.mOwnerFirstAndLastName = null;
    target.mOwnerEmail = null;
    target.mOwnerPhone = null;
    target.mStoreName = null;
    target.mStoreType = null;
    target.mStoreAddress = null;
    target.mStoreEmail = null;
    target.mStorePhone = null;
    target.mMondaySchedule = null;
    target.mTuesdaySchedule = null;
    target.mWednesdaySchedule = null;
    target.mThursdaySchedule = null;
    target.mFridaySchedule = null;
    target.mSaturdaySchedule = null;
    target.mSundaySchedule = null;
    target.mOwnerLayout = null;
    target.mStoreLayout = null;
    target.mSchedulesLayout = null;
  }
}
