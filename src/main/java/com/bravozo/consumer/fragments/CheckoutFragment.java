/*
 * Builds the checkout screen: it loads the cart and shows its price breakdown, picks a default
 * payment method, and submits the order with the device's last known location. onCreateView runs
 * the location-settings prompt, and its callback starts loadData. loadData requests the cart, and
 * separately the wallet and then the payment options. Those results fill mCart, mWallet and
 * mPaymentOptions, which initPaymentsButton, refreshPaymentTypeButton and completeOrderClicked
 * read later. The host activity sends a newly chosen payment back through setPayment, and that
 * method redraws the payment button.
 */
package com.bravozo.consumer.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravozo.base.TTPApp;
import com.bravozo.base.api.APISubscriber;
import com.bravozo.base.api.models.SysParam;
import com.bravozo.base.api.models.Ticket;
import com.bravozo.base.controls.ButtonEx;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.base.utils.Utils;
import com.bravozo.consumer.BaseActivity;
import com.bravozo.consumer.MainActivity;
import com.bravozo.consumer.PaymentsActivity;
import com.bravozo.consumer.R;
import com.bravozo.consumer.SysParams;
import com.bravozo.consumer.adapters.checkout.CartItemsAdapter;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.models.Cart;
import com.bravozo.consumer.api.models.CartItem;
import com.bravozo.consumer.api.models.OrderSummary;
import com.bravozo.consumer.api.models.PaymentMethod;
import com.bravozo.consumer.api.models.PaymentOptions;
import com.bravozo.consumer.api.models.PaymentSavedCard;
import com.bravozo.consumer.api.models.Wallet;
import com.bravozo.consumer.api.models.requests.CardRequest;
import com.bravozo.consumer.api.models.requests.NoPaymentRequest;
import com.bravozo.consumer.api.models.requests.PaymentRequest;
import com.bravozo.consumer.api.models.requests.SavedCardPaymentRequest;
import com.bravozo.consumer.api.models.requests.WalletPaymentRequest;
import com.bravozo.consumer.controls.ApiLoader;
import com.bravozo.consumer.interfaces.PaymentRequestCallback;

import io.card.payment.CardType;

/**
 * A MainActivity host hands a payment chosen in PaymentsActivity back to this fragment through the
 * PaymentRequestCallback interface.
 */
public class CheckoutFragment extends BaseFragment implements PaymentRequestCallback {
    /**
     * Bundle key for the transfer flag. The paratransit flag uses OrderConfirmationFragment's key
     * instead, so both flags can be handed on to the confirmation screen.
     */
    private static final String TRANSFER_KEY = "TRANSFER_KEY";

    @BindView(R.id.fragment_checkout_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.fragment_checkout_api_loader)
    ApiLoader mApiLoader;
    @BindView(R.id.fragment_buy_tickets_total)
    TextViewEx mTotal;
    @BindView(R.id.fragment_buy_tickets_count)
    TextViewEx mTotalCount;
    @BindView(R.id.fragment_checkout_base_subtotal)
    TextViewEx mSubTotal;
    @BindView(R.id.fragment_checkout_discount)
    TextViewEx mDiscount;
    @BindView(R.id.fragment_checkout_tax)
    TextViewEx mTax;
    @BindView(R.id.fragment_checkout_fee)
    TextViewEx mFee;
    @BindView(R.id.fragment_checkout_process_button)
    ButtonEx mProcessButton;
    @BindView(R.id.fragment_checkout_payment_type_button)
    ButtonEx mPaymentTypeButton;
    /**
     * Rebuilt by initRecyclerView whenever a new cart arrives, because the adapter gets its cart
     * in its constructor.
     */
    private CartItemsAdapter mAdapter;
    private Cart mCart;
    /**
     * The payment to submit. It is null until a default is chosen or the host calls setPayment.
     * When null, the payment button reads "Add Payment".
     */
    private PaymentRequest mPaymentRequest;
    private PaymentOptions mPaymentOptions;
    /**
     * Both flags come from the arguments in onCreateView and pass unchanged into
     * OrderConfirmationFragment.newInstance after a successful order.
     */
    private boolean isParatransitReload = false;
    private boolean isTransfer = false;
    /**
     * Set by the wallet request before the payment-options request starts, so a wallet default in
     * initPaymentsButton can use it.
     */
    private Wallet mWallet;

