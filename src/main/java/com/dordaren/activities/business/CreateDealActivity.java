/*
 * Runs a two-page wizard that builds a DealModel, validates it, optionally uploads a resized
 * picture, and creates or updates the deal through the trader REST service. Page 0 fills the name,
 * description and picture through onClickNextButton. Page 1 fills quantity, price, discount, EAN,
 * hours, pick-up window and recurrence through onClickValidateButton. Both pages write into the
 * shared mDeal field, so page 0 must succeed before page 1 is validated. An optional EAN scan
 * fetches reference data and pre-fills both fragments. DealPublisherAsync then resizes the picture
 * off the main thread and chains the picture upload, the create or update call, and the cleanup of
 * the temporary file.
 */
package com.dordaren.activities.business;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.dordaren.Application;
import com.dordaren.activities.consumer.others.DordarenActivity;
import com.dordaren.consumer.R;
import com.dordaren.fragments.business.deals.CreateDealBaseFragment;
import com.dordaren.fragments.business.deals.CreateDealInfosFragment;
import com.dordaren.model.Session;
import com.dordaren.rest.models.DealDatesModel;
import com.dordaren.rest.models.DealModel;
import com.dordaren.rest.models.EANGroupModel;
import com.dordaren.rest.models.EanModel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.rest.models.RefEanModel;
import com.dordaren.rest.models.UploadModel;
import com.dordaren.util.ImageHelper;
import com.dordaren.util.NonSwipeableViewPager;
import com.dordaren.util.PermissionHelper;
import com.dordaren.util.WSResponseHelper;
import com.dordaren.views.CustomTextInputLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.sudar.zxingorient.Barcode;
import me.sudar.zxingorient.ZxingOrient;
import me.sudar.zxingorient.ZxingOrientResult;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Acts as the listener for both wizard fragments and for the scan icon in the toolbar, so every
 * user action on this screen is routed back through these callbacks.
 */
public class CreateDealActivity extends DordarenActivity implements CreateDealBaseFragment.CreateDealBaseFragmentInterface, CreateDealInfosFragment.CreateDealInfosFragmentInterface, View.OnClickListener {

    /**
     * Extra keys written by newStartIntent and read back in onCreate; the two must stay in step.
     */
    private static final String INTENT_DEAL_PARCELABLE = "deal_parcelable";
    private static final String INTENT_IS_EDITING_PARCELABLE = "is_editing_parcelable";
    private static final String INTENT_IS_RELAUNCHING_PARCELABLE = "is_relaunching_parcelable";
    private static final String INTENT_EAN_GROUP_PARCELABLE = "ean_group_parcelable";

    /**
     * Public so that a caller can start this screen for a result and recognise it.
     */
    public static final int CREATE_DEAL_REQUEST_CODE = 35;

    /**
     * Must match the number of branches handled in CreateDealFragmentAdapter.getItem, which only
     * builds pages 0 and 1.
     */
    private final int PAGE_COUNT = 2;
    /**
     * Request code that ties onClick's permission request to the matching case in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_CAMERA_ASK_PERMISSIONS = 5;

    @BindView(R.id.create_deal_vp)
    NonSwipeableViewPager mViewPager;
    private PagerAdapter mPagerAdapter;

    private Unbinder mUnbinder;

    /**
     * Deal being built, shared by both pages and by DealPublisherAsync; stays null for a fresh
     * creation until page 0 passes validation.
     */
    private DealModel mDeal = null;
    /**
     * EAN group passed by the caller; when its key is null the scan menu is hidden and no EAN key
     * is attached to the deal.
     */
    private EANGroupModel mEanGroup = null;
    /**
     * Server id captured at start, restored onto mDeal before the update call and used as the path
     * id for updateDeal.
     */
    private String mDealEditedId = null;
    /**
     * Raw code returned by the barcode scanner; createDeal sends it as refEan together with the
     * group key.
     */
    private String mEan;
    /**
     * Reference data returned for the scanned code, turned into a pre-filled deal by
     * getDealFromRefEan.
     */
    private RefEanModel mRefEan;

    /**
     * The two flags choose the page titles and whether publishing creates a new deal or updates
     * mDealEditedId; relaunching follows the update path.
     */
    private boolean mIsEditing = false;
    private boolean mIsRelaunching = false;

    /**
     * Both are assigned in the adapter's getItem and used by refreshFragments to push scanned data
     * into the pages.
     */
    private CreateDealBaseFragment mCreateDealBaseFragment;
    private CreateDealInfosFragment mCreateDealInfosFragment;

