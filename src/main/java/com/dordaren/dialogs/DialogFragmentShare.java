/*
 * Shows a share dialog with a Facebook share button and a second button whose click handling the
 * caller supplies. The share content and the click listener are stored by their setters and
 * applied only in onCreateView, so both must be set before the dialog's view is built. The title
 * comes from the string resource id that newInstance stores.
 */
package com.dordaren.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;
import com.dordaren.consumer.R;

public class DialogFragmentShare extends DialogFragment {

    @BindView(R.id.sponsore_dialog_fb_share_button)
    ShareButton mFaceBookShareButton;

    @BindView(R.id.sponsore_dialog_other_share_button)
    Button mOtherShareButton;

    private ShareLinkContent mFacebookShareContent;
    private Unbinder mUnbinder;
    private View.OnClickListener mOnOcherClickListener;

    public static DialogFragmentShare newInstance(int title) {
        DialogFragmentShare frag = new DialogFragmentShare();
        Bundle args = new Bundle();
        // Stored in the arguments so that the title id survives when the framework recreates the
        // fragment.
        args.putInt("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_share, container, false);

        mUnbinder = ButterKnife.bind(this, view);

        mFaceBookShareButton.setShareContent(mFacebookShareContent);

        mOtherShareButton.setOnClickListener(mOnOcherClickListener);

        getDialog().setTitle(getArguments().getInt("title"));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the bound view references once the dialog's view is gone.
        mUnbinder.unbind();
    }

    public void setFacebookShareLinkContent(ShareLinkContent shareLinkContent) {
        mFacebookShareContent = shareLinkContent;
    }

    public void setOtherButtonOnclickListener(View.OnClickListener otherClickListener) {
        mOnOcherClickListener = otherClickListener;
    }
}
