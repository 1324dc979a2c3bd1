// Stand-in for the app's REST backend, which can't be had: its in-memory state, loaded afresh from
// seed.json at each start, with the lookups and ticket rules the endpoints share. Every record is a
// plain map whose keys are the JSON keys the app reads; keys starting with "_" stay on the server.
package standin.backend;

import com.bravozo.base.Signing;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class State {
    static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class);

    /** seed.json as parsed: client, params, menu, catalogue, routes, trips, institutions. */
    public final Map<String, Object> seed;
    /** userId → {userId, email, password, defaultPaymentType (1, 11 or absent), lastDeviceId}. */
    public final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    /** access token → {userId (absent for guests), deviceId, grantType, expires (epoch s)}. */
    public final Map<String, Map<String, Object>> tokens = new LinkedHashMap<>();
    /** refresh token → {userId, deviceId}; each is used once (rotated). */
    public final Map<String, Map<String, Object>> refreshTokens = new LinkedHashMap<>();
    /** userId → saved cards {paymentCardId, cardTypeId, last4Digits, expDate, isDefault}. */
    public final Map<String, List<Map<String, Object>>> savedCards = new LinkedHashMap<>();
    /** userId → smart cards (the wallet has isWallet true; status, storedValue, autoload...). */
    public final Map<String, List<Map<String, Object>>> smartCards = new LinkedHashMap<>();
    /** userId → paratransit account {paratransitId, ...RequestDate, ...ApprovedDate, ...DeniedDate, _walletId}. */
    public final Map<String, Map<String, Object>> paratransit = new LinkedHashMap<>();
    /** userId → open cart {orderId, items: [cart lines]}; replaced by each POST /cart. */
    public final Map<String, Map<String, Object>> carts = new LinkedHashMap<>();
    /** Placed orders {orderNo, guid, userId, paymentType, subtotal, total, createDate, items, tickets}. */
    public final List<Map<String, Object>> orders = new ArrayList<>();
    /** ticketId → ticket in the app's RouteTicket shape, plus _owner (userId) and _code (fare type code). */
    public final Map<String, Map<String, Object>> tickets = new LinkedHashMap<>();
    /** userId → institutionId → {memberVerifiedDate, fields}. */
    public final Map<String, Map<String, Map<String, Object>>> enrolments = new LinkedHashMap<>();
    /** deviceId → {userId, deviceId, pushToken}. */
    public final Map<String, Map<String, Object>> pushTokens = new LinkedHashMap<>();
    /** Password reset requests {email, known, date}. */
    public final List<Map<String, Object>> passwordResets = new ArrayList<>();
    /** Charges and debits {userId, paymentType, amount, cardId | smartCardId, orderNo, date}. */
    public final List<Map<String, Object>> payments = new ArrayList<>();
    /** Inspector validations {ticketId, code, deviceId, date}. */
    public final List<Map<String, Object>> validations = new ArrayList<>();
    int nextId = 1000;
    long nextOrderNo;

    State() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("seed.json not found beside standin.backend.Backend");
            seed = m(parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        nextOrderNo = l(seed.get("firstOrderNo"));
        for (Object o : list(seed.get("users"))) {
            Map<String, Object> u = new LinkedHashMap<>(m(o));
            String id = (String) u.get("userId");
            savedCards.put(id, maps(u.remove("savedCards")));
            List<Map<String, Object>> cards = maps(u.remove("smartCards"));
            for (Map<String, Object> c : cards) c.put("storedValue", d(c.get("storedValue")));
            smartCards.put(id, cards);
            Object p = u.remove("paratransit");
            if (p != null) paratransit.put(id, m(p));
            users.put(id, u);
        }
    }

    // ---- JSON and map helpers ----

    /** Parses JSON with Moshi's Object adapter; whole numbers become Long, other numbers Double. */
    static Object parse(String text) throws IOException {
        return whole(JSON.fromJson(text));
    }

    private static Object whole(Object o) {
        if (o instanceof Double && ((Double) o) % 1 == 0 && Math.abs((Double) o) < 1e15) return ((Double) o).longValue();
        if (o instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            m(o).forEach((k, v) -> out.put(k, whole(v)));
            return out;
        }
        if (o instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object e : list(o)) out.add(whole(e));
            return out;
        }
        return o;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> m(Object o) { return (Map<String, Object>) o; }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) { return o == null ? new ArrayList<>() : (List<Object>) o; }

    static List<Map<String, Object>> maps(Object o) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object e : list(o)) out.add(m(e));
        return out;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
        return out;
    }

    static Double d(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        if (o instanceof String && !((String) o).isBlank()) return Double.valueOf(((String) o).trim());
        return null;
    }

    static Long l(Object o) {
        Double v = d(o);
        return v == null ? null : v.longValue();
    }

    static String s(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        return v == null ? null : v instanceof Double || v instanceof Long ? String.valueOf(v) : v.toString();
    }

    static boolean empty(String s) { return s == null || s.trim().isEmpty(); }

    static boolean yes(Object o) { return Boolean.TRUE.equals(o); }

    static double money(double v) { return Math.round(v * 100) / 100.0; }

    static long now() { return System.currentTimeMillis() / 1000; }

    static Map<String, Object> byKey(List<Map<String, Object>> list, String key, Object value) {
        for (Map<String, Object> e : list) if (e.get(key) != null && String.valueOf(e.get(key)).equals(String.valueOf(value))) return e;
        return null;
    }

    // ---- lookups ----

    String sysParam(String name) { return (String) m(seed.get("sysParams")).get(name); }

    String paratransitParam(String name) { return (String) m(seed.get("paratransitParams")).get(name); }

    Map<String, Object> userByEmail(String email) {
        for (Map<String, Object> u : users.values())
            if (email != null && email.trim().equalsIgnoreCase((String) u.get("email"))) return u;
        return null;
    }

    String newId(String prefix) { return prefix + (++nextId); }

    /** Finds a catalogue item; the fare type it belongs to is put under "_fare" of a copy. */
    Map<String, Object> item(Object itemId) {
        for (Map<String, Object> fare : maps(seed.get("fareTypes")))
            for (Map<String, Object> item : maps(fare.get("items")))
                if (String.valueOf(item.get("itemId")).equals(String.valueOf(itemId))) {
                    Map<String, Object> copy = new LinkedHashMap<>(item);
                    copy.put("_fare", fare);
                    return copy;
                }
        return null;
    }

    Map<String, Object> route(Object routeId) { return byKey(maps(seed.get("routes")), "routeId", routeId); }

    Map<String, Object> card(String userId, String smartCardId) {
        return byKey(smartCards.computeIfAbsent(userId, k -> new ArrayList<>()), "smartCardId", smartCardId);
    }

    /** The user's wallet card, created disabled (status 0) the first time it is asked for. */
    Map<String, Object> wallet(String userId) {
        List<Map<String, Object>> cards = smartCards.computeIfAbsent(userId, k -> new ArrayList<>());
        for (Map<String, Object> c : cards) if (yes(c.get("isWallet"))) return c;
        Map<String, Object> w = map("smartCardId", newId("W-"), "isWallet", true, "status", 0L, "storedValue", 0.0,
                "isAutoload", false, "autoloadAmount", 20L, "autoloadThreshold", 10L, "smartCardType", "Wallet",
                "smartCardTypeId", "11", "nickName", "My Wallet", "registeredDate", now());
        cards.add(0, w);
        return w;
    }

    // ---- time: trips and durations (the JVM's default time zone, which the app shares) ----

    static ZoneId zone() { return ZoneId.systemDefault(); }

    /** Calendar weekday (Sun=1..Sat=7) of a service day. */
    static int weekday(LocalDate day) { return day.getDayOfWeek().getValue() % 7 + 1; }

    static int startMinutes(Map<String, Object> trip) {
        String[] hm = ((String) trip.get("start")).split(":");
        return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
    }

    static long tripStart(Map<String, Object> trip, LocalDate day) {
        return day.atStartOfDay(zone()).toEpochSecond() + startMinutes(trip) * 60L;
    }

    static boolean runsOn(Map<String, Object> trip, LocalDate day) {
        for (Object d : list(trip.get("days"))) if (l(d) == weekday(day)) return true;
        return false;
    }

    /** The trip template whose run on some service day starts at tripDate, or null. */
    Map<String, Object> tripAt(Object tripId, Long tripDate) {
        Map<String, Object> trip = byKey(maps(seed.get("trips")), "tripId", tripId);
        if (trip == null || tripDate == null) return null;
        LocalDate day = Instant.ofEpochSecond(tripDate - startMinutes(trip) * 60L).atZone(zone()).toLocalDate();
        return runsOn(trip, day) && tripStart(trip, day) == tripDate ? trip : null;
    }

    /** Seats left: capacity less the reservations held on that run by tickets that are not canceled. */
    long seatsLeft(Map<String, Object> trip, long tripDate) {
        long taken = 0;
        for (Map<String, Object> t : tickets.values())
            if (t.get("cancelDate") == null && t.get("cancelId") == null)
                for (Map<String, Object> r : maps(t.get("trips")))
                    if (String.valueOf(trip.get("tripId")).equals(String.valueOf(r.get("tripId"))) && Long.valueOf(tripDate).equals(l(r.get("tripDate")))) taken++;
        return l(trip.get("capacity")) - taken;
    }

    /** TripViewModel of one run. */
    Map<String, Object> tripView(Map<String, Object> trip, LocalDate day) {
        long start = tripStart(trip, day);
        return map("tripId", trip.get("tripId"), "tripStartTime", start, "tripHeadSign", trip.get("tripHeadSign"),
                "availableCapacity", Math.max(0, seatsLeft(trip, start)), "isInbound", trip.get("isInbound"),
                "isNextDay", startMinutes(trip) >= 24 * 60);
    }

    /** Adds a {amount, type} duration (1 minutes, 2 hours, 3 days, 4 months) to an epoch second. */
    static Long plus(long from, Object duration) {
        if (duration == null) return null;
        long amount = l(m(duration).get("amount"));
        ZonedDateTime t = Instant.ofEpochSecond(from).atZone(zone());
        switch (l(m(duration).get("type")).intValue()) {
            case 1: t = t.plusMinutes(amount); break;
            case 2: t = t.plusHours(amount); break;
            case 3: t = t.plusDays(amount); break;
            default: t = t.plusMonths(amount);
        }
        return t.toEpochSecond();
    }

    // ---- tickets ----

    /** A new ticket in the app's RouteTicket shape. spec: the item's or the seed's _ticket block. */
    Map<String, Object> newTicket(String userId, String code, String fareType, String itemName, Object itemId,
                                  double price, String confirmationText, Map<String, Object> spec) {
        long now = now();
        String id = newId("T");
        Map<String, Object> t = map("ticketId", id, "ticketNo", String.valueOf(5000000 + nextId), "fareType", fareType,
                "itemName", itemName, "itemId", itemId, "price", money(price), "createDate", now,
                "useByDate", spec.get("useByDays") == null ? null : now + l(spec.get("useByDays")) * 86400,
                "duration", spec.get("duration"), "ticketActivationType", spec.getOrDefault("activationType", 1L),
                "ticketBackgroundColor", spec.get("color"), "isTransferable", yes(spec.get("transferable")),
                "confirmationText", confirmationText, "isDeleted", false, "_owner", userId, "_code", code,
                "_routes", spec.get("routes"), "_transferRoutes", spec.get("transferRoutes"),
                "_freeTransfer", yes(spec.get("freeTransfer")));
        if (spec.get("usageLimit") != null) {
            t.put("usageLimit", l(spec.get("usageLimit")));
            t.put("usesRemaining", l(spec.get("usageLimit")));
        }
        tickets.put(id, t);
        return t;
    }

    /**
     * An N-ride ticket whose ride window has passed with rides left goes back to INACTIVE:
     * activation and expiry cleared, reactivateAfterDate = the passed expiry (api.md 4.3 pattern b).
     */
    static void settle(Map<String, Object> t) {
        Long exp = l(t.get("expireDate"));
        if (t.get("activationDate") != null && exp != null && exp <= now()
                && l(t.getOrDefault("usageLimit", 0L)) > 1 && l(t.getOrDefault("usesRemaining", 0L)) > 0) {
            t.remove("activationDate");
            t.remove("expireDate");
            t.put("reactivateAfterDate", exp);
        }
    }

    /** The dated trip nearest to now, as the app's Ticket.getUpcomingTrip picks it. */
    static Map<String, Object> nearestTrip(Map<String, Object> t) {
        Map<String, Object> best = null;
        long bestDiff = Long.MAX_VALUE;
        for (Map<String, Object> r : maps(t.get("trips"))) {
            Long date = l(r.get("tripDate"));
            if (date != null && Math.abs(date - now()) < bestDiff) {
                bestDiff = Math.abs(date - now());
                best = r;
            }
        }
        return best;
    }

    /** ACTIVE, INACTIVE, EXPIRED or CANCELED, by the app's rules plus the use-by date. */
    static String stateOf(Map<String, Object> t) {
        settle(t);
        if (t.get("cancelDate") != null || t.get("cancelId") != null) return "CANCELED";
        long now = now();
        if (t.get("activationDate") == null) {
            Long useBy = l(t.get("useByDate"));
            Map<String, Object> trip = nearestTrip(t);
            if ((useBy != null && useBy < now) || (trip != null && l(trip.get("tripDate")) < now)) return "EXPIRED";
            return "INACTIVE";
        }
        Long exp = l(t.get("expireDate"));
        return exp == null || exp > now ? "ACTIVE" : "EXPIRED";
    }

    /** The routes a ticket may be used on (empty: no route choice needed). */
    List<Map<String, Object>> ticketRoutes(Map<String, Object> t) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object id : list(t.get("_routes"))) if (route(id) != null) out.add(route(id));
        return out;
    }

    /** The day's verification code, as the app computes it (com.bravozo.base.Signing). */
    String verificationCode() { return new Signing((String) seed.get("signingKey")).ticketVerificationCode(); }
}
