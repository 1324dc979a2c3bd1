package com.bravozo.consumer;

import static com.bravozo.consumer.BuyTicketsJobsTest.checkout;
import static com.bravozo.consumer.BuyTicketsJobsTest.fareList;
import static com.bravozo.consumer.BuyTicketsJobsTest.next;
import static com.bravozo.consumer.BuyTicketsJobsTest.plus;
import static com.bravozo.consumer.BuyTicketsJobsTest.press;
import static com.bravozo.consumer.BuyTicketsJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.fragments.BuyTicketsFragment;

import org.junit.Test;

/**
 * The rules that buying rests on: quantities stay within 0..20, an empty cart is refused, the
 * cart is sent only once logged in, and a positive total needs a payment method.
 */
public class BuyTicketsRulesTest extends BackendTest {

    @Test
    public void quantitiesStayWithinZeroAndTwentyAndAnEmptyCartIsRefused() {
        MainActivity main = startMain();
        main.findViewById(R.id.fragment_dashboard_buy_tickets).performClick();
        RecyclerView fares = fareList(main);
        row(fares, "Adult").performClick();
        View item = row(fares, "Single Ride", R.id.buy_tickets_child_view_minus);
        TextView quantity = item.findViewById(R.id.buy_tickets_child_view_quantity);
        TextView buy = main.findViewById(R.id.fragment_buy_tickets_buy_button);

        item.findViewById(R.id.buy_tickets_child_view_minus).performClick();
        assertEquals("0", quantity.getText().toString());
        buy.performClick();
        assertEquals("Please add at least one ticket.", press(DialogInterface.BUTTON_POSITIVE));

        plus(fares, "Single Ride", 21);
        assertEquals("20", quantity.getText().toString());
        assertEquals("BUY 20 TICKETS FOR $50.00", buy.getText().toString());
    }

    @Test
    public void theCartIsSentOnlyAfterALogin() {
        MainActivity main = startMain();
        main.findViewById(R.id.fragment_dashboard_buy_tickets).performClick();
        RecyclerView fares = fareList(main);
        row(fares, "Adult").performClick();
        plus(fares, "Single Ride", 1);
        main.findViewById(R.id.fragment_buy_tickets_buy_button).performClick();

        Intent login = next(main, LoginActivity.class);
        assertTrue(login.getBooleanExtra(LoginActivity.CALLED_FROM_CART, false));
        shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
        await(() -> screen(main) instanceof BuyTicketsFragment);
        assertFalse(ConsumerAPI.getInstance().isLoggedIn());
        synchronized (backend.state) {
            assertTrue(backend.state.carts.isEmpty());
        }
    }

    @Test
    public void aPositiveTotalNeedsAPaymentMethod() {
        ConsumerAPI.getInstance().login("commuter@example.com", "secret456", null);
        await(() -> ConsumerAPI.getInstance().isLoggedIn());
        MainActivity main = startMain();
        main.findViewById(R.id.fragment_dashboard_buy_tickets).performClick();
        RecyclerView fares = fareList(main);
        row(fares, "Adult").performClick();
        plus(fares, "Single Ride", 1);
        main.findViewById(R.id.fragment_buy_tickets_buy_button).performClick();

        TextView paymentButton = checkout(main);
        await(() -> paymentButton.getText().toString().equals("Add Payment"));
        screen(main).getView().findViewById(R.id.fragment_checkout_process_button).performClick();
        assertEquals("You must select a payment method", press(DialogInterface.BUTTON_POSITIVE));
        synchronized (backend.state) {
            assertTrue(backend.state.orders.isEmpty());
        }
    }
}
