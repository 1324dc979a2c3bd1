/*
 * Drives institution enrolment, paratransit ID submission, manual paratransit tickets, card
 * reload, call-to-reserve and schedule browsing through the app's own screens against the test
 * backend. Small helpers, shared with ProgramRulesTest, find a shown view by its exact text, wait
 * by advancing the main looper in 50 ms steps, tap the nearest clickable ancestor and press alert
 * buttons. Every wait goes through until, so posted UI work and API results can land between
 * checks. Tests edit backend.state.seed before the app loads it, then check what reached the
 * server by reading backend.state while holding its lock.
 */
package com.bravozo.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.fragments.BuyTicketsFragment;
import com.bravozo.consumer.fragments.CheckoutFragment;
import com.bravozo.consumer.fragments.InstitutionSignUpFragment;
import com.bravozo.consumer.fragments.InstitutionsFragment;
import com.bravozo.consumer.fragments.MyAccountFragment;
import com.bravozo.consumer.fragments.MyTicketsFragment;
import com.bravozo.consumer.fragments.OrderConfirmationFragment;
import com.bravozo.consumer.fragments.ParatransitAccountFragment;
import com.bravozo.consumer.fragments.ParatransitManualEntryFragment;
import com.bravozo.consumer.fragments.ScheduleFragment;
import com.bravozo.consumer.fragments.SelectRouteFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The institution, paratransit and schedule jobs, each run from its start through the app's own
 * screens against the backend stand-in, on a screen tall enough to show each list whole.
 */
@Config(qualifiers = "h1600dp")
public class ProgramJobsTest extends BackendTest {

