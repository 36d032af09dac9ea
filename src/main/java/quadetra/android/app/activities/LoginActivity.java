/*
 * Runs the sign-in screen and each route through it: email and password, Google through Firebase,
 * phone verification, web integrations with a JavaScript bridge, and hand-offs to the register and
 * guest screens. Email logins go to a bound service as message 8 and come back through
 * MessageHandler to handleAuthMessage. The social and phone routes either build pendingUser and
 * walk fetchCustomer, validateCustomer, a possible signup or linkStorefrontCustomer to
 * finishLogin, or go straight to ssoLogin when a value is stored under m-p-sct_ky. Shared fields
 * such as pendingUser, mobileNumber, enteredEmail, addProfileSheet and progressDialog carry state
 * between these asynchronous steps. Every Rx callback is observed on the main thread.
 */
package quadetra.android.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import quadetra.android.app.R;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.DialogUtils;
import quadetra.android.app.utils.BaseJsBridge;
import quadetra.android.app.utils.ShareHelper;
import quadetra.android.app.view.ErrorSpan;

import com.facebook.Profile;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.common.GetConfigHandlerNew;
import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.services.CustomerLoginRequest;
import ecommerce.plobalapps.shopify.services.CustomerRequest;
import ecommerce.plobalapps.shopify.services.CustomerSignupRequest;
import ecommerce.plobalapps.shopify.services.MultipassLoginRequest;
import ecommerce.plobalapps.shopify.services.ScriptRequest;
import ecommerce.plobalapps.shopify.services.SocialLoginRequest;
import ecommerce.plobalapps.shopify.storefront.base.BaseRequest;
import ecommerce.plobalapps.shopify.api.store.SessionStore;
import ecommerce.plobalapps.shopify.data.customer.CustomerModel;
import ecommerce.plobalapps.shopify.storefront.requests.UpdateCustomerRequest;

import io.reactivex.Observer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;
import privaza.android.baselib.model.ResponseModel;
import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.DebugLogger;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;

/**
 * Implements OnConnectionFailedListener because the GoogleApiClient built in onCreate is
 * auto-managed with this activity as both lifecycle owner and failure listener, so connection
 * failures arrive at onConnectionFailed at the end of the class.
 */
