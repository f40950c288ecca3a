/*
 * Runs a two-page product form, then saves the product through the product service under the
 * session's store id. The first page's next callback checks the name and picture and builds
 * mProductModel. The second page's validate callback checks price and discount, then starts
 * ProductUpdaterAsync. That task shrinks an edited picture into a JPEG file on a background thread
 * and uploads it, swapping in the returned URL. It then creates the product, or updates it when a
 * product id was given, and finishes the activity on success. mProductModel, mPictureEdited and
 * mProductEditedId carry state from the pages to the task.
 */
package com.dordaren.activities.business;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.dordaren.Application;
import com.dordaren.activities.consumer.others.DordarenActivity;
import com.dordaren.consumer.R;
import com.dordaren.fragments.business.products.CreateProductFragment;
import com.dordaren.fragments.business.products.CreateProductPricesFragment;
import com.dordaren.model.Session;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.rest.models.ProductModel;
import com.dordaren.rest.models.UploadModel;
import com.dordaren.util.ImageHelper;
import com.dordaren.util.NonSwipeableViewPager;
import com.dordaren.util.WSResponseHelper;
import com.dordaren.views.CustomTextInputLayout;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateProductActivity extends DordarenActivity implements CreateProductFragment.CreateProductFragmentInterface, CreateProductPricesFragment.CreateProductPricesFragmentInterface {

  /**
   * True when the launching intent carries a "product" parcelable; it picks the edit or create
   * title for both steps.
   */
  private boolean mIsEditing;
  /**
   * Matches the two positions getItem handles and onPageSelected titles; a larger count without a
   * new getItem branch would hand the pager a null fragment.
   */
  private final int PAGE_COUNT = 2;
  private PagerAdapter mPagerAdapter;
  /**
   * Replaced on every next click and read by the validate step and the task, so it must be set
   * before the price page is validated or that step throws a NullPointerException.
   */
  private ProductModel mProductModel;
  /**
   * Taken from the first page's productEdited flag; when true the task downsizes and uploads the
   * picture before saving.
   */
  private boolean mPictureEdited = false;
  /**
   * Set just before the task starts; null or empty means create, anything else means update the
   * product with this id.
   */
  private String mProductEditedId = null;


  @BindView(R.id.create_product_view_pager)
  NonSwipeableViewPager mViewPager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_create_product);

    ButterKnife.bind(this);

    mPagerAdapter = new CreateProductFragmentAdapter(getSupportFragmentManager());
    mViewPager.setAdapter(mPagerAdapter);
    // Keeps the title in step with the page, since the title set in onCreate only covers step 1.
    mViewPager.addOnPageChangeListener(onPageChangeListener);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // EDIT
    Bundle bundle = getIntent().getExtras();

    // With no extras at all neither branch runs, so mIsEditing stays false and no title is set
    // here.
    if (bundle != null) {
      ProductModel product = bundle.getParcelable("product");

      // Only whether the product is present matters; the parcelable itself is not kept.
      if (product != null) {

        mIsEditing = true;
        setTitle(R.string.title_edit_product_step_1);
      } else {
        mIsEditing = false;
        setTitle(R.string.title_create_product_step_1);

      }
    }
  }

  private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

      // Page 0 shows the step 1 title and page 1 the step 2 title, each in its edit or create
      // form.
      if (position == 0) {
        if (mIsEditing) {
          setTitle(R.string.title_edit_product_step_1);

        } else {
          setTitle(R.string.title_create_product_step_1);

        }
      } else if (position == 1) {
        if (mIsEditing) {
          setTitle(R.string.title_edit_product_step_2);

        } else {
          setTitle(R.string.title_create_product_step_2);

        }
      }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
  };

  /**
   * Each fragment gets the activity as listener so its buttons reach onClickNextButton or
   * onClickValidateButton; a state adapter may call getItem again for a page it destroyed, and the
   * new fragment is wired the same way.
   */
  public class CreateProductFragmentAdapter extends FragmentStatePagerAdapter {
    public CreateProductFragmentAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      if (position == 0) {
        CreateProductFragment pageFragment = CreateProductFragment.newInstance();
        pageFragment.setListener(CreateProductActivity.this);
        return pageFragment;
      } else if (position == 1) {
        CreateProductPricesFragment pageFragment = new CreateProductPricesFragment();
        pageFragment.setListener(CreateProductActivity.this);
        return pageFragment;
      }
      // Not reached while getCount returns 2, because the pager only asks for positions below the
      // count.
      return null;
    }

    @Override
    public int getCount() {
      return PAGE_COUNT;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar up arrow takes the same path as back, so it steps back a page before leaving.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    // On the price page back returns to the first page; only from the first page does the activity
    // close.
    if (mViewPager.getCurrentItem() == 0) {
      super.onBackPressed();

    } else {
      mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
    }

  }

  @Override
  public void onClickNextButton(CustomTextInputLayout productNameTextLayout, CustomTextInputLayout productDescriptionTextLayout, String pictureUrl, TextView errorTxt, String productId, boolean productEdited, View rootView) {

    // The name must be non-empty and a picture chosen; the description may be empty.
    boolean nameOK = productNameTextLayout.getEditText().length() > 0;
    boolean pictureUrlOK = !TextUtils.isEmpty(pictureUrl);

    if (nameOK && pictureUrlOK) {
      // Success

      errorTxt.setVisibility(View.GONE);

      // A fresh model is built on each pass, but price and discount from an earlier pass are
      // copied over, so going back to rename keeps a price of 12.5 already entered.
      ProductModel productModel = new ProductModel();
      productModel.setId(productId);
      productModel.setName(productNameTextLayout.getEditText().getText().toString());
      productModel.setDescription(productDescriptionTextLayout.getEditText().getText().toString());
      productModel.setPicture(pictureUrl);
      if(mProductModel != null) {
        productModel.setPrice(mProductModel.getPrice());
        productModel.setDiscount(mProductModel.getDiscount());
      }

      // When this is true the picture string is read later as a local file path, since
      // doInBackground decodes it from disk.
      mPictureEdited = productEdited;
      mProductModel = productModel;

      mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);

    } else {

      // Messages stack under one header, so an empty name with no picture gives the header plus
      // two lines.
      Application.showSnackBar(rootView, getString(R.string.create_deal_form_error));

      String error = getString(R.string.errors);

      if (!nameOK) {
        error = error + "\n" + getString(R.string.title_error);
        productNameTextLayout.getEditText().setError(getString(R.string.title_error));
      }
      if (!pictureUrlOK) {
        error = error + "\n" + getString(R.string.picture_is_mandatory);
      }

      errorTxt.setText(error);
      errorTxt.setVisibility(View.VISIBLE);

    }
  }

  @Override
  public void onClickValidateButton(CustomTextInputLayout productPriceTextLayout, CustomTextInputLayout productDiscountTextLayout, TextView txtError, double mSelectedPercentage, String productId, View rootView) {


    boolean productPriceLayoutOK;
    // Non-empty text that does not parse as a float is rejected here.
    if (productPriceTextLayout.getEditText().getText().length() > 0) {
      try {
        // The price is written into the model as soon as it parses, even if the discount check
        // fails later; "12.5" stores 12.5f.
        mProductModel.setPrice(Float.valueOf(productPriceTextLayout.getEditText().getText().toString()));
        productPriceLayoutOK = true;
      } catch (NumberFormatException e) {
        productPriceTextLayout.setError(getString(R.string.create_deal_price_error));
        productPriceLayoutOK = false;
      }
    } else {
      productPriceTextLayout.setError(getString(R.string.create_deal_mandatory_field));
      productPriceLayoutOK = false;
    }

    boolean productDiscountLayoutOK;
    boolean minPercentOK = true;
    if (productDiscountTextLayout.getEditText().getText().length() > 0) {
      // The typed text is only checked for being a non-negative number; the value stored comes
      // from mSelectedPercentage.
      Double typedDiscount = null;
      try {
        typedDiscount = Double.valueOf(productDiscountTextLayout.getEditText().getText().toString());
      } catch (NumberFormatException e) {
        productDiscountTextLayout.setError(getString(R.string.create_deal_discount_error));
      }
      // Null here means parsing failed, and the field error was already set in the catch.
      if (typedDiscount == null) {
        productDiscountLayoutOK = false;
      } else if (typedDiscount < 0) {
        productDiscountLayoutOK = true;
        minPercentOK = false;
        productDiscountTextLayout.setError(getString(R.string.create_deal_min_percent));

      } else {
        productDiscountLayoutOK = true;
        // Typing "20" while mSelectedPercentage is 15.0 stores 15.0f.
        mProductModel.setDiscount((float)mSelectedPercentage);
      }
    } else {
      productDiscountTextLayout.setError(getString(R.string.create_deal_mandatory_field));
      productDiscountLayoutOK = false;
    }

    if (productPriceLayoutOK && productDiscountLayoutOK && minPercentOK) {
      // Success
      txtError.setVisibility(View.GONE);
      // Must come before the task is constructed, because its constructor reads this id to choose
      // create or update texts and its callbacks read it to choose createProduct or editProduct.
      mProductEditedId = productId;
      new ProductUpdaterAsync().execute(mProductModel);
    } else {

      Application.showSnackBar(rootView, getString(R.string.create_deal_form_error));

      String error = getString(R.string.errors);

      if (!productPriceLayoutOK) {
        error = error + "\n" + getString(R.string.create_deal_price_error);
      }
      if (!productDiscountLayoutOK) {
        error = error + "\n" + getString(R.string.create_deal_discount_error);
      }
      if (!minPercentOK) {
        error = error + "\n" + getString(R.string.create_deal_min_percent);
      }

      txtError.setText(error);
      txtError.setVisibility(View.VISIBLE);

    }
  }


  /**
   * Takes the product model and reports whether the picture step succeeded. The constructor runs
   * on the calling thread and shows the dialog, doInBackground prepares the picture file, and
   * onPostExecute starts the chain of network calls.
   */
  private class ProductUpdaterAsync extends AsyncTask<ProductModel, Void, Boolean> {

    ProgressDialog mProgressDialog;
    final File pictureFile;

    public ProductUpdaterAsync() {

      // A null or empty id selects the create texts, otherwise the update texts.
      String mProgressTitle = getString(TextUtils.isEmpty(mProductEditedId) ? R.string.create_product_progress_title : R.string.update_product_progress_title);
      String mProgressMessage = getString(TextUtils.isEmpty(mProductEditedId) ? R.string.create_product_progress_message : R.string.update_product_progress_message);

      if (mProgressDialog != null && mProgressDialog.isShowing()) {
        mProgressDialog.dismiss();
      }

      mProgressDialog = ProgressDialog.show(CreateProductActivity.this, mProgressTitle, mProgressMessage);
      // Not cancelable; each end of the chain dismisses it, so after a successful upload the
      // create or update call runs with no dialog shown.
      mProgressDialog.setCancelable(false);

      // A fixed file under the public DCIM folder, overwritten on each run; null means no resize
      // and no upload.
      if (mPictureEdited) {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        pictureFile = new File(path, "deal_resize.jpg");
      } else {
        pictureFile = null;
      }
    }

    @Override
    protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);
      // False only when the picture could not be downsized or written.
      if (!result) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
          mProgressDialog.dismiss();
        }
        Application.makeToast(R.string.error_create_deal_picture);

      } else {
        uploadPhoto();
      }
    }

    private void uploadPhoto() {


      // Without a picture change there is no upload, and the picture value set on the first page
      // is saved as it is.
      if (!mPictureEdited) {
        if (TextUtils.isEmpty(mProductEditedId)) {
          createProduct();
        } else {
          editProduct();
        }
      } else {
        // The resized JPEG goes as raw bytes in a form part named "picture", with a fixed text
        // part beside it.
        final RequestBody pictureBody = RequestBody.create(MediaType.parse("application/octet-stream"), pictureFile);
        final RequestBody descriptionBody = RequestBody.create(MediaType.parse("multipart/form-data"), "store:template" );

        MultipartBody.Part picture = MultipartBody.Part.createFormData("picture", "picture", pictureBody);

        Application.getRestClient().getProductService().uploadPicture(picture, descriptionBody).enqueue(new Callback<UploadModel>() {
          @Override
          public void onResponse(Call<UploadModel> call, Response<UploadModel> response) {

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
              mProgressDialog.dismiss();
            }

            if (response.isSuccessful()) {
              onUploadPictureSuccess(response.body());
            } else {
              // A 401 is handed to Application.logOut instead of showing an error.
              if (response.code() == 401) {
                Application.logOut(true);
              } else {
                onUploadPictureFailure(WSResponseHelper.getErrorModel(response));
              }
            }
          }

          @Override
          public void onFailure(Call<UploadModel> call, Throwable t) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
              mProgressDialog.dismiss();
            }

            // An IOException is reported as a network problem; any other failure gets the generic
            // message.
            if (t instanceof IOException) {
              Application.makeToast(R.string.error_network_problem);
            } else {
              Application.makeToast(R.string.error_unexpected_behavior);
            }
          }
        });
      }
    }

    private void onUploadPictureSuccess(UploadModel uploadModel) {
      // The uploaded URL replaces the local path before saving, so the JSON sent to the server
      // carries the URL.
      pictureFile.delete();
      mProductModel.setPicture(uploadModel.url);

      if (TextUtils.isEmpty(mProductEditedId)) {
        createProduct();
      } else {
        editProduct();
      }
    }

    private void onUploadPictureFailure(ErrorModel error) {
      // A server error code is turned into text by the error helper; a null or empty code falls
      // back to the generic message.
      if (error != null && error.getError() != null && !error.getError().equals("")) {
        Application.makeToast(Application.getErrorHelper().getStringFromError(error.getError()));
      } else {
        Application.makeToast(R.string.error_unexpected_behavior);
      }

      pictureFile.delete();
    }

    // CREATE PROCESS
    private void createProduct() {

      // toJson runs when the request is built, after onUploadPictureSuccess set the URL.
      Application.getRestClient().getProductService().createProduct(Session.getStoreId(), mProductModel.toJson()).enqueue(new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

          if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
          }

          if (response.isSuccessful()) {
            onCreateProductSuccess();
          } else {
            if (response.code() == 401) {
              Application.logOut(true);
            } else {
              // On failure the activity stays open with the form filled, so validate can be
              // pressed again.
              onCreateProductFailure(WSResponseHelper.getErrorModel(response));
            }
          }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
          if (mProgressDialog != null && mProgressDialog.isShowing()) {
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


    private void onCreateProductSuccess() {
      redirectAfterValidation();
    }

    private void onCreateProductFailure(ErrorModel error) {
      if (error != null && error.getError() != null && !error.getError().equals("")) {
        Application.makeToast(Application.getErrorHelper().getStringFromError(error.getError()));
      } else {
        Application.makeToast(R.string.error_unexpected_behavior);
      }
    }


    // EDIT PROCESS
    private void editProduct() {

      // Updates the product with id mProductEditedId under the session's store.
      Application.getRestClient().getProductService().updateProduct(Session.getStoreId(), mProductEditedId, mProductModel.toJson()).enqueue(new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
          if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
          }

          if (response.isSuccessful()) {
            onEditProductSuccess();
          } else {
            if (response.code() == 401) {
              Application.logOut(true);
            } else {
              onEditProductFailure(WSResponseHelper.getErrorModel(response));
            }
          }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
          if (mProgressDialog != null && mProgressDialog.isShowing()) {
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

    private void onEditProductSuccess() {
      redirectAfterValidation();
    }

    private void onEditProductFailure(ErrorModel error) {
      if (error != null && error.getError() != null && !error.getError().equals("")) {
        Application.makeToast(Application.getErrorHelper().getStringFromError(error.getError()));
      } else {
        Application.makeToast(R.string.error_unexpected_behavior);
      }
    }

    @Override
    protected Boolean doInBackground(ProductModel... voids) {
      // This parameter hides the field of the same name but is the reference passed to execute.
      ProductModel mProductModel = voids[0];

      // Down size picture
      if (pictureFile != null) {
        Bitmap mBitmap = BitmapFactory.decodeFile(mProductModel.getPicture());
        // Size limit, filter flag and JPEG quality come from resources; the scaling itself is done
        // by ImageHelper.scaleDown.
        int max_dimension = getResources().getInteger(R.integer.picture_max_size);
        boolean userFilter = getResources().getBoolean(R.bool.picutre_use_filter_while_downsizing);
        int quality = getResources().getInteger(R.integer.picture_quality);

        Bitmap resized = ImageHelper.scaleDown(mBitmap, max_dimension, userFilter);
        // A null result from scaling counts as failure and skips writing the file.
        if (resized != null) {
          try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            resized.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
            fos.close();
            mBitmap.recycle();
            resized.recycle();
          } catch (Exception e) {
            // Any error while writing is logged and reported as false, which shows the picture
            // error toast.
            Crashlytics.logException(e);
            return false;
          }
        } else {
          return false;
        }
      }
      // Also true when no picture was edited, which leads straight to create or update.
      return true;
    }
  }

  /**
   * Reached only after the create or update call succeeds; finishing returns to the previous
   * screen.
   */
  private void redirectAfterValidation() {

    finish();
  }

}
