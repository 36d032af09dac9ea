package quadetra.android.app.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import quadetra.android.app.R;
import quadetra.android.app.activities.MainActivityContainer;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.BaseJsBridge;
import quadetra.android.app.utils.CartRepository;
import com.google.gson.Gson;
import ecommerce.plobalapps.shopify.cart.CartHelperKT;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.domain.usecase.product.ProductByVariantUseCase;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.helpers.CartHelper;
import privaza.android.baselib.helpers.DebugLogger;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;

public class CartFragment extends BaseFragment2 implements OnCartUpdateListener {

  private View rootView = null;
  private ArrayList<ShoppingCartItem> cartItems = null;
  private CartAdapter cartAdapter = null;
  TextView messageView;
  private boolean isWebView;
  private LinearLayout cartContainer;
  private CartHelper cartHelper;

  private DotProgressBar progressBar;
  private RelativeLayout loadingLayout;
  private HashMap<String, String> pendingValues;
  boolean isRefreshing;
  boolean isCartLoaded;
  float subtotalPrice;
  float discountPrice;
  float totalPrice;
  private CartRepository cartRepository;
  private HashMap<String, String> itemMessages;
  private String extraMessage;
  private String cartCurrency;
  long lastClickTime;
  private HashMap<String, String> orderAttributes;

