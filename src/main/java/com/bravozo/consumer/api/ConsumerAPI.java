/*
 * Single entry point for the app's server calls, built on the TTPAPI base. Each public method gets
 * a controller from createService, sometimes passing a refresh or force flag through as its second
 * argument, asks it for an Observable, and hands that with the caller's Subscriber to the private
 * subscribe helper, so results and errors arrive through that subscriber. Besides the instance
 * itself, the only state shared across calls is the base fields set once in the constructor. A few
 * calls do more than forward: saveCard chains a second request, getWalletSmartCards filters and
 * converts the card list, and processPayment picks an overload by request class.
 */
package com.bravozo.consumer.api;

import com.bravozo.base.TTPApp;
import com.bravozo.base.api.TTPAPI;
import com.bravozo.base.api.models.SysParam;
import com.bravozo.base.api.models.Ticket;
import com.bravozo.consumer.R;
import com.bravozo.consumer.api.controllers.AccountController;
import com.bravozo.consumer.api.controllers.ActivateTicketController;
import com.bravozo.consumer.api.controllers.AddToCartController;
import com.bravozo.consumer.api.controllers.CartController;
import com.bravozo.consumer.api.controllers.DefaultPaymentController;
import com.bravozo.consumer.api.controllers.ExpiredTicketController;
import com.bravozo.consumer.api.controllers.FareTypeController;
import com.bravozo.consumer.api.controllers.InstitutionController;
import com.bravozo.consumer.api.controllers.MenuController;
import com.bravozo.consumer.api.controllers.ParatransitController;
import com.bravozo.consumer.api.controllers.PaymentController;
import com.bravozo.consumer.api.controllers.PaymentOptionsController;
import com.bravozo.consumer.api.controllers.RouteController;
import com.bravozo.consumer.api.controllers.SaveCardController;
import com.bravozo.consumer.api.controllers.ScheduleController;
import com.bravozo.consumer.api.controllers.ScheduleInformationController;
import com.bravozo.consumer.api.controllers.SysParamsController;
import com.bravozo.consumer.api.controllers.TicketController;
import com.bravozo.consumer.api.controllers.TicketTransferController;
import com.bravozo.consumer.api.controllers.TicketZoneController;
import com.bravozo.consumer.api.controllers.ValidateTicketController;
import com.bravozo.consumer.api.controllers.WalletController;
import com.bravozo.consumer.api.models.Cart;
import com.bravozo.consumer.api.models.FareType;
import com.bravozo.consumer.api.models.LeftNavigationLinkItem;
import com.bravozo.consumer.api.models.OrderSummary;
import com.bravozo.consumer.api.models.ParatransitAccountInfo;
import com.bravozo.consumer.api.models.PaymentOptions;
import com.bravozo.consumer.api.models.Route;
import com.bravozo.consumer.api.models.RouteTicket;
import com.bravozo.consumer.api.models.TicketAction;
import com.bravozo.consumer.api.models.TicketType;
import com.bravozo.consumer.api.models.TransferTicketModel;
import com.bravozo.consumer.api.models.TripViewModel;
import com.bravozo.consumer.api.models.Wallet;
import com.bravozo.consumer.api.models.institutions.Institution;
import com.bravozo.consumer.api.models.institutions.InstitutionField;
import com.bravozo.consumer.api.models.institutions.InstitutionType;
import com.bravozo.consumer.api.models.requests.AddToCartItem;
import com.bravozo.consumer.api.models.requests.CardRequest;
import com.bravozo.consumer.api.models.requests.ChangePassword;
import com.bravozo.consumer.api.models.requests.ChangeReservationRequest;
import com.bravozo.consumer.api.models.requests.ChangeUsername;
import com.bravozo.consumer.api.models.requests.DefaultPayment;
import com.bravozo.consumer.api.models.requests.NoPaymentRequest;
import com.bravozo.consumer.api.models.requests.ParatransitAccountSubmission;
import com.bravozo.consumer.api.models.requests.ParatransitManualTicketRequest;
import com.bravozo.consumer.api.models.requests.PaymentRequest;
import com.bravozo.consumer.api.models.requests.RegisterMember;
import com.bravozo.consumer.api.models.requests.ResetPassword;
import com.bravozo.consumer.api.models.requests.SavedCardPaymentRequest;
import com.bravozo.consumer.api.models.requests.SmartCardAutoload;
import com.bravozo.consumer.api.models.requests.WalletPaymentRequest;
import com.bravozo.consumer.api.models.schedule.ScheduleInformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The app's calls to its backend. Each call runs on the io scheduler and reports on the main
 * thread. The base URL, client credentials and app name are settings (settings.xml).
 */
