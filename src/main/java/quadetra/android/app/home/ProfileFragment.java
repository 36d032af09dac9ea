/*
 * Builds the account screen. It inflates the profile layout and wires its rows and buttons to the
 * orders, favourites, addresses, settings, login and logout, profile editing, password change and
 * account deletion screens. It also draws server-configured web integrations and feature rows.
 * Account data arrives by two paths: loadAccountConfig fetches the "account" config off the main
 * thread, and sendToActivity posts numbered requests to the host's service, whose replies reach
 * ProfileHandler through the Messenger and are routed by code to the handlers. The login state
 * lives in the login button's label: the reply handlers rewrite it and the button's click reads
 * it. Local broadcasts trigger a config reload, a login-status request or a badge refresh, and
 * WebBridge lets integration pages open screens, fetch integration HTML and share text.
 */
package quadetra.android.app.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import quadetra.android.app.MyApplication;
import quadetra.android.app.AppHelper;
import quadetra.android.app.R;
import quadetra.android.app.activities.LoginActivity;
import quadetra.android.app.activities.LoginRegisterActivity;
import quadetra.android.app.activities.MainActivityContainer;
import quadetra.android.app.activities.SplashActivity;
import quadetra.android.app.activities.TrackOrderActivity;
import quadetra.android.app.activities.BaseActivity;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.ShareHelper;
import quadetra.android.app.utils.CartRepository;
import quadetra.android.app.utils.BaseJsBridge;
import quadetra.android.app.view.ErrorSpan;

import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.clevertap.android.sdk.CTInboxListener;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.data.customer.CustomerModel;
import ecommerce.plobalapps.shopify.tasks.PasswordUpdateTask;
import ecommerce.plobalapps.shopify.network.requests.HtmlPostRequest;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.listeners.OnSessionExpiredListener;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.WishListItem;
import privaza.android.baselib.utils.NetworkUtil;
import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.CartHelper;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.PreferenceHelper;

/**
 * The two CTInboxListener callbacks are empty, so registering this fragment as the inbox listener
 * in initViews starts inbox initialization without changing the screen.
 */
public class ProfileFragment extends BaseFragment2 implements DeleteAccountDialog.DeleteAccountListener, CTInboxListener {

