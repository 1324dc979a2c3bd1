/*
 * Lists the user's payment options (a stored-value wallet and saved cards). In select mode it
 * hands the chosen PaymentRequest back to the caller; in manage mode it opens detail screens and
 * adds scanned cards. onCreate reads the intent flags, builds the toolbar and an empty list, then
 * calls loadData. loadData fetches the wallet, then calls loadPayments, whose success runs
 * setSelectedPaymentType and then initRecyclerView. Cards are added through the card.io scanner
 * and handled in onActivityResult. mWallet, mPaymentOptions, mSavedCards and
 * mSelectedPaymentRequest are shared by all of these callbacks, and the wallet is loaded before
 * the options because the wallet row depends on it.
 */
package com.bravozo.consumer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bravozo.base.TTPApp;
import com.bravozo.base.api.APISubscriber;
import com.bravozo.base.controls.ButtonEx;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.base.interfaces.RecycleViewItemClickListener;
import com.bravozo.base.utils.Utils;
import com.bravozo.consumer.adapters.payments.SavedPaymentsAdapter;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.controllers.PaymentOptionsController;
import com.bravozo.consumer.api.models.PaymentCardType;
import com.bravozo.consumer.api.models.PaymentMethod;
import com.bravozo.consumer.api.models.PaymentOptions;
import com.bravozo.consumer.api.models.PaymentSavedCard;
import com.bravozo.consumer.api.models.Wallet;
import com.bravozo.consumer.api.models.requests.CardRequest;
import com.bravozo.consumer.api.models.requests.DefaultPayment;
import com.bravozo.consumer.api.models.requests.PaymentRequest;
import com.bravozo.consumer.api.models.requests.SavedCardPaymentRequest;
import com.bravozo.consumer.api.models.requests.WalletPaymentRequest;
import com.bravozo.consumer.controls.ApiLoader;

import dmax.dialog.SpotsDialog;

import io.card.payment.CardIOActivity;
import io.card.payment.CardType;
import io.card.payment.CreditCard;

import java.util.List;

import rx.Subscriber;

/**
 * Displays the payment options for the user and allows users to
 * select
 */

public class PaymentsActivity extends BaseActivity implements RecycleViewItemClickListener {


    /**
     * Request code for the card.io scanner; onActivityResult recognises scan results by the
     * presence of the scan-result extra rather than by this code.
     */
    public static final int REQUEST_CODE_MY_SCAN = 102;
    /**
     * Boolean intent extra read in onCreate; true switches the screen into manage mode, where taps
     * open detail screens instead of returning a payment.
     */
    public static final String MANAGE_PAYMENTS = "com.bravozo.paymentsactivity.manage";
    /**
     * This flag and WALLET_ADD_VALUE both turn off wallet payment, because onCreate sets
     * mAllowWalletPayment only when both are false.
     */
    public static final String WALLET_AUTOLOAD_CREDIT_CARD = "com.bravozo.paymentsactivity.wallet.autoload.savedcard";
    public static final String WALLET_ADD_VALUE = "com.bravozo.paymentsactivity.wallet.addvalue";

    /**
     * Key for the serializable PaymentRequest the caller passes in as the current selection; it
     * may be absent, leaving the selection null.
     */
    public static final String SELECTED_PAYMENT_REQUEST = "com.bravozo.paymentsactivity.selected_payment";
    /**
     * Key of the result extra that carries the chosen PaymentRequest back with result code 105.
     */
    public static final String PAYMENT_REQUEST_RESULT = "com.bravozo.paymentsactivity.result";

    /**
     * Request code for PaymentMethodDetailActivity; when that screen returns, onActivityResult
     * clears the selection and reloads the options.
     */
    public static final int REQUEST_CODE_PAYMENT_DETAIL = 101;


