/*
 * Shows one payment method passed in through intent extras, either a saved credit card or a
 * stored-value wallet, and lets the user act on it. onCreate hides every section and then reveals
 * the card or wallet section by payment type. The card view can delete the card, the wallet view
 * can enable the wallet or open the add-value and replenishment screens, and any method can be
 * made the default. Wallet changes come back through onActivityResult or the enable call, and each
 * refetches the wallet and redraws it through displayWallet. isDefault decides whether the default
 * button or the default label shows.
 */
package com.bravozo.consumer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bravozo.base.TTPApp;
import com.bravozo.base.api.APISubscriber;
import com.bravozo.base.controls.ButtonEx;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.base.utils.Utils;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.controllers.PaymentOptionsController;
import com.bravozo.consumer.api.models.PaymentMethod;
import com.bravozo.consumer.api.models.PaymentSavedCard;
import com.bravozo.consumer.api.models.Wallet;
import com.bravozo.consumer.api.models.requests.DefaultPayment;

import dmax.dialog.SpotsDialog;

import io.card.payment.CardType;

public class PaymentMethodDetailActivity extends BaseActivity {

    /**
     * Request codes that onActivityResult uses to tell which wallet screen returned.
     */
    public static final int RC_WALLET_REPLENISH = 100;
    public static final int RC_WALLET_ADD_VALUE = 101;
    /**
     * Extra keys, all three read in onCreate as Serializable extras. The payment method extra has
     * to be present, because its type and default flag are read unconditionally.
     */
    public static final String PAYMENT_METHOD = "com.bravozo.paymentmethoddetailactivity.payment_method";
    public static final String SAVED_CARD = "com.bravozo.paymentmethoddetailactivity.saved_card";
    public static final String WALLET = "com.bravozo.paymentmethoddetailactivity.wallet";

    @BindView(R.id.activity_payment_method_detail_title)
    TextViewEx paymentTypeTextView;

    @BindView(R.id.activity_payment_method_detail_credit_card)
    TableLayout creditCardView;

    @BindView(R.id.activity_payment_method_detail_credit_card_logo)
    ImageView creditCardImageView;

    @BindView(R.id.activity_payment_method_detail_credit_card_no)
    TextViewEx creditCardNoTextView;

    @BindView(R.id.activity_payment_method_detail_credit_card_exp)
    TextViewEx creditCardExpTextView;

    @BindView(R.id.activity_payment_method_detail_credit_card_delete_button)
    ButtonEx creditCardDeleteButton;

    @BindView(R.id.activity_payment_method_detail_default_payment_button)
    ButtonEx defaultPaymentButton;

    @BindView(R.id.activity_payment_method_detail_wallet)
    TableLayout walletView;

    @BindView(R.id.activity_payment_method_detail_wallet_current_balance_textview)
    TextViewEx walletCurrentBalanceTextView;

    @BindView(R.id.activity_payment_method_detail_wallet_replenishment_textview)
    TextViewEx walletAutoReplenishTextView;

    @BindView(R.id.activity_payment_method_detail_wallet_replenish_button)
    ButtonEx walletReplenishButton;

    @BindView(R.id.activity_payment_method_detail_wallet_add_value_button)
    ButtonEx walletAddValueButton;

    @BindView(R.id.activity_payment_method_detail_wallet_enable_button)
    ButtonEx walletEnableButton;

    @BindView(R.id.activity_payment_method_detail_default_payment_text)
    TextViewEx defaultPaymentTextView;

    private PaymentMethod mPaymentMethod;
    private PaymentSavedCard mSavedCard;
    private Wallet mWallet;
    /**
     * True when this method is already the default; showDefault reads it to choose between the
     * button and the label.
     */
    private boolean isDefault = false;