public class ConsumerAPI extends TTPAPI {

    /**
     * Created on first use and then kept for the life of the process.
     */
    private static ConsumerAPI sInstance;

    /**
     * Synchronized so threads calling at the same moment cannot create two instances.
     */
    public static synchronized ConsumerAPI getInstance() {
        if (sInstance == null) {
            sInstance = new ConsumerAPI();
        }
        return sInstance;
    }

    /**
     * Private, so getInstance is the only way in. It reads the inherited base fields once from
     * string resources, using the application context so no activity is held.
     */
    private ConsumerAPI() {
        context = TTPApp.getContext();
        baseURL = context.getString(R.string.api_base_url);
        appName = context.getString(R.string.api_app_name);
        clientId = context.getString(R.string.api_client_id);
        clientSecret = context.getString(R.string.api_client_secret);
    }

    /**
     * subscribeOn moves the request off the calling thread, and observeOn delivers onNext, onError
     * and onCompleted on the main thread so subscribers can touch views. Nothing is returned, so a
     * caller cancels by unsubscribing the Subscriber it passed, which is itself a Subscription.
     */
    private <T> void subscribe(Observable<T> observable, Subscriber<? super T> subscriber) {
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Trip days go into the path as yyyy-MM-dd, in the device's time zone.
     */
    private static String formatTripDay(Date day) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. Locale.US keeps
        // the digits ASCII, giving a four-digit year and a two-digit month and day joined by
        // hyphens.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day);
    }

    //=============================================================
    // Account
    //=============================================================

    public void register(RegisterMember member, Subscriber<? super Void> subscriber) {
        // Void results carry no data: success arrives as onCompleted and failure as onError.
        subscribe(createService(AccountController.class).register(member), subscriber);
    }

    public void resetPassword(ResetPassword request, Subscriber<? super Void> subscriber) {
        subscribe(createService(AccountController.class).reset(request), subscriber);
    }

    public void changeUsername(ChangeUsername request, Subscriber<? super Void> subscriber) {
        subscribe(createService(AccountController.class).changeUsername(request), subscriber);
    }

    public void changePassword(ChangePassword request, Subscriber<? super Void> subscriber) {
        subscribe(createService(AccountController.class).changePassword(request), subscriber);
    }

    //=============================================================
    // Settings
    //=============================================================

    public void getMenu(Subscriber<? super List<LeftNavigationLinkItem>> subscriber) {
        subscribe(createService(MenuController.class).getMenuItems(), subscriber);
    }

    public void getSystemParams(Subscriber<? super List<SysParam>> subscriber) {
        subscribe(createService(SysParamsController.class).getSysParams(), subscriber);
    }

    public void getParatransitSystemParams(Subscriber<? super List<SysParam>> subscriber) {
        subscribe(createService(SysParamsController.class).getParatransitSysParams(), subscriber);
    }

    //=============================================================
    // Tickets
    //=============================================================

    public void getActiveTickets(Subscriber<? super List<TicketType>> subscriber, boolean refresh) {
        // The refresh flag is passed as is to createService's second argument; calls without a
        // flag use the one-argument form.
        subscribe(createService(TicketController.class, refresh).getTickets(), subscriber);
    }

