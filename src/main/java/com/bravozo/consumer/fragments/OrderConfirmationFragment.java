/*
 * Shows the result of a finished order: the order number, a main button whose action depends on
 * whether the order was a paratransit reload, a ticket transfer or a normal purchase, and one
 * centred line for each distinct confirmation text across the order's tickets. newInstance packs
 * the summary and two flags into the arguments, onCreateView reads them back before binding views,
 * and both click handlers branch on the same flags. For transfers the work goes to the host
 * activity through OrderConfirmationFragmentContract and is skipped if the activity does not
 * implement it; otherwise a MyTicketsFragment is added.
 */
package com.bravozo.consumer.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bravozo.base.TTPApp;
import com.bravozo.base.api.models.SysParam;
import com.bravozo.base.api.models.Ticket;
import com.bravozo.base.controls.ButtonEx;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.App;
import com.bravozo.consumer.MainActivity;
import com.bravozo.consumer.R;
import com.bravozo.consumer.SysParamsParatransit;
import com.bravozo.consumer.api.models.OrderSummary;

import java.util.ArrayList;

public class OrderConfirmationFragment extends BaseFragment {

    /**
     * Argument key for the transfer flag, used only by newInstance and onCreateView.
     */
    private static final String TRANSFER_KEY = "TRANSFER_KEY";

    /**
     * Callbacks for transfer orders: viewTickets receives one ticket id or null for no particular
     * ticket, and ticketTransferred fires when the confirmation view is created.
     */
    public interface OrderConfirmationFragmentContract {
        void viewTickets(@Nullable String selectedLineItemId);
        void ticketTransferred();
    }

    public static final String ORDER_SUMMARY_BUNDLE = " com.bravozo.fragments.order_confirmation.order_summary";
    public static final String PARATRANSIT_BUNDLE = " com.bravozo.fragments.order_confirmation.is_paratransit";
    /**
     * Set from the arguments in onCreateView; the false here only covers the time before that.
     */
    private boolean isTransfer = false;

    @BindView(R.id.fragment_order_confirmation_order_no) TextViewEx mOrderNoText;
    @BindView(R.id.fragment_order_confirmation_view_ticket) ButtonEx viewTicketButton;

    @BindView(R.id.fragment_order_confirmation_confirmation_texts) LinearLayout mOrderConfirmationTexts;

    private OrderSummary mOrderSummary;
    private boolean mIsParatransitReload;

