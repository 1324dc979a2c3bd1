package com.bravozo.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravozo.base.TTPApp;
import com.bravozo.base.api.LoginException;
import com.bravozo.base.api.TTPAPI;
import com.bravozo.base.api.models.Ticket;
import com.bravozo.consumer.api.BaseSubscriber;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.models.FareType;
import com.bravozo.consumer.api.models.OrderSummary;
import com.bravozo.consumer.api.models.ParatransitAccountInfo;
import com.bravozo.consumer.api.models.PaymentOptions;
import com.bravozo.consumer.api.models.PaymentSavedCard;
import com.bravozo.consumer.api.models.Route;
import com.bravozo.consumer.api.models.RouteTicket;
import com.bravozo.consumer.api.models.TicketType;
import com.bravozo.consumer.api.models.TripViewModel;
import com.bravozo.consumer.api.models.Wallet;
import com.bravozo.consumer.api.models.institutions.Institution;
import com.bravozo.consumer.api.models.institutions.InstitutionField;
import com.bravozo.consumer.api.models.institutions.InstitutionType;
import com.bravozo.consumer.api.models.requests.AddToCartItem;
import com.bravozo.consumer.api.models.requests.CardRequest;
import com.bravozo.consumer.api.models.requests.DefaultPayment;
import com.bravozo.consumer.api.models.requests.ParatransitManualTicketRequest;
import com.bravozo.consumer.api.models.requests.PaymentRequest;
import com.bravozo.consumer.api.models.requests.SavedCardPaymentRequest;
import com.bravozo.consumer.api.models.requests.WalletPaymentRequest;
import com.bravozo.consumer.api.models.schedule.ScheduleInformation;
import com.bravozo.consumer.dataobjects.OfflineTicketWrapper;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import rx.Subscriber;

/**
 * Each area of the API layer through ConsumerAPI against the backend stand-in.
 */
public class ApiTest extends BackendTest {
    private ConsumerAPI api;

    @Before
    public void takeTheApi() {
        api = ConsumerAPI.getInstance();
    }

    /** Runs one request that must fail and returns its error. */
    private <T> Throwable failure(Consumer<Subscriber<T>> request) {
        Throwable[] error = new Throwable[1];
        request.accept(new Subscriber<T>() {
            @Override public void onNext(T value) { }
            @Override public void onError(Throwable e) { error[0] = e; }
            @Override public void onCompleted() { }
        });
        await(() -> error[0] != null);
        return error[0];
    }

    private List<RouteTicket> tickets() {
        List<RouteTicket> all = new ArrayList<>();
        List<TicketType> types = call(s -> api.getActiveTickets(s, true));
        types.forEach(type -> all.addAll(type.getItems()));
        return all;
    }

    private OrderSummary buy(int itemId, int quantity, PaymentRequest payment) {
        HashMap<Integer, AddToCartItem> cart = new HashMap<>();
        cart.put(itemId, new AddToCartItem(itemId, 0, quantity, 0.0, false, ""));
        call(s -> api.addToCart(s, cart));
        return call(s -> api.processPayment(payment, s));
    }

    private static SavedCardPaymentRequest savedCard() {
        return new SavedCardPaymentRequest("", new CardRequest("c1", 1, "4242"), false);
    }

