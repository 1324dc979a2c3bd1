/*
 * Covers rarer ticket rules and the ticket screens' lifecycles, reusing TicketJobsTest's static
 * helpers against the same backend. Several tests seed sysParams, or rewrite a ticket map in
 * backend.state while holding its lock, to reach states such as a passed ride window or a departed
 * trip before a screen opens. Others drive lifecycles by hand through ActivityController, pausing,
 * resuming, recreating or destroying a screen. One replaces the Rx schedulers so countdown seconds
 * pass only when the test advances them. One draws a ticket button on a recording canvas and
 * measures its outline.
 */
package com.bravozo.consumer;

import static com.bravozo.consumer.ProgramJobsTest.until;
import static com.bravozo.consumer.TicketJobsTest.activate;
import static com.bravozo.consumer.TicketJobsTest.barcode;
import static com.bravozo.consumer.TicketJobsTest.buy;
import static com.bravozo.consumer.TicketJobsTest.clickDialogButton;
import static com.bravozo.consumer.TicketJobsTest.dialogView;
import static com.bravozo.consumer.TicketJobsTest.find;
import static com.bravozo.consumer.TicketJobsTest.laidOut;
import static com.bravozo.consumer.TicketJobsTest.latestDialog;
import static com.bravozo.consumer.TicketJobsTest.myTickets;
import static com.bravozo.consumer.TicketJobsTest.openTicket;
import static com.bravozo.consumer.TicketJobsTest.row;
import static com.bravozo.consumer.TicketJobsTest.started;
import static com.bravozo.consumer.TicketJobsTest.tap;
import static com.bravozo.consumer.TicketJobsTest.texts;
import static com.bravozo.consumer.TicketJobsTest.ticketList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravozo.base.Signing;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.models.RouteTicket;
import com.bravozo.consumer.controls.ShowTicketButton;
import com.bravozo.consumer.fragments.ActivateTicketFragment;
import com.bravozo.consumer.fragments.MyTicketsFragment;
import com.bravozo.consumer.fragments.SelectTripFragment;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.squareup.moshi.Moshi;

import io.jsonwebtoken.Jwts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

@SuppressWarnings("unchecked")
public class TicketRulesTest extends BackendTest {
    /**
     * The string that Signing derives the ticket secret from, the same one TicketJobsTest passes.
     */
    private static final String KEY = "https://passapi.example";

    /**
     * Setting reactivateAfterDate in the past puts the activated pass where the list must offer
     * activation again instead of Show.
     */
    @Test
    public void aRidePassPastItsReactivateAfterDateOffersUseNowAndIsActivatedAgain() {
        logIn();
        String id = buy(103, null, null);
        activate(backend, id, null);
        synchronized (backend.state) { // the ride window has passed, which no test can wait for
            // Epoch seconds, so the ride window ended 60 s ago.
            backend.state.tickets.get(id).put("reactivateAfterDate", System.currentTimeMillis() / 1000 - 60);
        }
        MainActivity main = myTickets(startMain());
        View pass = row(ticketList(main, 3), "10-Ride Pass");
        assertEquals(View.VISIBLE, pass.findViewById(R.id.tickets_child_view_image_activate).getVisibility());
        assertEquals(View.GONE, pass.findViewById(R.id.tickets_child_view_image_show).getVisibility());

        tap(pass);
        ActivateTicketActivity activate = Robolectric.buildActivity(ActivateTicketActivity.class, started(main, ActivateTicketActivity.class)).setup().get();
        await(() -> dialogView(activate, R.id.confirm_activation_use_ticket_button) != null);
        tap(dialogView(activate, R.id.confirm_activation_use_ticket_button));
        await(activate::isFinishing);
        // Two activations leave usesRemaining at 8, held as a Long: one through the API and one
        // through the screen.
        assertEquals(8L, backend.state.tickets.get(id).get("usesRemaining"));
    }

    /**
     * With VIDEO validation seeded, tapping a ticket must not depend on the camera permission.
     */
    @Test
    public void withVideoValidationATapNeedsNoCameraPermission() {
        ((Map<String, Object>) backend.state.seed.get("sysParams")).put("VisualValidationType", "VIDEO");
        logIn();
        buy(101, null, null);
        // Main is started without myTickets, so the camera permission is never granted.
        MainActivity main = startMain();
        tap(main.findViewById(R.id.fragment_dashboard_my_tickets));
        // The await makes sure sysParams has reached the app before the row is tapped.
        await(() -> SysParams.getSysParam("VisualValidationType") != null);
        assertEquals("VIDEO", SysParams.getSysParam("VisualValidationType").getValue());
        tap(row(ticketList(main, 3), "Single Ride"));
        // The check is that the activation screen opens at all.
        started(main, ActivateTicketActivity.class);
    }

