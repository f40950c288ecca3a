/*
 * Shows a confirmation dialog with a message, an optional title, a checkbox, and OK and cancel
 * buttons whose handling the caller supplies. The message and the title flag come from the
 * fragment arguments. The button listeners must be registered through the two setters before the
 * view is created, since onViewCreated attaches them then. Toggling the checkbox stores its state
 * in the OK listener, which exposes it through getShouldStopAsking when it handles the click.
 */
package com.dordaren.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.R;

public class ConfirmationCheckboxDialogFragment extends DialogFragment  {

    @BindView(com.dordaren.consumer.R.id.message_tv)
    TextView mMessageTextView;

    @BindView(com.dordaren.consumer.R.id.confirmation_cb)
    CheckBox mConfirmationCheckBox;

    @BindView(com.dordaren.consumer.R.id.ok_button)
    Button mOkButton;

    @BindView(R.id.cancel_button)
    Button mCancelButton;

    @BindView(com.dordaren.consumer.R.id.title_tv)
    TextView mTitleTextView;

    private OnClickOkButtonListener mOnClickOkButtonListener;
    private OnClickCancelButtonListener mOnClickCancelButtonListener;
    private Unbinder mUnbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(com.dordaren.consumer.R.layout.dialog_fragment_confirmation_checkbox, container, false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mUnbinder = ButterKnife.bind(this, view);

        // Reads the message under the confirmation_checkbox_message key, so the arguments bundle
        // must be set before the dialog is shown.
        String message = getArguments().getString("confirmation_checkbox_message");

        mMessageTextView.setText(message);

        // The title view becomes visible only when has_title is true. Otherwise it keeps whatever
        // visibility the layout gives it.
        if(getArguments().getBoolean("has_title", false)){
            mTitleTextView.setVisibility(View.VISIBLE);
        }

        mOkButton.setOnClickListener(mOnClickOkButtonListener);
        // A view holds only one click listener, so this replaces the one the binding attached to
        // call onClickCancelButton.
        mCancelButton.setOnClickListener(mOnClickCancelButtonListener);

        mConfirmationCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The checked state is written into the OK listener object itself, so it is read back
            // there with getShouldStopAsking when OK is clicked.
            mOnClickOkButtonListener.setShouldStopAsking(isChecked);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mUnbinder.unbind();
    }

    @OnClick(R.id.cancel_button)
    public void onClickCancelButton() {
        this.dismiss();
    }

    /**
     * Callers subclass this to handle OK. The base class only carries the checkbox flag, which
     * stays false until the box is first toggled.
     */
    public static abstract class OnClickOkButtonListener implements  View.OnClickListener {

        private boolean mShouldStopAsking;

        public void setShouldStopAsking(boolean shouldStopAsking) {
            mShouldStopAsking = shouldStopAsking;
        }

        public boolean getShouldStopAsking() {
            return mShouldStopAsking;
        }
    }

    public void setOnClickOkButtonListener(OnClickOkButtonListener onClickOkButtonListener) {
        mOnClickOkButtonListener = onClickOkButtonListener;
    }

    public static abstract class OnClickCancelButtonListener implements  View.OnClickListener {
    }

    public void setOnClickCancelButtonListener(OnClickCancelButtonListener onClickCancelButtonListener) {
        mOnClickCancelButtonListener = onClickCancelButtonListener;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
