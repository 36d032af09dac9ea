/*
 * Runs the store app's main screen around a drawer layout. The left drawer lists menu features,
 * the main frame shows the selected feature's fragment, and the right drawer holds a cart
 * fragment. openFeature builds a fragment through AppConfig and passes it to showFragment, which
 * pushes it onto the static AppConfigHolder.fragmentStack; onBackPressed pops that stack again.
 * currentFeatureId and the menu adapter's selected position are updated together wherever a menu
 * feature is opened, and fragments are tagged with their app_feature_id so later refreshes can
 * find them. Notification extras, local broadcasts, Firebase Dynamic Links and server-resolved
 * paths all flow through handleIntent, handleUri, handleDeepLinkMap and handleLinkType, which
 * start product, collection, search, web view or login screens or switch menu features. The menu
 * exists only after onServiceConnected has run initMenu, which is why many paths check menuAdapter
 * and menuItems for null.
 */
package quadetra.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.view.GravityCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quadetra.android.app.adapters.MenuAdapter;
import quadetra.android.app.activities.BaseActivity;
import quadetra.android.app.activities.LiveStreamingListActivity;
import quadetra.android.app.activities.LoginActivity;
import quadetra.android.app.activities.LoginRegisterActivity;
import quadetra.android.app.activities.MainActivityContainer;
import quadetra.android.app.activities.ProductActivity;
import quadetra.android.app.activities.ProductDetailsActivity;
import quadetra.android.app.activities.SplashActivity;
import quadetra.android.app.activities.TrackOrderActivity;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.CartRepository;
import quadetra.android.app.utils.ShareHelper;
import quadetra.android.app.home.AccountFragment;
import quadetra.android.app.home.CartAdapter;
import quadetra.android.app.home.CartFragment;
import quadetra.android.app.home.CartFragment3;
import quadetra.android.app.home.CategoryFragment;
import quadetra.android.app.home.HomeFragment;
import quadetra.android.app.home.MoreFragment2;
import quadetra.android.app.home.ProfileFragment;
import quadetra.android.app.home.SearchProductFragment;
import quadetra.android.app.home.WelcomeFragment;
import quadetra.android.app.home.WishListFragment;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.tasks.DeepLinkTask;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.CartHelper;
import privaza.android.baselib.utils.DebugLogger;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.LogoutTask;
import privaza.android.baselib.utils.PlobalFunctions;
import privaza.android.baselib.listeners.ConfigListener;
import privaza.android.baselib.listeners.NavigationListener;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.listeners.RecyclerViewClickListener;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.ThemeModel;
import privaza.android.baselib.model.UserBasicInfo;

public class MainMenuTypeSeven extends BaseActivity implements View.OnClickListener, CartRepository, NavigationListener, OnCartUpdateListener, ConfigListener {

    /**
     * Static handle to the most recently created screen, returned by getInstance. It is set only
     * at the end of an onCreate that completed without an exception. onDestroy clears isAlive but
     * leaves this field pointing at the destroyed activity, so callers should check isAlive before
     * relying on it.
     */
    public static MainMenuTypeSeven instance;
    /**
     * True from the end of a successful onCreate until onDestroy. It plays the same role as the
     * isAlive flags this class reads on SplashActivity and ProductActivity before finishing them.
     */
    public static boolean isAlive = false;
    /**
     * Assigned on the first showFragment call, so it stays null until a feature has been shown.
     * onResume checks it for null. onBackPressed and onProfileUpdated use it without a check, and
     * their catch blocks absorb the resulting exception.
     */
    protected FragmentManager fragmentManager;
    protected SharedPreferences.Editor prefsEditor;
    /**
     * The app_feature_id of the feature opened last. It starts as "", so it differs from any real
     * id and the first open always goes through. The menu, header and deep-link paths compare
     * against it so that picking the feature already on screen only closes the drawer instead of
     * rebuilding the fragment.
     */
    private String currentFeatureId = "";
    private Fragment currentFragment, cartFragment;
    private int[] tempLocation = new int[2];
    private String appId = "", apiKey = "";

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private RelativeLayout leftDrawer, rightDrawer;
    private RecyclerView menuList;
    private MenuAdapter menuAdapter;
    private TextView headerTitle;
    private AppConfig appConfig;
    private JSONArray menuItems;
    private ArrayList<View> menuViews;
    private CartHelper preferences;
    private int cartCount = 0;
    /**
     * Initial selection handed to the MenuAdapter constructor. It comes from the launch intent's
     * feature_json menu_position, or stays 0 when the first menu item is opened by default.
     */
    private int menuPosition = 0;
    /**
     * True when the menu selection came from an intent's menu_position rather than a user tap.
     * Taps in the menu or on the header set it back to false.
     */
    private boolean selectionPending = false;
    private Utility utility;

