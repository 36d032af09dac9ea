package ecommerce.plobalapps.shopify.operations.policies;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.common.GraphClient;
import io.reactivex.Observable;

/**
 * The shop's policies (privacy, refund, shipping, terms of service) for the More page: a JSON
 * array of {handle, title, body, url}, the policies the shop has set only.
 */
public class PolicyRepository {

    private static final String[] KINDS = {"privacyPolicy", "refundPolicy", "shippingPolicy", "termsOfService"};

    private final GraphClient client;
    private String query;

    public PolicyRepository(GraphClient client) {
        this.client = client;
    }

    public PolicyRepository buildQuery() {
        StringBuilder fields = new StringBuilder("{ shop {");
        for (String kind : KINDS) {
            fields.append(' ').append(kind).append(" { handle title body url }");
        }
        query = fields.append(" } }").toString();
        return this;
    }

    public Observable<JSONArray> fetch() {
        return Observable.fromCallable(() -> {
            JSONObject shop = client.query(query, null).getJSONObject("shop");
            JSONArray policies = new JSONArray();
            for (String kind : KINDS) {
                if (shop.optJSONObject(kind) != null) {
                    policies.put(shop.getJSONObject(kind));
                }
            }
            return policies;
        });
    }
}
