/*
 * Shows the fare types a rider can buy as an expandable list, keeps a per-item cart of quantities,
 * and sends that cart to the server before opening checkout. Fare types either come in through the
 * fragment arguments or are loaded from the API in onCreateView, and the active-ticket count is
 * loaded alongside them to label the footer button. Each quantity change from a list row goes
 * through changeQuantity into mCartItems, and then refreshFooter recomputes the buy button from
 * that map. Scrolling keeps a floating section header pinned over the list, using parallel caches
 * of category holders, icons and names. Buying needs a login first: the login result calls
 * callback(), which continues into addToCart.
 */
package com.bravozo.consumer.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bravozo.base.TTPApp;
import com.bravozo.base.api.APISubscriber;
import com.bravozo.base.api.models.SysParam;
import com.bravozo.base.controls.ButtonEx;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.App;
import com.bravozo.consumer.LoginActivity;
import com.bravozo.consumer.MainActivity;
import com.bravozo.consumer.R;
import com.bravozo.consumer.SysParams;
import com.bravozo.consumer.adapters.faretypes.FareTypesAdapter;
import com.bravozo.consumer.adapters.faretypes.objects.FareTypesChildFooter;
import com.bravozo.consumer.adapters.faretypes.objects.FareTypesChildHeader;
import com.bravozo.consumer.adapters.faretypes.objects.FareTypesHeader;
import com.bravozo.consumer.adapters.faretypes.viewholders.FareTypesChildViewHolder;
import com.bravozo.consumer.adapters.faretypes.viewholders.FareTypesHeaderViewHolder;
import com.bravozo.consumer.adapters.faretypes.viewholders.FareTypesParentViewHolder;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.models.FareType;
import com.bravozo.consumer.api.models.SmartCard;
import com.bravozo.consumer.api.models.TicketType;
import com.bravozo.consumer.api.models.TripViewModel;
import com.bravozo.consumer.api.models.requests.AddToCartItem;
import com.bravozo.consumer.controls.ApiLoader;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;

/**
 * Acts as the quantity source and sink for the fare-type rows and as the login-result listener;
 * the cart map is the only state both roles share.
 */
public class BuyTicketsFragment extends BaseFragment implements FareTypesChildViewHolder.cartItemInterface, LoginActivity.onLoginActivityResult {

    /**
     * Argument keys read back in onCreate; the smart card and fare types keys are only filled by
     * the three-argument newInstance.
     */
    public static final String TRIP_KEY = "trip_key";
    public static final String SMARTCARD_KEY = "smart_card_key";
    public static final String FARE_TYPES_KEY = "fare_types_key";

    /**
     * View fields below are bound by ButterKnife in onCreateView, so they are null before that
     * call and must not be touched from onCreate.
     */
    @BindView(R.id.fragment_buy_tickets_recycler_view) RecyclerView mRecyclerView;
    @BindView(R.id.fragment_buy_tickets_buy_button) ButtonEx mBuyButton;
    @BindView(R.id.fragment_buy_tickets_active_button) ButtonEx mViewTickets;
    @BindView(R.id.fragment_buy_tickets_ticket_type_title) TextViewEx mTicketTypeTitle;
    @BindView(R.id.fragment_buy_tickets_api_loader) ApiLoader mApiLoader;
    @BindView(R.id.fragment_buy_tickets_date) TextViewEx mTicketDate;

    @BindView(R.id.fragment_buy_tickets_floating_header_container) RelativeLayout mFloatingHeaderInnerContainer;
    @BindView(R.id.fragment_buy_tickets_floating_header) RelativeLayout mFloatingHeader;
    @BindView(R.id.fragment_buy_tickets_floating_header_image) ImageView mFloatingHeaderImageView;
    @BindView(R.id.fragment_buy_tickets_floating_header_title) TextViewEx mFloatingHeaderTextViewEx;

    private FareTypesAdapter mFareTypesAdapter;
    /**
     * Held apart from the shared API subscriber so that onPause can cancel the active-tickets
     * request on its own.
     */
    private Subscriber mMyTicketsSubscriber;

    private TripViewModel tripViewModel;
    private SmartCard smartCard;
    private String smartCardId;
    private List<FareType> mFareTypes;
    /**
     * Set in onCreate to Ticket/Tickets without a smart card and Item/Items with one; used in the
     * buy button text and the empty-cart message.
     */
    private String itemTypeLabelSingular;
    private String itemTypeLabelPlural;

