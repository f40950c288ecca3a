/*
 * Binds the tutorial activity's pager field for ButterKnife: the constructor looks the pager up by
 * id in a view and stores it on the activity, and unbind sets that field back to null.
 */
package com.dordaren.activities.consumer.tutorials;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class TraderTutorialActivity_ViewBinding implements Unbinder {
  private TraderTutorialActivity target;

  public TraderTutorialActivity_ViewBinding(TraderTutorialActivity target) {
    // When no view is given, the window's decor view is searched, and it holds the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public TraderTutorialActivity_ViewBinding(TraderTutorialActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.trader_tutorial_view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    TraderTutorialActivity target = this.target;
    // A second unbind throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
  }
}
