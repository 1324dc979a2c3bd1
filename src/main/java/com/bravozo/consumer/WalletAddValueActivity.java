/*
 * Lets a user add value to a wallet: they pick an amount from a fixed $20 to $100 list and a saved
 * card from the payments screen, then the reload item is added to the cart and paid for. The
 * wallet is reloaded after the payment and the screen closes with RESULT_OK. Alongside, a location
 * chain runs: a settings check, then a permission check, then a long-lived Play services client
 * whose fixes land in mLastLocation and are copied onto the payment request. The
 * ConsumerForceLocationForTicketActivation param decides how hard that chain insists and whether a
 * tap on pay waits for a fix. Dialog answers, settings results and permission results each
 * re-enter the chain at the matching step.
 */
package com.bravozo.consumer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.bravozo.base.TTPApp;
import com.bravozo.base.api.APISubscriber;
import com.bravozo.base.api.models.SysParam;
import com.bravozo.base.controls.ButtonEx;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.base.utils.Utils;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.models.OrderSummary;
import com.bravozo.consumer.api.models.Wallet;
import com.bravozo.consumer.api.models.requests.AddToCartItem;
import com.bravozo.consumer.api.models.requests.CardRequest;
import com.bravozo.consumer.api.models.requests.PaymentRequest;
import com.bravozo.consumer.api.models.requests.SavedCardPaymentRequest;
import com.bravozo.consumer.interfaces.PaymentRequestCallback;

import io.card.payment.CardType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own payment callback, Play services connection callbacks and fused location
 * listener, so setPayment, onConnected and onLocationChanged are all called on this instance.
 */