  private Context context;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    context = null;
  }

  @Override
  public void onCartUpdated(String action, Object response) {
      
  }

  class CartItemClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
      Integer position = (Integer) view.getTag();
      if ((position != null) && (position >= 0)) {
        CartDialog cartDialog = new CartDialog(position);
        cartDialog.show();
      }
    }
  }

  public class CartJsBridge extends BaseJsBridge {

    private Dialog dialog;
    private Context context;

    public CartJsBridge(Context context) {
      super(context);
      this.context = context;
    }

    public CartJsBridge(Context context, Dialog dialog) {
      super(context);
      this.dialog = dialog;
      this.context = context;
    }

    @JavascriptInterface
    public void validateData(String result) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
      try {
        JSONObject resultObject = new JSONObject(result);
        if (resultObject.has("valid")) {
          boolean isValid = resultObject.getBoolean("valid");
          String selling_plan_id = resultObject.getString("id");
          if (isValid) {
            if (pendingValues.size() > 0) {
              if (pendingValues.containsKey(selling_plan_id)) {
                pendingValues.remove(selling_plan_id);
              }
            }
          } else {
            if (resultObject.has("message")) {
              String message = resultObject.getString("message");
              pendingValues.put(selling_plan_id, message);
            }
          }
        }

      } catch (Exception e) {
      }
    }

    @JavascriptInterface
    public void setMessage(String result) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
      try {
        JSONObject resultObject = new JSONObject(result);
        String type = resultObject.getString("type");
        String message = resultObject.getString("message");
        if (message == null) {
          message = "";
        }
        if (type.equals("line_item")) {
          final String lineItemId = resultObject.getString("line_item_id");
          if (!TextUtils.isEmpty(lineItemId)) {
            final String finalMsg = message;
            final JSONObject finalResultObject = resultObject;
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                try {
                  if ((cartItems != null) && (cartItems.size() > 0)) {
                    for (int index = 0; index < cartItems.size(); index++) {
                      ShoppingCartItem cartItem = cartItems.get(index);
                      if (cartItem.getLine_item_unique_id().equals(lineItemId)) {
                        JSONObject msgObj = new JSONObject();
                        msgObj.put("message", finalMsg);


                        if (!finalResultObject.isNull("color")) {
                          String color = finalResultObject.getString("color");
                          if (!TextUtils.isEmpty(color)) {
                            msgObj.put("color", color);
                          }
                        }

                        itemMessages.put(cartItem.getVariant_id(), msgObj.toString());
                        cartAdapter.notifyDataSetChanged();
                        break;
                      }
                    }
                  }
                } catch (Exception ignored) {
                }
              }
            });
          }
        } else if (type.equals("cart")) {
          String position = resultObject.getString("position");
          switch (position) {
            case "top": {
              RelativeLayout extraLayout = rootView.findViewById(R.id.shopping_cart_extra_message);
              TextView messageView = rootView.findViewById(R.id.shopping_cart_extra_message_textview);
              if (!TextUtils.isEmpty(message)) {
                if (!resultObject.isNull("color")) {
                  String color = resultObject.getString("color");
                  if (!TextUtils.isEmpty(color)) {
                    messageView.setTextColor(Color.parseColor(color));
                  }
                }
                extraLayout.setVisibility(View.VISIBLE);
                messageView.setText(message);
              } else {
                extraLayout.setVisibility(View.GONE);
              }
              break;
            }
            case "bottom":
              if (!TextUtils.isEmpty(message)) {
                if (!resultObject.isNull("color")) {
                  String color = resultObject.getString("color");
                  if (!TextUtils.isEmpty(color)) {
                    cartCurrency = color;
                  }
                }
                extraMessage = message;
              } else {
                extraMessage = "";
              }
              break;
          }
        }
      } catch (Exception ignored) {
      }
    }

    @JavascriptInterface
    public void setQuantity(String result) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
      try {
        JSONObject resultObject = new JSONObject(result);
        if (resultObject.has("quantity")) {
          final String qty = resultObject.getString("quantity");
          final String lineItemId = resultObject.getString("line_item_id");

          if (!TextUtils.isEmpty(qty) && !TextUtils.isEmpty(lineItemId)) {
            int currQty = Integer.parseInt(qty);
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                try {
                  if ((cartItems != null) && (cartItems.size() > 0)) {
                    for (int index = 0; index < cartItems.size(); index++) {
                      ShoppingCartItem cartItem = cartItems.get(index);
                      if (cartItem.getLine_item_unique_id().equals(lineItemId)) {
                        updateCartItem(index, currQty, "FROM_CODE");
                        break;
                      }
                    }
                  }

                } catch (Exception ignored) {
                }
              }
            });
          }
        }

      } catch (Exception e) {
      }
    }

    @JavascriptInterface
    public void ctaClick(String result) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
      try {
        final JSONObject resultObject = new JSONObject(result);
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (!TextUtils.isEmpty(result)) {
              try {
                if (!resultObject.isNull("cta_type")) {
                  String cta_type = resultObject.getString("cta_type");
                  if (cta_type.equals("place_order")) {
                    if (!resultObject.isNull("type")) {
                      String click_type = resultObject.getString("type");
                      if (click_type.equals("add_extra_product")) {
                        //add extra product
                        String variant_id = "";
                        String product_id = "";
                        if (!resultObject.isNull("variant_id")) {
                          variant_id = resultObject.getString("variant_id");
                        }
                        if (!resultObject.isNull("product_id")) {
                          product_id = resultObject.getString("product_id");
                        }

                        if (!TextUtils.isEmpty(variant_id)) {
                          ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
                          shoppingCartItem.setVariant_id(variant_id);
                          ProductModel product = new ProductModel();
                          product.setProduct_id(product_id);
                          int quantity = 1;
                          if (!resultObject.isNull("quantity")) {
                            quantity = resultObject.getInt("quantity");
                          }
                          shoppingCartItem.setProduct(product);
                          shoppingCartItem.setQuantity(quantity);
                          sendCartAnalytics2();
                          requestValidation(shoppingCartItem);
                        } else {
                          sendCartAnalytics2();
                          requestValidation(null);
                        }

                      } else {
                        sendCartAnalytics2();
                        requestValidation(null);
                      }
                    }
                  }
                }
              } catch (Exception ignored) {
              }
            }
          }
        });

      } catch (Exception ignored) {
      }
    }


    @JavascriptInterface
    public void addOrderAttributeProperty(String result) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
      try {
        JSONObject resultObject = new JSONObject(result);
        Iterator keys = resultObject.keys();
        while (keys.hasNext()) {
          String currentKey = (String) keys.next();
          try{
            String value  = resultObject.getString(currentKey);
            orderAttributes.put(currentKey,value);
          }catch (Exception ignored){}
        }
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            sendEvent("cart_update");
          }
        });
      } catch (Exception ignored) {
      }
    }

    @JavascriptInterface
    public void removeOrderAttributeProperty(String result) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
      if(orderAttributes.containsKey(result)){
        orderAttributes.remove(result);
        if(orderAttributes.size() == 0){
          orderAttributes = new HashMap<>();
        }
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            sendEvent("cart_update");
          }
        });
      }
    }


    @JavascriptInterface
    public void openURLNew(String result) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
      try {
        JSONObject resultObject = new JSONObject(result);
        String type = "";
        if (resultObject.has("type")) {
          type = resultObject.getString("type");
        }
        String url = "";
        if (resultObject.has("url")) {
          url = resultObject.getString("url");
        }
        
        if (!TextUtils.isEmpty(url)) {
          switch (type) {
            case "in_app": {
                final String finalUrl = url;
                final JSONObject finalResultObject = resultObject;
                String title = finalResultObject.isNull("title") ? "" : finalResultObject.getString("title");
                AppConfig appConfig = new AppConfig();
                JSONObject featureDetails = new JSONObject();
                JSONObject elementsObject = new JSONObject();
                String featureName = "";
                try {
                    if(!TextUtils.isEmpty(title)){
                        featureName = title;
                    }
                    featureDetails.put("feature_name", featureName);
                    featureDetails.put("container_id", "4");
                    featureDetails.put("app_details", appConfig.getAppDetails(activity));
                    elementsObject.put("webview_url", finalUrl);
                    featureDetails.put("elements_json", elementsObject);
                    
                    Intent intent = new Intent(activity, MainActivityContainer.class);
                    intent.putExtra("feature_details", featureDetails.toString());
                    startActivity(intent);
                  
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            case "dialog": {
              final String finalUrl = url;
              activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  showUrlDialog(finalUrl);
                }
              });

              break;
            }
            case "browser": {
              Uri uri = Uri.parse(url);
              androidx.browser.a.c_2.a_2 customTabsIntent = new androidx.browser.a.c_2.a_2();
              customTabsIntent.a(themeHelper.getThemeColor());
              customTabsIntent.a(true);
              customTabsIntent.a(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
              customTabsIntent.a();

              androidx.browser.a.c_2 customTabsIntent1 = customTabsIntent.b();
              customTabsIntent1.a(activity, uri);
              activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
              break;
            }
          }
        }

      } catch (Exception e) {
        e.printStackTrace();
      }
    }


    @JavascriptInterface
    public void redirectTo(String result) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
      try {
        String feature = "";
        JSONObject resultObject = new JSONObject(result);
        if (resultObject.has("app_feature_id")) {
          feature = resultObject.getString("app_feature_id");
        }
        switch (feature) {
          case "previousmenu":
            if (dialog != null) {
              dialog.dismiss();
            } else {
              activity.finish();
            }
            break;
        }

      } catch (Exception e) {

      }
    }

    @JavascriptInterface
    public void addToCart(String result) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
      try {
        //message to add cart from script
        DebugLogger.log("CarPg-", "addtocart....." + result);
        JSONObject resultObject = new JSONObject(result);

        if (!resultObject.isNull("variant_id")) {
          final String variant_id = resultObject.getString("variant_id");
          int quantity = 1;
          String product_type = "";
          if (!resultObject.isNull("quantity")) {
            quantity = resultObject.getInt("quantity");
          }

          if (!resultObject.isNull("product_type")) {
            product_type = resultObject.getString("product_type");
          }

          LinkedHashMap<String, String> variantOptions = new LinkedHashMap<>();

          if (!resultObject.isNull("attributes")) {
            JSONObject attributesObject = resultObject.getJSONObject("attributes");
            Iterator keys = attributesObject.keys();
            while (keys.hasNext()) {
              String currentKey = (String) keys.next();
              try {
                String value = attributesObject.getString(currentKey);
                variantOptions.put(currentKey, value);
              } catch (Exception ignored) {
              }
            }
          }


          final String finalProduct_type = product_type;
          final int finalQuantity = quantity;
          
          ProductByVariantUseCase productService =
              new ProductByVariantUseCase(SDKUtility.graphClient(), activity.getApplicationContext());
          productService.setVariantId(variant_id).buildObservable().b(io.a.i.a_2.b())
              .a(io.a.a.b.a_2.a())
              .c(new io.a.f.a_2<ArrayList<ProductModel>>() {
                @Override
                public void onComplete() {
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(ArrayList<ProductModel> product) {
                  addProducts(product);
                }

                private void addProducts(ArrayList<ProductModel> result) {
                  try {
                    Gson gson = new Gson();
                    for (int i = 0; i < result.size(); i++) {
                      try {
                      progressBar.setVisibility(View.VISIBLE);
                      loadingLayout.setVisibility(View.VISIBLE);
                      loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                      ProductModel product = result.get(i);
                      if (!TextUtils.isEmpty(finalProduct_type)) {
                        product.setProduct_type(finalProduct_type);
                      }
                      product.setJsonObject(gson.toJson(product));


                      ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
                      shoppingCartItem.setProduct(product);
                      shoppingCartItem.setQuantity(finalQuantity);
                      shoppingCartItem.setSelling_plan_id("");
                      shoppingCartItem.setSelling_plan_name("");
                      shoppingCartItem.setAvailQuantity(-1);
                      shoppingCartItem.setVariantIndex(0);
                      shoppingCartItem.setAvailableForSale(true);
                      shoppingCartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                      if (variantOptions.size() > 0) {
                        shoppingCartItem.setCustomAttributes(variantOptions);
                      }

                      Bundle bundle = new Bundle();

                      //Update Quantity of Existing Item
                      int position =
                          cartHelper.getItemPosition(shoppingCartItem);
                      if (position == -1) {
                        bundle.putString("TAG", getString(R.string.add));
                      } else {
                        bundle.putString("TAG", getString(R.string.tag_update));
                      }
                      bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_cart));
                      bundle.putBoolean("IS_FROM_SCRIPT", true);
                      bundle.putParcelable(getString(R.string.cart_item), shoppingCartItem);
                      isWebView = true;
                      navigateTo(9, bundle);
                    } catch (Exception ignored){}
                    }

                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
              });
        }

      } catch (Exception e) {

      }
    }

    @JavascriptInterface
    public void removeFromCart(String result) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
      try {
        DebugLogger.log("CarPg-", "addtocartRemove....." + result);
        JSONObject resultObject = new JSONObject(result);
        if (!resultObject.isNull("variant_id")) {
          final String variant_id = resultObject.getString("variant_id");

          LinkedHashMap<String, String> variantOptions = new LinkedHashMap<>();

          if (!resultObject.isNull("attributes")) {
            JSONObject attributesObject = resultObject.getJSONObject("attributes");
            Iterator keys = attributesObject.keys();
            while (keys.hasNext()) {
              String currentKey = (String) keys.next();
              try {
                String value = attributesObject.getString(currentKey);
                variantOptions.put(currentKey, value);
              } catch (Exception ignored) {
              }
            }
          }


          CartHelperKT cartHelperKT = new CartHelperKT(context);
          final ShoppingCartItem item = cartHelperKT.findCartItem(variant_id,variantOptions);
          if (item != null) {

              com.clevertap.android.sdk.al.a(new Runnable() {
                @Override
                public void run() {
                  progressBar.setVisibility(View.VISIBLE);
                  loadingLayout.setVisibility(View.VISIBLE);
                  loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                  Bundle bundle = new Bundle();
                  bundle.putBoolean("send_order_details", true);
                  bundle.putString("TAG", activity.getString(R.string.delete));
                  bundle.putParcelable(activity.getString(R.string.cart_item), item);
                  bundle.putString("source_screen", activity.getString(R.string.cart));
                  navigateTo(9, bundle);
                }
              });
            }
          }

      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }
}
