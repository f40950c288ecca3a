/*
 * Edits the owner contact details of a store, which is passed in as a Parcelable argument.
 * onCreate reads the store. onCreateView inflates the layout, binds the views and fills the four
 * inputs from the store's owner. The confirm click runs onValidate, which marks every empty field
 * and checks the email format, then sends an EmployeeModel through the REST service while a
 * progress dialog is shown. The asynchronous callbacks pop the back stack on success, log out on a
 * 401, and otherwise show a toast. They check isAdded because the response can arrive after the
 * fragment has left the screen.
 */
package com.dordaren.fragments.business.store;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dordaren.Application;
import com.dordaren.consumer.R;
import com.dordaren.rest.models.EmployeeModel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.rest.models.OwnerModel;
import com.dordaren.rest.models.StoreModel;
import com.dordaren.util.WSResponseHelper;
import com.dordaren.views.CustomTextInputLayout;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyStoreEditOwnerFragment extends Fragment
{
    /**
     * Bundle key that newInstance writes and onCreate reads.
     */
    private static final String STORE_ARG = "store_arg";

    @BindView(R.id.firstname)
    CustomTextInputLayout mFirstName;

    @BindView(R.id.last_name)
    CustomTextInputLayout mLastName;

    @BindView(R.id.mail)
    CustomTextInputLayout mEmail;

    @BindView(R.id.phone)
    CustomTextInputLayout mPhone;

    private View mRootView;

    private Unbinder mUnbinder;
    private StoreModel mStore;
    private ProgressDialog mProgressDialog;


    /**
     * The only shown way to supply the store argument; onCreate relies on it being present.
     */
    public static MyStoreEditOwnerFragment newInstance(StoreModel pStoreModel)
    {
        MyStoreEditOwnerFragment fragment = new MyStoreEditOwnerFragment();
        Bundle args = new Bundle();
        args.putParcelable(STORE_ARG, pStoreModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Expects the arguments set by newInstance to carry the store.
        mStore = getArguments().getParcelable(STORE_ARG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.fragment_my_store_edit_owner, container, false);
        // onCreateView can run again on the same instance, for example when coming back from the
        // back stack, before onDestroy. Any earlier binding is therefore released before the new
        // view is bound.
        if(null != mUnbinder)
        {
            mUnbinder.unbind();
        }
        mUnbinder = ButterKnife.bind(this, mRootView);

        // An empty owner lets the fields below be filled without a null check on each one; null
        // texts show as empty fields.
        if(null == mStore.owner)
        {
            mStore.owner = new OwnerModel();
        }
        mFirstName.getEditText().setText(mStore.owner.firstName);
        mLastName.getEditText().setText(mStore.owner.lastName);
        mEmail.getEditText().setText(mStore.owner.email);
        mPhone.getEditText().setText(mStore.owner.phone);

        return mRootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Bindings live until onDestroy rather than onDestroyView, matching the re-binding in
        // onCreateView.
        mUnbinder.unbind();
    }

    @OnClick(R.id.button_confirme)
    void onValidate()
    {
        // Every field is checked instead of stopping at the first failure, so all errors appear at
        // once.
        boolean isForm = true;
        if(TextUtils.isEmpty(mLastName.getEditText().getText().toString()))
        {
            isForm = false;
            mLastName.setError(getString(R.string.create_deal_mandatory_field));
        }
        if(TextUtils.isEmpty(mFirstName.getEditText().getText().toString()))
        {
            isForm = false;
            mFirstName.setError(getString(R.string.create_deal_mandatory_field));
        }

        if(TextUtils.isEmpty(mEmail.getEditText().getText().toString()))
        {
            isForm = false;
            mEmail.setError(getString(R.string.create_deal_mandatory_field));
        }
        else
        {
            // The format check only runs for a non-empty email, so an empty one shows the
            // mandatory-field error and not the format error. This error goes on the EditText,
            // while the others go on the layout.
            boolean matches = Patterns.EMAIL_ADDRESS.matcher(mEmail.getEditText().getText().toString()).matches();
            if(!matches)
            {
                isForm=false;
                mEmail.getEditText().setError(getString(R.string.error_lostpassword_invalid_email));
            }
        }

        if(TextUtils.isEmpty(mPhone.getEditText().getText().toString()))
        {
            isForm = false;
            mPhone.setError(getString(R.string.create_deal_mandatory_field));
        }

        if(isForm)
        {
            // Indeterminate and kept in a field so that both network callbacks can dismiss it.
            mProgressDialog = ProgressDialog.show(getContext(), getString(R.string.my_store_edit_progress_title), getString(R.string.my_store_edit_progress_message), true);

            EmployeeModel employee = new EmployeeModel();
            employee.firstName = mFirstName.getEditText().getText().toString();
            employee.lastName = mLastName.getEditText().getText().toString();
            employee.email = mEmail.getEditText().getText().toString().trim().toLowerCase();
            employee.phone = mPhone.getEditText().getText().toString();

            updateEmployee(employee);
        }
    }

    private void updateEmployee(EmployeeModel employeeModel)
    {
        // Runs asynchronously; the callbacks may arrive after the user has left this screen.
        Application.getRestClient().getTraderStoreService().updateEmployee(employeeModel.getObjectForUpdate()).enqueue(new Callback<EmployeeModel>()
        {
            @Override
            public void onResponse(Call<EmployeeModel> call, Response<EmployeeModel> response)
            {
                // The dismissal is skipped once the fragment is no longer attached.
                if (null != mProgressDialog && isAdded())
                {
                    mProgressDialog.dismiss();
                }

                if(response.isSuccessful())
                {
                    onUpdateEmployeeSuccess();
                }
                else
                {
                    // A 401 means the session was rejected, so the app logs out instead of
                    // reporting the error here.
                    if (response.code() == 401)
                    {
                        Application.logOut(true);
                    }
                    else
                    {
                        onUpdateEmployeeFailure(WSResponseHelper.getErrorModel(response));
                    }
                }
            }

            @Override
            public void onFailure(Call<EmployeeModel> call, Throwable t)
            {
                if (null != mProgressDialog && isAdded())
                {
                    mProgressDialog.dismiss();
                }

                // An IOException from the call means the request could not complete, so a network
                // message is shown; any other throwable gets the generic message.
                if(t instanceof IOException)
                {
                    Application.makeToast(R.string.error_network_problem);
                }
                else
                {
                    Application.makeToast(R.string.error_unexpected_behavior);
                }
            }
        });
    }

    private void onUpdateEmployeeSuccess()
    {
        // Returns to the previous screen only while the fragment is attached, since
        // getFragmentManager is tied to that state.
        if(isAdded())
        {
            getFragmentManager().popBackStack();
        }
    }

    private void onUpdateEmployeeFailure(ErrorModel errorModel)
    {
        // Falls back to the generic message when there is no error model, no error code, or an
        // empty one. Otherwise the error helper maps the code to a user-facing message.
        if(null != errorModel && null != errorModel.getError() && !errorModel.getError().equals(""))
        {
            Application.makeToast(Application.getErrorHelper().getStringFromError(errorModel.getError()));
        }
        else
        {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }
}
