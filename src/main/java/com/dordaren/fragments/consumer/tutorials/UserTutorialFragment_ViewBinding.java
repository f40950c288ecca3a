/*
 * Connects the tutorial fragment's seven view fields to views found by id in the inflated layout,
 * and unbind reverses this by nulling every field. The constructor does all the lookups at once.
 * unbind may run only once, since it clears the stored target and throws on a second call.
 */
package com.dordaren.fragments.consumer.tutorials;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class UserTutorialFragment_ViewBinding implements Unbinder {
  private UserTutorialFragment target;

  public UserTutorialFragment_ViewBinding(UserTutorialFragment target, View source) {
    this.target = target;

    // Each lookup throws, with the quoted field name in the message, when the id is missing from
    // the layout or the view is not of the requested class.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.user_tutorial_iv, "field 'mImageView'", ImageView.class);
    target.mTopTitleTextView = Utils.findRequiredViewAsType(source, R.id.user_tutorial_top_title_tv, "field 'mTopTitleTextView'", TextView.class);
    target.mTopMessageTextView = Utils.findRequiredViewAsType(source, R.id.user_tutorial_top_message_tv, "field 'mTopMessageTextView'", TextView.class);
    target.mBottomTitleTextView = Utils.findRequiredViewAsType(source, R.id.user_tutorial_bottom_title_tv, "field 'mBottomTitleTextView'", TextView.class);
    target.mBottomMessageTextView = Utils.findRequiredViewAsType(source, R.id.user_tutorial_bottom_message_tv, "field 'mBottomMessageTextView'", TextView.class);
    target.mUpperLinearLayout = Utils.findRequiredViewAsType(source, R.id.upper_ll, "field 'mUpperLinearLayout'", LinearLayout.class);
    target.mLowerLinearLayout = Utils.findRequiredViewAsType(source, R.id.lower_ll, "field 'mLowerLinearLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    UserTutorialFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so that a repeated unbind hits the exception above
    // rather than nulling the fields twice.
    this.target = null;

    target.mImageView = null;
    target.mTopTitleTextView = null;
    target.mTopMessageTextView = null;
    target.mBottomTitleTextView = null;
    target.mBottomMessageTextView = null;
    target.mUpperLinearLayout = null;
    target.mLowerLinearLayout = null;
  }
}
