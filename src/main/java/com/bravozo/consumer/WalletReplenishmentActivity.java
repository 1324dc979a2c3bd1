/*
 * Lets a signed-in user view and edit a wallet's automatic reload settings: an on/off switch, a
 * reload amount, a threshold and the saved card to charge. onCreate fills both spinners with
 * dollar labels and, when the launching intent carries a Wallet under WALLET, shows it through
 * displayWallet. Toggling the switch, picking an amount or choosing a card sets settingsChanged. A
 * card is chosen in PaymentsActivity and comes back through onActivityResult into setPayment,
 * which updates the shared wallet. Pressing back with pending changes sends them through
 * updateAutoloadSettings, which closes the screen only after the server accepts them.
 */
package com.bravozo.consumer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.bravozo.base.api.APISubscriber;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.models.PaymentSavedCard;
import com.bravozo.consumer.api.models.Wallet;
import com.bravozo.consumer.api.models.requests.CardRequest;
import com.bravozo.consumer.api.models.requests.PaymentRequest;
import com.bravozo.consumer.api.models.requests.SavedCardPaymentRequest;
import com.bravozo.consumer.api.models.requests.SmartCardAutoload;
import com.bravozo.consumer.interfaces.PaymentRequestCallback;
import com.bravozo.consumer.utils.Utils;

import io.card.payment.CardType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements PaymentRequestCallback through setPayment, which onActivityResult also calls directly
 * with the card returned by the picker.
 */
public class WalletReplenishmentActivity extends BaseActivity implements PaymentRequestCallback {

    /**
     * Intent extra key under which the caller passes a serializable Wallet; without it, wallet
     * stays null and the spinners stay on their first entries.
     */
    public static final String WALLET = "com.bravozo.WalletReplenishmentActivity.wallet";

    @BindView(R.id.activity_wallet_autoload_section_header)
    TextViewEx autoloadSectionHeaderTextView;
    @BindView(R.id.fragment_wallet_enable_autoload_switch)
    Switch enableAutoloadSwitch;
    @BindView(R.id.activity_wallet_reload_amount_row)
    RelativeLayout reloadAmountRow;
    @BindView(R.id.activity_wallet_reload_amount_value)
    Spinner reloadAmountSpinner;
    @BindView(R.id.activity_wallet_reload_threshold_row)
    RelativeLayout reloadThresholdRow;
    @BindView(R.id.activity_wallet_reload_threshold_value)
    Spinner reloadThresholdSpinner;
    @BindView(R.id.activity_wallet_saved_card_value)
    TextViewEx savedCardTextView;
    @BindView(R.id.activity_wallet_saved_card_row)
    RelativeLayout savedCreditCardRow;

