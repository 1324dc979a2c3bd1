/*
 * Buys tickets through the app's screens. One test pays for a cart in four ways in a single
 * session. The other buys a reserved seat on a scheduled trip chosen by date, route and trip. Each
 * test edits the backend's seed or saved cards under the state lock, then drives MainActivity with
 * static helpers. The helpers find rows by scrolling RecyclerViews, run the LoginActivity and
 * PaymentsActivity that the app starts, and hand their results back. The tests then read the order
 * and payment the backend recorded. Order numbers rise by one per completed order, from 100001 in
 * each test's new backend.
 */
package com.bravozo.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravozo.consumer.api.models.RouteTicket;
import com.bravozo.consumer.api.models.TripViewModel;
import com.bravozo.consumer.fragments.BuyTicketsFragment;
import com.bravozo.consumer.fragments.CheckoutFragment;
import com.bravozo.consumer.fragments.MyTicketsFragment;
import com.bravozo.consumer.fragments.OrderConfirmationFragment;
import com.bravozo.consumer.fragments.SelectTripDateDialogFragment;
import com.bravozo.consumer.fragments.SelectTripFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Buying tickets (J8) and buying for a scheduled trip (J9), through the app's own screens.
 */
public class BuyTicketsJobsTest extends BackendTest {

    @Test
    public void buysTicketsPayingWithTheDefaultCardTheWalletAChosenCardAndAZeroTotal() {
        // The camera permission is granted up front, before any screen can ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The server threads read the seed and the saved cards, so both are changed under their
        // lock.
        synchronized (backend.state) {
            ((Map<String, Object>) item("102")).put("price", 0.0); // Day Pass, free for (d)
            // A second, non-default saved card for user u1, chosen in part (c).
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("paymentCardId", "c9");
            card.put("cardTypeId", 2L);
            card.put("last4Digits", "5454");
            card.put("expDate", "11/29");
            card.put("isDefault", false);
            backend.state.savedCards.get("u1").add(card);
        }
        // startMain returns once the left navigation links have loaded.
        MainActivity main = startMain();

        // (a) the default saved card; the login is asked for on the way
        main.findViewById(R.id.fragment_dashboard_buy_tickets).performClick();
        RecyclerView fares = fareList(main);
        row(fares, "Adult").performClick();
        plus(fares, "Single Ride", 2);
        row(fares, "Reduced Fare").performClick();
        plus(fares, "Reduced Single Ride", 1);
        TextView buy = main.findViewById(R.id.fragment_buy_tickets_buy_button);
        // Two Single Rides and one Reduced Single Ride cost $6.25. Part (b) pays $2.50 for one
        // Single Ride, so the pair costs $5.00 and the reduced ride $1.25.
        assertEquals("BUY 3 TICKETS FOR $6.25", buy.getText().toString());
        buy.performClick();
        // The logged-out cart asks for a login. After it, an alert about the reduced fare ID must
        // be accepted before checkout appears.
        logInWhenAsked(main, EMAIL, PASSWORD);
        assertTrue(press(DialogInterface.BUTTON_POSITIVE).contains("Carry your reduced fare ID"));
        TextView paymentButton = checkout(main);
        // The payment button names the default card only once the saved cards have loaded.
        await(() -> paymentButton.getText().toString().equals("Card ending in 4242"));
        Map<String, Object> payment = completeOrder(main, "100001");
        // Payment type 1 with card c1 is the default card paying the full $6.25.
        assertEquals(List.of(1L, "c1", 6.25), List.of(payment.get("paymentType"), payment.get("cardId"), payment.get("amount")));
        main.findViewById(R.id.fragment_order_confirmation_view_ticket).performClick();
        await(() -> screen(main) instanceof MyTicketsFragment);
        // View Ticket opens My Tickets, which starts ActivateTicketActivity for the first ticket
        // of the first order.
        Intent shown = next(main, ActivateTicketActivity.class);
        assertEquals(((List<?>) order(0).get("tickets")).get(0), ((RouteTicket) shown.getSerializableExtra("routeTicket")).getTicketId());

        // (b) the wallet, chosen in PaymentsActivity
        buyOne(main, "Adult", "Single Ride");
        choosePayment(main, activity -> {
            // The wallet button is tapped only after its balance has loaded.
            await(() -> ((TextView) activity.findViewById(R.id.activity_payments_wallet_label)).getText().toString().equals("My Wallet: $25.00"));
            activity.findViewById(R.id.activity_payments_wallet_button).performClick();
        });
        assertEquals("My Wallet: $25.00", paymentButton(main).getText().toString());
        payment = completeOrder(main, "100002");
        // The wallet is recorded as type 11, with smart card W-1 and the single ride's 2.50.
        assertEquals(List.of(11L, "W-1", 2.5), List.of(payment.get("paymentType"), payment.get("smartCardId"), payment.get("amount")));
        main.findViewById(R.id.fragment_order_confirmation_my_tickets).performClick();
        await(() -> screen(main) instanceof MyTicketsFragment && screen(main).getView() != null);
        RecyclerView tickets = screen(main).getView().findViewById(R.id.fragment_my_tickets_recycler_view);
        // Two rides from (a) and one from (b) make three Single Ride rows.
        await(() -> count(tickets, "Single Ride") == 3);

        // (c) another saved card, chosen in PaymentsActivity
        buyOne(main, "Adult", "Single Ride");
        choosePayment(main, activity -> {
            RecyclerView cards = activity.findViewById(R.id.activity_payments_credit_card_recycler_view);
            // the default card's checked row, reused for 5454 as on a scroll, shows 5454 unchecked
            RecyclerView.ViewHolder reused = cards.getChildViewHolder(row(cards, "\u2022\u2022\u2022\u2022 4242"));
            ((RecyclerView.Adapter<RecyclerView.ViewHolder>) cards.getAdapter()).onBindViewHolder(reused, 1);
            assertFalse(((RadioButton) reused.itemView.findViewById(R.id.saved_payments_is_checked)).isChecked());
            ((RecyclerView.Adapter<RecyclerView.ViewHolder>) cards.getAdapter()).onBindViewHolder(reused, 0);
            row(cards, "\u2022\u2022\u2022\u2022 5454").performClick();
        });
        await(() -> paymentButton(main).getText().toString().equals("Card ending in 5454"));
        payment = completeOrder(main, "100003");
        // Type 1 again, this time with the non-default card c9.
        assertEquals(List.of(1L, "c9"), List.of(payment.get("paymentType"), payment.get("cardId")));

        // (d) a total of 0, with the default card that has loaded behind the hidden payment button
        buyOne(main, "Adult", "Day Pass");
        await(() -> paymentButton(main).getVisibility() == View.GONE && paymentButton(main).getText().toString().equals("Card ending in 4242"));
        payment = completeOrder(main, "100004");
        // The free Day Pass still records a type-1 payment on the default card, for 0.0.
        assertEquals(List.of(1L, "c1", 0.0), List.of(payment.get("paymentType"), payment.get("cardId"), payment.get("amount")));
    }

