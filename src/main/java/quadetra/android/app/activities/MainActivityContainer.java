/*
 * Hosts one screen fragment, chosen by the container id inside the "feature_details" JSON extra,
 * and wires the toolbar, back key, cart badge and local broadcasts around it. onCreate copies the
 * intent extras into fields and registers two local broadcast receivers. onStart then builds the
 * fragment with createFragment and hands it to showFragment, except for the images-list container,
 * which onServiceConnected shows instead. showFragment packs the fields into an argument bundle,
 * replaces the frame's content and records currentFragment. That field then drives
 * onPrepareOptionsMenu, onBackPressed, onResume, passBundleToFragment and both receivers, and
 * containerId doubles as the fragment's transaction tag, so the back handler can find it again.
 */
package quadetra.android.app.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import quadetra.android.app.AppHelper;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.CartRepository;
import quadetra.android.app.home.AccountFragment;
import quadetra.android.app.home.AddressSelectionDialog;
import quadetra.android.app.home.CartAdapter;
import quadetra.android.app.home.CartFragment;
import quadetra.android.app.home.CartFragment2;
import quadetra.android.app.home.CartFragment3;
import quadetra.android.app.home.CartHandler;
import quadetra.android.app.home.CategoryFragment;
import quadetra.android.app.home.EditProfileFragment;
import quadetra.android.app.home.HomeFragment;
import quadetra.android.app.home.HomeTabFragment;
import quadetra.android.app.home.ImagesListFragment;
import quadetra.android.app.home.MoreFragment2;
import quadetra.android.app.home.MyOrdersFragment;
import quadetra.android.app.home.NotificationFragment;
import quadetra.android.app.home.PhoneVerificationFragment;
import quadetra.android.app.home.ProductFragment;
import quadetra.android.app.home.ProfileFragment;
import quadetra.android.app.home.PullNotificationsFragment;
import quadetra.android.app.home.SearchProductFragment;
import quadetra.android.app.home.SettingsFragment;
import quadetra.android.app.home.SupportFragment;
import quadetra.android.app.home.WebCheckoutFragment;
import quadetra.android.app.home.WelcomeFragment;
import quadetra.android.app.home.WishListFragment;
import quadetra.android.app.d.a.BackPressFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONObject;

import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.CartHelper;
import privaza.android.baselib.utils.DebugLogger;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.listeners.FragmentCallbacks;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.CustomerImageModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ShoppingCartItem;

/**
 * Implements the fragment and cart callback interfaces so hosted fragments can reach back into the
 * activity; several of those callbacks have empty bodies further down.
 */