    @BindView(R.id.activity_payments_credit_card_recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Shows progress and a retry prompt for the payment-options request; the retry click set in
     * onCreate calls loadPayments(true).
     */
    @BindView(R.id.activity_payments_api_loader)
    ApiLoader mApiLoader;

    @BindView(R.id.activity_payments_add_credit_card_button)
    ButtonEx addCreditCardButton;

    /**
     * Row of accepted card logos; initRecyclerView empties and refills it on each call.
     */
    @BindView(R.id.activity_payments_accepted_payment_methods)
    LinearLayout creditCardLogos;

    @BindView(R.id.activity_payments_app_bar)
    Toolbar mToolbar;

    /**
     * Shown to let the user enable a wallet; its click listener in onCreate calls enableWallet,
     * and displayWallet hides it once a wallet exists.
     */
    @BindView(R.id.activity_payments_enable_wallet_button)
    RelativeLayout mEnableWalletButton;

    @BindView(R.id.activity_payments_wallet_button)
    RelativeLayout mWalletButton;

    @BindView(R.id.activity_payments_wallet_label)
    TextViewEx mWalletButtonLabel;

    @BindView(R.id.activity_payments_wallet_is_checked)
    RadioButton mWalletButtonRadioButton;

    @BindView(R.id.activity_payments_wallet_default_textview)
    TextViewEx mWalletButtonDefaultTextView;

    private AlertDialog mSpotsDialog;

    /**
     * Subscriber for the latest saveCard call, replaced on every scan.
     */
    Subscriber mAddPaymentSubscriber;
    /**
     * Subscriber for the most recent payment-options request, replaced by each loadPayments call.
     */
    private Subscriber mPaymentSubscriber;
    /**
     * Saved cards from the loaded options; itemClicked looks up the tapped card by its list
     * position here.
     */
    private List<PaymentSavedCard> mSavedCards;

    private boolean mManagePayments = false; //determines if you can edit payment methods or if it is just a list of payment methods to select from
    /**
     * Card last matched to the selection or tapped by the user; itemClicked passes it to the
     * detail screen.
     */
    private PaymentSavedCard mSelectedCard;
    /**
     * Current selection: it starts from the intent extra, is replaced by the server default in
     * manage mode, and is cleared after the detail screen returns.
     */
    private PaymentRequest mSelectedPaymentRequest;
    /**
     * Null until the first load succeeds; setSelectedPaymentType reads it without a null check, so
     * it runs only after this is assigned.
     */
    private PaymentOptions mPaymentOptions;
    /**
     * setSelectedPaymentType offers wallet payment only when this is non-null, which is why
     * loadData requests the wallet before the payment options.
     */
    private Wallet mWallet;

    private boolean mWalletAutoloadCreditCard = false; //wallet autoload mode, the wallet cannot be used to pay
    private boolean mWalletAddValue = false; //wallet add value mode, the wallet cannot be used to pay

    /**
     * Derived in onCreate: for example, add-value mode (true) with autoload (false) gives false,
     * so the wallet row shows as not enabled and tapping it returns nothing.
     */
    private boolean mAllowWalletPayment = false; //wallet can be used as a payment method

    /**
     * Shows the wallet button with the current stored value
     */

    private void displayWallet() {
        // Swaps the enable button for the wallet row and hides the radio and default marker; it is
        // used after enableWallet succeeds and the wallet is refetched.
        mWalletButton.setVisibility(View.VISIBLE);
        mEnableWalletButton.setVisibility(View.GONE);
        mWalletButtonRadioButton.setVisibility(View.GONE);
        mWalletButtonDefaultTextView.setVisibility(View.GONE);
        // A null wallet or a null stored value is formatted as 0.
        mWalletButtonLabel.setText("My Wallet: " + Utils.formatCurrency((mWallet != null && mWallet.getStoredValue() != null  ? mWallet.getStoredValue() : 0)));

        // A zero or negative balance, such as 0, colours the label red; a null balance leaves the
        // colour unchanged.
        if (mWallet != null && mWallet.getStoredValue() != null && mWallet.getStoredValue() <= 0) {
            mWalletButtonLabel.setTextColor(ContextCompat.getColor(TTPApp.getContext(), R.color.colorRed));
        }

    }

    /**
     * Called once in onCreate while mPaymentOptions is still null, then again after every
     * successful load, so the adapter is rebuilt each time.
     */
    private void initRecyclerView() {

        // The adapter receives this activity as its click listener, so taps on cards reach
        // itemClicked, and it receives the manage flag.
        SavedPaymentsAdapter adapter = new SavedPaymentsAdapter(mPaymentOptions, PaymentsActivity.this, mManagePayments);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(TTPApp.getContext()));
        mRecyclerView.setAdapter(adapter);

        //Calculate the accepted credit cards
        creditCardLogos.removeAllViews();
        // The container is emptied first because this method runs repeatedly; without that, logos
        // would pile up with each reload.
        if (mPaymentOptions != null && mPaymentOptions.getCardTypes() != null) {
            // Adds one ImageView per accepted card type, in the order the options list them.
            for (PaymentCardType type : mPaymentOptions.getCardTypes()) {
                ImageView iv = new ImageView(getActivity());


                // Converts the server's card type id to a card.io CardType; an unknown id gives
                // null, and the ImageView is still added, only without an image.
                CardType cardType = com.bravozo.consumer.utils.Utils.getCardTypeFromInt(type.getCardTypeId());
                if (cardType != null) {
                    iv.setImageBitmap(cardType.imageBitmap(TTPApp.getContext()));
                }


                creditCardLogos.addView(iv);
            }


            // The "Accepted" label follows the logos whenever the card-type list exists, even if
            // it is empty.
            TextView accepted = new TextViewEx(getActivity());
            accepted.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            accepted.setGravity(Gravity.CENTER);
            accepted.setText("Accepted");
            accepted.setTextSize(18);
            accepted.setPadding(10, 0, 10, 0);
            creditCardLogos.addView(accepted);
        }
    }

