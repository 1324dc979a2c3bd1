/*
 * Opens ticket activation behind a location check driven by a system parameter. When the parameter
 * forces location, the activity finishes if location stays off. Otherwise the location callback
 * adds the activation fragment, which receives the intent extras as its arguments. The fragment
 * reports through setRouteSelectorMode whether it is showing routes, and that flag decides how a
 * back press ends the activity.
 */
package com.bravozo.consumer;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.bravozo.base.api.models.SysParam;
import com.bravozo.consumer.fragments.ActivateTicketFragment;

public class ActivateTicketActivity extends BaseActivity implements ActivateTicketFragment.OnFragmentInteractionListener {

  private static final int REQUEST_CHECK_LOCATION_SETTINGS = 300;
  private static final int PERMISSIONS_REQUEST_LOCATION = 201;
  private Bundle bundle;
  private SysParam locationSysParam;
  private Context context;
  private boolean hasRoutes = false;
  private boolean hasLoaded = false;

  private void loadFragment(){
    // The location callback may fire more than once, and a recreated activity gets its fragment back
    // from its saved state; either way the fragment is not added twice.
    if(hasLoaded || getSupportFragmentManager().findFragmentByTag(ActivateTicketFragment.class.getName()) != null){
      return;
    }

    Fragment fragment = new ActivateTicketFragment();
    fragment.setArguments(bundle);
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.add(R.id.container, fragment, ActivateTicketFragment.class.getName());
    // Allowing state loss keeps the commit from throwing if the callback arrives after the
    // activity state was saved.
    transaction.commitAllowingStateLoss();
  }

  @Override
  public void onBackPressed() {
    // super pops the back stack first. Without route mode the activity always finishes; in route
    // mode it finishes only once one entry is left, for example when two entries are popped to
    // one.
    super.onBackPressed();
    if (!hasRoutes) {
      finish();
    } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
      finish();
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_activate_ticket);
    ButterKnife.bind(this);

    context = getApplicationContext();

    // intent extras are handed to the fragment as its arguments
    bundle = getIntent().getExtras();

    locationSysParam = SysParams.getSysParam("ConsumerForceLocationForTicketActivation");

    // if parameter exists and is set to 1
    boolean forceLocation = locationSysParam != null && locationSysParam.getValue().equals("1");

    ((BaseActivity) getActivity()).displayLocationSettingsRequest(
        "Your location needs to be turned on, in order to verify your ticket when boarding the bus",
        forceLocation,
        new LocationRequestContract() {
          @Override
          public void locationResultCallback(boolean isEnabled) {
            // When location is not forced, the fragment loads even if location stays off.
            if(forceLocation && !isEnabled){
              finish();
            }else{
              loadFragment();
              hasLoaded = true;
            }
          }
        }
    );
  }

  @Override
  public void setRouteSelectorMode(boolean enabled) {
    hasRoutes = enabled;
  }
}
