/*
 * Shows the signed-in user's profile and sends three kinds of update to the REST services through
 * Retrofit: name and phone, a new password, and a camera picture. onCreateView loads the stored
 * ProfileModel, fills the bound views through setProfile, and builds the password dialog once.
 * Each update first shows the shared mProgressDialog and then enqueues a call. Its callback
 * dismisses the dialog, logs out on HTTP 401, and turns error bodies into toasts. A successful
 * profile or picture response replaces mProfile, runs setProfile again and saves the model, and
 * the picture path runs takePic, the permission result, onActivityResult, scaleDown and then
 * updatePicture.
 */
package com.dordaren.fragments.consumer.profile;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lamudi.phonefield.Country;
import com.lamudi.phonefield.PhoneEditText;
import com.dordaren.Application;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.consumer.R;
import com.dordaren.network.Mixpanel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.rest.models.PasswordUpdateRequest;
import com.dordaren.rest.models.PhoneModel;
import com.dordaren.rest.models.ProfileModel;
import com.dordaren.rest.models.ProfileRequest;
import com.dordaren.util.CircleImageView;
import com.dordaren.util.PermissionHelper;
import com.dordaren.util.WSResponseHelper;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragment extends Fragment {

    /**
     * ButterKnife fills these views in onCreateView and sets them back to null in onDestroyView,
     * so any code that touches them after onDestroyView sees null.
     */
    @BindView(R.id.button_sav_profil) Button mSaveButton;
    @BindView(R.id.button_change_password) Button mChangePass;
    @BindView(R.id.edit_text_lastname_profile_fragment) EditText mLastNameEditText;
    @BindView(R.id.edit_text_name_profile_fragment) EditText mNameEditText;
    @BindView(R.id.edit_text_mail_profile_fragment) TextView mMailEditText;
    @BindView(R.id.picture_profile_fragment) CircleImageView mImageProfileView;
    @BindView(R.id.phone_pet) PhoneEditText mPhoneEditText;

    /**
     * REQUEST_PICTURE marks the camera result in onActivityResult, where the int request code is
     * compared with this unboxed Integer, and TARGET_SIZE_PICTURE is the pixel bound scaleDown
     * gives the longer side.
     */
    private static final Integer REQUEST_PICTURE = 2, TARGET_SIZE_PICTURE = 1024;

    /**
     * Event names for Mixpanel.sendTracking: the display event is sent each time the view is
     * created, and the update events are sent from the success handlers.
     */
    private static final String TRACK_DISPLAY_PROFILE = "D - Update Profile";
    private static final String TRACK_UPDATE_PASSWORD = "A - Update Password";
    private static final String TRACK_UPDATE_PROFILE = "A - Update Profile";
    private static final String TRACK_UPDATE_IMAGE = "A - Update Image";

    /**
     * Holds the profile that setProfile shows; it starts as the stored copy and is replaced by
     * each successful server response.
     */
    private ProfileModel mProfile;
    private ProgressDialog mProgressDialog;
    private AlertDialog mDialogChangePass;
    /**
     * The password dialog's view and its three fields are kept so that OnClickChangePassword can
     * read the typed text after OK is pressed.
     */
    private View mDialogChangePassView;
    private EditText mNewPassConfirm, mCurrentPass, mNewPass;
    private Unbinder mUnbinder;

    /**
     * Request code for the combined storage and camera permission request, matched in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_CAMERA_WRITE_ASK_PERMISSIONS = 5;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile, null);
        // Binding must happen before setProfile, because setProfile writes into the bound views.
        mUnbinder = ButterKnife.bind(this, view);

        try {
            mProfile = ProfileModel.getProfile();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mProgressDialog = new ProgressDialog(getActivity());
        // Not cancelable, so the user cannot dismiss it while a request runs; only the network
        // callbacks, a failed check in saveProfile or onDestroyView close it.
        mProgressDialog.setCancelable(false);
        setProfile();
        Mixpanel.sendTracking(TRACK_DISPLAY_PROFILE, null);

        // The dialog view is inflated once and reused on every press of the change-password
        // button, so text typed earlier stays in the fields when the dialog opens again.
        mDialogChangePassView =
                getLayoutInflater(savedInstanceState).inflate(R.layout.dialog_update_password, null);
        mCurrentPass = (EditText) mDialogChangePassView.findViewById(R.id.current_password);
        mNewPass = (EditText) mDialogChangePassView.findViewById(R.id.new_password);
        mNewPassConfirm =
                (EditText) mDialogChangePassView.findViewById(R.id.confirme_new_password);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // OK runs OnClickChangePassword, while "Annuler" has no listener and only closes the
        // dialog.
        builder.setView(mDialogChangePassView)
                .setPositiveButton("Ok", OnClickChangePassword)
                .setNegativeButton("Annuler", null)
                .setTitle(getString(R.string.title_dialog_change_pass));
        mDialogChangePass = builder.create();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mUnbinder.unbind();
    }


    /**
     * Requires all three password fields to be non-empty but does not compare the new and
     * confirmation values here; all three are sent to the server, which decides. For example, an
     * empty confirmation field gives the error_field_empty toast and sends no request.
     */
    final private DialogInterface.OnClickListener OnClickChangePassword = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mCurrentPass.getText().length() != 0 && mNewPass.getText().length() != 0
                    && mNewPassConfirm.getText().length() != 0) {

                mProgressDialog.setMessage(getString(R.string.message_progressbar_change_pass));
                mProgressDialog.show();
                dialog.dismiss();


                // Request
                PasswordUpdateRequest request = new PasswordUpdateRequest();
                request.currentPassword = mCurrentPass.getText().toString();
                request.newPassword = mNewPass.getText().toString();
                request.verifyPassword = mNewPassConfirm.getText().toString();

                // Service Call
                updatePassword(request);
            } else {
                Application.makeToast(R.string.error_field_empty);
            }
        }
    };


    /**
     * The click handlers below are called through the debouncing listeners that
     * ProfileFragment_ViewBinding installs.
     */
    @OnClick(R.id.button_sav_profil)
    void onSaveProfile() {
        saveProfile();
    }

    @OnClick(R.id.button_change_password)
    void onChangePassword() {
        // Display dialog
        mDialogChangePass.show();
    }

    @OnClick(R.id.picture_profile_fragment)
    void onChangeProfilePicture() {
        takePic();
    }

    /**
     * The picture loads only when the URL is non-empty, with the icon_user placeholder shown while
     * Picasso fetches it; otherwise the view keeps its current image.
     */
    private void setProfile() {
        if (mProfile.urlPicture != null && !mProfile.urlPicture.isEmpty()) {
            Picasso.with(getActivity()).load(mProfile.urlPicture)
                    .placeholder(R.drawable.icon_user)
                    .into(mImageProfileView);
        }

        mLastNameEditText.setText(mProfile.lastName);
        mNameEditText.setText(mProfile.firstName);
        // Addresses ending in this suffix are not written, so the email view keeps its layout
        // default.
        if (!mProfile.email.endsWith("@facebook.app.example")) {
            mMailEditText.setText(mProfile.email);
        }

        mPhoneEditText.setDefaultCountry("FR");
        mPhoneEditText.setHint(R.string.profile_phone_hint);
        if (mProfile.phone != null) {
            // The stored prefix and number are joined back into one international number, e.g.
            // "+33" and "612345678" give "+33612345678", which saveProfile later splits again.
            mPhoneEditText.setPhoneNumber(mProfile.phone.internationalPrefix + mProfile.phone.number);
        }

        // The cast assumes the host activity is MainActivity, and this keeps that activity's copy
        // of the profile in step with the one shown here.
        if (getActivity() != null) {
            // Update profile in main activity
            ((MainActivity) getActivity()).updateProfile(mProfile);
        }
    }

    /**
     * The camera opens only when both camera and write permissions are already granted. If either
     * is missing, both are requested together, first through an explanation dialog when the system
     * reports a rationale is due for either permission.
     */
    private void takePic() {
        if (Application.cameraAllowed() == true && Application.writeFilesAllowed() == true) {
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(camera, REQUEST_PICTURE);
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                        .setTitle(R.string.permission_request_title)
                        .setMessage(R.string.permission_upload_picture_request_text)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The request is made from the fragment, so the answer
                                        // arrives in this fragment's onRequestPermissionsResult
                                        // under REQUEST_CODE_CAMERA_WRITE_ASK_PERMISSIONS.
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                                                REQUEST_CODE_CAMERA_WRITE_ASK_PERMISSIONS);
                                    }
                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Application.makeToast(R.string.permission_upload_picture_not_granted);
                                    }
                                })
                        .show();
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                        REQUEST_CODE_CAMERA_WRITE_ASK_PERMISSIONS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_CAMERA_WRITE_ASK_PERMISSIONS) {
            // PermissionHelper.verifyPermission judges the whole grant array. On success the same
            // capture intent as in takePic is launched, so the flow continues in onActivityResult.
            if (PermissionHelper.verifyPermission(grantResults)) {
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(camera, REQUEST_PICTURE);
            } else {
                Application.makeToast(R.string.permission_upload_picture_not_granted);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The progress dialog is shown before validation and dismissed at once when the check fails,
     * so the request is sent only for valid input.
     */
    private void saveProfile() {
        mProgressDialog.setMessage(getActivity().getString(R.string.sav_profil));
        mProgressDialog.show();

        // First and last names must be non-empty, and the phone may be left empty or must pass
        // PhoneEditText.isValid.
        if (!mNameEditText.getText().toString().equals("") &&
                !mLastNameEditText.getText().toString().equals("") && (
                mPhoneEditText.getEditText().getText().toString().equals("") ||
                        mPhoneEditText.isValid())) {
            ProfileRequest request = new ProfileRequest();
            request.phone = new PhoneModel();

            request.firstName = mNameEditText.getText().toString();
            request.lastName = mLastNameEditText.getText().toString();

            // The phone is split using the country chosen in the spinner. With dial code 33 and
            // "+33612345678", the prefix becomes "+33" and the number "612345678" after "+33" is
            // removed.
            Country country = (Country) mPhoneEditText.getSpinner().getSelectedItem();
            request.phone.internationalPrefix = "+" + country.getDialCode();
            request.phone.number =
                    mPhoneEditText.getPhoneNumber().replace("+" + country.getDialCode(), "");

            updateProfile(request);
        } else {
            mProgressDialog.dismiss();
        }
    }

    /**
     * A null intent, as from a cancelled capture, is ignored. resultCode is not checked, so only a
     * present intent with extras leads to an upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }

        if (requestCode == REQUEST_PICTURE) {
            Bundle extras = data.getExtras();
            if (extras == null) {
                return;
            }
            // The capture intent carries its image as a Bitmap in the "data" extra, and it is
            // scaled so its longer side becomes 1024 pixels without filtering.
            Bitmap picture = scaleDown((Bitmap) extras.get("data"), TARGET_SIZE_PICTURE, false);
            mProgressDialog.setMessage(getString(R.string.sav_picture));
            mProgressDialog.show();

            // Encode the scaled picture as PNG
            ByteArrayOutputStream pictureStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the bytes written.
            picture.compress(Bitmap.CompressFormat.PNG, 100, pictureStream);

            // Create multipart image part
            MultipartBody.Part imagePart =
                    MultipartBody.Part.createFormData("picture", "picture",
                            RequestBody.create(MediaType.parse("application/octet-stream"),
                                    pictureStream.toByteArray()));

            updatePicture(imagePart);
        }
    }

    /**
     * The ratio is the smaller of max/width and max/height, so the longer side lands on
     * maxImageSize and the aspect ratio is kept; images smaller than the bound are scaled up. For
     * example, 160x120 with max 1024 gives min(6.4, 8.53) = 6.4, which yields 1024x768, and
     * 4000x3000 gives 0.256, which also yields 1024x768.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {
        float ratio = Math.min(maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, filter);
        return newBitmap;
    }

    /*
     Retrofit Service Call Methods
      */

    // Change Picture Service

    private void updatePicture(MultipartBody.Part imageBody) {

        // The picture upload and the two calls below share one callback pattern: the dialog is
        // dismissed only while the fragment is attached, success goes to its handler, 401 logs the
        // user out through Application.logOut(true), and other codes go to the failure handler. On
        // a transport failure, an IOException gives the network toast and anything else gives the
        // generic one.
        Application.getRestClient().getProfileService().uploadPicture(imageBody).enqueue(new Callback<ProfileModel>() {
            @Override
            public void onResponse(Call<ProfileModel> call, Response<ProfileModel> response) {
                if (mProgressDialog != null && isAdded()) {
                    mProgressDialog.dismiss();
                }

                if (response.isSuccessful()) {
                    onUploadPictureSuccess(response.body());
                } else if (response.code() == 401) {
                    Application.logOut(true);
                } else {
                    onUploadPictureFailure(WSResponseHelper.getErrorModel(response));
                }
            }

            @Override
            public void onFailure(Call<ProfileModel> call, Throwable t) {
                if (mProgressDialog != null && isAdded()) {
                    mProgressDialog.dismiss();
                }

                if (t instanceof IOException) {
                    Application.makeToast(R.string.error_network_problem);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);
                }

            }
        });
    }

    /**
     * A response that arrives after the fragment is detached is dropped, so neither the views nor
     * the saved profile change. Otherwise Mixpanel gets the new picture URL before the views
     * refresh and the profile is saved.
     */
    private void onUploadPictureSuccess(ProfileModel profile) {
        if (!isAdded()) {
            return;
        }
        mProfile = profile;
        Mixpanel.setPicture(mProfile.urlPicture);
        Mixpanel.sendTracking(TRACK_UPDATE_IMAGE, null);
        setProfile();
        // Save profile
        try {
            ProfileModel.saveProfile(profile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing error model or an empty error string falls back to the generic message; otherwise
     * the server's error key is mapped to a message by the error helper.
     */
    private void onUploadPictureFailure(ErrorModel error) {
        if (error == null || error.getError() == null || error.getError().equals("")) {
            Application.makeToast(R.string.error_unexpected_behavior);
        } else {
            Application.makeToast(Application.getErrorHelper().getStringFromError(error.getError()));
        }
    }

    // Update Profile Service

    private void updateProfile(ProfileRequest request) {

        // The request carries only names and phone; the server's full ProfileModel reply becomes
        // the new mProfile.
        Application.getRestClient().getProfileService().updateProfile(request).enqueue(new Callback<ProfileModel>() {
            @Override
            public void onResponse(Call<ProfileModel> call, Response<ProfileModel> response) {
                if (mProgressDialog != null && isAdded()) {
                    mProgressDialog.dismiss();
                }

                if (response.isSuccessful()) {
                    onUpdateProfileSuccess(response.body());
                } else if (response.code() == 401) {
                    Application.logOut(true);
                } else {
                    onUpdateProfileFailure(WSResponseHelper.getErrorModel(response));
                }
            }

            @Override
            public void onFailure(Call<ProfileModel> call, Throwable t) {
                if (mProgressDialog != null && isAdded()) {
                    mProgressDialog.dismiss();
                }

                if (t instanceof IOException) {
                    Application.makeToast(R.string.error_network_problem);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);
                }
            }
        });
    }

    /**
     * Same flow as onUploadPictureSuccess, but without touching the Mixpanel picture.
     */
    private void onUpdateProfileSuccess(ProfileModel profile) {
        if (!isAdded()) {
            return;
        }
        mProfile = profile;
        Mixpanel.sendTracking(TRACK_UPDATE_PROFILE, null);
        setProfile();
        // Save profile
        try {
            ProfileModel.saveProfile(profile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onUpdateProfileFailure(ErrorModel error) {
        if (error == null || error.getError() == null || error.getError().equals("")) {
            Application.makeToast(R.string.error_unexpected_behavior);
        } else {
            Application.makeToast(Application.getErrorHelper().getStringFromError(error.getError()));
        }
    }


    // Update Password Service

    private void updatePassword(PasswordUpdateRequest request) {
        // The reply body is not read, and a success changes no local state apart from the toast.
        Application.getRestClient().getAuthService().updatePassword(request).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (mProgressDialog != null && isAdded()) {
                    mProgressDialog.dismiss();
                }

                if (response.isSuccessful()) {
                    onUpdatePasswordSuccess();
                } else if (response.code() == 401) {
                    Application.logOut(true);
                } else {
                    onUpdatePasswordFailure(WSResponseHelper.getErrorModel(response));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (mProgressDialog != null && isAdded()) {
                    mProgressDialog.dismiss();
                }

                if (t instanceof IOException) {
                    Application.makeToast(R.string.error_network_problem);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);
                }
            }
        });
    }

    private void onUpdatePasswordSuccess() {
        Application.makeToast(R.string.update_password_success);
    }

    private void onUpdatePasswordFailure(ErrorModel error) {
        if (error == null || error.getError() == null || error.getError().equals("")) {
            Application.makeToast(R.string.error_unexpected_behavior);
        } else {
            Application.makeToast(Application.getErrorHelper().getStringFromError(error.getError()));
        }
    }

}