    /** Lets the views lay out (RecyclerView rows appear only then) and the API's results arrive. */
    static void settle() {
        // Moves the main looper's clock on by 50 ms, running every task posted or delayed up to
        // then; each poll of until takes one such step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Waits, letting time pass on the main looper, until the condition holds. */
    static void until(BooleanSupplier condition) {
        // Each poll first advances the main looper, so UI work posted there can make the condition
        // true; the time limit is whatever await applies.
        await(() -> { settle(); return condition.getAsBoolean(); });
    }

    /** The shown view under root whose text is exactly this, or null. */
    static View find(View root, String text) {
        // A view that is not VISIBLE ends the search in its whole subtree, so text under a hidden
        // parent is never found, even when the child itself is visible.
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the full character sequence, so the match is case-sensitive and
        // untrimmed: "Submit" does not match "SUBMIT". Children are searched depth first in child
        // order, and the first match wins.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the text shows under root. */
    static View shown(View root, String text) {
        until(() -> find(root, text) != null);
        // Searches again to return the view the wait saw; this relies on the tree not changing
        // between the two calls.
        return find(root, text);
    }

    static View shown(Fragment screen, String text) {
        return shown(screen.getView(), text);
    }

    static void tap(Fragment screen, String text) {
        tap(screen.getView(), text);
    }

    /** Waits until the text shows under root and taps it where a finger would land. */
    static void tap(View root, String text) {
        View view = shown(root, text);
        // Labels are often plain TextViews inside a clickable row, so the climb goes up to the
        // first clickable ancestor, where a real tap would be handled.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        assertTrue(text + " can be tapped", view.isEnabled());
        view.performClick();
        // Settling after the click lets the navigation or request it started get under way before
        // the caller's next check.
        settle();
    }

    static void logInAsCommuter() {
        // This account's data is keyed u2 in the backend, as the paratransit test below reads it.
        ConsumerAPI.getInstance().login("commuter@example.com", "secret456", null);
        await(() -> ConsumerAPI.getInstance().isLoggedIn());
    }

    static <T extends Fragment> T awaitScreen(MainActivity main, Class<T> type) {
        // The fragment can be current before its view exists, so the wait also requires a view,
        // because callers read views from the result at once. screen(main) is inherited.
        until(() -> type.isInstance(screen(main)) && screen(main).getView() != null);
        return type.cast(screen(main));
    }

    /** Waits for an alert, AppCompat or framework, whose message holds this text. */
    static Dialog alert(String message) {
        // The message only has to contain the text, so callers may pass just a distinctive part of
        // a longer message.
        until(() -> latestAlert() != null && messageOf(latestAlert()).contains(message));
        return latestAlert();
    }

    static void press(Dialog dialog, int which) {
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : ((android.app.AlertDialog) dialog).getButton(which)).performClick();
        settle();
    }

    @Test
    public void institutionSignUpListsTheTypesInstitutionsRefusesAnEmptyFieldAndShowsTheEnrolment() {
        ((List<Map<String, Object>>) ((List<Map<String, Object>>) backend.state.seed.get("institutionTypes")).get(1).get("institutions"))
                .add(Map.of("institutionId", "E2", "name", "Harbor Authority"));
        logIn();
        MainActivity main = startMain();
        // Opens the dashboard's account screen, whose Employers row leads to the institution list.
        main.findViewById(R.id.fragment_dashboard_my_account).performClick();
        tap(awaitScreen(main, MyAccountFragment.class), "Employers");

        InstitutionsFragment institutions = awaitScreen(main, InstitutionsFragment.class);
        shown(institutions, "City Hospital");
        assertNull("only the chosen type's institutions", find(institutions.getView(), "State University"));
        tap(institutions, "City Hospital");

        InstitutionSignUpFragment signUp = awaitScreen(main, InstitutionSignUpFragment.class);
        tap(signUp, "Submit");
        // Consent is asked before the fields are checked, so the empty form still raises the
        // confirm alert, and only after it is accepted does the toast refuse the form.
        press(alert("City Hospital may confirm"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Please fill out all fields", ShadowToast.getTextOfLatestToast());

        EditText employeeId = signUp.getView().findViewById(R.id.fragment_institution_sign_up_item_text);
        employeeId.setText("H-7731");
        tap(signUp, "Submit");
        // Declining consent must send nothing, even with the field now filled in.
        press(alert("City Hospital may confirm"), AlertDialog.BUTTON_NEGATIVE);
        assertTrue("nothing is sent without consent", backend.state.enrolments.isEmpty());
        tap(signUp, "Submit");
        press(alert("City Hospital may confirm"), AlertDialog.BUTTON_POSITIVE);
        // This second alert appears only once the server has stored the enrolment.
        press(alert("You are enrolled in the City Hospital"), AlertDialog.BUTTON_POSITIVE);

        // The same instance must come back, so the list was kept and refreshed in place rather
        // than rebuilt.
        assertEquals(institutions, awaitScreen(main, InstitutionsFragment.class));
        // the row of the institution not enrolled, reused for the enrolled one, shows it verified
        shown(institutions, "VERIFIED");
        RecyclerView list = institutions.getView().findViewById(R.id.fragment_institutions_recycler_view);
        // Position 1 is the seeded second institution, which is not enrolled; binding position 0
        // into its holder copies what recycling would do without any scrolling.
        RecyclerView.ViewHolder reused = list.findViewHolderForAdapterPosition(1);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).onBindViewHolder(reused, 0);
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.fragment_institutions_list_item_verify).getVisibility());
        tap(institutions, "VERIFIED");
        // Tapping the verified row shows the enrolment message again.
        alert("You are enrolled in the City Hospital");
        // Holding the state's lock keeps the backend from writing while the map is read; the
        // enrolment sits under user u1 and institution E1.
        synchronized (backend.state) {
            assertEquals("H-7731", ((Map) backend.state.enrolments.get("u1").get("E1").get("fields")).get("employeeId"));
        }
    }

    @Test
    public void aParatransitIdIsSubmittedFromMyAccountAndItsApprovalShows() {
        logInAsCommuter();
        MainActivity main = startMain();
        main.findViewById(R.id.fragment_dashboard_my_account).performClick();
        tap(awaitScreen(main, MyAccountFragment.class), "Access Ride");

        ParatransitAccountFragment account = awaitScreen(main, ParatransitAccountFragment.class);
        // This text appears once the screen has loaded the program's wording, so the field is
        // filled after loading.
        shown(account, "Enter the Access Ride ID from your approval letter. We check it within two business days.");
        ((EditText) account.getView().findViewById(R.id.fragment_paratransit_account_td_id)).setText("PT-2002");
        tap(account, "Submit");
        press(alert("Your information has been submitted."), AlertDialog.BUTTON_POSITIVE);

        TextView status = account.getView().findViewById(R.id.fragment_paratransit_account_approval_label);
        // The label changes only after the backend approves the submitted ID, and the submit
        // button is then hidden.
        until(() -> status.getText().toString().startsWith("Approved "));
        assertEquals(View.GONE, account.getView().findViewById(R.id.fragment_paratransit_account_button).getVisibility());
        synchronized (backend.state) {
            assertEquals("PT-2002", backend.state.paratransit.get("u2").get("paratransitId"));
        }
    }

