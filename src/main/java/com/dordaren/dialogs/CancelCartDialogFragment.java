/*
 * Shows a dialog asking why a cart is cancelled, with three radio choices plus cancel and OK
 * buttons. Views and click handlers are wired by the view binding in onViewCreated and released in
 * onDestroyView. Pressing OK maps the checked choice to a reason code, hands it to the listener
 * registered with setOnCompleteCancelCartListener if there is one, and dismisses.
 */
package com.dordaren.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dordaren.consumer.R;

public class CancelCartDialogFragment extends DialogFragment {

    @BindView(R.id.radio_unavailable)
    RadioButton mUnavailableRadioButton;

    @BindView(R.id.radio_closed)
    RadioButton mClosedRadioButton;

    @BindView(R.id.radio_other)
    RadioButton mOtherRadioButton;

    private OnCompleteCancelCartListener mListener;
    private Unbinder mUnbinder;

    public interface OnCompleteCancelCartListener {
        public void onComplete(String reason);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fragment_cancel_cart, container, false);

        // The title bar is removed here in onCreateView, before the dialog's content is set, which
        // requestFeature requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mUnbinder = ButterKnife.bind(this, view);

        // Starts with the unavailable reason selected, so OK yields a reason even if the user
        // changes nothing.
        mUnavailableRadioButton.setChecked(true);
        mClosedRadioButton.setChecked(false);
        mOtherRadioButton.setChecked(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mUnbinder.unbind();
    }

    @OnClick(com.facebook.R.id.cancel_button)
    public void onClickCancelButton() {
        this.dismiss();
    }

    @OnClick(R.id.ok_button)
    public void onClickOkButton() {

        // Checks are tried in order. When neither of the first two is checked, the result is OTHER
        // whatever the third button's state.
        String reason = "UNAVAILABLE";
        if (mUnavailableRadioButton.isChecked())
            reason = "UNAVAILABLE";
        else if (mClosedRadioButton.isChecked())
            reason = "CLOSED";
        else
            reason = "OTHER";

        if (mListener != null)
            mListener.onComplete(reason);

        this.dismiss();
    }

    public void setOnCompleteCancelCartListener(OnCompleteCancelCartListener oCCL) {
        mListener = oCCL;
    }
}
