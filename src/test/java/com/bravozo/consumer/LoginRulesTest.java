/*
 * Checks how the login form validates input and reports a server refusal. It also checks that a
 * rejected session logs the rider out, and how the login screen's loading dialog behaves. The
 * tests drive real activities built by Robolectric and read the fake backend's token stores.
 */
package com.bravozo.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.widget.Button;
import android.widget.EditText;


import com.bravozo.consumer.api.ConsumerAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules the account jobs rest on: the login form's checks, and a 401 ending the session.
 */
public class LoginRulesTest extends BackendTest {

    /** Fills the form, taps sign in, and returns the error the field then shows. */
    private static String submit(LoginActivity login, String email, String password, int field) {
        ((EditText) login.findViewById(R.id.activity_login_email)).setText(email);
        ((EditText) login.findViewById(R.id.activity_login_password)).setText(password);
        ((EditText) login.findViewById(field)).setError(null);
        // Lets the button take a tap again (taps closer together are ignored).
        await(() -> true);
        // Any earlier error is cleared first, so a null result means this tap left no error on the
        // field.
        login.findViewById(R.id.activity_login_email_sign_in_button).performClick();
        CharSequence error = ((EditText) login.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void theLoginFormShowsEachChecksMessageAndTheServersRefusal() {
        // An activity built with setup() has been through its create, start and resume steps, so
        // its views can be tapped.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();

        // The empty email, the address without "@" and the five-character password are each caught
        // on the device. The token store stays empty, which shows that no login request was sent.
        assertTrue(submit(login, "", PASSWORD, R.id.activity_login_email).contains("This field is required"));
        assertEquals("Invalid email", submit(login, "rider.example.com", PASSWORD, R.id.activity_login_email));
        assertEquals("Invalid password", submit(login, EMAIL, "secre", R.id.activity_login_password));
        synchronized (backend.state) {
            assertTrue(backend.state.tokens.isEmpty());
        }

        // A wrong password passes the form's checks, so the field shows no error. The server's
        // refusal comes back as an alert, and the screen stays open with no session.
        assertNull(submit(login, EMAIL, "wrong-password", R.id.activity_login_password));
        AccountJobsTest.confirm("The user name or password is incorrect.");
        assertFalse(login.isFinishing());
        assertFalse(ConsumerAPI.getInstance().isLoggedIn());
    }

    @Test
    public void aRefusedSessionLogsTheRiderOutAndTheDrawerBecomesAGuests() {
        // The drawer lists "Access Ride" only while a logged-in rider's account info is loaded, so
        // the drawer shows when the session has taken hold.
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> AccountJobsTest.drawerTitles(main).contains("Access Ride"));

        // The server ends the session: the token and its refresh token are no longer accepted.
        synchronized (backend.state) {
            // Both stores are cleared, so the app's next call is refused and the session cannot be
            // renewed with the refresh token.
            backend.state.tokens.clear();
            backend.state.refreshTokens.clear();
        }
        // Opening My Account makes an authorised call, which the server now refuses.
        main.findViewById(R.id.fragment_dashboard_my_account).performClick();
        await(() -> !ConsumerAPI.getInstance().isLoggedIn());
        await(() -> !AccountJobsTest.drawerTitles(main).contains("Access Ride"));
        // After the logout, the cached account info is gone and the drawer footer offers a login
        // again.
        assertNull(App.getParatransitAccountInfo());
        assertEquals("Login", ((Button) main.findViewById(R.id.left_drawer_footer_logout_button)).getText().toString());
    }

    @Test
    public void theLoadingDialogKeepsItsStyleLeavesNoneBehindAndStaysOffAClosingScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        // Showing, hiding and showing again must give the new dialog the default SpotDialog style.
        login.showLoading();
        login.hideLoading();
        login.showLoading();
        assertEquals("the style after a hide", R.style.SpotDialog, themeOf(ShadowDialog.getLatestDialog()));

        Dialog shown = ShadowDialog.getLatestDialog();
        // The style is changed while a dialog is on screen. The next hide must still close that
        // dialog, and the next show uses the new style.
        login.setLoadingStyle(R.style.AppCompatAlertDialogStyle);
        login.hideLoading();
        assertFalse("restyled while on screen, then hidden", shown.isShowing());
        login.showLoading();
        assertEquals(R.style.AppCompatAlertDialogStyle, themeOf(ShadowDialog.getLatestDialog()));
        login.hideLoading();

        // Once finish() has been called, asking for a loading dialog must not add one to the shown
        // list.
        int dialogs = ShadowDialog.getShownDialogs().size();
        login.finish();
        login.showLoadingWithMessage("Loading");
        assertEquals("none shown on a finishing screen", dialogs, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Reads the style a dialog was built with from the theme wrapper that is its context.
     */
    private static int themeOf(Dialog dialog) {
        return ((ContextThemeWrapper) dialog.getContext()).getThemeResId();
    }
}
