// Stand-in for the app's REST backend, which can't be had: the endpoints, each computed from the
// request and the State (api.md section 4). Backend routes to them and holds State's monitor while
// one runs. Errors are Backend.Fail (a status and a {"message"} object).
package standin.backend;

import standin.backend.Backend.Fail;
import standin.backend.Backend.Req;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static standin.backend.State.byKey;
import static standin.backend.State.d;
import static standin.backend.State.empty;
import static standin.backend.State.l;
import static standin.backend.State.list;
import static standin.backend.State.m;
import static standin.backend.State.map;
import static standin.backend.State.maps;
import static standin.backend.State.money;
import static standin.backend.State.now;
import static standin.backend.State.s;
import static standin.backend.State.stateOf;
import static standin.backend.State.yes;

final class Api {
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    private final State st;

    Api(State st) { this.st = st; }

    private static boolean same(Object a, Object b) { return a != null && b != null && String.valueOf(a).equals(String.valueOf(b)); }

    private List<Map<String, Object>> savedCards(String userId) {
        return st.savedCards.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    // ---- accounts and tokens (4.1) ----

    Object token(Req r) throws Fail {
        Map<String, String> f = r.form();
        if (!same(st.seed.get("clientId"), f.get("client_id")) || !same(st.seed.get("clientSecret"), f.get("client_secret")))
            throw tokenError("invalid_client", "The app is not authorised to sign in.");
        String userId = null, deviceId = f.get("device_id");
        switch (f.getOrDefault("grant_type", "")) {
            case "password": {
                Map<String, Object> u = st.userByEmail(f.get("username"));
                if (u == null || !u.get("password").equals(f.get("password")))
                    throw tokenError("invalid_grant", "The user name or password is incorrect.");
                userId = (String) u.get("userId");
                u.put("lastDeviceId", deviceId);
                break;
            }
            case "refresh_token": {
                Map<String, Object> old = st.refreshTokens.remove(f.getOrDefault("refresh_token", ""));
                if (old == null || !st.users.containsKey(old.get("userId")))
                    throw tokenError("invalid_grant", "The session has ended. Please log in again.");
                userId = (String) old.get("userId");
                if (deviceId == null) deviceId = (String) old.get("deviceId");
                break;
            }
            case "client_credentials":
                break;
            default:
                throw tokenError("unsupported_grant_type", "The grant type is not supported.");
        }
        long life = l(st.seed.get("tokenLifetimeSeconds"));
        String access = UUID.randomUUID().toString().replace("-", "");
        st.tokens.put(access, map("userId", userId, "deviceId", deviceId, "grantType", f.get("grant_type"), "expires", now() + life));
        Map<String, Object> out = map("access_token", access, "token_type", "bearer", "expires_in", life);
        if (userId != null) { // guests get no refresh token
            String refresh = UUID.randomUUID().toString().replace("-", "");
            st.refreshTokens.put(refresh, map("userId", userId, "deviceId", deviceId));
            out.put("refresh_token", refresh);
        }
        return out;
    }

    private static Fail tokenError(String error, String text) {
        return new Fail(400, map("error", error, "error_description", text));
    }

    Object register(Req r) throws Fail {
        Map<String, Object> b = r.obj();
        String email = s(b, "email") == null ? "" : s(b, "email").trim(), password = s(b, "password");
        if (!email.matches(EMAIL)) throw new Fail(400, "Please enter a valid e-mail address.");
        if (password == null || password.length() < 6) throw new Fail(400, "The password must be at least 6 characters.");
        if (st.userByEmail(email) != null) throw new Fail(409, "This e-mail address is already registered.");
        String id = st.newId("u");
        st.users.put(id, map("userId", id, "email", email, "password", password));
        savedCards(id);
        st.wallet(id);
        if (!empty(s(b, "paratransitId"))) requestParatransit(id, s(b, "paratransitId").trim());
        return null;
    }

    /** Always 200, known address or not, so that nobody can probe for accounts. */
    Object resetPassword(Req r) throws Fail {
        String email = s(r.obj(), "email");
        st.passwordResets.add(map("email", email, "known", st.userByEmail(email) != null, "date", now()));
        return null;
    }

    Object changePassword(Req r) throws Fail {
        Map<String, Object> b = r.obj();
        String next = s(b, "newPassword");
        if (!r.user.get("password").equals(s(b, "currentPassword"))) throw new Fail(400, "The current password is incorrect.");
        if (next == null || next.length() < 6) throw new Fail(400, "The new password must be at least 6 characters.");
        r.user.put("password", next);
        return null;
    }

    /** The new address as email, and the password. */
    Object changeUsername(Req r) throws Fail {
        Map<String, Object> b = r.obj();
        String email = s(b, "email");
        if (!r.user.get("password").equals(s(b, "password"))) throw new Fail(400, "The password is incorrect.");
        if (email == null || !email.trim().matches(EMAIL)) throw new Fail(400, "Please enter a valid e-mail address.");
        Map<String, Object> other = st.userByEmail(email);
        if (other != null && other != r.user) throw new Fail(409, "This e-mail address is already registered.");
        r.user.put("email", email.trim());
        return null;
    }

    Object pushToken(Req r) throws Fail {
        Map<String, Object> b = r.obj();
        String device = s(b, "deviceId");
        if (empty(device)) throw new Fail(400, "A device id is required.");
        st.pushTokens.put(device, map("userId", r.userId, "deviceId", device, "pushToken", s(b, "pushToken")));
        return null;
    }

    // ---- settings and catalogue (4.2, 4.9, 4.10) ----

    Object params(String key) {
        List<Object> out = new ArrayList<>();
        m(st.seed.get(key)).forEach((name, value) -> out.add(map("sysParamId", (long) out.size() + 1, "name", name, "value", value)));
        return out;
    }

    /** Fare types with their active items; with tripId and tripDate, the reservable ones for that run. */
    Object fareTypes(Req r) throws Fail {
        boolean forTrip = r.query.containsKey("tripId") || r.query.containsKey("tripDate");
        if (forTrip) {
            Long date = l(r.query.get("tripDate"));
            if (st.tripAt(r.query.get("tripId"), date) == null || date <= now()) throw new Fail(404, "This trip does not run at that time.");
        }
        // A non-purchasable item says "call to reserve", which needs the phone number param.
        boolean phone = !empty(st.sysParam("TicketReservationPhoneNumber"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> fare : maps(st.seed.get("fareTypes"))) {
            if (yes(fare.get("_hidden")) || fare.get("_path") != null || yes(fare.get("_reservable")) != forTrip) continue;
            Map<String, Object> copy = activeItems(fare, phone);
            if (!list(copy.get("items")).isEmpty()) out.add(copy);
        }
        return out;
    }

    private static Map<String, Object> activeItems(Map<String, Object> fare, boolean nonPurchasable) {
        Map<String, Object> copy = new LinkedHashMap<>(fare);
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> item : maps(fare.get("items")))
            if (yes(item.get("isActive")) && (yes(item.get("isPurchasable")) || nonPurchasable)) items.add(item);
        copy.put("items", items);
        return copy;
    }

    /** GET /{code}/items/: the reload fare type served under that path (accesslynx: code PARATRANSIT). */
    Object reloadItems(Req r) throws Fail {
        Map<String, Object> fare = byKey(maps(st.seed.get("fareTypes")), "_path", r.vars.get("code"));
        if (fare == null) throw new Fail(404, "Not found.");
        return activeItems(fare, false);
    }

    // ---- cart, checkout, orders (4.2) ----

    /** Replaces the caller's whole cart with the lines sent, each checked and priced here. */
    Object postCart(Req r) throws Fail {
        Object body = r.json();
        if (body != null && !(body instanceof List)) throw new Fail(400, "The cart must be a list of items.");
        long cartId = ++st.nextId;
        List<Object> lines = new ArrayList<>();
        Map<String, Long> seats = new HashMap<>();
        for (Map<String, Object> it : maps(body)) lines.add(cartLine(r.userId, it, cartId, seats));
        st.carts.put(r.userId, map("orderId", cartId, "items", lines));
        return null;
    }

    private Map<String, Object> cartLine(String userId, Map<String, Object> it, long cartId, Map<String, Long> seats) throws Fail {
        Map<String, Object> item = st.item(it.get("itemId"));
        if (item == null) throw new Fail(400, "Item not found");
        Map<String, Object> fare = m(item.get("_fare"));
        if (!yes(item.get("isActive")) || !yes(item.get("isPurchasable"))) throw new Fail(400, item.get("itemName") + " can't be bought here.");
        Long qty = l(it.get("quantity"));
        if (qty == null || qty < 1 || qty > 20) throw new Fail(400, "The quantity must be between 1 and 20.");
        double price = d(item.get("price"));
        Map<String, Object> line = map("itemId", item.get("itemId"), "itemName", item.get("itemName"), "sku", item.get("sku"),
                "fareType", fare.get("fareType"), "imageUrl", fare.get("imageUrl"), "orderId", cartId, "orderItemId", (long) ++st.nextId,
                "discount", 0.0);
        if (yes(item.get("_load"))) {
            String cardId = s(it, "smartCardId");
            if (empty(cardId) || st.card(userId, cardId) == null) throw new Fail(400, "Choose one of your cards to load.");
            Double amount = d(it.get("smartCardLoadAmount"));
            if (amount != null) qty = 1L; // the amount is the whole load
            else amount = d(it.get("price")); // the paratransit reload sends the amount as the price
            if (amount == null || amount <= 0) throw new Fail(400, "The amount to load must be more than zero.");
            price = amount;
            line.put("_smartCardId", cardId);
        } else if (yes(fare.get("_reservable"))) {
            Long date = l(it.get("tripDate"));
            Map<String, Object> trip = st.tripAt(it.get("tripId"), date);
            if (trip == null || date <= now()) throw new Fail(400, "Choose an upcoming trip for " + item.get("itemName") + ".");
            takeSeats(seats, trip, date, qty);
            line.put("_tripId", trip.get("tripId"));
            line.put("_tripDate", date);
        }
        line.put("price", money(price));
        line.put("quantity", qty);
        return line;
    }

    /** Adds qty to the seats this cart takes on the run; fails when the run has fewer left. */
    private void takeSeats(Map<String, Long> seats, Map<String, Object> trip, long date, long qty) throws Fail {
        if (st.seatsLeft(trip, date) < seats.merge(trip.get("tripId") + "@" + date, qty, Long::sum))
            throw new Fail(400, "Not enough seats are left on this trip.");
    }

    Object getCart(Req r) { return cartView(st.carts.get(r.userId)); }

    /** Cart totals: total = subtotal - qtyDiscount - discount + convenienceFee + tax, never below 0. */
    private Map<String, Object> cartView(Map<String, Object> cart) {
        List<Map<String, Object>> items = cart == null ? new ArrayList<>() : maps(cart.get("items"));
        double subtotal = 0, fareTotal = 0;
        long fares = 0;
        for (Map<String, Object> line : items) {
            subtotal += d(line.get("price")) * l(line.get("quantity"));
            if (line.get("_smartCardId") == null && line.get("_transfer") == null) { // fares, not loads or transfers
                fares += l(line.get("quantity"));
                fareTotal += d(line.get("price")) * l(line.get("quantity"));
            }
        }
        Map<String, Object> p = m(st.seed.get("pricing"));
        long minQty = l(p.get("qtyDiscountMinQuantity"));
        double qtyDiscount = minQty > 0 && fares >= minQty ? money(fareTotal * d(p.get("qtyDiscountRate"))) : 0.0;
        double tax = money((subtotal - qtyDiscount) * d(p.get("taxRate")));
        double fee = subtotal > 0 ? d(p.get("convenienceFee")) : 0.0;
        return map("orderId", cart == null ? null : String.valueOf(cart.get("orderId")), "items", items,
                "subtotal", money(subtotal), "discount", 0.0, "qtyDiscount", qtyDiscount, "convenienceFee", fee,
                "tax", tax, "total", Math.max(0, money(subtotal - qtyDiscount + fee + tax)));
    }

    /** Pays for the cart (type 12 none, 1 card, 11 wallet), then issues tickets, loads and transfers. */
    Object checkout(Req r) throws Fail {
        Map<String, Object> b = r.obj();
        String uid = r.userId;
        Map<String, Object> cart = st.carts.get(uid);
        if (cart == null || list(cart.get("items")).isEmpty()) throw new Fail(400, "No items in cart");
        if ("1".equals(st.sysParam("ConsumerForceLocationForOrders")) && (b.get("lat") == null || b.get("lng") == null))
            throw new Fail(400, "Your location is required to place an order.");
        List<Map<String, Object>> lines = maps(cart.get("items"));
        Map<String, Long> seats = new HashMap<>();
        for (Map<String, Object> line : lines) { // seats and transfers may have changed since the cart was sent
            Long date = l(line.get("_tripDate"));
            Map<String, Object> trip = date == null ? null : st.tripAt(line.get("_tripId"), date);
            if (date != null) {
                if (trip == null || date <= now()) throw new Fail(400, "Not enough seats are left on this trip.");
                takeSeats(seats, trip, date, l(line.get("quantity")));
            }
            if (line.get("_transfer") != null) transferQuote(uid, m(line.get("_transfer")));
        }
        double total = d(cartView(cart).get("total"));
        long type = b.get("paymentType") == null ? 0 : l(b.get("paymentType"));
        Map<String, Object> payment = map("userId", uid, "paymentType", type, "amount", total, "date", now());
        if (type == 1) chargeCard(uid, b.get("creditCard") == null ? null : m(b.get("creditCard")), yes(b.get("saveCard")), payment);
        else if (type == 11) payFromWallet(uid, b, lines, total, payment);
        else if (type != 12 || total > 0) throw new Fail(400, "A payment method is required");

        String orderNo = String.valueOf(st.nextOrderNo++);
        List<Object> ids = new ArrayList<>(), full = new ArrayList<>();
        for (Map<String, Object> line : lines) {
            if (line.get("_smartCardId") != null) {
                Map<String, Object> card = st.card(uid, (String) line.get("_smartCardId"));
                card.put("storedValue", money(d(card.get("storedValue")) + d(line.get("price")) * l(line.get("quantity"))));
                continue;
            }
            List<Map<String, Object>> issued = new ArrayList<>();
            if (line.get("_transfer") != null) issued.add(issueTransfer(uid, m(line.get("_transfer")), d(line.get("price"))));
            else for (long q = 0; q < l(line.get("quantity")); q++) issued.add(issueFare(uid, line));
            for (Map<String, Object> t : issued) {
                t.put("orderItemId", line.get("orderItemId"));
                ids.add(t.get("ticketId"));
                full.add(t);
            }
        }
        String guid = UUID.randomUUID().toString();
        payment.put("orderNo", orderNo);
        st.payments.add(payment);
        st.orders.add(map("orderNo", orderNo, "guid", guid, "userId", uid, "paymentType", type, "subtotal", cartView(cart).get("subtotal"),
                "total", total, "createDate", now(), "items", lines, "tickets", ids));
        st.carts.remove(uid);
        return map("orderNo", orderNo, "total", total, "guid", guid, "printTickets", false, "tickets", ids, "fullTickets", full);
    }

    private Map<String, Object> issueFare(String uid, Map<String, Object> line) {
        Map<String, Object> item = st.item(line.get("itemId")), fare = m(item.get("_fare"));
        Map<String, Object> spec = item.get("_ticket") == null ? map() : m(item.get("_ticket"));
        Map<String, Object> t = st.newTicket(uid, (String) fare.get("code"), (String) fare.get("fareType"), (String) item.get("itemName"),
                item.get("itemId"), d(line.get("price")), (String) item.get("confirmationText"), spec);
        t.put("imageUrl", fare.get("imageUrl"));
        long slots = spec.get("reservations") != null ? l(spec.get("reservations")) : line.get("_tripId") != null ? 1 : 0;
        if (slots > 0) {
            List<Object> trips = new ArrayList<>();
            for (long i = 0; i < slots; i++) {
                Map<String, Object> res = map("reservationId", (long) ++st.nextId);
                if (i == 0 && line.get("_tripId") != null) moveReservation(res, st.tripAt(line.get("_tripId"), l(line.get("_tripDate"))), l(line.get("_tripDate")));
                trips.add(res); // an undated reservation is made later through POST /tickets/reserve
            }
            t.put("trips", trips);
            t.put("reservationRequired", true);
        }
        return t;
    }

    private void moveReservation(Map<String, Object> res, Map<String, Object> trip, long date) {
        res.put("tripId", trip.get("tripId"));
        res.put("tripDate", date);
        res.put("tripHeadSign", trip.get("tripHeadSign"));
        res.put("routeName", st.route(trip.get("routeId")).get("name"));
    }

    /** Saved card by cardId, or a full card checked for form (and stored when saveCard). */
    private void chargeCard(String uid, Map<String, Object> card, boolean save, Map<String, Object> payment) throws Fail {
        if (card == null) throw new Fail(400, "Card details are missing.");
        String id = s(card, "cardId");
        if (!empty(id)) {
            Map<String, Object> saved = byKey(savedCards(uid), "paymentCardId", id);
            if (saved == null) throw new Fail(400, "This card is not one of your saved cards.");
            payment.put("cardId", id);
            payment.put("last4Digits", saved.get("last4Digits"));
            return;
        }
        String error = cardError(card);
        if (error != null) throw new Fail(400, error);
        String number = digits(card);
        if (number.equals(st.seed.get("declineCardNumber"))) throw new Fail(400, "The card was declined.");
        payment.put("last4Digits", number.substring(number.length() - 4));
        if (save) payment.put("cardId", storeCard(uid, card).get("paymentCardId"));
    }

    private void payFromWallet(String uid, Map<String, Object> b, List<Map<String, Object>> lines, double total, Map<String, Object> payment) throws Fail {
        String id = b.get("walletPayment") == null ? null : s(m(b.get("walletPayment")), "smartCardId");
        Map<String, Object> w = st.card(uid, id);
        if (w == null || !yes(w.get("isWallet"))) throw new Fail(400, "Choose your wallet to pay with it.");
        if (l(w.get("status")) != 1) throw new Fail(400, "Your wallet is not enabled.");
        for (Map<String, Object> line : lines)
            if (id.equals(line.get("_smartCardId"))) throw new Fail(400, "A wallet can't pay for its own reload.");
        if (d(w.get("storedValue")) < total) throw new Fail(400, "Insufficient wallet balance");
        w.put("storedValue", money(d(w.get("storedValue")) - total));
        payment.put("smartCardId", id);
        Map<String, Object> autoCard = byKey(savedCards(uid), "paymentCardId", w.get("autoloadCardId"));
        if (yes(w.get("isAutoload")) && autoCard != null && d(w.get("storedValue")) < d(w.get("autoloadThreshold"))) {
            double amount = d(w.get("autoloadAmount"));
            w.put("storedValue", money(d(w.get("storedValue")) + amount));
            st.payments.add(map("userId", uid, "paymentType", 1L, "amount", amount, "cardId", autoCard.get("paymentCardId"),
                    "smartCardId", id, "reason", "autoload", "date", now()));
        }
    }

    private static String digits(Map<String, Object> card) {
        String n = s(card, "cardNumber");
        return n == null ? "" : n.replaceAll("[\\s-]", "");
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** Card type given, else from the number's prefix (1 Visa, 2 MasterCard, 3 Amex, 4 Discover). */
    private static Long cardType(Map<String, Object> card, String number) {
        if (card.get("cardTypeId") != null) return l(card.get("cardTypeId"));
        if (number.startsWith("4")) return 1L;
        if (number.matches("5[1-5].*|2[2-7].*")) return 2L;
        if (number.matches("3[47].*")) return 3L;
        return number.startsWith("6") ? 4L : null;
    }

    /** The form check of a full card: Luhn number, expiry not past, CVV of 3 or 4 digits, accepted type. */
    private String cardError(Map<String, Object> card) {
        String number = digits(card);
        if (!number.matches("\\d{12,19}") || !luhn(number)) return "The card number is not valid.";
        Long month = l(card.get("expiryMonth")), year = l(card.get("expiryYear"));
        if (month == null || year == null || month < 1 || month > 12) return "The expiry date is not valid.";
        if (YearMonth.of((int) (year < 100 ? year + 2000 : year), month.intValue()).isBefore(YearMonth.now())) return "The card has expired.";
        if (s(card, "cvv") == null || !s(card, "cvv").matches("\\d{3,4}")) return "The security code must be 3 or 4 digits.";
        if (byKey(maps(st.seed.get("cardTypes")), "cardTypeId", cardType(card, number)) == null) return "This card type is not accepted.";
        return null;
    }

    /** Stores a checked card (never its CVV); it becomes the default card when no card is. */
    private Map<String, Object> storeCard(String uid, Map<String, Object> card) {
        List<Map<String, Object>> cards = savedCards(uid);
        String number = digits(card);
        long year = l(card.get("expiryYear"));
        Map<String, Object> saved = map("paymentCardId", st.newId("c"), "cardTypeId", cardType(card, number),
                "last4Digits", number.substring(number.length() - 4), "expDate", String.format("%02d/%02d", l(card.get("expiryMonth")), year % 100),
                "isDefault", byKey(cards, "isDefault", true) == null);
        cards.add(saved);
        st.users.get(uid).putIfAbsent("defaultPaymentType", 1L);
        return saved;
    }

    // ---- tickets (4.3) ----

    private Map<String, Object> ownTicket(String uid, Object ticketId) throws Fail {
        Map<String, Object> t = ticketId == null ? null : st.tickets.get(String.valueOf(ticketId));
        if (t == null || !uid.equals(t.get("_owner")) || yes(t.get("isDeleted"))) throw new Fail(404, "Ticket not found.");
        return t;
    }

    /** The user's tickets grouped by fare type: available (INACTIVE, ACTIVE) or expired (EXPIRED, CANCELED). */
    Object ticketTypes(Req r, boolean expired) {
        Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Map<String, Object> t : st.tickets.values()) {
            if (!r.userId.equals(t.get("_owner")) || yes(t.get("isDeleted"))) continue;
            String state = stateOf(t);
            if ((state.equals("EXPIRED") || state.equals("CANCELED")) != expired) continue;
            Map<String, Object> fare = byKey(maps(st.seed.get("fareTypes")), "code", t.get("_code"));
            groups.computeIfAbsent(t.get("_code") + "/" + t.get("fareType"), k -> map("code", t.get("_code"), "fareType", t.get("fareType"),
                    "imageUrl", fare == null ? null : fare.get("imageUrl"), "valueId", fare == null ? null : fare.get("valueId"),
                    "tickets", new ArrayList<>()));
            list(groups.get(t.get("_code") + "/" + t.get("fareType")).get("tickets")).add(t);
        }
        return new ArrayList<>(groups.values());
    }

    Object ticketZones(Req r) throws Fail { return st.ticketRoutes(ownTicket(r.userId, r.vars.get("ticketId"))); }

    Object activate(Req r) throws Fail {
        Map<String, Object> a = r.obj();
        Map<String, Object> t = ownTicket(r.userId, a.get("ticketId"));
        String state = stateOf(t);
        if (state.equals("CANCELED")) throw new Fail(400, "This ticket has been canceled.");
        if (l(t.get("ticketActivationType")) == 2) throw new Fail(400, "This ticket is activated by a validator when you board.");
        Long again = l(t.get("reactivateAfterDate"));
        if (state.equals("ACTIVE") && (again == null || again > now())) throw new Fail(400, "This ticket is already active.");
        if (state.equals("EXPIRED")) throw new Fail(400, "This ticket has expired.");
        if ("1".equals(st.sysParam("ConsumerForceLocationForTicketActivation")) && (a.get("lat") == null || a.get("lng") == null))
            throw new Fail(400, "Your location is required to activate a ticket.");
        List<Map<String, Object>> routes = st.ticketRoutes(t);
        Map<String, Object> route = byKey(routes, "routeId", a.get("routeId"));
        if (!routes.isEmpty() && route == null) throw new Fail(400, "Choose the route you are riding.");
        use(t, a, route);
        return t;
    }

    /** Activates: now, expiry = now + duration, one ride used, device, location, route, reservation used. */
    private void use(Map<String, Object> t, Map<String, Object> a, Map<String, Object> route) throws Fail {
        long limit = l(t.getOrDefault("usageLimit", 0L));
        if (limit > 0 && l(t.getOrDefault("usesRemaining", 0L)) <= 0) throw new Fail(400, "No rides remain on this ticket.");
        long now = now();
        t.put("activationDate", now);
        t.put("expireDate", State.plus(now, t.get("duration")));
        t.remove("reactivateAfterDate");
        if (limit > 0) t.put("usesRemaining", l(t.get("usesRemaining")) - 1);
        t.put("deviceId", a.get("deviceId"));
        for (String k : new String[]{"lat", "lng", "alt", "accuracy", "course", "speed", "locationTimestamp"})
            if (a.get(k) != null) t.put(k, a.get(k));
        if (route != null) {
            t.put("routeId", route.get("routeId"));
            t.put("routeName", route.get("name"));
            t.put("shortRouteName", route.get("shortName"));
        }
        Map<String, Object> trip = State.nearestTrip(t);
        if (trip != null && trip.get("usageDate") == null) trip.put("usageDate", now);
    }

    /**
     * Inspector "mark as used": the code must be a configured run/stop code or the day's
     * verification code. An INACTIVE ticket of any activation type is activated (no route or
     * location needed from an inspector); an ACTIVE one only gets the validation recorded.
     */
    Object validate(Req r) throws Fail {
        Map<String, Object> a = r.obj();
        String code = s(a, "runStopCode") == null ? "" : s(a, "runStopCode").trim();
        if (code.isEmpty()) throw new Fail(400, "Please enter code.");
        if (!list(st.seed.get("inspectorCodes")).contains(code) && !code.equals(st.verificationCode()))
            throw new Fail(400, "The inspector code is not valid.");
        Map<String, Object> t = ownTicket(r.userId, a.get("ticketId"));
        String state = stateOf(t);
        if (state.equals("INACTIVE")) use(t, a, byKey(st.ticketRoutes(t), "routeId", a.get("routeId")));
        else if (!state.equals("ACTIVE")) throw new Fail(400, "This ticket is no longer valid.");
        st.validations.add(map("ticketId", t.get("ticketId"), "code", code, "deviceId", a.get("deviceId"), "date", now()));
        return t;
    }

    // ---- transfers (4.4) ----

    /** One of the user's tickets that is ACTIVE and transferable. */
    private Map<String, Object> transferable(String uid, Object ticketId) throws Fail {
        Map<String, Object> t = ownTicket(uid, ticketId);
        if (!stateOf(t).equals("ACTIVE") || !yes(t.get("isTransferable"))) throw new Fail(400, "This ticket can't be transferred.");
        return t;
    }

    /** Checks a transfer {ticketId, routeId, zoneId} and returns it with ticket, route and price. */
    private Map<String, Object> transferQuote(String uid, Map<String, Object> tr) throws Fail {
        Map<String, Object> t = transferable(uid, tr.get("ticketId"));
        Map<String, Object> route = st.route(tr.get("routeId"));
        boolean allowed = false;
        for (Object id : list(t.get("_transferRoutes"))) allowed |= same(id, tr.get("routeId")) && !same(id, t.get("routeId"));
        if (!allowed || route == null) throw new Fail(400, "This ticket can't be transferred to that route.");
        double price = 0;
        if (!yes(t.get("_freeTransfer"))) { // zone transfers pay the chosen stop's transfer price
            Map<String, Object> stop = byKey(maps(route.get("stops")), "zoneId", tr.get("zoneId"));
            if (stop == null) throw new Fail(400, "Choose a stop on that route.");
            price = stop.get("transferPrice") == null ? 0 : d(stop.get("transferPrice"));
        }
        Map<String, Object> quote = new LinkedHashMap<>(tr);
        quote.putAll(map("ticket", t, "route", route, "price", price));
        return quote;
    }

    /** Routes an ACTIVE transferable ticket may transfer to; free transfers list routes without stops. */
    Object transferZones(Req r) throws Fail {
        Map<String, Object> t = transferable(r.userId, r.vars.get("ticketId"));
        List<Object> out = new ArrayList<>();
        for (Object id : list(t.get("_transferRoutes"))) {
            if (same(id, t.get("routeId")) || st.route(id) == null) continue;
            Map<String, Object> route = new LinkedHashMap<>(st.route(id));
            if (yes(t.get("_freeTransfer"))) route.remove("stops");
            out.add(route);
        }
        return out;
    }

    /** Puts the transfer, with its fee, into the cart in place of whatever was there; checkout issues it. */
    Object cartTransfer(Req r) throws Fail {
        Map<String, Object> b = r.obj();
        Map<String, Object> tr = map("ticketId", s(b, "ticketId"), "routeId", b.get("transferRouteId"), "zoneId", s(b, "transferZoneId"));
        Map<String, Object> quote = transferQuote(r.userId, tr), spec = m(st.seed.get("transfer"));
        long cartId = ++st.nextId;
        st.carts.put(r.userId, map("orderId", cartId, "items", new ArrayList<>(List.of(map("itemId", spec.get("itemId"),
                "itemName", "Transfer to " + m(quote.get("route")).get("name"), "sku", "TRANSFER", "fareType", spec.get("fareType"),
                "orderId", cartId, "orderItemId", (long) ++st.nextId, "discount", 0.0, "price", money(d(quote.get("price"))),
                "quantity", 1L, "_transfer", tr)))));
        return quote.get("ticket");
    }

    /** The new transfer ticket, active at once on the target route; the old one is no longer transferable. */
    private Map<String, Object> issueTransfer(String uid, Map<String, Object> tr, double price) throws Fail {
        Map<String, Object> quote = transferQuote(uid, tr), source = m(quote.get("ticket")), route = m(quote.get("route"));
        Map<String, Object> spec = m(st.seed.get("transfer"));
        Map<String, Object> t = st.newTicket(uid, (String) spec.get("code"), (String) spec.get("fareType"), "Transfer to " + route.get("name"),
                spec.get("itemId"), price, "", spec);
        long now = now();
        t.putAll(map("activationDate", now, "expireDate", State.plus(now, spec.get("duration")), "routeId", route.get("routeId"),
                "routeName", route.get("name"), "shortRouteName", route.get("shortName"), "deviceId", source.get("deviceId")));
        source.put("isTransferable", false);
        source.put("_transferredTo", t.get("ticketId"));
        return t;
    }

    // ---- trips and reservations (4.5) ----

    /** [ticket, reservation] of one of the user's reservations. */
    @SuppressWarnings("unchecked")
    private Map<String, Object>[] reservation(String uid, Object reservationId) throws Fail {
        for (Map<String, Object> t : st.tickets.values())
            if (uid.equals(t.get("_owner")) && !yes(t.get("isDeleted")))
                for (Map<String, Object> res : maps(t.get("trips")))
                    if (same(res.get("reservationId"), reservationId)) return new Map[]{t, res};
        throw new Fail(404, "Reservation not found.");
    }

    /** The runs of a route on a yyyy-MM-dd day; with a reservation, less the run it holds. */
    Object trips(Req r) throws Fail {
        Map<String, Object> route = st.route(r.vars.get("routeId"));
        if (route == null) throw new Fail(404, "Route not found.");
        LocalDate day = day(r.vars.get("date"));
        Map<String, Object> held = r.vars.containsKey("reservationId") ? reservation(r.userId, r.vars.get("reservationId"))[1] : null;
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> trip : runs(route, day)) {
            Map<String, Object> view = st.tripView(trip, day);
            if (held == null || !same(held.get("tripId"), trip.get("tripId")) || !same(held.get("tripDate"), view.get("tripStartTime"))) out.add(view);
        }
        return out;
    }

