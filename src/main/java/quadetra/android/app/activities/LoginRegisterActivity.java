/*
 * Runs the registration screen: once the background service connects, it asks that service for a
 * form definition through a Messenger and turns the returned JSON into input views, each backed by
 * a FormModel that its TextWatcher keeps in sync. Pressing register first checks errors reported
 * by embedded web pages, then the form and the terms checkbox, and sends the model list back to
 * the service. IncomingHandler routes both replies by their TAG. Remote config and stored
 * preferences decide which native parts and embedded web views appear. Web pages reach the
 * activity through WebBridge to record validation errors and customer properties, or to start a
 * file pick that ends in onActivityResult.
 */
package quadetra.android.app.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quadetra.android.app.R;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.BaseJsBridge;
import quadetra.android.app.view.ErrorSpan;
import quadetra.android.app.view.LinkMovementHelper;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.FacebookSdk;
import com.google.android.material.textfield.TextInputLayout;

import ecommerce.plobalapps.shopify.common.GetConfigHandlerNew;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.services.ScriptRequest;
import ecommerce.plobalapps.shopify.tasks.DeepLinkTask;

import io.reactivex.Observer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.DebugLogger;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FormModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;

/**
 * Register page of the app.
 */
public class LoginRegisterActivity extends BaseActivity {

    /**
     * Put under the "register" extra of every result intent that closes the screen after a
     * successful registration.
     */
    private final int registerCode = 10;
    /**
     * Request code for the camera permission request made from the chooser dialog. The
     * storage-only request uses the literal 4, and onRequestPermissionsResult branches on these
     * two codes.
     */
    private final int permissionCode = 2;
    /**
     * Span built in onCreate with the configured error colour and applied to every inline
     * TextInputLayout error message.
     */
    private ErrorSpan errorSpan;
    private LinearLayout loginIntegrationLayout;
    /**
     * Container for the generated form views. validateAndSubmit reads the view for model i as the
     * i-th child of this layout.
     */
    private LinearLayout detailsLayout;
    private CheckBox termsCheckBox;
    private TextView termsText;
    private LinearLayout checkBoxLayout;
    private LayoutInflater inflater;
    private AppConfig appConfig;
    private LinearLayout integrationsLayout;
    /**
     * Web view ids read from the "restricted_action_ids" preference. A stored web view whose id is
     * listed hides the register button until its page has finished loading. It stays null when the
     * preference is empty.
     */
    private ArrayList<String> restrictedActionIds;
    /**
     * Prefix for every AnalyticsLogger entry written by this screen.
     */
    private String logPrefix = "RegPg-";
    /**
     * Register progress indicator. Its visibility doubles as the in-flight flag that onBackPressed
     * checks.
     */
    private DotProgressBar progressBar;
    /**
     * Models for the fields the user can fill in, rebuilt by initForm. Validation and submission
     * read values from here, not from the EditTexts.
     */
    private ArrayList<FormModel> formModels;
    /**
     * Screen that opened this one, taken from the launching intent. It is echoed in analytics and
     * in the result of a "loginscreen" redirect.
     */
    private String sourceScreen = "";
    /**
     * Pending WebView file-chooser callback. Every path that ends a pick passes it a value (null
     * on cancel or denial) and then clears it, so the page is not left waiting.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Defaults to true and is overwritten only when the remote config supplies a Boolean.
     */
    private boolean showAppName = true;
    /**
     * Defaults to true. When config sets it to false, the whole native form layout is hidden.
     */
    private boolean showNativeForm = true;
    /**
     * Integration entries from the remote config. They are rendered by loadIntegrations.
     */
    private ArrayList<IntegrationsModel> integrations;
    /**
     * Camera/file dialog from showFileChooserDialog. Each later step of the pick dismisses it.
     */
    private Dialog cameraDialog;
    /**
     * Script URL from the stored hooks. When it is set, a successful registration posts customer
     * data to it and follows the returned actions.
     */
    private String hookLink;
    private TextView registerButton;
    /**
     * Reply target passed with every service request, so the answers arrive in IncomingHandler on
     * the main thread.
     */
    private Messenger messenger;
    /**
     * Read from the "payment_amount" intent extra. It defaults to 0.
     */
    private float paymentAmount;
    /**
     * Set only when the launching intent carries "mobile_number". Its presence removes the
     * password fields and the contact number field and sends the number with the request instead.
     */
    private String mobileNumber;
    /**
     * Read from the "is_guest_login" extra. It defaults to true.
     */
    private boolean isGuestLogin;

    /**
     * Key/value pairs pushed by web pages through addCustomerProperty. They are merged into the
     * hook request body after a successful registration.
     */
    private HashMap<String, String> customerProperties;
    /**
     * Outstanding web-page validation errors keyed by field id. It is written from JavaScript
     * bridge calls and read on the UI thread, so both sides lock on the map itself. Any entry
     * blocks registration.
     */
    private HashMap<String, String> validationErrors;

    @Override
    protected void onResume() {
        // Screen analytics are sent on every resume, not only the first, so returning from a
        // browser or the camera counts as another view.
        super.onResume();
        AnalyticsLogger.log(logPrefix + "onResume");
        trackScreen();
    }

    /**
     * Sends one screen-view event: a JSON object with the register feature and screens action,
     * plus a macro map holding the platform value. Any failure is reported through ErrorReportTask
     * rather than thrown.
     */
    private void trackScreen() {
        try {
            JSONObject jsonObject = new JSONObject();
            String registerScreen = getString(R.string.tag_analytics_register);
            jsonObject.put(getString(R.string.tag_analytics_feature_name), registerScreen);
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            // MACRO DATA
            HashMap<String, Object> macroMap = new HashMap<>();
            String platform = getString(R.string.tag_analytics_macro_value_platform);
            macroMap.put(getString(R.string.tag_analytics_macro_platform), platform);
            // track SCREEN
            AnalyticsTracker.trackScreenView(macroMap, jsonObject);
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfigHolder.appConfig.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the progress bar is visible, that is, between submitting the form
        // and handleRegisterResponse hiding the bar again. This keeps the user on the screen while
        // the service request is in flight.
        if (progressBar.getVisibility() == View.INVISIBLE || progressBar.getVisibility() == View.GONE) {
            super.onBackPressed();
            // Plays the same left-in/right-out slide used when leaving this screen by back.
            overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initializeViews, because that method and the lookups below
        // use findViewById.
        setContentView(R.layout.activity_login_register);
        AnalyticsLogger.log(logPrefix + "onCreate");
        // Created before any service reply can arrive, because initForm clears and fills this
        // list.
        formModels = new ArrayList<>();
        inflater = getLayoutInflater();
        appConfig = AppConfig.getInstance();
        // Has to run before loadConfig. loadConfig may hide registerButton, which this call
        // assigns, and both read the sharedPreferences field.
        this.initializeViews();

        // The Handler is built on the main thread here, so service replies are processed on the UI
        // thread and may touch views directly.
        messenger = new Messenger(new IncomingHandler());
        paymentAmount = getIntent().getFloatExtra("payment_amount", 0.0f);
        // A missing extra counts as a guest login, because the default is true.
        isGuestLogin = getIntent().getBooleanExtra("is_guest_login", true);
        if (getIntent().hasExtra("mobile_number")) {
            mobileNumber = getIntent().getStringExtra("mobile_number");
        }

        errorSpan = new ErrorSpan(AppConfigHolder.errorTextColor);

        Intent intent = getIntent();
        // The source-screen extra key is itself a string resource, so it is looked up by getString
        // on both the check and the read.
        if (intent != null && intent.hasExtra(getString(R.string.tag_analytics_macro_source_screen))) {
            sourceScreen = intent.getStringExtra(getString(R.string.tag_analytics_macro_source_screen));
        }

        loginIntegrationLayout = findViewById(R.id.layout_login_integration_linearlayout);
        // The configured app name replaces the layout text only when it is non-empty. Otherwise
        // the layout's own text stays.
        if (!TextUtils.isEmpty(AppConfigHolder.appConfig.getName())) {
            TextView appNameTextView = findViewById(R.id.layout_register_app_name);
            appNameTextView.setText(AppConfigHolder.appConfig.getName());
        }

        integrationsLayout = findViewById(R.id.activity_register_integrations);
        // Both maps must exist before loadConfig, because web views created there may call the
        // bridge as soon as their pages run script.
        customerProperties = new HashMap<>();
        validationErrors = new HashMap<>();
        this.loadConfig();
        // The receiver is registered here and removed in onDestroy. A "referral_apicall_broadcast"
        // delivered while this screen exists triggers loadReferralData.
        LocalBroadcastManager.getInstance(this).registerReceiver(referralReceiver, new IntentFilter("referral_apicall_broadcast"));
    }

    /**
     * Rebuilds the form from the service's "form" array. Each entry becomes a FormModel and, for
     * known input types, a view tagged with that model. An entry that fails to parse is reported
     * and skipped, and the loop goes on with the next one.
     */
    private void initForm(JSONArray jsonArray) {
        AnalyticsLogger.log(logPrefix + "initForm");
        // Clearing both the list and the layout makes a repeated init reply replace the form
        // instead of appending a second copy.
        formModels.clear();
        detailsLayout.removeAllViews();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                FormModel formModel = new FormModel();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // "input_type" and "label" are read with getString, so an entry missing either
                // throws and is dropped by the catch below. "required", "id", "min", "max" and
                // "dependent_on" are optional.
                String input_type = jsonObject.getString("input_type");
                String label = jsonObject.getString("label");
                if (jsonObject.has("required")) {
                    formModel.setRequired(jsonObject.getBoolean("required"));
                }

                if (jsonObject.has("id")) {
                    String id = jsonObject.getString("id");
                    formModel.setId(id);
                }

                if (jsonObject.has("min")) {
                    formModel.setMinimum_range(jsonObject.getString("min"));
                }
                if (jsonObject.has("max")) {
                    formModel.setMaximum_range(jsonObject.getString("max"));
                }
                // Index of another model whose value this one must equal. The confirm-password
                // checks in validateAndSubmit look it up.
                if (jsonObject.has("dependent_on")) {
                    formModel.setDependent_on(jsonObject.getInt("dependent_on"));
                }
                formModel.setLabel(label);
                formModel.setInput_type(input_type);

                // && binds tighter than ||. Without a mobile number every entry passes. With one,
                // an entry passes only if its id is neither "password" nor "confirm_password", so
                // both are left out of the models and the layout.
                if (TextUtils.isEmpty(mobileNumber) || !formModel.getId().equalsIgnoreCase("password") && !formModel.getId().equalsIgnoreCase("confirm_password")) {
                    formModels.add(formModel);

                    View formView = null;

                    // The plain EditText is used for text, email, password and confirm_password.
                    // The floating-label field is used for number and the material_* types. Submit
                    // gets a button and midtext a single field. Any other type still keeps its
                    // model but gets no view.
                    switch (input_type) {
                        case "text":
                            formView = createEditTextField(i);
                            break;
                        case "email":
                            formView = createEditTextField(i);
                            break;
                        case "material_email":
                            formView = createMaterialField(i);
                            break;
                        case "number":
                            formView = createMaterialField(i);
                            break;
                        case "submit":
                            formView = createButton(i);
                            break;
                        case "midtext":
                            formView = createMidTextField(i);
                            break;
                        case "password":
                            formView = createEditTextField(i);
                            break;
                        case "material_password":
                            formView = createMaterialField(i);
                            break;
                        case "confirm_password":
                            formView = createEditTextField(i);
                            break;
                        case "material_confirm_password":
                            formView = createMaterialField(i);
                            break;
                        case "material_name":
                            formView = createMaterialField(i);
                            break;
                        case "material_last_name":
                            formView = createMaterialField(i);
                            break;
                        default:
                            break;
                    }
                    if (formView != null) {
                        // The model is stored as the view's tag, so the view can be traced back to
                        // the entry it edits.
                        formView.setTag(formModel);
                        if (!input_type.equals("time")) {
                            detailsLayout.addView(formView);
                        }
                    }
                }
            } catch (Exception e) {
                new ErrorReportTask(this, e, AppConfigHolder.appConfig.getApp_id(), "", this.getClass().getSimpleName()).execute();
            }
        }
        // Screen tracking fires once the whole array has been processed, including when some
        // entries failed.
        AnalyticsTracker.trackScreen(getString(R.string.tag_analytics_register), this);
    }

