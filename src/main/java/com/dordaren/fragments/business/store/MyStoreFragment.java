/*
 * Shows the trader's store for the current session and lets the owner change its picture. Each
 * onResume calls refresh, which fetches the store over REST, keeps it in mStore and fills the
 * owner, store, code and weekly schedule views. Tapping the owner, store or schedules section
 * replaces this fragment with an edit fragment that receives mStore, and coming back resumes it
 * and refreshes again. Tapping the image opens a gallery or camera chooser; onActivityResult
 * previews the result, records its file path in mPictureUrl, then starts
 * StorePicturePublisherAsync, which resizes the file, uploads it and saves the returned URL to the
 * store.
 */
package com.dordaren.fragments.business.store;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dordaren.Application;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.consumer.R;
import com.dordaren.model.Session;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.rest.models.SchedulesModel;
import com.dordaren.rest.models.StoreModel;
import com.dordaren.rest.models.UploadModel;
import com.dordaren.util.ImageHelper;
import com.dordaren.util.RealPathUtil;
import com.dordaren.util.StoreHelper;
import com.dordaren.util.WSResponseHelper;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyStoreFragment extends Fragment {

  private static final String TAG = "MyStoreFragment";
  /**
   * onActivityResult only acts on results that carry this request code together with RESULT_OK.
   */
  public static final int REQUEST_CODE = 1337;
  View mRootView;
  /**
   * Loading dialog created by refresh; the callbacks dismiss it only while the fragment is still
   * added.
   */
  ProgressDialog mDialog;
  @BindView(R.id.my_store_imageview) ImageView mStoreImage;
  @BindView(R.id.my_store_validation_code_tv) TextView mCode;
  @BindView(R.id.my_user_name) TextView mOwnerFirstAndLastName;
  @BindView(R.id.my_store_user_email) TextView mOwnerEmail;
  @BindView(R.id.my_store_user_phone) TextView mOwnerPhone;
  @BindView(R.id.my_store_name) TextView mStoreName;
  @BindView(R.id.my_store_type) TextView mStoreType;
  @BindView(R.id.my_store_adress) TextView mStoreAddress;
  @BindView(R.id.my_store_contact_email) TextView mStoreEmail;
  @BindView(R.id.my_store_contact_phone) TextView mStorePhone;
  @BindView(R.id.monday_schedules) TextView mMondaySchedule;
  @BindView(R.id.tuesday_schedules) TextView mTuesdaySchedule;
  @BindView(R.id.wednesday_schedules) TextView mWednesdaySchedule;
  @BindView(R.id.thursday_schedules) TextView mThursdaySchedule;
  @BindView(R.id.friday_schedules) TextView mFridaySchedule;
  @BindView(R.id.saturday_schedules) TextView mSaturdaySchedule;
  @BindView(R.id.sunday_schedules) TextView mSundaySchedule;
  @BindView(R.id.owner_layout) View mOwnerLayout;
  @BindView(R.id.store_information_view) View mStoreLayout;
  @BindView(R.id.store_schedules_view) View mSchedulesLayout;
  private Unbinder mUnbinder;
  /**
   * Store from the last successful getStore, null until then; edit fragments receive it as is, and
   * the upload chain writes its picture field before sending it back.
   */
  private StoreModel mStore;
  private Uri storeImageUri = null;
  /**
   * File path of the picked image. Once it is set, onGetStoreSuccess no longer loads the remote
   * picture, so the local preview survives later refreshes; the background task also decodes from
   * it.
   */
  private String mPictureUrl = null;
  /**
   * Set only when the host is a MainActivity and cleared in onDetach, so every click handler
   * checks it for null.
   */
  private MainActivity mMainActivity;

  public MyStoreFragment() {
  }

  public static MyStoreFragment newInstance() {
    MyStoreFragment fragment = new MyStoreFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    // If we are attached to a MainActivity
    if (context instanceof MainActivity) {
      mMainActivity = (MainActivity) context;
    }
  }

  @Override public void onDetach() {
    super.onDetach();

    mMainActivity = null;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    mRootView = inflater.inflate(R.layout.fragment_my_store, container, false);
    // Binding must come before the listeners below because it assigns the view fields they use;
    // the Unbinder is kept so onDestroy can release them.
    mUnbinder = ButterKnife.bind(this, mRootView);

    // The chooser offers gallery picking as its main intent and camera capture as an extra initial
    // intent; either result returns to onActivityResult under REQUEST_CODE.
    mStoreImage.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent chooserIntent =
            Intent.createChooser(galleryIntent, getString(R.string.take_picture));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { takePicture });

        startActivityForResult(chooserIntent, REQUEST_CODE);
      }
    });

    // The three section handlers share one pattern: call setCurrentFragment(0) on the host, then
    // swap in an edit fragment built from mStore, which is still null if the first load has not
    // finished. The back-stack entry under TAG brings this fragment back, and its onResume
    // refreshes the data.
    mOwnerLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

        if (mMainActivity != null) {
          mMainActivity.setCurrentFragment(0);
        }
        getFragmentManager().beginTransaction().addToBackStack(TAG)
            .replace(R.id.container_fragment, MyStoreEditOwnerFragment.newInstance(mStore))
            .commit();
      }
    });

    mStoreLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (mMainActivity != null) {
          mMainActivity.setCurrentFragment(0);
        }
        getFragmentManager().beginTransaction().addToBackStack(TAG)
            .replace(R.id.container_fragment, MyStoreEditStoreInfosFragment.newInstance(mStore))
            .commit();
      }
    });

    mSchedulesLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (mMainActivity != null) {
          mMainActivity.setCurrentFragment(0);
        }
        getFragmentManager().beginTransaction().addToBackStack(TAG)
            .replace(R.id.container_fragment, MyStoreEditSchedulesFragment.newInstance(mStore))
            .commit();
      }
    });

    return mRootView;
  }

  @Override public void onResume() {
    super.onResume();
    // Runs on every resume, so values saved in an edit fragment show up once the user comes back.
    refresh();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    mUnbinder.unbind();
  }

  /**
   * Shows an indeterminate dialog, then asks for the store of Session.getStoreId(). A successful
   * response goes to onGetStoreSuccess, 401 logs out, any other HTTP error goes to
   * onGetStoreFailure, and a transport failure shows a toast.
   */
  private void refresh() {
    mDialog = ProgressDialog.show(getContext(), getString(R.string.my_store_loading_title),
        getString(R.string.my_store_loading_message), true);
    mDialog.show();
    Application.getRestClient()
        .getTraderStoreService()
        .getStore(Session.getStoreId())
        .enqueue(new Callback<StoreModel>() {
          @Override public void onResponse(Call<StoreModel> call, Response<StoreModel> response) {
            if (mDialog != null && isAdded()) {
              mDialog.dismiss();
            }
            if (response.isSuccessful()) {
              onGetStoreSuccess(response.body());
            } else {
              // If session expired, force logOut
              if (response.code() == 401) {
                Application.logOut(true);
              } else {
                onGetStoreFailure(WSResponseHelper.getErrorModel(response));
              }
            }
          }

          @Override public void onFailure(Call<StoreModel> call, Throwable t) {
            if (mDialog != null && isAdded()) {
              mDialog.dismiss();
            }
            // Retrofit reports connection problems as IOException; every other throwable gets the
            // generic message.
            if (t instanceof IOException) {
              Application.makeToast(R.string.error_network_problem);
            } else {
              Application.makeToast(R.string.error_unexpected_behavior);
            }
          }
        });
  }

  /**
   * The model is stored even when the fragment is no longer added, but views are written only
   * while it is added. Empty values leave a view's current text untouched rather than clearing it.
   */
  private void onGetStoreSuccess(StoreModel storeModel) {
    mStore = storeModel;
    if (isAdded() && mStore != null) {
      // Skipped after the user has picked a local picture, so a refresh does not replace the
      // preview.
      if (TextUtils.isEmpty(mPictureUrl)) {
        if (!TextUtils.isEmpty(mStore.picture)) {
          Picasso.with(getContext())
              .load(mStore.picture)
              .placeholder(R.drawable.placeholder_store)
              .fit()
              .centerCrop()
              .into(mStoreImage);
        } else {
          Picasso.with(getContext()).load(R.drawable.placeholder_store).fit().centerCrop().into(
              mStoreImage);
        }
      }

      if (mStore.owner != null) {
        // The full name is set only when both parts are present; with either one missing the view
        // keeps its earlier text.
        if (!TextUtils.isEmpty(mStore.owner.firstName) && !TextUtils.isEmpty(mStore.owner.lastName)){
          mOwnerFirstAndLastName.setText(mStore.owner.firstName + " " + mStore.owner.lastName);
        }
        if (!TextUtils.isEmpty(mStore.owner.email)) {
          mOwnerEmail.setText(mStore.owner.email);
        }
        if (!TextUtils.isEmpty(mStore.owner.phone)){
          mOwnerPhone.setText(mStore.owner.phone);
        }
      } else {
        // Nothing here makes the owner section visible again once it is hidden.
        mOwnerLayout.setVisibility(View.GONE);
      }

      // Written with no empty check, as String.valueOf renders it.
      mCode.setText(String.valueOf(mStore.fourcode));

      if (!TextUtils.isEmpty(mStore.name)) {
        mStoreName.setText(mStore.name);
      }

      if (mStore.address != null) {
        // The zipcode is shown alone only when street and city are both empty. Every other case
        // uses the "street, zipcode city" form without the missing parts, e.g. "1 Main St, 75001 Paris".
        if (TextUtils.isEmpty(mStore.address.street) && !TextUtils.isEmpty(mStore.address.zipcode)
            && TextUtils.isEmpty(mStore.address.city)) {
          mStoreAddress.setText(mStore.address.zipcode);
        } else {
          String address = mStore.address.getDisplayText();
          if (!TextUtils.isEmpty(address)) {
            mStoreAddress.setText(address);
          }
        }
      }

      if (mStore.contact != null) {
        if (!TextUtils.isEmpty(mStore.contact.email)) {
          mStoreEmail.setText(mStore.contact.email);
        }
        if (!TextUtils.isEmpty(mStore.contact.phone)) {
          mStorePhone.setText(mStore.contact.phone);
        }
      }

      // A missing schedule is replaced in mStore itself, one "closed" entry per day. The edit
      // fragment then gets a filled model, and buildSchedule renders each day as "closed".
      if(mStore.schedules == null) {
        mStore.schedules = new SchedulesModel();
        mStore.schedules.mon = new String[][] {{"closed"}};
        mStore.schedules.tue = new String[][] {{"closed"}};
        mStore.schedules.wed = new String[][] {{"closed"}};
        mStore.schedules.thu = new String[][] {{"closed"}};
        mStore.schedules.fri = new String[][] {{"closed"}};
        mStore.schedules.sat = new String[][] {{"closed"}};
        mStore.schedules.sun = new String[][] {{"closed"}};
      }

      mMondaySchedule.setText(buildSchedule(mStore.schedules.mon));
      mTuesdaySchedule.setText(buildSchedule(mStore.schedules.tue));
      mWednesdaySchedule.setText(buildSchedule(mStore.schedules.wed));
      mThursdaySchedule.setText(buildSchedule(mStore.schedules.thu));
      mFridaySchedule.setText(buildSchedule(mStore.schedules.fri));
      mSaturdaySchedule.setText(buildSchedule(mStore.schedules.sat));
      mSundaySchedule.setText(buildSchedule(mStore.schedules.sun));

      if (!TextUtils.isEmpty(mStore.type)) {
        // The stored key is turned into display text through StoreHelper before it is shown.
        mStoreType.setText(StoreHelper.getTypeFromKey(getContext(), mStore.type));
      }
    }

    // Skipped once detached, like the dismiss in refresh, since the dialog window may be gone.
    if (mDialog != null && isAdded()) {
      mDialog.dismiss();
    }
  }

  /**
   * Shows the text that the error helper maps from the error code; a null model or an empty code
   * falls back to the generic message.
   */
  private void onGetStoreFailure(ErrorModel errorModel) {
    if (errorModel != null
        && errorModel.getError() != null
        && !errorModel.getError().equals("")) {
      Application.makeToast(
          Application.getErrorHelper().getStringFromError(errorModel.getError()));
    } else {
      Application.makeToast(R.string.error_unexpected_behavior);
    }
  }

  /**
   * A day holds zero, one or two time ranges. Null or empty gives "closed", one range is rendered
   * by processPlage, and two are joined with ", ", e.g. {{"09:00","12:00"},{"14:00","18:00"}}
   * gives "09:00-12:00, 14:00-18:00". Three or more ranges also give "closed".
   */
  private String buildSchedule(String[][] schedule) {
    if (schedule == null || schedule.length == 0) {
      return "closed";
    }
    if (schedule.length == 1) {
      return processPlage(schedule[0]);
    }
    if (schedule.length == 2) {
      return processPlage(schedule[0]) + ", " + processPlage(schedule[1]);
    }
    return "closed";
  }

  /**
   * A one-element array is returned as is, such as the "closed" entries set in onGetStoreSuccess,
   * or "closed" if it is empty. Two non-empty elements are joined with "-", e.g. {"09:00","12:00"}
   * gives "09:00-12:00". Any other length or an empty part, e.g. {"09:00",""}, gives "closed".
   */
  private String processPlage(String[] plage) {
    if (plage == null) {
      return "closed";
    }
    if (plage.length == 0) {
      return "closed";
    }
    if (plage.length == 1) {
      return !TextUtils.isEmpty(plage[0]) ? plage[0] : "closed";
    }
    if (plage.length == 2
        && !TextUtils.isEmpty(plage[1])
        && !TextUtils.isEmpty(plage[0])) {
      return plage[0] + "-" + plage[1];
    }
    return "closed";
  }

  /**
   * A gallery pick returns a content Uri in getData. A camera capture returns a Bitmap under the
   * "data" extra, which getImageUri stores in MediaStore to obtain a Uri. super is called whatever
   * the request code.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
      storeImageUri = data.getData();
      if (storeImageUri == null) {
        Bundle extras = data.getExtras();
        if (extras != null) {
          Bitmap bitmap = (Bitmap) extras.get("data");
          storeImageUri = getImageUri(bitmap);
        }
      }
      if (storeImageUri != null) {
        // Must be set before the task starts, because doInBackground decodes the bitmap from this
        // path.
        mPictureUrl = RealPathUtil.getPath(getActivity(), storeImageUri);
        Picasso.with(getActivity()).load(storeImageUri).fit().centerCrop().into(mStoreImage);
        // true makes the task target the DCIM file; with false it would neither resize nor upload
        // anything.
        new StorePicturePublisherAsync(true).execute();
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Inserts the bitmap into MediaStore images under the title "Title" and returns the Uri parsed
   * from the path that insertImage gives back; a null bitmap yields null.
   */
  private Uri getImageUri(Bitmap p_bitmap) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    if (p_bitmap != null) {
      p_bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
      String path = MediaStore.Images.Media.insertImage(getContext().getContentResolver(),
          p_bitmap, "Title", null);
      return Uri.parse(path);
    }
    return null;
  }

  /**
   * Runs the picture pipeline: doInBackground writes a resized JPEG, onPostExecute starts the
   * multipart upload, a successful upload stores the returned URL in mStore.picture, and
   * updateStore saves it on the server. Every terminal branch deletes the temporary file. The
   * progress dialog opens in the constructor, so the task has to be created on the main thread.
   */
  private class StorePicturePublisherAsync extends AsyncTask<Void, Void, Void> {

    final ProgressDialog mProgressDialog;
    final File picture;
    /**
     * Written on the background thread in doInBackground and read in onPostExecute once it has
     * finished.
     */
    boolean mWriteFailed = false;

    /**
     * Shows a non-cancelable dialog straight away. The target is the fixed name store_resize.jpg
     * in the public DCIM directory, so each run overwrites the previous file. Without a picture
     * the field is null, and both doInBackground and uploadPicture skip their work.
     */
    public StorePicturePublisherAsync(boolean hasPicture){
      mProgressDialog = ProgressDialog.show(getActivity(),
          getString(R.string.create_deal_progress_title),
          getString(R.string.create_deal_progress_message));
      mProgressDialog.setCancelable(false);
      if (hasPicture) {
        File externalSaveFile =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        picture = new File(externalSaveFile, "store_resize.jpg");
      } else {
        picture = null;
      }
    }

    @Override protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
      // A failed write is reported as a generic error, and no upload is attempted.
      if (mWriteFailed) {
        onUploadPictureFailure(null);
        return;
      }
      // upload the resized picture
      uploadPicture();
    }

    private void uploadPicture() {
      if (picture != null) {
        // The file is sent as an octet-stream part named "picture", and the string "store:picture"
        // is passed as the second argument to uploadPicture.
        RequestBody fbody = RequestBody.create(MediaType.parse("application/octet-stream"), picture);
        RequestBody path = RequestBody.create(MediaType.parse("multipart/form-data"), "store:picture");
        Call<UploadModel> call = Application.getRestClient().getTraderStoreService()
            .uploadPicture(MultipartBody.Part.createFormData("picture", "picture", fbody), path);

        call.enqueue(new Callback<UploadModel>() {
          @Override
          public void onResponse(Call<UploadModel> call, Response<UploadModel> response) {
            if (response.isSuccessful()) {
              // The dialog stays open on success; updateStore dismisses it once the store update
              // answers.
              onUploadPictureSuccess(response.body());
            } else {
              // If session expired, force logOut
              if (response.code() == 401) {
                Application.logOut(true);
              } else {
                onUploadPictureFailure(WSResponseHelper.getErrorModel(response));
              }
            }
          }

          @Override public void onFailure(Call<UploadModel> call, Throwable t) {
            if (mProgressDialog != null && isAdded()) {
              mProgressDialog.dismiss();
            }
            if (t instanceof IOException) {
              Application.makeToast(R.string.error_network_problem);
            } else {
              Application.makeToast(R.string.error_unexpected_behavior);
            }
            picture.delete();
          }
        });
      }
    }

    /**
     * Needs a store from an earlier refresh, otherwise this counts as a failure. The URL is
     * written into mStore, and updateStore then sends only getPictureJson of it.
     */
    private void onUploadPictureSuccess(UploadModel uploadModel) {
      if (mStore == null) {
        onUploadPictureFailure(null);
        return;
      }
      mStore.picture = uploadModel.url;
      updateStore();
    }

    private void onUploadPictureFailure(ErrorModel errorModel) {
      if (mProgressDialog != null && isAdded()) {
        mProgressDialog.dismiss();
      }
      if (errorModel != null
          && errorModel.getError() != null
          && !errorModel.getError().equals("")) {
        Application.makeToast(
            Application.getErrorHelper().getStringFromError(errorModel.getError()));
      } else {
        Application.makeToast(R.string.error_unexpected_behavior);
      }
      picture.delete();
    }

    /**
     * Saves the new picture for Session.getStoreId(), dismissing the dialog on any reply; the 401
     * and error branches follow the same pattern as refresh.
     */
    private void updateStore() {
      Application.getRestClient()
          .getTraderStoreService()
          .updateStore(Session.getStoreId(), mStore.getPictureJson())
          .enqueue(new Callback<StoreModel>() {
            @Override public void onResponse(Call<StoreModel> call, Response<StoreModel> response) {
              if (mProgressDialog != null && isAdded()) {
                mProgressDialog.dismiss();
              }
              if (response.isSuccessful()) {
                onUpdateStoreSuccess();
              } else {
                // If session expired, force logOut
                if (response.code() == 401) {
                  Application.logOut(true);
                } else {
                  onUpdateStoreFailure(WSResponseHelper.getErrorModel(response));
                }
              }
            }

            @Override public void onFailure(Call<StoreModel> call, Throwable t) {
              if (mProgressDialog != null && isAdded()) {
                mProgressDialog.dismiss();
              }
              if (t instanceof IOException) {
                Application.makeToast(R.string.error_network_problem);
              } else {
                Application.makeToast(R.string.error_unexpected_behavior);
              }
              picture.delete();
            }
          });
    }

    /**
     * Only cleans up: mStore already holds the new URL, and the image view still shows the local
     * preview.
     */
    private void onUpdateStoreSuccess() {
      picture.delete();
    }

    private void onUpdateStoreFailure(ErrorModel errorModel) {
      if (errorModel != null
          && errorModel.getError() != null
          && !errorModel.getError().equals("")) {
        Application.makeToast(
            Application.getErrorHelper().getStringFromError(errorModel.getError()));
      } else {
        Application.makeToast(R.string.error_unexpected_behavior);
      }
      picture.delete();
    }

    /**
     * Decodes mPictureUrl, scales it down using the maximum size and filter flag from resources,
     * and writes a JPEG at the configured quality into the target file. Any exception on the way
     * sets mWriteFailed, which onPostExecute checks.
     */
    @Override protected Void doInBackground(Void... voids) {
      if (picture != null) {
        Bitmap bitmap = BitmapFactory.decodeFile(mPictureUrl);
        int p_pictureMaxSize = getActivity().getResources().getInteger(R.integer.picture_max_size);
        boolean p_filterWhileResize  =
            getActivity().getResources().getBoolean(R.bool.picutre_use_filter_while_downsizing);
        int pictureQuality = getActivity().getResources().getInteger(R.integer.picture_quality);
        Bitmap resize = ImageHelper.scaleDown(bitmap, p_pictureMaxSize, p_filterWhileResize);
        try {
          FileOutputStream fileOutputStream = new FileOutputStream(picture);
          resize.compress(Bitmap.CompressFormat.JPEG, pictureQuality, fileOutputStream);
          fileOutputStream.flush();
          fileOutputStream.close();
          bitmap.recycle();
          resize.recycle();
        } catch (Exception e) {
          mWriteFailed = true;
        }
      }
      return null;
    }
  }
}
