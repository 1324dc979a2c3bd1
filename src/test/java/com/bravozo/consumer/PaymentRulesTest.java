/*
 * Checks that the payment screens refuse bad input and unsupported choices. A failed card number
 * or a bad expiry keeps card entry's done button disabled and colours the faulty field. Adding
 * wallet value with no method chosen only raises an alert and records no payment. A default the
 * server refuses is not shown as set, and auto-replenish opened without a wallet still closes on
 * back. Activities are built with Robolectric from the intents the previous screen recorded, and
 * each result is handed back by hand with receiveResult, because no real activity stack runs here.
 */
package com.bravozo.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravozo.consumer.api.ConsumerAPI;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import io.card.payment.ui.Appearance;

public class PaymentRulesTest extends BackendTest {

    /** As PaymentJobsTest.reenableClicks. */
    @After
    public void reenableClicks() {
        // Drains the main looper so that posted work, including whatever lets the next click
        // through, finishes before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cardEntryRefusesABadNumberOrExpiry() {
        CardEntryActivity entry = Robolectric.buildActivity(CardEntryActivity.class, new Intent(RuntimeEnvironment.getApplication(), CardEntryActivity.class)).setup().get();
        View done = entry.findViewById(R.id.activity_card_entry_done);
        EditText number = entry.findViewById(R.id.activity_card_entry_card_number);
        EditText expiry = entry.findViewById(R.id.activity_card_entry_exp);

        // Only the last digit differs from the number accepted below, so the refusal and the error
        // colour can come only from the number itself.
        PaymentJobsTest.typeCard(entry, "4111111111111112", "12/30");
        assertFalse(done.isEnabled());
        assertEquals(Appearance.TEXT_COLOR_ERROR, number.getCurrentTextColor());

        number.setText("4111111111111111");
        // The number is now the accepted one, so only the expiry can keep done disabled: first
        // 01/20, then a month of 13.
        expiry.setText("01/20");
        assertFalse(done.isEnabled());
        assertEquals(Appearance.TEXT_COLOR_ERROR, expiry.getCurrentTextColor());
        expiry.setText("13/30");
        assertFalse(done.isEnabled());

        expiry.setText("12/30");
        assertTrue(done.isEnabled());
        // The background is read from the content view's first child, which must be a
        // ColorDrawable or this cast throws.
        int background = ((ColorDrawable) ((ViewGroup) entry.findViewById(android.R.id.content)).getChildAt(0).getBackground()).getColor();
        // Luminance runs from 0 to 1, so a gap over 0.5 demands light text on a dark background
        // with wide contrast.
        assertTrue(Color.luminance(number.getCurrentTextColor()) - Color.luminance(background) > 0.5f);
    }

    @Test
    public void addValueTakesNoWalletAndBackingOutPaysAndReportsNothing() {
        MainActivity main = startMain();
        logIn();
        PaymentMethodDetailActivity wallet = PaymentJobsTest.openWallet(PaymentJobsTest.openPaymentMethods(main));
        wallet.findViewById(R.id.activity_payment_method_detail_wallet_add_value_button).performClick();
        // The wallet screen started add-value for a result, so the test builds that activity from
        // the recorded intent.
        Intent add = shadowOf(wallet).getNextStartedActivityForResult().intent;
        WalletAddValueActivity addValue = Robolectric.buildActivity(WalletAddValueActivity.class, add).setup().get();

        addValue.findViewById(R.id.activity_wallet_add_value_payment_method_row).performClick();
        Intent pick = shadowOf(addValue).getNextStartedActivityForResult().intent;
        PaymentsActivity picker = Robolectric.buildActivity(PaymentsActivity.class, pick).setup().get();
        RecyclerView cards = picker.findViewById(R.id.activity_payments_credit_card_recycler_view);
        // Card rows appear only after the picker's request returns, so the wallet label is read
        // once the screen has loaded.
        await(() -> cards.getChildCount() > 0);
        assertEquals(picker.getString(R.string.my_wallet_not_enabled), ((TextView) picker.findViewById(R.id.activity_payments_wallet_label)).getText().toString());
        picker.findViewById(R.id.activity_payments_wallet_button).performClick();
        // With the wallet not enabled, the wallet button must not pick it and close the picker.
        assertFalse(picker.isFinishing());
        picker.onBackPressed();
        // Returns the picker's result to add-value by hand, as the framework would after back.
        shadowOf(addValue).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes the next click once this runs
        addValue.findViewById(R.id.activity_wallet_add_value_make_payment).performClick();
        // With nothing picked, make-payment stops at this alert rather than charging.
        assertEquals("Missing Payment Method", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        addValue.onBackPressed();
        shadowOf(wallet).receiveResult(add, shadowOf(addValue).getResultCode(), shadowOf(addValue).getResultIntent());
        // The latest alert is still the one raised above, so returning to the wallet raised no
        // other, and the check below confirms that no payment was sent.
        assertEquals("Missing Payment Method", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(backend.state.payments.isEmpty());
    }

    @Test
    public void defaultRefusedByTheServerIsNotShownAsSet() {
        MainActivity main = startMain();
        // This user's records are keyed u2 in the backend, as the last assertion reads.
        ConsumerAPI.getInstance().login("commuter@example.com", "secret456", null);
        await(() -> ConsumerAPI.getInstance().isLoggedIn());
        PaymentMethodDetailActivity wallet = PaymentJobsTest.openWallet(PaymentJobsTest.openPaymentMethods(main));
        wallet.findViewById(R.id.activity_payment_method_detail_default_payment_button).performClick();
        // The dialog closing marks the end of the default-payment request, whose refusal the next
        // checks rely on.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, wallet.findViewById(R.id.activity_payment_method_detail_default_payment_text).getVisibility());
        assertFalse(backend.state.users.get("u2").containsKey("defaultPaymentType"));
    }

    @Test
    public void autoReplenishOpenedWithoutAWalletClosesOnBack() {
        logIn();
        // The intent carries no extras, so the screen opens with no wallet.
        WalletReplenishmentActivity replenish = Robolectric.buildActivity(WalletReplenishmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), WalletReplenishmentActivity.class)).setup().get();
        ((Switch) replenish.findViewById(R.id.fragment_wallet_enable_autoload_switch)).setChecked(true);
        // Back must finish the screen even with the autoload switch turned on and no wallet to
        // save it to.
        replenish.onBackPressed();
        assertTrue(replenish.isFinishing());
    }
}