    /**
     * Two sources feed this screen. A config request finishes later on the main thread and
     * controls app-name and native-form visibility plus the integrations list. The stored
     * login-integration JSON is parsed right away for restricted ids, the hook link and
     * below-register web views.
     */
    private void loadConfig() {
        try {
            // The config is fetched on the io scheduler and delivered on the main thread, so
            // applyConfig may change views directly.
            GetConfigHandlerNew.INSTANCE.getRegisterConfig(getApplicationContext())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new io.reactivex.observers.DisposableObserver() {
                        @Override
                        public void onNext(Object o) {
                            applyConfig((ConfigModel) o);
                        }

                        // object1 and object2 are applied only when they are Booleans, and object3
                        // is cast to the integrations list. A value of another type leaves the
                        // defaults. Any exception inside is swallowed, so a partly applied config
                        // is possible.
                        public void applyConfig(ConfigModel configModel) {
                            try {
                                if (configModel.object1 != null && configModel.object1 instanceof Boolean) {
                                    showAppName = (Boolean) configModel.object1;
                                }

                                if (configModel.object2 != null && configModel.object2 instanceof Boolean) {
                                    showNativeForm = (Boolean) configModel.object2;
                                }

                                // When the native form is hidden its whole container goes, so the
                                // app-name flag only matters while the form is shown.
                                if (!showNativeForm) {
                                    LinearLayout linearLayout = findViewById(R.id.layout_register_native_linearlayout);
                                    linearLayout.setVisibility(View.GONE);
                                } else {
                                    if (!showAppName) {
                                        TextView appNameTextView = findViewById(R.id.layout_register_app_name);
                                        appNameTextView.setVisibility(View.GONE);
                                    }
                                }

                                if (configModel.object3 != null) {
                                    integrations = (ArrayList<IntegrationsModel>) configModel.object3;
                                    if (integrations != null && integrations.size() > 0) {
                                        loadIntegrations();
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onComplete() {
                        }

                        // A failed config request is ignored, and the screen keeps its default
                        // visibility settings.
                        @Override
                        public void onError(Throwable e) {
                        }
                    });
            // The key joins two string resources. With nothing stored, the default "" makes the
            // JSONObject constructor throw. The outer catch then skips everything below, including
            // the restricted-id parsing.
            String keyLogin = sharedPreferences.getString(
                    getString(R.string.integrations) + getString(R.string.tag_analytics_login), "");
            JSONObject integrationObject = new JSONObject(keyLogin);
            // Restricted ids are kept as a JSON array of strings. The list is created only when
            // the array has at least one entry.
            String keyRestrictedActions = sharedPreferences.getString("restricted_action_ids", "");
            if (!TextUtils.isEmpty(keyRestrictedActions)) {
                JSONArray jsonObjectRestricted = new JSONArray(keyRestrictedActions);
                if (jsonObjectRestricted.length() > 0) {
                    restrictedActionIds = new ArrayList<>();
                    for (int i = 0; i < jsonObjectRestricted.length(); i++) {
                        restrictedActionIds.add(jsonObjectRestricted.getString(i));
                    }
                }
            }
            if (!integrationObject.isNull("scripts")) {
                JSONObject script = integrationObject.getJSONObject("scripts");

                // Each hook entry with "call" true overwrites hookLink, so when several are
                // enabled the last one in the array is used.
                if (!script.isNull("hooks")) {
                    if (script.getJSONArray("hooks").length() > 0) {
                        JSONArray integrationList = script.getJSONArray("hooks");
                        for (int i = 0; i < integrationList.length(); i++) {
                            JSONObject jsonObject = integrationList.getJSONObject(i);
                            if (jsonObject.getBoolean("call")) {
                                hookLink = jsonObject.getString("link");
                            }
                        }
                    }
                }

                // Only "webviews" entries with "show" true are built, and of those only the
                // "webview" type. The view is attached only when "position" is "below_register".
                if (!script.isNull("webviews")) {
                    if (script.getJSONArray("webviews").length() > 0) {
                        JSONArray integrationList = script.getJSONArray("webviews");
                        View someView = null;
                        for (int i = 0; i < integrationList.length(); i++) {
                            JSONObject jsonObject = integrationList.getJSONObject(i);

                            if (jsonObject.getBoolean("show")) {
                                String webId = "";
                                if (jsonObject.has("id")) {
                                    webId = jsonObject.getString("id");
                                }
                                String type = jsonObject.getString("type");
                                String link = jsonObject.getString("link");
                                String position = jsonObject.getString("position");
                                switch (type) {
                                    case "webview":
                                        final RelativeLayout progressRelativeLayout = findViewById(R.id.bottom_progressbar_layout);
                                        // For a restricted id, the register button is hidden and
                                        // the bottom progress layout is shown in front until
                                        // onPageFinished runs for that page.
                                        if (restrictedActionIds != null && restrictedActionIds.size() > 0) {
                                            if (!TextUtils.isEmpty(webId) && restrictedActionIds.contains(webId)) {
                                                registerButton.setVisibility(View.GONE);
                                                progressRelativeLayout.setVisibility(View.VISIBLE);
                                                progressRelativeLayout.bringToFront();
                                            }
                                        }
                                        someView = inflater.inflate(R.layout.webview_integrations, null);
                                        final DotProgressBar progressBar = someView.findViewById(R.id.webview_1_progressBar);
                                        final WebView webView = someView.findViewById(R.id.webview_1_webview);
                                        progressBar.setVisibility(View.GONE);
                                        webView.setVisibility(View.VISIBLE);
                                        webView.setWebViewClient(new WebViewClient());
                                        webView.setWebChromeClient(new FileChooserChromeClient());
                                        webView.getSettings().setJavaScriptEnabled(true);
                                        // The bridge exposed as "AndroidBridge" gives the page
                                        // access to validateData, addCustomerProperty and
                                        // openFileChooser.
                                        webView.addJavascriptInterface(new WebBridge(this), "AndroidBridge");
                                        webView.loadUrl(link);
                                        final String id = webId;
                                        // This client replaces the one set above. Its
                                        // onPageFinished puts the register button back for a
                                        // restricted id and hides the bottom progress layout for
                                        // every finished page.
                                        webView.setWebViewClient(new WebViewClient() {
                                            @Override
                                            public void onPageFinished(WebView view, String url) {
                                                if (restrictedActionIds != null && restrictedActionIds.size() > 0) {
                                                    if (!TextUtils.isEmpty(id) && restrictedActionIds.contains(id)) {
                                                        registerButton.setVisibility(View.VISIBLE);
                                                        progressRelativeLayout.setVisibility(View.GONE);
                                                    }
                                                }
                                                progressRelativeLayout.setVisibility(View.GONE);
                                                webView.setVisibility(View.VISIBLE);
                                            }
                                        });
                                        break;
                                }
                                if (someView != null) {
                                    if (position.equals("below_register")) {
                                        integrationsLayout.addView(someView);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            String text = e.getMessage();
        }
    }

    /**
     * Builds a single-line field whose hint is the model label. The index selects the FormModel
     * that configures it and that receives its text. Phone, email and number keyboards are picked
     * from the model's input type.
     */
    private View createMidTextField(final int index) {
        View formView = inflater.inflate(R.layout.ui_midtext, null);

        final EditText formField = formView.findViewById(R.id.ui_midText);
        formField.setHint(formModels.get(index).getLabel());
        if (formModels.get(index).getInput_type().equalsIgnoreCase("mobile_no")) {
            formField.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (formModels.get(index).getInput_type().equalsIgnoreCase("email")) {
            formField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (formModels.get(index).getInput_type().equalsIgnoreCase("number")) {
            formField.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        // Each change copies the full current text into the model, so the model always holds what
        // the field shows, with nothing to read back at submit time.
        formField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                formModels.get(index).setValue(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return formView;
    }

    /**
     * Builds a plain EditText field for text, email, password and confirm_password entries. The id
     * switch can prefill known values, but each local starts empty, so no prefill is applied. The
     * input-type branches then set the keyboard and masking, and a watcher mirrors edits into the
     * model.
     */
    private View createEditTextField(final int index) {
        View formView = inflater.inflate(R.layout.ui_edittext, null);
        final EditText formField = formView.findViewById(R.id.ui_editText);
        formField.setHint(formModels.get(index).getLabel());
        switch (formModels.get(index).getId()) {
            case "email": {
                String email = "";
                if (!TextUtils.isEmpty(email)) {
                    formField.setText(email);
                    formModels.get(index).setValue(email);
                }
                break;
            }
            case "mobile_no": {
                String phoneNumber = "";
                if (!TextUtils.isEmpty(phoneNumber)) {
                    formField.setText(phoneNumber);
                    formModels.get(index).setValue(phoneNumber);
                }
                break;
            }
            case "name": {
                String name = "";
                if (!TextUtils.isEmpty(name)) {
                    formField.setText(name);
                    formModels.get(index).setValue(name);
                }
                break;
            }
            case "password": {
                String password = "";
                if (!TextUtils.isEmpty(password)) {
                    formField.setText(password);
                    formModels.get(index).setValue(password);
                }
                break;
            }
            default:
                break;
        }
        if (formModels.get(index).getInput_type().equalsIgnoreCase("contact_number")) {
            formField.setInputType(InputType.TYPE_CLASS_PHONE);
            formField.setTextAppearance(this, R.style.textStyle);
            formField.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formModels.get(index).getInput_type().equalsIgnoreCase("password")
                || formModels.get(index).getInput_type().equalsIgnoreCase("confirm_password")) {
            formField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            formField.setTextAppearance(this, R.style.textStyle);
            formField.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formModels.get(index).getInput_type().equalsIgnoreCase("email")) {
            // Suggestions are turned off for email so the keyboard does not autocorrect addresses.
            formField.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            formField.setTextAppearance(this, R.style.textStyle);
            formField.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formModels.get(index).getInput_type().equalsIgnoreCase("number")) {
            formField.setInputType(InputType.TYPE_CLASS_NUMBER);
            formField.setTextAppearance(this, R.style.textStyle);
            formField.setHintTextColor(getResources().getColor(R.color.hint_color));
        }
        formField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                formModels.get(index).setValue(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return formView;
    }

    /**
     * Builds a button from a "submit" entry, with its label passed through
     * AnalyticsTracker.formatLabel. A click on it runs an empty listener. Submission is started by
     * the layout's registerButton instead.
     */
    private View createButton(final int index) {
        View formView = inflater.inflate(R.layout.ui_button, null);
        final Button formField = formView.findViewById(R.id.ui_button);
        CharSequence submit_label = AnalyticsTracker.formatLabel(formModels.get(index).getLabel());
        formField.setText(submit_label);
        formField.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
        });
        return formView;
    }

    /**
     * Builds a floating-label field. The hint goes on the TextInputLayout so it can float and so
     * validateAndSubmit can show inline errors there. As with the plain field, the id switch holds
     * empty prefill values only.
     */
    private View createMaterialField(final int index) {
        View formView = inflater.inflate(R.layout.ui_material_edittext, null);
        final TextInputLayout textInputLayout = formView.findViewById(R.id.ui_Material_EditText_TextInputLayout);
        final EditText formField = formView.findViewById(R.id.ui_Material_EditText_EditText);
        textInputLayout.setHint(formModels.get(index).getLabel());
        switch (formModels.get(index).getId()) {
            case "email": {
                String email = "";
                if (!TextUtils.isEmpty(email)) {
                    formField.setText(email);
                    formModels.get(index).setValue(email);
                }
                break;
            }
            case "contact_number": {
                String phoneNumber = "";
                if (!TextUtils.isEmpty(phoneNumber)) {
                    formField.setText(phoneNumber);
                    formModels.get(index).setValue(phoneNumber);
                }
                break;
            }
            case "name": {
                String name = "";
                if (!TextUtils.isEmpty(name)) {
                    formField.setText(name);
                    formModels.get(index).setValue(name);
                }
                break;
            }
            case "lastname": {
                String lastname = "";
                if (!TextUtils.isEmpty(lastname)) {
                    formField.setText(lastname);
                    formModels.get(index).setValue(lastname);
                }
                break;
            }
            case "password": {
                String password = "";
                if (!TextUtils.isEmpty(password)) {
                    formField.setText(password);
                    formModels.get(index).setValue(password);
                }
                break;
            }
            default:
                break;
        }
        // Password types are masked and capped at 40 characters by the LengthFilter. The email and
        // name branches below cap at 255.
        if (formModels.get(index).getInput_type().equalsIgnoreCase("password")
                || formModels.get(index).getInput_type().equalsIgnoreCase("confirm_password")
                || formModels.get(index).getInput_type().equalsIgnoreCase("material_password")
                || formModels.get(index).getInput_type().equalsIgnoreCase("material_confirm_password")) {
            formField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            formField.setTextAppearance(this, R.style.textStyle);
            formField.setHintTextColor(getResources().getColor(R.color.hint_color));
            formField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        } else if (formModels.get(index).getInput_type().equalsIgnoreCase("email")
                || formModels.get(index).getInput_type().equalsIgnoreCase("material_email")) {
            formField.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            formField.setTextAppearance(this, R.style.textStyle);
            formField.setHintTextColor(getResources().getColor(R.color.hint_color));
            formField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
        } else if (formModels.get(index).getInput_type().equalsIgnoreCase("number")) {
            formField.setInputType(InputType.TYPE_CLASS_PHONE);
            formField.setTextAppearance(this, R.style.textStyle);
            formField.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formModels.get(index).getInput_type().equalsIgnoreCase("name")
                || formModels.get(index).getInput_type().equalsIgnoreCase("material_name")) {

            formField.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            formField.setTextAppearance(this, R.style.textStyle);
            formField.setHintTextColor(getResources().getColor(R.color.hint_color));
            formField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
        } else if (formModels.get(index).getInput_type().equalsIgnoreCase("lastname")
                || formModels.get(index).getInput_type().equalsIgnoreCase("material_last_name")) {

            formField.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            formField.setTextAppearance(this, R.style.textStyle);
            formField.setHintTextColor(getResources().getColor(R.color.hint_color));
            formField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
        }

        formField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                formModels.get(index).setValue(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return formView;
    }

    /**
     * Binds the static views. It also builds the terms row from the stored terms and privacy URLs
     * and connects the register button to the two validation stages.
     */
    private void initializeViews() {
        AnalyticsLogger.log(logPrefix + "initializeIDS");

        detailsLayout = findViewById(R.id.layout_register_details);
        termsCheckBox = findViewById(R.id.ui_checkbox);
        termsText = findViewById(R.id.Terms_and_condition_text);
        checkBoxLayout = findViewById(R.id.lin_checkBox);
        // With neither URL stored, the whole checkbox row is hidden. validateAndSubmit then skips
        // the terms check, because it requires the row to be visible.
        if (TextUtils.isEmpty(sharedPreferences.getString(getString(R.string.tag_tos_url), ""))
                && TextUtils.isEmpty(sharedPreferences.getString(getString(R.string.tag_privacy_url), ""))) {
            checkBoxLayout.setVisibility(View.GONE);
        } else {
            termsCheckBox.setClickable(true);
            String privacyWebLink = "";
            try {
                if (!TextUtils.isEmpty(sharedPreferences.getString(getString(R.string.tag_privacy_url), ""))) {
                    // Worked case: with both URLs stored, the text becomes " <a href=P>privacy</a>
                    // " + and + " <a href=T>terms</a>". With only the terms URL, it is " <a
                    // href=T>terms</a>". The URL is placed unquoted inside href by String.format.
                    privacyWebLink = " <a href=%s>" + getString(R.string.privacy_policy) + "</a> ";
                    privacyWebLink = String.format(privacyWebLink,
                            sharedPreferences.getString(getString(R.string.tag_privacy_url), ""));
                }
                if (!TextUtils.isEmpty(sharedPreferences.getString(getString(R.string.tag_tos_url), ""))) {
                    String termsWebLink = String.format("<a href=%s>" + getString(R.string.terms_of_service) + "</a>", sharedPreferences.getString(getString(R.string.tag_tos_url), ""));
                    if (!TextUtils.isEmpty(privacyWebLink)) {
                        privacyWebLink = privacyWebLink + getString(R.string.and) + " " + termsWebLink;
                    } else {
                        privacyWebLink = " " + termsWebLink;
                    }
                }
            } catch (Exception e) {
                // If building the links throws, the row is hidden, but the text below is still set
                // from whatever was built.
                checkBoxLayout.setVisibility(View.GONE);
            }

            String registerTerms = getString(R.string.register_tos);
            termsText.setText(Html.fromHtml(registerTerms + "     " + privacyWebLink + "     "));
            // Link taps go to openUrl through LinkMovementHelper instead of the default handler.
            termsText.setMovementMethod(new LinkMovementHelper(url -> openUrl(url)));
        }
        registerButton = findViewById(R.id.btn_register);
        progressBar = findViewById(R.id.register_progressBar);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log(logPrefix + "btn_register-setOnClickListener");
                // Errors reported by embedded web pages are checked first. The form is validated
                // only when none are outstanding.
                if (validateFields()) validateAndSubmit();
            }
        });
    }

    /**
     * Opens a URL in the browser package set on the intent. If that package cannot handle it
     * (ActivityNotFoundException), the package is cleared and a system chooser is shown. It
     * returns true on both paths.
     */
    private boolean openUrl(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        browserIntent.setPackage("com.android.chrome");
        try {
            startActivity(browserIntent);
        } catch (ActivityNotFoundException ex) {
            // Chrome browser presumably not installed so allow user to choose instead
            browserIntent.setPackage(null);
            startActivity(Intent.createChooser(browserIntent, "Select Browser"));
        }
        return true;
    }

    /**
     * Validates the models in order, then the terms checkbox, and sends the form to the service.
     * Floating-label fields show inline errors and suppress the dialog. Plain fields build
     * errorMessage for a dialog. A failing required field stops the loop, while optional fields
     * are checked without stopping it.
     */
    private void validateAndSubmit() {
        try {

            /*
             * Removing the contact number field from the form list if a mobile number is already present
             */
            if (!TextUtils.isEmpty(mobileNumber)) {
                // Only the first model with id "contact_number" is removed. The break also keeps
                // the removal from disturbing the loop index.
                for (int x = 0; x < formModels.size(); x++) {
                    FormModel formModel = formModels.get(x);
                    if (formModel.getId().equalsIgnoreCase("contact_number")) {
                        formModels.remove(formModel);
                        break;
                    }

                }
            }

            String errorMessage = "";
            boolean isFormSubmit = true;
            boolean showMessage = true;
            for (int i = 0; i < formModels.size(); i++) {
                // errorMessage is reset to the "please enter" prefix at the start of each field,
                // so a message from an earlier field does not carry into this one.
                errorMessage = getString(R.string.please_enter);
                boolean exit = false;

                // Required and empty. Floating-label types get a specific inline message and
                // focus. Any other type appends its label to the prefix, for example "Please
                // enter" + "Phone".
                if (formModels.get(i).isRequired() && TextUtils.isEmpty(formModels.get(i).getValue())) {

                    if (formModels.get(i).getInput_type().equals("material_name")) {
                        TextInputLayout textInputLayout = detailsLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        // Clearing the error first, before setting the styled message, makes the
                        // layout refresh its error text even when a previous error was already
                        // shown.
                        textInputLayout.setError("");
                        textInputLayout.requestFocus();
                        SpannableString spannableString = new SpannableString(getString(R.string.please_enter_firstname));
                        spannableString.setSpan(errorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textInputLayout.setError(spannableString);
                        textInputLayout.setErrorEnabled(true);
                        isFormSubmit = false;
                        // showMessage false means the final dialog is skipped, because the problem
                        // is already shown inline on the field.
                        showMessage = false;
                    } else if (formModels.get(i).getInput_type().equals("material_last_name")) {
                        TextInputLayout textInputLayout = detailsLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        textInputLayout.setError("");
                        textInputLayout.requestFocus();
                        SpannableString spannableString = new SpannableString(getString(R.string.please_enter_lastname));
                        spannableString.setSpan(errorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textInputLayout.setError(spannableString);
                        textInputLayout.setErrorEnabled(true);
                        isFormSubmit = false;
                        showMessage = false;
                    } else if (formModels.get(i).getInput_type().equals("material_email")) {
                        TextInputLayout textInputLayout = detailsLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        textInputLayout.setError("");
                        textInputLayout.requestFocus();
                        SpannableString spannableString = new SpannableString(getString(R.string.please_enter_email));
                        spannableString.setSpan(errorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textInputLayout.setError(spannableString);
                        textInputLayout.setErrorEnabled(true);
                        isFormSubmit = false;
                        showMessage = false;
                    } else if (formModels.get(i).getInput_type().equals("material_password")) {
                        TextInputLayout textInputLayout = detailsLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        textInputLayout.setError("");
                        textInputLayout.requestFocus();
                        SpannableString spannableString = new SpannableString(getString(R.string.please_enter_password));
                        spannableString.setSpan(errorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textInputLayout.setError(spannableString);
                        textInputLayout.setErrorEnabled(true);
                        isFormSubmit = false;
                        showMessage = false;
                    } else if (formModels.get(i).getInput_type().equals("material_confirm_password")) {
                        TextInputLayout textInputLayout = detailsLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        textInputLayout.setError("");
                        textInputLayout.requestFocus();
                        SpannableString spannableString = new SpannableString(getString(R.string.please_enter_confirm_password));
                        spannableString.setSpan(errorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textInputLayout.setError(spannableString);
                        textInputLayout.setErrorEnabled(true);
                        isFormSubmit = false;
                        showMessage = false;
                    } else if (formModels.get(i).getInput_type().equals("number")) {
                        TextInputLayout textInputLayout = detailsLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        textInputLayout.setError("");
                        textInputLayout.requestFocus();
                        SpannableString spannableString = new SpannableString(getString(R.string.please_enter_mobile_no));
                        spannableString.setSpan(errorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textInputLayout.setError(spannableString);
                        textInputLayout.setErrorEnabled(true);
                        isFormSubmit = false;
                        showMessage = false;
                    } else {
                        errorMessage = errorMessage + formModels.get(i).getLabel();
                        isFormSubmit = false;
                    }

                    // Required-and-empty always stops the loop, so only the first missing field is
                    // reported.
                    exit = true;
                } else if (formModels.get(i).isRequired() && !TextUtils.isEmpty(formModels.get(i).getValue())) {
                    switch (formModels.get(i).getInput_type()) {
                        case "material_name":
                            TextInputLayout textInputLayout = detailsLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            if (TextUtils.isEmpty(formModels.get(i).getValue())) {
                                textInputLayout.setError("");
                                textInputLayout.requestFocus();
                                SpannableString spannableString = new SpannableString(getString(R.string.please_enter_valid_name));
                                spannableString.setSpan(errorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                textInputLayout.setError(spannableString);
                                textInputLayout.setErrorEnabled(true);
                                isFormSubmit = false;
                                showMessage = false;
                                exit = true;
                            } else {
                                textInputLayout.setErrorEnabled(false);
                            }
                            break;
                        case "material_last_name":
                            textInputLayout = detailsLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            if (TextUtils.isEmpty(formModels.get(i).getValue())) {
                                textInputLayout.setError("");
                                textInputLayout.requestFocus();
                                SpannableString spannableString = new SpannableString(getString(R.string.please_enter_valid_lastname));
                                spannableString.setSpan(errorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                textInputLayout.setError(spannableString);
                                textInputLayout.setErrorEnabled(true);
                                isFormSubmit = false;
                                showMessage = false;
                                exit = true;
                            } else {
                                textInputLayout.setErrorEnabled(false);
                            }
                            break;
                        case "number":
                            textInputLayout = detailsLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            // Accepted only if it passes isGlobalPhoneNumber and is 10 to 13
                            // characters long. "12345" fails on length (5). "+14155550123" (12
                            // characters) passes both checks.
                            if ((!TextUtils.isEmpty(formModels.get(i).getValue())
                                    && !PhoneNumberUtils.isGlobalPhoneNumber(formModels.get(i).getValue())) ||
                                    formModels.get(i).getValue().length() > 13 || formModels.get(i).getValue().length() < 10) {
                                textInputLayout.setError("");
                                textInputLayout.requestFocus();
                                SpannableString spannableString = new SpannableString(getString(R.string.please_enter_valid_mobile_no));
                                spannableString.setSpan(errorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                textInputLayout.setError(spannableString);
                                textInputLayout.setErrorEnabled(true);
                                isFormSubmit = false;
                                showMessage = false;
                                exit = true;
                            }else {
                                textInputLayout.setErrorEnabled(false);
                            }
                            break;
                        case "material_email":
                            textInputLayout = detailsLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            if (!TextUtils.isEmpty(formModels.get(i).getValue()) && !Patterns.EMAIL_ADDRESS.matcher(formModels.get(i).getValue()).matches()) {
                                textInputLayout.setError("");
                                textInputLayout.requestFocus();
                                SpannableString spannableString = new SpannableString(getString(R.string.please_enter_valid_email));
                                spannableString.setSpan(errorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                textInputLayout.setError(spannableString);
                                textInputLayout.setErrorEnabled(true);
                                isFormSubmit = false;
                                exit = true;
                                showMessage = false;
                            }else {
                                textInputLayout.setErrorEnabled(false);
                            }
                            break;

                        case "material_password":
                            textInputLayout = detailsLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            // Anything shorter than five characters is rejected: "abcd" fails and
                            // "abcde" passes.
                            if (!TextUtils.isEmpty(formModels.get(i).getValue()) && formModels.get(i).getValue().length() < 5) {
                                textInputLayout.setError("");
                                textInputLayout.requestFocus();
                                SpannableString spannableString = new SpannableString(getString(R.string.short_password_msg));
                                spannableString.setSpan(errorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                textInputLayout.setError(spannableString);
                                textInputLayout.setErrorEnabled(true);
                                isFormSubmit = false;
                                exit = true;
                                showMessage = false;
                            }else {
                                textInputLayout.setErrorEnabled(false);
                            }
                            break;

                        case "material_confirm_password":
                            textInputLayout = detailsLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            if (!TextUtils.isEmpty(formModels.get(i).getValue())) {
                                try {
                                    // dependent_on is an index into formModels. Both values are
                                    // trimmed before comparing, so "secret " matches "secret". An
                                    // exception from the lookup is reported and leaves the field's
                                    // status unchanged.
                                    int dependentIndex = formModels.get(i).getDependent_on();
                                    String dependentValue = formModels.get(dependentIndex).getValue();
                                    if (!formModels.get(i).getValue().trim().equals(dependentValue.trim())) {
                                        textInputLayout.setError("");
                                        textInputLayout.requestFocus();
                                        SpannableString spannableString = new SpannableString(getString(R.string.unmatch_password_msg));
                                        spannableString.setSpan(errorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        textInputLayout.setError(spannableString);
                                        textInputLayout.setErrorEnabled(true);
                                        isFormSubmit = false;
                                        showMessage = false;
                                        exit = true;
                                    }else {
                                        textInputLayout.setErrorEnabled(false);
                                    }
                                } catch (Exception e) {
                                    new ErrorReportTask(this, e, AppConfigHolder.appConfig.getApp_id(), "", this.getClass().getSimpleName()).execute();
                                }
                            }
                            break;

                        // Plain email, password and confirm_password fields set errorMessage,
                        // which replaces the prefix, instead of an inline error. The dialog at the
                        // end then shows it.
                        case "email":
                            if (!TextUtils.isEmpty(formModels.get(i).getValue()) && !Patterns.EMAIL_ADDRESS.matcher(formModels.get(i).getValue()).matches()) {
                                errorMessage = getString(R.string.please_enter_valid_email);
                                isFormSubmit = false;
                                exit = true;
                            }
                            break;
                        case "password":
                            if (!TextUtils.isEmpty(formModels.get(i).getValue()) && formModels.get(i).getValue().length() < 5) {
                                errorMessage = getString(R.string.short_password_msg);
                                isFormSubmit = false;
                                exit = true;
                            }
                            break;
                        case "confirm_password":
                            if (!TextUtils.isEmpty(formModels.get(i).getValue())) {
                                try {
                                    int dependentIndex = formModels.get(i).getDependent_on();
                                    String dependentValue = formModels.get(dependentIndex).getValue();
                                    if (!formModels.get(i).getValue().trim().equals(dependentValue.trim())) {
                                        errorMessage = getString(R.string.unmatch_password_msg);
                                        isFormSubmit = false;
                                        exit = true;
                                    }
                                } catch (Exception e) {
                                    new ErrorReportTask(this, e, AppConfigHolder.appConfig.getApp_id(), "", this.getClass().getSimpleName()).execute();
                                }
                            }
                            break;
                    }

                } else {
                    // optional fields are only checked, they never stop the loop
                    switch (formModels.get(i).getInput_type()) {
                        case "contact_number":
                            // An empty optional contact number is accepted. A filled one must meet
                            // the same 10–13 character phone rule as "number".
                            if (TextUtils.isEmpty(formModels.get(i).getValue())) break;
                            if ((!TextUtils.isEmpty(formModels.get(i).getValue())
                                    && !PhoneNumberUtils.isGlobalPhoneNumber(formModels.get(i).getValue())) ||
                                    formModels.get(i).getValue().length() > 13 || formModels.get(i).getValue().length() < 10) {
                                errorMessage = getString(R.string.please_enter_valid_mobile_no);
                                isFormSubmit = false;
                            }
                            break;
                        case "email":
                            if (!TextUtils.isEmpty(formModels.get(i).getValue()) && !Patterns.EMAIL_ADDRESS.matcher(formModels.get(i).getValue()).matches()) {
                                errorMessage = getString(R.string.please_enter_valid_email);
                                isFormSubmit = false;
                            }
                            break;
                        case "password":
                            if (!TextUtils.isEmpty(formModels.get(i).getValue()) && formModels.get(i).getValue().length() < 5) {
                                errorMessage = getString(R.string.short_password_msg);
                                isFormSubmit = false;
                            }
                            break;
                        case "confirm_password":
                            if (!TextUtils.isEmpty(formModels.get(i).getValue())) {
                                try {
                                    int dependentIndex = formModels.get(i).getDependent_on();
                                    String dependentValue = formModels.get(dependentIndex).getValue();
                                    // For an optional confirm field, length is checked before the
                                    // match, so a short value reports the short-password message
                                    // even if it matches.
                                    if (formModels.get(i).getValue().length() < 5) {
                                        errorMessage = getString(R.string.short_password_msg);
                                        isFormSubmit = false;
                                    } else if (!formModels.get(i).getValue().trim().equals(dependentValue.trim())) {
                                        errorMessage = getString(R.string.unmatch_password_msg);
                                        isFormSubmit = false;
                                    }
                                } catch (Exception e) {
                                    new ErrorReportTask(this, e, AppConfigHolder.appConfig.getApp_id(), "", this.getClass().getSimpleName()).execute();
                                }
                            }
                            break;
                    }
                }
                if (exit)
                    break;
            }
            // check terms and conditions when the layout is visible
            if (isFormSubmit && checkBoxLayout.getVisibility() == View.VISIBLE && termsCheckBox.getVisibility() == View.VISIBLE && !termsCheckBox.isChecked()) {
                String termsLinkText = "";
                if (!TextUtils.isEmpty(sharedPreferences.getString(getString(R.string.tag_privacy_url), "")))
                    termsLinkText = getString(R.string.privacy_policy);
                if (!TextUtils.isEmpty(sharedPreferences.getString(getString(R.string.tag_tos_url), ""))) {
                    if (!TextUtils.isEmpty(termsLinkText)) {
                        // Names the missing consent in the same order as the row: privacy policy,
                        // then terms of service, joined by the "and" string. The result fills the
                        // %s in register_tos_error.
                        termsLinkText = termsLinkText + " " + getString(R.string.and) + " " + getString(R.string.terms_of_service) + " ";
                    } else {
                        termsLinkText = getString(R.string.terms_of_service);
                    }
                }
                errorMessage = String.format(getString(R.string.register_tos_error), termsLinkText);
                isFormSubmit = false;
            }
            if (isFormSubmit) {
                Bundle bundle = new Bundle();
                // Swapping the button for the progress bar blocks a second submit and makes
                // onBackPressed ignore back until handleRegisterResponse restores them.
                registerButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                bundle.putSerializable("TAG", getResources().getString(R.string.register));
                // The whole model list goes in the bundle as a Serializable under the "list"
                // resource key. The TAG tells IncomingHandler which handler the reply belongs to.
                bundle.putSerializable(getResources().getString(R.string.list), formModels);
                if (!TextUtils.isEmpty(mobileNumber)) {
                    bundle.putString("contact_number", mobileNumber);
                }
                // Uses the same request id as the init call in onServiceConnected. Only the TAG in
                // the bundle tells the two requests apart.
                sendMessage(20, bundle);
            } else if (showMessage) {
                showMessage(errorMessage);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfigHolder.appConfig.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles the init reply. On success, it fills the response template with five localized
     * labels (first name, last name, email, password, confirm password) through String.format,
     * then passes its "form" array to initForm. On failure, it shows the service's message.
     */
    private void handleInitResponse(Message message) {
        boolean requestStatus = false;
        String errorMessage;
        Bundle bundle = message.getData();

        requestStatus = bundle.getBoolean("REQUEST_STATUS");
        if (requestStatus) {
            String xmlResponse = bundle.getString(getString(R.string.list));

            try {
                // The placeholders are filled in argument order, so the template's %s slots must
                // follow that order: name, last name, email, password, confirm.
                String formattedXml = String.format(xmlResponse, getString(R.string.msg_name), getString(R.string.last_name)
                        , getString(R.string.email), getString(R.string.password), getString(R.string.register_confirm_pass));
                JSONObject jsonObject = new JSONObject(formattedXml);
                JSONArray jsonArray = jsonObject.getJSONArray("form");
                initForm(jsonArray);
            } catch (Exception e) {
                new ErrorReportTask(this, e, AppConfigHolder.appConfig.getApp_id(), "", this.getClass().getSimpleName()).execute();
            }
        } else {
            try {
                errorMessage = bundle.getString(getResources().getString(R.string.message));
                showMessage(errorMessage);
            } catch (Exception e) {
                new ErrorReportTask(this, e, AppConfigHolder.appConfig.getApp_id(), "", this.getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Handles the register reply. The button and progress bar are restored first on every path. On
     * success it finishes directly or, when a hook link is set, posts to the hook and follows its
     * actions. On failure it shows the service message in a dialog.
     */
    private void handleRegisterResponse(Message message) {
        registerButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        Bundle bundle = message.getData();
        boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
        String errorMessage = bundle.getString(getResources().getString(R.string.message));
        if (requestStatus) {
            if (!TextUtils.isEmpty(hookLink)) {
                try {
                    JSONObject body = new JSONObject();
                    // Customer fields are added only when a user is logged in and the SDK holds a
                    // customer. Otherwise the hook receives an empty body.
                    if (Utility.getInstance(LoginRegisterActivity.this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                        body.put("firstName", SDKUtility.getCustomer().firstName);
                        body.put("lastName", SDKUtility.getCustomer().lastName);
                        body.put("email", SDKUtility.getCustomer().email);
                        body.put("screen", "login_register");
                        body.put("event", "register");

                        JSONObject customerData = AppConfig.getInstance().getDefaultRequirements(getApplicationContext(), (AddressModel) null);
                        if (customerData.has("customer_details")) {
                            body.put("shopify_data", customerData.getJSONObject("customer_details"));
                        }

                        // Web-page properties are added after the fixed keys. A property named
                        // "email" or "firstName" therefore replaces the value set above.
                        for (Map.Entry<String, String> entry1 : customerProperties.entrySet()) {
                            body.put(entry1.getKey().toString(), entry1.getValue().toString());
                        }

                    }
                    ScriptRequest actionsRequest = new ScriptRequest(LoginRegisterActivity.this,
                            body, hookLink);

                    // The hook request runs on a new thread and its actions are handled on the
                    // main thread.
                    actionsRequest.execute()
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                            .subscribe(new Observer() {
                                @Override
                                public void onNext(Object o) {
                                    parseActions((String) o);
                                }

                                // Handles the hook's "actions" array in order. Each entry may
                                // carry an error, a redirect, or an open_app, open_browser,
                                // open_in_app or open_dialog instruction, and a single entry can
                                // trigger more than one of them. A parse failure clears the SDK
                                // customer.
                                public void parseActions(String response) {
                                    try {
                                        final JSONObject jsonObject = new JSONObject(response);
                                        if (jsonObject.has("actions")) {
                                            final String[] redirectTo = {""};
                                            final JSONArray actions = jsonObject.getJSONArray("actions");
                                            boolean hasError = false;

                                            for (int i = 0; i < actions.length(); i++) {
                                                // An error entry notifies the service, sets
                                                // hasError, and shows the error text in a dialog. A
                                                // "redirectTo" in the entry just after it decides
                                                // whether pressing Ok closes the screen.
                                                if (actions.getJSONObject(i).has("error")) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.login_screen));
                                                    sendMessage(23, bundle);
                                                    hasError = true;
                                                    final int errorIndex = i;
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            try {
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginRegisterActivity.this);
                                                                builder.setMessage(actions.getJSONObject(errorIndex).getString("error"));
                                                                builder.setCancelable(true);
                                                                if (errorIndex + 1 < actions.length())
                                                                    if (actions.getJSONObject(errorIndex + 1).has("redirectTo")) {
                                                                        redirectTo[0] = actions.getJSONObject(errorIndex + 1).getString("redirectTo");

                                                                    }
                                                                final String jsonRedirectTo = redirectTo[0];
                                                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        // Only "loginscreen" closes the screen from the
                                                                        // dialog, with the register code as the result. Any
                                                                        // other redirect value just closes the dialog.
                                                                        if (!TextUtils.isEmpty(jsonRedirectTo) && jsonRedirectTo.equals("loginscreen")) {
                                                                            Intent intent = new Intent();
                                                                            intent.putExtra("register", registerCode);
                                                                            setResult(RESULT_OK, intent);
                                                                            finish();
                                                                            overridePendingTransition(R.anim.shopify_right_in,
                                                                                    R.anim.shopify_left_out);
                                                                        }
                                                                        dialog.cancel();
                                                                    }
                                                                });
                                                                AlertDialog alertDialog = builder.create();
                                                                alertDialog.show();
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    });
                                                }

                                                // Once any error has been seen, later redirects are
                                                // not followed directly. Without an error,
                                                // "loginscreen" finishes with the source screen as
                                                // the result, not the register code.
                                                if (!hasError && actions.getJSONObject(i).has("redirectTo")) {
                                                    String loginRedirect = actions.getJSONObject(i).getString("redirectTo");
                                                    if (loginRedirect.equals("loginscreen")) {
                                                        Intent intent = new Intent();
                                                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), sourceScreen);
                                                        setResult(RESULT_OK, intent);
                                                        finish();
                                                        overridePendingTransition(R.anim.shopify_right_in,
                                                                R.anim.shopify_left_out);
                                                    }
                                                }

                                                // open_app finishes with the register code and
                                                // records the registration. The value itself is not
                                                // used.
                                                if (actions.getJSONObject(i).has("open_app")) {
                                                    String redirect = actions.getJSONObject(i).getString("open_app");
                                                    Intent intent = new Intent();
                                                    intent.putExtra("register", registerCode);
                                                    setResult(RESULT_OK, intent);
                                                    finish();
                                                    overridePendingTransition(R.anim.shopify_right_in,
                                                            R.anim.shopify_left_out);
                                                    trackRegistration();
                                                }

                                                if (actions.getJSONObject(i).has("open_browser")) {
                                                    String open_browser = actions.getJSONObject(i).getString("open_browser");
                                                    Uri uri = Uri.parse(open_browser);

                                                    // The custom tab uses the theme colour for its
                                                    // toolbar, the back-arrow drawable as its close
                                                    // icon, and a URL bar that hides on scroll.
                                                    androidx.browser.customtabs.CustomTabsIntent.Builder intentBuilder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                                                    intentBuilder.setToolbarColor(AnalyticsTracker.getThemeColor());
                                                    intentBuilder.setShowTitle(true);
                                                    intentBuilder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                                                    intentBuilder.enableUrlBarHiding();
                                                    androidx.browser.customtabs.CustomTabsIntent customTabsIntent = intentBuilder.build();
                                                    // Launch the custom tabs activity
                                                    customTabsIntent.launchUrl(LoginRegisterActivity.this, uri);
                                                    overridePendingTransition(R.anim.shopify_right_in,
                                                            R.anim.shopify_left_out);
                                                }

                                                if (actions.getJSONObject(i).has("open_in_app")) {
                                                    String open_in_app = actions.getJSONObject(i).getString("open_in_app");
                                                    AppConfig appConfig = new AppConfig();
                                                    JSONObject containerJsonObject = new JSONObject();
                                                    try {
                                                        // Opens the URL inside MainActivityContainer. The
                                                        // JSON passed as "feature_details" carries container
                                                        // id "4", the app details, and the URL under
                                                        // "webview_url".
                                                        containerJsonObject.put("container_id", "4");
                                                        containerJsonObject.put("app_details", appConfig.getAppDetails(LoginRegisterActivity.this));
                                                        JSONObject elementObject = new JSONObject();
                                                        elementObject.put("webview_url", open_in_app);
                                                        containerJsonObject.put("elements_json", elementObject);
                                                        Intent intent = new Intent(LoginRegisterActivity.this, MainActivityContainer.class);
                                                        intent.putExtra("feature_details", containerJsonObject.toString());
                                                        startActivity(intent);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                                if (actions.getJSONObject(i).has("open_dialog")) {
                                                    final String dialogUrl = actions.getJSONObject(i).getString("open_dialog");
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            showWebDialog(dialogUrl);
                                                        }
                                                    });
                                                }
                                            }
                                        }

                                    } catch (Exception e) {
                                        // A malformed hook response clears the stored SDK
                                        // customer.
                                        SDKUtility.getInstance(LoginRegisterActivity.this);
                                        SDKUtility.setCustomer(null);
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }

                                @Override
                                public void onSubscribe(io.reactivex.disposables.Disposable d) {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failed hook request notifies the service with the login
                                    // screen as source and clears the SDK customer. The screen
                                    // stays open.
                                    Bundle bundle = new Bundle();
                                    bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.login_screen));
                                    sendMessage(23, bundle);

                                    SDKUtility.getInstance(LoginRegisterActivity.this);
                                    SDKUtility.setCustomer(null);

                                }
                            });
                } catch (Exception e) {
                    // If building the hook request throws, registration is still treated as
                    // complete: the error is reported, the screen finishes with the register code,
                    // and the event is tracked.
                    new ErrorReportTask(this, e, AppConfigHolder.appConfig.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    Intent intent = new Intent();
                    intent.putExtra("register", registerCode);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.shopify_right_in,
                            R.anim.shopify_left_out);
                    trackRegistration();
                }
            } else {
                // With no hook configured, a successful registration finishes at once with the
                // register code and is tracked.
                Intent intent = new Intent();
                intent.putExtra("register", registerCode);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.shopify_right_in,
                        R.anim.shopify_left_out);
                trackRegistration();
            }

        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(errorMessage).setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = alertDialog.create();
            alert.show();
        }
    }

    /**
     * Sends the register event with the customer's name, email, id and source screen. When the
     * matching integration flags are enabled, it also sends up to two request-59 bundles, each
     * with its own TAG, type and param. Failures are reported, not thrown.
     */
    private void trackRegistration() {
        try {
            Utility utility = Utility.getInstance(this);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_register));
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_register));

            //macro map
            HashMap<String, Object> macroMap = new HashMap<>();
            // The name is "FIRSTNAME" + " " + "LASTNAME" from stored key/value pairs. Missing
            // values come out however getKeyValuePair returns them.
            String custName = utility.getKeyValuePair("FIRSTNAME") + " " + utility.getKeyValuePair("LASTNAME");
            macroMap.put(getString(R.string.tag_analytics_macro_cust_name), custName);
            macroMap.put(getString(R.string.tag_analytics_macro_cust_email), utility.getKeyValuePair("EMAIL"));
            macroMap.put(getString(R.string.tag_analytics_macro_source_screen), sourceScreen);
            macroMap.put(getString(R.string.tag_analytics_macro_cust_id), utility.getKeyValuePair("ID"));
            AnalyticsTracker.trackEvent(macroMap, jsonObject);

            //facebook SDK
            FacebookSdk.isInitialized();

            if (AppConfigHolder.LimespotConfig.enabled) {
                Bundle limeSpotBundle = new Bundle();
                limeSpotBundle.putString("TAG", "LIMESPOT");
                limeSpotBundle.putString(getString(R.string.type), "Users");
                sendMessage(59, limeSpotBundle);
            }
            if (AppConfigHolder.KlaviyoConfig.enabled) {
                Bundle klaviyoBundle = new Bundle();
                klaviyoBundle.putString("TAG", "klaviyo");
                klaviyoBundle.putString(getString(R.string.type), "User Login");
                klaviyoBundle.putString(getString(R.string.param), "User Registration");
                sendMessage(59, klaviyoBundle);
            }
        } catch (Exception e) {
            new ErrorReportTask(LoginRegisterActivity.this, e, ErrorConstants.APP_ID, ErrorConstants.DETAILS, this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void sendMessage(int requestId, Bundle bundle) {
        // Each request carries this screen's messenger, so the service's answer comes back to
        // IncomingHandler.
        sendServiceMessage(requestId, bundle, messenger);
    }

    @Override
    protected void onServiceConnected(ComponentName className, IBinder service) {
        AnalyticsLogger.log(logPrefix + "onBackgroundServiceConnected");
        // Form loading starts only here. Until the background service connects, the details layout
        // stays empty and the title is not set.
        setToolbarTitle(Html.fromHtml(getString(R.string.title_register)));
        Bundle bundle = new Bundle();
        bundle.putSerializable("TAG", getResources().getString(R.string.init));
        sendMessage(20, bundle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // All results must be granted. An empty result array, which the platform delivers when a
        // request is interrupted, counts as denied.
        boolean allPermissionsGranted = true;
        if (grantResults.length == 0) allPermissionsGranted = false;
        if (grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
        }
        if (allPermissionsGranted) {
            // All requested permissions were granted.
            String permissionStatus = "Permission: " + permissions[0] + "was " + grantResults[0];
            DebugLogger.log("", permissionStatus);
            // The camera request (permissionCode) stores the granted flag and starts image capture
            // with request 403, which onActivityResult handles.
            if (requestCode == permissionCode) {
                saveBooleanPreference(getString(R.string.has_camera_permission), true);
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(takePictureIntent, 403);
                cameraDialog.dismiss();
            }
            // Request 4 opens a document picker with request 402. The API-level branch below
            // decides how the allowed MIME types are given.
            if (requestCode == 4) {
                String[] mimeTypes =
                        {"image/*",
                                "application/pdf",
                                "application/msword",
                                "application/vnd.ms-powerpoint",
                                "application/vnd.ms-excel",
                                "text/plain",
                        };
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                } else {
                    String mimeType = "";
                    for (int loop = 0; loop < mimeTypes.length; loop++) {
                        mimeType = mimeType + mimeTypes[loop] + "|";
                    }
                    intent.setType(mimeType.substring(0, mimeType.length() - 1));
                }

                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(intent, "File Browser"), 402);
                cameraDialog.dismiss();
            }
        } else {
            //permission denied
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
            saveBooleanPreference(getString(R.string.has_camera_permission), false);
            cameraDialog.dismiss();
            showAlertDialog(getString(R.string.no_file_browser_permission), false, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every branch ends the pending file pick: it hands the WebView a result, or null, then
        // clears filePathCallback and closes the chooser dialog. Without a pending callback, 402
        // and 403 return right away.
        switch (requestCode) {
            case 0:
                try {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                    cameraDialog.dismiss();
                } catch (Exception e) {

                }
                break;

            case 402:
                try {
                    if (filePathCallback == null) {
                        return;
                    }
                    Uri[] results = null;

                    // Check that the response is a good one
                    if (data != null && resultCode == RESULT_OK) {
                        String dataString = data.getDataString();
                        ClipData clipData = data.getClipData();

                        // For multi-select, every ClipData URI is collected. When getDataString is
                        // also non-null, the single URI below replaces that array.
                        if (clipData != null) {
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                results[i] = item.getUri();
                            }
                        }

                        if (dataString != null)
                            results = new Uri[]{Uri.parse(dataString)};
                    }

                    filePathCallback.onReceiveValue(results);
                    filePathCallback = null;
                    cameraDialog.dismiss();
                } catch (Exception e) {

                }
                break;
            case 403:
                try {
                    if (filePathCallback == null) {
                        return;
                    }
                    Uri[] results = null;

                    // Check that the response is a good one
                    if (data != null && resultCode == -1) {
                        Bitmap photo = (Bitmap) data.getExtras().get("data");
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        // The thumbnail is JPEG-encoded at quality 90 and written to the external
                        // storage root, named by the current milliseconds, for example
                        // 1700000000000.jpg. A write failure is only printed, and the file URI is
                        // still returned.
                        photo.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                        String timeStamp = new Date().getTime() + ".jpg";
                        File f = new File(Environment.getExternalStorageDirectory(), timeStamp);

                        try {
                            FileOutputStream fo = new FileOutputStream(f);
                            try (fo) {
                                fo.write(bytes.toByteArray());
                                fo.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        results = new Uri[]{Uri.fromFile(f)};
                    }
                    filePathCallback.onReceiveValue(results);
                    filePathCallback = null;
                    cameraDialog.dismiss();
                } catch (Exception e) {

                }
                break;

        }

    }

    /**
     * Methods exposed to page script as "AndroidBridge". They run on the WebView's bridge thread,
     * not the UI thread, which is why the map access below is synchronized and the file chooser is
     * posted to the UI thread.
     */
    public class WebBridge extends BaseJsBridge {

        private Context context;

        public WebBridge(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Expects JSON such as {"valid":false,"id":"zip","message":"Bad zip"}. Valid removes the
         * id's error, invalid with a message records it, and invalid without a message changes
         * nothing. Malformed input is ignored.
         */
        @JavascriptInterface
        public void validateData(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("valid")) {
                    boolean isValid = jsonObject.getBoolean("valid");
                    String dataId = jsonObject.getString("id");
                    synchronized (validationErrors) {
                        if(isValid) {
                            if (validationErrors.size() > 0) {
                                if(validationErrors.containsKey(dataId)) {
                                    validationErrors.remove(dataId);
                                }
                            }
                        } else {
                            if(jsonObject.has("message")) {
                                String message = jsonObject.getString("message");
                                validationErrors.put(dataId, message);
                            }
                        }
                    }
                }
            } catch (Exception ignore) {

            }
        }
        //customerProperties
        @JavascriptInterface
        public void addCustomerProperty(String key, String value)
                throws NoSuchFieldException,
                IllegalArgumentException,
                IllegalAccessException {
            // A repeated key overwrites the earlier value. The map is only read when a hook
            // request is built after registration.
            customerProperties.put(key, value);
        }

        @JavascriptInterface
        public void openFileChooser()
                throws NoSuchFieldException,
                IllegalArgumentException,
                IllegalAccessException {
            // The dialog has to be created on the UI thread, so the call is posted there from the
            // bridge thread.
            runOnUiThread(LoginRegisterActivity.this::showFileChooserDialog);
        }

    }

    /**
     * Takes the WebView's file-chooser request and stores its callback, but opens no UI itself.
     * The page has to call openFileChooser through the bridge to show the dialog.
     */
    class FileChooserChromeClient extends WebChromeClient {
        public FileChooserChromeClient() {
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // A still-pending earlier callback gets null before it is replaced, so an older file
            // input does not stay blocked.
            if (LoginRegisterActivity.this.filePathCallback != null) {
                LoginRegisterActivity.this.filePathCallback.onReceiveValue(null);
                LoginRegisterActivity.this.filePathCallback = null;
            }
            LoginRegisterActivity.this.filePathCallback = filePathCallback;
            // Returning true tells the WebView that the callback will be invoked later, instead of
            // cancelling the request.
            return true;
        }
    }

    private class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // Replies are routed by TAG, compared case-insensitively with the init and register
            // resource strings. Messages with no bundle, no TAG, or any other TAG are ignored.
            if (data != null && data.containsKey("TAG")) {
                String className = data.getString("TAG");
                if (className.equalsIgnoreCase(getResources().getString(R.string.init))) {
                    handleInitResponse(msg);
                } else if (className.equalsIgnoreCase(getResources().getString(R.string.register))) {
                    handleRegisterResponse(msg);
                }
            }
        }
    }

    /**
     * Shows a dialog with camera and file options. Each option asks for permissions, and
     * onRequestPermissionsResult continues the pick. Cancelling the dialog sends null to the
     * pending callback. A new dialog replaces the cameraDialog field on every call.
     */
    private void showFileChooserDialog() {
        try {
            cameraDialog = new Dialog(this);
            cameraDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cameraDialog.setContentView(R.layout.browse_camera_or_gallery_image);

            RelativeLayout cameraRelativeLayout =
                    cameraDialog.findViewById(R.id.browse_btnPost_camera_relativeLayout);
            RelativeLayout galleryRelativeLayout =
                    cameraDialog.findViewById(R.id.browse_btnPost_gallery_RelativeLayout);
            TextView galleryTextView =
                    cameraDialog.findViewById(R.id.browse_btnPost_gallery_textView);
            galleryTextView.setText(getString(R.string.file_browser));
            cameraRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Camera capture asks for the camera and both storage permissions under
                    // permissionCode. The file option below asks for storage only, under code 4.
                    String[] permissionsRequested = {Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(LoginRegisterActivity.this, permissionsRequested, permissionCode);
                }
            });
            galleryRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] permissionsRequested = {Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(LoginRegisterActivity.this, permissionsRequested, 4);
                }
            });
            cameraDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    try {
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    } catch (Exception e) {

                    }
                }
            });
            cameraDialog.show();
        } catch (Exception e) {
            String xx = e.getMessage();
        }
    }

    /**
     * Opens a URL in a cancelable dialog containing a JavaScript-enabled WebView. No bridge is
     * attached, so pages opened here cannot report validation errors or properties.
     */
    private void showWebDialog(String webUrl) {
        Dialog webviewDialog = new Dialog(this);
        webviewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        webviewDialog.setContentView(R.layout.webview_integrations);
        webviewDialog.setCancelable(true);
        WebView webView = webviewDialog.findViewById(R.id.webview_1_webview);
        final DotProgressBar progressBar = webviewDialog.findViewById(R.id.webview_1_progressBar);
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(webUrl);
        webView.getSettings().setJavaScriptEnabled(true);
        webviewDialog.show();
    }

    /**
     * Returns false and shows one alert when any web-page validation error is recorded. The
     * messages are joined with "<br/>", so two errors show as "Bad zip<br/>Bad phone", in HashMap
     * order, which is unspecified.
     */
    private boolean validateFields() {
        synchronized (validationErrors) {
            if (validationErrors.size() > 0) {
                String message = "";
                for (String key : validationErrors.keySet()) {
                    if (!TextUtils.isEmpty(message)) message += "<br/>";
                    message += validationErrors.get(key);
                }
                if (!TextUtils.isEmpty(message)) {
                    showAlertDialog(message, false, null);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Renders the configured integrations. Only "webview" entries produce a view, and only those
     * positioned "above_app_name" are attached, which also makes the container visible. Any
     * exception stops the remaining entries.
     */
    public void loadIntegrations() {
        loginIntegrationLayout.removeAllViews();

        try {
            View someView;
            for (int i = 0; i < integrations.size(); i++) {
                IntegrationsModel integrationsModel = integrations.get(i);
                someView = null;
                String type = integrationsModel.getType();

                switch (type) {
                    case "webview":
                        someView = getLayoutInflater().inflate(R.layout.webview_integrations, null);
                        final DotProgressBar progressBar = someView.findViewById(R.id.webview_1_progressBar);
                        final WebView webView = someView.findViewById(R.id.webview_1_webview);
                        webView.setWebViewClient(new WebViewClient());
                        webView.addJavascriptInterface(new WebBridge(this), "AndroidBridge");
                        WebSettings webSettings = webView.getSettings();
                        webSettings.setJavaScriptEnabled(true);

                        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

                        // Script may open windows and multiple windows are allowed, and DOM
                        // storage is on, so the embedded page can keep state in local storage.
                        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                        webSettings.setSupportMultipleWindows(true);
                        webView.getSettings().setDomStorageEnabled(true);
                        String version = "";
                        if (!TextUtils.isEmpty(integrationsModel.getVersion())) {
                            version = integrationsModel.getVersion();
                        }
                        String url = "";
                        if (!TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                            String id_integration = integrationsModel.getIntegration_id();

                            // Cached HTML is looked up under "cart_webviews" + integration id +
                            // version. When present, it is loaded with the entry's value as base
                            // URL. Otherwise that value is loaded as a URL.
                            url = sharedPreferences.getString("cart_webviews" + id_integration + version, "");
                        }

                        if (TextUtils.isEmpty(url)) {
                            webView.loadUrl(integrationsModel.getValue());
                        } else {
                            webView.loadDataWithBaseURL(integrationsModel.getValue(), url, "text/html; charset=UTF-8", null, null);
                        }

                        ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
                        JSONObject variableObject = new JSONObject();
                        if (observerModelArrayList != null) {
                            observerModelArrayList.size();
                        }


                        // The inflated view is stored on the model with setDetailsObject.
                        integrationsModel.setDetailsObject(someView);
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                progressBar.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                // Returning false keeps every link navigation inside the embedded
                                // WebView.
                                return false;
                            }
                        });
                        break;
                }

                if (someView != null) {
                    if (integrationsModel.getPosition().equalsIgnoreCase("above_app_name")) {
                        someView.setTag(integrationsModel);
                        loginIntegrationLayout.setVisibility(View.VISIBLE);
                        loginIntegrationLayout.addView(someView);
                    }

                }
            }
        } catch (Exception e) {
            String webViewText = e.getMessage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, so no referral broadcast reaches a
        // destroyed activity.
        if (referralReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(referralReceiver);
        }
    }

    private BroadcastReceiver referralReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadReferralData();
        }
    };

    /**
     * Prunes stored referrals by time, saves the survivors, and sends them with customer data to
     * the referral script. The response handler is empty. Any failure is ignored.
     */
    private void loadReferralData() {
        try {
            // Seconds since the epoch. Both ttl and referral_time are compared in these units.
            long currentTs = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis() / 1000;
            long referralTS = sharedPreferences.getLong("referral_time", 0);
            String referralTxt = sharedPreferences.getString("referral_data", "");
            if (!TextUtils.isEmpty(referralTxt)) {
                JSONArray referralArray = new JSONArray(referralTxt);
                JSONArray referralNew = new JSONArray();
                for (int i = 0; i < referralArray.length(); i++) {
                    JSONObject eachReferral = referralArray.getJSONObject(i);
                    if (eachReferral.has("ttl")) {
                        long ttl = eachReferral.getLong("ttl");
                        // The ttl values add up on the shared referralTS across entries. With
                        // referral_time 1000, ttls 50 then 30 and now 1060, the first gives 1050
                        // and is dropped, and the second gives 1080 and is kept. Entries without a
                        // ttl, or a referral_time of 0, are dropped.
                        if (referralTS > 0 && ttl > 0) referralTS = referralTS + ttl;
                        if (referralTS > currentTs) {
                            referralNew.put(eachReferral);
                        }
                    }
                }
                SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                // The surviving list is written back. When none survive, both referral keys are
                // removed by the commit at the end.
                if (referralNew.length() > 0) {
                    prefsEditor.putString("referral_data", referralNew.toString()).commit();
                } else {
                    prefsEditor.remove("referral_data");
                    prefsEditor.remove("referral_time");
                }
                try {
                    JSONObject referralData = new JSONObject();
                    // Customer requirements go into "data" only for a logged-in user with a known
                    // SDK customer. "path" and the pruned "query" list are always sent.
                    if (Utility.getInstance(LoginRegisterActivity.this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {

                        JSONObject jsonObject = AppConfig.getInstance().getDefaultRequirements(getApplicationContext(), (AddressModel) null);
                        referralData.put("data", jsonObject);

                    }
                    referralData.put("path", "/referral");
                    referralData.put("query", referralNew);
                    // The referral request names the store by its myshopify domain in the query
                    // string.
                    String storeUrl = "https://scripts.example/scripts/referral?store=" + AppConfigHolder.appConfig.getMyshopify_domain();
                    DeepLinkTask referralRequest = new DeepLinkTask(getApplicationContext(), referralData, storeUrl);
                    referralRequest.getObservable().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new Observer() {
                        @Override
                        public void onNext(Object o) {
                            handleReferralResponse((JSONObject) o);
                        }

                        public void handleReferralResponse(JSONObject jsonObject) {

                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
                prefsEditor.commit();
            }
        } catch (Exception ignore) {

        }
    }



}
