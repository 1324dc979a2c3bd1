/*
 * Runs a chain of asynchronous steps that end in one yes or no answer about device location: a
 * Play services settings check, an optional system settings dialog, the runtime permission
 * request, then binding LocationService. Each step answers in a different callback
 * (ResultCallback, onActivityResult, onRequestPermissionsResult), and each of these leads back
 * into checkLocationPermission or locationRefused. For this reason the request's message, force
 * flag and callback are kept in fields between steps. The service stays bound until
 * disconnectGoogleClient is called, and subclasses read the fix through getLastLocation.
 */
package com.bravozo.consumer;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.bravozo.consumer.services.LocationService;

/**
 * Base of every consumer activity. It holds the session (api) and asks for the device location
 * that orders and activations carry: location settings, then the permission, then LocationService
 * is bound and keeps the last fix.
 */
public class BaseActivity extends com.bravozo.base.BaseActivity {

    /**
     * Request code of the location settings dialog. MainActivity hands this result on to super.
     */
    private static final int REQUEST_CHECK_LOCATION_SETTINGS = 300;
    /**
     * Request code of the runtime permission request, matched in onRequestPermissionsResult; it
     * must differ from the settings code 300.
     */
    private static final int PERMISSIONS_REQUEST_LOCATION = 201;

    /**
     * The application: api.logout() ends the session as App.logout() does (token, user data and
     * caches).
     */
    protected App api;

    /**
     * Set from the binder in onServiceConnected, so it stays null for a while after binding
     * starts.
     */
    private LocationService mLocationService;
    /**
     * True only when bindService accepted the binding; it stops the activity from binding twice
     * and from unbinding a service it never bound.
     */
    private boolean mLocationServiceBound;
    /**
     * Callback of the request in progress; locationResult sets it to null once it has answered,
     * and later answers are then dropped.
     */
    private LocationRequestContract mLocationRequestContract;
    /**
     * Kept so that locationRefused can show the message again and the Allow button can repeat the
     * request with the same settings.
     */
    private String mLocationMessage;
    private boolean mForceLocation;

    private final ServiceConnection mLocationServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only this service's local binder carries the instance; any other binder is ignored
            // and mLocationService stays null.
            if (service instanceof LocationService.LocalBinder) {
                mLocationService = ((LocationService.LocalBinder) service).getLocationServiceInstance();
                // The service's own client is started only once the binding has handed over the
                // instance.
                mLocationService.connectGoogleApiClient();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the bound service is lost, not after unbindService; the
            // binding itself remains, so mLocationServiceBound is left as it is.
            mLocationService = null;
        }
    };

    /**
     * Receives the single answer of a location request.
     */
    public interface LocationRequestContract {
        void locationResultCallback(boolean granted);
    }

    /**
     * Asks for location settings, then the permission. The callback gets true once both are given
     * (LocationService is then bound), false when the user refuses or Play services cannot check
     * the settings. With force, a refusal first shows message with Cancel and Allow (ask again).
     */
    public void displayLocationSettingsRequest(String message, boolean force, LocationRequestContract callback) {
        // A new request overwrites these fields, so only the latest callback is answered.
        mLocationMessage = message;
        mForceLocation = force;
        mLocationRequestContract = callback;

        // A fresh client is built for each request and used only for this settings check; if its
        // connection fails, the request is answered with false.
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        locationResult(false);
                    }
                })
                .build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        // Balanced power accuracy is the level the device settings are checked against.
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Asks for the settings dialog to be shown every time it is needed, with no option for the
        // user to stop it from appearing.
        builder.setAlwaysShow(true);

        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                Status status = result.getStatus();
                if (status.getStatusCode() == LocationSettingsStatusCodes.SUCCESS) {
                    // The settings already fit, so the flow moves straight on to the permission.
                    checkLocationPermission();
                } else if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    try {
                        // The answer comes back in onActivityResult.
                        status.startResolutionForResult(BaseActivity.this, REQUEST_CHECK_LOCATION_SETTINGS);
                    } catch (IntentSender.SendIntentException e) {
                        // If the settings dialog cannot be launched, the request ends with false.
                        locationResult(false);
                    }
                } else {
                    // Any other status, such as settings that cannot be changed from a dialog,
                    // ends the request without asking the user.
                    locationResult(false);
                }
            }
        });
    }

    /**
     * Stops the service's client and unbinds it. A second call does nothing, since each step
     * checks its own state first; a pending callback is not answered here.
     */
    public void disconnectGoogleClient() {
        if (mLocationService != null) {
            mLocationService.disconnectGoogleApiClient();
            mLocationService = null;
        }
        if (mLocationServiceBound) {
            mLocationServiceBound = false;
            // The flag is cleared before unbinding, so it never stays true for a service that is
            // no longer bound.
            unbindService(mLocationServiceConnection);
        }
    }

    /**
     * Null until LocationService is bound and has a fix.
     */
    public Location getLastLocation() {
        return mLocationService == null ? null : mLocationService.getLastLocation();
    }

    /**
     * Reached after the settings succeed, after the settings dialog returns OK, and after a
     * permission grant.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (!mLocationServiceBound) {
                // bindService returns false when it cannot bind; the flag then stays false and the
                // next request tries again.
                mLocationServiceBound = bindService(new Intent(this, LocationService.class), mLocationServiceConnection, Context.BIND_AUTO_CREATE);
            }
            // Answers true at once, before onServiceConnected has run, so getLastLocation can
            // still return null right after the callback.
            locationResult(true);
        } else {
            // Android shows the permission dialog and answers in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_LOCATION);
        }
    }

    /**
     * The callback is answered once per request.
     */
    private void locationResult(boolean granted) {
        // The field is cleared before the call, so a callback that starts a new request from
        // inside itself keeps its new callback instead of having it wiped.
        LocationRequestContract callback = mLocationRequestContract;
        mLocationRequestContract = null;
        if (callback != null) {
            callback.locationResultCallback(granted);
        }
    }

    private void locationRefused() {
        // Without force, a refusal ends the request at once.
        if (!mForceLocation) {
            locationResult(false);
            return;
        }

        // The request stays pending while this dialog shows, because locationResult has not been
        // called and the callback field is still set.
        showDialogMessage("Location Settings", mLocationMessage,
                "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        locationResult(false);
                    }
                }, "Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts again from the settings check with the same message, force flag
                        // and callback, so the user can refuse and be asked again any number of
                        // times.
                        displayLocationSettingsRequest(mLocationMessage, mForceLocation, mLocationRequestContract);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings dialog's code is handled here; every result has already gone to super.
        if (requestCode == REQUEST_CHECK_LOCATION_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                checkLocationPermission();
            } else {
                // Any result other than OK, such as the user cancelling the dialog, counts as a
                // refusal.
                locationRefused();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application class to be App; any other class would throw a
        // ClassCastException here.
        api = (App) getApplication();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_LOCATION) {
            // An empty result array, which Android gives when the permission request is
            // interrupted, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Goes back through checkLocationPermission, which now sees the grant, binds the
                // service and answers true.
                checkLocationPermission();
            } else {
                locationRefused();
            }
        }
    }
}
