/*
 * Generated view binding for the share dialog. The constructor looks up the Facebook share button
 * and the other share button and assigns them to the fragment's fields, and unbind nulls them
 * again.
 */
package com.dordaren.dialogs;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.share.widget.ShareButton;
import com.dordaren.consumer.R;

public class DialogFragmentShare_ViewBinding implements Unbinder {
  private DialogFragmentShare target;

  @UiThread
  public DialogFragmentShare_ViewBinding(DialogFragmentShare target, View source) {
    this.target = target;

    target.mFaceBookShareButton = Utils.findRequiredViewAsType(source, R.id.sponsore_dialog_fb_share_button, "field 'mFaceBookShareButton'", ShareButton.class);
    target.mOtherShareButton = Utils.findRequiredViewAsType(source, R.id.sponsore_dialog_other_share_button, "field 'mOtherShareButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogFragmentShare target = this.target;
    // A second unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFaceBookShareButton = null;
    target.mOtherShareButton = null;
  }
}
