/*
 * Shows a no-title dialog where the user types a five-character sponsor code and then either skips
 * or submits it. The validate button checks the trimmed text locally and, if it passes,
 * postSponsorCode enqueues a request through the sponsorship service; the callbacks either hand
 * off to the listener or put an error on the text field. Skipping, a successful post and a show
 * that cannot commit all end in the same listener call, onDismiss. Nothing here closes the dialog
 * itself, so the listener set through setDismissListener decides what happens next.
 */
package com.dordaren.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dordaren.Application;
import com.dordaren.consumer.R;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.util.WSResponseHelper;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogFragmentSponsorCode extends DialogFragment {
    @BindView(R.id.sponsor_code)
    EditText mSponsoreCodeTextView;

    @BindView(R.id.sponsor_write_pass)
    Button mPassButton;

    @BindView(R.id.sponsor_write_validate)
    Button mValidateButton;

    /**
     * Holds the last trimmed input, which postSponsorCode sends, so the validate click must set it
     * before the request is made.
     */
    private String mSponsoreCode;

    private Unbinder mUnbinder;

    /**
     * Stays null until setDismissListener is called; with no listener, skip and success do nothing
     * visible and the dialog stays open.
     */
    private DialogFragmentSponsorCodeListener mListener;

    /**
     * Expected length of the trimmed code, compared with String.length through unboxing: "AB12C"
     * passes, while "AB12" or "AB12CD" gets the size error.
     */
    private Integer SPONSOR_CODE_SIZE = Integer.valueOf(5);

    /**
     * The arguments are an empty Bundle; no state is passed in.
     */
    public static DialogFragmentSponsorCode newInstance() {
        Bundle args = new Bundle();
        DialogFragmentSponsorCode fragment = new DialogFragmentSponsorCode();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs in onCreate so the style is in place before the dialog window is built;
        // STYLE_NO_TITLE drops the title area.
        setStyle(STYLE_NO_TITLE, R.style.dialog_sponsor_code);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_sponsor_code, container, false);
        // Binding has to come before the listeners below because it fills the three view fields;
        // the returned Unbinder is released in onDestroyView.
        mUnbinder = ButterKnife.bind(this, view);

        mValidateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are dropped before the check, so " AB12C " counts as
                // five characters.
                mSponsoreCode = mSponsoreCodeTextView.getText().toString().trim();
                boolean cancel = false;

                // An empty field shows the same size error as a wrong length; either case focuses
                // the field and sets cancel, so no request is sent.
                if (TextUtils.isEmpty(mSponsoreCode)) {
                    mSponsoreCodeTextView.setError(getString(R.string.error_sponsor_code_size));
                    mSponsoreCodeTextView.requestFocus();
                    cancel = true;
                } else {
                    if (mSponsoreCode.length() != SPONSOR_CODE_SIZE) {
                        mSponsoreCodeTextView.setError(getString(R.string.error_sponsor_code_size));
                        mSponsoreCodeTextView.requestFocus();
                        cancel = true;
                    }
                }

                if (!cancel) {
                    postSponsorCode();
                }
            }
        });

        mPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping sends no request and only reports to the listener.
                if (mListener != null) {
                    mListener.onDismiss();
                }
            }
        });



        return view;
    }

    private void postSponsorCode() {
        // The request is asynchronous, so its callbacks can arrive after the fragment has been
        // detached.
        Call<ResponseBody> call = Application.getRestClient().getSponsorshipService().postSponsorCode(mSponsoreCode);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    onPostSponsorCodeSuccess();
                } else {
                    // A 401 status goes to Application.logOut(true) and puts no error on the
                    // field.
                    if (response.code() == 401) {
                        Application.logOut(true);
                    } else {
                        ErrorModel errorModel = WSResponseHelper.getErrorModel(response);
                        // getString and the bound field need the fragment to still be attached
                        // when the response arrives.
                        if (getActivity() != null && isAdded()) {
                            onPostSponsorCodeFailure(errorModel);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (getActivity() != null && isAdded()) {
                    // An IOException means a transport problem; any other throwable gets the
                    // generic message.
                    if (t instanceof IOException) {
                        mSponsoreCodeTextView.setError(getString(R.string.error_network_problem));
                    } else {
                        mSponsoreCodeTextView.setError(getString(R.string.error_unexpected_behavior));
                    }
                }
            }
        });
    }

    private void onPostSponsorCodeSuccess() {
        if (mListener != null) {
            mListener.onDismiss();
        }
    }

    private void onPostSponsorCodeFailure(ErrorModel error) {
        // A non-empty error key from the body becomes text through the error helper; a null model,
        // a null key or an empty key falls back to the generic message.
        if (error != null && error.getError() != null && !error.getError().equals("")) {
            mSponsoreCodeTextView.setError(Application.getErrorHelper().getStringFromError(error.getError()));
        } else {
            mSponsoreCodeTextView.setError(getString(R.string.error_unexpected_behavior));
        }
    }

    /**
     * Replaces DialogFragment.show with a plain add-and-commit so the state-loss exception is
     * caught here instead of reaching the caller.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // Committing after the state is saved throws; fall back to the listener or a toast
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException e) {
            if (mListener != null) {
                mListener.onDismiss();
            } else {
                Application.makeToast(R.string.error_unexpected_behavior);
            }
        }

    }

    /**
     * The listener is not stored in the arguments, so it has to be set on each instance before
     * use.
     */
    public void setDismissListener(DialogFragmentSponsorCodeListener listener) {
        mListener = listener;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the three bound view fields, so later callbacks that touch them rely on the
        // isAdded checks above.
        mUnbinder.unbind();
    }

    /**
     * One callback shared by skip, a successful post and a show that could not commit.
     */
    public interface DialogFragmentSponsorCodeListener {
        void onDismiss();
    }
}