    /**
     * Wallet being edited: displayWallet reads it, setPayment changes its card, and
     * updateAutoloadSettings takes its smart card id and card id from it.
     */
    Wallet wallet;
    /**
     * Set to true by each edit handler and back to false after a successful save; onBackPressed
     * reads it to choose between saving and closing.
     */
    Boolean settingsChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_replenishment);
        ButterKnife.bind(this);

        // Starts login when no session exists but does not finish this activity, so the setup
        // below still runs.
        if (!ConsumerAPI.getInstance().isLoggedIn()) {
            Intent debugLoginIntent = new Intent(getActivity(), LoginActivity.class);
            startActivity(debugLoginIntent);
        }

        // Nine labels, "$20" to "$100" in steps of 10; displayWallet and updateAutoloadSettings
        // both rely on this exact "$n" form.
        List<String> ReloadAmountValues = new ArrayList<String>();
        for (int i = 20; i <= 100; i = i + 10) {
            ReloadAmountValues.add("$" + Integer.toString(i));
        }
        ArrayAdapter<String> adpReloadAmount = new ArrayAdapter<String>(getActivity(), R.layout.spinner_black_text_display, ReloadAmountValues);
        adpReloadAmount.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reloadAmountSpinner.setAdapter(adpReloadAmount);

        // Twenty labels, "$5" to "$100" in steps of 5.
        List<String> ReloadThresholdValues = new ArrayList<String>();
        for (int i = 5; i <= 100; i = i + 5) {
            ReloadThresholdValues.add("$" + Integer.toString(i));
        }
        ArrayAdapter<String> adpReloadThreshold = new ArrayAdapter<String>(getActivity(), R.layout.spinner_black_text_display, ReloadThresholdValues);
        adpReloadThreshold.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reloadThresholdSpinner.setAdapter(adpReloadThreshold);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            wallet = (Wallet) b.getSerializable(WALLET);
            displayWallet();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Copies wallet state onto the controls. setChecked fires onEnableAutoloadValueChanged only
     * when the checked state actually changes, and that handler shows or hides the three detail
     * rows.
     */
    private void displayWallet() {
        if (wallet == null) {
            return;
        }
        enableAutoloadSwitch.setChecked(wallet.getIsAutoload());
        if (wallet.getAutoloadCard() != null) {
            CardType cardType = Utils.getCardTypeFromInt(wallet.getAutoloadCard().getCardTypeId());
            savedCardTextView.setText(cardType.getDisplayName(Locale.US.getLanguage()) + " •••• " + wallet.getAutoloadCard().getLast4Digits());
        }
        else{
            savedCardTextView.setText("");
        }

        // Defaults to "$40", index 2 of the amount list, when the wallet has no amount; otherwise
        // "$" plus the amount is looked up by exact string equality against the labels.
        int selectedAmountPosition = ((ArrayAdapter<String>)reloadAmountSpinner.getAdapter()).getPosition("$40");
        if(wallet.getAutoloadAmount() != null) {
            selectedAmountPosition = ((ArrayAdapter<String>) reloadAmountSpinner.getAdapter()).getPosition("$" + wallet.getAutoloadAmount());
        }
        reloadAmountSpinner.setSelection(selectedAmountPosition);

        // Same lookup for the threshold, defaulting to "$10", which is index 1 of the threshold
        // list.
        int selectedThresholdPosition = ((ArrayAdapter<String>)reloadThresholdSpinner.getAdapter()).getPosition("$10");
        if(wallet.getAutoloadThreshold() != null) {
            selectedThresholdPosition = ((ArrayAdapter<String>) reloadThresholdSpinner.getAdapter()).getPosition("$" + wallet.getAutoloadThreshold());
        }
        reloadThresholdSpinner.setSelection(selectedThresholdPosition);
    }

    @OnCheckedChanged(R.id.fragment_wallet_enable_autoload_switch)
    void onEnableAutoloadValueChanged(Switch autoloadSwitch, boolean checked) {
        settingsChanged = true;
        // GONE rather than INVISIBLE, so the hidden rows also give up their space in the layout.
        int visibility = checked ? View.VISIBLE : View.GONE;
        savedCreditCardRow.setVisibility(visibility);
        reloadAmountRow.setVisibility(visibility);
        reloadThresholdRow.setVisibility(visibility);
    }

    @OnClick(R.id.activity_wallet_saved_card_row)
    void savedCreditCardRowClicked(View v) {
        Intent paymentsIntent = new Intent(getActivity(), PaymentsActivity.class);
        paymentsIntent.putExtra(PaymentsActivity.WALLET_AUTOLOAD_CREDIT_CARD, true);
        // Passes the current card, if any, to the picker; the chosen card comes back to
        // onActivityResult under MainActivity.PAYMENT_ACTIVITY_REQUEST.
        if(wallet.getAutoloadCard() != null) {
            CardRequest autoloadCreditCard = new CardRequest(wallet.getAutoloadCard().getPaymentCardId(), wallet.getAutoloadCard().getCardTypeId(), wallet.getAutoloadCard().getLast4Digits());
            paymentsIntent.putExtra(PaymentsActivity.SELECTED_PAYMENT_REQUEST, new SavedCardPaymentRequest("", autoloadCreditCard, false));
        }
        getActivity().startActivityForResult(paymentsIntent, MainActivity.PAYMENT_ACTIVITY_REQUEST);
    }

    /**
     * Only the amount spinner has a selection listener; the threshold spinner has none, so
     * changing only the threshold does not by itself set settingsChanged.
     */
    @OnItemSelected(R.id.activity_wallet_reload_amount_value)
    void autoLoadValueSelected(AdapterView<?> parent, View view, int position, long id) {
        settingsChanged = true;
    }

    @Override
    public void onBackPressed() {
        // With unsaved changes to a wallet, back sends the update instead of closing. The screen
        // closes only in onSuccess. On failure it stays open and shows the error.
        if(settingsChanged && wallet != null) {
            updateAutoloadSettings();
        } else {
            super.onBackPressed();
        }
    }

    private void updateAutoloadSettings(){
        if (wallet == null){
            return;
        }

        // Amount and threshold come from the spinners, not from wallet: a selected label such as
        // "$60" becomes 60.0 once the "$" is stripped. The card id is null when the wallet has no
        // autoload card.
        SmartCardAutoload autoload = new SmartCardAutoload(wallet.getSmartCardId(), wallet.getAutoloadCard() == null ? null: wallet.getAutoloadCard().getPaymentCardId(), Double.parseDouble(reloadAmountSpinner.getSelectedItem().toString().replace("$","")), Double.parseDouble(reloadThresholdSpinner.getSelectedItem().toString().replace("$","")), enableAutoloadSwitch.isChecked());
        ConsumerAPI.getInstance().updateWalletAutoload(autoload, new APISubscriber<Void>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                // The screen stays open after a failure, so pressing back again retries the
                // update.
                showDialogMessage("Error", e.getLocalizedMessage());
            }

            @Override
            public void onSuccess(Void object) {
                super.onSuccess(object);
                // Cleared before finish, so the pending-changes state matches what the server now
                // holds.
                settingsChanged = false;
                finish();
            }
        });
    }

    /**
     * The card picker (request 105) answers with result code 105 and the chosen card.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result code is ignored, and the current card stays as it was.
        if (requestCode == MainActivity.PAYMENT_ACTIVITY_REQUEST && resultCode == 105) {
            setPayment((PaymentRequest) data.getSerializableExtra(PaymentsActivity.PAYMENT_REQUEST_RESULT));
        }
    }

    @Override
    public void setPayment(PaymentRequest payment) {
        settingsChanged = true;
        // The picked payment is cast to SavedCardPaymentRequest, because only its credit card
        // fields are used.
        SavedCardPaymentRequest selectedCardPayment = (SavedCardPaymentRequest) payment;

        // Builds a new PaymentSavedCard from the picked card's id, type and last four digits. The
        // card id is stored on the wallet as well, so updateAutoloadSettings sends the new card.
        PaymentSavedCard selectedSavedCardPayment =  new PaymentSavedCard();
        selectedSavedCardPayment.setPaymentCardId(selectedCardPayment.getCreditCard().getCardId());
        selectedSavedCardPayment.setCardTypeId(selectedCardPayment.getCreditCard().getCardTypeId());
        selectedSavedCardPayment.setLast4Digits(selectedCardPayment.getCreditCard().getLastFour());
        wallet.setAutoloadCard(selectedSavedCardPayment);
        wallet.setAutoloadCardId(selectedCardPayment.getCreditCard().getCardId());

        // Shows the label in the same format as displayWallet: the card type's display name, then
        // dots, then the last four digits.
        if (wallet.getAutoloadCard() != null) {
            CardType cardType = Utils.getCardTypeFromInt(wallet.getAutoloadCard().getCardTypeId());
            savedCardTextView.setText(cardType.getDisplayName(Locale.US.getLanguage()) + " •••• " + wallet.getAutoloadCard().getLast4Digits());
        }
        else{
            savedCardTextView.setText("");
        }
    }
}
