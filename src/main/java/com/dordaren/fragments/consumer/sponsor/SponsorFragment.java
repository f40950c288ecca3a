/*
 * Shows the user's sponsorship status: their sponsor code, an offered-meals count and one image
 * per sponsored user, up to five. It also lets the user share the code. Each onResume requests
 * sponsor data through a Retrofit call, and the asynchronous callback fills the views only while
 * the fragment still has its view. The sponsor code text also acts as the loaded flag: sharing
 * opens only once it is non-empty. Both the plain-text share and the Facebook link content read
 * the code from that view. A 401 response logs the user out, and other failures show a toast.
 */
package com.dordaren.fragments.consumer.sponsor;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.facebook.share.model.ShareLinkContent;
import com.dordaren.Application;
import com.dordaren.consumer.R;
import com.dordaren.dialogs.DialogFragmentShare;
import com.dordaren.network.Mixpanel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.rest.models.SponsorDatasModel;
import com.dordaren.util.WSResponseHelper;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SponsorFragment extends Fragment
{
    /**
     * Number of image slots in the layout. It is also the sponsored count at which the
     * offered-meals label switches from 0 to 1.
     */
    private static final int    MAX_SPONSOR       = 5;

    private static final String TRACK_SPONSOR     = "D - Sponsor";
    private static final String TRACK_SHARE       = "A - Sponsor share";
    private static final String TRACK_DETAILS     = "A - Sponsor details";

    @BindView(R.id.sponsored_meals)
    TextView                    mOfferedMealsTextView;

    @BindView(R.id.sponsored_1)
    ImageView                   mSponsored1;

    @BindView(R.id.sponsored_2)
    ImageView                   mSponsored2;

    @BindView(R.id.sponsored_3)
    ImageView                   mSponsored3;

    @BindView(R.id.sponsored_4)
    ImageView                   mSponsored4;

    @BindView(R.id.sponsored_5)
    ImageView                   mSponsored5;

    @BindView(R.id.sponsor_detail)
    TextView                    mDetailTextView;

    @BindView(R.id.sponsor_code)
    TextView                    mSponsorCodeTextView;

    @BindView(R.id.sponsor_share_my_code_button)
    Button                      mSponsorShareButton;

    /**
     * Kept so the snackbar can be shown when sharing is attempted before the data has loaded.
     */
    private View                rootView;
    private Unbinder            mUnbinder;

    public static SponsorFragment newInstance()
    {
        SponsorFragment fragment = new SponsorFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Tracked in onCreate, so it counts once per fragment instance, not on every view
        // recreation or resume.
        Mixpanel.sendTracking(TRACK_SPONSOR, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_sponsor, container, false);

        mUnbinder = ButterKnife.bind(this, rootView);

        mDetailTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping the detail text records a tracking event and shows an information dialog
                // whose OK button only dismisses it.
                Mixpanel.sendTracking(TRACK_DETAILS, null);
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.sponsor_detail_message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {

                            }
                        }).show();
            }
        });

        mSponsorShareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showShareDialog();
            }
        });

        return rootView;
    }

    /**
     * Fills the first image slots with the same placeholder drawable. The loop stops at
     * MAX_SPONSOR or when i reaches sponsored. For example, 3 fills slots 0 to 2 and leaves 3 and
     * 4 untouched, and 0 fills none. A count above 5 or a negative count fills all five slots.
     */
    private void loadSponsored(int sponsored)
    {
        ImageView[] sponsoredViews = new ImageView[MAX_SPONSOR];
        int k = 0;
        sponsoredViews[k++] = mSponsored1;
        sponsoredViews[k++] = mSponsored2;
        sponsoredViews[k++] = mSponsored3;
        sponsoredViews[k++] = mSponsored4;
        sponsoredViews[k++] = mSponsored5;

        // One image per sponsored user, up to MAX_SPONSOR
        for (int i = 0; i < MAX_SPONSOR && i != sponsored; ++i)
        {
            Picasso.with(getContext()).load(R.drawable.happy_user).into(sponsoredViews[i]);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Requested on every resume so the data refreshes when the user returns. The callback can
        // arrive after the view is destroyed, which the success handler checks for.
        Application.getRestClient().getSponsorshipService().getMySponsorData().enqueue(
                new Callback<SponsorDatasModel>()
                {
                    @Override
                    public void onResponse(Call<SponsorDatasModel> call, Response<SponsorDatasModel> response)
                    {
                        if (response.isSuccessful())
                        {
                            onGetMySponsorDataSuccess(response.body());
                        }
                        else if (response.code() == 401)
                        {
                            // A 401 is handled before the generic error path and calls logOut with
                            // true, without parsing an error body.
                            Application.logOut(true);
                        }
                        else
                        {
                            onGetMySponsorDataFailure(WSResponseHelper.getErrorModel(response));
                        }
                    }

                    @Override
                    public void onFailure(Call<SponsorDatasModel> call, Throwable t)
                    {
                        // An IOException means the request did not complete at the transport level
                        // and is reported as a network problem. Any other throwable gets the
                        // generic message.
                        if (t instanceof IOException)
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

    private void onGetMySponsorDataSuccess(SponsorDatasModel model)
    {
        // Guards against a response that arrives after onDestroyView, when the unbinder has set
        // the bound fields to null.
        if (isAdded() && getView() != null)
        {
            mSponsorCodeTextView.setText(model.sponsorCode);

            // Offered meals shows 1 once sponsored reaches MAX_SPONSOR and 0 below it. For
            // example, 4 gives 0 and 5 or 7 gives 1.
            if (model.sponsored > (MAX_SPONSOR - 1))
            {
                mOfferedMealsTextView.setText(String.valueOf(1));
            }
            else
            {
                mOfferedMealsTextView.setText(String.valueOf(0));
            }

            loadSponsored(model.sponsored);
        }
    }

    private void onGetMySponsorDataFailure(ErrorModel error)
    {
        // The server error key is mapped through the error helper only when it is present and
        // non-empty. A null model or an empty key falls back to the generic message.
        if (error != null && error.getError() != null && !error.getError().equals(""))
        {
            Application.makeToast(Application.getErrorHelper().getStringFromError(error.getError()));
        }
        else
        {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        mUnbinder.unbind();
    }

    public void showShareDialog()
    {
        // An empty code shows that the sponsor data has not arrived, so a snackbar appears instead
        // of the share dialog.
        if (!TextUtils.isEmpty(mSponsorCodeTextView.getText().toString()))
        {
            DialogFragmentShare dfs = DialogFragmentShare.newInstance(R.string.sponsor_share_title);

            dfs.setOtherButtonOnclickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onClickShareOther();
                }
            });

            dfs.setFacebookShareLinkContent(getFacebookShareLinkContent());
            // Shown through the activity's framework fragment manager, not the androidx one that
            // hosts this fragment.
            dfs.show(getActivity().getFragmentManager(), "share_dialog");
        }
        else
        {
            Application.showSnackBar(rootView, getString(R.string.error_sponsor_data_not_available));
        }
    }

    public void onClickShareOther()
    {
        Mixpanel.sendTracking(TRACK_SHARE, null);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // This flag marks the launched activity to be cleared from the task when the task is reset
        // from the launcher.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sponsor_share_title));

        // The text is the share message with the code inserted, followed by a space and the
        // download link string.
        String text = getString(R.string.sponsor_share_message, mSponsorCodeTextView.getText().toString());
        text += " " + getString(R.string.download_link);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);

        startActivity(Intent.createChooser(shareIntent, getString(R.string.sponsor_share_button)));
    }

    /**
     * Builds the Facebook link content: the download link is the URL, the code message is the
     * title and the share title is the description. It is called when the dialog is created, so it
     * captures the code shown at that moment.
     */
    public ShareLinkContent getFacebookShareLinkContent()
    {
        String title = getString(R.string.sponsor_share_message, mSponsorCodeTextView.getText().toString());
        String description = getString(R.string.sponsor_share_title);

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(getString(R.string.download_link)))
                .setContentTitle(title)
                .setContentDescription(description)
                .build();

        return content;
    }
}