    /**
     * In manage mode the title text is replaced and reloaded so the custom TextViewEx applies its
     * styling to the new text.
     */
    private void initToolbar() {
        if (mManagePayments) {
            TextViewEx  toolbarText = (TextViewEx) mToolbar.findViewById(R.id.app_bar_payments_title);
            toolbarText.setText("PAYMENT {METHODS}");
            toolbarText.reload(TTPApp.getContext());
        }
        // setSupportActionBar must come first, because the getSupportActionBar calls below depend
        // on it.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Change the back button to our icon
        Drawable upArrow = ContextCompat.getDrawable(TTPApp.getContext(), R.drawable.back_arrow);
        // Tints the custom back arrow white using SRC_ATOP, so the drawable's alpha shape is kept.
        upArrow.setColorFilter(ContextCompat.getColor(TTPApp.getContext(), R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // Back navigation goes through onBackPressed, so no payment result is set on this path.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    /**
     * The payment options are requested from onCompleted of the wallet call, so
     * setSelectedPaymentType runs after any wallet success has been stored.
     */
    private void loadData() {
        //Get the wallet, then the payment options
        ConsumerAPI.getInstance().getWalletSmartCards(new APISubscriber<Wallet>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                hideLoading();
                loadPayments(true);
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                // The wallet error dialog appears only if the wallet row is already visible.
                if (mWalletButton.getVisibility() == View.VISIBLE) {
                    showDialogMessage("Error", e.getLocalizedMessage());
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(Wallet wallet) {
                super.onSuccess(wallet);

                // Stores the wallet before the options load, which lets setSelectedPaymentType
                // show the wallet as a usable payment.
                mWallet = wallet;

                // A null stored value is shown as $0.00 rather than formatted.
                if (mWallet.getStoredValue() == null) {
                    mWalletButtonLabel.setText("My Wallet: $0.00");
                } else {
                    mWalletButtonLabel.setText("My Wallet: " + Utils.formatCurrency(mWallet.getStoredValue()));
                }


            }
        }, true);

    }

    /**
     * Loads the payment options from the consumer web app
     */

    private void loadPayments(boolean forceRefresh) {

        // Each call replaces mPaymentSubscriber; onStart resets the loader before showing
        // progress, so a previous error state is cleared.
        mPaymentSubscriber = new APISubscriber<PaymentOptions>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                mApiLoader.showProgress(false);


            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                mApiLoader.showProgress(false);
                // On failure, the retry prompt shows the error text, and its click (set in
                // onCreate) repeats loadPayments(true).
                mApiLoader.setErrorMessage(e.getMessage());
                mApiLoader.setRetryMessage(e.getMessage());
                mApiLoader.showRetry();
            }

            @Override
            public void onStart() {
                super.onStart();
                mApiLoader.reset();
                mApiLoader.showProgress(true);
            }

            @Override
            public void onSuccess(PaymentOptions options) {
                super.onSuccess(options);

                mPaymentOptions = options;
                // setSelectedPaymentType runs before initRecyclerView so that each saved card's
                // isDefault flag is already updated when the new adapter is built.
                setSelectedPaymentType();

                initRecyclerView();

            }
        };
        ConsumerAPI.getInstance().getPaymentOptions(mPaymentSubscriber, forceRefresh);
    }

    /**
     * Refetches the wallet with the caller's refresh flag and shows it through displayWallet;
     * enableWallet uses it with true right after a successful enable.
     */
    private void refreshWalletFromServer(boolean forceRefresh) {
        ConsumerAPI.getInstance().getWalletSmartCards(new APISubscriber<Wallet>() {
            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                showDialogMessage("Error", e.getLocalizedMessage());
            }

            @Override
            public void onSuccess(Wallet wallet) {
                super.onSuccess(wallet);

                mWallet = wallet;
                displayWallet();
            }
        }, forceRefresh);
    }

