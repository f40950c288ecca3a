/*
 * Collects a product's name, description and picture as the first step of creating or editing a
 * product, and passes them to a listener set by the host when the next button is pressed.
 * onCreateView binds the views, sets up live remaining-character counters and puts the picture
 * area behind camera and storage permissions. onPictureClicked opens a chooser whose result
 * arrives in onActivityResult. onResume fills the form from a product in the hosting activity's
 * intent extras, while mPictureUrl, dealImageUri and pictureEdited carry the picture choice
 * between these callbacks.
 */
package com.dordaren.fragments.business.products;

import android.Manifest;
import android.app.Activity;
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
import com.dordaren.rest.models.ProductModel;
import com.dordaren.util.PermissionHelper;
import com.dordaren.util.RealPathUtil;
import com.dordaren.views.CustomTextInputLayout;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;

public class CreateProductFragment extends Fragment {
    public static final String TAG = "CreateProductFragment";

    /**
     * Request code for the picture chooser; onActivityResult acts only on results that carry it.
     */
    public static final int REQUEST_CODE = 1337;
    /**
     * Request code for the combined storage and camera permission request, matched in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_CAMERA_WRITE_ASK_PERMISSIONS = 5;
    public static final String PRODUCT_ARG = "product_arg";

    @BindView(R.id.product_name)
    CustomTextInputLayout mProductTitle;
    @BindView(R.id.name_remaining_chars)
    TextView mProductTitleRemainingChars;
    @BindView(R.id.product_description)
    CustomTextInputLayout mProductDescription;
    @BindView(R.id.description_remaining_chars)
    TextView mProductDescriptionRemainingChars;
    @BindView(R.id.create_product_image)
    ImageView mProductImage;
    @BindView(R.id.image_layout)
    View mImageLayout;
    @BindView(R.id.image_text)
    TextView mImageText;
    @BindView(R.id.error_create_product)
    TextView mErrorTextView;

    private Unbinder mUnbinder;
    /**
     * Picture passed to the listener: the product's saved picture while editing, or the local path
     * of a newly picked one.
     */
    private String mPictureUrl = null;
    /**
     * Uri of the newly picked or captured picture; when set, onResume shows it instead of
     * mPictureUrl.
     */
    private Uri dealImageUri = null;
    /**
     * Only compared with null in onResume; it stays null until the first resume that finds a
     * product.
     */
    private ProductModel mProductModel;

    /**
     * Id of the product being edited, taken from the intent extras; stays null when a new product
     * is created.
     */
    private String mProductEditedId = null;
    /**
     * Becomes true once a picture is picked, so later resumes keep it instead of restoring the
     * product's saved picture; also reported to the listener.
     */
    private boolean pictureEdited = false;
    private View rootView;

    public CreateProductFragmentInterface listener;

