/*
 * Renders one fare ticket row and lets the user change its cart quantity, call to reserve, or read
 * a note, depending on the ticket. bind seeds a local count from the cart callbacks and wires the
 * minus and plus buttons to write each new count back through changeQuantity. It then shows at
 * most one of three boxes: the number picker, a call box that dials a configured number after
 * confirmation, or a short description. The constructor must finish ButterKnife binding before any
 * bind call.
 */
package com.bravozo.consumer.adapters.faretypes.viewholders;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bravozo.base.TTPApp;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.base.utils.Utils;
import com.bravozo.consumer.R;
import com.bravozo.consumer.SysParams;
import com.bravozo.consumer.api.models.FareTypeTicket;

/**
 * Child ViewHolder showing a single fare type ticket with its quantity picker.
 */
public class FareTypesChildViewHolder extends ChildViewHolder {

    @BindView(R.id.buy_tickets_child_view_title)
    TextViewEx mTextView;

    @BindView(R.id.buy_tickets_child_view_price)
    TextViewEx mPrice;

    @BindView(R.id.buy_tickets_child_view_quantity)
    TextViewEx mQuantity;

    @BindView(R.id.buy_tickets_child_view_minus)
    ImageButton mMinus;

    @BindView(R.id.buy_tickets_child_view_plus)
    ImageButton mPlus;

    @BindView(R.id.buy_tickets_child_view_number_picker)
    LinearLayout mNumberPickerBox;

    @BindView(R.id.buy_tickets_child_view_call)
    LinearLayout mCallForPricingBox;

    @BindView(R.id.buy_tickets_child_view_short_description)
    TextViewEx shortDescriptionLabel;

    /**
     * Count shown in mQuantity. It is reseeded from the cart on every bind and kept in step with
     * each changeQuantity call; the buttons only move it between 0 and 20.
     */
    private int mQty = 0;
    /**
     * Context used to build dialogs and start the call activity; colors are resolved with the
     * application context instead.
     */
    private Context mContext;

    public FareTypesChildViewHolder(View itemView, Context context) {
        super(itemView);

        mContext = context;

        // Fills the @BindView fields from itemView; bind would reach null views if this had not
        // run first.
        ButterKnife.bind(this, itemView);
    }

    public void bind(final FareTypeTicket ticket, final cartItemInterface cartItem) {

        // Read from the cart rather than kept, since a recycled holder may last have shown another
        // ticket.
        mQty = cartItem.getQuantity(ticket.getItemId());

        mTextView.setText(ticket.getItemName());
        mPrice.setText(Utils.formatCurrency(ticket.getPrice().doubleValue()));
        mQuantity.setText(String.valueOf(mQty));

        // SRC_ATOP tints only the icon's opaque pixels with the minus color and leaves transparent
        // areas clear.
        mMinus.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(TTPApp.getContext(), R.color.buy_tickets_child_view_number_picker_minus), PorterDuff.Mode.SRC_ATOP));
        // Listeners are replaced on each bind, so they always act on the ticket bound most
        // recently.
        mMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At zero the click does nothing and the cart is not called, so the count never
                // goes below 0.
                if (mQty == 0)
                    return;

                mQty--;

                // Passes the new absolute count, not a delta; for example, from 3 a click sends 2.
                cartItem.changeQuantity(ticket.getItemId(), mQty, ticket.getPrice(), ticket.getShowConfirmationPopup(), ticket.getConfirmationText());
                mQuantity.setText(String.valueOf(mQty));
            }
        });

        mPlus.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(TTPApp.getContext(), R.color.buy_tickets_child_view_number_picker_plus), PorterDuff.Mode.SRC_ATOP));
        mPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caps the count at 20: from 19 a click sends 20, and every later click returns
                // before the cart is touched.
                if (mQty >= 20)
                    return;

                mQty++;

                cartItem.changeQuantity(ticket.getItemId(), mQty, ticket.getPrice(), ticket.getShowConfirmationPopup(), ticket.getConfirmationText());
                mQuantity.setText(String.valueOf(mQty));
            }
        });

        // All three boxes are hidden first so a recycled row keeps nothing from its earlier
        // ticket. At most one is then shown, and none when a non-purchasable ticket has neither
        // action.
        mNumberPickerBox.setVisibility(View.GONE);
        mCallForPricingBox.setVisibility(View.GONE);
        shortDescriptionLabel.setVisibility(View.GONE);

        if (ticket.getPurchasable()) {
            mNumberPickerBox.setVisibility(View.VISIBLE);
        } else if (ticket.getNonPurchasableAction() == FareTypeTicket.NonPurchasableAction.CallAndReserve) {
            mCallForPricingBox.setVisibility(View.VISIBLE);

            // Read once at bind time. The regex strips parentheses, whitespace and hyphens, so
            // "(555) 010-0100" becomes "5550100100" for both the dialog text and the tel: URI.
            final String phoneNumber = SysParams.getSysParam("TicketReservationPhoneNumber").getValue().replaceAll("[()\\s-]+", "");

            mCallForPricingBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle);
                    builder.setTitle("Call to Reserve");
                    builder.setMessage("Dial " + phoneNumber + "?");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_CALL places the call directly and needs CALL_PHONE. The
                            // permission is checked at click time; when it is missing, an
                            // explanation dialog is shown instead of the activity being started.
                            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));

                            int result = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE);
                            if (result == PackageManager.PERMISSION_GRANTED) {
                                mContext.startActivity(callIntent);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle);
                                builder.setTitle("Unable to make call");
                                builder.setMessage("Permission hasn't been granted to app to make calls on your behalf.");
                                builder.setPositiveButton("OK", null);
                                builder.show();
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", null);

                    AlertDialog alert = builder.show();
                    // The message view is created when show() builds the dialog, so the text size
                    // of 40 can only be applied afterwards.
                    TextView messageText = alert.findViewById(android.R.id.message);
                    messageText.setTextSize(40);
                }
            });
        } else if (ticket.getNonPurchasableAction() == FareTypeTicket.NonPurchasableAction.ShortDescription) {
            shortDescriptionLabel.setVisibility(View.VISIBLE);
            shortDescriptionLabel.setText(ticket.getShortDescription());
        }
    }

    /**
     * Callbacks through which the row reads and updates cart quantities, keyed by the ticket's
     * item id. changeQuantity also carries that ticket's price and confirmation popup settings.
     */
    public interface cartItemInterface {
        void changeQuantity(int id, int quantity, double price, boolean showConfirmationPopup, String confirmationText);
        int getQuantity(int id);
    }
}
