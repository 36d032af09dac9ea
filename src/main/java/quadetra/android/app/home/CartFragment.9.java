package quadetra.android.app.home;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.tasks.CartDiscountTask;
import ecommerce.plobalapps.shopify.tasks.CheckoutDiscountTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.DebugLogger;
import privaza.android.baselib.utils.PreferenceHelper;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import quadetra.android.app.R;
import quadetra.android.app.helpers.CartRepository;
import quadetra.android.app.view.ErrorSpan;
import ecommerce.plobalapps.shopify.model.discount.DiscountManager;
import ecommerce.plobalapps.shopify.parser.ImageUrlResolver;

public class CartFragment extends BaseFragment2 implements OnCartUpdateListener {

    private ArrayList<ShoppingCartItem> cartItems = null;

    private CartItemClickListener itemClickListener = null;
    private CartAdapter cartAdapter = null;
    private RecyclerView recyclerView = null;
    private Button checkoutButton;
    private LinearLayout cartContainer;
    private RelativeLayout loadingLayout;
    private DotProgressBar progressBar;
    float touchStartX;
    float paymentAmount;
    float subtotalAmount;
    SDKUtility sdkUtility;
    PreferenceHelper appConfig;
    boolean cartLoaded;
    private Context context;
    TextView messageView;

    private CartRepository cartRepository;

    BroadcastReceiver cartReceiver;

    private HashMap<String, Boolean> integrationLoadStatus;
    private HashMap<String, String> pendingValues;
    private ArrayList<IntegrationsModel> integrations2;
    private boolean clearCheckoutPending;

