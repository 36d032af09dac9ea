/*
 * Builds and drives the app's More screen inside a fragment: content and policy page lists, store,
 * currency and language pickers, login and logout, rate and share rows, and a server-configured
 * arrangement of feature links. onCreateView binds the views and sends numbered requests through
 * dispatchAction. Replies come back on replyMessenger, and MoreMessageHandler routes each code to
 * one handle method that updates views and fields. Page lists are cached in SharedPreferences and
 * compared with fresh replies. A reply that differs keeps the older list on screen in CartHelper's
 * pending fields and reveals an update banner. The handlers touch views bound in onCreateView, so
 * that method must run first.
 */
package quadetra.android.app.home;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import quadetra.android.app.MainMenuTypeThree;
import quadetra.android.app.MyApplication;
import quadetra.android.app.AppHelper;
import quadetra.android.app.R;
import quadetra.android.app.activities.BaseActivity;
import quadetra.android.app.activities.ContactUsActivity;
import quadetra.android.app.activities.LoginActivity;
import quadetra.android.app.activities.MainActivityContainer;
import quadetra.android.app.activities.PreviewActivity;
import quadetra.android.app.activities.SplashActivity;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.CartRepository;
import quadetra.android.app.utils.ShareHelper;

import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.operations.policies.PolicyRepository;

import io.intercom.android.sdk.Intercom;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.listeners.RecyclerViewClickListener;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.model.LanguageModel;
import privaza.android.baselib.model.StoreModel;
import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.CartHelper;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.PreferenceHelper;

public class MoreFragment2 extends BaseFragment2 {
    private View rootView;
    private RelativeLayout storeLayout, currencyLayout, languageLayout, contactUsLayout;
    private LinearLayout showLoveLayout, moreLayout, infoLayout, topIntegrationsLayout, aboveLoginLayout;
    private TextView infoText, moreTitleText, showLoveText, currencyText, currencyNameText, languageText, languageNameText, storeNameText, storeLabelText, logoutText, newUpdatesText, profileText;
    private String shareText;
    private DotProgressBar infoProgress, moreProgressBar;
    /**
     * Set in onCreateView when the launcher activity's class name contains PreviewMainActivity. It
     * sends the login row to the preview logout flow and stops handleUserUpdate from changing the
     * login row's text and visibility.
     */
    private boolean previewMode = false;
    /**
     * The currency, language and store lists are filled by the parse methods and by the Gson read
     * in onCreateView. The picker dialogs index them directly by the tapped position, so a list
     * must not change while its dialog is open.
     */
    private ArrayList<CurrencyModel> currencies;
    private ArrayList<LanguageModel> languages;
    private ArrayList<StoreModel> stores;
    /**
     * These are the positions of the current choice inside currencies and languages. The parse
     * methods set them and the picker dialogs use them as the checked item. They stay 0 when no
     * entry matches, so the first entry then shows as checked.
     */
    private int selectedCurrencyIndex = 0, selectedLanguageIndex = 0;
    /**
     * The more-page config reply overwrites this value. Only the exact value external makes
     * renderInfoPages tag url pages for a custom tab; any other value sends those pages to the
     * container activity.
     */
    private String webviewType = "external";
    /**
     * Read from the is_MainActivityContainer argument and false when that argument is absent.
     * openFeatureContainer uses it to choose between starting MainActivityContainer itself and
     * handing the feature to featureNavigator.
     */
    private boolean fromMainContainer;
    int pagePosition = -1;
    private LayoutInflater inflater;
    /**
     * Wraps MoreMessageHandler and is passed with every dispatchAction call. Replies posted to it
     * run handleMessage on the looper of the thread that created the handler in onCreateView.
     */
    private Messenger replyMessenger;
    private ImageView loginArrow;
    /**
     * Holds the last login state reported by a reply or by LogoutReceiver. It decides whether the
     * login row logs out or opens the login screen, and whether a store switch sends the logout
     * request first.
     */
    private boolean loggedIn = false;
    private String pageTitle = "";
    private boolean guestLoginAllowed = true;
    private AppConfig appDetails;
    private PreferenceHelper storeCache;

    /**
     * Tapping the update banner swaps in the newest lists. Each reply handler has already written
     * the fresh response to PAGE_RESPONSE or POLICIES_RESPONSE, while the pending field kept the
     * older list on screen. This listener renders the stored response, clears the pending field so
     * later replies render directly, and hides the banner. Example: the cache held policies A and
     * a reply brought B. pendingPolicies became A and the preferences now hold B, so a tap renders
     * B.
     */
    View.OnClickListener newUpdatesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                AnalyticsLogger.log("MorPg-new_updates_available_click-setOnClickListener");
                if (CartHelper.pendingPages != null) {
                    String pageResponse = getPrefString("PAGE_RESPONSE", "");
                    renderInfoPages(new JSONArray(pageResponse), getResources().getString(R.string.caller_info));
                    CartHelper.pendingPages = null;
                }
                if (CartHelper.pendingPolicies != null) {
                    String policiesResponse = getPrefString("POLICIES_RESPONSE", "");
                    renderInfoPages(new JSONArray(policiesResponse), getResources().getString(R.string.caller_more));
                    CartHelper.pendingPolicies = null;
                }

