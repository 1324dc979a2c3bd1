/*
 * Checks rules of the base layer under Robolectric, through their public behaviour. It covers
 * TTPAPI's login state from a stored token, AccessToken expiry, Signing's daily secret and
 * four-digit code, and the state, set equality and description of Tickets read from JSON. Ticket
 * JSON gives times in Unix seconds relative to the current clock, so each case sits an hour or a
 * minute from now whenever the test runs.
 */
package com.bravozo.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.bravozo.base.api.TTPAPI;
import com.bravozo.base.api.models.AccessToken;
import com.bravozo.base.api.models.Ticket;
import com.bravozo.base.api.models.Ticket.TICKET_STATE;
import com.squareup.moshi.Moshi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

/**
 * The base layer's rules that the jobs rest on: the stored token, its expiry, the ticket signing
 * secret and code, and the ticket states with their descriptions.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {
    /**
     * One default Moshi reads both the AccessToken and the Ticket JSON.
     */
    private static final Moshi MOSHI = new Moshi.Builder().build();
    /**
     * In seconds; the Signing test multiplies it by 1000 to get milliseconds.
     */
    private static final long HOUR = 3600;

    /**
     * Unix seconds, the unit that the ticket JSON dates use here.
     */
    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static Ticket ticket(String json) throws IOException {
        return MOSHI.adapter(Ticket.class).fromJson(json);
    }

    @Test
    public void theStoredTokenDecidesWhetherTheUserIsLoggedIn() throws IOException {
        TTPAPI api = new TTPAPI();
        // A fresh instance starts logged out before any token is set.
        assertFalse(api.isLoggedIn());

        api.setAccessToken(MOSHI.adapter(AccessToken.class)
                .fromJson("{\"access_token\":\"abc\",\"token_type\":\"bearer\",\"expires_in\":3600}"));
        // New instances see the token set through api, so the token outlives the instance that
        // stored it.
        assertTrue("read back from the user preferences", new TTPAPI().isLoggedIn());
        // The token type comes back capitalised, though the JSON gave it in lower case.
        assertEquals("Bearer", new TTPAPI().getAccessToken().getTokenType());

        api.logout();
        // logout clears the token for later instances too.
        assertFalse(new TTPAPI().isLoggedIn());
    }

    @Test
    public void aTokenCountsAsExpiredAMinuteBeforeItsLifetimeEnds() {
        AccessToken token = new AccessToken();
        token.setExpiresIn(3600);
        // A token that was never given a generation stamp counts as expired.
        assertTrue("never stamped", token.isExpired());
        // Of a 3600 s lifetime, 3530 s used leaves 70 s and the token is still valid; 3550 s used
        // leaves 50 s and it is expired. The cut-off therefore lies between 50 and 70 seconds
        // before the end.
        token.setGeneratedTimeStamp(System.currentTimeMillis() - 3530 * 1000L);
        assertFalse(token.isExpired());
        token.setGeneratedTimeStamp(System.currentTimeMillis() - 3550 * 1000L);
        assertTrue(token.isExpired());
    }

    @Test
    public void theTicketSecretChangesDailyAndTheCodeHasFourDigits() {
        String key = "https://passapi.example";
        // 2024-03-05 is a Tuesday: the hashed date string is "2024353".
        Signing morning = new Signing(key, new Date(1709596800000L + 1000));
        // The test expects 23 hours after the base instant to share the morning's secret and 25
        // hours after to get the next day's.
        Signing evening = new Signing(key, new Date(1709596800000L + 23 * HOUR * 1000));
        Signing nextDay = new Signing(key, new Date(1709596800000L + 25 * HOUR * 1000));

        // The expected secrets are fixed for this key and instant, so any change in how they are
        // derived fails here.
        assertEquals("d464c514be9e9b22", morning.ticketSecret());
        assertEquals(morning.ticketSecret(), evening.ticketSecret());
        assertEquals("aaef0314eca4f99a", nextDay.ticketSecret());
        // The code is checked only for its form, four digits, and for changing from one day to the
        // next.
        assertTrue(morning.ticketVerificationCode().matches("\\d{4}"));
        assertNotEquals(morning.ticketVerificationCode(), nextDay.ticketVerificationCode());
    }

    @Test
    public void ticketStatesFollowCancellationActivationTripsAndExpiry() throws IOException {
        long now = now();
        // A ticket with only a use-by date has not been activated and is INACTIVE.
        assertEquals(TICKET_STATE.INACTIVE, ticket("{\"useByDate\":" + (now + HOUR) + "}").getTicketState());
        // Activated a minute ago and expiring in an hour, the ticket is ACTIVE; with no expire
        // date at all it is ACTIVE too.
        assertEquals(TICKET_STATE.ACTIVE, ticket("{\"activationDate\":" + (now - 60) + ",\"expireDate\":" + (now + HOUR) + "}").getTicketState());
        assertEquals(TICKET_STATE.ACTIVE, ticket("{\"activationDate\":" + (now - 60) + "}").getTicketState());
        // An expire date an hour in the past makes the ticket EXPIRED.
        assertEquals(TICKET_STATE.EXPIRED, ticket("{\"activationDate\":" + (now - 2 * HOUR) + ",\"expireDate\":" + (now - HOUR) + "}").getTicketState());
        // A cancelId outranks an otherwise active ticket.
        assertEquals(TICKET_STATE.CANCELED, ticket("{\"activationDate\":" + (now - 60) + ",\"expireDate\":" + (now + HOUR) + ",\"cancelId\":7}").getTicketState());
        // With trips, a reserved trip whose date has passed gives EXPIRED, and one still ahead
        // gives INACTIVE.
        assertEquals("a reserved trip that has left", TICKET_STATE.EXPIRED,
                ticket("{\"trips\":[{\"reservationId\":1,\"tripDate\":" + (now - HOUR) + "}]}").getTicketState());
        assertEquals(TICKET_STATE.INACTIVE, ticket("{\"trips\":[{\"reservationId\":1,\"tripDate\":" + (now + HOUR) + "}]}").getTicketState());

        // A used ride of a multi-ride ticket becomes usable again once its reactivation time passed.
        Ticket rides = ticket("{\"activationDate\":" + (now - 2 * HOUR) + ",\"reactivateAfterDate\":" + (now - 60) + ",\"usageLimit\":10,\"usesRemaining\":9}");
        // Activated two hours ago, with 9 of 10 rides left and a reactivation time a minute past,
        // the ticket is INACTIVE again.
        assertEquals(TICKET_STATE.INACTIVE, rides.getTicketStateMATA());
        Ticket spent = ticket("{\"activationDate\":" + (now - 60) + ",\"usageLimit\":10,\"usesRemaining\":0}");
        // With no rides left, the ticket is INACTIVE even just after activation.
        assertEquals(TICKET_STATE.INACTIVE, spent.getTicketStateMATA());
        // With rides left and no reactivation date, the ticket is ACTIVE.
        assertEquals(TICKET_STATE.ACTIVE, ticket("{\"activationDate\":" + (now - 60) + ",\"usageLimit\":10,\"usesRemaining\":3}").getTicketStateMATA());
    }

    @Test
    public void ticketsWithTheSameIdAreOneTicketInASet() throws IOException {
        // Equality and hashing go by ticketId alone, so tickets that differ in usesRemaining still
        // make one set member.
        assertEquals(1, new HashSet<>(Arrays.asList(ticket("{\"ticketId\":\"T-1\"}"),
                ticket("{\"ticketId\":\"T-1\",\"usesRemaining\":3}"))).size());
    }

    @Test
    public void ticketDescriptionsTellTheRiderWhatIsLeft() throws IOException {
        long now = now();
        // An active multi-ride ticket describes its remaining rides, 3 here.
        assertEquals("3 rides remaining", ticket("{\"activationDate\":" + (now - 60) + ",\"expireDate\":" + (now + HOUR)
                + ",\"usageLimit\":10,\"usesRemaining\":3}").getTicketStateDescription());
        // The other descriptions are checked only by their start.
        assertStartsWith("Valid until\n", ticket("{\"activationDate\":" + (now - 60) + ",\"expireDate\":" + (now + 3 * 24 * HOUR) + "}"));
        // An expired ticket reads as used.
        assertStartsWith("Used\n", ticket("{\"activationDate\":" + (now - 2 * HOUR) + ",\"expireDate\":" + (now - HOUR) + "}"));
        // An unactivated ticket with a use-by date names that date.
        assertStartsWith("use by\n", ticket("{\"useByDate\":" + (now + 24 * HOUR) + "}"));
        // A cancelDate alone, with no activation, gives the cancel wording.
        assertStartsWith("Canceled on ", ticket("{\"cancelDate\":" + now + "}"));
    }

    /**
     * The description becomes the failure message, so a mismatch shows the whole text.
     */
    private static void assertStartsWith(String start, Ticket ticket) {
        String description = ticket.getTicketStateDescription();
        assertTrue(description, description.startsWith(start));
    }
}
