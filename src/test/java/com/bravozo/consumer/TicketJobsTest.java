/*
 * Exercises the consumer app's ticket screens under Robolectric against a backend whose state the
 * tests seed and inspect through backend.state. Each test logs in and creates tickets through
 * ConsumerAPI with buy and activate. It then starts MainActivity and taps through lists, dialogs
 * and follow-on activities. Robolectric only records the activities a screen starts, so each test
 * builds the next screen from the intent that started returns and hands results back with
 * receiveResult. Several reads and edits of backend.state hold its monitor. The static helpers at
 * the end are shared with TicketRulesTest.
 */
package com.bravozo.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bravozo.base.Signing;
import com.bravozo.consumer.adapters.tickets.viewholders.TicketsChildViewHolder;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.models.OrderSummary;
import com.bravozo.consumer.api.models.RouteTicket;
import com.bravozo.consumer.api.models.requests.AddToCartItem;
import com.bravozo.consumer.api.models.requests.CardRequest;
import com.bravozo.consumer.api.models.requests.SavedCardPaymentRequest;
import com.bravozo.consumer.services.TTPFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.squareup.moshi.Moshi;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.backend.Backend;

/**
 * Unchecked casts are needed because backend.state holds untyped maps, such as the sysParams seed
 * and a ticket's trips list.
 */
@SuppressWarnings("unchecked")
public class TicketJobsTest extends BackendTest {

    /**
     * Buying two tickets and activating only the second gives one row in each activation state.
     * The list is then reopened offline and must show the same texts in the same order.
     */
    @Test
    public void myTicketsListsTicketsByFareTypeWithTheirStatesAlsoOffline() {
        logIn();
        buy(101, null, null);
        activate(backend, buy(201, null, null), null);
        MainActivity main = myTickets(startMain());
        // At least five laid-out rows are awaited; laidOut treats the count as a minimum, so extra
        // rows do not fail here.
        RecyclerView list = ticketList(main, 5);
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.containsAll(List.of("Adult", "Single Ride", "Reduced Fare", "Reduced Single Ride")));
        // the fare types head their open lists in white, with black titles
        View adult = row(list, "Adult");
        // The background and the title colour are compared as one list, so a failure shows both
        // values.
        assertEquals(List.of(Color.WHITE, Color.BLACK), List.of(background(adult), ((TextView) adult.findViewById(R.id.buy_tickets_parent_view_title)).getCurrentTextColor()));
        // The Single Ride, bought but not activated, offers activation, while the Reduced Single
        // Ride activated through the API offers to be shown.
        assertEquals(View.VISIBLE, row(list, "Single Ride").findViewById(R.id.tickets_child_view_image_activate).getVisibility());
        assertEquals(View.VISIBLE, row(list, "Reduced Single Ride").findViewById(R.id.tickets_child_view_image_show).getVisibility());