    /**
     * Returns the payment with result code 105; when the activity is embedded in a parent, the
     * result is set on the parent instead.
     */
    final void setPaymentRequestForCheckout(PaymentRequest paymentRequest) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(PAYMENT_REQUEST_RESULT, paymentRequest);
        if (getParent() == null) {
            setResult(105, returnIntent);
        } else {
            getParent().setResult(105, returnIntent);
        }

        // Finishes immediately, so every select-mode choice ends the screen.
        finish();
    }

    /**
     * Updates the UI and sets the selected card and selected wallet options
     */

    private void setSelectedPaymentType() {



        //Set either the card or wallet as active default payment
        for (PaymentMethod method : mPaymentOptions.getMethods()) {
            // Wallet method: the row is always shown, either as a usable option or as "not
            // enabled".
            if (method.getPaymentType() == PaymentMethod.PAYMENT_METHOD_WALLET) {
                // The wallet is usable only when this mode allows wallet payment and the wallet
                // has loaded.
                if (mAllowWalletPayment && mWallet != null) {
                    mWalletButton.setVisibility(View.VISIBLE);

                    // In manage mode a default wallet method becomes the selection; in select mode
                    // the selection stays as passed in the intent.
                    if (mManagePayments) {
                        //if not in manage payments then current payment will be set to null
                        if (method.isDefault())
                            mSelectedPaymentRequest = new WalletPaymentRequest(mWallet);
                    }

                    // The radio button appears only in select mode, and the "default" marker only
                    // in manage mode.
                    mWalletButtonRadioButton.setVisibility((mManagePayments ? View.GONE : View.VISIBLE));
                    if (mSelectedPaymentRequest != null && mSelectedPaymentRequest instanceof WalletPaymentRequest) {
                        mWalletButtonRadioButton.setChecked(true);
                        mWalletButtonDefaultTextView.setVisibility((mManagePayments ? View.VISIBLE : View.GONE));
                    } else {
                        mWalletButtonDefaultTextView.setVisibility(View.GONE);
                    }
                } else {
                    // Covers disallowed modes and a missing wallet: the row shows the not-enabled
                    // string with no radio or default marker.
                    mWalletButton.setVisibility(View.VISIBLE);
                    mWalletButtonDefaultTextView.setVisibility(View.GONE);
                    mWalletButtonRadioButton.setVisibility(View.GONE);
                    mWalletButtonLabel.setVisibility(View.VISIBLE);
                    mWalletButtonLabel.setText(getString(R.string.my_wallet_not_enabled));

                }
            } else if (method.getPaymentType() == PaymentMethod.PAYMENT_METHOD_CREDIT_CARD) {
                // Credit-card method: the saved cards come from the same options object, so no
                // extra request is needed.
                mSavedCards = mPaymentOptions.getSavedCards(); //All the payment options have already been loaded

                SavedCardPaymentRequest savedPaymentRequest = null;
                // Starts from the current saved-card selection, if there is one.
                if (mSelectedPaymentRequest != null && mSelectedPaymentRequest instanceof SavedCardPaymentRequest) {
                    savedPaymentRequest = (SavedCardPaymentRequest) mSelectedPaymentRequest;
                }

                // Rewrites every card's isDefault flag so that only cards whose id matches the
                // selection stay flagged.
                for (PaymentSavedCard paymentSavedCard : mSavedCards) {
                    //Set the selected card if the global card payment is set to default
                    if (mManagePayments) { //only can configure if in manage mode
                        // In manage mode, a default card under a default card method becomes the
                        // selection; if several cards are flagged default, the last one in the
                        // list wins.
                        if (method.isDefault() && paymentSavedCard.isDefault()) {
                            CardRequest cardRequest = new CardRequest(paymentSavedCard.getPaymentCardId(), paymentSavedCard.getCardTypeId(), paymentSavedCard.getLast4Digits());
                            savedPaymentRequest = new SavedCardPaymentRequest("", cardRequest, false);
                            mSelectedPaymentRequest = savedPaymentRequest;
                        }
                    }

                    //Sets the currently active default option
                    if (savedPaymentRequest != null &&
                            paymentSavedCard.getPaymentCardId().equals(savedPaymentRequest.getCreditCard().getCardId())) {
                        // For example, with a selected card id of 7 and cards 3 and 7, card 7
                        // becomes mSelectedCard and is flagged true, and card 3 is flagged false.
                        mSelectedCard = paymentSavedCard;
                        paymentSavedCard.setIsDefault(true);

                    } else {
                        paymentSavedCard.setIsDefault(false);
                    }

                }
            }
        }
    }

    /**
     * Sends the new default to the server; on success it reloads the options, and on completion it
     * invalidates the cache for PaymentOptionsController and confirms to the user.
     */
    private void updateDefaultPayment(DefaultPayment paymentRequest) {

        APISubscriber subscriber = new APISubscriber() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                // Drops the cached payment options held under the controller class, so later reads
                // fetch fresh data.
                App.invalidateCache(PaymentOptionsController.class);
                hideLoading();
                showDialogMessage("Success", "Your default payment has been updated.");
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                hideLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);

                // refresh the data
                loadPayments(true);
            }
        };
        ConsumerAPI.getInstance().setDefaultPaymentMethod(paymentRequest, subscriber);
    }

    /**
     * Enables the wallet on the server, then on success refetches the wallet with force so the row
     * shows the new balance.
     */
    public void enableWallet() {

        ConsumerAPI.getInstance().enableWallet(new APISubscriber<Void>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                hideLoading();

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
            public void onSuccess(Void aVoid) {
                super.onSuccess(aVoid);

                refreshWalletFromServer(true);
            }
        });

    }


    /**
     * Called when the user selects a credit card
     */
    @Override
    public void itemClicked(View v, int position) {
        // The adapter position indexes mSavedCards directly, so the adapter must list cards in the
        // same order as this list.
        mSelectedCard = mSavedCards.get(position);
        CardRequest cardRequest = new CardRequest(mSelectedCard.getPaymentCardId(), mSelectedCard.getCardTypeId(), mSelectedCard.getLast4Digits());

        if (mManagePayments) {
            Intent detailIntent = new Intent(getActivity(), PaymentMethodDetailActivity.class);

            // Attaches the first credit-card method, so the detail screen receives both the method
            // and the tapped card.
            for (PaymentMethod method : mPaymentOptions.getMethods()) {
                if (method.getPaymentType() == PaymentMethod.PAYMENT_METHOD_CREDIT_CARD) {
                    detailIntent.putExtra(PaymentMethodDetailActivity.PAYMENT_METHOD, method);
                    break;
                }
            }

            detailIntent.putExtra(PaymentMethodDetailActivity.SAVED_CARD, mSelectedCard);
            startActivityForResult(detailIntent, REQUEST_CODE_PAYMENT_DETAIL);
        } else {
            // In select mode, tapping a card returns it as a saved-card payment at once.
            setPaymentRequestForCheckout(new SavedCardPaymentRequest("", cardRequest, false));

        }
    }


    /**
     * Handles the scanned credit card, which is saved in manage mode or offered for saving
     * before checkout, and reloads the payments after returning from the detail screen
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A scan result is detected by the presence of its extra, checked before the request code.
        if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);


            data.hasExtra(CardIOActivity.EXTRA_CAPTURED_CARD_IMAGE);

            // Builds the full card request from the scan; the card.io type is converted to the
            // server's type id, and the fields required in startScanning fill the rest.
            final CardRequest cardRequest = new CardRequest(com.bravozo.consumer.utils.Utils.getIdFromCardType(scanResult.getCardType()), scanResult.expiryMonth, scanResult.expiryYear, scanResult.cvv,
                    scanResult.cardNumber, scanResult.cardholderName, scanResult.postalCode, scanResult.getLastFourDigitsOfCardNumber());

            // In manage mode the scanned card is saved, and the options returned by the save
            // replace the list.
            if (mManagePayments) {
                //Update the credit card if in manage mode
                mAddPaymentSubscriber = new APISubscriber<PaymentOptions>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideLoading();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        showDialogMessage("Error", e.getMessage());
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoading();
                    }

                    @Override
                    public void onSuccess(PaymentOptions options) {
                        super.onSuccess(options);
                        mPaymentOptions = options;
                        mSavedCards = mPaymentOptions.getSavedCards();
                        // The selection is recomputed before the adapter is rebuilt, following the
                        // same order as loadPayments.
                        setSelectedPaymentType();
                        initRecyclerView();
                    }
                };
                ConsumerAPI.getInstance().saveCard(cardRequest, mAddPaymentSubscriber);
            } else {
                // In select mode the user is asked whether to save: "Don't Save" returns the
                // scanned card unsaved, while "Save" saves it first and returns the card only when
                // the save succeeds.
                final SavedCardPaymentRequest savedCardPaymentRequest = new SavedCardPaymentRequest("", cardRequest, false);

                showDialogMessage("Save Card?",
                        "Would you like to save this card to your account for future purchases?", "Don't Save",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                setPaymentRequestForCheckout(savedCardPaymentRequest);
                            }
                        }, "Save", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                mAddPaymentSubscriber = new APISubscriber<PaymentOptions>() {
                                    @Override
                                    public void onCompleted() {
                                        super.onCompleted();
                                        hideLoading();
                                    }

                                    @Override
                                    public void onFailure(Throwable e) {
                                        super.onFailure(e);
                                        // On a failed save, an error dialog is shown and the
                                        // screen stays open, so the user can try again or pick
                                        // another option.
                                        showDialogMessage("Error", e.getMessage());
                                    }

                                    @Override
                                    public void onStart() {
                                        super.onStart();
                                        showLoading();
                                    }

                                    @Override
                                    public void onSuccess(PaymentOptions options) {
                                        super.onSuccess(options);

                                        setPaymentRequestForCheckout(savedCardPaymentRequest);
                                    }
                                };
                                ConsumerAPI.getInstance().saveCard(cardRequest, mAddPaymentSubscriber);
                            }
                        });
            }
        } else if (requestCode == REQUEST_CODE_PAYMENT_DETAIL) {
            //Reload the credit cards
            mSelectedPaymentRequest = null;
            // Because the selection was cleared just above, the reloaded options decide which card
            // or wallet is marked.
            loadPayments(true);

        }
    }


    /* Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payments);
        // Binds the annotated views, which must happen before any of them is used below.
        ButterKnife.bind(this);

        //Create the spots dialog for any modals
        mSpotsDialog = new SpotsDialog.Builder()
                .setContext(this)
                .setTheme(R.style.SpotDialog)
                .build();
        mSpotsDialog.setTitle("Updating payment method");

        // Reads the mode flags from the intent; absent extras default to false, which means select
        // mode with wallet payment allowed.
        mManagePayments = getIntent().getBooleanExtra(MANAGE_PAYMENTS, false);
        mWalletAutoloadCreditCard = getIntent().getBooleanExtra(WALLET_AUTOLOAD_CREDIT_CARD, false);
        mWalletAddValue = getIntent().getBooleanExtra(WALLET_ADD_VALUE, false);
        mAllowWalletPayment = ((!mWalletAddValue && !mWalletAutoloadCreditCard) ? true : false);
        // May be null when the caller passes no current selection.
        mSelectedPaymentRequest = (PaymentRequest) getIntent().getSerializableExtra(SELECTED_PAYMENT_REQUEST);

        // The retry prompt reloads only the payment options, not the wallet.
        mApiLoader.setRetryClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPayments(true);
            }
        });

        mApiLoader.setEnableProgress(true);


        // Order: toolbar, then an empty list with no logos (options are still null), then the
        // wallet-first data load.
        initToolbar();

        initRecyclerView();

        loadData();

        // The enable-wallet button creates the wallet on the server through enableWallet.
        mEnableWalletButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Enable the wallet for the user
                enableWallet();

            }
        });
    }

    @OnClick(R.id.activity_payments_add_credit_card_button)
    void startScanning() {
        // Requires expiry, CVV, postal code and cardholder name, because onActivityResult builds
        // its CardRequest from these scan fields.
        Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);

        // card.io scanner options
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_RESTRICT_POSTAL_CODE_TO_NUMERIC_ONLY, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, true);

        scanIntent.putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_USE_PAYPAL_ACTIONBAR_ICON, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_KEEP_APPLICATION_THEME, true);
        // The card image is requested from the scanner.
        scanIntent.putExtra(CardIOActivity.EXTRA_RETURN_CARD_IMAGE, true);

        startActivityForResult(scanIntent, REQUEST_CODE_MY_SCAN);
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (mPaymentSubscriber != null) {
        }
    }

    /**
     * In manage mode, opens the detail screen with the wallet method and wallet; if no wallet
     * method exists, the intent carries neither extra.
     */
    @OnClick(R.id.activity_payments_wallet_button)
    void walletButtonPressed(View v) {

        if (mManagePayments) {
            Intent detailIntent = new Intent(getActivity(), PaymentMethodDetailActivity.class);

            for (PaymentMethod method : mPaymentOptions.getMethods()) {
                if (method.getPaymentType() == PaymentMethod.PAYMENT_METHOD_WALLET) {
                    detailIntent.putExtra(PaymentMethodDetailActivity.PAYMENT_METHOD, method);
                    detailIntent.putExtra(PaymentMethodDetailActivity.WALLET, mWallet);
                    break;
                }
            }

            startActivityForResult(detailIntent, REQUEST_CODE_PAYMENT_DETAIL);
        } else if (mWallet != null && mAllowWalletPayment) {
            setPaymentRequestForCheckout(new WalletPaymentRequest(mWallet));
        }

    }


}