    public static CreateProductFragment newInstance() {
        CreateProductFragment fragment = new CreateProductFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Stores the product in the arguments under PRODUCT_ARG; the form itself is filled in onResume
     * from the hosting activity's intent extras, not from these arguments.
     */
    public static CreateProductFragment newInstance(ProductModel productModel) {
        CreateProductFragment fragment = new CreateProductFragment();
        Bundle args = new Bundle();
        args.putParcelable(PRODUCT_ARG, productModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_create_product, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);

        // Each counter shows the configured maximum length minus the current text length; with a
        // limit of 40 and an empty field it shows 40, and the watchers below update it after every
        // edit, going negative if the text is longer than the limit.
        mProductTitleRemainingChars.setText(String.valueOf(getResources().getInteger(R.integer.deal_name_max_length) - mProductTitle.getEditText().getText().length()));
        mProductDescriptionRemainingChars.setText(String.valueOf(getResources().getInteger(R.integer.deal_description_max_length) - mProductDescription.getEditText().getText().length()));

        mProductTitle.getEditText().addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                mProductTitleRemainingChars.setText(String.valueOf(getResources().getInteger(R.integer.deal_name_max_length) - s.toString().length()));
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        mProductDescription.getEditText().addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                mProductDescriptionRemainingChars.setText(String.valueOf(getResources().getInteger(R.integer.deal_description_max_length) - s.toString().length()));
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // With both permissions granted the chooser opens at once; otherwise they are requested,
        // and the answer arrives in onRequestPermissionsResult.
        mImageLayout.setOnClickListener(view -> {
            if (Application.cameraAllowed() && Application.writeFilesAllowed()) {
                onPictureClicked();
            } else {
                // A rationale dialog is shown first if Android reports that either permission
                // needs one; OK requests both, Cancel only shows a toast.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE )
                    || ActivityCompat.shouldShowRequestPermissionRationale(getActivity() , Manifest.permission.CAMERA) ) {

                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.permission_request_title)
                            .setMessage(R.string.permission_upload_picture_trader_request_text)
                            .setPositiveButton(R.string.ok, (dialog, which) -> {
                                // Calling requestPermissions on the fragment sends the answer to
                                // this fragment's onRequestPermissionsResult.
                                requestPermissions( new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA }, REQUEST_CODE_CAMERA_WRITE_ASK_PERMISSIONS);
                            })
                            .setNegativeButton(R.string.cancel, (dialog, which) -> {
                                Application.makeToast(R.string.permission_upload_picture_not_granted);
                            })
                            .show();
                } else {
                    requestPermissions( new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA }, REQUEST_CODE_CAMERA_WRITE_ASK_PERMISSIONS);
                }

            }
        });
        return rootView;
    }

    /**
     * Builds a chooser around a gallery pick for any image type and starts it with REQUEST_CODE,
     * so the picked or captured picture comes back through onActivityResult.
     */
    private void onPictureClicked() {
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        // Camera.
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.take_picture));
        // The camera intent is offered as an extra choice next to the gallery apps, so the user
        // can pick a file or take a photo in one dialog.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent});

        startActivityForResult(chooserIntent, REQUEST_CODE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The product to edit is read from the hosting activity's intent; with no extras or no
        // product the form is left as it is.
        Bundle bundle = getActivity().getIntent().getExtras();

        if (bundle != null) {
            ProductModel product = bundle.getParcelable("product");

            if (product != null) {
                mProductEditedId = product.getId();

                // The fields are filled from the product only on the first resume, so text the
                // user has typed is kept on later resumes.
                if (mProductModel == null) {
                    mProductTitle.getEditText().setText(product.getName());
                    mProductDescription.getEditText().setText(product.getDescription());
                }
                // An edited product already has a picture, so the placeholder text is hidden.
                mImageText.setVisibility(View.GONE);

                if (!pictureEdited) {
                    mPictureUrl = product.getPicture();
                }
                // a newly picked picture takes precedence over the saved one
                if (dealImageUri != null) {
                    Picasso.with(getActivity().getApplicationContext())
                            .load(dealImageUri)
                            .fit()
                            .centerCrop()
                            .into(mProductImage);
                } else {
                    Picasso.with(getActivity().getApplicationContext())
                            .load(mPictureUrl)
                            .fit()
                            .centerCrop()
                            .into(mProductImage);
                }

                mProductModel = new ProductModel();
                mProductModel.setPrice(product.getPrice());
                mProductModel.setDiscount(product.getDiscount());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        // A cancelled pick or another request code leaves the picture state untouched and only
        // reaches super.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            dealImageUri = returnedIntent.getData();

            // A camera capture returns a bitmap instead of a uri, so the bitmap is
            // stored in the MediaStore to obtain one.
            if (dealImageUri == null) {
                Bundle extras = returnedIntent.getExtras();
                if (extras != null) {
                    Bitmap initialPictureTaken = (Bitmap) extras.get("data");
                    dealImageUri = getImageUri(initialPictureTaken);
                }
            }

            // Load the picture taken
            if (dealImageUri != null) {
                // mPictureUrl becomes the local path RealPathUtil resolves for the uri, replacing
                // any saved picture url.
                mPictureUrl = RealPathUtil.getPath(getActivity(), dealImageUri);

                // The result can arrive while the fragment is detached, so views are updated only
                // when it is added; the uri and path are still kept.
                if (isAdded()) {
                    mImageText.setVisibility(View.GONE);
                    Picasso.with(getActivity().getApplicationContext())
                            .load(dealImageUri)
                            .fit()
                            .centerCrop()
                            .into(mProductImage);
                }

                pictureEdited = true;
            }
        }
        super.onActivityResult(requestCode, resultCode, returnedIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Grant results are checked with PermissionHelper.verifyPermission; if they pass, the
        // chooser opens straight away, otherwise a toast is shown.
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

    /**
     * Inserts the bitmap into the MediaStore images with the title "Title" and parses the returned
     * string as a Uri; a null bitmap gives null.
     */
    private Uri getImageUri(Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (inImage != null) {
            inImage.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), inImage, "Title", null);
            return Uri.parse(path);
        } else {
            return null;
        }
    }

    @OnClick(R.id.create_product_next_button)
    void onClickValidate() {
        if (listener != null) {
            // Passes the input views themselves rather than their text, so the listener reads the
            // current values and can write into the error view.
            listener.onClickNextButton(mProductTitle, mProductDescription, mPictureUrl, mErrorTextView, mProductEditedId, pictureEdited, rootView);
        }
    }

    public void setListener(CreateProductFragmentInterface listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host to receive the first step's input; it must be set through
     * setListener before the button is pressed, or the press does nothing.
     */
    public interface CreateProductFragmentInterface {
        void onClickNextButton(CustomTextInputLayout productTitle, CustomTextInputLayout productDescription, String productImage, TextView errorBox, String mProductEditedId, boolean pictureEdited, View rootView);
    }
}
