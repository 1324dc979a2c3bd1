/*
 * Shows one RouteTicket as a list row and reports taps on it. The constructor wires the click
 * listener and injects the layout's views. bind then applies any offline activation date to the
 * ticket and resets the row's colours. It then picks which button is visible and what the subtitle
 * says from the ticket's state, activation type and reactivate-after date. onClick passes the last
 * bound ticket to the adapter's listener.
 */
package com.bravozo.consumer.adapters.tickets.viewholders;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bravozo.base.TTPApp;
import com.bravozo.base.api.models.Ticket;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.base.utils.DateUtils;
import com.bravozo.base.utils.Utils;
import com.bravozo.consumer.App;
import com.bravozo.consumer.R;
import com.bravozo.consumer.adapters.tickets.TicketsAdapter;
import com.bravozo.consumer.api.models.RouteTicket;
import com.bravozo.consumer.controls.ActivateTicketButton;
import com.bravozo.consumer.controls.ShowTicketButton;

import java.util.Date;

/**
 * ViewHolder for a Ticket
 */
public class TicketsChildViewHolder extends ChildViewHolder implements View.OnClickListener
{
    /**
     * Visible only for active tickets still within their reactivate-after date and for inactive
     * validator-activated tickets.
     */
    @BindView(R.id.tickets_child_view_image_show)
    ShowTicketButton mShowTicketImage;

    /**
     * Visible for inactive tickets that are not validator-activated and for any other non-expired
     * case, including active past reactivate-after; hidden otherwise.
     */
    @BindView(R.id.tickets_child_view_image_activate)
    ActivateTicketButton mActivateTicketImage;

    @BindView(R.id.tickets_child_view_title)
    TextViewEx mTitle;

    @BindView(R.id.tickets_child_view_subtitle)
    TextViewEx mSubTitle;

    /**
     * For expired tickets the root and text container backgrounds swap roles: a grey root with a
     * transparent text area, instead of a transparent root with a white text area.
     */
    @BindView(R.id.ticket_child_view_root_container)
    LinearLayout mRootView;

    @BindView(R.id.ticket_child_view_text_container)
    LinearLayout mTextContainerView;

    /**
     * Holds the ticket from the most recent bind. It stays null until bind first runs, which
     * onClick checks for.
     */
    private RouteTicket mTicket;
    private TicketsAdapter.TicketClickListener mListener;

    public TicketsChildViewHolder(View itemView, final TicketsAdapter.TicketClickListener listener)
    {
        super(itemView);

        mListener = listener;

        itemView.setOnClickListener(this);
        // Injects the @BindView fields here, so bind can only use them after the constructor has
        // finished; the click listener covers the whole row.
        ButterKnife.bind(this, itemView);
    }

    /**
     * Bind the RouteTicket to this ViewHolder
     */
    public void bind(RouteTicket ticket)
    {
        // A ticket activated while offline is recorded by ticket ID in the app's offline map. When
        // it is present, that date is written onto the passed ticket object itself before anything
        // is displayed.
        if ((App.getOfflineActivatedTickets().getOfflineActivatedTickets().size() > 0) &&
                (App.getOfflineActivatedTickets().getOfflineActivatedTickets().containsKey(ticket.getTicketId())))
            ticket.setActivationDate(App.getOfflineActivatedTickets().getOfflineActivatedTickets().get(ticket.getTicketId()));

        mTicket = ticket;
        mTitle.setText(mTicket.getItemName());
        mSubTitle.setText(mTicket.getTicketStateDescription());
        // Holders are recycled, so the default subtitle colour and backgrounds are set on every
        // bind before a branch may override them.
        mSubTitle.setTextColor(Utils.getColor(TTPApp.getContext(), R.color.tickets_child_view_subtitle));
        mRootView.setBackgroundColor(Utils.getColor(TTPApp.getContext(), R.color.colorTransparent));
        mTextContainerView.setBackgroundColor(Utils.getColor(TTPApp.getContext(), R.color.colorWhite));
        // Tints the show button with the ticket's own colour on every bind, whatever the state.
        mShowTicketImage.setTicketColor(mTicket.getTicketBackgroundColor());

        // True only when a reactivate-after date exists and is already past. For example, an
        // ACTIVE ticket whose date was yesterday fails the first test below and matches neither
        // INACTIVE nor EXPIRED. It lands in the final branch, which shows the activate button.
        boolean reactivateAfterExpired = (mTicket.getReactivateAfterDate() != null &&
                mTicket.getReactivateAfterDate().compareTo(new Date()) < 0);


        // if active (and not past its reactivate-after date) or it is an inactive validator activation
        if ((mTicket.getTicketState() == Ticket.TICKET_STATE.ACTIVE && !reactivateAfterExpired) ||
                (mTicket.getTicketState() == Ticket.TICKET_STATE.INACTIVE && mTicket.getTicketActivationType() == Ticket.TICKET_ACTIVATION_TYPE.VALIDATOR))
        {
            // Only truly active tickets turn green; an inactive validator ticket keeps the default
            // colour set above.
            if (mTicket.getTicketState() == Ticket.TICKET_STATE.ACTIVE)
                mSubTitle.setTextColor(Utils.getColor(TTPApp.getContext(), R.color.colorGreen));

            mShowTicketImage.setVisibility(View.VISIBLE);
            mActivateTicketImage.setVisibility(View.GONE);

            if (mTicket.getTicketState() == Ticket.TICKET_STATE.INACTIVE)
            {
                // Inactive tickets replace the state description with two lines: the formatted
                // price, then "purchased" and the create date in "MMM d, yyyy" form.
                mSubTitle.setText(Utils.formatCurrency(mTicket.getPrice()) +
                        "\npurchased " + DateUtils.GetFormattedDate(mTicket.getCreateDate(), "MMM d, yyyy"));
            }
        }
        // else if inactive
        else if (mTicket.getTicketState() == Ticket.TICKET_STATE.INACTIVE)
        {
            mShowTicketImage.setVisibility(View.GONE);
            mActivateTicketImage.setVisibility(View.VISIBLE);

            if (mTicket.getTicketState() == Ticket.TICKET_STATE.INACTIVE)
            {
                mSubTitle.setText(Utils.formatCurrency(mTicket.getPrice()) +
                        "\npurchased " + DateUtils.GetFormattedDate(mTicket.getCreateDate(), "MMM d, yyyy"));
            }
        }
        // must be an expired ticket
        else if (mTicket.getTicketState() == Ticket.TICKET_STATE.EXPIRED)
        {
            // Expired rows show neither button, use the expired subtitle colour and swap the
            // background pair reset at the top of bind.
            mSubTitle.setTextColor(Utils.getColor(TTPApp.getContext(), R.color.tickets_child_view_subtitle_expired));

            mShowTicketImage.setVisibility(View.GONE);
            mActivateTicketImage.setVisibility(View.GONE);
            mRootView.setBackgroundColor(Utils.getColor(TTPApp.getContext(), R.color.colorGrey));
            mTextContainerView.setBackgroundColor(Utils.getColor(TTPApp.getContext(), R.color.colorTransparent));
        }
        else
        {
            // any other state, or active but past its reactivate-after date
            mShowTicketImage.setVisibility(View.GONE);
            mActivateTicketImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view)
    {
        // Ignores taps when no listener was given or before the first bind.
        if (mListener != null && mTicket != null)
            mListener.itemClicked(view, mTicket);
    }

}
