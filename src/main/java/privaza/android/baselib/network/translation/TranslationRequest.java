/*
 * Fetches a product's translations through GraphClient and writes them into a result Bundle and
 * into the product passed in. The constructor reads "ID" and "OBJECT" from the request bundle, and
 * getObservable defers the work until something subscribes. Option translations are applied first,
 * by position, because the variant pass then looks up each variant's value among them.
 */
package privaza.android.baselib.network.translation;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.GraphClient;
import io.reactivex.Observable;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfigHolder;

/**
 * A product's texts in the chosen language (the language namespace of the language API): emits a
 * Bundle with "Title" and "Description" when translated, and "OBJECT", the request's product with
 * its options' and variants' translated names filled in, when its options are translated.
 */
public class TranslationRequest {

    private final GraphClient client;
    private final String productId;
    private final ProductModel product;

    public TranslationRequest(Context context, Bundle request) {
        this.client = new GraphClient(context);
        this.productId = request.getString("ID");
        this.product = request.getParcelable("OBJECT");
    }

    public Observable<Bundle> getObservable() {
        // fromCallable runs once per subscription, on the subscriber's scheduler, and anything
        // thrown, such as a JSONException, reaches the subscriber as onError.
        return Observable.fromCallable(() -> {
            String namespace = AppConfigHolder.appConfig.getSelectedLanguage().getLanguage_namespace();
            JSONObject reply = client.get("app/translations?namespace=" + Uri.encode(namespace) + "&product_id=" + Uri.encode(productId));
            Bundle result = new Bundle();
            // optString gives "" for a missing key, so an absent or empty title is left out of the
            // Bundle rather than stored empty.
            if (!TextUtils.isEmpty(reply.optString("title"))) {
                result.putString("Title", reply.getString("title"));
            }
            if (!TextUtils.isEmpty(reply.optString("description"))) {
                result.putString("Description", reply.getString("description"));
            }
            JSONArray options = reply.optJSONArray("options");
            // Unless all three are present, the Bundle carries only the title and description and
            // no OBJECT.
            if (product != null && options != null && product.getOptionList() != null) {
                ArrayList<ProductOptions> productOptions = product.getOptionList();
                // Options are matched by index and the loop stops at the shorter list, so three
                // product options and two translated ones update only the first two.
                for (int i = 0; i < productOptions.size() && i < options.length(); i++) {
                    JSONObject option = options.getJSONObject(i);
                    ArrayList<String> values = new ArrayList<>();
                    JSONArray translatedValues = option.optJSONArray("values");
                    for (int j = 0; translatedValues != null && j < translatedValues.length(); j++) {
                        values.add(translatedValues.getString(j));
                    }
                    // A missing "name" gives null rather than "", and values stay an empty list
                    // when "values" is absent.
                    productOptions.get(i).setTranslated_name(option.optString("name", null));
                    productOptions.get(i).setTranslated_values(values);
                }
                // a variant's options hold the values it has: each gets the value's translation
                if (product.getVariantList() != null) {
                    for (Variant variant : product.getVariantList()) {
                        ArrayList<ProductOptions> variantOptions = variant.getOptionList();
                        for (int i = 0; variantOptions != null && i < variantOptions.size() && i < productOptions.size(); i++) {
                            ArrayList<String> translated = productOptions.get(i).getTranslated_values();
                            // The translation is taken at the index of the untranslated value:
                            // with values [S, M, L], translated values [Petit, Moyen, Grand] and a
                            // variant value M, the index is 1 and the variant gets Moyen. An
                            // unknown value gives -1 and is skipped.
                            int index = productOptions.get(i).getValues().indexOf(variantOptions.get(i).getName());
                            if (translated != null && index >= 0 && index < translated.size()) {
                                variantOptions.get(i).setTranslated_name(translated.get(index));
                            }
                        }
                    }
                }
                result.putParcelable("OBJECT", product);
            }
            return result;
        });
    }
}
