/*
 * Exposes one shared IntegrationSearch bound to the "boost_commerce" provider. getInstance creates
 * it on the first call and is synchronized, so concurrent callers get the same object.
 */
package ecommerce.plobalapps.shopify.search.providers;

import ecommerce.plobalapps.shopify.search.IntegrationSearch;

/** The boost_commerce search integration, reached through the backend. */
public class BoostCommerceSearch extends IntegrationSearch {

    private static BoostCommerceSearch instance;

    private BoostCommerceSearch() {
        super("boost_commerce");
    }

    public static synchronized BoostCommerceSearch getInstance() {
        if (instance == null) {
            instance = new BoostCommerceSearch();
        }
        return instance;
    }
}
