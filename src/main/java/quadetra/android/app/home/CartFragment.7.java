package quadetra.android.app.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import quadetra.android.app.R;
import quadetra.android.app.activities.OnePageCheckoutActivity;
import quadetra.android.app.helpers.AnalyticsLogger;
import quadetra.android.app.helpers.CartRepository;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.discount.DiscountManager;
import ecommerce.plobalapps.shopify.data.discount.LocalDiscount;
import ecommerce.plobalapps.shopify.tasks.CreateCartCheckoutTask;
import ecommerce.plobalapps.shopify.tasks.CreateCheckoutTask;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.utils.DebugLogger;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;

/**
 * Cart screen fragment. It reacts to results from login, cart validation, discount and checkout
 * screens, and it drives the empty-cart view and item removal. Most handlers catch every exception
 * and pass it to ErrorReportTask, so a failure inside them is reported and never reaches the
 * caller.
 */
public class CartFragment extends BaseFragment2 implements OnCartUpdateListener {

    private static final String EXTRA = "EXTRA";
    private int pagePosition = -1;
    private int actionState = 0;
    private RelativeLayout loadingLayout;
    private boolean isWebView;
    float totalAmount;
    float paymentAmount;
    float discountAmount;
    AnalyticsTracker analyticsTracker;
    private String cartType;
    private String cartCurrencyCode;
    private boolean clearCheckoutPending;
    SDKUtility sdkUtility;
    private CartRepository cartRepository;
    private boolean editable;
    private boolean cartValidationFailed;
    private HashMap<String, String> orderAttributes;
    private ArrayList<IntegrationsModel> integrations2;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private CartAdapter cartAdapter = null;
    private View rootView = null;
    private View footerView = null;
    private DotProgressBar progressBar;
    private String cartValid;
    private boolean placeOrderPending;
    private boolean isCartEmpty;
    TextView headerTextView;

    class CartItemClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The tag is the item's position in the cart. Views whose tag is missing or negative
            // are ignored, so no dialog opens for them.
            Integer i = (Integer) view.getTag();