    /**
     * Blocking dialog shown while the reference EAN request runs; it is set to null once dismissed
     * so both Rx callbacks dismiss it only once.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Collects the Rx subscriptions so onDestroy can cancel pending EAN lookups before the views
     * go away.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    /**
     * Builds the launch intent; deal and eanGroup may be null, which onCreate turns into a fresh
     * creation with no EAN scanning.
     */
    public static Intent newStartIntent(final Context context,
                                        final DealModel deal,
                                        final boolean isEditing,
                                        final boolean isRelaunching,
                                        final EANGroupModel eanGroup) {
        Intent intent = new Intent(context, CreateDealActivity.class);
        intent.putExtra(INTENT_DEAL_PARCELABLE, deal);
        intent.putExtra(INTENT_IS_EDITING_PARCELABLE, isEditing);
        intent.putExtra(INTENT_IS_RELAUNCHING_PARCELABLE, isRelaunching);
        intent.putExtra(INTENT_EAN_GROUP_PARCELABLE, eanGroup);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_deal);
        mUnbinder = ButterKnife.bind(this);

        // The adapter builds its pages lazily through getItem, which reads mDeal and mEanGroup at
        // that moment.
        mPagerAdapter = new CreateDealFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        // The page listener only updates the activity title for the current wizard step.
        mViewPager.addOnPageChangeListener(onPageChangeListener);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Missing extras fall back to false, which means creation mode.
        mIsEditing = getIntent().getBooleanExtra(INTENT_IS_EDITING_PARCELABLE, false);
        mIsRelaunching = getIntent().getBooleanExtra(INTENT_IS_RELAUNCHING_PARCELABLE, false);

        mEanGroup = getIntent().getParcelableExtra(INTENT_EAN_GROUP_PARCELABLE);

        mDeal = getIntent().getParcelableExtra(INTENT_DEAL_PARCELABLE);