    public void getExpiredTickets(Subscriber<? super List<TicketType>> subscriber, boolean refresh) {
        // Expired tickets use their own controller but the same call name and flag handling as
        // getActiveTickets.
        subscribe(createService(ExpiredTicketController.class, refresh).getTickets(), subscriber);
    }

    public void activateTicket(RouteTicket ticket, Subscriber<? super RouteTicket> subscriber) {
        // Activation sends the device id with a null code in the same action model that
        // validateTicket fills with the vehicle code.
        subscribe(createService(ActivateTicketController.class).activate(new TicketAction(ticket, getDeviceId(), null)), subscriber);
    }

    /**
     * The code is the run/stop code read from the vehicle.
     */
    public void validateTicket(RouteTicket ticket, String code, Subscriber<? super RouteTicket> subscriber) {
        // The code goes into the same TicketAction, beside the device id read when the call is
        // made.
        subscribe(createService(ValidateTicketController.class).validate(new TicketAction(ticket, getDeviceId(), code)), subscriber);
    }

    public void getAvailableZonesForTicket(String ticketId, Subscriber<? super List<Route>> subscriber) {
        subscribe(createService(TicketZoneController.class).getAvailableZonesForTicket(ticketId), subscriber);
    }

    public void getTransferableZonesForTicket(String ticketId, Subscriber<? super List<Route>> subscriber) {
        // Only this lookup goes through TicketTransferController; the transfer itself is sent
        // through TicketZoneController.
        subscribe(createService(TicketTransferController.class).getTransferableZonesForTicket(ticketId), subscriber);
    }

    /**
     * The zone id is null when the transfer is to a route without zones.
     */
    public void transferTicket(String ticketId, int routeId, String zoneId, Subscriber<? super RouteTicket> subscriber) {
        // The transfer body is filled field by field; routeId is a primitive int, so unlike the
        // zone id it cannot be null.
        TransferTicketModel transfer = new TransferTicketModel();
        transfer.ticketId = ticketId;
        transfer.transferRouteId = routeId;
        transfer.transferZoneId = zoneId;
        subscribe(createService(TicketZoneController.class).transferTicket(transfer), subscriber);
    }

    public void changeTicketReservation(Integer reservationId, Integer tripId, Long tripDate, Subscriber<? super RouteTicket> subscriber) {
        // All three values are boxed and go into the request unchanged, nulls included.
        subscribe(createService(TicketController.class).changeTicketReservation(new ChangeReservationRequest(reservationId, tripId, tripDate)), subscriber);
    }

    //=============================================================
    // Fares, cart and checkout
    //=============================================================

    public void getFareTypes(Subscriber<? super List<FareType>> subscriber, boolean force) {
        // force goes to createService's second argument, as refresh does for tickets.
        subscribe(createService(FareTypeController.class, force).getFareTypes(), subscriber);
    }

    public void getTripFareTypes(Integer tripId, Long tripStartTime, Subscriber<? super List<FareType>> subscriber, boolean force) {
        // Same controller and flag as getFareTypes, through the overload that takes a trip and its
        // start time.
        subscribe(createService(FareTypeController.class, force).getFareTypes(tripId, tripStartTime), subscriber);
    }

    /**
     * The cart is replaced by the map's items.
     */
    public void addToCart(Subscriber<? super Void> subscriber, Map<Integer, AddToCartItem> items) {
        // Only the map's values are sent, in its iteration order, and the keys are dropped. The
        // values are copied into a new list when the call is made, and an empty map sends an empty
        // list.
        subscribe(createService(AddToCartController.class).addToCart(new ArrayList<>(items.values())), subscriber);
    }

    public void getCart(Subscriber<? super Cart> subscriber) {
        // No flag here: the cart is fetched through the one-argument createService.
        subscribe(createService(CartController.class).getCart(), subscriber);
    }