    /**
     * The summary is stored with putSerializable, so it is rebuilt from the arguments rather than
     * held as a live reference.
     */
    public static OrderConfirmationFragment newInstance(OrderSummary orderSummary, boolean isParatransitOrder, boolean isTransfer) {
        Bundle args = new Bundle();
        args.putSerializable(ORDER_SUMMARY_BUNDLE, orderSummary);
        args.putBoolean(PARATRANSIT_BUNDLE, isParatransitOrder);
        args.putBoolean(TRANSFER_KEY, isTransfer);
        OrderConfirmationFragment fragment = new OrderConfirmationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick(R.id.fragment_order_confirmation_view_ticket)
    void loadLastTicket() {
        // A paratransit reload is checked first, so it wins even when the transfer flag is also
        // set.
        if (mIsParatransitReload) {
            ((MainActivity)getActivity()).handleURL(App.getUrlForWebFromString("/paratransit/"));
        }
        else if (isTransfer) {
            // If the activity does not implement the contract, the click does nothing.
            if (!(getActivity() instanceof OrderConfirmationFragment.OrderConfirmationFragmentContract)) {
                return;
            }
            ((OrderConfirmationFragment.OrderConfirmationFragmentContract)getActivity()).viewTickets(mOrderSummary.getTickets().get(0));
        }
        else {
            Bundle bundle = new Bundle();
            bundle.putBoolean(MyTicketsFragment.BUNDLE_REFRESH, true);
            // The summary must hold at least one ticket id, since get(0) throws on an empty list;
            // the first id is handed on as the ticket to show first.
            bundle.putString(MyTicketsFragment.BUNDLE_FIRST_TICKET_ID, mOrderSummary.getTickets().get(0));
            bundle.putString("headerText", "Use Ticket");
            MyTicketsFragment fragment = new MyTicketsFragment();
            fragment.setArguments(bundle);
            addFragment(fragment, MyTicketsFragment.class.getName());
        }
    }

    @OnClick(R.id.fragment_order_confirmation_my_tickets)
    void loadMyTickets() {
            // Same split as loadLastTicket but with no paratransit branch; null asks the activity
            // for no particular ticket.
            if (isTransfer) {
                if (!(getActivity() instanceof OrderConfirmationFragment.OrderConfirmationFragmentContract)) {
                    return;
                }
                ((OrderConfirmationFragment.OrderConfirmationFragmentContract)getActivity()).viewTickets(null);
            }
            else {
                Bundle bundle = new Bundle();
                bundle.putBoolean(MyTicketsFragment.BUNDLE_REFRESH, true);
                MyTicketsFragment fragment = new MyTicketsFragment();
                fragment.setArguments(bundle);
                addFragment(fragment, MyTicketsFragment.class.getName());
            }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_order_confirmation, container, false);
        // Arguments are read before binding; this assumes the fragment was built by newInstance,
        // and missing flags default to false.
        mOrderSummary = (OrderSummary)getArguments().getSerializable(ORDER_SUMMARY_BUNDLE);
        mIsParatransitReload = getArguments().getBoolean(PARATRANSIT_BUNDLE, false);
        isTransfer = getArguments().getBoolean(TRANSFER_KEY, false);
        ButterKnife.bind(this, mRootView);

        // For example, an order number of 1234 is shown as "ORDER #1234".
        mOrderNoText.setText(String.format("ORDER #%s", mOrderSummary.getOrderNo()));
        if (mIsParatransitReload) {
            // The button label comes from the ParatransitProgramName parameter when it has a
            // non-empty value, otherwise from the nav_paratransit string.
            SysParam sysparam = SysParamsParatransit.getSysParam("ParatransitProgramName");

            if (sysparam != null && sysparam.getValue().length() > 0) {
                viewTicketButton.setText(sysparam.getValue());
            } else {
                viewTicketButton.setText(TTPApp.getContext().getString(R.string.nav_paratransit));
            }
        }
        // This runs every time the view is created, so the activity is told again if the view is
        // rebuilt.
        if (isTransfer) {
            if (getActivity() instanceof OrderConfirmationFragment.OrderConfirmationFragmentContract) {
                ((OrderConfirmationFragment.OrderConfirmationFragmentContract)getActivity()).ticketTransferred();
            }
        }

        // Collects distinct, non-empty texts in first-seen order; for example, tickets with texts
        // "A", null, "", "A", "B" give ["A", "B"].
        ArrayList<String> existingConfirmationText = new ArrayList<>();

        for (Ticket ticket: mOrderSummary.getFullTickets()) {
            if (ticket.getConfirmationText() != null && ticket.getConfirmationText().length() > 0 && !existingConfirmationText.contains(ticket.getConfirmationText())) {
                existingConfirmationText.add(ticket.getConfirmationText());
            }
        }

        // One params object is shared by every text view added below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,       // Width of TextView
            LinearLayout.LayoutParams.WRAP_CONTENT);      // Height of TextView

        // Puts a top gap of 15 pixels above each confirmation line.
        params.setMargins(0,15,0,0);

        for (String confirmationText: existingConfirmationText) {
            TextViewEx mConfirmationText = new TextViewEx(getActivity());
            mConfirmationText.setLayoutParams(params);
            mConfirmationText.setGravity(Gravity.CENTER);
            mConfirmationText.setText(confirmationText);
            mConfirmationText.setTextColor(Color.WHITE);
            mConfirmationText.setTextSize(18);
            mOrderConfirmationTexts.addView(mConfirmationText);
        }

        return mRootView;
    }

}
