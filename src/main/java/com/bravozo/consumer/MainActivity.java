/*
 * Hosts the consumer app's main screen: a toolbar, a left navigation drawer and one fragment
 * container that screens are added into. Drawer taps, the logo and links are turned into URLs and
 * routed through handleURL, which picks a native fragment, another activity, the login screen or a
 * web view from the URL's host and path. loadFragment adds fragments to the container, and the
 * back stack it builds drives the back button and the drawer toggle state. The drawer menu is
 * rebuilt from system parameters, paratransit account info and a server menu fetched on each
 * resume.
 */
package com.bravozo.consumer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.bravozo.base.TTPApp;
import com.bravozo.base.api.APISubscriber;
import com.bravozo.base.api.models.SysParam;
import com.bravozo.base.controls.CustomDrawerToggle;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.base.dataobjects.LeftDrawerNavigationItem;
import com.bravozo.base.interfaces.FragmentBackButtonActivity;
import com.bravozo.base.interfaces.ProgressBarActivity;
import com.bravozo.base.interfaces.SnackbarActivity;
import com.bravozo.base.interfaces.SnackbarCallback;
import com.bravozo.consumer.adapters.LeftDrawerRecyclerViewAdapter;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.models.LeftNavigationLinkItem;
import com.bravozo.consumer.api.models.ParatransitAccountInfo;
import com.bravozo.consumer.api.models.requests.PaymentRequest;
import com.bravozo.consumer.fragments.BuyTicketsFragment;
import com.bravozo.consumer.fragments.ChangePasswordFragment;
import com.bravozo.consumer.fragments.ChangeUsernameFragment;
import com.bravozo.consumer.fragments.CheckoutFragment;
import com.bravozo.consumer.fragments.DashboardFragment;
import com.bravozo.consumer.fragments.InstitutionSignUpFragment;
import com.bravozo.consumer.fragments.InstitutionsFragment;
import com.bravozo.consumer.fragments.MyAccountFragment;
import com.bravozo.consumer.fragments.MyTicketsFragment;
import com.bravozo.consumer.fragments.MyTicketsHistoryFragment;
import com.bravozo.consumer.fragments.ParatransitAccountFragment;
import com.bravozo.consumer.fragments.ParatransitManualEntryFragment;
import com.bravozo.consumer.fragments.ScheduleFragment;
import com.bravozo.consumer.fragments.WebViewFragment;
import com.bravozo.consumer.interfaces.PaymentRequestCallback;
import com.bravozo.consumer.utils.Utils;

import io.card.payment.CardIOActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import rx.Subscriber;