public class WalletAddValueActivity extends BaseActivity implements PaymentRequestCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Extra key under which the caller passes the Wallet to show and reload; onCreate reads it.
     */
    public static final String WALLET = "com.bravozo.WalletAddValueActivity.wallet";
    @BindView(R.id.activity_wallet_add_value_current_balance_row)
    RelativeLayout currentBalanceRow;
    @BindView(R.id.activity_wallet_add_value_current_balance)
    TextViewEx currentBalanceTextView;
    @BindView(R.id.activity_wallet_add_value_make_payment)
    ButtonEx addValueButton;
    @BindView(R.id.activity_wallet_add_value_payment_method_row)
    RelativeLayout savedCreditCardRow;
    @BindView(R.id.activity_wallet_add_value_payment_method_value)
    TextViewEx paymentMethodTextView;
    @BindView(R.id.activity_wallet_add_value_amount_row)
    RelativeLayout amountRow;
    @BindView(R.id.activity_wallet_add_value_amount_value)
    Spinner amountSpinner;

    /**
     * Filled from the WALLET extra and left null when no extras arrive, in which case
     * makePaymentClicked refuses to pay.
     */
    Wallet wallet;

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_LOCATION = 201;
    /**
     * Request code matched in onActivityResult for the system location-settings dialog.
     */
    private static final int REQUEST_CHECK_LOCATION_SETTINGS = 300;


    /**
     * Application context, used by onConnected for its permission checks.
     */
    Context context;
    /**
     * Null until setPayment stores the card chosen on the payments screen; makePayment then adds
     * location data to this same object before paying.
     */
    PaymentRequest paymentRequest;
    SysParam forceLocationParam; //Determines if you HAVE to allow location services on, or can press cancel and continue anyway
    SysParam reloadItemParam; //ItemId that will be added to the cart with this reload.
    /**
     * Written by onConnected (last known fix) and onLocationChanged, read by makePayment and by
     * the forced-location check in makePaymentClicked.
     */
    private Location mLastLocation; //This is used to store the last known location
    private LocationManager mLocationManager;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because the binding looks the views up
        // in the window's decor view.
        setContentView(R.layout.activity_wallet_add_value);
        context = getApplicationContext();
        forceLocationParam = SysParams.getSysParam("ConsumerForceLocationForTicketActivation");
        reloadItemParam = SysParams.getSysParam("WalletReloadItemId");
        // Starts the location chain; the settings answer arrives later through a callback, so the
        // rest of onCreate does not wait for it.
        displayLocationSettingsRequestForWallet();//Request user turns on location
        ButterKnife.bind(this);
        // With no session the login screen is opened on top, but this screen is not finished and
        // keeps setting itself up.
        if (!ConsumerAPI.getInstance().isLoggedIn()) {
            Intent i = new Intent(getActivity(), LoginActivity.class);
            startActivity(i);
        }


        // Each label is "$" plus a whole number; makePayment strips the "$" to get the price, and
        // displayWallet rebuilds the same form to preselect an entry.
        List<String> spinnerArray = new ArrayList<String>();
        spinnerArray.add("$20");
        spinnerArray.add("$30");
        spinnerArray.add("$40");
        spinnerArray.add("$50");
        spinnerArray.add("$60");
        spinnerArray.add("$70");
        spinnerArray.add("$80");
        spinnerArray.add("$90");
        spinnerArray.add("$100");

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                getActivity(), R.layout.spinner_black_text_display, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The adapter must be in place before displayWallet, which reads it back through
        // getAdapter to find the autoload position.
        amountSpinner.setAdapter(spinnerArrayAdapter);


        Bundle b = getIntent().getExtras();
        if (b != null) {
            wallet = (Wallet) b.getSerializable(WALLET);
            displayWallet();
        }
    }

    /**
     * Asks Play services whether device settings allow a balanced-power location request. SUCCESS
     * moves on to the permission check. RESOLUTION_REQUIRED opens the system dialog, whose answer
     * comes back in onActivityResult under REQUEST_CHECK_LOCATION_SETTINGS.
     * SETTINGS_CHANGE_UNAVAILABLE only logs, so location tools are not started on that path. The
     * client is disconnected once the answer is in.
     */
    private void displayLocationSettingsRequestForWallet() {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(LocationServices.API).build();
        googleApiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:

                        Log.i(App.TAG, "All location settings are satisfied.");
                        checkLocationPermissionForWallet();

                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i(App.TAG, "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");

                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result
                            // in onActivityResult().
                            status.startResolutionForResult(getActivity(), REQUEST_CHECK_LOCATION_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i(App.TAG, "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i(App.TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
                googleApiClient.disconnect();
            }
        });
    }

    private void checkLocationPermissionForWallet() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (TTPApp.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // The request is made without explanation only when the param reads "0"; a
                    // missing param or any other value shows the explanation dialog first.
                    if (forceLocationParam != null && forceLocationParam.getValue().equals("0")) { //Location should not be forced
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_LOCATION);
                    } else {
                        // Cancel only dismisses, so the location tools are not started on this
                        // path; Allow asks for the permission, and the answer arrives in
                        // onRequestPermissionsResult.
                        showDialogMessage("Location Permission Required", "This is required to verify your ticket when boarding the bus", "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, "Allow", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_LOCATION);
                                }
                                dialog.dismiss();
                            }
                        });
                    }

                } else {
                    // No rationale needed (first ask, or the user chose never to be asked again),
                    // so the system prompt is requested directly.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_LOCATION);
                }
            } else { //Permission has already been granted
                initLocationTools();
            }
        } else { //Permission is granted at install time before M
            initLocationTools();
        }
    }

    private void displayWallet() {
        // A null stored value is treated as 0, so the balance then shows as zero and turns red.
        Double amount = wallet.getStoredValue() == null ? 0 : wallet.getStoredValue();
        currentBalanceTextView.setText(Utils.formatCurrency(amount));
        // Zero or negative balances are drawn in red.
        if (amount <= 0) {
            currentBalanceTextView.setTextColor(ContextCompat.getColor(TTPApp.getContext(), R.color.colorRed));
        }

        if (wallet.getAutoloadAmount() != null) {
            ArrayAdapter myAdap = (ArrayAdapter) amountSpinner.getAdapter(); //cast to an ArrayAdapter

            // The lookup text is "$" plus the autoload amount, so an amount that prints as 40
            // matches "$40" at index 2. Text that is not in the list makes
            // ArrayAdapter.getPosition return -1.
            int spinnerPosition = myAdap.getPosition("$" + wallet.getAutoloadAmount());

            //set the default according to value
            amountSpinner.setSelection(spinnerPosition);
        }

    }

    /**
     * Builds the long-lived client whose callbacks are this activity. onConnected starts the
     * updates. A client built before is disconnected first, and onDestroy disconnects this one.
     */
    private void initLocationTools() {
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        //Check if location enabled
        boolean gps_enabled = false;

        gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        // This instance receives onConnected, onConnectionSuspended and onConnectionFailed;
        // connect is asynchronous, so location updates begin only once onConnected runs.
        mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // Now we connect
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // A fresh request is built on each connection; unlike the settings check, no fastest
        // interval is set.
        mLocationRequest = LocationRequest.create();
        // Use balanced power accuracy
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Set the update interval to 10 seconds
        mLocationRequest.setInterval(10 * 1000);
        // Fetch location updates
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

        // Seeds mLastLocation at once so a payment can carry a fix before the first update; Play
        // services may return null here when no fix is known.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the payments screen opened by paymentMethodRowClicked; a result code of 105
        // carries the chosen PaymentRequest in the intent.
        if (requestCode == MainActivity.PAYMENT_ACTIVITY_REQUEST && resultCode == 105) {
            PaymentRequest paymentRequest = (PaymentRequest) data.getSerializableExtra(PaymentsActivity.PAYMENT_REQUEST_RESULT);
            setPayment(paymentRequest);
        } else if (requestCode == REQUEST_CHECK_LOCATION_SETTINGS) { //User allowed or denied device location settings
            if (resultCode == Activity.RESULT_OK) {
                // Settings were turned on, so the chain moves on to the permission step.
                checkLocationPermissionForWallet();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // When location is forced, the user is asked again; Allow restarts the settings
                // check, and Cancel leaves the location tools unstarted.
                if (forceLocationParam != null && forceLocationParam.getValue().equals("1")) {
                    showDialogMessage("Location Settings",
                            "Your location needs to be turned on, in order to verify your ticket when boarding the bus",
                            "Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {//Canceled
                                    dialog.dismiss();
                                }
                            }, "Allow", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {//Allowed
                                    displayLocationSettingsRequestForWallet();
                                    dialog.dismiss();
                                }

                            });

                } else { //Location is not forced, so proceed without it
                    // Location is not forced, so the client starts even with settings unchanged;
                    // fixes may then not arrive.
                    initLocationTools();
                }

            }

        }
    }

    /**
     * Left empty: a suspended connection keeps mLastLocation as last set.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Left empty: on failure onConnected never runs, so mLastLocation can stay null.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    private void makePayment() {

        //get location data if we have it and add it to the paymentRequest
        if (mLastLocation != null) {
            // Location fields are copied only when a fix exists; otherwise the request goes out
            // without them.
            paymentRequest.setLat(mLastLocation.getLatitude());
            paymentRequest.setLng(mLastLocation.getLongitude());
            paymentRequest.setAccuracy(mLastLocation.getAccuracy());
            paymentRequest.setCourse(mLastLocation.getBearing());
            paymentRequest.setAlt(mLastLocation.getAltitude());
            paymentRequest.setSpeed(mLastLocation.getSpeed());
            paymentRequest.setLocationTimestamp(mLastLocation.getTime());
        }

        //We need to first add the ReloadItem to the cart, and then make the payment on that (requires the total amount to be what we are paying)
        ArrayList<AddToCartItem> lst = new ArrayList<AddToCartItem>();
        // Keyed by reload item id, so the cart holds at most one reload entry. If the
        // WalletReloadItemId param is missing or empty, the map stays empty and addToCart is still
        // called with it.
        HashMap<Integer, AddToCartItem> cart = new HashMap<Integer, AddToCartItem>();

        //Create add to cart item from reload item
        Double price = Double.parseDouble((amountSpinner.getSelectedItem().toString().replace("$", "")));
        if (reloadItemParam != null && !TextUtils.isEmpty(reloadItemParam.getValue())) {
            // The item is tied to this wallet's smart card id and uses the reload item id from the
            // param. That param must parse as an int, or parseInt throws.
            cart.put(Integer.parseInt(reloadItemParam.getValue()), new AddToCartItem(Integer.parseInt(reloadItemParam.getValue()), 0, 1, price, "", "Reload Wallet", "ReloadItem", wallet.getSmartCardId(), price));
        }

        final ConsumerAPI api = ConsumerAPI.getInstance();
        // Calls are chained: the cart is filled first, the payment is processed only after that
        // succeeds, and the wallet is reloaded only after the payment succeeds.
        api.addToCart(new APISubscriber<Void>() {
            @Override
            public void onStart() {
                super.onStart();
                // Loading is hidden on a cart failure, on a payment failure, or when the wallet
                // reload completes.
                showLoading();
            }

            @Override
            public void onSuccess(Void x) {
                super.onSuccess(x);
                api.processPayment(paymentRequest, new APISubscriber<OrderSummary>() {

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        showDialogMessage("Error", e.getLocalizedMessage());
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(OrderSummary o) {
                        super.onSuccess(o);
                        //We need to reload the wallet here
                        api.getWalletSmartCards(new APISubscriber<Wallet>() {
                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                                hideLoading();
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                super.onFailure(e);
                                showDialogMessage("Error", e.getLocalizedMessage());
                            }

                            @Override
                            public void onSuccess(Wallet wallet) {
                                super.onSuccess(wallet);
                                setResult(RESULT_OK);
                                finish();
                            }
                        }, true);
                    }


                });
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                showDialogMessage("Error", e.getLocalizedMessage());
                hideLoading();
            }
        }, cart);

    }

    @OnClick(R.id.activity_wallet_add_value_make_payment)
    void makePaymentClicked(View view) {
        // A payment method must be chosen through setPayment before anything is sent.
        if (paymentRequest == null) {
            showDialogMessage("Error", "Missing Payment Method");
            return;
        }
        if (wallet == null) {
            showDialogMessage("Error", "Please try again later");
            return;

        }

        // The check ignores case here, while the other flag checks in this class use exact "1" or
        // "0".
        if (forceLocationParam != null && forceLocationParam.getValue().equalsIgnoreCase("1")) //Only if location is forced do we check the location or pull from GoogleAPI
        {
            // With location forced and no fix yet, nothing is paid on this tap; the settings check
            // runs again and the user must tap again.
            if (mLastLocation == null) { //We don't have a location ready yet, prompt again for location settings
                displayLocationSettingsRequestForWallet();
            } else {
                makePayment();
            }
        } else {
            makePayment();
        }
    }

    @OnClick(R.id.activity_wallet_add_value_payment_method_row)
    void paymentMethodRowClicked(View view) {
        //Go to payments activity
        Intent i = new Intent(getActivity(), PaymentsActivity.class);
        // Tells the payments screen it was opened from this add-value flow.
        i.putExtra(PaymentsActivity.WALLET_ADD_VALUE, true);
        // Preselects the wallet's autoload card, when it has one, by wrapping its id, type and
        // last four digits in a saved-card request.
        if (wallet != null && wallet.getAutoloadCard() != null) {
            CardRequest cardRequest = new CardRequest(wallet.getAutoloadCard().getPaymentCardId(), wallet.getAutoloadCard().getCardTypeId(), wallet.getAutoloadCard().getLast4Digits());
            i.putExtra(PaymentsActivity.SELECTED_PAYMENT_REQUEST, new SavedCardPaymentRequest("", cardRequest, false));
        }
        // The chosen request comes back through onActivityResult under this request code.
        startActivityForResult(i, MainActivity.PAYMENT_ACTIVITY_REQUEST);

    }

    /**
     * Stores the returned request, a card (the wallet can't pay for itself). The label shows the
     * chosen card as display name, "••••" and last four digits.
     */
    @Override
    public void setPayment(PaymentRequest paymentRequest) {
        this.paymentRequest = paymentRequest;
        // The cast requires a SavedCardPaymentRequest; any other PaymentRequest subtype throws
        // ClassCastException here.
        CardRequest card = ((SavedCardPaymentRequest) paymentRequest).getCreditCard();
        if (card != null) {
            CardType cardType = com.bravozo.consumer.utils.Utils.getCardTypeFromInt(card.getCardTypeId());
            paymentMethodTextView.setText(cardType.getDisplayName(Locale.US.getLanguage()) + " •••• " + card.getLastFour());
        } else {
            // A saved-card request without a card clears the label, but it is still stored in
            // paymentRequest.
            paymentMethodTextView.setText("");

        }

    }

    /**
     * Disconnects the client from initLocationTools. The settings-check client is local and
     * disconnects once it has its answer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fix whose latitude prints exactly as "0.0" is dropped, so mLastLocation keeps the
        // previous fix.
        if (!String.valueOf(location.getLatitude()).equals("0.0")) {
            mLastLocation = location;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_LOCATION) {
            // Only the first result is read, which matches the single permission requested in
            // checkLocationPermissionForWallet.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showDialogMessage("Location Permission Required", "This is required to verify your ticket when boarding the bus. Tap on settings to allow access", "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // When location is forced, cancelling still starts the client; onConnected
                        // then finds no permission and returns without starting updates.
                        if (forceLocationParam != null && forceLocationParam.getValue().equals("1")) {
                            initLocationTools();
                        }
                    }
                }, "Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system app-details page for the package named in the URI,
                        // where the user can grant the permission.
                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:com.bravozo.lynx"));
                        startActivity(i);
                        dialog.dismiss();
                    }
                });
            } else {
                // Permission granted, so the fused client is built and connected.
                initLocationTools();
            }
        }
    }

}