                newUpdatesText.setVisibility(View.GONE);
            } catch (Exception e) {
                // A parse or render failure is reported here, and the banner stays visible because
                // it is hidden only after both renders.
                new ErrorReportTask(getActivity(), e,
                        AppConfigHolder.appConfig.getApp_id(),
                        "",
                        getClass().getSimpleName()).execute();
            }

        }
    };

    /**
     * The host activity, cast in onCreateView. A host that does not implement CartRepository makes
     * that cast throw, which skips the rest of the binding inside the try.
     */
    private CartRepository featureNavigator;
    private LogoutReceiver logoutReceiver;
    /**
     * Registered with the local broadcast manager for more_page_content_update_broadcast. Each
     * broadcast rebuilds the feature-link arrangement through loadMoreConfig.
     */
    BroadcastReceiver contentUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMoreConfig();
        }
    };

    /**
     * Binds the views and wires the row click listeners. It then shows any pending page lists and
     * sends the content-page, policy and config requests. All of this sits in one try: a failure
     * is reported and rootView is still returned, but views bound after the failing step stay
     * null. The receivers are registered after the try, so they are registered even when binding
     * failed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            AnalyticsLogger.log("MorPg-onCreateView");
            // getArguments must be non-null here; a fragment created without arguments throws and
            // goes straight to the catch.
            pagePosition = getArguments().getInt("page_position");
            this.inflater = inflater;
            rootView = inflater.inflate(R.layout.more_page, container, false);
            storeCache = PreferenceHelper.getInstance();
            newUpdatesText = (TextView) rootView.findViewById(R.id.home_new_updates_available);
            newUpdatesText.setOnClickListener(newUpdatesClickListener);
            appDetails = AppConfig.getInstance();
            featureNavigator = (CartRepository) activity;
            // The handler is created on the thread running onCreateView, so replies are handled on
            // that thread and may update views directly.
            replyMessenger = new Messenger(new MoreMessageHandler());
            infoProgress = (DotProgressBar) rootView.findViewById(R.id.more_info_progressBar);
            infoText = (TextView) rootView.findViewById(R.id.txtview_info);
            moreLayout = (LinearLayout) rootView.findViewById(R.id.more_LinearLayout);
            moreProgressBar = (DotProgressBar) rootView.findViewById(R.id.more_progressBar);
            moreTitleText = (TextView) rootView.findViewById(R.id.txtview_more);
            showLoveLayout = (LinearLayout) rootView.findViewById(R.id.layout_show_yor_love);
            storeLayout = (RelativeLayout) rootView.findViewById(R.id.layout_store);
            storeNameText = (TextView) rootView.findViewById(R.id.txtview_store_selected_name);
            storeLabelText = (TextView) rootView.findViewById(R.id.txtview_store_label);
            // the stores of a multi-store app: the config setting "multi_store_list"
            stores = new com.google.gson.Gson().fromJson(getPrefString("multi_store_list", "[]"), new com.google.gson.reflect.TypeToken<ArrayList<StoreModel>>() { }.getType());
            // The selected store is read through PreferenceHelper under MULTI_STORE_DB rather than
            // from the preferences field. When the value is present, its JSON is parsed to show
            // the store name.
            String selectedStore = storeCache.getValue(activity, "MULTI_STORE_DB", "MULTI_STORE_LIST_SELECTED", "");
            if (!TextUtils.isEmpty(selectedStore)) {
                storeNameText.setText(new com.google.gson.Gson().fromJson(selectedStore, StoreModel.class).getName());
            }
            currencyLayout = (RelativeLayout) rootView.findViewById(R.id.layout_currency);
            currencyText = (TextView) rootView.findViewById(R.id.txtview_currency);
            currencyNameText = (TextView) rootView.findViewById(R.id.txtview_currency_name);
            languageLayout = (RelativeLayout) rootView.findViewById(R.id.layout_multi_lang);
            languageText = (TextView) rootView.findViewById(R.id.txtview_multi_lang);
            languageNameText = (TextView) rootView.findViewById(R.id.txtview_multi_lang_name);
            showLoveText = (TextView) rootView.findViewById(R.id.txtview_show_love);
            logoutText = (TextView) rootView.findViewById(R.id.txtview_logout);
            // This is the package-named private SharedPreferences file. The page caches, checkout
            // keys and reload flag all live here, and both the store switch and the preview logout
            // clear this same file.
            preferences = getActivity().getSharedPreferences(getActivity().getPackageName(),
                    Context.MODE_PRIVATE);
            infoLayout = (LinearLayout) rootView.findViewById(R.id.more_info_LinearLayout);
            loginArrow = (ImageView) rootView.findViewById(R.id.imageView_loginarrow);
            // loggedIn keeps its value when the view is recreated, so the arrow follows the last
            // reported state. A new fragment starts logged out with the arrow shown.
            if (loggedIn) {
                loginArrow.setVisibility(View.GONE);
            } else {
                loginArrow.setVisibility(View.VISIBLE);
            }
            topIntegrationsLayout = (LinearLayout) rootView.findViewById(R.id.layout_top_integrations);
            aboveLoginLayout = (LinearLayout) rootView.findViewById(R.id.above_login_integrations);
            // contact us layout
            contactUsLayout = (RelativeLayout) rootView.findViewById(R.id.layout_contact_us);
            profileText = (TextView) rootView.findViewById(R.id.txtview_profile);
            contactUsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // track analytics
                    trackPageClick(getString(R.string.contact_us));
                    // open contact us screen
                    Intent intent = new Intent(view.getContext().getApplicationContext(), ContactUsActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            });
            // manage order layout
            RelativeLayout manageOrderLayout = (RelativeLayout) rootView.findViewById(R.id.layout_manage_orders);
            manageOrderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // logout section
            RelativeLayout logoutLayout;

            logoutLayout = (RelativeLayout) rootView.findViewById(R.id.layout_logout);

            // Preview mode is detected from the launcher activity's class name.
            // getLaunchIntentForPackage returns null when the package has no launcher entry; the
            // resulting exception skips the rest of the binding into the catch.
            String component_name = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName()).getComponent().getClassName();
            if (component_name.contains("PreviewMainActivity")) {
                previewMode = true;
                logoutText.setText(getString(R.string.preview_logout));
            }
            // A tap takes one of three paths. Preview builds go to showPreviewLogoutDialog, and a
            // logged-in user confirms through showLogoutDialog. Otherwise
            // MyApplication.handleLogin may deal with login itself; only when it returns false is
            // LoginActivity opened, as a non-guest login with the More screen as the analytics
            // source.
            logoutLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsLogger.log("MorPg-layout_logout-setOnClickListener");
                    if (previewMode) {
                        showPreviewLogoutDialog();
                    } else {
                        if (loggedIn) {
                            showLogoutDialog();
                        } else {
                            if (!MyApplication.getInstance().handleLogin(requireActivity())) {
                                Intent login = new Intent(activity, LoginActivity.class);
                                login.putExtra("is_guest_login", false);
                                login.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_more));
                                activity.startActivity(login);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }

                        }
                    }
                }
            });

            RelativeLayout rateUs = (RelativeLayout) rootView.findViewById(R.id.layout_rate_us);
            rateUs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsLogger.log("MorPg-layout_rate_us-setOnClickListener");
                    // The store page address is the play_store_base_url string followed by this
                    // app's package name.
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.play_store_base_url) + getActivity().getPackageName()));
                    startActivity(rateIntent);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    trackRateEvent();
                }
            });

            RelativeLayout shareApp = (RelativeLayout) rootView.findViewById(R.id.layout_share_app);
            shareApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsLogger.log("MorPg-layout_share_app-setOnClickListener");
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // With deep linking enabled, the shared text ends with the deep link host.
                    // When appConfig is null or deep linking is off, it ends with the store
                    // address for this package instead.
                    if (AppConfigHolder.appConfig != null && AppConfigHolder.appConfig.is_deep_linking_enable()) {
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + "\n\n"
                                + getString(R.string.deep_link_host));
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + "\n\n"
                                + getString(R.string.play_store_base_url) + getActivity().getPackageName());
                    }

                    // The share sheet is always shown as a chooser, even when the user has a
                    // default app for plain text.
                    startActivity(Intent.createChooser(shareIntent, "Share with"));
                    trackShareEvent();
                }
            });

            currencyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The currency and language rows do nothing until handleConfigMessage has
                    // parsed a non-empty list for them.
                    if (currencies != null && currencies.size() > 0)
                        showCurrencyDialog(selectedCurrencyIndex);
                }
            });

            languageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (languages != null && languages.size() > 0)
                        showLanguageDialog(selectedLanguageIndex);
                }
            });

            storeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // showStoreDialog lists the stores and reports the tapped position, which
                    // indexes this same stores list.
                    if (stores != null && stores.size() > 0) {
                        AppConfig.getInstance().showStoreDialog(activity, false, stores, new RecyclerViewClickListener() {
                            @Override
                            public void onClicked(View view, int position) {
                                StoreModel storeModel = stores.get(position);
                                // The new store is saved first, as its toString form, under the
                                // key that onCreateView parses with Gson to show the store name.
                                storeCache.saveValue(activity, "MULTI_STORE_DB", "MULTI_STORE_LIST_SELECTED", storeModel.toString());
                                LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
                                properties.put("App Id", storeModel.getApp_id());
                                properties.put("App Name", storeModel.getName());
                                // sign out the current user
                                if (loggedIn) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_more_pages));
                                    dispatchAction(23, bundle);
                                }
                                // The session, both pending page lists and the launch screen list
                                // are reset before the relaunch, so the new store starts with no
                                // pending lists.
                                AppHelper.clearSession();
                                CartHelper.pendingPages = null;
                                CartHelper.pendingPolicies = null;
                                if (AppConfigHolder.launchScreens.size() > 0)
                                    AppConfigHolder.launchScreens.clear();

                                AnalyticsTracker.trackEvent("Store Switched", properties);

                                // store switch - clear stored preferences
                                SharedPreferences.Editor editor = activity.getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit();
                                editor.clear();
                                editor.commit();

                                SDKUtility.getInstance(activity).clearCheckOut();

                                // reset checkout data
                                prefsEditor = preferences.edit();
                                prefsEditor.putBoolean(AppConfigHolder.Flags.reloadKey, true);
                                prefsEditor.remove("checkout_id");
                                prefsEditor.remove("checkout_type");
                                prefsEditor.commit();

                                // re-initialize CleverTap and track the new store
                                if (!TextUtils.isEmpty(storeModel.getClevertap_account_id())) {
                                    CartHelper.initStore(activity, storeModel);
                                    AppHelper.initCleverTap(storeModel.getClevertap_account_id(), storeModel.getClevertap_token());
                                    AnalyticsTracker.trackEvent("Store Entered", (Map<String, Object>) null);
                                    AppHelper.updateProfile("");
                                }
                                // clear cached data
                                dispatchAction(24, null);
                                // store switch - relaunch splash
                                Intent splashIntent = new Intent(activity, SplashActivity.class);
                                // finishAffinity closes the activities in this task. The splash
                                // screen is still started from the finishing activity afterwards,
                                // and dataCache is cleared in between, with any failure only
                                // printed.
                                activity.finishAffinity();
                                try {
                                    AppConfigHolder.dataCache.clear();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                activity.startActivity(splashIntent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                            }
                        });

                    }


                }
            });

            // load cached info pages
            if (CartHelper.pendingPages != null) {
                // A pending list means an earlier reply differed from the cache. The older list is
                // drawn here and the banner is shown until the user taps it.
                newUpdatesText.setVisibility(View.VISIBLE);
                renderInfoPages(CartHelper.pendingPages, getResources().getString(R.string.caller_info));
            }

            // request info pages
            dispatchAction(11, null);

            if (CartHelper.pendingPolicies != null) {
                // loadPolicyPages, called next, rebuilds moreLayout from the cached response and
                // so replaces what this draws until its network reply arrives.
                newUpdatesText.setVisibility(View.VISIBLE);
                renderInfoPages(CartHelper.pendingPolicies, getResources().getString(R.string.caller_more));
            }


            // load policy data
            loadPolicyPages();

            // request more page settings
            Bundle bundle = new Bundle();
            // The reply to code 34 is routed to handleConfigMessage, which sets the rows, titles
            // and webview type.
            bundle.putString("TAG", getString(R.string.more_page));
            dispatchAction(34, bundle);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e,
                    AppConfigHolder.appConfig.getApp_id(),
                    "",
                    getClass().getSimpleName()).execute();
        }
        logoutReceiver = new LogoutReceiver();
        // This receiver is registered on the activity, and onDestroyView removes it from the
        // activity.
        getActivity().registerReceiver(logoutReceiver, new IntentFilter("logout_broadcast"));
        Bundle args = getArguments();
        // fromMainContainer stays false unless the argument is present.
        if (args != null && args.containsKey("is_MainActivityContainer"))
            fromMainContainer = args.getBoolean("is_MainActivityContainer", false);

        // receive notification changes
        LocalBroadcastManager.getInstance(activity).registerReceiver(cartBadgeReceiver, new IntentFilter("pull_notifications_update_broadcast"));
        // Both local receivers registered here are removed in onDestroy, while the activity
        // receiver registered above is removed in onDestroyView.
        LocalBroadcastManager.getInstance(activity).registerReceiver(contentUpdateReceiver, new IntentFilter("more_page_content_update_broadcast"));
        AnalyticsTracker.trackScreen(getString(R.string.tag_analytics_more), getActivity());
        return rootView;
    }

    /**
     * On pull_notifications_update_broadcast, and only while cart counts are enabled, this updates
     * the badge on each top-area view tagged 31. renderArrangement gives that tag to feature links
     * whose feature_id is 31. A zero count hides the badge; otherwise the count appears on a
     * circle tinted with the badge colour. Only topIntegrationsLayout is scanned, so cards placed
     * above the login row keep the badge they were built with.
     */
    private BroadcastReceiver cartBadgeReceiver = new BroadcastReceiver() {
        // updates the cart badge count of the integration items
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppConfigHolder.cartCountEnabled) {
                // update cart badge count
                if (topIntegrationsLayout != null && topIntegrationsLayout.getChildCount() > 0) {
                    for (int i = 0; i < topIntegrationsLayout.getChildCount(); i++) {
                        View child = topIntegrationsLayout.getChildAt(i);
                        if (child.getTag() != null && child.getTag().equals("31")) {
                            TextView countText = (TextView) child.findViewById(R.id.txt_cart_count);
                            if (AppConfigHolder.cartCount == 0) {
                                countText.setVisibility(View.GONE);
                            } else {
                                countText.setText(String.valueOf(AppConfigHolder.cartCount));
                                countText.setVisibility(View.VISIBLE);
                                Drawable badgeBg = getResources().getDrawable(R.drawable.circle_background);
                                badgeBg.setColorFilter(AppHelper.getBadgeColor("31"), PorterDuff.Mode.SRC_ATOP);
                                countText.setTextColor(AppHelper.getBadgeTextColor("31"));
                                countText.setBackground(badgeBg);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Shows policy pages from the POLICIES_RESPONSE cache, then fetches them again through
     * PolicyRepository when online. Entries whose handle AppHelper.isHiddenPolicy marks as hidden
     * are dropped, and entries without a handle are kept. Example: a cached list of refund,
     * privacy and one entry without a handle, with privacy hidden, renders two rows. With nothing
     * cached and no network it only settles the section's visibility. Every exception is
     * swallowed.
     */
    private void loadPolicyPages() {
        try {
            String policyRaw = preferences.getString("POLICIES_RESPONSE", "");
            // A cached empty list is fetched again when online.
            if ("[]".equals(policyRaw) && networkUtil.isConnected()) policyRaw = "";
            // An empty string means nothing usable is cached, so only the fetch-or-settle branches
            // further down run.
            if (!TextUtils.isEmpty(policyRaw)) {

                JSONArray policiesList = new JSONArray(policyRaw);
                if (policiesList.length() > 0) {
                    JSONArray allowedPolicies = new JSONArray();
                    for (int i = 0; i < policiesList.length(); i++) {
                        if (policiesList.getJSONObject(i).has("handle")) {
                            String handle = policiesList.getJSONObject(i).getString("handle");
                            boolean isHiddenPolicy = AppHelper.isHiddenPolicy(handle);
                            if (!isHiddenPolicy) {
                                allowedPolicies.put(policiesList.getJSONObject(i));
                            }
                        } else {
                            allowedPolicies.put(policiesList.getJSONObject(i));
                        }
                    }
                    // The cached list is drawn first, so the section shows rows while the refetch
                    // is still running.
                    renderInfoPages(allowedPolicies, getResources().getString(R.string.caller_more));

                    // The fetch runs on the io scheduler and delivers on the main thread, which
                    // lets onNext update views.
                    if (networkUtil.isConnected()) {
                        new PolicyRepository(SDKUtility.graphClient()).
                                buildQuery().
                                fetch().
                                subscribeOn(Schedulers.io()).
                                observeOn(AndroidSchedulers.mainThread()).
                                subscribe(new Observer() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(Object o) {
                                        // The emission is cast to JSONArray; any other type throws
                                        // inside onNext.
                                        onPoliciesLoaded((JSONArray) o);
                                    }

                                    // Filters the fresh list the same way, then compares its JSON
                                    // text with the cached text. With no cache, the fresh list is
                                    // rendered. If the texts differ, the old list is kept as
                                    // pendingPolicies when none is pending yet and the banner is
                                    // shown, with no re-render. If they match, the pending list is
                                    // rendered when one exists, otherwise the fresh list. The
                                    // fresh text is then cached in every case, so a banner tap
                                    // renders it. The comparison is on exact text, so reordered
                                    // keys count as a change.
                                    public void onPoliciesLoaded(JSONArray pageList) {
                                        if (pageList != null) {
                                            try {
                                                JSONArray policies = new JSONArray();
                                                for (int i = 0; i < pageList.length(); i++) {
                                                    if (pageList.getJSONObject(i).has("handle")) {
                                                        String handle = pageList.getJSONObject(i).getString("handle");
                                                        boolean isHiddenPolicy = AppHelper.isHiddenPolicy(handle);
                                                        if (!isHiddenPolicy) {
                                                            policies.put(pageList.getJSONObject(i));
                                                        }
                                                    } else {
                                                        policies.put(pageList.getJSONObject(i));
                                                    }
                                                }

                                                String policiesResponse = getPrefString("POLICIES_RESPONSE", "");
                                                if (TextUtils.isEmpty(policiesResponse))
                                                    renderInfoPages(policies, getResources().getString(R.string.caller_more));
                                                else if (!policiesResponse.equals(policies.toString())) {
                                                    // update red badge to on
                                                    if (CartHelper.pendingPolicies == null)
                                                        CartHelper.pendingPolicies = new JSONArray(policiesResponse);
                                                    newUpdatesText.setVisibility(View.VISIBLE);
                                                } else if (CartHelper.pendingPolicies != null) {
                                                    renderInfoPages(CartHelper.pendingPolicies, getResources().getString(R.string.caller_more));
                                                } else
                                                    renderInfoPages(policies, getResources().getString(R.string.caller_more));
                                                // cache page response
                                                putPrefString("POLICIES_RESPONSE", policies.toString());
                                            } catch (Exception e) {

                                            }
                                        }

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // On failure only the section's visibility is settled.
                                        // Rows already drawn stay visible; otherwise the title,
                                        // list and progress bar are hidden.
                                        try {
                                            if (moreLayout != null && moreLayout.getChildCount() > 0) {
                                                moreLayout.setVisibility(View.VISIBLE);
                                                moreTitleText.setVisibility(View.VISIBLE);
                                                moreProgressBar.setVisibility(View.GONE);
                                            } else {
                                                // display no info available card
                                                moreTitleText.setVisibility(View.GONE);
                                                moreLayout.setVisibility(View.GONE);
                                                moreProgressBar.setVisibility(View.GONE);
                                            }
                                        } catch (Exception ex) {

                                        }
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }
                } else {
                    if (moreLayout != null && moreLayout.getChildCount() > 0) {
                        moreLayout.setVisibility(View.VISIBLE);
                        moreTitleText.setVisibility(View.VISIBLE);
                        moreProgressBar.setVisibility(View.GONE);
                    } else {
                        // display no info available card
                        moreTitleText.setVisibility(View.GONE);
                        moreLayout.setVisibility(View.GONE);
                        moreProgressBar.setVisibility(View.GONE);
                    }
                }
            } else if (networkUtil.isConnected()) {
                // Same fetch and reply handling as above, reached when nothing is cached but the
                // device is online. Here the reply meets an empty cache and is the first list
                // drawn.
                new PolicyRepository(SDKUtility.graphClient()).
                        buildQuery().
                        fetch().
                        subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new Observer() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Object o) {
                                onPoliciesLoaded((JSONArray) o);
                            }

                            public void onPoliciesLoaded(JSONArray pageList) {
                                if (pageList != null) {
                                    try {
                                        JSONArray policies = new JSONArray();
                                        for (int i = 0; i < pageList.length(); i++) {
                                            if (pageList.getJSONObject(i).has("handle")) {
                                                String handle = pageList.getJSONObject(i).getString("handle");
                                                boolean isHiddenPolicy = AppHelper.isHiddenPolicy(handle);
                                                if (!isHiddenPolicy) {
                                                    policies.put(pageList.getJSONObject(i));
                                                }
                                            } else {
                                                policies.put(pageList.getJSONObject(i));
                                            }
                                        }

                                        String policiesResponse = getPrefString("POLICIES_RESPONSE", "");
                                        if (TextUtils.isEmpty(policiesResponse))
                                            renderInfoPages(policies, getResources().getString(R.string.caller_more));
                                        else if (!policiesResponse.equals(policies.toString())) {
                                            // update red badge to on
                                            if (CartHelper.pendingPolicies == null)
                                                CartHelper.pendingPolicies = new JSONArray(policiesResponse);
                                            newUpdatesText.setVisibility(View.VISIBLE);
                                        } else if (CartHelper.pendingPolicies != null) {
                                            renderInfoPages(CartHelper.pendingPolicies, getResources().getString(R.string.caller_more));
                                        } else
                                            renderInfoPages(policies, getResources().getString(R.string.caller_more));
                                        // cache page response
                                        putPrefString("POLICIES_RESPONSE", policies.toString());
                                    } catch (Exception e) {

                                    }
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    if (moreLayout != null && moreLayout.getChildCount() > 0) {
                                        moreLayout.setVisibility(View.VISIBLE);
                                        moreTitleText.setVisibility(View.VISIBLE);
                                        moreProgressBar.setVisibility(View.GONE);
                                    } else {
                                        // display no info available card
                                        moreTitleText.setVisibility(View.GONE);
                                        moreLayout.setVisibility(View.GONE);
                                        moreProgressBar.setVisibility(View.GONE);
                                    }
                                } catch (Exception ex) {

                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } else {
                // Offline with nothing cached: no rows are drawn, and the section stays only if
                // rows were already present.
                if (moreLayout != null && moreLayout.getChildCount() > 0) {
                    moreLayout.setVisibility(View.VISIBLE);
                    moreTitleText.setVisibility(View.VISIBLE);
                    moreProgressBar.setVisibility(View.GONE);
                } else {
                    // display no info available card
                    moreTitleText.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.GONE);
                    moreProgressBar.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Records a screen event for the More page through trackFeatureClick, using the More analytics
     * name as the feature.
     */
    public void trackMoreScreen() {
        trackFeatureClick(getString(R.string.tag_analytics_more));
    }

    /**
     * Sends one analytics event whose attributes carry the feature name and the screens action,
     * with only the platform macro. Failures are reported, never thrown.
     */
    private void trackFeatureClick(String featureName) {
        try {
            // track analytics
            JSONObject attributes = new JSONObject();
            attributes.put(getString(R.string.tag_analytics_feature_name), featureName);
            attributes.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macro = new HashMap<String, Object>();
            macro.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            AnalyticsTracker.trackEvent(macro, attributes);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e,
                    AppConfigHolder.appConfig.getApp_id(),
                    "",
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Records the share twice: first a trackEvent with the send-nothing macro set to 1 plus the
     * platform and e-commerce platform macros, then a share event value whose af_content_type is
     * the app-shared action.
     */
    private void trackShareEvent() {
        try {
            JSONObject attributes = new JSONObject();
            attributes.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_more));
            attributes.put(getString(R.string.tag_analytics_action), getString(R.string.action_app_shared));
            HashMap<String, Object> macro = new HashMap<String, Object>();
            macro.put(getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            macro.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            macro.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));
            AnalyticsTracker.trackEvent(macro, attributes);


            // event values
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_content_type", getString(R.string.action_app_shared));
            AnalyticsTracker.logEventValues("share", eventValue);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e,
                    ErrorConstants.appId,
                    ErrorConstants.extraInfo,
                    this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Empty names are ignored. Otherwise the page name goes into the page_name macro of a
     * more-page click event and also into a more_pages event value.
     */
    private void trackPageClick(String pageName) {

        try {
            if (TextUtils.isEmpty(pageName)) return;
            // track analytics for page clicks
            HashMap<String, Object> macro = new HashMap<String, Object>();
            macro.put(getString(R.string.tag_analytics_macro_page_name), pageName);
            JSONObject attributes = new JSONObject();
            attributes.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_more));
            attributes.put(getString(R.string.tag_analytics_action), getString(R.string.action_more_page_click));
            AnalyticsTracker.trackEvent(macro, attributes);
            // event values
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("name", pageName);
            AnalyticsTracker.logEventValues("more_pages", eventValue);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e,
                    ErrorConstants.appId,
                    ErrorConstants.extraInfo,
                    this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Uses the same macro set as trackShareEvent, with the rate action, and then logs an af_rate
     * event with no values.
     */
    private void trackRateEvent() {
        try {
            // track analytics
            JSONObject attributes = new JSONObject();
            attributes.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_more));
            attributes.put(getString(R.string.tag_analytics_action), getString(R.string.action_app_rate));
            HashMap<String, Object> macro = new HashMap<String, Object>();
            macro.put(getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            macro.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            macro.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));
            AnalyticsTracker.trackEvent(macro, attributes);

            com.facebook.FacebookSdk.isInitialized();
            AnalyticsTracker.logEventValues("af_rate", null);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e,
                    ErrorConstants.appId,
                    ErrorConstants.extraInfo,
                    this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Restarts the app after the language dialog has saved multi_language and the reload flag.
     * Preview builds open PreviewActivity before closing the task. Other builds close the task
     * with finishAffinity and then start SplashActivity.
     */
    public void changeLanguage(String languageCode) {
        if (previewMode) {
            startActivity(new Intent(activity, PreviewActivity.class));
            activity.finishAffinity();
        } else {
            activity.finishAffinity();
            startActivity(new Intent(activity, SplashActivity.class));
        }

    }

    /**
     * On OK, wipes the package preferences file and sends code 24 and then code 23, whose replies
     * go to handleClearCache and handleLogoutResponse. It then finishes the activity and reopens
     * PreviewActivity. Cancel only dismisses the dialog.
     */
    private void showPreviewLogoutDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setMessage(getString(R.string.dialog_logout_message));
        alertDialogBuilder.setPositiveButton(getString(R.string.Ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        // clear user data
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit();
                        editor.clear();
                        editor.commit();
                        // track analytics
                        Bundle bundle = new Bundle();
                        bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_more_pages));
                        dispatchAction(24, null);
                        dispatchAction(23, bundle);
                        // relaunch to preview activity
                        Intent preview = new Intent(activity, PreviewActivity.class);
                        activity.finish();
                        activity.startActivity(preview);
                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        dialog.dismiss();

                    }
                });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel_btn),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Each resume sends code 8 twice, tagged once with is_user_loged_in and once with config;
     * handleUserUpdate tells the two replies apart by TAG. The page and policy refresh runs only
     * when the main menu has flagged the More feature as reselected. The page and policy reply
     * handlers clear that flag, so the refresh happens once per flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (MainMenuTypeThree.menuPositionSet && MainMenuTypeThree.selectedFeatureId.equalsIgnoreCase(getActivity().getResources().getString(R.string.config_shop_more))) {
            // request info pages
            dispatchAction(11, null);
            // load policy data
            loadPolicyPages();
        }
        // update user details
        Bundle b = new Bundle();
        b.putString("TAG", getResources().getString(R.string.is_user_loged_in));
        dispatchAction(8, b);
        AnalyticsLogger.log("MorPg-onResume");
        b = new Bundle();
        b.putString("TAG", getResources().getString(R.string.config));
        dispatchAction(8, b);
    }

    /**
     * On OK, sends the logout request with the More pages as the analytics source. The app is
     * restarted only when the first launch screen has the id loginscreen: to PreviewActivity in
     * preview mode, to SplashActivity otherwise. Otherwise the screen stays and
     * handleLogoutResponse updates the row.
     */
    private void showLogoutDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setMessage(getString(R.string.dialog_logout_message));
        alertDialogBuilder.setPositiveButton(getString(R.string.Ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        Bundle bundle = new Bundle();
                        bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_more_pages));
                        dispatchAction(23, bundle);
                        dialog.dismiss();
                        if (AppConfigHolder.launchScreens.size() > 0 && AppConfigHolder.launchScreens.get(0).getId().equals("loginscreen")) {
                            if (previewMode) {
                                Intent preview = new Intent(activity, PreviewActivity.class);
                                startActivity(preview);
                                activity.finish();
                            } else {
                                activity.finish();
                                Intent splash = new Intent(activity, SplashActivity.class);
                                startActivity(splash);
                            }
                        }
                    }
                });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel_btn),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Forwards a numbered request and its bundle to the host BaseActivity's sendServiceMessage,
     * with replyMessenger as the reply target. With no attached activity the request is dropped; a
     * host that is not a BaseActivity throws ClassCastException back to the caller.
     */
    public void dispatchAction(int messageType, Bundle b) {
        if (this.getActivity() != null)
            ((BaseActivity) this.getActivity()).sendServiceMessage(messageType, b, replyMessenger);
    }

    /**
     * Applies a confirmed currency choice. It shows the currency's name, stores its index and
     * caches it in preferences. When a previous currency exists, it logs a Currency Changed event
     * in three analytics forms and stores the previous code under tag_earlier_selected_currency.
     * Only then does it set the new currency on appConfig; setting it earlier would make the
     * previous and new values identical. A failed request shows a message only when the device is
     * offline.
     */
    private void handleCurrencyResult(Message msg) {
        try {
            if (isAdded()) {
                Bundle resultBundle = msg.getData();
                if (resultBundle.getBoolean("REQUEST_STATUS")) {

                    int position = resultBundle.getInt(getString(R.string.tag_position));
                    CurrencyModel model = resultBundle.getParcelable("ID");
                    currencyNameText.setText(model.getName());
                    selectedCurrencyIndex = position;
                    // cache the selected currency
                    prefsEditor.putString(getString(R.string.tag_selected_currency), model.toString());
                    prefsEditor.commit();
                    if (AppConfigHolder.appConfig.getSelectedCurrency() != null) {
                        LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
                        properties.put("Name", model.getName());
                        properties.put("Code", model.getCurrency_code());
                        properties.put("Previous Code", AppConfigHolder.appConfig.getSelectedCurrency().getCurrency_code());
                        properties.put("Previous Name", AppConfigHolder.appConfig.getSelectedCurrency().getName());
                        AnalyticsTracker.trackEvent("Currency Changed", properties);

                        Bundle eventBundle = new Bundle();
                        eventBundle.putString("currency_name", model.getName());
                        eventBundle.putString("currency_code", model.getCurrency_code());
                        eventBundle.putString("previous_currency_code", AppConfigHolder.appConfig.getSelectedCurrency().getCurrency_code());
                        eventBundle.putString("previous_currency_name", AppConfigHolder.appConfig.getSelectedCurrency().getName());
                        AnalyticsTracker.logBundleEvent("currency_changed", eventBundle);
                        Map<String, Object> eventValue = new HashMap<String, Object>();
                        eventValue.put("currency_name", model.getName());
                        eventValue.put("currency_code", model.getCurrency_code());
                        eventValue.put("previous_currency_code", AppConfigHolder.appConfig.getSelectedCurrency().getCurrency_code());
                        eventValue.put("previous_currency_name", AppConfigHolder.appConfig.getSelectedCurrency().getName());
                        AnalyticsTracker.logEventValues("currency_changed", eventValue);
                    }
                    // remember the previously selected currency
                    if (AppConfigHolder.appConfig.getSelectedCurrency() != null)
                        preferences.edit().putString(getActivity().getString(R.string.tag_earlier_selected_currency), AppConfigHolder.appConfig.getSelectedCurrency().getCurrency_code()).apply();
                    AppConfigHolder.appConfig.setSelectedCurrency(model);
                } else {
                    if (!networkUtil.isConnected())
                        showMessage(getString(R.string.check_internet));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Applies the more-page settings reply. It toggles the show-your-love, currency, language and
     * contact rows, and parses the currency or language list when that feature is on. Section
     * titles and webviewType change only for keys present in the reply, so absent keys keep the
     * current text.
     */
    private void handleConfigMessage(Message msg) {
        try {
            if (isAdded()) {

                Bundle resultBundle = msg.getData();
                if (resultBundle.getBoolean("REQUEST_STATUS")) {

                    boolean is_contact_us = resultBundle.getBoolean(getString(R.string.is_contact_us));
                    boolean is_show_your_love = resultBundle.getBoolean(getString(R.string.is_show_your_love));

                    if (is_show_your_love) {
                        showLoveLayout.setVisibility(View.VISIBLE);
                        showLoveText.setVisibility(View.VISIBLE);
                    } else {
                        showLoveLayout.setVisibility(View.GONE);
                        showLoveText.setVisibility(View.GONE);
                    }

                    boolean isMultiCurrency = resultBundle.getBoolean(getString(R.string.tag_multi_currency), false);
                    boolean shopifyCurrency = resultBundle.getBoolean(getString(R.string.tag_shopify_currency), false);
                    if (isMultiCurrency) {
                        // The Shopify path reads its list from the preferences cache and matches
                        // by name; the other path reads the list from the reply and matches by
                        // code.
                        if (shopifyCurrency) {
                            String shopifyCurrencyList = getPrefString(getString(R.string.tag_shopify_currency_list), "");
                            parseShopifyCurrencies(shopifyCurrencyList, AppConfigHolder.appConfig.getSelectedCurrency());
                        } else {
                            String currencyList = resultBundle.getString(getString(R.string.tag_multi_currency_list));
                            parseMultiCurrencies(currencyList, AppConfigHolder.appConfig.getSelectedCurrency());
                        }
                        currencyLayout.setVisibility(View.VISIBLE);
                        currencyText.setVisibility(View.VISIBLE);
                    } else {
                        currencyLayout.setVisibility(View.GONE);
                        currencyText.setVisibility(View.GONE);
                    }

                    boolean isMultiLang = resultBundle.getBoolean(getString(R.string.tag_multi_lang));
                    if (isMultiLang) {
                        String languageList = resultBundle.getString(getString(R.string.tag_multi_lang_list));
                        parseLanguages(languageList, AppConfigHolder.appConfig.getSelectedLanguage());
                        languageLayout.setVisibility(View.VISIBLE);
                        languageText.setVisibility(View.VISIBLE);
                    } else {
                        languageLayout.setVisibility(View.GONE);
                        languageText.setVisibility(View.GONE);
                    }


                    if (resultBundle.containsKey(getString(R.string.tag_more_title))) {
                        moreTitleText.setText(resultBundle.getString(getString(R.string.tag_more_title)));
                    }

                    if (resultBundle.containsKey(getString(R.string.tag_info_title))) {
                        infoText.setText(resultBundle.getString(getString(R.string.tag_info_title)));
                    }

                    if (resultBundle.containsKey(getString(R.string.tag_show_love_title))) {
                        showLoveText.setText(resultBundle.getString(getString(R.string.tag_show_love_title)));
                    }

                    if (resultBundle.containsKey(getString(R.string.tag_showContactUs_title))) {
                        profileText.setText(resultBundle.getString(getString(R.string.tag_showContactUs_title)));
                    }

                    if (resultBundle.containsKey(getString(R.string.tag_more_webview_type))) {
                        webviewType = resultBundle.getString(getString(R.string.tag_more_webview_type));
                    }


                    if (is_contact_us) {
                        contactUsLayout.setVisibility(View.VISIBLE);
                        profileText.setVisibility(View.VISIBLE);
                    } else {
                        contactUsLayout.setVisibility(View.GONE);
                        profileText.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e,
                    ErrorConstants.appId,
                    ErrorConstants.extraInfo,
                    this.getClass().getSimpleName()).execute();
        }
    }

    // parses the configured multi currency list (value, format, label, decimal)
    private void parseMultiCurrencies(String currencies, CurrencyModel selected) {

        // The list is rebuilt from scratch on each call. The match key is the selected currency's
        // code, or the app's base currency when none is selected. The matching entry sets
        // selectedCurrencyIndex and the row text. A parse error ends the loop and keeps the
        // entries added so far.
        this.currencies = new ArrayList<CurrencyModel>();
        String selectedCountry = selected != null ? selected.getCurrency_code() : AppConfigHolder.appConfig.getCurrency();

        try {
            JSONArray currencyArray = new JSONArray(currencies);
            for (int i = 0; i < currencyArray.length(); i++) {
                CurrencyModel model = new CurrencyModel();
                JSONObject currencyItem = currencyArray.getJSONObject(i);
                String value = currencyItem.getString("value");
                String format = currencyItem.getString("format");
                String decimal = currencyItem.getString("decimal");
                model.setDecimal(decimal);
                model.setCurrency_code(value);
                model.setCurrency_format(format);

                String label = currencyItem.getString("label");
                Currency m;
                try {
                    // A code that java.util.Currency recognises replaces the configured label with
                    // its display name for the default locale; for example, EUR becomes Euro in
                    // English. An unrecognised code throws, the exception is caught, and the
                    // configured label stays.
                    m = Currency.getInstance(value);
                    label = m.getDisplayName();
                } catch (Exception e) {
                }

                model.setName(label);

                if (selectedCountry.equals(value)) {
                    this.selectedCurrencyIndex = i;
                    currencyNameText.setText(label);
                }
                this.currencies.add(model);

            }


        } catch (Exception e) {
            String err = e.getLocalizedMessage();
        }

    }

    /**
     * Reads the Shopify currency list cached under tag_shopify_currency_list. Here the selected
     * entry is found by comparing names, ignoring case, rather than codes. A missing field, or a
     * null selected currency, throws and ends parsing with the entries added so far.
     */
    private void parseShopifyCurrencies(String currencies, CurrencyModel selected) {

        this.currencies = new ArrayList<CurrencyModel>();
        try {
            JSONArray currencyArray = new JSONArray(currencies);
            for (int i = 0; i < currencyArray.length(); i++) {
                CurrencyModel model = new CurrencyModel();
                JSONObject currencyItem = currencyArray.getJSONObject(i);
                model.setCurrency_code(currencyItem.getString("currency_code"));
                model.setCurrency_format(currencyItem.getString("currency_format"));
                model.setDecimal(currencyItem.getString("decimal"));
                model.setName(currencyItem.getString("name"));
                model.setCountryCode(currencyItem.getString("country_code"));
                model.setPosition(currencyItem.getInt("position"));
                if (model.getName().equalsIgnoreCase(selected.getName())) {
                    this.selectedCurrencyIndex = i;
                    currencyNameText.setText(model.getName());
                }
                this.currencies.add(model);
            }
        } catch (Exception e) {
            String err = e.getLocalizedMessage();
        }
    }

    // parses the configured language list (value, label)
    private void parseLanguages(String languages, LanguageModel selected) {
        // Rebuilds languages from the configured list and matches the selected language's
        // country_code against each entry's value. With no selection the key is empty, so only an
        // entry whose value is empty can match. language_namespace and source_type are copied only
        // when present.
        this.languages = new ArrayList<LanguageModel>();

        try {
            String selectedCountry = null;
            if (selected != null) {
                selectedCountry = selected.getCountry_code();
            } else {
                selectedCountry = "";
            }
            if (TextUtils.isEmpty(selectedCountry))
                if (selected != null) {
                    selectedCountry = selected.getCountry_code();
                }

            JSONArray languageArray = new JSONArray(languages);
            for (int i = 0; i < languageArray.length(); i++) {
                LanguageModel model = new LanguageModel();
                JSONObject languageItem = languageArray.getJSONObject(i);
                String value = languageItem.getString("value");

                if (languageItem.has("language_namespace"))
                    model.setLanguage_namespace(languageItem.getString("language_namespace"));
                if (languageItem.has("source_type"))
                    model.setSource_type(languageItem.getString("source_type"));

                model.setCountry_code(value);
                String label = languageItem.getString("label");
                model.setName(label);

                if (selectedCountry.equals(value)) {
                    this.selectedLanguageIndex = i;
                    languageNameText.setText(label);
                }

                if (selectedCountry.equals(value)) {
                    this.selectedLanguageIndex = i;
                    languageNameText.setText(label);

                }

                this.languages.add(model);
            }

        } catch (Exception e) {
            String err = e.getLocalizedMessage();
        }
    }

    /**
     * Handles the content-page reply in the same way as the policy refetch. An empty cache renders
     * the reply. A different cached text keeps the old list pending and shows the banner. An equal
     * text renders the pending list or the reply. The raw reply text is cached each time. The menu
     * refresh flag is cleared first, even when the fragment is detached.
     */
    private void handlePageResponse(Message msg) {

        try {
            // reset refresh flag
            if (MainMenuTypeThree.menuPositionSet) {
                MainMenuTypeThree.menuPositionSet = false;
            }
            if (isAdded()) {
                Bundle resultBundle = msg.getData();
                if (resultBundle.getBoolean("REQUEST_STATUS")) {
                    // TAG carries the page list as JSON text; it is compared as text and parsed
                    // only when it is rendered.
                    String page_response = resultBundle.getString("TAG");
                    String prerPageResponse = getPrefString("PAGE_RESPONSE", "");
                    if (TextUtils.isEmpty(prerPageResponse))
                        renderInfoPages(new JSONArray(page_response), getResources().getString(R.string.caller_info));
                    else if (!prerPageResponse.equals(page_response)) {
                        // update red badge to on
                        if (CartHelper.pendingPages == null)
                            CartHelper.pendingPages = new JSONArray(prerPageResponse);
                        newUpdatesText.setVisibility(View.VISIBLE);
                    } else if (CartHelper.pendingPages != null) {
                        renderInfoPages(CartHelper.pendingPages, getResources().getString(R.string.caller_info));
                    } else
                        renderInfoPages(new JSONArray(page_response), getResources().getString(R.string.caller_info));
                    // cache page response
                    putPrefString("PAGE_RESPONSE", page_response);

                } else {
                    // On a failed request the info section stays if it already has rows; otherwise
                    // the section and its progress bar are hidden.
                    if (infoLayout != null && infoLayout.getChildCount() > 0) {
                        infoLayout.setVisibility(View.VISIBLE);
                        infoText.setVisibility(View.VISIBLE);
                    } else {
                        // display no info available card
                        infoText.setVisibility(View.GONE);
                        infoLayout.setVisibility(View.GONE);
                        infoProgress.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e,
                    ErrorConstants.appId,
                    ErrorConstants.extraInfo,
                    this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Applies the same cache comparison as handlePageResponse to policies, using POLICIES_RESPONSE
     * and moreLayout. The reply text is rendered and cached exactly as received.
     */
    private void handlePolicyResponse(Message msg) {
        try {
            // reset refresh flag
            if (MainMenuTypeThree.menuPositionSet) {
                MainMenuTypeThree.menuPositionSet = false;
            }
            if (isAdded()) {
                Bundle resultBundle = msg.getData();
                if (resultBundle.getBoolean("REQUEST_STATUS")) {
                    String page_response = resultBundle.getString("TAG");
                    String prerPageResponse = getPrefString("POLICIES_RESPONSE", "");
                    if (TextUtils.isEmpty(prerPageResponse))
                        renderInfoPages(new JSONArray(page_response), getResources().getString(R.string.caller_more));
                    else if (!prerPageResponse.equals(page_response)) {
                        // update red badge to on
                        if (CartHelper.pendingPolicies == null)
                            CartHelper.pendingPolicies = new JSONArray(prerPageResponse);
                        newUpdatesText.setVisibility(View.VISIBLE);
                    } else if (CartHelper.pendingPolicies != null) {
                        renderInfoPages(CartHelper.pendingPolicies, getResources().getString(R.string.caller_more));
                    } else
                        renderInfoPages(new JSONArray(page_response), getResources().getString(R.string.caller_more));
                    // cache page response
                    putPrefString("POLICIES_RESPONSE", page_response);

                } else {
                    if (moreLayout != null && moreLayout.getChildCount() > 0) {
                        moreLayout.setVisibility(View.VISIBLE);
                        moreTitleText.setVisibility(View.VISIBLE);
                        moreProgressBar.setVisibility(View.GONE);
                    } else {
                        // display no info available card
                        moreTitleText.setVisibility(View.GONE);
                        moreLayout.setVisibility(View.GONE);
                        moreProgressBar.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e,
                    ErrorConstants.appId,
                    ErrorConstants.extraInfo,
                    this.getClass().getSimpleName()).execute();
        }
    }


    /**
     * Broadcasts user_update_broadcast on every reply while the fragment is attached, including
     * failed ones. For a successful reply outside preview mode, it updates the login row from
     * is_user_loged_in when that key is present. When TAG is config, it reads the share text from
     * the config JSON and, outside preview mode, shows the login row only if is_login_btn_req is
     * true. A missing JSON key throws, is reported, and skips the remaining steps.
     */
    private void handleUserUpdate(Message msg) {

        try {
            if (isAdded()) {
                // send broadcast to update
                Intent updateIntent = new Intent("user_update_broadcast");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(updateIntent);
                Bundle resultBundle = msg.getData();

                if (resultBundle.getBoolean("REQUEST_STATUS")) {
                    if (!previewMode) {
                        if (resultBundle.containsKey(getString(R.string.is_user_loged_in)))
                            loggedIn = resultBundle.getBoolean(getString(R.string.is_user_loged_in));
                        if (loggedIn) {
                            logoutText.setText(getString(R.string.logout));
                        } else {
                            logoutText.setText(getString(R.string.title_login));
                            loginArrow.setVisibility(View.VISIBLE);
                        }
                    }

                    if (resultBundle.containsKey("TAG") && resultBundle.getString("TAG").equalsIgnoreCase(getResources().getString(R.string.config))) {
                        String configFile = resultBundle.getString(getString(R.string.config));
                        JSONObject appConfigJson = new JSONObject(configFile);
                        shareText = appConfigJson.getString(getString(R.string.share_app));
                        if (!previewMode) {
                            boolean isLoginBtnRequired = appConfigJson.getBoolean(getString(R.string.is_login_btn_req));
                            guestLoginAllowed = appConfigJson.getBoolean(getString(R.string.guest_login));
                            RelativeLayout logoutLayout = (RelativeLayout) rootView.findViewById(R.id.layout_logout);
                            if (isLoginBtnRequired)
                                logoutLayout.setVisibility(View.VISIBLE);
                            else
                                logoutLayout.setVisibility(View.GONE);
                        }
                    }

                }
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e,
                    ErrorConstants.appId,
                    ErrorConstants.extraInfo,
                    this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Empties the shared ScreenCache maps whatever the reply holds. Only the error report requires
     * the fragment to be attached.
     */
    private void handleClearCache(Message msg) {
        // clear cached data
        try {
            Bundle resultBundle = msg.getData();
            ScreenCache.pageCache.clear();
            ScreenCache.listCache.clear();
            ScreenCache.detailCache.clear();
            ScreenCache.pageCache.clear();

        } catch (Exception e) {
            if (isAdded())
                new ErrorReportTask(activity, e,
                        ErrorConstants.appId,
                        ErrorConstants.extraInfo,
                        this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * On success, asks featureNavigator to refresh and then updates the login row. A logged-out
     * result also replaces the Intercom user with an unidentified one, except in preview apps, and
     * broadcasts user_update_broadcast. Errors are reported only while the fragment is attached.
     */
    private void handleLogoutResponse(Message msg) {
        try {
            Bundle resultBundle = msg.getData();
            if (resultBundle.getBoolean("REQUEST_STATUS")) {

                featureNavigator.onRefresh();

                if (resultBundle.containsKey(getString(R.string.is_user_loged_in)))
                    loggedIn = resultBundle.getBoolean(getString(R.string.is_user_loged_in));
                if (loggedIn) {
                    logoutText.setText(getString(R.string.logout));
                    loginArrow.setVisibility(View.GONE);
                } else {
                    if (!AppConfigHolder.appConfig.is_preview_app()) {
                        Intercom.client().logout();
                        Intercom.client().registerUnidentifiedUser();
                    }
                    // send broadcast to update
                    Intent updateIntent = new Intent("user_update_broadcast");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(updateIntent);
                    logoutText.setText(getString(R.string.title_login));
                    loginArrow.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            if (isAdded())
                new ErrorReportTask(activity, e,
                        ErrorConstants.appId,
                        ErrorConstants.extraInfo,
                        this.getClass().getSimpleName()).execute();
        }


    }

    /**
     * Rebuilds the info list for caller_info, or the policy list for caller_more, from pageList,
     * then shows or hides that section depending on whether any rows were added. A row is built
     * for a page with a url, with body_html, or with a non-empty body; for example, a page with
     * only a title and an empty body is skipped. A bad entry is reported and skipped without
     * stopping the loop.
     */
    private void renderInfoPages(JSONArray pageList, String caller) {
        AnalyticsLogger.log("MorPg-initInfoPages");
        if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_info))) {
            infoLayout.removeAllViews();
        }
        if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_more))) {
            moreLayout.removeAllViews();
        }
        for (int i = 0; i < pageList.length(); i++) {
            try {
                final JSONObject pageItem = pageList.getJSONObject(i);
                String viewTag;
                boolean hasContent;
                if (pageItem.has("url") && !TextUtils.isEmpty(pageItem.getString("url"))) {
                    // Only url pages under the external webview type get the customtabview tag;
                    // that tag picks the click path below.
                    if (webviewType.equals("external")) {
                        viewTag = getString(R.string.customtabview);
                    } else {
                        viewTag = "";
                    }
                    hasContent = true;
                } else if (pageItem.has("body_html") && !TextUtils.isEmpty(pageItem.getString("body_html"))) {
                    viewTag = "";
                    hasContent = true;
                } else if (!pageItem.has("body") || TextUtils.isEmpty(pageItem.getString("body"))) {
                    viewTag = "";
                    hasContent = false;
                } else {
                    viewTag = "";
                    hasContent = true;
                }
                if (hasContent) {
                    View view = inflater.inflate(R.layout.more_list_item, null);
                    final TextView titleView = (TextView) view.findViewById(R.id.more_list_item_TextView);
                    // The row for the last index of pageList hides its divider.
                    if (pageList != null && i == pageList.length() - 1) {
                        ((TextView) view.findViewById(R.id.more_list_item_divider_TextView)).setVisibility(View.GONE);
                    }
                    pageTitle = "";
                    if (pageItem.has("title")) {
                        pageTitle = pageItem.getString("title");
                        // Titles are rendered as HTML, and the literal text null counts as empty.
                        if (!TextUtils.isEmpty(pageTitle) && !pageTitle.equals("null")) {
                            titleView.setText(Html.fromHtml(pageTitle));
                        } else {
                            pageTitle = "";
                            titleView.setText("");
                        }
                    }
                    view.setTag(viewTag);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                AnalyticsLogger.log("MorPg-infoView-setOnClickListener");
                                // The tag set when the row was built picks the path: customtabview
                                // goes to a custom tab or an in-app web container, and anything
                                // else opens the content container with the whole page object.
                                String tag = (String) v.getTag();
                                trackFeatureClick(getString(R.string.tag_analytics_webview));
                                String url = pageItem.getString("url");
                                // TextUtils.isEmpty("") keeps this language path rewrite disabled
                                if (AppConfigHolder.Flags.localizeUrls && !TextUtils.isEmpty("")
                                        && AppConfigHolder.appConfig.getSelectedLanguage() != null
                                        && !TextUtils.isEmpty(AppHelper.getDefaultLanguageCode())
                                        && !AppHelper.getDefaultLanguageCode().equalsIgnoreCase(AppConfigHolder.appConfig.getSelectedLanguage().getCountry_code())
                                        && pageItem.has("url")
                                        && !url.contains("/" + AppConfigHolder.appConfig.getSelectedLanguage().getCountry_code() + "/")) {
                                    String host = Uri.parse(url).getHost();
                                    url = url.replace(host, host + "/" + AppConfigHolder.appConfig.getSelectedLanguage().getCountry_code());
                                    pageItem.remove("url");
                                    pageItem.put("url", url);
                                }
                                if (!TextUtils.isEmpty(tag) && tag.equalsIgnoreCase(getString(R.string.customtabview))) {
                                    trackPageClick(titleView.getText().toString());
                                    String address = AppHelper.prepareUrl(url);
                                    // A URL whose default handler is this app opens in
                                    // MainActivityContainer as a deep-link webview, with
                                    // container_id 4 and the prepared address, rather than in a
                                    // custom tab.
                                    if (isOwnAppLink(address)) {
                                        // the link opens this app, show it in a web container
                                        JSONObject mainObject = new JSONObject();
                                        mainObject.put("feature_name", " ");
                                        mainObject.put("container_id", "4");
                                        mainObject.put("app_details", appDetails.getAppDetails(getActivity()));
                                        mainObject.put("is_deeplink", true);
                                        JSONObject elements = new JSONObject();
                                        elements.put("webview_url", address);
                                        mainObject.put("elements_json", elements);
                                        Intent intent = new Intent(getActivity(), MainActivityContainer.class);
                                        intent.putExtra("feature_details", mainObject.toString());
                                        startActivity(intent);
                                    } else {
                                        // open url in in-app browser
                                        Uri uri = Uri.parse(address);
                                        // The custom tab uses the theme colour for its toolbar,
                                        // shows the page title, uses a back-arrow close icon and
                                        // hides the URL bar on scroll.
                                        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                                        intentBuilder.setToolbarColor(AnalyticsTracker.getThemeColor());
                                        intentBuilder.setShowTitle(true);
                                        intentBuilder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                                        intentBuilder.enableUrlBarHiding();
                                        CustomTabsIntent customTabsIntent = intentBuilder.build();
                                        customTabsIntent.launchUrl(getActivity(), uri);
                                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }
                                } else {
                                    // open container activity
                                    JSONObject mainObject = new JSONObject();
                                    if (pageItem.has("title"))
                                        mainObject.put("feature_name", pageItem.getString("title"));
                                    else
                                        mainObject.put("feature_name", "");
                                    // The page JSON itself becomes elements_json for container 3,
                                    // with the page title, or an empty string, as the feature
                                    // name.
                                    mainObject.put("container_id", "3");
                                    mainObject.put("elements_json", pageItem);
                                    Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                                    intent.putExtra("feature_details", mainObject.toString());
                                    getActivity().startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }
                            } catch (Exception e) {
                                new ErrorReportTask(getActivity(), e,
                                        ErrorConstants.appId,
                                        ErrorConstants.extraInfo,
                                        getClass().getSimpleName()).execute();
                            }
                        }
                    });
                    if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_info))) {
                        infoLayout.addView(view);
                    }
                    // Policy rows are added only when the tag_more preference is true; when it is
                    // false, the section is hidden below as empty.
                    if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_more))
                            && getPrefBoolean(getResources().getString(R.string.tag_more), false)) {
                        moreLayout.addView(view);
                    }
                }
            } catch (Exception e) {
                new ErrorReportTask(getActivity(), e,
                        ErrorConstants.appId,
                        ErrorConstants.extraInfo,
                        getClass().getSimpleName()).execute();
            }
        }
        if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_info))) {
            if (infoLayout != null && infoLayout.getChildCount() > 0) {
                infoLayout.setVisibility(View.VISIBLE);
                infoText.setVisibility(View.VISIBLE);
                infoProgress.setVisibility(View.GONE);
            } else {
                infoLayout.setVisibility(View.GONE);
                infoText.setVisibility(View.GONE);
                infoProgress.setVisibility(View.GONE);
            }
        }
        if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_more))) {
            if (moreLayout != null && moreLayout.getChildCount() > 0) {
                moreLayout.setVisibility(View.VISIBLE);
                moreTitleText.setVisibility(View.VISIBLE);
                moreProgressBar.setVisibility(View.GONE);
            } else {
                // display no info available card
                moreTitleText.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                moreProgressBar.setVisibility(View.GONE);
            }
        }
    }

    // true when the url would be opened by this app itself
    private boolean isOwnAppLink(String url) {
        // Asks the package manager which activity would handle a VIEW intent for the URL by
        // default. The result is true only when that activity belongs to this app's package. No
        // match gives a null package name and false, and so does a chooser returned when several
        // apps match with no default.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ResolveInfo resolveInfo = getActivity().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String packageName = resolveInfo != null && resolveInfo.activityInfo != null ? resolveInfo.activityInfo.packageName : null;
        return TextUtils.equals(getActivity().getPackageName(), packageName);
    }

    /**
     * Routes each reply by msg.what to its handler method. The codes match those passed to
     * dispatchAction, and any other code is ignored.
     */
    private class MoreMessageHandler extends Handler {


        @Override
        public void handleMessage(Message msg) {
            // handle replies to dispatched requests

            switch (msg.what) {
                case 8:
                    handleUserUpdate(msg);
                    break;
                case 11:
                    handlePageResponse(msg);
                    break;
                case 34:
                    handleConfigMessage(msg);
                    break;
                case 38:
                    handlePolicyResponse(msg);
                    break;
                case 60:
                    handleCurrencyResult(msg);
                    break;
                case 23:
                    handleLogoutResponse(msg);
                    break;
                case 24:
                    handleClearCache(msg);
                    break;
                default:
                    break;
            }


        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the activity registration in onCreateView: each created view registers one
        // LogoutReceiver, and this removes it.
        activity.unregisterReceiver(logoutReceiver);
    }

    /**
     * Lists currency names with the current one checked. A tap sends code 60 with the position and
     * the CurrencyModel and closes the dialog; handleCurrencyResult applies the choice when the
     * reply arrives. Offline, a message is shown and the dialog stays open. The parameter shadows
     * the field of the same name.
     */
    private void showCurrencyDialog(int selectedCurrencyIndex) {

        final List<String> currencyStrings = new ArrayList<>();
        for (int i = 0; i < currencies.size(); i++) {
            currencyStrings.add(currencies.get(i).getName());
        }

        final CharSequence[] items = currencyStrings.toArray(new CharSequence[currencyStrings.size()]);

        AlertDialog.Builder builder;
        // Lollipop and later use the Material light alert theme; older versions use the default
        // dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(activity);
        }
        builder.setTitle(getString(R.string.change_currency));
        builder.setSingleChoiceItems(items, selectedCurrencyIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,
                                int itemPosition) {
                if (networkUtil.isConnected()) {
                    AnalyticsLogger.log("MorPg-createCurrencyOptionDialog-setSingleChoiceItems-itemPosition-" + itemPosition);
                    Bundle bundle = new Bundle();
                    bundle.putInt(getString(R.string.tag_position), itemPosition);
                    bundle.putParcelable("ID", currencies.get(itemPosition));
                    dispatchAction(60, bundle);
                    dialog.dismiss();
                } else {
                    showMessage(getString(R.string.check_internet));
                }
            }
        });
        builder.create().show();
    }

    /**
     * Tapping a different language, or any language when none is selected, resets the data tied to
     * the old language. It clears the session, the Shopify SDK and e-commerce data, the caching
     * preferences and the checkout. It blanks both page caches, saves the choice as multi_language
     * with the reload flag, logs the change, and restarts through changeLanguage. Tapping the
     * current language does nothing and leaves the dialog open.
     */
    private void showLanguageDialog(int selectedLanguageIndex) {

        final List<String> languageStrings = new ArrayList<>();
        for (int i = 0; i < languages.size(); i++) {
            languageStrings.add(languages.get(i).getName());
        }

        final CharSequence[] items = languageStrings.toArray(new CharSequence[languageStrings.size()]);

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(activity);
        }
        builder.setTitle(getString(R.string.change_language));
        builder.setSingleChoiceItems(items, selectedLanguageIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,
                                int itemPosition) {

                LanguageModel model = languages.get(itemPosition);

                if (AppConfigHolder.appConfig.getSelectedLanguage() == null || !AppConfigHolder.appConfig.getSelectedLanguage().getCountry_code().equals(model.getCountry_code())) {
                    AppHelper.clearSession();
                    // clear shopify data
                    Utility ecomUtility = Utility.getInstance(activity);
                    try {
                        // A clearSDK failure is ignored, so the remaining cleanup still runs.
                        SDKUtility.getInstance(activity).clearSDK();
                    } catch (Exception e) {

                    }
                    ecomUtility.clearEcomData();

                    // clearing cache from ecom sdk
                    SharedPreferences.Editor cacheEditor = activity.getSharedPreferences("caching", Context.MODE_PRIVATE).edit();
                    cacheEditor.clear();
                    cacheEditor.commit();

                    SDKUtility.getInstance(activity).clearCheckOut();
                    // reset cached responses and store the new language
                    prefsEditor = preferences.edit();
                    prefsEditor.remove("checkout_id");
                    prefsEditor.remove("checkout_type");
                    prefsEditor.putString(getResources().getString(R.string.review_client_details), "");
                    // Blank caches make the first page and policy replies after the restart render
                    // directly instead of raising the update banner.
                    prefsEditor.putString("PAGE_RESPONSE", "");
                    prefsEditor.putString("POLICIES_RESPONSE", "");
                    prefsEditor.putString("multi_language", model.toString());
                    prefsEditor.putBoolean(AppConfigHolder.Flags.reloadKey, true);
                    CartHelper.pendingPages = null;
                    CartHelper.pendingPolicies = null;
                    prefsEditor.commit();
                    // set changed value
                    languageNameText.setText(model.getName());
                    dialog.dismiss();

                    // appConfig still holds the old language at this point, so the
                    // previous-language fields log the language being replaced.
                    if (AppConfigHolder.appConfig.getSelectedLanguage() != null) {
                    LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
                    properties.put("Name", model.getName());
                    properties.put("Code", model.getCountry_code());
                    properties.put("Previous Code", AppConfigHolder.appConfig.getSelectedLanguage().getCountry_code());
                    properties.put("Previous Name", AppConfigHolder.appConfig.getSelectedLanguage().getName());
                    AnalyticsTracker.trackEvent("Language Changed", properties);

                    Bundle eventBundle = new Bundle();
                    eventBundle.putString("language_name", model.getName());
                    eventBundle.putString("language_code", model.getCountry_code());
                    eventBundle.putString("previous_language_code", AppConfigHolder.appConfig.getSelectedLanguage().getCountry_code());
                    eventBundle.putString("previous_language_name", AppConfigHolder.appConfig.getSelectedLanguage().getName());
                    AnalyticsTracker.logBundleEvent("language_changed", eventBundle);

                    Map<String, Object> eventValue = new HashMap<>();
                    eventValue.put("language_name", model.getName());
                    eventValue.put("language_code", model.getCountry_code());
                    eventValue.put("previous_language_code", AppConfigHolder.appConfig.getSelectedLanguage().getCountry_code());
                    eventValue.put("previous_language_name", AppConfigHolder.appConfig.getSelectedLanguage().getName());
                    AnalyticsTracker.logEventValues("language_changed", eventValue);
                    }
                    // update content language
                    changeLanguage(model.getCountry_code());
                }
            }
        });
        builder.create().show();
    }

    public class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On logout_broadcast, switches the row to the logged-out state without sending any
            // request. If the fragment is detached, getString throws and the catch swallows the
            // exception.
            try {
                // update user logged in status
                logoutText.setText(getString(R.string.title_login));
                loginArrow.setVisibility(View.VISIBLE);
                loggedIn = false;
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(cartBadgeReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(contentUpdateReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The arrangement is reloaded every time the fragment starts, in addition to the reloads
        // from contentUpdateReceiver and refreshData.
        loadMoreConfig();
    }

    private void loadMoreConfig() {
        // Requests the more_page_configuration config with an empty JSON body, runs the request on
        // io and delivers the result on the main thread. The ConfigModel's object1 text is parsed
        // as JSON and passed to renderArrangement. Errors and a null object1 leave the current
        // arrangement in place.
        GetConfigHandler n = new GetConfigHandler(activity, "more_page_configuration", new JSONObject());
        n.sendRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        new DisposableObserver() {
                            @Override
                            public void onNext(Object o) {
                                onConfigLoaded((ConfigModel) o);
                            }

                            public void onConfigLoaded(ConfigModel configModel) {

                                try {
                                    if (configModel.object1 != null) {
                                        String json = String.valueOf(configModel.object1);
                                        JSONObject appConfig = new JSONObject(json);
                                        renderArrangement(appConfig);
                                    }
                                } catch (Exception e) {

                                }

                            }

                            @Override
                            public void onError(Throwable throwable) {

                            }

                            @Override
                            public void onComplete() {


                            }
                        }
                );
    }

    /**
     * Rebuilds both integration areas from the arrangement list when the config's show flag is
     * true; otherwise it leaves them untouched. Each shown item becomes a feature_link card or a
     * no_link section. The view goes into aboveLoginLayout when position is above_login and into
     * topIntegrationsLayout otherwise. One bad item stops the remaining items, because the only
     * catch wraps the whole loop.
     */
    public void renderArrangement(JSONObject config) {
        try {
            if (config != null && config.has("show") && config.getBoolean("show")) {
                if (config.has("arrangement")) {
                    JSONArray arrangementList = config.getJSONArray("arrangement");
                    topIntegrationsLayout.removeAllViews();
                    aboveLoginLayout.removeAllViews();
                    // The top area is made visible when the list has entries, even if every entry
                    // is hidden, and it is never hidden here.
                    if (arrangementList.length() > 0)
                        topIntegrationsLayout.setVisibility(View.VISIBLE);
                    // title carries over between items
                    String title = "";
                    for (int i = 0; i < arrangementList.length(); i++) {
                        View view = null;
                        JSONObject itemObject = arrangementList.getJSONObject(i);
                        if (itemObject.has("show") && itemObject.getBoolean("show")) {
                            String linkType = itemObject.getString("link_type");
                            switch (linkType) {
                                case "feature_link":
                                    view = inflater.inflate(R.layout.items_more_page, null);
                                    final TextView titleView = (TextView) view.findViewById(R.id.txtView_title);
                                    if (itemObject.has("title")) {
                                        title = itemObject.getString("title");
                                        titleView.setText(itemObject.getString("title"));
                                    }
                                    // linkTitle is the last title seen in this pass. For example,
                                    // an untitled feature link that follows one titled Orders uses
                                    // Orders in its analytics event. Section child titles also
                                    // update the running title.
                                    final String linkTitle = title;
                                    final String id = itemObject.getString("id");
                                    final String configJson = AppHelper.getFeatureDetails(id);
                                    // Cards whose id has no feature details are still added, but
                                    // they get no badge, no tag and no click listener.
                                    if (!TextUtils.isEmpty(configJson)) {
                                        final JSONObject featureObject = new JSONObject(configJson);
                                        final String appFeatureId = featureObject.getString("app_feature_id");
                                        final String configId = featureObject.getString("feature_id");
                                        final String layoutId = featureObject.getString("layout_id");


                                        // update cart count
                                        if (configId.equals("31")) {
                                            // update cart badge
                                            final TextView countText = (TextView) view.findViewById(R.id.txt_cart_count);
                                            // Feature 31 cards show a badge. Both notification
                                            // inbox layouts show the unread notification count,
                                            // and other layouts show the cart count; a count of
                                            // zero hides the badge. For example, 3 unread
                                            // notifications shows 3 on a circle tinted by
                                            // createCountBadge.
                                            if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_ct_notification_app_inbox))) {
                                                // update notification badge count
                                                int count = CartHelper.getInstance(activity).getUnreadNotificationCount();
                                                if (count < 1)
                                                    countText.setVisibility(View.GONE);
                                                else {
                                                    countText.setText(String.valueOf(count));
                                                    countText.setVisibility(View.VISIBLE);
                                                    countText.setTextColor(AppHelper.getBadgeTextColor(configId));
                                                    Drawable background = createCountBadge(configId);
                                                    countText.setBackground(background);
                                                }
                                            } else if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_notification_app_inbox))) {
                                                // update notification badge count
                                                int count = CartHelper.getInstance(activity).getUnreadNotificationCount();
                                                if (count < 1)
                                                    countText.setVisibility(View.GONE);
                                                else {
                                                    countText.setText(String.valueOf(count));
                                                    countText.setVisibility(View.VISIBLE);
                                                    countText.setTextColor(AppHelper.getBadgeTextColor(configId));
                                                    Drawable background = createCountBadge(configId);
                                                    countText.setBackground(background);
                                                }
                                            } else {
                                                if (AppConfigHolder.cartCount == 0) {
                                                    countText.setVisibility(View.GONE);
                                                } else {
                                                    countText.setText(String.valueOf(AppConfigHolder.cartCount));
                                                    countText.setVisibility(View.VISIBLE);
                                                    countText.setTextColor(AppHelper.getBadgeTextColor(configId));
                                                    Drawable background = createCountBadge(configId);
                                                    countText.setBackground(background);
                                                }
                                            }
                                        }
                                        // This tag is how cartBadgeReceiver finds cart cards
                                        // later.
                                        view.setTag(configId);
                                        // add click listener
                                        view.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    // Layout 53 opens MainActivityContainer with
                                                    // container 0, and the notification inbox layout
                                                    // opens the app inbox. Otherwise, only when the app
                                                    // has any features: an enabled feature with a
                                                    // non-empty id gets a container id by configId and
                                                    // opens the container directly. Every other feature
                                                    // goes through openFeatureContainer.
                                                    if (!TextUtils.isEmpty(layoutId) && layoutId.equals("53")) {
                                                        // open container activity
                                                        featureObject.put("container_id", "0");
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("app_details", AppConfig.getInstance().getAppDetails(activity).toString());
                                                        bundle.putString("feature_details", featureObject.toString());
                                                        bundle.putString("app_feature_id", appFeatureId);

                                                        Intent intent_main_container = new Intent(activity, MainActivityContainer.class);
                                                        intent_main_container.putExtra("feature_details", featureObject.toString());
                                                        activity.startActivity(intent_main_container);
                                                    } else if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_notification_app_inbox))) {
                                                        ShareHelper.openAppInbox(activity, linkTitle);
                                                    } else {
                                                        // With an empty feature list, tapping the card does
                                                        // nothing.
                                                        if (AppHelper.getFeatures().length() > 0) {
                                                            if (AppHelper.isFeatureEnabled(appFeatureId)) {
                                                                if (!TextUtils.isEmpty(appFeatureId)) {
                                                                    // open container activity
                                                                    if (getString(R.string.config_shop_more).equalsIgnoreCase(configId)) {
                                                                        featureObject.put("container_id", "7");
                                                                    } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(configId)) {
                                                                        featureObject.put("container_id", "5");
                                                                    } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(configId)) {
                                                                        featureObject.put("container_id", "2");
                                                                    } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(configId)) {
                                                                        featureObject.put("container_id", "CONTAINER_CATEGORY");
                                                                    } else if (getString(R.string.config_shop_home).equalsIgnoreCase(configId)) {
                                                                        featureObject.put("container_id", "8");
                                                                    } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(configId)) {
                                                                        featureObject.put("container_id", "CONTAINER_IMAGES_GRID");
                                                                    } else if ("31".equalsIgnoreCase(configId)) {
                                                                        featureObject.put("container_id", "31");
                                                                    } else if (getString(R.string.config_shop_fav).equalsIgnoreCase(configId)) {
                                                                        featureObject.put("container_id", "CONTAINER_WISHLIST");
                                                                    } else if ("32".equalsIgnoreCase(configId)) {
                                                                        featureObject.put("container_id", "CONTAINER_SEARCH");
                                                                    }
                                                                    Bundle bundle = new Bundle();
                                                                    bundle.putString("app_details", appDetails.getAppDetails(activity).toString());
                                                                    bundle.putString("feature_details", featureObject.toString());
                                                                    bundle.putString("app_feature_id", appFeatureId);
                                                                    Intent intent_main_container = new Intent(activity, MainActivityContainer.class);
                                                                    intent_main_container.putExtra("feature_details", featureObject.toString());
                                                                    activity.startActivity(intent_main_container);
                                                                    PAEventLogger.getInstance(activity).sendFeatureLinkedEvent(activity, appFeatureId, linkTitle, getString(R.string.more_page));
                                                                } else {
                                                                    openFeatureContainer(featureObject, configId, appFeatureId);
                                                                    PAEventLogger.getInstance(activity).sendFeatureLinkedEvent(activity, appFeatureId, linkTitle, getString(R.string.more_page));
                                                                }
                                                            } else {
                                                                openFeatureContainer(featureObject, configId, appFeatureId);
                                                                PAEventLogger.getInstance(activity).sendFeatureLinkedEvent(activity, appFeatureId, linkTitle, getString(R.string.more_page));
                                                            }

                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }

                                    LinearLayout.LayoutParams animeLayout = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.MATCH_PARENT);
                                    // Each card gets a bottom margin of top_margin_16.
                                    animeLayout.bottomMargin = (int) this.getResources().getDimension(R.dimen.top_margin_16);
                                    view.setLayoutParams(animeLayout);

                                    break;
                                case "no_link":
                                    // no_link items build a view only when type is section; other
                                    // types leave view null, and nothing is added.
                                    if (itemObject.getString("type").equals("section")) {
                                        view = inflater.inflate(R.layout.more_page_section_item, null);
                                        TextView headerText = (TextView) view.findViewById(R.id.more_page_section_item_header_textview);
                                        LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.more_page_section_item_LinearLayout);
                                        if (itemObject.has("title")) {
                                            headerText.setText(itemObject.getString("title"));
                                        } else headerText.setVisibility(View.GONE);
                                        if (itemObject.has("items")) {
                                            String sectionLayout = "vertical";
                                            if (itemObject.has("layout_id")) {
                                                sectionLayout = itemObject.getString("layout_id");
                                            }
                                            final JSONArray sectionArrayList = itemObject.getJSONArray("items");
                                            if (sectionArrayList.length() > 0) {
                                                // horizontal_icon_only lays the children side by
                                                // side as icons; any other layout_id stacks titled
                                                // rows.
                                                if (sectionLayout.equals("horizontal_icon_only")) {
                                                    mainLayout.setOrientation(LinearLayout.HORIZONTAL);
                                                }
                                                for (int k = 0; k < sectionArrayList.length(); k++) {
                                                    final JSONObject childItem = sectionArrayList.getJSONObject(k);
                                                    if (childItem.getBoolean("show")) {
                                                        View itemView = inflater.inflate(R.layout.more_list_item, null);
                                                        if (sectionLayout.equals("horizontal_icon_only")) {
                                                            itemView = inflater.inflate(R.layout.more_page_image_item, null);
                                                            LinearLayout bacLayout = (LinearLayout) itemView.findViewById(R.id.more_page_image_LinearLayout);
                                                            ImageView iconImageView = (ImageView) itemView.findViewById(R.id.more_page_image_ImageView);
                                                            String defaultImage = "";
                                                            if (childItem.has("icon_url")) {
                                                                defaultImage = childItem.getString("icon_url");
                                                            }

                                                            // Without icon_url the image is hidden, which leaves
                                                            // an empty padded cell.
                                                            if (!TextUtils.isEmpty(defaultImage))
                                                                ShareHelper.loadImage(activity, iconImageView, defaultImage);
                                                            else
                                                                iconImageView.setVisibility(View.GONE);
                                                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                            // Each cell has weight 1 and the same width spec, so
                                                            // the row is split equally; for example, four icons
                                                            // take a quarter each.
                                                            params.weight = 1;
                                                            params.gravity = Gravity.CENTER;
                                                            itemView.setLayoutParams(params);
                                                            itemView.setPadding(
                                                                    (int) this.getResources().getDimension(R.dimen.top_margin_8),
                                                                    (int) this.getResources().getDimension(R.dimen.top_margin_8),
                                                                    (int) this.getResources().getDimension(R.dimen.top_margin_8),
                                                                    (int) this.getResources().getDimension(R.dimen.top_margin_8)
                                                            );
                                                            mainLayout.setBackgroundColor(
                                                                    ContextCompat.getColor(activity, android.R.color.transparent)
                                                            );
                                                        } else {
                                                            final TextView itemTitle = (TextView) itemView.findViewById(R.id.more_list_item_TextView);
                                                            // The last child of the section hides its divider.
                                                            if (k == sectionArrayList.length() - 1) {

                                                                final TextView divider = (TextView) itemView.findViewById(R.id.more_list_item_divider_TextView);
                                                                divider.setVisibility(View.GONE);
                                                            }

                                                            if (childItem.has("title")) {
                                                                title = childItem.getString("title");
                                                                if (TextUtils.isEmpty(title) || title.equals("null")) {
                                                                    itemTitle.setText("");
                                                                    title = "";
                                                                } else {
                                                                    itemTitle.setText(Html.fromHtml(title));
                                                                }
                                                            } else {
                                                                title = "";
                                                            }

                                                        }
                                                        itemView.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                try {
                                                                    AnalyticsLogger.log("MorPg-infoView-setOnClickListener");
                                                                    // Children without a url do nothing on tap. When a
                                                                    // url is present, link_type must also be present;
                                                                    // its absence throws, and the error is reported.
                                                                    if (childItem.has("url")) {
                                                                        final String url = childItem.getString("url");
                                                                        final String link_type = childItem.getString("link_type");
                                                                        // external_webview links open the prepared address
                                                                        // in a custom tab; any other link type opens
                                                                        // container 3 with the child JSON as elements_json.
                                                                        if (link_type.equals(getString(R.string.external_webview))) {

                                                                            // open url in controlled in-app browser
                                                                            Uri address = Uri.parse(AppHelper.prepareUrl(url));

                                                                            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                                                                            intentBuilder.setToolbarColor(AnalyticsTracker.getThemeColor());
                                                                            intentBuilder.setShowTitle(true);
                                                                            intentBuilder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                                                                            intentBuilder.enableUrlBarHiding();
                                                                            CustomTabsIntent customTabsIntent = intentBuilder.build();
                                                                            customTabsIntent.launchUrl(getActivity(), address);
                                                                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                                                                        } else {
                                                                            // open container activity

                                                                            JSONObject mainObject = new JSONObject();
                                                                            if (childItem.has("title"))
                                                                                mainObject.put("feature_name", childItem.getString("title"));
                                                                            else
                                                                                mainObject.put("feature_name", "");
                                                                            mainObject.put("container_id", "3");
                                                                            mainObject.put("elements_json", childItem);

                                                                            Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                                                                            intent.putExtra("feature_details", mainObject.toString());
                                                                            getActivity().startActivity(intent);
                                                                            getActivity().overridePendingTransition(R.anim.shopify_right_in,
                                                                                    R.anim.shopify_left_out);
                                                                        }
                                                                    }


                                                                } catch (Exception e) {
                                                                    // log error to server
                                                                    new ErrorReportTask(getActivity(), e,
                                                                            ErrorConstants.appId,
                                                                            ErrorConstants.extraInfo,
                                                                            getClass().getSimpleName()).execute();
                                                                }
                                                            }
                                                        });
                                                        mainLayout.addView(itemView);
                                                    }
                                                }
                                            }


                                        }
                                    }

                                    break;

                            }
                            if (view != null) {
                                String position = "top";
                                // isNull also treats an explicit JSON null as missing, so those
                                // items go to the top area.
                                if (!itemObject.isNull("position")) {
                                    position = (itemObject.getString("position"));
                                }
                                if (position.equals("above_login")) {
                                    aboveLoginLayout.addView(view);
                                } else {
                                    topIntegrationsLayout.addView(view);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Sets container_id from configId, using the same mapping as the card click except that
     * favourites get no container id here. Inside the main container it starts a new
     * MainActivityContainer. Otherwise featureNavigator.openFeature receives the app feature id,
     * the more_page source and an empty ConfigModel. Errors are swallowed.
     */
    public void openFeatureContainer(JSONObject configJson, final String configId, final String appFeatureId) {
        try {
            if (getString(R.string.config_shop_more).equalsIgnoreCase(configId)) {
                configJson.put("container_id", "7");
            } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(configId)) {
                configJson.put("container_id", "5");
            } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(configId)) {
                configJson.put("container_id", "2");
            } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(configId)) {
                configJson.put("container_id", "CONTAINER_CATEGORY");
            } else if (getString(R.string.config_shop_home).equalsIgnoreCase(configId)) {
                configJson.put("container_id", "8");
            } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(configId)) {
                configJson.put("container_id", "CONTAINER_IMAGES_GRID");
            } else if ("31".equalsIgnoreCase(configId)) {
                configJson.put("container_id", "31");
            } else if ("32".equalsIgnoreCase(configId)) {
                configJson.put("container_id", "CONTAINER_SEARCH");
            }
            // open feature container
            if (fromMainContainer) {
                Bundle bundle = new Bundle();
                bundle.putString("app_details", appDetails.getAppDetails(activity).toString());
                bundle.putString("feature_details", configJson.toString());
                bundle.putString("app_feature_id", appFeatureId);
                Intent intent_main_container = new Intent(activity, MainActivityContainer.class);
                intent_main_container.putExtra("feature_details", configJson.toString());
                activity.startActivity(intent_main_container);

            } else {
                ConfigModel c = new ConfigModel();
                featureNavigator.openFeature(appFeatureId, "more_page", c);
            }

        } catch (Exception e) {

        }
    }

    private Drawable createCountBadge(String propertyId) {
        // Tints the circle with the feature's badge colour using SRC_ATOP. A configured pure
        // white, 0xFFFFFFFF, becomes black, so the circle is drawn black instead.
        Drawable countBg = getResources().getDrawable(R.drawable.circle_background);
        int color = AppHelper.getBadgeColor(propertyId);
        if (color == Color.WHITE)
            color = Color.BLACK;
        ColorFilter filter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP);
        countBg.setColorFilter(filter);
        return countBg;
    }

    /**
     * The main menu asks for fresh content (after a login change): the user's details and the
     * more page arrangement are requested again.
     */
    public void refreshData() {
        // The login-state reply reaches handleUserUpdate through code 8, while the arrangement is
        // reloaded directly rather than through a message.
        Bundle b = new Bundle();
        b.putString("TAG", getResources().getString(R.string.is_user_loged_in));
        dispatchAction(8, b);
        loadMoreConfig();
    }
}