    @Test
    public void buysASeatOnATripPickedByDateRouteAndTrip() {
        MainActivity main = tripForm(this);
        View form = screen(main).getView();
        TextView routeLabel = form.findViewById(R.id.fragment_select_trip_selected_route_text_view);
        TextView tripLabel = form.findViewById(R.id.fragment_select_trip_selected_trip_text_view);
        // Red Line is the route shown once the routes have loaded.
        await(() -> routeLabel.getText().toString().equals("Red Line"));

        form.findViewById(R.id.fragment_select_trip_selected_date_text_view).performClick();
        SelectTripDateDialogFragment dateDialog = dialog(main, "select_trip_date");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        CalendarView calendar = dateDialog.getView().findViewById(R.id.fragment_select_trip_date_dialog_calendar_view);
        // The day is set through the dialog's day-change method, and Select then confirms it.
        dateDialog.onSelectedDayChange(calendar, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        dateDialog.getView().findViewById(R.id.fragment_select_trip_date_dialog_select_btn).performClick();
        // Calendar.MONTH counts from 0, so 1 is added. For example, month index 0 and day 5 give
        // "1/5 ", followed by the first trip of that day.
        String day = (tomorrow.get(Calendar.MONTH) + 1) + "/" + tomorrow.get(Calendar.DAY_OF_MONTH) + " ";
        await(() -> tripLabel.getText().toString().equals(day + "6:05AM - Airport"));

        routeLabel.performClick();
        // Position 2 in the route list is Campus Shuttle. Choosing it replaces the trip that ended
        // in Airport.
        pick(dialog(main, "route_picker"), 2);
        assertEquals("Campus Shuttle", routeLabel.getText().toString());
        await(() -> !tripLabel.getText().toString().endsWith("Airport"));

        tripLabel.performClick();
        // The picked trip is kept so it can be compared with the order line later.
        TripViewModel trip = (TripViewModel) pick(dialog(main, "trip_picker"), 1);
        assertEquals(trip.getFormattedDisplay(), tripLabel.getText().toString());
        form.findViewById(R.id.fragment_select_trip_next_button).performClick();

        RecyclerView fares = fareList(main);
        plus(fares, "Reserved Seat", 1);
        screen(main).getView().findViewById(R.id.fragment_buy_tickets_buy_button).performClick();
        checkout(main);
        await(() -> paymentButton(main).getText().toString().equals("Card ending in 4242"));
        completeOrder(main, "100001");
        // The first order's first line carries the picked trip's id and start time.
        Map<String, Object> line = ((List<Map<String, Object>>) order(0).get("items")).get(0);
        assertEquals(List.of(trip.getTripId().longValue(), trip.getTripStartTime().longValue()), List.of(line.get("_tripId"), line.get("_tripDate")));
    }

    // ---- helpers: the screens as a user drives them ----

    /** Opens the trip form from Buy Tickets, logged in and with scheduled tickets on. */
    static MainActivity tripForm(BackendTest test) {
        // Turns scheduled tickets on in the seed before login and launch, so the Buy Tickets tile
        // leads to SelectTripFragment. It takes the test object because it is static and has no
        // backend of its own.
        synchronized (test.backend.state) {
            ((Map<String, Object>) test.backend.state.seed.get("sysParams")).put("EnableScheduledTickets", "1");
        }
        test.logIn();
        MainActivity main = test.startMain();
        main.findViewById(R.id.fragment_dashboard_buy_tickets).performClick();
        await(() -> screen(main) instanceof SelectTripFragment && screen(main).getView() != null);
        return main;
    }

    static <T extends DialogFragment> T dialog(MainActivity main, String tag) {
        // Waits for both the fragment under this tag and its view, since the caller reads widgets
        // from the view at once.
        await(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return (T) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Taps the row at this position of a picker dialog's list, then its Select button; returns the
     * row's item.
     */
    static Object pick(DialogFragment dialog, int position) {
        ListView list = dialog.getView().findViewById(R.id.fragment_select_trip_route_trip_dialog_list);
        // Waits until the list has a laid-out child at this position. performItemClick then goes
        // through the list's item listener as a tap would.
        await(() -> list.getChildCount() > position);
        Object item = list.getItemAtPosition(position);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        dialog.getView().findViewById(R.id.fragment_select_trip_route_trip_dialog__select_btn).performClick();
        return item;
    }

    /** The fare list once the fares are shown, as a rider picks from it. */
    static RecyclerView fareList(MainActivity main) {
        // Waits for the fragment, its view and the adapter, so callers can search rows at once.
        await(() -> screen(main) instanceof BuyTicketsFragment && screen(main).getView() != null
                && ((RecyclerView) screen(main).getView().findViewById(R.id.fragment_buy_tickets_recycler_view)).getAdapter() != null);
        return screen(main).getView().findViewById(R.id.fragment_buy_tickets_recycler_view);
    }

    /**
     * Opens Buy Tickets from the drawer, takes one ticket of the item and goes on to checkout.
     */
    void buyOne(MainActivity main, String fareType, String itemName) {
        // Goes through the drawer so it works from any screen, including the order confirmation.
        row(main.findViewById(R.id.left_drawer_recycler_view), "Buy Tickets").performClick();
        RecyclerView fares = fareList(main);
        row(fares, fareType).performClick();
        plus(fares, itemName, 1);
        screen(main).getView().findViewById(R.id.fragment_buy_tickets_buy_button).performClick();
        checkout(main);
    }

    static TextView checkout(MainActivity main) {
        await(() -> screen(main) instanceof CheckoutFragment && screen(main).getView() != null);
        return paymentButton(main);
    }

    static TextView paymentButton(MainActivity main) {
        // Looked up on each call because the screen on top changes between steps.
        return screen(main).getView().findViewById(R.id.fragment_checkout_payment_type_button);
    }

    /**
     * Taps the payment button, runs PaymentsActivity with the step and hands its result back.
     */
    static void choosePayment(MainActivity main, Consumer<PaymentsActivity> step) {
        // Waits until the button has a click listener, since a tap before that does nothing.
        await(() -> paymentButton(main).hasOnClickListeners());
        paymentButton(main).performClick();
        Intent intent = next(main, PaymentsActivity.class);
        PaymentsActivity activity = Robolectric.buildActivity(PaymentsActivity.class, intent).setup().get();
        step.accept(activity);
        // The step must leave PaymentsActivity finishing, otherwise the wait fails. Its result is
        // then delivered under the original intent.
        await(activity::isFinishing);
        shadowOf(main).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }

    /**
     * Taps "Complete Order", waits for the confirmation of that order number and returns the
     * payment the stand-in recorded.
     */
    Map<String, Object> completeOrder(MainActivity main, String orderNo) {
        screen(main).getView().findViewById(R.id.fragment_checkout_process_button).performClick();
        await(() -> screen(main) instanceof OrderConfirmationFragment && screen(main).getView() != null);
        assertEquals("ORDER #" + orderNo, ((TextView) main.findViewById(R.id.fragment_order_confirmation_order_no)).getText().toString());
        synchronized (backend.state) {
            // The last recorded payment belongs to the order just completed.
            return backend.state.payments.get(backend.state.payments.size() - 1);
        }
    }

    Map<String, Object> order(int index) {
        synchronized (backend.state) {
            return backend.state.orders.get(index);
        }
    }

    Object item(String itemId) {
        // Reads the seed without taking the lock itself; its only caller here already holds it.
        // String.valueOf lets a numeric itemId match the string argument. Returns null when no
        // item matches.
        for (Map<String, Object> fare : (List<Map<String, Object>>) backend.state.seed.get("fareTypes")) {
            for (Map<String, Object> item : (List<Map<String, Object>>) fare.get("items")) {
                if (String.valueOf(item.get("itemId")).equals(itemId)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Runs LoginActivity, started by the app, with these credentials and hands its result back.
     */
    static void logInWhenAsked(MainActivity main, String email, String password) {
        // next discards other started activities until a LoginActivity intent appears.
        Intent intent = next(main, LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((TextView) login.findViewById(R.id.activity_login_email)).setText(email);
        ((TextView) login.findViewById(R.id.activity_login_password)).setText(password);
        login.findViewById(R.id.activity_login_email_sign_in_button).performClick();
        await(login::isFinishing);
        shadowOf(main).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    /**
     * Presses a button of the dialog now showing and returns its message.
     */
    static String press(int which) {
        // Only a showing AppCompat alert counts. Its message is read before the click, because the
        // click closes the dialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(which).performClick();
        return message;
    }

    static View row(RecyclerView list, String text) {
        // NO_ID means any row showing the text qualifies.
        return row(list, text, View.NO_ID);
    }

    /**
     * Scrolls the list, as a user does, to the row showing this text that holds a view of this id.
     */
    static View row(RecyclerView list, String text, int id) {
        View[] found = new View[1];
        // Each attempt scrolls to every position, since a RecyclerView binds only rows near the
        // visible area. The scan repeats inside await until a row shows the text and, when an id
        // is given, holds a view with that id. plus uses this to skip rows that show an item's
        // name but have no plus button.
        await(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                View row = scrollTo(list, i);
                if (row != null && find(row, text) != null && (id == View.NO_ID || row.findViewById(id) != null)) {
                    found[0] = row;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static int count(RecyclerView list, String text) {
        int count = 0;
        // A single pass with no waiting. A row that is still unbound after scrolling counts as
        // absent.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = scrollTo(list, i);
            count += row != null && find(row, text) != null ? 1 : 0;
        }
        return count;
    }

    static View scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Idling runs the layout that the scroll requested, so the holder for the position exists.
        // Null means it still was not bound.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Taps "+" on the item's row this many times.
     */
    static void plus(RecyclerView fares, String itemName, int times) {
        // The plus button is found once and tapped repeatedly, each tap adding one of the item.
        View plus = row(fares, itemName, R.id.buy_tickets_child_view_plus).findViewById(R.id.buy_tickets_child_view_plus);
        for (int i = 0; i < times; i++) {
            plus.performClick();
        }
    }

    static TextView find(View view, String text) {
        // Depth-first search that returns the first TextView whose text equals this exactly.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The next activity of this class that the activity or its fragments started.
     */
    static Intent next(Activity activity, Class<?> cls) {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent intent;
            // Each intent read is consumed. Those for other classes are dropped, so a later next
            // call will not see them.
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