    /**
     * Factory that stores both flags in the arguments Bundle, so they survive fragment
     * re-creation. onCreateView reads them back, and each defaults to false.
     */
    public static CheckoutFragment newInstance(boolean isParatransitReload, boolean isTransfer) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(OrderConfirmationFragment.PARATRANSIT_BUNDLE, isParatransitReload);
        arguments.putBoolean(TRANSFER_KEY, isTransfer);
        CheckoutFragment fragment = new CheckoutFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onDestroy() {
        // Disconnects the activity's Google API client when this fragment is destroyed. That
        // client is presumably what supplies getLastLocation at checkout.
        super.onDestroy();
        ((BaseActivity) getActivity()).disconnectGoogleClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkout, container, false);
        Bundle bundle = getArguments();
        // Arguments are read before binding. The method assumes newInstance created the fragment,
        // since getArguments would otherwise be null.
        isParatransitReload = bundle.getBoolean(OrderConfirmationFragment.PARATRANSIT_BUNDLE, false);
        isTransfer = bundle.getBoolean(TRANSFER_KEY, false);
        ButterKnife.bind(this, view);

        // Retry runs the whole load again: the cart, the wallet and the payment options.
        mApiLoader.setRetryClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        // Resets the loader to its idle state before any request starts.
        mApiLoader.setEnableProgress(true);
        mApiLoader.reset();

