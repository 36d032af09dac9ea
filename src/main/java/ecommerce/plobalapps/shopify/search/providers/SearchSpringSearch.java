/*
 * Holds the single IntegrationSearch bound to the "searchspring" provider. It is created lazily in
 * a synchronized getInstance, so every caller shares one instance.
 */
package ecommerce.plobalapps.shopify.search.providers;

import ecommerce.plobalapps.shopify.search.IntegrationSearch;

/** The searchspring search integration, reached through the backend. */
public class SearchSpringSearch extends IntegrationSearch {

    private static SearchSpringSearch instance;

    private SearchSpringSearch() {
        super("searchspring");
    }

    public static synchronized SearchSpringSearch getInstance() {
        if (instance == null) {
            instance = new SearchSpringSearch();
        }
        return instance;
    }
}
