/*
 * Form screen for the first step of creating or editing a deal, with a title, a description and a
 * picture. Arguments carry an optional template DealModel and an editing flag, and onResume copies
 * the template into the form while keeping text and any picture the user already chose. Picking a
 * picture first asks for camera and storage permissions, then opens a chooser of gallery apps and
 * the camera. onActivityResult turns the returned image into a local path kept in mPictureUrl. The
 * Next button hands the form views, that picture value and the EAN group to the listener set
 * through setListener.
 */
package com.dordaren.fragments.business.deals;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dordaren.Application;
import com.dordaren.consumer.R;
import com.dordaren.rest.models.DealModel;
import com.dordaren.rest.models.EANGroupModel;
import com.dordaren.util.PermissionHelper;
import com.dordaren.util.RealPathUtil;
import com.dordaren.views.CustomTextInputLayout;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;

public class CreateDealBaseFragment extends Fragment {
    public static final String TAG = "CreateDealFragment";
    public static final String DEAL_ARG = "deal_arg";
    public static final String EANGROUP_ARG = "ean_group_arg";
    public static final String DEAL_EDITING_ARG = "deal_editing_arg";
    /**
     * Request code for the picture chooser; onActivityResult ignores results that carry any other
     * code.
     */
    public static final int REQUEST_CODE = 1337;

    private CreateDealBaseFragmentInterface mListener;
    /**
     * Request code for the combined camera and storage permission request handled in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_CAMERA_WRITE_ASK_PERMISSIONS = 5;

    private ProgressDialog mProgressDialog;
    /**
     * Picture to submit: either the template's picture value or the local file path of an image
     * picked in this screen.
     */
    private String mPictureUrl = null;
    /**
     * Content URI of an image picked in this screen; when set it takes priority over the template
     * picture in onResume.
     */
    private Uri dealImageUri = null;
    private Unbinder mUnbinder;
    /**
     * Null until onResume first loads a template, which is how onResume tells a first load from a
     * later one.
     */
    private DealModel mTemplateDeal = null;
    private EANGroupModel mEANGroupModel = null;
    private boolean isEditing = false;
    private View rootView;

    // Widgets
    @BindView(R.id.deal_name) CustomTextInputLayout mDealTitle;
    @BindView(R.id.name_remaining_chars) TextView mDealTitleRemainingChars;
    @BindView(R.id.deal_description) CustomTextInputLayout mDealDescription;
    @BindView(R.id.description_remaining_chars) TextView mDealDescriptionRemainingChars;
    @BindView(R.id.create_deal_image) ImageView mDealImage;
    @BindView(R.id.image_layout) View mImageLayout;
    @BindView(R.id.image_text) TextView mImageText;
    @BindView(R.id.error_create_product) TextView mErrorTextView;

    public CreateDealBaseFragment() {
        // Required empty public constructor
    }