public class MainActivityContainer extends BaseActivity implements View.OnClickListener, CartRepository,
        FragmentCallbacks, OnCartUpdateListener {

    /**
     * Assigned only inside showFragment. onBackPressed dereferences it inside a try, so a back
     * press before any fragment was shown falls through to the default back behaviour.
     */
    protected androidx.fragment.app.FragmentManager fragmentManager;
    /**
     * Set to a new empty list on every onServiceConnected call.
     */
    ArrayList<CustomerImageModel> imageList;
    /**
     * Read from the "SOURCE PAGE" extra. The value "Splash Screen" hides the bottom bar in onStart
     * and makes showFragment forward responseData.
     */
    public String sourcePage;
    /**
     * containerId starts empty and is set from the feature details in onCreate. If that parse
     * fails it stays empty, so createFragment hits its default case, returns null, and nothing is
     * shown.
     */
    private String title = "", subtitle = "",
            source = "", containerId = "";
    /**
     * Shared config instance; supplies the "app_details" string for fragment arguments and builds
     * the profile fragment for container "5".
     */
    private AppConfig appSettings;
    /**
     * The last fragment passed to showFragment or setCurrentFragment. createFragment returns it
     * instead of a new instance when its type already matches, so a repeated onStart re-shows the
     * same object with its state.
     */
    private Fragment currentFragment;
    /**
     * isMainActivityContainer is never changed here, so every fragment built without a category
     * bundle receives "is_MainActivityContainer" as true.
     */
    private boolean isFromBuyNow = false, isMainActivityContainer = true;
    /**
     * Defaults to 0 when the "payment_amount" extra is missing; forwarded to fragments and to
     * every cart screen opened from the toolbar.
     */
    private float paymentAmount;
    /**
     * Null when the payment-model extra is absent; put into fragment arguments as is.
     */
    private PaymentOptionsModel paymentModel;
    /**
     * Null when the "orderId" extra is absent.
     */
    private String orderId;
    /**
     * Forwarded only for the category container with a TAG bundle, and only when true.
     */
    private boolean isSubcategory = false;
    /**
     * When non-null it becomes the argument bundle itself, so showFragment's puts also land in
     * this same object.
     */
    private Bundle tagBundle = null;
    /**
     * Empty until createFragment or showFragment reads "app_feature_id" from the feature details;
     * a later showFragment call reuses whatever was stored.
     */
    private String appFeatureId = "";
    /**
     * Read only in onServiceConnected; showFragment forwards it only when greater than 0.
     */
    private int position = 0;
    /**
     * Forwarded for category layouts 3, 4 and 5 and, unconditionally, for the my-orders container.
     */
    private String layoutId = "";
    private String path = "";
    /**
     * Put into the arguments only when true.
     */
    private boolean favourite = false;
    /**
     * Gates the search arguments "is_deeplink", "search_key" and "is_title".
     */
    private boolean isDeeplink=false;
    /**
     * When true, onBackRequested ignores back requests from hosted fragments.
     */
    private boolean supportChat=false;
    /**
     * Cleared when the feature name is blank or "null" and never set back to true within this
     * activity.
     */
    private boolean showTitle=true;
    private String searchKey="";
    /**
     * Null if parsing in onCreate fails; containerId is then still empty, so createFragment yields
     * null and showFragment never reads it.
     */
    private JSONObject featureDetails;
    /**
     * Forwarded to the fragment only when the source page is the splash screen.
     */
    private String responseData;
    /**
     * Queried by cartUpdateReceiver to see whether the cart is enabled before touching the edit
     * label.
     */
    private CartHelper appHelper;

    /**
     * Must populate containerId and featureDetails before onStart, which builds the fragment from
     * them. No fragment is created here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(quadetra.android.app.R.layout.activity_main_container);
        Intent intent = getIntent();
        if (intent != null) {
            // The buy-now flag is read only when the extra is present, so the field keeps false
            // otherwise.
            if (intent.hasExtra(getString(quadetra.android.app.R.string.tag_is_from_buy_now))) {
                isFromBuyNow = getIntent().getBooleanExtra(getString(quadetra.android.app.R.string.tag_is_from_buy_now), false);
            }
        }
        DebugLogger.log("is_from_buy_now", getClass().getSimpleName() + " " + String.valueOf(isFromBuyNow));
        if (intent != null && intent.hasExtra(getString(quadetra.android.app.R.string.tag_payment_model))) {
            paymentModel = getIntent().getParcelableExtra(getString(quadetra.android.app.R.string.tag_payment_model));
            DebugLogger.log("payment_model", "Mode " + paymentModel.getName());
        } else {
            DebugLogger.log("payment_model", "Mode Not Received");
        }
        appSettings = AppConfig.getInstance();
        // getFloatExtra falls back to 0 when the extra is missing.
        paymentAmount = getIntent().getFloatExtra("payment_amount", 0);
        orderId = getIntent().getStringExtra("orderId");
        FloatingActionButton fab = findViewById(quadetra.android.app.R.id.fab);
        RelativeLayout relativeLayout = findViewById(quadetra.android.app.R.id.layout_live_Streaming_button);
        // The floating button and live-streaming layout are hidden for every container id.
        fab.setVisibility(View.GONE);
        relativeLayout.setVisibility(View.GONE);

        appHelper = CartHelper.getInstance(this);
        // Any failure in this block, such as missing extras, invalid JSON or an absent container
        // id, jumps to the error report and also skips both receiver registrations below.
        try{
            if (intent != null) {
                // getExtras() returns null for an intent without extras; the resulting exception
                // lands in the catch.
                String features = intent.getExtras().getString("feature_details");
                featureDetails = new JSONObject(features);
                // "container_id" is mandatory: JSONObject.getString throws when the key is absent.
                containerId = featureDetails.getString("container_id");
                // Each optional key is read only when present, so the field defaults declared
                // above stay in place otherwise.
                if (featureDetails.has("favourite")) {
                    favourite = featureDetails.getBoolean("favourite");
                }
                if(featureDetails.has("is_deeplink")){
                    isDeeplink=featureDetails.getBoolean("is_deeplink");
                }
                // Unlike the keys around it, this flag comes from an intent extra, not from the
                // feature JSON.
                if(intent.hasExtra("support_chat")) {
                    supportChat = (boolean) intent.getBooleanExtra("support_chat", false);
                }
                if (featureDetails.has("search_key")) {
                    searchKey = featureDetails.getString("search_key");
                }
                if (featureDetails.has("isSubcategory")) {
                    isSubcategory = featureDetails.getBoolean("isSubcategory");
                }
                if (featureDetails.has("path")) {
                    path = featureDetails.getString("path");
                }
                if (featureDetails.has("layout_id")) {
                    layoutId = featureDetails.getString("layout_id");
                }

                // Kept as the base argument bundle for showFragment; onServiceConnected reads it
                // again.
                if (intent.hasExtra("TAG")) {
                    tagBundle = intent.getBundleExtra("TAG");
                }
                if (intent.hasExtra("SOURCE PAGE")) {
                    sourcePage = intent.getStringExtra("SOURCE PAGE");
                }
                if (intent.hasExtra("response_data")) {
                    responseData=intent.getStringExtra("response_data");
                }
            }
            // Both receivers listen only on the local broadcast manager and are unregistered in
            // onDestroy.
            LocalBroadcastManager.getInstance(this).registerReceiver(cartUpdateReceiver,new IntentFilter("cart_update_broadcast"));
            LocalBroadcastManager.getInstance(this).registerReceiver(paymentPollingReceiver,new IntentFilter("payment_polling_broadcast"));

        }catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.TITLE, ErrorConstants.MESSAGE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Runs on every start, not only the first, so the fragment is rebuilt or reused and replaced
     * again each time the activity returns to view.
     */
    @Override
    protected void onStart() {
        super.onStart();
            // Screens opened from the splash screen run without the bottom bar.
            if(!TextUtils.isEmpty(sourcePage) && sourcePage.equalsIgnoreCase("Splash Screen")){
                bottomBarView.setVisibility(View.GONE);
            }
            // The images-list container is left for onServiceConnected to show.
            if(!containerId.equalsIgnoreCase("CONTAINER_IMAGES_LIST")) {
                showFragment(createFragment(containerId), featureDetails, tagBundle, position);
            }
    }

    /**
     * Requires a non-null feature whenever fragment is non-null; a missing "feature_name" throws
     * and is reported. The arguments follow one of three branches: category with a bundle
     * (category keys only), any other container with a bundle, or no bundle at all (the common
     * keys go into a fresh Bundle). The result then replaces the frame content under the
     * containerId tag.
     */
    public void showFragment(final Fragment fragment, final JSONObject feature, final Bundle bundle, final int position) {
        try {
            if (fragment != null) {

                Bundle args = new Bundle();
                // Using the passed bundle itself rather than a copy means every put below also
                // changes the caller's bundle, which is tagBundle when called from onStart.
                if(bundle != null){
                    args = bundle;
                }

                // Trimmed first, so a name of only spaces counts as empty: the title is cleared
                // and showTitle becomes false.
                String fea = feature.getString("feature_name").trim();
                if(TextUtils.isEmpty(fea) || fea.toString().equals("null")){
                    setTitle("");
                    showTitle=false;
                }else {
                    // Html.fromHtml lets markup and entities in the name render, e.g. "&amp;" is
                    // displayed as "&".
                    setToolbarTitle(Html.fromHtml(fea));
                }
                if (favourite) {
                    args.putBoolean("favourite",favourite);
                }
                if(!TextUtils.isEmpty(sourcePage) && sourcePage.equalsIgnoreCase("Splash Screen")){
                    args.putString("response_data",responseData);
                    args.putString("SOURCE PAGE","Splash Screen");
                }
                // The search screen is matched by either id. Their createFragment branches don't
                // set appFeatureId, so on the first call it is still empty and is forwarded only
                // once an earlier showFragment has stored one.
                if (containerId.equals("CONTAINER_SEARCH")||containerId.equalsIgnoreCase("4")) {
                    if (!TextUtils.isEmpty(appFeatureId)) {
                        args.putString("app_feature_id", appFeatureId);
                    }
                    if (isDeeplink) {
                        args.putBoolean("is_deeplink",isDeeplink);
                        if(!TextUtils.isEmpty(searchKey)) {
                            args.putString("search_key", searchKey);
                        }
                        if(!showTitle) {
                            args.putBoolean("is_title", showTitle);
                        }
                    }
                }
                // The category branch passes only the category keys; it adds no app_details,
                // feature_details or payment values.
                if (bundle != null) {
                    if (containerId.equals("CONTAINER_CATEGORY")) {
                        // The layout id is forwarded only for category layouts 3, 4 and 5,
                        // compared without regard to case.
                        if (!TextUtils.isEmpty(layoutId) && (layoutId.equalsIgnoreCase(getString(quadetra.android.app.R.string.layout_id_category_3))||
                                layoutId.equalsIgnoreCase(getString(quadetra.android.app.R.string.layout_id_category_4))||
                                layoutId.equalsIgnoreCase(getString(quadetra.android.app.R.string.layout_id_category_5)))) {
                            bundle.putString("layout_id", layoutId);
                        }
                        if (isSubcategory)
                            bundle.putBoolean("isSubcategory", isSubcategory);
                        if (!TextUtils.isEmpty(path)) {
                            bundle.putString("path", path);
                        }
                        if (!TextUtils.isEmpty(appFeatureId)) {
                            bundle.putString("app_feature_id", appFeatureId);
                        }
                        args = bundle;
                    } else {
                        // Keys shared by every non-category container that arrives with a bundle;
                        // the same set is repeated in the no-bundle branch below.
                        args.putString("app_details", appSettings.getAppDetails(MainActivityContainer.this).toString());
                        args.putString("feature_details", feature.toString());
                        args.putFloat("payment_amount", paymentAmount);
                        args.putString("orderId", orderId);
                        if (feature.has("app_feature_id")) {
                            args.putString("app_feature_id", feature.getString("app_feature_id"));
                            // Also stored in the field, so later calls, such as the search branch
                            // above, can reuse it.
                            appFeatureId = feature.getString("app_feature_id");
                        }
                        args.putBoolean("is_MainActivityContainer", isMainActivityContainer);
                        // Every fragment built here is told it runs as the secondary cart.
                        args.putString("typeOfCart","secondary");
                        args.putBoolean(getString(quadetra.android.app.R.string.tag_is_from_buy_now), isFromBuyNow);
                        args.putParcelable(getString(quadetra.android.app.R.string.tag_payment_model), paymentModel);
                    }
                } else {
                    args.putString("app_details", appSettings.getAppDetails(MainActivityContainer.this).toString());
                    args.putString("feature_details", feature.toString());
                    args.putFloat("payment_amount", paymentAmount);
                    args.putString("orderId", orderId);
                    if (feature.has("app_feature_id")) {
                        args.putString("app_feature_id", feature.getString("app_feature_id"));
                        appFeatureId = feature.getString("app_feature_id");
                    }
                    args.putBoolean("is_MainActivityContainer", isMainActivityContainer);
                    args.putString("typeOfCart","secondary");
                    args.putBoolean(getString(quadetra.android.app.R.string.tag_is_from_buy_now), isFromBuyNow);
                    args.putParcelable(getString(quadetra.android.app.R.string.tag_payment_model), paymentModel);
                }
                // Zero, the default, and negative positions are not forwarded.
                if (position > 0) {
                    args.putInt("position", position);
                }

                // Both ids must be present; a product id without a variant id forwards neither.
                if (getIntent().hasExtra("product_id") && getIntent().hasExtra("variant_id")  ) {
                    args.putString("product_id", getIntent().getStringExtra("product_id"));
                    args.putString("variant_id", getIntent().getStringExtra("variant_id"));
                }
                // The my-orders screen always receives the layout id, even when it is empty.
                if(containerId.equals("CONTAINER_MY_ORDERS")) {
                    args.putString("layout_id",layoutId);
                }

                fragmentManager = getSupportFragmentManager();
                fragment.setArguments(args);
                androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // replace removes whatever fragment the frame holds. The containerId tag is what
                // onBackPressed later looks up.
                fragmentTransaction.replace(quadetra.android.app.R.id.main_frame_container, fragment, containerId);
                // commit schedules the transaction rather than running it at once; committing
                // after the state is saved throws, and that lands in the catch below.
                fragmentTransaction.commit();
                // Recorded even though the transaction may not have run yet, so menu, resume and
                // result routing target this fragment immediately.
                currentFragment = fragment;
            } else {
                DebugLogger.log("MainMenuTypeThree", "Error in creating fragment");
            }
        }catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.TITLE, ErrorConstants.MESSAGE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * The tag is ignored. The value uses the same empty-or-"null" rule as showFragment, but it is
     * not trimmed and showTitle is left untouched.
     */
    @Override
    public void setHeaderTitle(String tag, String title){
        if(TextUtils.isEmpty(title) || title.toString().equals("null")){

            setTitle("");
        }else {
            setToolbarTitle(Html.fromHtml(title));
        }
    }


    /**
     * Overrides a BaseActivity hook that receives a service binding. Here it re-reads the intent
     * and shows only the images-list container.
     */
    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {
        try {
            final Intent intent = getIntent();
            if (intent != null) {
                String features = intent.getExtras().getString("feature_details");
                // Parsed only to fail early when the details carry no container id
                new JSONObject(features).getString("container_id");
                // Each connection starts with a new empty list.
                imageList = new ArrayList<>();
                if (intent.hasExtra("TAG")) {
                    tagBundle = intent.getBundleExtra("TAG");
                }
                // A failure reading the position is ignored, and the previous value of position
                // stays.
                try {
                    if (intent.hasExtra("position")) {
                        position = getIntent().getIntExtra("position", 0);
                    }
                } catch (Exception e) {

                }

            }

            // Tests the containerId field set in onCreate, not the value parsed just above.
            if(containerId.equalsIgnoreCase("CONTAINER_IMAGES_LIST")) {
                showFragment(createFragment(containerId), featureDetails, tagBundle, position);
            }
        }catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.TITLE, ErrorConstants.MESSAGE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Maps a container id to a fragment, with side effects: it sets the containerId field, may
     * store appFeatureId, and for some ids calls updateToolbar or invalidateOptionsMenu. It
     * returns null for unknown ids. Several branches return currentFragment when it is already of
     * the wanted type; for example, with id "2", a cart-2 layout and a current CartFragment, the
     * same instance comes back.
     */
    private Fragment createFragment(String containerId) {
        DebugLogger.log("appdebug", "container_id " + containerId);
        this.containerId = containerId;

        Fragment fragment;
        switch (containerId) {

            // The layout comes from the feature's own config when it has an app feature id,
            // otherwise from the default shop-home config. Any lookup failure leaves layId empty.
            case "8":
                String layId = "";
                try {
                    if (featureDetails.has("app_feature_id")) {
                        appFeatureId = featureDetails.getString("app_feature_id");
                        JSONObject featureConfig = AppHelper.getFeatureByAppId(appFeatureId);
                        layId = featureConfig.getString("layout_id");
                    } else {
                        JSONObject shopConfig = AppHelper.getFeature(getString(quadetra.android.app.R.string.config_shop_home));
                        layId = shopConfig.getString("layout_id");
                    }
                } catch (Exception e) {
                }
                // Case-insensitive match: home layout 3 gives the tab home and layout 2 the plain
                // home. Anything else, including an empty layout, gives WelcomeFragment.
                if (layId.equalsIgnoreCase(getString(quadetra.android.app.R.string.layout_id_home_3)))
                    return fragment = new HomeTabFragment();
                if (layId.equalsIgnoreCase(getString(quadetra.android.app.R.string.layout_id_home_2)))
                    return fragment = new HomeFragment();
                return fragment = new WelcomeFragment();


            // Cart container. It resolves the layout the same way as the home case, but with the
            // shop-cart config.
            case "2":
                String layout_id = "";
                try {
                    if (featureDetails.has("app_feature_id")) {
                        appFeatureId = featureDetails.getString("app_feature_id");
                        JSONObject featureConfig = AppHelper.getFeatureByAppId(appFeatureId);
                        layout_id = featureConfig.getString("layout_id");
                    } else {
                        JSONObject shopConfig = AppHelper.getFeature(getString(quadetra.android.app.R.string.config_shop_cart));
                        layout_id = shopConfig.getString("layout_id");
                    }
                } catch (Exception e) {

                }
                // Case-sensitive comparison, unlike the home case. Cart layout 2 maps to
                // CartFragment and every other layout to CartFragment3.
                if (layout_id.equals(getString(quadetra.android.app.R.string.layout_id_cart_2))) {
                    if(currentFragment!=null){
                        if(currentFragment instanceof CartFragment) {
                            return  currentFragment;
                        }
                    }
                    return fragment = new CartFragment();
                }

                if(currentFragment!=null){
                    if(currentFragment instanceof CartFragment3) {
                        return  currentFragment;
                    }
                }
                return fragment = new CartFragment3();

            // The profile fragment comes from the config's own factory. Any exception leaves it
            // null, so showFragment logs an error and shows nothing.
            case "5":
                Fragment fragment1 = null;

                try {
                    if (featureDetails.has("app_feature_id")) {
                        appFeatureId = featureDetails.getString("app_feature_id");
                        JSONObject featureConfig = AppHelper.getFeatureByAppId(appFeatureId);
                        fragment1 = appSettings.createFragment(getApplicationContext(), featureConfig);
                    } else {
                        JSONObject shopConfig = AppHelper.getFeature(getString(quadetra.android.app.R.string.config_shop_profile));
                        fragment1=appSettings.createFragment(getApplicationContext(),shopConfig);
                    }
                } catch (Exception e) {

                }

                return fragment1;

            // Ids "7" and "31" always get a new instance, with no reuse.
            case "7":
                return fragment=new MoreFragment2();
            case "31":

                return fragment=new PullNotificationsFragment();
            // Category container: layout 4 gives CartHandler, layouts 2 and 3 give CartAdapter,
            // and anything else gives CategoryFragment. Layout 2 is compared ignoring case and
            // layout 3 exactly.
            case "CONTAINER_CATEGORY":

                String category_layout_id = "";
                try {
                    if (featureDetails.has("app_feature_id")) {
                        appFeatureId = featureDetails.getString("app_feature_id");
                        JSONObject featureConfig = AppHelper.getFeatureByAppId(appFeatureId);
                        category_layout_id = featureConfig.getString("layout_id");
                    } else {
                        JSONObject shopConfig = AppHelper.getFeature(getString(quadetra.android.app.R.string.config_shop_categories));
                        category_layout_id = shopConfig.getString("layout_id");
                    }
                } catch (Exception e) {

                }

                if (category_layout_id.equalsIgnoreCase(getString(quadetra.android.app.R.string.layout_id_category_4))) {
                    if(currentFragment!=null){
                        if(currentFragment instanceof CartHandler) {
                            return  currentFragment;
                        }
                    }
                    return fragment = new CartHandler();

                } else if (category_layout_id.equalsIgnoreCase(getString(quadetra.android.app.R.string.layout_id_category_2)) || category_layout_id.equals(getString(quadetra.android.app.R.string.layout_id_category_3))) {
                    if(currentFragment!=null){
                        if(currentFragment instanceof CartAdapter) {
                            return  currentFragment;
                        }
                    }
                    return fragment = new CartAdapter();

                } else
                    return fragment = new CategoryFragment();


            // Settings and support ("3") always get new instances.
            case "CONTAINER_SETTINGS":
                return fragment = new SettingsFragment();

            case "3":
                return fragment = new SupportFragment();

            // Both "CONTAINER_WISHLIST" and "6" produce a WishListFragment, reusing the current
            // one if present.
            case "CONTAINER_WISHLIST":
                if(currentFragment!=null && currentFragment instanceof WishListFragment){
                    return currentFragment;
                }
                return fragment = new WishListFragment();

            case "CONTAINER_SEARCH":
                if(currentFragment!=null && currentFragment instanceof SearchProductFragment){
                    return currentFragment;
                }
                return fragment = new SearchProductFragment();

            case "phone_number_verification":
                if(currentFragment!=null && currentFragment instanceof PhoneVerificationFragment){
                    return currentFragment;
                }
                return fragment = new PhoneVerificationFragment();

            case "edit_profile_info":
                return fragment = new EditProfileFragment();

            case "CONTAINER_IMAGES_GRID":
                return fragment = new NotificationFragment();

            case "CONTAINER_IMAGES_LIST":
                return fragment = new ImagesListFragment();

            // Before the product screen is returned, updateToolbar shows the bottom bar and hides
            // the search image, because "31" is one of the two class names that hide it.
            case "0":
                updateToolbar(true,"31");
                if(currentFragment!=null && currentFragment instanceof ProductFragment){
                    return currentFragment;
                }
                return fragment = new ProductFragment();
            case "1":
                if(currentFragment!=null && currentFragment instanceof WebCheckoutFragment){
                    return currentFragment;
                }
                return fragment = new WebCheckoutFragment();
            case "6":
                if(currentFragment!=null && currentFragment instanceof WishListFragment){
                    return currentFragment;
                }
                return fragment = new WishListFragment();
            // containerId is already "4" at this point, so the menu re-preparation this triggers
            // takes the "4" branch of onPrepareOptionsMenu.
            case "4":
                invalidateOptionsMenu();
                if(currentFragment!=null && currentFragment instanceof BackPressFragment){
                    return currentFragment;
                }
                return fragment = new BackPressFragment();

            case "CONTAINER_MY_ORDERS":
                if(currentFragment!=null && currentFragment instanceof MyOrdersFragment){
                    return currentFragment;
                }
                return fragment = new MyOrdersFragment();

            // Unknown ids fall through to null; showFragment then only logs.
            default:
                break;
        }
        return null;
    }
    /**
     * Adjusts toolbar items for the current containerId. Most branches return straight away, and
     * only "0" and "2" continue to the shared cart-edit section after the switch. An empty
     * containerId skips everything and returns true.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(!TextUtils.isEmpty(containerId)){
            switch (containerId){
                case "CONTAINER_WISHLIST":
                case "CONTAINER_CATEGORY":
                case "5":
                case "6":
                case "7":
                case "8":
                    // Within this group only "8" changes the menu: search is hidden when the
                    // current fragment is a HomeFragment and the menu theme asks for search on
                    // top. The unbraced nested if means the theme check runs only for
                    // HomeFragment.
                    if(containerId.equals("8")){
                        if(currentFragment!=null && currentFragment instanceof HomeFragment)
                        if(AppConfigHolder.appConfig.getMenuThemeModel()!= null &&AppConfigHolder.appConfig.getMenuThemeModel().isShow_search_on_top()){
                            menu.findItem(quadetra.android.app.R.id.action_search).setVisible(false);
                        }
                    }
                    return true;

                case "phone_number_verification":
                case "edit_profile_info":
                case "CONTAINER_IMAGES_LIST":
                    // These screens show the bottom bar and hide both the cart and search items.
                    bottomBarView.setVisibility(View.VISIBLE);
                    menu.findItem(quadetra.android.app.R.id.action_cart).setVisible(false);
                    menu.findItem(quadetra.android.app.R.id.action_search).setVisible(false);
                    return true;

                case "0": {
                    if (currentFragment != null && currentFragment instanceof ProductFragment) {
                        menu.findItem(quadetra.android.app.R.id.action_search).setVisible(false);
                    }
                    break;
                }
                case "2":
                    break;

                // The cart item is shown with a click handler on its action view. If the item has
                // no action view, the exception is caught and the menu is still shown.
                case "4":
                    try {
                        menu.findItem(quadetra.android.app.R.id.action_cart).setVisible(true);
                        menu.findItem(quadetra.android.app.R.id.action_cart).getActionView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    JSONObject details = new JSONObject();
                                    // The new activity receives only a feature name, container id
                                    // "2" and the payment amount, with no TAG bundle, so its
                                    // onStart builds a cart fragment through the no-bundle
                                    // argument branch.
                                    details.put("feature_name", AnalyticsTracker.getFeatureName(getString(quadetra.android.app.R.string.config_shop_cart)));
                                    details.put("container_id", "2");
                                    Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                                    intent.putExtra("feature_details", details.toString());
                                    intent.putExtra("payment_amount", paymentAmount);
                                    startActivity(intent);
                                } catch (Exception e) {

                                }
                            }
                        });
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return true;
                    }

                // Container "31" only hides search.
                case "31":
                    menu.findItem(quadetra.android.app.R.id.action_search).setVisible(false);
                    return true;

                case "CONTAINER_SEARCH":
                    // The search screen hides the bottom bar and replaces the search item with a
                    // counted cart badge.
                    bottomBarView.setVisibility(View.GONE);
                    menu.findItem(quadetra.android.app.R.id.action_cart).setVisible(true);
                    menu.findItem(quadetra.android.app.R.id.action_search).setVisible(false);
                    View actionView3 = menu.findItem(quadetra.android.app.R.id.action_cart).getActionView();
                    TextView textView3 = actionView3.findViewById(quadetra.android.app.R.id.cart_custom_menu_textView);
                    textView3.setTextColor(AppHelper.getCartTextColor());
                    ArrayList<ShoppingCartItem> cartItems = getCartItems();

                    // The badge shows the size of getCartItems(): 3 items shows "3", and an empty
                    // cart hides the badge.
                    if (cartItems.size() > 0) {
                        textView3.setText(String.valueOf(cartItems.size()));
                        textView3.setVisibility(View.VISIBLE);
                    } else
                        textView3.setVisibility(View.GONE);

                    actionView3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                JSONObject details = new JSONObject();
                                details.put("feature_name", AnalyticsTracker.getFeatureName(getString(quadetra.android.app.R.string.config_shop_cart)));
                                details.put("container_id", "2");
                                Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                                intent.putExtra("feature_details", details.toString());
                                intent.putExtra("payment_amount", paymentAmount);
                                startActivity(intent);
                            } catch (Exception e) {

                            }
                        }
                    });

                    return true;

                // Same badge and cart-opening click as the search branch, but wrapped in a try, so
                // a missing action view is caught.
                case "CONTAINER_MY_ORDERS":
                    menu.findItem(quadetra.android.app.R.id.action_search).setVisible(false);
                    try {
                        menu.findItem(quadetra.android.app.R.id.action_cart).setVisible(true);
                        View actionView = menu.findItem(quadetra.android.app.R.id.action_cart).getActionView();
                        TextView textView = actionView.findViewById(quadetra.android.app.R.id.cart_custom_menu_textView);
                        textView.setTextColor(AppHelper.getCartTextColor());
                        ArrayList<ShoppingCartItem> cartItems1 = getCartItems();
                        if (cartItems1.size()>0){
                            textView.setText(String.valueOf(cartItems1.size()));
                            textView.setVisibility(View.VISIBLE);
                        }else
                            textView.setVisibility(View.GONE);
                        actionView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    JSONObject details = new JSONObject();
                                    details.put("feature_name", AnalyticsTracker.getFeatureName(getString(quadetra.android.app.R.string.config_shop_cart)));
                                    details.put("container_id", "2");
                                    Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                                    intent.putExtra("feature_details", details.toString());
                                    intent.putExtra("payment_amount", paymentAmount);
                                    startActivity(intent);
                                } catch (Exception e) {

                                }
                            }
                        });
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return true;
                    }

                // The images grid hides the bottom bar and both items.
                case "CONTAINER_IMAGES_GRID":
                    bottomBarView.setVisibility(View.GONE);
                    menu.findItem(quadetra.android.app.R.id.action_cart).setVisible(false);
                    menu.findItem(quadetra.android.app.R.id.action_search).setVisible(false);
                    return true;

                // Every other id, for example settings or support ("3"), leaves the menu as
                // inflated.
                default:
                    return true;
            }
            // Only product and cart containers reach this point
            menu.findItem(quadetra.android.app.R.id.action_product_grid_list_view).setVisible(false);
            if (currentFragment!=null){
                // createFragment builds no CartFragment2, so this needs currentFragment to have
                // been set some other way, such as through setCurrentFragment.
                if (currentFragment instanceof CartFragment2){
                    menu.findItem(quadetra.android.app.R.id.action_search).setVisible(false);
                    ArrayList<ShoppingCartItem> cartItems = getCartItems();
                    MenuItem menuItem = menu.findItem(quadetra.android.app.R.id.action_cart_edit);

                    View view = menuItem.getActionView();
                    // Stored in the cartEditView field so that cartUpdateReceiver can show or hide
                    // the label later.
                    cartEditView = view.findViewById(quadetra.android.app.R.id.cart_edit_custom_menu_textView);
                    cartEditView.setTextColor(AppHelper.getCartTextColor());
                    // The label and item are only made visible here, never hidden; hiding an empty
                    // cart's label is left to cartUpdateReceiver.
                    if (cartItems.size()>0) {
                        cartEditView.setVisibility(View.VISIBLE);
                        menuItem.setVisible(true);
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                CartFragment2 cartFragment = (CartFragment2) currentFragment;
                                // Toggles by comparing the label text: while it reads the "edit"
                                // string, a tap turns edit mode on and sets the label to the
                                // "done" string, and the next tap reverses both.
                                if (cartEditView.getText().toString().equals(getString(quadetra.android.app.R.string.edit))) {
                                    cartFragment.setEditMode(true);
                                    cartEditView.setText(getString(quadetra.android.app.R.string.done));
                                } else {
                                    cartFragment.setEditMode(false);
                                    cartEditView.setText(getString(quadetra.android.app.R.string.edit));
                                }
                            }catch (Exception e){}
                        }
                    });
                }}
        }

        return true;
    }

    /**
     * Finds the shown fragment by the containerId tag. A BackPressFragment may consume the press,
     * and a web checkout asks for confirmation instead. Otherwise the activity closes with
     * RESULT_OK and a slide-out animation.
     */
    @Override
    public void onBackPressed() {
        try {
            Fragment visibleFragment = fragmentManager.findFragmentByTag(containerId);
            if(visibleFragment != null) {
                if(visibleFragment instanceof BackPressFragment) {
                    BackPressFragment backHandlingFragment = (BackPressFragment) visibleFragment;
                    boolean isBackPressedHandled = backHandlingFragment.handleBackPressed();
                    if(isBackPressedHandled) {
                        return;
                    }
                } else if(visibleFragment instanceof WebCheckoutFragment) {
                    showLeavePageDialog();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The result is set before the default back handling so the caller receives RESULT_OK.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
        // Called after the activity starts finishing, so this animation replaces the default
        // closing transition.
        overridePendingTransition(quadetra.android.app.R.anim.shopify_left_in, quadetra.android.app.R.anim.shopify_right_out);
    }

    /**
     * The dialog's buttons decide the outcome, and the back press itself has already returned, so
     * nothing closes until "yes" is chosen.
     */
    private void showLeavePageDialog(){
        new AlertDialog.Builder(this)
                .setTitle(quadetra.android.app.R.string.leave_page_message_title)
                .setMessage(quadetra.android.app.R.string.leave_page_message)
                .setPositiveButton(quadetra.android.app.R.string.yes_button, (dialog, which) -> {
                    onLeaveConfirmed(dialog, which);
                })
                .setNegativeButton(quadetra.android.app.R.string.no_button, (dialog, which) -> {
                    onLeaveCancelled(dialog, which);
                })
                .show();
    }

    /**
     * Calls the superclass back handling directly, bypassing this class's override; otherwise the
     * web checkout check would show the dialog again.
     */
    private void onLeaveConfirmed(DialogInterface dialog, int which) {
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
        overridePendingTransition(quadetra.android.app.R.anim.shopify_left_in, quadetra.android.app.R.anim.shopify_right_out);
    }

    /**
     * "No" only dismisses the dialog, and the activity stays open.
     */
    private static void onLeaveCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registrations in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(paymentPollingReceiver);
        super.onDestroy();
    }


    /*
     * Refreshes the cart fragment and applies the forward transition animation.
     * */
    public void finishFragmentTransition(Fragment fragment) {
        // Only a CartFragment3 is refreshed and animated; any other fragment is ignored, and
        // errors are swallowed.
        try {
            if (fragment instanceof CartFragment3) {
                ((CartFragment3) fragment).refreshCart();
                // The enter-from-right animation is the mirror of the one used when going back.
                overridePendingTransition(quadetra.android.app.R.anim.shopify_right_in, quadetra.android.app.R.anim.shopify_left_out);
            }
        }catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        // On each resume the current fragment is refreshed according to its type. The three cart
        // types also show the bottom bar and hide the search image through the cart config name.
        super.onResume();
        try {
            if (currentFragment != null) {
                if (currentFragment instanceof CartFragment3) {
                    ((CartFragment3) currentFragment).refreshCart();
                    updateToolbar(true,getString(quadetra.android.app.R.string.config_shop_cart));
                }else if (currentFragment instanceof CartFragment) {
                    ((CartFragment) currentFragment).onFragmentVisible(true);
                    updateToolbar(true,getString(quadetra.android.app.R.string.config_shop_cart));
                }else if (currentFragment instanceof CartFragment2) {
                    ((CartFragment2) currentFragment).refreshCart();
                    updateToolbar(true,getString(quadetra.android.app.R.string.config_shop_cart));
                }else if(currentFragment instanceof ProductFragment) {
                    // Same toolbar state that createFragment sets for container "0".
                    updateToolbar(true, "31");

                }else if(currentFragment instanceof AccountFragment) {
                    ((AccountFragment) currentFragment).refreshData();
                }else if(currentFragment instanceof ProfileFragment) {
                    ((ProfileFragment) currentFragment).requestLoginStatus();
                }else if(currentFragment instanceof WishListFragment) {
                    ((WishListFragment) currentFragment).trackScreenView();
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.TITLE, ErrorConstants.MESSAGE, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onBackRequested() {
        // While a support chat is hosted, back requests from fragments are ignored entirely.
        if(!supportChat) {
            handleBackPress();
        }
    }

    @Override
    protected void onLayoutRefresh() {
       refreshLayout();
    }

    @Override
    public void onProfileUpdated(String field, Object o) {
        // Only the four profile and address field names open the address dialog; any other field
        // is ignored.
        switch (field) {
            case "user_profile_page_35":
            case "user_profile_page_update_address_35":
            case "user_profile_page":
            case "user_profile_page_update_address":
                showProfileDialog();
                break;
        }
    }
    public void showProfileDialog(){
        // A new dialog on every call, tagged with the "user_profile_page" source screen.
        AddressSelectionDialog popupDialog = new AddressSelectionDialog();
        Bundle args=new Bundle();
        args.putString("source_screen","user_profile_page");
        popupDialog.setArguments(args);
        popupDialog.show(getSupportFragmentManager(), popupDialog.getTag());
    }
    /**
     * hardReload true shows the bottom bar and false hides it. A className equal to the cart
     * config name or "31" hides the search image, any other non-empty name shows it, and an empty
     * one leaves it as it was.
     */
    public  void updateToolbar(boolean hardReload, String className) {

        if (bottomBarView != null) {
            if (hardReload) {
                bottomBarView.setVisibility(View.VISIBLE);
            } else {
                bottomBarView.setVisibility(View.GONE);
            }
        }
        if (!TextUtils.isEmpty(className)) {
            if (className.equals(getString(quadetra.android.app.R.string.config_shop_cart))) {
                ImageView imgView=(ImageView)findViewById(quadetra.android.app.R.id.imageView_search_view);
                if(imgView!=null) imgView.setVisibility(View.GONE);
            }else if (className.equals("31")) {
                ImageView imgView=(ImageView)findViewById(quadetra.android.app.R.id.imageView_search_view);
                if(imgView!=null) imgView.setVisibility(View.GONE);
            } else {
                ImageView imgView=(ImageView)findViewById(quadetra.android.app.R.id.imageView_search_view);
                if(imgView!=null) imgView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void passBundleToFragment(Bundle bundle) {
        // Results reach only the four fragment types listed; a bundle for any other current
        // fragment is dropped.
        if(currentFragment != null) {
            if(currentFragment instanceof SearchProductFragment) {
                ((SearchProductFragment) currentFragment).handleCartResult(bundle);
            }else if(currentFragment instanceof HomeFragment){
                ((HomeFragment) currentFragment).onRequestResult(bundle);
            }else if(currentFragment instanceof WishListFragment){
                ((WishListFragment) currentFragment).onAddToCartResult(bundle);
            }else if(currentFragment instanceof AccountFragment){
                ((AccountFragment) currentFragment).onRequestResult(bundle);
            }
        }
    }

    /**
     * Empty here; openFeature forwards to it, so calling openFeature has no effect in this class
     * unless a subclass overrides this method.
     */
    @Override
    public void onConfigLoaded(String tag, String type, ConfigModel configModel) { }

    /**
     * Empty; paymentPollingReceiver calls it before refreshing the cart fragment.
     */
    @Override
    public void onRefresh() { }

    @Override
    public void onPaymentDone() { }

    /**
     * Registered as a click listener type, but clicks do nothing here.
     */
    @Override
    public void onClick(View v) { }

    @Override
    public void onBundleResult(String tag, Bundle bundle) { }

    /**
     * Handles "cart_update_broadcast": when the cart is enabled and a CartFragment2 is shown, the
     * edit label follows the item count, visible for one or more and hidden for zero. cartEditView
     * is set only by onPrepareOptionsMenu, and any exception, including one from a label not yet
     * set, is swallowed.
     */
    private BroadcastReceiver cartUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (appHelper.isCartEnabled()) {
                    if (currentFragment != null) {
                        if (currentFragment instanceof CartFragment2) {
                            if (getCartItems().size() > 0) {
                                cartEditView.setVisibility(View.VISIBLE);
                            } else
                                cartEditView.setVisibility(View.GONE);
                        }
                    }
                }
            }catch (Exception e){

            }
        }
    };
    /**
     * Handles "payment_polling_broadcast": only a shown CartFragment reacts, by being told it is
     * visible again; other fragments ignore the broadcast.
     */
    private BroadcastReceiver paymentPollingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (currentFragment != null) {
                    if (currentFragment instanceof CartFragment) {
                        onRefresh();
                        ((CartFragment) currentFragment).onFragmentVisible(true);
                    }
                }
            }catch (Exception e){

            }
        }
    };

    /** A feature asked for from a hosted fragment: handled as a loaded config, like the other config events here. */
    @Override
    public void openFeature(String appFeatureId, String source, ConfigModel configModel) {
        onConfigLoaded(appFeatureId, source, configModel);
    }

    /** Tabs live in the main menu: this container closes and the main menu shows the feature's tab. */
    @Override
    public void switchTab(String featureId, String action) {
        // The static main-menu instance may be null, in which case no tab is switched but this
        // activity still closes.
        if (quadetra.android.app.MainMenuTypeSeven.instance != null) {
            quadetra.android.app.MainMenuTypeSeven.instance.switchTab(featureId, action);
        }
        // The result and finish happen in every case, so the caller always gets RESULT_OK.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /** The cart changed: the toolbar's cart badge and edit label are prepared again, and the registered cart screen is told. */
    @Override
    public void notifyCartChanged() {
        invalidateOptionsMenu();
        // The listener is optional. It is called through onProfileUpdated with the broadcast name
        // as the field and a null value.
        if (cartUpdateListener != null) {
            cartUpdateListener.onProfileUpdated("cart_update_broadcast", null);
        }
    }

    /** A hosted fragment that shows itself (e.g. the wish list) becomes the one the menu, resume and results go to. */
    public void setCurrentFragment(Fragment fragment) {
        // Only swaps the reference that createFragment reuses and onResume refreshes; no fragment
        // transaction is run.
        currentFragment = fragment;
    }

    /**
     * Holds a single listener: each setter call replaces the previous one, and passing null stops
     * notifications.
     */
    private OnCartUpdateListener cartUpdateListener;

    /** The cart screen shown here registers to hear of cart changes. */
    public void setCartUpdateListener(OnCartUpdateListener listener) {
        cartUpdateListener = listener;
    }
}