    /**
     * These three lists grow together in the scroll listener, so index i in fareTypeIcons and
     * originalOrder refers to the same fare type, in the order its header first reached the top of
     * the list.
     */
    private ArrayList<FareTypesParentViewHolder> fareTypeCategories = new ArrayList<>();
    private ArrayList<Drawable> fareTypeIcons = new ArrayList<>();
    private ArrayList<String> originalOrder = new ArrayList<>();
    /**
     * The expanded category whose header has scrolled above the list top; updateFloatingHeader
     * shows it, or hides the floating header when null.
     */
    private FareTypesParentViewHolder currentFareTypeParentView;

    /**
     * Both stay at -1 until the posted measurement in initRecyclerView runs; with -1 no top
     * position can pass the check in animateFloatingHeader, so the header is not pushed.
     */
    private int floatingHeaderBottomPosition = -1;
    private int floatingHeaderHeight = -1;

    /**
     * Keyed by item id, so each item has at most one cart entry and changing its quantity updates
     * that entry in place.
     */
    private HashMap<Integer, AddToCartItem> mCartItems = new HashMap<>();

    private static final int PERMISSIONS_REQUEST_CAMERA = 100;

    /**
     * Builds the fragment for a general or trip-based purchase; with no smart card or fare types
     * in the arguments, onCreateView loads the fares from the API.
     */
    public static BuyTicketsFragment newInstance(TripViewModel tripViewModel) {

        Bundle arguments = new Bundle();
        arguments.putSerializable(TRIP_KEY, tripViewModel);
        BuyTicketsFragment fragment = new BuyTicketsFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Used when the fare types are already known: onCreateView shows them directly without an API
     * call, and the smart card switches the labels to Item/Items and is attached to each new cart
     * entry.
     */
    public static BuyTicketsFragment newInstance(TripViewModel tripViewModel, SmartCard smartCard, ArrayList<FareType> fareTypes) {

        Bundle arguments = new Bundle();
        arguments.putSerializable(TRIP_KEY, tripViewModel);
        arguments.putSerializable(SMARTCARD_KEY, smartCard);
        arguments.putSerializable(FARE_TYPES_KEY, fareTypes);
        BuyTicketsFragment fragment = new BuyTicketsFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing keys come back as null, so the trip, card and fare types each stay null unless
        // the matching newInstance filled them.
        if (getArguments() != null) {
            tripViewModel = (TripViewModel) getArguments().getSerializable(TRIP_KEY);
            smartCard = (SmartCard) getArguments().getSerializable(SMARTCARD_KEY);
            mFareTypes = (List<FareType>) getArguments().getSerializable(FARE_TYPES_KEY);
        } else {
            // Without arguments and with scheduled tickets enabled, a trip has to be selected first
            SysParam param  = SysParams.getSysParam("EnableScheduledTickets");
            // With scheduled tickets enabled, buying needs a trip, so the whole back stack is
            // cleared (inclusive of the first entry) and trip selection is opened in its place.
            if (param != null && param.getValue().equals("1")) {
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    addFragment(new SelectTripFragment(), SelectTripFragment.class.getName());
                }
            }
        }

        // Ticket and Item
        if (smartCard == null) {
            itemTypeLabelSingular = "Ticket";
            itemTypeLabelPlural = "Tickets";
        } else {
            itemTypeLabelSingular = "Item";
            itemTypeLabelPlural = "Items";
        }

        // Runs on each creation; a granted permission later triggers a forced fare reload in
        // onRequestPermissionsResult.
        checkCameraPermission();
    }

