/*
 * Lets a paratransit rider create a ticket for a dollar amount they type, tied to the smart card
 * of their account wallet, and also offers adding value and phoning a reservation line.
 * onCreateView binds the views, fills the title and call-us area from system params, then starts
 * two async requests: account info, which fills accountInfo and the balance, and reload items,
 * which fills fareType. The click handlers depend on those fields: add-value needs both, and
 * create-ticket needs a wallet. After a ticket post succeeds, the balance is fetched again and the
 * dialog's OK opens the my-tickets web page. Dialing needs CALL_PHONE, requested with code 1 and
 * resumed in onRequestPermissionsResult.
 */
package com.bravozo.consumer.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bravozo.base.TTPApp;
import com.bravozo.base.api.APISubscriber;
import com.bravozo.base.api.models.SysParam;
import com.bravozo.base.controls.ButtonEx;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.App;
import com.bravozo.consumer.MainActivity;
import com.bravozo.consumer.R;
import com.bravozo.consumer.SysParamsParatransit;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.models.FareType;
import com.bravozo.consumer.api.models.ParatransitAccountInfo;
import com.bravozo.consumer.api.models.requests.ParatransitManualTicketRequest;

import java.text.NumberFormat;
import java.util.ArrayList;

public class ParatransitManualEntryFragment extends BaseFragment {
    @BindView(R.id.fragment_paratransit_manual_entry_title)
    TextViewEx titleTextView;

    @BindView(R.id.fragment_paratransit_manual_entry_wallet_balance)
    TextViewEx walletBalanceTextView;

    @BindView(R.id.fragment_paratransit_manual_entry_call_us)
    protected RelativeLayout callUsLayout;

    @BindView(R.id.fragment_paratransit_manual_entry_call_button)
    protected ButtonEx dialPhoneButton;

    @BindView(R.id.fragment_paratransit_manual_entry_ticket_ticket_dollar_amount)
    protected EditText ticketPriceEditText;

    @BindView(R.id.fragment_paratransit_manual_entry_create_ticket)
    ButtonEx createTicketButton;

    /**
     * Set only by loadWalletBalance on success, so it is null until the first account response
     * arrives; both the add-value and create-ticket handlers check it.
     */
    protected ParatransitAccountInfo accountInfo;
    /**
     * Set only when the reload-items request in onCreateView succeeds; if that request fails it
     * stays null and add-value keeps showing the error dialog.
     */
    protected FareType fareType;

