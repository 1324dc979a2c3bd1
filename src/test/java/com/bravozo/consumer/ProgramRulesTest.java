/*
 * Checks the rules around paratransit and schedules from the side of what must not happen. Screens
 * are driven with the wait, find, tap and press helpers from ProgramJobsTest. Before asserting
 * that a view is hidden, each test first waits for the loaded values the rule depends on, because
 * a screen that has not loaded also shows it hidden. Backend values are changed either in the seed
 * before start or after loading, to show which copy the app obeys.
 */
package com.bravozo.consumer;

import static com.bravozo.consumer.ProgramJobsTest.alert;
import static com.bravozo.consumer.ProgramJobsTest.awaitScreen;
import static com.bravozo.consumer.ProgramJobsTest.find;
import static com.bravozo.consumer.ProgramJobsTest.logInAsCommuter;
import static com.bravozo.consumer.ProgramJobsTest.openParatransit;
import static com.bravozo.consumer.ProgramJobsTest.press;
import static com.bravozo.consumer.ProgramJobsTest.settle;
import static com.bravozo.consumer.ProgramJobsTest.shown;
import static com.bravozo.consumer.ProgramJobsTest.tap;
import static com.bravozo.consumer.ProgramJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.fragments.DashboardFragment;
import com.bravozo.consumer.fragments.MyAccountFragment;
import com.bravozo.consumer.fragments.ParatransitManualEntryFragment;
import com.bravozo.consumer.fragments.ScheduleFragment;
import com.bravozo.consumer.fragments.SelectRouteFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * The program rules that the paratransit jobs rest on: the program must be enabled and the rider
 * approved, and a manual ticket's price must lie within the program's limits; and a schedule left
 * before its routes arrive opens nothing over the next screen.
 */
@Config(qualifiers = "h1600dp")
public class ProgramRulesTest extends BackendTest {

    @Test
    public void paratransitIsRefusedToARiderWhoIsNotApproved() {
        logInAsCommuter();
        MainActivity main = startMain();
        // Waits until both the account info and the program name have loaded, so the hidden button
        // reflects the refusal, not a screen still loading.
        until(() -> App.getParatransitAccountInfo() != null && SysParamsParatransit.getSysParam("ParatransitProgramName") != null);
        assertEquals(View.GONE, main.findViewById(R.id.fragment_dashboard_paratransit).getVisibility());

        // The web link reaches the paratransit screen without the dashboard button, so the refusal
        // must also hold here and return to the dashboard.
        main.handleURL(App.getUrlForWebFromString("/paratransit/"));
        press(alert("You are not an approved Access Ride user."), AlertDialog.BUTTON_POSITIVE);
        awaitScreen(main, DashboardFragment.class);
    }

    @Test
    public void paratransitIsLeftOutWhenTheProgramIsDisabled() {
        ((Map) backend.state.seed.get("sysParams")).put("ParatransitEnabledConsumer", "0");
        logIn();
        MainActivity main = startMain();
        until(() -> App.getParatransitAccountInfo() != null && SysParams.getSysParam("ParatransitEnabledConsumer") != null);
        assertEquals(View.GONE, main.findViewById(R.id.fragment_dashboard_paratransit).getVisibility());

        main.findViewById(R.id.fragment_dashboard_my_account).performClick();
        MyAccountFragment account = awaitScreen(main, MyAccountFragment.class);
        // The Universities row showing proves the account screen has rendered before Access Ride
        // is checked as absent.
        shown(account, "Universities");
        assertNull(find(account.getView(), "Access Ride"));
    }

    @Test
    public void aManualTicketPriceOutsideTheProgramLimitsIsRefused() {
        logIn();
        MainActivity main = startMain();
        ParatransitManualEntryFragment entry = openParatransit(main);
        EditText amount = entry.getView().findViewById(R.id.fragment_paratransit_manual_entry_ticket_ticket_dollar_amount);
        // The server would now take any amount: the limits the app loaded must hold on their own.
        Map<String, Object> serverLimits = (Map) backend.state.seed.get("paratransitParams");
        // These limits change only after the screen has loaded, so refusals below must come from
        // the limits the app already holds: a maximum of 20.00 and a minimum of 1.00.
        serverLimits.put("ParatransitTicketMaximumPrice", "100.00");
        serverLimits.put("ParatransitTicketMinimumPrice", "0.00");

        // 20.01 is one cent over the 20.00 maximum.
        amount.setText("20.01");
        tap(entry, "Create Ticket");
        press(alert("The maximum ticket price is $20.00"), AlertDialog.BUTTON_POSITIVE);
        // 0.99 is one cent under the 1.00 minimum.
        amount.setText("0.99");
        tap(entry, "Create Ticket");
        press(alert("The minimum ticket price is $1.00"), AlertDialog.BUTTON_POSITIVE);
        // An empty field and a lone point are both refused with the minimum message.
        amount.setText("");
        tap(entry, "Create Ticket");
        press(alert("The minimum ticket price is $1.00"), AlertDialog.BUTTON_POSITIVE);
        amount.setText(".");
        tap(entry, "Create Ticket");
        press(alert("The minimum ticket price is $1.00"), AlertDialog.BUTTON_POSITIVE);

        synchronized (backend.state) {
            assertTrue(backend.state.tickets.isEmpty());
        }
        // The balance still reads $40.00, so no refused attempt charged the card.
        shown(entry, "$40.00");
    }

    @Test
    public void schedulesLeftBeforeTheRoutesArriveOpenNoRoutePicker() {
        MainActivity main = startMain();
        synchronized (backend.state) { // the stand-in answers only once the screen is gone
            // The screen is opened and removed while the lock is held, so the backend's reply to
            // its routes request can arrive only after the screen is gone.
            main.handleURL(App.getUrlForWebFromString("/schedule/"));
            ScheduleFragment schedule = awaitScreen(main, ScheduleFragment.class);
            main.onBackPressed();
            until(() -> !schedule.isAdded());
        }
        call(done -> ConsumerAPI.getInstance().getRoutes(done)); // the same routes, asked for after
        // Lets the delayed reply and the new one land, and neither may open the picker over the
        // current screen.
        settle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag(SelectRouteFragment.class.getName()));
    }
}