        // The connectivity manager reports no network before main leaves My Tickets. Waiting for
        // the recycler view to leave the hierarchy makes the next tap build a new list rather than
        // reuse the old one.
        setOnline(false);
        main.onBackPressed();
        await(() -> main.findViewById(R.id.fragment_my_tickets_recycler_view) == null);
        tap(main.findViewById(R.id.fragment_dashboard_my_tickets));
        // This is equality, not containsAll, so the offline list must match the online one in
        // order and count too.
        assertEquals(shown, texts(ticketList(main, 5)));
    }

    @Test
    public void aTappedTicketIsActivatedOnTheSearchedRouteKeptForOfflineUseAndOpened() {
        logIn();
        String id = buy(101, null, null);
        MainActivity main = myTickets(startMain());
        tap(row(ticketList(main, 3), "Single Ride"));

        // started waits for the recorded intent and checks its target. The activation screen is
        // then built from that intent, since Robolectric does not launch it.
        Intent started = started(main, ActivateTicketActivity.class);
        ActivateTicketActivity activate = Robolectric.buildActivity(ActivateTicketActivity.class, started).setup().get();
        // Two route rows must be laid out before the search narrows them.
        RecyclerView routes = laidOut(activate, R.id.fragment_activate_ticket_list_of_routes, 2);
        ((SearchView) activate.findViewById(R.id.fragment_activate_ticket_search_view)).setQuery("blue", false);
        tap(routes.getChildAt(0)); // the rows have no position until the list lays out again: the tap is ignored
        // After a fresh layout the filter leaves a single row, the route that the query "blue"
        // matched.
        routes = laidOut(activate, R.id.fragment_activate_ticket_list_of_routes, 1);
        assertEquals(1, routes.getChildCount());
        tap(routes.getChildAt(0));
        // The confirmation belongs to a DialogFragment, found through the support fragment
        // manager, so the test polls until that dialog exists.
        await(() -> dialogView(activate, R.id.confirm_activation_use_ticket_button) != null);
        tap(dialogView(activate, R.id.confirm_activation_use_ticket_button));
        // The activation screen finishes itself once the activation has gone through.
        await(activate::isFinishing);

        assertEquals("ACTIVE", stateOf(backend, id));
        // The backend holds numbers as Long, so the expected route is written 2L; an Integer 2
        // would not be equal.
        assertEquals(2L, backend.state.tickets.get(id).get("routeId"));
        // The activated ticket must now be held in the app's offline store under its id.
        assertTrue(App.getOfflineActivatedTickets().getOfflineActivatedTickets().containsKey(id));

        // With the network off, main is handed the activation screen's result and opens the
        // ticket; started consumes that intent. The list row must then offer Show while offline.
        setOnline(false);
        shadowOf(main).receiveResult(started, shadowOf(activate).getResultCode(), shadowOf(activate).getResultIntent());
        started(main, TicketActivity.class);
        assertEquals(View.VISIBLE, row(ticketList(main, 3), "Single Ride").findViewById(R.id.tickets_child_view_image_show).getVisibility());
    }

    /**
     * A TicketBarcodeTimeout of "1" makes the barcode renew soon enough for the wait at the end.
     * The ticket is activated through the API so the screen opens with a countdown.
     */
    @Test
    public void anActiveTicketShowsTheDailyCodeTheCountdownAndASignedQrCodeThatIsRegenerated() throws Exception {
        ((Map<String, Object>) backend.state.seed.get("sysParams")).put("TicketBarcodeTimeout", "1");
        logIn();
        String id = buy(201, null, null);
        activate(backend, id, null);
        TicketActivity ticket = openTicket(myTickets(startMain()), "Reduced Single Ride", 3);

        // The daily code on screen must equal what Signing derives from the same key string.
        assertEquals(new Signing("https://passapi.example").ticketVerificationCode(), text(ticket, R.id.activity_ticket_verification_code));
        // The countdown text is expected between 1:20:00 and 1:39:59, e.g. "1:29:57" matches and
        // "0:59:59" does not.
        assertTrue(text(ticket, R.id.activity_ticket_time_left_to_use).matches("1:[23]\\d:\\d\\d"));
        String jwt = barcode(ticket).getText();
        // parseClaimsJws throws when the signature does not match the UTF-8 bytes of the ticket
        // secret, so a token signed with another secret fails here before any claim is compared.
        Claims claims = Jwts.parser().setSigningKey(new Signing("https://passapi.example").ticketSecret().getBytes("UTF-8"))
                .parseClaimsJws(jwt).getBody();
        assertEquals(id, claims.getId());
        assertEquals("nma", claims.getIssuer());
        // getNotBefore is a Date in milliseconds, so it is divided by 1000 to compare with the
        // backend's activationDate in seconds.
        assertEquals(((Number) backend.state.tickets.get(id).get("activationDate")).longValue(), claims.getNotBefore().getTime() / 1000);
        // The first token is kept as text; the test passes once a regenerated barcode decodes to a
        // different one.
        await(() -> !barcode(ticket).getText().equals(jwt));
    }

    /**
     * The event ticket is bought but not activated, so its countdown layout stays hidden until an
     * inspector validates it.
     */
    @Test
    public void inspectorModeAsksAgainForAnEmptyCodeThenValidatesTheTicketAndShowsItActive() {
        logIn();
        String id = buy(104, null, null);
        TicketActivity ticket = openTicket(myTickets(startMain()), "Event Ticket", 3);
        assertEquals(View.GONE, ticket.findViewById(R.id.activity_ticket_time_left_to_use_layout).getVisibility());

        // The long click on the root view starts the inspector dialogs. After two positive clicks
        // with nothing typed, the latest dialog asks for the code.
        ticket.findViewById(R.id.activity_ticket_root_view).performLongClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("Please enter code."));
        // Confirming that message leads back to a dialog with a code field, which gets the
        // verification code the ticket screen shows.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        String code = text(ticket, R.id.activity_ticket_verification_code);
        find(latestDialog().getWindow().getDecorView(), EditText.class).setText(code);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // Validation activates the ticket, so the countdown layout appears once the call returns.
        await(() -> ticket.findViewById(R.id.activity_ticket_time_left_to_use_layout).getVisibility() == View.VISIBLE);
        assertEquals("ACTIVE", stateOf(backend, id));
        // The backend records each validation together with the code that was entered.
        assertEquals(code, backend.state.validations.get(0).get("code"));
    }

    @Test
    public void aTransferToAStopIsPaidWithTheChosenMethodAndTheNewTicketOpens() {
        logIn();
        String id = buy(101, null, null);
        // The ticket is activated on route 1 so that the ticket screen offers the transfer button.
        activate(backend, id, 1);
        MainActivity main = myTickets(startMain());
        TicketActivity ticket = openTicket(main, "Single Ride", 3);
        tap(ticket.findViewById(R.id.activity_ticket_transfer_btn));
        Intent transferIntent = started(ticket, TransferTicketActivity.class);
        TransferTicketActivity transfer = Robolectric.buildActivity(TransferTicketActivity.class, transferIntent).setup().get();
        // Eight zone rows must be laid out before the search narrows them.
        RecyclerView zones = laidOut(transfer, R.id.fragment_transfer_recycler_view, 8);
        ((SearchView) transfer.findViewById(R.id.fragment_transfer_search_view)).setQuery("library", false);
        tap(zones.getChildAt(1)); // the rows have no position until the list lays out again: the tap is ignored
        // The narrowed list is laid out again and its Library row tapped, which leads to checkout.
        tap(row(laidOut(transfer, R.id.fragment_transfer_recycler_view, 2), "Library"));
        // Checkout is awaited until its payment button names the card that buy paid with, "4242".
        await(() -> transfer.findViewById(R.id.fragment_checkout_payment_type_button) != null
                && text(transfer, R.id.fragment_checkout_payment_type_button).contains("4242"));

        tap(transfer.findViewById(R.id.fragment_checkout_payment_type_button));
        // The payments screen is built from the recorded intent. Choosing the wallet sets its
        // result, which is handed back to the transfer screen by hand.
        Intent paymentsIntent = started(transfer, PaymentsActivity.class);
        PaymentsActivity payments = Robolectric.buildActivity(PaymentsActivity.class, paymentsIntent).setup().get();
        await(() -> payments.findViewById(R.id.activity_payments_wallet_button).getVisibility() == View.VISIBLE);
        tap(payments.findViewById(R.id.activity_payments_wallet_button));
        shadowOf(transfer).receiveResult(paymentsIntent, shadowOf(payments).getResultCode(), shadowOf(payments).getResultIntent());
        // The new button label shows that the wallet was picked and carried back.
        assertEquals("My Wallet: $25.00", text(transfer, R.id.fragment_checkout_payment_type_button));
        tap(transfer.findViewById(R.id.fragment_checkout_process_button));
        await(() -> transfer.findViewById(R.id.fragment_order_confirmation_view_ticket) != null);
        tap(transfer.findViewById(R.id.fragment_order_confirmation_view_ticket));

        // Index 1 is the payment recorded after buy's purchase. Its type and amount are compared
        // as a one-entry map, with a Long key and a Double value.
        synchronized (backend.state) {
            assertEquals(Map.of(11L, 0.5), Map.of(backend.state.payments.get(1).get("paymentType"), backend.state.payments.get(1).get("amount")));
            // The original ticket must no longer be transferable.
            assertEquals(false, backend.state.tickets.get(id).get("isTransferable"));
        }
        // The backend links the old ticket to the new one through _transferredTo.
        String newId = (String) backend.state.tickets.get(id).get("_transferredTo");
        // Results are passed back along the chain by hand. The transfer's result finishes the
        // ticket screen, whose own result makes main open a TicketActivity for the new ticket.
        shadowOf(ticket).receiveResult(transferIntent, shadowOf(transfer).getResultCode(), shadowOf(transfer).getResultIntent());
        assertTrue(ticket.isFinishing());
        shadowOf(main).receiveResult(ticket.getIntent(), shadowOf(ticket).getResultCode(), shadowOf(ticket).getResultIntent());
        // The TICKET extra is a string in which the new ticket's id must appear.
        assertTrue(started(main, TicketActivity.class).getStringExtra(TicketActivity.TICKET).contains(newId));
    }

    /**
     * Scheduled tickets are switched on in sysParams before login, so the round-trip ticket offers
     * reservations.
     */
    @Test
    public void theChosenReservationOfAScheduledTicketMovesToTheChosenTrip() {
        ((Map<String, Object>) backend.state.seed.get("sysParams")).put("EnableScheduledTickets", "1");
        logIn();
        // Round Trip Seats on tonight's last Red Line run (24:15, every day), and a second seat not yet reserved
        long tonight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond() + (24 * 60 + 15) * 60;
        // buy puts trip 104 and that time into the cart item, which fills the first reservation.
        String id = buy(302, 104, tonight);
        activate(backend, id, null);
        TicketActivity ticket = openTicket(myTickets(startMain()), "Round Trip Seats", 3);
        // A scheduled ticket's action button reads View Reservations, and tapping it lists the
        // reservations.
        assertEquals("View Reservations", text(ticket, R.id.activity_ticket_action));
        tap(ticket.findViewById(R.id.activity_ticket_action));
        // Tapping the unreserved row opens trip selection; the wait is for its trip field to be
        // enabled and filled.
        tap(row(laidOut(ticket, R.id.fragment_reservations_recycler_view, 2), "Not reserved"));
        await(() -> ticket.findViewById(R.id.fragment_select_trip_selected_trip_text_view) != null
                && ticket.findViewById(R.id.fragment_select_trip_selected_trip_text_view).isEnabled()
                && !text(ticket, R.id.fragment_select_trip_selected_trip_text_view).isEmpty());
        // The tab names the reservation being changed.
        assertEquals("Current Reservation:\nNot reserved", text(ticket, R.id.fragment_select_trip_reserve_tab_text));

        tap(ticket.findViewById(R.id.fragment_select_trip_selected_trip_text_view));
        // The trip field opens a dialog holding a ListView. performItemClick needs a row view, so
        // the adapter builds one for the last position, e.g. position 2 in a list of three.
        ListView trips = find(latestDialog().getWindow().getDecorView(), ListView.class);
        int last = trips.getAdapter().getCount() - 1;
        trips.performItemClick(trips.getAdapter().getView(last, null, trips), last, last);
        // Select closes the trip dialog and Next submits the change. The success message is
        // awaited and then dismissed.
        tap(latestDialog().findViewById(R.id.fragment_select_trip_route_trip_dialog__select_btn));
        tap(ticket.findViewById(R.id.fragment_select_trip_next_button));
        await(() -> texts(latestDialog().getWindow().getDecorView()).contains("Your reservation has been changed."));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // Both reservations must now name trip 104 at tonight, as Longs the way the backend holds
        // them.
        List<Map<String, Object>> reservations = (List<Map<String, Object>>) backend.state.tickets.get(id).get("trips");
        assertEquals(List.of(104L, tonight, 104L, tonight), List.of(reservations.get(0).get("tripId"), reservations.get(0).get("tripDate"),
                reservations.get(1).get("tripId"), reservations.get(1).get("tripDate")));
        // The reservations list refreshes until the Not reserved row is gone.
        await(() -> !texts(ticket.findViewById(R.id.fragment_reservations_recycler_view)).contains("Not reserved"));
    }

    @Test
    public void expiredTicketsFromMyAccountListsTheExpiredTicketsOnly() {
        logIn();
        String id = buy(101, null, null);
        String dayPass = buy(102, null, null);
        long now = System.currentTimeMillis() / 1000;
        synchronized (backend.state) { // a ticket used two hours ago for 90 minutes, which no test can wait for
            // Times are epoch seconds: the ticket was activated 7200 s ago and expired 1800 s ago,
            // while the Day Pass is left unused.
            backend.state.tickets.get(id).putAll(Map.of("activationDate", now - 7200, "expireDate", now - 1800));
        }
        MainActivity main = startMain();
        // Expired Tickets is reached through My Account, by tapping the row's inner layout
        // accountLinearLyt.
        tap(main.findViewById(R.id.fragment_dashboard_my_account));
        tap(row(laidOut(main, R.id.accountDetailsRecyclerView, 3), "Expired Tickets").findViewById(R.id.accountLinearLyt));
        RecyclerView expired = laidOut(main, R.id.fragment_my_tickets_history_recycler_view, 3);
        List<String> shown = texts(expired);
        // The expired list must hold the backdated Single Ride under its fare type and leave out
        // the unexpired Day Pass.
        assertTrue(shown.toString(), shown.containsAll(List.of("Adult", "Single Ride")) && !shown.contains("Day Pass"));

        // the grey expired row, reused for a ticket that has not expired, shows it as any other
        View row = row(expired, "Single Ride");
        ((TicketsChildViewHolder) expired.getChildViewHolder(row)).bind(new Moshi.Builder().build().adapter(RouteTicket.class).fromJsonValue(backend.state.tickets.get(dayPass)));
        // Both colours are compared in one list so a failure shows each.
        assertEquals(List.of(Color.TRANSPARENT, Color.WHITE), List.of(background(row), background(row.findViewById(R.id.ticket_child_view_text_container))));
    }

    @Test
    public void thePushTokenIsSentAtLoginAndATicketUpdatePushShowsOnTheOpenTicket() throws Exception {
        // A fixed ANDROID_ID gives the push token a known key in backend.state.pushTokens.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        logIn();
        String id = buy(104, null, null);
        // Logging out after buying means opening My Tickets starts LoginActivity, and signing in
        // there sends the token.
        ConsumerAPI.getInstance().logout();
        MainActivity main = myTickets(startMain());
        Intent loginIntent = started(main, LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_email)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.activity_login_password)).setText(PASSWORD);
        tap(login.findViewById(R.id.activity_login_email_sign_in_button));
        // The login screen may finish before the token is recorded, so the test waits for both.
        await(() -> login.isFinishing() && !backend.state.pushTokens.isEmpty());
        synchronized (backend.state) {
            // The token is recorded under the device id, for the user who signed in.
            assertEquals("u1", backend.state.pushTokens.get("device-7").get("userId"));
        }
        // The login result is handed back to main by hand before the ticket is opened.
        shadowOf(main).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        TicketActivity ticket = openTicket(main, "Event Ticket", 3);
        assertEquals(View.GONE, ticket.findViewById(R.id.activity_ticket_time_left_to_use_layout).getVisibility());

        // the validator on board marks the ticket used, and the backend pushes the updated ticket
        RouteTicket boarded = new Moshi.Builder().build().adapter(RouteTicket.class).fromJsonValue(backend.state.tickets.get(id));
        // Validating through the API changes the backend's ticket. That updated map, serialized by
        // Moshi, becomes the "ticket" data of a push.
        call(done -> ConsumerAPI.getInstance().validateTicket(boarded, "4821", done));
        String json = new Moshi.Builder().build().adapter(Map.class).toJson(backend.state.tickets.get(id));
        // The messaging service is created directly and given the message. The open ticket screen
        // must then show its countdown.
        Robolectric.buildService(TTPFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("push@example.com").addData("ticket", json).build());
        await(() -> ticket.findViewById(R.id.activity_ticket_time_left_to_use_layout).getVisibility() == View.VISIBLE);
    }

    // ---- helpers ----

    /** Opens My Tickets from the dashboard of the started app, with the camera allowed. */
    static MainActivity myTickets(MainActivity main) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(main.findViewById(R.id.fragment_dashboard_my_tickets));
        // The same activity is returned so calls chain, as in myTickets(startMain()).
        return main;
    }

    /** Taps the ticket row that shows the item's name and runs the ticket screen it starts. */
    static TicketActivity openTicket(MainActivity main, String itemName, int rows) {
        // rows is the least number of rows the list must lay out before itemName is searched for.
        tap(row(ticketList(main, rows), itemName));
        ActivityController<TicketActivity> ticket = Robolectric.buildActivity(TicketActivity.class, started(main, TicketActivity.class)).setup();
        // The controller is kept in screensToDestroy, while callers get only the activity.
        screensToDestroy.add(ticket);
        return ticket.get();
    }

    /** Clicks a view and lets the main looper run, as a tap between frames does (ButterKnife ignores a second click in one frame). */
    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException when the view is not a TextView, and NullPointerException when
        // the id is not found.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What the ticket screen's barcode holds. */
    static Result barcode(TicketActivity ticket) {
        // The QR view must hold a BitmapDrawable; any other drawable fails the cast.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) ticket.findViewById(R.id.activity_ticket_qr_code)).getDrawable()).getBitmap();
        // getPixels fills the array row by row with a stride of the bitmap width, e.g. a 300×300
        // bitmap gives 90000 ARGB ints.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            // The bitmap is the bare symbol in one of the two formats the app makes; without these
            // hints the reader now and then misses it or reads a row of it as a 1D barcode.
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.AZTEC));
            hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
            // HybridBinarizer turns the luminance source into black and white before the reader
            // tries the allowed formats.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))), hints);
        } catch (Exception e) {
            // Any decoding failure becomes an AssertionError, so the calling test fails with the
            // cause attached.
            throw new AssertionError(e);
        }
    }

    static Dialog latestDialog() {
        // Robolectric's record of the most recently shown Dialog, AppCompat dialogs included.
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a button of the latest dialog, an AppCompat one or a platform one. */
    static void clickDialogButton(int which) {
        Dialog dialog = latestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : ((android.app.AlertDialog) dialog).getButton(which)).performClick();
        // Idling runs the work the click posted, such as showing the next dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends View> T find(View view, Class<T> cls) {
        // The search is depth-first with the root first. It returns the view itself when it
        // matches, otherwise the first match in child order, or null when none does.
        if (cls.isInstance(view)) return cls.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Buys one of an item through the API with the saved card and returns the new ticket's id. */
    static String buy(int itemId, Integer tripId, Long tripDate) {
        // The cart holds one entry keyed by the item id. Trip id and date stay null for items
        // without a reservation.
        AddToCartItem item = new AddToCartItem(itemId, 0, 1, 0.0, false, "");
        item.setTripId(tripId);
        item.setTripDate(tripDate);
        Map<Integer, AddToCartItem> items = new HashMap<>();
        items.put(itemId, item);
        // call returns what the API's callback delivers, so the cart is filled before payment is
        // processed.
        call(done -> ConsumerAPI.getInstance().addToCart(done, items));
        // Payment is made with the saved-card request, and the first ticket id in the order
        // summary is returned as text.
        OrderSummary summary = call(done -> ConsumerAPI.getInstance().processPayment(
                new SavedCardPaymentRequest("", new CardRequest("c1", 1, "4242"), false), done));
        return String.valueOf(summary.getTickets().get(0));
    }

    /** The next activity the given one started, which must be of the given class. */
    static Intent started(Activity activity, Class<?> cls) {
        // Waits until an intent is recorded. getNextStartedActivity then removes it, so a later
        // call sees the one after.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Only the component's class name is checked, not the extras.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Activates a ticket through the API, on the given route if not null. */
    static void activate(Backend backend, String ticketId, Integer routeId) {
        // The ticket map in backend.state is decoded by Moshi; a null routeId activates without a
        // route.
        RouteTicket ticket = new Moshi.Builder().build().adapter(RouteTicket.class).fromJsonValue(backend.state.tickets.get(ticketId));
        ticket.setRouteId(routeId);
        call(done -> ConsumerAPI.getInstance().activateTicket(ticket, done));
    }

    static String stateOf(Backend backend, String ticketId) {
        // The map is decoded while holding the lock on backend.state, and the enum's name, e.g.
        // "ACTIVE", is returned.
        synchronized (backend.state) {
            return new Moshi.Builder().build().adapter(RouteTicket.class).fromJsonValue(backend.state.tickets.get(ticketId)).getTicketState().name();
        }
    }

    static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo means online, and a null active network means no
        // connection.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static View dialogView(Activity activity, int id) {
        // Only DialogFragments whose dialog exists are searched. Null comes back when none holds
        // the id, which callers poll with await.
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                View view = ((DialogFragment) fragment).getDialog().findViewById(id);
                if (view != null) return view;
            }
        }
        return null;
    }

    /** The list of an activity once laid out with at least the given number of rows. */
    static RecyclerView laidOut(Activity activity, int id, int rows) {
        // No frames are drawn for the list, so each poll measures it exactly at 1080×1920 and lays
        // it out, which attaches as many rows as fit. False is returned while the view is absent.
        await(() -> {
            RecyclerView list = activity.findViewById(id);
            if (list == null) return false;
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() >= rows;
        });
        // The list is looked up again because the lambda's local variable is out of scope here.
        return activity.findViewById(id);
    }

    /** The row of a list that shows the given text. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row matches when one of its visible TextViews holds exactly the text, and the
            // first match in child order wins.
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        // The failure message lists every visible text in the list.
        throw new AssertionError(text + " not in " + texts(list));
    }

    static int background(View view) {
        // Works only for views whose background is a ColorDrawable; others fail the cast.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    static RecyclerView ticketList(MainActivity main, int rows) {
        return laidOut(main, R.id.fragment_my_tickets_recycler_view, rows);
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only visible TextViews contribute, gathered depth-first in child order.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