            if (i != null && i >= 0) {
                CartDialog dialog = new CartDialog(CartFragment.this, i);
                dialog.show();
            }
        }
    }

    private void showRetryDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
                getActivity());
        String mFailMessage = getResources().getString(
                quadetra.android.app.R.string.customer_account_detail_fail);
        builder.setMessage(mFailMessage)
                .setPositiveButton(getString(quadetra.android.app.R.string.tryagain),
                        new DialogInterface.OnClickListener() {

                            // Retrying sends the request to destination 16 again, using the
                            // view-type id. The transparent loading layer then covers the screen
                            // until the result comes back.
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ID", getString(R.string.get_view_type));
                                    navigateTo(16, bundle);
                                    loadingLayout.setVisibility(View.VISIBLE);
                                    loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                } catch (Exception e) {
                                    new ErrorReportTask(getActivity(), e,
                                            ErrorConstants.source, ErrorConstants.category,
                                            this.getClass().getSimpleName()).execute();

                                }
                            }
                        }).setNegativeButton(getString(quadetra.android.app.R.string.btn_close),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // The dialog is not cancelable, so the user has to pick Try again or Close to dismiss it.
        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    boolean isRefreshing;
    private RecyclerView recyclerView = null;
    private boolean finishOnExit;
    private LinearLayout cartContainer;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Every result is logged with its request code before it is handled, including codes
            // that no case below matches.
            AnalyticsLogger.log("CarPg-onActivityResult-requestCode" + requestCode);
            switch (requestCode) {
                // Request 201 is the login return. A login extra of 10 counts as success, and any
                // other value falls through to the cart-validation check.
                case 201:
                    if (data != null) {
                        int loginStatus = data.getIntExtra("login", 0);
                        if (loginStatus == 10) {
                            if (networkChecker.isConnected()) {
                                // Checkout needs the cart currency. If no currency is known yet,
                                // the view type is requested first, behind the loading layer, and
                                // checkout does not start here.
                                if (!TextUtils.isEmpty(cartCurrencyCode)) {
                                    proceedToCheckout(true);
                                } else {
                                    loadingLayout.setVisibility(View.VISIBLE);
                                    loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ID", getString(R.string.get_view_type));
                                    navigateTo(16, bundle);
                                }
                            } else {
                                showMessage(getString(R.string.check_internet));
                            }
                        } else if (data.hasExtra(getString(R.string.cartValid))) {
                            cartValid = data.getStringExtra(getString(R.string.cartValid));
                            // Only the exact string "false" (in any letter case) marks the cart
                            // invalid. Any other value, including an unknown one, leaves the cart
                            // as it is.
                            if (cartValid.equalsIgnoreCase("false")) {
                                ArrayList<ProductModel> items = data.getExtras().getParcelableArrayList(getString(R.string.validate_list));
                                if (items != null) {
                                    // An empty or missing list of invalid items is ignored, so
                                    // cartValidationFailed is set only when at least one product
                                    // came back.
                                    if (items.size() > 0) {
                                        cartValidationFailed = true;
                                        if (cartAdapter != null) {
                                            cartAdapter.setItems(items, editable);
                                            updateTotals();
                                        } else {
                                            // When no adapter exists yet, a new one is created
                                            // without the returned items and totals are not
                                            // recalculated. Only the existing-adapter path shows
                                            // the invalid items.
                                            cartAdapter = new CartAdapter(editable);
                                            recyclerView.setAdapter(cartAdapter);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Request 300 is the return from the webview checkout started further down. It
                // handles validation failures the same way request 201 does.
                case 300:
                    if (data != null) {
                        if (data.hasExtra(getString(R.string.cartValid))) {
                            cartValid = data.getStringExtra(getString(R.string.cartValid));
                            if (cartValid.equalsIgnoreCase("false")) {
                                ArrayList<ProductModel> items = data.getExtras().getParcelableArrayList(getString(R.string.validate_list));
                                if (items != null) {
                                    if (items.size() > 0) {
                                        cartValidationFailed = true;
                                        if (cartAdapter != null) {
                                            cartAdapter.setItems(items, editable);
                                            updateTotals();
                                        } else {
                                            cartAdapter = new CartAdapter(editable);
                                            recyclerView.setAdapter(cartAdapter);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Request 304 runs only on RESULT_OK. It rereads the currency from the current
                // cart before recreating the checkout, so the new checkout uses the updated cart.
                case 304:
                    if (resultCode == Activity.RESULT_OK) {
                        progressBar.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                        cartCurrencyCode = sdkUtility.getCart().currencyCode;
                        recreateCheckout();
                    }
                    break;
                // Request 301 has three branches. A real order id opens the order flow, a url
                // opens the webview checkout, and neither starts a new checkout.
                case 301:
                    if (data != null) {
                        String orderId = "";
                        if (data.hasExtra("orderId"))
                            orderId = data.getStringExtra("orderId");
                        // An order id of "0" counts the same as no order id.
                        if (!TextUtils.isEmpty(orderId) && !orderId.equals("0")) {
                            PaymentOptionsModel paymentOptionsModel;
                            Bundle bundle = new Bundle();
                            if (data.hasExtra(getString(R.string.tag_payment_model))) {
                                paymentOptionsModel = data.getExtras().getParcelable(getString(R.string.tag_payment_model));
                                bundle.putParcelable(getString(R.string.tag_payment_model), paymentOptionsModel);
                            } else {
                                // When the result carries no payment model, a placeholder with id
                                // "other" is used so that OnePageCheckoutActivity always receives
                                // one.
                                paymentOptionsModel = new PaymentOptionsModel();
                                paymentOptionsModel.setName("Other");
                                paymentOptionsModel.setId("other");
                                bundle.putParcelable(getString(R.string.tag_payment_model), paymentOptionsModel);
                            }

                            bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
                            bundle.putString("orderId", orderId);
                            Intent intent = new Intent(cartActivity.getApplicationContext(), OnePageCheckoutActivity.class);
                            intent.putExtra("payment_amount", paymentAmount);
                            if (integrations2 != null && integrations2.size() > 0)
                                intent.putExtra(getString(R.string.integrations), integrations2);
                            intent.putExtra(getString(R.string.type), "checkout_type_webview");
                            intent.putExtra(EXTRA, bundle);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in,
                                    R.anim.shopify_left_out);
                        } else if (data.hasExtra("url")) {
                            Intent intent = new Intent(cartActivity, OnePageCheckoutActivity.class);
                            intent.putExtra("payment_amount", paymentAmount);
                            if (integrations2 != null && integrations2.size() > 0)
                                intent.putExtra(getString(R.string.integrations), integrations2);
                            if (orderAttributes != null && orderAttributes.size() != 0)
                                intent.putExtra("order_attributes", orderAttributes);
                            Bundle bundle = new Bundle();
                            PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
                            paymentOptionsModel.setName("Other");
                            paymentOptionsModel.setId("other");
                            bundle.putParcelable(getString(R.string.tag_payment_model), paymentOptionsModel);
                            bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
                            intent.putExtra(getString(R.string.type), "checkout_type_webview");
                            intent.putExtra(EXTRA, bundle);
                            // The webview is started for result 300, so its validation outcome
                            // comes back to the handler above.
                            startActivityForResult(intent, 300);
                        } else {
                            // While clearCheckoutPending is set, no new checkout is created in
                            // this branch.
                            if (!clearCheckoutPending) {
                                boolean isFromPreviousMenu = data.getBooleanExtra("isFromPreviousMenu", false);
                                // When returning from the previous menu with an existing checkout,
                                // the cart checkout is rebuilt on that checkout id. Both of its
                                // callbacks are empty, so no loader or UI state changes here.
                                if (isFromPreviousMenu && sdkUtility.getCheckoutNew() != null) {
                                    CreateCartCheckoutTask createCartCheckoutTaskNew = new CreateCartCheckoutTask(-1,
                                            null, cartActivity, SDKUtility.getCustomer().id,
                                            "", integrations2, orderAttributes,
                                            sdkUtility.getCheckoutNew().id, "Y",
                                            new OnTaskCompleteListener() {
                                                @Override
                                                public void onTaskCompleted(Object response) {
                                                }

                                                @Override
                                                public void onTaskFailed(Object msg) {
                                                }
                                            });
                                    createCartCheckoutTaskNew.start();
                                } else {
                                    new CreateCheckoutTask(-1,
                                            null, cartActivity.getApplicationContext(),
                                            null, false, "",
                                            new OnTaskCompleteListener() {

                                                @Override
                                                public void onTaskCompleted(Object response) {
                                                    //hide loader in on task completed
                                                    boolean loaderVisible = false;
                                                    // The loader is shown first and hidden at the end
                                                    // only when loaderVisible ends up true. A path that
                                                    // calls refreshCart leaves the loader to that
                                                    // refresh.
                                                    progressBar.setVisibility(View.VISIBLE);
                                                    loadingLayout.setVisibility(View.VISIBLE);
                                                    loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                                    //clear discounts while creating new checkout
                                                    if (sdkUtility.getLocalDiscount() != null) {
                                                        DebugLogger.log("Checkoutcart...2", sdkUtility.getLocalDiscount().code + "...." + sdkUtility.getLocalDiscount().isApplied);
                                                        if (sdkUtility.getLocalDiscount().isApplied) {
                                                            // For an applied local discount, the loader is
                                                            // hidden only when DiscountManager holds the same
                                                            // code, also applied. Letter case is ignored when
                                                            // comparing the codes.
                                                            if (DiscountManager.getDiscount() != null && DiscountManager.getDiscount().isApplied && DiscountManager.getDiscount().code
                                                                    .equalsIgnoreCase(sdkUtility.getLocalDiscount().code)) {

                                                                loaderVisible = true;
                                                            }
                                                        } else {
                                                            loaderVisible = true;
                                                        }
                                                        // A local discount that is not applied is dropped
                                                        // from DiscountManager, and the cart is refreshed
                                                        // against the new checkout.
                                                        if (!sdkUtility.getLocalDiscount().isApplied) {
                                                            DiscountManager.clear();
                                                            refreshCart(true);

                                                        }
                                                    } else {
                                                        // With no local discount, the manager is cleared
                                                        // unless it holds a discount whose code is empty.
                                                        if (DiscountManager.getDiscount() == null || !DiscountManager.getDiscount().code.isEmpty()) {
                                                            DiscountManager.clear();
                                                            refreshCart(true);
                                                        }
                                                    }
                                                    if (loaderVisible) {
                                                        progressBar.setVisibility(View.GONE);
                                                        loadingLayout.setVisibility(View.GONE);
                                                    }

                                                }

                                                @Override
                                                public void onTaskFailed(Object msg) {
                                                    // msg is dereferenced here, so a null failure
                                                    // message throws inside the callback instead of
                                                    // hiding the loader.
                                                    DebugLogger.log("Checkoutcart...fail", msg.toString());
                                                    progressBar.setVisibility(View.GONE);
                                                    loadingLayout.setVisibility(View.GONE);
                                                }
                                            }).start();
                                }

                            } else {
                                if (DiscountManager.getDiscount() != null) {
                                    LocalDiscount localDiscount = DiscountManager.currentDiscount;
                                    DebugLogger.log("Discount", "discount");
                                }
                            }
                        }

                    }

                    break;
            }
        } catch (Exception e) {
            new ErrorReportTask(cartActivity, e, ErrorConstants.source, ErrorConstants.category,
                    this.getClass().getSimpleName()).execute();
        }
    }

    private void showValidationFailedPopup(String errorMsg) {
        try {
            AnalyticsLogger.log("CarPg-showValidationFailedPopup");
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(cartActivity);
            alertDialog.setTitle(getString(quadetra.android.app.R.string.dialog_update_cart_alert));
            alertDialog.setCancelable(false);
            alertDialog.setMessage(errorMsg);
            alertDialog.setPositiveButton(getString(quadetra.android.app.R.string.Ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alertDialog.create().show();
        } catch (Exception e) {
            new ErrorReportTask(cartActivity, e, ErrorConstants.source, ErrorConstants.category,
                    this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Despite the name, the Retry button places the order again. Cancel resets placeOrderPending
     * and refreshes the cart.
     */
    private void showRetryPopup(final String errorMsg) {
        try {
            AnalyticsLogger.log("CarPg-showValidationFailedPopup");
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(cartActivity);
            alertDialog.setTitle(getString(quadetra.android.app.R.string.dialog_update_cart_alert));
            alertDialog.setCancelable(false);
            alertDialog.setMessage(errorMsg);
            alertDialog.setPositiveButton(getString(quadetra.android.app.R.string.btn_retry),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (networkChecker.isConnected()) {
                                boolean validateCart = true;
                                // Items are validated locally only when integrations are
                                // configured. If validation fails, the list is moved to the
                                // position after the last item, and the order is not placed.
                                if (integrations2 != null && integrations2.size() > 0) {
                                    validateCart = isCartValid();
                                    if (!validateCart)
                                        recyclerView.c(cartItems.size() + 1);
                                }
                                if (validateCart) {
                                    // isCartEmpty is raised while the place_order web event is in
                                    // flight and is cleared when it completes. It is not cleared
                                    // on failure.
                                    isCartEmpty = true;
                                    try {
                                        progressBar.setVisibility(View.VISIBLE);
                                        loadingLayout.setVisibility(View.VISIBLE);
                                        loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                        JSONObject message = new JSONObject();
                                        message.put("type", "place_order");
                                        dispatchWebEvent("cta_click", message, new OnTaskCompleteListener() {
                                            @Override
                                            public void onTaskCompleted(Object response) {
                                                isCartEmpty = false;
                                                // A ShoppingCartItem response is validated as that
                                                // item. A null response or any other non-JSONObject
                                                // response is validated with null. A JSONObject
                                                // response does nothing.
                                                if (response != null && response instanceof ShoppingCartItem) {
                                                    ShoppingCartItem cartItem = (ShoppingCartItem) response;
                                                    sendCartAnalytics2();
                                                    requestValidation(cartItem);
                                                } else if (response == null || !(response instanceof JSONObject)) {
                                                    sendCartAnalytics2();
                                                    requestValidation((ShoppingCartItem) null);
                                                }
                                            }

                                            @Override
                                            public void onTaskFailed(Object msg) {
                                                loadingLayout.setVisibility(View.GONE);
                                                // A failure reopens this same popup, so the user can
                                                // keep retrying until they cancel.
                                                showRetryPopup(getString(R.string.cart_valiaton_failed));
                                            }
                                        });
                                    } catch (Exception ee) {
                                    }
                                }
                            } else {
                                showMessage(getString(R.string.internet_unavailble));
                            }
                            dialog.dismiss();
                        }
                    });
            // For the no-internet message, the negative button only dismisses and keeps the
            // pending order. Every other message uses Cancel, which abandons it.
            if (!errorMsg.equalsIgnoreCase(getString(R.string.internet_unavailble)))
                alertDialog.setNegativeButton(getString(quadetra.android.app.R.string.cancel_btn),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                placeOrderPending = false;
                                refreshCart(true);
                                dialog.dismiss();
                            }
                        });
            else
                alertDialog.setNegativeButton(getString(quadetra.android.app.R.string.Ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

            alertDialog.create().show();
        } catch (Exception e) {
            new ErrorReportTask(cartActivity, e, ErrorConstants.source, ErrorConstants.category,
                    this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Hides the list, price footer, border and place-order bar, and shows the empty-cart panel
     * with a continue-shopping button. Failures here are swallowed.
     */
    void showEmptyCartView() {
        try {
            RelativeLayout layNetworkError = (RelativeLayout) rootView.findViewById(quadetra.android.app.R.id.layout_item_rupees);
            layNetworkError.setVisibility(View.GONE);
            // The list is looked up again only when it is already set. A null recyclerView makes
            // the next line throw, and the catch below stops the rest of the method.
            if (recyclerView!= null)
                recyclerView = (RecyclerView) rootView.findViewById(quadetra.android.app.R.id.layout_shopping_cart_items);
            recyclerView.setVisibility(View.GONE);
            layNetworkError = (RelativeLayout) footerView.findViewById(quadetra.android.app.R.id.layout_price_details);
            layNetworkError.setVisibility(View.GONE);
            View v = (View) rootView.findViewById(quadetra.android.app.R.id.shopping_cart_border_view);
            v.setVisibility(View.GONE);
            if (cartContainer != null)
                cartContainer.setVisibility(View.GONE);
            layNetworkError = (RelativeLayout) rootView.findViewById(quadetra.android.app.R.id.layout_place_order);
            layNetworkError.setVisibility(View.GONE);
            layNetworkError = (RelativeLayout) rootView.findViewById(quadetra.android.app.R.id.shopping_cart_page_empty_RelativeLayout);
            layNetworkError.setVisibility(View.VISIBLE);

            ImageView img = (ImageView) rootView.findViewById(quadetra.android.app.R.id.error_screen_purpose_image);
            Button btnShowNetworkError = (Button) rootView.findViewById(quadetra.android.app.R.id.error_screen_retry_btn);
            btnShowNetworkError.getLayoutParams().width = (int) getResources().getDimension(R.dimen.home_page_item_height);
            btnShowNetworkError.setText(getString(R.string.continue_shopping));
            TextView tvErrorTitle = (TextView) rootView
                    .findViewById(quadetra.android.app.R.id.error_screen_description);

            img.setColorFilter(ContextCompat.getColor(cartActivity,
                    quadetra.android.app.R.color.error_screen_image_color));
            img.setImageResource(quadetra.android.app.R.drawable.new_error_empty_cart);
            tvErrorTitle.setText(getString(quadetra.android.app.R.string.shopping_cart_is_empty));
            btnShowNetworkError.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        AnalyticsLogger.log("CarPg-shopNowButton-setOnClickListener");
                        int i = -1;
                        // switch on a String throws on null, so a null cartType lands in the catch
                        // and nothing navigates.
                        switch (cartType) {
                            case "secondary":
                                i = 0;
                                break;
                            case "drawer":
                                i = 1;
                                break;
                        }
                        switch (i) {
                            // A secondary cart is its own activity and finishes with the reverse
                            // slide animation. The drawer and default cases go to the home tab
                            // unless finishOnExit is set.
                            case 0:
                                cartActivity.finish();
                                cartActivity.overridePendingTransition(R.anim.shopify_left_in,
                                        R.anim.shopify_right_out);
                                break;
                            case 1:
                                if (!finishOnExit)
                                    cartRepository.switchTab(cartActivity.getString(R.string.config_shop_home),
                                            cartType);
                                else
                                    cartActivity.finish();
                                break;
                            default:
                                if (!finishOnExit)
                                    cartRepository.switchTab(cartActivity.getString(R.string.config_shop_home),
                                            "change_tab_to_home");
                                else
                                    cartActivity.finish();
                        }

                    } catch (Exception e) {
                        new ErrorReportTask(cartActivity, e,
                                ErrorConstants.source, ErrorConstants.category, getContext().getClass().getSimpleName()).execute();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    long lastClickTime;

    /**
     * index must be a valid position in cartItems. An index out of range is reported through the
     * catch, and the loader stays visible.
     */
    public void removeCartItem(int index, TextView view) {
        try {
            ShoppingCartItem cartItem = cartItems.get(index);
            progressBar.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.setBackgroundColor(Color.TRANSPARENT);
            Bundle bundle = new Bundle();
            bundle.putBoolean("send_order_details", true);
            bundle.putString("TAG", getString(quadetra.android.app.R.string.delete));
            // The visible out-of-stock label marks the item so the removal request can note it as
            // out of stock.
            if (view.getVisibility() == View.VISIBLE)
                bundle.putString(getString(quadetra.android.app.R.string.outOfStock),
                        getString(quadetra.android.app.R.string.outOfStock));
            bundle.putParcelable(getString(quadetra.android.app.R.string.cart_item), cartItem);
            bundle.putString("source_screen", getString(quadetra.android.app.R.string.cart));
            // isWebView is cleared before sending the delete request to destination 9.
            isWebView = false;
            navigateTo(9, bundle);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e,
                    ErrorConstants.source, ErrorConstants.category, this.getClass().getSimpleName()).execute();
        }
    }
}