    /**
     * The request's class picks the controller overload, and so the body that is sent.
     */
    public void processPayment(PaymentRequest request, Subscriber<? super OrderSummary> subscriber) {
        // One controller serves all three overloads. The checks run in this order, and any request
        // that is neither a NoPaymentRequest nor a SavedCardPaymentRequest is cast to
        // WalletPaymentRequest, so callers must pass one of these three classes.
        PaymentController controller = createService(PaymentController.class);
        if (request instanceof NoPaymentRequest) {
            subscribe(controller.processPayment((NoPaymentRequest) request), subscriber);
        } else if (request instanceof SavedCardPaymentRequest) {
            subscribe(controller.processPayment((SavedCardPaymentRequest) request), subscriber);
        } else {
            subscribe(controller.processPayment((WalletPaymentRequest) request), subscriber);
        }
    }

    //=============================================================
    // Payment options, saved cards and wallet
    //=============================================================

    public void getPaymentOptions(Subscriber<? super PaymentOptions> subscriber, boolean force) {
        subscribe(createService(PaymentOptionsController.class, force).getPaymentOptions(), subscriber);
    }

    public void setDefaultPaymentMethod(DefaultPayment defaultPayment, Subscriber<? super Void> subscriber) {
        subscribe(createService(DefaultPaymentController.class).setPayment(defaultPayment), subscriber);
    }

    /**
     * Saves the card, then reports the payment options fetched again from the server, which now
     * hold it.
     */
    public void saveCard(CardRequest cardRequest, Subscriber<? super PaymentOptions> subscriber) {
        // flatMap starts the options request only when the save emits, and its true flag asks for
        // a fresh copy so the new card is included. If the save fails, no options are fetched and
        // the subscriber gets the error.
        subscribe(createService(SaveCardController.class).saveCard(cardRequest)
                .flatMap(saved -> createService(PaymentOptionsController.class, true).getPaymentOptions()), subscriber);
    }

    public void deleteCard(String paymentCardId, Subscriber<? super Void> subscriber) {
        // Only the id is sent. Unlike saveCard, the payment options are not fetched again, so
        // callers who need the new list must ask for it.
        subscribe(createService(SaveCardController.class).deleteCard(paymentCardId), subscriber);
    }

    /**
     * Reports the account's wallet card as a Wallet, or completes with nothing when it has none.
     */
    public void getWalletSmartCards(Subscriber<? super Wallet> subscriber, boolean force) {
        // The list from getSmartCards is split into single cards, and takeFirst keeps the first
        // one whose isWallet is TRUE, then completes; a null isWallet counts as false. For cards A
        // (null), B (false), C (true) and D (true), only C is converted. With no match the
        // subscriber gets onCompleted alone.
        subscribe(createService(WalletController.class, force).getSmartCards()
                .flatMap(Observable::from)
                .takeFirst(smartCard -> Boolean.TRUE.equals(smartCard.getIsWallet()))
                .map(smartCard -> {
                    // Only these twelve fields are copied from the card into the new Wallet, one
                    // setter each.
                    Wallet wallet = new Wallet();
                    wallet.setSmartCardId(smartCard.getSmartCardId());
                    wallet.setSmartCardTypeId(smartCard.getSmartCardTypeId());
                    wallet.setSmartCardType(smartCard.getSmartCardType());
                    wallet.setAutoloadCardId(smartCard.getAutoloadCardId());
                    wallet.setStatus(smartCard.getStatus());
                    wallet.setIsAutoload(smartCard.getIsAutoload());
                    wallet.setAutoloadThreshold(smartCard.getAutoloadThreshold());
                    wallet.setAutoloadAmount(smartCard.getAutoloadAmount());
                    wallet.setStoredValue(smartCard.getStoredValue());
                    wallet.setNickName(smartCard.getNickName());
                    wallet.setImage(smartCard.getImage());
                    wallet.setAutoloadCard(smartCard.getAutoloadCard());
                    return wallet;
                }), subscriber);
    }