    @Test
    public void logInKeepsTheTokenApartFromTheOfflineTicketsAndAWrongPasswordShowsTheServersMessage() throws Exception {
        Throwable wrong = failure(s -> api.login(EMAIL, "wrong-password", s));
        assertTrue(wrong instanceof LoginException);
        assertEquals("The user name or password is incorrect.", wrong.getMessage());
        assertFalse(api.isLoggedIn());

        logIn();
        Map<String, Long> activated = new HashMap<>();
        activated.put("T-1", 1700000000L);
        App.setOfflineActivatedTickets(new OfflineTicketWrapper(activated));
        assertTrue("the token survives saving the offline tickets", new TTPAPI().isLoggedIn());

        api.setAccessToken(api.getAccessToken());
        Field inMemory = App.class.getDeclaredField("mOfflineActivatedTickets");
        inMemory.setAccessible(true);
        inMemory.set(null, null);
        assertEquals("the offline tickets survive saving the token", activated, App.getOfflineActivatedTickets().getOfflineActivatedTickets());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheCallStillSucceeds() {
        logIn();
        String expired = api.getAccessToken().getAccessToken();
        synchronized (backend.state) {
            backend.state.tokens.values().forEach(token -> token.put("expires", 0L));
        }

        assertNotNull(call(s -> api.getActiveTickets(s, true)));
        assertNotEquals(expired, api.getAccessToken().getAccessToken());
    }

    @Test
    public void aPurchasePaidWithTheSavedCardCreatesTicketsThatAreListed() {
        logIn();
        OrderSummary order = buy(101, 2, savedCard());

        assertEquals(2, order.getTickets().size());
        List<String> listed = new ArrayList<>();
        tickets().forEach(ticket -> listed.add(ticket.getTicketId()));
        assertTrue(listed.containsAll(order.getTickets()));
    }

    @Test
    public void aTicketIsActivatedOnARouteValidatedWithAnInspectorCodeAndTransferred() {
        logIn();
        buy(101, 1, savedCard());
        RouteTicket ticket = tickets().get(0);

        List<Route> routes = call(s -> api.getAvailableZonesForTicket(ticket.getTicketId(), s));
        ticket.setRouteId(routes.get(0).getRouteId());
        RouteTicket active = call(s -> api.activateTicket(ticket, s));
        assertEquals(Ticket.TICKET_STATE.ACTIVE, active.getTicketState());
        assertEquals(routes.get(0).getRouteId(), active.getRouteId());

        RouteTicket validated = call(s -> api.validateTicket(active, "4821", s));
        assertEquals(ticket.getTicketId(), validated.getTicketId());
        assertEquals(1, backend.state.validations.size());

        List<Route> transfers = call(s -> api.getTransferableZonesForTicket(ticket.getTicketId(), s));
        Route target = transfers.get(0);
        String zone = target.getStops() == null || target.getStops().isEmpty() ? null : target.getStops().get(0).getZoneId();
        call(s -> api.transferTicket(ticket.getTicketId(), target.getRouteId(), zone, s));
        OrderSummary order = call(s -> api.processPayment(savedCard(), s));
        assertEquals(1, order.getTickets().size());
        assertTrue(tickets().stream().anyMatch(t -> t.getTicketId().equals(order.getTickets().get(0)) && t.getRouteId().equals(target.getRouteId())));
    }

    @Test
    public void aSavedCardIsAddedMadeDefaultAndDeleted() {
        logIn();
        PaymentOptions options = call(s -> api.saveCard(new CardRequest(2, 12, 2040, "123", "5555555555554444", "Rider", "12345", "4444"), s));
        PaymentSavedCard card = options.getSavedCards().stream().filter(c -> "4444".equals(c.getLast4Digits())).findFirst().get();

        call(s -> api.setDefaultPaymentMethod(new DefaultPayment(1, card.getPaymentCardId()), s));
        PaymentOptions updated = call(s -> api.getPaymentOptions(s, true));
        assertTrue(updated.getSavedCards().stream().filter(c -> c.getPaymentCardId().equals(card.getPaymentCardId())).findFirst().get().isDefault());

        call(s -> api.deleteCard(card.getPaymentCardId(), s));
        assertTrue(call((Subscriber<PaymentOptions> s) -> api.getPaymentOptions(s, true)).getSavedCards().stream().noneMatch(c -> c.getPaymentCardId().equals(card.getPaymentCardId())));
    }

    @Test
    public void theWalletIsEnabledAndPaysForTickets() {
        ConsumerAPI.getInstance().login("commuter@example.com", "secret456", null);
        await(() -> api.isLoggedIn());
        assertEquals(Integer.valueOf(0), call((Subscriber<Wallet> s) -> api.getWalletSmartCards(s, true)).getStatus());
        call(s -> api.enableWallet(s));
        assertEquals(Integer.valueOf(1), call((Subscriber<Wallet> s) -> api.getWalletSmartCards(s, true)).getStatus());

        api.logout();
        logIn();
        Wallet wallet = call(s -> api.getWalletSmartCards(s, true));
        buy(101, 2, new WalletPaymentRequest(wallet));
        assertEquals(wallet.getStoredValue() - 5.0, call((Subscriber<Wallet> s) -> api.getWalletSmartCards(s, true)).getStoredValue(), 0.001);
    }

    @Test
    public void anInstitutionIsJoinedWithItsFields() {
        logIn();
        List<InstitutionType> types = call(s -> api.getInstitutions(s, true));
        Institution institution = types.get(1).getInstitutions().get(0);
        List<InstitutionField> fields = call(s -> api.getInstitutionFields(institution.getInstitutionId(), s));
        HashMap<String, String> values = new HashMap<>();
        fields.forEach(field -> values.put(field.getKey(), "E-7731"));

        Institution joined = call(s -> api.signUpInstitution(institution.getInstitutionId(), values, s));
        assertTrue(joined.getMemberEnrolled());
    }

    @Test
    public void anApprovedParatransitRiderBuysAManualTicketFromTheParatransitWallet() {
        logIn();
        ParatransitAccountInfo info = call(s -> api.getParatransitAccountInfo(s));
        assertTrue(info.isApproved());
        FareType reload = call(s -> api.getParatransitReloadItems("accesslynx", s));
        assertEquals("PARATRANSIT", reload.getCode());

        double balance = info.getWallet().getStoredValue();
        Ticket ticket = call(s -> api.postManualParatransitTicket(new ParatransitManualTicketRequest(info.getWallet().getSmartCardId(), 5.0), s));
        assertNotNull(ticket.getTicketId());
        assertEquals(balance - 5.0, call((Subscriber<ParatransitAccountInfo> s) -> api.getParatransitAccountInfo(s)).getWallet().getStoredValue(), 0.001);
    }

    @Test
    public void routesHaveSchedulesAndTripsForADay() {
        List<Route> routes = call(s -> api.getRoutes(s));
        ScheduleInformation schedule = call(s -> api.getRouteScheduleInformation(routes.get(0).getRouteId(), s));
        assertFalse(schedule.getSchedules().isEmpty());
        List<TripViewModel> trips = call(s -> api.getAllRouteTripsForSelectedDay(routes.get(0).getRouteId(), new Date(System.currentTimeMillis() + 86400000L), s));
        assertFalse(trips.isEmpty());
    }

    @Test
    public void aRequestWithoutASessionBroadcastsTheLogout() {
        boolean[] loggedOut = new boolean[1];
        LocalBroadcastManager.getInstance(TTPApp.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { loggedOut[0] = true; }
        }, new IntentFilter(TTPApp.LOGOUT_NOTIFICATION));

        api.getActiveTickets(new BaseSubscriber<>(), true);
        await(() -> loggedOut[0]);
    }
}
