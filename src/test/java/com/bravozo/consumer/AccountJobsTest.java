/*
 * Drives the account and navigation flows end to end through real activities and fragments under
 * Robolectric, with the inherited backend answering the app's requests. Tests launch MainActivity
 * through openMain, which keeps its ActivityController so that logInFor can pause and resume it
 * around a LoginActivity whose result is handed back by hand. The click helpers lay out
 * RecyclerViews at a fixed size before tapping rows. Each click helper except signIn ends with one
 * looper pass so that posted work runs. Tests that need a rider call the inherited logIn before
 * opening the main screen, then check the outcome both on screen and in the backend's recorded
 * state.
 */
package com.bravozo.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bravozo.base.dataobjects.LeftDrawerNavigationItem;
import com.bravozo.consumer.adapters.LeftDrawerRecyclerViewAdapter;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.fragments.BuyTicketsFragment;
import com.bravozo.consumer.fragments.ChangePasswordFragment;
import com.bravozo.consumer.fragments.ChangeUsernameFragment;
import com.bravozo.consumer.fragments.CheckoutFragment;
import com.bravozo.consumer.fragments.DashboardFragment;
import com.bravozo.consumer.fragments.MyAccountFragment;
import com.bravozo.consumer.fragments.MyTicketsFragment;
import com.bravozo.consumer.fragments.ParatransitManualEntryFragment;
import com.bravozo.consumer.fragments.WebViewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

/**
 * The account and navigation jobs, each run from its start through the app's own screens.
 */
public class AccountJobsTest extends BackendTest {

    /**
     * Controller of the latest MainActivity opened by openMain. logInFor pauses and resumes
     * through it, so openMain, or openMyAccount which calls it, must run before logInFor.
     */
    private ActivityController<MainActivity> mainController;

    /** Launches MainActivity and waits until the drawer holds the server's menu and the params. */
    MainActivity openMain() {
        // Robolectric's setup() takes the activity through create, start and resume, so the app's
        // first requests are already under way.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        // Both conditions are needed. The last menu item shows that the server's menu has arrived,
        // and a non-null shuttle menu-title parameter shows that the system parameters have
        // loaded.
        await(() -> drawerTitles(mainController.get()).contains("Rider Information") && SysParams.getSysParam("TransLocMenuTitle") != null);
        return mainController.get();
    }

    /**
     * Reads the titles from the adapter's item list rather than from views, so it sees every item
     * in adapter order even when no rows are laid out. Its order is the adapter position used by
     * clickDrawerItem.
     */
    static List<String> drawerTitles(MainActivity main) {
        RecyclerView drawer = main.findViewById(R.id.left_drawer_recycler_view);
        List<String> titles = new ArrayList<>();
        for (LeftDrawerNavigationItem item : ((LeftDrawerRecyclerViewAdapter) drawer.getAdapter()).getNavigationItems()) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    static void clickDrawerItem(MainActivity main, String title) {
        RecyclerView drawer = main.findViewById(R.id.left_drawer_recycler_view);
        // A RecyclerView with no size binds no rows. The drawer is given an exact 800×4000 size
        // and laid out so that view holders exist before the position lookup.
        drawer.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 800, 4000);
        // The title's index in drawerTitles is its adapter position. A title that is not in the
        // drawer gives -1, which has no holder, and the test stops here.
        drawer.findViewHolderForAdapterPosition(drawerTitles(main).indexOf(title)).itemView.performClick();
        // An await whose condition is already true idles the main looper once and returns, so the
        // click's posted work runs before the caller asserts.
        await(() -> true);
    }