    public void enableWallet(Subscriber<? super Void> subscriber) {
        subscribe(createService(WalletController.class).enableWallet(), subscriber);
    }

    public void updateWalletAutoload(SmartCardAutoload autoload, Subscriber<? super Void> subscriber) {
        // The autoload settings object is sent as the body exactly as the caller built it.
        subscribe(createService(WalletController.class).updateWalletAutoload(autoload), subscriber);
    }

    //=============================================================
    // Routes and schedules
    //=============================================================

    public void getRoutes(Subscriber<? super List<Route>> subscriber) {
        subscribe(createService(RouteController.class).getRoutes(), subscriber);
    }

    public void getRouteScheduleInformation(Integer routeId, Subscriber<? super ScheduleInformation> subscriber) {
        // routeId is boxed and passed unchanged.
        subscribe(createService(ScheduleInformationController.class).getSchedule(routeId), subscriber);
    }

    public void getAllRouteTripsForSelectedDay(Integer routeId, Date day, Subscriber<? super List<TripViewModel>> subscriber) {
        // The day goes into the request as the text from formatTripDay.
        subscribe(createService(ScheduleController.class).tripsForSelectedDay(routeId, formatTripDay(day)), subscriber);
    }

    public void getAllReplacementRouteTripsForSelectedDay(Integer routeId, Date day, Integer reservationId, Subscriber<? super List<TripViewModel>> subscriber) {
        // Same as the call above, plus the reservation id passed with the route and the formatted
        // day.
        subscribe(createService(ScheduleController.class).replacementTripsForSelectedDay(routeId, formatTripDay(day), reservationId), subscriber);
    }

    //=============================================================
    // Institutions
    //=============================================================

    public void getInstitutions(Subscriber<? super List<InstitutionType>> subscriber, boolean refresh) {
        // refresh is passed through as for the ticket lists; the field lookup and sign-up below
        // use the one-argument form.
        subscribe(createService(InstitutionController.class, refresh).getInstitutions(), subscriber);
    }

    public void getInstitutionFields(String institutionId, Subscriber<? super List<InstitutionField>> subscriber) {
        subscribe(createService(InstitutionController.class).getInstitutionsFields(institutionId), subscriber);
    }

    public void signUpInstitution(String institutionId, Map<String, String> fields, Subscriber<? super Institution> subscriber) {
        // The field map is handed over as given, not copied as addToCart does with its values.
        subscribe(createService(InstitutionController.class).signUp(institutionId, fields), subscriber);
    }

    //=============================================================
    // Paratransit
    //=============================================================

    /**
     * Always asked of the server while online, since the account's status changes on its side.
     */
    public void getParatransitAccountInfo(Subscriber<? super ParatransitAccountInfo> subscriber) {
        // The true flag is fixed here, not a caller's choice as in getFareTypes.
        subscribe(createService(ParatransitController.class, true).getParatransitAccountInfo(), subscriber);
    }

    public void getParatransitReloadItems(String fareTypeCode, Subscriber<? super FareType> subscriber) {
        // Reports a single FareType for the given fare type code, not a list.
        subscribe(createService(ParatransitController.class).getParatransitReloadItems(fareTypeCode), subscriber);
    }

    public void submitParatransitCustomerId(Subscriber<? super Void> subscriber, String paratransitId) {
        // The id is wrapped in a ParatransitAccountSubmission; here the subscriber comes first,
        // unlike most methods.
        subscribe(createService(ParatransitController.class).submitParatransitAccountId(new ParatransitAccountSubmission(paratransitId)), subscriber);
    }

    public void postManualParatransitTicket(ParatransitManualTicketRequest request, Subscriber<? super Ticket> subscriber) {
        // The caller builds the request, and the result is the base Ticket model rather than a
        // RouteTicket.
        subscribe(createService(ParatransitController.class).purchaseManualParatransitTicket(request), subscriber);
    }
}
