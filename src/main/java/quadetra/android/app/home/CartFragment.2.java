package quadetra.android.app.home;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quadetra.android.app.MainMenuTypeThree;
import quadetra.android.app.R;
import quadetra.android.app.activities.BaseActivity;
import quadetra.android.app.adapters.ProductAdapter;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.CartRepository;
import quadetra.android.app.utils.ShareHelper;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.core.discount.DiscountManager;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.CartHelper;
import privaza.android.baselib.utils.DebugLogger;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;

/**
 * {@link CartFragment} is a {@link BaseFragment2} subclass. It is used to load
 * Cart page
 */
public class CartFragment extends BaseFragment2 implements OnCartUpdateListener {

    private static Bundle sSavedState;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private CartItemClickListener itemClickListener = null;
    private ApplyClickListener checkoutClickListener = null;
    private boolean isFragmentVisible;
    private CartAdapter cartAdapter = null;
    private RecyclerView recyclerView = null;
    private View rootView = null;
    private View footerView = null;
    private LayoutInflater inflater = null;
    private LinearLayout itemsContainer;
    private Messenger messenger;
    float touchStartX;
    private boolean bindAdapterOnLoad, clearCheckoutPending;
    boolean isLoading, isRefreshing;
    private CartRepository cartRepository;
    private AppConfig cartHelper2;
    private RelativeLayout couponCodeLayout, giftCardLayout;
    private JSONObject cartJson;
    private String cartType;
    private CartHelper cartHelper;
    private ArrayList<OrderDetailsItemModel> orderDetailsItems;
    private ArrayList<String> appliedCodes;
    private boolean isCartEmpty;
    private boolean isCartRequestPending;
    private Button checkoutButton;
    AnalyticsTracker analyticsTracker;
    float paymentAmount, totalAmount;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private LinearLayout crossSellContainer, cartContainer, integrationsContainer;
    TextView messageView;
    private TextView integrationDetailsText;
    private ArrayList<IntegrationsModel> integrations2, crossSellItems, bottomIntegrations;


