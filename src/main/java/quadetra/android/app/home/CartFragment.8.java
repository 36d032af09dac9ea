package quadetra.android.app.home;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.core.discount.DiscountManager;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import quadetra.android.app.R;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.CartRepository;
import quadetra.android.app.view.ErrorSpan;
import privaza.android.baselib.helper.AppConfigHolder;
import privaza.android.baselib.helper.CartHelper;
import privaza.android.baselib.listener.OnCartUpdateListener;
import privaza.android.baselib.listener.OnTaskCompleteListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;

public class CartFragment extends BaseFragment2 implements OnCartUpdateListener {

    private boolean editable;
    private int actionState = 0;
    private LinearLayout integrationsContainer,cartContainer;
    private RelativeLayout loadingLayout,appliedCouponView;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private Button checkoutButton;
    private CartItemClickListener itemClickListener = null;
    private ApplyClickListener checkoutClickListener = null;
    private TextView couponCodeText, appliedCouponCodeText, couponAppliedText, couponRemovedText;
    private ArrayList<String> appliedCodes;
    float touchStartX;
    private ArrayList<IntegrationsModel> integrations, integrations2;
    private CartHelper cartHelper;
    private CartRepository cartRepository;
    float paymentAmount,totalAmount;
    private HashMap<String, String> orderAttributes;
    SDKUtility sdkUtility;
    private String pendingCouponCode;
    private ImageView couponSelectIcon;
    private HashMap<String, Boolean> integrationLoadStatus;
    private DotProgressBar progressBar;
    TextView messageView;
    boolean isLoading;
    private boolean isWebView;
    BroadcastReceiver cartReceiver;