    /**
     * Asks for camera access only when the VisualValidationType parameter exists and is not VIDEO,
     * and only on API 23 or later, where runtime permissions apply.
     */
    private void checkCameraPermission() {
        SysParam visualVerParam = SysParams.getSysParam("VisualValidationType");
        if (visualVerParam != null) {
            if (!visualVerParam.getValue().equals("VIDEO")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (TTPApp.getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // If no rationale is needed the system prompt is shown at once; otherwise
                        // an explanation dialog comes first and its Allow button makes the same
                        // request.
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
                        } else {
                            showDialogMessage("Camera Permission Required", "This is required to visually verify your ticket when boarding the bus",
                                    "Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }, "Allow", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Repeats the API level check because the listener
                                            // body is compiled apart from the outer guard.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_buy_tickets, container, false);
        ButterKnife.bind(this, myView);

        // Null means nothing was passed in, so fares and active tickets are fetched; the retry
        // button reloads only the fares, without forcing.
        if (mFareTypes == null) {
            mApiLoader.setRetryClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadFares(false);
                }
            });
            mApiLoader.setEnableProgress(true);

            loadFares(false);
            loadMyTickets(false);

            // Draws the footer from the current cart and the stored ticket count right away,
            // before either request returns.
            refreshFooter();

        } else {
            // Clears any loader state, since no request is made in this branch.
            mApiLoader.reset();
            showFareTypes(mFareTypes);
            refreshFooter();
        }


        return myView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the active-tickets request is cancelled here; the fare and cart requests use the
        // other subscriber and keep running.
        if (mMyTicketsSubscriber != null) {
            mMyTicketsSubscriber.unsubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Does nothing when the cart is empty, so callers must check first, as buyClicked does.
     */
    private void addToCart() {
        // Reuses the shared subscriber field that loadFares also assigns; whichever method ran
        // last owns it.
        subscriber = new APISubscriber() {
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
            public void onFailure(Throwable error) {
                super.onFailure(error);
                hideLoading();
                showDialogMessage("Error", error.getLocalizedMessage());
            }

            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                Bundle extras = new Bundle();
                // Marks checkout as paratransit when the code of the first fare type, uppercased,
                // equals PARATRANSIT; this reads index 0, so it relies on mFareTypes holding at
                // least one entry.
                extras.putBoolean(OrderConfirmationFragment.PARATRANSIT_BUNDLE, mFareTypes.get(0).getCode().toUpperCase().equals("PARATRANSIT"));
                CheckoutFragment fragment = new CheckoutFragment();
                fragment.setArguments(extras);
                addFragment(fragment, CheckoutFragment.class.getName());
            }
        };

        if (mCartItems != null && mCartItems.size() > 0) {

            // collect each distinct confirmation text that has to be shown before adding to the cart
            HashMap confirmations = new HashMap();
            StringBuffer message = new StringBuffer();
            for (Integer key : mCartItems.keySet()) {
                AddToCartItem item = mCartItems.get(key);
                String confirmText = item.getConfirmationText();
                int itemId = item.getItemId();
                boolean showPopup = item.getShowConfirmationPopup();
                // Skips items whose popup flag is off and items with an empty text, so an item
                // only needs confirming when both the flag and the text are set.
                if (!confirmations.containsKey(confirmText) && showPopup && !confirmText.isEmpty()) {
                    confirmations.put(confirmText, itemId);
                    message.append(confirmText);
                    message.append("\n\n");
                }
            }

            // Shows one combined dialog when any text was collected; Cancel leaves the cart
            // unchanged and only OK sends it.
            if (!confirmations.isEmpty()) {
                showDialogMessage("Please Confirm", message.toString(),
                        "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        },
                        "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ConsumerAPI.getInstance().addToCart(subscriber, mCartItems);
                            }
                        });
            } else {
                ConsumerAPI.getInstance().addToCart(subscriber, mCartItems);
            }
        }
    }

    @OnClick(R.id.fragment_buy_tickets_buy_button)
    void buyClicked() {

        // An empty cart stops here with a message, for example "Please add at least one ticket.".
        if (mCartItems.size() == 0) {
            showDialogMessage("Buy " + itemTypeLabelPlural, "Please add at least one " + itemTypeLabelSingular.toLowerCase() + ".");
            return;
        }

        // True when the hosting activity's class is MainActivity or a superclass of it;
        // registering this fragment lets the login result continue the purchase through
        // callback().
        if (getActivity().getClass().isAssignableFrom(MainActivity.class)) {
            ((MainActivity) getActivity()).setLoginCallback(this);
        }

        if (ConsumerAPI.getInstance().isLoggedIn()) {
            addToCart();
        } else {
            // The login is started from the activity, so the activity gets the result under
            // LOGIN_ACTIVITY_REQUEST and forwards it through the registered callback.
            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
            loginIntent.putExtra(LoginActivity.CALLED_FROM_CART, true);
            getActivity().startActivityForResult(loginIntent, MainActivity.LOGIN_ACTIVITY_REQUEST);
        }

    }

    @OnClick(R.id.fragment_buy_tickets_active_button)
    void myTicketsClicked() {
        replaceFragment(new MyTicketsFragment());
    }