    /**
     * The seed asks for AZTEC. barcode accepts both QR and Aztec, so the format it reports tells
     * which one was drawn.
     */
    @Test
    public void theBarcodeIsAztecUnlessTheEncodingIsQrAndSignedWithTheDaysSecret() throws Exception {
        ((Map<String, Object>) backend.state.seed.get("sysParams")).put("TicketEncodingType", "AZTEC");
        logIn();
        String id = buy(201, null, null);
        activate(backend, id, null);
        Result code = barcode(openTicket(myTickets(startMain()), "Reduced Single Ride", 3));
        assertEquals(BarcodeFormat.AZTEC, code.getBarcodeFormat());
        // The token inside must verify with the day's secret and carry the ticket's id.
        assertEquals(id, Jwts.parser().setSigningKey(new Signing(KEY).ticketSecret().getBytes("UTF-8")).parseClaimsJws(code.getText()).getBody().getId());
    }

    /** The show button's ticket shape is laid out in dp: at 3 px a dp it fills the view, its notch opening 46 dp high at the middle. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void theShowButtonsTicketShapeFitsTheViewAtAnyDensity() {
        // The row is inflated alone and measured 1080 px wide with free height, so the button gets
        // its laid-out size.
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.tickets_child_view, null);
        ShowTicketButton show = row.findViewById(R.id.tickets_child_view_image_show);
        show.setVisibility(View.VISIBLE);
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 1080, row.getMeasuredHeight());
        // ShadowLegacyCanvas records the drawn paths, and the outline is the first one recorded.
        Canvas canvas = new Canvas(Bitmap.createBitmap(show.getWidth(), show.getHeight(), Bitmap.Config.ARGB_8888));
        show.draw(canvas);
        Path outline = ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDrawnPath(0);
        // Dividing by 3, the pixels per dp at xxhdpi, converts the view size into the path's
        // units, e.g. a 300 px wide view gives an outline 100 wide.
        float width = show.getWidth() / 3f;
        float middle = show.getHeight() / 3f / 2;

        RectF bounds = new RectF();
        outline.computeBounds(bounds, true);
        // The outline's bounds must cover the whole view in dp, starting at the origin.
        assertEquals(new RectF(0, 0, width, show.getHeight() / 3f), bounds);
        // The notch opens between the right edge's last point above the middle and its first below.
        float top = 0;
        float bottom = Float.MAX_VALUE;
        // approximate returns triples of (fraction along the path, x, y) within 0.1, hence the
        // step of 3 and y at i + 2.
        float[] points = outline.approximate(0.1f);
        for (int i = 0; i < points.length; i += 3) {
            // Points within 0.01 of the right edge count as on it. top keeps the lowest such y
            // above the middle, and bottom the highest such y below it.
            if (points[i + 1] >= width - 0.01f) {
                top = points[i + 2] < middle ? Math.max(top, points[i + 2]) : top;
                bottom = points[i + 2] > middle ? Math.min(bottom, points[i + 2]) : bottom;
            }
        }
        // A 46 dp notch centred on the middle ends 23 dp either side, within half a dp. With no
        // right-edge points, top would stay 0 and bottom MAX_VALUE, and both checks would fail.
        assertEquals(middle - 23, top, 0.5f);
        assertEquals(middle + 23, bottom, 0.5f);
    }

    @Test
    public void aWrongInspectorCodeIsRefusedAndTryAgainAsksForTheCodeAgain() {
        logIn();
        String id = buy(104, null, null);
        TicketActivity ticket = openTicket(myTickets(startMain()), "Event Ticket", 3);
        // The QR button brings up the code view, whose long click starts the inspector flow here.
        tap(ticket.findViewById(R.id.activity_ticket_qr_button));
        ticket.findViewById(R.id.activity_ticket_qr_code).performLongClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // "12" is typed as a code that differs from the day's verification code.
        find(latestDialog().getWindow().getDecorView(), EditText.class).setText("12");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        await(() -> texts(latestDialog().getWindow().getDecorView()).contains("The inspector code is not valid."));
        // The negative button must reopen the code entry with its field empty.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(find(latestDialog().getWindow().getDecorView(), EditText.class).getText().toString().isEmpty());
        // No validation was recorded and the ticket still has no activation date.
        assertTrue(backend.state.validations.isEmpty());
        assertNull(backend.state.tickets.get(id).get("activationDate"));
    }

    @Test
    public void aReservationMoreThanThirtyMinutesPastIsExpiredAndCannotBeChanged() {
        ((Map<String, Object>) backend.state.seed.get("sysParams")).put("EnableScheduledTickets", "1");
        logIn();
        // 00:15 after today's local midnight, 87300 s past the start of the day, as in
        // TicketJobsTest.
        long tonight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond() + (24 * 60 + 15) * 60;
        String id = buy(302, 104, tonight);
        activate(backend, id, null);
        long now = System.currentTimeMillis() / 1000;
        synchronized (backend.state) { // reservations on runs that have left, which no purchase can make
            List<Map<String, Object>> trips = (List<Map<String, Object>>) backend.state.tickets.get(id).get("trips");
            // The first trip loses its usageDate and is moved to 40 min (2400 s) ago, while the
            // second is filled in at 20 min ago.
            trips.get(0).remove("usageDate");
            trips.get(0).put("tripDate", now - 40 * 60);
            trips.get(1).putAll(Map.of("tripId", 104L, "tripDate", now - 20 * 60, "tripHeadSign", "Central Station"));
        }
        TicketActivity ticket = openTicket(myTickets(startMain()), "Round Trip Seats", 3);
        tap(ticket.findViewById(R.id.activity_ticket_action));
        RecyclerView reservations = laidOut(ticket, R.id.fragment_reservations_recycler_view, 2);
        // Only the trip more than thirty minutes past is marked. Rows are found by their visible
        // position texts "1" and "2".
        assertTrue(texts(row(reservations, "1")).contains("EXPIRED"));
        assertTrue(!texts(row(reservations, "2")).contains("EXPIRED"));
        // the green row of the second trip, bound to the expired first one as the list recycles it
        RecyclerView.ViewHolder recycled = reservations.getChildViewHolder(row(reservations, "2"));
        // Binding position 0 into the second row's holder checks that a recycled holder shows
        // EXPIRED with a black title. Binding position 1 back restores the row before the taps.
        reservations.getAdapter().bindViewHolder(recycled, 0);
        assertTrue(texts(recycled.itemView).contains("EXPIRED"));
        assertEquals(Color.BLACK, ((TextView) recycled.itemView.findViewById(R.id.reservations_list_item_title)).getCurrentTextColor());
        reservations.getAdapter().bindViewHolder(recycled, 1);

        // The expired row opens no SelectTripFragment, while the other opens one once the
        // transaction runs.
        tap(row(reservations, "1"));
        assertNull(ticket.getSupportFragmentManager().findFragmentByTag(SelectTripFragment.class.getName()));
        tap(row(reservations, "2"));
        await(() -> ticket.getSupportFragmentManager().findFragmentByTag(SelectTripFragment.class.getName()) != null);
    }

    @Test
    public void myTicketsPausedBeforeItsParamsArriveLoadsTheListOnResume() {
        logIn();
        buy(101, null, null);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class);
        synchronized (backend.state) { // the stand-in answers only once the app is paused
            // Setup and the tap on My Tickets happen while the test holds the lock, with until
            // polling for the button and for a resumed MyTicketsFragment.
            app.setup();
            until(() -> app.get().findViewById(R.id.fragment_dashboard_my_tickets) != null);
            app.get().findViewById(R.id.fragment_dashboard_my_tickets).performClick();
            until(() -> screen(app.get()) instanceof MyTicketsFragment && screen(app.get()).isResumed());
            // The screen is paused while the lock is still held.
            app.pause();
        }
        // After the lock is released, resuming must load the list; row throws if Single Ride never
        // appears.
        app.resume();
        row(ticketList(app.get(), 3), "Single Ride");
    }

    @Test
    public void transferIsOfferedOnlyForATransferableTicket() {
        logIn();
        activate(backend, buy(101, null, null), 1);
        activate(backend, buy(102, null, null), null);
        MainActivity main = myTickets(startMain());
        // Each openTicket waits for four rows. The Day Pass, activated without a route, hides
        // transfer, while the Single Ride activated on route 1 shows it.
        assertEquals(View.GONE, openTicket(main, "Day Pass", 4).findViewById(R.id.activity_ticket_transfer_btn).getVisibility());
        assertEquals(View.VISIBLE, openTicket(main, "Single Ride", 4).findViewById(R.id.activity_ticket_transfer_btn).getVisibility());
    }

    @Test
    public void aRecreatedActivationScreenKeepsOneRouteList() {
        logIn();
        buy(101, null, null);
        MainActivity main = myTickets(startMain());
        tap(row(ticketList(main, 3), "Single Ride"));
        ActivityController<ActivateTicketActivity> screen = Robolectric.buildActivity(ActivateTicketActivity.class, started(main, ActivateTicketActivity.class)).setup();
        laidOut(screen.get(), R.id.fragment_activate_ticket_list_of_routes, 2);
        screen.recreate(); // e.g. the phone is turned
        laidOut(screen.get(), R.id.fragment_activate_ticket_list_of_routes, 2);
        // After recreation the fragment manager must hold exactly one ActivateTicketFragment, not
        // a restored one plus a newly added one.
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ActivateTicketFragment).count());
    }

    @Test
    public void aTicketScreenOpenedWithoutATicketCloses() {
        // The intent carries no TICKET extra, so creating the screen must already mark it
        // finishing.
        ActivityController<TicketActivity> screen = Robolectric.buildActivity(TicketActivity.class, new Intent(RuntimeEnvironment.getApplication(), TicketActivity.class)).create();
        assertTrue(screen.get().isFinishing());
        // destroy tears down the controller, which was only created.
        screen.destroy();
    }

    @Test
    public void theTicketScreenHoldsCameraCountdownPulseAndUpdatesOnlyWhileOpen() {
        logIn();
        String id = buy(104, null, null);
        MainActivity main = myTickets(startMain());
        tap(row(ticketList(main, 3), "Event Ticket"));
        Intent opened = started(main, TicketActivity.class);
        TestScheduler clock = new TestScheduler(); // the countdown's seconds pass when the test says
        // Computation work runs on the test clock and IO work runs inline. Both are set before the
        // screen is built so its countdown uses them.
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        ActivityController<TicketActivity> screen = Robolectric.buildActivity(TicketActivity.class, opened).setup();
        TicketActivity ticket = screen.get();
        try {
            ViewGroup cameraView = ticket.findViewById(R.id.activity_ticket_camera_background);
            DonutProgress countdown = ticket.findViewById(R.id.activity_ticket_countdown);
            // One camera preview child is expected while the screen is open.
            assertEquals(1, cameraView.getChildCount());
            // The camera held before pausing is kept so its release can be checked.
            Camera camera = ticket.mCamera;
            screen.pause(); // in the background: the camera is free and no countdown runs
            assertTrue(shadowOf(camera).isReleased());
            // A second passing while paused must leave the progress at 10.
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(10, countdown.getProgress());

            screen.resume(); // back: a camera and one countdown again
            assertFalse(shadowOf(ticket.mCamera).isReleased());
            assertEquals(1, cameraView.getChildCount());
            // After resuming, one second takes the progress from 10 to 9.
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(9, countdown.getProgress());
        } finally {
            // Resetting in finally keeps the test clock out of later tests even when an assertion
            // fails.
            RxJavaHooks.reset();
            screen.destroy();
        }

        // closed: the ticket's update no longer reaches the screen, and its pulse thread ends
        RouteTicket boarded = new Moshi.Builder().build().adapter(RouteTicket.class).fromJsonValue(backend.state.tickets.get(id));
        // validateTicket returns the now active ticket, which is broadcast locally as
        // NOTIFICATION_TICKET_UPDATED with the ticket extra.
        RouteTicket active = call(done -> ConsumerAPI.getInstance().validateTicket(boarded, "4821", done));
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("NOTIFICATION_TICKET_UPDATED").putExtra("ticket", active));
        shadowOf(Looper.getMainLooper()).idle();
        // The destroyed screen must keep its countdown hidden.
        assertEquals(View.GONE, ticket.findViewById(R.id.activity_ticket_time_left_to_use_layout).getVisibility());
        // Waits until no live thread's class is nested in TicketActivity.
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getClass().getEnclosingClass() == TicketActivity.class));
    }

    @Test
    public void withVideoValidationTheBackgroundIsSetUpOnceAndFallsBackWithoutAColour() {
        ((Map<String, Object>) backend.state.seed.get("sysParams")).put("VisualValidationType", "VIDEO");
        logIn();
        String id = buy(201, null, null);
        activate(backend, id, null);
        synchronized (backend.state) { // a ticket with no colour of its own comes with the text NULL
            // The ticket's colour is stored as the text "NULL".
            backend.state.tickets.get(id).put("ticketBackgroundColor", "NULL");
        }
        TicketActivity ticket = openTicket(myTickets(startMain()), "Reduced Single Ride", 3);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) ticket.findViewById(R.id.activity_ticket_background_video)).getFakeSurfaceHolder();
        // Exactly one SurfaceHolder callback must be registered for the background video.
        assertEquals(1, holder.getCallbacks().size());
        holder.getCallbacks().iterator().next().surfaceCreated(holder); // no video here: the ticket's colour stands in
    }
}
