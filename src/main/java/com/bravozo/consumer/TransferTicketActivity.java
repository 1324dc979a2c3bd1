/*
 * Hosts the ticket-transfer flow: createIntent packs the ticket, a result code and a result extra
 * key, and onCreate reads them and shows a TransferFragment as the base screen. When the transfer
 * fragment reports success, a CheckoutFragment is pushed on the back stack, and payment results
 * from PaymentsActivity are forwarded to it. Once ticketTransferred sets its flag, back presses
 * return the caller's result code instead of going back through the screens. viewTickets ends the
 * activity with that result code and, if given, the ticket id under the caller's key.
 */
package com.bravozo.consumer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.bravozo.consumer.api.models.requests.PaymentRequest;
import com.bravozo.consumer.fragments.CheckoutFragment;
import com.bravozo.consumer.fragments.OrderConfirmationFragment;
import com.bravozo.consumer.fragments.TransferFragment;

public class TransferTicketActivity extends BaseActivity implements TransferFragment.TransferSuccessListener,
                                                                    OrderConfirmationFragment.OrderConfirmationFragmentContract {
    private static final String TICKET_KEY = "TICKET_KEY";
    private static final String SUCCESS_RESULT_CODE_KEY = "SUCCESS_RESULT_CODE_KEY";
    private static final String SUCCESS_RESULT_TICKET_ID_KEY = "SUCCESS_RESULT_TICKET_ID_KEY";

    /**
     * Set only by ticketTransferred, and it switches onBackPressed from normal navigation to
     * returning a result.
     */
    private boolean transferSuccessful = false;
    /**
     * Falls back to -1 when the starting intent did not carry a result code.
     */
    private int resultCode;
    private String resultTicketIdKey;

    public static Intent createIntent(Context context, final String ticket, final int resultCode, final String resultTicketIdKey){
        Intent intent = new Intent(context, TransferTicketActivity.class);
        intent.putExtra(TICKET_KEY, ticket);
        intent.putExtra(SUCCESS_RESULT_CODE_KEY,resultCode);
        intent.putExtra(SUCCESS_RESULT_TICKET_ID_KEY,resultTicketIdKey);
        return intent;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // After a transfer, back finishes with the caller's result code and an empty intent,
        // skipping any fragments still on the back stack.
        if (transferSuccessful){
            Intent intent = new Intent();
            setResult(this.resultCode,intent);
            finish();
        }else {
            // The transfer fragment is added without a back-stack entry, so a count of zero means
            // only that base screen is showing.
            if (fragmentManager.getBackStackEntryCount() ==0){
                finish();
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_ticket);

        ButterKnife.bind(this);
        // Without an intent no fragment is added and the container stays empty.
        if (getIntent() == null)
            return;

        this.resultCode = getIntent().getIntExtra(SUCCESS_RESULT_CODE_KEY, -1);
        this.resultTicketIdKey = getIntent().getStringExtra(SUCCESS_RESULT_TICKET_ID_KEY);

        String ticket = getIntent().getStringExtra(TICKET_KEY);

        // An empty ticket string likewise leaves the container empty.
        if (ticket.isEmpty())
            return;

        TransferFragment transferFragment = TransferFragment.newInstance(ticket);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Tagged with its class name and kept off the back stack, so back from here leaves the
        // activity.
        ft.add(R.id.container, transferFragment, transferFragment.getClass().getName());
        ft.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The payment method chosen in PaymentsActivity (request 105) goes to the fee's checkout.
        CheckoutFragment checkout = (CheckoutFragment) getSupportFragmentManager().findFragmentByTag(CheckoutFragment.class.getName());
        // All three checks must pass; otherwise the payment result is dropped, for example when no
        // checkout screen has been pushed yet.
        if (requestCode == MainActivity.PAYMENT_ACTIVITY_REQUEST && data != null && checkout != null) {
            checkout.setPayment((PaymentRequest) data.getSerializableExtra(PaymentsActivity.PAYMENT_REQUEST_RESULT));
        }
    }

    @Override
    public void ticketTransferred() {
        this.transferSuccessful = true;
    }

    @Override
    public void transferSuccess() {
        CheckoutFragment frag = CheckoutFragment.newInstance(false, true);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The class-name tag is what onActivityResult uses to find this checkout again.
        ft.add(R.id.container, frag, frag.getClass().getName());
        // Putting it on the back stack lets back pop the checkout and return to the transfer
        // screen while no transfer has completed.
        ft.addToBackStack(frag.getClass().getName());
        ft.commit();
    }

    @Override
    public void viewTickets(@Nullable String ticketId) {
        Intent intent = new Intent();
        // A null id leaves the result intent without any extra, so the caller gets only the result
        // code.
        if (ticketId != null)
            intent.putExtra(resultTicketIdKey, ticketId);
        setResult(resultCode, intent);
        finish();
    }
}
