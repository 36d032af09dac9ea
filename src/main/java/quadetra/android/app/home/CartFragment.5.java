package quadetra.android.app.home;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import quadetra.android.app.MyApplication;
import quadetra.android.app.R;
import quadetra.android.app.activities.LoginActivity;
import quadetra.android.app.activities.MainActivityContainer;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.CartHelper;
import quadetra.android.app.utils.CheckoutTask;

import com.google.android.material.textfield.TextInputLayout;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.tasks.CheckoutCreateTask;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.helper.AnalyticsTracker;
import privaza.android.baselib.helper.AppConfigHolder;
import privaza.android.baselib.helper.ErrorConstants;
import privaza.android.baselib.helper.ErrorReportTask;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;

// Handles the shopping cart screen.
public class CartFragment extends BaseFragment2 implements OnCartUpdateListener {

    private static final int REQ_CHECKOUT_LOGIN = 201;
    private static final int REQ_PAYMENT_CONTAINER = 301;
    private static final int REQ_BUY_NOW_LOGIN = 304;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private boolean editable;
    private CartAdapter cartAdapter = null;
    private RecyclerView recyclerView = null;
    private LayoutInflater inflater = null;
    float touchStartX;
    private DotProgressBar progressBar;
    private boolean isCartEmpty;
    private boolean cartValidationFailed;
    private String cartValid;
    AnalyticsTracker analyticsTracker;