        // The id is kept apart from mDeal because the deal object is edited on the way to
        // publishing, and editDeal needs the original id.
        if (mDeal != null && mDeal.id != null)
            mDealEditedId = mDeal.id;
    }

    @Override
    protected void onDestroy() {
        // Unbinding the views and cancelling the Rx subscriptions keeps a late EAN response from
        // touching this destroyed activity.
        super.onDestroy();
        mUnbinder.unbind();
        mSubscriptions.unsubscribe();
    }

    /* Menu */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no menu, so scanning is offered only when creating a new deal
        // inside an EAN group that has a key. This also guarantees that getRefEan can read
        // mEanGroup.key.
        if (mEanGroup == null || mEanGroup.key == null || mIsEditing || mIsRelaunching) {
            return false;
        }

        getMenuInflater().inflate(R.menu.menu_create_deal, menu);

        MenuItem scanMenu = menu.findItem(R.id.menu_scan);
        // The scan item uses a custom action view, so clicks reach the icon's listener (this
        // activity's onClick) instead of onOptionsItemSelected.
        MenuItemCompat.setActionView(scanMenu, R.layout.icon_scan_layout);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(scanMenu);

        ImageView iconButton = (ImageView) notifCount.findViewById(R.id.scan_iv);

        if (iconButton != null) {
            iconButton.setOnClickListener(this);
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        // With camera access the scanner opens at once; otherwise permission is asked, first with
        // an explanation dialog if the system says a rationale should be shown.
        if (Application.cameraAllowed()) {
            onClickEanScan();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.permission_request_title)
                        .setMessage(R.string.permission_scan_ean_request_text)
                        .setPositiveButton(R.string.ok, (dialog, which) ->
                                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, REQUEST_CODE_CAMERA_ASK_PERMISSIONS))
                        .setNegativeButton(R.string.cancel, (dialog, which) ->
                                Application.makeToast(R.string.permission_scan_ean_not_granted))
                        .show();
            } else {
                // The result comes back in onRequestPermissionsResult under
                // REQUEST_CODE_CAMERA_ASK_PERMISSIONS.
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, REQUEST_CODE_CAMERA_ASK_PERMISSIONS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_CAMERA_ASK_PERMISSIONS:
                // On a grant the scan starts right away, so the user does not have to tap the icon
                // again.
                if (PermissionHelper.verifyPermission(grantResults)) {
                    onClickEanScan();
                } else {
                    Application.makeToast(R.string.permission_scan_ean_not_granted);
                }
                break;
            default:
                // Codes this screen did not issue go to the parent class unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow behaves like the back key, so it also steps back through the wizard
        // pages.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only from page 0; from page 1 it returns to page 0, and the data
        // already written to mDeal is kept.
        if (mViewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
        }
    }

    /* Listeners */

    @Override
    public void onClickNextButton(
            CustomTextInputLayout nameInputLayout,
            CustomTextInputLayout descriptionInputLayout,
            String picture,
            EANGroupModel eanGroupModel,
            View rootView,
            TextView errorTv) {

        // Page 0 needs a non-empty name and a non-empty picture path or URL; the description may
        // be empty.
        boolean isNameOk = nameInputLayout.getEditText().length() > 0;
        boolean isPictureOk = !TextUtils.isEmpty(picture);

        if (isNameOk && isPictureOk) {
            // mDeal is created here for a fresh deal, which is what lets onClickValidateButton
            // write into it later without a null check.
            if (mDeal == null) {
                mDeal = new DealModel();
            }

            mDeal.name = nameInputLayout.getEditText().getText().toString();
            mDeal.description = descriptionInputLayout.getEditText().getText().toString();
            mDeal.picture = picture;

            // The pager cannot be swiped, so this call and onBackPressed are the only ways to move
            // between pages.
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);

        } else {
            // All failing rules are collected into one newline-separated message, starting with a
            // generic "errors" heading.
            Application.showSnackBar(rootView, getString(R.string.create_deal_form_error));
            String errorMessage = getString(R.string.errors);

            if (!isNameOk) {
                errorMessage += "\n" + getString(R.string.title_error);
                nameInputLayout.getEditText().setError(getString(R.string.title_error));
            }

            if (!isPictureOk) {
                errorMessage += "\n" + getString(R.string.picture_is_mandatory);
            }

            errorTv.setText(errorMessage);
            errorTv.setVisibility(View.VISIBLE);

            return;
        }

        return;
    }

    /**
     * Validates every field of page 1 without stopping at the first failure, so each bad field
     * gets its own error; the valid values are written into mDeal along the way. Publishing starts
     * only when all seven flags are true. It relies on mDeal having been set by page 0 or by the
     * launch intent.
     */
    @Override
    public void onClickValidateButton(
            CustomTextInputLayout quantityInputLayout,
            CustomTextInputLayout priceInputLayout,
            CustomTextInputLayout discountInputLayout,
            double percent_value,
            Spinner eansSpinner,
            List<EanModel> parcelableArrayList,
            Spinner hourBeginSpinner,
            Spinner hourEndSpinner,
            TextView timeErrorTv,
            View rootView,
            TextView errorTv,
            Spinner dealRepetition,
            DatePicker datePicker,
            boolean isPickUpChecked,
            Spinner pickUpStartSpinner,
            Spinner pickUpEndSpinner,
            TextView pickUpErrorTv) {
        // isHoursOk has no default because both branches of the hours check assign it.
        boolean isQuantityOk = true;
        boolean isPriceOk = true;
        boolean isDiscountOk = true;
        boolean isHoursOk;
        boolean isPickUpOk = true;
        boolean isEansOk = true;
        boolean isPercentOk = true;

        // Quantity check
        if (quantityInputLayout.getEditText().getText().length() <= 0) {
            isQuantityOk = false;
            quantityInputLayout.setError(getString(R.string.create_deal_mandatory_field));
        } else {
            // Only emptiness is checked before parsing; the text is assumed to be numeric.
            mDeal.quantity = Double.valueOf(quantityInputLayout.getEditText().getText().toString());
        }

        // Price check
        if (priceInputLayout.getEditText().getText().length() <= 0) {
            isPriceOk = false;
            priceInputLayout.setError(getString(R.string.create_deal_mandatory_field));
        } else {
            mDeal.price = Float.valueOf(priceInputLayout.getEditText().getText().toString());
        }

        // Discount check
        if (discountInputLayout.getEditText().getText().length() <= 0) {
            isDiscountOk = false;
            discountInputLayout.setError(getString(R.string.create_deal_mandatory_field));
        } else {
            // The text must lie between 0 and 100 inclusive. For example, 120 fails with the
            // min-percent error, while 0 and 100 pass.
            double percentValue = Double.parseDouble(discountInputLayout.getEditText().getText().toString());
            if (percentValue < 0 || percentValue > 100) {
                isPercentOk = false;
                discountInputLayout.setError(getString(R.string.create_deal_min_percent));
            } else {
                // The value stored is the percent_value argument supplied by the fragment, not the
                // percentValue just parsed from the text field.
                mDeal.discount = (float) percent_value;
            }
        }

        // EAN check
        if (mEanGroup != null && mEanGroup.eans != null && !mEanGroup.auto_match) {
            // The EAN selection is checked only for groups that list EANs and are not
            // auto-matched. Position -1 means nothing is selected, which is acceptable only when
            // the group does not make an EAN mandatory.
            int position = eansSpinner.getSelectedItemPosition();
            if (position == -1) {
                isEansOk = !mEanGroup.mandatory;
            } else {
                if (position < parcelableArrayList.size()) {
                    EanModel eanModelSelected = parcelableArrayList.get(position);

                    // An entry is copied only if it has a price other than -1 and a 13-character
                    // code; otherwise any EAN already on mDeal is left as it was.
                    if (eanModelSelected != null &&
                            eanModelSelected.price != -1 &&
                            eanModelSelected.code != null &&
                            eanModelSelected.code.length() == 13) {
                        mDeal.ean = eanModelSelected.code;
                    }
                }

                // A mandatory group passes only if mDeal ends up with a non-empty EAN, whether
                // from this selection or from an earlier one.
                isEansOk = !TextUtils.isEmpty(mDeal.ean) || !mEanGroup.mandatory;
            }
        }

        // Hours validation
        if (hourEndSpinner.getSelectedItemPosition() <= hourBeginSpinner.getSelectedItemPosition()) {
            // The hours are compared by spinner position, so the end slot must lie strictly after
            // the begin slot in the list. For example, begin at index 3 and end at index 3 fail.
            timeErrorTv.setText(getString(R.string.create_deal_hours_error));
            timeErrorTv.setVisibility(View.VISIBLE);

            isHoursOk = false;
        } else {
            // The end time must not already be in the past. When it passes, the begin and end are
            // stored as Joda ISO strings and also wrapped as the only entry of mDeal.dates,
            // replacing any earlier list.
            Date beginAtDate = buildStartAtDate(
                    datePicker,
                    hourBeginSpinner);
            Date endAtDate = buildExpireAtDate(
                    datePicker,
                    hourEndSpinner);

            if (!endAtDate.before(new Date())) {
                timeErrorTv.setVisibility(View.GONE);

                mDeal.startAt = new DateTime(beginAtDate).toString();
                mDeal.expireAt = new DateTime(endAtDate).toString();

                mDeal.dates = new ArrayList<DealDatesModel>();
                DealDatesModel datesFromBeginEnd = new DealDatesModel();
                datesFromBeginEnd.startAt = mDeal.startAt;
                datesFromBeginEnd.expireAt = mDeal.expireAt;

                mDeal.dates.add(datesFromBeginEnd);

                isHoursOk = true;
            } else {
                timeErrorTv.setText(getString(R.string.create_deal_end_date_error));
                timeErrorTv.setVisibility(View.VISIBLE);

                isHoursOk = false;
            }
        }

        // Pick up hours if isPickUpChecked
        if (isPickUpChecked) {
            // The pick-up window must run forward by spinner position and must not start before
            // the deal's begin slot. Its end is compared only against the current time, not
            // against the deal's end.
            if (pickUpEndSpinner.getSelectedItemPosition() > pickUpStartSpinner.getSelectedItemPosition() &&
                    pickUpStartSpinner.getSelectedItemPosition() >= hourBeginSpinner.getSelectedItemPosition()) {
                Date pickUpBegin = buildStartAtDate(datePicker,
                        pickUpStartSpinner);
                // The pick-up end is built with buildStartAtDate; both builders apply the same day
                // roll-over rule.
                Date pickUpEnd = buildStartAtDate(datePicker,
                        pickUpEndSpinner);

                // A pick-up end in the past is rejected even when the positions are in order.
                if (!pickUpEnd.before(new Date())) {
                    timeErrorTv.setVisibility(View.GONE);

                    mDeal.pickUpStart = new DateTime(pickUpBegin).toString();
                    mDeal.pickUpEnd = new DateTime(pickUpEnd).toString();

                    isPickUpOk = true;
                } else {
                    pickUpErrorTv.setText(R.string.create_deal_pickup_hours_error);
                    pickUpErrorTv.setVisibility(View.VISIBLE);

                    isPickUpOk = false;
                }
            } else {
                pickUpErrorTv.setText(R.string.create_deal_pickup_hours_error);
                pickUpErrorTv.setVisibility(View.VISIBLE);

                isPickUpOk = false;
            }
        }

        // Save repetition
        saveRecurrenceField(dealRepetition);

        // Verify every field before sending deal to server
        if (isPriceOk &&
                isDiscountOk &&
                isPercentOk &&
                isHoursOk &&
                isPickUpOk &&
                isQuantityOk &&
                isEansOk) {
            // The keyboard is hidden before the blocking progress dialog from DealPublisherAsync
            // appears.
            hideKeyboard();
            // A picture that does not start with "http" is treated as a local file path that must
            // be resized and uploaded; an http URL is sent unchanged.
            new DealPublisherAsync(!mDeal.picture.startsWith("http")).execute(mDeal);
        } else {
            // The same aggregated error format as page 0; hours and pick-up failures share a
            // single time-error line.
            Application.showSnackBar(rootView, getString(R.string.create_deal_form_error));
            String errorMessage = getString(R.string.errors);

            if (!isQuantityOk)
                errorMessage += "\n" + getString(R.string.create_deal_quantity_error);

            if (!isPriceOk)
                errorMessage += "\n" + getString(R.string.create_deal_price_error);

            if (!isDiscountOk)
                errorMessage += "\n" + getString(R.string.create_deal_discount_error);

            if (!isPercentOk)
                errorMessage += "\n" + getString(R.string.create_deal_min_percent);

            if (!isHoursOk || !isPickUpOk)
                errorMessage += "\n" + getString(R.string.create_deal_time_error);

            if (!isEansOk)
                errorMessage += "\n" + getString(R.string.error_create_deal_ean);

            errorTv.setText(errorMessage);
            errorTv.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every activity result is offered to the scanner parser first; a null result means this
        // was not a scan.
        ZxingOrientResult scanResult = ZxingOrient.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            // A cancelled scan yields null contents, so no lookup is made.
            mEan = scanResult.getContents();
            if (mEan != null) {
                getRefEan();
            }
        }

        // The parent is still called so that other result handlers keep working.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /* Adapter */

    public class CreateDealFragmentAdapter extends FragmentStatePagerAdapter {
        /**
         * Builds the two wizard pages, and rebuilds them if the state adapter has dropped them.
         */
        public CreateDealFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // An existing deal (editing, relaunching, or after page 0) pre-fills the page;
            // otherwise the page starts empty.
            if (position == 0) {
                if (mDeal == null) {
                    mCreateDealBaseFragment = CreateDealBaseFragment.newInstance();
                } else {
                    mCreateDealBaseFragment = CreateDealBaseFragment.newInstance(mDeal);
                }

                // Each new fragment instance is rewired to this activity, because a rebuilt
                // fragment would otherwise have no listener.
                mCreateDealBaseFragment.setListener(CreateDealActivity.this);

                return mCreateDealBaseFragment;

            } else if (position == 1) {
                if (mDeal == null) {
                    // The info page always receives the EAN group, which its EAN spinner needs.
                    mCreateDealInfosFragment = CreateDealInfosFragment.newInstance(mEanGroup);
                } else {
                    mCreateDealInfosFragment = CreateDealInfosFragment.newInstance(mDeal, mEanGroup);
                }

                mCreateDealInfosFragment.setListener(CreateDealActivity.this);

                return mCreateDealInfosFragment;
            }

            // Impossible
            return null;
        }

        @Override
        public int getCount() {
            // Two pages: base info at index 0 and details at index 1.
            return PAGE_COUNT;
        }
    }

    /* Listeners */

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                if (mIsRelaunching) {
                    setTitle(R.string.create_deal_step_1);
                } else if (mIsEditing) {
                    setTitle(R.string.edit_deal_step_1);
                } else {
                    setTitle(R.string.create_deal_step_1);
                }
            } else if (position == 1) {
                if (mIsRelaunching) {
                    setTitle(R.string.create_deal_step_2);
                } else if (mIsEditing) {
                    setTitle(R.string.edit_deal_step_2);
                } else {
                    setTitle(R.string.create_deal_step_2);
                }
            }

            return;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /* Utils */

    private void saveRecurrenceField(Spinner dealRepetition) {
        // Spinner positions map to the recurrence types sent to the server

        if (dealRepetition.getSelectedItemPosition() == 0) {
            // Positions 0, 1 and 2 map to None, Daily and Weekly. Any other position leaves
            // typeRecurence unchanged.
            mDeal.typeRecurence = "None";
        } else if (dealRepetition.getSelectedItemPosition() == 1) {
            mDeal.typeRecurence = "Daily";
        } else if (dealRepetition.getSelectedItemPosition() == 2) {
            mDeal.typeRecurence = "Weekly";
        }
    }

    /**
     * Combines the picked day with an "HH:mm" spinner entry. Hours 00, 01 and 02 are pushed to the
     * next day so that late-night slots follow the evening ones: day D with "01:30" gives D+1 at
     * 01:30, while "22:00" stays on D at 22:00.
     */
    private Date buildStartAtDate(DatePicker datePicker, Spinner spinner) {
        String dateBegin = (String) spinner.getSelectedItem();
        // The deprecated Date constructor counts years from 1900, hence the subtraction; the month
        // is zero-based, as DatePicker returns it.
        Date beginDate = new Date(datePicker.getYear() - 1900, datePicker.getMonth(), datePicker.getDayOfMonth());
        String[] splitArray = dateBegin.split(":");
        if ("00".equals(splitArray[0]) || "01".equals(splitArray[0]) || "02".equals(splitArray[0])) {
            beginDate = new DateTime(beginDate).plusDays(1).toDate();
        }
        beginDate.setMinutes(Integer.valueOf(splitArray[1]));
        beginDate.setHours(Integer.valueOf(splitArray[0]));
        return beginDate;
    }

    /**
     * Uses the same parsing and after-midnight roll-over as buildStartAtDate, applied to the
     * end-hour spinner.
     */
    private Date buildExpireAtDate(DatePicker datePicker, Spinner spinner) {
        String dateEnd = (String) spinner.getSelectedItem();
        Date beginDate = new Date(datePicker.getYear() - 1900, datePicker.getMonth(), datePicker.getDayOfMonth());
        String[] splitArray = dateEnd.split(":");
        if ("00".equals(splitArray[0]) || "01".equals(splitArray[0]) || "02".equals(splitArray[0])) {
            beginDate = new DateTime(beginDate).plusDays(1).toDate();
        }
        beginDate.setMinutes(Integer.valueOf(splitArray[1]));
        beginDate.setHours(Integer.valueOf(splitArray[0]));
        return beginDate;
    }

    /**
     * Closes the screen once the deal has been pushed.
     *
     * @param dateTime The start date of the pushed deal
     */
    private void redirectAfterPushing(DateTime dateTime) {
        // The date argument is not used; the screen simply closes.
        finish();
    }

    private void hideKeyboard() {
        // The keyboard is hidden only when an input method is currently accepting text.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager.isAcceptingText()) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void onClickEanScan() {
        // The scan is limited to EAN-13 codes with the info box hidden; the result arrives in
        // onActivityResult.
        ZxingOrient scanZxing = new ZxingOrient(this);
        scanZxing.setToolbarColor("#ef4955");
        scanZxing.setInfoBoxColor("#ef4955");
        scanZxing.showInfoBox(false);
        scanZxing.initiateScan(Barcode.EAN_13);
    }

    private void getRefEan() {
        // The non-cancelable dialog blocks the screen until the lookup ends; both callbacks
        // dismiss it and set it to null.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // The request runs on the IO scheduler and its callbacks run on the main thread, so they
        // may touch the dialog and the fragments.
        Subscription subscription = Application.getRestClient().getEanService()
                .getRefEan(Session.getStoreId(), mEanGroup.key, mEan)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RefEanModel>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }

                        // Any lookup error is reported as "no result", and the form stays as it
                        // was.
                        Application.makeToast(R.string.create_deal_scan_ean_no_result);
                    }

                    @Override
                    public void onNext(RefEanModel refEanModel) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }

                        // The reference data replaces the form contents through refreshFragments
                        // and returns the user to page 0.
                        mRefEan = refEanModel;
                        refreshFragments();
                    }
                });
        // Registered so that onDestroy can cancel a request still in flight.
        mSubscriptions.add(subscription);
    }

    private void refreshFragments() {
        // Depends on both fragment fields having been assigned by the adapter's getItem.
        DealModel deal = getDealFromRefEan();

        mCreateDealBaseFragment.setDeal(deal);
        // Only the fragments receive the new deal; mDeal is rebuilt from their fields when the
        // user goes through page 0 again.
        mCreateDealInfosFragment.setDeal(deal);

        // Returns to the first page so the user reviews the pre-filled name and picture first.
        mViewPager.setCurrentItem(0);
    }

    private DealModel getDealFromRefEan() {
        // Copies only the display, price and time fields; the server's pickUpExpire becomes the
        // deal's pickUpEnd.
        DealModel deal = new DealModel();
        deal.name = mRefEan.name;
        deal.description = mRefEan.description;
        deal.price = mRefEan.price;
        deal.discount = mRefEan.discount;
        deal.picture = mRefEan.picture;
        deal.expireAt = mRefEan.expireAt;
        deal.pickUpStart = mRefEan.pickUpStart;
        deal.pickUpEnd = mRefEan.pickUpExpire;

        return deal;
    }

    /* Asynchronous call to the end point deals */

    private class DealPublisherAsync extends AsyncTask<DealModel, Void, Boolean> {
        /**
         * Owns its own progress dialog, shown as soon as the task is constructed on the main
         * thread and dismissed on every failure path and after the final create or update
         * response.
         */
        final ProgressDialog mProgressDialog;
        /**
         * Temporary resized JPEG in the public DCIM folder; it is null when the picture is already
         * a remote URL, which skips both the resize and the upload.
         */
        final File picture;

        public DealPublisherAsync(boolean pictureHasChanged) {
            mProgressDialog = ProgressDialog.show(CreateDealActivity.this, getString(R.string.create_deal_progress_title), getString(R.string.create_deal_progress_message));
            mProgressDialog.setCancelable(false);

            if (pictureHasChanged) {
                File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                File picture_tmp = new File(sdCard, "deal_resize.jpg");
                picture = picture_tmp;
            } else {
                picture = null;
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            return;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // false means the resize failed or threw, so nothing is sent to the server.
            if (!result) {
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();

                Toast.makeText(CreateDealActivity.this, getString(R.string.error_create_deal_picture), Toast.LENGTH_LONG).show();
            } else {
                // Creation goes upload-then-create; editing and relaunching go upload-then-update,
                // after restoring the original id onto mDeal.
                if (!mIsEditing && !mIsRelaunching) {
                    if (picture != null) {
                        uploadPictureCreateDeal();
                    } else {
                        createDeal(null);
                    }

                } else {
                    mDeal.id = mDealEditedId;

                    if (picture != null) {
                        uploadPictureEditDeal();
                    } else {
                        editDeal(null);
                    }
                }
            }

            return;
        }

        private void uploadPictureCreateDeal() {
            // The resized file is sent as the "picture" part, along with a "store:template" type
            // field; the returned URL then replaces the local path.
            RequestBody fileUpload = RequestBody.create(MediaType.parse("application/octet-stream"), picture);
            RequestBody type = RequestBody.create(MediaType.parse("multipart/form-data"), "store:template");
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("picture", "picture", fileUpload);

            Call<UploadModel> call = Application.getRestClient().getTraderDealService().uploadPicture(filePart, type);
            call.enqueue(new Callback<UploadModel>() {
                @Override
                public void onResponse(Call<UploadModel> call, Response<UploadModel> response) {
                    if (response.isSuccessful())
                        onUploadPictureCreateDealSuccess(response.body());
                    else {
                        // An HTTP 401 logs the user out instead of showing an error.
                        if (response.code() == 401) {
                            Application.logOut(true);
                        } else {
                            onUploadPictureCreateDealFailure(WSResponseHelper.getErrorModel(response));
                        }
                    }

                    return;
                }

                @Override
                public void onFailure(Call<UploadModel> call, Throwable t) {
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();

                    // An IOException means the request never completed, so a network message is
                    // shown; any other throwable gets the generic message.
                    if (t instanceof IOException) {
                        Application.makeToast(R.string.error_network_problem);
                    } else {
                        Application.makeToast(R.string.error_unexpected_behavior);
                    }

                    // The temporary file is deleted on each terminal outcome, since it only exists
                    // to be uploaded.
                    if (picture != null)
                        picture.delete();

                    return;
                }
            });
        }

        private void onUploadPictureCreateDealSuccess(UploadModel uploadModel) {
            // The dialog stays up because the create call follows straight away.
            createDeal(uploadModel);

            return;
        }

        private void onUploadPictureCreateDealFailure(ErrorModel errorModel) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            // A non-empty server error code is turned into a message by the error helper;
            // otherwise a generic message is shown.
            if (errorModel != null && errorModel.getError() != null && !errorModel.getError().equals("")) {
                Application.makeToast(Application.getErrorHelper().getStringFromError(errorModel.getError()));
            } else {
                Application.makeToast(R.string.error_unexpected_behavior);
            }

            if (picture != null)
                picture.delete();

            return;
        }

        private void createDeal(UploadModel uploadModel) {
            if (uploadModel != null) {
                // The uploaded URL replaces the local file path so that the server receives a
                // remote picture.
                mDeal.picture = uploadModel.url;
            }

            // A scanned code is linked to the deal only when the group has a key and a scan
            // actually produced a code.
            if (mEanGroup != null && mEanGroup.key != null && mEan != null) {
                mDeal.key = mEanGroup.key;
                mDeal.refEan = mEan;
            }

            Call<DealModel> call = Application.getRestClient().getTraderDealService().createDeal(mDeal);
            call.enqueue(new Callback<DealModel>() {
                @Override
                public void onResponse(Call<DealModel> call, Response<DealModel> response) {
                    // The dialog is dismissed before branching, so the success and failure
                    // handlers do not need to dismiss it.
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();

                    if (response.isSuccessful())
                        onCreateDealSuccess();
                    else {
                        if (response.code() == 401) {
                            Application.logOut(true);
                        } else {
                            onCreateDealFailure(WSResponseHelper.getErrorModel(response));
                        }
                    }

                    if (picture != null)
                        picture.delete();

                    return;
                }

                @Override
                public void onFailure(Call<DealModel> call, Throwable t) {
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();

                    if (t instanceof IOException) {
                        Application.makeToast(R.string.error_network_problem);
                    } else {
                        Application.makeToast(R.string.error_unexpected_behavior);
                    }

                    if (picture != null)
                        picture.delete();

                    return;
                }
            });
        }

        private void onCreateDealSuccess() {
            Application.makeToast(R.string.create_deal_done);

            // Parses the ISO start string written during validation; redirectAfterPushing ignores
            // it and closes the screen.
            DateTime dateTime = new DateTime(mDeal.startAt);

            redirectAfterPushing(dateTime);

            return;
        }

        private void onCreateDealFailure(ErrorModel errorModel) {
            // The dialog was already dismissed in onResponse, so this only reports the error and
            // cleans up the file.
            if (errorModel != null && errorModel.getError() != null && !errorModel.getError().equals("")) {
                Application.makeToast(Application.getErrorHelper().getStringFromError(errorModel.getError()));
            } else {
                Application.makeToast(R.string.error_unexpected_behavior);
            }

            if (picture != null)
                picture.delete();

            return;
        }

        private void uploadPictureEditDeal() {
            // Same multipart upload as the creation path; success continues with editDeal instead
            // of createDeal.
            RequestBody fileUpload = RequestBody.create(MediaType.parse("application/octet-stream"), picture);
            RequestBody type = RequestBody.create(MediaType.parse("multipart/form-data"), "store:template");
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("picture", "picture", fileUpload);

            Call<UploadModel> call = Application.getRestClient().getTraderDealService().uploadPicture(filePart, type);
            call.enqueue(new Callback<UploadModel>() {
                @Override
                public void onResponse(Call<UploadModel> call, Response<UploadModel> response) {
                    if (response.isSuccessful())
                        onUploadPictureEditDealSuccess(response.body());
                    else {
                        if (response.code() == 401) {
                            Application.logOut(true);
                        } else {
                            onUploadPictureEditDealFailure(WSResponseHelper.getErrorModel(response));
                        }
                    }

                    return;
                }

                @Override
                public void onFailure(Call<UploadModel> call, Throwable t) {
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();

                    if (t instanceof IOException) {
                        Application.makeToast(R.string.error_network_problem);
                    } else {
                        Application.makeToast(R.string.error_unexpected_behavior);
                    }

                    if (picture != null)
                        picture.delete();

                    return;
                }
            });
        }

        private void onUploadPictureEditDealSuccess(UploadModel uploadModel) {
            // The dialog stays up because the update call follows straight away.
            editDeal(uploadModel);

            return;
        }

        private void onUploadPictureEditDealFailure(ErrorModel errorModel) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            if (errorModel != null && errorModel.getError() != null && !errorModel.getError().equals("")) {
                Application.makeToast(Application.getErrorHelper().getStringFromError(errorModel.getError()));
            } else {
                Application.makeToast(R.string.error_unexpected_behavior);
            }

            if (picture != null)
                picture.delete();

            return;
        }

        private void editDeal(UploadModel uploadModel) {
            if (uploadModel != null) {
                mDeal.picture = uploadModel.url;
            }

            // The update targets the id captured at launch and sends the whole deal as built by
            // the wizard.
            Call<ResponseBody> call = Application.getRestClient().getTraderDealService().updateDeal(mDealEditedId, mDeal);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Dismissed before branching, as in createDeal.
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();

                    if (response.isSuccessful())
                        onEditDealSuccess();
                    else {
                        if (response.code() == 401) {
                            Application.logOut(true);
                        } else {
                            onEditDealFailure(WSResponseHelper.getErrorModel(response));
                        }
                    }

                    if (picture != null)
                        picture.delete();

                    return;
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();

                    if (t instanceof IOException) {
                        Application.makeToast(R.string.error_network_problem);
                    } else {
                        Application.makeToast(R.string.error_unexpected_behavior);
                    }

                    if (picture != null)
                        picture.delete();

                    return;
                }

            });
        }

        private void onEditDealSuccess() {
            // Editing shows the same "done" message as creation.
            Application.makeToast(R.string.create_deal_done);

            DateTime dateTime = new DateTime(mDeal.startAt);
            redirectAfterPushing(dateTime);

            return;
        }

        private void onEditDealFailure(ErrorModel errorModel) {
            // Same error-to-message mapping as the creation path.
            if (errorModel != null && errorModel.getError() != null && !errorModel.getError().equals("")) {
                Application.makeToast(Application.getErrorHelper().getStringFromError(errorModel.getError()));
            } else {
                Application.makeToast(R.string.error_unexpected_behavior);
            }

            if (picture != null)
                picture.delete();

            return;
        }

        @Override
        protected Boolean doInBackground(DealModel... params) {
            // Stays false unless every step succeeds; an early return leaves it false so
            // onPostExecute shows the picture error.
            Boolean result = false;

            DealModel deal = params[0];

            try {
                if (picture != null) {
                    // deal.picture is a local file path here, because a remote URL gives a null
                    // picture file and skips this block.
                    Bitmap bitmapPicture = BitmapFactory.decodeFile(deal.picture);
                    // The maximum side, filter flag and JPEG quality come from resources, so the
                    // resize settings can be tuned without code changes.
                    int maxWidthHeight = getResources().getInteger(R.integer.picture_max_size);
                    boolean useFilter = getResources().getBoolean(R.bool.picutre_use_filter_while_downsizing);
                    int quality = getResources().getInteger(R.integer.picture_quality);

                    Bitmap rescaleBitmapPicture = ImageHelper.scaleDown(bitmapPicture, maxWidthHeight, useFilter);

                    // A null result from scaling is treated as a failure.
                    if (rescaleBitmapPicture == null)
                        return result;

                    // Overwrites the temporary file each time; the upload step then reads this
                    // file.
                    FileOutputStream fOut = new FileOutputStream(picture);
                    rescaleBitmapPicture.compress(Bitmap.CompressFormat.JPEG, quality, fOut);

                    fOut.flush();
                    fOut.close();

                    // Both bitmaps are recycled to release their pixel memory, since they are not
                    // used after this point.
                    bitmapPicture.recycle();
                    rescaleBitmapPicture.recycle();
                }
            } catch (Exception ex) {
                // Any failure while decoding, scaling or writing is logged to Crashlytics and
                // reported as a false result.
                Crashlytics.logException(ex);
                return result;
            }

            result = true;

            return result;

        }
    }
}
