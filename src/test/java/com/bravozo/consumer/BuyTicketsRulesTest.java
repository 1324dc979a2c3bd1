/*
 * Checks the limits the ticket purchase flow enforces, driving the real screens through helpers
 * borrowed from the jobs tests and reading the fake backend's records to see what reached the
 * server. Each test starts the main screen or the trip form and taps through as a rider would,
 * with no mocks. Every read of backend.state holds that object's lock.
 */
package com.bravozo.consumer;

import static com.bravozo.consumer.BuyTicketsJobsTest.checkout;
import static com.bravozo.consumer.BuyTicketsJobsTest.dialog;
import static com.bravozo.consumer.BuyTicketsJobsTest.fareList;
import static com.bravozo.consumer.BuyTicketsJobsTest.next;
import static com.bravozo.consumer.BuyTicketsJobsTest.plus;
import static com.bravozo.consumer.BuyTicketsJobsTest.press;
import static com.bravozo.consumer.BuyTicketsJobsTest.row;
import static com.bravozo.consumer.BuyTicketsJobsTest.tripForm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.fragments.BuyTicketsFragment;

import org.junit.Test;

import java.util.List;

/**
 * The rules that buying rests on: quantities stay within 0..20, an empty cart is refused, the
 * cart is sent only once logged in, and a positive total needs a payment method; the trip form
 * copes with no routes, and its route picker scrolls as the rider moves it.
 */
public class BuyTicketsRulesTest extends BackendTest {

    @Test
    public void quantitiesStayWithinZeroAndTwentyAndAnEmptyCartIsRefused() {
        // The dashboard's buy-tickets tile opens the fare list, and tapping the "Adult" group
        // expands it so its "Single Ride" row is bound.
        MainActivity main = startMain();
        main.findViewById(R.id.fragment_dashboard_buy_tickets).performClick();
        RecyclerView fares = fareList(main);
        row(fares, "Adult").performClick();
        // The row is looked up by the view that holds its minus button, so the quantity and the
        // button below come from that same item.
        View item = row(fares, "Single Ride", R.id.buy_tickets_child_view_minus);
        TextView quantity = item.findViewById(R.id.buy_tickets_child_view_quantity);
        TextView buy = main.findViewById(R.id.fragment_buy_tickets_buy_button);

        // Starting from an empty cart, one minus tap must leave the quantity at 0, which shows
        // that the lower bound holds.
        item.findViewById(R.id.buy_tickets_child_view_minus).performClick();
        assertEquals("0", quantity.getText().toString());
        // Buying with nothing selected raises an alert instead of starting checkout; press taps
        // its positive button and returns the text the alert showed.
        buy.performClick();
        assertEquals("Please add at least one ticket.", press(DialogInterface.BUTTON_POSITIVE));

        // The 21st plus tap is ignored. At the cap, 20 rides cost $50.00 on the button, which is
        // $2.50 each.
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

        // A rider who is not logged in is sent to the login screen, flagged as coming from the
        // cart.
        Intent login = next(main, LoginActivity.class);
        assertTrue(login.getBooleanExtra(LoginActivity.CALLED_FROM_CART, false));
        // Cancelling the login hands control back to the buy screen, and the server's carts must
        // stay empty.
        shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
        await(() -> screen(main) instanceof BuyTicketsFragment);
        assertFalse(ConsumerAPI.getInstance().isLoggedIn());
        synchronized (backend.state) {
            assertTrue(backend.state.carts.isEmpty());
        }
    }

    @Test
    public void aPositiveTotalNeedsAPaymentMethod() {
        // The commuter account has no usable payment method, so checkout shows "Add Payment"
        // instead of a method.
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
        // Tapping process without a method must raise the alert and create no order.
        screen(main).getView().findViewById(R.id.fragment_checkout_process_button).performClick();
        assertEquals("You must select a payment method", press(DialogInterface.BUTTON_POSITIVE));
        synchronized (backend.state) {
            assertTrue(backend.state.orders.isEmpty());
        }
    }

    @Test
    public void withNoRoutesTheTripFormHidesTheRoutePicker() {
        // The seeded routes are emptied before the trip form opens, so the form's first load sees
        // none.
        synchronized (backend.state) {
            ((List<?>) backend.state.seed.get("routes")).clear();
        }
        View routeLabel = screen(tripForm(this)).getView().findViewById(R.id.fragment_select_trip_selected_route_text_view);
        // The route label is hidden and no alert is raised.
        await(() -> routeLabel.getVisibility() == View.GONE);
        assertNull(latestAlert());
    }

    @Test
    public void theRoutePickerStaysWhereItIsScrolledPastTheChosenRoute() {
        MainActivity main = tripForm(this);
        TextView routeLabel = screen(main).getView().findViewById(R.id.fragment_select_trip_selected_route_text_view);
        await(() -> routeLabel.getText().toString().equals("Red Line"));
        // With touch mode on, the list behaves as it does under a finger.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // the rider's finger moves the list
        routeLabel.performClick();
        ListView list = dialog(main, "route_picker").getView().findViewById(R.id.fragment_select_trip_route_trip_dialog_list);
        // Waits until the first row has a height, which the scroll distances below are measured
        // in.
        await(() -> list.getChildCount() > 0 && list.getChildAt(0).getHeight() > 0);
        int row = list.getChildAt(0).getHeight();
        // a list a row and a half tall, laid out again after each step as the next frame does
        // once any view asks for it (no frame of the dialog's own runs between these steps)
        Runnable frame = () -> {
            list.requestLayout();
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(row * 3 / 2, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, list.getWidth(), row * 3 / 2);
        };
        // The list is first given its short height, then each scroll is followed by a layout. With
        // 100-pixel rows the list is 150 pixels tall. Scrolling 100 then 50 takes the offset to
        // 150, and scrolling back 75 leaves it at 75. Row 0 is then first on screen with its top
        // at -75, not snapped back to 0.
        frame.run();
        list.scrollListBy(row); // Red Line, the chosen route, leaves the top
        frame.run();
        list.scrollListBy(row / 2);
        frame.run();
        list.scrollListBy(-row * 3 / 4); // and part of it shows again
        frame.run();
        assertEquals(0, list.getFirstVisiblePosition());
        assertTrue("the list jumped back to the chosen route", list.getChildAt(0).getTop() < 0);
    }
}
