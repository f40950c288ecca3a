/*
 * Binds the four views of the user tutorial activity by id for ButterKnife and clears them again
 * on unbind. The one-argument constructor searches the window's decor view, and the two-argument
 * constructor searches the view it is given.
 */
package com.dordaren.activities.consumer.tutorials;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

public class UserTutorialActivity_ViewBinding implements Unbinder {
  private UserTutorialActivity target;

  public UserTutorialActivity_ViewBinding(UserTutorialActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UserTutorialActivity_ViewBinding(UserTutorialActivity target, View source) {
    this.target = target;

    // Each lookup needs a view with that id and type; a missing view or a wrong type fails at bind
    // time, and the quoted string names the field in that error.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.user_tutorial_view_pager, "field 'mViewPager'", ViewPager.class);
    target.mPageIndicator = Utils.findRequiredViewAsType(source, R.id.user_tutorial_indicator, "field 'mPageIndicator'", SpringDotsIndicator.class);
    target.mSponsoringButton = Utils.findRequiredViewAsType(source, R.id.user_tutorial_bt, "field 'mSponsoringButton'", Button.class);
    target.mDealsTextView = Utils.findRequiredViewAsType(source, R.id.user_tutorial_tv, "field 'mDealsTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    UserTutorialActivity target = this.target;
    // Unbinding twice throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All four fields are set to null, so the activity no longer holds its views after unbind.
    target.mViewPager = null;
    target.mPageIndicator = null;
    target.mSponsoringButton = null;
    target.mDealsTextView = null;
  }
}