    /**
     * Replaces the fare list and rebuilds the whole list and adapter from it.
     */
    void showFareTypes(List<FareType> response) {
        mFareTypes = response;
        initRecyclerView();
    }

    /**
     * force is passed unchanged to the API call; the permission grant path passes true, while the
     * other calls pass false.
     */
    private void loadFares(final boolean force) {

        subscriber = new APISubscriber<List<FareType>>() {
            @Override
            public void onStart() {
                super.onStart();
                // Clears any earlier error or retry state before showing progress again.
                mApiLoader.reset();
                mApiLoader.showProgress(true);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                mApiLoader.showProgress(false);
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);

                mApiLoader.showProgress(false);
                mApiLoader.setErrorMessage(error.getLocalizedMessage());
                mApiLoader.setRetryMessage(error.getLocalizedMessage());
                mApiLoader.showRetry();
            }

            @Override
            public void onSuccess(List<FareType> response) {
                super.onSuccess(response);
                showFareTypes(response);
            }
        };

        // A selected trip loads fares for that trip, using its id and start time; otherwise the
        // general fare types are loaded.
        if (tripViewModel != null) {
            ConsumerAPI.getInstance().getTripFareTypes(tripViewModel.getTripId(), tripViewModel.getTripStartTime(), subscriber, force);
        } else {
            ConsumerAPI.getInstance().getFareTypes(subscriber, force);
        }
    }

    private void loadMyTickets(boolean force) {

        mMyTicketsSubscriber = new APISubscriber<List<TicketType>>() {
            @Override
            public void onSuccess(List<TicketType> response) {
                super.onSuccess(response);

                // Counts single tickets, not ticket types: two types holding 2 and 1 items give 3,
                // and the footer then reads "YOU HAVE 3 TICKETS AVAILABLE".
                int count = 0;
                for (TicketType ticketType : response) {
                    count += ticketType.getItems().size();
                }

                // Stored app-wide, so refreshFooter here and in later instances read the same
                // count.
                App.setUserTicketCount(count);
                refreshFooter();
            }
        };

        ConsumerAPI.getInstance().getActiveTickets(mMyTicketsSubscriber, force);
    }

    private void initRecyclerView() {

        //hook to floating header view to position it once it is drawn
        mFloatingHeader.setVisibility(View.VISIBLE);
        mFloatingHeaderInnerContainer.setVisibility(View.GONE);
        mFloatingHeaderInnerContainer.post(new Runnable() {
            @Override
            public void run() {
                // Bottom minus top equals the header height in pixels; animateFloatingHeader
                // compares section tops against this value.
                floatingHeaderBottomPosition = mFloatingHeader.getBottom() - mFloatingHeader.getTop();
                floatingHeaderHeight = mFloatingHeader.getHeight();
                mFloatingHeaderInnerContainer.setVisibility(View.VISIBLE);
                mFloatingHeader.setVisibility(View.GONE);
            }
        });

        mFareTypesAdapter = new FareTypesAdapter(getActivity(), mFareTypes, new FareTypesHeader(), null,
                FareTypesChildHeader.class, FareTypesChildFooter.class, BuyTicketsFragment.this);

        if (tripViewModel != null) {
            // The trip start time is in seconds and is scaled by 1000 to milliseconds; for example
            // 14:05 on 7 March gives MONTH 2 and HOUR_OF_DAY 14, which the steps below turn into
            // "3/7 2:05PM - " plus the head sign.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(tripViewModel.getTripStartTime() * 1000L);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int amPM = calendar.get(Calendar.AM_PM);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // Turns the 24-hour value into 12-hour form; 12 stays 12 (noon, PM) and 0 becomes "12"
            // below (midnight, AM).
            if (hour > 12) {
                hour -= 12;
            }
            int min = calendar.get(Calendar.MINUTE);

            StringBuilder tripTitle = new StringBuilder();
            tripTitle.append(month + 1);
            tripTitle.append("/");
            tripTitle.append(day);
            tripTitle.append(" ");
            tripTitle.append((hour == 0) ? "12" : hour);
            tripTitle.append(":");
            // Pads single-digit minutes, so 5 becomes "05".
            tripTitle.append((min < 10) ? "0" + min : min);
            tripTitle.append((amPM == Calendar.AM) ? "AM" : "PM");
            tripTitle.append(" - ");
            tripTitle.append(tripViewModel.getTripHeadSign());

            mTicketDate.setText(tripTitle.toString());
            mTicketDate.setVisibility(View.VISIBLE);
        } else {
            mTicketDate.setVisibility(View.GONE);
        }

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mFareTypesAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Takes the top visible row; when it is a category header not seen before, that
                // header is cached together with its icon and name.
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                RecyclerView.ViewHolder firstHolder = mRecyclerView.findViewHolderForAdapterPosition(firstVisibleItem);
                mRecyclerView.findViewHolderForAdapterPosition(lastVisibleItem);

                if (firstHolder != null) {
                    if (FareTypesParentViewHolder.class.equals(firstHolder.getClass())) {
                        FareTypesParentViewHolder parentHolder = (FareTypesParentViewHolder) firstHolder;
                        if (!fareTypeCategories.contains(parentHolder)) {
                            fareTypeCategories.add(parentHolder);
                            fareTypeIcons.add(parentHolder.getmIcon().getDrawable());
                            originalOrder.add(parentHolder.mTicketType.getFareType());
                        }

                    }

                    // Rebuilds the cached headers in first-seen order; if two cached holders share
                    // a fare type name, the later one in the cache wins.
                    ArrayList<FareTypesParentViewHolder> orderedCategories = new ArrayList<>();
                    currentFareTypeParentView = null;
                    for (String fareTypeName : originalOrder) {
                        FareTypesParentViewHolder vh = null;
                        for (FareTypesParentViewHolder currentFareTypesParentViewHolder : fareTypeCategories) {
                            if (currentFareTypesParentViewHolder.mTicketType.getFareType().equals(fareTypeName)) {
                                vh = currentFareTypesParentViewHolder;
                            }
                        }
                        if (vh != null) {
                            orderedCategories.add(vh);
                        }
                    }

                    // Walks the categories from the top: each expanded one already scrolled above
                    // the list top becomes current, and the first one at or below the top ends the
                    // walk, pushing the floating header up if it is expanded.
                    for (FareTypesParentViewHolder holder : orderedCategories) {
                        if (holder.itemView.getTop() < 0) {
                            if (holder.isExpanded()) {
                                currentFareTypeParentView = holder;
                            }
                        } else {
                            if (holder.isExpanded()) {
                                animateFloatingHeader(holder.itemView.getTop());
                            }
                            break;
                        }
                    }

                    // When the list's own header row is at the top, no category is pinned and the
                    // section title is hidden.
                    if (FareTypesHeaderViewHolder.class.equals(firstHolder.getClass())) {
                        currentFareTypeParentView = null;
                        mTicketTypeTitle.setVisibility(View.GONE);
                    } else {
                        mTicketTypeTitle.setVisibility(View.VISIBLE);
                    }

                    updateFloatingHeader();
                }

                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // A single fare type is expanded at once, since there is nothing else to choose.
        if (mFareTypes != null && mFareTypes.size() == 1) {
            mFareTypesAdapter.expandParent(0);
        }
    }

    /**
     * Called from the list rows: quantity 0 removes an existing entry, a non-zero quantity updates
     * it, and a new entry is only made for a non-zero quantity.
     */
    @Override
    public void changeQuantity(int itemId, int qty, double price, boolean confirm, String confirmText) {
        if (mCartItems.containsKey(itemId)) {
            if (qty == 0) {
                mCartItems.remove(itemId);
            } else {
                mCartItems.get(itemId).setQuantity(qty);
            }
        }
        else if (qty != 0) {
            AddToCartItem cartItem = new AddToCartItem(itemId, 0, 1, price, confirm, confirmText);
            // The card id is attached only when a card was passed in and has an id, and the trip
            // id and start time only when a trip is set; entries made earlier keep their values.
            if (smartCard != null && smartCard.getSmartCardId() != null) {
                cartItem.setSmartCardId(smartCard.getSmartCardId());
            }

            if (tripViewModel != null) {
                cartItem.setTripId(tripViewModel.getTripId());
                cartItem.setTripDate(tripViewModel.getTripStartTime());
            }

            mCartItems.put(itemId, cartItem);
        }

        refreshFooter();
    }

    @Override
    public int getQuantity(int itemId) {
        // Items not in the cart report 0, which the rows use as their starting quantity.
        return mCartItems.containsKey(itemId) ? mCartItems.get(itemId).getQuantity() : 0;
    }

    public void refreshFooter() {

        // Totals both quantity and price over every entry; for example 2 at 1.50 plus 1 at 3.00
        // gives 3 items and 6.00.
        int quantity = 0;
        double price = 0;

        for (AddToCartItem item : mCartItems.values()) {
            quantity += item.getQuantity();
            price += (item.getQuantity() * item.getPrice());
        }

        // Any positive total shows the priced label; with an empty cart the button falls back to
        // the plain label.
        if (quantity > 0) {
            showBuyButton(quantity, price);
        } else {
            hideBuyButton();
        }

        if (App.getUserTicketCount() > 0) {
            mViewTickets.setVisibility(View.VISIBLE);
            // Uses the plural text with the count for more than one ticket and a fixed singular
            // text for exactly one.
            if (App.getUserTicketCount() > 1) {
                mViewTickets.setText(String.format("YOU HAVE %d TICKETS AVAILABLE", App.getUserTicketCount()));
            } else {
                mViewTickets.setText(String.format("YOU HAVE ONE TICKET AVAILABLE"));
            }

        } else {
            mViewTickets.setVisibility(View.GONE);
        }
    }

    @Override
    public void callback() {
        addToCart();
    }

    /**
     * Only resets the label to "BUY TICKETS" or "BUY ITEMS"; the visibility is not changed. The
     * null check covers calls made before the views are bound.
     */
    public void hideBuyButton() {
        if (mBuyButton != null) {
            mBuyButton.setText("BUY " + itemTypeLabelPlural.toUpperCase());
        }
    }

    public void showBuyButton(int qty, double price) {
        if (mBuyButton != null) {
            // Uses the device locale's currency format; in a US locale 3 tickets for 6.0 read "BUY
            // 3 TICKETS FOR $6.00", and 1 ticket takes the singular label.
            NumberFormat format = NumberFormat.getCurrencyInstance();
            String label = qty > 1 ? itemTypeLabelPlural : itemTypeLabelSingular;
            String labelUpper = label.toUpperCase();
            String buttonLabel = String.format("BUY %d %s FOR %s", qty, labelUpper, format.format(price));
            mBuyButton.setText(buttonLabel);
            mBuyButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * As the next section header rises into the pinned header's area, the header is shifted up by
     * the overlap: with a height of 48 and a top of 30 it moves by -18, and any top above 48
     * resets it to 0.
     */
    private void animateFloatingHeader(int topPosition) {

        if (topPosition <= floatingHeaderBottomPosition) {
            mFloatingHeaderInnerContainer.setTranslationY((floatingHeaderBottomPosition - topPosition) * -1);
        } else {
            mFloatingHeaderInnerContainer.setTranslationY(0);
        }
    }

    /**
     * Shows the current category's name and icon, or hides the floating header when no category is
     * current.
     */
    private void updateFloatingHeader() {
        if (currentFareTypeParentView != null) {
            mFloatingHeaderTextViewEx.setText(currentFareTypeParentView.mTicketType.getFareType());

            // Without an image URL the app logo is used; otherwise the icon cached at the same
            // index as the fare type's name in originalOrder is used.
            if (currentFareTypeParentView.mTicketType.getImageUrl() == null) {
                mFloatingHeaderImageView.setImageResource(R.drawable.logo);
            } else {
                mFloatingHeaderImageView.setImageDrawable(fareTypeIcons.get(originalOrder.indexOf(currentFareTypeParentView.mTicketType.getFareType())));
            }

            // The last category in first-seen order has no next header to push it, so its offset
            // is reset to 0.
            if (currentFareTypeParentView.mTicketType.getFareType().equals(originalOrder.get(originalOrder.size() - 1))) {
                mFloatingHeaderInnerContainer.setTranslationY(0);
            }

            mFloatingHeader.setVisibility(View.VISIBLE);
        } else {
            mFloatingHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the camera request made by this fragment is handled; a grant forces a fresh fare
        // load.
        if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadFares(true);
            } else {
                // On denial or a cancelled request, the Settings button opens the system
                // application-details screen for the package named in the URI, where the
                // permission can be allowed by hand.
                showDialogMessage("Camera Permission Required",
                        "This is required to visually verify your ticket when boarding the bus. Tap on settings to allow access",
                        "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        },
                        "Settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:com.bravozo.lynx"));
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });

            }
        }
    }


}
