/*
 * Shows a three-page welcome carousel that advances on its own, with Register and Login buttons
 * that open their screens and a Facebook login button. Facebook's result comes back through
 * onActivityResult to the callback manager and then to FacebookResult. connectFacebookUser then
 * sends the Facebook id and token to the auth service and routes the reply to the success, error
 * or logout path. On success a session is opened, store tags go to OneSignal once, and
 * MainActivity becomes the root of a new task, after a sponsor-code dialog on a first login. A
 * Timer created in onResume and cancelled in onPause moves the slides.
 */
package com.dordaren.activities.consumer.others;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.onesignal.OneSignal;
import com.dordaren.Application;
import com.dordaren.activities.consumer.login.LoginActivity;
import com.dordaren.activities.consumer.register.RegisterActivity;
import com.dordaren.consumer.R;
import com.dordaren.dialogs.DialogFragmentSponsorCode;
import com.dordaren.fragments.consumer.others.Slide;
import com.dordaren.model.Session;
import com.dordaren.network.Mixpanel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.rest.models.SigninModel;
import com.dordaren.util.CartManager;
import com.dordaren.util.PreferencesUser;
import com.dordaren.util.WSResponseHelper;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShowSlidesActivity extends FragmentActivity
{
	/**
	 * The BindView fields are only filled by ButterKnife.bind in onCreate and are null before that
	 * call.
	 */
	@BindView(R.id.viewpager) ViewPager	m_viewPager;
	@BindView(R.id.login) Button m_buttonLogin;
	@BindView(R.id.register) Button m_buttonRegister;
	@BindView(R.id.viewpager_indicator) SpringDotsIndicator m_pagerIndicator;

	private Timer m_swipeTimer;
	/**
	 * Must equal the length of ScreenSlidePagerAdapter._nbSlide, because getItem indexes that
	 * array by page position.
	 */
	private static final int NUM_PAGES = 3;
	@BindView(R.id.loggin_facebook_button) LoginButton	facebookConnectButton;
	private CallbackManager m_callbackManager;
	private ProgressDialog m_progressDialog;
	private final static  String TAG = "ShowSlidesActivity";
	/**
	 * In milliseconds. It is used both as the first delay and as the period between automatic
	 * slide changes.
	 */
	private static final int DELAY_BETWEEN_AUTOCHANGE = 4300;

	private static final String TRACK_START_APP = "D - Start app";

	private AppEventsLogger logger;

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_slides);

        ButterKnife.bind(this);

		// The callback manager must exist before registerCallback below, and onActivityResult
		// forwards results to it.
		m_callbackManager = CallbackManager.Factory.create();
		facebookConnectButton.setReadPermissions("email", "public_profile");
		// FacebookResult is a field initializer, so it is already set when onCreate registers it
		// here.
		facebookConnectButton.registerCallback(m_callbackManager, FacebookResult);

        attachListener();
		m_viewPager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager()));
		m_pagerIndicator.setViewPager(m_viewPager);

        m_progressDialog = new ProgressDialog(this);
        m_progressDialog.setMessage(getString(R.string.wait_login_content));
        // Not cancelable, so back does not close it. Both server callbacks dismiss it.
        m_progressDialog.setCancelable(false);

        logger = AppEventsLogger.newLogger(this);

        Mixpanel.sendTracking(TRACK_START_APP, null);
    }

	@Override protected void onResume()
	{
		super.onResume();

		// Make change slide
		m_swipeTimer = new Timer();
		// A new Timer is made on each resume because onPause cancels the old one, and a cancelled
		// Timer cannot schedule tasks again.
		m_swipeTimer.schedule(new TimerTask()
		{
			@Override
			public void run() {
				// The TimerTask runs on the Timer's own thread, so the page change is posted to
				// the UI thread, where the pager may be touched.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Wraps from the last page to the first. With NUM_PAGES 3, item 2 goes to
						// 0 and item 1 goes to 2.
						if (m_viewPager.getCurrentItem() == (NUM_PAGES - 1))
							m_viewPager.setCurrentItem(0, true);
						else
							m_viewPager.setCurrentItem(m_viewPager.getCurrentItem() + 1, true);
					}
				});
			}
		}, DELAY_BETWEEN_AUTOCHANGE, DELAY_BETWEEN_AUTOCHANGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// This forwarding is what delivers the Facebook login outcome to FacebookResult. Without
		// it, none of its callbacks run.
		m_callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the slide changes while the screen is hidden. purge removes the cancelled tasks
		// from the timer's queue.
		m_swipeTimer.cancel();
		m_swipeTimer.purge();
		System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Calling cancel again on a Timer already cancelled in onPause has no effect.
		m_swipeTimer.cancel();
	}

	/**
	 * Gives the pager one Slide fragment per page, built from the layout id stored for that
	 * position.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter
	{
		private Integer[]	_nbSlide = new Integer[NUM_PAGES];

		public ScreenSlidePagerAdapter(FragmentManager fm)
		{
			super(fm);
			_nbSlide[0] = R.layout.slide_1;
			_nbSlide[1] = R.layout.slide_2;
			// Pages show these layouts in array order, so the third page uses slide_4.
			_nbSlide[2] = R.layout.slide_4;
		}

		@Override
		public Fragment getItem(int position) {
			// position runs from 0 to NUM_PAGES - 1, which matches the array's indexes.
			return Slide.createSlide(_nbSlide[position]);
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}
	}

	private FacebookCallback<LoginResult> FacebookResult = new FacebookCallback<LoginResult>()
	{
		@Override
		public void onSuccess(LoginResult loginResult) {
			// Passes the Facebook user id and access token on for server-side sign-in.
			connectFacebookUser(loginResult.getAccessToken().getUserId(), loginResult.getAccessToken().getToken());
		}

		@Override
		public void onCancel()
		{
			// Cancel and error show the same toast and leave the user on this screen.
			Application.makeToast(R.string.error_facebook);
		}

		@Override
		public void onError(FacebookException error)
		{
			Application.makeToast(R.string.error_facebook);
		}
	};

	private void attachListener()
	{
		m_buttonRegister.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getBaseContext(), RegisterActivity.class);
				startActivity(intent);
			}
		});


		m_buttonLogin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getBaseContext(), LoginActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Sends the Facebook id and token to the auth service without blocking. Retrofit on Android
	 * runs these callbacks on the main thread, so they can show toasts and start activities.
	 */
	private void connectFacebookUser(String id, String token)
	{
		// Create request
		Call<SigninModel> call = Application.getRestClient().getAuthService().loginWithFacebook(id, token);

		// Enqueue
		call.enqueue(new Callback<SigninModel>()
		{
			public void onResponse(@NonNull Call<SigninModel> call, @NonNull Response<SigninModel> response)
			{
				if(m_progressDialog != null)
					m_progressDialog.dismiss();

				// A successful response passes its body on. A 401 logs the user out through
				// Application.logOut(true). Any other status is parsed into an ErrorModel.
				if (response.isSuccessful()) {
					onConnectFacebookUserSuccess(response.body());
				} else if (response.code() == 401) {
					Application.logOut(true);
				} else {
					onConnectFacebookUserFailed(WSResponseHelper.getErrorModel(response));
				}
			}

			public void onFailure(@NonNull Call<SigninModel> call, @NonNull Throwable t)
			{
				if(m_progressDialog != null)
					m_progressDialog.dismiss();

				// An IOException means the request failed at the transport level and is shown as a
				// network problem. Anything else gets the generic message.
				if (t instanceof IOException) {
					Application.makeToast(R.string.error_network_problem);
				} else {
					// We don't know what happened... Something else failed (could be in our code, not necessarily en the call).
					Application.makeToast(R.string.error_unexpected_behavior);
				}
			}
		});
	}

	// Webservice - Success
	private void onConnectFacebookUserSuccess(final SigninModel loginResponse)
	{
		// Open session
		if(AccessToken.getCurrentAccessToken() != null)
		{
			// Runs only while the Facebook SDK still holds a current access token. Any earlier
			// session is cleared first.
			Session.ClearSession();

			// The token and user id come from the SDK's current token, not from the server
			// response.
			Session.OpenSessionWithFacebook(loginResponse, AccessToken.getCurrentAccessToken().getToken(), AccessToken.getCurrentAccessToken().getUserId());

			Mixpanel.TrackConnectWithFacebook();

			Answers.getInstance().logLogin(new LoginEvent().putMethod("Facebook").putSuccess(true));

			// A first login counts as a registration: it logs the completed-registration event and
			// shows the sponsor-code dialog before main. Returning users update the cart count and
			// go straight to main.
			if (loginResponse.profileModel.firstTime) {

				Bundle params = new Bundle();
				params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, "Facebook");

				if (logger != null) {
					logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION,
							params);
				}

				// Called only for its side effect. The returned instance is discarded.
				CartManager.getInstance();//Refresh the cart count when start app

				logStoreIfNeeded(loginResponse);

				final DialogFragmentSponsorCode dialogFragment = DialogFragmentSponsorCode.newInstance();
				// Not cancelable, so the only way on is its dismiss listener, which closes the
				// dialog and opens MainActivity.
				dialogFragment.setCancelable(false);

				dialogFragment.setDismissListener(new DialogFragmentSponsorCode.DialogFragmentSponsorCodeListener() {
					@Override
					public void onDismiss() {

						// Clean fragment properly
						dialogFragment.dismissAllowingStateLoss();

						goToMainActivity();
					}
				});

				if (dialogFragment != null)
					dialogFragment.show(getSupportFragmentManager(), "share_dialog");
				else
					goToMainActivity();
			}
			else {

				// The cart count is updated only when the response includes cartSignin.
				if(loginResponse.cartSignin != null){//Refresh the cart count
					CartManager.getInstance().setCartCount(loginResponse.cartSignin.cartCount);
				}
				logStoreIfNeeded(loginResponse);

				goToMainActivity();
			}

			m_progressDialog.dismiss();
		}
		else
		{
			// Without a current Facebook token, the user stays here, is logged out of Facebook,
			// and the local session is cleared.
			m_progressDialog.dismiss();
			Application.makeToast(R.string.error_facebook);
			LoginManager.getInstance().logOut();
			Session.ClearSession();
		}
	}

	// Webservice - Failed
	private void onConnectFacebookUserFailed(ErrorModel errors)
	{
		// A missing or empty error string gets the generic message. Otherwise the error helper
		// maps the error to a message.
		if (errors != null && errors.getError() != null && !errors.getError().equals(""))
			Application.makeToast(Application.getErrorHelper().getStringFromError(errors.getError()));
		else
			Application.makeToast(R.string.error_unexpected_behavior);
	}

	/**
	 * Sends the store type and category as OneSignal tags and records this in preferences, so
	 * later logins skip it. The flag is set only after both tags are sent. If employe, store, type
	 * or category is missing, the flag stays false and a later login tries again.
	 */
	private void logStoreIfNeeded(final SigninModel loginResponse){

		//verify if tag are not already sended with OneSignal
		boolean merchant_type_category_logged = PreferencesUser.GetBooleanFromSharedPreferences("merchant_type_category_logged");

		if (!merchant_type_category_logged) {
			if (loginResponse.profileModel != null) {
				if (loginResponse.profileModel.employe != null) {
					if (loginResponse.profileModel.employe.store != null) {
						if (loginResponse.profileModel.employe.store.type != null && loginResponse.profileModel.employe.store.category != null) {
							OneSignal.sendTag("merchant_type",loginResponse.profileModel.employe.store.type);
							OneSignal.sendTag("merchant_category",loginResponse.profileModel.employe.store.category);

							//the tags were sent with OneSignal, then we will keep the state for avoid to send it again
							PreferencesUser.SetBooleanFromSharedPreferences("merchant_type_category_logged", true);
						}
					}
				}
			}
		}
	}

	private void goToMainActivity()
	{
		Intent intent = new Intent(getBaseContext(), MainActivity.class);
		// These flags start MainActivity as the root of a new task and remove this screen from the
		// back stack, so back does not return to the slides.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