    /**
     * The argument bundle is empty; nothing in this class reads its arguments.
     */
    public static ParatransitManualEntryFragment newInstance() {
        Bundle args = new Bundle();

        ParatransitManualEntryFragment fragment = new ParatransitManualEntryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick(R.id.fragment_paratransit_manual_entry_wallet_add_value)
    void addValueButtonPressed(View view) {
        // Both async loads from onCreateView must have finished, otherwise there is no wallet or
        // fare to hand to the purchase screen.
        if (this.fareType == null || this.accountInfo == null) {
            showDialogMessage("Error", "Error getting data. Please try again shortly.");
            return;
        }
        ArrayList<FareType> fares = new ArrayList<>();
        fares.add(this.fareType);
        // The purchase screen gets a one-item fare list holding the reload fare, plus the
        // account's wallet.
        BuyTicketsFragment fragment = BuyTicketsFragment.newInstance(null, this.accountInfo.getWallet(), fares);
        addFragment(fragment, fragment.getClass().getName());
    }

    @OnClick(R.id.fragment_paratransit_manual_entry_create_ticket)
    void createTicketButtonPressed(View view) {
        // Currency formatting uses the device's default locale; in a US locale 50.0 prints as
        // "$50.00".
        NumberFormat format = NumberFormat.getCurrencyInstance();
        String priceString = this.ticketPriceEditText.getText().toString();
        // An empty field, or one that is no number (such as a lone "."), counts as 0.0. It then
        // fails the minimum check whenever a minimum param exists.
        Double price = 0.0;
        if (priceString != null && priceString.length() > 0) {
            try {
                price = Double.parseDouble(priceString);
            } catch (NumberFormatException e) {
                price = 0.0;
            }
        }
        String message = "";

        // The maximum is checked first and the minimum second, and each failure replaces the
        // message, so the minimum text wins if both fail. With a maximum of 50 and a price of 60,
        // the message becomes "The maximum ticket price is $50.00". A param value that is not a
        // number makes parseDouble throw.
        SysParam sysParamPrice = SysParamsParatransit.getSysParam("ParatransitTicketMaximumPrice");
        if (sysParamPrice != null) {
            Double maxPrice = Double.parseDouble(sysParamPrice.getValue());
            if (price > maxPrice) {
                message = "The maximum ticket price is ";
                message += format.format(maxPrice);
            }
        }

        sysParamPrice = SysParamsParatransit.getSysParam("ParatransitTicketMinimumPrice");
        if (sysParamPrice != null) {
            Double minPrice = Double.parseDouble(sysParamPrice.getValue());
            if (price < minPrice) {
                message = "The minimum ticket price is ";
                message += format.format(minPrice);
            }
        }

        // A non-empty message means a limit failed, so no request is sent.
        if (message.length() > 0) {
            showDialogMessage("Error", message);
            return;
        }

        // With no account loaded yet, or an account without a wallet, the tap does nothing and
        // shows no message.
        if (this.accountInfo == null || this.accountInfo.getWallet() == null) {
            return;
        }

        // The request carries the wallet's smart card id and the price that passed the limit
        // checks.
        ParatransitManualTicketRequest request = new ParatransitManualTicketRequest(this.accountInfo.getWallet().getSmartCardId(), price);
        // Held in the inherited subscriber field; the loading indicator shows from onStart and is
        // hidden on failure or completion.
        subscriber = new APISubscriber() {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                // Fetches the account again so the balance shown matches the server after the
                // ticket.
                loadWalletBalance();

                showDialogMessage("Success", "Your ticket has been created", "", null, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The OK button can be tapped after the fragment has left its activity, so
                        // a null activity is skipped; the cast requires the host to be
                        // MainActivity.
                        MainActivity activity = (MainActivity)getActivity();
                        if (activity != null) {
                            activity.handleURL(App.getUrlForWebFromString("/members/my-tickets/"));
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                hideLoading();

                // The server or network error text is shown as is in the dialog.
                String msg = t.getLocalizedMessage();
                showDialogMessage("Error", msg);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                hideLoading();
            }
        };

        ConsumerAPI.getInstance().postManualParatransitTicket(request, subscriber);
    }

    /**
     * Removes parentheses, whitespace and hyphens from the button text, so "(555) 123-4567"
     * becomes "5551234567". ACTION_CALL places the call directly, so it throws SecurityException
     * without CALL_PHONE; both callers check or receive that grant first.
     */
    void callPhoneNumber() throws SecurityException {
        String phoneNumber = this.dialPhoneButton.getText().toString().replaceAll("[()\\s-]+", "");

        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        getActivity().startActivity(callIntent);
    }

    @OnClick(R.id.fragment_paratransit_manual_entry_call_button)
    void dialPhoneButtonPressed(View view) {
        // Asks the user to confirm before any call is placed, showing the number as displayed on
        // the button.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Call to Reserve");
        builder.setMessage("Dial " + this.dialPhoneButton.getText().toString() + "?");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The request code 1 here is the one matched in onRequestPermissionsResult, which
                // dials once the grant arrives.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted
                    callPhoneNumber();
                } else {
                    // Don't have permission.
                    // Request permission.
                    requestPermissions(new String[] {Manifest.permission.CALL_PHONE}, 1);
                }
            }
        });
        builder.setNegativeButton("Cancel", null);

        AlertDialog alert = builder.show();
        TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        // setTextSize with a plain float is in scaled pixels, so the number shows at 30sp.
        messageText.setTextSize(30);
    }

    /**
     * The balance shows "$--.--" and the create button stays disabled from onStart until
     * onCompleted, so a ticket cannot be requested while accountInfo is being replaced.
     */
    void loadWalletBalance() {
        ConsumerAPI.getInstance().getParatransitAccountInfo(new APISubscriber<ParatransitAccountInfo>() {
            @Override
            public void onStart() {
                super.onStart();
                walletBalanceTextView.setText("$--.--");
                createTicketButton.setEnabled(false);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                createTicketButton.setEnabled(true);
            }

            @Override
            public void onSuccess(ParatransitAccountInfo data) {
                super.onSuccess(data);

                // Sets the account used by both the add-value and create-ticket handlers. Without a
                // wallet there is no balance to show, and the create handler ignores the tap.
                accountInfo = data;
                NumberFormat format = NumberFormat.getCurrencyInstance();
                if (accountInfo.wallet != null) {
                    walletBalanceTextView.setText(format.format(accountInfo.wallet.getStoredValue()));
                }
            }
        });
    }

    /**
     * Reads params synchronously from SysParamsParatransit, so they must already be loaded when
     * the view is created.
     */
    void loadProgramSettings() {
        // Program name is overridden by sysparam
        SysParam sysParam = SysParamsParatransit.getSysParam("ParatransitProgramName");
        String programName;
        // An empty program name falls back to the navigation label string, the same as a missing
        // param.
        if (sysParam != null && sysParam.getValue().length() > 0) {
            programName = sysParam.getValue();
        } else {
            programName = TTPApp.getContext().getString(R.string.nav_paratransit);
        }
        this.titleTextView.setText(programName);

        // Show / hide call us widget
        sysParam = SysParamsParatransit.getSysParam("ParatransitReservationPhoneNumber");
        // INVISIBLE hides the call-us area but keeps its space in the layout.
        if (sysParam == null) {
            callUsLayout.setVisibility(View.INVISIBLE);
        } else {
            callUsLayout.setVisibility(View.VISIBLE);
            dialPhoneButton.setText(sysParam.getValue());
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paratransit_manual_entry, container, false);
        // Pan mode moves the window so the price field stays visible above the keyboard instead of
        // resizing the layout; it is set on the host activity's window.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Binding must come before the two load calls, which write to the bound views.
        ButterKnife.bind(this, view);
        loadProgramSettings();
        loadWalletBalance();

        // Only onSuccess is handled; on failure fareType stays null.
        ConsumerAPI.getInstance().getParatransitReloadItems("accesslynx", new APISubscriber<FareType>() {
            @Override
            public void onSuccess(FareType data) {
                super.onSuccess(data);

                fareType = data;
            }
        });

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 1 is the CALL_PHONE request made from the dial confirmation dialog.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    callPhoneNumber();
                } else {
                    // Shown when the user denies or cancels the request, since dialing cannot
                    // proceed.
                    Toast.makeText(getActivity(), "Permission denied to dial your phone", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
