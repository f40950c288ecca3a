/*
 * Acts as the launch screen: it checks that Google Play services are usable and builds a location
 * client. The first time that client connects, it records the last known position or asks for
 * location permission. It then fetches the server configuration and signs the user back in from
 * the stored session. The configuration can block the app with a message that has no button, show
 * a notice whose Ok button continues to sign-in, or go straight to sign-in. Sign-in uses the
 * stored Facebook credentials or the stored mail and password, and every outcome that leaves this
 * screen starts either the main screen or the intro slides. Two flags order the work:
 * hasStartedLoading limits the loading chain to one run per instance, and isUpdating stops
 * repeated availability checks while an update dialog is pending.
 */
package com.dordaren.activities.consumer.others;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.onesignal.OneSignal;
import com.dordaren.Application;
import com.dordaren.consumer.R;
import com.dordaren.model.GeoLoc;
import com.dordaren.model.Session;
import com.dordaren.network.Mixpanel;
import com.dordaren.rest.models.ConfigurationModel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.rest.models.SigninModel;
import com.dordaren.rest.models.StatisticsModel;
import com.dordaren.util.CartManager;
import com.dordaren.util.Configuration;
import com.dordaren.util.PermissionHelper;
import com.dordaren.util.PreferencesUser;
import com.dordaren.util.WSResponseHelper;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements both client callback interfaces so that this activity receives the connect, suspend
 * and failure events of the client it builds in createGoogleApiClient.
 */
