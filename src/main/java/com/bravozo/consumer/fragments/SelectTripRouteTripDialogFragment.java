/*
 * Shows a modal list from which the user picks either one route or one trip, and returns the
 * choice through a listener. The caller creates it with newInstance, then calls setListener and
 * either setRouteObjects or setTripObjects before the view is created, because onCreateView binds
 * the views and runs setup, which reads those fields once. Tapping a row only changes the held
 * selection and redraws the list so the adapter can highlight it. The select button hands the
 * current selection to the listener and dismisses the dialog. If both lists were supplied, routes
 * take precedence.
 */
package com.bravozo.consumer.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravozo.base.controls.ButtonEx;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.R;
import com.bravozo.consumer.api.models.Route;
import com.bravozo.consumer.api.models.TripViewModel;

import java.util.ArrayList;
import java.util.List;

public class SelectTripRouteTripDialogFragment extends DialogFragment {

    /**
     * Bundle key under which newInstance stores the title that onCreate reads back.
     */
    private static final String ARG_TITLE = "param_title";

    /**
     * Title taken from the arguments; when it is null, the layout's own title text is kept.
     */
    private String mTitle;

    private SelectRouteTripDialogListener listener;
    /**
     * Current choice, shared by the click handlers and the adapters' highlight check. It starts as
     * the caller's preselected value and may be null.
     */
    private Route selectedRoute;
    private TripViewModel selectedTrip;
    /**
     * Only one of the two lists is expected to be set; setup picks the dialog's mode by checking
     * routeObjects first.
     */
    private ArrayList<Route> routeObjects;
    private ArrayList<TripViewModel> tripObjects;

    private SimpleTwoLineRouteAdapter routeAdapter;
    private SimpleTwoLineTripAdapter tripAdapter;

    @BindView(R.id.fragment_select_trip_route_trip_dialog_title)
    TextViewEx titleTextView;

    @BindView(R.id.fragment_select_trip_route_trip_dialog_list)
    ListView listView;

    @BindView(R.id.fragment_select_trip_route_trip_dialog__select_btn)
    ButtonEx selectBtn;


    /**
     * Kept public and without arguments so the framework can recreate the fragment; the title is
     * passed through newInstance arguments instead.
     */
    public SelectTripRouteTripDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the title into the arguments bundle rather than a field so that it survives recreation
     * of the fragment.
     */
    public static SelectTripRouteTripDialogFragment newInstance(String title) {
        SelectTripRouteTripDialogFragment fragment = new SelectTripRouteTripDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run after ButterKnife.bind, because it uses the bound title, list and button. If
     * neither list was set, the list stays empty and the select button gets no click handler.
     */
    private void setup(){

        if(mTitle != null){
            titleTextView.setText(mTitle);
        }

        if(routeObjects != null){

            routeAdapter = new SimpleTwoLineRouteAdapter(getActivity(), routeObjects);
            listView.setAdapter(routeAdapter);
            // The list opens at the preselected row, once; drawing a row does not move it.
            listView.setSelection(routeObjects.indexOf(selectedRoute));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Only the held selection changes here. notifyDataSetChanged makes the visible
                    // rows redraw so the highlight moves, and nothing is reported until the button
                    // is pressed.
                    selectedRoute = routeObjects.get(i);
                    routeAdapter.notifyDataSetChanged();
                }
            });

            selectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes whatever is selected at this moment, which may still be the
                    // preselected value, or null if none was given and no row was tapped.
                    listener.onRouteSelected(selectedRoute);
                    dismiss();
                }
            });

        }else if(tripObjects != null){
            // Trip mode mirrors route mode but reports through onTripSelected.
            tripAdapter = new SimpleTwoLineTripAdapter(getActivity(), tripObjects);
            listView.setAdapter(tripAdapter);
            // Scrolls to the preselected trip, which indexOf finds with equals, just as for
            // routes.
            listView.setSelection(tripObjects.indexOf(selectedTrip));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    selectedTrip = tripObjects.get(i);
                    tripAdapter.notifyDataSetChanged();
                }
            });

            selectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onTripSelected(selectedTrip);
                    dismiss();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built with the empty constructor directly,
        // which leaves mTitle null.
        if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_TITLE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog =  super.onCreateDialog(savedInstanceState);

        // Removes the window title bar because the layout draws its own title. requestFeature has
        // to happen before the dialog content is set, so it is done as soon as the dialog is
        // created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_trip_route_trip_dialog, container, false);

        ButterKnife.bind(this, view);

        // setup depends on the fields set by ButterKnife.bind just above, so these two calls
        // cannot be swapped.
        setup();

        return view;
    }


    /**
     * Must be set before the select button is pressed, since both button handlers call the
     * listener directly.
     */
    public void setListener(SelectRouteTripDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the list and its preselection. This takes effect only when called before the view is
     * created, because setup reads these fields once.
     */
    public void setRouteObjects(ArrayList<Route> routeObjects, Route selectedRoute) {
        this.routeObjects = routeObjects;
        this.selectedRoute = selectedRoute;
    }

    public void setTripObjects(ArrayList<TripViewModel> tripObjects, TripViewModel selectedTrip) {
        this.tripObjects = tripObjects;
        this.selectedTrip = selectedTrip;
    }

    /**
     * Shows one route per row in the two-line item layout, using only the main line. The parent
     * class fills the main line with toString, and getView then replaces that text with the route
     * name.
     */
    private class SimpleTwoLineRouteAdapter extends ArrayAdapter<Route> {

        private List<Route> routes;

        public SimpleTwoLineRouteAdapter(Context context, List<Route> objects) {
            super(context, R.layout.two_line_list_item_ex, R.id.two_line_list_item_main, objects);
            this.routes = objects;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            TextView routeTitleTV = (TextViewEx) view.findViewById(R.id.two_line_list_item_main);

            TextView disabledTextView = (TextViewEx) view.findViewById(R.id.two_line_list_item_sub);
            // The second line is hidden on every call, since routes have none; recycled rows get
            // the same treatment.
            disabledTextView.setVisibility(View.GONE);

            routeTitleTV.setText(routes.get(position).getName());

            // Compares by reference, so only the exact object held in selectedRoute is
            // highlighted, while the initial scroll uses indexOf, which relies on equals.
            if(routes.get(position) == selectedRoute) {
                view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorBrightGrey));
            } else {
                // The else branch is needed because a recycled row may still carry the grey
                // highlight from its previous position.
                view.setBackgroundColor(Color.parseColor("#FFFFFF"));

            }

            return view;
        }

        /**
         * Overrides only to add the nullability annotation; the result is the parent's.
         */
        @Nullable
        @Override
        public Route getItem(int position) {
            return super.getItem(position);
        }

    }

    /**
     * Trip rows show the formatted trip on the main line and the remaining seats on the second
     * line.
     */
    private class SimpleTwoLineTripAdapter extends ArrayAdapter<TripViewModel> {

        private List<TripViewModel> trips;

        public SimpleTwoLineTripAdapter(Context context, List<TripViewModel> objects) {
            super(context, R.layout.two_line_list_item_ex, R.id.two_line_list_item_main, objects);
            this.trips = objects;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            TextView tripDisplayTV = (TextViewEx) view.findViewById(R.id.two_line_list_item_main);
            TextView tripCapacityTV = (TextViewEx) view.findViewById(R.id.two_line_list_item_sub);

            TripViewModel tripViewModel = trips.get(position);

            tripDisplayTV.setText(tripViewModel.getFormattedDisplay());
            // For example, a trip with 3 available seats shows "SEATS LEFT: 3".
            tripCapacityTV.setText("SEATS LEFT: " + tripViewModel.getAvailableCapacity());

            // tripObjects is the same list that was passed to this adapter, so position points at
            // the trip drawn on this row. The comparison is by reference, as with routes.
            if(tripObjects.get(position) == selectedTrip) {
                view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorBrightGrey));
            } else {
                view.setBackgroundColor(Color.parseColor("#FFFFFF"));

            }

            return view;
        }

        @Nullable
        @Override
        public TripViewModel getItem(int position) {
            return super.getItem(position);
        }
    }

    /**
     * Callback for the select button. Only the method that matches the dialog's mode is called,
     * once, just before the dialog is dismissed.
     */
    public interface SelectRouteTripDialogListener {
        public void onRouteSelected(Route route);
        public void onTripSelected(TripViewModel trip);
    }

}