    private boolean hasQuantityLimit;
    private HashMap<String, String> hooks;
    private HashMap<String, String> orderAttributes;
    private ArrayList<IntegrationsModel> integrations2;
    boolean isLoading;
    private Utility utility;
    float totalAmount;
    float paymentAmount;
    private Bundle savedArgs;
    private String cartCurrencyCode;
    private boolean clearCheckoutPending;
    SDKUtility sdkUtility;
    private LinearLayout cartContainer;
    View.OnClickListener favoriteClickListener;
    private RelativeLayout loadingLayout;
    private CartHelper cartHelper;
    BroadcastReceiver cartReceiver;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            saveStateToBundle();
            ensureSavedBundle();
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.DEFAULT_CATEGORY, ErrorConstants.DEFAULT_SEVERITY, getClass().getSimpleName()).execute();
        }
    }

    private void saveStateToBundle() {
        if (savedArgs == null) {
            savedArgs = new Bundle();
        }
        // The save key is "isFromPlaceOrder" even though it holds the editable flag; restore code
        // must read the same key.
        savedArgs.putBoolean("isFromPlaceOrder", editable);
        savedArgs.putSerializable("Synclist", cartItems);
    }

    private void ensureSavedBundle() {
        try {
            if (savedArgs == null) {
                savedArgs = new Bundle();
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.DEFAULT_CATEGORY, ErrorConstants.DEFAULT_SEVERITY, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaces any args built earlier with the restored state, which may be null on a first
        // launch.
        this.savedArgs = savedInstanceState;
    }

    @Override
    public void onStop() {
        super.onStop();
        // A failed validation should only force quantity-checked items out of stock while the user
        // stays on this screen; leaving the screen clears it.
        cartValidationFailed = false;
    }

    class CartItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Integer pos = (Integer) v.getTag();
            if (pos != null && pos >= 0) {
                new CartDialog(CartFragment.this, pos).show();
            }
        }
    }

    private View buildLocalDeliveryView(final IntegrationsModel integration) {

        View view = inflater.inflate(R.layout.cart_local_delivery, null);
        final CartLocalDeliveryModel details = (CartLocalDeliveryModel) integration.getDetailsObject();
        final EditText deliveryDateEditText = (EditText) view.findViewById(R.id.ui_datepicker_btn);
        final EditText deliveryTimeEditText = (EditText) view.findViewById(R.id.ui_timepicker_btn);
        final TextInputLayout datepickerTextInput = (TextInputLayout) view.findViewById(R.id.ui_datepicker_textinput);
        final TextInputLayout timePickerTextInput = (TextInputLayout) view.findViewById(R.id.ui_timePicker_textinput);
        final DotProgressBar subProgressBar = (DotProgressBar) view.findViewById(R.id.ui_timepicker_btn_progress);

        final String displayDate = details.getSelected_display_date();
        if (!TextUtils.isEmpty(displayDate))
            deliveryDateEditText.setText(displayDate);

        deliveryDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar currentCalendar = Calendar.getInstance();
                int deliveryYear = currentCalendar.get(Calendar.YEAR);
                int deliveryMonth = currentCalendar.get(Calendar.MONTH);
                int deliveryDay = currentCalendar.get(Calendar.DAY_OF_MONTH);

                // Preselect the previously chosen date, stored as year/month/day
                if (!TextUtils.isEmpty(displayDate)) {
                    // A malformed stored date falls back to today instead of failing the click.
                    try {
                        String[] dateSplit = displayDate.split("/");

                        if (dateSplit.length == 3) {
                            deliveryYear = Integer.parseInt(dateSplit[0]);
                            // Stored months are 1-based but the picker's months are 0-based. For
                            // example, "2024/3/9" opens on month index 2.
                            deliveryMonth = Integer.parseInt(dateSplit[1]) - 1;
                            deliveryDay = Integer.parseInt(dateSplit[2]);
                        }

                    } catch (Exception e) {

                    }

                }

                DatePickerDialog mDatePicker = new DatePickerDialog(cartActivity, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        Calendar cal = new GregorianCalendar(new Locale("en"));
                        cal.set(view.getYear(), view.getMonth(), view.getDayOfMonth());
                        final String month_name = new SimpleDateFormat("MMM", Locale.ENGLISH).format(cal.getTime()).toString();

                        // Same year/month/day format that the preselect parsing above splits on
                        // "/".
                        String displayDate = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;

                        String deliveryDisplayDate = details.getSelected_display_date();

                        // Picking the same date again is a no-op, so the chosen time and time list
                        // survive.
                        if (TextUtils.isEmpty(deliveryDisplayDate) || !deliveryDisplayDate.equals(displayDate)) {

                            String selectedDate = new SimpleDateFormat("EEE", Locale.ENGLISH).format(cal.getTime()) + " " +
                                           month_name + " " + dayOfMonth + " " + year + " ";
                            deliveryDateEditText.setText(displayDate);
                            details.setSelected_date(selectedDate);
                            details.setSelected_display_date(displayDate);
                            Bundle data = new Bundle();
                            data.putString("TAG", getString(R.string.cart));
                            data.putString(getString(R.string.type), "local_delivery");
                            data.putSerializable("local_delivery", integration);
                            // Requests the time slots for the new date; the time field stays
                            // disabled with a spinner until they arrive.
                            navigateTo(59, data);
                            subProgressBar.setVisibility(View.VISIBLE);
                            deliveryTimeEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            deliveryTimeEditText.setText(getString(R.string.select_time_text));
                            deliveryTimeEditText.setEnabled(false);
                            // A new date invalidates the old time, so the time, its order
                            // attribute, the integration value and the cached time list are all
                            // cleared. This stops a stale slot from being submitted.
                            details.setSelected_time("");

                            if (orderAttributes.containsKey(integration.getId())) {
                                orderAttributes.remove(integration.getId());
                            }

                            integration.setValue("");
                            ArrayList<String> tempList = details.getTimeListArrayList();

                            if (tempList != null && tempList.size() > 0) {
                                tempList.clear();
                            }

                        }

                    }
                }, deliveryYear, deliveryMonth, deliveryDay);
                // Subtracting a second keeps today selectable; a minimum of exactly now can make
                // the current day fail the picker's bounds check.
                mDatePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                mDatePicker.show();
            }
        });

        final String displayTime = details.getSelected_time();
        if(!TextUtils.isEmpty(displayTime))
            deliveryTimeEditText.setText(displayTime);

        // This list is captured once when the view is built. The date handler clears that same
        // list in place rather than replacing it, so this reference sees the change.
        final ArrayList<String> timeList = details.getTimeListArrayList();

        if (timeList != null && timeList.size() > 0) {
            deliveryTimeEditText.setEnabled(true);
        } else {
            deliveryTimeEditText.setEnabled(false);
        }

        deliveryTimeEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // -1 tells the single-choice dialog that nothing is preselected.
                int selectedIdx = -1;
                if(!TextUtils.isEmpty(details.getSelected_time())) {

                    for (int i = 0; i < timeList.size(); i++) {
                        if (details.getSelected_time().equals(timeList.get(i))) {
                            selectedIdx = i;
                            break;
                        }
                    }
                }

                final CharSequence[] charSequenceTimeList = timeList.toArray(new CharSequence[timeList.size()]);

                AlertDialog.Builder builder ;
                if (Build.VERSION.SDK_INT >= 21) {
                    builder = new AlertDialog.Builder(cartActivity, android.R.style.Theme_Material_Light_Dialog_Alert);       /// apply material theme
                }
                else {
                    builder = new AlertDialog.Builder(cartActivity);
                }
                builder.setSingleChoiceItems(charSequenceTimeList, selectedIdx, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int position) {

                        // The time shown and stored reads "X and Y", so the value becomes "<date>
                        // between X and Y".
                        String time = timeList.get(position).replace("to", "and");

                        // The stored time has already had "to" replaced, so the comparison must
                        // use the replaced text as well.
                        if(TextUtils.isEmpty(details.getSelected_time())
                                || !time.equals(details.getSelected_time())) {

                            deliveryTimeEditText.setText(time);
                            details.setSelected_time(time);
                            integration.setValue(details.getSelected_date()+" between "+time);
                            // The attribute is keyed by integration id, so there is at most one
                            // local-delivery entry per integration, and a new pick overwrites the
                            // old one.
                            orderAttributes.put(integration.getId(), details.getSelected_date()+" between "+time);

                            if(!TextUtils.isEmpty(timePickerTextInput.getError())) {
                                timePickerTextInput.setErrorEnabled(false) ;
                                timePickerTextInput.setError(null);
                                deliveryTimeEditText.setTextColor(ContextCompat.getColor(cartActivity, R.color.black));
                            }
                        }
                        dialog.dismiss();

                    }
                });

                AlertDialog mAlertDialog = builder.create();
                mAlertDialog.show();
            }
        });

        return view;
    }

    /**
     * The original text is kept in the tag the first time only, so repeated calls never overwrite
     * it with truncated text. A lineLimit of 0 truncates to one line with a label, -1 shows the
     * full text with a "less" label, and a positive value truncates only when the text exceeds it.
     */
    public void applyExpandableText(final TextView textView, final int lineLimit, final String lineEndLabel, final String completeContent, final int defaultLineLimit) {
        if (textView.getTag() == null)
            textView.setTag(textView.getText());
        ViewTreeObserver vto = textView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = textView.getViewTreeObserver();
                // The listener removes itself so the truncation runs once per call. Otherwise the
                // setText below would trigger another layout and loop.
                obs.removeGlobalOnLayoutListener(this);
                if (lineLimit == 0) {
                    int lineEndIndex = textView.getLayout().getLineEnd(0);
                    // Cuts enough characters to fit the label on the last line. For example, a
                    // line ending at 80 with a 9-character label keeps 72 characters, then adds a
                    // space and the label. Text shorter than the label would give a negative end.
                    String text = textView.getText().subSequence(0, lineEndIndex - lineEndLabel.length() + 1) + " " + lineEndLabel;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            makeToggleSpan(Html.fromHtml(textView.getText().toString()), textView, lineLimit, lineEndLabel, completeContent, defaultLineLimit), TextView.BufferType.SPANNABLE);

                } else if (lineLimit > 0 && textView.getLineCount() > lineLimit) {
                    int lineEndIndex = textView.getLayout().getLineEnd(lineLimit - 1);
                    String text = textView.getText().subSequence(0, lineEndIndex - lineEndLabel.length() + 1) + " " + lineEndLabel;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            makeToggleSpan(Html.fromHtml(textView.getText().toString()), textView, lineLimit, lineEndLabel, completeContent, defaultLineLimit), TextView.BufferType.SPANNABLE);

                } else {
                    // Text that already fits needs no toggle label.
                    if(lineLimit>0 && textView.getLineCount()<=lineLimit)
                    {
                        textView.setText(completeContent);
                    }
                    else {
                        String text = completeContent + " " + lineEndLabel;
                        textView.setText(text);
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        textView.setText(
                                makeToggleSpan(Html.fromHtml(textView.getText().toString()), textView, lineLimit, lineEndLabel, completeContent, defaultLineLimit), TextView.BufferType.SPANNABLE);
                    }
                }
            }
        });
    }

    private SpannableStringBuilder makeToggleSpan(Spanned orgText, final TextView textView,
                                                  final int lineLimit, final String lineEndLabel,
                                                  final String completeContent, final int defaultLineLimit) {
        String str = orgText.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(orgText);
        // Only the first occurrence of the label becomes clickable. Clicking flips between
        // collapsed (defaultLineLimit) and expanded (-1) by rerunning the layout pass.
        if (str.contains(lineEndLabel)) {
            ssb.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                textView.setLayoutParams(textView.getLayoutParams());
                                textView.invalidate();
                                if (lineLimit != -1) {
                                    applyExpandableText(textView, -1, getString(R.string.view_less), completeContent, defaultLineLimit);
                                } else {
                                    applyExpandableText(textView, defaultLineLimit, getString(R.string.view_more), completeContent, defaultLineLimit);
                                }

                            }
                        }, str.indexOf(lineEndLabel),
                    str.indexOf(lineEndLabel) + lineEndLabel.length(), 0);
        }
        return ssb;
    }


    private void loadCartList(Bundle response) {
        AnalyticsLogger.log("CarPg-handleProductOutOfStock");
        try {
            if (response.getBoolean("REQUEST_STATUS")) {
                // Only the "list" response rebuilds the adapter. Any other tag, or a failed
                // request, leaves the current list as it is.
                if (response.containsKey("TAG") && response.getString("TAG").equalsIgnoreCase(getString(R.string.list))) {
                    editable = true;
                    saveStateToBundle();
                    cartAdapter = new CartAdapter(editable);
                    recyclerView.setAdapter(cartAdapter);

                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.DEFAULT_CATEGORY, ErrorConstants.DEFAULT_SEVERITY, getClass().getSimpleName()).execute();

        }
    }


    private void handleCartMessage(Message msg) {
        try {
            SharedPreferences sharedpreferences = cartActivity.getSharedPreferences
                    (cartActivity.getPackageName(), Context.MODE_PRIVATE);
            boolean isWebCheckout = sharedpreferences.getBoolean(getActivity().getString(R.string.tag_isWebCheckout), false);
            if(isWebCheckout)
            {
                // Web checkout with accounts required and no customer goes through login first.
                // The result returns under REQ_BUY_NOW_LOGIN.
                if (utility.getCustomerAccountSettings() != null && utility.getCustomerAccountSettings().equalsIgnoreCase(cartActivity.getString(R.string.required)) && (SDKUtility.getCustomer() == null)) {
                    Intent intent = new Intent(cartActivity, LoginActivity.class);
                    intent.putExtra("isFromPlaceOrder", true);
                    intent.putExtra("payment_amount", paymentAmount);
                    intent.putExtra(getString(R.string.tag_analytics_macro_source_screen),getString(R.string.tag_source_screen_place_order));

                    if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                        intent.putExtra("hooks", hooks);
                    }
                    if (orderAttributes.size() != 0) {
                        intent.putExtra("order_attributes", orderAttributes);
                    }

                    if (integrations2 != null && integrations2.size() > 0) {
                        intent.putExtra(getString(R.string.integrations), integrations2);
                    }

                    intent.putExtra("is_guest_login", false);

                    startActivityForResult(intent, REQ_BUY_NOW_LOGIN);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
                else {
                    progressBar.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                    // The checkout web URL is kept in this field before checkout starts.
                    cartCurrencyCode = sdkUtility.getCart().webUrl;
                    startCheckout();
                }
            }
            else {
                progressBar.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                Bundle response = msg.getData();
                boolean status_response = response.getBoolean("REQUEST_STATUS");
                if (response.getString("TAG").equalsIgnoreCase(getString(R.string.validate))) {

                    if (status_response) {
                        cartValid = response.getString(getString(R.string.cartValid));
                        // The server returns the validity flag as text, so it is compared
                        // case-insensitively against "true".
                        if (cartValid.equalsIgnoreCase("true")) {
                            loadingLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                            if (!clearCheckoutPending) {
                                cartCurrencyCode = "";
                                Bundle data = new Bundle();
                                data.putString("ID", getString(R.string.get_view_type));
                                navigateTo(16, data);

                            } else {
                                cartCurrencyCode = sdkUtility.getCart().webUrl;
                                if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                    proceedToCheckout(true);
                                } else {
                                    // Falls back to the built-in login screen only when the
                                    // application does not handle the redirect itself.
                                    if (!MyApplication.getInstance().handleLoginRedirect(requireActivity())) {

                                        Intent intent = new Intent(getActivity(), LoginActivity.class);

                                        if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                            intent.putExtra("hooks", hooks);
                                        }
                                        if (orderAttributes.size() != 0) {
                                            intent.putExtra("order_attributes", orderAttributes);
                                        }

                                        intent.putExtra("isFromPlaceOrder", true);
                                        intent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                                        intent.putExtra(getString(R.string.tag_is_subscription_checkout), true);
                                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                                        startActivityForResult(intent, REQ_CHECKOUT_LOGIN);
                                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }
                                }
                            }

                        } else {

                            if (response.containsKey(getString(R.string.message))) {
                                String validationErrorMessage = response.getString(getString(R.string.message));
                                showRetryPopup(validationErrorMessage);
                            }

                        }
                    } else {
                        // With an empty cart, a validation failure just refreshes the screen
                        // instead of showing a retry popup.
                        if (!isCartEmpty) {
                            if (response.containsKey(getString(R.string.message))) {
                                String validationErrorMessage = response.getString(getString(R.string.message));
                                showRetryPopup(validationErrorMessage);
                            }
                        } else{
                            onFragmentVisible(true);

                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.DEFAULT_CATEGORY, ErrorConstants.DEFAULT_SEVERITY, getClass().getSimpleName()).execute();
        }
    }

    private void startCheckout() {
        // An existing customer token or an existing checkout lets the task reuse the customer.
        // Otherwise an anonymous checkout is created.
        if (SDKUtility.getCustomer() != null && (SDKUtility.getCustomer().accessToken != null || sdkUtility.getCheckoutNew() != null)) {
            // A pending clear discards any existing checkout and goes straight on, without
            // creating a new one here.
            if (clearCheckoutPending) {
                if (sdkUtility.getCheckoutNew() != null)
                    sdkUtility.clearCheckOut();
                proceedToCheckout(false);
            } else {
                CheckoutTask checkoutTask = new CheckoutTask();
                checkoutTask.start(sdkUtility, cartActivity, integrations2, orderAttributes,
                        SDKUtility.getCustomer().accessToken, new OnTaskCompleteListener() {
                            @Override
                            public void onTaskCompleted(Object responseObject) {
                                proceedToCheckout(false);
                            }

                            @Override
                            public void onTaskFailed(Object errorObject) {
                                progressBar.setVisibility(View.GONE);
                                loadingLayout.setVisibility(View.GONE);
                                // If the customer-bound checkout fails, it retries once as a plain
                                // checkout creation.
                                runCheckoutTask(true);
                            }

                        });
            }
        } else {
            if (clearCheckoutPending) {
                if (sdkUtility.getCheckoutNew() != null)
                    sdkUtility.clearCheckOut();
                proceedToCheckout(false);
            } else {
                runCheckoutTask(false);
            }
        }
    }

    private void runCheckoutTask(boolean isUserToken) {
        CheckoutCreateTask mCheckoutTask = new CheckoutCreateTask(
                -1, null, cartActivity.getApplicationContext(), integrations2, orderAttributes, "",
                new OnTaskCompleteListener() {
                    @Override
                    public void onTaskCompleted(Object responseObject) {
                        progressBar.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        proceedToCheckout(false);
                    }

                    @Override
                    public void onTaskFailed(Object errorObject) {
                        progressBar.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        showCheckoutError(errorObject.toString());

                    }
                });
        mCheckoutTask.start();
    }

    private void openPaymentContainer(boolean isEmpty) {

        try {

            progressBar.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);

            PaymentOptionsModel model = new PaymentOptionsModel();
            model.setName("Other");
            model.setId("other");

            if (!isEmpty && sdkUtility.getCheckoutNew() != null) {
                // Reset before formatting the checkout price into the model.
                AppConfigHolder.priceUpdateFlag = false;
                priceFormatter.setPrice(sdkUtility.getCheckoutNew().checkout, model);
            }

            JSONObject jo = new JSONObject();
            jo.put("feature_name", getString(R.string.title_checkout));
            jo.put("container_id", "1");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("webview_url", sdkUtility.getCart().webUrl);

            // The web checkout URL is passed only for an empty or cleared checkout; otherwise the
            // container gets priced checkout details.
            if(isEmpty || clearCheckoutPending ) {
                jo.put("elements_json", jsonObject);
            }

            Intent mainAppContainer = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
            mainAppContainer.putExtra("feature_details", jo.toString());
            mainAppContainer.putExtra("payment_amount", paymentAmount);
            mainAppContainer.putExtra("orderId", "0");
            mainAppContainer.putExtra(getString(R.string.tag_payment_model), model);

            mainAppContainer.putExtra(getString(R.string.tag_is_from_buy_now), false);

            startActivityForResult(mainAppContainer, REQ_PAYMENT_CONTAINER);
            cartActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns true if any cart item cannot be checked out as it is; also flags
    // items whose quantity exceeds the available stock.
    private boolean checkForOutOfStockItems() {
        try {
            AnalyticsLogger.log("CarPg-checkForOutOfStockItems");
            // Reset on every pass so a quantity limit left over from an earlier cart state does
            // not persist.
            hasQuantityLimit = false;
            for (int i = 0; i < cartItems.size(); i++) {
                ShoppingCartItem item = cartItems.get(i);
                // The variant lookup is assumed to succeed. A null variant throws below, the error
                // is reported, and the method falls through to false, meaning the cart counts as
                // in stock.
                Variant variant = utility.getVariantByVariantId(item.getVariant_id(),
                        item.getProduct().getVariantList());
                // An item not available for sale blocks checkout at once, before any stock
                // arithmetic; later items are not examined.
                if (!item.isAvailableForSale()) {
                    return true;
                }
                // An available quantity of -1 means no stock limit is tracked. The flag only
                // records that some item asks for more than is in stock; it does not by itself
                // make the method return true.
                if (item.getAvailQuantity() != -1 && item.getAvailQuantity() < item.getQuantity() && !hasQuantityLimit) {
                    hasQuantityLimit = true;
                }
                // The checks below run in order and each can override the previous one, so the
                // last matching rule wins. A tracked quantity starts as out of stock and then gets
                // corrected.
                boolean outOfStock = item.getAvailQuantity() != -1;
                // Variants without quantity checking are never blocked by stock, unless a later
                // rule applies.
                if (!variant.isQuantityCheck()) {
                    outOfStock = false;
                }
                // After a failed server-side validation, every quantity-checked variant is treated
                // as out of stock until onStop resets the flag.
                if (cartValidationFailed && variant.isQuantityCheck()) {
                    outOfStock = true;
                }
                // A concrete stock count wins over the earlier rules: zero blocks the item and any
                // positive count clears it, even after a failed validation. Only -1 leaves the
                // earlier result in place.
                if (item.getAvailQuantity() == 0) {
                    outOfStock = true;
                } else if (item.getAvailQuantity() > 0) {
                    outOfStock = false;
                }
                // A subscription-only product added without a selling plan cannot be bought as a
                // one-off purchase, so it always blocks.
                if (TextUtils.isEmpty(item.getSelling_plan_id()) && item.getSubscriptionOnly().equals("1")) {
                    outOfStock = true;
                }
                if (outOfStock) {
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.DEFAULT_CATEGORY, ErrorConstants.DEFAULT_SEVERITY, getClass().getSimpleName()).execute();
        }
        // Reached when every item passes, when the cart is empty, and also after any exception.
        return false;
    }

}
