/*
 * Binds SettingsFragment's annotated fields to views in the inflated layout and wires three click
 * handlers; unbind undoes both. The constructor looks up each id in source and casts it to the
 * field's type. It keeps the three clickable views in the numbered fields so unbind can remove
 * their listeners later.
 */
package com.dordaren.fragments.consumer.settings;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.share.widget.LikeView;
import com.dordaren.consumer.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  /**
   * The clickable views are held only so that unbind can detach their listeners.
   */
  private View view2131296424;

  private View view2131296704;

  private View view2131296464;

  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted description if the id is missing or the view
    // has a different type, so layout mismatches surface at bind time.
    target.m_kmView = Utils.findRequiredViewAsType(source, R.id.distance_settings, "field 'm_kmView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.contact_settings, "field 'm_contactButton' and method 'onContact'");
    target.m_contactButton = Utils.castView(view, R.id.contact_settings, "field 'm_contactButton'", Button.class);
    view2131296464 = view;
    // DebouncingOnClickListener suppresses repeated clicks in quick succession, so a double tap
    // runs onContact once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContact();
      }
    });
    view = Utils.findRequiredView(source, R.id.cgu_settings, "field 'm_cguButton' and method 'onShowCgu'");
    target.m_cguButton = Utils.castView(view, R.id.cgu_settings, "field 'm_cguButton'", Button.class);
    view2131296424 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowCgu();
      }
    });
    view = Utils.findRequiredView(source, R.id.log_out_settings, "field 'm_logoutButton' and method 'onLogout'");
    target.m_logoutButton = Utils.castView(view, R.id.log_out_settings, "field 'm_logoutButton'", Button.class);
    view2131296704 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLogout();
      }
    });
    target.m_seekBar = Utils.findRequiredViewAsType(source, R.id.seekbar_settings, "field 'm_seekBar'", SeekBar.class);
    target.m_likeView = Utils.findRequiredViewAsType(source, R.id.like_button_settings, "field 'm_likeView'", LikeView.class);
    target.mFrequencySeekBar = Utils.findRequiredViewAsType(source, R.id.seekbar_notifications, "field 'mFrequencySeekBar'", SeekBar.class);
    target.mFrequencySetting = Utils.findRequiredViewAsType(source, R.id.frequency_settings, "field 'mFrequencySetting'", TextView.class);
    target.mVersion = Utils.findRequiredViewAsType(source, R.id.version_textview, "field 'mVersion'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    // Clearing target first makes unbind one-shot: a second call throws instead of nulling the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_kmView = null;
    target.m_contactButton = null;
    target.m_cguButton = null;
    target.m_logoutButton = null;
    target.m_seekBar = null;
    target.m_likeView = null;
    target.mFrequencySeekBar = null;
    target.mFrequencySetting = null;
    target.mVersion = null;

    // Listeners are removed from the retained views so they no longer reach the fragment through
    // target.
    view2131296464.setOnClickListener(null);
    view2131296464 = null;
    view2131296424.setOnClickListener(null);
    view2131296424 = null;
    view2131296704.setOnClickListener(null);
    view2131296704 = null;
  }
}
