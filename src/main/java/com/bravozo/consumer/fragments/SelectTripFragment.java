/*
 * Lets the user pick a route, a day and a trip, either to buy tickets or to move an existing
 * reservation to another trip; a non-null mTicket, read from the arguments, selects the change
 * mode. onCreateView reads the arguments, wires click handlers in setupForm, then loadSysParams
 * applies server labels and calls getRoutes. Its success selects the first route and requests that
 * route's trips, and the trips success picks the first trip that has not started. The picker
 * dialogs call back into onDateSelected, onRouteSelected and onTripSelected, which update the
 * shared selection fields. Next either loads fare types and opens BuyTicketsFragment, or changes
 * the reservation and notifies the host activity.
 */
package com.bravozo.consumer.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravozo.base.TTPApp;
import com.bravozo.base.api.APISubscriber;
import com.bravozo.base.api.models.Ticket;
import com.bravozo.base.api.models.Trip;
import com.bravozo.base.controls.ButtonEx;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.R;
import com.bravozo.consumer.SysParams;
import com.bravozo.consumer.TicketActivity;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.models.FareType;
import com.bravozo.consumer.api.models.Route;
import com.bravozo.consumer.api.models.RouteTicket;
import com.bravozo.consumer.api.models.TripViewModel;
import com.bravozo.consumer.controls.ApiLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SelectTripFragment extends BaseFragment implements SelectTripDateDialogFragment.SelectTripDateDialogFragmentListener, SelectTripRouteTripDialogFragment.SelectRouteTripDialogListener {
  /**
   * Argument key for the serialized Ticket; newInstance writes it and onCreateView reads it back.
   */
  public static String TICKET_KEY = "SELECT_TRIP_FRAGMENT_TICKET";
  /**
   * Argument key holding the int reservation id that onCreateView matches against the ticket's
   * trips to find mReservation.
   */
  public static String RESERVATION_ID_KEY = "SELECT_TRIP_FRAGMENT_TRIP_POSITION";

  /**
   * The host activity receives the changed ticket through this; onCreateView casts the activity to
   * TicketActivity to obtain it.
   */
  public interface ChangeReservationInterface {
    public void reservationUpdated(final RouteTicket routeTicket);
  }

  private ChangeReservationInterface mReservationListener;

  /**
   * Set only from the arguments; when non-null the form runs in change mode, and mReservation is
   * the ticket trip whose reservation id matched.
   */
  private Ticket mTicket;
  private Trip mReservation;

  /**
   * Day that trips are requested for; onCreateView sets it when arguments exist, otherwise the
   * first routes load sets it to today.
   */
  private Date mSelectedDay;

  /**
   * Set after a failed fare load and passed to getTripFareTypes on later attempts; nothing here
   * resets it to false.
   */
  private Boolean mForceRefresh = Boolean.FALSE;

  @BindView(R.id.fragment_select_trip_relative_layout)
  RelativeLayout mRelativeLayout;
  @BindView(R.id.fragment_select_trip_api_loader)
  ApiLoader mApiLoader;

  @BindView(R.id.fragment_select_trip_title)
  TextViewEx mTitle;
  @BindView(R.id.fragment_select_trip_title_alt)
  TextViewEx mChangeTripTitle;

  @BindView(R.id.fragment_select_trip_tabs)
  LinearLayout mTabContainer;
  @BindView(R.id.fragment_select_trip_reserve_tab)
  TextViewEx mReserveTab;
  @BindView(R.id.fragment_select_trip_buy_now_tab)
  TextViewEx mBuyNowTab;

  @BindView(R.id.fragment_select_trip_options)
  LinearLayout mOptionsLinear;

  /**
   * True when the buy-now tab was the last one pressed; it decides which trip fares load for and
   * whether BuyTicketsFragment receives a trip.
   */
  private Boolean mBuyNow = Boolean.FALSE;


  @BindView(R.id.fragment_select_trip_reserve_tab_text)
  TextViewEx mReserveTabMessageTV;
  @BindView(R.id.fragment_select_trip_buy_now_tab_text)
  TextViewEx mBuyNowTabTV;

  @BindView(R.id.fragment_select_trip_selected_date_text_view)
  TextViewEx mSelectedDateTV;
  /**
   * Formats as full month name, unpadded day and four-digit year; onCreateView sets its time zone
   * to the default calendar zone.
   */
  private DateFormat formalDateFormatter = new SimpleDateFormat("MMMM d, yyyy");

  @BindView(R.id.fragment_select_trip_route_title)
  TextViewEx mRouteTitle;
  private Route mSelectedRoute;
  @BindView(R.id.fragment_select_trip_selected_route_text_view)
  TextViewEx mSelectedRouteTV;
  private ArrayList<Route> mRoutes;


  @BindView(R.id.fragment_select_trip_selected_trip_text_view)
  TextViewEx mSelectedTripTV;
  /**
   * Trip the Next and update actions act on; each trips load resets it to the first trip that has
   * not started, or null.
   */
  private TripViewModel mSelectedTrip;
  /**
   * Filled only while null, so it keeps the first upcoming trip from the first trips response that
   * had one and is not replaced by later loads.
   */
  private TripViewModel mBuyNowTrip;
  private ArrayList<TripViewModel> mTrips;

  /**
   * Requests fare types for the buy-now trip when the buy-now tab is active, otherwise for the
   * selected trip; only the success path moves on to BuyTicketsFragment.
   */
  private void preloadFares() {
    TripViewModel loadFaresTrip = mSelectedTrip;
    if (mBuyNow) {
      loadFaresTrip = mBuyNowTrip;
    }

    APISubscriber subscriber = new APISubscriber<List<FareType>>() {
      @Override
      public void onCompleted() {
        super.onCompleted();
        mApiLoader.showProgress(false);
      }
      @Override
      public void onFailure(Throwable e) {
        super.onFailure(e);

        // The callback can arrive after the user has left the screen, so the error dialog is shown
        // only while the fragment is attached and its activity is not finishing.
        if (SelectTripFragment.this.getActivity() != null && !SelectTripFragment.this.getActivity().isFinishing() && SelectTripFragment.this.isAdded()) {
          showDialogMessage(TTPApp.getContext().getString(R.string.data_loading_error), e.getLocalizedMessage());
        }
        mForceRefresh = Boolean.TRUE;
      }
      @Override
      public void onStart() {
        super.onStart();
        mApiLoader.reset();
        mApiLoader.showProgress(true);
      }


      @Override
      public void onSuccess(List<FareType> fareTypes) {
        super.onSuccess(fareTypes);

        // In buy-now mode the fragment gets null rather than a trip, even though fares were loaded
        // for mBuyNowTrip.
        BuyTicketsFragment buyTicketsFragment = BuyTicketsFragment.newInstance(mBuyNow ? null : mSelectedTrip);
        addFragment(buyTicketsFragment, BuyTicketsFragment.class.getName());
      }
    };

    ConsumerAPI.getInstance().getTripFareTypes(loadFaresTrip.getTripId(), loadFaresTrip.getTripStartTime(), subscriber, mForceRefresh);
  }


  /**
   * Read from the HideRouteSelectorIfOnlyOne system parameter in loadSysParams; true only when its
   * value is exactly "1".
   */
  private Boolean mHideRoutesIfOnlyOne = Boolean.FALSE;

  /**
   * Loads all routes; success chains into the trips request, so route and trip selection arrive as
   * two successive loads behind the same ApiLoader.
   */
  private void getRoutes() {
    APISubscriber subscriber = new APISubscriber<List<Route>>() {
      @Override
      public void onCompleted() {
        super.onCompleted();
        mApiLoader.showProgress(false);
      }

      @Override
      public void onFailure(Throwable e) {
        super.onFailure(e);

        if (SelectTripFragment.this.getActivity() != null && !SelectTripFragment.this.getActivity().isFinishing() && SelectTripFragment.this.isAdded()) {
          showDialogMessage(TTPApp.getContext().getString(R.string.data_loading_error), e.getLocalizedMessage());
        }
      }
      @Override
      public void onStart() {
        super.onStart();
        mApiLoader.reset();
        mApiLoader.showProgress(true);
      }

      @Override
      public void onSuccess(List<Route> routes) {
        super.onSuccess(routes);

        // The first route's trips are requested for the chosen day, or for today if no day is set
        // yet. An empty list leaves no route selected.
        if (routes.size() > 0) {
          if (mSelectedDay == null) {
            getTripsForRouteOnSelectedDay(routes.get(0), new Date());
          } else {
            getTripsForRouteOnSelectedDay(routes.get(0), mSelectedDay);
          }
          mSelectedRoute = routes.get(0);
        }

        // The route row is hidden when there are no routes, or when there is one and the parameter
        // asks to hide it; with one route and the flag off, that route's name still shows.
        if (routes.size() == 0 || (mHideRoutesIfOnlyOne && routes.size() == 1)) {
          mSelectedRouteTV.setVisibility(View.GONE);
          mRouteTitle.setVisibility(View.GONE);
        } else {
          mSelectedRouteTV.setText(mSelectedRoute.getName());
        }

        // Today becomes the default day only if neither the reservation nor a picked date set one
        // earlier.
        if (mSelectedDay == null) {
          mSelectedDay = new Date();
          mSelectedDateTV.setText(formalDateFormatter.format(new Date()));
        }
        mRoutes = (ArrayList<Route>) routes;
      }
    };

    ConsumerAPI.getInstance().getRoutes(subscriber);
  }

  /**
   * Replaces mTrips and the selected trip with the trips of the given route on the given day; both
   * modes share the same success handling.
   */
  private void getTripsForRouteOnSelectedDay(Route route, Date selectedDay) {
    APISubscriber subscriber = new APISubscriber<List<TripViewModel>>() {
      @Override
      public void onCompleted() {
        super.onCompleted();
        mApiLoader.showProgress(false);
      }

      @Override
      public void onFailure(Throwable e) {
        super.onFailure(e);

        if (SelectTripFragment.this.getActivity() != null && !SelectTripFragment.this.getActivity().isFinishing() && SelectTripFragment.this.isAdded()) {
          showDialogMessage(TTPApp.getContext().getString(R.string.data_loading_error), e.getLocalizedMessage());
        }
      }
      @Override
      public void onStart() {
        super.onStart();
        mApiLoader.reset();
        mApiLoader.showProgress(true);
      }


      @Override
      public void onSuccess(List<TripViewModel> tripViewModels) {
        super.onSuccess(tripViewModels);

        mTrips = (ArrayList<TripViewModel>) tripViewModels;
        mSelectedTrip = null;
        // Converted to seconds because trip start times are compared in seconds; for example
        // 1,000,500 ms gives 1000, so a trip starting at 1000 is skipped and one at 1001 is
        // chosen.
        Long currentUnixTimestamp = System.currentTimeMillis() / 1000L;
        // Pick the first trip that has not started yet
        for (TripViewModel tripViewModel : tripViewModels) {
          // Trips starting at or before the current second are skipped, so a day in the past
          // yields no selection.
          if (tripViewModel.getTripStartTime() <= currentUnixTimestamp) {
            continue;
          }
          if (mBuyNowTrip == null) {
            mBuyNowTrip = tripViewModel;
          }
          mSelectedTrip = tripViewModel;
          break;
        }

        // With no upcoming trip the view shows a message and is disabled, so the trip picker
        // cannot open.
        mSelectedTripTV.setText(mSelectedTrip != null ? mSelectedTrip.getFormattedDisplay() : "No trips for the selected day.");
        mSelectedTripTV.setEnabled(mSelectedTrip != null);
      }
    };

    // In change mode the server is asked for replacement trips, keyed by the reservation id of the
    // reservation being changed.
    if (mTicket == null) {
      ConsumerAPI.getInstance().getAllRouteTripsForSelectedDay(route.getRouteId(), selectedDay, subscriber);
    } else {
      ConsumerAPI.getInstance().getAllReplacementRouteTripsForSelectedDay(route.getRouteId(), selectedDay, mReservation.getReservationId(), subscriber);
    }
  }

  /**
   * Labels are applied only in purchase mode, and an empty value keeps the layout's default text;
   * routes are requested afterwards in both modes.
   */
  private void loadSysParams() {
    mHideRoutesIfOnlyOne = SysParams.getSysParam("HideRouteSelectorIfOnlyOne").getValue().equals("1");

    if (mTicket == null) {
      String reserveLabel = SysParams.getSysParam("BuyTicketsReserveLabel").getValue();
      if (!reserveLabel.equals("")) {
        mReserveTab.setText(reserveLabel);
      }

      String buyNowLabel = SysParams.getSysParam("BuyTicketsNonReservedLabel").getValue();
      if (!buyNowLabel.equals("")) {
        mBuyNowTab.setText(buyNowLabel);
      }

      String nextLabel = SysParams.getSysParam("BuyTicketsNextButtonLabel").getValue();
      if (!nextLabel.equals("")) {
        mNextButton.setText(nextLabel);
      }

      String nonResText = SysParams.getSysParam("BuyTicketsNonReservableTicketsContent").getValue();
      if (!nonResText.equals("")) {
        mBuyNowTabTV.setText(nonResText);
      }

      String resText = SysParams.getSysParam("BuyTicketsReservableTicketsContent").getValue();
      if (!resText.equals("")) {
        mReserveTabMessageTV.setText(resText);
      } else {
        // An empty reservable-tickets text hides the message view instead of leaving it blank.
        mReserveTabMessageTV.setVisibility(View.GONE);
      }
    }

    getRoutes();
  }

  @BindView(R.id.fragment_select_trip_next_button)
  ButtonEx mNextButton;

  /**
   * Bundles the ticket and the reservation id; in the code shown this is the only place arguments
   * are set, so a fragment built without it runs in purchase mode.
   */
  public static SelectTripFragment newInstance(final Ticket ticket, final int reservationId) {
    Bundle bundle = new Bundle();
    bundle.putSerializable(TICKET_KEY, ticket);
    bundle.putInt(RESERVATION_ID_KEY, reservationId);

    SelectTripFragment fragment = new SelectTripFragment();
    fragment.setArguments(bundle);

    return fragment;
  }


  private void updateSelectedDateTV() {
    mSelectedDateTV.setText(formalDateFormatter.format(mSelectedDay));
  }

  /**
   * Both tabs are restyled on every press, with the pressed tab given the selected drawable and
   * primary text colour, and the other tab the unselected ones.
   */
  private void updateTabSelection(TextViewEx tabPressed) {
    mBuyNow = mBuyNowTab == tabPressed;

    mReserveTab.setBackgroundResource(mReserveTab == tabPressed ? R.drawable.reserve_tab_selected : R.drawable.reserve_tab_unselected);
    mReserveTab.setTextColor(ResourcesCompat.getColor(getResources(), mReserveTab == tabPressed ? R.color.header_text_primary : R.color.header_text_secondary, null));

    mBuyNowTab.setBackgroundResource(mBuyNowTab == tabPressed ? R.drawable.buy_now_tab_selected : R.drawable.buy_now_tab_unselected);
    mBuyNowTab.setTextColor(ResourcesCompat.getColor(getResources(), mBuyNowTab != tabPressed ? R.color.header_text_secondary : R.color.header_text_primary, null));
  }

  private void setupForm() {
    if (mTicket != null) {
      // mSelectedDay is already set here, because change mode implies onCreateView read the
      // arguments and chose a day.
      updateSelectedDateTV();

      mTitle.setVisibility(View.GONE);
      mChangeTripTitle.setVisibility(View.VISIBLE);

      // Change mode has no reserve or buy-now choice, so the tab bar is hidden.
      mTabContainer.setVisibility(View.GONE);
      // In change mode the reserve message view shows the reservation being changed as the
      // current reservation.
      mReserveTabMessageTV.setText("Current Reservation:\n" + mReservation.getFormattedTripLabel());
      mNextButton.setText("UPDATE RESERVATION");

      mNextButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Without a selected trip, for example when the day has no upcoming trips, the user gets
          // an error dialog instead of a request.
          if (mSelectedTrip != null) {
            APISubscriber subscriber = new APISubscriber<RouteTicket>() {
              @Override
              public void onCompleted() {
                super.onCompleted();
                mApiLoader.showProgress(false);
                // Re-enabled on completion after being disabled in onStart, so a second change
                // cannot be sent while one is in flight.
                mNextButton.setEnabled(true);
              }

              @Override
              public void onFailure(Throwable e) {
                super.onFailure(e);

                if (SelectTripFragment.this.getActivity() != null && !SelectTripFragment.this.getActivity().isFinishing() && SelectTripFragment.this.isAdded()) {
                  showDialogMessage(TTPApp.getContext().getString(R.string.data_loading_error), e.getLocalizedMessage());
                }
              }
              @Override
              public void onStart() {
                super.onStart();
                mApiLoader.reset();
                mApiLoader.showProgress(true);
                mNextButton.setEnabled(false);
              }


              @Override
              public void onSuccess(final RouteTicket ticket) {
                super.onSuccess(ticket);

                showDialogMessageWithDismiss("Success", "Your reservation has been changed.", "", null, "OK", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                  }
                }, new DialogInterface.OnDismissListener() {
                  @Override
                  public void onDismiss(DialogInterface dialog) {
                    // The listener runs only when the success dialog closes, so the user sees the
                    // confirmation before the activity handles the updated ticket.
                    mReservationListener.reservationUpdated(ticket);
                  }
                });
              }
            };

            // Moves the reservation to the selected trip, identified by trip id and start time
            // together.
            ConsumerAPI.getInstance().changeTicketReservation(mReservation.getReservationId(), mSelectedTrip.getTripId(), mSelectedTrip.getTripStartTime(), subscriber);
          } else {
            showDialogMessage("Error", "Please select a trip");
          }
        }
      });
    } else {
      mTitle.setVisibility(View.VISIBLE);
      mChangeTripTitle.setVisibility(View.GONE);

      mReserveTab.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          updateTabSelection(mReserveTab);

          mBuyNowTabTV.setVisibility(View.GONE);
          mOptionsLinear.setVisibility(View.VISIBLE);
        }
      });

      mBuyNowTab.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          updateTabSelection(mBuyNowTab);

          mBuyNowTabTV.setVisibility(View.VISIBLE);
          mOptionsLinear.setVisibility(View.GONE);
        }
      });

      mNextButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // In purchase mode Next does nothing until a trip is selected.
          if (mSelectedTrip != null) {
            preloadFares();
          }
        }
      });
    }

    mSelectedDateTV.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The date picker opens only once a day exists to preselect.
        if (mSelectedDay != null) {
          SelectTripDateDialogFragment dialogFragment = SelectTripDateDialogFragment.createSelectTripDateDialog(mSelectedDay);
          dialogFragment.setmListener(SelectTripFragment.this);
          dialogFragment.show(getActivity().getSupportFragmentManager(), "select_trip_date");
        }
      }
    });

    mSelectedRouteTV.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The route picker opens only after getRoutes has stored the route list.
        if (mRoutes != null) {
          SelectTripRouteTripDialogFragment dialogFragment = SelectTripRouteTripDialogFragment.newInstance("ROUTES");
          dialogFragment.setRouteObjects(SelectTripFragment.this.mRoutes, mSelectedRoute);
          dialogFragment.setListener(SelectTripFragment.this);
          dialogFragment.show(getActivity().getSupportFragmentManager(), "route_picker");
        }
      }
    });

    mSelectedTripTV.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The trip picker opens only after a trips load has stored mTrips.
        if (mTrips != null) {
          SelectTripRouteTripDialogFragment dialogFragment = SelectTripRouteTripDialogFragment.newInstance("TRIPS");
          dialogFragment.setTripObjects(SelectTripFragment.this.mTrips, mSelectedTrip);
          dialogFragment.setListener(SelectTripFragment.this);
          dialogFragment.show(getActivity().getSupportFragmentManager(), "trip_picker");
        }
      }
    });
  }

  /**
   * Order matters: views are bound before the arguments are read, setupForm runs before
   * loadSysParams so that purchase-mode labels from the server replace layout text, and
   * loadSysParams starts the routes load.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_select_trip, container, false);
    ButterKnife.bind(this, view);

    if (getArguments() != null) {
      Long currentUnixTime = System.currentTimeMillis() / 1000L;

      mTicket = (Ticket)getArguments().getSerializable(TICKET_KEY);
      int reservationId = getArguments().getInt(RESERVATION_ID_KEY);

      // The last trip with the matching reservation id becomes mReservation.
      for (Trip reservation : mTicket.getTrips()) {
        if (reservation.getReservationId() == reservationId) {
          mReservation = reservation;
        }
      }

      // Trip dates are in seconds; a future date keeps the reservation's day, e.g. tripDate 2000
      // with now 1500 gives Date(2,000,000 ms), while a past or missing date falls back to today.
      if (mReservation.getTripDate() != null && mReservation.getTripDate() > currentUnixTime) {
        mSelectedDay = new Date(mReservation.getTripDate() * 1000L);
      } else {
        mSelectedDay = new Date();
      }

      mReservationListener = (TicketActivity) getActivity();
    }

    setupForm();

    loadSysParams();

    formalDateFormatter.setTimeZone(Calendar.getInstance().getTimeZone());

    return view;
  }

  @Override
  public void onDateSelected(Date date) {
    // Dates are compared by reference, so a new Date instance for the same day still reloads
    // trips. Before the routes have loaded there is no route yet; they load the new day's trips.
    if (mSelectedDay != date) {
      if (mSelectedRoute != null) {
        getTripsForRouteOnSelectedDay(mSelectedRoute, date);
      }
      mSelectedDateTV.setText(formalDateFormatter.format(date));
      mSelectedDay = date;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onRouteSelected(Route route) {
    // Routes are compared by reference; a different route reloads its trips for the current day,
    // which also resets the selected trip.
    if (mSelectedRoute != route) {
      mSelectedRoute = route;
      getTripsForRouteOnSelectedDay(route, mSelectedDay);
      mSelectedRouteTV.setText(mSelectedRoute.getName());
    }
  }

  @Override
  public void onTripSelected(TripViewModel tripViewModel) {
    // Choosing a trip only changes the selection and its label; no data is reloaded.
    if (mSelectedTrip != tripViewModel) {
      mSelectedTrip = tripViewModel;
      mSelectedTripTV.setText(mSelectedTrip.getFormattedDisplay());
    }
  }
}