    /**
     * Create deal creation fragment.
     *
     * @return A new instance of fragment CreateDealBaseFragment.
     */
    public static CreateDealBaseFragment newInstance() {
        CreateDealBaseFragment fragment = new CreateDealBaseFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Edit deal creation fragment.
     *
     * @return A new instance of fragment CreateDealBaseFragment.
     */
    public static CreateDealBaseFragment newInstance(DealModel savedDeal) {
        CreateDealBaseFragment fragment = new CreateDealBaseFragment();
        Bundle args = new Bundle();
        args.putParcelable(DEAL_ARG, savedDeal);
        args.putBoolean(DEAL_EDITING_ARG, true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved keys are merged into the arguments so onResume reads one bundle either way. This
        // needs arguments to exist, which both newInstance methods ensure.
        if (savedInstanceState != null) {
            getArguments().putAll(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        isEditing = getArguments().getBoolean(DEAL_EDITING_ARG, false);

        if (getArguments() == null || getArguments().get(DEAL_ARG) == null)
            return;

        // Must be computed before mTemplateDeal is reassigned on the next line.
        boolean firstLoad = mTemplateDeal == null;
        mTemplateDeal = (DealModel) getArguments().get(DEAL_ARG);
        if (mTemplateDeal == null){
            return;
        }

        // The template's name and description are filled in only when the template is first
        // loaded, so text typed before the fragment paused is kept.
        if (firstLoad) {
            mDealTitle.getEditText().setText(mTemplateDeal.name);
            mDealDescription.getEditText().setText(mTemplateDeal.description);
        }

        // Set deal from the template deal
        mImageText.setVisibility(View.GONE);
        // The template picture becomes mPictureUrl only when nothing was picked, so coming back
        // from the chooser does not revert the user's choice.
        if (dealImageUri == null) {
            mPictureUrl = mTemplateDeal.picture;
        }
        if (dealImageUri != null) {
            Picasso.with(getContext()).load(dealImageUri).fit().centerCrop().into(mDealImage);
        } else {
            Picasso.with(getActivity()).load(mPictureUrl).fit().centerCrop().into(mDealImage);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_create_deal_base_business, container, false);

        mUnbinder = ButterKnife.bind(this, rootView);

        // Each counter shows the limit minus the current length. For example, a limit of 40 with
        // 15 characters gives 25. The value is not clamped, so it goes negative when the text is
        // longer than the limit.
        mDealTitleRemainingChars.setText(String.valueOf(getResources().getInteger(R.integer.deal_name_max_length) - mDealTitle.getEditText().getText().length()));
        mDealDescriptionRemainingChars.setText(String.valueOf(getResources().getInteger(R.integer.deal_description_max_length) - mDealDescription.getEditText().getText().length()));

        TextWatcher dealTitleTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Recomputed after every edit, including text set by onResume or setDeal.
                mDealTitleRemainingChars.setText(String.valueOf(getResources().getInteger(R.integer.deal_name_max_length) - text.toString().length()));
            }
        };
        mDealTitle.getEditText().addTextChangedListener(dealTitleTextWatcher);

        TextWatcher dealDescriptionTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                mDealDescriptionRemainingChars.setText(String.valueOf(getResources().getInteger(R.integer.deal_description_max_length) - text.toString().length()));
            }
        };
        mDealDescription.getEditText().addTextChangedListener(dealDescriptionTextWatcher);

        mImageLayout.setOnClickListener(view -> {
            // Both permissions are needed. If either is missing, the picker opens only later
            // through onRequestPermissionsResult, once the grant is verified.
            if (!Application.cameraAllowed() || !Application.writeFilesAllowed()) {
                // The explanation dialog appears only when the system says a rationale should be
                // shown for at least one of the two permissions; otherwise they are requested
                // straight away.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.CAMERA)) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.permission_request_title)
                            .setMessage(R.string.permission_upload_picture_trader_request_text)
                            .setPositiveButton(R.string.ok, (dialog, which) -> requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_WRITE_ASK_PERMISSIONS))
                            .setNegativeButton(R.string.cancel, (dialog, which) -> Application.makeToast(R.string.permission_upload_picture_not_granted))
                            .show();
                } else {
                    requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_WRITE_ASK_PERMISSIONS);
                }
            } else {
                onPictureClicked();
            }
        });

        return rootView;
    }

    private void onPictureClicked() {
        // The main chooser intent lists apps that return any image content, and the camera capture
        // intent is added as an extra initial choice.
        final Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent chooser = Intent.createChooser(intent, getString(R.string.take_picture));
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        // The fragment's own startActivityForResult is used so the result comes back to this
        // fragment's onActivityResult under REQUEST_CODE.
        startActivityForResult(chooser, REQUEST_CODE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A gallery pick returns the image as the data URI. A camera capture started without
            // an output location returns no URI, only a small bitmap under the "data" extra, which
            // is then saved to get a URI.
            dealImageUri = data.getData();
            if (dealImageUri == null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap bitmap = (Bitmap) extras.get("data");
                    dealImageUri = getImageUri(bitmap);
                }
            }
            if (dealImageUri != null) {
                // Stored as a local file path resolved from the URI, not as the URI itself.
                mPictureUrl = RealPathUtil.getPath(getActivity(), dealImageUri);
                // The view may be gone if the fragment was detached while the picker was open. In
                // that case only a toast is shown, though the URI and path are still kept.
                if (isAdded() && mImageText != null) {
                    mImageText.setVisibility(View.GONE);
                    Picasso.with(getActivity()).load(dealImageUri).fit().centerCrop().into(mDealImage);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);
                }
            }
        }
        // Called for every result so codes not handled here still reach the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionHelper checks the grant results as a whole; if they pass, the picker opens
        // right away.
        if (requestCode == REQUEST_CODE_CAMERA_WRITE_ASK_PERMISSIONS) {
            if (PermissionHelper.verifyPermission(grantResults)) {
                onPictureClicked();
            } else {
                Application.makeToast(R.string.permission_upload_picture_not_granted);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private Uri getImageUri(Bitmap bitmap) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            // Inserts the bitmap into the shared media store under the title "Title" and parses
            // the returned string back into a Uri. A null bitmap yields null, which leaves
            // dealImageUri null in onActivityResult.
            String path = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, "Title", null);
            return Uri.parse(path);
        } else {
            return null;
        }
    }

    @OnClick(R.id.create_deal_base_next_button)
    void clickValidate() {
        // Without a listener the Next button does nothing. mPictureUrl may be null when neither a
        // template nor a picked image supplied a picture.
        if (mListener != null) {
            mListener.onClickNextButton(mDealTitle, mDealDescription, mPictureUrl, mEANGroupModel, rootView, mErrorTextView);
        }
    }

    public void setListener(CreateDealBaseFragmentInterface listener) {
        this.mListener = listener;
    }

    /**
     * Needs bound views, so it only works between onCreateView and onDestroyView. The fields are
     * cleared first and the image hint is shown again. Each non-null value of the deal is then
     * applied, so a deal with a null picture leaves the image empty and the hint visible.
     */
    public void setDeal(DealModel deal) {
        mDealTitle.getEditText().setText("");
        mDealDescription.getEditText().setText("");
        mDealImage.setImageResource(0);
        mImageText.setVisibility(View.VISIBLE);

        if (deal.name != null) {
            mDealTitle.getEditText().setText(deal.name);
        }
        if (deal.description != null) {
            mDealDescription.getEditText().setText(deal.description);
        }
        if (deal.picture != null) {
            mImageText.setVisibility(View.GONE);
            mPictureUrl = deal.picture;
            Picasso.with(getContext()).load(mPictureUrl).fit().centerCrop().into(mDealImage);
        }
    }

    /**
     * Receives the form's input views rather than their text, along with this screen's error
     * TextView and root view.
     */
    public interface CreateDealBaseFragmentInterface {
        void onClickNextButton(CustomTextInputLayout dealTitle,
                               CustomTextInputLayout dealDesc,
                               String pictureUrl,
                               EANGroupModel eanGroupModel,
                               View fragmentView,
                               TextView errorTextView);
    }
}