    static void clickRecyclerRow(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 4000);
        // Only the children created by the fixed layout are scanned. A row matches on its visible
        // button's text, and hidden buttons are skipped. The row itself is clicked, not the
        // button.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            Button button = row.findViewById(R.id.my_account_list_item_button);
            if (button.getVisibility() == View.VISIBLE && text.contentEquals(button.getText())) {
                row.performClick();
                await(() -> true);
                return;
            }
        }
        // Reached when no laid-out row shows a visible button with this text.
        throw new AssertionError("no row " + text);
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Waits for an alert with this message and taps its positive button. */
    static void confirm(String message) {
        // Waits on the message text rather than on any alert, so an older alert that is still
        // showing does not satisfy the wait. The alert is then read again for the same reason.
        await(() -> latestAlert() != null && messageOf(latestAlert()).contains(message));
        Dialog alert = latestAlert();
        // latestAlert may return either an AppCompat or a framework AlertDialog. Each type has its
        // own getButton, so each one is cast separately.
        Button ok = alert instanceof AlertDialog ? ((AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE);
        ok.performClick();
        await(() -> true);
    }

    /**
     * Builds LoginActivity from the given intent, fills both fields and taps sign-in. It returns
     * without waiting, so callers wait on isFinishing or run the looper themselves.
     */
    static LoginActivity signIn(Intent loginIntent, String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        type(login.getWindow().getDecorView(), R.id.activity_login_email, email);
        type(login.getWindow().getDecorView(), R.id.activity_login_password, password);
        login.findViewById(R.id.activity_login_email_sign_in_button).performClick();
        return login;
    }

    /** Runs the login screen that MainActivity started for a result and hands the result back. */
    void logInFor(MainActivity main) {
        // MainActivity must have just started LoginActivity for a result. Otherwise the entry is
        // missing or names another class, and the test fails.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        // Pausing MainActivity mirrors it going to the background while the login screen is on
        // top. It is resumed only after the result is delivered, matching the platform's order of
        // onActivityResult before onResume.
        mainController.pause();
        LoginActivity login = signIn(started.intent, EMAIL, PASSWORD);
        // The result goes back as soon as the screen closes, before any later answer is handled.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Uses the same 15-second limit as await, but runs one task per step instead of idling the
        // whole queue, so the loop stops as soon as the login screen starts finishing. While the
        // queue is empty it parks for 5 ms so network threads can post their replies.
        long end = System.currentTimeMillis() + 15000;
        while (!login.isFinishing() && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                LockSupport.parkNanos(5_000_000);
            } else {
                looper.runOneTask();
            }
        }
        // Fails here if the login did not finish within the limit.
        assertTrue(login.isFinishing());
        // Delivers the login's result code and data to MainActivity as the platform would for the
        // original request.
        shadowOf(main).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        mainController.resume();
        await(() -> true);
    }

    // J1 ------------------------------------------------------------------------------------------

    @Test
    public void openTheAppShowsTheDashboardAndADrawerBuiltFromMenuAndParams() {
        MainActivity main = openMain();
        // With nobody logged in, the dashboard is the first screen.
        assertTrue(screen(main) instanceof DashboardFragment);
        // The shuttle item can appear after the menu has arrived, so it is waited for before the
        // exact titles and their order are compared.
        await(() -> drawerTitles(main).contains("Shuttle Tracker"));
        assertEquals(List.of("Buy Tickets", "My Tickets", "My Account", "Shuttle Tracker", "Schedules", "Rider Information"), drawerTitles(main));
        // While logged out, the footer button reads Login.
        assertEquals("Login", ((Button) main.findViewById(R.id.left_drawer_footer_logout_button)).getText().toString());

        // An approved paratransit rider gets the programme's item.
        logIn();
        // openMain replaces mainController with the new activity. The first MainActivity is left
        // as it is.
        MainActivity again = openMain();
        // For the logged-in rider, the drawer gains the paratransit item and the dashboard's
        // paratransit tile becomes visible.
        await(() -> drawerTitles(again).contains("Access Ride"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.fragment_dashboard_paratransit).getVisibility());
    }

    @Test
    public void drawerLeavesOutParatransitAndShuttleWhenTheirParamsSayNo() {
        // Edits the server's seed before logging in and launching, so the parameters the app
        // fetches already carry the change. "0" turns paratransit off and an empty menu title
        // turns the shuttle item off.
        Map<String, Object> params = (Map<String, Object>) backend.state.seed.get("sysParams");
        params.put("ParatransitEnabledConsumer", "0");
        params.put("TransLocMenuTitle", "");
        logIn();
        MainActivity main = openMain();
        // Waiting for the paratransit account info gives the drawer its chance to add that item,
        // so the item's absence in the comparison is meaningful.
        await(() -> App.getParatransitAccountInfo() != null);
        assertEquals(List.of("Buy Tickets", "My Tickets", "My Account", "Schedules", "Rider Information"), drawerTitles(main));
    }

    // J2 J3 ---------------------------------------------------------------------------------------

    @Test
    public void aMenuLinkToAWebPageOpensInTheWebView() {
        MainActivity main = openMain();
        clickDrawerItem(main, "Rider Information");
        assertTrue(screen(main) instanceof WebViewFragment);
        WebView web = main.findViewById(R.id.fragment_webview_webview);
        // The web view was given the address that the menu item links to.
        assertEquals("https://www.transitpass.example/rider-information", shadowOf(web).getLastLoadedUrl());

        // the logo goes home and selects its item, which rebinds the rows: one tapped before they
        // are laid out again is ignored
        main.findViewById(R.id.left_drawer_recycler_view_homescreen_logo).performClick();
        ((RecyclerView) main.findViewById(R.id.left_drawer_recycler_view)).getChildAt(0).performClick();
        // One looper pass after the logo tap and the early row tap. The dashboard still being on
        // top shows that the row tap was dropped.
        await(() -> true);
        assertTrue(screen(main) instanceof DashboardFragment);
    }

    @Test
    public void theShuttleItemOpensTheTransLocApp() {
        MainActivity main = openMain();
        // The shuttle item can arrive after openMain returns, so it is waited for before the tap.
        await(() -> drawerTitles(main).contains("Shuttle Tracker"));
        clickDrawerItem(main, "Shuttle Tracker");
        // While nothing installed handles the shuttle link's scheme, the tap starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Registers an activity with a VIEW filter for the link's scheme, so the package manager
        // now resolves the same tap.
        ComponentName transLoc = new ComponentName("com.transloc.android.rider", "com.transloc.android.rider.Main");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(transLoc);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("transloc");
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(transLoc, filter);
        clickDrawerItem(main, "Shuttle Tracker");
        // The second tap starts a VIEW intent that carries the link itself.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("transloc://demo", started.getDataString());
    }

    // J4 ------------------------------------------------------------------------------------------

    @Test
    public void logInFromTheDrawerKeepsTheTokenAndTheDrawerBecomesTheRiders() {
        MainActivity main = openMain();
        // While logged out, the footer button starts LoginActivity with a plain start, so it is
        // read with getNextStartedActivity rather than as a result.
        main.findViewById(R.id.left_drawer_footer_logout_button).performClick();
        mainController.pause();
        LoginActivity login = signIn(shadowOf(main).getNextStartedActivity(), EMAIL, PASSWORD);
        // No result is handed back here. After resume, the drawer switching to the rider's items
        // and the footer reading Logout show the login took effect.
        await(login::isFinishing);
        mainController.resume();
        await(() -> drawerTitles(main).contains("Access Ride"));
        assertEquals("Logout", ((Button) main.findViewById(R.id.left_drawer_footer_logout_button)).getText().toString());
        // The server threads write the token map, so it is read under the same lock they use.
        synchronized (backend.state) {
            assertTrue(backend.state.tokens.containsKey(ConsumerAPI.getInstance().getAccessToken().getAccessToken()));
        }
    }

    @Test
    public void logInFromMyTicketsOpensMyTickets() {
        MainActivity main = openMain();
        // While logged out, the tile starts the login screen for a result, and the app opens the
        // requested screen once that result comes back.
        main.findViewById(R.id.fragment_dashboard_my_tickets).performClick();
        logInFor(main);
        assertTrue(screen(main) instanceof MyTicketsFragment);
    }

    @Test
    public void logInFromMyAccountOpensMyAccount() {
        MainActivity main = openMain();
        main.findViewById(R.id.fragment_dashboard_my_account).performClick();
        logInFor(main);
        assertTrue(screen(main) instanceof MyAccountFragment);
    }

    @Test
    public void logInFromTheCartGoesOnToCheckout() {
        MainActivity main = openMain();
        main.findViewById(R.id.fragment_dashboard_buy_tickets).performClick();
        // Waits until the fare list is bound before the cart is changed.
        BuyTicketsJobsTest.fareList(main);
        ((BuyTicketsFragment) screen(main)).changeQuantity(102, 1, 6.0, false, "");
        // One item is added to the cart directly through the fragment. The buy button then asks
        // for a login, and after it the app goes on to checkout, which is awaited because it loads
        // asynchronously.
        main.findViewById(R.id.fragment_buy_tickets_buy_button).performClick();
        logInFor(main);
        await(() -> screen(main) instanceof CheckoutFragment);
    }

    @Test
    public void logInFromParatransitOpensTheApprovedRidersScreen() {
        MainActivity main = openMain();
        // The account info is only fetched after the login screen has closed.
        main.handleURL(App.getUrlForWebFromString("/paratransit/"));
        logInFor(main);
        await(() -> screen(main) instanceof ParatransitManualEntryFragment);
    }

    // J5 J6 ---------------------------------------------------------------------------------------

    @Test
    public void registerFromTheLoginScreenThenLogInWithTheNewAccount() {
        // Built with no intent, as when the login screen is opened on its own.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The button under this id starts RegisterActivity. Its intent is passed to a new
        // RegisterActivity by hand.
        login.findViewById(R.id.activity_login_forgot_username_button).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        View form = register.getWindow().getDecorView();
        type(form, R.id.activity_register_email, "new.rider@example.com");
        type(form, R.id.activity_register_password, "newpass1");
        type(form, R.id.activity_register_confirm_password, "newpass1");
        register.findViewById(R.id.activity_register_button).performClick();
        // The register screen finishes once the success alert is confirmed.
        confirm("account has been created");
        assertTrue(register.isFinishing());

        // A fresh LoginActivity with an empty intent shows the new account exists on the server.
        LoginActivity again = signIn(new Intent(), "new.rider@example.com", "newpass1");
        await(again::isFinishing);
        assertTrue(ConsumerAPI.getInstance().isLoggedIn());
    }

    @Test
    public void resetPasswordFromTheLoginScreenReachesTheServer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_reset_password_button).performClick();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(reset.getWindow().getDecorView(), R.id.activity_reset_password_email, EMAIL);
        reset.findViewById(R.id.activity_reset_password_button).performClick();
        confirm("reset your password");
        assertTrue(reset.isFinishing());
        // The server records each reset request with its email and whether that email matched a
        // known account. The first entry is checked.
        synchronized (backend.state) {
            assertEquals(EMAIL, backend.state.passwordResets.get(0).get("email"));
            assertEquals(true, backend.state.passwordResets.get(0).get("known"));
        }
    }

    // J29 J30 -------------------------------------------------------------------------------------

    MainActivity openMyAccount() {
        // Logs in first so the dashboard tile opens My Account directly, without the login screen.
        // Waiting for the paratransit item leaves the drawer settled, and the adapter check waits
        // until the account rows can be bound.
        logIn();
        MainActivity main = openMain();
        await(() -> drawerTitles(main).contains("Access Ride"));
        main.findViewById(R.id.fragment_dashboard_my_account).performClick();
        await(() -> screen(main) instanceof MyAccountFragment && ((RecyclerView) main.findViewById(R.id.accountDetailsRecyclerView)).getAdapter() != null);
        return main;
    }

    @Test
    public void changeUsernameFromMyAccountThenLogInWithTheNewEmail() {
        MainActivity main = openMyAccount();
        // clickRecyclerRow lays out the account list and taps the row whose visible button reads
        // this text.
        clickRecyclerRow(main.findViewById(R.id.accountDetailsRecyclerView), "Change Email");
        assertTrue(screen(main) instanceof ChangeUsernameFragment);
        View form = screen(main).getView();
        type(form, R.id.fragment_change_username_email, "renamed@example.com");
        type(form, R.id.fragment_change_username_password, PASSWORD);
        form.findViewById(R.id.fragment_change_username_button).performClick();
        // After the confirmed change, the app goes back to My Account.
        confirm("username has been changed");
        assertTrue(screen(main) instanceof MyAccountFragment);

        // Logging out and then signing in with the new email shows the server changed the account,
        // not just the screen.
        ConsumerAPI.getInstance().logout();
        LoginActivity login = signIn(new Intent(), "renamed@example.com", PASSWORD);
        await(login::isFinishing);
        assertTrue(ConsumerAPI.getInstance().isLoggedIn());
    }

    @Test
    public void changePasswordFromMyAccountThenLogInWithTheNewPassword() {
        MainActivity main = openMyAccount();
        clickRecyclerRow(main.findViewById(R.id.accountDetailsRecyclerView), "Change Password");
        assertTrue(screen(main) instanceof ChangePasswordFragment);
        View form = screen(main).getView();
        type(form, R.id.fragment_change_password_current, PASSWORD);
        type(form, R.id.fragment_change_password_new, "fresh-pass");
        type(form, R.id.fragment_change_password_confirm, "fresh-pass");
        form.findViewById(R.id.fragment_change_password_button).performClick();
        // The app returns to My Account only after the alert is confirmed.
        confirm("password has been changed");
        assertTrue(screen(main) instanceof MyAccountFragment);

        // Signing in with the new password after logout shows the server stored it.
        ConsumerAPI.getInstance().logout();
        LoginActivity login = signIn(new Intent(), EMAIL, "fresh-pass");
        await(login::isFinishing);
        assertTrue(ConsumerAPI.getInstance().isLoggedIn());
    }

    // J7 ------------------------------------------------------------------------------------------

    void assertLoggedOut(MainActivity main) {
        // Checks the outcome shared by both logout paths: no token, no paratransit info, and a
        // paratransit cache folder that is absent or empty. listFiles gives null when the folder
        // does not exist, which counts as 0.
        assertFalse(ConsumerAPI.getInstance().isLoggedIn());
        assertNull(App.getParatransitAccountInfo());
        File[] cached = new File(main.getCacheDir(), "paratransit").listFiles();
        assertEquals(0, cached == null ? 0 : cached.length);
        // The app restarts itself by starting a new MainActivity and finishing the current one.
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The restart intent is launched as a guest screen. Its drawer must lack the rider's item,
        // and its footer must read Login.
        MainActivity guest = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        await(() -> drawerTitles(guest).contains("Rider Information"));
        assertFalse(drawerTitles(guest).contains("Access Ride"));
        assertEquals("Login", ((Button) guest.findViewById(R.id.left_drawer_footer_logout_button)).getText().toString());
    }

    @Test
    public void logOutFromTheDrawerAfterConfirming() {
        logIn();
        MainActivity main = openMain();
        await(() -> drawerTitles(main).contains("Access Ride"));
        main.findViewById(R.id.left_drawer_footer_logout_button).performClick();
        // While logged in, the footer button asks for confirmation before logging out.
        confirm("Are you sure you want to logout?");
        assertLoggedOut(main);
    }

    @Test
    public void logOutFromMyAccountAfterConfirming() {
        MainActivity main = openMyAccount();
        // The Log Out row in My Account asks the same question and leads to the same logged-out
        // state.
        clickRecyclerRow(main.findViewById(R.id.accountDetailsRecyclerView), "Log Out");
        confirm("Are you sure you want to logout?");
        assertLoggedOut(main);
    }
}