    public static MainMenuTypeSeven getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the views, the drawer toggle and the broadcast receivers. The menu itself is not
        // built here; onServiceConnected does that later through initMenu. Any exception in this
        // block is reported and leaves instance and isAlive unset.
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.top_bottom_in, R.anim.top_bottom_out);
        setContentView(R.layout.main_menu_type_7);
        try {
            appConfig = AppConfig.getInstance();
            appId = appConfig.getAppId();
            apiKey = appConfig.getAppSecret();
            preferences = CartHelper.getInstance(this);
            prefsEditor = sharedPreferences.edit();
            initViews();
            // Must run after initViews, because the toggle reads the drawerLayout field that
            // initViews assigns. In the other order the field would be null, the resulting
            // exception would land in the catch, and the rest of setup would be skipped.
            setupDrawerToggle();
            // Four local receivers are registered in order: user updates refresh the header name,
            // cart updates refresh the badge, pull-notification updates redraw the menu, and
            // deferred deep links go to handleDeepLinkMap. onDestroy unregisters the same four.
            LocalBroadcastManager
                    .getInstance(this)
                    .registerReceiver(userUpdateReceiver, new IntentFilter("user_update_broadcast"));
            LocalBroadcastManager
                    .getInstance(this)
                    .registerReceiver(cartUpdateReceiver, new IntentFilter("cart_update_broadcast"));
            LocalBroadcastManager
                    .getInstance(this)
                    .registerReceiver(notificationReceiver, new IntentFilter("pull_notifications_update_broadcast"));
            LocalBroadcastManager
                    .getInstance(this)
                    .registerReceiver(deferredDeepLinkReceiver, new IntentFilter("deferred_deep_link"));
            sharedPreferences = getSharedPreferences(getPackageName(), 0);
            // Set last, so a failure anywhere above leaves the static handle and isAlive
            // untouched.
            instance = this;
            isAlive = true;
        } catch (Exception e) {
            new ErrorReportTask(this, e, appId, apiKey, "").execute();
            e.printStackTrace();
        }
        // Runs outside the try, so it happens even when setup above has thrown.
        PlobalFunctions.init(this, MainMenuTypeSeven.this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A screen reached again through onNewIntent can carry a feature to open and deep-link
        // data. Both are handled here, but the deep-link part only runs after a short delay.
        if (intent != null) {

            try {
                if (intent.hasExtra("feature_json")) {

                    Bundle bundle = intent.getExtras();
                    final String featureJson = bundle.getString("feature_json");

                    final JSONObject jsonObject = new JSONObject(featureJson);
                    // The menu highlight moves only when the requested feature differs from the
                    // one on screen and the JSON carries menu_position. The adapter check matters
                    // because menuAdapter is null until initMenu has run.
                    if (!currentFeatureId.equals(jsonObject.getString("app_feature_id"))) {

                        if (menuAdapter != null) {
                            if (jsonObject.has("menu_position")) {
                                int index = jsonObject.getInt("menu_position");
                                menuPosition = index;
                                selectionPending = true;
                                menuAdapter.setSelectedPosition(menuPosition);
                            }
                        }
                    }

                    // Runs for any feature_json, including the feature already shown. In that case
                    // showFragment removes the existing fragment with the same app_feature_id and
                    // adds a fresh one.
                    openFeature(jsonObject);
                }

            } catch (Exception ignored) {

            }

            try {

                // The new intent is passed along explicitly, because getIntent() keeps returning
                // the intent that first launched this activity; onNewIntent here never calls
                // setIntent.
                final Intent finalIntent = intent;

                // Notification and link handling is posted 100 ms later on the main looper.
                // handleIntent runs first, then handleDynamicLink with the same intent.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        handleIntent(finalIntent);
                        handleDynamicLink(finalIntent);

                    }
                }, 100);


            } catch (Exception e) {
                new ErrorReportTask(this, e, appId, apiKey, "").execute();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {

            // refreshContent delegates to reloadContent in the base class before the refresh flags
            // are checked.
            refreshContent();
            // Two flags are stored in CartHelper. The menu flag redraws the menu and is cleared
            // only when it was set. The content flag is cleared whenever either flag was set, and
            // it also triggers the per-fragment refresh below.
            if (preferences.isMenuRefreshNeeded() || preferences.isContentRefreshNeeded()) {

                if (preferences.isMenuRefreshNeeded()) {
                    if (menuAdapter != null) {
                        menuAdapter.notifyDataSetChanged();
                    }
                    preferences.setMenuRefreshNeeded(false);
                }
                preferences.setContentRefreshNeeded(false);

                // A non-empty currentFeatureId and a non-null fragmentManager together mean at
                // least one feature has been shown through showFragment. Fragments are found by
                // the app_feature_id tag that showFragment gives them, so hidden fragments lower
                // in the stack are refreshed too.
                if (!TextUtils.isEmpty(currentFeatureId) && fragmentManager != null && menuItems != null && menuItems.length() > 0) {

                    for (int i = 0; i < menuItems.length(); i++) {
                        JSONObject jsonObject = menuItems.getJSONObject(i);
                        Fragment fragment = fragmentManager.findFragmentByTag(jsonObject.getString("app_feature_id"));
                        if (fragment != null) {
                            // Only the first type in this chain that matches a fragment gets
                            // refreshed, so CartFragment3 is tested before CartFragment. Any
                            // exception in the loop is swallowed, and the remaining fragments are
                            // then skipped.
                            if (fragment instanceof CartFragment3) {
                                ((CartFragment3) fragment).refreshData();
                            } else if (fragment instanceof CartFragment) {
                                ((CartFragment) fragment).onFragmentVisible(true);
                            } else if (fragment instanceof WelcomeFragment) {
                                ((WelcomeFragment) fragment).refreshData();
                            } else if (fragment instanceof HomeFragment) {
                                ((HomeFragment) fragment).refreshAll();
                            } else if (fragment instanceof CategoryFragment) {
                                ((CategoryFragment) fragment).refreshData();
                            } else if (fragment instanceof CartAdapter) {
                                ((CartAdapter) fragment).refreshData();
                            } else if (fragment instanceof MoreFragment2) {
                                ((MoreFragment2) fragment).refreshData();
                            } else if (fragment instanceof WishListFragment) {
                                ((WishListFragment) fragment).refreshData();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The badge is recounted each time the screen becomes visible, in addition to updates from
        // cart broadcasts and notifyCartChanged.
        updateCartBadge();
    }


    /**
     * This method gets the views from xml and initializes them.
     */
    private void initViews() {

        drawerLayout = (DrawerLayout) findViewById(R.id.main_menu_7_drawer_layout);
        leftDrawer = (RelativeLayout) findViewById(R.id.main_menu_7_drawer_relativeLayout);
        rightDrawer = (RelativeLayout) findViewById(R.id.main_menu_7_drawer_right_relativeLayout);
        menuList = (RecyclerView) findViewById(R.id.menu_layout_7_ListView);
        // menuViews is only created and cleared in the shown code. The list layout is set before
        // initMenu later attaches the adapter.
        menuList.setLayoutManager(new LinearLayoutManager(this));
        menuViews = new ArrayList<>();
        RelativeLayout menuHeader = (RelativeLayout) findViewById(R.id.drawer_7_header_title_LinearLayout);
        headerTitle = (TextView) findViewById(R.id.drawer_7_header_title_textView);
        // The right (cart) drawer takes its width from AppHelper.getDrawerWidth rather than from
        // the layout file.
        rightDrawer.getLayoutParams().width = AppHelper.getDrawerWidth();

        // Menu theme colours: the background colours the left drawer, and the text colour tints
        // the header icon, divider and title. The divider gets alpha 0.3 and the icon image alpha
        // 128 out of 255, about half. Color.parseColor throws on a malformed string and the catch
        // ignores it; the background is applied first, so a bad text colour still leaves the
        // background set.
        if (AppConfigHolder.appConfig.getMenuThemeModel() != null) {
            try {
                ThemeModel themeModel = AppConfigHolder.appConfig.getMenuThemeModel();
                if (!TextUtils.isEmpty(themeModel.getBg_color())) {
                    leftDrawer.setBackgroundColor(Color.parseColor(themeModel.getBg_color()));
                }
                if (!TextUtils.isEmpty(themeModel.getText_color())) {
                    int textColor = Color.parseColor(themeModel.getText_color());
                    ImageView user = (ImageView) findViewById(R.id.drawer_7_header_group_imageView);
                    View header_divider = findViewById(R.id.drawer_7_header_divider);
                    header_divider.setBackgroundColor(textColor);
                    header_divider.setAlpha(0.3f);
                    user.setColorFilter(textColor);
                    user.setImageAlpha(128);
                    headerTitle.setTextColor(textColor);
                }
            } catch (Exception ignored) {

            }
        }

        // Tapping the drawer header opens the profile menu feature. When the native profile is
        // enabled and nobody is logged in, it opens login instead.
        menuHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The native profile counts only when the preference is true and the customer
                // account setting is neither empty nor equal to the disabled string.
                boolean is_native_profile = sharedPreferences.getBoolean(getString(R.string.tag_isNativeMyProfile), false);

                if (is_native_profile) {
                    // utility is assigned by updateUserName, which initViews calls further down
                    // before the header can be tapped.
                    final String id = utility.getCustomerAccountSettings();
                    if (TextUtils.isEmpty(id) || id.equalsIgnoreCase(getString(R.string.disabled))) {
                        is_native_profile = false;
                    }
                }

                if (is_native_profile) {

                    if (utility.IsUserLoggedIn()) {
                        try {
                            if (menuItems != null && menuItems.length() > 0) {

                                // Scans the menu for the first item whose feature_id is the
                                // profile feature. If it is not the current feature, it is
                                // highlighted and opened with its menu_position; otherwise the
                                // drawer just closes. With no profile item in the menu, the tap
                                // does nothing.
                                for (int i = 0; i < menuItems.length(); i++) {

                                    JSONObject jsonObject = menuItems.getJSONObject(i);
                                    if (jsonObject.getString("feature_id").equals(getString(R.string.config_shop_profile))) {
                                        if (!currentFeatureId.equals(jsonObject.getString("app_feature_id"))) {
                                            if (menuAdapter != null) {
                                                menuAdapter.setSelectedPosition(i);
                                            }

                                            selectionPending = false;
                                            if (menuItems != null && menuItems.length() > i) {
                                                jsonObject.put("menu_position", i);
                                                openFeature(jsonObject);
                                            }

                                        } else {
                                            setDrawerOpen(false);
                                        }
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                    } else {
                        // handleLogin returning false means the application did not take over
                        // login, so LoginActivity is started with request code 201.
                        // onActivityResult refreshes the header name when that screen returns
                        // login equal to 10.
                        if (!MyApplication.getInstance().handleLogin(MainMenuTypeSeven.this)) {

                            Intent intent = new Intent(MainMenuTypeSeven.this, LoginActivity.class);
                            intent.putExtra("is_guest_login", false);
                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_more));
                            startActivityForResult(intent, 201);
                            MainMenuTypeSeven.this.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    }
                } else {

                    // When the native profile is off, the profile menu item is opened the same way
                    // whether or not the user is logged in.
                    try {
                        if (menuItems != null && menuItems.length() > 0) {

                            for (int i = 0; i < menuItems.length(); i++) {

                                JSONObject jsonObject = menuItems.getJSONObject(i);
                                if (jsonObject.getString("feature_id").equals(getString(R.string.config_shop_profile))) {
                                    if (!currentFeatureId.equals(jsonObject.getString("app_feature_id"))) {
                                        if (menuAdapter != null) {
                                            menuAdapter.setSelectedPosition(i);
                                        }

                                        selectionPending = false;
                                        if (menuItems != null && menuItems.length() > i) {
                                            jsonObject.put("menu_position", i);
                                            openFeature(jsonObject);
                                        }

                                    } else {
                                        setDrawerOpen(false);
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // The layout's floating action button is never used on this screen.
        fab.setVisibility(View.GONE);

        // Besides filling in the header name, this call assigns the utility field that the header
        // click listener depends on.
        updateUserName();

        //to increase drawer open sensitivity by increasing edge size

        try {
            // Reflection reads the DrawerLayout's private left ViewDragHelper and its edge size,
            // then multiplies the edge size by four. For example, a 20 px edge becomes 80 px, so a
            // swipe can start further from the left edge. Only the left drawer's dragger changes.
            // If the fields are absent or inaccessible, the error is reported and the default edge
            // stays.
            Field mDragger = drawerLayout.getClass().getDeclaredField("mLeftDragger");
            mDragger.setAccessible(true);
            ViewDragHelper draggerObj = (ViewDragHelper) mDragger.get(drawerLayout);

            Field mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
            mEdgeSize.setAccessible(true);
            int edge = mEdgeSize.getInt(draggerObj);

            Point point = new Point();
            MainMenuTypeSeven.this.getWindowManager().getDefaultDisplay().getSize(point);
            // Multiplies the current value, so it relies on initViews running only once per
            // onCreate.
            mEdgeSize.setInt(draggerObj, edge * 4);


        } catch (Exception e) {
            new ErrorReportTask(this, e, appId, apiKey, "").execute();
        }
    }

    private void showCartFragment() {
        // Only runs when a cart feature exists; otherwise cartFragment stays null and the
        // drawer-drag handler has nothing to notify. Exceptions here surface in initMenu's catch,
        // which reports them.
        JSONObject featureObject = AppHelper.getFeature(getString(R.string.config_shop_cart));
        if (featureObject != null) {
            cartFragment = appConfig.createFragment(MainMenuTypeSeven.this, featureObject);

            Bundle args = new Bundle();
            args.putString("app_details", appConfig.getAppDetails(MainMenuTypeSeven.this).toString());
            args.putString("feature_details", featureObject.toString());
            args.putInt("page_position", 0);
            // drawer marks this copy as the cart shown in the right drawer. showFragment passes
            // primary when the cart is opened as a main feature.
            args.putString("typeOfCart", "drawer");// drawer & primary

            cartFragment.setArguments(args);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // Added with the cart feature string as its tag, in the right drawer's own container.
            // It is not pushed onto fragmentStack, so back navigation never removes it.
            transaction
                    .add(R.id.main_menu_7_right_frame_container, cartFragment, getString(R.string.config_shop_cart));
            transaction.commit();
        }
    }

    /**
     * This method loads the menu items, opens the initial feature and sets up the menu list.
     */
    private void initMenu() {

        try {

            // menuItems is shared by every later lookup: menu taps, header taps, deep links,
            // onResume refreshes and openWishlist.
            menuItems = AppHelper.getMenuFeatures();
            JSONObject featureObject = null;

            Intent intent = getIntent();
            if (intent != null) {

                // A feature_json extra on the launch intent picks the start feature. Its
                // menu_position, when present, becomes the adapter's initial selection and marks
                // the selection as pending.
                if (intent.hasExtra("feature_json")) {

                    Bundle bundle = intent.getExtras();
                    final String featureJson = bundle.getString("feature_json");

                    if (!TextUtils.isEmpty(featureJson)) {
                        featureObject = new JSONObject(featureJson);
                        if (featureObject.has("menu_position")) {
                            menuPosition = featureObject.getInt("menu_position");
                            selectionPending = true;
                        }
                    }

                }

                final Intent finalIntent = intent;
                // Deep-link handling is posted 100 ms later. Here finalIntent and getIntent()
                // refer to the same launch intent.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        handleIntent(finalIntent);

                        handleDynamicLink(getIntent());
                    }
                }, 100);
            }

            // With no requested feature, the first menu item opens at position 0. An empty menu
            // makes getJSONObject(0) throw, the catch reports it, and neither the adapter nor the
            // cart drawer gets set up.
            if (featureObject == null) {
                featureObject = menuItems.getJSONObject(0);
                featureObject.put("menu_position", 0);
            }

            // Opened before the adapter exists, so menuAdapter is still null here. The highlight
            // is instead passed to the constructor below through menuPosition.
            openFeature(featureObject);

            // Menu taps: a negative index is ignored, and the login item shows the logout or login
            // flow instead of a fragment. Tapping the feature already shown only closes the
            // drawer; any other item is highlighted, tagged with its menu_position and opened.
            menuAdapter = new MenuAdapter(this, menuItems, AppHelper.getPrimaryColor(), menuPosition, new RecyclerViewClickListener() {
                @Override
                public void onClicked(View view, int index) {

                    if (index >= 0) {
                        try {
                            JSONObject jsonObject = menuItems.getJSONObject(index);
                            if (!jsonObject.getString("feature_id").equals(getResources().getString(R.string.config_login))) {
                                if (!currentFeatureId.equals(jsonObject.getString("app_feature_id"))) {
                                    if (menuAdapter != null) {
                                        menuAdapter.setSelectedPosition(index);
                                    }
                                    selectionPending = false;
                                    if (menuItems != null && menuItems.length() > index) {
                                        jsonObject.put("menu_position", index);
                                        openFeature(jsonObject);
                                    }

                                } else {
                                    setDrawerOpen(false);
                                }
                            } else {
                                showLogoutDialog();
                            }
                        } catch (Exception e) {
                            new ErrorReportTask(MainMenuTypeSeven.this, e, appId, apiKey, "").execute();
                        }
                    }
                }
            });

            menuList.setAdapter(menuAdapter);
            menuViews.clear();
            // The cart fragment is added after the adapter is attached, so an earlier failure in
            // this try skips it.
            showCartFragment();

        } catch (Exception e) {
            new ErrorReportTask(this, e, appId, apiKey, "").execute();
        }
    }

    /**
     * This method initializes Drawer toggle button and binds a toggle listener.
     */
    private void setupDrawerToggle() {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu(); //Creates call to onPrepareOptionsMenu()

            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Fires when a drag starts while both drawers are closed. This check does not tell
                // which edge the drag starts from, so the start of a left-drawer swipe also
                // notifies the cart fragment before either drawer becomes visible.
                if (newState == DrawerLayout.STATE_DRAGGING && !(drawerLayout.isDrawerOpen(GravityCompat.END)) && !(drawerLayout.isDrawerOpen(GravityCompat.START))) {
                    if (cartFragment instanceof CartFragment3) {
                        ((CartFragment3) cartFragment).onDrawerDragging();
                    } else if (cartFragment instanceof CartFragment) {
                        ((CartFragment) cartFragment).onFragmentVisible(true);
                    }

                }
            }

            @Override
            public void onDrawerOpened(View view) {
                invalidateOptionsMenu(); //Creates call to onPrepareOptionsMenu()

                // A pending menu refresh is applied when the left drawer finishes opening, and the
                // flag is cleared so it runs once.
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    if (preferences.isMenuRefreshNeeded()) {
                        preferences.setMenuRefreshNeeded(false);
                        if (menuAdapter != null) {
                            menuAdapter.notifyDataSetChanged();
                        }
                    }
                }

                if (selectionPending) {

                } else {

                }
                // Hides the soft keyboard using the focused view's window token. When nothing has
                // focus, the keyboard is left alone.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * This method loads given fragment in the container provided.
     *
     * @param fragment       fragment to be loaded
     * @param featureDetails getting fragments arguments
     */
    public void showFragment(Fragment fragment, JSONObject featureDetails) {
        try {
            if (fragment != null) {
                String feature_id = featureDetails.getString("feature_id");
                String title = featureDetails.getString("feature_name");
                String appFeatureId = featureDetails.getString("app_feature_id");
                // The title is stored in AppHelper as well as set on the toolbar further down.
                AppHelper.setCurrentTitle(title);

                Bundle args = new Bundle();

                args.putString("app_details", appConfig.getAppDetails(this).toString());
                args.putString("feature_details", featureDetails.toString());
                args.putString("app_feature_id", appFeatureId);
                args.putInt("page_position", 0);
                // Marks the cart as the main-frame copy, as opposed to the drawer copy that
                // showCartFragment creates.
                if (feature_id.equals(getString(R.string.config_shop_cart))) {
                    args.putString("typeOfCart", "primary");
                }

                fragmentManager = getSupportFragmentManager();
                fragment.setArguments(args);
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // Any stacked fragment with the same app_feature_id, compared ignoring case, is
                // removed from both the transaction and the stack. The new top is then paused and
                // hidden. Example: stack [Home a, Cart b] and feature a opens again, so Home is
                // removed, leaving [Cart]. Cart is paused and hidden, and the new Home is pushed,
                // giving [Cart, Home]. Every stacked fragment must carry feature_details in its
                // arguments, or the exception skips the commit.
                if (AppConfigHolder.fragmentStack.size() > 0) {
                    for (int i = 0; i < AppConfigHolder.fragmentStack.size(); i++) {

                        String s = AppConfigHolder.fragmentStack.get(i).getArguments().getString("feature_details");
                        JSONObject jsonObject = new JSONObject(s);

                        if (appFeatureId.equalsIgnoreCase(jsonObject.getString("app_feature_id"))) {

                            transaction.remove(AppConfigHolder.fragmentStack.get(i));
                            AppConfigHolder.fragmentStack.remove(i);
                        }
                    }
                    if (!AppConfigHolder.fragmentStack.isEmpty()) {
                        // onPause is called directly on the fragment, outside the fragment
                        // manager's lifecycle. onBackPressed makes the matching onResume call when
                        // this fragment comes back to the top.
                        AppConfigHolder.fragmentStack.lastElement().onPause();
                        transaction.hide(AppConfigHolder.fragmentStack.lastElement());
                    }
                }


                // Tagged with its app_feature_id, which is the key that onResume and
                // onProfileUpdated use with findFragmentByTag.
                transaction.add(R.id.main_menu_7_frame_container, fragment, appFeatureId);
                AppConfigHolder.fragmentStack.push(fragment);
                transaction.commit();

                setToolbarTitle(featureDetails.getString("feature_name"));
                // Shows or hides the cart icon and locks or unlocks the right drawer to match the
                // new feature, then closes the drawers.
                setCartMode(feature_id);
                setDrawerOpen(false);

            } else {
                // A null fragment only logs; the stack, title and drawer stay unchanged.
                DebugLogger.log("MainActivity", "Error in creating fragment");
            }
        } catch (Exception e) {
            DebugLogger.log("", e.getLocalizedMessage());
            new ErrorReportTask(this, e, appId, apiKey, "").execute();
        }
    }

    /**
     * Opens the left drawer when true, otherwise closes whichever drawer is open.
     *
     * @param isOpen drawer condition
     */
    @Override
    public void setDrawerOpen(boolean isOpen) {

        if (isOpen) {
            drawerLayout.openDrawer(leftDrawer);
        } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(leftDrawer);

        } else if (drawerLayout.isDrawerOpen(GravityCompat.END)) {

            drawerLayout.closeDrawer(rightDrawer);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after onCreate has finished so the toolbar's drawer indicator matches the restored
        // drawer state.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        drawerToggle.onConfigurationChanged(newConfig);
    }


    @Override
    public void onBackPressed() {

        // Back closes an open drawer first. Only when both drawers are closed does it move through
        // the fragment stack.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            setDrawerOpen(false);
        } else if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            setDrawerOpen(false);
        } else {
            if (AppConfigHolder.fragmentStack.size() < 1) {
                super.onBackPressed();
            } else {

                // With a single stacked feature, back leaves the activity. Its arguments must
                // still include feature_details with a feature_id; if not, the error is reported
                // and the activity stays open.
                if (AppConfigHolder.fragmentStack.size() == 1) {
                    try {

                        Bundle args = AppConfigHolder.fragmentStack.get(AppConfigHolder.fragmentStack.size() - 1).getArguments();
                        JSONObject jsonObject = new JSONObject(args.getString("feature_details"));
                        jsonObject.getString("feature_id");
                        super.onBackPressed();
                    } catch (Exception e) {

                        new ErrorReportTask(this, e, appId, apiKey, "").execute();
                    }

                } else {

                    try {

                        // Example: for stack [Home, Cart], Cart is paused and removed, and Home
                        // gets onResume and is shown again. The title, cart mode, menu highlight
                        // and currentFeatureId are then restored from Home's feature_details. The
                        // highlight changes only when that JSON holds menu_position.
                        FragmentTransaction ft = fragmentManager.beginTransaction();

                        AppConfigHolder.fragmentStack.lastElement().onPause();
                        ft.remove(AppConfigHolder.fragmentStack.pop());
                        AppConfigHolder.fragmentStack.lastElement().onResume();
                        ft.show(AppConfigHolder.fragmentStack.lastElement());
                        ft.commit();
                        currentFragment = AppConfigHolder.fragmentStack.get(AppConfigHolder.fragmentStack.size() - 1);
                        Bundle args = currentFragment.getArguments();
                        JSONObject jsonObject = new JSONObject(args.getString("feature_details"));
                        String feature_id = jsonObject.getString("feature_id");
                        String title = jsonObject.getString("feature_name");

                        setCartMode(feature_id);
                        if (jsonObject.has("menu_position")) {

                            if (menuAdapter != null) {
                                menuAdapter.setSelectedPosition(jsonObject.getInt("menu_position"));
                            }

                        }

                        currentFeatureId = jsonObject.getString("app_feature_id");
                        setToolbarTitle(title);


                    } catch (Exception e) {
                        new ErrorReportTask(this, e, appId, apiKey, "").execute();
                    }

                }
            }

        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Dropping the saved fragment state keeps recreation from restoring fragments that would
        // not be in the static fragmentStack, which onDestroy clears. initMenu builds the screen
        // again instead.
        outState.remove("android:support:fragments");
    }


    public void openFeature(JSONObject jFeatureDetails) {
        try {
            // Reading feature_id first means a feature without it throws before currentFeatureId
            // changes.
            jFeatureDetails.getString("feature_id");
            // currentFeatureId changes even when createFragment returns null and nothing is shown.
            currentFeatureId = jFeatureDetails.getString("app_feature_id");

            Fragment f = appConfig.createFragment(MainMenuTypeSeven.this, jFeatureDetails);
            // currentFragment is the target that passBundleToFragment forwards results to.
            currentFragment = f;


            if (f != null) {

                showFragment(f, jFeatureDetails);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, appId, apiKey, "").execute();
        }
    }

    /**
     * This method refreshes the menu and closes all drawers.
     */
    @Override
    public void closeDrawers() {
        // The adapter is redrawn before the drawers close.
        refreshMenu();

        try {
            drawerLayout.closeDrawers();

        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(this, e, appId, apiKey, "").execute();
        }
    }

    /**
     * This method updates navigation drawer.
     */
    private void refreshMenu() {

        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The fragment stack is static, so it is emptied here to keep a later instance from seeing
        // this activity's fragments. The four receivers registered in onCreate are unregistered
        // below.
        AppConfigHolder.fragmentStack.clear();
        isAlive = false;
        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(userUpdateReceiver);
        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(cartUpdateReceiver);
        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(notificationReceiver);
        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(deferredDeepLinkReceiver);

    }

    /**
     * This method shows logout dialog for the user
     */
    private void showLogoutDialog() {

        try {
            // A user counts as logged in here when both UserBasicInfo values are non-empty.
            // Choosing Yes runs LogoutTask with the ErrorConstants ids; No only dismisses the
            // dialog.
            if (!TextUtils.isEmpty(UserBasicInfo.getFbUserName()) && !TextUtils.isEmpty(UserBasicInfo.getPlobalUserId())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Do you want to Logout?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new LogoutTask(getApplicationContext(), ErrorConstants.appId, ErrorConstants.apiKey).execute();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                // Without a logged-in user, the login screen opens unless the application handles
                // login itself.
                if (!MyApplication.getInstance().handleLogin(MainMenuTypeSeven.this)) {
                    Intent intent = new Intent(MainMenuTypeSeven.this, LoginActivity.class);
                    intent.putExtra("app_id", ErrorConstants.appId);
                    intent.putExtra("api_key", ErrorConstants.apiKey);
                    startActivity(intent);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(this, e, appId, apiKey, "").execute();
        }
    }

    @Override
    public void onFeatureSelected(final String featureId, String type) {
        try {
            // Matches menu items by feature_id, and only when AppHelper knows the feature. The
            // first match is highlighted and opened, or the drawer just closes if that feature is
            // already current. Unlike a menu tap, this path leaves selectionPending unchanged.
            if (!TextUtils.isEmpty(featureId) && AppHelper.getFeature(featureId) != null) {
                if (menuItems != null && menuItems.length() > 0) {
                    for (int i = 0; i < menuItems.length(); i++) {

                        JSONObject jsonObject = menuItems.getJSONObject(i);
                        if (featureId.equals(jsonObject.getString("feature_id"))) {
                            if (!currentFeatureId.equals(jsonObject.getString("app_feature_id"))) {
                                if (menuAdapter != null) {
                                    menuAdapter.setSelectedPosition(i);
                                }

                                if (menuItems != null && menuItems.length() > i) {
                                    jsonObject.put("menu_position", i);
                                    openFeature(jsonObject);
                                }

                            } else {
                                setDrawerOpen(false);
                            }
                            break;
                        }
                    }
                }
            }

            // A drawer source closes the drawer even when no feature matched. A null type makes
            // the switch throw, and the empty catch swallows it.
            switch (type) {

                case "drawer":
                    setDrawerOpen(false);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {

        }


    }

    @Override
    public void onConfigSelected(String config, String type, ConfigModel configModel) {

        try {
            // Same as onFeatureSelected, except the match is by app_feature_id and existence is
            // checked through getFeatureByAppId.
            if (!TextUtils.isEmpty(config) && AppHelper.getFeatureByAppId(config) != null) {

                if (menuItems != null && menuItems.length() > 0) {
                    for (int i = 0; i < menuItems.length(); i++) {

                        JSONObject jsonObject = menuItems.getJSONObject(i);
                        if (config.equals(jsonObject.getString("app_feature_id"))) {
                            if (!currentFeatureId.equals(jsonObject.getString("app_feature_id"))) {
                                if (menuAdapter != null) {
                                    menuAdapter.setSelectedPosition(i);
                                }

                                if (menuItems != null && menuItems.length() > i) {
                                    jsonObject.put("menu_position", i);
                                    openFeature(jsonObject);
                                }

                            } else {
                                setDrawerOpen(false);
                            }
                            break;
                        }
                    }
                }


            }

            switch (type) {

                case "drawer":
                    setDrawerOpen(false);
                    break;
                default:
                    break;
            }
        } catch (Exception ignored) {

        }


    }

    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {
        // The menu and the first feature are built once the service connection is made. Each call
        // rebuilds the adapter, reopens the start feature and adds a cart fragment to the right
        // container.
        initMenu();
        // An empty currency in the app config triggers message 14 with no payload.
        if (TextUtils.isEmpty(AppConfigHolder.appConfig.getCurrency())) {

            sendMessage(14, null);
        }

    }


    /**
     * method to handle Deeplink's
     */
    private void handleIntent(Intent intent) {

        SharedPreferences preferences;
        try {
            preferences = getSharedPreferences(getPackageName(), 0);
            if (intent != null) {

                // Check notification
                String targetUrl = "";
                // target_url is an intent extra read separately from the intent's data URI.
                if (intent.hasExtra("target_url")) {
                    targetUrl = intent.getStringExtra("target_url");
                }

                // The live-streaming extra opens the stream list, and processing of the same
                // intent continues afterwards.
                if (intent.hasExtra("live_streaming_redirect") && intent.getBooleanExtra("live_streaming_redirect", false)) {
                    startActivity(new Intent(this, LiveStreamingListActivity.class));
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }

                if (!TextUtils.isEmpty(targetUrl)) {

                    Uri data = Uri.parse(targetUrl);


                    // Check if product
                    String product_id = AppHelper.getIdFromUrl(targetUrl, "products");
                    if (!TextUtils.isEmpty(product_id)) {
                        Intent intentProduct = new Intent(this, ProductDetailsActivity.class);
                        ProductModel productModel = new ProductModel();

                        if (AppHelper.isShopHost(this, data.getHost())) {
                            productModel.setProductHandle(product_id);
                        } else {
                            productModel.setProduct_id(product_id);
                        }

                        intentProduct.putExtra("TAG", productModel);
                        intentProduct.putExtra("ID", 0);
                        startActivity(intentProduct);
                        return;
                    }

                    // Check if collection
                    String collection_id = AppHelper.getIdFromUrl(targetUrl, "collections");
                    // A collections segment opens the collection list in the same way. An optional
                    // title query parameter sets the screen title.
                    if (!TextUtils.isEmpty(collection_id)) {
                        Intent intentProduct = new Intent(this, ProductActivity.class);
                        CategoryModel categoryModel = new CategoryModel();

                        if (AppHelper.isShopHost(this, data.getHost())) {
                            categoryModel.setHandle(collection_id);
                        } else {
                            categoryModel.setCategory_id(collection_id);
                        }

                        intentProduct.putExtra(getString(R.string.categorymodel), categoryModel);
                        String title = AppHelper.getQueryParameter(targetUrl, "title");
                        if (!TextUtils.isEmpty(title)) {
                            intentProduct.putExtra(getString(R.string.title), title);
                        }
                        intentProduct.putExtra("ID", categoryModel.getCategory_id());
                        startActivity(intentProduct);
                        return;
                    }

                    // When target_url is neither a product nor a collection, handleUri gets it as
                    // both URI and fallback URL. The method does not return here, so the intent's
                    // own data below is handled as well.
                    if (data != null) {
                        handleUri(data, targetUrl);
                    }


                }


                Uri data;
                // A pending deep link stored in AppConfigHolder takes precedence over the intent's
                // data and is cleared so it is used only once.
                if (!TextUtils.isEmpty(AppConfigHolder.pendingDeepLink)) {
                    data = Uri.parse(AppConfigHolder.pendingDeepLink);
                    AppConfigHolder.pendingDeepLink = "";
                } else {
                    data = intent.getData();
                }

                // Destroying splash
                try {
                    // Finishes the splash screen if it is still alive, so that back from the
                    // linked screen does not return to it.
                    if (SplashActivity.isAlive) {
                        if (SplashActivity.getInstance() != null) {
                            SplashActivity.getInstance().finish();
                        }
                    }
                } catch (Exception ignored) {
                }

                // With no URI anywhere, a stored referrer URL is used. handleUri clears that
                // preference after opening a product or collection, so it is not replayed.
                if (data == null) {
                    String url = preferences.getString(getString(R.string.deeplink_referrer_url), "");
                    DebugLogger.log("Deeplinking", "goToDeepLinkedScreen ->  data == null -> deeplink_referrer_url - " + url);
                    if (!TextUtils.isEmpty(url)) {
                        data = Uri.parse(url);
                    }
                }

                // An empty target URL here means a URI without path segments opens nothing.
                handleUri(data, "");
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.appId, ErrorConstants.apiKey, getClass().getSimpleName()).execute();
        }

    }

    /**
     * Copies each query parameter into a JSON object. For example, ?title=Sale&q=red gives
     * {"title":"Sale","q":"red"}. A repeated name keeps only its first value, because
     * getQueryParameter returns the first one. An opaque URI makes getQueryParameterNames throw
     * UnsupportedOperationException, which is not caught here.
     */
    public JSONObject uriToJson(Uri uri) {
        JSONObject jsonObject = new JSONObject();

        for (String queryName : uri.getQueryParameterNames()) {
            String queryValue = uri.getQueryParameter(queryName);
            try {
                jsonObject.put(queryName, queryValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 202 comes from the register link type. A register value of 10 refreshes the
        // header and, outside preview apps, registers the stored ID and EMAIL with Intercom,
        // skipping this when no ID is stored. Because the else below belongs to the 201 check,
        // super also receives 202 results.
        if (requestCode == 202) {
            if (data != null) {
                if (data.getIntExtra("register", 0) == 10) {

                    updateUserName();
                    if (!AppConfigHolder.appConfig.is_preview_app()) {

                        Utility utility = Utility.getInstance(this);
                        String email = "";
                        String id = utility.getKeyValuePair("ID");
                        if (!TextUtils.isEmpty(id)) {
                            email = utility.getKeyValuePair("EMAIL");

                            Registration user = Registration.create().withUserId(id).withEmail(email);
                            Intercom.client().registerIdentifiedUser(user);
                        }
                    }
                }


            }
        }

        // Request 201 comes from the login screens started in this class. Only login equal to 10
        // refreshes the header, and super never sees 201.
        if (requestCode == 201) {
            if (data != null) {
                if (data.getIntExtra("login", 0) == 10) {
                    updateUserName();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * This method shows the customer's name if logged in, else the guest title
     */
    private void updateUserName() {

        // Also assigns the utility field that the header click listener uses.
        utility = Utility.getInstance(MainMenuTypeSeven.this);

        if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            // The name is shown only when a login is stored and SDKUtility has customer details;
            // otherwise the guest title appears.
            headerTitle.setText(SDKUtility.getCustomer().firstName + " " + SDKUtility.getCustomer().lastName);
        } else {

            headerTitle.setText(getString(R.string.guest_title));
        }


    }

    private void updateCartBadge() {
        // The badge counts cart entries, not item quantities, so two units of one product show 1.
        // An empty cart clears the text instead of showing 0.
        ArrayList<ShoppingCartItem> cartList = getCartItems();
        if (cartList.size() > 0) {
            cartBadge.setText(String.valueOf(cartList.size()));
        } else {
            cartBadge.setText("");
        }

    }

    private void setCartMode(String feature_id) {

        // The values follow DrawerLayout's lock modes, where 1 is LOCK_MODE_LOCKED_CLOSED and 0 is
        // LOCK_MODE_UNLOCKED. While the cart itself is the main feature, the cart icon is hidden
        // and the right drawer cannot be swiped open; any other feature shows the icon and unlocks
        // the drawer.
        int lockmode = 0;
        if (feature_id.equals(getString(R.string.config_shop_cart))) {
            lockmode = 1;
            cartView.setVisibility(View.GONE);
        } else {
            lockmode = 0;
            cartView.setVisibility(View.VISIBLE);
        }


        drawerLayout.setDrawerLockMode(lockmode, rightDrawer);
    }

    /**
     * Refreshes the header name on user_update_broadcast.
     */
    private BroadcastReceiver userUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUserName();
        }
    };

    /**
     * Recounts the badge on cart_update_broadcast.
     */
    private BroadcastReceiver cartUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCartBadge();
        }
    };

    @Override
    public void onProfileUpdated(String eventName, Object data) {

        try {
            // Every event looks up the profile feature's fragment by its app_feature_id tag. The
            // plain events call AccountFragment methods, and the _35 events call
            // ProfileFragment.requestLoginStatus. If the tagged fragment is of the other class,
            // the cast throws, and the empty catch also hides a null fragmentManager.
            switch (eventName) {
                case "user_profile_page":

                    JSONObject jsonObject = AppHelper.getFeature(getResources().getString(R.string.config_shop_profile));
                    if (jsonObject != null) {
                        String key = jsonObject.getString("app_feature_id");
                        AccountFragment profile2 = (AccountFragment) fragmentManager.findFragmentByTag(key);
                        if (profile2 != null) {
                            profile2.updateProfile();
                        }
                    }
                    break;
                case "user_profile_page_35":

                    JSONObject jsonObject35 = AppHelper.getFeature(getResources().getString(R.string.config_shop_profile));
                    if (jsonObject35 != null) {
                        String key = jsonObject35.getString("app_feature_id");
                        ProfileFragment profile = (ProfileFragment) fragmentManager.findFragmentByTag(key);
                        if (profile != null) {
                            profile.requestLoginStatus();
                        }
                    }
                    break;
                case "user_profile_page_update_address_35":
                    JSONObject jsonObject351 = AppHelper.getFeature(getResources().getString(R.string.config_shop_profile));
                    if (jsonObject351 != null) {
                        String key = jsonObject351.getString("app_feature_id");
                        ProfileFragment profile1 = (ProfileFragment) fragmentManager.findFragmentByTag(key);
                        if (profile1 != null) {
                            profile1.requestLoginStatus();
                        }
                    }

                    break;
                case "user_profile_page_update_address":
                    JSONObject jsonObject3 = AppHelper.getFeature(getResources().getString(R.string.config_shop_profile));
                    if (jsonObject3 != null) {
                        String key = jsonObject3.getString("app_feature_id");
                        AccountFragment profile1 = (AccountFragment) fragmentManager.findFragmentByTag(key);
                        if (profile1 != null) {
                            profile1.updateAddress();
                        }
                    }
                    break;

            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onRefresh() {
        // onRefresh reloads data through the base class, while refreshContent below reloads
        // content.
        reloadData();
    }

    @Override
    protected void refreshContent() {
        reloadContent();
    }

    /** The saved state shown again: the cart badge, the customer's name and the drawer's items. */
    @Override
    protected void loadSavedResponse() {
        super.loadSavedResponse();
        updateUserName();
        refreshMenu();
    }

    private void loadDeepLinkData(final String path, final JSONObject queryParam, final String title) {

        try {

            // The request body holds path and query and, for a logged-in customer, a data object
            // from getDefaultRequirements. Example: /abc/def?title=Sale sends path "/abc/def" and
            // query {"title":"Sale"}.
            JSONObject params = new JSONObject();
            if (Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                JSONObject customerJSON = AppConfig.getInstance().getDefaultRequirements(getApplicationContext(), (AddressModel) null);
                params.put("data", customerJSON);
            }

            params.put("path", path);
            params.put("query", queryParam);

            // The store's myshopify domain is appended as the store query parameter.
            String url = "https://scripts.example/Scripts/deeplink" + "?" + "store" + "=" + AppConfigHolder.appConfig.getMyshopify_domain();
            // The task runs on a new thread and its result is delivered on the main thread. Errors
            // and completion are ignored, so an unresolved path opens nothing.
            new DeepLinkTask(
                    getApplicationContext(),
                    params,
                    url
            )
                    .getObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(new Observer() {

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Object object) {
                            handleResponse((JSONObject) object);
                        }

                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        private void handleResponse(JSONObject object) {

                            if (object != null) {

                                try {

                                    String link_type = "";
                                    String link_value = "";

                                    if (object.has("link_type")) {
                                        link_type = object.getString("link_type");
                                    }
                                    if (object.has("id")) {
                                        link_value = object.getString("id");
                                    }
                                    // A data array is saved as referral_data with referral_time in
                                    // whole seconds. For example, 5,250 ms divides down to 5.
                                    // Epoch time does not depend on the GMT zone used to read it.
                                    if (object.has("data")) {
                                        JSONArray referralArray = object.getJSONArray("data");
                                        prefsEditor = sharedPreferences.edit();
                                        prefsEditor.putString("referral_data", referralArray.toString()).commit();
                                        long currentTime = (Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis()) / 1000;
                                        prefsEditor.putLong("referral_time", currentTime).commit();
                                    }

                                    // The server's id becomes the link value; the deep link's
                                    // title query parameter passes through for collections.
                                    if (!TextUtils.isEmpty(link_type)) {
                                        handleLinkType(MainMenuTypeSeven.this, link_type, link_value, title);
                                    }

                                } catch (Exception e) {
                                }

                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleLinkType(Context context, String link_type, String id, String newTitle) {

        // An empty link_type does nothing. Any other value ends with the slide transition below,
        // even when no branch matched.
        if (!(TextUtils.isEmpty(link_type))) {

            // Web view is a separate if, so after it the else-if chain below, which starts with
            // external_webview, is still tested.
            if (link_type.equalsIgnoreCase(getString(R.string.webview))) {
                try {

                    try {
                        JSONObject webviewJson = new JSONObject();
                        webviewJson.put("feature_name", "");
                        // Uses the same container id and elements_json webview_url shape as the
                        // other web view paths in this class.
                        webviewJson.put("container_id", "4");
                        webviewJson.put("app_details", appConfig.getAppDetails(MainMenuTypeSeven.this));

                        JSONObject elements_json = new JSONObject();
                        elements_json.put("webview_url", id);
                        webviewJson.put("elements_json", elements_json);

                        Intent webviewIntent = new Intent(this, MainActivityContainer.class);
                        webviewIntent.putExtra("feature_details", webviewJson.toString());
                        startActivity(webviewIntent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    new ErrorReportTask(getApplicationContext(), e, ErrorConstants.appId, ErrorConstants.apiKey, getClass().getSimpleName()).execute();
                }

            }
            if (link_type.equalsIgnoreCase(getString(R.string.external_webview))) {

                try {
                    if (!TextUtils.isEmpty(id)) {
                        PlobalFunctions helper = PlobalFunctions.getInstance(getApplicationContext());
                        // External links are formatted by PlobalFunctions and opened in a Custom
                        // Tab. The tab uses the primary colour toolbar, the page title, a
                        // back-arrow close icon and URL-bar hiding.
                        Uri data = Uri.parse(helper.getFormattedUrl(id));

                        // Open in browser
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setToolbarColor(AppHelper.getPrimaryColor());
                        builder.setShowTitle(true);

                        // set back button image
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow);
                        builder.setCloseButtonIcon(icon);

                        builder.enableUrlBarHiding();
                        CustomTabsIntent customTabsIntent = builder.build();

                        customTabsIntent.launchUrl(context, data);

                    }

                } catch (Exception e) {
                    new ErrorReportTask(getApplicationContext(), e, ErrorConstants.appId, ErrorConstants.apiKey, getClass().getSimpleName()).execute();
                }
            } else if (link_type.equalsIgnoreCase("feature_link")) {

                /**
                 * directly go to feature based upon id
                 */
                JSONObject navJSON = AppHelper.getFeatureByAppId(id);
                // feature_link opens the feature with this app_feature_id directly, without moving
                // the menu highlight.
                if (navJSON != null) {
                    openFeature(navJSON);
                }

            } else if (link_type.equalsIgnoreCase("login")) {
                if (!MyApplication.getInstance().handleLogin(MainMenuTypeSeven.this)) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("is_guest_login", false);
                    intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_more));
                    startActivityForResult(intent, 201);
                    MainMenuTypeSeven.this.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            } else if (link_type.equalsIgnoreCase("register")) {
                // Started with request code 202 so onActivityResult can run the registration
                // follow-up.
                startActivityForResult(new Intent(getApplicationContext(), LoginRegisterActivity.class), 202);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } else if (link_type.equalsIgnoreCase("products")) {
                Intent intent = new Intent(this, ProductDetailsActivity.class);
                ProductModel productModel = new ProductModel();
                // From server links, products and collections always use ids, never handles.
                productModel.setProduct_id(id);
                intent.putExtra("TAG", productModel);
                intent.putExtra("ID", 0);
                startActivity(intent);
            } else if (link_type.equalsIgnoreCase("collections")) {
                Intent intent = new Intent(this, ProductActivity.class);
                CategoryModel categoryModel = new CategoryModel();
                categoryModel.setCategory_id(id);
                intent.putExtra(getString(R.string.categorymodel), categoryModel);
                if (!TextUtils.isEmpty(newTitle)) {
                    intent.putExtra(getString(R.string.title), newTitle);
                }
                intent.putExtra("ID", id);
                startActivity(intent);
            }

            Activity activity = (Activity) context;
            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        }

    }

    private void handleDeepLinkMap(Map<String, String> data) {

        try {

            // Keys are checked in this order: feature_link, then a non-empty webview, then
            // deep_link_value. An empty map does nothing, and a null map throws into the empty
            // catch.
            if (data.size() > 0) {



                if (data.containsKey("feature_link")) {
                    /**
                     * directly go to feature based upon id
                     */
                    String id = data.get("feature_link");

                    if (!TextUtils.isEmpty(id)) {

                        if (menuItems != null && menuItems.length() > 0) {
                            for (int i = 0; i < menuItems.length(); i++) {
                                JSONObject jsonObject2 = menuItems.getJSONObject(i);
                                // The first menu item whose app_feature_id equals the link is
                                // highlighted and opened. If it is already current, the drawer
                                // closes; if no item matches, or the id is empty, nothing happens.
                                if (id.equals(jsonObject2.getString("app_feature_id"))) {
                                    if (!currentFeatureId.equals(jsonObject2.getString("app_feature_id"))) {
                                        if (menuAdapter != null) {
                                            menuAdapter.setSelectedPosition(i);
                                        }

                                        currentFeatureId = id;
                                        if (menuItems != null && menuItems.length() > i) {
                                            jsonObject2.put("menu_position", i);
                                            openFeature(jsonObject2);
                                        }
                                    } else {
                                        setDrawerOpen(false);
                                    }
                                    break;
                                }
                            }
                        }

                    }

                } else if (data.containsKey("webview") && !TextUtils.isEmpty(data.get("webview"))) {

                    JSONObject webviewJson = new JSONObject();
                    webviewJson.put("feature_name", " ");
                    webviewJson.put("container_id", "4");
                    webviewJson.put("is_deeplink", true);

                    JSONObject elements_json = new JSONObject();
                    elements_json.put("webview_url", data.get("webview"));
                    webviewJson.put("elements_json", elements_json);

                    Intent webviewIntent = new Intent(this, MainActivityContainer.class);
                    webviewIntent.putExtra("feature_details", webviewJson.toString());
                    startActivity(webviewIntent);
                } else {

                    // A missing deep_link_value yields null, which openDeepLink ignores.
                    openDeepLink(data.get("deep_link_value"));
                }
            }


        } catch (Exception e) {
        }

    }

    private void openDeepLink(final String deepLink) {
        // Unlike handleIntent, which checks the URI host, this method picks handle versus id by
        // whether the link text contains the configured shop domain string.
        if (!TextUtils.isEmpty(deepLink)) {
            String product_id = AppHelper.getIdFromUrl(deepLink, "products");

            if (!TextUtils.isEmpty(product_id)) {
                Intent intentProduct = new Intent(this, ProductDetailsActivity.class);
                ProductModel productModel = new ProductModel();
                if (deepLink.contains(getString(R.string.deep_link_shop_domain))) {
                    productModel.setProductHandle(product_id);
                } else {
                    productModel.setProduct_id(product_id);
                }
                intentProduct.putExtra("TAG", productModel);
                intentProduct.putExtra("ID", 0);
                startActivity(intentProduct);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                return;
            }

            // Check if collection
            String collection_id = AppHelper.getIdFromUrl(deepLink, "collections");
            if (!TextUtils.isEmpty(collection_id)) {
                Intent intentProduct = new Intent(this, ProductActivity.class);
                CategoryModel categoryModel = new CategoryModel();

                if (deepLink.contains(getString(R.string.deep_link_shop_domain))) {
                    categoryModel.setHandle(collection_id);
                } else {
                    categoryModel.setCategory_id(collection_id);
                }

                intentProduct.putExtra(getString(R.string.categorymodel), categoryModel);
                String title = AppHelper.getQueryParameter(deepLink, "title");
                if (!TextUtils.isEmpty(title)) {
                    intentProduct.putExtra(getString(R.string.title), title);
                }
                intentProduct.putExtra("ID", categoryModel.getCategory_id());
                startActivity(intentProduct);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                return;
            }

            // Links that are neither products nor collections go to handleUri, with the link
            // itself as the fallback URL.
            Uri data = Uri.parse(deepLink);
            if (data != null) {
                handleUri(data, deepLink);
            }
        }

    }

    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Pull-notification updates redraw the menu only while that feature is enabled.
            if (AppConfigHolder.pullNotificationsEnabled) {
                if (menuAdapter != null) {
                    menuAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    private BroadcastReceiver deferredDeepLinkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.hasExtra("data")) {

                // The broadcast is expected to carry a serializable map of string pairs under
                // data.
                Map<String, String> data = (Map<String, String>) intent.getSerializableExtra("data");
                handleDeepLinkMap(data);
            }
        }
    };

    /**
     * method to handle deep link results
     */
    private void handleDynamicLink(Intent intent) {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData linkData) {
                        handleDynamicLinkData(linkData);
                    }

                    private void handleDynamicLinkData(PendingDynamicLinkData linkData) {
                        Uri deepLink = null;
                        // Firebase Dynamic Links may report no pending link, in which case
                        // linkData or its link is null and nothing happens.
                        if (linkData != null) {
                            deepLink = linkData.getLink();
                        }

                        if (deepLink != null) {
                            // lastDynamicLink holds the first link handled and is not updated
                            // afterwards. A link equal to it, ignoring case, is skipped; any other
                            // link finishes the open product screens and is handled again.
                            if (TextUtils.isEmpty(AppConfigHolder.lastDynamicLink)) {
                                AppConfigHolder.lastDynamicLink = deepLink.toString();
                                if (ProductActivity.isAlive) {
                                    if (ProductActivity.getInstance() != null) {
                                        ProductActivity.getInstance().finish();
                                    }
                                }
                                handleUri(deepLink, "");
                            } else if (!AppConfigHolder.lastDynamicLink.equalsIgnoreCase(deepLink.toString())) {
                                if (ProductActivity.isAlive) {
                                    if (ProductActivity.getInstance() != null) {
                                        ProductActivity.getInstance().finish();
                                    }
                                }
                                if (ProductDetailsActivity.isActive) {
                                    if (ProductDetailsActivity.getInstance() != null) {
                                        ProductDetailsActivity.getInstance().finish();
                                    }
                                }
                                handleUri(deepLink, "");
                            }
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    }
                });
    }

    private void handleUri(Uri data, String target_url) {

        SharedPreferences preferences;
        try {

            // Check for nativeLocalization
            boolean checkForNativeLocalization = true;

            if (data != null && !TextUtils.isEmpty(data.toString())) {

                if (AppConfigHolder.languageConfig.enabled && AppConfigHolder.appConfig.getSelectedLanguage() != null && !TextUtils.isEmpty(AppConfigHolder.appConfig.getSelectedLanguage().getCountry_code()) && AppConfigHolder.languageConfig.enabled) {
                    if (!TextUtils.isEmpty("")) {

                        Utility utility = Utility.getInstance(MainMenuTypeSeven.this);
                        try {
                            JSONObject langauages = new JSONObject("");
                            if (!langauages.isNull("languages")) {
                                JSONArray jsonArray = langauages.getJSONArray("languages");
                                if (jsonArray.length() > 0) {
                                    JSONObject temp = null;
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        temp = jsonArray.getJSONObject(i);
                                        if (temp.has("value")) {
                                            String shopUrl = "https://" + utility.getShop_url() + "/" + temp.getString("value") + "/";
                                            String shopUrlWithoutLastSlash = "https://" + utility.getShop_url() + "/" + temp.getString("value");
                                            if (shopUrl.equals(data.toString()) || shopUrlWithoutLastSlash.equals(data.toString())) {
                                                checkForNativeLocalization = false;

                                                try {

                                                    JSONObject jsonObject = AppHelper.getFeature(getString(R.string.config_shop_profile));
                                                    String appFeatureId = jsonObject.getString("app_feature_id");
                                                    if (!TextUtils.isEmpty(appFeatureId) && temp != null && menuItems != null && menuItems.length() > 0) {

                                                        for (int i1 = 0; i1 < menuItems.length(); i1++) {

                                                            JSONObject jsonObject2 = menuItems.getJSONObject(i1);
                                                            if (appFeatureId.equals(jsonObject2.getString("app_feature_id"))) {
                                                                if (!currentFeatureId.equals(jsonObject2.getString("app_feature_id"))) {
                                                                    if (menuAdapter != null) {
                                                                        menuAdapter.setSelectedPosition(i1);
                                                                    }

                                                                    currentFeatureId = appFeatureId;
                                                                    if (menuItems != null && menuItems.length() > i1) {
                                                                        jsonObject2.put("menu_position", i1);
                                                                        openFeature(jsonObject2);
                                                                    }

                                                                } else {
                                                                    setDrawerOpen(false);
                                                                }

                                                                break;
                                                            }
                                                        }
                                                    }
                                                } catch (Exception ignored) {

                                                }

                                                break;
                                            }
                                        }
                                    }


                                }

                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            }

            // Example path /collections/summer/products/red-shirt gives the segments collections,
            // summer, products, red-shirt. Keyword segments overwrite featureName and all other
            // segments overwrite id, so the last ones win: products and red-shirt, which opens
            // that product.
            if (data != null && checkForNativeLocalization) {
                preferences = getSharedPreferences(getPackageName(), 0);
                DebugLogger.log("Deeplinking", "Deeplinking url = " + data.toString());
                List<String> pathSegments = data.getPathSegments();
                String leaf = data.getLastPathSegment();
                String path = data.getPath();
                String query = data.getQuery();
                JSONObject params = uriToJson(data);
                String newTitle = data.getQueryParameter("title");
                if (pathSegments != null) {

                    if (pathSegments != null && pathSegments.size() > 0) {
                        String featureName = "";
                        String id = "";

                        for (int i = 0; i < pathSegments.size(); i++) {

                            // A home segment is skipped only in first position, so
                            // /home/products/x is read as /products/x.
                            if (i == 0 && pathSegments.get(i).contains("home")) {
                                continue;
                            }


                            // Matching uses contains, so any segment that includes one of these
                            // words counts as the feature name.
                            if (pathSegments.get(i).contains("products") || pathSegments.get(i).contains("collections") || pathSegments.get(i).contains("pages") || pathSegments.get(i).contains("policies") || pathSegments.get(i).contains("account") || pathSegments.get(i).contains("cart") || pathSegments.get(i).contains("blogs") || pathSegments.get(i).contains("search") || pathSegments.get(i).contains("live") || pathSegments.get(i).contains("orders") || pathSegments.get(i).contains("wishlist")) {
                                featureName = pathSegments.get(i);

                            } else {
                                id = pathSegments.get(i);
                            }

                        }

                        // Both a keyword and an id lead to a specific screen: a product, a
                        // collection, a page, a policy, an account action or the wishlist.
                        if (!TextUtils.isEmpty(featureName) && !TextUtils.isEmpty(id)) {

                            SharedPreferences.Editor editor = preferences.edit();

                            if (featureName.contains("products")) {
                                Intent intentProduct = new Intent(this, ProductDetailsActivity.class);
                                ProductModel productModel = new ProductModel();

                                if (AppHelper.isShopHost(this, data.getHost())) {
                                    productModel.setProductHandle(id);
                                } else {
                                    productModel.setProduct_id(id);
                                }

                                intentProduct.putExtra("TAG", productModel);
                                intentProduct.putExtra("ID", 0);
                                startActivity(intentProduct);
                                // The stored referrer URL is cleared once a product or collection
                                // opens, so handleIntent's fallback will not open it again.
                                editor.putString(getString(R.string.deeplink_referrer_url), "").commit();
                            } else if (featureName.contains("collections")) {
                                Intent intentProduct = new Intent(this, ProductActivity.class);
                                CategoryModel categoryModel = new CategoryModel();

                                if (AppHelper.isShopHost(this, data.getHost())) {
                                    categoryModel.setHandle(id);
                                } else {
                                    categoryModel.setCategory_id(id);
                                }

                                intentProduct.putExtra(getString(R.string.categorymodel), categoryModel);

                                if (!TextUtils.isEmpty(newTitle)) {
                                    intentProduct.putExtra(getString(R.string.title), newTitle);
                                }
                                intentProduct.putExtra("ID", id);
                                startActivity(intentProduct);
                                editor.putString(getString(R.string.deeplink_referrer_url), "").commit();

                            } else if (featureName.contains("pages") || featureName.contains("blogs")) {

                                // Pages and blogs are checked against the whole path.
                                // search-results opens search, orders opens order tracking or
                                // login, live opens streams, wishlist opens the wishlist, and
                                // anything else shows the URL in a web view.
                                if (!TextUtils.isEmpty(path) && path.contains("search-results")) {

                                    String search_item = "";
                                    if (query != null) {
                                        // With a query string, the term is that string with q=
                                        // removed, replaced by the q parameter when present. For
                                        // example, q=red gives red. Without a query, the last path
                                        // segment is used.
                                        search_item = query.replaceAll("q=", "");
                                        if (data.getQueryParameter("q") != null) search_item = data.getQueryParameter("q");
                                    } else {
                                        search_item = leaf;
                                    }


                                    JSONObject deepLinkSearch = new JSONObject();
                                    // feature_name is written twice, so the search string
                                    // overwrites the analytics name.
                                    deepLinkSearch.put("feature_name", getString(R.string.tag_analytics_search));
                                    deepLinkSearch.put("container_id", "CONTAINER_SEARCH");
                                    deepLinkSearch.put("feature_name", getString(R.string.search));
                                    deepLinkSearch.put("search_key", search_item);
                                    deepLinkSearch.put("is_deeplink", true);

                                    Intent searchIntent = new Intent(this, MainActivityContainer.class);
                                    searchIntent.putExtra("feature_details", deepLinkSearch.toString());
                                    startActivity(searchIntent);
                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                } else if (!TextUtils.isEmpty(path) && path.contains("orders")) {
                                    /**
                                     * Handle order tracking deep link
                                     * **/
                                    if (Utility
                                            .getInstance(MainMenuTypeSeven.this)
                                            .IsUserLoggedIn() && SDKUtility.getCustomer() != null) {


                                        // Order tracking needs a logged-in customer; otherwise the
                                        // login screen opens unless the application handles login
                                        // itself.
                                        Intent intentTrackOrder = new Intent(MainMenuTypeSeven.this, TrackOrderActivity.class);
                                        startActivity(intentTrackOrder);
                                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    } else {
                                        if (!MyApplication.getInstance().handleLogin(MainMenuTypeSeven.this)) {
                                            ShareHelper.init(MainMenuTypeSeven.this);
                                            Intent intent = new Intent(MainMenuTypeSeven.this, LoginActivity.class);
                                            intent.putExtra("app_id", ErrorConstants.appId);
                                            intent.putExtra("api_key", ErrorConstants.apiKey);
                                            intent.putExtra("is_guest_login", false);
                                            startActivity(intent);
                                        }
                                    }

                                } else if (!TextUtils.isEmpty(path) && path.contains("live")) {

                                    startActivity(new Intent(getApplicationContext(), LiveStreamingListActivity.class));
                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                } else if (!TextUtils.isEmpty(path) && path.contains("wishlist")) {
                                    openWishlist();
                                } else {

                                    JSONObject webviewJson = new JSONObject();
                                    webviewJson.put("feature_name", " ");
                                    webviewJson.put("container_id", "4");
                                    webviewJson.put("app_details", appConfig.getAppDetails(this));
                                    webviewJson.put("is_deeplink", true);

                                    JSONObject elements_json = new JSONObject();
                                    elements_json.put("webview_url", data.toString());
                                    webviewJson.put("elements_json", elements_json);

                                    Intent webviewIntent = new Intent(this, MainActivityContainer.class);
                                    webviewIntent.putExtra("feature_details", webviewJson.toString());
                                    startActivity(webviewIntent);
                                }
                            } else if (!TextUtils.isEmpty(featureName) && featureName.contains("live")) {

                                startActivity(new Intent(getApplicationContext(), LiveStreamingListActivity.class));
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            } else if (featureName.contains("policies")) {

                                JSONObject webviewJson = new JSONObject();
                                webviewJson.put("feature_name", " ");
                                webviewJson.put("container_id", "4");
                                webviewJson.put("app_details", appConfig.getAppDetails(this));
                                webviewJson.put("is_deeplink", true);

                                JSONObject elements_json = new JSONObject();
                                elements_json.put("webview_url", data.toString());
                                webviewJson.put("elements_json", elements_json);

                                Intent webviewIntent = new Intent(this, MainActivityContainer.class);
                                webviewIntent.putExtra("feature_details", webviewJson.toString());
                                startActivity(webviewIntent);
                            } else if (featureName.contains("account")) {


                                if (TextUtils.isEmpty(id)) {
                                    return;
                                }

                                // account/login opens the profile menu feature when the customer
                                // is logged in, and the login screen otherwise. account/register
                                // does the same, but falls back to the register screen.
                                if (id.equalsIgnoreCase("login")) {
                                    if (Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {

                                        JSONObject jsonObject2 = AppHelper.getFeature(getString(R.string.config_shop_profile));
                                        String appFeatureId = jsonObject2.getString("app_feature_id");

                                        if (!TextUtils.isEmpty(appFeatureId) && params != null && menuItems != null && menuItems.length() > 0) {

                                            for (int i1 = 0; i1 < menuItems.length(); i1++) {

                                                JSONObject jsonObject3 = menuItems.getJSONObject(i1);
                                                if (appFeatureId.equals(jsonObject3.getString("app_feature_id"))) {
                                                    if (!currentFeatureId.equals(jsonObject3.getString("app_feature_id"))) {
                                                        if (menuAdapter != null) {
                                                            menuAdapter.setSelectedPosition(i1);
                                                        }

                                                        currentFeatureId = appFeatureId;
                                                        if (menuItems != null && menuItems.length() > i1) {
                                                            jsonObject3.put("menu_position", i1);
                                                            openFeature(jsonObject3);
                                                        }

                                                    } else {
                                                        setDrawerOpen(false);
                                                    }

                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        if (!MyApplication.getInstance().handleLogin(this)) {
                                            Intent intent1 = new Intent(this, LoginActivity.class);
                                            intent1.putExtra("app_id", ErrorConstants.appId);
                                            intent1.putExtra("api_key", ErrorConstants.apiKey);
                                            intent1.putExtra("is_guest_login", false);
                                            startActivity(intent1);
                                        }
                                    }
                                } else if (id.equalsIgnoreCase("register")) {
                                    if (Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                        JSONObject jsonObject2 = AppHelper.getFeature(getString(R.string.config_shop_profile));
                                        String appFeatureId = jsonObject2.getString("app_feature_id");

                                        if (!TextUtils.isEmpty(appFeatureId) && params != null && menuItems != null && menuItems.length() > 0) {

                                            for (int i1 = 0; i1 < menuItems.length(); i1++) {

                                                JSONObject jsonObject3 = menuItems.getJSONObject(i1);
                                                if (appFeatureId.equals(jsonObject3.getString("app_feature_id"))) {
                                                    if (!currentFeatureId.equals(jsonObject3.getString("app_feature_id"))) {
                                                        if (menuAdapter != null) {
                                                            menuAdapter.setSelectedPosition(i1);
                                                        }

                                                        currentFeatureId = appFeatureId;
                                                        if (menuItems != null && menuItems.length() > i1) {
                                                            jsonObject3.put("menu_position", i1);
                                                            openFeature(jsonObject3);
                                                        }

                                                    } else {
                                                        setDrawerOpen(false);
                                                    }

                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        startActivity(new Intent(this, LoginRegisterActivity.class));
                                    }
                                }


                            } else if (!TextUtils.isEmpty(featureName) && featureName.contains("wishlist")) {
                                openWishlist();
                            }
                        } else if (!TextUtils.isEmpty(featureName)) {

                            if (!TextUtils.isEmpty(featureName) && featureName.contains("wishlist")) {
                                openWishlist();
                            } else if (featureName.contains("cart")) {

                                JSONObject jsonObject2 = AppHelper.getFeature(getString(R.string.config_shop_cart));
                                String appFeatureId = jsonObject2.getString("app_feature_id");

                                if (!TextUtils.isEmpty(appFeatureId) && params != null && menuItems != null && menuItems.length() > 0) {

                                    for (int i1 = 0; i1 < menuItems.length(); i1++) {

                                        JSONObject jsonObject3 = menuItems.getJSONObject(i1);
                                        if (appFeatureId.equals(jsonObject3.getString("app_feature_id"))) {
                                            if (!currentFeatureId.equals(jsonObject3.getString("app_feature_id"))) {
                                                if (menuAdapter != null) {
                                                    menuAdapter.setSelectedPosition(i1);
                                                }

                                                currentFeatureId = appFeatureId;
                                                if (menuItems != null && menuItems.length() > i1) {
                                                    jsonObject3.put("menu_position", i1);
                                                    openFeature(jsonObject3);
                                                }

                                            } else {
                                                setDrawerOpen(false);
                                            }

                                            break;
                                        }
                                    }
                                }
                            } else if (featureName.contains("account")) {


                                JSONObject jsonObject2 = AppHelper.getFeature(getString(R.string.config_shop_profile));
                                String appFeatureId = jsonObject2.getString("app_feature_id");

                                if (!TextUtils.isEmpty(appFeatureId) && params != null && menuItems != null && menuItems.length() > 0) {

                                    for (int i1 = 0; i1 < menuItems.length(); i1++) {

                                        JSONObject jsonObject3 = menuItems.getJSONObject(i1);
                                        if (appFeatureId.equals(jsonObject3.getString("app_feature_id"))) {
                                            if (!currentFeatureId.equals(jsonObject3.getString("app_feature_id"))) {
                                                if (menuAdapter != null) {
                                                    menuAdapter.setSelectedPosition(i1);
                                                }

                                                currentFeatureId = appFeatureId;

                                                if (menuItems != null && menuItems.length() > i1) {
                                                    jsonObject3.put("menu_position", i1);
                                                    openFeature(jsonObject3);
                                                }

                                            } else {
                                                setDrawerOpen(false);
                                            }

                                            break;
                                        }
                                    }
                                }
                            } else if (!TextUtils.isEmpty(featureName) && featureName.equalsIgnoreCase("search") || featureName.equalsIgnoreCase("search-results")) {

                                String search_item;
                                if (query != null) {
                                    search_item = query.replaceAll("q=", "");
                                    if (data.getQueryParameter("q") != null) search_item = data.getQueryParameter("q");
                                } else if (!leaf.equalsIgnoreCase("search")) {
                                    search_item = leaf;
                                } else {
                                    search_item = query;
                                }


                                JSONObject deepLinkSearch = new JSONObject();
                                deepLinkSearch.put("feature_name", getString(R.string.tag_analytics_search));
                                deepLinkSearch.put("container_id", "CONTAINER_SEARCH");
                                deepLinkSearch.put("feature_name", getString(R.string.search));
                                deepLinkSearch.put("search_key", search_item);
                                deepLinkSearch.put("is_deeplink", true);

                                Intent searchIntent = new Intent(this, MainActivityContainer.class);
                                searchIntent.putExtra("feature_details", deepLinkSearch.toString());
                                startActivity(searchIntent);
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }


                        } else {

                            // No keyword was found, for example /abc/def, so the server resolves
                            // the path through loadDeepLinkData.
                            loadDeepLinkData(path, params, newTitle);
                        }
                    } else {
                        // A URI with no path segments opens the fallback URL in a Custom Tab, if
                        // one was given. The URI itself is not opened.
                        if (!TextUtils.isEmpty(target_url)) {

                            Uri data1 = Uri.parse(target_url);

                            // Open in browser
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.setToolbarColor(AppHelper.getPrimaryColor());
                            builder.setShowTitle(true);

                            // set back button image
                            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow);
                            builder.setCloseButtonIcon(icon);

                            builder.enableUrlBarHiding();
                            CustomTabsIntent customTabsIntent = builder.build();

                            customTabsIntent.launchUrl(this, data1);
                            MainMenuTypeSeven.this.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    }
                }


            }
        } catch (Exception e) {

        }


    }

    @Override
    public void passBundleToFragment(Bundle bundle) {

        // currentFragment is set by openFeature and by back navigation. Only the four fragment
        // types listed receive the bundle; any other type ignores it.
        if (currentFragment != null) {
            if (currentFragment instanceof SearchProductFragment) {
                ((SearchProductFragment) currentFragment).handleCartResult(bundle);
            } else if (currentFragment instanceof HomeFragment) {
                ((HomeFragment) currentFragment).onRequestResult(bundle);
            } else if (currentFragment instanceof WishListFragment) {
                ((WishListFragment) currentFragment).onAddToCartResult(bundle);
            } else if (currentFragment instanceof AccountFragment) {
                ((AccountFragment) currentFragment).onBundleReceived(bundle);
            }
        }
    }

    public int indexOfFeature(String featureId) {
        try {
            // Reads the menu list from AppHelper again instead of using menuItems, and compares
            // feature_id ignoring case. The result is the first matching index, or -1 when nothing
            // matches or an error is reported, which includes a null featureId.
            JSONArray featuresArray = AppHelper.getMenuFeatures();
            for (int i = 0; i < featuresArray.length(); i++) {
                JSONObject jSonObject = featuresArray.getJSONObject(i);
                if (jSonObject.has("feature_id")) {

                    if (featureId.equalsIgnoreCase(jSonObject.getString("feature_id"))) {
                        return i;
                    }
                }
            }

        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.appId, ErrorConstants.apiKey, getClass().getSimpleName()).execute();
        }
        return -1;
    }

    public void openWishlist() {
        try {
            // Example: when the wishlist feature is standalone, it opens in a container screen.
            // When it is a menu item, that item opens or the drawer closes. When it is neither in
            // the menu nor standalone, the container path is used. A missing feature name falls
            // back to the favourites label.
            boolean flag = false;
            String conditionalName = "";
            int positionOfWishlist = -1;
            JSONObject jsonObject2 = AppHelper.getFeature(getString(R.string.config_shop_fav));//Checking for wishlist feature
            String appFeatureId = "";
            if (jsonObject2 != null) { //If wishlist feature is available
                appFeatureId = jsonObject2.getString("app_feature_id");
                if (jsonObject2.has("feature_name")) {
                    conditionalName = jsonObject2.getString("feature_name"); //getting feature name from JSONObject if feature_exist
                }
                flag = AppHelper.isStandaloneFeature(appFeatureId);
            } else {
                flag = false;
            }
            if (TextUtils.isEmpty(conditionalName)) {//if name is not available
                conditionalName = getString(R.string.label_favorite);
            }
            // Menu presence is checked by feature_id through indexOfFeature, but the item to open
            // is then found by app_feature_id in menuItems.
            if (!flag) {
                positionOfWishlist = indexOfFeature(getResources().getString(R.string.config_shop_fav)); //Checking for the fragment at menuItems.
                if (positionOfWishlist != -1) {
                    if (!TextUtils.isEmpty(appFeatureId) && jsonObject2 != null && menuItems != null && menuItems.length() > 0) {
                        for (int i = 0; i < menuItems.length(); i++) {
                            JSONObject jsonObject = menuItems.getJSONObject(i);
                            if (appFeatureId.equals(jsonObject.getString("app_feature_id"))) {
                                if (!currentFeatureId.equals(jsonObject.getString("app_feature_id"))) {
                                    if (menuAdapter != null) {
                                        menuAdapter.setSelectedPosition(i);
                                    }

                                    currentFeatureId = appFeatureId;
                                    if (menuItems != null && menuItems.length() > i) {
                                        jsonObject.put("menu_position", i);
                                        openFeature(jsonObject);
                                    }
                                } else {
                                    setDrawerOpen(false);
                                }

                                break;
                            }
                        }
                    }
                } else {
                    flag = true;
                }
            }
            // The container screen is built from just a name, container id 6 and the favourite
            // flag.
            if (flag) {
                JSONObject localJSONObject = new JSONObject();
                localJSONObject.put("feature_name", conditionalName);
                localJSONObject.put("container_id", "6");
                localJSONObject.put("favourite", true);

                Intent intent = new Intent(this, MainActivityContainer.class);
                intent.putExtra("feature_details", localJSONObject.toString());
                startActivity(intent);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        } catch (Exception ex) {

        }


    }

    @Override
    public void onEvent(String eventName, Bundle data) {

    }

    @Override
    public void onDataLoaded() {

    }

    @Override
    public void onDataError() {

    }

    @Override
    public void onClick(View view) {

    }

    /** A screen asks for the feature with this app_feature_id: it opens like one picked from the menu. */
    @Override
    public void openFeature(String appFeatureId, String source, ConfigModel configModel) {
        onConfigSelected(appFeatureId, source, configModel);
    }

    /** A screen asks for the feature of this feature_id: the menu switches to it. */
    @Override
    public void switchTab(String featureId, String action) {
        onFeatureSelected(featureId, action);
    }

    /** The cart changed: the cart badge shows the new count. */
    @Override
    public void notifyCartChanged() {
        updateCartBadge();
    }
}