        initRecyclerView();
        // Only a MainActivity host is registered for payment callbacks. Other hosts never call
        // setPayment.
        if (getActivity().getClass().isAssignableFrom(MainActivity.class)) {
            ((MainActivity) getActivity()).setPaymentRequestCallback(this);
        }
        // Location becomes mandatory only when the system parameter exists and its value is
        // exactly "1". A value of "0", "true", or a missing parameter all leave requireLocation
        // false.
        SysParam forceLocationSysParam = SysParams.getSysParam("ConsumerForceLocationForOrders");
        final boolean requireLocation = forceLocationSysParam != null &&
                forceLocationSysParam.getValue().equals(String.valueOf(1));
        ((BaseActivity) getActivity()).displayLocationSettingsRequest("Your location needs to be turned on, " +
                "in order to verify your ticket when boarding the bus", requireLocation, new BaseActivity.LocationRequestContract() {
            @Override
            public void locationResultCallback(boolean granted) {
                // Data loads only after the location prompt resolves. If location is required and
                // the user refuses it, the screen is left at once and nothing is fetched.
                if (requireLocation && !granted) {
                    getActivity().onBackPressed();
                } else {
                    loadData();
                }
            }
        });
        return view;
    }

    /**
     * With mCart still null on first call, the list shows nothing until the cart request succeeds
     * and calls this method again.
     */
    private void initRecyclerView() {
        mAdapter = new CartItemsAdapter(mCart);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(TTPApp.getContext()));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void loadData() {
        APISubscriber<Cart> cartSubscriber = new APISubscriber<Cart>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                mApiLoader.showProgress(false);
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                mApiLoader.showProgress(false);
                // The failure message goes to both the error text and the retry text. The retry
                // control then calls loadData again.
                mApiLoader.setErrorMessage(e.getLocalizedMessage());
                mApiLoader.setRetryMessage(e.getLocalizedMessage());
                mApiLoader.showRetry();
            }

            @Override
            public void onStart() {
                super.onStart();
                mApiLoader.reset();
                mApiLoader.showProgress(true);
            }

            @Override
            public void onSuccess(Cart cart) {
                super.onSuccess(cart);
                mCart = cart;

                // The breakdown rows appear only when the subtotal differs from the total. For
                // example, a subtotal of 10.00 with a total of 10.50 shows SUBTOTAL, then any
                // positive fee or tax. With equal amounts, only PRICE is shown.
                if (!mCart.getSubtotal().equals(mCart.getTotal())) {
                    mSubTotal.setText(String.format("SUBTOTAL: %s", Utils.formatCurrency(cart.getSubtotal())));
                    mSubTotal.setVisibility(View.VISIBLE);
                    // Each breakdown row needs a non-null, positive value. Zero or missing amounts
                    // keep the row hidden.
                    if (mCart.getQtyDiscount() != null && mCart.getQtyDiscount() > 0) {
                        mDiscount.setText(String.format("QUANTITY DISCOUNT: -%s", Utils.formatCurrency(cart.getQtyDiscount())));
                        mDiscount.setVisibility(View.VISIBLE);
                    }

                    // Both discount kinds write to the same mDiscount view. When both are
                    // positive, the DISCOUNT text is set last and is the one displayed.
                    if (mCart.getDiscount() != null && mCart.getDiscount() > 0) {
                        mDiscount.setText(String.format("DISCOUNT: -%s", Utils.formatCurrency(cart.getDiscount())));
                        mDiscount.setVisibility(View.VISIBLE);
                    }

                    if (mCart.getConvenienceFee() != null && mCart.getConvenienceFee() > 0) {
                        mFee.setText(String.format("CONVENIENCE FEE: %s", Utils.formatCurrency(cart.getConvenienceFee())));
                        mFee.setVisibility(View.VISIBLE);
                    }

                    if (mCart.getTax() != null && mCart.getTax() > 0) {
                        mTax.setText(String.format("TAX: %s", Utils.formatCurrency(cart.getTax())));
                        mTax.setVisibility(View.VISIBLE);
                    }
                }

                mTotal.setText(String.format("PRICE: %s", Utils.formatCurrency(cart.getTotal())));
                // Adds the plural "S" only for counts above one. A count of 1 gives "1 TICKET", 3
                // gives "3 TICKETS", and 0 gives "0 TICKET".
                mTotalCount.setText(String.format("%d TICKET%s", cart.getTotalCount(), cart.getTotalCount() > 1 ? "S" : ""));

                // A fresh adapter is built around the new cart, because the existing one still
                // holds the previous cart.
                initRecyclerView();

                for (CartItem item : cart.getItems()) {

                }

                // A total of zero or less needs no payment, so the chooser is hidden.
                // completeOrderClicked then falls back to a NoPaymentRequest.
                if (!(mCart.getTotal() > 0)) {
                    mPaymentTypeButton.setVisibility(View.GONE);
                }


            }
        };
        // The cart request and the wallet request start one after the other without waiting, so
        // their results can arrive in either order.
        ConsumerAPI.getInstance().getCart(cartSubscriber);
        ConsumerAPI.getInstance().getWalletSmartCards(new APISubscriber<Wallet>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                // Payment options are fetched only after the wallet call completes. This ordering
                // lets mWallet be filled before initPaymentsButton may wrap it in a
                // WalletPaymentRequest.
                ConsumerAPI.getInstance().getPaymentOptions(new APISubscriber<PaymentOptions>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideLoading();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        hideLoading();
                        showDialogMessage("Error", e.getLocalizedMessage());
                    }

                    @Override
                    public void onSuccess(PaymentOptions paymentOptions) {
                        super.onSuccess(paymentOptions);
                        mPaymentOptions = paymentOptions;
                        // Runs only on success, so mPaymentOptions is never null inside
                        // initPaymentsButton.
                        initPaymentsButton();
                    }
                }, true);
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(Wallet wallet) {
                super.onSuccess(wallet);
                mWallet = wallet;
            }
        }, true);
    }

    /**
     * Scans the payment methods for the one marked default. A wallet default becomes a
     * WalletPaymentRequest through setPayment. A credit-card default takes the first saved card
     * marked default. If no card is marked default and credit card is the only method, the first
     * saved card is used instead. Saved-card requests always pass autoRecharge as false and an
     * empty first argument.
     */
    private void initPaymentsButton() {
        Boolean autoRecharge = false;
        for (PaymentMethod paymentMethod : mPaymentOptions.getMethods()) {
            if (paymentMethod.isDefault()) {
                if (paymentMethod.getPaymentType() == PaymentMethod.PAYMENT_METHOD_WALLET) {
                    setPayment(new WalletPaymentRequest(mWallet));
                } else if (paymentMethod.getPaymentType() == PaymentMethod.PAYMENT_METHOD_CREDIT_CARD &&
                        mPaymentOptions.getSavedCards() != null) {
                    for (PaymentSavedCard paymentSavedCard : mPaymentOptions.getSavedCards()) {
                        if (paymentSavedCard.isDefault()) {
                            CardRequest request = new CardRequest(paymentSavedCard.getPaymentCardId(),
                                    paymentSavedCard.getCardTypeId(),
                                    paymentSavedCard.getLast4Digits());
                            mPaymentRequest = new SavedCardPaymentRequest("", request, autoRecharge);
                        }
                        // Stops at the first default card. If mPaymentRequest was already set
                        // before this call, the loop exits after the first card without replacing
                        // the existing request.
                        if (mPaymentRequest != null) break;
                    }
                    // Fallback example: one method (credit card), two saved cards, neither marked
                    // default. The first card in the list is chosen. With two or more methods, no
                    // card is picked.
                    if (mPaymentRequest == null && mPaymentOptions.getMethods().size() == 1
                            && mPaymentOptions.getSavedCards().size() > 0) {
                        PaymentSavedCard paymentSavedCard = mPaymentOptions.getSavedCards().get(0);// use first available
                        CardRequest request = new CardRequest(paymentSavedCard.getPaymentCardId(),
                                paymentSavedCard.getCardTypeId(),
                                paymentSavedCard.getLast4Digits());
                        mPaymentRequest = new SavedCardPaymentRequest("", request, autoRecharge);
                    }
                }
            }
        }

        // Always redraws the button, including the "Add Payment" state when nothing was chosen.
        refreshPaymentTypeButton();
    }

    /**
     * Draws the payment button from mPaymentRequest and sets its click handler. A chosen payment
     * opens PaymentsActivity with the current request preselected. No payment shows "Add Payment"
     * and opens it empty. Results return through the activity's PAYMENT_ACTIVITY_REQUEST code.
     */
    private void refreshPaymentTypeButton() {
        if (mPaymentRequest != null) {
            // Matches exact classes, so a subclass of either request type, or a NoPaymentRequest,
            // keeps the button's previous text and icon but still gets the click handler.
            if (mPaymentRequest.getClass().equals(SavedCardPaymentRequest.class)) {
                final SavedCardPaymentRequest cardRequest = (SavedCardPaymentRequest) mPaymentRequest;

                if (cardRequest.getCreditCard() != null) {
                    // If the card type id maps to no known CardType, the button's text and icon
                    // stay as they were.
                    CardType type = com.bravozo.consumer.utils.Utils.getCardTypeFromInt(cardRequest.getCreditCard().getCardTypeId());
                    if (type != null) {
                        Bitmap image = type.imageBitmap(TTPApp.getContext());
                        mPaymentTypeButton.setCompoundDrawablesWithIntrinsicBounds(
                                new BitmapDrawable(getResources(), image), null,
                                ContextCompat.getDrawable(TTPApp.getContext(), R.drawable.arrow_up_black), null);

                        // The string template takes the last four digits and may contain HTML,
                        // hence Html.fromHtml.
                        String cardDisplayText = String.format(TTPApp.getContext().getString(R.string.credit_card_last_four_template),
                                cardRequest.getCreditCard().getLastFour());
                        mPaymentTypeButton.setText(Html.fromHtml(cardDisplayText));
                        mPaymentTypeButton.setCompoundDrawablePadding(5);
                    }
                }
            } else if (mPaymentRequest.getClass().equals(WalletPaymentRequest.class)) {

                if (mWallet != null) {
                    mPaymentTypeButton.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(TTPApp.getContext(), R.drawable.wallet), null,
                            ContextCompat.getDrawable(TTPApp.getContext(), R.drawable.arrow_up_black), null);

                    // A wallet with no stored value is shown as $0.00 rather than left blank.
                    if (mWallet.getStoredValue() != null) {
                        String storedText = "My Wallet: " + Utils.formatCurrency(mWallet.getStoredValue());
                        mPaymentTypeButton.setText(storedText);
                    } else {
                        mPaymentTypeButton.setText("My Wallet: $0.00");
                    }
                    mPaymentTypeButton.setCompoundDrawablePadding(5);
                }
            }
            mPaymentTypeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PaymentsActivity.class);
                    intent.putExtra(PaymentsActivity.SELECTED_PAYMENT_REQUEST, mPaymentRequest);
                    getActivity().startActivityForResult(intent, MainActivity.PAYMENT_ACTIVITY_REQUEST);
                }
            });
        } else {
            mPaymentTypeButton.setText("Add Payment");
            mPaymentTypeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PaymentsActivity.class);
                    getActivity().startActivityForResult(intent, MainActivity.PAYMENT_ACTIVITY_REQUEST);
                }
            });
        }
    }

    @OnClick(R.id.fragment_checkout_process_button)
    void completeOrderClicked() {
        // Refuses to order when there is no cart yet, or when the cart's item list is null or
        // empty.
        if (mCart == null || CollectionUtils.isEmpty(mCart.getItems())) {
            showDialogMessage("Error", "No Items in Cart");
        } else {
            // A positive total requires a chosen payment. A zero total proceeds without one.
            if (mCart.getTotal() > 0 && mPaymentRequest == null) {
                showDialogMessage("", "You must select a payment method");
                return;
            }
            if (mPaymentRequest == null) {
                // Only set the payment when it's null, avoid NPE
                mPaymentRequest = new NoPaymentRequest();
            }
            // The button stays disabled while the order is in flight, which blocks duplicate
            // submissions. Both failure and success enable it again.
            mProcessButton.setEnabled(false);
            APISubscriber<OrderSummary> orderSubscriber = new APISubscriber<OrderSummary>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                    hideLoading();
                }

                @Override
                public void onFailure(Throwable e) {
                    super.onFailure(e);
                    hideLoading();
                    showDialogMessage("Error", e.getLocalizedMessage());
                    mProcessButton.setEnabled(true);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    showLoading();
                }

                @Override
                public void onSuccess(OrderSummary orderSummary) {
                    super.onSuccess(orderSummary);
                    mProcessButton.setEnabled(true);
                    OrderConfirmationFragment fragment = OrderConfirmationFragment.newInstance(orderSummary, isParatransitReload, isTransfer);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    if (fragmentManager != null) {
                        // Clears the whole back stack before adding the confirmation screen.
                        // Pressing back after a successful order therefore cannot return to this
                        // checkout.
                        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    addFragment(fragment, fragment.getClass().getName());

                    for (Ticket ticket : orderSummary.getFullTickets()) {
                    }

                }
            };

            // Location fields are attached only when the activity has a last known fix. Without
            // one, the request is sent without location data.
            BaseActivity baseActivity = (BaseActivity) getActivity();
            Location currentLocation = baseActivity.getLastLocation();
            if (currentLocation != null) {
                mPaymentRequest.setLat(currentLocation.getLatitude());
                mPaymentRequest.setLng(currentLocation.getLongitude());
                mPaymentRequest.setAccuracy(currentLocation.getAccuracy());
                mPaymentRequest.setCourse(currentLocation.getBearing());
                mPaymentRequest.setAlt(currentLocation.getAltitude());
                mPaymentRequest.setSpeed(currentLocation.getSpeed());
                mPaymentRequest.setLocationTimestamp(currentLocation.getTime());
            }

            // Sends the request, carrying any location set above, to the payment endpoint.
            // orderSubscriber handles the outcome.
            ConsumerAPI.getInstance().processPayment(mPaymentRequest, orderSubscriber);
        }
    }

    @Override
    public void setPayment(PaymentRequest paymentRequest) {
        // Called by the host after the user picks a payment, and by initPaymentsButton for a
        // wallet default. The button is redrawn right away.
        mPaymentRequest = paymentRequest;
        refreshPaymentTypeButton();
    }
}