public class DispatchActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Tags the Play services resolution dialog so its result can be recognised in
     * onActivityResult; the location code below does the same for onRequestPermissionsResult.
     */
    private final int UPDATE_GOOGLE_PLAY_REQUEST_CODE = 500;
    private final int REQUEST_CODE_LOCATION_ASK_PERMISSIONS = 2;
    private GoogleApiClient mGoogleApiClient;
    /**
     * True from the moment the update dialog is shown until onActivityResult finds services
     * available again. While it is true, onResume skips the availability check, which would
     * otherwise open a second update dialog on top of the first.
     */
    private boolean isUpdating = false;
    /**
     * onConnected can fire more than once: onStart connects again after each stop, and
     * onConnectionSuspended reconnects. This flag makes sure resumeLoadingApp, and the network
     * chain it starts, runs only on the first connection.
     */
    private boolean hasStartedLoading = false;
    private static final String TAG = "DispatchActivity";

    private static final String TRACK_INTRO = "D - Intro";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dispatch_activity);

        Mixpanel.TrackOpenApp();
        Mixpanel.sendTracking(TRACK_INTRO, null);

        // When services are missing or outdated, the check shows a dialog and returns false, so no
        // client is built here; in that case onActivityResult builds and connects it after a
        // successful update.
        if (checkGooglePlayServicesAvalaibility()) {
            createGoogleApiClient();
        }
    }

    /**
     * Only builds the client; connecting is left to onStart, or to onActivityResult when the
     * client is created late.
     */
    protected synchronized void createGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addApi(LocationServices.API)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The client is null when onCreate found Play services unavailable, and then there is
        // nothing to connect yet.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs again each time the screen comes back to the foreground, for example after the user
        // returns from updating services elsewhere, so a still-missing service is reported again.
        if (!isUpdating) {
            checkGooglePlayServicesAvalaibility();
        }
    }

    @Override
    protected void onStop() {
        // Disconnecting here means onStart connects again on every restart; only the first connect
        // runs resumeLoadingApp and the configuration request.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }

        super.onStop();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Later connections after a stop or a suspension land here too, but the flag lets only the
        // first one start loading.
        if (!hasStartedLoading) {
            hasStartedLoading = true;
            resumeLoadingApp();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects at once; the resulting onConnected call does not restart loading because
        // hasStartedLoading is already true.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only shows the numeric error code; the loading chain is not started from this callback.
        Application.makeToast("Erreur: " + result.getErrorCode());
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Any other result opens either the update
     * dialog, for errors the user can resolve, or a not-supported dialog, and false is returned in
     * both cases.
     */
    private boolean checkGooglePlayServicesAvalaibility() {

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {

            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                requestGooglePlayServiceUpdatePopup(resultCode);

            } else {

                // The device cannot get working Play services, so the user may only send a report
                // email or leave; both buttons finish the activity.
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.error_not_supported_title)
                        .setMessage(R.string.error_not_supported_text)
                        .setPositiveButton(R.string.error_not_supported_email, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                sendNotSupportedReportEmail();
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.error_gpss_update_exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                finish();
                            }
                        });

                builder.show();
            }

            return false;
        }

        return true;
    }

    /**
     * Builds a device report and hands it to an email app. For example, versionName 1.4 with
     * versionCode 14 gives the version "1.4_14", and the report reads "model - manufacturer -
     * 1.4_14".
     */
    private void sendNotSupportedReportEmail()
    {
        // Stays empty when the package lookup throws, so the report is still sent, just without
        // the version.
        String version = "";

        PackageManager manager = getApplicationContext().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getApplication().getPackageName(), 0);
            if (info != null) {
                version = info.versionName + "_" + info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String model = Build.MODEL;

        String brand = Build.MANUFACTURER;

        String informations = model + " - " + brand + " - " + version;

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{getString(R.string.error_not_supported_email)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.error_not_supported_send_email_title));
        emailIntent.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.error_not_supported_send_email_text, informations));

        try {
            // Wrapping the intent in a chooser lets the user pick the mail app; when none can
            // handle it, the exception is swallowed and the caller still finishes the activity.
            startActivity(Intent.createChooser(
                    emailIntent,
                    getString(R.string.error_not_supported_send_email)));
        }
        catch (ActivityNotFoundException ex) {
            // no mail client available, nothing to do
        }
    }

    /**
     * The flag is set before the dialog appears, so the onResume that follows the resolution
     * screen does not run the check a second time. The request code routes the result to
     * onActivityResult, and cancelling the dialog closes the app.
     */
    private void requestGooglePlayServiceUpdatePopup(int errorCode) {

        isUpdating = true;

        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this,
                UPDATE_GOOGLE_PLAY_REQUEST_CODE,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {
            case UPDATE_GOOGLE_PLAY_REQUEST_CODE:

                if (resultCode == Activity.RESULT_OK) {
                    // Re-checks after a successful resolution; if services are still unusable, the
                    // check shows its dialog again and the client stays unbuilt.
                    if (checkGooglePlayServicesAvalaibility()) {
                        isUpdating = false;
                        // A null client means onCreate skipped building it, and onStart has
                        // already run, so the client is both built and connected here.
                        if (mGoogleApiClient == null) {
                            createGoogleApiClient();
                            mGoogleApiClient.connect();
                        }
                    }
                } else {

                    // The update was declined or failed. Try again re-runs the check, which can
                    // reopen the update dialog, and Exit finishes the activity.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.error_gpss_update_title)
                            .setMessage(R.string.error_gpss_update_text)
                            .setPositiveButton(R.string.error_gpss_update_tryagain, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    checkGooglePlayServicesAvalaibility();
                                }
                            })
                            .setNegativeButton(R.string.error_gpss_update_exit, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    finish();
                                }
                            });

                    builder.show();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Called once, from the first onConnected, so the client is connected when the last location
     * is read.
     */
    private void resumeLoadingApp() {

        // With permission, the last known location may be null, for example when the device has no
        // fix yet; the session location is then left unchanged.
        if (Application.locationAllowed()) {

            Location location = LocationServices.FusedLocationApi
                    .getLastLocation(mGoogleApiClient);

            if (location != null) {
                GeoLoc geoloc = new GeoLoc();
                geoloc.setPosition(location.getLatitude(), location.getLongitude());
                Session.UpdateLocation(geoloc);
            }
        } else {

            // The rationale is true after an earlier refusal that did not block future prompts, so
            // an explanation is shown first and the system request is made only when the user taps
            // OK.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                new androidx.appcompat.app.AlertDialog.Builder(this)
                        .setTitle(R.string.permission_request_title)
                        .setMessage(R.string.permission_location_request_text)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {

                                ActivityCompat.requestPermissions(DispatchActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                        REQUEST_CODE_LOCATION_ASK_PERMISSIONS);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Application.makeToast(R.string.permission_location_not_granted);
                            }
                        })
                        .show();

            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_CODE_LOCATION_ASK_PERMISSIONS);
            }
        }

        // Runs straight after the location branch and does not wait for the explanation dialog or
        // the permission answer, so the configuration request and the permission prompt can
        // overlap.
        getConfiguration();
    }

    /**
     * A grant reads the last location through the same client, as resumeLoadingApp does; a refusal
     * only shows a toast. Neither outcome restarts the configuration request, which is already
     * under way.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == REQUEST_CODE_LOCATION_ASK_PERMISSIONS) {

            if (PermissionHelper.verifyPermission(grantResults)) {
                Location location = LocationServices.FusedLocationApi
                        .getLastLocation(mGoogleApiClient);

                if (location != null) {
                    GeoLoc geoloc = new GeoLoc();
                    geoloc.setPosition(location.getLatitude(), location.getLongitude());
                    Session.UpdateLocation(geoloc);
                }
            } else {

                Application.makeToast(R.string.permission_location_not_granted);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * A Facebook session takes priority over a mail session; with neither open, the user is sent
     * to the intro slides.
     */
    private void ConnectUser() {

        if (Session.IsSessionOpenedWithFacebook()) {

            connectFacebookUser(Session.GetFbId(),
                    Session.GetFbToken());
        } else {

            if (Session.IsSessionOpened()) {

                connectUser(Session.GetMail(), Session.GetPassword());
            } else {
                Intent intentProfile = new Intent(this.getBaseContext(),
                        ShowSlidesActivity.class);
                startActivity(intentProfile);
            }
        }
    }

    /**
     * The dialog cannot be cancelled and has no button, so the user stays on this screen and
     * sign-in never starts.
     */
    private void showBlockDialog(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(message);

        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The dialog cannot be cancelled, so Ok is the only way forward, and it continues to sign-in.
     */
    private void showClickableDialog(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(message);

        // Set up the buttons
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                ConnectUser();
            }
        });

        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sends the platform and app version from string resources. A 401 logs the user out, other
     * HTTP errors go to onGetConfigurationFailed, and transport failures show a toast and open the
     * intro slides.
     */
    private void getConfiguration() {

        Call<ConfigurationModel> call = Application.getRestClient().getAuthService().getConfiguration(getString(R.string.app_platform),
                getString(R.string.app_version));
        call.enqueue(new Callback<ConfigurationModel>() {
            @Override
            public void onResponse(Call<ConfigurationModel> call, Response<ConfigurationModel> response) {
                if (response.isSuccessful()) {
                    onGetConfigurationSuccess(response.body());
                } else {
                    if (response.code() == 401) {
                        Application.logOut(true);
                    } else {
                        onGetConfigurationFailed(WSResponseHelper.getErrorModel(response));
                    }
                }
            }

            @Override
            public void onFailure(Call<ConfigurationModel> call, Throwable t) {
                if (t instanceof IOException) {
                    Application.makeToast(R.string.error_network_problem);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);
                }

                Intent intentIntro;
                intentIntro = new Intent(DispatchActivity.this.getBaseContext(), ShowSlidesActivity.class);
                startActivity(intentIntro);
            }
        });
    }

    /**
     * The configuration is stored before either dialog is shown, and a block message takes
     * priority over a notice.
     */
    private void onGetConfigurationSuccess(ConfigurationModel model) {

        Configuration.SetConfiguration(model);

        if (model.config.block != null) {

            showBlockDialog(model.config.block);
        } else {

            if (model.config.notify != null) {

                showClickableDialog(model.config.notify);
            } else {
                ConnectUser();
            }
        }
    }

    /**
     * A non-empty server error code is turned into a message through the error helper; otherwise a
     * generic message is shown. Either way the user ends up on the intro slides.
     */
    private void onGetConfigurationFailed(ErrorModel model) {

        if (model != null && model.getError() != null && !model.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(model.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }

        Intent intentIntro;
        intentIntro = new Intent(DispatchActivity.this.getBaseContext(), ShowSlidesActivity.class);
        startActivity(intentIntro);
    }

    /**
     * Logs in with the stored mail and password; error handling matches getConfiguration, and
     * failures are also recorded as failed mail logins.
     */
    private void connectUser(String login, String password) {

        Call<SigninModel> call = Application.getRestClient().getAuthService().loginUser(login, password);
        call.enqueue(new Callback<SigninModel>() {
            @Override
            public void onResponse(Call<SigninModel> call, Response<SigninModel> response) {

                if (response.isSuccessful()) {
                    onConnectUserSuccess(response.body());
                } else {
                    if (response.code() == 401) {
                        Application.logOut(true);
                    } else {
                        onConnectUserFailed(WSResponseHelper.getErrorModel(response));
                    }
                }
            }

            @Override
            public void onFailure(Call<SigninModel> call, Throwable t) {

                if (t instanceof IOException) {
                    Application.makeToast(R.string.error_network_problem);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);
                }

                Answers.getInstance().logLogin(new LoginEvent().putMethod("Mail").putSuccess(false));

                Intent intentIntro;
                intentIntro = new Intent(DispatchActivity.this.getBaseContext(), ShowSlidesActivity.class);
                startActivity(intentIntro);
            }
        });
    }

    /**
     * A null body only shows a toast and leaves the user on this screen. Otherwise the session is
     * opened again with the stored password, and the next screen is chosen from a pending transit
     * cart id, or else from the store id read after OpenSession.
     */
    private void onConnectUserSuccess(SigninModel model) {

        if (model != null) {

            if (model.cartSignin != null)
                CartManager.getInstance().setCartCount(model.cartSignin.cartCount);

            logStoreIfNeeded(model);
            Mixpanel.IdentifyPeople(model.profileModel);
            Mixpanel.TrackConnectWithEmail();

            Session.OpenSession(model, Session.GetPassword());

            Answers.getInstance().logLogin(new LoginEvent().putMethod("Mail").putSuccess(true));

            Intent intentProfile = null;

            String transitCartId = PreferencesUser.getKeyFromSharedPreferences("cart_id_to_transit");
            // An empty transit id means no cart is waiting. A user with no store id then goes
            // straight to the main screen, while a store owner first has the store statistics
            // fetched.
            if (transitCartId.equals("")) {
                if (Session.getStoreId().equals("")) {
                    intentProfile = new Intent(DispatchActivity.this.getBaseContext(), MainActivity.class);
                    startActivity(intentProfile);
                } else {
                    getStatistics();
                }
            } else {
                intentProfile = MainActivity.newIntent(DispatchActivity.this.getBaseContext(), transitCartId, false);
                startActivity(intentProfile);
            }
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }

    private void onConnectUserFailed(ErrorModel model) {

        if (model != null && model.getError() != null && !model.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(model.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }

        Answers.getInstance().logLogin(new LoginEvent().putMethod("Mail").putSuccess(false));

        Intent intentIntro;
        intentIntro = new Intent(DispatchActivity.this.getBaseContext(), ShowSlidesActivity.class);
        startActivity(intentIntro);
    }

    /**
     * Logs in with the stored Facebook id and token. Every failure also logs out of the Facebook
     * SDK and records a failed Facebook login before the intro slides open.
     */
    private void connectFacebookUser(String facebookId, String facebookToken) {

        Call<SigninModel> call = Application.getRestClient().getAuthService().loginWithFacebook(facebookId, facebookToken);
        call.enqueue(new Callback<SigninModel>() {
            @Override
            public void onResponse(Call<SigninModel> call, Response<SigninModel> response) {

                if (response.isSuccessful()) {
                    onConnectFacebookUserSuccess(response.body());
                } else {
                    if (response.code() == 401) {
                        Application.logOut(true);
                    } else {
                        onConnectFacebookUserFailed(WSResponseHelper.getErrorModel(response));
                    }
                }
            }

            @Override
            public void onFailure(Call<SigninModel> call, Throwable t) {

                if (t instanceof IOException) {
                    Application.makeToast(R.string.error_network_problem);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);
                }

                if (LoginManager.getInstance() != null) {
                    LoginManager.getInstance().logOut();
                }

                Answers.getInstance().logLogin(new LoginEvent().putMethod("Facebook").putSuccess(false));

                Intent intentIntro;
                intentIntro = new Intent(DispatchActivity.this.getBaseContext(), ShowSlidesActivity.class);
                startActivity(intentIntro);
            }
        });
    }

    /**
     * The server reply counts only while the Facebook SDK still holds an access token, and the
     * token and user id saved in the session come from that SDK token. Without a token, this is
     * handled like a failed login.
     */
    private void onConnectFacebookUserSuccess(SigninModel model) {

        if (AccessToken.getCurrentAccessToken() != null) {

            if (model != null) {

                if (model.cartSignin != null)
                    CartManager.getInstance().setCartCount(model.cartSignin.cartCount);

                logStoreIfNeeded(model);
                Mixpanel.IdentifyPeople(model.profileModel);
                Mixpanel.TrackConnectWithFacebook();

                Session.OpenSessionWithFacebook(model, AccessToken.getCurrentAccessToken()
                        .getToken(), AccessToken.getCurrentAccessToken().getUserId());

                Answers.getInstance().logLogin(new LoginEvent().putMethod("Facebook").putSuccess(true));

                Intent intentProfile = null;

                String transitCartId = PreferencesUser.getKeyFromSharedPreferences("cart_id_to_transit");
                if (transitCartId.equals("")) {
                    if (Session.getStoreId().equals("")) {
                        intentProfile = new Intent(DispatchActivity.this.getBaseContext(), MainActivity.class);
                        startActivity(intentProfile);
                    } else {
                        getStatistics();
                    }
                } else {
                    intentProfile = MainActivity.newIntent(DispatchActivity.this.getBaseContext(), transitCartId, false);
                    startActivity(intentProfile);
                }
            }
        } else {

            if (LoginManager.getInstance() != null) {
                LoginManager.getInstance().logOut();
            }

            Answers.getInstance().logLogin(new LoginEvent().putMethod("Facebook").putSuccess(false));

            Intent intentIntro;
            intentIntro = new Intent(DispatchActivity.this.getBaseContext(), ShowSlidesActivity.class);
            startActivity(intentIntro);
        }
    }

    private void onConnectFacebookUserFailed(ErrorModel model) {

        if (model != null && model.getError() != null && !model.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(model.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }

        if (LoginManager.getInstance() != null) {
            LoginManager.getInstance().logOut();
        }

        Answers.getInstance().logLogin(new LoginEvent().putMethod("Facebook").putSuccess(false));

        Intent intentIntro;
        intentIntro = new Intent(DispatchActivity.this.getBaseContext(), ShowSlidesActivity.class);
        startActivity(intentIntro);
    }

    /**
     * Fetches statistics for the session's store. Any result other than success or 401, including
     * transport failures, falls back to the plain main screen.
     */
    private void getStatistics() {

        Call<StatisticsModel> call = Application.getRestClient().getTraderStoreService().getStatistics(Session.getStoreId());
        call.enqueue(new Callback<StatisticsModel>() {
            @Override
            public void onResponse(Call<StatisticsModel> call, Response<StatisticsModel> response) {
                if (response.isSuccessful()) {
                    onGetStatisticsSuccess(response.body());
                } else {
                    if (response.code() == 401) {
                        Application.logOut(true);
                    } else {
                        Intent intentProfile = new Intent(DispatchActivity.this.getBaseContext(),
                                MainActivity.class);
                        startActivity(intentProfile);
                    }
                }
            }

            @Override
            public void onFailure(Call<StatisticsModel> call, Throwable t) {
                Intent intentProfile = new Intent(DispatchActivity.this.getBaseContext(),
                        MainActivity.class);
                startActivity(intentProfile);
            }
        });
    }

    /**
     * A positive cart count opens the main screen with an empty cart id and the flag set to true;
     * for example, cartCount 3 takes this branch, while 0 opens the plain main screen.
     */
    private void onGetStatisticsSuccess(StatisticsModel model) {

        Intent intentProfile;
        if (model.cartCount > 0) {
            intentProfile = MainActivity.newIntent(DispatchActivity.this.getBaseContext(), "", true);
            startActivity(intentProfile);
        } else {
            intentProfile = new Intent(
                    DispatchActivity.this.getBaseContext(),
                    MainActivity.class);
            startActivity(intentProfile);
        }
    }

    /**
     * Sends the store type and category as push tags once per install, guarded by a stored
     * preference. The flag is set only after both tags are sent, so a profile missing any link in
     * the chain is retried at the next sign-in.
     */
    private void logStoreIfNeeded(SigninModel model) {

        if (!PreferencesUser.GetBooleanFromSharedPreferences("merchant_type_category_logged") && model.profileModel != null
                && model.profileModel.employe != null && model.profileModel.employe.store != null
                && model.profileModel.employe.store.type != null && model.profileModel.employe.store.category != null) {

            OneSignal.sendTag("merchant_type", model.profileModel.employe.store.type);
            OneSignal.sendTag("merchant_category", model.profileModel.employe.store.category);
            PreferencesUser.SetBooleanFromSharedPreferences("merchant_type_category_logged", true);
        }
    }
}
