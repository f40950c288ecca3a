/*
 * Asks the user for an app review in a title-less dialog and records the answer in shared
 * preferences and a tracking event. Showing the view sends a vote event. Yes and no both set
 * review_cancelled, and yes also opens the market details page for this package. Not now stores
 * the current date as yyyy-MM-dd under review_last_time_asked. Every button records its choice and
 * then closes the dialog.
 */
package com.dordaren.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dordaren.consumer.R;
import com.dordaren.network.Mixpanel;
import com.dordaren.util.PreferencesUser;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReviewDialogFragment extends DialogFragment {

    private static final String YES_MIXPANEL = "A - Yes";
    private static final String LATER_MIXPANEL = "A - Later";
    private static final String NO_MIXPANEL = "A - No";
    private static final String VOTE_MIXPANEL = "D - Vote";

    private Unbinder mUnbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_fragment_review, container, false);
        // Set before the content is attached, as the window requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUnbinder = ButterKnife.bind(this, view);
        // Sent on each view creation, so the event is sent again whenever the view is created
        // anew.
        Mixpanel.sendTracking(VOTE_MIXPANEL, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }

    @OnClick(R.id.yes_button)
    public void onYesClicked() {
        // The flag is saved before leaving for the market, so the choice is kept even if the
        // market cannot open.
        PreferencesUser.SetBooleanFromSharedPreferences("review_cancelled", true);
        launchMarket();
        Mixpanel.sendTracking(YES_MIXPANEL, null);
        dismiss();
    }

    @OnClick(R.id.not_now_button)
    public void onNotNowClicked() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Only the date is kept, with no time, so the stored value changes at most once per day.
        PreferencesUser.setKeyToSharedPreferences("review_last_time_asked", simpleDateFormat.format(new Date()));

        Mixpanel.sendTracking(LATER_MIXPANEL, null);

        dismiss();
    }

    @OnClick(R.id.no_button)
    public void onNoClicked() {
        PreferencesUser.SetBooleanFromSharedPreferences("review_cancelled", true);
        Mixpanel.sendTracking(NO_MIXPANEL, null);
        dismiss();
    }

    private void launchMarket() {
        // If no app can handle the market link, the failure is only printed and the dialog still
        // closes.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

}