    class CartItemClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            // opens the item dialog for the position stored in the view's tag
            Integer position = (Integer)view.getTag();
            // Views with no tag or a negative tag are ignored, so non-item rows can share this
            // listener.
            if(position != null && position >= 0)
                new CartDialog(CartFragment.this, position).show();
        }
    }

    /**
     * Walks every view in the integrations container and expects each one's tag to be its
     * IntegrationsModel. Only required integrations with an empty value are checked. It returns
     * false on any failure, but keeps looping so that every failing field is marked.
     */
    private boolean isCartValid(){
        boolean isValid = true;
        LinearLayout parentLayout = integrationsContainer;
        for (int i = 0; i < parentLayout.getChildCount() ; i++) {
            View childView = parentLayout.getChildAt(i);
            IntegrationsModel integration_model = (IntegrationsModel) childView.getTag();
            if(integration_model.isRequired() && TextUtils.isEmpty(integration_model.getValue())) {
                switch (integration_model.getType()) {
                    // A checkbox fails the check even with no configured error message; the
                    // message is shown only when one exists.
                    case "checkbox":
                        isValid = false;
                        if(!TextUtils.isEmpty(integration_model.getError_message())){
                            showMessage(integration_model.getError_message());
                        }
                        break;
                    case "note":
                        isValid = false;
                        final TextInputLayout EditTxtTextInputLayout = childView.findViewById(R.id.ui_Material_midText_TextInputLayout);
                        EditTxtTextInputLayout.setErrorEnabled(true);
                        // A blank error string is enough to turn on the error styling; no message
                        // text is shown under the field.
                        EditTxtTextInputLayout.setError("  ");
                        break;
                    case "local_delivery":
                        // Any required local delivery entry with an empty value is invalid, even
                        // when both a date and a time are selected. The date and time checks below
                        // only decide which field is drawn in red.
                        isValid = false;
                        CartLocalDeliveryModel menu = (CartLocalDeliveryModel) integration_model.getDetailsObject();
                        if (TextUtils.isEmpty(menu.getSelected_display_date())) {
                            isValid = false;
                            EditText dateEditText = childView.findViewById(R.id.ui_datepicker_btn);
                            TextInputLayout dateTextInputLayout = childView.findViewById(R.id.ui_datepicker_textinput);
                            dateTextInputLayout.setErrorEnabled(true);
                            dateTextInputLayout.setError("  ");
                            dateEditText.setTextColor(Color.RED);
                        }

                        if ( TextUtils.isEmpty(menu.getSelected_time())) {
                            isValid = false;
                            EditText timeEditText = childView.findViewById(R.id.ui_timepicker_btn);
                            TextInputLayout timeTextInputLayout = childView.findViewById(R.id.ui_timePicker_textinput);
                            timeTextInputLayout.setErrorEnabled(true);
                            timeTextInputLayout.setError("  ");
                            timeEditText.setTextColor(Color.RED);
                        }
                        break;
                }
            }

        }
        return isValid;
    }

    /**
     * The pending coupon code travels under the "sync" key only when it is non-empty. The buy-now
     * item is attached only when given.
     */
    private void requestValidation(ShoppingCartItem itemToBuyNow) {
        Bundle data = new Bundle();
        data.putString("TAG", getString(R.string.validate));
        data.putBoolean("send_order_details", true);
        if (!TextUtils.isEmpty(pendingCouponCode)) {
            data.putString("sync", pendingCouponCode);
        }
        if (itemToBuyNow != null) {
            data.putParcelable("extra_details", itemToBuyNow);
        }
        navigateTo(31,data);
    }

    /**
     * sends an update request for a cart item
     * @param position position of item in cart
     */
    public void updateCartItem(int position, int updatedQty, String source_screen) {
        // position must be a valid index into cartItems. The overlay is made transparent so the
        // cart stays visible while the update runs.
        ShoppingCartItem item = cartItems.get(position);
        progressBar.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setBackgroundColor(Color.TRANSPARENT);
        Bundle b = new Bundle();
        b.putString("TAG", getString(R.string.tag_update));
        b.putInt("ID", updatedQty);
        b.putString("FROM", source_screen);
        b.putBoolean("send_order_details", true);
        b.putParcelable(getString(R.string.cart_item), item);
        b.putString("source_screen", getString(R.string.cart));
        // Each cart-changing request resets isWebView, so later web events report is_webview as
        // false.
        isWebView = false;
        navigateTo(9, b);
    }

    /**
     * clears the cart
     */
    private void clearCart() {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.clear_list));
        bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
        isWebView = false;
        navigateTo(9, bundle);
    }

    // loads the stored sync value, if any
    private void loadSyncKey(){
        // An empty stored value leaves any pending coupon code as it was.
        String code = preferences.getString("sync", "");
        if (!TextUtils.isEmpty(code)) {
            pendingCouponCode = code;
        }
    }

    private void refreshCouponUi() {
        // Skipped while the fragment is not visible, since it touches views and shows messages.
        if (!isVisible()) {
            return;
        }
        // When no code is stored globally but the discount manager reports one as applied, its
        // code is copied over first, so the branches below see that code.
        if (AppConfigHolder.discountCode.isEmpty() && DiscountManager.getInstance() != null && DiscountManager.getInstance().isApplied) {
            AppConfigHolder.discountCode = DiscountManager.getInstance().code;
        }
        if (!TextUtils.isEmpty(AppConfigHolder.discountCode)) {
            // The applied view is visible but the discount is neither held locally nor applied by
            // the manager. This means a previously shown coupon went away, so the UI is reset and
            // the user is told.
            if (appliedCouponView.getVisibility() == View.VISIBLE
                    && sdkUtility.getLocalDiscount() == null
                    && DiscountManager.getInstance() != null
                    && !DiscountManager.getInstance().isApplied) {

                couponCodeText.setVisibility(View.VISIBLE);
                appliedCouponView.setVisibility(View.GONE);
                couponSelectIcon.setVisibility(View.GONE);

                showMessage(getResources().getString(R.string.discount_no_longer_available));
                applyLocalDiscount(false);
            }else if (DiscountManager.getInstance() != null && DiscountManager.getInstance().isApplied) {
                couponCodeText.setVisibility(View.GONE);
                appliedCouponView.setVisibility(View.VISIBLE);
                couponSelectIcon.setVisibility(View.VISIBLE);
                String code = AppConfigHolder.discountCode;
                String tagMobile = preferences.getString(getString(R.string.tag_mobile_discount), "");
                // The stored mobile discount tag is stripped from the code only for display;
                // AppConfigHolder.discountCode keeps the full string.
                if (!TextUtils.isEmpty(tagMobile) && code.contains(tagMobile)) {
                    code = code.replace(tagMobile, "");
                }
                Spanned couponCode = Html.fromHtml("<font color=\"#0099cc\">" + code + "</font> " + getString(R.string.msg_discount_applied) + "</font>");
                appliedCouponCodeText.setText(couponCode);
                String discount = priceFormatter.formatPrice(DiscountManager.getInstance().amount);
                // When the localized message holds a '%' it is treated as a format string and the
                // amount is passed as its argument. Otherwise the amount is appended after a
                // space.
                if (cartActivity.getString(R.string.msg_coupon_code_applied_message).contains(String.valueOf("%".charAt(0)))) {
                    couponAppliedText.setText(cartActivity.getString(R.string.msg_coupon_code_applied_message, discount));
                } else {
                    couponAppliedText.setText(cartActivity.getString(R.string.msg_coupon_code_applied_message) + " " + discount);
                }
                couponAppliedText.setVisibility(View.VISIBLE);

                // A removed discount replaces the applied message with the removed notice.
                if (DiscountManager.getInstance().isRemoved) {
                    couponRemovedText.setVisibility(View.VISIBLE);
                    couponAppliedText.setVisibility(View.GONE);
                } else {
                    couponRemovedText.setVisibility(View.GONE);
                }
            }
        } else {
            // The empty state is shown only when the manager has no code. The cart's first
            // discount code, when applicable, is then applied locally regardless of that check.
            if(DiscountManager.getInstance() == null || DiscountManager.getInstance().code.isEmpty()) {
                couponCodeText.setVisibility(View.VISIBLE);
                appliedCouponView.setVisibility(View.GONE);
                couponSelectIcon.setVisibility(View.GONE);
            }
            if ( sdkUtility.getCart()!= null &&  sdkUtility.getCart().discountCodes.size()>0 && sdkUtility.getCart().discountCodes.get(0).applicable) {
                applyLocalDiscount(false);
            }
        }
    }

    private void showApplyCouponDialog() {
        AnalyticsLogger.log("CarPg-showApplyCouponDialog");
        BottomSheetDialog dialog = new BottomSheetDialog(cartActivity);
        dialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        dialog.setContentView(R.layout.dialog_offers_new);
        final RelativeLayout parent = dialog.findViewById(R.id.dialog_progressbar_view);
        final DotProgressBar progressBar = dialog.findViewById(R.id.progressbar);
        TextView title = dialog.findViewById(R.id.offers_new_title_textView);
        title.setText(getString(R.string.offer_title_coupon));
        final EditText couponEdit = dialog.findViewById(R.id.editTxt_offer);
        // Prefills the current code and puts the cursor at its end so it can be edited at once.
        if (! TextUtils.isEmpty(AppConfigHolder.discountCode)) {
            couponEdit.setText(AppConfigHolder.discountCode);
            couponEdit.setSelection(couponEdit.getText().length());
        }
        final TextInputLayout couponHolder = dialog.findViewById(R.id.offer_TextInputLayout);
        couponHolder.setHint(getString(R.string.offer_hint_coupon));

        final TextView proceedBtn = dialog.findViewById(R.id.btn_offer);
        proceedBtn.setText(getString(R.string.shopping_cart_coupon_code_apply_coupon));
        proceedBtn.setAllCaps(true);
        proceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AnalyticsLogger.log("CarPg-showApplyCouponDialog-tv_proceed_button");
                    String couponCode = couponEdit.getText().toString();
                    // Empty input and no connectivity are reported inline under the field. Only a
                    // non-empty code with a connection disables the input, hides the button and
                    // starts applyCoupon.
                    if (couponCode.isEmpty()) {
                        couponHolder.setErrorEnabled(true);
                        SpannableString s = new SpannableString(getString(R.string.offer_empty_coupon));
                        s.setSpan(new ErrorSpan(AppConfigHolder.errorStyle), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        couponHolder.setError(s);
                    } else if (!connectionDetector.isConnected()) {
                        couponHolder.setErrorEnabled(true);
                        SpannableString s = new SpannableString(getString(R.string.internet_unavailble));
                        s.setSpan(new ErrorSpan(AppConfigHolder.errorStyle), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        couponHolder.setError(s);
                    } else {
                        couponHolder.setError("");
                        couponHolder.setErrorEnabled(false);
                        progressBar.setVisibility(View.VISIBLE);
                        proceedBtn.setVisibility(View.INVISIBLE);
                        couponEdit.setEnabled(false);

                        applyCoupon(couponCode, dialog, couponHolder, progressBar, proceedBtn, couponEdit);
                    }
                } catch (Exception e) {
                    // Any exception in the click handler is only logged, so the dialog may stay
                    // open with no feedback.
                    Log.e("Error", e.getMessage());
                }
            }
        });

        dialog.show();
    }

    private void showRemoveCouponWarning(String msg)
    {
        try
        {
            AnalyticsLogger.log("CarPg-showRemoveCouponWarningPopup");
            AlertDialog alert = new AlertDialog.Builder(cartActivity)
                    .setTitle(getString(R.string.dialog_update_cart_alert))
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            try
                            {
                                // Confirming clears the global coupon flag before
                                // applyLocalDiscount(true); declining leaves everything unchanged.
                                AppConfigHolder.couponApplied = false;
                                applyLocalDiscount(true);
                            }catch (Exception ex){

                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    }).show();

        } catch (Exception ex) {
        }
    }

    private void sendEvent(String event) {
        dispatchWebEvent(event, null, null);
    }

    // passes the cart data to every web integration observing the event; completes with null when none observes it
    private void dispatchWebEvent(final String event, final Object ob, final OnTaskCompleteListener onTaskCompleteListener) {
        boolean hasObservers = false;
        if (integrations.size() > 0) {
            for (int i=0; i<integrations.size(); i++) {
                final IntegrationsModel model = integrations.get(i);
                ArrayList<ObserverModel> observerModels = model.getObserverModelArrayList();
                for (int j=0; j<observerModels.size(); j++) {
                    ObserverModel observerModel = observerModels.get(j);
                    if (event.equals(observerModel.on)) {
                        hasObservers = true;
                        // Only "webview" integrations use this view. The lookup yields null when
                        // the details object is not a View, and the cast inside the conditional
                        // needs the object to be a View.
                        final WebView webView = model.getDetailsObject() instanceof View ? ((View) model.getDetailsObject()).findViewById(R.id.webview_1_webview) : null;
                        switch (model.getType()) {
                            case "webview":
                                try {
                                    // For an integration whose id is in appliedCodes, checkout
                                    // stays hidden and its load status stays false until the
                                    // script returns. The status map is what later lets
                                    // updateCheckoutButton run.
                                    if(appliedCodes != null && appliedCodes.size() > 0 && !TextUtils.isEmpty(model.getIntegration_id()) && appliedCodes.contains(model.getIntegration_id())) {
                                        checkoutButton.setVisibility(View.GONE);
                                        integrationLoadStatus.put(model.getIntegration_id(), false);
                                    }
                                    JSONObject finalObject = new JSONObject();
                                    AppConfig appConfig = AppConfig.getInstance();
                                    JSONObject jsonObject = appConfig.getBaseJson(cartActivity.getApplicationContext(), (AddressModel) null);
                                    jsonObject.put("screen", "cart");
                                    jsonObject.put("is_webview", isWebView);
                                    jsonObject.put("event", model.getEvent());
                                    // Builds the cart from cartHelper's current items, not from
                                    // the cartItems field, and includes integrations2 and
                                    // orderAttributes, so the page sees the live cart.
                                    jsonObject.put("cart", appConfig.getCartJson(cartActivity.getApplicationContext(), cartHelper.getCartItems(), integrations2, orderAttributes));
                                    finalObject.put("json_data", jsonObject);
                                    final String jsonData = finalObject.toString();
                                    if (!TextUtils.isEmpty(jsonData)) {
                                        final String action = observerModel.action;
                                        if (action.contains("jsonData")) {
                                            progressBar.setVisibility(View.VISIBLE);
                                            loadingLayout.setVisibility(View.VISIBLE);
                                            loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                            // The "jsonData" placeholder in the observer action is
                                            // swapped for the serialized cart payload and any
                                            // "javascript:" prefix is dropped before evaluation.
                                            // For example, "javascript:onCart(jsonData)" runs as
                                            // onCart({"json_data":{...}}).
                                            webView.evaluateJavascript(action.replace("jsonData", jsonData).replace("javascript:", ""), new ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String value) {
                                                    handleResult(value);

                                                }

                                                // Only acts while the fragment is still added,
                                                // because the script result can arrive after the
                                                // fragment is detached; in that case the listener is
                                                // not called at all.
                                                public void handleResult(String value){
                                                    if(isAdded()){
                                                    progressBar.setVisibility(View.GONE);
                                                    loadingLayout.setVisibility(View.GONE);
                                                    if(appliedCodes != null && appliedCodes.size() > 0 && !TextUtils.isEmpty(model.getIntegration_id()) && appliedCodes.contains(model.getIntegration_id())) {
                                                        // Marks this integration as loaded and lets
                                                        // updateCheckoutButton re-check the checkout button,
                                                        // which was hidden when the event was dispatched.
                                                        integrationLoadStatus.put(model.getIntegration_id(), true);
                                                        updateCheckoutButton();
                                                    }
                                                    boolean isItemAdded = false;
                                                    if (!TextUtils.isEmpty(value)) {
                                                        try {
                                                            JSONObject object = new JSONObject(value);
                                                            if(!object.isNull("type")){
                                                            if (object.getString("type").equals("wait_for_bridge")) {
                                                                progressBar.setVisibility(View.VISIBLE);
                                                                loadingLayout.setVisibility(View.VISIBLE);
                                                                loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                                                // A "wait_for_bridge" reply hands the parsed object
                                                                // to the listener and leaves the loading overlay
                                                                // showing, so the integration must answer later. The
                                                                // flag keeps the null completion below from also
                                                                // firing.
                                                                isItemAdded = true;
                                                                if(onTaskCompleteListener != null){
                                                                    onTaskCompleteListener.onTaskCompleted(object);
                                                                }
                                                            } else {

                                                                // Any reply that is not "wait_for_bridge", including
                                                                // one with no "type" key, is treated as a full cart
                                                                // snapshot and replaces the cart. A reply that is
                                                                // not a JSON object throws, is swallowed, and falls
                                                                // through to the null completion.
                                                                addAllItems(object);
                                                            }}else{
                                                                addAllItems(object);
                                                            }
                                                        } catch (Exception e) {

                                                        }
                                                    }
                                                    if (!isItemAdded) {
                                                        if (onTaskCompleteListener != null)
                                                            onTaskCompleteListener.onTaskCompleted(null);
                                                    }}
                                                }
                                            });
                                        } else if (action.contains("all_data")) {
                                            webView.evaluateJavascript(action.replace("all_data", jsonData).replace("javascript:", ""), new ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String value) {
                                                    if( appliedCodes != null && appliedCodes.size() > 0 && !TextUtils.isEmpty(model.getIntegration_id()) && appliedCodes.contains(model.getIntegration_id())) {
                                                        checkoutButton.setVisibility(View.VISIBLE);
                                                    }
                                                    if (onTaskCompleteListener != null)
                                                        onTaskCompleteListener.onTaskCompleted(null);
                                                }
                                            });
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                }
            }
        }
        // Reached only when no integration's observer list holds this event, so a caller passing a
        // listener always gets one completion, null here, even when the integration list is empty.
        if (!hasObservers) {
            if (onTaskCompleteListener != null)
                onTaskCompleteListener.onTaskCompleted(null);
        }
    }
    public void addAllItems(JSONObject object) {
        try {
            ArrayList<ShoppingCartItem> items = new ArrayList<>();
            if (object.has("json_data")) {
                JSONObject jsonObject = object.getJSONObject("json_data");
                if (jsonObject.has("cart")) {
                    JSONObject cart = jsonObject.getJSONObject("cart");
                    if (cart.has("items")) {
                        JSONArray jsonArray = cart.getJSONArray("items");
                        // The clear request goes out as soon as an "items" array is present,
                        // before any item is parsed. So an array whose entries all fail to parse
                        // still empties the cart, and no add request follows.
                        clearCart();
                        for (int i=0; i<jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            final ShoppingCartItem item = parseCartItem(json);
                            if (item != null) {
                                items.add(item);
                            }
                        }
                    }
                }
                // Re-adding runs only when at least one item parsed; a missing "cart" or "items"
                // key sends neither the clear nor the add request.
                if (items.size() > 0) {
                    Bundle args = new Bundle();
                    args.putString("TAG", getString(R.string.add_all));
                    args.putString("source_screen", getString(R.string.cart));
                    args.putParcelableArrayList(getString(R.string.cart_item), items);
                    isWebView = false;
                    navigateTo(9, args);
                }
            }
        } catch (Exception e) {
        }
    }

}