    private static LocalDate day(String text) throws Fail {
        try {
            return LocalDate.parse(text);
        } catch (DateTimeParseException e) {
            throw new Fail(400, "The date must be given as yyyy-MM-dd.");
        }
    }

    private List<Map<String, Object>> runs(Map<String, Object> route, LocalDate day) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> trip : maps(st.seed.get("trips")))
            if (same(trip.get("routeId"), route.get("routeId")) && (day == null || State.runsOn(trip, day))) out.add(trip);
        out.sort(Comparator.comparingInt(State::startMinutes));
        return out;
    }

    /** Moves a reservation that is unused and not over 30 minutes past to an upcoming run with a free seat. */
    Object reserve(Req r) throws Fail {
        Map<String, Object> b = r.obj();
        Map<String, Object>[] found = reservation(r.userId, b.get("reservationId"));
        Map<String, Object> t = found[0], res = found[1];
        Long held = l(res.get("tripDate")), date = l(b.get("tripDate"));
        if (stateOf(t).equals("CANCELED") || res.get("usageDate") != null || (held != null && held < now() - 1800))
            throw new Fail(400, "This reservation can no longer be changed.");
        Map<String, Object> trip = st.tripAt(b.get("tripId"), date);
        if (trip == null || date <= now()) throw new Fail(400, "Choose an upcoming trip.");
        boolean same = same(res.get("tripId"), trip.get("tripId")) && date.equals(held);
        if (!same && st.seatsLeft(trip, date) < 1) throw new Fail(400, "That trip is full.");
        moveReservation(res, trip, date);
        return t;
    }

    // ---- schedules ----

    Object scheduleRoutes(Req r) {
        List<Map<String, Object>> routes = maps(st.seed.get("routes"));
        routes.sort(Comparator.comparingLong(x -> l(x.get("routeId"))));
        return routes;
    }

    private static String clock(long minutes) {
        return LocalTime.of((int) (minutes / 60 % 24), (int) (minutes % 60)).format(DateTimeFormatter.ofPattern("h:mm a", Locale.US));
    }

    /** ScheduleTrip: the time at each of the route's stops, in the route's stop order (inbound runs it backwards). */
    private static Map<String, Object> scheduleTrip(Map<String, Object> trip, List<Map<String, Object>> stops) {
        long start = State.startMinutes(trip), last = 0;
        for (Map<String, Object> stop : stops) last = Math.max(last, l(stop.get("_offset")));
        List<Object> times = new ArrayList<>();
        for (Map<String, Object> stop : stops) {
            String time = clock(start + (yes(trip.get("isInbound")) ? last - l(stop.get("_offset")) : l(stop.get("_offset"))));
            times.add(map("stopId", stop.get("stopId"), "stopName", stop.get("stopName"), "arrivalTime", time, "departureTime", time, "tripId", trip.get("tripId")));
        }
        return map("isInbound", trip.get("isInbound"), "tripHeadSign", trip.get("tripHeadSign"), "tripStartTime", clock(start), "stops", times);
    }

    /** ScheduleInformation of a route: its stops and one timetable per service-day group of the seed. */
    Object schedule(Req r) throws Fail {
        Map<String, Object> route = st.route(r.vars.get("routeId"));
        if (route == null) throw new Fail(404, "Route not found.");
        List<Map<String, Object>> stops = maps(route.get("stops"));
        List<Object> stopList = new ArrayList<>(), schedules = new ArrayList<>();
        for (Map<String, Object> stop : stops) stopList.add(map("stopId", stop.get("stopId"), "name", stop.get("stopName")));
        for (Map<String, Object> service : maps(st.seed.get("serviceDays"))) {
            List<Object> trips = new ArrayList<>();
            for (Map<String, Object> trip : runs(route, null))
                if (list(trip.get("days")).stream().anyMatch(list(service.get("days"))::contains)) trips.add(scheduleTrip(trip, stops));
            if (!trips.isEmpty()) schedules.add(map("scheduleId", service.get("scheduleId"), "name", service.get("name"), "trips", trips));
        }
        return map("stops", stopList, "schedules", schedules);
    }

    // ---- wallet, saved cards, payment options (4.6) ----

    Object smartCards(Req r) {
        st.wallet(r.userId);
        return st.smartCards.get(r.userId);
    }

    Object enableWallet(Req r) {
        st.wallet(r.userId).put("status", 1L);
        return null;
    }

    /** Autoload on needs a saved card (autoloadCardId, else the default card), amount > 0, threshold >= 0; whole dollars. */
    Object autoload(Req r) throws Fail {
        Map<String, Object> b = r.obj();
        Map<String, Object> card = st.card(r.userId, s(b, "smartCardId"));
        if (card == null) throw new Fail(404, "Card not found.");
        Double amount = d(b.get("autoloadAmount")), threshold = d(b.get("autoloadThreshold"));
        if (yes(b.get("isAutoload"))) {
            String id = s(b, "autoloadCardId");
            Map<String, Object> saved = byKey(savedCards(r.userId), empty(id) ? "isDefault" : "paymentCardId", empty(id) ? true : id);
            if (saved == null) throw new Fail(400, "Choose a saved card to reload from.");
            if (amount == null || amount <= 0 || threshold == null || threshold < 0) throw new Fail(400, "Choose an amount and a threshold.");
            card.put("autoloadCardId", saved.get("paymentCardId"));
            card.put("autoloadCard", new LinkedHashMap<>(saved));
        }
        if (amount != null && amount > 0) card.put("autoloadAmount", Math.round(amount));
        if (threshold != null && threshold >= 0) card.put("autoloadThreshold", Math.round(threshold));
        card.put("isAutoload", yes(b.get("isAutoload")));
        return null;
    }

    Object paymentOptions(Req r) {
        Long def = l(r.user.get("defaultPaymentType"));
        List<Object> methods = List.of(
                map("paymentType", 1L, "paymentDescription", "Credit Card", "isDefault", Long.valueOf(1).equals(def)),
                map("paymentType", 11L, "paymentDescription", "My Wallet", "isDefault", Long.valueOf(11).equals(def)));
        return map("cardTypes", st.seed.get("cardTypes"), "methods", methods, "savedCards", savedCards(r.userId));
    }

    /** Type 1 with one of the saved cards (it alone becomes isDefault), or type 11 with an enabled wallet. */
    Object defaultPayment(Req r) throws Fail {
        Map<String, Object> b = r.obj();
        Long type = l(b.get("paymentType"));
        if (Long.valueOf(1).equals(type)) {
            Map<String, Object> card = byKey(savedCards(r.userId), "paymentCardId", s(b, "cardId"));
            if (card == null) throw new Fail(400, "Choose one of your saved cards.");
            for (Map<String, Object> c : savedCards(r.userId)) c.put("isDefault", c == card);
        } else if (Long.valueOf(11).equals(type)) {
            if (l(st.wallet(r.userId).get("status")) != 1) throw new Fail(400, "Enable your wallet first.");
        } else throw new Fail(400, "Unknown payment type.");
        r.user.put("defaultPaymentType", type);
        return null;
    }

    /** A full card is checked and stored; a reference {cardId} to one of the user's cards changes nothing. */
    Object saveCard(Req r) throws Fail {
        Map<String, Object> b = r.obj();
        if (!empty(s(b, "cardId"))) {
            if (byKey(savedCards(r.userId), "paymentCardId", s(b, "cardId")) == null) throw new Fail(404, "Card not found.");
            return null;
        }
        String error = cardError(b);
        if (error != null) throw new Fail(400, error);
        storeCard(r.userId, b);
        return null;
    }

    /** Deleting the default card clears the card default; deleting the autoload card turns autoload off. */
    Object deleteCard(Req r) throws Fail {
        Map<String, Object> card = byKey(savedCards(r.userId), "paymentCardId", r.vars.get("cardId"));
        if (card == null) throw new Fail(404, "Card not found.");
        savedCards(r.userId).remove(card);
        if (yes(card.get("isDefault")) && Long.valueOf(1).equals(l(r.user.get("defaultPaymentType")))) r.user.remove("defaultPaymentType");
        for (Map<String, Object> sc : st.smartCards.getOrDefault(r.userId, new ArrayList<>()))
            if (same(card.get("paymentCardId"), sc.get("autoloadCardId"))) {
                sc.put("isAutoload", false);
                sc.remove("autoloadCardId");
                sc.remove("autoloadCard");
            }
        return null;
    }

    // ---- institutions (4.8) ----

    private Map<String, Object> institution(String id) throws Fail {
        for (Map<String, Object> type : maps(st.seed.get("institutionTypes"))) {
            Map<String, Object> inst = byKey(maps(type.get("institutions")), "institutionId", id);
            if (inst != null) return inst;
        }
        throw new Fail(404, "Institution not found.");
    }

    private Map<String, Object> institutionView(String uid, Map<String, Object> inst) {
        Map<String, Object> e = st.enrolments.getOrDefault(uid, new HashMap<>()).get((String) inst.get("institutionId"));
        Map<String, Object> out = new LinkedHashMap<>(inst);
        out.put("memberEnrolled", e != null);
        out.put("memberVerifiedDate", e == null ? null : e.get("memberVerifiedDate"));
        return out;
    }

    Object institutions(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> type : maps(st.seed.get("institutionTypes"))) {
            Map<String, Object> copy = new LinkedHashMap<>(type);
            List<Object> insts = new ArrayList<>();
            for (Map<String, Object> inst : maps(type.get("institutions"))) insts.add(institutionView(r.userId, inst));
            copy.put("institutions", insts);
            out.add(copy);
        }
        return out;
    }

    Object institutionFields(Req r) throws Fail { return institution(r.vars.get("institutionId")).get("_fields"); }

    /** Every field must be filled, and match the institution's rule where it has one; then the user is enrolled. */
    Object institutionSignUp(Req r) throws Fail {
        Map<String, Object> inst = institution(r.vars.get("institutionId")), b = r.obj();
        for (Map<String, Object> field : maps(inst.get("_fields")))
            if (empty(s(b, (String) field.get("key")))) throw new Fail(400, "Please fill out all fields");
        for (Map<String, Object> field : maps(inst.get("_fields"))) {
            Object rule = inst.get("_rules") == null ? null : m(inst.get("_rules")).get(field.get("key"));
            if (rule != null && !s(b, (String) field.get("key")).trim().matches((String) rule))
                throw new Fail(400, field.get("label") + " is not valid.");
        }
        st.enrolments.computeIfAbsent(r.userId, k -> new LinkedHashMap<>())
                .put((String) inst.get("institutionId"), map("memberVerifiedDate", now(), "fields", new LinkedHashMap<>(b)));
        return institutionView(r.userId, inst);
    }

    // ---- paratransit (4.7) ----

    /** Always an object; the wallet is shown once approved. */
    Object paratransitInfo(Req r) {
        Map<String, Object> p = st.paratransit.get(r.userId);
        if (p == null) return map();
        Map<String, Object> out = new LinkedHashMap<>(p);
        if (p.get("paratransitApprovedDate") != null && p.get("_walletId") != null) out.put("wallet", st.card(r.userId, (String) p.get("_walletId")));
        return out;
    }

    Object paratransitSubmit(Req r) throws Fail {
        String id = s(r.obj(), "paratransitId");
        if (empty(id)) throw new Fail(400, "Please enter your account ID to continue.");
        requestParatransit(r.userId, id.trim());
        return null;
    }

    /**
     * Records a request (clearing a denial). Approval is the agency's act; here the seed's
     * paratransitApprovePattern approves matching ids at once and creates the paratransit wallet;
     * other ids stay requested.
     */
    private void requestParatransit(String uid, String id) throws Fail {
        Map<String, Object> p = st.paratransit.computeIfAbsent(uid, k -> new LinkedHashMap<>());
        if (p.get("paratransitApprovedDate") != null) throw new Fail(409, "Your account is already approved.");
        p.put("paratransitId", id);
        p.put("paratransitRequestDate", now());
        p.remove("paratransitDeniedDate");
        p.remove("paratransitDeniedMessage");
        if (!id.matches((String) st.seed.get("paratransitApprovePattern"))) return;
        p.put("paratransitApprovedDate", now());
        if (p.get("_walletId") == null) {
            Map<String, Object> card = map("smartCardId", st.newId("P-"), "isWallet", false, "status", 1L, "storedValue", 0.0,
                    "isAutoload", false, "smartCardType", st.paratransitParam("ParatransitProgramName"), "smartCardTypeId", "21",
                    "nickName", st.paratransitParam("ParatransitProgramName") + " Wallet", "registeredDate", now());
            st.smartCards.computeIfAbsent(uid, k -> new ArrayList<>()).add(card);
            p.put("_walletId", card.get("smartCardId"));
        }
    }

    /** A paratransit ticket of the amount typed (within the params' min and max), paid from the paratransit wallet. */
    Object paratransitTicket(Req r) throws Fail {
        Map<String, Object> b = r.obj();
        Map<String, Object> p = st.paratransit.get(r.userId);
        if (p == null || p.get("paratransitApprovedDate") == null) throw new Fail(400, "You are not an approved paratransit rider.");
        String cardId = s(b, "smartCardId");
        if (cardId == null || !cardId.equals(p.get("_walletId"))) throw new Fail(400, "Pay with your paratransit wallet.");
        Map<String, Object> w = st.card(r.userId, cardId);
        Double amount = d(b.get("amount")), min = d(st.paratransitParam("ParatransitTicketMinimumPrice")), max = d(st.paratransitParam("ParatransitTicketMaximumPrice"));
        if (amount == null || (min != null && amount < min)) throw new Fail(400, String.format(Locale.US, "The minimum ticket price is $%.2f", min == null ? 0 : min));
        if (max != null && amount > max) throw new Fail(400, String.format(Locale.US, "The maximum ticket price is $%.2f", max));
        if (amount > d(w.get("storedValue"))) throw new Fail(400, "Insufficient balance in your paratransit wallet.");
        w.put("storedValue", money(d(w.get("storedValue")) - amount));
        Map<String, Object> spec = m(st.seed.get("paratransitTicket"));
        Map<String, Object> t = st.newTicket(r.userId, (String) spec.get("code"), (String) spec.get("fareType"), (String) spec.get("itemName"),
                spec.get("itemId"), amount, "", spec);
        st.payments.add(map("userId", r.userId, "paymentType", 11L, "amount", money(amount), "smartCardId", cardId, "ticketId", t.get("ticketId"), "date", now()));
        return t;
    }
}