    class CartItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            Integer pos = (Integer) v.getTag();
            if (pos != null && pos >= 0) {
                new CartDialog(pos).show();
            }
        }
    }

    // Parses a cart item from its stored JSON
    public ShoppingCartItem parseCartItem(JSONObject itemObj) {
        ShoppingCartItem currentItem = new ShoppingCartItem();
        ProductModel product = new ProductModel();
        try {

            String productType  = "";
            if (itemObj.has("type")) productType = itemObj.getString("type");

            Gson gson = new Gson();
            if (!TextUtils.isEmpty(productType)) {
                if (itemObj.has("product_id")) product.setProduct_id(itemObj.getString("product_id"));
                if (itemObj.has("type")) product.setProduct_type(itemObj.getString("type"));
                if (itemObj.has("quantity")) currentItem.setQuantity(itemObj.getInt("quantity"));
                if (itemObj.has("variant_id")) {
                    String vid = itemObj.getString("variant_id");
                    currentItem.setVariant_id(vid);
                    ArrayList<Variant> variantList = new ArrayList<>();
                    Variant v = new Variant();
                    v.setVariants_Id(vid);
                    if (itemObj.has("price")) v.setPrice(Float.parseFloat(itemObj.getString("price")));
                    variantList.add(v);
                    product.setVariantList(variantList);
                }

                product.setJsonObject(itemObj.toString());
                currentItem.setProduct(product);
                currentItem.setIsOutOfStock(false);
            } else {
    /*variants*/
                JSONArray variantArray;
                ArrayList<Variant> variantList;

      /*option parsing*/
                ArrayList<ProductOptions> optionList = new ArrayList<>();
                if (itemObj.has("optionList")) {
                    JSONArray jsonArray = itemObj.getJSONArray("optionList");

                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject c2 = jsonArray.getJSONObject(j);
                        ProductOptions option = new ProductOptions();
                        if (c2.has("position")) option.setPosition(c2.getInt("position"));
                        if (c2.has("name"))option.setName(c2.getString("name"));
                        optionList.add(option);
                    }
                }

                variantArray = itemObj.getJSONArray("variantList");
                variantList = new ArrayList<Variant>();
                for (int j = 0; j < variantArray.length(); j++) {
                    JSONObject c2 = variantArray.getJSONObject(j);
                    Variant v = new Variant();
                    if (c2.has("title"))v.setTitle(c2.getString("title"));
                    if (c2.has("variants_Id"))v.setVariants_Id(c2.getString("variants_Id"));
                    if (c2.has("price"))v.setPrice(Float.parseFloat(c2.getString("price")));
                    if (c2.has("original_price")) v.setOriginal_price(Float.parseFloat(c2.getString("original_price")));
                    if (c2.has("discounted_price")) v.setTotal_discount(Float.parseFloat(c2.getString("discounted_price")));
          /* variant option starts*/
                    if (!c2.isNull("optionList")) {
                        ArrayList<ProductOptions> optionList1 = new ArrayList<>();
                        JSONArray jArray = c2.getJSONArray("optionList");
                        for (int k = 0; k < jArray.length(); k++) {
                            ProductOptions op = new ProductOptions();
                            JSONObject jo = jArray.getJSONObject(k);
                            if (jo.has("position"))
                                op.setPosition(jo.getInt("position"));
                            else op.setPosition(0);
                            op.setName(jo.getString("name"));
                            optionList1.add(op);
                        }
                        v.setOptionList(optionList1);
                    }
          /*variant option end*/
          /*imageinfo for variant in line item*/
                    if (!c2.isNull("imageInfoArray")) {
                        JSONArray jvArray = c2.getJSONArray("imageInfoArray");
                        ArrayList<ImageInfo> imageInfoArray = new ArrayList<>();
                        for (int k = 0; k < jvArray.length(); k++) {
                            JSONObject jo_ = jvArray.getJSONObject(k);
                            ImageInfo info = new ImageInfo();
                            if (jo_.has("src"))info.setSrc(jo_.getString("src"));
                            if (jo_.has("image_id"))info.setImageId(jo_.getString("image_id"));
                            imageInfoArray.add(info);
                        }
                        v.setImageInfoArrayList(imageInfoArray);
                    }
           /*imageinfo for variant in line item end*/
                    v.setQuantityCheck(false);
                    variantList.add(v);
                }
                if (itemObj.has("excludeProperties")) {
                    product.setExcludeProperties(itemObj.getString("excludeProperties"));
                }

                LinkedHashMap<String, String> customAttributes = new LinkedHashMap<>();
                if (itemObj.has("properties")) {
                    JSONObject obj = itemObj.getJSONObject("properties");
                    Iterator<?> keys = obj.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        customAttributes.put(key, obj.getString(key));
                    }
                }

                ImageInfo info = new ImageInfo();
                ArrayList<ImageInfo> imageInfoArray = new ArrayList<ImageInfo>();
                if (itemObj.has("imageInfoList")) {
                    JSONArray jArray = itemObj.getJSONArray("imageInfoList");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jo = jArray.getJSONObject(i);
                        ImageInfo info_ = new ImageInfo();

                        if (jo.has("created_at"))info_.setCreated_at(jo.getString("created_at"));
                        if (jo.has("updated_at"))info_.setUpdated_at(jo.getString("updated_at"));
                        if (jo.has("originalSrc"))info_.setOriginalSrc(jo.getString("originalSrc"));
                        if (jo.has("src"))info_.setSrc(jo.getString("src"));
                        if (jo.has("videoUrl"))info_.setVideoUrl(jo.getString("videoUrl"));
                        if (jo.has("id"))info_.setId(jo.getString("id"));
                        if (jo.has("imageId"))info_.setImageId(jo.getString("imageId"));

                        imageInfoArray.add(info_);
                    }
                } else if (itemObj.has("imageInfoArray")){
                    JSONArray jArray = itemObj.getJSONArray("imageInfoArray");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jo = jArray.getJSONObject(i);
                        ImageInfo info_ = new ImageInfo();

                        if (jo.has("src"))info_.setSrc(jo.getString("src"));
                        if (jo.has("image_id"))info_.setImageId(jo.getString("image_id"));

                        imageInfoArray.add(info_);
                    }
                }

                if (itemObj.has("imageInfo")) {
                    JSONObject jo = itemObj.getJSONObject("imageInfo");

                    if (jo.has("created_at"))info.setCreated_at(jo.getString("created_at"));
                    if (jo.has("updated_at"))info.setUpdated_at(jo.getString("updated_at"));
                    if (jo.has("originalSrc"))info.setOriginalSrc(jo.getString("originalSrc"));
                    if (jo.has("src"))info.setSrc(jo.getString("src"));
                    if (jo.has("videoUrl"))info.setVideoUrl(jo.getString("videoUrl"));
                    if (jo.has("id"))info.setId(jo.getString("id"));
                    if (jo.has("imageId"))info.setImageId(jo.getString("imageId"));
                }
                if (itemObj.has("title")) product.setTitle(itemObj.getString("title"));
                if (itemObj.has("id")) product.setProduct_id(itemObj.getString("id"));
                if (itemObj.has("vendor")) product.setVendor(itemObj.getString("vendor"));
                if (itemObj.has("description")) product.setDescription(itemObj.getString("description"));
                if (itemObj.has("created_at")) product.setCreated_at(itemObj.getString("created_at"));
                if (itemObj.has("updated_at")) product.setUpdated_at(itemObj.getString("updated_at"));
                if (itemObj.has("published_at")) product.setPublished_at(itemObj.getString("published_at"));
                if (itemObj.has("tags")) product.setTags(itemObj.getString("tags"));
                if (itemObj.has("productHandle")) product.setProductHandle(itemObj.getString("productHandle"));
                if (itemObj.has("tags")) product.setTags(itemObj.getString("tags"));
                if (itemObj.has("productURL")) product.setProductURL(itemObj.getString("productURL"));
                product.setVariantList(variantList);
                product.setImageInfo(info);
                product.setImageInfoList(imageInfoArray);
                product.setOptionList(optionList);
                product.setJsonObject(gson.toJson(product));
                currentItem.setProduct(product);
    /*product parsing end*/
    /*Shopping item parsing*/
                if (itemObj.has("selected_variant_id"))
                    currentItem.setVariant_id(itemObj.getString("selected_variant_id"));
                if (itemObj.has("quantity")) currentItem.setQuantity(itemObj.getInt("quantity"));
                if (itemObj.has("available_quantity")) currentItem.setAvailQuantity(itemObj.getInt("available_quantity"));
                else
                    currentItem.setAvailQuantity(-1);
                if (itemObj.has("selling_plan_id"))
                    currentItem.setSelling_plan_id(itemObj.getString("selling_plan_id"));
                else
                    currentItem.setSelling_plan_id("");
                if (itemObj.has("selling_plan_name"))
                    currentItem.setSelling_plan_name(itemObj.getString("selling_plan_name"));
                else
                    currentItem.setSelling_plan_name("");
                if (itemObj.has("subscription_string"))
                    currentItem.setSubscriptionString(itemObj.getString("subscription_string"));
                else
                    currentItem.setSubscriptionString("");
                if (itemObj.has("subscription_only"))
                    currentItem.setSubscriptionOnly(itemObj.getString("subscription_only"));
                else
                    currentItem.setSubscriptionOnly("0");
                currentItem.setIsOutOfStock(false);
                currentItem.setCustomAttributes(customAttributes);
            }
            if (itemObj.has("cart_line_item_id")) currentItem.setCartLineItemId(itemObj.getString("cart_line_item_id"));
            if (itemObj.has("is_available_for_sale"))
                currentItem.setAvailableForSale(itemObj.getBoolean("is_available_for_sale"));
            else {
                currentItem.setAvailableForSale(true);
            }
            if (itemObj.has("cart_line_detail_model")) {
                ImageUrlResolver resolver =new ImageUrlResolver(activity.getApplicationContext());
                currentItem.setCartLineDetailsModel(resolver.parseCartLineDetails(new JSONArray(itemObj.getString("cart_line_detail_model"))));
            }
            if (itemObj.has("has_discount_allocation"))
                currentItem.setHas_discount_allocation(itemObj.getInt("has_discount_allocation"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentItem;
    }

    private void showUrlDialog(String appUrl){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.webview_integrations);
        dialog.setCancelable(true);
        WebView webview = (WebView) dialog.findViewById(R.id.webview_1_webview);
        DotProgressBar progressSpinner = dialog.findViewById(R.id.webview_1_progressBar);
        progressSpinner.setVisibility(View.GONE);
        webview.setVisibility(View.VISIBLE);
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(appUrl);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.addJavascriptInterface(new CartJsBridge( activity, dialog), "AndroidBridge");
        dialog.show();
    }

    private HashMap<String, String> orderAttributes;
    private HashMap<String, String> hooks;
    private boolean bindAdapterOnLoad;

    public void updateCheckoutButton(){
        boolean loadingComplete = true;
        if(integrationLoadStatus != null && integrationLoadStatus.size() > 0 ){
            for (Map.Entry<String, Boolean> entry : integrationLoadStatus.entrySet()) {
                if(!entry.getValue()){
                    loadingComplete = false;
                    break;
                }
            }
            progressBar.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            if (loadingComplete)
                checkoutButton.setVisibility(View.VISIBLE);
            else
                checkoutButton.setVisibility(View.GONE);

        }else{
            progressBar.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private boolean validateFields(){
        if(pendingValues.size()>0){
            Iterator<String> iterator = pendingValues.keySet().iterator();
            String msg = "";
            ArrayList<String> valueSet =  new ArrayList<>();
            while (iterator.hasNext()){
                String key = iterator.next();

                if (!TextUtils.isEmpty(msg)) {
                    msg += "<br/>";
                }
                msg += pendingValues.get(key);

            }
            if (!TextUtils.isEmpty(msg)) {
                showAlert(msg);
                return false;
            }
        }
        return true;
    }

    public void openCheckout(String isUserLoggedIn){
        AuthFragment auth = new AuthFragment();
        Bundle bundle = new Bundle();
        if(orderAttributes.size() !=0){
            bundle.putSerializable("order_attributes", orderAttributes);
        }
        bundle.putString("source_screen", getString(R.string.tag_analytics_cart));
        if(hooks.containsKey("setCheckoutBehaviourWithAddress")){
            bundle.putSerializable("hooks", hooks);
        }
        if(integrations2 != null && integrations2.size() > 0 ){
            bundle.putSerializable(getString(R.string.integrations), integrations2);
        }
        bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
        bundle.putFloat("payment_amount", paymentAmount);
        bundle.putString(getString(R.string.is_user_loged_in), isUserLoggedIn);
        auth.setArguments(bundle);
        auth.show(activity.getSupportFragmentManager(), auth.getTag());
    }

    private void applyLocalDiscount(Boolean refreshCart){
        int delay = 0;
        if(refreshCart){
            delay = 3000;
            AppConfigHolder.removeDiscountPending = false;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isAdded()){
                    String cart_id = appConfig.getValue(activity.getApplicationContext(), activity.getApplicationContext().getPackageName(), activity.getApplicationContext().getResources().getString(R.string.cart_id), "");
                    if(cart_id != null && !cart_id.isEmpty()) {
                        Bundle b = new Bundle();
                        b.putSerializable("TAG", context.getString(R.string.tag_apply));
                        b.putString(context.getString(R.string.tag_code), "");
                        b.putBoolean(context.getString(R.string.need_to_remove_discount), refreshCart);
                        CartDiscountTask dSDKUrlLoader = new CartDiscountTask(-1, null, activity.getApplicationContext(), b, new OnTaskCompleteListener() {
                            @Override
                            public void onTaskCompleted(Object obj) {
                                DebugLogger.log("AppliedCouponCode.R", DiscountManager.getInstance()+"..."+sdkUtility.getLocalDiscount());
                                updatePriceViews();
                                reloadCart();
                                progressBar.setVisibility(View.GONE);
                                loadingLayout.setVisibility(View.GONE);
                                AppConfigHolder.removeDiscountPending = false;
                            }

                            @Override
                            public void onTaskFailed(Object obj) {
                                progressBar.setVisibility(View.GONE);
                                loadingLayout.setVisibility(View.GONE);
                            }
                        });
                        dSDKUrlLoader.start();
                    }
                }
            }
        }, delay);
    }
    private void applyCoupon(final String couponCode, final BottomSheetDialog dialog, final TextInputLayout truncateButton, final DotProgressBar dotProgressBar, final TextView fialuremsg, final EditText couponenterCode) {
        /** Create handler to run after timeout. */
        int delay = 0;
        if(dialog == null){
            delay = 3000;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isAdded()){
                    Bundle b = new Bundle();
                    b.putSerializable("TAG", context.getString(R.string.tag_apply));
                    b.putString(context.getString(R.string.tag_code), couponCode);
                    CartDiscountTask dSDKUrlLoader = new CartDiscountTask(-1, null, activity.getApplicationContext(), b, new OnTaskCompleteListener() {
                        @Override
                        public void onTaskCompleted(Object obj) {
                            AppConfigHolder.appliedCouponResult = (String)obj;
                            DebugLogger.log("Resume.DiscountApplied2", AppConfigHolder.appliedCouponResult);
                            if(dialog != null && !AppConfigHolder.appliedCouponResult.isEmpty()) {
                                dialog.dismiss();
                            }
                            reloadCart();
                            updatePriceViews();
                            sdkUtility.setLocalDiscount(null);
                            progressBar.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onTaskFailed(Object obj) {
                            SpannableString str = new SpannableString(getString(R.string.msg_apply_coupon_failure));
                            str.setSpan(new ErrorSpan(AppConfigHolder.errorColor), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if(truncateButton != null) {
                                truncateButton.setError(str);
                                truncateButton.setErrorEnabled(true);
                            }
                            if(dotProgressBar != null) {
                                dotProgressBar.setVisibility(View.GONE);
                            }
                            if(fialuremsg != null) {
                                fialuremsg.setVisibility(View.VISIBLE);
                            }
                            if(couponenterCode != null) {
                                couponenterCode.setEnabled(true);
                            }
                            progressBar.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                        }
                    });
                    dSDKUrlLoader.start();
                }
            }
        }, delay);
    }

    private void syncDiscountState(){
        if(sdkUtility.getCart() != null) {
            if (sdkUtility.getLocalDiscount() != null) {
                if (sdkUtility.getLocalDiscount().isApplied) {
                    if (DiscountManager.getInstance() != null && DiscountManager.getInstance().isApplied && DiscountManager.getInstance().code.equalsIgnoreCase(sdkUtility.getLocalDiscount().code)) {
                        // Reload when the currency changed since the discount was applied
                        if(bindAdapterOnLoad && !preferences.getString(getContext().getString(R.string.tag_earlier_selected_currency), "").equalsIgnoreCase(AppConfigHolder.storeConfig.getSelectedCurrency().getCurrency_code())) {
                            reloadCart();
                        }
                    } else {
                        applyCoupon(sdkUtility.getLocalDiscount().code, null, null, null, null, null);
                    }
                }else{
                    if(AppConfigHolder.removeDiscountPending)
                        applyLocalDiscount(true);
                }
            } else {
                if(AppConfigHolder.removeDiscountPending)
                    applyLocalDiscount(true);
                else
                    reloadCart();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this.cartReceiver);
    }

    private void proceedToCheckout(boolean openPayment) {
        if(clearCheckoutPending){
            sdkUtility.clearCheckOut();
        }

        String couponToBeApplied = "";
        if(DiscountManager.getInstance() != null){
            couponToBeApplied = DiscountManager.getInstance().code;
        }

        if(!couponToBeApplied.isEmpty()){
            applyCouponCode(couponToBeApplied, openPayment, true);
        }else{
            startCheckout(openPayment);
        }
    }

    private void applyCouponCode(String coupon, boolean openPayment, boolean refreshCart){
        Bundle b = new Bundle();
        b.putSerializable("TAG", getString(R.string.tag_apply));
        b.putString(getString(R.string.tag_code), coupon);
        CheckoutDiscountTask dSDKUrlLoader = new CheckoutDiscountTask(-1, null, activity.getApplicationContext(), b, new OnTaskCompleteListener() {
            @Override
            public void onTaskCompleted(Object obj) {
                if(refreshCart)
                    startCheckout(openPayment);
            }

            @Override
            public void onTaskFailed(Object obj) {
                if(refreshCart)
                    startCheckout(openPayment);
            }
        });
        dSDKUrlLoader.start();
    }
}
