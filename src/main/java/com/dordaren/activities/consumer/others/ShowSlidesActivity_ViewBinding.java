/*
 * Finds ShowSlidesActivity's pager, login and register buttons, dots indicator and Facebook login
 * button by id and assigns each to the activity's matching field. unbind clears all of them along
 * with the stored target. ShowSlidesActivity's own onCreate calls ButterKnife.bind(this), which
 * fills these fields before the pager and buttons are used.
 */
package com.dordaren.activities.consumer.others;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;
import com.dordaren.consumer.R;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

public class ShowSlidesActivity_ViewBinding implements Unbinder {
  private ShowSlidesActivity target;

  @UiThread
  public ShowSlidesActivity_ViewBinding(ShowSlidesActivity target) {
    // Lookups start from the decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShowSlidesActivity_ViewBinding(ShowSlidesActivity target, View source) {
    this.target = target;

    // The quoted text names the field in the error raised when the id is absent or the view is not
    // a ViewPager.
    target.m_viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'm_viewPager'", ViewPager.class);
    target.m_buttonLogin = Utils.findRequiredViewAsType(source, R.id.login, "field 'm_buttonLogin'", Button.class);
    target.m_buttonRegister = Utils.findRequiredViewAsType(source, R.id.register, "field 'm_buttonRegister'", Button.class);
    target.m_pagerIndicator = Utils.findRequiredViewAsType(source, R.id.viewpager_indicator, "field 'm_pagerIndicator'", SpringDotsIndicator.class);
    target.facebookConnectButton = Utils.findRequiredViewAsType(source, R.id.loggin_facebook_button, "field 'facebookConnectButton'", LoginButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowSlidesActivity target = this.target;
    // A second unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to its views once the bindings are
    // released.
    target.m_viewPager = null;
    target.m_buttonLogin = null;
    target.m_buttonRegister = null;
    target.m_pagerIndicator = null;
    target.facebookConnectButton = null;
  }
}
