/*
 * Checks the payment-method screens end to end: listing and adding cards, deleting one, the
 * wallet's default, enable, add-value and auto-replenish settings, and typed card entry. Each
 * activity a tap starts is recorded by Robolectric and then built from that recorded intent. Its
 * result is handed back to the caller by hand with receiveResult. Backend records are then read to
 * confirm what the server stored. The static helpers open each screen in turn and are shared with
 * other tests.
 */
package com.bravozo.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravozo.base.api.APISubscriber;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.models.requests.AddToCartItem;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

/**
 * Every test logs in as the seeded rider u1, except the wallet-enable test, which uses the
 * commuter, u2, so the backend's maps are read under those keys.
 */
public class PaymentJobsTest extends BackendTest {

    /**
     * ButterKnife ignores clicks until its posted re-enable runs; it runs here so that the next
     * test's first click counts.
     */
    @After
    public void reenableClicks() {
        // Running the main looper's pending tasks here lets the re-enable run before the next test
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The main screen is started before logging in; the shared overload below then does the
     * navigation.
     */
    PaymentsActivity openPaymentMethods() {
        MainActivity main = startMain();
        logIn();
        return openPaymentMethods(main);
    }

    /** My Account, then its "Payment Methods" row, as the user taps them; the started screen runs. */
    static PaymentsActivity openPaymentMethods(MainActivity main) {
        // The account list loads after the tap, so the wait lasts until it has more than one row.
        main.findViewById(R.id.fragment_dashboard_my_account).performClick();
        await(() -> main.findViewById(R.id.accountDetailsRecyclerView) != null
                && ((RecyclerView) main.findViewById(R.id.accountDetailsRecyclerView)).getChildCount() > 1);
        RecyclerView rows = main.findViewById(R.id.accountDetailsRecyclerView);
        // Every row is checked without breaking, and each row whose button reads "Payment Methods"
        // is tapped.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.my_account_list_item_button)).getText().toString().equals("Payment Methods")) {
                row.performClick();
            }
        }
        // Robolectric only records the started activity, so the payments screen is built from the
        // main screen's next started intent.
        PaymentsActivity payments = Robolectric.buildActivity(PaymentsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView cards = payments.findViewById(R.id.activity_payments_credit_card_recycler_view);
        // The wait lasts until the wallet button shows and every card the adapter holds is bound
        // as a child, so callers can index the rows directly.
        await(() -> payments.findViewById(R.id.activity_payments_wallet_button).getVisibility() == View.VISIBLE
                && cards.getChildCount() == cards.getAdapter().getItemCount());
        return payments;
    }

