/*
 * A bound and started Android service that holds a Google Play services location client and
 * remembers the latest device location. onCreate stores the application context and builds the
 * client once. A client binds, gets the instance through LocalBinder and calls
 * connectGoogleApiClient. Connecting leads to onConnected, which creates a high-accuracy request
 * and, if a location permission is held, subscribes for updates and seeds mLastLocation.
 * onLocationChanged keeps replacing mLastLocation, and getLastLocation returns it, which is null
 * until a fix has been recorded.
 */
package com.bravozo.consumer.services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private LocationRequest mLocationRequest;
    /**
     * Set in onCreate and used for the permission checks in onConnected, which therefore relies on
     * onCreate having run first.
     */
    Context context;
    IBinder binder = new LocalBinder();

    public LocationService() {
    }

    private void initLocationTools() {
        // Builds the client only when none exists yet, so repeated calls reuse the same instance.
        if (mGoogleApiClient == null) {
            buildGoogleApiClient();
        }

    }

    synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Assumes the client was already built in onCreate; connecting twice is avoided by checking
     * isConnected first.
     */
    public void connectGoogleApiClient(){
        if(!mGoogleApiClient.isConnected()){
            mGoogleApiClient.connect();
        }
    }

    public void disconnectGoogleApiClient(){
        if(mGoogleApiClient.isConnected()){
            mGoogleApiClient.disconnect();
        }
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public Location getLastLocation() {
        return mLastLocation;
    }

    public LocationRequest getLocationRequest() {
        return mLocationRequest;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Hands the bound caller the service object itself, so it can call the public methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public LocationService getLocationServiceInstance() {
            return LocationService.this;
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Asks for updates about every 5000 ms, and accepts them as often as every 1000 ms when
        // other apps' requests produce them.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(1000);
        // Either fine or coarse permission is enough. With neither, no updates are requested and
        // mLastLocation stays as it was, possibly null.
        if (ContextCompat.checkSelfPermission(this.context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this.context,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = getApplicationContext();
        //Initialize the ConnectionCallBacks interfaces and buildGoogleApiClient
        initLocationTools();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // A fix whose latitude prints as "0.0" is ignored, e.g. latitude 0.0 is skipped while 51.5
        // is stored, so an exact-zero latitude never replaces the last location.
        if(!String.valueOf(location.getLatitude()).equals("0.0")){
            mLastLocation = location;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }
}
