// Stand-in for the app's REST backend, which can't be had: a small HTTP server (JDK HttpServer,
// Moshi for JSON) that serves the endpoints of the app's Retrofit controllers from in-memory state
// (see State and Api). It binds to localhost; start(port) loads seed.json afresh each time.
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static standin.backend.State.empty;
import static standin.backend.State.l;
import static standin.backend.State.m;
import static standin.backend.State.map;

public class Backend {
    /** What the stand-in holds and has recorded; tests read it directly. Guarded by its own monitor. */
    public final State state;
    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();

    interface Handler { Object handle(Req r) throws Exception; }

    private record Route(String method, String[] parts, boolean user, Handler handler) {
        Map<String, String> match(List<String> segments) {
            if (segments.size() != parts.length) return null;
            Map<String, String> vars = new LinkedHashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) vars.put(parts[i].substring(1, parts[i].length() - 1), segments.get(i));
                else if (!parts[i].equals(segments.get(i))) return null;
            }
            return vars;
        }
    }

    /** An error answer: HTTP status and a JSON object body. */
    static final class Fail extends Exception {
        final int status;
        final Map<String, Object> body;

        Fail(int status, String message) { this(status, map("message", message)); }

        Fail(int status, Map<String, Object> body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }
    }

    /** One request: path variables, query, raw body, and the signed-in user once authorised. */
    static final class Req {
        final Map<String, String> vars;
        final Map<String, String> query;
        final String body;
        String userId;
        Map<String, Object> user;

        Req(Map<String, String> vars, Map<String, String> query, String body) {
            this.vars = vars;
            this.query = query;
            this.body = body;
        }

        Object json() throws Fail {
            try {
                return empty(body) ? null : State.parse(body);
            } catch (IOException | RuntimeException e) {
                throw new Fail(400, "The request body is not valid JSON.");
            }
        }

        Map<String, Object> obj() throws Fail {
            Object o = json();
            if (!(o instanceof Map)) throw new Fail(400, "The request body must be a JSON object.");
            return m(o);
        }

        Map<String, String> form() { return pairs(body); }
    }

    private Backend(int port) throws IOException {
        state = new State();
        Api api = new Api(state);
        on("POST", "/token", false, api::token);
        on("POST", "/account/register", false, api::register);
        on("POST", "/account/request-password-reset", false, api::resetPassword);
        on("POST", "/account/password", true, api::changePassword);
        on("POST", "/account/username", true, api::changeUsername);
        on("POST", "/account/push-token", true, api::pushToken);
        on("GET", "/settings/params/consumer", false, r -> api.params("sysParams"));
        on("GET", "/settings/params/paratransit", false, r -> api.params("paratransitParams"));
        on("GET", "/settings/menu", false, r -> state.seed.get("menu"));
        on("GET", "/faretypes", false, api::fareTypes);
        on("GET", "/cart", true, api::getCart);
        on("POST", "/cart", true, api::postCart);
        on("POST", "/cart/transfer", true, api::cartTransfer);
        on("POST", "/checkout/payment", true, api::checkout);
        on("GET", "/tickets/available", true, r -> api.ticketTypes(r, false));
        on("GET", "/tickets/expired", true, r -> api.ticketTypes(r, true));
        on("POST", "/tickets/reserve", true, api::reserve);
        on("POST", "/tickets/paratransit", true, api::paratransitTicket);
        on("POST", "/activate/ticket", true, api::activate);
        on("POST", "/validate/ticket", true, api::validate);
        on("GET", "/routes/zones/{ticketId}", true, api::ticketZones);
        on("GET", "/transfer/zones/{ticketId}", true, api::transferZones);
        on("GET", "/account/payment-options", true, api::paymentOptions);
        on("POST", "/account/payment-options/default", true, api::defaultPayment);
        on("POST", "/account/saved-cards", true, api::saveCard);
        on("DELETE", "/account/saved-cards/{cardId}", true, api::deleteCard);
        on("GET", "/smart-card/cards", true, api::smartCards);
        on("POST", "/smart-card/wallet", true, api::enableWallet);
        on("POST", "/smart-card/card/autoload", true, api::autoload);
        on("GET", "/account/institutions", true, api::institutions);
        on("GET", "/account/institutions/{institutionId}/fields", true, api::institutionFields);
        on("POST", "/account/institution/{institutionId}/sign-up", true, api::institutionSignUp);
        on("GET", "/account/paratransit-id", true, api::paratransitInfo);
        on("POST", "/account/paratransit-id", true, api::paratransitSubmit);
        on("GET", "/schedule/routes", false, api::scheduleRoutes);
        on("GET", "/schedule/{routeId}", false, api::schedule);
        on("GET", "/route/{routeId}/schedule/{date}", false, api::trips);
        on("GET", "/route/{routeId}/schedule/{date}/reservation/{reservationId}", true, api::trips);
        on("GET", "/{code}/items", true, api::reloadItems);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    private void on(String method, String path, boolean user, Handler handler) {
        routes.add(new Route(method, path.substring(1).split("/"), user, handler));
    }

    /** Starts a server on localhost (port 0 picks a free one) with the seed loaded afresh. */
    public static Backend start(int port) throws IOException {
        Backend b = new Backend(port);
        // HttpServer's dispatcher thread takes the daemon flag of the thread that starts it.
        Thread starter = new Thread(b.server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return b;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend stand-in listening on http://localhost:" + b.port() + "/");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        boolean userGet = false;
        try {
            List<String> segments = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().split("/"))
                if (!s.isEmpty()) segments.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
            Route route = null;
            Map<String, String> vars = null;
            boolean known = false;
            for (Route r : routes) {
                Map<String, String> v = r.match(segments);
                if (v == null) continue;
                known = true;
                if (r.method.equals(ex.getRequestMethod())) {
                    route = r;
                    vars = v;
                    break;
                }
            }
            if (route == null) throw new Fail(known ? 405 : 404, known ? "Method not allowed." : "Not found.");
            userGet = route.user && route.method.equals("GET");
            Req req = new Req(vars, pairs(ex.getRequestURI().getRawQuery()),
                    new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (state) {
                if (route.user) authorise(req, ex.getRequestHeaders().getFirst("Authorization"));
                out = route.handler.handle(req);
            }
        } catch (Fail f) {
            status = f.status;
            out = f.body;
        } catch (NumberFormatException e) {
            status = 400;
            out = map("message", "A number in the request is not valid.");
        } catch (Exception e) {
            status = 500;
            out = map("message", "Server error: " + e);
        }
        byte[] bytes = State.JSON.toJson(clean(out == null ? map() : out)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (userGet) ex.getResponseHeaders().set("Vary", "Authorization");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Bearer token → user; anything missing, unknown, expired or a guest's gives 401. */
    private void authorise(Req req, String header) throws Fail {
        String[] parts = header == null ? new String[0] : header.trim().split("\\s+", 2);
        if (parts.length < 2 || !parts[0].equalsIgnoreCase("bearer")) throw new Fail(401, "Please log in to continue.");
        Map<String, Object> token = state.tokens.get(parts[1]);
        if (token != null && l(token.get("expires")) <= State.now()) {
            state.tokens.remove(parts[1]);
            token = null;
        }
        if (token == null) throw new Fail(401, "Your session has expired. Please log in again.");
        req.userId = (String) token.get("userId");
        req.user = req.userId == null ? null : state.users.get(req.userId);
        if (req.user == null) throw new Fail(401, "Please log in to continue.");
    }

    /** Copies a response without the server-only keys (those starting with "_"). */
    private static Object clean(Object o) {
        if (o instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            m(o).forEach((k, v) -> { if (!k.startsWith("_")) out.put(k, clean(v)); });
            return out;
        }
        if (o instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object e : State.list(o)) out.add(clean(e));
            return out;
        }
        return o;
    }

    /** Decodes "a=1&b=2" (query strings and form bodies). */
    static Map<String, String> pairs(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        if (text == null) return out;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }
}