    /** Opens the paratransit screen from the dashboard as the approved test user. */
    static ParatransitManualEntryFragment openParatransit(MainActivity main) {
        View button = main.findViewById(R.id.fragment_dashboard_paratransit);
        // The dashboard button shows only after the account info and program parameters arrive, as
        // ProgramRulesTest checks from the other side.
        until(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        ParatransitManualEntryFragment entry = awaitScreen(main, ParatransitManualEntryFragment.class);
        // $40.00 is the card's balance before any change, which later checks reckon from.
        shown(entry, "$40.00");
        return entry;
    }

    @Test
    public void anApprovedRiderCreatesAManualParatransitTicketFromTheDashboard() {
        logIn();
        MainActivity main = startMain();
        ParatransitManualEntryFragment entry = openParatransit(main);
        ((EditText) entry.getView().findViewById(R.id.fragment_paratransit_manual_entry_ticket_ticket_dollar_amount)).setText("12.50");
        tap(entry, "Create Ticket");
        press(alert("Your ticket has been created"), AlertDialog.BUTTON_POSITIVE);

        awaitScreen(main, MyTicketsFragment.class);
        synchronized (backend.state) {
            assertEquals(1, backend.state.tickets.size());
            // A 12.50 ticket takes the P-1 card from 40.00 to 27.50.
            assertEquals(27.5, (Double) backend.state.smartCards.get("u1").stream()
                    .filter(card -> "P-1".equals(card.get("smartCardId"))).findFirst().get().get("storedValue"), 0.001);
        }
    }

    @Test
    public void theParatransitCardIsReloadedThroughBuyTicketsAndCheckout() throws Exception {
        logIn();
        MainActivity main = startMain();
        ParatransitManualEntryFragment entry = openParatransit(main);
        // The reload fare comes on a request of its own; a tap before it arrives asks to try again.
        Field fareType = ParatransitManualEntryFragment.class.getDeclaredField("fareType");
        fareType.setAccessible(true);
        // Reads the private field by reflection, so renaming it breaks this test; the lambda
        // cannot throw a checked exception, so IllegalAccessException is rethrown as an
        // AssertionError.
        until(() -> { try { return fareType.get(entry) != null; } catch (IllegalAccessException e) { throw new AssertionError(e); } });
        tap(entry, "Add Value");

        BuyTicketsFragment buy = awaitScreen(main, BuyTicketsFragment.class);
        View row = shown(buy, "$20 Value");
        // The label sits inside the row, so the climb stops at the first ancestor that holds the
        // row's plus button.
        while (row.findViewById(R.id.buy_tickets_child_view_plus) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.buy_tickets_child_view_plus).performClick();
        // The button's text shows the count and the total, here one $20 item.
        tap(buy, "BUY 1 ITEM FOR $20.00");

        CheckoutFragment checkout = awaitScreen(main, CheckoutFragment.class);
        shown(checkout, "PRICE: $20.00");
        // Complete Order needs a payment method, so the wait lasts until the screen has picked one
        // in place of the prompt text.
        until(() -> !"Select Payment Method".contentEquals(((TextView) checkout.getView().findViewById(R.id.fragment_checkout_payment_type_button)).getText()));
        tap(checkout, "Complete Order");

        tap(awaitScreen(main, OrderConfirmationFragment.class), "Access Ride");
        // The reload shows on the paratransit screen: 40.00 + 20.00 = 60.00.
        shown(awaitScreen(main, ParatransitManualEntryFragment.class), "$60.00");
    }

    @Test
    public void callToReserveOnTheParatransitScreenDialsOnceTheUserGrantsThePermission() {
        logIn();
        MainActivity main = startMain();
        ParatransitManualEntryFragment entry = openParatransit(main);
        // The call permission has not been granted here, so confirming the dial must first ask for
        // it.
        tap(entry, "(555) 010-3000");
        press(alert("Dial (555) 010-3000?"), AlertDialog.BUTTON_POSITIVE);

        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        assertEquals("the system's permission prompt", PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(main).grantPermissions(Manifest.permission.CALL_PHONE);
        // No system prompt runs, so the grant is made and its result delivered by hand, as Android
        // would after the user accepts.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        settle();

        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The tel URI keeps only the digits of the shown number.
        assertEquals("tel:5550103000", call.getDataString());
    }

    @Test
    public void callToReserveOnAFareDialsTheReservationNumberWithThePermissionGranted() {
        MainActivity main = startMain();
        // With the permission already held, confirming the dial starts the call at once, with no
        // request.
        shadowOf(main).grantPermissions(Manifest.permission.CALL_PHONE);
        main.findViewById(R.id.fragment_dashboard_buy_tickets).performClick();
        BuyTicketsFragment buy = awaitScreen(main, BuyTicketsFragment.class);
        // The reduced fare category holds the fare offered by phone.
        tap(buy, "Reduced Fare");
        tap(buy, "Call to Reserve");
        press(alert("Dial 5550102000?"), AlertDialog.BUTTON_POSITIVE);

        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550102000", call.getDataString());
    }

    @Test
    public void theSchedulesLinkShowsTheFirstRouteAndThePickerSwitchesRoutes() {
        MainActivity main = startMain();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        tap(main.findViewById(R.id.left_drawer_recycler_view), "Schedules");

        SelectRouteFragment picker = awaitScreen(main, SelectRouteFragment.class);
        // The schedule screen is looked up by its class-name tag because the picker is the current
        // screen, yet both are added.
        ScheduleFragment schedule = (ScheduleFragment) main.getSupportFragmentManager().findFragmentByTag(ScheduleFragment.class.getName());
        shown(schedule, "Weekday");
        assertEquals("R", ((TextView) schedule.getView().findViewById(R.id.fragment_schedule_title)).getText().toString());
        RecyclerView timetable = schedule.getView().findViewById(R.id.fragment_schedule_recycler_view);
        // Kept to detect, by identity, when a new timetable replaces the first route's.
        Object redLine = timetable.getAdapter();
        shown(picker, "Red Line");
        shown(picker, "Campus Shuttle");
        // Writing the picker's arguments into a Parcel throws if they hold anything that cannot be
        // parcelled, which is what saving the screen would meet.
        Parcel.obtain().writeBundle(picker.getArguments()); // as when Android saves the screen
        tap(picker, "Blue Line");

        // The same schedule instance is reused for the picked route rather than a new one being
        // pushed.
        assertEquals(schedule, awaitScreen(main, ScheduleFragment.class));
        until(() -> timetable.getAdapter() != redLine);
        tap(schedule, "Weekday");
        shown(schedule, "Riverside");
        // Title B and the Riverside stop come from the Blue Line, so the switch took effect.
        assertEquals("B", ((TextView) schedule.getView().findViewById(R.id.fragment_schedule_title)).getText().toString());
    }

    @Test
    public void aRouteWithNoStopsShowsAnEmptyTimetableWithOneDividerEachTimeItOpens() {
        ((List<Map<String, Object>>) backend.state.seed.get("routes")).get(0).put("stops", List.of());
        MainActivity main = startMain();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        tap(main.findViewById(R.id.left_drawer_recycler_view), "Schedules");
        SelectRouteFragment picker = awaitScreen(main, SelectRouteFragment.class);
        ScheduleFragment schedule = (ScheduleFragment) main.getSupportFragmentManager().findFragmentByTag(ScheduleFragment.class.getName());
        shown(schedule, "Weekday"); // the first route's timetable, loaded while the picker opens
        RecyclerView timetable = schedule.getView().findViewById(R.id.fragment_schedule_recycler_view);
        Object firstLoad = timetable.getAdapter();
        tap(picker, "Red Line");

        assertEquals(schedule, awaitScreen(main, ScheduleFragment.class));
        until(() -> timetable.getAdapter() != firstLoad); // the picked route's timetable replaces it
        tap(schedule, "Weekday"); // opened, closed and opened again: the timetable's holder is bound twice
        tap(schedule, "Weekday");
        tap(schedule, "Weekday");
        RecyclerView stops = schedule.getView().findViewById(R.id.schedule_child_view_recycler_view_stops);
        RecyclerView times = schedule.getView().findViewById(R.id.schedule_child_view_recycler_view_times);
        // Zero rows in both lists, and one divider each after three taps, so binding again does
        // not add another divider.
        assertEquals(List.of(0, 0, 1, 1), List.of(stops.getChildCount(), times.getChildCount(), stops.getItemDecorationCount(), times.getItemDecorationCount()));
    }
}
