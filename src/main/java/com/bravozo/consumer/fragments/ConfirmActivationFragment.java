/*
 * Shows a ticket's details in a dialog and lets the user confirm using it. onCreateView reads the
 * ticket, route count and image URL from the arguments before initWidgets fills the views, so
 * initWidgets always sees the argument values. Pressing the use button calls the listener with
 * true, sets ticketUsed and dismisses. onDismiss then presses back on the host activity only when
 * the ticket was not used and numOfRoutes is 0.
 */
package com.bravozo.consumer.fragments;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bravozo.base.BaseDialogFragment;
import com.bravozo.base.TTPApp;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.base.utils.ImageUtils;
import com.bravozo.base.utils.Utils;
import com.bravozo.consumer.R;
import com.bravozo.consumer.api.models.RouteTicket;
import com.bravozo.consumer.interfaces.UseTicketListener;

public class ConfirmActivationFragment extends BaseDialogFragment {

    @BindView(R.id.confirm_activation_ticket_image) ImageView ticketLogo;
    @BindView(R.id.confirm_activation_ticket_type) TextViewEx ticketType;
    @BindView(R.id.confirm_activation_ticket_type_description) TextViewEx ticketTypeDescription;
    @BindView(R.id.confirm_activation_ticket_number) TextViewEx ticketNumber;
    @BindView(R.id.confirm_activation_ticket_price) TextViewEx ticketPrice;
    @BindView(R.id.confirm_activation_route_id) TextViewEx routeShortName;
    @BindView(R.id.confirm_activation_route_name) TextViewEx routeName;
    @BindView(R.id.confirm_activation_message) TextViewEx message;

    RouteTicket ticket;
    String fareTypeImageUrl;
    /**
     * Bundle.getInt returns 0 for a missing key, so a bundle without "numOfRoutes" leaves this at
     * 0, and dismissing without use then triggers the back press.
     */
    int numOfRoutes = 0;
    boolean ticketUsed = false;

    UseTicketListener useTicketListener;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_activation, container, false);
        ButterKnife.bind(this, view);
        // The window can be null when no dialog window exists yet. The title feature is requested
        // only when a window is present.
        if(getDialog().getWindow() != null)
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // initWidgets dereferences ticket without a check, so the arguments must carry a
        // "routeTicket".
        if (getArguments() != null) {
            numOfRoutes = getArguments().getInt("numOfRoutes");
            ticket = (RouteTicket) getArguments().getSerializable("routeTicket");
            fareTypeImageUrl = getArguments().getString("fareTypeImageURL");
        }

        initWidgets();


        return view;
    }

    private void initWidgets() {
        // A null URL shows the bundled logo. Otherwise Picasso loads the URL and falls back to the
        // same logo if the load fails.
        if(fareTypeImageUrl == null) {
            ticketLogo.setImageResource(R.drawable.logo);
        }
        else {
            ImageUtils.getPicassoClient(TTPApp.getContext()).load(Uri.parse(fareTypeImageUrl)).error(R.drawable.logo).into(ticketLogo);
        }

        ticketNumber.setText("Ticket #" + ticket.getTicketNo());
        ticketType.setText(ticket.getFareType());
        ticketTypeDescription.setText(ticket.getItemName());
        ticketPrice.setText(Utils.formatCurrency(ticket.getPrice().doubleValue()));

        if(ticket.getRouteName() != null) {
            // The comparison ignores case, so a short name "10a" with a route name "10A" shows
            // only "10a" and hides the long name. Because getShortRouteName is dereferenced here,
            // it must be non-null whenever a route name exists.
            if(ticket.getShortRouteName().toUpperCase().equals(ticket.getRouteName().toUpperCase())) {
                routeShortName.setText("" + ticket.getShortRouteName());
                routeName.setText("");
                routeName.setVisibility(View.GONE);
            }
            else {
                routeShortName.setText("" + ticket.getShortRouteName());
                routeName.setText(ticket.getRouteName());
                routeName.setVisibility(View.VISIBLE);
            }

            message.setText(R.string.select_route_use_ticket_text);
        }
        else {
            routeShortName.setVisibility(View.GONE);
            routeName.setVisibility(View.GONE);
            message.setText(R.string.use_ticket_text);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // This also runs after dismiss() in useTicketClick. There ticketUsed is already true, so
        // confirming a ticket never sends the activity back.
        if(!ticketUsed && numOfRoutes == 0 && getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @OnClick(R.id.confirm_activation_use_ticket_button)
    void useTicketClick() {
        // With no listener set, the click does nothing and the dialog stays open.
        if(useTicketListener != null) {
            useTicketListener.useTicket(true);

            // This must be set before dismiss(), because onDismiss reads it to decide whether to
            // press back.
            ticketUsed = true;
            dismiss();
        }
    }

    public void setUseTicketListener(UseTicketListener listener) {
        useTicketListener = listener;
    }
}