    private void displayWallet() {
        // With no wallet nothing changes, so the wallet controls keep the hidden state set in
        // onCreate.
        if (mWallet != null) {
            // Status 1 shows the add-value and replenish buttons, status 0 shows only the enable
            // button, and any other value hides all three.
            walletAddValueButton.setVisibility(mWallet.getStatus() == 1 ? View.VISIBLE : View.GONE);
            walletReplenishButton.setVisibility(mWallet.getStatus() == 1 ? View.VISIBLE : View.GONE);
            walletEnableButton.setVisibility(mWallet.getStatus() == 0 ? View.VISIBLE : View.GONE);
            walletCurrentBalanceTextView.setText(Utils.formatCurrency(mWallet.getStoredValue()));

            // A balance of 0 or below, such as 0 or -5, is drawn in red; a positive balance keeps
            // the view's current colour.
            if (mWallet.getStoredValue() <= 0) {
                walletCurrentBalanceTextView.setTextColor(ContextCompat.getColor(TTPApp.getContext(), R.color.colorRed));
            }

            // The auto-replenish label reads ON in green when autoload is set and OFF in red
            // otherwise.
            if (mWallet.getIsAutoload()) {
                walletAutoReplenishTextView.setText("ON");
                walletAutoReplenishTextView.setTextColor(ContextCompat.getColor(TTPApp.getContext(), R.color.colorGreen));
            } else {
                walletAutoReplenishTextView.setText("OFF");
                walletAutoReplenishTextView.setTextColor(ContextCompat.getColor(TTPApp.getContext(), R.color.colorRed));
            }
        }
    }

    /**
     * Fetches the wallet, replaces mWallet and redraws it. force is handed on to
     * getWalletSmartCards, and every caller in this class passes true. A failure shows the
     * localized error message and leaves the previous wallet on screen.
     */
    private void refreshWalletFromServer(boolean force) {
        APISubscriber<Wallet> cb = new APISubscriber<Wallet>() {
            @Override
            public void onSuccess(Wallet wallet) {
                super.onSuccess(wallet);
                mWallet = wallet;
                displayWallet();
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                showDialogMessage("Error", e.getLocalizedMessage());
            }
        };
        ConsumerAPI.getInstance().getWalletSmartCards(cb, force);
    }

    private void showDefault() {
        // Exactly one of the two views is visible: the button while the method is not the default,
        // the label once it is.
        defaultPaymentButton.setVisibility(isDefault ? View.GONE : View.VISIBLE);
        defaultPaymentTextView.setVisibility(isDefault ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.activity_payment_method_detail_wallet_add_value_button)
    public void addValueButtonPressed(View view) {
        Intent intent = new Intent(getActivity(), WalletAddValueActivity.class);
        // The current wallet goes to the add-value screen, whose result returns under
        // RC_WALLET_ADD_VALUE.
        intent.putExtra(WalletAddValueActivity.WALLET, mWallet);
        startActivityForResult(intent, RC_WALLET_ADD_VALUE);
    }

    @OnClick(R.id.activity_payment_method_detail_default_payment_button)
    public void defaultPaymentButtonPressed(View view) {
        // On success it drops cached payment-option data, then updates the local copies and swaps
        // the button for the label. A failure only hides the loading dialog.
        APISubscriber<Void> cb = new APISubscriber<Void>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(Void aVoid) {
                super.onSuccess(aVoid);
                App.invalidateCache(PaymentOptionsController.class);
                hideLoading();
                showDialogMessage("Success", "Your default payment has been updated.");
                isDefault = true;
                // The passed-in models are updated too, so they agree with isDefault.
                mPaymentMethod.setIsDefault(true);
                if (mSavedCard != null) {
                    mSavedCard.setIsDefault(true);
                }
                showDefault();
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                hideLoading();
            }
        };

        // A wallet or other non-card method sends a null card id; a saved card sends its payment
        // card id.
        DefaultPayment dp = new DefaultPayment(mPaymentMethod.getPaymentType(), mSavedCard == null ? null : mSavedCard.getPaymentCardId());
        ConsumerAPI.getInstance().setDefaultPaymentMethod(dp, cb);
    }

    @OnClick(R.id.activity_payment_method_detail_credit_card_delete_button)
    public void deleteCreditCardButtonPressed(View view) {
        // Cancel does nothing beyond closing the dialog; only Remove sends the delete request.
        showDialogMessage("Delete card?", "Are you sure you want to remove this credit card from your account?", "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, "Remove", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // This spinner dialog shows alongside the activity's own loading indicator and is
                // dismissed on both success and failure.
                final AlertDialog progressDialog = new SpotsDialog.Builder().setContext(PaymentMethodDetailActivity.this).setMessage("Removing card...").build();
                progressDialog.show();

                APISubscriber<Void> cb = new APISubscriber<Void>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoading();
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Void aVoid) {
                        super.onSuccess(aVoid);
                        progressDialog.dismiss();
                        // The card no longer exists, so the screen closes on success instead of
                        // redrawing.
                        finish();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        hideLoading();
                        showDialogMessage("Error", e.getMessage());
                        progressDialog.dismiss();
                    }
                };

