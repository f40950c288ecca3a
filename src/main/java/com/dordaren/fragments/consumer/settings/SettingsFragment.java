/*
 * Shows and edits two preferences, the maximum distance and a notification frequency level, along
 * with contact, link, logout and like buttons and the app version. onCreateView binds the views,
 * reads both values from Session, fills the labels and seek bars, and then attaches listeners.
 * While a bar is dragged, onProgressChanged only updates the shared field and its label. When the
 * bar is released, onStopTrackingTouch sends a tracking event and saves the field to Session, and
 * for frequency it also reschedules the deal-check alarm. Bound views are usable only between
 * onCreateView and onDestroyView.
 */
package com.dordaren.fragments.consumer.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.share.widget.LikeView;
import com.dordaren.Application;
import com.dordaren.consumer.R;
import com.dordaren.model.Session;
import com.dordaren.network.Mixpanel;
import com.dordaren.util.CheckDealsAlarmHelper;
import com.dordaren.util.Configuration;

import org.json.JSONObject;

public class SettingsFragment extends Fragment
{
    /**
     * Event names passed to Mixpanel.sendTracking from view creation, the two seek bar listeners
     * and logout.
     */
    private static final String                     TRACK_SETTING_DISTANCE              = "A - Distance";
    private static final String                     TRACK_SETTING_NOTIFICATION_FRQUENCY = "A - Notification";
    private static final String                     TRACK_DISPLAY_UPDATE_CONF           = "D - Settings";
    private static final String                     TRACK_LOGOUT                        = "A - Log Out";

    /**
     * Working copies of the two settings. They are loaded from Session in onCreateView,
     * overwritten on every progress change and written back to Session only when the user releases
     * the matching bar.
     */
    private Integer                                 m_distance;
    private Integer                                 mFrequency;

    @BindView(R.id.distance_settings)
    TextView                                        m_kmView;

    @BindView(R.id.contact_settings)
    Button                                          m_contactButton;

    @BindView(R.id.cgu_settings)
    Button                                          m_cguButton;

    @BindView(R.id.log_out_settings)
    Button                                          m_logoutButton;

    @BindView(R.id.seekbar_settings)
    SeekBar                                         m_seekBar;

    @BindView(R.id.like_button_settings)
    LikeView                                        m_likeView;

    @BindView(R.id.seekbar_notifications)
    SeekBar                                         mFrequencySeekBar;

    @BindView(R.id.frequency_settings)
    TextView                                        mFrequencySetting;

    @BindView(R.id.version_textview)
    TextView                                        mVersion;

    private Unbinder                                mUnbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Get reference to the root view
        View rootView = inflater.inflate(R.layout.fragment_settings, null);
        // Binding has to happen before any annotated field is used below. The returned Unbinder is
        // kept so onDestroyView can release the views.
        mUnbinder = ButterKnife.bind(this, rootView);

        // Initialisation des données
        m_distance = Session.GetDistanceMax();
        mFrequency = Session.GetFrequencySetting();

        m_likeView.setFragment(this);
        // Configures the like widget to target a fixed page and to display in button style.
        m_likeView.setObjectIdAndType("https://www.facebook.com/SamplePage", LikeView.ObjectType.PAGE);
        m_likeView.setLikeViewStyle(LikeView.Style.BUTTON);

        // Initialisation des vues
        m_kmView.setText(m_distance.toString());
        mFrequencySetting.setText(getFrequencyLabel(mFrequency));

        // Initialisation du seekbar distance
        m_seekBar.setMax(0);
        // The distance bar's progress is the distance itself, from 0 up to the configured maximum.
        // SeekBar clamps a stored value that is above that maximum.
        m_seekBar.setMax(Configuration.GetMaxDistance());
        m_seekBar.setProgress(Session.GetDistanceMax());

        // The listener is attached after setProgress, so the initial value does not reach
        // onProgressChanged. Only user or later changes do.
        m_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // If building or sending the tracking event fails, the stack trace is printed and
                // the distance is still saved afterwards.
                try
                {
                    JSONObject data = new JSONObject();
                    data.put("Distance", m_distance);
                    Mixpanel.sendTracking(TRACK_SETTING_DISTANCE, data);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                Session.SetDistanceMax(m_distance);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Runs on every step of a drag. It only updates the field and the label, and
                // saving waits for onStopTrackingTouch.
                m_distance = progress;
                m_kmView.setText(m_distance.toString());
            }
        });

        // Initialisation du seekbar des notifications
        mFrequencySeekBar.setMax(0);
        // The range 0 to 4 matches the five levels handled by getFrequencyLabel. For example,
        // progress 2 shows the normal label.
        mFrequencySeekBar.setMax(4);
        mFrequencySeekBar.setProgress(mFrequency);

        mFrequencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            int stepSize = 5;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                try
                {
                    JSONObject data = new JSONObject();
                    data.put("Frequency", mFrequency);
                    Mixpanel.sendTracking(TRACK_SETTING_NOTIFICATION_FRQUENCY, data);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // The level is saved first and the alarm is then rescheduled with the same level,
                // so the alarm follows the stored setting.
                Session.SetFrequencySetting(mFrequency);
                CheckDealsAlarmHelper.createScheduledAlarm(getActivity(), mFrequency);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                mFrequency = progress;
                mFrequencySetting.setText(getFrequencyLabel(mFrequency));
            }
        });

        try
        {
            // Reads the installed package's versionName for the version label. If the lookup
            // throws, the label keeps its layout text.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String versionName = pInfo.versionName;
            mVersion.setText(getString(R.string.version, versionName));
        }
        catch (PackageManager.NameNotFoundException e)
        {

        }

        // Sent on each view creation, so every time this screen's view is recreated it is counted
        // again.
        Mixpanel.sendTracking(TRACK_DISPLAY_UPDATE_CONF, null);

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // After this call the bound fields are null until the next onCreateView binds them again.
        mUnbinder.unbind();
    }

    @OnClick(R.id.cgu_settings)
    void onShowCgu()
    {
        // Opens the configured link in whatever app handles ACTION_VIEW for that URI.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(Configuration.GetCguLink()));
        startActivity(i);
    }


    @OnClick(R.id.log_out_settings)
    void onLogout()
    {
        // Tracking runs first. The hosting activity is then finished, and then Application.logOut
        // is called with false.
        Mixpanel.sendTracking(TRACK_LOGOUT, null);
        getActivity().finish();
        Application.logOut(false);
    }

    @OnClick(R.id.contact_settings)
    void onContact()
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type offers the intent to apps that handle email messages, with the
        // recipient and subject prefilled.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL  , new String[]{"hello@sample.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Hello Sample");
        startActivity(intent);
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data )
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps a level from 0 to 4 to its string resource. Any other value yields an empty label
     * rather than an error.
     */
    private String getFrequencyLabel(int frequency)
    {
        switch (frequency)
        {
            case 0:
                return getString(R.string.notifications_never);
            case 1:
                return getString(R.string.notifications_rare);
            case 2:
                return getString(R.string.notifications_normal);
            case 3:
                return getString(R.string.notifications_alot);
            case 4:
                return getString(R.string.notifications_asap);
            default:
                return "";
        }
    }
}
