/*
 * Lists the trips of one ticket, marks each as expired, next or upcoming, and opens the trip
 * editor for a row that can still be changed. The ticket arrives in the arguments; onCreateView
 * reads it, builds the list and registers a local receiver for "ticket-reservation-updated" whose
 * extras carry a replacement ticket under the same key, after which the list is rebuilt.
 * getBroadcastListenerBundle builds those extras for senders, and onDestroy unregisters the
 * receiver. Trip dates are compared in seconds, with 1800 seconds of grace after a trip's date
 * before it counts as expired; a trip with a usage date always counts as expired.
 */
package com.bravozo.consumer.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravozo.base.TTPApp;
import com.bravozo.base.api.models.Ticket;
import com.bravozo.base.api.models.Trip;
import com.bravozo.base.controls.DividerItemDecoration;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.base.utils.Utils;
import com.bravozo.consumer.R;

import java.util.List;

public class ReservationsFragment extends BaseFragment {

    /**
     * The one key used both for the fragment arguments and for the update broadcast's extras.
     */
    private static String TICKET_KEY = "RESERVATIONS_FRAGMENT_TICKET";

    private List<Trip>                  mTrips;
    private ReservationAdapter          mAdapter;
    private Ticket                      mTicket;

    /**
     * Expects extras made by getBroadcastListenerBundle; it replaces the ticket and its trips,
     * then rebuilds the whole adapter.
     */
    private BroadcastReceiver ticketUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            mTicket = (Ticket) bundle.getSerializable(TICKET_KEY);
            mTrips = mTicket.getTrips();
            bindList();
         }
    };

    @BindView( R.id.fragment_reservations_recycler_view )
    RecyclerView                        mRecyclerView;
    @BindView( R.id.fragment_reservations_ticket ) TextViewEx mTicketInfo;

    /**
     * A new adapter is made on every call, so the next trip is worked out again from the current
     * trip list.
     */
    private void bindList() {
        mAdapter = new ReservationAdapter( TTPApp.getContext(), mTrips );
        mAdapter.setOnItemClickListener( new ReservationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick( View view, int position ) {
                Trip trip = mAdapter.getItem( position );

                // Only allow editing for non-expired reservations
                if( trip.getUsageDate() == null && (trip.getTripDate() == null || ( System.currentTimeMillis() / 1000 - 1800L ) < trip.getTripDate() ) ) {
                    // The editor receives the whole ticket plus the tapped trip's reservation id.
                    Fragment fragment = SelectTripFragment.newInstance(mTicket, trip.getReservationId());
                    addFragment(fragment, SelectTripFragment.class.getName());
                }
            }
        });

        // The list keeps the one divider from the first call.
        if( mRecyclerView.getItemDecorationCount() == 0 ) {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(TTPApp.getContext(), R.drawable.divider);
            mRecyclerView.addItemDecoration( dividerItemDecoration );
        }
        mRecyclerView.setAdapter( mAdapter );
        // A fresh layout manager is set on each rebuild along with the new adapter.
        mRecyclerView.setLayoutManager( new LinearLayoutManager( TTPApp.getContext() ) );
    }

    /**
     * Builds the extras a sender must put on the "ticket-reservation-updated" broadcast for the
     * receiver to read.
     */
    public static Bundle getBroadcastListenerBundle( Ticket ticket ) {
        Bundle args = new Bundle();
        args.putSerializable( TICKET_KEY, ticket );
        return args;
    }

    public static ReservationsFragment newInstance( Ticket ticket ) {
        Bundle args = new Bundle();
        args.putSerializable( TICKET_KEY, ticket );

        ReservationsFragment fragment = new ReservationsFragment();
        fragment.setArguments( args );
        return fragment;
    }

    /**
     * Adds rather than replaces, into activity_ticket_container, and records the step on the back
     * stack so Back returns to this list.
     */
    @Override
    public void addFragment( Fragment fragment, String tag ) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add( R.id.activity_ticket_container, fragment, tag );
        transaction.addToBackStack( tag );
        transaction.commit();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState ) {
        View rootView = inflater.inflate(R.layout.fragment_reservations, container, false);
        ButterKnife.bind( this, rootView );

        // Without arguments the list is never bound and mTicket stays unset.
        if( getArguments() != null ) {
            mTicket = (Ticket) getArguments().getSerializable( TICKET_KEY );
            mTrips = mTicket.getTrips();

            bindList();
        }

        // The receiver lives from view creation until onDestroy, so updates sent while another
        // fragment covers this one still rebuild the list.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ticketUpdated, new IntentFilter("ticket-reservation-updated"));

        // The header reads fare type and item name, then "TICKET #" and the ticket number on a
        // second line.
        String str = String.format("%s %s\nTICKET #%s", mTicket.getFareType(), mTicket.getItemName(), mTicket.getTicketNo());
        mTicketInfo.setText( str );

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ticketUpdated);
    }

    /**
     * Rows show a 1-based number, the trip label and a status tag, with the next upcoming trip
     * tagged "NEXT".
     */
    public static class ReservationAdapter extends RecyclerView.Adapter<ReservationAdapter.ViewHolder> {

        public interface OnItemClickListener {
            void onItemClick( View view, int position );
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


            TextViewEx numberView;
            TextViewEx titleView;
            TextViewEx statusView;

            public ViewHolder( View itemView ) {
                super( itemView );

                numberView = (TextViewEx) itemView.findViewById(R.id.reservations_list_item_no);
                titleView = (TextViewEx) itemView.findViewById(R.id.reservations_list_item_title);
                statusView = (TextViewEx) itemView.findViewById(R.id.reservations_list_item_status);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick( View view ) {
                if ( listener != null ) {
                    // NO_POSITION arises while the adapter is updating; such clicks are ignored.
                    int position = getAdapterPosition();
                    if ( position != RecyclerView.NO_POSITION ) {
                        listener.onItemClick( itemView, position );
                    }
                }
            }

        }

        private List<Trip>          mReservations;
        private Context             mContext;
        private OnItemClickListener listener;
        /**
         * Reservation id of the trip Ticket.getUpcomingTrip picks; stays 0 when it returns null.
         */
        private int nextReservationId = 0;
        public ReservationAdapter( Context context, List<Trip> reservations ) {
            mContext = context;
            mReservations = reservations;

            Trip trip = Ticket.getUpcomingTrip(mReservations);
            if (trip != null) {
                nextReservationId = trip.getReservationId();
            }
        }

        public Trip getItem( int position ) {
            return mReservations.get( position );
        }

        @Override
        public int getItemCount() {
            return mReservations.size();
        }

        public void setOnItemClickListener( final OnItemClickListener listener ) {
            this.listener = listener;
        }

        @Override
        public ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View itemView = inflater.inflate(R.layout.reservations_list_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
            // Seconds, to match the trip dates it is compared against.
            Long now = System.currentTimeMillis() / 1000;

            Trip trip = mReservations.get(position);

            viewHolder.numberView.setText(String.valueOf(position + 1));
            // Row numbers come from list position plus one, not from the reservation id.
            viewHolder.titleView.setText(trip.getFormattedTripLabel());

            // NOTE: color change overrides the defaults in the layout. A recycled row may still
            // show another trip's green, so each bind starts again from the layout's colours.
            viewHolder.numberView.setTextColor(Utils.getColor( TTPApp.getContext(), R.color.colorBlack));
            viewHolder.titleView.setTextColor(Utils.getColor( TTPApp.getContext(), R.color.colorBlack));
            viewHolder.statusView.setBackgroundColor(Utils.getColor( TTPApp.getContext(), R.color.colorGrey));

            if (trip.getUsageDate() != null) {
                viewHolder.statusView.setText("EXPIRED");
                viewHolder.statusView.setVisibility(View.VISIBLE);
            } else if (trip.getTripDate() != null) {
                // With now 1001200 the cutoff is 999400: a trip dated 999000 is expired, one dated
                // 1000000 is still shown green.
                if (trip.getTripDate() < now - 1800L) {
                    viewHolder.statusView.setText("EXPIRED");
                    viewHolder.statusView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.numberView.setTextColor(Utils.getColor( TTPApp.getContext(), R.color.colorGreen));
                    viewHolder.titleView.setTextColor(Utils.getColor( TTPApp.getContext(), R.color.colorGreen));

                    // Only the row whose id matches the upcoming trip gets the green "NEXT" tag;
                    // other future rows hide the tag.
                    if (trip.getReservationId() == nextReservationId) {
                        viewHolder.statusView.setText("NEXT");
                        viewHolder.statusView.setVisibility(View.VISIBLE);
                        // Replaces the grey background set above; each bind resets it to grey
                        // first.
                        viewHolder.statusView.setBackground(ContextCompat.getDrawable(TTPApp.getContext(), R.drawable.btn_green));
                    } else {
                        viewHolder.statusView.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // Unused trips with no date stay black and show no tag.
                viewHolder.numberView.setTextColor(Utils.getColor( TTPApp.getContext(), R.color.colorBlack));
                viewHolder.titleView.setTextColor(Utils.getColor( TTPApp.getContext(), R.color.colorBlack));
                viewHolder.statusView.setVisibility(View.INVISIBLE);
            }
        }
    }

}