public class MainActivity extends BaseActivity
        implements
        SnackbarActivity,
        ProgressBarActivity,
        FragmentBackButtonActivity,
        LeftDrawerRecyclerViewAdapter.OnItemClickListener,
        InstitutionSignUpFragment.OnFragmentInteractionListener {

    /**
     * Request code for launching LoginActivity for a result. The login screen answers with a
     * result code, and onActivityResult maps the four codes below to the screen to open after a
     * successful login. Any other code opens My Account.
     */
    public static final int LOGIN_ACTIVITY_REQUEST = 100;
    public static final int LOGIN_ACTIVITY_RESULT_CART = 101;
    public static final int LOGIN_ACTIVITY_RESULT_MY_ACCOUNT = 102;
    public static final int LOGIN_ACTIVITY_RESULT_MY_TICKETS = 103;
    public static final int LOGIN_ACTIVITY_RESULT_PARATRANSIT = 104;
    /**
     * Request code used by payment flows. onActivityResult reads the PaymentRequest extra from the
     * result and hands it to mPaymentRequestCallback, unless card entry was canceled.
     */
    public static final int PAYMENT_ACTIVITY_REQUEST = 105;
    /**
     * Location-settings results go straight to the superclass and skip the login and payment
     * handling.
     */
    public static final int REQUEST_CHECK_LOCATION_SETTINGS = 300;

    /**
     * Subscription for the server menu request started in onResume. onPause unsubscribes it, so a
     * response arriving after the activity is paused cannot rebuild the drawer.
     */
    private Subscriber mSubscriber;

    /**
     * Static, so other classes can read the shuttle tracker menu title and deep link. They are set
     * in onCreate and again on every reloadMenuItems run, and stay null when the parameters are
     * absent.
     */
    public static SysParam titleSysParam;
    public static SysParam deepLinkSysParam;

    @BindView(R.id.activity_main_progress_bar)
    ProgressBar mProgressView;

    @BindView(R.id.app_bar)
    Toolbar mToolbar;

    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    private CustomDrawerToggle mActionBarDrawerToggle;
    private LeftDrawerRecyclerViewAdapter mAdapter;
    private RecyclerView mNavigationRecyclerView;
    /**
     * reloadMenuItems assigns a new list to this field each time. That is why every rebuild also
     * constructs a new adapter from it.
     */
    private ArrayList<LeftDrawerNavigationItem> drawerNavigationItems;
    private Class<?> currentNavSelection;
    private Button mLogoutButton;
    private ParatransitAccountInfo mParatransitAccountInfo;

    /**
     * Called back only when the user is logged in and login returns LOGIN_ACTIVITY_RESULT_CART.
     */
    private LoginActivity.onLoginActivityResult mLoginCallback;
    /**
     * Receives the PaymentRequest carried by a non-canceled result to PAYMENT_ACTIVITY_REQUEST, or
     * by a login result through the fall-through.
     */
    private PaymentRequestCallback mPaymentRequestCallback;

    /**
     * Wires the drawer's footer button, version label, menu list and logo. onCreate calls it, and
     * the paratransit broadcast calls it again, replacing the adapter and listeners built by the
     * earlier call.
     */
    private void initLeftNavigation() {

        //init the logout button
        mLogoutButton = (Button) mDrawerLayout.findViewById(R.id.left_drawer_footer_logout_button);
        // The same button logs in or out depending on the session. refreshLogoutButton keeps its
        // label in step.
        mLogoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ConsumerAPI.getInstance().isLoggedIn()) {

                    showDialogMessage("Logout",
                            "Are you sure you want to logout?",
                            "Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            },
                            "Logout",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // After logout, a fresh MainActivity is started and this one
                                    // finished. The menu, fragments and static parameters are then
                                    // rebuilt for the logged-out state rather than patched in
                                    // place.
                                    api.logout();
                                    Intent act = new Intent(getActivity(), MainActivity.class);
                                    startActivity(act);
                                    MainActivity.this.getActivity().finish();
                                }
                            });
                } else {
                    // Started without a result, so no post-login screen is chosen when this login
                    // returns.
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                }

                mDrawerLayout.closeDrawers();
            }
        });

        TextViewEx mVersionText = (TextViewEx)mDrawerLayout.findViewById(R.id.left_drawer_footer_version );

        mVersionText.setText("v0.13.7");
        mVersionText.reload(this);

        // The adapter is built from whatever drawerNavigationItems holds now, so reloadMenuItems
        // must have run first; onCreate and the broadcast receiver both call it before this
        // method.
        mAdapter = new LeftDrawerRecyclerViewAdapter(this, drawerNavigationItems);
        mAdapter.setOnItemClickListener(this);

        mNavigationRecyclerView = (RecyclerView) mDrawerLayout.findViewById(R.id.left_drawer_recycler_view);
        mNavigationRecyclerView.setAdapter(mAdapter);
        mNavigationRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        //setup homescreen button in left drawer
        ImageView mLogoImageView = (ImageView) mDrawerLayout.findViewById(R.id.left_drawer_recycler_view_homescreen_logo);
        mLogoImageView.setClickable(true);
        mLogoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops every back-stack entry, leaving the landing dashboard that was added
                // without an entry. Passing "/" then highlights only items whose URL is "/" or
                // empty, which clears the fixed-path items.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                setSelectedNavigationItem("/");

                // Close left drawer
                DrawerLayout mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawers();
                }
            }
        });
    }

    private void initToolbar() {

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Adds the fragment under its class name with no back-stack entry and no popping. It therefore
     * sits at the bottom of the container beneath later fragments, and Back cannot remove it.
     */
    private void loadLandingFragment(Fragment fragment) {

        loadFragment(fragment, fragment.getClass().getName(), false, false);
    }


    /**
     * The URL is passed as a string argument and also used as the fragment tag. Opening the same
     * URL again while it is on top does nothing, and backToRoot clears the earlier screens first.
     */
    private void openWebView(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("com.bravozo.fragments.webviewfragment", url);

        Fragment webViewFragment = new WebViewFragment();
        // setting the attributes to fragment object

        webViewFragment.setArguments(bundle);

        loadFragment(webViewFragment, url, true, true);
    }

    /**
     * Drawer items with a non-empty URL are converted by App.getUrlForWebFromString and routed
     * through handleURL. Items with a null or empty URL only get an informational dialog titled
     * with the item's name.
     */
    private void performNavigation(LeftDrawerNavigationItem navigationItem) {

        // if url is not empty, handle it; otherwise popup warning of not supported in build.
        if ((navigationItem.getUrl() != null) && (!navigationItem.getUrl().equals(""))) {

            handleURL(App.getUrlForWebFromString(navigationItem.getUrl()));
        } else {

            // no url found. Something in build version not supported
            showDialogMessage(navigationItem.getTitle(),
                    "Not available in this build",
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    },
                    "",
                    null);
        }
    }

    /**
     * Does nothing until initLeftNavigation has found the footer button.
     */
    private void refreshLogoutButton() {

        if (mLogoutButton != null ) {
            mLogoutButton.setText(ConsumerAPI.getInstance().isLoggedIn() ? "Logout" : "Login");
        }
    }

    /**
     * Rebuilds the drawer list in a fixed order: Buy Tickets, Paratransit when enabled, My
     * Tickets, My Account, the shuttle tracker when configured, then the server-provided links. It
     * only builds data; callers must create a new adapter for the list to appear.
     */
    private List<LeftDrawerNavigationItem> reloadMenuItems() {

        drawerNavigationItems = new ArrayList<>();

        LeftDrawerNavigationItem mBuyTicketsItem = new LeftDrawerNavigationItem(TTPApp.getContext().getString(R.string.nav_buy_tickets),
                BuyTicketsFragment.class,
                false,
                "/buy-tickets/");
        drawerNavigationItems.add(mBuyTicketsItem);

        // Show Paratransit if param enabled == 1 and paratransit account info is present and approved
        SysParam paratransitEnabled = SysParams.getSysParam("ParatransitEnabledConsumer");
        // Paratransit appears only when ParatransitEnabledConsumer is "1" (compared ignoring
        // case), account info is loaded and the account is approved. Before login, or before the
        // info arrives, the item is left out until a later rebuild.
        if ((paratransitEnabled != null) && (paratransitEnabled.getValue().equalsIgnoreCase("1")) && (App.getParatransitAccountInfo() != null) && (App.getParatransitAccountInfo().isApproved())) {

            // Ticket paratransit enabled is on and authorized.
            // Check if the name for the menu is available, if not default.
            SysParam paratransitTitleSysParam = SysParamsParatransit.getSysParam("ParatransitProgramName");
            String paratransitTitleText;
            // An empty program name falls back to the default string. showParatransit uses the
            // same rule for its error text.
            if ((paratransitTitleSysParam != null) && (paratransitTitleSysParam.getValue().length() > 0)) {
                paratransitTitleText = paratransitTitleSysParam.getValue();
            } else {
                paratransitTitleText = TTPApp.getContext().getString(R.string.nav_paratransit);
            }

            LeftDrawerNavigationItem mParatransitNavigationItem = new LeftDrawerNavigationItem(paratransitTitleText,
                    ParatransitManualEntryFragment.class,
                    false,
                    "/paratransit/");
            drawerNavigationItems.add(mParatransitNavigationItem);
        }

        LeftDrawerNavigationItem mMyTicketsNavigationItem = new LeftDrawerNavigationItem(TTPApp.getContext().getString(R.string.nav_my_tickets),
                MyTicketsFragment.class,
                false,
                "/members/my-tickets/");
        drawerNavigationItems.add(mMyTicketsNavigationItem);

        LeftDrawerNavigationItem mMyAccountNavigationItem = new LeftDrawerNavigationItem(TTPApp.getContext().getString(R.string.nav_my_account),
                MyAccountFragment.class,
                false,
                "/members/");
        drawerNavigationItems.add(mMyAccountNavigationItem);

        // Get the title for shuttle tracker.
        MainActivity.titleSysParam = SysParams.getSysParam("TransLocMenuTitle");
        MainActivity.deepLinkSysParam = SysParams.getSysParam("TransLocDeepLinkAndroid");

        // The shuttle item needs both a non-empty title and a non-empty deep link. Its URL is "/"
        // followed by the deep link value, and it has no fragment class, so navigation goes
        // through its URL.
        if ((MainActivity.titleSysParam != null) && (MainActivity.deepLinkSysParam != null) && (!MainActivity.titleSysParam.getValue().isEmpty()) && (!MainActivity.deepLinkSysParam.getValue().isEmpty())) {

            LeftDrawerNavigationItem mShuttleItem = new LeftDrawerNavigationItem(MainActivity.titleSysParam.getValue(),
                    null,
                    false,
                    "/"+MainActivity.deepLinkSysParam.getValue() );
            drawerNavigationItems.add(mShuttleItem);
        }

        List<LeftNavigationLinkItem> navigationLinkItems = App.getLeftNavLinkItems();

        for (LeftNavigationLinkItem navigationLinkItem : navigationLinkItems) {
            // Server links use the constructor without a fragment class and pass true, while the
            // built-in items pass false.
            LeftDrawerNavigationItem mNavigationItem = new LeftDrawerNavigationItem(navigationLinkItem.getTitle(),
                    navigationLinkItem.getUrl(),
                    true);

            drawerNavigationItems.add(mNavigationItem);
        }

        return drawerNavigationItems;
    }

    public Class<?> getCurrentNavSelection() {
        return currentNavSelection;
    }

    public ParatransitAccountInfo getParatransitAccountInfo() {
        return mParatransitAccountInfo;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Every navigation becomes a URL and is dispatched here. URLs on a foreign host with a scheme
     * other than the app name open in a web view; all others are matched on their path. A null URL
     * is ignored, and any exception thrown while parsing or routing is printed and swallowed.
     */
    public void handleURL(String url) {

        if (url == null) {
            return;
        }

        try {

            Uri uri = Uri.parse(url);
            Uri dashboardUri = Uri.parse("https://www.transitpass.example");

            // The highlight is set before routing, so it moves even when the route ends at a login
            // screen or a dialog.
            setSelectedNavigationItem(url);

            // Both conditions must hold to leave the path table: a host other than the dashboard's
            // and a scheme other than the app name. A dashboard link, or a link in the app-name
            // scheme with any host, falls to the path table below.
            if ((!dashboardUri.getHost().equals(uri.getHost())) && (!uri.getScheme().equals(TTPApp.getContext().getString(R.string.app_name)))) {

                // not the dashboard host or custom scheme, open in webframgent view
                openWebView(url);

            } else {

                String path = uri.getPath();
                // Trailing slashes are normalised, so "/buy-tickets" and "/buy-tickets/" reach the
                // same branch.
                if (!path.endsWith("/")) {
                    path += "/";
                }

                //check if path is for a custom fragment
                if (path.equals("/")) {

                    // The root path resets everything: all entries are popped and a dashboard is
                    // added as the landing fragment. loadFragment skips the add when the
                    // container's current fragment already carries the DashboardFragment tag.
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    setSelectedNavigationItem("/");
                    loadLandingFragment(new DashboardFragment());

                } else if (path.equals("/buy-tickets/")) {

                    BuyTicketsFragment fragment = new BuyTicketsFragment();
                    // Top-level screens pass addToBackStack and backToRoot, so they replace the
                    // whole stack with one entry, and Back returns to the dashboard.
                    loadFragment(fragment, fragment.getClass().getName(), true, true);

                } else if (path.equals("/paratransit/")) {

                    // A logged-out user goes to login with a paratransit flag. When login returns
                    // LOGIN_ACTIVITY_RESULT_PARATRANSIT, onActivityResult resumes with
                    // showParatransit.
                    if (ConsumerAPI.getInstance().isLoggedIn()) {
                        showParatransit();
                    } else {

                        Intent loginIntent = new Intent(this, LoginActivity.class);
                        loginIntent.putExtra(LoginActivity.CALLED_FROM_PARATRANSIT, true);
                        startActivityForResult(loginIntent, LOGIN_ACTIVITY_REQUEST);
                    }

                } else if (path.equals("/schedule/")) {

                    ScheduleFragment fragment = new ScheduleFragment();
                    loadFragment(fragment, fragment.getClass().getName(), true, true);

                } else if (path.equals("/members/my-tickets/")) {

                    if (!ConsumerAPI.getInstance().isLoggedIn()) {

                        Intent loginIntent = new Intent(this, LoginActivity.class);
                        loginIntent.putExtra(LoginActivity.CALLED_FROM_MY_TICKETS, true);
                        startActivityForResult(loginIntent, LOGIN_ACTIVITY_REQUEST);
                    } else {

                        MyTicketsFragment fragment = new MyTicketsFragment();
                        loadFragment(fragment, fragment.getClass().getName(), true, true);
                    }

                } else if (path.equals("/members/")) {

                    if (!ConsumerAPI.getInstance().isLoggedIn()) {

                        Intent loginIntent = new Intent(this, LoginActivity.class);
                        startActivityForResult(loginIntent, LOGIN_ACTIVITY_REQUEST);
                    } else {

                        MyAccountFragment fragment = new MyAccountFragment();
                        loadFragment(fragment, fragment.getClass().getName(), true, true);
                    }
                } else if (path.equals("/checkout/")) {

                    if (!ConsumerAPI.getInstance().isLoggedIn()) {

                        Intent loginIntent = new Intent(this, LoginActivity.class);
                        startActivityForResult(loginIntent, LOGIN_ACTIVITY_REQUEST);
                    } else {

                        CheckoutFragment fragment = CheckoutFragment.newInstance(false, false);
                        loadFragment(fragment, fragment.getClass().getName(), true, true);
                    }
                } else if (path.equals("/members/manage-payments/")) {

                    // Payment management is a separate activity started without a result, so this
                    // route fires no payment callback.
                    Intent intent = new Intent(this, PaymentsActivity.class);
                    intent.putExtra(PaymentsActivity.MANAGE_PAYMENTS, true);
                    startActivity(intent);

                } else if (path.equals("/members/ticket-history/")) {

                    // These sub-screens push on top of the current stack (backToRoot false), so
                    // Back returns to the screen that opened them.
                    MyTicketsHistoryFragment fragment = new MyTicketsHistoryFragment();
                    loadFragment(fragment, fragment.getClass().getName(), true, false);

                } else if (path.equals("/members/paratransit/")) {

                    ParatransitAccountFragment fragment = new ParatransitAccountFragment();
                    loadFragment(fragment, fragment.getClass().getName(), true, false);

                } else if (path.contains("transloc://")) {

                    path = path.replace("transloc://", "");
                    path = path.replace("/", "");

                    Intent intent = Utils.getTransLocAppFromDeepLink(this, path);

                    if (intent != null) {

                        startActivity(intent);
                    }

                } else if (path.contains("/members/institution-type/")) {

                    // use a StringTokenizer to get the id from the url
                    StringTokenizer st = new StringTokenizer(url, "=");

                    String institutionId = "";

                    while(st.hasMoreElements()) {
                        institutionId = st.nextToken();
                    }

                    InstitutionsFragment fragment = InstitutionsFragment.newInstance(institutionId);
                    loadFragment(fragment, fragment.getClass().getName(), true, false);

                } else if (path.equals("/members/change-email/")) {

                    ChangeUsernameFragment fragment = new ChangeUsernameFragment();
                    loadFragment(fragment, fragment.getClass().getName(), true, false);

                } else if (path.equals("/members/change-password/")) {

                    ChangePasswordFragment fragment = new ChangePasswordFragment();
                    loadFragment(fragment, fragment.getClass().getName(), true, false);

                } else if (path.equals("/members/logout/")) {

                    // Same confirm-and-restart logout as the drawer footer button. A logged-out
                    // user gets a plain login instead.
                    if (ConsumerAPI.getInstance().isLoggedIn()) {

                        showDialogMessage("Logout",
                                "Are you sure you want to logout?",
                                "Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                },
                                "Logout",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        api.logout();
                                        Intent act = new Intent(getActivity(), MainActivity.class);
                                        startActivity(act);
                                        MainActivity.this.getActivity().finish();
                                    }
                                });
                    } else {

                        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(loginIntent);
                    }

                } else {

                    // not a custom frag, open in webview
                    openWebView(url);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Shorthand that pushes onto the back stack without clearing it first. The tag doubles as the
     * back-stack name.
     */
    public void loadFragment(Fragment fragment, String tag) {

        loadFragment(fragment, tag, true, false);
    }

    public void logoutUser() {

        api.logout();
    }

    /**
     * A login result opens a screen only if the user is now logged in. For example,
     * LOGIN_ACTIVITY_RESULT_MY_TICKETS loads My Tickets, while an unlisted code such as RESULT_OK
     * opens My Account. A login that leaves the user logged out opens nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case LOGIN_ACTIVITY_REQUEST:
                if (ConsumerAPI.getInstance().isLoggedIn()) {

                    // The cart route needs both the cart result code and a registered callback. A
                    // cart result with no callback drops through the checks to opening My Account.
                    if ((resultCode == LOGIN_ACTIVITY_RESULT_CART) && (mLoginCallback != null)) {

                        mLoginCallback.callback();
                    } else if (resultCode == LOGIN_ACTIVITY_RESULT_MY_TICKETS) {

                        loadFragment(new MyTicketsFragment(), MyTicketsFragment.class.getName());
                    } else if (resultCode == LOGIN_ACTIVITY_RESULT_PARATRANSIT) {

                        showParatransit();
                    } else {

                        loadFragment(new MyAccountFragment(), MyAccountFragment.class.getName());
                    }
                }
                // falls through to the payment result handling

            case PAYMENT_ACTIVITY_REQUEST:

                // Any result except a canceled card entry is read as a PaymentRequest under
                // PaymentsActivity.PAYMENT_REQUEST_RESULT and forwarded. Nothing happens when
                // there is no registered callback or no data.
                if (resultCode != CardIOActivity.RESULT_ENTRY_CANCELED) {

                    if ((mPaymentRequestCallback != null) && (data != null)) {

                        PaymentRequest request = (PaymentRequest) data.getSerializableExtra(PaymentsActivity.PAYMENT_REQUEST_RESULT);
                        mPaymentRequestCallback.setPayment(request);
                    }
                }

                break;

            case REQUEST_CHECK_LOCATION_SETTINGS:
                // Returns early, so the superclass sees this result only once.
                super.onActivityResult(requestCode, resultCode, data);
                return;

            // Other request codes, such as those of fragments' requests, go on to super, which
            // hands them to the fragment that asked.
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Back first closes an open drawer. Otherwise it clears any progress overlay and pops one
     * fragment while restoring the drawer toggle, and it leaves the activity only when the back
     * stack is empty.
     */
    @Override
    public void onBackPressed() {
        // check if the navigation drawer is open.  If so, just close it.  Else perform the default
        // operation
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {

            showProgress(false, null);
            hideLoading();

            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

                // reset nav to dashboard if poping back to last frag.
                if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                    setSelectedNavigationItem("/");
                }

                // Removes the up arrow set by setFragmentBackButton and unlocks the drawer before
                // popping. The arrow comes back only through another setFragmentBackButton call.
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                setDrawerState(true);

                getSupportFragmentManager().popBackStack();
            } else {

                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. Views must be bound before the toolbar and drawer are used, and the
        // menu list must exist before initLeftNavigation builds the adapter. setDrawerState(true)
        // creates the toggle that setDrawerState(false) and setDrawerIndicator later reuse.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MainActivity.titleSysParam = SysParams.getSysParam("TransLocMenuTitle");
        MainActivity.deepLinkSysParam = SysParams.getSysParam("TransLocDeepLinkAndroid");

        ButterKnife.bind(this);
        // The cast relies on reloadMenuItems returning the same ArrayList it stores in
        // drawerNavigationItems.
        drawerNavigationItems = (ArrayList)reloadMenuItems();

        initToolbar();
        setDrawerState(true);
        initLeftNavigation();

        // register receiver for paratransit refresh data
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mParatransitRefreshedReceiver,
                new IntentFilter(App.PARATRANSIT_INFO_REFRESHED_NOTIFICATION));
        // Its broadcast rebuilds the menu once the params that it reads have arrived.
        api.refreshSysParams();

        // On recreation the fragment manager restores the previous fragments, so the dashboard is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            setSelectedNavigationItem("/");
            loadLandingFragment(new DashboardFragment());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registration made in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mParatransitRefreshedReceiver);
    }

    // handle the click of a menu item from left drawer view
    @Override
    public void onItemClick(LeftDrawerRecyclerViewAdapter.MenuItemHolder item, int position) {

        // Reads from the adapter's list rather than drawerNavigationItems, so the position refers
        // to the list actually on screen.
        LeftDrawerNavigationItem mMenuItem = mAdapter.getNavigationItems().get(position);

        performNavigation(mMenuItem);

        // Close left drawer
        DrawerLayout mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawers();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mSubscriber != null) {

            mSubscriber.unsubscribe();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onResume() {
        super.onResume();

        FirebaseInstanceId.getInstance().getToken();

        // Fetches paratransit info on every resume, but only for a logged-in user.
        refreshParatransitAccountInfo();

        // An empty stack gets the dashboard again. loadFragment skips it when the container's
        // current fragment already has the DashboardFragment tag, so repeated resumes do not stack
        // duplicates.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            loadLandingFragment(new DashboardFragment());
        }

        // On success, the server links are stored in App, the list is rebuilt and a new adapter is
        // installed. The new adapter is needed because reloadMenuItems only produces data.
        mSubscriber = new APISubscriber<List<LeftNavigationLinkItem>>() {
            @Override
            public void onSuccess(List<LeftNavigationLinkItem> response) {
                super.onSuccess(response);

                App.setLeftNavigationLinkItems(response);
                // REBUILD MENU AND INIT NEW ADAPTER
                reloadMenuItems();

                mAdapter = new LeftDrawerRecyclerViewAdapter(getActivity(), drawerNavigationItems);
                mAdapter.setOnItemClickListener(MainActivity.this);

                mNavigationRecyclerView.setAdapter(mAdapter);
                mNavigationRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            }
        };

        ConsumerAPI.getInstance().getMenu(mSubscriber);

        // Keeps the footer label in step with a login or logout that happened while another
        // activity was in front.
        refreshLogoutButton();
    }

    /**
     * Requires the toggle created by setDrawerState(true). Disabling hides the indicator and locks
     * the drawer closed so it cannot be swiped open.
     */
    public void setDrawerIndicator(boolean isEnabled) {

        mActionBarDrawerToggle.setDrawerIndicatorEnabled(isEnabled);

        if (isEnabled) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Enabling builds a fresh toggle and registers it as the drawer listener; disabling keeps the
     * existing toggle and only locks the drawer. Either way, the toggle's slide offset is then
     * animated over 500 ms: 1 to 0 when enabling and 0 to 1 when disabling, because Math.abs(start
     * - 1) turns 1 into 0 and 0 into 1.
     */
    public void setDrawerState(boolean isEnabled) {
        if (isEnabled) {

            mActionBarDrawerToggle = new CustomDrawerToggle(this, mDrawerLayout, mToolbar, R.string.left_drawer_open, R.string.left_drawer_close) {
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);

                }

                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);

                }
            };

            mDrawerLayout.setDrawerListener(mActionBarDrawerToggle);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // Syncs the toggle with the drawer before the animator drives its offset by hand.
        mActionBarDrawerToggle.syncState();

        float start = isEnabled ? 1f : 0f;
        final ValueAnimator offsetAnimator = ValueAnimator.ofFloat(start, Math.abs(start - 1f));
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float slideOffset = (Float)animation.getAnimatedValue();
                mActionBarDrawerToggle.onDrawerSlide(mDrawerLayout, slideOffset);
            }
        });

        DecelerateInterpolator interpolator = new DecelerateInterpolator();

        offsetAnimator.setInterpolator(interpolator);
        offsetAnimator.setDuration(500);
        offsetAnimator.start();
    }

    /**
     * Turns the toolbar's navigation button into a white back arrow that calls onBackPressed, and
     * locks the drawer. onBackPressed undoes both before popping.
     */
    @Override
    public void setFragmentBackButton() {
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Drawable myIcon = ContextCompat.getDrawable(TTPApp.getContext(), R.drawable.back_arrow);
        // SRC_ATOP tints the arrow white while keeping its shape.
        myIcon.setColorFilter(ContextCompat.getColor(TTPApp.getContext(), R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(myIcon);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setDrawerState(false);
    }

    public void setLoginCallback(LoginActivity.onLoginActivityResult callback) {

        mLoginCallback = callback;
    }

    public void setPaymentRequestCallback(PaymentRequestCallback callback) {

        mPaymentRequestCallback = callback;
    }

    /**
     * An item is selected when its URL equals the given one or is a suffix of it, so a full link
     * ending in "/buy-tickets/" still selects the "/buy-tickets/" item. Items without a URL are
     * never selected, and a null or empty argument leaves the highlight unchanged.
     */
    public void setSelectedNavigationItem(String url) {

        if ((mAdapter != null) && (mAdapter.getNavigationItems() != null) && (url != null) && (!url.equals(""))) {

            for (int i = 0; i < mAdapter.getNavigationItems().size(); i++) {
                LeftDrawerNavigationItem mItem = mAdapter.getNavigationItems().get(i);

                mItem.setIsSelected((mItem.getUrl() != null) && (mItem.getUrl().equals(url) || url.endsWith(mItem.getUrl())));
            }

            mAdapter.notifyDataSetChanged();
        }
    }

    //  ProgressBarActivity
    @Override
    public void showProgress(final boolean show, @Nullable final View view) {
        // Shows the shared progress bar and hides the optional content view, or the reverse. On
        // newer platforms both fade over the system short animation time, and the end listeners
        // apply the final visibility again once the fade ends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            if (view != null) {
                // The content view is made invisible rather than gone, so it keeps its layout
                // space while the bar shows.
                view.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                view.animate().setDuration(shortAnimTime).alpha(
                        show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                    }
                });
            }

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);

            if (view != null) {
                view.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    @Override
    public void showSnackBar(String text, String actionString, final SnackbarCallback callback, boolean shouldBeInfinite) {

        Snackbar mSnackbar = Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG);

        if (shouldBeInfinite) {
            mSnackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
        }

        if (callback != null) {
            mSnackbar.setAction(actionString, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onActionButton();
                }
            });

            mSnackbar.setActionTextColor(Color.WHITE);
        }

        View sbView = mSnackbar.getView();
        sbView.setBackgroundColor(Color.DKGRAY);

        // Looks up the message view by the Material library's snackbar_text id so the message can
        // be recoloured.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(TTPApp.getContext(), R.color.colorPrimary));
        mSnackbar.show();
    }

    @Override
    public void successfulSignUp() {

        InstitutionsFragment mInstitutionsFragment = (InstitutionsFragment)getSupportFragmentManager().findFragmentByTag(InstitutionsFragment.class.getName());

        if (mInstitutionsFragment != null) {

            mInstitutionsFragment.refreshList();
        }

        getSupportFragmentManager().popBackStack();
    }

    //  Private Methods
    void showParatransit() {

        // Right after a login the account info is still on its way: fetch it, then decide.
        if (App.getParatransitAccountInfo() == null) {
            ConsumerAPI.getInstance().getParatransitAccountInfo(new APISubscriber<ParatransitAccountInfo>() {
                @Override
                public void onSuccess(ParatransitAccountInfo paratransitAccountInfo) {
                    App.setParatransitAccountInfo(paratransitAccountInfo);
                    showParatransit();
                }
            });
        } else if (App.getParatransitAccountInfo().isApproved()) {
            // backToRoot true makes this a top-level screen, like the drawer item.
            loadFragment(new ParatransitManualEntryFragment(), ParatransitManualEntryFragment.class.getName(), true, true);
        } else {

            String errorText;

            SysParam paratransitTitleSysParam = SysParamsParatransit.getSysParam("ParatransitProgramName");

            if ((paratransitTitleSysParam != null) && (paratransitTitleSysParam.getValue().length() > 0)) {

                errorText = "You are not an approved " + paratransitTitleSysParam.getValue() + " user.";

            } else {

                errorText = "You are not an approved paratransit user.";
            }

            showDialogMessage("Error", errorText);
        }
    }

    /**
     * Rebuilding both the list and the adapter makes the paratransit item appear or disappear once
     * refreshed account info is announced.
     */
    private BroadcastReceiver mParatransitRefreshedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadMenuItems();
            initLeftNavigation();
            // A forced logout ends the session without a restart: the footer says so too.
            refreshLogoutButton();
        }
    };

     /**
      * Only stores the fetched info in App and does not rebuild the menu itself. The receiver does
      * that when App's refresh broadcast arrives.
      */
     void refreshParatransitAccountInfo() {

        if (ConsumerAPI.getInstance().isLoggedIn()) {

            ConsumerAPI.getInstance().getParatransitAccountInfo(new APISubscriber<ParatransitAccountInfo>() {

                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                }

                @Override
                public void onSuccess(ParatransitAccountInfo paratransitAccountInfo) {
                    super.onSuccess(paratransitAccountInfo);
                    App.setParatransitAccountInfo(paratransitAccountInfo);

                }
            });
        }
    }

    /**
     * If the container's current fragment already has this tag, the call does nothing, which stops
     * repeated taps stacking copies. backToRoot pops all entries first. The fragment is then added
     * over what remains rather than replacing it, and addToBackStack records it under its tag so
     * Back can remove it.
     */
    public void loadFragment(Fragment fragment, String fragmentRef, Boolean addToBackStack, boolean backToRoot) {

        FragmentManager mFragmentManager = getSupportFragmentManager();

        Fragment currentFragment = mFragmentManager.findFragmentById(R.id.container);

        if ((currentFragment != null) && (currentFragment.getTag() != null) && (currentFragment.getTag().equals(fragmentRef))) {
            return;
        }

        // A null name with POP_BACK_STACK_INCLUSIVE clears every entry. The pop is queued ahead of
        // the transaction committed below.
        if ((backToRoot) && (mFragmentManager.getBackStackEntryCount() > 0)) {
            mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // The first pair animates entering and exiting on this forward add; the second pair is
        // used when the entry is popped.
        fragmentTransaction.setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left, R.animator.enter_from_left, R.animator.exit_to_right);
        fragmentTransaction.add(R.id.container, fragment, fragmentRef);


        if (addToBackStack) {
            fragmentTransaction.addToBackStack(fragmentRef);

        }

        fragmentTransaction.commit();
    }
}
