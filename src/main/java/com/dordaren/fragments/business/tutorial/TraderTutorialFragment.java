/*
 * Shows one page of a trader tutorial: an image, a message and an arrow button whose click tells a
 * listener to go to the next page or, on the last page, to validate. onCreate reads the message
 * and last-page flag back from the arguments. The views are bound with ButterKnife in
 * onViewCreated and released in onDestroyView, so the bound fields are usable only between those
 * two calls.
 */
package com.dordaren.fragments.business.tutorial;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dordaren.consumer.R;

public class TraderTutorialFragment extends Fragment {

    @BindView(R.id.trader_tutorial_image_view) ImageView mImageView;
    @BindView(R.id.trader_tutorial_button_image_view) ImageView mArrowImageView;
    @BindView(R.id.trader_tutorial_text_view) TextView mTextView;

    /**
     * Public, and also set through setListener; while it is null, arrow clicks do nothing.
     */
    public TraderTutorialFragmentInterface listener;

    private Drawable mDrawable, mArrow;
    private String mMessage;
    private boolean mIsLast;
    private Unbinder mUnbinder;

    private static final String ARG_MESSAGE = "message";
    private static final String ARG_IS_LAST = "is_last";

    /**
     * The drawables are kept in fields, not in an arguments bundle, so only an instance built here
     * carries them. The message and last-page flag are also kept in the arguments bundle.
     */
    public static TraderTutorialFragment newInstance(Drawable drawable, String message, Drawable arrowDrawable, boolean isLast) {
        TraderTutorialFragment fragment = new TraderTutorialFragment();

        fragment.mDrawable = drawable;
        fragment.mMessage = message;
        fragment.mArrow = arrowDrawable;
        fragment.mIsLast = isLast;

        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_IS_LAST, isLast);
        fragment.setArguments(args);

        return fragment;
    }

    public TraderTutorialFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system restores the arguments when it recreates the fragment through the empty
        // constructor. When there are no arguments, the values newInstance put in the fields stay
        // as they are.
        Bundle args = getArguments();
        if (args != null) {
            mMessage = args.getString(ARG_MESSAGE);
            mIsLast = args.getBoolean(ARG_IS_LAST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trader_tutorial, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUnbinder = ButterKnife.bind(this, view);

        mImageView.setImageDrawable(mDrawable);
        mTextView.setText(mMessage);
        mArrowImageView.setImageDrawable(mArrow);
        mArrowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // mIsLast picks the callback: false sends onNextButtonClicked and true sends
                    // onValidateButtonClicked. Only the arrow view is wired to take clicks.
                    if (!mIsLast)
                        listener.onNextButtonClicked();
                    else
                        listener.onValidateButtonClicked();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the three view fields. A second unbind throws, so each onViewCreated
        // must be matched by one onDestroyView.
        mUnbinder.unbind();
    }

    public void setListener(TraderTutorialFragmentInterface listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host of the pages; each arrow click calls exactly one of these methods
     * while a listener is set.
     */
    public interface TraderTutorialFragmentInterface {
        void onValidateButtonClicked();
        void onNextButtonClicked();
    }

}