                // The card id comes from the saved card extra, which the card section relies on.
                ConsumerAPI.getInstance().deleteCard(mSavedCard.getPaymentCardId(), cb);
            }
        });
    }

    @OnClick(R.id.activity_payment_method_detail_wallet_enable_button)
    public void enableWallet(View view) {
        APISubscriber<Void> cb = new APISubscriber<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                super.onSuccess(aVoid);
                // A forced refetch picks up the new status, so displayWallet can swap the enable
                // button for the add-value and replenish buttons.
                refreshWalletFromServer(true);
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                showDialogMessage("Error", e.getLocalizedMessage());
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                hideLoading();
            }
        };

        ConsumerAPI.getInstance().enableWallet(cb);
    }

    /**
     * Either request code triggers a forced wallet refresh. An add-value that paid (RESULT_OK) also
     * shows the success message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_WALLET_REPLENISH) {
            refreshWalletFromServer(true);
        }
        else if (requestCode == RC_WALLET_ADD_VALUE) {
            if (resultCode == RESULT_OK) {
                showDialogMessage("Success", "Funds have been successfully added to your wallet.");
            }
            refreshWalletFromServer(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_method_detail);
        ButterKnife.bind(this);

        // The card and wallet extras may be absent. A wallet screen without a wallet extra takes
        // its title from the payment description and draws no wallet details.
        mPaymentMethod = (PaymentMethod) getIntent().getSerializableExtra(PAYMENT_METHOD);
        mSavedCard = (PaymentSavedCard) getIntent().getSerializableExtra(SAVED_CARD);
        mWallet = (Wallet) getIntent().getSerializableExtra(WALLET);

        // Everything starts hidden so that only the branch matching the payment type reveals its
        // section. A type that matches neither shows just the title view and the default controls.
        creditCardView.setVisibility(View.GONE);
        creditCardDeleteButton.setVisibility(View.GONE);
        walletView.setVisibility(View.GONE);
        walletAddValueButton.setVisibility(View.GONE);
        walletReplenishButton.setVisibility(View.GONE);
        walletEnableButton.setVisibility(View.GONE);

        // Starts from the payment method's own flag; the card branch then replaces it with the
        // saved card's flag.
        isDefault = mPaymentMethod.isDefault();

        // Payment type 1 is a saved credit card, 11 is the wallet
        if (mPaymentMethod.getPaymentType() == PaymentMethod.PAYMENT_METHOD_CREDIT_CARD) {
            paymentTypeTextView.setText("CREDIT {CARD}");
            paymentTypeTextView.reload(TTPApp.getContext());
            creditCardView.setVisibility(View.VISIBLE);
            creditCardDeleteButton.setVisibility(View.VISIBLE);
            CardType type = com.bravozo.consumer.utils.Utils.getCardTypeFromInt(mSavedCard.getCardTypeId());
            // An unknown card type id gives null and leaves the logo image unset.
            if (type != null) {
                creditCardImageView.setImageBitmap(type.imageBitmap(TTPApp.getContext()));
            }

            creditCardNoTextView.setText(mSavedCard.getDisplayTextLong());
            creditCardExpTextView.setText(mSavedCard.getExpDate());
            isDefault = mSavedCard != null && mSavedCard.isDefault();
        } else if (mPaymentMethod.getPaymentType() == PaymentMethod.PAYMENT_METHOD_WALLET) {
            // The title is upper-cased: the wallet nickname when a wallet was passed, otherwise
            // the payment description.
            paymentTypeTextView.setText((mWallet == null ? mPaymentMethod.getPaymentDescription() : mWallet.getNickName()).toUpperCase());
            paymentTypeTextView.reload(TTPApp.getContext());
            walletView.setVisibility(View.VISIBLE);
            displayWallet();
        }

        showDefault();
    }

    @OnClick(R.id.activity_payment_method_detail_wallet_replenish_button)
    public void replenishButtonPressed(View view) {
        Intent intent = new Intent(getActivity(), WalletReplenishmentActivity.class);
        intent.putExtra(WalletReplenishmentActivity.WALLET, mWallet);
        // Replenishment results come back under RC_WALLET_REPLENISH, which triggers a forced
        // wallet refresh whatever the result code.
        startActivityForResult(intent, RC_WALLET_REPLENISH);
    }
}
