/*
 * Asks the user whether to turn on notifications and records the answer in user preferences. Yes
 * and No both set the "notification_activation_canceled" flag. Yes also asks MainActivity to show
 * its notification settings, while Not now stores today's date under
 * "notification_activation_saved_time". Every choice then dismisses the dialog.
 */
package com.dordaren.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.consumer.R;
import com.dordaren.util.PreferencesUser;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationActivationDialogFragment extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_notification_activation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        Drawable back = new ColorDrawable(Color.WHITE);
        // An alpha of 200 out of 255 leaves the white about 78% opaque; this is set in
        // onViewCreated because the dialog window already exists by then.
        back.setAlpha(200);
        getDialog().getWindow().setBackgroundDrawable(back);
    }

    @OnClick (R.id.yes_button)
    public void onClickYesButton() {
        PreferencesUser.SetBooleanFromSharedPreferences("notification_activation_canceled", true);
        FragmentActivity activity = getActivity();
        // Only MainActivity can open the settings; from any other host, Yes just records the flag
        // and closes.
        if (activity instanceof MainActivity) {
            MainActivity main = (MainActivity) activity;
            main.showNotificationParameters();
        }
        dismiss();
    }

    @OnClick (R.id.not_now_button)
    public void onClickNotNowButton() {
        // Stores the date only, as year-month-day with no time, using the device's default time
        // zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = simpleDateFormat.format(new Date());
        PreferencesUser.setKeyToSharedPreferences("notification_activation_saved_time", dateString);
        dismiss();
    }

    @OnClick (R.id.no_button)
    public void onClickNoButton() {
        // Same flag as Yes; the two answers differ only in whether the settings are opened.
        PreferencesUser.SetBooleanFromSharedPreferences("notification_activation_canceled", true);
        dismiss();
    }
}