public class LoginActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {
    private EditText usernameField;
    private EditText passwordField;
    private TextView forgotPasswordText;
    private TextView loginButton;
    private TextView signupWithPhoneButton;
    private LinearLayout integrationsContainer;
    /**
     * integrations comes from the launch intent and is only forwarded to the guest-login screen.
     * configIntegrations comes from the login config and is what renderIntegrations draws.
     */
    private ArrayList<IntegrationsModel> integrations, configIntegrations;
    private DotProgressBar loginProgressBar;
    private TextView orText;
    /**
     * Read in initViews with a default of true; false hides the guest checkout button and its
     * spacer.
     */
    private boolean isGuestLogin;
    private String logPrefix = "LogPg-";
    private TextInputLayout usernameLayout, passwordLayout;
    private ErrorSpan errorSpan;
    /**
     * loginSuccessCode and loginFailureCode are the values put under the "login" result extra.
     * loginResult starts at 0, is set by handleAuthMessage, and is later read by handleCartMessage
     * to pick which code to return.
     */
    private final int loginSuccessCode = 10;
    private final int loginFailureCode = 2;
    private int loginResult = 0;
    /**
     * When true, a successful email login returns RESULT_OK with no data and skips both the hooks
     * and sessionManager.onLoginCompleted.
     */
    boolean isFromCheckout = false;
    private boolean isFromPlaceOrder = false, isSubscriptionCheckout = false, isShopPayCheckout = false, isFromBuyNow = false;
    /**
     * Both start true and are overwritten by loadConfig only when the config supplies Boolean
     * values.
     */
    private boolean showAppName = true, showLoginDetails = true;
    /**
     * Fixed user-agent string applied to the integration WebViews and to every popup window they
     * open.
     */
    private String userAgent = "Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19";
    /**
     * hooks and orderAttributes are never read here; they are only passed on to
     * GuestLoginActivity.
     */
    private HashMap<String, String> hooks, orderAttributes;
    /**
     * Set by loadConfig from the stored login config. When non-empty, successful logins run
     * runLoginHooks instead of finishing directly.
     */
    private String hookLink;
    /**
     * Defaults to empty. It decides which successful logins set an explicit login=10 result, and
     * whether onStart hides the back control.
     */
    private String sourceScreen = "";
    private TextView emailErrorMessage;
    /**
     * mobileNumber and enteredEmail carry the phone-verification route across callbacks;
     * handleAuthMessage uses both to attach the phone number after a later password login.
     */
    private String mobileNumber = "", enteredEmail = "";
    private AppConfig sessionManager;
    /**
     * Created only for a phone-verification result of 11. Several success and failure paths
     * dismiss it if it is still showing.
     */
    private com.google.android.material.bottomsheet.BottomSheetDialog addProfileSheet;
    private CallbackManager mCallbackManager;
    private FirebaseAuth firebaseAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * The customer being logged in on the social and phone routes; each new attempt replaces it.
     */
    private CustomerModel pendingUser;
    private GoogleApiClient googleApiClient;
    /**
     * Created lazily and then reused by startGoogleSignIn, searchCustomer and socialLoginLookup;
     * each of them dismisses it when its result arrives.
     */
    private AlertDialog progressDialog;
    /**
     * Read from the launch intent with a default of 0 and forwarded unchanged to the register and
     * guest screens.
     */
    private float paymentAmount;
    private MaterialButton facebookButton, googleButton;
    private String lastMessage = "";
    /**
     * Reply address passed with every service message, so replies reach MessageHandler on this
     * activity.
     */
    private Messenger mActivityMessenger;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from any child screen records the screen view
        // again.
        AnalyticsLogger.log(logPrefix + "onResume");
        sendScreenAnalytics();
    }

    /**
     * Builds a feature object (screen name plus the screens action) and a macro map holding only
     * the platform, and hands both to AnalyticsTracker.trackScreenView. Any failure is sent to
     * ErrorReportTask with an empty device id instead of being thrown.
     */
    private void sendScreenAnalytics() {
        try {
            JSONObject feature = new JSONObject();
            String screenName = getString(R.string.tag_analytics_login);
            feature.put(getString(R.string.tag_analytics_feature_name), screenName);
            feature.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macro = new HashMap<>();
            macro.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            AnalyticsTracker.trackScreenView(macro, feature);
        } catch (Exception e) {
            new ErrorReportTask(LoginActivity.this, e, AppConfigHolder.appConfig.getApp_id(),
                    "", getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the progress bar is visible, which is between attemptLogin sending
        // message 8 and handleAuthMessage restoring the button. Otherwise the screen leaves with
        // the reverse slide animation.
        if (loginProgressBar.getVisibility() == View.INVISIBLE || loginProgressBar.getVisibility() == View.GONE) {
            super.onBackPressed();
            overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        AnalyticsLogger.log(logPrefix + "onCreate");
        // initViews runs before errorSpan, sessionManager and mActivityMessenger are assigned
        // below, so nothing it does synchronously may use them. The config callback started by
        // loadConfig is observed on the main thread and so arrives after onCreate returns.
        initViews();
        Intent intent = getIntent();
        if (intent != null) {
            // Each extra is read only when present or with a false or zero default. A bare intent
            // therefore leaves every flag false, hooks, integrations and orderAttributes null, and
            // sourceScreen empty.
            if (intent.hasExtra("isFromCheckout")) {
                isFromCheckout = intent.getBooleanExtra("isFromCheckout", false);
            }
            if (intent.hasExtra(getString(R.string.tag_is_subscription_checkout))) {
                isSubscriptionCheckout = intent.getBooleanExtra(getString(R.string.tag_is_subscription_checkout), false);
            }
            isShopPayCheckout = intent.getBooleanExtra(getString(R.string.tag_is_shop_pay_checkout), false);
            if (intent.hasExtra("isFromPlaceOrder")) {
                isFromPlaceOrder = intent.getBooleanExtra("isFromPlaceOrder", false);
            }
            isFromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);
            if (intent.hasExtra("hooks")) {
                // These casts are unchecked. The caller must have put a HashMap of strings and an
                // ArrayList of IntegrationsModel, or a ClassCastException escapes onCreate.
                hooks = (HashMap<String, String>) intent.getSerializableExtra("hooks");
            }
            if (intent.hasExtra(getString(R.string.integrations))) {
                integrations = (ArrayList<IntegrationsModel>) intent.getSerializableExtra(getString(R.string.integrations));
            }
            if (intent.hasExtra("order_attributes")) {
                orderAttributes = (HashMap<String, String>) intent.getSerializableExtra("order_attributes");
            }
            if (intent.hasExtra(getString(R.string.tag_analytics_macro_source_screen))) {
                sourceScreen = intent.getStringExtra(getString(R.string.tag_analytics_macro_source_screen));
            }
            paymentAmount = intent.getFloatExtra("payment_amount", 0f);
        }
        // The layout's default text stays when the configured name is empty; loadConfig may later
        // hide this view altogether.
        if (!TextUtils.isEmpty(AppConfigHolder.appConfig.getName())) {
            TextView TextView_appName = findViewById(R.id.TextView_app_name);
            TextView_appName.setText(AppConfigHolder.appConfig.getName());
        }

        // The Handler is created here on the main thread, so replies sent to this messenger run
        // handleAuthMessage and handleCartMessage on the main thread.
        mActivityMessenger = new Messenger(new MessageHandler());
        errorSpan = new ErrorSpan(AppConfigHolder.errorTextColor);
        sessionManager = AppConfig.getInstance();

        AnalyticsTracker.trackScreen(getString(R.string.tag_analytics_login), this);
        // Requests an ID token for the web client id in resources, plus the email address.
        // firebaseAuthWithGoogle turns that token into a Firebase credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle and
        // reports connection failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        firebaseAuth = FirebaseAuth.getInstance();
        // When this listener runs with a signed-in Firebase user, it turns that user into a login
        // tagged login_with_facebook. Without a user it only logs the signed-out state. Any
        // exception inside is swallowed.
        mAuthListener = firebaseAuth -> {
            try {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    Log.d(logPrefix, "onAuthStateChanged:signed_in:" + user.getUid());
                    String name = user.getDisplayName();
                    String firstName = "";
                    String lastName = "";
                    // The display name is split on single spaces: "word1 word2 word3" gives first
                    // name word1 and last name word2, and word3 is dropped. A one-word name leaves
                    // the last name empty.
                    if (!TextUtils.isEmpty(name)) {
                        String[] list = name.split(" ");
                        firstName = list[0];
                        if (list.length > 1) {
                            lastName = list[1];
                        }
                    }
                    String uid = user.getUid();
                    String email = user.getEmail();
                    if (!TextUtils.isEmpty(email)) {
                        // With nothing stored under m-p-sct_ky, the Firebase uid fills the first
                        // CustomerModel slot and fetchCustomer continues the chain. Otherwise the
                        // name and email go straight to ssoLogin, which does not open the profile
                        // sheet.
                        if (TextUtils.isEmpty(sharedPreferences.getString("m-p-sct_ky", ""))) {
                            pendingUser = new CustomerModel(uid, null, firstName, lastName,
                                    email, null, null, null, null);
                            fetchCustomer(pendingUser, "login_with_facebook", "");
                        } else {
                            JSONObject customer = new JSONObject();
                            customer.put("email", email);
                            customer.put("first_name", firstName);
                            customer.put("last_name", lastName);
                            ssoLogin(customer, false, "login_with_facebook");
                        }
                    } else {
                        // Without an email no customer can be matched, so any Facebook session is
                        // logged out before the email-not-found alert is shown.
                        if (FacebookSdk.isInitialized() && Profile.getCurrentProfile() != null) {
                            LoginManager.getInstance().logOut();
                        }
                        showAlertDialog(getString(R.string.facebook_login_failed_email_not_found), false, null);
                    }
                } else {
                    Log.d(logPrefix, "onAuthStateChanged:signed_out");
                }
            } catch (Exception e) {}
        };

        facebookButton = findViewById(R.id.btnFacebook);
        googleButton = findViewById(R.id.btnGoogle);
        // The Google button goes through startGoogleSignIn, whose result comes back to
        // onActivityResult with request code 9001.
        googleButton.setOnClickListener(v -> {
            onGoogleButtonClick(v);
        });
        DebugLogger.log("is_from_buy_now", getClass().getSimpleName() + " " + String.valueOf(isFromBuyNow));
    }

    private void onGoogleButtonClick(View view) {
        startGoogleSignIn();
    }

    /**
     * Looks up the form views, wires every button, and finally starts loadConfig. It reads
     * is_guest_login itself because it runs before onCreate reads the other extras.
     */
    private void initViews() {
        AnalyticsLogger.log(logPrefix + "initializeIDS");
        TextView checkOutAsGuestButton = findViewById(R.id.checkoutAsGuestButton);
        integrationsContainer = findViewById(R.id.layout_login_integration_linearlayout);
        forgotPasswordText = findViewById(R.id.txtView_forgot_password);
        usernameLayout = findViewById(R.id.login_username_TextInputLayout);
        passwordLayout = findViewById(R.id.login_password_TextInputLayout);
        // OR-ing in the underline flag keeps the paint flags that are already set.
        forgotPasswordText.setPaintFlags(forgotPasswordText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openForgotPassword();
            }
        });

        emailErrorMessage = findViewById(R.id.email_error_message_textView);
        usernameField = findViewById(R.id.editTxt_edit_username);
        passwordField = findViewById(R.id.editTxt_password);
        // Combining the password variation with the text class masks the typed characters; setting
        // it in code overrides whatever input type the layout declares.
        passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        passwordField.setTextAppearance(this, R.style.textStyle);
        passwordField.setHintTextColor(getResources().getColor(R.color.hint_color));
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                AnalyticsLogger.log(logPrefix + "et_password-setOnEditorActionListener");
                // Only the Done action is handled. It hides the keyboard and then behaves like the
                // login button, including the offline check. Returning false for other actions
                // leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager inputManager = (InputMethodManager) LoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    if (networkUtil.isConnected()) {
                        attemptLogin();
                    } else {
                        showMessage(getResources().getString(R.string.check_internet));
                    }
                    return true;
                }
                return false;
            }
        });
        loginButton = findViewById(R.id.btn_login);
        loginProgressBar = findViewById(R.id.login_progressBar);
        orText = findViewById(R.id.txt_or);
        signupWithPhoneButton = findViewById(R.id.signup_with_phone_Button);
        signupWithPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the phone-verification container inside MainActivityContainer for request
                // 1008. In onActivityResult, login=10 carries a user_data JSON, and login=11
                // carries mobile_number and id and opens the profile sheet.
                try {
                    JSONObject featureInfo = new JSONObject();
                    featureInfo.put("container_id", "phone_number_verification");
                    featureInfo.put("feature_name", getString(R.string.login));
                    Intent intent = new Intent(LoginActivity.this, MainActivityContainer.class);
                    intent.putExtra("feature_details", featureInfo.toString());
                    startActivityForResult(intent, 1008);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception e) {}
            }
        });
        TextView registerButton = findViewById(R.id.btnRegister_ActivityLogin);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log(logPrefix + "btn_login-setOnClickListener");
                // Same path as the keyboard Done action: offline shows a message; online runs
                // attemptLogin.
                if (networkUtil.isConnected()) {
                    attemptLogin();
                } else {
                    showMessage(getResources().getString(R.string.check_internet));
                }
            }
        });

        isGuestLogin = getIntent().getBooleanExtra("is_guest_login", true);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log(logPrefix + "btnRegister-setOnClickListener");
                // Opens LoginRegisterActivity for request 202, passing the payment amount, source
                // screen and guest flag. onActivityResult closes this screen too when it returns
                // register=10.
                Intent intent = new Intent(getApplicationContext(), LoginRegisterActivity.class);
                intent.putExtra("payment_amount", paymentAmount);
                intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), sourceScreen);
                intent.putExtra("is_guest_login", isGuestLogin);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 202);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        });
        // When guests are not allowed, the guest button and its spacer view are removed from the
        // layout rather than just hidden.
        if (!isGuestLogin) {
            checkOutAsGuestButton.setVisibility(View.GONE);
            View v2 = findViewById(R.id.view_space);
            v2.setVisibility(View.GONE);
        }
        checkOutAsGuestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log(logPrefix + "checkoutAsGuestButton-setOnClickListener");
                // Subscription and Shop Pay checkouts skip the guest form: the screen returns
                // RESULT_OK with login=10 at once and never opens GuestLoginActivity.
                if (isSubscriptionCheckout || isShopPayCheckout) {
                    Intent intent = new Intent();
                    intent.putExtra("login", loginSuccessCode);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    // Otherwise GuestLoginActivity opens for request 203 with the checkout context
                    // forwarded. Only non-null hooks and non-empty integrations or order
                    // attributes are copied.
                    Intent intent = new Intent(getApplicationContext(), GuestLoginActivity.class);
                    intent.putExtra("payment_amount", paymentAmount);
                    if (isFromPlaceOrder) {
                        intent.putExtra("isFromPlaceOrder", true);
                    }
                    if (hooks != null) {
                        intent.putExtra("hooks", hooks);
                    }
                    if (integrations != null && integrations.size() > 0) {
                        intent.putExtra(getString(R.string.integrations), integrations);
                    }
                    if (orderAttributes != null && orderAttributes.size() != 0) {
                        intent.putExtra("order_attributes", orderAttributes);
                    }
                    intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                    // The subscription flag is read again from the launch extras rather than from
                    // isSubscriptionCheckout. This needs the launch intent to carry extras, since
                    // getExtras() returns null otherwise.
                    intent.putExtra(getString(R.string.tag_is_subscription_checkout), getIntent().getExtras().getBoolean(getString(R.string.tag_is_subscription_checkout)));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 203);
                }
                // Runs after either branch, so the slide animation also plays when the screen
                // finishes for subscription or Shop Pay checkouts.
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        });
        // Config loading starts last, after every view it may hide or fill has been looked up.
        loadConfig();
    }


    /**
     * Validates the trimmed email, then the trimmed password, one check at a time, and shows only
     * the first failing message on its TextInputLayout. Only when every check passes are the
     * credentials handed to the bound service.
     */
    private void attemptLogin() {
        AnalyticsLogger.log(logPrefix + "sendLoginRequest");
        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();

        if (username.isEmpty()) {
            usernameLayout.setErrorEnabled(true);
            // The error is first set to an empty string and then replaced by the message wrapped
            // in errorSpan, which was built from AppConfigHolder.errorTextColor. requestFocus
            // moves the cursor to the field at fault.
            usernameLayout.setError("");
            usernameLayout.requestFocus();
            SpannableString spannablestring = new SpannableString(getString(R.string.please_enter_email));
            spannablestring.setSpan(errorSpan, 0, spannablestring.length(), 33);
            usernameLayout.setError(spannablestring);
        } else if (!AnalyticsTracker.isValidEmail(username.toString())) {
            usernameLayout.setErrorEnabled(true);
            usernameLayout.setError("");
            usernameLayout.requestFocus();
            SpannableString spannablestring = new SpannableString(getString(R.string.please_enter_valid_email));
            spannablestring.setSpan(errorSpan, 0, spannablestring.length(), 33);
            usernameLayout.setError(spannablestring);
        } else if (password.isEmpty() && password.length() < 5) {
            usernameLayout.setErrorEnabled(false);
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError("");
            passwordLayout.requestFocus();
            SpannableString spannablestring = new SpannableString(getString(R.string.please_enter_password));
            spannablestring.setSpan(errorSpan, 0, spannablestring.length(), 33);
            passwordLayout.setError(spannablestring);
        } else if (password.length() < 5) {
            usernameLayout.setErrorEnabled(false);
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError("");
            passwordLayout.requestFocus();
            SpannableString spannablestring = new SpannableString(getString(R.string.short_password_msg));
            spannablestring.setSpan(errorSpan, 0, spannablestring.length(), 33);
            passwordLayout.setError(spannablestring);
        } else {
            // lastMessage is cleared, and the button is swapped for the progress bar, which also
            // blocks back. Message 8 carries EMAIL and PASSWORD, and its reply arrives in
            // handleAuthMessage, which swaps them back.
            lastMessage = "";
            loginProgressBar.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.INVISIBLE);
            Bundle data = new Bundle();
            data.putString("EMAIL", username);
            data.putString("PASSWORD", password);
            sendMessage(8, data);
            usernameLayout.setErrorEnabled(false);
            passwordLayout.setErrorEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Dispatches on request code: 202 for register, 203 for guest, Facebook codes, 9001 for Google
     * and 1008 for phone verification. Any exception, including reading extras from a null data
     * intent in the 1008 case, goes to ErrorReportTask instead of crashing the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            AnalyticsLogger.log(logPrefix + "onActivityResult");
            if (requestCode == 202) {
                // register=10 is turned into login=10 for this screen's caller, and the login is
                // completed here before finishing.
                if (data != null && data.getIntExtra("register", 0) == 10) {
                    Intent intent = new Intent();
                    intent.putExtra("login", loginSuccessCode);
                    setResult(Activity.RESULT_OK, intent);
                    sessionManager.onLoginCompleted(this);
                    finish();
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            } else if (requestCode == 203) {
                if (data != null) {
                    // A checkout failure from the guest screen is passed up. When cartValid is the
                    // string "false", the validate list is copied into the result as well.
                    if (data.hasExtra(getString(R.string.tag_checkout_failure))) {
                        Intent intent = new Intent();
                        if (data.hasExtra(getString(R.string.cartValid)) && data.getStringExtra(getString(R.string.cartValid)).equalsIgnoreCase("false")) {
                            intent.putExtra(getString(R.string.cartValid), "false");
                            intent.putExtra(getString(R.string.validate_list), data.getParcelableArrayListExtra(getString(R.string.validate_list)));
                        }
                        intent.putExtra(getString(R.string.tag_checkout_failure), true);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } else if (data.getIntExtra("guest_login", 0) == 10) {
                        Intent intent = new Intent();
                        intent.putExtra("login", loginSuccessCode);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                }
            } else if (FacebookSdk.isFacebookRequestCode(requestCode)) {
                // Facebook request codes are handed to mCallbackManager, which routes them to the
                // Facebook SDK's own callbacks.
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
            // This check sits outside the else-if chain above. The progress dialog opened by
            // startGoogleSignIn is dismissed first, whatever the outcome.
            if (requestCode == 9001) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                com.google.android.gms.auth.api.signin.GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                // A failed or cancelled Google result leaves the screen as it was, with only the
                // dialog dismissed.
                if (result.isSuccess()) {
                    if (networkUtil.isConnected()) {
                        GoogleSignInAccount account = result.getSignInAccount();
                        firebaseAuthWithGoogle(account);
                    } else {
                        showMessage(getString(R.string.check_internet));
                    }
                }
            }
            // Only request 1008 is handled by this switch; every other code has already been dealt
            // with above or is ignored.
            switch (requestCode) {
                case 1008:
                    int loginResult = data.getIntExtra("login", 0);
                    switch (loginResult) {
                        // login=10: the user_data JSON must contain an email, or nothing happens.
                        // Missing name, id and phone fields fall back to empty strings, and a
                        // present phone overwrites the shared mobileNumber.
                        case loginSuccessCode:
                            String userDataJson = data.getStringExtra("user_data");
                            if (!TextUtils.isEmpty(userDataJson)) {
                                JSONObject userInfo = new JSONObject(userDataJson);
                                if (userInfo.has("email")) {
                                    String email = userInfo.getString("email");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                String name = "";
                                                String lastName = "";
                                                String createdAt = "";
                                                if (userInfo.has("first_name")) {
                                                    name = userInfo.getString("first_name");
                                                }
                                                if (userInfo.has("last_name")) {
                                                    lastName = userInfo.getString("last_name");
                                                }
                                                // The id fills the first CustomerModel slot, the
                                                // same slot the Google and Facebook routes fill with
                                                // the Firebase uid.
                                                if (userInfo.has("id")) {
                                                    createdAt = userInfo.getString("id");
                                                }
                                                if (userInfo.has("phone")) {
                                                    mobileNumber = userInfo.getString("phone");
                                                }
                                                // With nothing stored under m-p-sct_ky, the email
                                                // goes through loginWithEmail's lookup. Otherwise
                                                // ssoLogin runs with the phone number and is asked
                                                // to open the edit-profile screen if the profile is
                                                // incomplete.
                                                if (TextUtils.isEmpty(sharedPreferences.getString("m-p-sct_ky", ""))) {
                                                    pendingUser = new CustomerModel(createdAt, null, name, lastName,
                                                            email, null, null, null, null);
                                                    loginWithEmail(email);
                                                } else {
                                                    JSONObject customer = new JSONObject();
                                                    customer.put("email", email);
                                                    customer.put("first_name", name);
                                                    customer.put("last_name", lastName);
                                                    customer.put("phone_number", mobileNumber);
                                                    ssoLogin(customer, true, "login_with_phone_number");
                                                }
                                            } catch (Exception e) {}
                                        }
                                    });
                                }
                            }
                            break;
                        // login=11: opens a non-cancelable bottom sheet asking for first name,
                        // last name and email. mobile_number goes into the shared mobileNumber
                        // field and id into the first CustomerModel slot.
                        case 11:
                            try {
                                String createdAt = "";
                                if (data.hasExtra("mobile_number")) {
                                    mobileNumber = data.getStringExtra("mobile_number");
                                }
                                if (data.hasExtra("id")) {
                                    createdAt = data.getStringExtra("id");
                                }
                                addProfileSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(LoginActivity.this,
                                        R.style.SheetDialog);
                                addProfileSheet.getWindow().setWindowAnimations(R.style.bottom_dialog_login_animation);
                                LayoutInflater inflater = getLayoutInflater();
                                addProfileSheet.setCancelable(false);
                                View dialogView = inflater.inflate(R.layout.add_profile_info, null);
                                TextView CancelButton = dialogView.findViewById(R.id.btn_cancel);
                                TextView continueButton = dialogView.findViewById(R.id.btn_login);
                                TextView cancelButtonTv = dialogView.findViewById(R.id.cancel_action_button_textView);
                                EditText lastnameEditText = dialogView.findViewById(R.id.editText_lastname);
                                EditText firstNameEditText = dialogView.findViewById(R.id.editText_firstname);
                                EditText emailEditText = dialogView.findViewById(R.id.editText_email);
                                TextInputLayout firstNameLayout = dialogView.findViewById(R.id.firstname_TextInputLayout);
                                TextInputLayout lastnameLayout = dialogView.findViewById(R.id.lastname_TextInputLayout);
                                TextInputLayout emailLayout = dialogView.findViewById(R.id.email_TextInputLayout);

                                ImageView iv_close = dialogView.findViewById(R.id.iv_close);
                                // The keyboard is hidden first, so it does not stay open under the
                                // sheet from the activity's focused field.
                                try {
                                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    if (getCurrentFocus() != null) {
                                        inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                                    }
                                } catch (Exception e) {}
                                addProfileSheet.setContentView(dialogView);
                                // SOFT_INPUT_STATE_VISIBLE opens the keyboard together with the
                                // sheet, and ADJUST_RESIZE resizes the window around it.
                                addProfileSheet.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                // Copied into a final local so the click listener below can
                                // capture it.
                                String finalCreatedAt = createdAt;
                                addProfileSheet.setOnShowListener(dialogInterface -> {
                                    com.google.android.material.bottomsheet.BottomSheetDialog sheet = (com.google.android.material.bottomsheet.BottomSheetDialog) dialogInterface;
                                    View bottomSheet = sheet.findViewById(R.id.design_bottom_sheet);
                                    // Open the sheet fully expanded
                                    BottomSheetBehavior.from(bottomSheet).setState(3);
                                });
                                iv_close.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        addProfileSheet.dismiss();
                                    }
                                });
                                cancelButtonTv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        addProfileSheet.dismiss();
                                    }
                                });
                                continueButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Fields are checked in the order first name, last name,
                                        // email, and an earlier failure stops the later empty
                                        // checks. The email format check runs whenever the
                                        // empty-email check did not fire, and it also shows a
                                        // toast. Values are not trimmed, so a name of only spaces
                                        // passes.
                                        String firstname = firstNameEditText.getText().toString();
                                        String lastname = lastnameEditText.getText().toString();
                                        // Stored on the activity rather than locally, so
                                        // loginWithEmail's fallback and handleAuthMessage can
                                        // compare against it later.
                                        enteredEmail = emailEditText.getText().toString();
                                        boolean isError = false;
                                        if (TextUtils.isEmpty(firstname)) {
                                            firstNameLayout.setError("");
                                            firstNameLayout.requestFocus();
                                            String error = getString(R.string.please_enter_firstname);
                                            SpannableString spannableString = new SpannableString(error);
                                            spannableString.setSpan(errorSpan, 0, spannableString.length(), 33);
                                            firstNameLayout.setError(spannableString);
                                            firstNameLayout.setErrorEnabled(true);
                                            isError = true;
                                        } else {
                                            isError = false;
                                            firstNameLayout.setErrorEnabled(false);
                                        }
                                        if (!isError && TextUtils.isEmpty(lastname)) {
                                            lastnameLayout.setError("");
                                            lastnameLayout.requestFocus();
                                            String error = getString(R.string.please_enter_lastname);
                                            SpannableString spannableString = new SpannableString(error);
                                            spannableString.setSpan(errorSpan, 0, spannableString.length(), 33);
                                            lastnameLayout.setError(spannableString);
                                            lastnameLayout.setErrorEnabled(true);
                                            isError = true;
                                        } else {
                                            lastnameLayout.setErrorEnabled(false);
                                        }
                                        if (!isError && TextUtils.isEmpty(enteredEmail)) {
                                            emailLayout.setError("");
                                            emailLayout.requestFocus();
                                            String error = getString(R.string.please_enter_email);
                                            SpannableString spannableString = new SpannableString(error);
                                            spannableString.setSpan(errorSpan, 0, spannableString.length(), 33);
                                            emailLayout.setError(spannableString);
                                            emailLayout.setErrorEnabled(true);
                                            isError = true;
                                        } else if (!Patterns.EMAIL_ADDRESS.matcher(enteredEmail).matches()) {
                                            showMessage(getString(R.string.please_enter_valid_email));
                                            emailLayout.setError("");
                                            emailLayout.requestFocus();
                                            String error = getString(R.string.please_enter_email);
                                            SpannableString spannableString = new SpannableString(error);
                                            spannableString.setSpan(errorSpan, 0, spannableString.length(), 33);
                                            emailLayout.setError(spannableString);
                                            emailLayout.setErrorEnabled(true);
                                            isError = true;
                                        } else {
                                            emailLayout.setErrorEnabled(false);
                                        }
                                        if (!isError) {
                                            if (networkUtil.isConnected()) {
                                                // pendingUser is set before the search, so both
                                                // fetchCustomer and loginWithEmail start from the
                                                // names typed here.
                                                pendingUser = new CustomerModel(finalCreatedAt, null, firstname, lastname,
                                                        enteredEmail, null, null, null, null);
                                                searchCustomer(enteredEmail, new OnTaskCompleteListener() {
                                                    @Override
                                                    public void onTaskCompleted(Object response) {
                                                        try {
                                                            String result = (String) response;
                                                            String secret = sharedPreferences.getString("m-p-sct_ky", "");
                                                            // searchCustomer answers "create" when no customer
                                                            // matched and "exits" otherwise. "create" goes to
                                                            // fetchCustomer and anything else to loginWithEmail.
                                                            // When m-p-sct_ky holds a value, both cases go to
                                                            // ssoLogin with the same fields.
                                                            if (!TextUtils.isEmpty(result) && result.equals("create")) {
                                                                if (TextUtils.isEmpty(secret)) {
                                                                    fetchCustomer(pendingUser, "login_with_phone_number", mobileNumber);
                                                                } else {
                                                                    JSONObject customer = new JSONObject();
                                                                    customer.put("email", enteredEmail);
                                                                    customer.put("first_name", firstname);
                                                                    customer.put("last_name", lastname);
                                                                    customer.put("phone_number", mobileNumber);
                                                                    ssoLogin(customer, true, "login_with_phone_number");
                                                                }
                                                            } else {
                                                                if (TextUtils.isEmpty(secret)) {
                                                                    loginWithEmail(enteredEmail);
                                                                } else {
                                                                    JSONObject customer = new JSONObject();
                                                                    customer.put("email", enteredEmail);
                                                                    customer.put("first_name", firstname);
                                                                    customer.put("last_name", lastname);
                                                                    customer.put("phone_number", mobileNumber);
                                                                    ssoLogin(customer, true, "login_with_phone_number");
                                                                }
                                                            }
                                                        } catch (Exception e) {}
                                                    }

                                                    // Failures are ignored here; searchCustomer has
                                                    // already dismissed the progress dialog before
                                                    // calling this.
                                                    @Override
                                                    public void onTaskFailed(Object response) {
                                                    }
                                                });
                                            } else {
                                                showMessage(getString(R.string.internet_unavailble));
                                            }
                                        }
                                    }

                                });
                                CancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        addProfileSheet.dismiss();
                                    }
                                });
                                addProfileSheet.show();
                            } catch (Exception e) {}
                            break;
                        default:
                            break;
                    }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.APP_ID,
                    ErrorConstants.DEVICE_ID, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Looks up an existing user by email. On error==0 with a data.email, it rebuilds pendingUser
     * from the returned names, id and decoded password, then validates it, or signs in with
     * ssoLogin when m-p-sct_ky is set. The other outcomes fall back to showEmailError, putting the
     * email into the username field so a password login can finish the job.
     */
    public void loginWithEmail(String email) {
        socialLoginLookup(email, new OnTaskCompleteListener() {
            @Override
            public void onTaskCompleted(Object response) {
                try {
                    String data = (String) response;
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject json = new JSONObject(data);
                        // A missing error key or any non-zero value is treated as not found. An
                        // empty response string does nothing at all, since socialLoginLookup has
                        // already dismissed the dialog.
                        if (json.has("error") && json.getInt("error") == 0) {
                            if (json.has("data")) {
                                JSONObject userInfo = json.getJSONObject("data");
                                if (userInfo.has("email")) {
                                    String email = userInfo.getString("email");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                String name = "";
                                                String lastName = "";
                                                String createdAt = "";
                                                String password = "";
                                                if (userInfo.has("first_name")) {
                                                    name = userInfo.getString("first_name");
                                                }
                                                if (userInfo.has("last_name")) {
                                                    lastName = userInfo.getString("last_name");
                                                }
                                                if (userInfo.has("id")) {
                                                    createdAt = userInfo.getString("id");
                                                }
                                                if (userInfo.has("password")) {
                                                    password = userInfo.getString("password");
                                                }
                                                pendingUser = new CustomerModel(createdAt, null, name, lastName,
                                                        email, null, null, null, null);
                                                // The stored password goes through decodeBase64
                                                // before validateCustomer uses it for the storefront
                                                // login.
                                                pendingUser.password = decodeBase64(password);
                                                if (TextUtils.isEmpty(sharedPreferences.getString("m-p-sct_ky", ""))) {
                                                    validateCustomer(pendingUser, "login_with_phone_number", mobileNumber);
                                                } else {
                                                    JSONObject customer = new JSONObject();
                                                    customer.put("email", email);
                                                    customer.put("first_name", name);
                                                    customer.put("last_name", lastName);
                                                    customer.put("phone_number", mobileNumber);
                                                    ssoLogin(customer, true, "login_with_phone_number");
                                                }
                                            } catch (Exception e) {
                                                // Any exception while building or sending the login
                                                // ends in the same fallback as a user that was not
                                                // found.
                                                showEmailError();
                                                usernameField.setText(email);
                                                if (TextUtils.isEmpty(enteredEmail)) {
                                                    enteredEmail = email;
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            showEmailError();
                            usernameField.setText(email);
                            // enteredEmail keeps a value already typed in the profile sheet;
                            // otherwise it takes this email, so handleAuthMessage can match it
                            // against the username field.
                            if (TextUtils.isEmpty(enteredEmail)) {
                                enteredEmail = email;
                            }
                        }
                    }
                } catch (Exception e) {}
            }

            @Override
            public void onTaskFailed(Object response) {
                showEmailError();
                usernameField.setText(email);
                if (TextUtils.isEmpty(enteredEmail)) {
                    enteredEmail = email;
                }
            }
        });
    }

    /**
     * Shows the inline email error and closes the profile sheet, so the main form with the
     * prefilled email is visible again.
     */
    private void showEmailError() {
        emailErrorMessage.setVisibility(View.VISIBLE);
        if (addProfileSheet != null && addProfileSheet.isShowing()) {
            addProfileSheet.dismiss();
        }
    }

    /**
     * Handles the service reply to message 8. REQUEST_STATUS decides success, and the message
     * string is kept in lastMessage and shown on failure. The login button comes back in either
     * case.
     */
    private void handleAuthMessage(Message msg) {
        try {
            Bundle data = msg.getData();
            boolean isSuccess = data.getBoolean("REQUEST_STATUS");
            lastMessage = data.getString(getString(R.string.message));
            loginProgressBar.setVisibility(View.INVISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            if (!isSuccess) {
                // Recorded so that a later list reply in handleCartMessage returns the matching
                // login code.
                loginResult = loginFailureCode;
                showMessage(lastMessage);
            } else {
                loginResult = loginSuccessCode;
                // Checkout callers get RESULT_OK with no data intent, and neither hooks nor
                // sessionManager.onLoginCompleted run on this path.
                if (isFromCheckout) {
                    trackLoginEvent("Shopify");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    try {
                        // After a password login that followed the phone route, the phone number
                        // is attached when the username field still holds that route's email,
                        // ignoring case. pendingUser is then updated with the typed password
                        // through a CustomerRequest UPDATE whose reply is ignored.
                        if (!TextUtils.isEmpty(enteredEmail) && !TextUtils.isEmpty(mobileNumber)) {
                            if (usernameField.getText().toString().equalsIgnoreCase(enteredEmail)) {
                                updatePhone(mobileNumber);
                                if (pendingUser != null) {
                                    pendingUser.password = passwordField.getText().toString();
                                    CustomerRequest mCustomersUpdateRequest = new CustomerRequest(getApplicationContext(), sessionManager.getAppDetails(getApplicationContext()), pendingUser, "UPDATE");
                                    mCustomersUpdateRequest.execute().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribeWith(new io.reactivex.observers.DisposableObserver() {
                                        @Override
                                        public void onNext(Object response) {
                                            handleCustomer((CustomerModel) response);
                                        }

                                        public void handleCustomer(CustomerModel customer) {
                                        }

                                        @Override
                                        public void onComplete() {}

                                        @Override
                                        public void onError(Throwable e) {}
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {}
                    try {
                        // A configured hook takes over the rest of the flow; runLoginHooks
                        // completes the login and finishes when the hook answers with open_app.
                        if (!TextUtils.isEmpty(hookLink)) {
                            runLoginHooks();
                        } else {
                            // Only place-order launches and the Splash Screen, my-orders and
                            // live-stream sources get login=10 set here; for other sources no
                            // result is set on this path.
                            if (isFromPlaceOrder || (!TextUtils.isEmpty(sourceScreen) && (sourceScreen.equals("Splash Screen") || sourceScreen.equals(getString(R.string.tag_source_screen_my_orders))|| sourceScreen.equals(getString(R.string.tag_source_screen_live_stream))))) {
                                Intent loginIntent = new Intent();
                                loginIntent.putExtra("login", loginSuccessCode);
                                setResult(Activity.RESULT_OK, loginIntent);
                            }
                            sessionManager.onLoginCompleted(this);
                            trackLoginEvent("Shopify");
                            finish();
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } catch (Exception e) {
                        new ErrorReportTask(this, e, ErrorConstants.APP_ID,
                                ErrorConstants.DEVICE_ID, getClass().getSimpleName()).execute();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.APP_ID,
                    ErrorConstants.DEVICE_ID, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Decodes a Base64 password after keeping only a tail of the input; the result is built as a
     * String from the decoded bytes, which is UTF-8 on Android.
     */
    private String decodeBase64(String base64String) {

        // Drop leading parts until no more than half of the original length remains
        int splitValue = base64String.length() / 2;
        // splitValue is fixed from the original length, and characters are stripped splitValue at
        // a time while the string is longer than that. Length 8 gives splitValue 4, and one pass
        // leaves the last 4 characters. Length 9 gives splitValue 4, and two passes leave only the
        // last character. An empty string skips the loop and decodes to an empty result.
        while (base64String.length() > splitValue) {

            base64String = base64String.substring(splitValue);
        }
        byte[] byteValues = new byte[0];
        try {
            // A malformed tail makes Base64.decode throw IllegalArgumentException, which this
            // catch does not handle. In loginWithEmail it lands in the catch that shows the email
            // error.
            byteValues = Base64.decode(base64String.getBytes("UTF-8"), 0);
        } catch (UnsupportedEncodingException e) {
        }
        String value = new String(byteValues);

        return value;
    }

    /**
     * Sends one login event with the customer name, email and id read from Utility's stored
     * values, plus the source screen and the provider label. It then asks the service, with
     * message 59, to notify each of LimespotConfig and KlaviyoConfig that is enabled.
     */
    private void trackLoginEvent(String provider) {
        try {
            Utility utility = Utility.getInstance(this);
            JSONObject feature = new JSONObject();
            feature.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_login));
            feature.put(getString(R.string.tag_analytics_action), getString(R.string.action_login));
            HashMap<String, Object> macro = new HashMap<>();
            // First and last name are joined with a single space into one macro value.
            macro.put(getString(R.string.tag_analytics_macro_cust_name), utility.getKeyValuePair("FIRSTNAME") + " " + utility.getKeyValuePair("LASTNAME"));
            macro.put(getString(R.string.tag_analytics_macro_cust_email), utility.getKeyValuePair("EMAIL"));
            macro.put(getString(R.string.tag_analytics_macro_source_screen), sourceScreen);
            macro.put(getString(R.string.tag_analytics_macro_cust_id), utility.getKeyValuePair("ID"));
            macro.put(getString(R.string.tag_analytics_macro_login_type), provider);
            AnalyticsTracker.trackEvent(macro, feature);
            FacebookSdk.isInitialized();
            if (AppConfigHolder.LimespotConfig.enabled) {
                Bundle data = new Bundle();
                data.putString("TAG", "LIMESPOT");
                data.putString(getString(R.string.type), "Users");
                sendMessage(59, data);
            }
            if (AppConfigHolder.KlaviyoConfig.enabled) {
                Bundle data = new Bundle();
                data.putString("TAG", "klaviyo");
                data.putString(getString(R.string.type), "User Login");
                data.putString(getString(R.string.param), "User Login");
                sendMessage(59, data);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.APP_ID,
                    ErrorConstants.DEVICE_ID, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles replies to message 9. Only a TAG equal to the list tag ends the screen, returning
     * login=10 if the last email login succeeded and 2 otherwise. Merge replies and bundles
     * without a TAG are ignored.
     */
    private void handleCartMessage(Message msg) {
        AnalyticsLogger.log(logPrefix + "_handleCartResponse");
        try {
            Bundle data = msg.getData();
            data.getBoolean("REQUEST_STATUS");

            if (data.containsKey("TAG")) {
                String tag = data.getString("TAG");
                if (!tag.equalsIgnoreCase(getString(R.string.merge)) && tag.equalsIgnoreCase(getString(R.string.list))) {
                    Intent intent = new Intent();
                    if (loginResult == loginSuccessCode) {
                        intent.putExtra("login", 10);
                    } else {
                        intent.putExtra("login", 2);
                    }
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.APP_ID,
                    ErrorConstants.DEVICE_ID, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void sendMessage(int what, Bundle data) {
        // Every request leaves through BaseActivity.sendServiceMessage with this screen's
        // messenger, so the replies come back to MessageHandler.
        sendServiceMessage(what, data, mActivityMessenger);
    }

    @Override
    protected void onServiceConnected(ComponentName className, IBinder service) {
        // The toolbar title is set only once the service has bound, rather than in onCreate.
        setToolbarTitle(Html.fromHtml(getString(R.string.title_login)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When opened from the Splash Screen, the navigation icon is removed and the back icon
        // made invisible, leaving no back control in the toolbar.
        if (!TextUtils.isEmpty(sourceScreen)) {
            switch (sourceScreen) {
                case "Splash Screen":
                    toolbar.setNavigationIcon(null);
                    toolbarBackIcon.setImageResource(R.drawable.back_arrow);
                    toolbarBackIcon.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each stop detaches the auth listener and signs out of Firebase, so the Firebase session
        // does not last once this screen stops. startGoogleSignIn also signs out again before each
        // attempt.
        if (mAuthListener != null) {
            firebaseAuth.removeAuthStateListener(mAuthListener);
        }
        if (firebaseAuth != null) {
            FirebaseAuth.getInstance().signOut();
        }
    }

    private void openForgotPassword() {
        AnalyticsLogger.log(logPrefix + "goToForgotPassword");
        // Plain start with no request code, so nothing returns to onActivityResult from the
        // forgot-password screen.
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
    }

    /**
     * Runs a CustomerRequest GET for the given model on a new thread and observes it on the main
     * thread. The model returned by the request, not the one passed in, goes to validateCustomer
     * with the same login type and phone. Any error ends in handleLoginFailure, and a null
     * customer does nothing.
     */
    private void fetchCustomer(CustomerModel customer, String loginType, String phone) {
        if (customer != null) {
            CustomerRequest mCustomerRequest = new CustomerRequest(getApplicationContext(), sessionManager.getAppDetails(getApplicationContext()), customer, "GET");
            mCustomerRequest.execute().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribeWith(new io.reactivex.observers.DisposableObserver() {
                @Override
                public void onNext(Object response) {
                    handleCustomer((CustomerModel) response);
                }

                public void handleCustomer(CustomerModel c) {
                    validateCustomer(c, loginType, phone);
                }

                @Override
                public void onError(Throwable e) {
                    handleLoginFailure();
                }

                @Override
                public void onComplete() {}
            });
        }
    }

    /**
     * Tries a storefront login with the customer's email and password, and finishes the login on
     * success. If the customer is unknown, it registers them instead; when registration reports
     * the email as taken, it hands over to linkStorefrontCustomer. A null failure response and any
     * thrown exception both leave the screen without feedback.
     */
    private void validateCustomer(CustomerModel customer, String loginType, String phone) {
        try {
            CustomerLoginRequest validateRequest = new CustomerLoginRequest(-1, null, getApplicationContext(), customer.email, customer.password,
                    new OnTaskCompleteListener() {
                        @Override
                        public void onTaskCompleted(Object response) {
                            finishLogin(loginType, phone);
                        }

                        @Override
                        public void onTaskFailed(Object response) {
                            if (response != null) {
                                ResponseModel result = (ResponseModel) response;
                                // Only UNIDENTIFIED_CUSTOMER leads to signup; every other failure
                                // code ends in handleLoginFailure.
                                if (result.getResponseCodeString() != null && result.getResponseCodeString().equals("UNIDENTIFIED_CUSTOMER")) {
                                    CustomerSignupRequest recoverRequest = new CustomerSignupRequest(-1, null, getApplicationContext(), null,
                                            new OnTaskCompleteListener() {
                                                @Override
                                                public void onTaskCompleted(Object response) {
                                                    finishLogin(loginType, phone);
                                                }

                                                @Override
                                                public void onTaskFailed(Object response) {
                                                    if (response != null) {
                                                        ResponseModel result = (ResponseModel) response;
                                                        // TAKEN means an account with this email already
                                                        // exists, so the password is set on it through
                                                        // linkStorefrontCustomer. INVALID shows the server's
                                                        // own text, and anything else shows the generic
                                                        // failure.
                                                        if (result.getResponseCodeString() != null && result.getResponseCodeString().equals("TAKEN")) {
                                                            linkStorefrontCustomer(customer, loginType, phone);
                                                        } else if (result.getResponseCodeString() != null && result.getResponseCodeString().equals("INVALID")) {
                                                            showAlertDialog(result.getResponse(), false, null);
                                                        } else {
                                                            handleLoginFailure();
                                                        }
                                                    }
                                                }
                                            });
                                    // Registration uses the names, email and password carried by
                                    // the customer model, with an empty string as the last
                                    // argument.
                                    recoverRequest.register(customer.firstName, customer.lastName, customer.email,
                                            customer.password, "");
                                } else {
                                    handleLoginFailure();
                                }
                            }
                        }
                    });
            validateRequest.execute();
        } catch (Exception e) {}
    }

    /**
     * Sets the customer's password through the storefront API, logs in with the returned email and
     * that password, then pushes a CustomerRequest UPDATE before finishLogin. A failure at any
     * step ends in handleLoginFailure. It relies on SDKUtility.getCustomerAccessToken() already
     * returning a token.
     */
    private void linkStorefrontCustomer(CustomerModel customer, String loginType, String phone) {
        Storefront.CustomerUpdateInput customerUpdateInput = new Storefront.CustomerUpdateInput();
        customerUpdateInput.setPassword(customer.password);
        SDKUtility.getInstance(this);
        UpdateCustomerRequest mUpdateCustomerDetailsRequest = new UpdateCustomerRequest(SessionStore.getInstance(), SDKUtility.graphClient());
        mUpdateCustomerDetailsRequest.updateCustomer(SDKUtility.getCustomerAccessToken().accessToken, customerUpdateInput,
                new BaseRequest.Callback<Storefront.Customer>() {
                    @Override
                    public void onSuccess(Storefront.Customer model) {
                        // The login uses the email returned by the update, paired with the
                        // password that was just set.
                        CustomerLoginRequest customerRecoveryRequest = new CustomerLoginRequest(-1,
                                null, getApplicationContext(), model.getEmail(),
                                customer.password, new OnTaskCompleteListener() {
                            @Override
                            public void onTaskCompleted(Object object) {
                                CustomerRequest mCustomersUpdateRequest = new CustomerRequest(getApplicationContext(), sessionManager.getAppDetails(getApplicationContext()), customer, "UPDATE");
                                mCustomersUpdateRequest.execute().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribeWith(new io.reactivex.observers.DisposableObserver() {
                                    @Override
                                    public void onNext(Object response) {
                                        handleCustomer((CustomerModel) response);
                                    }

                                    public void handleCustomer(CustomerModel customer) {
                                        finishLogin(loginType, phone);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        handleLoginFailure();
                                    }

                                    @Override
                                    public void onComplete() {}
                                });
                            }

                            @Override
                            public void onTaskFailed(Object object) {
                                handleLoginFailure();
                            }
                        });
                        customerRecoveryRequest.execute();
                    }

                    @Override
                    public void onFailure(Throwable throwable, ResponseModel v) {
                        handleLoginFailure();
                    }
                });
    }

    /**
     * Shared failure path for the social and phone routes. It closes the profile sheet, shows the
     * offline message or the facebook_login_failed alert whichever provider was used, and logs out
     * of Facebook if a profile is present.
     */
    private void handleLoginFailure() {
        if (addProfileSheet != null && addProfileSheet.isShowing()) {
            addProfileSheet.dismiss();
        }
        if (!networkUtil.isConnected()) {
            showMessage(getString(R.string.check_internet));
        } else {
            showAlertDialog(getString(R.string.facebook_login_failed), false, null);
        }
        if (FacebookSdk.isInitialized() && Profile.getCurrentProfile() != null) {
            LoginManager.getInstance().logOut();
        }
    }

    private void finishLogin(String loginType, String phone) {
        // The result is set before any other step, so it is already in place whether the screen
        // finishes here or later from a hook's open_app action.
        Intent intent = new Intent();
        intent.putExtra("login", loginSuccessCode);
        setResult(Activity.RESULT_OK, intent);
        if (addProfileSheet != null && addProfileSheet.isShowing()) {
            addProfileSheet.dismiss();
        }
        onLoginSuccess(loginType, phone);
        if (!TextUtils.isEmpty(hookLink)) {
            runLoginHooks();
        } else {
            sessionManager.onLoginCompleted(this);
            finish();
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        }
    }

    /**
     * Adds the login type as a customer tag and tracks the matching provider. Only the phone route
     * also stores the phone number. An unrecognised non-empty type is tagged but not tracked, and
     * an empty type is tracked as Shopify.
     */
    private void onLoginSuccess(String loginType, String phone) {
        if (!TextUtils.isEmpty(loginType)) {
            addCustomerTag(loginType);
            switch (loginType) {
                case "login_with_facebook":
                    trackLoginEvent("Facebook");
                    break;
                case "login_with_phone_number":
                    trackLoginEvent("Mobile Number");
                    updatePhone(phone);
                    break;
                case "login_with_google":
                    trackLoginEvent("Google");
                    break;
            }
        } else {
            trackLoginEvent("Shopify");
        }
    }

    /**
     * Subscribes to the login config for display flags and integrations, then reads hooks from the
     * stored JSON. The subscription is asynchronous, while the stored JSON is parsed synchronously
     * before this method returns.
     */
    private void loadConfig() {
        try {
            GetConfigHandlerNew.INSTANCE.getLoginConfig(getApplicationContext()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.observers.DisposableObserver() {
                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onNext(Object response) {
                    handleConfig((ConfigModel) response);
                }

                public void handleConfig(ConfigModel s) {
                    try {
                        // Values that are not Boolean are ignored, keeping the defaults of true.
                        if (s.object1 != null && s.object1 instanceof Boolean) {
                            showAppName = (boolean) s.object1;
                        }
                        if (s.object2 != null && s.object2 instanceof Boolean) {
                            showLoginDetails = (boolean) s.object2;
                        }
                        // Hiding the login details also hides the other login options. The app
                        // name is hidden only when the details stay visible.
                        if (!showLoginDetails) {
                            LinearLayout login_details = findViewById(R.id.layout_login_details);
                            login_details.setVisibility(View.GONE);
                            LinearLayout other_login_options = findViewById(R.id.layout_other_login_options);
                            other_login_options.setVisibility(View.GONE);
                        } else {
                            //if user has allowed to show login details
                            if (!showAppName) {
                                TextView appName = findViewById(R.id.TextView_app_name);
                                appName.setVisibility(View.GONE);
                            }
                        }
                        // object3 is cast to a list of IntegrationsModel without a check; an empty
                        // list draws nothing.
                        if (s.object3 != null) {
                            configIntegrations = (ArrayList<IntegrationsModel>) s.object3;
                            if (configIntegrations != null && configIntegrations.size() > 0) {
                                renderIntegrations();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });

            // The preferences key is the integrations string followed by the login analytics tag.
            // A missing entry is an empty string, which throws JSONException and skips all the
            // parsing below.
            String socialLoginJson = sharedPreferences.getString(getString(R.string.integrations) + getString(R.string.tag_analytics_login), "");
            JSONObject mainJson = new JSONObject(socialLoginJson);
            if (!mainJson.isNull("scripts")) {
                JSONObject scripts = mainJson.getJSONObject("scripts");
                if (!scripts.isNull("hooks")) {
                    JSONArray hooks = scripts.getJSONArray("hooks");
                    if (hooks.length() > 0) {
                        // A later hook with call=true replaces an earlier one: with hooks A (call
                        // true), B (call false), C (call true), hookLink ends up as C's link.
                        for (int i = 0; i < hooks.length(); i++) {
                            JSONObject hook = hooks.getJSONObject(i);
                            // getBoolean throws when "call" is missing, which ends the parsing
                            // here, including the social_login section.
                            boolean shouldCall = hook.getBoolean("call");
                            if (shouldCall) {
                                hookLink = hook.getString("link");
                            }
                        }
                    }
                }
            }
            if (!mainJson.isNull("social_login")) {
                JSONObject socialLoginObj = mainJson.getJSONObject("social_login");
                if (!socialLoginObj.isNull("arrangement")) {
                    JSONArray arrangement = socialLoginObj.getJSONArray("arrangement");
                    if (arrangement.length() > 0) {
                        for (int i = 0; i < arrangement.length(); i++) {
                            JSONObject arrangementObj = arrangement.getJSONObject(i);
                            boolean show = arrangementObj.getBoolean("show");
                            if (show) {
                                String type = arrangementObj.getString("type");
                                switch (type) {
                                    case "Facebook":
                                        break;
                                }

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows a page in a cancelable untitled dialog with JavaScript enabled and a default
     * WebViewClient, so links open inside the dialog.
     */
    private void showWebDialog(String webUrl) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.webview_integrations);
        dialog.setCancelable(true);
        WebView mWebview = dialog.findViewById(R.id.webview_1_webview);
        DotProgressBar progressBar = dialog.findViewById(R.id.webview_1_progressBar);
        progressBar.setVisibility(View.GONE);
        mWebview.setVisibility(View.VISIBLE);
        mWebview.setWebViewClient(new WebViewClient());
        mWebview.loadUrl(webUrl);
        mWebview.getSettings().setJavaScriptEnabled(true);
        dialog.show();
    }

    /**
     * Posts the logged-in customer's details to hookLink and carries out the actions in the reply.
     * The request runs on a new thread and is observed on the main thread.
     */
    private void runLoginHooks() {
        try {
            JSONObject hookData = new JSONObject();
            // The body is filled only when a customer is logged in and cached; otherwise an empty
            // JSON object is posted.
            if (Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                hookData.put("firstName", SDKUtility.getCustomer().firstName);
                hookData.put("lastName", SDKUtility.getCustomer().lastName);
                hookData.put("email", SDKUtility.getCustomer().email);
                hookData.put("screen", "login_register");
                hookData.put("event", "login");
                // Only the customer_details part of the default requirements is forwarded, and
                // only when present.
                JSONObject shopifyData = AppConfig.getInstance().getDefaultRequirements(getApplicationContext(), (AddressModel) null);
                if (shopifyData.has("customer_details")) {
                    hookData.put("shopify_data", shopifyData.getJSONObject("customer_details"));
                }
            }
            ScriptRequest request = new ScriptRequest(this, hookData, hookLink);
            request.execute().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new Observer() {
                @Override
                public void onComplete() {

                }

                @Override
                public void onError(Throwable e) {
                    // A failed hook request sends message 23 with the login screen as the source
                    // and clears the cached customer, leaving the screen open.
                    Bundle data = new Bundle();
                    data.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.login_screen));
                    sendMessage(23, data);
                    SDKUtility.getInstance(LoginActivity.this);
                    SDKUtility.setCustomer(null);
                }

                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                }

                @Override
                public void onNext(Object response) {
                    handleResponse((String) response);
                }

                public void handleResponse(String response) {
                    try {
                        JSONObject mainJson = new JSONObject(response);
                        if (mainJson.has("actions")) {
                            JSONArray mainJsonArray = mainJson.getJSONArray("actions");
                            for (int i = 0; i < mainJsonArray.length(); i++) {
                                // An error action sends message 23, shows the error and stops
                                // processing every remaining action.
                                if (mainJsonArray.getJSONObject(i).has("error")) {
                                    Bundle data = new Bundle();
                                    data.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.login_screen));
                                    sendMessage(23, data);
                                    showMessage(mainJsonArray.getJSONObject(i).getString("error"));
                                    return;
                                } else if (mainJsonArray.getJSONObject(i).has("open_app")) {
                                    mainJsonArray.getJSONObject(i).getString("open_app");
                                    if (isFromPlaceOrder || (!TextUtils.isEmpty(sourceScreen) && sourceScreen.equals("Splash Screen"))) {
                                        Intent loginIntent = new Intent();
                                        loginIntent.putExtra("login", loginSuccessCode);
                                        setResult(Activity.RESULT_OK, loginIntent);
                                    }
                                    sessionManager.onLoginCompleted(LoginActivity.this);
                                    trackLoginEvent("Shopify");
                                    finish();
                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }
                                // open_browser opens the URL in a Custom Tab with the theme
                                // toolbar colour, the page title, the back-arrow bitmap as its
                                // close icon and a hiding URL bar.
                                if (mainJsonArray.getJSONObject(i).has("open_browser")) {
                                    String url = mainJsonArray.getJSONObject(i).getString("open_browser");
                                    Uri uri = Uri.parse(url);
                                    androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                                    builder.setToolbarColor(AnalyticsTracker.getThemeColor());
                                    builder.setShowTitle(true);
                                    Bitmap backButton = BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow);
                                    builder.setCloseButtonIcon(backButton);
                                    builder.enableUrlBarHiding();
                                    builder.build().launchUrl(LoginActivity.this, uri);
                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }
                                if (mainJsonArray.getJSONObject(i).has("open_in_app")) {
                                    String url = mainJsonArray.getJSONObject(i).getString("open_in_app");
                                    // A missing "title" key throws here, which ends processing in
                                    // the outer catch and clears the cached customer.
                                    String title = mainJsonArray.getJSONObject(i).getString("title");
                                    AppConfig appConfig = new AppConfig();
                                    JSONObject featureJson = new JSONObject();
                                    try {
                                        if (!TextUtils.isEmpty(title)) {
                                            featureJson.put("feature_name", title);
                                        } else {
                                            featureJson.put("feature_name", "");
                                        }
                                        // Container "4" with elements_json.webview_url is how
                                        // MainActivityContainer is asked to show the URL in-app.
                                        featureJson.put("container_id", "4");
                                        featureJson.put("app_details", appConfig.getAppDetails(LoginActivity.this));
                                        JSONObject elements_json = new JSONObject();
                                        elements_json.put("webview_url", url);
                                        featureJson.put("elements_json", elements_json);
                                        Intent intent = new Intent(LoginActivity.this, MainActivityContainer.class);
                                        intent.putExtra("feature_details", featureJson.toString());
                                        startActivity(intent);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (mainJsonArray.getJSONObject(i).has("open_dialog")) {
                                    String url = mainJsonArray.getJSONObject(i).getString("open_dialog");
                                    // Already on the main thread through observeOn; the dialog is
                                    // shown via runOnUiThread all the same.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showWebDialog(url);
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        // An unreadable response also clears the cached customer, the same as a
                        // failed request.
                        SDKUtility.getInstance(LoginActivity.this);
                        SDKUtility.setCustomer(null);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Clears the container and inflates a WebView card for each configured integration of type
     * "webview"; other types produce no view. Cards are added only when their position is
     * above_app_name.
     */
    public void renderIntegrations() {
        integrationsContainer.removeAllViews();
        try {
            for (int i = 0; i < configIntegrations.size(); i++) {
                //Renders integrations for user
                LayoutInflater inflater;
                final IntegrationsModel integrationsmodel = configIntegrations.get(i);

                View cardView = null;
                String type = integrationsmodel.getType();
                switch (type) {
                    case "webview":
                        inflater = getLayoutInflater();
                        cardView = inflater.inflate(R.layout.webview_integrations, null);

                        final DotProgressBar progressBar = cardView.findViewById(R.id.webview_1_progressBar);
                        final WebView webView = cardView.findViewById(R.id.webview_1_webview);
                        // The bridge is exposed to the page as AndroidBridge, so page scripts can
                        // call customerData.
                        JsBridge jsBridge = new JsBridge(LoginActivity.this);
                        webView.addJavascriptInterface(jsBridge, "AndroidBridge");
                        webView.setWebViewClient(new LoginWebViewClient());
                        // With setSupportMultipleWindows true, pages that open new windows reach
                        // PopupChromeClient.onCreateWindow.
                        webView.setWebChromeClient(new PopupChromeClient());

                        webView.getSettings().setUserAgentString(userAgent);
                        WebSettings webSettings = webView.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                        webSettings.setSupportMultipleWindows(true);
                        webView.getSettings().setDomStorageEnabled(true);
                        String version = "";

                        String string;
                        String integrationVersion = "";
                        if (!TextUtils.isEmpty(integrationsmodel.getVersion())) {
                            integrationVersion = integrationsmodel.getVersion();
                        }
                        // Cached HTML is looked up under "cart_webviews" + integration id +
                        // version: id "42" with version "2" reads "cart_webviews422". Without an
                        // integration id, the URL is always loaded.
                        if (!TextUtils.isEmpty(integrationsmodel.getIntegration_id())) {
                            version = integrationsmodel.getIntegration_id();
                            string = sharedPreferences.getString("cart_webviews" + version + integrationVersion, "");
                        } else {
                            string = "";
                        }
                        if (TextUtils.isEmpty(string)) {
                            webView.loadUrl(integrationsmodel.getValue());
                        } else {
                            // Cached HTML is rendered with the integration URL as its base, so
                            // relative links still resolve against it.
                            webView.loadDataWithBaseURL(integrationsmodel.getValue(), string, "text/html; charset=UTF-8", null, null);
                        }
                        ArrayList<ObserverModel> observerModelArrayList = integrationsmodel.getObserverModelArrayList();
                        JSONObject integrationJson = new JSONObject();
                        if (observerModelArrayList != null && observerModelArrayList.size() > 0) {


                        }
                        integrationsmodel.setDetailsObject(cardView);
                        // This replaces the LoginWebViewClient set above, and this client is the
                        // one in effect for the card; it reveals the WebView and hides the
                        // progress bar when a page finishes.
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                progressBar.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                return false;
                            }

                        });
                        break;
                }
                if (cardView != null) {
                    // Cards with any other position are built but never added to the screen.
                    if (integrationsmodel.getPosition().equalsIgnoreCase("above_app_name")) {
                        cardView.setTag(integrationsmodel);
                        integrationsContainer.setVisibility(View.VISIBLE);
                        integrationsContainer.addView(cardView);
                    }
                }
            }
        } catch (Exception e) {
            // A null type or position throws inside the try, which ends the loop for the remaining
            // entries.
            e.getMessage();
        }

    }

    /**
     * Signs the customer in without a password. It stamps created_at onto the JSON, encrypts and
     * signs it with keys derived from the value stored under m-p-sct_ky, and sends the encoded
     * token through MultipassLoginRequest. The passed JSON object is modified in place.
     */
    public void ssoLogin(JSONObject customer, boolean openEditProfileSheet, String loginType) {
        try {
            // The English locale keeps the digits ASCII, and Z writes the zone offset without a
            // colon, for example +0000.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
            String createdAt = simpleDateFormat.format(new Date());
            customer.put("created_at", createdAt);
            String secret = sharedPreferences.getString("m-p-sct_ky", "");
            // SHA-256 always yields 32 bytes, which is exactly enough for the two 16-byte keys
            // split below.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest(secret.getBytes(StandardCharsets.UTF_8));
            digest.toString().length();

            // First half of the secret's hash encrypts the customer data, second half signs it
            byte[] aesKey = Arrays.copyOfRange(digest, 0, 16);
            byte[] eccKey = Arrays.copyOfRange(digest, 16, 32);

            byte[] encryptedData = sessionManager.encrypt(customer, aesKey);
            byte[] hmacSignature = sessionManager.sign(eccKey, encryptedData);
            // The token is the ciphertext followed directly by the signature: a 48-byte ciphertext
            // and a 32-byte signature make an 80-byte payload.
            byte[] finalPayload = new byte[encryptedData.length + hmacSignature.length];
            System.arraycopy(encryptedData, 0, finalPayload, 0, encryptedData.length);
            System.arraycopy(hmacSignature, 0, finalPayload, encryptedData.length, hmacSignature.length);
            // URL_SAFE swaps + and / for - and _, NO_PADDING drops =, and NO_WRAP avoids line
            // breaks. The 80-byte example becomes 107 characters.
            String string = new String(Base64.encode(finalPayload, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));
            MultipassLoginRequest mSSOLoginHandler = new MultipassLoginRequest(getApplicationContext(), string, new OnTaskCompleteListener() {
                @Override
                public void onTaskCompleted(Object response) {
                    // Only place-order and Splash Screen callers get login=10 set here.
                    if (isFromPlaceOrder || (!TextUtils.isEmpty(sourceScreen) && sourceScreen.equals("Splash Screen"))) {
                        Intent loginIntent = new Intent();
                        loginIntent.putExtra("login", loginSuccessCode);
                        setResult(Activity.RESULT_OK, loginIntent);
                    }
                    if (addProfileSheet != null && addProfileSheet.isShowing()) {
                        addProfileSheet.dismiss();
                    }
                    sessionManager.onLoginCompleted(LoginActivity.this);
                    try {
                        // Unlike onLoginSuccess, the phone number is stored whenever the JSON has
                        // a phone_number key, whatever the login type.
                        if (customer.has("phone_number")) {
                            updatePhone(customer.getString("phone_number"));
                        }
                        if (!TextUtils.isEmpty(loginType)) {
                            addCustomerTag(loginType);
                            switch (loginType) {
                                case "login_with_facebook":
                                    trackLoginEvent("Facebook");
                                    break;
                                case "login_with_phone_number":
                                    trackLoginEvent("Mobile Number");
                                    break;
                                case "login_with_google":
                                    trackLoginEvent("Google");
                                    break;
                            }
                        } else {
                            trackLoginEvent("Shopify");
                        }
                    } catch (Exception e) {}
                    // When asked and the profile is incomplete, the edit-profile container is
                    // started for request 180 just before this screen finishes.
                    if (openEditProfileSheet) {
                        try {
                            boolean isAppShortcutExists = ShareHelper.isProfileComplete(LoginActivity.this);
                            if (!isAppShortcutExists) {
                                JSONObject feature = new JSONObject();
                                feature.put("feature_name", getString(R.string.edit_profile));
                                feature.put("container_id", "edit_profile_info");
                                Intent editIntent = new Intent(LoginActivity.this, MainActivityContainer.class);
                                editIntent.putExtra("feature_details", feature.toString());
                                startActivityForResult(editIntent, 180);
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        } catch (Exception e) {}
                    }
                    finish();
                    overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
                }

                @Override
                public void onTaskFailed(Object response) {
                    if (response != null) {
                        ResponseModel result = (ResponseModel) response;
                        if (!TextUtils.isEmpty(result.getResponseCodeString())) {
                            if (result.getResponseCodeString().equalsIgnoreCase("INVALID_MULTIPASS_REQUEST")) {
                                showAlertDialog(result.getResponse(), false, null);
                            }
                        }
                    }
                }
            });
            mSSOLoginHandler.execute();
        } catch (Exception e) {}
    }

    /**
     * Shows the shared progress dialog and signs out of both Firebase and Google, so each attempt
     * starts from a signed-out account, then launches the sign-in intent for request 9001.
     * Offline, only the message is shown.
     */
    private void startGoogleSignIn() {
        if (networkUtil.isConnected()) {
            if (progressDialog == null) {
                progressDialog = DialogUtils.createProgressDialog(LoginActivity.this, getString(R.string.please_wait), getLayoutInflater());
            }
            progressDialog.show();
            firebaseAuth.signOut();
            com.google.android.gms.auth.api.Auth.GoogleSignInApi.signOut(googleApiClient);
            Intent signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            startActivityForResult(signInIntent, 9001);
        } else {
            showMessage(getString(R.string.check_internet));
        }
    }

    /**
     * Routes service replies by their what code: 8 to handleAuthMessage and 9 to
     * handleCartMessage. Every other code is ignored.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int serviceId = msg.what;

            switch (serviceId) {
                case 8: {
                    handleAuthMessage(msg);
                    break;
                }
                case 9: {
                    handleCartMessage(msg);
                }
            }
        }
    }

    /**
     * Opens each window.open request from an integration page in a full-size WebView inside an
     * AlertDialog, with the same settings and bridge as the card. Only the latest popup is kept in
     * popupWebView and popupDialog.
     */
    class PopupChromeClient extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            popupWebView = new WebView(LoginActivity.this);
            popupWebView.setVerticalScrollBarEnabled(false);
            popupWebView.setHorizontalScrollBarEnabled(false);
            popupWebView.setWebViewClient(new LoginWebViewClient());
            popupWebView.getSettings().setSavePassword(false);
            popupWebView.getSettings().setUserAgentString(userAgent);
            WebSettings webSettings = popupWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setSupportMultipleWindows(true);
            webSettings.setDomStorageEnabled(true);
            JsBridge jsBridge = new JsBridge(LoginActivity.this);
            popupWebView.addJavascriptInterface(jsBridge, "AndroidBridge");
            popupWebView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.FILL_PARENT));

            popupDialog = new AlertDialog.Builder(LoginActivity.this, 5).create();
            popupDialog.setTitle("");
            popupDialog.setView(popupWebView);

            popupDialog.show();
            // Clearing these flags after show lets the dialog take focus, so the keyboard can
            // appear for fields in the popup page.
            popupDialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // Handing the new WebView back through the transport message and returning true tells
            // the opener's WebView that the window was created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popupWebView);
            resultMsg.sendToTarget();
            return true;

        }

        @Override
        public void onCloseWindow(WebView window) {
            DebugLogger.log("onCloseWindow", "called");
            try {
                popupWebView.destroy();
            } catch (Exception e) {}
            try {
                popupDialog.dismiss();
            } catch (Exception e) {}
        }
    }

    /**
     * Shared between PopupChromeClient and JsBridge, which dismisses the popup after a
     * customerData call.
     */
    WebView popupWebView;
    AlertDialog popupDialog;

    /**
     * Used for popup windows, and set first on integration cards; it keeps every navigation inside
     * the WebView.
     */
    private class LoginWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every URL returns false, with or without a host, so the WebView loads each one
            // itself.
            String host = Uri.parse(url).getHost();
            if (host == null) {
                return false;
            }
            if (host.contains("m.facebook.com") || host.contains("facebook.co") || host.contains("google.co") || host.contains("www.facebook.com") || host.contains(".google.com") || host.contains(".google") || host.contains("accounts.google.com/signin/oauth/consent") || host.contains("accounts.youtube.com") || host.contains("accounts.google.com") || host.contains("accounts.google.co.in") || host.contains("www.accounts.google.com") || host.contains("oauth.googleusercontent.com") || host.contains("content.googleapis.com")) {

            } else if (host.contains("ssl.gstatic.com")) {

            }
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            DebugLogger.log("onReceivedSslError", "onReceivedSslError");
            // Cancelling refuses the load, so pages with certificate errors are not shown.
            handler.cancel();
        }
    }

    /**
     * JavaScript bridge that lets an integration page hand over a customer and trigger ssoLogin.
     */
    public class JsBridge extends BaseJsBridge {
        private Context context;

        public JsBridge(Context context) {
            super(context);
            this.context = context;
        }

        @JavascriptInterface
        public void customerData(String json) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject mainJson = new JSONObject(json);
                if (mainJson.has("customer")) {
                    JSONObject customer = mainJson.getJSONObject("customer");
                    String email = "";
                    if (customer.has("email")) {
                        email = customer.getString("email");
                        String finalEmail = email;
                        // JavaScript interface methods are called on a WebView thread, so the
                        // login and the dialog dismissal are posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    JSONObject userInfo = new JSONObject();
                                    userInfo.put("email", finalEmail);
                                    if (customer.has("name")) {
                                        String name = customer.getString("name");
                                        String[] nameList = name.split(" ");
                                        userInfo.put("first_name", nameList[0]);
                                        if (nameList.length > 1) {
                                            userInfo.put("last_name", nameList[1]);
                                        }
                                    }
                                    // An empty login type means no customer tag is added and the
                                    // login is tracked as Shopify.
                                    ssoLogin(userInfo, false, "");
                                    if (popupDialog != null && popupDialog.isShowing()) {
                                        popupDialog.dismiss();
                                    }
                                } catch (Exception e) {

                                }
                            }
                        });

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stores the number on the storefront customer using the current access token. An empty number
     * does nothing, and the result of the update is ignored.
     */
    private void updatePhone(String mobileNumber) {
        if (!TextUtils.isEmpty(mobileNumber)) {
            Storefront.CustomerUpdateInput customerUpdateInput = new Storefront.CustomerUpdateInput();
            customerUpdateInput.setPhone(mobileNumber);
            SDKUtility.getInstance(this);
            UpdateCustomerRequest mUpdateCustomerDetailsRequest = new UpdateCustomerRequest(SessionStore.getInstance(), SDKUtility.graphClient());
            mUpdateCustomerDetailsRequest.updateCustomer(SDKUtility.getCustomerAccessToken().accessToken, customerUpdateInput,
                    new BaseRequest.Callback<Storefront.Customer>() {
                        @Override
                        public void onSuccess(Storefront.Customer model) {

                        }

                        @Override
                        public void onFailure(Throwable throwable, ResponseModel v) {

                        }
                    });
        }
    }

    /**
     * Adds the login type to the cached customer's tags and posts the comma-joined list to a fixed
     * customer-update script. The tag list is changed in place, and nothing happens unless a
     * customer is logged in and cached.
     */
    private void addCustomerTag(String tag) {
        try {
            Utility utility = Utility.getInstance(this);
            if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                List<String> existingTags = SDKUtility.getCustomer().tags;
                // Presence is a substring test on the joined text, so a tag counts as present when
                // it appears inside a longer one. An empty list prints as "[]", which is not
                // empty.
                boolean tagExists = !TextUtils.isEmpty(existingTags.toString()) && existingTags.toString().contains(tag);
                if (!tagExists) {
                    existingTags.add(tag);
                }
                String updatedTags = existingTags.toString();
                // Stripping the brackets turns "[vip, login_with_google]" into "vip,
                // login_with_google", the format sent as tags.
                updatedTags = updatedTags.replace("[", "");
                updatedTags = updatedTags.replace("]", "");
                JSONObject data = new JSONObject();
                data.put("customer_id", SDKUtility.getCustomer().id);
                data.put("tags", updatedTags);
                ScriptRequest mConfigurationRequest = new ScriptRequest(this, data, "https://scripts.example/scripts/customer-update");
                mConfigurationRequest.execute().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new Observer() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object response) {
                        handleResponse((String) response);
                    }

                    public void handleResponse(String response) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                    }
                });
            }
        } catch (Exception e) {}
    }

    /**
     * Posts the email as a search query and reports "exits" when
     * AnalyticsTracker.parseCustomerSearch finds a customer and "create" otherwise. Errors and
     * parse failures call onTaskFailed with an empty string, and the shared progress dialog is
     * dismissed first in each case.
     */
    private void searchCustomer(String email, OnTaskCompleteListener listener) {
        try {
            if (progressDialog == null) {
                progressDialog = DialogUtils.createProgressDialog(LoginActivity.this, getString(R.string.please_wait), getLayoutInflater());
            }
            progressDialog.show();
            JSONObject data = new JSONObject();
            data.put("query", email);
            ScriptRequest mConfigurationRequest = new ScriptRequest(this, data, "https://scripts.example/scripts/customer-search");
            mConfigurationRequest.execute().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new Observer() {
                @Override
                public void onError(Throwable e) {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        listener.onTaskFailed("");
                    } catch (Exception e1) {
                        listener.onTaskFailed("");
                    }
                }

                @Override
                public void onNext(Object response) {
                    handleResponse((String) response);
                }

                public void handleResponse(String response) {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (AnalyticsTracker.parseCustomerSearch(response) != null) {
                            listener.onTaskCompleted("exits");
                        } else {
                            listener.onTaskCompleted("create");
                        }
                    } catch (Exception e) {
                        listener.onTaskFailed("");
                    }
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                }
            });
        } catch (Exception e) {}
    }

    /**
     * Queries the social-login endpoint for a user with this email and passes the raw response
     * string to the listener, leaving all parsing to loginWithEmail. Errors call onTaskFailed with
     * an empty string after dismissing the shared progress dialog.
     */
    private void socialLoginLookup(String email, OnTaskCompleteListener listener) {
        try {
            if (progressDialog == null) {
                progressDialog = DialogUtils.createProgressDialog(LoginActivity.this, getString(R.string.please_wait), getLayoutInflater());
            }
            progressDialog.show();
            String baseUrl = GraphClient.baseUrl(this) + "social-login?app_key=" + AppConfigHolder.appConfig.getApp_key();
            String url = baseUrl + "&email=" + URLEncoder.encode(String.valueOf(email), "UTF-8") + "&check_and_return_user=1";
            SocialLoginRequest socialLoginLookupService = new SocialLoginRequest(url, this);
            socialLoginLookupService.execute().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new Observer() {
                @Override
                public void onError(Throwable e) {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        listener.onTaskFailed("");
                    } catch (Exception e1) {
                        listener.onTaskFailed("");
                    }
                }

                @Override
                public void onNext(Object response) {
                    handleResponse((String) response);
                }

                public void handleResponse(String response) {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        listener.onTaskCompleted(response);
                    } catch (Exception e) {
                        listener.onTaskFailed("");
                    }
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                }
            });
        } catch (Exception e) {}
    }

    /**
     * Exchanges the Google ID token for a Firebase sign-in. It then either fetches and validates
     * the customer, with the Firebase uid in the first slot, or goes straight to ssoLogin when
     * m-p-sct_ky holds a value. Exceptions are swallowed.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        try {
            com.google.firebase.auth.AuthCredential credential = com.google.firebase.auth.GoogleAuthProvider.getCredential(account.getIdToken(), null);
            // Passing the activity scopes the listener to it, so the listener is removed when the
            // activity stops.
            firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.AuthResult>() {
                @Override
                public void onComplete(Task<com.google.firebase.auth.AuthResult> task) {
                    try {
                        if (!task.isSuccessful()) {
                            handleLoginFailure();
                            return;
                        }
                        FirebaseUser user = task.getResult().getUser();
                        if (user != null) {
                            if (TextUtils.isEmpty(sharedPreferences.getString("m-p-sct_ky", ""))) {
                                String name = user.getDisplayName();
                                String firstName = "";
                                String lastName = "";
                                if (!TextUtils.isEmpty(name)) {
                                    String[] list = name.split(" ");
                                    firstName = list[0];
                                    if (list.length > 1) {
                                        lastName = list[1];
                                    }
                                }
                                String uid = user.getUid();
                                String email = user.getEmail();
                                // Firebase's email is preferred, with the Google account's email
                                // used when it is empty.
                                if (TextUtils.isEmpty(email)) {
                                    email = account.getEmail();
                                }
                                pendingUser = new CustomerModel(uid, null, firstName, lastName, email, null, null, null, null);
                                fetchCustomer(pendingUser, "login_with_google", "");
                            } else {
                                String email = user.getEmail();
                                if (TextUtils.isEmpty(email)) {
                                    email = account.getEmail();
                                }
                                JSONObject customer = new JSONObject();
                                customer.put("email", email);
                                String name = user.getDisplayName();
                                if (!TextUtils.isEmpty(name)) {
                                    String[] list = name.split(" ");
                                    customer.put("first_name", list[0]);
                                    if (list.length > 1) {
                                        customer.put("last_name", list[1]);
                                    }
                                }
                                // The name and email go to ssoLogin tagged as a Google login,
                                // without opening the profile sheet.
                                ssoLogin(customer, false, "login_with_google");
                            }
                        } else {
                            handleLoginFailure();
                        }
                    } catch (Exception e) {}
                }
            });
        } catch (Exception e) {}
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
    }
}
