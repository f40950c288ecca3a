/*
 * Binds SponsorFragment's nine annotated fields to views in the inflated layout and clears them
 * again in unbind. Each lookup fails at bind time with the quoted description if the id is missing
 * or the view has a different type. No click listeners are wired here, because the fragment sets
 * its own in onCreateView.
 */
package com.dordaren.fragments.consumer.sponsor;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class SponsorFragment_ViewBinding implements Unbinder {
  private SponsorFragment target;

  public SponsorFragment_ViewBinding(SponsorFragment target, View source) {
    this.target = target;

    target.mSponsorCodeTextView = Utils.findRequiredViewAsType(source, R.id.sponsor_code, "field 'mSponsorCodeTextView'", TextView.class);
    target.mOfferedMealsTextView = Utils.findRequiredViewAsType(source, R.id.sponsored_meals, "field 'mOfferedMealsTextView'", TextView.class);
    target.mDetailTextView = Utils.findRequiredViewAsType(source, R.id.sponsor_detail, "field 'mDetailTextView'", TextView.class);
    target.mSponsorShareButton = Utils.findRequiredViewAsType(source, R.id.sponsor_share_my_code_button, "field 'mSponsorShareButton'", Button.class);
    target.mSponsored1 = Utils.findRequiredViewAsType(source, R.id.sponsored_1, "field 'mSponsored1'", ImageView.class);
    target.mSponsored2 = Utils.findRequiredViewAsType(source, R.id.sponsored_2, "field 'mSponsored2'", ImageView.class);
    target.mSponsored3 = Utils.findRequiredViewAsType(source, R.id.sponsored_3, "field 'mSponsored3'", ImageView.class);
    target.mSponsored4 = Utils.findRequiredViewAsType(source, R.id.sponsored_4, "field 'mSponsored4'", ImageView.class);
    target.mSponsored5 = Utils.findRequiredViewAsType(source, R.id.sponsored_5, "field 'mSponsored5'", ImageView.class);
  }

  @Override
  public void unbind() {
    SponsorFragment target = this.target;
    // Clearing target first makes a second unbind call throw IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on, fragment code that reads these fields gets null, which is why the fragment's
    // network callback checks for a live view first.
    target.mSponsorCodeTextView = null;
    target.mOfferedMealsTextView = null;
    target.mDetailTextView = null;
    target.mSponsorShareButton = null;
    target.mSponsored1 = null;
    target.mSponsored2 = null;
    target.mSponsored3 = null;
    target.mSponsored4 = null;
    target.mSponsored5 = null;
  }
}