    /** The wallet row of the payment methods opens the wallet's detail screen. */
    static PaymentMethodDetailActivity openWallet(PaymentsActivity payments) {
        payments.findViewById(R.id.activity_payments_wallet_button).performClick();
        // The wallet row starts its detail screen for a result, and the recorded request's intent
        // builds that screen.
        return Robolectric.buildActivity(PaymentMethodDetailActivity.class, shadowOf(payments).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Taps the row that opens the card picker, taps the picker's first card and hands its result back. */
    static void pickFirstCard(Activity caller, int rowId) {
        caller.findViewById(rowId).performClick();
        Intent pick = shadowOf(caller).getNextStartedActivityForResult().intent;
        // The picker is the payments screen, built from the caller's request intent.
        PaymentsActivity picker = Robolectric.buildActivity(PaymentsActivity.class, pick).setup().get();
        RecyclerView cards = picker.findViewById(R.id.activity_payments_credit_card_recycler_view);
        await(() -> cards.getChildCount() > 0);
        cards.getChildAt(0).performClick();
        // Tapping a card finishes the picker, so its result code and intent are set. They are
        // handed back through the original intent, as the system would do.
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void paymentMethodsListsCardsAndWalletAddsScannedCardAndDeletesOne() {
        PaymentsActivity payments = openPaymentMethods();
        RecyclerView cards = payments.findViewById(R.id.activity_payments_credit_card_recycler_view);
        // The seeded data gives one Visa ending 4242 and a wallet holding $25.00.
        assertEquals("•••• 4242", ((TextView) cards.getChildAt(0).findViewById(R.id.saved_payments_last_four)).getText().toString());
        assertEquals("My Wallet: $25.00", ((TextView) payments.findViewById(R.id.activity_payments_wallet_label)).getText().toString());

        payments.findViewById(R.id.activity_payments_add_credit_card_button).performClick();
        Intent scan = shadowOf(payments).getNextStartedActivityForResult().intent;
        assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner is not run. Its result is delivered as a CreditCard ending 4444 with the
        // scanner's card-info result code.
        Intent scanned = new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("5555555555554444", 11, 2031, "321", "94105", "Pat Rider"));
        shadowOf(payments).receiveResult(scan, CardIOActivity.RESULT_CARD_INFO, scanned);
        await(() -> cards.getChildCount() == 2);
        // The second entry is the added card, since the seeded card stays first.
        List<Map<String, Object>> saved = backend.state.savedCards.get("u1");
        assertEquals("4444", saved.get(1).get("last4Digits"));

        // Tapping the 4242 row opens its detail screen, where the number is masked in four groups.
        cards.getChildAt(0).performClick();
        Intent detailIntent = shadowOf(payments).getNextStartedActivityForResult().intent;
        PaymentMethodDetailActivity detail = Robolectric.buildActivity(PaymentMethodDetailActivity.class, detailIntent).setup().get();
        assertEquals("•••• •••• •••• 4242", ((TextView) detail.findViewById(R.id.activity_payment_method_detail_credit_card_no)).getText().toString());
        detail.findViewById(R.id.activity_payment_method_detail_credit_card_delete_button).performClick();
        // Deleting asks for confirmation. Confirming removes the card on the server, then the
        // detail screen finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(detail::isFinishing);
        // saved is the list read from the backend before the delete, and it now holds one card.
        assertEquals(1, saved.size());
        // Even a cancelled result makes the list reload, leaving only the card ending 4444.
        shadowOf(payments).receiveResult(detailIntent, Activity.RESULT_CANCELED, null);
        await(() -> cards.getChildCount() == 1);
        assertEquals("•••• 4444", ((TextView) cards.getChildAt(0).findViewById(R.id.saved_payments_last_four)).getText().toString());
    }

    @Test
    public void walletMadeDefaultIsPreselectedAtTheNextCheckout() {
        MainActivity main = startMain();
        logIn();
        PaymentMethodDetailActivity wallet = openWallet(openPaymentMethods(main));
        // Making the wallet the default shows the default label once the server has accepted it,
        // and the user's record stores the new default type.
        wallet.findViewById(R.id.activity_payment_method_detail_default_payment_button).performClick();
        await(() -> wallet.findViewById(R.id.activity_payment_method_detail_default_payment_text).getVisibility() == View.VISIBLE);
        assertEquals(11L, backend.state.users.get("u1").get("defaultPaymentType"));

        HashMap<Integer, AddToCartItem> cart = new java.util.HashMap<>();
        cart.put(101, new AddToCartItem(101, 1, 1, 2.5, false, ""));
        // The cart is filled through the API directly, not the fare screens, and the wait lasts
        // until the server holds a cart for u1.
        ConsumerAPI.getInstance().addToCart(new APISubscriber<>(), cart);
        await(() -> backend.state.carts.containsKey("u1"));
        // The checkout link is opened on the main screen. The wait lasts until the payment button
        // has a click listener, which is the point where the screen has filled it.
        main.handleURL(App.getUrlForWebFromString("/checkout/"));
        await(() -> main.findViewById(R.id.fragment_checkout_payment_type_button) != null
                && main.findViewById(R.id.fragment_checkout_payment_type_button).hasOnClickListeners());
        assertEquals("My Wallet: $25.00", ((TextView) main.findViewById(R.id.fragment_checkout_payment_type_button)).getText().toString());
    }

    @Test
    public void enabledWalletShowsWithItsBalance() {
        MainActivity main = startMain();
        ConsumerAPI.getInstance().login("commuter@example.com", "secret456", null);
        await(() -> ConsumerAPI.getInstance().isLoggedIn());
        PaymentsActivity payments = openPaymentMethods(main);
        payments.findViewById(R.id.activity_payments_enable_wallet_button).performClick();
        // Enabling hides the button and sets the status on u2's first smart card. The new wallet
        // shows a zero balance.
        await(() -> payments.findViewById(R.id.activity_payments_enable_wallet_button).getVisibility() == View.GONE);
        assertEquals(1L, backend.state.smartCards.get("u2").get(0).get("status"));
        assertEquals("My Wallet: $0.00", ((TextView) payments.findViewById(R.id.activity_payments_wallet_label)).getText().toString());
    }

    @Test
    public void addValueChargesTheChosenCardAndRaisesTheBalance() {
        PaymentMethodDetailActivity wallet = openWallet(openPaymentMethods());
        wallet.findViewById(R.id.activity_payment_method_detail_wallet_add_value_button).performClick();
        Intent add = shadowOf(wallet).getNextStartedActivityForResult().intent;
        WalletAddValueActivity addValue = Robolectric.buildActivity(WalletAddValueActivity.class, add).setup().get();
        ((Spinner) addValue.findViewById(R.id.activity_wallet_add_value_amount_value)).setSelection(3);
        pickFirstCard(addValue, R.id.activity_wallet_add_value_payment_method_row);
        assertEquals("Visa •••• 4242", ((TextView) addValue.findViewById(R.id.activity_wallet_add_value_payment_method_value)).getText().toString());
        addValue.findViewById(R.id.activity_wallet_add_value_make_payment).performClick();
        await(addValue::isFinishing);
        assertEquals(75.0, backend.state.smartCards.get("u1").get(0).get("storedValue"));
        assertEquals("c1", backend.state.payments.get(0).get("cardId"));

        // Handing the add-value result back makes the wallet screen show the new balance and the
        // success alert.
        shadowOf(wallet).receiveResult(add, shadowOf(addValue).getResultCode(), shadowOf(addValue).getResultIntent());
        TextView balance = wallet.findViewById(R.id.activity_payment_method_detail_wallet_current_balance_textview);
        await(() -> balance.getText().toString().equals("$75.00"));
        assertEquals("Funds have been successfully added to your wallet.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void autoReplenishSettingsChosenOnTheScreenAreSaved() {
        synchronized (backend.state) {
            // A MasterCard c9 is put at the front of u1's saved cards, so the picker's first row
            // is that card and not the Visa.
            backend.state.savedCards.get("u1").add(0, new LinkedHashMap<>(Map.of("paymentCardId", "c9", "cardTypeId", 2L, "last4Digits", "4444", "expDate", "01/31", "isDefault", false)));
        }
        PaymentMethodDetailActivity wallet = openWallet(openPaymentMethods());
        wallet.findViewById(R.id.activity_payment_method_detail_wallet_replenish_button).performClick();
        Intent replenishIntent = shadowOf(wallet).getNextStartedActivityForResult().intent;
        WalletReplenishmentActivity replenish = Robolectric.buildActivity(WalletReplenishmentActivity.class, replenishIntent).setup().get();
        ((Switch) replenish.findViewById(R.id.fragment_wallet_enable_autoload_switch)).setChecked(true);
        ((Spinner) replenish.findViewById(R.id.activity_wallet_reload_amount_value)).setSelection(3);
        ((Spinner) replenish.findViewById(R.id.activity_wallet_reload_threshold_value)).setSelection(2);
        // The switch turns autoload on. The reload amount at index 3 and the threshold at index 2
        // are saved as 50 and 15, and the card is picked last.
        pickFirstCard(replenish, R.id.activity_wallet_saved_card_row);
        assertEquals("MasterCard •••• 4444", ((TextView) replenish.findViewById(R.id.activity_wallet_saved_card_value)).getText().toString());
        // Pressing back is what sends the settings. The wait for the screen to finish comes before
        // the stored wallet is read.
        replenish.onBackPressed();
        await(replenish::isFinishing);
        Map<String, Object> w1 = backend.state.smartCards.get("u1").get(0);
        assertEquals(List.of(true, 50L, 15L, "c9"), List.of(w1.get("isAutoload"), w1.get("autoloadAmount"), w1.get("autoloadThreshold"), w1.get("autoloadCardId")));

        // With the result handed back, the wallet's detail screen reads "ON" for auto-replenish.
        shadowOf(wallet).receiveResult(replenishIntent, shadowOf(replenish).getResultCode(), shadowOf(replenish).getResultIntent());
        TextView autoReplenish = wallet.findViewById(R.id.activity_payment_method_detail_wallet_replenishment_textview);
        await(() -> autoReplenish.getText().toString().equals("ON"));
    }

    /** Types a card into the entry form as the user would. */
    static void typeCard(CardEntryActivity entry, String number, String expiry) {
        ((EditText) entry.findViewById(R.id.activity_card_entry_card_number)).setText(number);
        ((EditText) entry.findViewById(R.id.activity_card_entry_exp)).setText(expiry);
        ((EditText) entry.findViewById(R.id.activity_card_entry_cvv)).setText("123");
        ((EditText) entry.findViewById(R.id.activity_card_entry_postal_code)).setText("94105");
    }

    @Test
    public void cardEntrySavesAValidCardAndReturnsIt() {
        logIn();
        // The entry screen is started with an explicit intent, as a caller of the card form would
        // start it.
        CardEntryActivity entry = Robolectric.buildActivity(CardEntryActivity.class, new Intent(RuntimeEnvironment.getApplication(), CardEntryActivity.class)).setup().get();
        // The expiry "12/30" is read as month 12 of 2030.
        typeCard(entry, "4111111111111111", "12/30");
        entry.findViewById(R.id.activity_card_entry_done).performClick();
        // Done raises a confirmation alert, and accepting it saves the card before the screen
        // finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(entry::isFinishing);
        // The entry screen returns its card with the same result code and extra as the scanner, so
        // callers can treat both alike.
        assertEquals(CardIOActivity.RESULT_CARD_INFO, shadowOf(entry).getResultCode());
        CreditCard card = shadowOf(entry).getResultIntent().getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
        assertEquals(List.of("4111111111111111", 12, 2030, "123"), List.of(card.cardNumber, card.expiryMonth, card.expiryYear, card.cvv));
        // The saved card follows the seeded 4242 card, so it is at index 1.
        assertEquals("1111", backend.state.savedCards.get("u1").get(1).get("last4Digits"));
    }
}