    class CartItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Integer pos = (Integer) view.getTag();
            // A missing or negative tag position opens no dialog.
            if (pos != null && pos >= 0) {
                new CartDialog(CartFragment.this, pos).show();
            }
        }
    }


    private void loadCartData() {
        DebugLogger.debug("CardRelatedData", "CardRelatedData ");
        new GetConfigHandler(cartActivity, getString(R.string.cart), new JSONObject()).sendRequest()
                .a(io.a.a.b.a_2.a()).b(io.a.i.a_2.b()).a(new io.a.f.a_2() {
            @Override
            public void onNext(Object o) {
                onConfigLoaded((ConfigModel) o);
            }

            public void onConfigLoaded(ConfigModel configModel) {
                // The callback can arrive after the fragment is detached. getString and the view
                // lookups below need an attached fragment, so the result is dropped.
                if (!isAdded()) {
                    return;
                }
                CartFragment.this.displayCart();


                // This stays an empty object when object3 is not a JSONObject. In that case the
                // title lookup for integrations further down never finds a key.
                JSONObject jsonObject = new JSONObject();

                // a non-JSON object3 skips the summary and review setup
                if (configModel.object3 instanceof JSONObject) {
                    jsonObject = (JSONObject) configModel.object3;

                    try {

                        DebugLogger.info("CardRelatedData", "CardRelatedData " + jsonObject);

                        // isRefreshing holds the coupon flag and isLoading holds the gift card
                        // flag. Before parsing, the coupon row defaults to on and the gift card
                        // row to off, so a missing key keeps those defaults.
                        isLoading = false;
                        isRefreshing = true;
                        // A bad flag value is swallowed here. Whichever flags were read before the
                        // failure are kept, and the rest keep their defaults.
                        try {

                            if (jsonObject.has(getString(R.string.has_discount_coupon))) {
                                isRefreshing = jsonObject.getBoolean(getString(R.string.has_discount_coupon));
                            }

                            if (jsonObject.has(getString(R.string.has_gift_card))) {
                                isLoading = jsonObject.getBoolean(getString(R.string.has_gift_card));
                            }

                        } catch (Exception e) {

                        }

                        // When both flags are false the discount section is left as it was.
                        // Turning off either flag also hides the shared divider.
                        if (isRefreshing || isLoading) {
                            RelativeLayout summary_discount_relativeLayout = footerView.findViewById(R.id.summary_discount_relativeLayout);
                            messageView = footerView.findViewById(R.id.offers_divider);
                            summary_discount_relativeLayout.setVisibility(View.VISIBLE);
                            refreshCouponUi();

                            // Gift card and coupon rows are set independently. Both can be
                            // visible, but the divider stays visible only when both are on.
                            if (isLoading) {
                                giftCardLayout.setVisibility(View.VISIBLE);
                            } else {
                                giftCardLayout.setVisibility(View.GONE);
                                messageView.setVisibility(View.GONE);
                            }

                            if (isRefreshing) {
                                couponCodeLayout.setVisibility(View.VISIBLE);
                            } else {
                                couponCodeLayout.setVisibility(View.GONE);
                                messageView.setVisibility(View.GONE);
                            }
                        }

                        if(jsonObject.has("restricted_action_ids")){

                            String  arrayString = jsonObject.getString("restricted_action_ids");

                            // The ids are stored as a string that holds a JSON array, so they are
                            // parsed a second time. An empty array leaves appliedCodes untouched,
                            // including any list from an earlier load.
                            JSONArray jsonArray = new JSONArray(arrayString );

                            if (jsonArray.length() > 0) {
                                appliedCodes = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    appliedCodes.add(jsonArray.getString(i));
                                }
                            }
                        }

                        // isNull is true both for a missing key and for an explicit null, so
                        // either one skips the metafield identifier setup.
                        if (!jsonObject.isNull("reviews")) {
                            cartJson = jsonObject.getJSONObject("reviews");
                            if (cartJson != null) {
                                ArrayList listHorizontal1 = new ArrayList<>();
                                listHorizontal1.add(cartJson);
                                metafieldIdentifiers = ShareHelper.ImageLoader.toMetafieldIdentifiers(listHorizontal1);
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                // A null object2 leaves the integrations container in whatever state it already
                // had. Only a present but empty list hides it.
                if (configModel.object2 != null) {
                    integrations2 = (ArrayList<IntegrationsModel>) configModel.object2;

                    if (integrations2 != null && integrations2.size() > 0) {
                        if (jsonObject.has(CartFragment.this.getString(R.string.title))) {
                            try {
                                CartFragment.this.integrationDetailsText.setText(jsonObject.getString(CartFragment.this.getString(R.string.title)));
                            } catch (JSONException jSONException2) {
                                jSONException2.printStackTrace();
                            }
                            CartFragment.this.integrationDetailsText.setVisibility(View.VISIBLE);
                        }
                        CartFragment.this.integrationsContainer.setVisibility(View.VISIBLE);
                        buildIntegrationForms();
                    } else {
                        CartFragment.this.integrationsContainer.setVisibility(View.GONE);
                    }

                }


                if (configModel.object1 != null) {
                    crossSellItems = (ArrayList<IntegrationsModel>) configModel.object1;

                    if (crossSellItems != null && crossSellItems.size() > 0) {
                        CartFragment.this.crossSellContainer.setVisibility(View.VISIBLE);

                    } else {
                        CartFragment.this.crossSellContainer.setVisibility(View.GONE);
                    }

                } else if (crossSellItems != null) {
                    crossSellItems.clear();
                    CartFragment.this.crossSellContainer.setVisibility(View.GONE);
                }

                if (configModel.object4 != null) {
                    bottomIntegrations = (ArrayList<IntegrationsModel>) configModel.object4;

                    if (bottomIntegrations != null && bottomIntegrations.size() > 0) {
                        CartFragment.this.cartContainer.setVisibility(View.VISIBLE);

                    } else {
                        CartFragment.this.cartContainer.setVisibility(View.GONE);
                    }

                } else if (bottomIntegrations != null) {
                    bottomIntegrations.clear();
                    CartFragment.this.cartContainer.setVisibility(View.GONE);
                }


            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable throwable) {

            }
        });

    }


    private void displayCart() {
        cartItems = getCartItems();
        // getCartItems always returns a list, never null, so the clear in the else branch runs on
        // an empty list.
        if (cartItems != null && cartItems.size() > 0) {
            cartAdapter = new CartAdapter();
            recyclerView.setAdapter(cartAdapter);
            recyclerView.setVisibility(View.VISIBLE);
            displayOrderDetails();
            restoreRecyclerState();
        } else {
            showEmptyCartView();

            // Only an empty cart reaches this point. When the discount manager is enabled, the
            // local discount is reapplied with true.
            if (DiscountManager.getInstance() != null && DiscountManager.getInstance().enabled) {
                applyLocalDiscount(true);
            }

            try {
                cartItems.clear();
                if (cartAdapter != null) {
                    cartAdapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns the cart items whose product has no product type.
     *
     * @return filtered list of cart items
     */
    public ArrayList<ShoppingCartItem> getCartItems() {
        // Only items whose product type is null are kept. Any item with a product type, even an
        // empty string, is left out of this page.
        ArrayList<ShoppingCartItem> shoppingCartItems = cartHelper.getShoppingCartItems();
        ArrayList<ShoppingCartItem> filteredKitList = new ArrayList<>();

        for (int i = 0; i < shoppingCartItems.size(); i++) {
            if (shoppingCartItems.get(i).getProduct().getProduct_type() == null) {
                filteredKitList.add(shoppingCartItems.get(i));
            }
        }

        return filteredKitList;
    }

    public void onCartChanged() {
        sendCartAnalytics();
    }


    private void sendCartAnalytics() {
        try {
            JSONObject jsonObject = new JSONObject();
            String featureName = getString(R.string.tag_analytics_cart);
            jsonObject.put(getString(R.string.tag_analytics_feature_name), featureName);
            jsonObject.put(getString(R.string.tag_analytics_action),
                    getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macrosMap = new HashMap<>();
            macrosMap.put(getString(R.string.tag_analytics_macro_platform),
                    getString(R.string.tag_analytics_macro_value_platform));
            PriceFormatter.sendAnalytics(macrosMap, jsonObject);
        } catch (Exception e) {
            ErrorReportTask errorReportTask = new ErrorReportTask(getActivity(), e,
                    AppConfigHolder.appConfig.getApp_id(), "", getClass().getSimpleName());
            errorReportTask.execute();

        }
    }


    @Override
    public void onPause() {
        super.onPause();
        AnalyticsLogger.logScreen("CarPg-onPause");
        saveRecyclerState();
        isFragmentVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsLogger.logScreen("CarPg-onResume");
        // Clears the pending menu selection once the cart feature it pointed to has been shown.
        if (MainMenuTypeThree.menuPositionSet && MainMenuTypeThree.selectedFeatureId.equalsIgnoreCase(getActivity().getResources().getString(R.string.config_shop_cart))) {
            MainMenuTypeThree.selectedFeatureId = "";
        }
        isCartEmpty = false;
        DebugLogger.debug("onResume", "onFragmentVisisble...1." + cartType + "..." + isFragmentVisible);
        isCartRequestPending = false;
        // cartType must be set before resume. Only the primary cart refreshes here, and it passes
        // true only when bindAdapterOnLoad is set and the stored currency code differs, ignoring
        // case, from the selected currency.
        if (cartType.equals("primary")) {
            if (bindAdapterOnLoad && !Preferences.getString(getContext().getString(R.string.tag_earlier_selected_currency), "")
                    .equalsIgnoreCase(AppConfigHolder.appConfig.getSelectedCurrency().getCurrency_code()))
                onFragmentVisible(true);
            else
                onFragmentVisible(false);
        }


        Bundle args = new Bundle();
        args.putString("TAG", getResources().getString(R.string.cart_order_details));
        // Requests the order details on every resume, so the totals are fetched again each time
        // the page returns to the foreground.
        navigateTo(34, args);
    }


    private void displayOrderDetails() {
        AnalyticsLogger.logScreen("CarPg-displayOrderDetails");
        // An empty or null order detail list returns before updateTotals. In that case
        // paymentAmount and the item count keep their earlier values.
        if (this.orderDetailsItems == null || this.orderDetailsItems.size() == 0) {
            return;
        }
        itemsContainer = footerView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
        itemsContainer.removeAllViews();
        paymentAmount = 0;
        for (int i = 0; i < this.orderDetailsItems.size(); i++) {
            OrderDetailsItemModel itemModel = this.orderDetailsItems.get(i);
            View view = this.inflater.inflate(R.layout.order_details_item, null);
            TextView itemTextView = view.findViewById(R.id.order_details_item_name_textview);
            TextView itemValueText = view.findViewById(R.id.order_details_item_value_textview);
            String itemName = itemModel.getName();
            float itemValue = itemModel.getAmount();
            itemTextView.setText(itemName);


            // The free label needs an exact name match, ignoring case, and an amount of exactly
            // zero. Any other shipping amount is formatted as a price.
            if (itemName.equalsIgnoreCase(getString(R.string.shipping_charges)) && itemValue == 0) {
                itemValueText.setText(getString(R.string.label_free));
                itemValueText.setTextColor(getResources().getColor(R.color.green));
            } else {
                if (AppConfigHolder.settings.useCurrencySymbol) {
                    if (itemName.equals(getString(R.string.discount))) {
                        itemValueText.setText(PriceFormatter.formatPrice(String.valueOf(itemModel.getAmount()), "cart.subtotal"));
                    } else {
                        itemValueText.setText(PriceFormatter.formatPrice(String.valueOf(itemModel.getAmount()), "cart.subtotal"));
                    }


                } else {
                    itemValueText.setText(PriceFormatter.formatAmount(String.valueOf(itemModel.getAmount())));

                }

            }

            // Each row adds or subtracts its amount. For example, a subtotal of 50 with isAdd,
            // shipping of 5 with isAdd and a discount of 10 without isAdd give 50 + 5 - 10 = 45.
            if (itemModel.isAdd()) {
                paymentAmount = paymentAmount + itemModel.getAmount();
            } else {
                paymentAmount = paymentAmount - itemModel.getAmount();
            }

            itemsContainer.addView(view);
        }
        TextView cartTotal = footerView.findViewById(R.id.txt_edit_total_value);
        cartTotal.setText(PriceFormatter.formatPrice(String.valueOf(paymentAmount), "cart.total"));
        updateTotals();
    }



    private void openListPage() {
        Bundle intent = new Bundle();
        intent.putString("TAG", getResources().getString(R.string.list));
        navigateTo(27, intent);
    }

    private void updateTotals() {
        // This is recomputed from scratch on every call, so removing the last selling plan item
        // lets the gift card row come back.
        clearCheckoutPending = false;
        TextView itemCountText = this.rootView.findViewById(R.id.txtview_item_count);
        TextView totalText = this.rootView.findViewById(R.id.txtview_total);
        int itemCountVal = 0;
        for (int i = 0; i < this.cartItems.size(); i++) {
            // The count sums quantities, not rows. Two rows with quantities 3 and 1 show 4 items.
            itemCountVal += this.cartItems.get(i).getQuantity();
            // Any one item with a non-empty selling plan id hides the gift card row and divider
            // for the whole cart.
            if ((this.cartItems.get(i).getSelling_plan_id() != null) && !this.cartItems.get(i).getSelling_plan_id().isEmpty()) {
                clearCheckoutPending = true;
            }
        }

        if (clearCheckoutPending) {
            if (this.giftCardLayout != null) {
                giftCardLayout.setVisibility(View.GONE);
            }
            if (messageView != null) {
                messageView.setVisibility(View.GONE);
            }
        } else if(isLoading){
            if (this.giftCardLayout != null) {
                giftCardLayout.setVisibility(View.VISIBLE);
            }
            if (messageView != null) {
                messageView.setVisibility(View.VISIBLE);
            }
        }

        itemCountText.setText(String.format(cartActivity.getString(R.string.msg_items_count), String.valueOf(itemCountVal)));
        totalText.setText(String.format(cartActivity.getString(R.string.msg_total_tems_count), PriceFormatter.formatPrice(String.valueOf(paymentAmount), "cart.total")));
        // The listener is attached only once totals exist, so checkout cannot start before the
        // price details are shown.
        checkoutButton.setOnClickListener(checkoutClickListener);
        checkoutButton.setBackgroundColor(ContextCompat.getColor(cartActivity, R.color.solid_style_background_color));
        RelativeLayout layout = rootView.findViewById(R.id.layout_item_rupees);
        layout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        RelativeLayout layoutPriceDetails = footerView.findViewById(R.id.layout_price_details);
        layoutPriceDetails.setVisibility(View.VISIBLE);
        RelativeLayout relativeLayoutRoot = rootView.findViewById(R.id.layout_place_order);
        relativeLayoutRoot.setVisibility(View.VISIBLE);
        RelativeLayout emptyLayout = rootView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout);
        emptyLayout.setVisibility(View.GONE);
    }

    public void navigateTo(int which, Bundle object) {
        // Navigation is skipped while the fragment has no activity. The messenger is passed along
        // so results come back to this fragment.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).navigateTo(which, object, messenger);
        }
    }


    private void handleWishlistResult(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            if (status) {
                int id = bundle.getInt("ID");
                // An id of -1 selects the adding message; any other id selects the removal
                // message. A failed request shows nothing.
                if (id != -1) {
                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                } else {
                    showMessage(getResources().getString(R.string.adding_to_wishlist));
                }
            }

        } catch (Exception e) {
            ErrorReportTask errorReportTask = new ErrorReportTask(cartActivity, e, ErrorConstants.errorCode, ErrorConstants.errorMessage, cartRepository.getClass().getSimpleName());
            errorReportTask.execute();
        }
    }

    private void handleRecommendationsResult(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            // A bundle without a type falls back to a plain message, if one is present.
            if (bundle.containsKey(getString(R.string.type))) {
                String type = bundle.getString(getString(R.string.type));
                switch (type) {
                    case "Upsell":
                    case "CrossSell":
                    case "BoughtTogether":
                    case "Related":
                        // The integration carries the view it was rendered into, so the result is
                        // bound straight into that row.
                        View view = (View) ((IntegrationsModel) bundle.getSerializable(getString(R.string.integrations))).getDetailsObject();
                        RelativeLayout progressbar = view.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                        progressbar.setVisibility(View.GONE);
                        if (status) {
                            ArrayList listHorizontal = bundle.getParcelableArrayList(getString(R.string.list));
                            RelativeLayout relativeLayout = view.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                            relativeLayout.setVisibility(View.VISIBLE);
                            RecyclerView recyclerView = view.findViewById(R.id.horizontal_scroll_products_recyclerView);
                            recyclerView.setLayoutManager(new LinearLayoutManager(cartActivity, LinearLayoutManager.HORIZONTAL, false));
                            recyclerView.setHasFixedSize(true);
                            ProductAdapter productAdapter = new ProductAdapter(cartActivity.getApplicationContext(), listHorizontal, type,
                                    getString(R.string.tag_analytics_cart), cartJson, false);
                            recyclerView.setAdapter(productAdapter);
                            boolean shopifyMeta = true;
                            // Metafields defined by the cart config take priority. The general
                            // metafield load runs only when no such identifiers exist.
                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                cartHelper2.loadMetafields(cartActivity.getApplicationContext(), listHorizontal, null, true, false, metafieldIdentifiers, new OnTaskCompleteListener() {
                                    @Override
                                    public void onTaskCompleted(Object object) {
                                        if (productAdapter != null) {
                                            productAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object e) {

                                    }
                                });
                                // This stops the second load from running on the same list.
                                shopifyMeta = false;

                            }


                            if (shopifyMeta && PriceFormatter.shouldLoadMetafields()) {
                                cartHelper2.loadMetafields(cartActivity.getApplicationContext(), listHorizontal, null, true, true, metafieldIdentifiers, new OnTaskCompleteListener() {
                                    @Override
                                    public void onTaskCompleted(Object object) {
                                        if (productAdapter != null) {
                                            productAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object e) {

                                    }
                                });
                            }

                            // Products are loaded into the adapter only when bindAdapterOnLoad is
                            // set.
                            if (bindAdapterOnLoad) {
                                loadProducts(listHorizontal, productAdapter);
                            }
                        } else {
                            // A failed recommendation removes its row instead of leaving an empty
                            // strip.
                            crossSellContainer.removeView(view);
                        }
                        break;
                    case "local_delivery":
                        if (status) {
                            buildIntegrationForms();
                        } else {
                            // A failed delivery lookup still rebuilds the forms while online.
                            // Offline, only the connectivity message is shown.
                            if (NetworkMonitor.isConnected()) {
                                buildIntegrationForms();
                            } else {
                                showMessage(bundle.getString(getString(R.string.check_internet)));
                            }
                        }
                        break;
                }
            } else if (bundle.containsKey(getString(R.string.message))) {
                showMessage(bundle.getString(getString(R.string.message)));

            }

        } catch (Exception e) {

        }
    }

    private void restoreRecyclerState() {
        // The saved state is static, so it outlives this fragment instance and is shared by every
        // instance. Nothing is restored until the first pause has saved a state.
        if (sSavedState != null) {
            Parcelable listState = sSavedState.getParcelable("recycler_state");
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }
    }

    private void saveRecyclerState() {
        // Each pause replaces the previous state, so only the latest scroll position is kept.
        sSavedState = new Bundle();
        Parcelable listState = recyclerView.getLayoutManager().onSaveInstanceState();
        sSavedState.putParcelable("recycler_state", listState);
    }
}
