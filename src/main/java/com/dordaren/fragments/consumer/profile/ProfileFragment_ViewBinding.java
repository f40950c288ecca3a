/*
 * Links ProfileFragment's annotated fields and click handlers to the views of an inflated layout,
 * and undoes that link. The constructor looks up each id in source, requires the view to exist,
 * and casts it to the field's declared type. For the save button, the password button and the
 * picture, it installs a listener that forwards to the fragment's handler, and it keeps those
 * three views so unbind can remove the listeners. unbind clears the fragment's fields and the
 * stored views, and it may run only once per binding.
 */
package com.dordaren.fragments.consumer.profile;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lamudi.phonefield.PhoneEditText;
import com.dordaren.consumer.R;
import com.dordaren.util.CircleImageView;

public class ProfileFragment_ViewBinding implements Unbinder {
  private ProfileFragment target;

  private View saveProfileView;
  private View changePasswordView;
  private View profilePictureView;

  /**
   * Utils.findRequiredView and findRequiredViewAsType throw when an id is missing from source or
   * the view has another type, naming the field in the message.
   */
  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button_sav_profil, "field 'mSaveButton' and method 'onSaveProfile'");
    target.mSaveButton = Utils.castView(view, R.id.button_sav_profil, "field 'mSaveButton'", Button.class);
    saveProfileView = view;
    // DebouncingOnClickListener drops rapid repeated clicks, so a double tap calls onSaveProfile
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_change_password, "field 'mChangePass' and method 'onChangePassword'");
    target.mChangePass = Utils.castView(view, R.id.button_change_password, "field 'mChangePass'", Button.class);
    changePasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangePassword();
      }
    });
    target.mLastNameEditText = Utils.findRequiredViewAsType(source, R.id.edit_text_lastname_profile_fragment, "field 'mLastNameEditText'", EditText.class);
    target.mNameEditText = Utils.findRequiredViewAsType(source, R.id.edit_text_name_profile_fragment, "field 'mNameEditText'", EditText.class);
    target.mMailEditText = Utils.findRequiredViewAsType(source, R.id.edit_text_mail_profile_fragment, "field 'mMailEditText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.picture_profile_fragment, "field 'mImageProfileView' and method 'onChangeProfilePicture'");
    target.mImageProfileView = Utils.castView(view, R.id.picture_profile_fragment, "field 'mImageProfileView'", CircleImageView.class);
    profilePictureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeProfilePicture();
      }
    });
    target.mPhoneEditText = Utils.findRequiredViewAsType(source, R.id.phone_pet, "field 'mPhoneEditText'", PhoneEditText.class);
  }

  @Override
  public void unbind() {
    ProfileFragment target = this.target;
    // target is set to null right after this check, so a second unbind call reaches it and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSaveButton = null;
    target.mChangePass = null;
    target.mLastNameEditText = null;
    target.mNameEditText = null;
    target.mMailEditText = null;
    target.mImageProfileView = null;
    target.mPhoneEditText = null;

    // Listeners are removed before the views are dropped, so the views no longer refer to the
    // fragment through these click handlers.
    saveProfileView.setOnClickListener(null);
    saveProfileView = null;
    changePasswordView.setOnClickListener(null);
    changePasswordView = null;
    profilePictureView.setOnClickListener(null);
    profilePictureView = null;
  }
}
