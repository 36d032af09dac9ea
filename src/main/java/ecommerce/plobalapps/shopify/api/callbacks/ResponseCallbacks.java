package ecommerce.plobalapps.shopify.api.callbacks;

/**
 * Callbacks of the catalogue requests; they are called on the main thread.
 */
public interface ResponseCallbacks {

    /** One result (a ConfigModel for the collection lookups). */
    interface SingleResultCallback {
        void onResponse(Object responseObject);

        void onError(Throwable throwable);
    }

    /** A page of products: the products, the next page's cursor, whether it is the last page, a ConfigModel. */
    interface MultiResultCallback {
        void onResponse(Object responseObject1, Object responseString2, Object responseObject3, Object responseObject4);

        void onError(Throwable throwable);
    }
}
