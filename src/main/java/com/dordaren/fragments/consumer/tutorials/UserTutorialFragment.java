/*
 * Shows one page of a four-step tutorial. newInstance stores a position from 0 to 3 in the
 * arguments, and onCreate reads it back. Once the layout is inflated, onViewCreated binds the
 * views and fills the image and one of two text blocks for that position. Positions 0, 1 and 3 use
 * the upper title and message block, while position 2 uses the lower block. The bindings made in
 * onViewCreated are released in onDestroyView, so the two calls must stay paired.
 */
package com.dordaren.fragments.consumer.tutorials;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dordaren.consumer.R;

public class UserTutorialFragment extends Fragment {

    /**
     * Bound in onViewCreated and cleared in onDestroyView, so these views are usable only between
     * those two calls.
     */
    @BindView(R.id.user_tutorial_iv)
    ImageView mImageView;
    @BindView(R.id.user_tutorial_top_title_tv)
    TextView mTopTitleTextView;
    @BindView(R.id.user_tutorial_top_message_tv)
    TextView mTopMessageTextView;
    @BindView(R.id.user_tutorial_bottom_title_tv)
    TextView mBottomTitleTextView;
    @BindView(R.id.user_tutorial_bottom_message_tv)
    TextView mBottomMessageTextView;
    @BindView(R.id.upper_ll)
    LinearLayout mUpperLinearLayout;
    @BindView(R.id.lower_ll)
    LinearLayout mLowerLinearLayout;

    /**
     * Handle returned by the bind call, needed to null the view fields when the view is destroyed.
     */
    private Unbinder mUnbinder;
    /**
     * Tutorial step to show, 0 to 3; any other value leaves the inflated layout as it is.
     */
    private int mPosition;
    private static final String ARG_POSITION = "position";

    /**
     * The empty public constructor lets the framework recreate the fragment, and the position then
     * comes only from the arguments.
     */
    public UserTutorialFragment() {

    }

    /**
     * The position is kept in a field and in the arguments bundle. An instance rebuilt
     * through the empty constructor reads it back from the arguments.
     */
    public static UserTutorialFragment newInstance(final int position) {
        final UserTutorialFragment fragment = new UserTutorialFragment();
        fragment.mPosition = position;
        final Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The current field value is the fallback when the key is absent, so a missing entry
            // keeps 0 or the value newInstance set.
            mPosition = getArguments().getInt(ARG_POSITION, mPosition);
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_tutorial, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before any field access below, because the bound fields are null until then.
        mUnbinder = ButterKnife.bind(this, view);

        // Guards the getActivity() calls that load drawables through the application context.
        if (getActivity() != null && isAdded()) {

            if (mPosition == 0) {
                mImageView.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.user_tutorial_01));
                mUpperLinearLayout.setVisibility(View.VISIBLE);
                mLowerLinearLayout.setVisibility(View.GONE);
                mTopTitleTextView.setText(R.string.user_tutorial_first_step_title);
                mTopMessageTextView.setText(R.string.user_tutorial_first_step_message);
            } else if (mPosition == 1) {
                mImageView.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.user_tutorial_02));
                mUpperLinearLayout.setVisibility(View.VISIBLE);
                mLowerLinearLayout.setVisibility(View.GONE);
                mTopTitleTextView.setText(R.string.user_tutorial_second_step_title);
                mTopMessageTextView.setText(R.string.user_tutorial_second_step_message);
            } else if (mPosition == 2) {
                mImageView.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.user_tutorial_03));
                // Only the third step hides the upper block and shows the lower one, so its text
                // goes into the bottom title and message views.
                mUpperLinearLayout.setVisibility(View.GONE);
                mLowerLinearLayout.setVisibility(View.VISIBLE);
                mBottomTitleTextView.setText(R.string.user_tutorial_third_step_title);
                mBottomMessageTextView.setText(R.string.user_tutorial_third_step_message);
            } else if (mPosition == 3) {
                mImageView.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.user_tutorial_04));
                mUpperLinearLayout.setVisibility(View.VISIBLE);
                mLowerLinearLayout.setVisibility(View.GONE);
                mTopTitleTextView.setText(R.string.user_tutorial_fourth_step_title);
                mTopMessageTextView.setText(R.string.user_tutorial_fourth_step_message);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the view fields so the fragment keeps no stale views. A second unbind on the same
        // handle throws, so each onDestroyView must follow exactly one onViewCreated.
        mUnbinder.unbind();
    }
}
