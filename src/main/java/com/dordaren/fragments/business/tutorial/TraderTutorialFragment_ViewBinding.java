/*
 * Ties TraderTutorialFragment's three view fields to views in an inflated layout and clears them
 * again. The constructor looks up each view by ID and type, and fails with a message naming the
 * field when one is missing. unbind nulls its own target first, so a second unbind throws instead
 * of clearing twice.
 */
package com.dordaren.fragments.business.tutorial;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class TraderTutorialFragment_ViewBinding implements Unbinder {
  private TraderTutorialFragment target;

  public TraderTutorialFragment_ViewBinding(TraderTutorialFragment target, View source) {
    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, R.id.trader_tutorial_image_view, "field 'mImageView'", ImageView.class);
    target.mArrowImageView = Utils.findRequiredViewAsType(source, R.id.trader_tutorial_button_image_view, "field 'mArrowImageView'", ImageView.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.trader_tutorial_text_view, "field 'mTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    TraderTutorialFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mArrowImageView = null;
    target.mTextView = null;
  }
}
