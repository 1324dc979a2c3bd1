/*
 * Checks ConsumerAPI's token handling against the backend. It covers a rejected login with the
 * server's message, that saving the token and saving the offline tickets do not overwrite each
 * other, the refresh of an expired token, and how both subscribers treat an odd error body and a
 * 401. failure collects only errors and waits for one, while the inherited call waits for
 * completion.
 */
package com.bravozo.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.bravozo.base.api.APISubscriber;
import com.bravozo.base.api.LoginException;
import com.bravozo.base.api.TTPAPI;
import com.bravozo.consumer.api.BaseSubscriber;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.dataobjects.OfflineTicketWrapper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;
import rx.Subscriber;

/**
 * The API layer's token rules through ConsumerAPI against the backend stand-in.
 */
public class ApiTest extends BackendTest {
    private ConsumerAPI api;

    @Before
    public void takeTheApi() {
        // BackendTest clears ConsumerAPI's instance before each test, so this picks up a fresh
        // one.
        api = ConsumerAPI.getInstance();
    }

    /** Runs one request that must fail and returns its error. */
    private <T> Throwable failure(Consumer<Subscriber<T>> request) {
        // One-element array so the anonymous subscriber can hand its error out. A request that
        // succeeds leaves the wait to time out after 15 seconds.
        Throwable[] error = new Throwable[1];
        request.accept(new Subscriber<T>() {
            @Override public void onNext(T value) { }
            @Override public void onError(Throwable e) { error[0] = e; }
            @Override public void onCompleted() { }
        });
        await(() -> error[0] != null);
        return error[0];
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
        // A separate TTPAPI object must still report the login after the offline tickets are
        // saved.
        assertTrue("the token survives saving the offline tickets", new TTPAPI().isLoggedIn());

        // Saves the token again and then clears App's in-memory ticket field, so the comparison
        // cannot be satisfied by the object still held in memory.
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
            // Sets every server-side token's expiry to 0. The next call meets an expired token,
            // and a different token afterwards shows it was refreshed.
            backend.state.tokens.values().forEach(token -> token.put("expires", 0L));
        }

        assertNotNull(call(s -> api.getActiveTickets(s, true)));
        assertNotEquals(expired, api.getAccessToken().getAccessToken());
    }

    @Test
    public void anErrorBodyThatIsNoErrorObjectStillEndsTheCallAndA401StillEndsTheSession() {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        screen.showLoading();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The body is a JSON array, not an error object. The subscriber must still hide the
        // loading dialog and fall back to the exception's own message, which Retrofit builds from
        // the code and "Response.error()".
        new BaseSubscriber<Void>(screen).onError(httpError(500, "[\"busy\"]"));
        assertFalse("loading hidden", loading.isShowing());
        assertEquals("HTTP 500 Response.error()", messageOf(latestAlert()));

        logIn();
        String[] failure = new String[1];
        new APISubscriber<Void>() {
            @Override public void onFailure(Throwable e) { failure[0] = e.getMessage(); }
        }.onError(httpError(401, "null"));
        assertEquals("Your session has expired. Please log in again.", failure[0]);
        await(() -> !api.isLoggedIn());
    }

    private static HttpException httpError(int code, String body) {
        return new HttpException(Response.error(code, ResponseBody.create(body, MediaType.get("application/json"))));
    }
}