    /**
     * Inflated once in onCreateView; initViews finds every view through it, so it must be set
     * before initViews runs.
     */
    private View rootView = null;
    /**
     * Kept from onCreateView so renderIntegrations and renderFeatureItems can inflate rows later,
     * when the async config arrives.
     */
    private LayoutInflater inflater = null;
    /**
     * The host activity, cast in initViews; the host must implement CartRepository or the cast
     * throws when the view is created.
     */
    private CartRepository navigator ;
    private TextView userNameView;
    private TextView userEmailView;
    private PAEventLogger eventLogger;
    /**
     * Reply address passed with every request in sendToActivity; the service's answers are
     * delivered to its ProfileHandler.
     */
    private Messenger messenger;
    /**
     * Null until the first account config is applied; until then renderIntegrations throws inside
     * its own try and draws nothing, and isIntegrationUrl refuses every link.
     */
    private ArrayList<IntegrationsModel> integrations;
    private FrameLayout loaderLayout;
    /**
     * Dimmed to 0.3 alpha and disabled while logged out, and restored to full alpha and enabled
     * when a logged-in state arrives.
     */
    private RelativeLayout myOrderLayout, favoritesLayout, addressLayout;
    private Button loginButton;
    private TextView deleteAccountButton;
    /**
     * The latest change-password sheet, kept so the success callback in updatePassword can dismiss
     * it; each showChangePasswordDialog call replaces it.
     */
    private BottomSheetDialog passwordDialog;
    private LinearLayout topIntegrationsLayout;
    private LinearLayout featuresLayout;
    private LinearLayout editProfileLayout;
    /**
     * Last customer parsed from a customer-details reply in handleCustomerDetails.
     */
    private CustomerModel customer;
    private TextView editProfileButton;
    /**
     * Colours the error texts of the password fields with the configured error colour.
     */
    private ErrorSpan errorSpan;
    private TextView changePasswordButton;
    private ArrayList<WishListItem> wishList = null;
    /**
     * Set while a logout or session-expired dialog is open, so access-denied replies do not stack
     * a second dialog; the dialog's buttons clear it.
     */
    private boolean isLogoutDialogShown = false;
    private boolean isActive = true;
    private AppConfig appDetailsHelper;
    /**
     * When true, openFeature starts a new MainActivityContainer; otherwise it asks navigator to
     * open the feature.
     */
    private boolean isMainContainer;
    /**
     * True from the start of updatePassword until the task reports success or failure; a submit
     * tap in between sends nothing.
     */
    private boolean isPasswordUpdating = false;
    /**
     * Built on first use and then reused, so repeated taps work on the same dialog instance.
     */
    private AddressSelectionDialog addressDialog;
    //Reloads the account config when the profile page content gets updated
    BroadcastReceiver contentUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-fetching the config re-renders the integrations and feature rows and then
            // re-requests the login status.
            loadAccountConfig();

        }
    };
    //Updates the notification badges when pull notifications get updated
    private BroadcastReceiver pullNotificationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing is refreshed unless pull notifications are enabled in the global config.
            if (AppConfigHolder.pullNotificationsEnabled) {
                try {
                    if (featuresLayout != null && featuresLayout.getChildCount() > 0) {
                        for (int featureIndex = 0; featureIndex < featuresLayout.getChildCount(); featureIndex++) {
                            View lineItem = featuresLayout.getChildAt(featureIndex);
                            // Rows built by renderFeatureItems carry their feature JSON as a
                            // string tag; rows added without details have no tag and are skipped.
                            if (lineItem.getTag() != null) {
                                JSONObject featureObject = new JSONObject(lineItem.getTag().toString());
                                String featureId = featureObject.getString("feature_id");
                                String layoutId = featureObject.getString("layout_id");
                                // Only rows with feature_id "31" carry a badge here; every other
                                // row is left as it is.
                                if (featureId.equals("31")) {
                                    TextView titleTextView = (TextView) lineItem.findViewById(R.id.profile_35_line_item_badge_count);
                                    // The app-inbox layout takes its count from CartHelper's
                                    // unread count, and any other layout id uses the global
                                    // notificationCount. A count of 0 hides the badge; a count of
                                    // 3 shows "3" on a tinted circle.
                                    if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_notification_app_inbox))) {
                                        int unReadNotificationCount = CartHelper
                                                .getInstance(activity)
                                                .getUnreadNotificationCount();
                                        if (unReadNotificationCount < 1) {
                                            titleTextView.setVisibility(View.GONE);
                                        } else {
                                            titleTextView.setText(String.valueOf(unReadNotificationCount));
                                            titleTextView.setVisibility(View.VISIBLE);
                                            Drawable roundDrawable = getResources().getDrawable(R.drawable.circle_background);
                                            roundDrawable.setColorFilter(AppHelper.getBadgeColor(featureId), PorterDuff.Mode.SRC_ATOP);
                                            titleTextView.setTextColor(AppHelper.getBadgeTextColor(featureId));
                                            // The visible background is the separately tinted
                                            // drawable from createBadgeDrawable.
                                            titleTextView.setBackground(createBadgeDrawable(featureId));
                                        }
                                    } else {
                                        if (AppConfigHolder.notificationCount < 1) {
                                            titleTextView.setVisibility(View.GONE);
                                        } else {
                                            titleTextView.setText(String.valueOf(AppConfigHolder.notificationCount));
                                            titleTextView.setVisibility(View.VISIBLE);
                                            Drawable roundDrawable = getResources().getDrawable(R.drawable.circle_background);
                                            roundDrawable.setColorFilter(AppHelper.getBadgeColor(featureId), PorterDuff.Mode.SRC_ATOP);
                                            titleTextView.setTextColor(AppHelper.getBadgeTextColor(featureId));
                                            titleTextView.setBackground(createBadgeDrawable(featureId));
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Inflates the layout, sets up views, helpers and receivers, then handles redirect arguments.
     * The three receivers registered here are unregistered in onDestroy. userUpdateReceiver is
     * declared near the end of the class, but as a field initializer it is already set when it is
     * registered.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AnalyticsLogger.log("ProPg-onCreateView");
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_profile_35, container,
                false);
        // Runs before eventLogger and appDetailsHelper are assigned below, so nothing initViews
        // runs straight away may read them; its click handlers and the config callback run later.
        initViews();
        // initializing AppConfig
        this.eventLogger = PAEventLogger.getInstance(activity);
        this.appDetailsHelper = AppConfig.getInstance();

        // Getting the error span
        this.errorSpan = new ErrorSpan(AppConfigHolder.errorTextColor);

        //To know whether it is in main container or not.
        if (activity.getClass().getSimpleName().equals(MainActivityContainer.class.getSimpleName())) {
            // Compared by simple class name; any other host leaves the flag false, so openFeature
            // routes through navigator.
            isMainContainer = true;
        }

        //Registering broadcast
        LocalBroadcastManager.getInstance(activity).registerReceiver(pullNotificationsReceiver, new IntentFilter("pull_notifications_update_broadcast"));

        //Registering broadcast
        LocalBroadcastManager.getInstance(activity).registerReceiver(userUpdateReceiver, new IntentFilter("user_update_broadcast"));

        //Registering broadcast to check the content update received for this page or not
        LocalBroadcastManager.getInstance(activity).registerReceiver(contentUpdateReceiver, new IntentFilter("profile_page_content_update_broadcast"));

        //handle redirect to addresses in user profile screen
        handleRedirect(getArguments());

        //Tracking screen load
        AnalyticsTracker.trackScreen(getString(R.string.tag_analytics_my_profile), getActivity());

        return rootView;
    }

    //Showing in app update
    private void showInAppUpdate() {
        // hideInAppUpdate is inherited state; when it is set, no update banner is added.
        if(hideInAppUpdate){
            return;
        }
        // show the in app update when the stored latest app version is above 10
        long currentAppVersionCode = PreferenceHelper.getInstance().getLong(getActivity(),
                getActivity().getPackageName(), "latest_app_version", 0);
        // A stored value of 12 adds an InAppUpdateFragment; the default 0, when nothing is stored,
        // adds none. This check runs on every onResume.
        if(currentAppVersionCode > 10L){
            //load in app update
            InAppUpdateFragment inAppUpdateFragment = new InAppUpdateFragment();
            // Committed to the child fragment manager, so the banner is tied to this fragment's
            // lifecycle.
            getChildFragmentManager().beginTransaction().add(R.id.profile_35_inapp_update_relativeLayout,
                    inAppUpdateFragment).commit();
        }

    }

    //handle redirect to address in profile page
    public void handleRedirect(Bundle args) {
        // Only a REDIRECT_TO value of "addresses", in any letter case, acts; null arguments or
        // other values do nothing. For example, "Addresses" opens the address dialog when the user
        // is logged in and a customer is loaded.
        if (args != null && args.containsKey("REDIRECT_TO") && args.getString("REDIRECT_TO").equalsIgnoreCase("addresses")) {
            if (Utility.getInstance(activity.getApplicationContext()).IsUserLoggedIn()) {
                if (SDKUtility.getCustomer() != null) {
                    // Offline, a message is shown instead of the dialog.
                    if (networkUtil.isConnected()) {
                        openAddresses();
                    } else {
                        showMessage(getString(R.string.check_internet));
                    }
                    // Tracked whether or not the dialog could open.
                    trackScreenEvent(activity.getString(R.string.tag_source_screen_my_profile), "Address Viewed");
                }
            }
        }
    }

    private void initViews() {
        AnalyticsLogger.log("ProPg-initComponents");
        // The host activity doubles as navigator for tab switches, refresh and opening features.
        this.navigator = (CartRepository) activity;
        // Handler() binds to the current thread's Looper, and initViews runs on the main thread
        // from onCreateView, so service replies are handled where views can be touched.
        this.messenger = new Messenger(new ProfileHandler());
        loaderLayout = (FrameLayout) rootView.findViewById(R.id.loaderCnt);

        //Address layout
        addressLayout = (RelativeLayout) rootView.findViewById(R.id.profile_35_address_relativeLayout);

        //MyOrdersRelativeLayout
        myOrderLayout = (RelativeLayout) rootView.findViewById(R.id.profile_35_my_order_relativeLayout);
        //FavoritesRelativeLayout
        favoritesLayout = (RelativeLayout) rootView.findViewById(R.id.profile_35_fav_relativeLayout);

        userNameView = (TextView) rootView.findViewById(R.id.profile_35_user_name);
        userEmailView = (TextView) rootView.findViewById(R.id.profile_35_user_email);

        topIntegrationsLayout = rootView.findViewById(R.id.profile_top_integrations);
        featuresLayout = rootView.findViewById(R.id.profile_35_features_integrations);
        editProfileLayout = rootView.findViewById(R.id.layout_edit_profile);
        editProfileButton = rootView.findViewById(R.id.btn_edit_profile);
        changePasswordButton = rootView.findViewById(R.id.btn_change_password);
        editProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Opens the edit-profile container; onActivityResult builds the same intent
                    // after a phone-number login with an incomplete profile.
                    JSONObject featureDetails = new JSONObject();
                    featureDetails.put("feature_name", getString(R.string.edit_profile));
                    featureDetails.put("container_id", "edit_profile_info");
                    Intent myIntent = new Intent(activity, MainActivityContainer.class);
                    myIntent.putExtra("feature_details", featureDetails.toString());
                    startActivity(myIntent);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception e) {

                }
            }
        });
        // The sheet validates the input itself and starts the update through updatePassword.
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangePasswordDialog();
            }
        });
        loginButton = (Button) rootView.findViewById(R.id.profile_35_login_button);
        deleteAccountButton = rootView.findViewById(R.id.btn_delete_account);

        // The click branches on the button's label, which stands for the login state;
        // handleLoginState, handleLoginStatus and onActivityResult set it to either the login
        // title or logout.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open login if the user is logged out
                if (loginButton.getText().toString().equals(getString(R.string.title_login))) {
                    AnalyticsLogger.log("ProPg-btn_myprofile_login-setOnClickListener");
                    // When the application does not handle login itself, LoginActivity opens with
                    // request code 201, whose result onActivityResult reads.
                    if (!MyApplication.getInstance().handleLogin(requireActivity())) {
                        Intent i = new Intent(activity, LoginActivity.class);
                        i.putExtra("isFromPlaceOrder", true);
                        i.putExtra(activity.getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                        i.putExtra("is_guest_login", false);
                        startActivityForResult(i, 201);
                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                    }
                } else {
                    //User is logged in, so show logout confirmation dialog
                    AnalyticsLogger.log("ProPg-relativelayout_logout-setOnClickListener");
                    // The logout confirmation gets a cancel button; the session-expired variant
                    // does not.
                    showLogoutDialog(getString(R.string.dialog_logout_message), true);
                }
            }
        });

        // Opens a DeleteAccountDialog in the child fragment manager.
        deleteAccountButton.setOnClickListener(this::showDeleteAccountDialog);

        CleverTapAPI cleverTapInstance = CleverTapAPI.getDefaultInstance(activity);
        // getDefaultInstance can return null, in which case no inbox is set up.
        if (cleverTapInstance != null){
            cleverTapInstance.setCTNotificationInboxListener(this);
            cleverTapInstance.initializeInbox();
        }

        favoritesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    AnalyticsLogger.log("ProPg-favRelativeLayout-setOnClickListener");
                    JSONObject featureDetails = new JSONObject();
                    featureDetails.put("feature_name",
                            activity.getString(R.string.label_favorite));
                    // Opens the favourites container and also asks navigator to switch its tab to
                    // favourites; a failure anywhere in between is reported through
                    // ErrorReportTask instead of crashing.
                    featureDetails.put("container_id", "6");
                    featureDetails.put("favourite", true);
                    Intent i = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                    i.putExtra("feature_details", featureDetails.toString());
                    startActivity(i);

                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                    navigator.switchTab(getResources().getString(R.string.config_shop_profile), "change_tab_to_favourite");

                    trackScreenEvent(activity.getString(R.string.tag_source_screen_my_profile), "Favorites Viewed");
                    trackFeatureEvent(activity.getString(R.string.tag_source_screen_my_profile), "favorites_viewed");
                } catch (Exception e) {
                    new ErrorReportTask(activity, e,
                            ErrorConstants.ERROR_TYPE,
                            ErrorConstants.ERROR_MODULE, getContext().getClass().getSimpleName()).execute();
                }
            }
        });

        myOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log("ProPg-myOrderRelativeLayout-setOnClickListener");
                // Offline taps only show a message and track nothing.
                if (networkUtil.isConnected()) {
                    try {
                        // Both ids are read from preferences under the my-orders tag plus a
                        // suffix, with "0" when absent.
                        String layoutId = preferences.getString(getString(R.string.tag_source_screen_my_orders) + "layout_id", "0");
                        String fallbackLayoutId = preferences.getString(getString(R.string.tag_source_screen_my_orders) + "fallback_layout_id", "0");
                        // A stored "2" is kept as is, and any other value is resolved against the
                        // fallback by ShareHelper. A result of "1" or "2" opens the orders
                        // container; anything else opens TrackOrderActivity. For example, a stored
                        // "2" gives the container with layout_id "2".
                        if (!layoutId.equals("2")) {
                            layoutId = ShareHelper.resolveLayoutId(layoutId, fallbackLayoutId);
                        }
                        if (layoutId.equals("1")) {
                            JSONObject featureDetails = new JSONObject();
                            featureDetails.put("feature_name", getString(R.string.my_orders));
                            featureDetails.put("container_id", "CONTAINER_MY_ORDERS");
                            featureDetails.put("layout_id", layoutId);

                            Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                            intent.putExtra("feature_details", featureDetails.toString());
                            startActivity(intent);

                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } else if (layoutId.equals("2")) {
                            JSONObject featureDetails = new JSONObject();
                            featureDetails.put("feature_name", getString(R.string.my_orders));
                            featureDetails.put("container_id", "CONTAINER_MY_ORDERS");
                            // Puts the layout id read again from preferences, not the local
                            // layoutId.
                            featureDetails.put("layout_id", preferences.getString(getString(R.string.tag_source_screen_my_orders) + "layout_id", "0"));

                            Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                            intent.putExtra("feature_details", featureDetails.toString());
                            startActivity(intent);

                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } else {
                            // TrackOrderActivity is the route for every layout id other than "1"
                            // and "2", including the default "0" when resolving leaves it
                            // unchanged.
                            Intent intent = new Intent(getActivity(), TrackOrderActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }


                    } catch (Exception e) {

                    }
                    // Reached after any start attempt, even when building the intent threw,
                    // because the catch above is empty.
                    trackScreenEvent(activity
                            .getString(R.string.tag_source_screen_my_profile),
                            "My Orders Viewed");

                    trackFeatureEvent(activity.getString(R.string.tag_source_screen_my_profile), "my_order_viewed");
                } else {
                    showMessage(getString(R.string.internet_unavailble));
                }
            }
        });

        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsLogger.log("ProPg-myAddressRelativeLayout-setOnClickListener");
                // Unlike the orders row, this row tracks its events below whether or not the
                // device is online.
                if (networkUtil.isConnected()) {
                    openAddresses();
                } else {
                    showMessage(getString(R.string.check_internet));
                }
                trackScreenEvent(activity
                        .getString(R.string.tag_source_screen_my_profile),
                        "Address Viewed");
                trackFeatureEvent(activity.getString(R.string.tag_source_screen_my_profile), "address_viewed");
            }
        });

        // Opens the settings container, passing the app details and an empty elements_json.
        RelativeLayout notification = (RelativeLayout) rootView.findViewById(R.id.profile_35_notification_relativeLayout);
        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject details = new JSONObject();
                    details.put("feature_name", getString(R.string.settings));
                    details.put("container_id", "CONTAINER_SETTINGS");
                    details.put("app_details", appDetailsHelper.getAppDetails(activity));
                    details.put("elements_json", new JSONObject());

                    Intent myIntent = new Intent(activity, MainActivityContainer.class);
                    myIntent.putExtra("feature_details", details.toString());
                    startActivity(myIntent);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception e) {

                }
            }
        });

        // Starts the async config load after every listener is set; its result renders
        // integrations and feature rows and then requests the login status.
        loadAccountConfig();

    }

    private void showDeleteAccountDialog(View view) {
        // Shown in the child fragment manager, so the dialog belongs to this fragment.
        DeleteAccountDialog deleteAccountDialog = DeleteAccountDialog.DeleteAccountDialogFactory.newInstance();
        deleteAccountDialog.show(getChildFragmentManager(), DeleteAccountDialog.class.getSimpleName());
    }

    //Open the Addresses section in profile page
    public void openAddresses() {
        //Open addresses
        if (addressDialog == null) {
            addressDialog = new AddressSelectionDialog();
        }

        // An already visible dialog is not shown again; otherwise its arguments are reset to the
        // profile source screen before each show.
        if (!addressDialog.isVisible()) {
            //Showing address
            Bundle bundle = new Bundle();
            bundle.putString("source_screen", "user_profile_page_35");
            addressDialog.setArguments(bundle);
            // Shown through the activity's fragment manager, with the dialog's own tag.
            addressDialog.show(activity.getSupportFragmentManager(), addressDialog.getTag());
        }
    }

    //Send event with the source screen to analytics
    private void trackScreenEvent(String sourceScreen, String eventName) {
        // Sends one macro, the source screen, keyed by the analytics source-screen label; a
        // failure is reported, not thrown.
        try {

            LinkedHashMap<String, Object> macros = new LinkedHashMap<String, Object>();
            macros.put(getString(R.string.tag_analytics_macro_source_screen), sourceScreen);
            AnalyticsTracker.trackEvent(eventName, macros);
        } catch (Exception e) {
            new ErrorReportTask(activity, e,
                    ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_MODULE, getClass().getSimpleName()).execute();
        }
    }

    //Send feature events to analytics
    private void trackFeatureEvent(String sourceScreen, String eventName) {
        // sourceScreen becomes the "source" value in both payloads sent below.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("source", sourceScreen);
            AnalyticsTracker.trackEvent(eventName, bundle);

            // The event is sent twice, once as a Bundle and once as a Map, so both forms of
            // AnalyticsTracker.trackEvent receive it.
            Map<String, Object> bundle1 = new HashMap<>();
            bundle1.put("source", sourceScreen);
            AnalyticsTracker.trackEvent(eventName, bundle1);
        } catch (Exception e) {
            new ErrorReportTask(activity, e,
                    ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_MODULE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles results from screens started here: 301 from WebBridge.openURLNew and 201 from login.
     * Other codes, including 202 from redirectTo, change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            AnalyticsLogger.log("ProPg-onActivityResult-requestCode-" + requestCode);
            switch (requestCode) {
                // Re-renders the integrations after the in-app link screen closes, which fetches
                // every web page again.
                case (301): {
                    renderIntegrations();
                    break;
                }
                case (201):
                    // A login screen closed without data leaves the screen as it was.
                    if (data == null) return;
                    int result = data.getIntExtra("login", 0);
                    // A "login" extra of 10 marks a completed login: the button flips to logout,
                    // the integrations reload and the login status is re-requested to fill in the
                    // rest of the screen. Any other value, including the default 0, changes
                    // nothing here.
                    if (result == 10) {
                        loginButton.setText(getString(R.string.logout));
                        deleteAccountButton.setEnabled(true);
                        renderIntegrations();
                        requestLoginStatus();
                    }
                    // Without a phone_number extra nothing more happens; with it true and an
                    // incomplete profile, the edit-profile screen opens.
                    if (!data.hasExtra("phone_number")) {
                        break;
                    }
                    boolean phoneNumberFlag = data.getBooleanExtra("phone_number", false);
                    try {
                        if (phoneNumberFlag) {
                            if (!ShareHelper.isProfileComplete(activity)) {
                                JSONObject featureDetails = new JSONObject();
                                featureDetails.put("feature_name", getString(R.string.edit_profile));
                                featureDetails.put("container_id", "edit_profile_info");
                                Intent myIntent = new Intent(activity, MainActivityContainer.class);
                                myIntent.putExtra("feature_details", featureDetails.toString());
                                startActivity(myIntent);
                                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        }
                    } catch (Exception e) {

                    }
                    break;
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e,
                    ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_MODULE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Rebuilds the top integrations strip from integrations. Only "webview" integrations produce a
     * view, and only those positioned "below_profile" are added; other types or positions are
     * skipped. Any exception, including a null list, ends the loop and keeps the views added so
     * far.
     */
    public void renderIntegrations() {
        // Cleared first, so repeated calls do not duplicate views.
        topIntegrationsLayout.removeAllViews();
        try {
            for (int i = 0; i < integrations.size(); i++) {
                View integrationView = null;
                IntegrationsModel integration = integrations.get(i);

                switch (integration.getType()) {
                    case "webview":
                        integrationView = inflater.inflate(R.layout.webview_integrations, null);
                        DotProgressBar progressBar = integrationView.findViewById(R.id.webview_1_progressBar);
                        // The container gets its top padding as soon as a web integration is
                        // inflated, even one whose position is not added.
                        topIntegrationsLayout.setPadding(0, 20, 0, 0);
                        WebView webView = integrationView.findViewById(R.id.webview_1_webview);
                        webView.setWebViewClient(new WebViewClient());
                        // JavaScript and DOM storage are on, and a WebBridge is exposed as
                        // AndroidBridge, so the page can call openURLNew, redirectTo and
                        // shareData.
                        webView.getSettings().setJavaScriptEnabled(true);
                        WebBridge webBridge = new WebBridge(getContext());
                        webView.addJavascriptInterface(webBridge, "AndroidBridge");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                        }
                        webView.getSettings().setDomStorageEnabled(true);

                        JSONObject jsonObject = new JSONObject();
                        // The request body is the app's default requirements plus the shop domain,
                        // the integration's label and id, and get_customer_details 1, all wrapped
                        // under "json_data".
                        JSONObject defaultRequirements = appDetailsHelper.getDefaultRequirements(activity, (AddressModel) null);
                        defaultRequirements.put("shop", AppConfigHolder.appConfig.getMyshopify_domain());
                        defaultRequirements.put("integration", integration.getLabel());
                        defaultRequirements.put("info", integration.getId());
                        defaultRequirements.put("get_customer_details", 1);

                        jsonObject.put("json_data", defaultRequirements);

                        JSONObject extraHeader = new JSONObject();
                        try {
                            // Each integration request carries a Version-No header of "10".
                            extraHeader.put("Version-No", String.valueOf(10L));
                        } catch (Exception e) {
                        }
                        // The POST runs on a new thread and its result is delivered on the main
                        // thread, where the web view can be updated.
                        new HtmlPostRequest(integration.getValue(), jsonObject, extraHeader).getObservable()
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                                .subscribe(new io.reactivex.observers.DisposableObserver() {
                                    @Override
                                    public void onNext(Object o) {
                                        loadContent((String) o);
                                    }

                                    public void loadContent(String result) {
                                        // An empty response keeps the progress bar showing; a
                                        // non-empty one swaps it for the page.
                                        if (!TextUtils.isEmpty(result)) {
                                            progressBar.setVisibility(View.GONE);
                                            webView.setVisibility(View.VISIBLE);
                                            // The integration's URL is the base, so relative links
                                            // in the returned HTML resolve against it.
                                            webView.loadDataWithBaseURL(integration.getValue(), result, "text/html; charset=UTF-8", null, null);
                                        }
                                    }


                                    @Override
                                    public void onError(Throwable e) {
                                        // On failure both the progress bar and the web view are
                                        // hidden, leaving an empty row.
                                        progressBar.setVisibility(View.GONE);
                                        webView.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                        break;
                }

                if (integrationView != null) {
                    // The model is kept on the view as its tag.
                    integrationView.setTag(integration);
                    switch (integration.getPosition()) {
                        case "below_profile":
                            topIntegrationsLayout.addView(integrationView);
                            break;

                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Shows either a logout confirmation or, without a cancel button, a session-expired notice; in
     * both, OK sends the logout request.
     */
    private void showLogoutDialog(String message, boolean hasCancelButton) {
        isLogoutDialogShown = true;
        AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
        builder1.setMessage(message);
        // Not cancelable by default; only the variant with a cancel button becomes cancelable, so
        // the session-expired notice closes only through OK.
        builder1.setCancelable(false);

        builder1.setPositiveButton(getString(R.string.Ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // getString and sendToActivity need the fragment attached; a tap after
                        // detaching does nothing and leaves the dialog open.
                        if(isAdded()){
                            isLogoutDialogShown = false;
                            AnalyticsLogger.log("ProPg-logout-setOnClickListener");
                            Bundle b = new Bundle();
                            b.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_my_profile));
                            // Code 23 asks the host to log out; the reply comes back to
                            // handleLoginStatus.
                            sendToActivity(23, b);

                            // When the first launch screen is the login screen and the app is not
                            // a preview, the activity finishes and the app restarts at
                            // SplashActivity.
                            if (AppConfigHolder.launchScreens.size() > 0 && AppConfigHolder.launchScreens.get(0).getId().equals("loginscreen")) {
                                if(!AppConfigHolder.appConfig.is_preview_app()){
                                    activity.finish();
                                    Intent myIntent = new Intent(activity, SplashActivity.class);
                                    startActivity(myIntent);
                                }
                            }
                            dialog.dismiss();
                        }


                    }
                });
        if (hasCancelButton) {
            builder1.setCancelable(true);
            builder1.setNegativeButton(
                    getResources().getString(R.string.cancel_btn),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            isLogoutDialogShown = false;
                            dialog.dismiss();
                        }
                    });
        }
        AlertDialog alertDialog = builder1.create();
        alertDialog.show();

    }

    /**
     * Handles the logout reply, and also the account-deletion reply, which reaches it through
     * handleLogoutResult.
     */
    private void handleLoginStatus(Message msg) {
        try {
            // Hides the loader that refreshProfile shows.
            loaderLayout.setVisibility(View.INVISIBLE);
            Bundle bundle = msg.getData();
            boolean successful = bundle.getBoolean("REQUEST_STATUS");
            // A failed reply leaves the screen unchanged apart from the hidden loader.
            if (successful) {
                navigator.onRefresh();
                // Defaults to false, so a successful reply without the logged-in key is drawn as
                // logged out.
                Boolean isUserLoggedIn = false;
                if (bundle.containsKey(getString(R.string.is_user_loged_in))) {
                    isUserLoggedIn = bundle.getBoolean(getString(R.string.is_user_loged_in));
                }

                if (!isUserLoggedIn) {
                    //Clear Intercom session
                    if (!AppConfigHolder.appConfig.is_preview_app()) {
                        // Outside preview apps, the Intercom user is logged out and replaced by an
                        // unidentified one.
                        Intercom.client().logout();
                        Intercom.client().registerUnidentifiedUser();
                    }

                    loginButton.setVisibility(View.VISIBLE);
                    loginButton.setText(getString(R.string.title_login));
                    deleteAccountButton.setEnabled(false);
                    myOrderLayout.setAlpha((float) 0.3);
                    myOrderLayout.setEnabled(false);
                    myOrderLayout.setClickable(false);

                    addressLayout.setAlpha((float) 0.3);
                    addressLayout.setEnabled(false);
                    addressLayout.setClickable(false);

                    userEmailView.setVisibility(View.VISIBLE);
                    userEmailView.setText(getString(R.string.myprofile_login));
                    userNameView.setVisibility(View.GONE);
                    editProfileLayout.setVisibility(View.GONE);
                    // Reloads the integrations so their pages are fetched again after logout.
                    renderIntegrations();


                } else {
                    // Still logged in: only the button label and the delete option are updated.
                    loginButton.setText(getString(R.string.logout));
                    deleteAccountButton.setEnabled(true);
                }

            }
        } catch (Exception e) {
            if (isAdded()) {
                new ErrorReportTask(activity, e,
                        ErrorConstants.ERROR_TYPE,
                        ErrorConstants.ERROR_MODULE, getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Code 8 asks the host for the login state, and the reply goes to handleLoginState. It is
     * skipped while detached, since getString needs a context.
     */
    public void requestLoginStatus() {
        try {
            if (isAdded()) {
                Bundle b = new Bundle();
                b.putString("TAG", getString(R.string.is_user_loged_in));
                sendToActivity(8, b);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        AnalyticsLogger.log("ProPg-onResume");
        // Runs on every resume, so the screen matches any login or logout made on other screens.
        requestLoginStatus();
        super.onResume();
        //Showing in app update
        showInAppUpdate();

    }

    /**
     * Reached on reply code 62. It clears the cart and list through the host, then the local cart
     * data, and shows the reply's message as a toast.
     */
    private void handleLogoutResult(Message msg) {
        Bundle bundle = msg.getData();
        String message = bundle.getString("message");
        requestClearCart();
        requestClearList();
        CartHelper.getInstance(activity).clearData();
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        // The customer is signed out: the page and the main menu are redrawn as after a logout.
        handleLoginStatus(msg);

    }

    /**
     * Code 10 has no case in ProfileHandler, so its reply is dropped.
     */
    private void requestClearList() {
        Bundle b = new Bundle();
        b.putString("TAG", getString(R.string.clear_list));
        sendToActivity(10, b);
    }

    /**
     * ProfileHandler turns code 9's reply into a cart_update_broadcast.
     */
    private void requestClearCart() {
        Bundle b = new Bundle();
        b.putString("TAG", getString(R.string.clear_list));
        b.putBoolean(getString(R.string.tag_is_from_buy_now), false);
        sendToActivity(9, b);
    }

    /**
     * Fills the name and email from a fresh customer-details reply. Nothing happens after
     * detaching, or without a TAG key and customer JSON.
     */
    private void handleCustomerDetails(Message msg) {
        Bundle bundle = msg.getData();
        boolean successful = bundle.getBoolean("REQUEST_STATUS");
        if (isAdded()) {
            if (successful) {
                if (bundle.containsKey("TAG")) {
                    Gson gson = new Gson();
                    String customerJson = bundle.getString(getString(R.string.customer_details));
                    if (customerJson != null) {

                        customer = gson.fromJson(customerJson, CustomerModel.class);
                        // With only a first name or only a last name, that name is shown; with
                        // both, "first last" is shown. With neither, the label keeps its previous
                        // text.
                        String name = "";
                        if (!TextUtils.isEmpty(customer.firstName)) {
                            name = customer.firstName;
                            userNameView.setText(customer.firstName);
                        }
                        if (!TextUtils.isEmpty(customer.lastName)) {
                            if (!TextUtils.isEmpty(name)) {
                                userNameView.setText(customer.firstName + " " + customer.lastName);
                            } else {
                                userNameView.setText(customer.lastName);
                            }
                        }
                        if (!TextUtils.isEmpty(customer.email)) {
                            String finalEmail = customer.email;
                            // An address containing the shop domain has the domain and every "@"
                            // removed; for example, "buyer42@" followed by the domain becomes
                            // "buyer42".
                            if (finalEmail.contains(AppConfigHolder.appConfig.getMyshopify_domain())) {
                                finalEmail = finalEmail.replace(AppConfigHolder.appConfig.getMyshopify_domain(), "").replace("@", "");
                            }

                            userEmailView.setText(finalEmail);
                        } else {
                            userEmailView.setVisibility(View.GONE);
                        }


                        // Redraws the integrations, so their pages are fetched again now that
                        // customer details are loaded.
                        renderIntegrations();
                    }
                }

            } else {

                String message = bundle.getString(getString(R.string.message));
                // An access-denied failure opens the session-expired dialog, unless a logout
                // dialog is already open.
                if (!TextUtils.isEmpty(message) && message.equalsIgnoreCase(getString(R.string.tag_access_denied))) {
                    if (!isLogoutDialogShown) {
                        showLogoutDialog(getString(R.string.session_expire), false);
                    }
                }
            }
        }
    }

    /**
     * Only the failure path acts: an access-denied message opens the session-expired dialog once.
     */
    private void handleOrderHistory(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean successful = bundle.getBoolean("REQUEST_STATUS");
            if (isAdded()) {
                if (successful) {
                    if (bundle.containsKey("TAG")) {
                        ArrayList orderList = (ArrayList) bundle
                                .getSerializable(getResources().getString(
                                        R.string.order_history));

                    }
                } else {

                    String message = bundle.getString(getString(R.string.message));
                    if (!TextUtils.isEmpty(message) && message.equalsIgnoreCase(getString(R.string.tag_access_denied))) {
                        if (!isLogoutDialogShown) {
                            showLogoutDialog(getString(R.string.session_expire), false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (isAdded()) {
                new ErrorReportTask(getActivity(), e,
                        ErrorConstants.ERROR_TYPE,
                        ErrorConstants.ERROR_MODULE, getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Applies the login-state reply; replies whose TAG is not the logged-in tag change nothing.
     */
    private void handleLoginState(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean successful = bundle.getBoolean("REQUEST_STATUS");


            if (bundle.containsKey("TAG") && bundle.getString("TAG").equalsIgnoreCase(getString(R.string.is_user_loged_in))) {
                Boolean isUserLoggedIn = bundle.getBoolean(getString(R.string.is_user_loged_in));
                // Logged in: the rows are enabled, and the name and email are filled at once from
                // the cached customer, before fresh details arrive.
                if (isUserLoggedIn) {
                    userNameView.setVisibility(View.VISIBLE);
                    editProfileLayout.setVisibility(View.VISIBLE);
                    myOrderLayout.setAlpha((float) 1);
                    myOrderLayout.setEnabled(true);
                    myOrderLayout.setClickable(true);

                    addressLayout.setAlpha((float) 1);
                    addressLayout.setEnabled(true);
                    addressLayout.setClickable(true);

                    loginButton.setText(getString(R.string.logout));
                    deleteAccountButton.setEnabled(true);
                    Utility.getInstance(getContext());
                    // Reads the customer JSON saved in the "user_new_basic_details" preferences;
                    // an empty value leaves the labels as they are.
                    SharedPreferences sharedPref = getActivity().getSharedPreferences(
                            "user_new_basic_details", Context.MODE_PRIVATE);

                    Gson gson = new Gson();
                    String customerJson = sharedPref.getString(
                            "CUSTOMERNEWOBJECT", "");
                    if (!TextUtils.isEmpty(customerJson)) {

                        CustomerModel savedCustomer = gson.fromJson(customerJson, CustomerModel.class);
                        String name = "";
                        if (!TextUtils.isEmpty(savedCustomer.firstName)) {
                            name = savedCustomer.firstName;
                            userNameView.setText(savedCustomer.firstName);
                        }
                        if (!TextUtils.isEmpty(savedCustomer.lastName)) {
                            if (!TextUtils.isEmpty(name)) {
                                userNameView.setText(savedCustomer.firstName + " " + savedCustomer.lastName);
                            } else {
                                userNameView.setText(savedCustomer.lastName);
                            }
                        }
                        if (!TextUtils.isEmpty(savedCustomer.email)) {
                            String finalEmail = savedCustomer.email;
                            if (finalEmail.contains(AppConfigHolder.appConfig.getMyshopify_domain())) {
                                finalEmail = finalEmail.replace(AppConfigHolder.appConfig.getMyshopify_domain(), "").replace("@", "");
                            }

                            userEmailView.setText(finalEmail);
                        } else {
                            userEmailView.setVisibility(View.GONE);
                        }
                    }

                    // Then asks for fresh customer details (49, handled by handleCustomerDetails)
                    // and the order list (48, handled by handleOrderHistory).
                    Bundle b = new Bundle();
                    b.putString("TAG", getString(R.string.customer_details));
                    sendToActivity(49, b);

                    b = new Bundle();
                    b.putString("TAG", getString(R.string.order_list));
                    sendToActivity(48, b);

                } else {
                    // Logged out: the rows are dimmed and disabled, the email label shows the
                    // login prompt and the button offers login.
                    myOrderLayout.setAlpha((float) 0.3);
                    myOrderLayout.setEnabled(false);
                    myOrderLayout.setClickable(false);

                    addressLayout.setAlpha((float) 0.3);
                    addressLayout.setEnabled(false);
                    addressLayout.setClickable(false);

                    userEmailView.setVisibility(View.VISIBLE);
                    userEmailView.setText(getString(R.string.myprofile_login));


                    loginButton.setVisibility(View.VISIBLE);
                    userNameView.setVisibility(View.GONE);
                    editProfileLayout.setVisibility(View.GONE);
                    loginButton.setText(getString(R.string.title_login));
                    deleteAccountButton.setEnabled(false);

                }
            }

        } catch (Exception e) {
            new ErrorReportTask(activity, e,
                    ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_MODULE, getClass().getSimpleName()).execute();
        }

    }

    /**
     * Empty: inbox events do not change this screen.
     */
    @Override
    public void inboxDidInitialize() {

    }

    @Override
    public void inboxMessagesDidUpdate() {

    }

    /**
     * Posts a request to the host's service with messenger as the reply address. A detached
     * fragment sends nothing, and the host must be a BaseActivity or the cast throws.
     */
    public void sendToActivity(int what, Bundle bundle) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendServiceMessage(what, bundle, messenger);
        }

    }

    /**
     * Maps reply codes to handlers: 23 logout, 8 login state, 9 cart cleared, 48 orders, 62 account deleted (logged out)
     * result, 49 customer details. Other codes are ignored.
     */
    private class ProfileHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 23:
                    handleLoginStatus(msg);
                    break;

                case 8:
                    handleLoginState(msg);
                    break;

                case 9:
                    // Code 9 only forwards a cart_update_broadcast so other listeners refresh
                    // their cart.
                    Intent intent = new Intent("cart_update_broadcast");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    break;

                case 48:
                    handleOrderHistory(msg);
                    break;

                case 62:
                    handleLogoutResult(msg);
                    break;

                case 49:
                    handleCustomerDetails(msg);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Fetches the "account" config on an I/O thread and applies it on the main thread. Errors are
     * ignored and leave the screen as it was.
     */
    private void loadAccountConfig() {

        new GetConfigHandler(activity.getApplicationContext(), "account", new JSONObject())
                .sendRequest()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableObserver() {

                    @Override
                    public void onNext(Object o) {
                        applyConfig((ConfigModel) o);
                    }

                    public void applyConfig(ConfigModel configModel) {
                        try {
                            // The result can arrive after the fragment has detached; it is then
                            // dropped.
                            if (isAdded()) {
                                if (configModel.object1 != null) {
                                    // object1 carries the integrations list, which replaces the
                                    // field before the top strip is redrawn.
                                    integrations = (ArrayList<IntegrationsModel>) configModel.object1;
                                    renderIntegrations();
                                }

                                // object3 carries the JSON array of feature groups drawn by
                                // renderFeatureItems.
                                if (configModel.object3 != null) {
                                    JSONArray items = (JSONArray) configModel.object3;
                                    renderFeatureItems(items);
                                }

                                // Requested after each applied config, so the login-dependent
                                // views are set again.
                                requestLoginStatus();
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }

    //Render separate features section in account section
    public void renderFeatureItems(JSONArray items) {
        // Rebuilds featuresLayout with one row for each group whose "show" is true; groups without
        // "show", or with it false, add nothing. The section is made visible when the array is
        // non-empty but is never hidden here. An exception stops the loop and keeps the rows
        // already added.
        try {
            String featureGroupTitle = "";
            featuresLayout.removeAllViews();
            if (items.length() > 0)
                featuresLayout.setVisibility(View.VISIBLE);

            for (int groupIndex = 0; groupIndex < items.length(); groupIndex++) {
                JSONObject featureGroup = items.getJSONObject(groupIndex);
                View singleFeatureItem = inflater.inflate(R.layout.user_profile35_line_item, null);
                TextView titleTextView = (TextView) singleFeatureItem.findViewById(R.id.profile_35_line_item_title_textview);
                if (featureGroup.has("show")) {
                    if (featureGroup.getBoolean("show")) {
                        if (featureGroup.has("title")) {
                            featureGroupTitle = featureGroup.getString("title");
                            titleTextView.setText(featureGroup.getString("title"));
                        }
                        // The click captures the latest title seen, so a group without "title"
                        // reuses the previous group's title for tracking and for the inbox.
                        final String title = featureGroupTitle;

                        //get the details of feature with id as group
                        String featureDetails =
                                AppHelper.getFeatureDetails(featureGroup.getString("id"));
                        // Without details for the group's id, the row is still added, with no
                        // icon, badge, tag or click handler.
                        if (!TextUtils.isEmpty(featureDetails)) {
                            JSONObject jsonObject = new JSONObject(featureDetails);
                            String icon = AppHelper.getFeatureIcon(jsonObject);
                            final String appFeatureId = jsonObject.getString("app_feature_id");
                            final String featureId = jsonObject.getString("feature_id");
                            final String layoutId = jsonObject.getString("layout_id");

                            // For feature "31" the badge source depends on the layout id: both
                            // inbox layout ids use CartHelper's unread count, and anything else
                            // uses the global notificationCount. A count of 0 hides the badge; 5
                            // shows "5".
                            if (featureId.equals("31")) {
                                TextView titleTextView1 = (TextView) singleFeatureItem.findViewById(R.id.profile_35_line_item_badge_count);
                                if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_ct_notification_app_inbox))) {
                                    int unReadNotificationCount = CartHelper.getInstance(activity).getUnreadNotificationCount();
                                    if (unReadNotificationCount < 1) {
                                        titleTextView1.setVisibility(View.GONE);
                                    } else {
                                        titleTextView1.setText(String.valueOf(unReadNotificationCount));
                                        titleTextView1.setVisibility(View.VISIBLE);
                                        titleTextView1.setTextColor(AppHelper.getBadgeTextColor(featureId));
                                        titleTextView1.setBackground(createBadgeDrawable(featureId));
                                    }
                                } else if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_notification_app_inbox))) {
                                    int unReadNotificationCount = CartHelper.getInstance(activity).getUnreadNotificationCount();
                                    if (unReadNotificationCount < 1) {
                                        titleTextView1.setVisibility(View.GONE);
                                    } else {
                                        titleTextView1.setText(String.valueOf(unReadNotificationCount));
                                        titleTextView1.setVisibility(View.VISIBLE);
                                        Drawable roundDrawable = getResources().getDrawable(R.drawable.circle_background);
                                        roundDrawable.setColorFilter(AppHelper.getBadgeColor(featureId), PorterDuff.Mode.SRC_ATOP);
                                        titleTextView1.setTextColor(AppHelper.getBadgeTextColor(featureId));
                                        titleTextView1.setBackground(createBadgeDrawable(featureId));
                                    }
                                } else {
                                    if (AppConfigHolder.notificationCount < 1) {
                                        titleTextView1.setVisibility(View.GONE);
                                    } else {
                                        titleTextView1.setText(String.valueOf(AppConfigHolder.notificationCount));
                                        titleTextView1.setVisibility(View.VISIBLE);
                                        Drawable roundDrawable = getResources().getDrawable(R.drawable.circle_background);
                                        roundDrawable.setColorFilter(AppHelper.getBadgeColor(featureId), PorterDuff.Mode.SRC_ATOP);
                                        titleTextView1.setTextColor(AppHelper.getBadgeTextColor(featureId));
                                        titleTextView1.setBackground(createBadgeDrawable(featureId));
                                    }
                                }
                            }

                            // An empty icon leaves the layout's default image.
                            if (!TextUtils.isEmpty(icon)) {
                                ImageView iconImageView = (ImageView) singleFeatureItem.findViewById(R.id.profile_35_line_item_imageView);
                                ImageLoader.with(activity)
                                        .load(icon)
                                        .into(iconImageView);
                            }
                            // pullNotificationsReceiver later parses this tag to find this row's
                            // badge.
                            singleFeatureItem.setTag(jsonObject.toString());
                            singleFeatureItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // The first inbox layout opens a container with
                                        // container_id "0", and the second opens the app inbox
                                        // with the group title. An enabled feature with an
                                        // app_feature_id opens its container directly, and
                                        // anything else goes through openFeature. Each path ends
                                        // by tracking the title as the event, with appFeatureId as
                                        // its source.
                                        if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_ct_notification_app_inbox))) {
                                            //App inbox - Clevertap
                                            jsonObject.put("container_id", "0");
                                            Bundle bundle = new Bundle();
                                            bundle.putString("app_details", appDetailsHelper.getAppDetails(activity).toString());
                                            bundle.putString("feature_details", jsonObject.toString());
                                            bundle.putString("app_feature_id", appFeatureId);

                                            Intent intent = new Intent(activity, MainActivityContainer.class);
                                            intent.putExtra("feature_details", jsonObject.toString());
                                            activity.startActivity(intent);
                                        } else if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_notification_app_inbox))) {
                                            // Shows app inbox
                                            ShareHelper.openAppInbox(activity, title);

                                        } else if (AppHelper.isFeatureEnabled(appFeatureId)) {
                                            if (!TextUtils.isEmpty(appFeatureId)) {

                                                // featureId is matched against configured ids to set
                                                // container_id, and an unmatched id leaves it unset.
                                                // This list also maps "32" to search, which
                                                // openFeature does not.
                                                if (getString(R.string.config_shop_more).equalsIgnoreCase(featureId)) {
                                                    jsonObject.put("container_id", "7");
                                                } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(featureId)) {
                                                    jsonObject.put("container_id", "5");
                                                } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(featureId)) {
                                                    jsonObject.put("container_id", "2");
                                                } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(featureId)) {
                                                    jsonObject.put("container_id", "CONTAINER_CATEGORY");
                                                } else if (getString(R.string.config_shop_home).equalsIgnoreCase(featureId)) {
                                                    jsonObject.put("container_id", "8");
                                                } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(featureId)) {
                                                    jsonObject.put("container_id", "CONTAINER_IMAGES_GRID");
                                                } else if ("31".equalsIgnoreCase(featureId)) {
                                                    jsonObject.put("container_id", "31");
                                                } else if ("32".equalsIgnoreCase(featureId)) {
                                                    jsonObject.put("container_id", "CONTAINER_SEARCH");
                                                }
                                                Bundle bundle = new Bundle();
                                                bundle.putString("app_details", appDetailsHelper.getAppDetails(activity).toString());
                                                bundle.putString("feature_details", jsonObject.toString());
                                                bundle.putString("app_feature_id", appFeatureId);

                                                Intent intent = new Intent(activity, MainActivityContainer.class);
                                                intent.putExtra("feature_details", jsonObject.toString());
                                                activity.startActivity(intent);

                                                eventLogger.sendFeatureLinkedEvent(activity, appFeatureId, title, getString(R.string.source_screen_account));
                                            } else {
                                                // Reached when the feature is enabled but its
                                                // app_feature_id is empty.
                                                openFeature(jsonObject, featureId, appFeatureId);
                                                eventLogger.sendFeatureLinkedEvent(activity, appFeatureId, title, getString(R.string.source_screen_account));
                                            }

                                        } else {
                                            openFeature(jsonObject, featureId, appFeatureId);
                                            eventLogger.sendFeatureLinkedEvent(activity, appFeatureId, title, getString(R.string.source_screen_account));
                                        }

                                        trackFeatureEvent(appFeatureId, title);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }

                        // Each row spans the full width, with a top margin.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        params.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                        singleFeatureItem.setLayoutParams(params);
                        featuresLayout.addView(singleFeatureItem);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a group without "id" or details missing a required key, stops
            // the rows after it.
            e.printStackTrace();
        }
    }

    //Open inner item in feature groups
    public void openFeature(JSONObject jsonObject, String featureId, String appFeatureId) {
        // Sets container_id with the same mapping as the row click, without the "32" case; an
        // unmatched id adds none. It then starts a new MainActivityContainer when this screen
        // already runs in one, or asks navigator to open the feature as from "more_page" with an
        // empty ConfigModel. Exceptions are swallowed.
        try {
            if (getString(R.string.config_shop_more).equalsIgnoreCase(featureId)) {
                jsonObject.put("container_id", "7");
            } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(featureId)) {
                jsonObject.put("container_id", "5");
            } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(featureId)) {
                jsonObject.put("container_id", "2");
            } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(featureId)) {
                jsonObject.put("container_id", "CONTAINER_CATEGORY");
            } else if (getString(R.string.config_shop_home).equalsIgnoreCase(featureId)) {
                jsonObject.put("container_id", "8");
            } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(featureId)) {
                jsonObject.put("container_id", "CONTAINER_IMAGES_GRID");
            } else if ("31".equalsIgnoreCase(featureId)) {
                jsonObject.put("container_id", "31");
            }

            if (isMainContainer) {
                Bundle bundle = new Bundle();
                bundle.putString("app_details", appDetailsHelper.getAppDetails(activity).toString());
                bundle.putString("feature_details", jsonObject.toString());
                bundle.putString("app_feature_id", appFeatureId);

                Intent intent = new Intent(activity, MainActivityContainer.class);
                intent.putExtra("feature_details", jsonObject.toString());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } else {
                ConfigModel conf = new ConfigModel();
                navigator.openFeature(appFeatureId, "more_page", conf);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the three receivers added in onCreateView.
        super.onDestroy();
        //Unregister the broadcast receivers
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(pullNotificationsReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(contentUpdateReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(userUpdateReceiver);
    }

    //Broadcast receiver to know whether the user got logged in or not
    private BroadcastReceiver userUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-asks for the login state, and handleLoginState redraws the screen from the reply.
            requestLoginStatus();
        }
    };

    //Track the password reset tracking
    private void trackPasswordReset(String eventName, String value) {
        // Sends the event with the profile source screen, and the outcome text under the
        // reset_password key.
        try {
            LinkedHashMap<String, Object> macros = new LinkedHashMap<String, Object>();
            macros.put(getString(R.string.tag_analytics_macro_source_screen), activity.getString(R.string.tag_source_screen_my_profile));
            macros.put(getString(R.string.reset_password), value);
            AnalyticsTracker.trackEvent(eventName, macros);
        } catch (Exception e) {
            new ErrorReportTask(activity, e,
                    ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_MODULE, getClass().getSimpleName()).execute();
        }
    }

    // Change password
    public void showChangePasswordDialog() {
        // Builds a new bottom sheet on every call, so nothing typed in an earlier sheet carries
        // over.
        passwordDialog = new BottomSheetDialog(activity);
        passwordDialog.getWindow()
                .setWindowAnimations(R.style.bottom_dialog_animation);
        View passwordDialogView = getLayoutInflater().inflate(R.layout.item_change_password, null);
        final EditText passwordEditText = (EditText) passwordDialogView.findViewById(R.id.editText_password);
        final EditText confirmPasswordEditText = (EditText) passwordDialogView.findViewById(R.id.editText_confirm_password);
        final TextView updatePassword = (TextView) passwordDialogView.findViewById(R.id.btnEdit_profile);
        final TextView title = (TextView) passwordDialogView.findViewById(R.id.title_textView);
        final TextView note = (TextView) passwordDialogView.findViewById(R.id.txt_password);
        final TextView confirmLabel = (TextView) passwordDialogView.findViewById(R.id.confirm_password);
        final TextInputLayout confirmPasswordLayout = passwordDialogView.findViewById(R.id.confirm_password_TextInputLayout);
        final TextInputLayout passwordLayout = passwordDialogView.findViewById(R.id.password_TextInputLayout);
        final ImageView passwordIcon = (ImageView) passwordDialogView.findViewById(R.id.password_imageView);
        // The eye icon stays hidden until the first tap on update.
        passwordIcon.setVisibility(View.GONE);
        final DotProgressBar progressBar = passwordDialogView.findViewById(R.id.btnEdit_profile_progressBar);

        passwordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty field, the toggle only shows a prompt.
                if (!TextUtils.isEmpty(passwordEditText.getText().toString().trim())) {
                    // A null transformation means the text is shown plainly, so the tap masks it;
                    // otherwise it unmasks. The cursor is put back at the end after each switch.
                    if (passwordEditText.getTransformationMethod() == null) {
                        passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
                        passwordEditText.setSelection(passwordEditText.getText().length());
                        passwordIcon.setImageDrawable(getResources().getDrawable(R.drawable.eye_invisiable));
                    } else {
                        passwordEditText.setTransformationMethod(null);
                        passwordEditText.setSelection(passwordEditText.getText().length());
                        passwordIcon.setImageDrawable(getResources().getDrawable(R.drawable.eye_visable));
                    }
                } else {
                    showMessage(getString(R.string.please_enter_password));
                }
            }
        });

        passwordDialog.setContentView(passwordDialogView);
        passwordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                View sheet = d.findViewById(R.id.design_bottom_sheet);
                // Expands the sheet fully when it shows, so both fields are visible without
                // dragging.
                BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_EXPANDED);

            }
        });

        updatePassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty password marks its field, and one of 5 characters or fewer shows a
                // toast. The confirm field is checked for emptiness only if the password passed,
                // then for length, then for a match after trimming both. For example, "abc12" is
                // too short, while "abc123" with a confirm of "abc123 " passes.
                boolean isValid = true;
                // From this tap on, the eye icon is shown.
                passwordIcon.setVisibility(View.VISIBLE);
                String password = passwordEditText.getText().toString();
                String confirmPassword = confirmPasswordEditText.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    passwordLayout.setError("");
                    passwordLayout.requestFocus();
                    String error1 = getString(R.string.please_enter_password);
                    SpannableString ss = new SpannableString(error1);
                    ss.setSpan(errorSpan, 0, ss.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    passwordLayout.setError(ss);
                    passwordLayout.setErrorEnabled(true);

                    isValid = false;
                } else if (password.length() <= 5) {
                    showMessage(getString(R.string.short_password_msg));
                    isValid = false;
                    passwordLayout.setErrorEnabled(false);
                } else {
                    passwordLayout.setErrorEnabled(false);
                }
                if (TextUtils.isEmpty(confirmPassword) && isValid) {
                    confirmPasswordLayout.setError("");
                    confirmPasswordLayout.requestFocus();
                    String error1 = getString(R.string.please_enter_confirm_password);
                    SpannableString ss = new SpannableString(error1);
                    ss.setSpan(errorSpan, 0, ss.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    confirmPasswordLayout.setError(ss);
                    confirmPasswordLayout.setErrorEnabled(true);
                    isValid = false;
                } else if (!TextUtils.isEmpty(password) && confirmPassword.length() <= 5) {
                    showMessage(getString(R.string.short_password_msg));
                    isValid = false;
                    confirmPasswordLayout.setErrorEnabled(false);
                } else if (!TextUtils.isEmpty(password) && !password.trim().equals(confirmPassword.trim())) {
                    showMessage(getString(R.string.unmatch_password_msg));
                    isValid = false;
                    confirmPasswordLayout.setErrorEnabled(false);
                } else {
                    confirmPasswordLayout.setErrorEnabled(false);
                }
                if (isValid) {
                    // While offline, or while an update is running, the no-internet message is
                    // shown and nothing is sent.
                    if (!networkUtil.isConnected() || isPasswordUpdating) {
                        showMessage(getString(R.string.internet_unavailble));
                    } else {
                        // The confirm field's text, untrimmed, is what gets sent.
                        updatePassword(confirmPassword, progressBar, updatePassword);

                    }
                }
            }
        });
        passwordDialog.show();

    }

    // Update password
    public void updatePassword(String password, final DotProgressBar progressBar, final TextView updatePassword) {
        // The button is swapped for the progress bar until the task reports back.
        progressBar.setVisibility(View.VISIBLE);
        updatePassword.setVisibility(View.GONE);
        isPasswordUpdating = true;
        // Only the new password is passed; the other arguments are empty strings, -1 or null.
        PasswordUpdateTask task = new PasswordUpdateTask(-1,
                null, activity, "", "",
                "", "", password, new OnTaskCompleteListener() {
            @Override
            public void onTaskCompleted(Object response) {
                // On success the sheet closes and a global logout_broadcast goes out through the
                // activity. The session-expired dialog then sends the logout request (23) and
                // restarts at SplashActivity under the same launch-screen rule as
                // showLogoutDialog.
                isPasswordUpdating = false;
                if (passwordDialog != null && passwordDialog.isShowing()) {
                    passwordDialog.dismiss();
                }
                showMessage(getString(R.string.password_successfully_updated));
                progressBar.setVisibility(View.GONE);
                updatePassword.setVisibility(View.VISIBLE);

                Intent intent = new Intent("logout_broadcast");
                activity.sendBroadcast(intent);
                showAlertDialog(getString(R.string.session_expire), false, new OnSessionExpiredListener() {
                    @Override
                    public void onSessionExpired() {

                        AnalyticsLogger.log("Base-logout-setOnClickListener");
                        Bundle b = new Bundle();
                        b.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                        sendToActivity(23, b);
                        if (AppConfigHolder.launchScreens.size() > 0 && AppConfigHolder.launchScreens.get(0).getId().equals("loginscreen")) {
                            if(!AppConfigHolder.appConfig.is_preview_app()){
                                activity.finish();
                                Intent myIntent = new Intent(activity, SplashActivity.class);
                                startActivity(myIntent);
                            }
                        }
                    }
                });
                trackPasswordReset("Password Updated", getString(R.string.password_successfully_updated));
            }

            @Override
            public void onTaskFailed(Object response) {
                // On failure the button comes back for another try, and the event is tracked under
                // the same name as a success, with the failure text as its value.
                isPasswordUpdating = false;
                progressBar.setVisibility(View.GONE);
                updatePassword.setVisibility(View.VISIBLE);
                showMessage(getString(R.string.password_updated_failed));

                trackPasswordReset("Password Updated", getString(R.string.password_updated_failed));
            }
        });
        // The task runs on its own, and its callbacks update the views shown here.
        task.start();
    }

    @Override
    public void refreshProfile() {
        // Offline, only a toast is shown. Online, a transparent loader covers the screen until
        // handleLoginStatus hides it after the reply passes through handleLogoutResult.
        if (!new NetworkUtil(activity).isConnected()) {
            String err_msg = activity.getResources().getString(R.string.check_internet);
            Toast.makeText(activity, err_msg, Toast.LENGTH_SHORT).show();
        } else {

            Bundle b = new Bundle();
            b.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_my_profile));
            loaderLayout.findViewById(R.id.product_details_transparent_view).setBackgroundColor(androidx.core.content.ContextCompat.getColor(activity, R.color.transparent));
            loaderLayout.setVisibility(View.VISIBLE);
            // 62 asks the activity to delete the account, which logs out. The reply goes to handleLogoutResult.
            sendToActivity(62, b);
        }

    }

    // Create a round drawable
    private Drawable createBadgeDrawable(String featureId) {
        // A badge colour of -1 falls back to black; any other value tints the circle with
        // SRC_ATOP, so the shape stays and only its colour changes.
        Drawable mutateDrawable = getResources().getDrawable(R.drawable.circle_background);
        int color = AppHelper.getBadgeColor(featureId);
        if (color == -1) {
            color = Color.BLACK;
        }
        mutateDrawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP));

        return mutateDrawable;
    }

    /**
     * Javascript interface from this class to account webview - integrations
     */
    public class WebBridge extends BaseJsBridge {
        private Context context;

        /**
         * A separate bridge is created for each integration web view and each HTML dialog.
         */
        public WebBridge(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Opens the link in app, or loads its html into a dialog
         *
         * @param url - json with the link details
         */
        @JavascriptInterface
        public void openURLNew(String url) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            // A link JSON with type "in_app" opens a container screen; any other is posted to its
            // "url" and the response is shown in a dialog. Unparseable JSON, or an in_app link
            // without "title", is logged and ignored.
            try {
                JSONObject jsonObject = new JSONObject(url);
                String listingType = jsonObject.has("type") ? jsonObject.getString("type") : "";
                if (listingType.equals("in_app")) {
                    AppConfig appConfig = new AppConfig();
                    JSONObject details = new JSONObject();
                    // getString throws when "title" is missing, which ends the call in the catch
                    // below.
                    String title = jsonObject.getString("title");
                    if (!TextUtils.isEmpty(title)) {
                        details.put("feature_name", title);
                    } else {
                        details.put("feature_name", "");
                    }
                    // Opens container "4" with elements_json holding the link JSON merged with the
                    // default requirements; the result returns as request 301, which redraws the
                    // integrations.
                    details.put("container_id", "4");
                    details.put("app_details", appConfig.getAppDetails(activity));
                    JSONObject defaultRequirements = appConfig.getDefaultRequirements(activity, (AddressModel) null);
                    // Adding default details
                    Iterator<String> it = defaultRequirements.keys();
                    while (it.hasNext()) {
                        try {
                            String key = it.next();
                            Object obj = defaultRequirements.get(key);
                            // JSONObject.put replaces existing keys, so a default requirement
                            // overrides a link field of the same name.
                            jsonObject.put(key, obj);
                        } catch (Exception e3) {
                        }
                    }
                    // Adding the link details into "elements_json"
                    details.put("elements_json", jsonObject);

                    Intent myIntent = new Intent(activity, MainActivityContainer.class);
                    myIntent.putExtra("feature_details", details.toString());
                    startActivityForResult(myIntent, 301);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(url);
                // A missing "url" key throws and ends the call without a message.
                String urlNew = jsonObject.getString("url");
                // Only links whose host and scheme match one of the loaded integrations are
                // fetched; others are dropped.
                if (!isIntegrationUrl(urlNew)) {
                    return;
                }
                AppConfig appDetailsHelper = AppConfig.getInstance();
                JSONObject defaultRequirements = appDetailsHelper.getDefaultRequirements(activity, (AddressModel) null);
                // Adding default details
                Iterator<String> it = defaultRequirements.keys();
                while (it.hasNext()) {
                    try {
                        String key = it.next();
                        Object obj = defaultRequirements.get(key);
                        jsonObject.put(key, obj);
                    } catch (Exception e3) {
                    }
                }
                JSONObject extraHeader = new JSONObject();
                try {
                    extraHeader.put("Version-No", String.valueOf(10L));
                } catch (Exception e) {
                }
                // The bridge call arrives on the web view's own bridge thread; the POST runs on a
                // new thread, and the HTML is delivered on the main thread, where showHtmlDialog
                // can build its dialog.
                new HtmlPostRequest(urlNew, jsonObject, extraHeader).getObservable()
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                        .subscribe(new io.reactivex.observers.DisposableObserver() {
                            @Override
                            public void onNext(Object o) {
                                loadHtml((String) o);
                            }

                            public void loadHtml(String result) {
                                if (!TextUtils.isEmpty(result)) {
                                    showHtmlDialog(result);
                                }
                            }


                            @Override
                            public void onError(Throwable e) {
                                // A failed request hides the whole top integrations strip.
                                topIntegrationsLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } catch (Exception e) {
            }
        }

        private boolean isIntegrationUrl(String url) {
            // Refused when no integrations are loaded yet or the link is empty.
            if (integrations == null || TextUtils.isEmpty(url)) {
                return false;
            }
            Uri target = Uri.parse(url);
            String host = target.getHost();
            String scheme = target.getScheme();
            // A link without a host or scheme cannot match. An https link to an integration's host
            // passes, while the same host over http does not, since both parts must match.
            if (TextUtils.isEmpty(host) || TextUtils.isEmpty(scheme)) {
                return false;
            }
            for (IntegrationsModel integration : integrations) {
                if (integration == null || TextUtils.isEmpty(integration.getValue())) {
                    continue;
                }
                Uri base = Uri.parse(integration.getValue());
                if (host.equalsIgnoreCase(base.getHost()) && scheme.equalsIgnoreCase(base.getScheme())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Shows the HTML in a cancelable dialog using the integration web view layout. It gets its
         * own bridge, so links inside it go back through openURLNew.
         */
        private void showHtmlDialog(String result) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.webview_integrations);
            dialog.setCancelable(true);
            WebView html = (WebView) dialog.findViewById(R.id.webview_1_webview);
            DotProgressBar progressBar = dialog.findViewById(R.id.webview_1_progressBar);
            progressBar.setVisibility(View.GONE);
            html.setVisibility(View.VISIBLE);
            html.setWebViewClient(new WebViewClient());
            // Loaded without a base URL, unlike the integration rows.
            html.loadData(result, "text/html; charset=UTF-8", null);
            html.getSettings().setJavaScriptEnabled(true);
            WebBridge webBridge = new WebBridge(activity);
            html.addJavascriptInterface(webBridge, "AndroidBridge");
            dialog.show();
        }

        /**
         * To open a native activity depending on the tag
         *
         * @param url json with tag
         */
        @JavascriptInterface
        public void redirectTo(String url) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            // "app_feature_id" picks the screen: "loginscreen" starts login the same way the login
            // button does (request 201), and "registerscreen" starts registration (request 202).
            // An absent key or any other value does nothing.
            try {
                JSONObject jsonObject = new JSONObject(url);
                String appFeatureId = "";
                if (jsonObject.has("app_feature_id")) {
                    appFeatureId = jsonObject.getString("app_feature_id");
                }
                Intent intent;
                switch (appFeatureId) {
                    case "loginscreen":
                        if (!MyApplication.getInstance().handleLogin(requireActivity())) {
                            intent = new Intent(activity, LoginActivity.class);
                            intent.putExtra("is_guest_login", false);
                            intent.putExtra("isFromPlaceOrder", true);
                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                            startActivityForResult(intent, 201);
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                        break;
                    case "registerscreen":
                        intent = new Intent(activity, LoginRegisterActivity.class);
                        // If a registration screen already runs in the task, CLEAR_TOP closes the
                        // activities above it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, 202);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                        break;

                }
            } catch (Exception e) {

            }

        }

        /**
         * To open native sharing activity
         *
         * @param url text to share
         */
        @Override
        @JavascriptInterface
        public void shareData(String url) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            // The argument is shared as plain text through the system chooser, titled with the app
            // name; failures are swallowed.
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Sharing via " + getString(R.string.app_name)));
            } catch (Exception e) {

            }
        }

    }

}
